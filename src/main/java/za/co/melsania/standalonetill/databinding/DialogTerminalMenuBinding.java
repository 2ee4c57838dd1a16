/*
 * Binds the dialog_terminal_menu layout to a LinearLayout root and six child views: five buttons
 * and one message TextView. inflate brings the layout in, optionally adds it to a parent, and
 * passes it to bind. bind either returns an instance holding all six views or throws a
 * NullPointerException naming the first ID not found.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.standalonetill.R;

/**
 * All fields are final and non-null once an instance exists, because bind calls the constructor
 * only after each lookup succeeds.
 */
public final class DialogTerminalMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAccount;

  @NonNull
  public final Button btnImport;

  @NonNull
  public final Button btnPrintLast;

  @NonNull
  public final Button btnVIP;

  @NonNull
  public final Button btnVoid;

  @NonNull
  public final TextView message;

  /**
   * Stores the views exactly as bind found them; argument checking happens in bind, its only
   * caller.
   */
  private DialogTerminalMenuBinding(@NonNull LinearLayout rootView, @NonNull Button btnAccount,
      @NonNull Button btnImport, @NonNull Button btnPrintLast, @NonNull Button btnVIP,
      @NonNull Button btnVoid, @NonNull TextView message) {
    this.rootView = rootView;
    this.btnAccount = btnAccount;
    this.btnImport = btnImport;
    this.btnPrintLast = btnPrintLast;
    this.btnVIP = btnVIP;
    this.btnVoid = btnVoid;
    this.message = message;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTerminalMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTerminalMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params during inflation; adding it is a separate
    // step, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_terminal_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTerminalMenuBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // A failed lookup breaks out here with id naming it; for example, if btnVIP is absent the
    // lookups of btnVoid and message never run.
    missingId: {
      id = R.id.btnAccount;
      // Searches only the views below rootView and casts the match to Button, so a view of another
      // class with this ID throws ClassCastException.
      Button btnAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnAccount == null) {
        break missingId;
      }

      id = R.id.btnImport;
      Button btnImport = ViewBindings.findChildViewById(rootView, id);
      if (btnImport == null) {
        break missingId;
      }

      id = R.id.btnPrintLast;
      Button btnPrintLast = ViewBindings.findChildViewById(rootView, id);
      if (btnPrintLast == null) {
        break missingId;
      }

      id = R.id.btnVIP;
      Button btnVIP = ViewBindings.findChildViewById(rootView, id);
      if (btnVIP == null) {
        break missingId;
      }

      id = R.id.btnVoid;
      Button btnVoid = ViewBindings.findChildViewById(rootView, id);
      if (btnVoid == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // Casting rootView throws ClassCastException if the layout's root is not a LinearLayout.
      return new DialogTerminalMenuBinding((LinearLayout) rootView, btnAccount, btnImport,
          btnPrintLast, btnVIP, btnVoid, message);
    }
    // The reported name looks like "za.co.melsania.standalonetill:id/btnVoid".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
