/*
 * Wraps the views of the dialog_edit_promotion_line layout in one object with typed, non-null
 * fields, so a caller reaches the button, the switch, the text fields and the input containers
 * without its own lookups. Either inflate overload loads the layout and hands its root to bind,
 * and bind can also be called directly on a root that is already inflated. bind resolves each
 * child by id in a fixed order and calls the private constructor only once every lookup has
 * succeeded. As a result, an instance either has every field set or is never created. The root has
 * to be a LinearLayout, because bind casts it to that type.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

/**
 * Every field is final and set once in the constructor, so each reference stays fixed for the life
 * of the object and does not follow later changes to the view tree.
 */
public final class DialogEditPromotionLineBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot; it is the same object bind received, cast to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final SwitchCompat swtAllowSellingBelowCost;

  @NonNull
  public final NoImeEditText txtAVGIncl;

  @NonNull
  public final NoImeEditText txtDesc;

  @NonNull
  public final NoImeEditText txtFreePer;

  @NonNull
  public final NoImeEditText txtFreeQty;

  @NonNull
  public final NoImeEditText txtFreeStockCode;

  @NonNull
  public final NoImeEditText txtFromQty;

  @NonNull
  public final NoImeEditText txtIncl;

  @NonNull
  public final NoImeEditText txtMAXQty;

  @NonNull
  public final NoImeEditText txtPromoGP;

  @NonNull
  public final NoImeEditText txtToQty;

  /**
   * The four TextInputLayout fields are containers bound under ids of their own, apart from the
   * NoImeEditText fields with similar names, and bind checks them the same way.
   */
  @NonNull
  public final TextInputLayout vwFreePer;

  @NonNull
  public final TextInputLayout vwFreeQty;

  @NonNull
  public final TextInputLayout vwFreeStockCode;

  @NonNull
  public final TextInputLayout vwMAXQty;

  /**
   * Private, so instances come only from bind, which passes arguments in lookup order; the
   * parameter list, the assignments and the call in bind must change together when a view is added
   * or removed.
   */
  private DialogEditPromotionLineBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull SwitchCompat swtAllowSellingBelowCost, @NonNull NoImeEditText txtAVGIncl,
      @NonNull NoImeEditText txtDesc, @NonNull NoImeEditText txtFreePer,
      @NonNull NoImeEditText txtFreeQty, @NonNull NoImeEditText txtFreeStockCode,
      @NonNull NoImeEditText txtFromQty, @NonNull NoImeEditText txtIncl,
      @NonNull NoImeEditText txtMAXQty, @NonNull NoImeEditText txtPromoGP,
      @NonNull NoImeEditText txtToQty, @NonNull TextInputLayout vwFreePer,
      @NonNull TextInputLayout vwFreeQty, @NonNull TextInputLayout vwFreeStockCode,
      @NonNull TextInputLayout vwMAXQty) {
    this.rootView = rootView;
    this.button = button;
    this.swtAllowSellingBelowCost = swtAllowSellingBelowCost;
    this.txtAVGIncl = txtAVGIncl;
    this.txtDesc = txtDesc;
    this.txtFreePer = txtFreePer;
    this.txtFreeQty = txtFreeQty;
    this.txtFreeStockCode = txtFreeStockCode;
    this.txtFromQty = txtFromQty;
    this.txtIncl = txtIncl;
    this.txtMAXQty = txtMAXQty;
    this.txtPromoGP = txtPromoGP;
    this.txtToQty = txtToQty;
    this.vwFreePer = vwFreePer;
    this.vwFreeQty = vwFreeQty;
    this.vwFreeStockCode = vwFreeStockCode;
    this.vwMAXQty = vwMAXQty;
  }

  /**
   * Typed as LinearLayout rather than View, so callers can use LinearLayout methods on the root
   * without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent, the root gets no layout parameters
   * from a container and is attached nowhere.
   */
  @NonNull
  public static DialogEditPromotionLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditPromotionLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, but parent is still passed so the inflater can build
    // layout parameters for that container; attaching is done by hand below.
    View root = inflater.inflate(R.layout.dialog_edit_promotion_line, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so a missing child is reported even though the root has
    // already been added to parent.
    return bind(root);
  }

  @NonNull
  public static DialogEditPromotionLineBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id first and breaks out of this block on null, so after a break id
    // names the view that was not found. For example, if txtDesc is absent, button,
    // swtAllowSellingBelowCost and txtAVGIncl are found, id becomes R.id.txtDesc, the check fails,
    // and the remaining twelve lookups never run.
    missingId: {
      id = R.id.button;
      // The result takes its type from the variable it is assigned to, so a view with this id but
      // of another class throws ClassCastException here instead of breaking out.
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.swtAllowSellingBelowCost;
      SwitchCompat swtAllowSellingBelowCost = ViewBindings.findChildViewById(rootView, id);
      if (swtAllowSellingBelowCost == null) {
        break missingId;
      }

      id = R.id.txtAVGIncl;
      NoImeEditText txtAVGIncl = ViewBindings.findChildViewById(rootView, id);
      if (txtAVGIncl == null) {
        break missingId;
      }

      id = R.id.txtDesc;
      NoImeEditText txtDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtDesc == null) {
        break missingId;
      }

      id = R.id.txtFreePer;
      NoImeEditText txtFreePer = ViewBindings.findChildViewById(rootView, id);
      if (txtFreePer == null) {
        break missingId;
      }

      id = R.id.txtFreeQty;
      NoImeEditText txtFreeQty = ViewBindings.findChildViewById(rootView, id);
      if (txtFreeQty == null) {
        break missingId;
      }

      id = R.id.txtFreeStockCode;
      NoImeEditText txtFreeStockCode = ViewBindings.findChildViewById(rootView, id);
      if (txtFreeStockCode == null) {
        break missingId;
      }

      id = R.id.txtFromQty;
      NoImeEditText txtFromQty = ViewBindings.findChildViewById(rootView, id);
      if (txtFromQty == null) {
        break missingId;
      }

      id = R.id.txtIncl;
      NoImeEditText txtIncl = ViewBindings.findChildViewById(rootView, id);
      if (txtIncl == null) {
        break missingId;
      }

      id = R.id.txtMAXQty;
      NoImeEditText txtMAXQty = ViewBindings.findChildViewById(rootView, id);
      if (txtMAXQty == null) {
        break missingId;
      }

      id = R.id.txtPromoGP;
      NoImeEditText txtPromoGP = ViewBindings.findChildViewById(rootView, id);
      if (txtPromoGP == null) {
        break missingId;
      }

      id = R.id.txtToQty;
      NoImeEditText txtToQty = ViewBindings.findChildViewById(rootView, id);
      if (txtToQty == null) {
        break missingId;
      }

      id = R.id.vwFreePer;
      TextInputLayout vwFreePer = ViewBindings.findChildViewById(rootView, id);
      if (vwFreePer == null) {
        break missingId;
      }

      id = R.id.vwFreeQty;
      TextInputLayout vwFreeQty = ViewBindings.findChildViewById(rootView, id);
      if (vwFreeQty == null) {
        break missingId;
      }

      id = R.id.vwFreeStockCode;
      TextInputLayout vwFreeStockCode = ViewBindings.findChildViewById(rootView, id);
      if (vwFreeStockCode == null) {
        break missingId;
      }

      id = R.id.vwMAXQty;
      TextInputLayout vwMAXQty = ViewBindings.findChildViewById(rootView, id);
      if (vwMAXQty == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups succeed; none of them checks the root's own class,
      // so this cast throws ClassCastException for any root that is not a LinearLayout.
      return new DialogEditPromotionLineBinding((LinearLayout) rootView, button,
          swtAllowSellingBelowCost, txtAVGIncl, txtDesc, txtFreePer, txtFreeQty, txtFreeStockCode,
          txtFromQty, txtIncl, txtMAXQty, txtPromoGP, txtToQty, vwFreePer, vwFreeQty,
          vwFreeStockCode, vwMAXQty);
    }
    // getResourceName gives "package:type/entry", e.g.
    // "za.co.melsania.standalonetill:id/txtMAXQty", so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means bind and both inflate overloads never hand back a
    // partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
