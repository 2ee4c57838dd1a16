/*
 * Binds the nine required views of the dialog_qty_adjust layout to public final fields, so dialog
 * code reaches each control without its own ID lookups. An instance comes either from inflate,
 * which inflates the layout and passes the new root to bind, or from bind on a root inflated
 * elsewhere. bind resolves every view before the private constructor runs, so a returned binding
 * never holds a null field, and a missing view aborts the bind with a NullPointerException naming
 * its ID.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

public final class DialogQtyAdjustBinding implements ViewBinding {
  /**
   * Top-level view of the layout, exposed only through getRoot; bind casts the root it receives to
   * LinearLayout before it is stored here.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnQtyAdd;

  @NonNull
  public final ImageButton btnQtyMinus;

  @NonNull
  public final Button button;

  @NonNull
  public final RelativeLayout dlgHeader;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView msgAdjust;

  @NonNull
  public final Spinner spAdjustType;

  @NonNull
  public final NoImeEditText txtQty;

  @NonNull
  public final LinearLayout vwAdjustment;

  /**
   * Private, so bind, after every lookup has succeeded, is the only way to create an instance.
   */
  private DialogQtyAdjustBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnQtyAdd,
                                 @NonNull ImageButton btnQtyMinus, @NonNull Button button,
                                 @NonNull RelativeLayout dlgHeader, @NonNull TextView message,
                                 @NonNull TextView msgAdjust, @NonNull Spinner spAdjustType,
                                 @NonNull NoImeEditText txtQty, @NonNull LinearLayout vwAdjustment) {
    this.rootView = rootView;
    this.btnQtyAdd = btnQtyAdd;
    this.btnQtyMinus = btnQtyMinus;
    this.button = button;
    this.dlgHeader = dlgHeader;
    this.message = message;
    this.msgAdjust = msgAdjust;
    this.spAdjustType = spAdjustType;
    this.txtQty = txtQty;
    this.vwAdjustment = vwAdjustment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQtyAdjustBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQtyAdjustBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here: a given parent only supplies layout parameters, and
    // attaching is done by hand below so that bind receives the layout's own root rather than the
    // parent the inflater would otherwise return.
    View root = inflater.inflate(R.layout.dialog_qty_adjust, parent, false);
    // Passing true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQtyAdjustBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // Each break leaves id holding the view that was not found, and the code after the block turns
    // it into the error; for example, if btnQtyAdd is found but btnQtyMinus is not, id is still
    // R.id.btnQtyMinus on leaving.
    missingId: {
      id = R.id.btnQtyAdd;
      ImageButton btnQtyAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnQtyAdd == null) {
        break missingId;
      }

      id = R.id.btnQtyMinus;
      ImageButton btnQtyMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnQtyMinus == null) {
        break missingId;
      }

      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.dlgHeader;
      RelativeLayout dlgHeader = ViewBindings.findChildViewById(rootView, id);
      if (dlgHeader == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.msgAdjust;
      TextView msgAdjust = ViewBindings.findChildViewById(rootView, id);
      if (msgAdjust == null) {
        break missingId;
      }

      id = R.id.spAdjustType;
      Spinner spAdjustType = ViewBindings.findChildViewById(rootView, id);
      if (spAdjustType == null) {
        break missingId;
      }

      id = R.id.txtQty;
      NoImeEditText txtQty = ViewBindings.findChildViewById(rootView, id);
      if (txtQty == null) {
        break missingId;
      }

      id = R.id.vwAdjustment;
      LinearLayout vwAdjustment = ViewBindings.findChildViewById(rootView, id);
      if (vwAdjustment == null) {
        break missingId;
      }

      // The cast expects the layout's root to be a LinearLayout, matching the rootView field;
      // another root type would throw ClassCastException here.
      return new DialogQtyAdjustBinding((LinearLayout) rootView, btnQtyAdd, btnQtyMinus, button,
          dlgHeader, message, msgAdjust, spAdjustType, txtQty, vwAdjustment);
    }
    // getResourceName turns the integer id into its full package:type/entry name, so the message
    // names the missing view instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
