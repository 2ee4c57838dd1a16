/*
 * Binds the 22 required views of the dialog_qty_box layout, which has a RelativeLayout root, to
 * public final fields so dialog code can reach them without ID lookups. inflate inflates the
 * layout and hands the new root to bind, and bind can also be called on a root inflated elsewhere.
 * bind looks up each view in the order the fields are declared, before the private constructor
 * runs, so a returned binding never holds a null field; a view that is not found aborts the bind
 * with a NullPointerException naming its ID.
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

import com.google.android.material.textfield.TextInputLayout;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

public final class DialogQtyBoxBinding implements ViewBinding {
  /**
   * Layout's top-level view, exposed only through getRoot; bind casts the given root to
   * RelativeLayout before it lands here, so the layout's root must be of that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnBoxAdd;

  @NonNull
  public final ImageButton btnBoxMinus;

  @NonNull
  public final Button btnInfo;

  /**
   * btnQtyAdd, btnQtyMinus, button, dlgHeader, message and txtQty are looked up by the same IDs
   * that DialogQtyAdjustBinding uses, so renaming one of those IDs affects both bindings.
   */
  @NonNull
  public final ImageButton btnQtyAdd;

  @NonNull
  public final ImageButton btnQtyMinus;

  @NonNull
  public final Button button;

  @NonNull
  public final RelativeLayout dlgHeader;

  @NonNull
  public final NoImeEditText edtDesc;

  @NonNull
  public final NoImeEditText edtDiscountValue;

  @NonNull
  public final NoImeEditText edtNotes;

  @NonNull
  public final NoImeEditText edtPrice;

  @NonNull
  public final TextView lblDisc;

  @NonNull
  public final TextView message;

  @NonNull
  public final Spinner spDiscountType;

  @NonNull
  public final NoImeEditText txtBox;

  @NonNull
  public final NoImeEditText txtQty;

  @NonNull
  public final LinearLayout vwBox;

  @NonNull
  public final TextInputLayout vwDesc;

  @NonNull
  public final LinearLayout vwDiscType;

  @NonNull
  public final LinearLayout vwDiscount;

  @NonNull
  public final TextInputLayout vwNotes;

  @NonNull
  public final TextInputLayout vwPrice;

  /**
   * Arguments are positional and many share a type (six NoImeEditText, four ImageButton, three
   * TextInputLayout, three LinearLayout), so the call in bind must list them in exactly this
   * order; swapping two of the same type still compiles but binds the wrong view to a field.
   */
  private DialogQtyBoxBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton btnBoxAdd,
                              @NonNull ImageButton btnBoxMinus, @NonNull Button btnInfo,
                              @NonNull ImageButton btnQtyAdd, @NonNull ImageButton btnQtyMinus,
                              @NonNull Button button, @NonNull RelativeLayout dlgHeader,
                              @NonNull NoImeEditText edtDesc, @NonNull NoImeEditText edtDiscountValue,
                              @NonNull NoImeEditText edtNotes, @NonNull NoImeEditText edtPrice,
                              @NonNull TextView lblDisc, @NonNull TextView message,
                              @NonNull Spinner spDiscountType, @NonNull NoImeEditText txtBox,
                              @NonNull NoImeEditText txtQty, @NonNull LinearLayout vwBox,
                              @NonNull TextInputLayout vwDesc, @NonNull LinearLayout vwDiscType,
                              @NonNull LinearLayout vwDiscount, @NonNull TextInputLayout vwNotes,
                              @NonNull TextInputLayout vwPrice) {
    this.rootView = rootView;
    this.btnBoxAdd = btnBoxAdd;
    this.btnBoxMinus = btnBoxMinus;
    this.btnInfo = btnInfo;
    this.btnQtyAdd = btnQtyAdd;
    this.btnQtyMinus = btnQtyMinus;
    this.button = button;
    this.dlgHeader = dlgHeader;
    this.edtDesc = edtDesc;
    this.edtDiscountValue = edtDiscountValue;
    this.edtNotes = edtNotes;
    this.edtPrice = edtPrice;
    this.lblDisc = lblDisc;
    this.message = message;
    this.spDiscountType = spDiscountType;
    this.txtBox = txtBox;
    this.txtQty = txtQty;
    this.vwBox = vwBox;
    this.vwDesc = vwDesc;
    this.vwDiscType = vwDiscType;
    this.vwDiscount = vwDiscount;
    this.vwNotes = vwNotes;
    this.vwPrice = vwPrice;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQtyBoxBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and stays detached; the
    // caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQtyBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater: with attachToRoot true it would return the parent,
    // and bind would then search from the parent instead of this layout's root. parent still
    // supplies layout parameters for the root.
    View root = inflater.inflate(R.layout.dialog_qty_box, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQtyBoxBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // The labelled block is left either through the return at its end or through a break, and a
    // break always leaves id equal to the ID just looked up and not found; for example, if every
    // lookup up to edtDiscountValue succeeds and edtNotes is absent, id is R.id.edtNotes when
    // control reaches the exception below.
    missingId: {
      id = R.id.btnBoxAdd;
      ImageButton btnBoxAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnBoxAdd == null) {
        break missingId;
      }

      id = R.id.btnBoxMinus;
      ImageButton btnBoxMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnBoxMinus == null) {
        break missingId;
      }

      id = R.id.btnInfo;
      Button btnInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnInfo == null) {
        break missingId;
      }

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

      id = R.id.edtDesc;
      NoImeEditText edtDesc = ViewBindings.findChildViewById(rootView, id);
      if (edtDesc == null) {
        break missingId;
      }

      id = R.id.edtDiscountValue;
      NoImeEditText edtDiscountValue = ViewBindings.findChildViewById(rootView, id);
      if (edtDiscountValue == null) {
        break missingId;
      }

      id = R.id.edtNotes;
      NoImeEditText edtNotes = ViewBindings.findChildViewById(rootView, id);
      if (edtNotes == null) {
        break missingId;
      }

      id = R.id.edtPrice;
      NoImeEditText edtPrice = ViewBindings.findChildViewById(rootView, id);
      if (edtPrice == null) {
        break missingId;
      }

      id = R.id.lblDisc;
      TextView lblDisc = ViewBindings.findChildViewById(rootView, id);
      if (lblDisc == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.spDiscountType;
      Spinner spDiscountType = ViewBindings.findChildViewById(rootView, id);
      if (spDiscountType == null) {
        break missingId;
      }

      id = R.id.txtBox;
      NoImeEditText txtBox = ViewBindings.findChildViewById(rootView, id);
      if (txtBox == null) {
        break missingId;
      }

      id = R.id.txtQty;
      NoImeEditText txtQty = ViewBindings.findChildViewById(rootView, id);
      if (txtQty == null) {
        break missingId;
      }

      id = R.id.vwBox;
      LinearLayout vwBox = ViewBindings.findChildViewById(rootView, id);
      if (vwBox == null) {
        break missingId;
      }

      id = R.id.vwDesc;
      TextInputLayout vwDesc = ViewBindings.findChildViewById(rootView, id);
      if (vwDesc == null) {
        break missingId;
      }

      id = R.id.vwDiscType;
      LinearLayout vwDiscType = ViewBindings.findChildViewById(rootView, id);
      if (vwDiscType == null) {
        break missingId;
      }

      id = R.id.vwDiscount;
      LinearLayout vwDiscount = ViewBindings.findChildViewById(rootView, id);
      if (vwDiscount == null) {
        break missingId;
      }

      id = R.id.vwNotes;
      TextInputLayout vwNotes = ViewBindings.findChildViewById(rootView, id);
      if (vwNotes == null) {
        break missingId;
      }

      id = R.id.vwPrice;
      TextInputLayout vwPrice = ViewBindings.findChildViewById(rootView, id);
      if (vwPrice == null) {
        break missingId;
      }

      // Reached only after all 22 lookups succeeded; the cast throws ClassCastException if the
      // root passed to bind is not a RelativeLayout.
      return new DialogQtyBoxBinding((RelativeLayout) rootView, btnBoxAdd, btnBoxMinus, btnInfo,
          btnQtyAdd, btnQtyMinus, button, dlgHeader, edtDesc, edtDiscountValue, edtNotes, edtPrice,
          lblDisc, message, spDiscountType, txtBox, txtQty, vwBox, vwDesc, vwDiscType, vwDiscount,
          vwNotes, vwPrice);
    }
    // getResourceName converts the integer ID into its package:type/entry name, giving a readable
    // message, such as one ending in id/vwPrice when that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
