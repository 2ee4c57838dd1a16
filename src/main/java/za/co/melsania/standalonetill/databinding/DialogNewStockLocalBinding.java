/*
 * Ties the dialog_new_stock_local layout to typed references, so callers reach its button, header,
 * spinners, switch, text fields and input containers without doing their own lookups. A caller
 * either uses inflate, which builds the view tree and passes its root to bind, or calls bind
 * directly on a tree it already has. bind resolves all twenty-three child views by id and hands
 * them, with the RelativeLayout root, to the private constructor. A returned binding therefore
 * never holds a null field. Nothing is cached: each successful inflate or bind yields a new,
 * independent instance.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

/**
 * Every reference is final and set once in the constructor, so an instance stays tied to the view
 * tree it was bound to.
 */
public final class DialogNewStockLocalBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot as a RelativeLayout rather than a plain View, so
   * callers can use layout-specific methods without casting.
   */
  private final RelativeLayout rootView;

  public final Button button;

  public final RelativeLayout dlgHeader;

  /**
   * The nine spinners, spBrand through spVAT, are looked up in bind in the order they are declared
   * here. That order decides which id is named when several are missing.
   */
  public final Spinner spBrand;

  public final Spinner spCategory0;

  public final Spinner spCategory1;

  public final Spinner spCategory2;

  public final Spinner spDepartment;

  public final Spinner spScaleType;

  public final Spinner spSubDepartment;

  public final Spinner spSupplier;

  public final Spinner spVAT;

  public final Switch swtScaleItem;

  public final NoImeEditText txtCode;

  public final NoImeEditText txtCost;

  public final NoImeEditText txtDescription;

  public final NoImeEditText txtOnHand;

  public final NoImeEditText txtPrice;

  public final NoImeEditText txtUnits;

  public final TextInputLayout vwCost;

  public final TextInputLayout vwOnHand;

  public final TextInputLayout vwPrice;

  public final LinearLayout vwScaleType;

  public final TextInputLayout vwUnits;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * The arguments arrive in the same order bind looked them up.
   */
  private DialogNewStockLocalBinding(RelativeLayout rootView, Button button,
      RelativeLayout dlgHeader, Spinner spBrand, Spinner spCategory0, Spinner spCategory1,
      Spinner spCategory2, Spinner spDepartment, Spinner spScaleType, Spinner spSubDepartment,
      Spinner spSupplier, Spinner spVAT, Switch swtScaleItem, NoImeEditText txtCode,
      NoImeEditText txtCost, NoImeEditText txtDescription, NoImeEditText txtOnHand,
      NoImeEditText txtPrice, NoImeEditText txtUnits, TextInputLayout vwCost,
      TextInputLayout vwOnHand, TextInputLayout vwPrice, LinearLayout vwScaleType,
      TextInputLayout vwUnits) {
    this.rootView = rootView;
    this.button = button;
    this.dlgHeader = dlgHeader;
    this.spBrand = spBrand;
    this.spCategory0 = spCategory0;
    this.spCategory1 = spCategory1;
    this.spCategory2 = spCategory2;
    this.spDepartment = spDepartment;
    this.spScaleType = spScaleType;
    this.spSubDepartment = spSubDepartment;
    this.spSupplier = spSupplier;
    this.spVAT = spVAT;
    this.swtScaleItem = swtScaleItem;
    this.txtCode = txtCode;
    this.txtCost = txtCost;
    this.txtDescription = txtDescription;
    this.txtOnHand = txtOnHand;
    this.txtPrice = txtPrice;
    this.txtUnits = txtUnits;
    this.vwCost = vwCost;
    this.vwOnHand = vwOnHand;
    this.vwPrice = vwPrice;
    this.vwScaleType = vwScaleType;
    this.vwUnits = vwUnits;
  }

  /**
   * Returns the same root on every call; it is the view a caller places on screen, and the views
   * in the public fields sit inside it.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Overload with no parent: the root gets no layout params from a parent and is left unattached,
   * for callers that add it themselves.
   */
  @NonNull
  public static DialogNewStockLocalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, since the attach step calls
   * parent.addView directly and a null parent throws NullPointerException there.
   */
  @NonNull
  public static DialogNewStockLocalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only so the inflater can build suitable layout params for the root. Inflating
    // with attach set to true would return the parent instead of the new root, and bind would then
    // search the wrong tree.
    View root = inflater.inflate(R.layout.dialog_new_stock_local, parent, false);
    // Attaching after inflation keeps root pointing at the layout's own top view, so the same
    // object reaches bind whether or not it was added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewStockLocalBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one breaks out and is reported.
    int id;
    missingId: {
      // The lookup order is fixed. If both spVAT and txtPrice are absent, the spVAT check fails
      // first and id still holds R.id.spVAT when the block is left, so only that name appears in
      // the exception.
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

      id = R.id.spBrand;
      Spinner spBrand = ViewBindings.findChildViewById(rootView, id);
      if (spBrand == null) {
        break missingId;
      }

      id = R.id.spCategory0;
      Spinner spCategory0 = ViewBindings.findChildViewById(rootView, id);
      if (spCategory0 == null) {
        break missingId;
      }

      id = R.id.spCategory1;
      Spinner spCategory1 = ViewBindings.findChildViewById(rootView, id);
      if (spCategory1 == null) {
        break missingId;
      }

      id = R.id.spCategory2;
      Spinner spCategory2 = ViewBindings.findChildViewById(rootView, id);
      if (spCategory2 == null) {
        break missingId;
      }

      id = R.id.spDepartment;
      Spinner spDepartment = ViewBindings.findChildViewById(rootView, id);
      if (spDepartment == null) {
        break missingId;
      }

      id = R.id.spScaleType;
      Spinner spScaleType = ViewBindings.findChildViewById(rootView, id);
      if (spScaleType == null) {
        break missingId;
      }

      id = R.id.spSubDepartment;
      Spinner spSubDepartment = ViewBindings.findChildViewById(rootView, id);
      if (spSubDepartment == null) {
        break missingId;
      }

      id = R.id.spSupplier;
      Spinner spSupplier = ViewBindings.findChildViewById(rootView, id);
      if (spSupplier == null) {
        break missingId;
      }

      id = R.id.spVAT;
      Spinner spVAT = ViewBindings.findChildViewById(rootView, id);
      if (spVAT == null) {
        break missingId;
      }

      id = R.id.swtScaleItem;
      Switch swtScaleItem = ViewBindings.findChildViewById(rootView, id);
      if (swtScaleItem == null) {
        break missingId;
      }

      id = R.id.txtCode;
      NoImeEditText txtCode = ViewBindings.findChildViewById(rootView, id);
      if (txtCode == null) {
        break missingId;
      }

      id = R.id.txtCost;
      NoImeEditText txtCost = ViewBindings.findChildViewById(rootView, id);
      if (txtCost == null) {
        break missingId;
      }

      id = R.id.txtDescription;
      NoImeEditText txtDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }

      id = R.id.txtOnHand;
      NoImeEditText txtOnHand = ViewBindings.findChildViewById(rootView, id);
      if (txtOnHand == null) {
        break missingId;
      }

      id = R.id.txtPrice;
      NoImeEditText txtPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtPrice == null) {
        break missingId;
      }

      id = R.id.txtUnits;
      NoImeEditText txtUnits = ViewBindings.findChildViewById(rootView, id);
      if (txtUnits == null) {
        break missingId;
      }

      id = R.id.vwCost;
      TextInputLayout vwCost = ViewBindings.findChildViewById(rootView, id);
      if (vwCost == null) {
        break missingId;
      }

      id = R.id.vwOnHand;
      TextInputLayout vwOnHand = ViewBindings.findChildViewById(rootView, id);
      if (vwOnHand == null) {
        break missingId;
      }

      id = R.id.vwPrice;
      TextInputLayout vwPrice = ViewBindings.findChildViewById(rootView, id);
      if (vwPrice == null) {
        break missingId;
      }

      id = R.id.vwScaleType;
      LinearLayout vwScaleType = ViewBindings.findChildViewById(rootView, id);
      if (vwScaleType == null) {
        break missingId;
      }

      id = R.id.vwUnits;
      TextInputLayout vwUnits = ViewBindings.findChildViewById(rootView, id);
      if (vwUnits == null) {
        break missingId;
      }

      // Reached only when all twenty-three lookups succeeded. The cast requires the bound root
      // itself to be a RelativeLayout; any other root type throws ClassCastException here rather
      // than later in getRoot.
      return new DialogNewStockLocalBinding((RelativeLayout) rootView, button, dlgHeader, spBrand,
          spCategory0, spCategory1, spCategory2, spDepartment, spScaleType, spSubDepartment,
          spSupplier, spVAT, swtScaleItem, txtCode, txtCost, txtDescription, txtOnHand, txtPrice,
          txtUnits, vwCost, vwOnHand, vwPrice, vwScaleType, vwUnits);
    }
    // Turns the numeric id into its full resource name, such as
    // za.co.melsania.standalonetill:id/txtCode, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout lacking a required id, for example a view from some other layout passed to bind,
    // ends here with no partial binding returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
