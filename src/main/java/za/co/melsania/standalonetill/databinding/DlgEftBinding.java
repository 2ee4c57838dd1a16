/*
 * Wraps the dlg_eft layout, a LinearLayout root with a button, a message TextView, two
 * NoImeEditText inputs for amount and reference, and two Material TextInputLayout containers, each
 * exposed as a final field. The inflate overloads produce the view tree from that layout and pass
 * it to bind. bind checks the six required children in a fixed order and returns an instance only
 * when every one is found. Otherwise it throws an exception carrying the resource name of the
 * first missing child.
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

public final class DlgEftBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final NoImeEditText edtAmount;

  @NonNull
  public final NoImeEditText edtRef;

  @NonNull
  public final TextView message;

  /**
   * vwInput and vwRef are Material TextInputLayout views, bound separately from the edtAmount and
   * edtRef edit fields.
   */
  @NonNull
  public final TextInputLayout vwInput;

  @NonNull
  public final TextInputLayout vwRef;

  private DlgEftBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull NoImeEditText edtAmount, @NonNull NoImeEditText edtRef, @NonNull TextView message,
      @NonNull TextInputLayout vwInput, @NonNull TextInputLayout vwRef) {
    this.rootView = rootView;
    this.button = button;
    this.edtAmount = edtAmount;
    this.edtRef = edtRef;
    this.message = message;
    this.vwInput = vwInput;
    this.vwRef = vwRef;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgEftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgEftBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent without attaching gives the layout's own root with layout params
    // suited to parent, rather than returning parent itself.
    View root = inflater.inflate(R.layout.dlg_eft, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgEftBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.edtAmount;
      // The assignment casts to NoImeEditText, so a different view class under this ID throws
      // ClassCastException instead of being reported as missing.
      NoImeEditText edtAmount = ViewBindings.findChildViewById(rootView, id);
      if (edtAmount == null) {
        break missingId;
      }

      id = R.id.edtRef;
      NoImeEditText edtRef = ViewBindings.findChildViewById(rootView, id);
      if (edtRef == null) {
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

      id = R.id.vwRef;
      TextInputLayout vwRef = ViewBindings.findChildViewById(rootView, id);
      if (vwRef == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if bind is given a root of another
      // type.
      return new DlgEftBinding((LinearLayout) rootView, button, edtAmount, edtRef, message, vwInput,
          vwRef);
    }
    // Lookups run in declaration order, so if button, edtAmount, edtRef and message resolve but
    // vwInput does not, id is R.id.vwInput and the message ends with its full resource name; vwRef
    // is never checked in that case.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
