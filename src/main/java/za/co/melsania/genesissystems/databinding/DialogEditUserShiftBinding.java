/*
 * Binds the R.layout.dialog_edit_user_shift layout to final fields: one button, the root container
 * and five NoImeEditText fields. inflate builds the view tree and passes it to bind, which looks
 * up each child by id in field order. bind throws at the first child that is missing, and
 * otherwise constructs the binding with every field filled. The root is cast to LinearLayout and
 * serves as both rootView and dback.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.widgets.NoImeEditText;

public final class DialogEditUserShiftBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  /**
   * Not a separate child. bind sets it to the root view, so it is the same object that getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout dback;

  @NonNull
  public final NoImeEditText txtDateEnd;

  @NonNull
  public final NoImeEditText txtDateStart;

  @NonNull
  public final NoImeEditText txtTimeEnd;

  @NonNull
  public final NoImeEditText txtTimeStart;

  @NonNull
  public final NoImeEditText txtUserCode;

  /**
   * Private, so bind is the only way to create an instance, and only after all six lookups have
   * succeeded.
   */
  private DialogEditUserShiftBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull LinearLayout dback, @NonNull NoImeEditText txtDateEnd,
      @NonNull NoImeEditText txtDateStart, @NonNull NoImeEditText txtTimeEnd,
      @NonNull NoImeEditText txtTimeStart, @NonNull NoImeEditText txtUserCode) {
    this.rootView = rootView;
    this.button = button;
    this.dback = dback;
    this.txtDateEnd = txtDateEnd;
    this.txtDateStart = txtDateStart;
    this.txtTimeEnd = txtTimeEnd;
    this.txtTimeStart = txtTimeStart;
    this.txtUserCode = txtUserCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditUserShiftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditUserShiftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand after inflation, so attachToParent set to true needs a non-null
    // parent. Passing the parent still lets the inflater apply the root's layout attributes
    // against it.
    View root = inflater.inflate(R.layout.dialog_edit_user_shift, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditUserShiftBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    // For example, with button found but txtDateStart absent, id is R.id.txtDateStart at the
    // break, and the time and user-code fields after it are never searched.
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.txtDateEnd;
      NoImeEditText txtDateEnd = ViewBindings.findChildViewById(rootView, id);
      if (txtDateEnd == null) {
        break missingId;
      }

      id = R.id.txtDateStart;
      NoImeEditText txtDateStart = ViewBindings.findChildViewById(rootView, id);
      if (txtDateStart == null) {
        break missingId;
      }

      id = R.id.txtTimeEnd;
      NoImeEditText txtTimeEnd = ViewBindings.findChildViewById(rootView, id);
      if (txtTimeEnd == null) {
        break missingId;
      }

      id = R.id.txtTimeStart;
      NoImeEditText txtTimeStart = ViewBindings.findChildViewById(rootView, id);
      if (txtTimeStart == null) {
        break missingId;
      }

      id = R.id.txtUserCode;
      NoImeEditText txtUserCode = ViewBindings.findChildViewById(rootView, id);
      if (txtUserCode == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root. The same cast reference fills both rootView and
      // dback.
      return new DialogEditUserShiftBinding((LinearLayout) rootView, button, (LinearLayout) rootView,
          txtDateEnd, txtDateStart, txtTimeEnd, txtTimeStart, txtUserCode);
    }
    // Converts the failing id into its package:id/name form for the message of the
    // NullPointerException thrown below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
