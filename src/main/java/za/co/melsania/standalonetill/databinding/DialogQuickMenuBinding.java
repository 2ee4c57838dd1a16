/*
 * Binds the seven required views of the dialog_quick_menu layout, rooted in a LinearLayout, to
 * public final fields. inflate builds the view tree and delegates to bind, which looks up every
 * view before the private constructor runs. A returned binding therefore has no null fields, and
 * any absent view ends the bind with a NullPointerException naming its ID.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.standalonetill.R;

public final class DialogQuickMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout EmptyForm;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final Button btnSelectAll;

  @NonNull
  public final ImageView imgEmpty;

  @NonNull
  public final GridView lstEvents;

  @NonNull
  public final TextView txtEmpty;

  @NonNull
  public final LinearLayout vwChecklist;

  /**
   * Private; bind is the only caller, and it passes the views in the order of these parameters.
   */
  private DialogQuickMenuBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout EmptyForm,
                                 @NonNull Button btnOk, @NonNull Button btnSelectAll,
                                 @NonNull ImageView imgEmpty, @NonNull GridView lstEvents,
                                 @NonNull TextView txtEmpty, @NonNull LinearLayout vwChecklist) {
    this.rootView = rootView;
    this.EmptyForm = EmptyForm;
    this.btnOk = btnOk;
    this.btnSelectAll = btnSelectAll;
    this.imgEmpty = imgEmpty;
    this.lstEvents = lstEvents;
    this.txtEmpty = txtEmpty;
    this.vwChecklist = vwChecklist;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQuickMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQuickMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false so the inflater returns this layout's root; parent only lends
    // layout parameters, and the manual addView below does the attaching, which requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_quick_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQuickMenuBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // A break leaves id set to the ID that was not found; for example, if lstEvents is missing,
    // the lookups of EmptyForm through imgEmpty have passed and id holds R.id.lstEvents when the
    // block is left.
    missingId: {
      id = R.id.EmptyForm;
      RelativeLayout EmptyForm = ViewBindings.findChildViewById(rootView, id);
      if (EmptyForm == null) {
        break missingId;
      }

      id = R.id.btnOk;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.btnSelectAll;
      Button btnSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectAll == null) {
        break missingId;
      }

      id = R.id.imgEmpty;
      ImageView imgEmpty = ViewBindings.findChildViewById(rootView, id);
      if (imgEmpty == null) {
        break missingId;
      }

      id = R.id.lstEvents;
      GridView lstEvents = ViewBindings.findChildViewById(rootView, id);
      if (lstEvents == null) {
        break missingId;
      }

      id = R.id.txtEmpty;
      TextView txtEmpty = ViewBindings.findChildViewById(rootView, id);
      if (txtEmpty == null) {
        break missingId;
      }

      id = R.id.vwChecklist;
      LinearLayout vwChecklist = ViewBindings.findChildViewById(rootView, id);
      if (vwChecklist == null) {
        break missingId;
      }

      // The cast assumes the root passed in is a LinearLayout, as it is stored in a LinearLayout
      // field; any other root type throws ClassCastException.
      return new DialogQuickMenuBinding((LinearLayout) rootView, EmptyForm, btnOk, btnSelectAll,
          imgEmpty, lstEvents, txtEmpty, vwChecklist);
    }
    // Turns the numeric id into its full resource name so the exception message identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
