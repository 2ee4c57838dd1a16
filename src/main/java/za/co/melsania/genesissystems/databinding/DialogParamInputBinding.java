/*
 * Binds the dialog_param_input layout to nine public view fields: two Buttons, two TextViews, a
 * Spinner, a NoImeEditText, a TextInputLayout, an inner LinearLayout and the root alias dback.
 * Either inflate overload inflates the layout and passes it to bind. bind can also be called
 * directly on a tree from another source. It either returns a binding with all nine fields set or
 * throws a NullPointerException naming the first missing child.
 */
package za.co.melsania.genesissystems.databinding;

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

import com.google.android.material.textfield.TextInputLayout;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.widgets.NoImeEditText;

public final class DialogParamInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAct1;

  @NonNull
  public final Button button;

  @NonNull
  public final LinearLayout dback;

  @NonNull
  public final TextView lblValue;

  @NonNull
  public final TextView message;

  @NonNull
  public final Spinner spValue;

  @NonNull
  public final NoImeEditText txtInput;

  @NonNull
  public final TextInputLayout vwInput;

  @NonNull
  public final LinearLayout vwValue;

  private DialogParamInputBinding(@NonNull LinearLayout rootView, @NonNull Button btnAct1,
      @NonNull Button button, @NonNull LinearLayout dback, @NonNull TextView lblValue,
      @NonNull TextView message, @NonNull Spinner spValue, @NonNull NoImeEditText txtInput,
      @NonNull TextInputLayout vwInput, @NonNull LinearLayout vwValue) {
    this.rootView = rootView;
    this.btnAct1 = btnAct1;
    this.button = button;
    this.dback = dback;
    this.lblValue = lblValue;
    this.message = message;
    this.spValue = spValue;
    this.txtInput = txtInput;
    this.vwInput = vwInput;
    this.vwValue = vwValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogParamInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogParamInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_param_input, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; a null parent in that case throws
      // NullPointerException here, after the layout has already been inflated.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogParamInputBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Eight ids are looked up in the order btnAct1, button, lblValue, message, spValue, txtInput,
    // vwInput, vwValue. Each break leaves id at the failing one, which the code after the block
    // turns into the exception message.
    missingId: {
      id = R.id.btnAct1;
      Button btnAct1 = ViewBindings.findChildViewById(rootView, id);
      if (btnAct1 == null) {
        break missingId;
      }

      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // dback needs no lookup and cannot be reported missing; it is the root view cast to
      // LinearLayout.
      LinearLayout dback = (LinearLayout) rootView;

      id = R.id.lblValue;
      TextView lblValue = ViewBindings.findChildViewById(rootView, id);
      if (lblValue == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.spValue;
      Spinner spValue = ViewBindings.findChildViewById(rootView, id);
      if (spValue == null) {
        break missingId;
      }

      id = R.id.txtInput;
      NoImeEditText txtInput = ViewBindings.findChildViewById(rootView, id);
      if (txtInput == null) {
        break missingId;
      }

      id = R.id.vwInput;
      TextInputLayout vwInput = ViewBindings.findChildViewById(rootView, id);
      if (vwInput == null) {
        break missingId;
      }

      id = R.id.vwValue;
      LinearLayout vwValue = ViewBindings.findChildViewById(rootView, id);
      if (vwValue == null) {
        break missingId;
      }

      // The root is passed twice, once as the private root and once as dback, so both references
      // point at the same LinearLayout.
      return new DialogParamInputBinding((LinearLayout) rootView, btnAct1, button, dback, lblValue,
          message, spValue, txtInput, vwInput, vwValue);
    }
    // If only spValue were absent, id would hold R.id.spValue here, and the thrown message would
    // end with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
