/*
 * Binds the dialog_vip_check layout to a LinearLayout root and six child views: three buttons, a
 * message TextView, a NoImeEditText and a TextInputLayout. inflate loads the layout, adds it to a
 * parent only when attachToParent is true, and calls bind. bind resolves the six IDs one after
 * another. It either returns a binding holding them all or throws a NullPointerException for the
 * first one it cannot find.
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
 * Instances are immutable, and each public field is non-null because bind checks it before
 * construction.
 */
public final class DialogVipCheckBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonNew;

  @NonNull
  public final TextView message;

  @NonNull
  public final NoImeEditText txtInput;

  @NonNull
  public final TextInputLayout vwInput;

  private DialogVipCheckBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull Button buttonCancel, @NonNull Button buttonNew, @NonNull TextView message,
      @NonNull NoImeEditText txtInput, @NonNull TextInputLayout vwInput) {
    this.rootView = rootView;
    this.button = button;
    this.buttonCancel = buttonCancel;
    this.buttonNew = buttonNew;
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
  public static DialogVipCheckBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached, with no layout params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVipCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given to the inflater only for the root's layout params; the attach happens below,
    // so attachToParent true requires parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_vip_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVipCheckBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // A null lookup exits with break while id still holds the failed ID; if txtInput is missing,
    // vwInput is never searched for.
    missingId: {
      id = R.id.button;
      // Searches the views under rootView, not rootView itself, and casts the match to Button, so
      // a view of another type with this ID throws ClassCastException.
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonNew;
      Button buttonNew = ViewBindings.findChildViewById(rootView, id);
      if (buttonNew == null) {
        break missingId;
      }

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

      // The cast fails with ClassCastException unless the root is a LinearLayout.
      return new DialogVipCheckBinding((LinearLayout) rootView, button, buttonCancel, buttonNew,
          message, txtInput, vwInput);
    }
    // Reports, for example, "za.co.melsania.standalonetill:id/txtInput".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
