/*
 * Binds the dialog_till_manager layout to a LinearLayout root, seven buttons and a message
 * TextView. The two inflate overloads inflate that layout, attach it to a parent only on request,
 * and finish in bind. bind looks up the eight IDs in order and stops at the first absent one with
 * a NullPointerException that names it. If all are present it calls the private constructor, which
 * only stores the references.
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
 * Fields are final and every one was checked non-null in bind before construction, so an instance
 * stays complete for its lifetime.
 */
public final class DialogTillManagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAutoClose;

  @NonNull
  public final Button btnCloseTilL;

  @NonNull
  public final Button btnCloseTilLBlind;

  @NonNull
  public final Button btnOpenTilL;

  @NonNull
  public final Button btnPickUp;

  @NonNull
  public final Button btnPrintOpenSlip;

  @NonNull
  public final Button btnTillHistory;

  @NonNull
  public final TextView message;

  /**
   * Only bind calls this constructor, so argument checks live there, not here.
   */
  private DialogTillManagerBinding(@NonNull LinearLayout rootView, @NonNull Button btnAutoClose,
      @NonNull Button btnCloseTilL, @NonNull Button btnCloseTilLBlind,
      @NonNull Button btnOpenTilL, @NonNull Button btnPickUp, @NonNull Button btnPrintOpenSlip,
      @NonNull Button btnTillHistory, @NonNull TextView message) {
    this.rootView = rootView;
    this.btnAutoClose = btnAutoClose;
    this.btnCloseTilL = btnCloseTilL;
    this.btnCloseTilLBlind = btnCloseTilLBlind;
    this.btnOpenTilL = btnOpenTilL;
    this.btnPickUp = btnPickUp;
    this.btnPrintOpenSlip = btnPrintOpenSlip;
    this.btnTillHistory = btnTillHistory;
    this.message = message;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTillManagerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout params and is left unattached for the
    // caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTillManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build the root's layout params for that container while
    // attachToRoot stays false; attaching is done by addView below, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_till_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTillManagerBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // break jumps past the return to the throw, leaving id set to the lookup that failed; reaching
    // the return means all eight views were found.
    missingId: {
      id = R.id.btnAutoClose;
      // findChildViewById looks only beneath rootView and returns null on no match; its result is
      // cast to Button, so a non-Button view with this ID throws ClassCastException.
      Button btnAutoClose = ViewBindings.findChildViewById(rootView, id);
      if (btnAutoClose == null) {
        break missingId;
      }

      id = R.id.btnCloseTilL;
      Button btnCloseTilL = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseTilL == null) {
        break missingId;
      }

      id = R.id.btnCloseTilLBlind;
      Button btnCloseTilLBlind = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseTilLBlind == null) {
        break missingId;
      }

      id = R.id.btnOpenTilL;
      Button btnOpenTilL = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenTilL == null) {
        break missingId;
      }

      id = R.id.btnPickUp;
      Button btnPickUp = ViewBindings.findChildViewById(rootView, id);
      if (btnPickUp == null) {
        break missingId;
      }

      id = R.id.btnPrintOpenSlip;
      Button btnPrintOpenSlip = ViewBindings.findChildViewById(rootView, id);
      if (btnPrintOpenSlip == null) {
        break missingId;
      }

      id = R.id.btnTillHistory;
      Button btnTillHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnTillHistory == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // Throws ClassCastException when the layout root is not a LinearLayout, since this cast is
      // the only check on rootView's type.
      return new DialogTillManagerBinding((LinearLayout) rootView, btnAutoClose, btnCloseTilL,
          btnCloseTilLBlind, btnOpenTilL, btnPickUp, btnPrintOpenSlip, btnTillHistory, message);
    }
    // The name has package:type/entry form, for example
    // "za.co.melsania.standalonetill:id/btnPickUp".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
