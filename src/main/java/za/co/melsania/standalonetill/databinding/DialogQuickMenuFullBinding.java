/*
 * Binds the seven required views of the dialog_quick_menu_full layout to public final fields. It
 * matches DialogQuickMenuBinding field for field and looks up the same IDs, differing only in the
 * layout it inflates. inflate creates the tree and passes the root to bind, which checks every
 * view before the private constructor runs. A returned binding therefore has no null fields, and
 * an absent view ends the bind with a NullPointerException naming its ID.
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

public final class DialogQuickMenuFullBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; bind casts the supplied root to LinearLayout before storing it,
   * so the layout's root element must be one.
   */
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

  private DialogQuickMenuFullBinding(@NonNull LinearLayout rootView,
                                     @NonNull RelativeLayout EmptyForm, @NonNull Button btnOk,
                                     @NonNull Button btnSelectAll, @NonNull ImageView imgEmpty,
                                     @NonNull GridView lstEvents, @NonNull TextView txtEmpty,
                                     @NonNull LinearLayout vwChecklist) {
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
  public static DialogQuickMenuFullBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root stays detached and gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQuickMenuFullBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns this layout's own root for bind to
    // search; when attachToParent is true the view is added below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_quick_menu_full, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQuickMenuFullBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // The block exits either by the return at its end or by a break, and a break leaves id equal
    // to the lookup that just failed; for example, if txtEmpty is absent after the first five
    // lookups pass, id holds R.id.txtEmpty and vwChecklist is never looked up.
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

      // Runs only when all seven lookups succeeded; the cast throws ClassCastException if the
      // given root is not a LinearLayout.
      return new DialogQuickMenuFullBinding((LinearLayout) rootView, EmptyForm, btnOk, btnSelectAll,
          imgEmpty, lstEvents, txtEmpty, vwChecklist);
    }
    // getResourceName maps that id to its package:type/entry name, so the message gives the view's
    // name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
