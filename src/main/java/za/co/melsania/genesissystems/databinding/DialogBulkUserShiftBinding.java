/*
 * Wraps the bulk user shift dialog layout in typed view references, so callers can use a button, a
 * label and six NoImeEditText inputs without looking them up by id. `inflate` builds the view tree
 * from `R.layout.dialog_bulk_user_shift` and passes its root to `bind`. `bind` finds each view
 * under that root and either returns a complete instance or throws. As a result, no field is null
 * once an instance exists. `getRoot` hands back the top LinearLayout, which is the same object
 * stored in `dback`.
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

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.widgets.NoImeEditText;

@SuppressWarnings("unused")
public final class DialogBulkUserShiftBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  /**
   * Not looked up by id: `bind` assigns the root view itself here, so `dback` and `getRoot()`
   * always refer to the same LinearLayout.
   */
  @NonNull
  public final LinearLayout dback;

  @NonNull
  public final TextView lblNotes;

  @NonNull
  public final NoImeEditText txtDateEnd;

  @NonNull
  public final NoImeEditText txtDateStart;

  @NonNull
  public final NoImeEditText txtRepeatCount;

  @NonNull
  public final NoImeEditText txtTimeEnd;

  @NonNull
  public final NoImeEditText txtTimeStart;

  @NonNull
  public final NoImeEditText txtUserCode;

  /**
   * Private, so `bind` is the only path to an instance, and it calls this only after every lookup
   * succeeded. The six NoImeEditText parameters share one type, so swapping two in the call would
   * still compile but bind the wrong fields.
   */
  private DialogBulkUserShiftBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull LinearLayout dback, @NonNull TextView lblNotes, @NonNull NoImeEditText txtDateEnd,
      @NonNull NoImeEditText txtDateStart, @NonNull NoImeEditText txtRepeatCount,
      @NonNull NoImeEditText txtTimeEnd, @NonNull NoImeEditText txtTimeStart,
      @NonNull NoImeEditText txtUserCode) {
    this.rootView = rootView;
    this.button = button;
    this.dback = dback;
    this.lblNotes = lblNotes;
    this.txtDateEnd = txtDateEnd;
    this.txtDateStart = txtDateStart;
    this.txtRepeatCount = txtRepeatCount;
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
  public static DialogBulkUserShiftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBulkUserShiftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout params from it, but attach is false so that the
    // layout's own root is returned and handed to `bind`, not the parent.
    View root = inflater.inflate(R.layout.dialog_bulk_user_shift, parent, false);
    if (attachToParent) {
      // `parent` must be non-null whenever `attachToParent` is true, because `addView` is called
      // on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBulkUserShiftBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be named in the exception.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below, with `id` left at
    // the view that was not found; only a full set of views reaches the return.
    missingId: {
      id = R.id.button;
      // `findChildViewById` returns a generic View subtype, so this assignment casts; an element
      // with this id that is not a Button fails with ClassCastException instead of null.
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout's top element is not a
      // LinearLayout.
      LinearLayout dback = (LinearLayout) rootView;

      id = R.id.lblNotes;
      TextView lblNotes = ViewBindings.findChildViewById(rootView, id);
      if (lblNotes == null) {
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

      id = R.id.txtRepeatCount;
      NoImeEditText txtRepeatCount = ViewBindings.findChildViewById(rootView, id);
      if (txtRepeatCount == null) {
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

      return new DialogBulkUserShiftBinding((LinearLayout) rootView, button, dback, lblNotes,
          txtDateEnd, txtDateStart, txtRepeatCount, txtTimeEnd, txtTimeStart, txtUserCode);
    }
    // Example: if `button` and `lblNotes` are found but `txtDateEnd` is not, `id` is still
    // `R.id.txtDateEnd`, and `getResourceName` gives a package:type/entry name ending in
    // id/txtDateEnd for the message. Views are checked in the order above, so only the first
    // missing one is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
