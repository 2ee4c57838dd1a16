/*
 * Gives typed, final references to the views of the dialog_edit_system_display layout: two buttons
 * (btnMe and button), two Spinners (spOrientation and spType) and two NoImeEditText inputs.
 * inflate creates the layout and passes its root to bind. bind resolves all six children before
 * the private constructor runs, and throws naming the first id it cannot find. The root
 * LinearLayout is kept as both rootView and dback.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.widgets.NoImeEditText;

public final class DialogEditSystemDisplayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnMe;

  @NonNull
  public final Button button;

  @NonNull
  public final LinearLayout dback;

  @NonNull
  public final Spinner spOrientation;

  @NonNull
  public final Spinner spType;

  @NonNull
  public final NoImeEditText txtCode;

  @NonNull
  public final NoImeEditText txtDesc;

  /**
   * Parameters share types in pairs (two Buttons, two Spinners, two NoImeEditText), so an argument
   * swap in bind would compile but expose the wrong view under a field name.
   */
  private DialogEditSystemDisplayBinding(@NonNull LinearLayout rootView, @NonNull Button btnMe,
      @NonNull Button button, @NonNull LinearLayout dback, @NonNull Spinner spOrientation,
      @NonNull Spinner spType, @NonNull NoImeEditText txtCode, @NonNull NoImeEditText txtDesc) {
    this.rootView = rootView;
    this.btnMe = btnMe;
    this.button = button;
    this.dback = dback;
    this.spOrientation = spOrientation;
    this.spType = spType;
    this.txtCode = txtCode;
    this.txtDesc = txtDesc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditSystemDisplayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditSystemDisplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters. Attaching is done by addView, which requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_edit_system_display, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditSystemDisplayBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    // btnMe is looked up before button, so a layout lacking both reports btnMe. At every break, id
    // holds the lookup just attempted.
    missingId: {
      id = R.id.btnMe;
      Button btnMe = ViewBindings.findChildViewById(rootView, id);
      if (btnMe == null) {
        break missingId;
      }

      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // dback comes from casting the root after both button lookups, so a non-LinearLayout root
      // throws ClassCastException only once both buttons were found.
      LinearLayout dback = (LinearLayout) rootView;

      id = R.id.spOrientation;
      Spinner spOrientation = ViewBindings.findChildViewById(rootView, id);
      if (spOrientation == null) {
        break missingId;
      }

      id = R.id.spType;
      Spinner spType = ViewBindings.findChildViewById(rootView, id);
      if (spType == null) {
        break missingId;
      }

      id = R.id.txtCode;
      NoImeEditText txtCode = ViewBindings.findChildViewById(rootView, id);
      if (txtCode == null) {
        break missingId;
      }

      id = R.id.txtDesc;
      NoImeEditText txtDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtDesc == null) {
        break missingId;
      }

      return new DialogEditSystemDisplayBinding((LinearLayout) rootView, btnMe, button, dback,
          spOrientation, spType, txtCode, txtDesc);
    }
    // getResourceName maps the id left at the break to its package:type/name text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
