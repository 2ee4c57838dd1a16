/*
 * Gives typed, final references to the views of the dialog_edit_till_master layout: a button, the
 * Switch swtAdminTill, and two NoImeEditText inputs, txtCode and txtDesc. inflate creates the
 * layout and hands its root to bind. bind checks all four children in field order before building
 * the binding, and throws naming the first missing id. The root LinearLayout is held as both
 * rootView and dback.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.widgets.NoImeEditText;

public final class DialogEditTillMasterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final LinearLayout dback;

  @NonNull
  public final Switch swtAdminTill;

  @NonNull
  public final NoImeEditText txtCode;

  @NonNull
  public final NoImeEditText txtDesc;

  /**
   * Private, so bind is the only caller. txtCode and txtDesc share a type, so swapping them would
   * compile yet bind the wrong view.
   */
  private DialogEditTillMasterBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull LinearLayout dback, @NonNull Switch swtAdminTill, @NonNull NoImeEditText txtCode,
      @NonNull NoImeEditText txtDesc) {
    this.rootView = rootView;
    this.button = button;
    this.dback = dback;
    this.swtAdminTill = swtAdminTill;
    this.txtCode = txtCode;
    this.txtDesc = txtDesc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditTillMasterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditTillMasterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout parameters. addView attaches
    // afterwards and needs a non-null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_edit_till_master, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditTillMasterBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a LinearLayout throws
      // ClassCastException here.
      LinearLayout dback = (LinearLayout) rootView;

      id = R.id.swtAdminTill;
      // A view found under this id that is not a Switch throws ClassCastException at this
      // assignment, since the generic result is cast to the declared type.
      Switch swtAdminTill = ViewBindings.findChildViewById(rootView, id);
      if (swtAdminTill == null) {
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

      return new DialogEditTillMasterBinding((LinearLayout) rootView, button, dback, swtAdminTill,
          txtCode, txtDesc);
    }
    // Only reached by a break. For example, with swtAdminTill absent, id is R.id.swtAdminTill and
    // the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
