/*
 * Binds the dialog_yoyo_redeem layout to a LinearLayout root and five child views: two buttons, a
 * NoImeEditText, a message TextView and a TextInputLayout. inflate loads the layout, attaches it
 * to a parent only on request, and passes it to bind. bind either returns a binding with all five
 * views or throws a NullPointerException naming the first ID not found.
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
 * Every field is final and checked non-null in bind before the constructor runs.
 */
public final class DialogYoyoRedeemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final Button buttonScan;

  @NonNull
  public final NoImeEditText edtCode;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextInputLayout vwCode;

  private DialogYoyoRedeemBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull Button buttonScan, @NonNull NoImeEditText edtCode, @NonNull TextView message,
      @NonNull TextInputLayout vwCode) {
    this.rootView = rootView;
    this.button = button;
    this.buttonScan = buttonScan;
    this.edtCode = edtCode;
    this.message = message;
    this.vwCode = vwCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogYoyoRedeemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is returned detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogYoyoRedeemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params during inflation; the add below is separate, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_yoyo_redeem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogYoyoRedeemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // break leaves the block with id still holding the failed lookup, so the throw can name it;
    // only when all five views are found is the return reached.
    missingId: {
      id = R.id.button;
      // Matches only views under rootView; the result is cast to Button, so another view type with
      // this ID throws ClassCastException.
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.buttonScan;
      Button buttonScan = ViewBindings.findChildViewById(rootView, id);
      if (buttonScan == null) {
        break missingId;
      }

      id = R.id.edtCode;
      NoImeEditText edtCode = ViewBindings.findChildViewById(rootView, id);
      if (edtCode == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.vwCode;
      TextInputLayout vwCode = ViewBindings.findChildViewById(rootView, id);
      if (vwCode == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new DialogYoyoRedeemBinding((LinearLayout) rootView, button, buttonScan, edtCode,
          message, vwCode);
    }
    // The name reads like "za.co.melsania.standalonetill:id/edtCode".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
