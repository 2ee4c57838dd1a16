/*
 * Binds the dialog_grvterminal_menu layout: five Buttons, two TextViews, a Spinner and a
 * LinearLayout, all held as final fields beside the LinearLayout root. Callers get an instance
 * only through inflate or bind. bind checks the nine ids in a fixed order and builds the object
 * only when every one resolves; otherwise it throws a NullPointerException naming the first
 * missing id. The fields are never reassigned, so each binding stays tied to the one view tree it
 * was built from.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.standalonetill.R;

public final class DialogGrvterminalMenuBinding implements ViewBinding {
  /**
   * Private root, reachable only through getRoot; it is the same view reference that was passed to
   * bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAccount;

  @NonNull
  public final Button btnAutoEnroll;

  @NonNull
  public final Button btnDocDiscounts;

  @NonNull
  public final Button btnHeader;

  @NonNull
  public final Button btnVoid;

  @NonNull
  public final TextView lblWH;

  @NonNull
  public final TextView message;

  @NonNull
  public final Spinner spWH;

  @NonNull
  public final LinearLayout vwWH;

  /**
   * Takes the nine found views by position, so the argument order here must match the call in bind
   * exactly. Several arguments share a type, so a swap would still compile.
   */
  private DialogGrvterminalMenuBinding(@NonNull LinearLayout rootView, @NonNull Button btnAccount,
      @NonNull Button btnAutoEnroll, @NonNull Button btnDocDiscounts, @NonNull Button btnHeader,
      @NonNull Button btnVoid, @NonNull TextView lblWH, @NonNull TextView message,
      @NonNull Spinner spWH, @NonNull LinearLayout vwWH) {
    this.rootView = rootView;
    this.btnAccount = btnAccount;
    this.btnAutoEnroll = btnAutoEnroll;
    this.btnDocDiscounts = btnDocDiscounts;
    this.btnHeader = btnHeader;
    this.btnVoid = btnVoid;
    this.lblWH = lblWH;
    this.message = message;
    this.spWH = spWH;
    this.vwWH = vwWH;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGrvterminalMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGrvterminalMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given to the inflater only for layout params. Attaching stays with the next step,
    // so the inflater returns the layout root rather than the parent.
    View root = inflater.inflate(R.layout.dialog_grvterminal_menu, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws a NullPointerException at addView.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGrvterminalMenuBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block leaves id at the failed lookup. For example, if vwWH alone is
    // absent, the eight earlier lookups succeed and the error names vwWH.
    missingId: {
      id = R.id.btnAccount;
      Button btnAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnAccount == null) {
        break missingId;
      }

      id = R.id.btnAutoEnroll;
      Button btnAutoEnroll = ViewBindings.findChildViewById(rootView, id);
      if (btnAutoEnroll == null) {
        break missingId;
      }

      id = R.id.btnDocDiscounts;
      Button btnDocDiscounts = ViewBindings.findChildViewById(rootView, id);
      if (btnDocDiscounts == null) {
        break missingId;
      }

      id = R.id.btnHeader;
      Button btnHeader = ViewBindings.findChildViewById(rootView, id);
      if (btnHeader == null) {
        break missingId;
      }

      id = R.id.btnVoid;
      Button btnVoid = ViewBindings.findChildViewById(rootView, id);
      if (btnVoid == null) {
        break missingId;
      }

      id = R.id.lblWH;
      TextView lblWH = ViewBindings.findChildViewById(rootView, id);
      if (lblWH == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.spWH;
      Spinner spWH = ViewBindings.findChildViewById(rootView, id);
      if (spWH == null) {
        break missingId;
      }

      id = R.id.vwWH;
      LinearLayout vwWH = ViewBindings.findChildViewById(rootView, id);
      if (vwWH == null) {
        break missingId;
      }

      return new DialogGrvterminalMenuBinding((LinearLayout) rootView, btnAccount, btnAutoEnroll,
          btnDocDiscounts, btnHeader, btnVoid, lblWH, message, spWH, vwWH);
    }
    // Converts the integer id into its resource name, so the exception text names the absent view
    // rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
