/*
 * Gives typed, non-null access to the named views of the dialog_edit_stock layout: a button,
 * Spinner and Switch widgets, a TabLayout with three LinearLayout containers, NoImeEditText
 * fields, and a LinearLayout called vwScaleType. Callers either use one of the inflate overloads,
 * which load the layout and pass its root to bind, or call bind directly on a root that is already
 * inflated. bind looks up each child by id in a fixed order and builds the object through the
 * private constructor only when all of them are found. The fields are therefore either all set or
 * no instance exists. The first missing id ends binding with a NullPointerException, and the root
 * has to be a LinearLayout.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

/**
 * Stock edit dialog
 */
public final class DialogEditStockBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot; it holds the very view passed to bind, cast to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  /**
   * There are eleven Spinner fields, spBrand through spVAT. This class sets no adapter or
   * selection on any of them; it only holds the references.
   */
  @NonNull
  public final Spinner spBrand;

  @NonNull
  public final Spinner spCategory0;

  @NonNull
  public final Spinner spCategory1;

  @NonNull
  public final Spinner spCategory2;

  @NonNull
  public final Spinner spDefWH;

  @NonNull
  public final Spinner spDepartment;

  @NonNull
  public final Spinner spScaleType;

  @NonNull
  public final Spinner spStatus;

  @NonNull
  public final Spinner spSubDepartment;

  @NonNull
  public final Spinner spSupplier;

  @NonNull
  public final Spinner spVAT;

  /**
   * There are ten fields of the framework android.widget.Switch, not the SwitchCompat used by the
   * promotion-line binding. Under each of these ids, the layout must supply a Switch or a
   * subclass, or bind fails with a ClassCastException.
   */
  @NonNull
  public final Switch swtAllowReturns;

  @NonNull
  public final Switch swtDispatchItem;

  @NonNull
  public final Switch swtFabricItem;

  @NonNull
  public final Switch swtNegativeQty;

  @NonNull
  public final Switch swtSALEITEM;

  @NonNull
  public final Switch swtSIZEITEM;

  @NonNull
  public final Switch swtScaleItem;

  @NonNull
  public final Switch swtSellBelowCost;

  @NonNull
  public final Switch swtTILEITEM;

  @NonNull
  public final Switch swtWeightedItem;

  /**
   * tabCategories, tabGeneral and tabStock are plain LinearLayout references. Nothing in this
   * class ties a tab selected in tabLayout to which of them is shown.
   */
  @NonNull
  public final LinearLayout tabCategories;

  @NonNull
  public final LinearLayout tabGeneral;

  /**
   * A Material TabLayout, held like the other fields without listeners or tabs added here.
   */
  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final LinearLayout tabStock;

  /**
   * There are fifteen NoImeEditText fields, txtBarcode through txtWeight. Their text is read and
   * written through these references, and the binding stores no value of its own.
   */
  @NonNull
  public final NoImeEditText txtBarcode;

  @NonNull
  public final NoImeEditText txtCasePall;

  @NonNull
  public final NoImeEditText txtCostDecimal;

  @NonNull
  public final NoImeEditText txtDesc;

  @NonNull
  public final NoImeEditText txtMaxQty;

  @NonNull
  public final NoImeEditText txtMinQty;

  @NonNull
  public final NoImeEditText txtPackCase;

  @NonNull
  public final NoImeEditText txtPackSize;

  @NonNull
  public final NoImeEditText txtPalletQuantity;

  @NonNull
  public final NoImeEditText txtQuantityDecimal;

  @NonNull
  public final NoImeEditText txtSellDecimal;

  @NonNull
  public final NoImeEditText txtSingles;

  @NonNull
  public final NoImeEditText txtUnits;

  @NonNull
  public final NoImeEditText txtVariant;

  @NonNull
  public final NoImeEditText txtWeight;

  /**
   * A LinearLayout, not a Spinner, bound under its own id apart from spScaleType.
   */
  @NonNull
  public final LinearLayout vwScaleType;

  /**
   * Private, so only bind creates instances. It takes 43 parameters: the root first, then the
   * views in the same order in which bind looks them up. Adding or removing a view means changing
   * this list, the assignments and the call in bind together.
   */
  private DialogEditStockBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull Spinner spBrand, @NonNull Spinner spCategory0, @NonNull Spinner spCategory1,
      @NonNull Spinner spCategory2, @NonNull Spinner spDefWH, @NonNull Spinner spDepartment,
      @NonNull Spinner spScaleType, @NonNull Spinner spStatus, @NonNull Spinner spSubDepartment,
      @NonNull Spinner spSupplier, @NonNull Spinner spVAT, @NonNull Switch swtAllowReturns,
      @NonNull Switch swtDispatchItem, @NonNull Switch swtFabricItem,
      @NonNull Switch swtNegativeQty, @NonNull Switch swtSALEITEM, @NonNull Switch swtSIZEITEM,
      @NonNull Switch swtScaleItem, @NonNull Switch swtSellBelowCost, @NonNull Switch swtTILEITEM,
      @NonNull Switch swtWeightedItem, @NonNull LinearLayout tabCategories,
      @NonNull LinearLayout tabGeneral, @NonNull TabLayout tabLayout, @NonNull LinearLayout tabStock,
      @NonNull NoImeEditText txtBarcode, @NonNull NoImeEditText txtCasePall,
      @NonNull NoImeEditText txtCostDecimal, @NonNull NoImeEditText txtDesc,
      @NonNull NoImeEditText txtMaxQty, @NonNull NoImeEditText txtMinQty,
      @NonNull NoImeEditText txtPackCase, @NonNull NoImeEditText txtPackSize,
      @NonNull NoImeEditText txtPalletQuantity, @NonNull NoImeEditText txtQuantityDecimal,
      @NonNull NoImeEditText txtSellDecimal, @NonNull NoImeEditText txtSingles,
      @NonNull NoImeEditText txtUnits, @NonNull NoImeEditText txtVariant,
      @NonNull NoImeEditText txtWeight, @NonNull LinearLayout vwScaleType) {
    // Only assignments: no view is configured, so a new binding leaves every view as the layout
    // created it.
    this.rootView = rootView;
    this.button = button;
    this.spBrand = spBrand;
    this.spCategory0 = spCategory0;
    this.spCategory1 = spCategory1;
    this.spCategory2 = spCategory2;
    this.spDefWH = spDefWH;
    this.spDepartment = spDepartment;
    this.spScaleType = spScaleType;
    this.spStatus = spStatus;
    this.spSubDepartment = spSubDepartment;
    this.spSupplier = spSupplier;
    this.spVAT = spVAT;
    this.swtAllowReturns = swtAllowReturns;
    this.swtDispatchItem = swtDispatchItem;
    this.swtFabricItem = swtFabricItem;
    this.swtNegativeQty = swtNegativeQty;
    this.swtSALEITEM = swtSALEITEM;
    this.swtSIZEITEM = swtSIZEITEM;
    this.swtScaleItem = swtScaleItem;
    this.swtSellBelowCost = swtSellBelowCost;
    this.swtTILEITEM = swtTILEITEM;
    this.swtWeightedItem = swtWeightedItem;
    this.tabCategories = tabCategories;
    this.tabGeneral = tabGeneral;
    this.tabLayout = tabLayout;
    this.tabStock = tabStock;
    this.txtBarcode = txtBarcode;
    this.txtCasePall = txtCasePall;
    this.txtCostDecimal = txtCostDecimal;
    this.txtDesc = txtDesc;
    this.txtMaxQty = txtMaxQty;
    this.txtMinQty = txtMinQty;
    this.txtPackCase = txtPackCase;
    this.txtPackSize = txtPackSize;
    this.txtPalletQuantity = txtPalletQuantity;
    this.txtQuantityDecimal = txtQuantityDecimal;
    this.txtSellDecimal = txtSellDecimal;
    this.txtSingles = txtSingles;
    this.txtUnits = txtUnits;
    this.txtVariant = txtVariant;
    this.txtWeight = txtWeight;
    this.vwScaleType = vwScaleType;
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
   * Same as inflate(inflater, null, false): the root gets no layout parameters from a container
   * and is not attached anywhere.
   */
  @NonNull
  public static DialogEditStockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditStockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, yet parent is passed so the inflater can build layout
    // parameters for that container; attaching happens by hand below.
    View root = inflater.inflate(R.layout.dialog_edit_stock, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so if a child is missing the exception comes after the root has
    // already been added to parent.
    return bind(root);
  }

  @NonNull
  public static DialogEditStockBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in ASCII order of the field names, with capitals before lower case, which
    // decides which missing view gets reported. For example, if swtSIZEITEM and swtScaleItem are
    // both absent, swtSALEITEM is found, id becomes R.id.swtSIZEITEM, that check breaks out of the
    // block, and swtScaleItem is never looked up.
    missingId: {
      // Assigning id before each lookup is what lets the code after the block name the failure. If
      // an assignment were moved below its check, the error would carry the previous view's id.
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.spBrand;
      // The lookup result is typed from the local variable, so a view of another class under
      // R.id.spBrand throws ClassCastException here rather than breaking out.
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

      id = R.id.spDefWH;
      Spinner spDefWH = ViewBindings.findChildViewById(rootView, id);
      if (spDefWH == null) {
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

      id = R.id.spStatus;
      Spinner spStatus = ViewBindings.findChildViewById(rootView, id);
      if (spStatus == null) {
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

      // From here the variables are Switch, and the layout must supply a Switch or subclass under
      // each of these ids.
      id = R.id.swtAllowReturns;
      Switch swtAllowReturns = ViewBindings.findChildViewById(rootView, id);
      if (swtAllowReturns == null) {
        break missingId;
      }

      id = R.id.swtDispatchItem;
      Switch swtDispatchItem = ViewBindings.findChildViewById(rootView, id);
      if (swtDispatchItem == null) {
        break missingId;
      }

      id = R.id.swtFabricItem;
      Switch swtFabricItem = ViewBindings.findChildViewById(rootView, id);
      if (swtFabricItem == null) {
        break missingId;
      }

      id = R.id.swtNegativeQty;
      Switch swtNegativeQty = ViewBindings.findChildViewById(rootView, id);
      if (swtNegativeQty == null) {
        break missingId;
      }

      id = R.id.swtSALEITEM;
      Switch swtSALEITEM = ViewBindings.findChildViewById(rootView, id);
      if (swtSALEITEM == null) {
        break missingId;
      }

      id = R.id.swtSIZEITEM;
      Switch swtSIZEITEM = ViewBindings.findChildViewById(rootView, id);
      if (swtSIZEITEM == null) {
        break missingId;
      }

      id = R.id.swtScaleItem;
      Switch swtScaleItem = ViewBindings.findChildViewById(rootView, id);
      if (swtScaleItem == null) {
        break missingId;
      }

      id = R.id.swtSellBelowCost;
      Switch swtSellBelowCost = ViewBindings.findChildViewById(rootView, id);
      if (swtSellBelowCost == null) {
        break missingId;
      }

      id = R.id.swtTILEITEM;
      Switch swtTILEITEM = ViewBindings.findChildViewById(rootView, id);
      if (swtTILEITEM == null) {
        break missingId;
      }

      id = R.id.swtWeightedItem;
      Switch swtWeightedItem = ViewBindings.findChildViewById(rootView, id);
      if (swtWeightedItem == null) {
        break missingId;
      }

      // The three tab containers must each be a LinearLayout and tabLayout a TabLayout; a
      // container of any other ViewGroup type fails with a ClassCastException.
      id = R.id.tabCategories;
      LinearLayout tabCategories = ViewBindings.findChildViewById(rootView, id);
      if (tabCategories == null) {
        break missingId;
      }

      id = R.id.tabGeneral;
      LinearLayout tabGeneral = ViewBindings.findChildViewById(rootView, id);
      if (tabGeneral == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tabStock;
      LinearLayout tabStock = ViewBindings.findChildViewById(rootView, id);
      if (tabStock == null) {
        break missingId;
      }

      // The text-field lookups follow the same order as the field declarations and constructor
      // parameters, so a view added here must be placed to match in all three.
      id = R.id.txtBarcode;
      NoImeEditText txtBarcode = ViewBindings.findChildViewById(rootView, id);
      if (txtBarcode == null) {
        break missingId;
      }

      id = R.id.txtCasePall;
      NoImeEditText txtCasePall = ViewBindings.findChildViewById(rootView, id);
      if (txtCasePall == null) {
        break missingId;
      }

      id = R.id.txtCostDecimal;
      NoImeEditText txtCostDecimal = ViewBindings.findChildViewById(rootView, id);
      if (txtCostDecimal == null) {
        break missingId;
      }

      id = R.id.txtDesc;
      NoImeEditText txtDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtDesc == null) {
        break missingId;
      }

      id = R.id.txtMaxQty;
      NoImeEditText txtMaxQty = ViewBindings.findChildViewById(rootView, id);
      if (txtMaxQty == null) {
        break missingId;
      }

      id = R.id.txtMinQty;
      NoImeEditText txtMinQty = ViewBindings.findChildViewById(rootView, id);
      if (txtMinQty == null) {
        break missingId;
      }

      id = R.id.txtPackCase;
      NoImeEditText txtPackCase = ViewBindings.findChildViewById(rootView, id);
      if (txtPackCase == null) {
        break missingId;
      }

      id = R.id.txtPackSize;
      NoImeEditText txtPackSize = ViewBindings.findChildViewById(rootView, id);
      if (txtPackSize == null) {
        break missingId;
      }

      id = R.id.txtPalletQuantity;
      NoImeEditText txtPalletQuantity = ViewBindings.findChildViewById(rootView, id);
      if (txtPalletQuantity == null) {
        break missingId;
      }

      id = R.id.txtQuantityDecimal;
      NoImeEditText txtQuantityDecimal = ViewBindings.findChildViewById(rootView, id);
      if (txtQuantityDecimal == null) {
        break missingId;
      }

      id = R.id.txtSellDecimal;
      NoImeEditText txtSellDecimal = ViewBindings.findChildViewById(rootView, id);
      if (txtSellDecimal == null) {
        break missingId;
      }

      id = R.id.txtSingles;
      NoImeEditText txtSingles = ViewBindings.findChildViewById(rootView, id);
      if (txtSingles == null) {
        break missingId;
      }

      id = R.id.txtUnits;
      NoImeEditText txtUnits = ViewBindings.findChildViewById(rootView, id);
      if (txtUnits == null) {
        break missingId;
      }

      id = R.id.txtVariant;
      NoImeEditText txtVariant = ViewBindings.findChildViewById(rootView, id);
      if (txtVariant == null) {
        break missingId;
      }

      id = R.id.txtWeight;
      NoImeEditText txtWeight = ViewBindings.findChildViewById(rootView, id);
      if (txtWeight == null) {
        break missingId;
      }

      // Checked last. vwScaleType must be present even though spScaleType was already found,
      // because they are separate ids.
      id = R.id.vwScaleType;
      LinearLayout vwScaleType = ViewBindings.findChildViewById(rootView, id);
      if (vwScaleType == null) {
        break missingId;
      }

      // Reached only after all 42 lookups succeed. None of them checks the root's own class, so
      // this cast throws ClassCastException for any root that is not a LinearLayout.
      return new DialogEditStockBinding((LinearLayout) rootView, button, spBrand, spCategory0,
          spCategory1, spCategory2, spDefWH, spDepartment, spScaleType, spStatus, spSubDepartment,
          spSupplier, spVAT, swtAllowReturns, swtDispatchItem, swtFabricItem, swtNegativeQty,
          swtSALEITEM, swtSIZEITEM, swtScaleItem, swtSellBelowCost, swtTILEITEM, swtWeightedItem,
          tabCategories, tabGeneral, tabLayout, tabStock, txtBarcode, txtCasePall, txtCostDecimal,
          txtDesc, txtMaxQty, txtMinQty, txtPackCase, txtPackSize, txtPalletQuantity,
          txtQuantityDecimal, txtSellDecimal, txtSingles, txtUnits, txtVariant, txtWeight,
          vwScaleType);
    }
    // getResourceName gives "package:type/entry", e.g.
    // "za.co.melsania.standalonetill:id/txtWeight". If several views are missing, only the
    // first in lookup order is reported; the rest surface one run at a time.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException instead of a null result keeps bind and both inflate overloads from
    // ever returning a partially filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
