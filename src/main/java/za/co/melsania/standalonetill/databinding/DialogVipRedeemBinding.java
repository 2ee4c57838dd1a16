/*
 * Binds the dialog_vip_redeem layout to a LinearLayout root and six child views: two buttons, two
 * NoImeEditText fields, a message TextView and a TextInputLayout. Both inflate overloads load the
 * layout, optionally add it to a parent, and delegate to bind. bind finds the views in a fixed
 * order. The first missing one ends the search with a NullPointerException that names it;
 * otherwise the private constructor stores all six.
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

import com.google.android.material.textfield.TextInputLayout;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

/**
 * All fields are final and were each found non-null in bind, so a binding never exposes a missing
 * view.
 */
public final class DialogVipRedeemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final Button buttonReset;

  @NonNull
  public final NoImeEditText edtMyPoints;

  @NonNull
  public final NoImeEditText edtRedeem;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextInputLayout vwInput;

  private DialogVipRedeemBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull Button buttonReset, @NonNull NoImeEditText edtMyPoints,
      @NonNull NoImeEditText edtRedeem, @NonNull TextView message,
      @NonNull TextInputLayout vwInput) {
    this.rootView = rootView;
    this.button = button;
    this.buttonReset = buttonReset;
    this.edtMyPoints = edtMyPoints;
    this.edtRedeem = edtRedeem;
    this.message = message;
    this.vwInput = vwInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVipRedeemBinding inflate(@NonNull LayoutInflater inflater) {
    // Neither attaches the root nor gives it container layout params; the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVipRedeemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only while inflating to shape the root's layout params, and attaching is
    // a separate addView, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_vip_redeem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVipRedeemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // On a failed lookup break skips the return and reaches the throw with id unchanged; for
    // example a missing edtMyPoints stops the search before edtRedeem is tried.
    missingId: {
      id = R.id.button;
      // Only views beneath rootView are searched, and the match is cast to Button, so another view
      // class under this ID throws ClassCastException.
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.buttonReset;
      Button buttonReset = ViewBindings.findChildViewById(rootView, id);
      if (buttonReset == null) {
        break missingId;
      }

      id = R.id.edtMyPoints;
      NoImeEditText edtMyPoints = ViewBindings.findChildViewById(rootView, id);
      if (edtMyPoints == null) {
        break missingId;
      }

      id = R.id.edtRedeem;
      NoImeEditText edtRedeem = ViewBindings.findChildViewById(rootView, id);
      if (edtRedeem == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.vwInput;
      TextInputLayout vwInput = ViewBindings.findChildViewById(rootView, id);
      if (vwInput == null) {
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw ClassCastException.
      return new DialogVipRedeemBinding((LinearLayout) rootView, button, buttonReset, edtMyPoints,
          edtRedeem, message, vwInput);
    }
    // The name reads like "za.co.melsania.standalonetill:id/edtRedeem".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
