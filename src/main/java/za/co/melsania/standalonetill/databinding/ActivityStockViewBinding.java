/*
 * Wraps the stock view screen's layout in one object that holds a typed reference to each of its
 * required views. Callers either have inflate build the layout from R.layout.activity_stock_view,
 * or hand an existing view tree to bind. Both routes end in bind. bind looks up every id in a
 * fixed order and hands the results to the private constructor, so an instance only exists when
 * all views were found. If a view is missing, bind throws instead of returning a partly filled
 * binding.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import za.co.melsania.standalonetill.R;

/**
 * Instances are only created through bind, because the constructor is private. So every public
 * field is non-null and typed as declared for as long as the binding lives.
 */
public final class ActivityStockViewBinding implements ViewBinding {
  /**
   * Holds the root passed to bind, cast to RelativeLayout. getRoot returns it. It is the same
   * object as the public main field.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnEdit;

  @NonNull
  public final FloatingActionButton btnHistory;

  @NonNull
  public final TextView lblAltCodesTitle;

  @NonNull
  public final TextView lblBalanceTitle;

  @NonNull
  public final TextView lblBalances;

  @NonNull
  public final TextView lblBarcodesTitle;

  @NonNull
  public final TextView lblDetails;

  @NonNull
  public final TextView lblInfo;

  @NonNull
  public final TextView lblPriceTitle;

  @NonNull
  public final TextView lblPrices;

  @NonNull
  public final TextView lblSize;

  @NonNull
  public final TextView lblSizeTitle;

  @NonNull
  public final ListView lstAltCodes;

  @NonNull
  public final ListView lstBarcodes;

  @NonNull
  public final ListView lstPrices;

  /**
   * Not looked up by id like the other fields. bind fills it by casting the root itself, so main
   * and getRoot() return the same view.
   */
  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final LinearLayout pageTop;

  @NonNull
  public final ImageView picMain;

  @NonNull
  public final RelativeLayout pnlAltCodes;

  @NonNull
  public final RelativeLayout pnlBalances;

  @NonNull
  public final RelativeLayout pnlBarcodes;

  @NonNull
  public final RelativeLayout pnlPrices;

  @NonNull
  public final RelativeLayout pnlSize;

  @NonNull
  public final FloatingActionButton subAddAltBarcode;

  @NonNull
  public final FloatingActionButton subAddAltStockCode;

  @NonNull
  public final FloatingActionButton subChangeCost;

  @NonNull
  public final FloatingActionButton subChangePrice;

  @NonNull
  public final FloatingActionButton subKitItems;

  @NonNull
  public final FloatingActionButton subPFIFile;

  @NonNull
  public final FloatingActionButton subSharedPFIFolder;

  @NonNull
  public final FloatingActionButton subSplitCodes;

  @NonNull
  public final FloatingActionButton subSync;

  @NonNull
  public final FloatingActionButton subTransactions;

  /**
   * The two FloatingActionMenu views. A view with the matching id but a different class would not
   * be caught by the null check in bind.
   */
  @NonNull
  public final FloatingActionMenu vwActions;

  @NonNull
  public final FloatingActionMenu vwTools;

  /**
   * Only stores the references bind has already checked. No lookups or null checks happen here, so
   * calling it with nulls would break the non-null promise on the fields.
   */
  private ActivityStockViewBinding(@NonNull RelativeLayout rootView, @NonNull Button btnEdit,
      @NonNull FloatingActionButton btnHistory, @NonNull TextView lblAltCodesTitle,
      @NonNull TextView lblBalanceTitle, @NonNull TextView lblBalances,
      @NonNull TextView lblBarcodesTitle, @NonNull TextView lblDetails, @NonNull TextView lblInfo,
      @NonNull TextView lblPriceTitle, @NonNull TextView lblPrices, @NonNull TextView lblSize,
      @NonNull TextView lblSizeTitle, @NonNull ListView lstAltCodes, @NonNull ListView lstBarcodes,
      @NonNull ListView lstPrices, @NonNull RelativeLayout main, @NonNull LinearLayout pageTop,
      @NonNull ImageView picMain, @NonNull RelativeLayout pnlAltCodes,
      @NonNull RelativeLayout pnlBalances, @NonNull RelativeLayout pnlBarcodes,
      @NonNull RelativeLayout pnlPrices, @NonNull RelativeLayout pnlSize,
      @NonNull FloatingActionButton subAddAltBarcode,
      @NonNull FloatingActionButton subAddAltStockCode,
      @NonNull FloatingActionButton subChangeCost, @NonNull FloatingActionButton subChangePrice,
      @NonNull FloatingActionButton subKitItems, @NonNull FloatingActionButton subPFIFile,
      @NonNull FloatingActionButton subSharedPFIFolder, @NonNull FloatingActionButton subSplitCodes,
      @NonNull FloatingActionButton subSync, @NonNull FloatingActionButton subTransactions,
      @NonNull FloatingActionMenu vwActions, @NonNull FloatingActionMenu vwTools) {
    this.rootView = rootView;
    this.btnEdit = btnEdit;
    this.btnHistory = btnHistory;
    this.lblAltCodesTitle = lblAltCodesTitle;
    this.lblBalanceTitle = lblBalanceTitle;
    this.lblBalances = lblBalances;
    this.lblBarcodesTitle = lblBarcodesTitle;
    this.lblDetails = lblDetails;
    this.lblInfo = lblInfo;
    this.lblPriceTitle = lblPriceTitle;
    this.lblPrices = lblPrices;
    this.lblSize = lblSize;
    this.lblSizeTitle = lblSizeTitle;
    this.lstAltCodes = lstAltCodes;
    this.lstBarcodes = lstBarcodes;
    this.lstPrices = lstPrices;
    this.main = main;
    this.pageTop = pageTop;
    this.picMain = picMain;
    this.pnlAltCodes = pnlAltCodes;
    this.pnlBalances = pnlBalances;
    this.pnlBarcodes = pnlBarcodes;
    this.pnlPrices = pnlPrices;
    this.pnlSize = pnlSize;
    this.subAddAltBarcode = subAddAltBarcode;
    this.subAddAltStockCode = subAddAltStockCode;
    this.subChangeCost = subChangeCost;
    this.subChangePrice = subChangePrice;
    this.subKitItems = subKitItems;
    this.subPFIFile = subPFIFile;
    this.subSharedPFIFolder = subSharedPFIFolder;
    this.subSplitCodes = subSplitCodes;
    this.subSync = subSync;
    this.subTransactions = subTransactions;
    this.vwActions = vwActions;
    this.vwTools = vwTools;
  }

  /**
   * Returns the layout root, which the activity can pass to setContentView. It is typed as
   * RelativeLayout because bind has already cast it.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * The same as calling the three-argument inflate with no parent and attachToParent false. The
   * returned root is therefore detached and has no parent layout params.
   */
  @NonNull
  public static ActivityStockViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must not be null, because the attach step calls
   * parent.addView directly.
   */
  @NonNull
  public static ActivityStockViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attaching. The parent is used only to supply layout params for the
    // root, and attaching is done separately below. That way bind always gets the layout's own
    // root rather than the parent.
    View root = inflater.inflate(R.layout.activity_stock_view, parent, false);
    // Attaching here adds the root as the parent's last child, before any view lookups run.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks each required id in the same order as the fields, searching below rootView. For
   * example, if lblInfo is absent but btnEdit through lblDetails exist, the block exits with id
   * equal to R.id.lblInfo. The thrown message then names that resource, and no later ids are
   * checked. A rootView that is not a RelativeLayout fails with a ClassCastException when main is
   * assigned, not with the missing-view error.
   */
  @NonNull
  public static ActivityStockViewBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id left in "id".
    int id;
    // The labeled block lets one shared throw site at the end serve every lookup, without nested
    // ifs or a separate exception per view.
    missingId: {
      id = R.id.btnEdit;
      Button btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btnHistory;
      FloatingActionButton btnHistory = ViewBindings.findChildViewById(rootView, id);
      if (btnHistory == null) {
        break missingId;
      }

      id = R.id.lblAltCodesTitle;
      TextView lblAltCodesTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblAltCodesTitle == null) {
        break missingId;
      }

      id = R.id.lblBalanceTitle;
      TextView lblBalanceTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblBalanceTitle == null) {
        break missingId;
      }

      id = R.id.lblBalances;
      TextView lblBalances = ViewBindings.findChildViewById(rootView, id);
      if (lblBalances == null) {
        break missingId;
      }

      id = R.id.lblBarcodesTitle;
      TextView lblBarcodesTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblBarcodesTitle == null) {
        break missingId;
      }

      id = R.id.lblDetails;
      TextView lblDetails = ViewBindings.findChildViewById(rootView, id);
      if (lblDetails == null) {
        break missingId;
      }

      id = R.id.lblInfo;
      TextView lblInfo = ViewBindings.findChildViewById(rootView, id);
      if (lblInfo == null) {
        break missingId;
      }

      id = R.id.lblPriceTitle;
      TextView lblPriceTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblPriceTitle == null) {
        break missingId;
      }

      id = R.id.lblPrices;
      TextView lblPrices = ViewBindings.findChildViewById(rootView, id);
      if (lblPrices == null) {
        break missingId;
      }

      id = R.id.lblSize;
      TextView lblSize = ViewBindings.findChildViewById(rootView, id);
      if (lblSize == null) {
        break missingId;
      }

      id = R.id.lblSizeTitle;
      TextView lblSizeTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblSizeTitle == null) {
        break missingId;
      }

      id = R.id.lstAltCodes;
      ListView lstAltCodes = ViewBindings.findChildViewById(rootView, id);
      if (lstAltCodes == null) {
        break missingId;
      }

      id = R.id.lstBarcodes;
      ListView lstBarcodes = ViewBindings.findChildViewById(rootView, id);
      if (lstBarcodes == null) {
        break missingId;
      }

      id = R.id.lstPrices;
      ListView lstPrices = ViewBindings.findChildViewById(rootView, id);
      if (lstPrices == null) {
        break missingId;
      }

      // Takes the root itself rather than searching for a child with an id. This cast happens
      // before pageTop is checked, so a wrong root type fails here, even when later views are
      // missing.
      RelativeLayout main = (RelativeLayout) rootView;

      id = R.id.pageTop;
      LinearLayout pageTop = ViewBindings.findChildViewById(rootView, id);
      if (pageTop == null) {
        break missingId;
      }

      id = R.id.picMain;
      ImageView picMain = ViewBindings.findChildViewById(rootView, id);
      if (picMain == null) {
        break missingId;
      }

      id = R.id.pnlAltCodes;
      RelativeLayout pnlAltCodes = ViewBindings.findChildViewById(rootView, id);
      if (pnlAltCodes == null) {
        break missingId;
      }

      id = R.id.pnlBalances;
      RelativeLayout pnlBalances = ViewBindings.findChildViewById(rootView, id);
      if (pnlBalances == null) {
        break missingId;
      }

      id = R.id.pnlBarcodes;
      RelativeLayout pnlBarcodes = ViewBindings.findChildViewById(rootView, id);
      if (pnlBarcodes == null) {
        break missingId;
      }

      id = R.id.pnlPrices;
      RelativeLayout pnlPrices = ViewBindings.findChildViewById(rootView, id);
      if (pnlPrices == null) {
        break missingId;
      }

      id = R.id.pnlSize;
      RelativeLayout pnlSize = ViewBindings.findChildViewById(rootView, id);
      if (pnlSize == null) {
        break missingId;
      }

      id = R.id.subAddAltBarcode;
      FloatingActionButton subAddAltBarcode = ViewBindings.findChildViewById(rootView, id);
      if (subAddAltBarcode == null) {
        break missingId;
      }

      id = R.id.subAddAltStockCode;
      FloatingActionButton subAddAltStockCode = ViewBindings.findChildViewById(rootView, id);
      if (subAddAltStockCode == null) {
        break missingId;
      }

      id = R.id.subChangeCost;
      FloatingActionButton subChangeCost = ViewBindings.findChildViewById(rootView, id);
      if (subChangeCost == null) {
        break missingId;
      }

      id = R.id.subChangePrice;
      FloatingActionButton subChangePrice = ViewBindings.findChildViewById(rootView, id);
      if (subChangePrice == null) {
        break missingId;
      }

      id = R.id.subKitItems;
      FloatingActionButton subKitItems = ViewBindings.findChildViewById(rootView, id);
      if (subKitItems == null) {
        break missingId;
      }

      id = R.id.subPFIFile;
      FloatingActionButton subPFIFile = ViewBindings.findChildViewById(rootView, id);
      if (subPFIFile == null) {
        break missingId;
      }

      id = R.id.subSharedPFIFolder;
      FloatingActionButton subSharedPFIFolder = ViewBindings.findChildViewById(rootView, id);
      if (subSharedPFIFolder == null) {
        break missingId;
      }

      id = R.id.subSplitCodes;
      FloatingActionButton subSplitCodes = ViewBindings.findChildViewById(rootView, id);
      if (subSplitCodes == null) {
        break missingId;
      }

      id = R.id.subSync;
      FloatingActionButton subSync = ViewBindings.findChildViewById(rootView, id);
      if (subSync == null) {
        break missingId;
      }

      id = R.id.subTransactions;
      FloatingActionButton subTransactions = ViewBindings.findChildViewById(rootView, id);
      if (subTransactions == null) {
        break missingId;
      }

      id = R.id.vwActions;
      FloatingActionMenu vwActions = ViewBindings.findChildViewById(rootView, id);
      if (vwActions == null) {
        break missingId;
      }

      id = R.id.vwTools;
      FloatingActionMenu vwTools = ViewBindings.findChildViewById(rootView, id);
      if (vwTools == null) {
        break missingId;
      }

      // Reached only after all lookups succeed. The root is cast again for the rootView field,
      // which makes it the same instance as main.
      return new ActivityStockViewBinding((RelativeLayout) rootView, btnEdit, btnHistory,
          lblAltCodesTitle, lblBalanceTitle, lblBalances, lblBarcodesTitle, lblDetails, lblInfo,
          lblPriceTitle, lblPrices, lblSize, lblSizeTitle, lstAltCodes, lstBarcodes, lstPrices,
          main, pageTop, picMain, pnlAltCodes, pnlBalances, pnlBarcodes, pnlPrices, pnlSize,
          subAddAltBarcode, subAddAltStockCode, subChangeCost, subChangePrice, subKitItems,
          subPFIFile, subSharedPFIFolder, subSplitCodes, subSync, subTransactions, vwActions,
          vwTools);
    }
    // Turns the numeric id into its full resource name, so the error names the missing view rather
    // than showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws NullPointerException for a missing view. Callers never get a binding with null
    // fields, so they do not need their own null checks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
