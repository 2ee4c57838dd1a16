/*
 * Gives typed access to the views of the dialog_input layout: two Buttons, a message TextView, a
 * NoImeEditText, a TextInputLayout and the LinearLayout root. inflate builds the tree from that
 * layout and delegates to bind, which can also be used on a tree inflated elsewhere. bind stops at
 * the first missing child and throws, so a binding exists only when every field is set.
 */
package za.co.melsania.genesissystems.databinding;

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

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.widgets.NoImeEditText;

public final class DialogInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAct1;

  @NonNull
  public final Button button;

  @NonNull
  public final LinearLayout dback;

  @NonNull
  public final TextView message;

  @NonNull
  public final NoImeEditText txtInput;

  @NonNull
  public final TextInputLayout vwInput;

  private DialogInputBinding(@NonNull LinearLayout rootView, @NonNull Button btnAct1,
      @NonNull Button button, @NonNull LinearLayout dback, @NonNull TextView message,
      @NonNull NoImeEditText txtInput, @NonNull TextInputLayout vwInput) {
    this.rootView = rootView;
    this.btnAct1 = btnAct1;
    this.button = button;
    this.dback = dback;
    this.message = message;
    this.txtInput = txtInput;
    this.vwInput = vwInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed on, so the inflater uses parent only for layout parameters
    // and always returns the layout's own root for bind to work on.
    View root = inflater.inflate(R.layout.dialog_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInputBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in a fixed order, so when several ids are absent the exception reports btnAct1
    // before button, message, txtInput and vwInput.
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

      // No lookup for dback: it is the root itself, and the cast throws ClassCastException if the
      // layout's root is a ViewGroup other than LinearLayout.
      LinearLayout dback = (LinearLayout) rootView;

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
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

      return new DialogInputBinding((LinearLayout) rootView, btnAct1, button, dback, message,
          txtInput, vwInput);
    }
    // getResourceName turns the failing int id into its full package:type/entry name; it throws
    // Resources.NotFoundException if id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
