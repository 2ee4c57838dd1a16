/*
 * Wraps the debtor editing dialog layout in typed view references, so code can read and fill its
 * inputs without calling findViewById. `inflate` builds the tree from
 * `R.layout.dialog_edit_debtor_map` and passes the root to `bind`. `bind` looks up 40 views by id:
 * three Buttons, eight Spinners, four Switches and 25 NoImeEditText inputs. It returns an instance
 * only if all of them are found. Every public field is final and set once in the private
 * constructor, so each binding stays tied to the one view tree it was built from; `getRoot`
 * exposes that tree's top LinearLayout.
 */
package za.co.melsania.genesissystems.databinding;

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

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.widgets.NoImeEditText;

@SuppressWarnings("unused")
public final class DialogEditDebtorMapBinding implements ViewBinding {
  /**
   * This class has no public field for the root, so `getRoot` is the only way to reach it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnMapLocation;

  @NonNull
  public final Button btnMyLocation;

  @NonNull
  public final Button button;

  /**
   * `bind` only finds the eight spinners; it sets no adapter or selection, so a fresh binding
   * holds whatever the layout itself declares.
   */
  @NonNull
  public final Spinner spArea;

  @NonNull
  public final Spinner spCostPlusCode;

  @NonNull
  public final Spinner spLicenseExpAction;

  @NonNull
  public final Spinner spLicenseType;

  @NonNull
  public final Spinner spPriceCat;

  @NonNull
  public final Spinner spSalesRep;

  @NonNull
  public final Spinner spStatus;

  @NonNull
  public final Spinner spVAT;

  /**
   * The four switches are bound without reading or setting their checked state; their starting
   * state comes from the layout.
   */
  @NonNull
  public final Switch swtAllowDebtorDeals;

  @NonNull
  public final Switch swtAllowPromotion;

  @NonNull
  public final Switch swtBEESInd;

  @NonNull
  public final Switch swtPreAuthInd;

  /**
   * All 25 text inputs share the NoImeEditText type, so the compiler cannot catch two of them
   * being mixed up. Each field name must line up with the `R.id` used for its lookup in `bind` and
   * with its position in the constructor call.
   */
  @NonNull
  public final NoImeEditText txtAccount;

  @NonNull
  public final NoImeEditText txtAddress1;

  @NonNull
  public final NoImeEditText txtAddress2;

  @NonNull
  public final NoImeEditText txtAddress3;

  @NonNull
  public final NoImeEditText txtAddress4;

  @NonNull
  public final NoImeEditText txtBeesAccountID;

  @NonNull
  public final NoImeEditText txtCRMAccNo;

  @NonNull
  public final NoImeEditText txtCellNo;

  @NonNull
  public final NoImeEditText txtContact;

  @NonNull
  public final NoImeEditText txtCostPlus;

  @NonNull
  public final NoImeEditText txtEmail;

  @NonNull
  public final NoImeEditText txtIDno;

  /**
   * `txtLatitude` and `txtLongitude` are text inputs, so any coordinate in them is held as text;
   * no numeric check happens here.
   */
  @NonNull
  public final NoImeEditText txtLatitude;

  @NonNull
  public final NoImeEditText txtLicenseDesc;

  @NonNull
  public final NoImeEditText txtLicenseExpDate;

  @NonNull
  public final NoImeEditText txtLicenseNo;

  @NonNull
  public final NoImeEditText txtLimit;

  @NonNull
  public final NoImeEditText txtLongitude;

  @NonNull
  public final NoImeEditText txtName;

  @NonNull
  public final NoImeEditText txtPostCode;

  @NonNull
  public final NoImeEditText txtRegNo;

  @NonNull
  public final NoImeEditText txtSellMinus;

  @NonNull
  public final NoImeEditText txtSellPlus;

  @NonNull
  public final NoImeEditText txtTradeName;

  @NonNull
  public final NoImeEditText txtVATNo;

  /**
   * Takes 41 parameters, the root plus 40 views, in the same order as the fields. `bind` is the
   * only caller and passes them positionally, so inserting or reordering a parameter means
   * changing that call to match.
   */
  private DialogEditDebtorMapBinding(@NonNull LinearLayout rootView, @NonNull Button btnMapLocation,
      @NonNull Button btnMyLocation, @NonNull Button button, @NonNull Spinner spArea,
      @NonNull Spinner spCostPlusCode, @NonNull Spinner spLicenseExpAction,
      @NonNull Spinner spLicenseType, @NonNull Spinner spPriceCat, @NonNull Spinner spSalesRep,
      @NonNull Spinner spStatus, @NonNull Spinner spVAT, @NonNull Switch swtAllowDebtorDeals,
      @NonNull Switch swtAllowPromotion, @NonNull Switch swtBEESInd, @NonNull Switch swtPreAuthInd,
      @NonNull NoImeEditText txtAccount, @NonNull NoImeEditText txtAddress1,
      @NonNull NoImeEditText txtAddress2, @NonNull NoImeEditText txtAddress3,
      @NonNull NoImeEditText txtAddress4, @NonNull NoImeEditText txtBeesAccountID,
      @NonNull NoImeEditText txtCRMAccNo, @NonNull NoImeEditText txtCellNo,
      @NonNull NoImeEditText txtContact, @NonNull NoImeEditText txtCostPlus,
      @NonNull NoImeEditText txtEmail, @NonNull NoImeEditText txtIDno,
      @NonNull NoImeEditText txtLatitude, @NonNull NoImeEditText txtLicenseDesc,
      @NonNull NoImeEditText txtLicenseExpDate, @NonNull NoImeEditText txtLicenseNo,
      @NonNull NoImeEditText txtLimit, @NonNull NoImeEditText txtLongitude,
      @NonNull NoImeEditText txtName, @NonNull NoImeEditText txtPostCode,
      @NonNull NoImeEditText txtRegNo, @NonNull NoImeEditText txtSellMinus,
      @NonNull NoImeEditText txtSellPlus, @NonNull NoImeEditText txtTradeName,
      @NonNull NoImeEditText txtVATNo) {
    // Plain assignments with no checks: the non-null guarantee rests wholly on `bind` having found
    // every view first.
    this.rootView = rootView;
    this.btnMapLocation = btnMapLocation;
    this.btnMyLocation = btnMyLocation;
    this.button = button;
    this.spArea = spArea;
    this.spCostPlusCode = spCostPlusCode;
    this.spLicenseExpAction = spLicenseExpAction;
    this.spLicenseType = spLicenseType;
    this.spPriceCat = spPriceCat;
    this.spSalesRep = spSalesRep;
    this.spStatus = spStatus;
    this.spVAT = spVAT;
    this.swtAllowDebtorDeals = swtAllowDebtorDeals;
    this.swtAllowPromotion = swtAllowPromotion;
    this.swtBEESInd = swtBEESInd;
    this.swtPreAuthInd = swtPreAuthInd;
    this.txtAccount = txtAccount;
    this.txtAddress1 = txtAddress1;
    this.txtAddress2 = txtAddress2;
    this.txtAddress3 = txtAddress3;
    this.txtAddress4 = txtAddress4;
    this.txtBeesAccountID = txtBeesAccountID;
    this.txtCRMAccNo = txtCRMAccNo;
    this.txtCellNo = txtCellNo;
    this.txtContact = txtContact;
    this.txtCostPlus = txtCostPlus;
    this.txtEmail = txtEmail;
    this.txtIDno = txtIDno;
    this.txtLatitude = txtLatitude;
    this.txtLicenseDesc = txtLicenseDesc;
    this.txtLicenseExpDate = txtLicenseExpDate;
    this.txtLicenseNo = txtLicenseNo;
    this.txtLimit = txtLimit;
    this.txtLongitude = txtLongitude;
    this.txtName = txtName;
    this.txtPostCode = txtPostCode;
    this.txtRegNo = txtRegNo;
    this.txtSellMinus = txtSellMinus;
    this.txtSellPlus = txtSellPlus;
    this.txtTradeName = txtTradeName;
    this.txtVATNo = txtVATNo;
  }

  /**
   * Returns the LinearLayout that `bind` received, which is the view `inflate` adds to a parent
   * when asked to attach.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditDebtorMapBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and is not attached anywhere;
    // the caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditDebtorMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the layout's own root comes back, not the parent; attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.dialog_edit_debtor_map, parent, false);
    if (attachToParent) {
      // `parent` must be non-null when `attachToParent` is true, since `addView` is called on it
      // directly.
      parent.addView(root);
    }
    // The tree was just inflated from this layout, so a failure in `bind` here means the layout
    // file and this class name different ids or types.
    return bind(root);
  }

  @NonNull
  public static DialogEditDebtorMapBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be named in the exception.
    int id;
    // Each lookup that returns null breaks out of this labeled block to the throw at the end, with
    // `id` still holding the failed id; only a complete set reaches the constructor call.
    missingId: {
      // Lookups follow the constructor's parameter order, and the first missing id is the one
      // reported even if several are absent.
      id = R.id.btnMapLocation;
      // `findChildViewById` returns a generic View subtype, so each assignment casts, and an
      // element of the wrong class throws ClassCastException rather than yielding null.
      Button btnMapLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnMapLocation == null) {
        break missingId;
      }

      id = R.id.btnMyLocation;
      Button btnMyLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnMyLocation == null) {
        break missingId;
      }

      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // The eight Spinner lookups run alphabetically by name, matching the field and parameter
      // order.
      id = R.id.spArea;
      Spinner spArea = ViewBindings.findChildViewById(rootView, id);
      if (spArea == null) {
        break missingId;
      }

      id = R.id.spCostPlusCode;
      Spinner spCostPlusCode = ViewBindings.findChildViewById(rootView, id);
      if (spCostPlusCode == null) {
        break missingId;
      }

      id = R.id.spLicenseExpAction;
      Spinner spLicenseExpAction = ViewBindings.findChildViewById(rootView, id);
      if (spLicenseExpAction == null) {
        break missingId;
      }

      id = R.id.spLicenseType;
      Spinner spLicenseType = ViewBindings.findChildViewById(rootView, id);
      if (spLicenseType == null) {
        break missingId;
      }

      id = R.id.spPriceCat;
      Spinner spPriceCat = ViewBindings.findChildViewById(rootView, id);
      if (spPriceCat == null) {
        break missingId;
      }

      id = R.id.spSalesRep;
      Spinner spSalesRep = ViewBindings.findChildViewById(rootView, id);
      if (spSalesRep == null) {
        break missingId;
      }

      id = R.id.spStatus;
      Spinner spStatus = ViewBindings.findChildViewById(rootView, id);
      if (spStatus == null) {
        break missingId;
      }

      id = R.id.spVAT;
      Spinner spVAT = ViewBindings.findChildViewById(rootView, id);
      if (spVAT == null) {
        break missingId;
      }

      // The element with this id must be an android.widget.Switch or a subclass of it, or the
      // assignment throws ClassCastException.
      id = R.id.swtAllowDebtorDeals;
      Switch swtAllowDebtorDeals = ViewBindings.findChildViewById(rootView, id);
      if (swtAllowDebtorDeals == null) {
        break missingId;
      }

      id = R.id.swtAllowPromotion;
      Switch swtAllowPromotion = ViewBindings.findChildViewById(rootView, id);
      if (swtAllowPromotion == null) {
        break missingId;
      }

      id = R.id.swtBEESInd;
      Switch swtBEESInd = ViewBindings.findChildViewById(rootView, id);
      if (swtBEESInd == null) {
        break missingId;
      }

      id = R.id.swtPreAuthInd;
      Switch swtPreAuthInd = ViewBindings.findChildViewById(rootView, id);
      if (swtPreAuthInd == null) {
        break missingId;
      }

      // From here, all 25 lookups yield NoImeEditText, in the same order as the constructor
      // parameters.
      id = R.id.txtAccount;
      NoImeEditText txtAccount = ViewBindings.findChildViewById(rootView, id);
      if (txtAccount == null) {
        break missingId;
      }

      id = R.id.txtAddress1;
      NoImeEditText txtAddress1 = ViewBindings.findChildViewById(rootView, id);
      if (txtAddress1 == null) {
        break missingId;
      }

      id = R.id.txtAddress2;
      NoImeEditText txtAddress2 = ViewBindings.findChildViewById(rootView, id);
      if (txtAddress2 == null) {
        break missingId;
      }

      id = R.id.txtAddress3;
      NoImeEditText txtAddress3 = ViewBindings.findChildViewById(rootView, id);
      if (txtAddress3 == null) {
        break missingId;
      }

      id = R.id.txtAddress4;
      NoImeEditText txtAddress4 = ViewBindings.findChildViewById(rootView, id);
      if (txtAddress4 == null) {
        break missingId;
      }

      id = R.id.txtBeesAccountID;
      NoImeEditText txtBeesAccountID = ViewBindings.findChildViewById(rootView, id);
      if (txtBeesAccountID == null) {
        break missingId;
      }

      id = R.id.txtCRMAccNo;
      NoImeEditText txtCRMAccNo = ViewBindings.findChildViewById(rootView, id);
      if (txtCRMAccNo == null) {
        break missingId;
      }

      id = R.id.txtCellNo;
      NoImeEditText txtCellNo = ViewBindings.findChildViewById(rootView, id);
      if (txtCellNo == null) {
        break missingId;
      }

      id = R.id.txtContact;
      NoImeEditText txtContact = ViewBindings.findChildViewById(rootView, id);
      if (txtContact == null) {
        break missingId;
      }

      id = R.id.txtCostPlus;
      NoImeEditText txtCostPlus = ViewBindings.findChildViewById(rootView, id);
      if (txtCostPlus == null) {
        break missingId;
      }

      id = R.id.txtEmail;
      NoImeEditText txtEmail = ViewBindings.findChildViewById(rootView, id);
      if (txtEmail == null) {
        break missingId;
      }

      id = R.id.txtIDno;
      NoImeEditText txtIDno = ViewBindings.findChildViewById(rootView, id);
      if (txtIDno == null) {
        break missingId;
      }

      // Latitude and longitude are looked up independently; nothing here checks that both hold
      // values or that they agree.
      id = R.id.txtLatitude;
      NoImeEditText txtLatitude = ViewBindings.findChildViewById(rootView, id);
      if (txtLatitude == null) {
        break missingId;
      }

      id = R.id.txtLicenseDesc;
      NoImeEditText txtLicenseDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtLicenseDesc == null) {
        break missingId;
      }

      id = R.id.txtLicenseExpDate;
      NoImeEditText txtLicenseExpDate = ViewBindings.findChildViewById(rootView, id);
      if (txtLicenseExpDate == null) {
        break missingId;
      }

      id = R.id.txtLicenseNo;
      NoImeEditText txtLicenseNo = ViewBindings.findChildViewById(rootView, id);
      if (txtLicenseNo == null) {
        break missingId;
      }

      id = R.id.txtLimit;
      NoImeEditText txtLimit = ViewBindings.findChildViewById(rootView, id);
      if (txtLimit == null) {
        break missingId;
      }

      id = R.id.txtLongitude;
      NoImeEditText txtLongitude = ViewBindings.findChildViewById(rootView, id);
      if (txtLongitude == null) {
        break missingId;
      }

      id = R.id.txtName;
      NoImeEditText txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtPostCode;
      NoImeEditText txtPostCode = ViewBindings.findChildViewById(rootView, id);
      if (txtPostCode == null) {
        break missingId;
      }

      id = R.id.txtRegNo;
      NoImeEditText txtRegNo = ViewBindings.findChildViewById(rootView, id);
      if (txtRegNo == null) {
        break missingId;
      }

      id = R.id.txtSellMinus;
      NoImeEditText txtSellMinus = ViewBindings.findChildViewById(rootView, id);
      if (txtSellMinus == null) {
        break missingId;
      }

      id = R.id.txtSellPlus;
      NoImeEditText txtSellPlus = ViewBindings.findChildViewById(rootView, id);
      if (txtSellPlus == null) {
        break missingId;
      }

      id = R.id.txtTradeName;
      NoImeEditText txtTradeName = ViewBindings.findChildViewById(rootView, id);
      if (txtTradeName == null) {
        break missingId;
      }

      id = R.id.txtVATNo;
      NoImeEditText txtVATNo = ViewBindings.findChildViewById(rootView, id);
      if (txtVATNo == null) {
        break missingId;
      }

      // The root is cast only here, after all 40 lookups, so a top element that is not a
      // LinearLayout throws ClassCastException even when every child view was found.
      return new DialogEditDebtorMapBinding((LinearLayout) rootView, btnMapLocation, btnMyLocation,
          button, spArea, spCostPlusCode, spLicenseExpAction, spLicenseType, spPriceCat, spSalesRep,
          spStatus, spVAT, swtAllowDebtorDeals, swtAllowPromotion, swtBEESInd, swtPreAuthInd,
          txtAccount, txtAddress1, txtAddress2, txtAddress3, txtAddress4, txtBeesAccountID,
          txtCRMAccNo, txtCellNo, txtContact, txtCostPlus, txtEmail, txtIDno, txtLatitude,
          txtLicenseDesc, txtLicenseExpDate, txtLicenseNo, txtLimit, txtLongitude, txtName,
          txtPostCode, txtRegNo, txtSellMinus, txtSellPlus, txtTradeName, txtVATNo);
    }
    // Example: every view up to `txtPostCode` is found but `txtRegNo` is missing, so `id` equals
    // `R.id.txtRegNo` and the message ends with id/txtRegNo. If `txtVATNo` were also missing, it
    // would go unreported, because the block exits at the first failure.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps `bind`'s @NonNull result true; a caller that wants
    // to tolerate a missing view must catch NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
