/*
 * Inflates or wraps the debtor-editing dialog layout and holds typed references to its buttons,
 * spinners, switches, tab containers and text fields so callers need no findViewById calls of
 * their own. Control runs from either inflate overload into bind, which looks up every required
 * child by resource id in a fixed order and then hands the results to the private constructor. If
 * any single id cannot be found beneath the given root, bind throws a NullPointerException naming
 * the first absent id, so a binding instance only exists when all of its views were found.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

/**
 * Instances come only from bind, because the constructor is private; every field is final, so a
 * binding captures one view tree at construction and a freshly inflated layout needs a freshly
 * created binding rather than reuse of an old one.
 */
public final class DialogEditDebtorsBinding implements ViewBinding {

    /**
     * The same view object that was passed to bind, cast to LinearLayout there, and handed back by
     * getRoot so callers can attach or show the whole dialog content.
     */
    private final LinearLayout rootView;

    /**
     * Each public view field is non-null for any constructed binding, because bind checks every
     * lookup for null before it reaches the constructor and exits through the exception otherwise.
     */
    public final Button btnMapLocation;
    public final Button btnMyLocation;
    public final Button button;
    public final Spinner spArea;
    public final Spinner spChannel;
    public final Spinner spCostPlusCode;
    public final Spinner spLicenseExpAction;
    public final Spinner spLicenseType;
    public final Spinner spPriceCat;
    public final Spinner spSalesRep;
    public final Spinner spStatus;
    public final Spinner spVAT;
    public final Switch swtAllowDebtorDeals;
    public final Switch swtAllowPromotion;
    public final Switch swtBEESInd;
    public final Switch swtHasEmptiesLoan;
    public final Switch swtPickupAllowed;
    public final Switch swtPreAuthInd;
    /**
     * These LinearLayouts are looked up independently of tabLayout; nothing in this class links a
     * tab in tabLayout to one of these containers, so any switching between them has to be wired
     * by the code that uses the binding.
     */
    public final LinearLayout tabAddress;
    public final LinearLayout tabBees;
    public final LinearLayout tabFinancial;
    public final LinearLayout tabGeneral;
    public final TabLayout tabLayout;
    public final LinearLayout tabSales;
    /**
     * The text fields are typed as NoImeEditText, so a layout that puts a different view class
     * under one of these ids fails with a ClassCastException during bind rather than with the
     * missing-view exception.
     */
    public final NoImeEditText txtAccount;
    public final NoImeEditText txtAddress1;
    public final NoImeEditText txtAddress2;
    public final NoImeEditText txtAddress3;
    public final NoImeEditText txtAddress4;
    public final NoImeEditText txtBeesAccountID;
    public final NoImeEditText txtCRMAccNo;
    public final NoImeEditText txtCellNo;
    public final NoImeEditText txtContact;
    public final NoImeEditText txtCostPlus;
    public final NoImeEditText txtEmail;
    public final NoImeEditText txtIDno;
    public final NoImeEditText txtLatitude;
    public final NoImeEditText txtLicenseDesc;
    public final NoImeEditText txtLicenseExpDate;
    public final NoImeEditText txtLicenseNo;
    public final NoImeEditText txtLimit;
    public final NoImeEditText txtLongitude;
    public final NoImeEditText txtName;
    public final NoImeEditText txtPostCode;
    public final NoImeEditText txtRegNo;
    public final NoImeEditText txtSellMinus;
    public final NoImeEditText txtSellPlus;
    public final NoImeEditText txtTradeName;
    public final NoImeEditText txtVATNo;

    /**
     * Parameter order here must match the argument order in bind exactly; long runs share one
     * type, such as the spinners or the text fields, so swapping two neighbours would still
     * compile and silently wire each field to the wrong widget.
     */
    private DialogEditDebtorsBinding(
            LinearLayout rootView,
            Button btnMapLocation,
            Button btnMyLocation,
            Button button,
            Spinner spArea,
            Spinner spChannel,
            Spinner spCostPlusCode,
            Spinner spLicenseExpAction,
            Spinner spLicenseType,
            Spinner spPriceCat,
            Spinner spSalesRep,
            Spinner spStatus,
            Spinner spVAT,
            Switch swtAllowDebtorDeals,
            Switch swtAllowPromotion,
            Switch swtBEESInd,
            Switch swtHasEmptiesLoan,
            Switch swtPickupAllowed,
            Switch swtPreAuthInd,
            LinearLayout tabAddress,
            LinearLayout tabBees,
            LinearLayout tabFinancial,
            LinearLayout tabGeneral,
            TabLayout tabLayout,
            LinearLayout tabSales,
            NoImeEditText txtAccount,
            NoImeEditText txtAddress1,
            NoImeEditText txtAddress2,
            NoImeEditText txtAddress3,
            NoImeEditText txtAddress4,
            NoImeEditText txtBeesAccountID,
            NoImeEditText txtCRMAccNo,
            NoImeEditText txtCellNo,
            NoImeEditText txtContact,
            NoImeEditText txtCostPlus,
            NoImeEditText txtEmail,
            NoImeEditText txtIDno,
            NoImeEditText txtLatitude,
            NoImeEditText txtLicenseDesc,
            NoImeEditText txtLicenseExpDate,
            NoImeEditText txtLicenseNo,
            NoImeEditText txtLimit,
            NoImeEditText txtLongitude,
            NoImeEditText txtName,
            NoImeEditText txtPostCode,
            NoImeEditText txtRegNo,
            NoImeEditText txtSellMinus,
            NoImeEditText txtSellPlus,
            NoImeEditText txtTradeName,
            NoImeEditText txtVATNo
    ) {
        // No null checks are made here; the constructor relies on bind having already rejected
        // every absent view before calling it.
        this.rootView = rootView;
        this.btnMapLocation = btnMapLocation;
        this.btnMyLocation = btnMyLocation;
        this.button = button;
        this.spArea = spArea;
        this.spChannel = spChannel;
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
        this.swtHasEmptiesLoan = swtHasEmptiesLoan;
        this.swtPickupAllowed = swtPickupAllowed;
        this.swtPreAuthInd = swtPreAuthInd;
        this.tabAddress = tabAddress;
        this.tabBees = tabBees;
        this.tabFinancial = tabFinancial;
        this.tabGeneral = tabGeneral;
        this.tabLayout = tabLayout;
        this.tabSales = tabSales;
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
     * Satisfies ViewBinding with the narrower LinearLayout return type, which Java's covariant
     * return rules allow.
     */
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching, so under standard LayoutInflater behaviour
     * the root's XML layout parameters are not turned into LayoutParams; the caller adds the
     * returned root wherever it is needed.
     */
    public static DialogEditDebtorsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is used both for resolving the root's layout parameters and, when attachToParent
     * is true, as the container the new root is added to; a null parent is acceptable only when
     * attachToParent is false.
     */
    public static DialogEditDebtorsBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflation always passes false for attach, because LayoutInflater returns the parent
        // rather than the inflated view when attaching, and bind needs the inflated root itself to
        // search and to cast.
        View root = inflater.inflate(R.layout.dialog_edit_debtors, parent, false);
        // Attaching by hand after inflation gives the same tree as letting the inflater attach,
        // but keeps root pointing at the layout's own top view; with attachToParent true and a
        // null parent, addView is reached on null and throws.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding happens after any attach, so if a required view is absent the exception from
        // bind arrives when the inflated root has already been added to parent.
        return bind(root);
    }

    /**
     * Accepts any view, but the successful path casts it to LinearLayout, so a root of another
     * class passes all lookups and then fails with a ClassCastException at construction time.
     */
    public static DialogEditDebtorsBinding bind(View view) {

        // Holds the id of the lookup in progress; when a lookup fails, the break leaves it set to
        // that id, which is what the exception message reports.
        int id;

        Button btnMapLocation = null;
        Button btnMyLocation = null;
        Button button = null;

        Spinner spArea = null;
        Spinner spChannel = null;
        Spinner spCostPlusCode = null;
        Spinner spLicenseExpAction = null;
        Spinner spLicenseType = null;
        Spinner spPriceCat = null;
        Spinner spSalesRep = null;
        Spinner spStatus = null;
        Spinner spVAT = null;

        Switch swtAllowDebtorDeals = null;
        Switch swtAllowPromotion = null;
        Switch swtBEESInd = null;
        Switch swtHasEmptiesLoan = null;
        Switch swtPickupAllowed = null;
        Switch swtPreAuthInd = null;

        LinearLayout tabAddress = null;
        LinearLayout tabBees = null;
        LinearLayout tabFinancial = null;
        LinearLayout tabGeneral = null;

        TabLayout tabLayout = null;

        LinearLayout tabSales = null;

        NoImeEditText txtAccount = null;
        NoImeEditText txtAddress1 = null;
        NoImeEditText txtAddress2 = null;
        NoImeEditText txtAddress3 = null;
        NoImeEditText txtAddress4 = null;
        NoImeEditText txtBeesAccountID = null;
        NoImeEditText txtCRMAccNo = null;
        NoImeEditText txtCellNo = null;
        NoImeEditText txtContact = null;
        NoImeEditText txtCostPlus = null;
        NoImeEditText txtEmail = null;
        NoImeEditText txtIDno = null;
        NoImeEditText txtLatitude = null;
        NoImeEditText txtLicenseDesc = null;
        NoImeEditText txtLicenseExpDate = null;
        NoImeEditText txtLicenseNo = null;
        NoImeEditText txtLimit = null;
        NoImeEditText txtLongitude = null;
        NoImeEditText txtName = null;
        NoImeEditText txtPostCode = null;
        NoImeEditText txtRegNo = null;
        NoImeEditText txtSellMinus = null;
        NoImeEditText txtSellPlus = null;
        NoImeEditText txtTradeName = null;
        NoImeEditText txtVATNo = null;

        // The labelled block gives a single failure exit: every break missing jumps past the
        // return to the exception code below, and the return inside the block is the only way bind
        // completes normally.
        missing:
        {
            // ================= BUTTONS =================
            id = R.id.btnMapLocation;
            // ViewBindings.findChildViewById searches the descendants of view and returns null
            // when none carries the id; its generic return type means the assignment casts to the
            // field's class, so a view of the wrong class throws here instead of yielding null.
            btnMapLocation = ViewBindings.findChildViewById(view, id);
            // Checks run in the written order and stop at the first absence, so if both spArea and
            // txtName were absent the message would name spArea only; reordering these steps
            // changes which id gets reported.
            if (btnMapLocation == null) break missing;

            id = R.id.btnMyLocation;
            btnMyLocation = ViewBindings.findChildViewById(view, id);
            if (btnMyLocation == null) break missing;

            id = R.id.button;
            button = ViewBindings.findChildViewById(view, id);
            if (button == null) break missing;

            // ================= SPINNERS =================
            id = R.id.spArea;
            // Spinner lookups follow the same pattern; the spinner adapters and selections are not
            // set here, so a spinner arrives empty until calling code fills it.
            spArea = ViewBindings.findChildViewById(view, id);
            if (spArea == null) break missing;

            id = R.id.spChannel;
            spChannel = ViewBindings.findChildViewById(view, id);
            if (spChannel == null) break missing;

            id = R.id.spCostPlusCode;
            spCostPlusCode = ViewBindings.findChildViewById(view, id);
            if (spCostPlusCode == null) break missing;

            id = R.id.spLicenseExpAction;
            spLicenseExpAction = ViewBindings.findChildViewById(view, id);
            if (spLicenseExpAction == null) break missing;

            id = R.id.spLicenseType;
            spLicenseType = ViewBindings.findChildViewById(view, id);
            if (spLicenseType == null) break missing;

            id = R.id.spPriceCat;
            spPriceCat = ViewBindings.findChildViewById(view, id);
            if (spPriceCat == null) break missing;

            id = R.id.spSalesRep;
            spSalesRep = ViewBindings.findChildViewById(view, id);
            if (spSalesRep == null) break missing;

            id = R.id.spStatus;
            spStatus = ViewBindings.findChildViewById(view, id);
            if (spStatus == null) break missing;

            id = R.id.spVAT;
            spVAT = ViewBindings.findChildViewById(view, id);
            if (spVAT == null) break missing;

            // ================= SWITCHES =================
            id = R.id.swtAllowDebtorDeals;
            // Switch lookups only capture the widgets; their checked state is whatever the layout
            // declares until calling code changes it.
            swtAllowDebtorDeals = ViewBindings.findChildViewById(view, id);
            if (swtAllowDebtorDeals == null) break missing;

            id = R.id.swtAllowPromotion;
            swtAllowPromotion = ViewBindings.findChildViewById(view, id);
            if (swtAllowPromotion == null) break missing;

            id = R.id.swtBEESInd;
            swtBEESInd = ViewBindings.findChildViewById(view, id);
            if (swtBEESInd == null) break missing;

            id = R.id.swtHasEmptiesLoan;
            swtHasEmptiesLoan = ViewBindings.findChildViewById(view, id);
            if (swtHasEmptiesLoan == null) break missing;

            id = R.id.swtPickupAllowed;
            swtPickupAllowed = ViewBindings.findChildViewById(view, id);
            if (swtPickupAllowed == null) break missing;

            id = R.id.swtPreAuthInd;
            swtPreAuthInd = ViewBindings.findChildViewById(view, id);
            if (swtPreAuthInd == null) break missing;

            // ================= LAYOUTS =================
            id = R.id.tabAddress;
            // The tab container lookups are required in the same way as the input widgets, so
            // removing any of these containers from the layout makes bind throw even if no calling
            // code uses that container.
            tabAddress = ViewBindings.findChildViewById(view, id);
            if (tabAddress == null) break missing;

            id = R.id.tabBees;
            tabBees = ViewBindings.findChildViewById(view, id);
            if (tabBees == null) break missing;

            id = R.id.tabFinancial;
            tabFinancial = ViewBindings.findChildViewById(view, id);
            if (tabFinancial == null) break missing;

            id = R.id.tabGeneral;
            tabGeneral = ViewBindings.findChildViewById(view, id);
            if (tabGeneral == null) break missing;

            id = R.id.tabLayout;
            // TabLayout is the Material Components tab bar; as with the other widgets, the
            // declared field type forces the cast, so an id pointing at another view class fails
            // here.
            tabLayout = ViewBindings.findChildViewById(view, id);
            if (tabLayout == null) break missing;

            id = R.id.tabSales;
            tabSales = ViewBindings.findChildViewById(view, id);
            if (tabSales == null) break missing;

            // ================= EDIT TEXTS =================
            id = R.id.txtAccount;
            // Text field lookups make up the longest run; adding a new field means adding a local,
            // a lookup step here, a constructor parameter and a constructor argument at the same
            // position in each.
            txtAccount = ViewBindings.findChildViewById(view, id);
            if (txtAccount == null) break missing;

            id = R.id.txtAddress1;
            txtAddress1 = ViewBindings.findChildViewById(view, id);
            if (txtAddress1 == null) break missing;

            id = R.id.txtAddress2;
            txtAddress2 = ViewBindings.findChildViewById(view, id);
            if (txtAddress2 == null) break missing;

            id = R.id.txtAddress3;
            txtAddress3 = ViewBindings.findChildViewById(view, id);
            if (txtAddress3 == null) break missing;

            id = R.id.txtAddress4;
            txtAddress4 = ViewBindings.findChildViewById(view, id);
            if (txtAddress4 == null) break missing;

            id = R.id.txtBeesAccountID;
            txtBeesAccountID = ViewBindings.findChildViewById(view, id);
            if (txtBeesAccountID == null) break missing;

            id = R.id.txtCRMAccNo;
            txtCRMAccNo = ViewBindings.findChildViewById(view, id);
            if (txtCRMAccNo == null) break missing;

            id = R.id.txtCellNo;
            txtCellNo = ViewBindings.findChildViewById(view, id);
            if (txtCellNo == null) break missing;

            id = R.id.txtContact;
            txtContact = ViewBindings.findChildViewById(view, id);
            if (txtContact == null) break missing;

            id = R.id.txtCostPlus;
            txtCostPlus = ViewBindings.findChildViewById(view, id);
            if (txtCostPlus == null) break missing;

            id = R.id.txtEmail;
            txtEmail = ViewBindings.findChildViewById(view, id);
            if (txtEmail == null) break missing;

            id = R.id.txtIDno;
            txtIDno = ViewBindings.findChildViewById(view, id);
            if (txtIDno == null) break missing;

            id = R.id.txtLatitude;
            txtLatitude = ViewBindings.findChildViewById(view, id);
            if (txtLatitude == null) break missing;

            id = R.id.txtLicenseDesc;
            txtLicenseDesc = ViewBindings.findChildViewById(view, id);
            if (txtLicenseDesc == null) break missing;

            id = R.id.txtLicenseExpDate;
            txtLicenseExpDate = ViewBindings.findChildViewById(view, id);
            if (txtLicenseExpDate == null) break missing;

            id = R.id.txtLicenseNo;
            txtLicenseNo = ViewBindings.findChildViewById(view, id);
            if (txtLicenseNo == null) break missing;

            id = R.id.txtLimit;
            txtLimit = ViewBindings.findChildViewById(view, id);
            if (txtLimit == null) break missing;

            id = R.id.txtLongitude;
            txtLongitude = ViewBindings.findChildViewById(view, id);
            if (txtLongitude == null) break missing;

            id = R.id.txtName;
            txtName = ViewBindings.findChildViewById(view, id);
            if (txtName == null) break missing;

            id = R.id.txtPostCode;
            txtPostCode = ViewBindings.findChildViewById(view, id);
            if (txtPostCode == null) break missing;

            id = R.id.txtRegNo;
            txtRegNo = ViewBindings.findChildViewById(view, id);
            if (txtRegNo == null) break missing;

            id = R.id.txtSellMinus;
            txtSellMinus = ViewBindings.findChildViewById(view, id);
            if (txtSellMinus == null) break missing;

            id = R.id.txtSellPlus;
            txtSellPlus = ViewBindings.findChildViewById(view, id);
            if (txtSellPlus == null) break missing;

            id = R.id.txtTradeName;
            txtTradeName = ViewBindings.findChildViewById(view, id);
            if (txtTradeName == null) break missing;

            id = R.id.txtVATNo;
            txtVATNo = ViewBindings.findChildViewById(view, id);
            if (txtVATNo == null) break missing;

            // Reached only when every lookup above produced a non-null view; the cast of view to
            // LinearLayout is the last check, and the arguments must line up one-for-one with the
            // constructor parameters.
            return new DialogEditDebtorsBinding(
                    (LinearLayout) view,
                    btnMapLocation,
                    btnMyLocation,
                    button,
                    spArea,
                    spChannel,
                    spCostPlusCode,
                    spLicenseExpAction,
                    spLicenseType,
                    spPriceCat,
                    spSalesRep,
                    spStatus,
                    spVAT,
                    swtAllowDebtorDeals,
                    swtAllowPromotion,
                    swtBEESInd,
                    swtHasEmptiesLoan,
                    swtPickupAllowed,
                    swtPreAuthInd,
                    tabAddress,
                    tabBees,
                    tabFinancial,
                    tabGeneral,
                    tabLayout,
                    tabSales,
                    txtAccount,
                    txtAddress1,
                    txtAddress2,
                    txtAddress3,
                    txtAddress4,
                    txtBeesAccountID,
                    txtCRMAccNo,
                    txtCellNo,
                    txtContact,
                    txtCostPlus,
                    txtEmail,
                    txtIDno,
                    txtLatitude,
                    txtLicenseDesc,
                    txtLicenseExpDate,
                    txtLicenseNo,
                    txtLimit,
                    txtLongitude,
                    txtName,
                    txtPostCode,
                    txtRegNo,
                    txtSellMinus,
                    txtSellPlus,
                    txtTradeName,
                    txtVATNo
            );
        }

        // Turns the failed id back into its full resource name in the package:type/entry form, for
        // example za.co.melsania.standalonetill:id/txtName when the txtName lookup failed, so the
        // message points at the exact layout entry.
        String missingId = view.getResources().getResourceName(id);
        // Failure is signalled by throwing instead of returning null, so callers of bind or
        // inflate never receive a partially filled binding and have no null result to check.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
