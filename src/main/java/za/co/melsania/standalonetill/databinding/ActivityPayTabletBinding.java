/*
 * Gives typed, final access to the views of the activity_pay_tablet layout, so callers can reach
 * each one without looking it up by id again. A caller either inflates the layout through one of
 * the two inflate overloads, both of which end in bind, or passes an already-inflated tree to bind
 * directly. bind resolves every required child by id under the given root. Only when all of them
 * are found does it call the private constructor, which just stores each reference. A child that
 * cannot be found aborts the whole binding with a NullPointerException naming that id, so every
 * instance that is returned has all its fields set.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

public final class ActivityPayTabletBinding implements ViewBinding {
    /**
     * Root of the bound tree. bind casts whatever view it receives to ConstraintLayout, so the
     * top-level element of the layout must be that class or a subclass, or the cast throws
     * ClassCastException.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The public fields below are final. Each holds the child found under the id of the same name,
     * and the constructor sets it once and nothing reassigns it.
     */
    @NonNull
    public final LinearLayout EmptyForm;

    /**
     * Typed as NoImeEditText, so the layout element with this id must be that class or a subclass.
     * Any other class makes the typed assignment in bind fail with a ClassCastException.
     */
    @NonNull
    public final NoImeEditText RedeemCost;

    /**
     * Unlike RedeemCost, edtYOYO and the tender cost fields, this field and dueCost are typed as
     * plain EditText.
     */
    @NonNull
    public final EditText balanceCost;

    @NonNull
    public final Button btnBack;

    @NonNull
    public final Button btnClear;

    @NonNull
    public final Button btnDone;

    /**
     * Declared as ImageView rather than Button, like all eight btnR fields. Click handling for
     * them therefore goes through the general View API.
     */
    @NonNull
    public final ImageView btnR1;

    @NonNull
    public final ImageView btnR10;

    @NonNull
    public final ImageView btnR100;

    @NonNull
    public final ImageView btnR2;

    @NonNull
    public final ImageView btnR20;

    @NonNull
    public final ImageView btnR200;

    @NonNull
    public final ImageView btnR5;

    @NonNull
    public final ImageView btnR50;

    @NonNull
    public final Button btnRedeem;

    @NonNull
    public final Button btnYOYO;

    @NonNull
    public final EditText dueCost;

    @NonNull
    public final NoImeEditText edtYOYO;

    @NonNull
    public final ImageView imgEmpty;

    @NonNull
    public final RelativeLayout mainTop;

    @NonNull
    public final FrameLayout pageDone;

    @NonNull
    public final LinearLayout pageDue;

    /**
     * Typed as the androidx NestedScrollView, so a framework ScrollView under this id would fail
     * the cast in bind.
     */
    @NonNull
    public final NestedScrollView pageMain;

    @NonNull
    public final LinearLayout pageTop;

    @NonNull
    public final ConstraintLayout pgRight;

    @NonNull
    public final LinearLayout pnlMoney;

    @NonNull
    public final RelativeLayout rowRedeem;

    /**
     * rowTender1 to rowTender10 are ten separate fields, not an array. Code that walks the tender
     * rows must name each one, and the declaration order here is alphabetical (1, 10, 2, …, 9),
     * not numeric.
     */
    @NonNull
    public final RelativeLayout rowTender1;

    @NonNull
    public final RelativeLayout rowTender10;

    @NonNull
    public final RelativeLayout rowTender2;

    @NonNull
    public final RelativeLayout rowTender3;

    @NonNull
    public final RelativeLayout rowTender4;

    @NonNull
    public final RelativeLayout rowTender5;

    @NonNull
    public final RelativeLayout rowTender6;

    @NonNull
    public final RelativeLayout rowTender7;

    @NonNull
    public final RelativeLayout rowTender8;

    @NonNull
    public final RelativeLayout rowTender9;

    @NonNull
    public final RelativeLayout rowYOYO;

    /**
     * Uses the framework Switch class, so the element under this id must be android.widget.Switch
     * or a subclass of it.
     */
    @NonNull
    public final Switch swtAddToCash;

    /**
     * Each tenderNCost field pairs with tenderNDesc and rowTenderN only through the shared number
     * in their ids. Nothing in this class ties them together.
     */
    @NonNull
    public final NoImeEditText tender10Cost;

    @NonNull
    public final Button tender10Desc;

    @NonNull
    public final NoImeEditText tender1Cost;

    @NonNull
    public final Button tender1Desc;

    @NonNull
    public final NoImeEditText tender2Cost;

    @NonNull
    public final Button tender2Desc;

    @NonNull
    public final NoImeEditText tender3Cost;

    @NonNull
    public final Button tender3Desc;

    @NonNull
    public final NoImeEditText tender4Cost;

    @NonNull
    public final Button tender4Desc;

    @NonNull
    public final NoImeEditText tender5Cost;

    @NonNull
    public final Button tender5Desc;

    @NonNull
    public final NoImeEditText tender6Cost;

    @NonNull
    public final Button tender6Desc;

    @NonNull
    public final NoImeEditText tender7Cost;

    @NonNull
    public final Button tender7Desc;

    @NonNull
    public final NoImeEditText tender8Cost;

    @NonNull
    public final Button tender8Desc;

    @NonNull
    public final NoImeEditText tender9Cost;

    @NonNull
    public final Button tender9Desc;

    @NonNull
    public final TextView txtEmpty;

    @NonNull
    public final TextView txtHeader;

    /**
     * Private, so instances come only from bind, which checks every argument for null before
     * calling. The constructor stores references without copying the views or changing them.
     */
    private ActivityPayTabletBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout EmptyForm,
            @NonNull NoImeEditText RedeemCost, @NonNull EditText balanceCost, @NonNull Button btnBack,
            @NonNull Button btnClear, @NonNull Button btnDone, @NonNull ImageView btnR1, @NonNull ImageView btnR10,
            @NonNull ImageView btnR100, @NonNull ImageView btnR2, @NonNull ImageView btnR20,
            @NonNull ImageView btnR200, @NonNull ImageView btnR5, @NonNull ImageView btnR50,
            @NonNull Button btnRedeem, @NonNull Button btnYOYO, @NonNull EditText dueCost,
            @NonNull NoImeEditText edtYOYO, @NonNull ImageView imgEmpty, @NonNull RelativeLayout mainTop,
            @NonNull FrameLayout pageDone, @NonNull LinearLayout pageDue, @NonNull NestedScrollView pageMain,
            @NonNull LinearLayout pageTop, @NonNull ConstraintLayout pgRight, @NonNull LinearLayout pnlMoney,
            @NonNull RelativeLayout rowRedeem, @NonNull RelativeLayout rowTender1, @NonNull RelativeLayout rowTender10,
            @NonNull RelativeLayout rowTender2, @NonNull RelativeLayout rowTender3, @NonNull RelativeLayout rowTender4,
            @NonNull RelativeLayout rowTender5, @NonNull RelativeLayout rowTender6, @NonNull RelativeLayout rowTender7,
            @NonNull RelativeLayout rowTender8, @NonNull RelativeLayout rowTender9, @NonNull RelativeLayout rowYOYO,
            @NonNull Switch swtAddToCash, @NonNull NoImeEditText tender10Cost, @NonNull Button tender10Desc,
            @NonNull NoImeEditText tender1Cost, @NonNull Button tender1Desc, @NonNull NoImeEditText tender2Cost,
            @NonNull Button tender2Desc, @NonNull NoImeEditText tender3Cost, @NonNull Button tender3Desc,
            @NonNull NoImeEditText tender4Cost, @NonNull Button tender4Desc, @NonNull NoImeEditText tender5Cost,
            @NonNull Button tender5Desc, @NonNull NoImeEditText tender6Cost, @NonNull Button tender6Desc,
            @NonNull NoImeEditText tender7Cost, @NonNull Button tender7Desc, @NonNull NoImeEditText tender8Cost,
            @NonNull Button tender8Desc, @NonNull NoImeEditText tender9Cost, @NonNull Button tender9Desc,
            @NonNull TextView txtEmpty, @NonNull TextView txtHeader) {
        // Assignments follow parameter order one to one. Adding a view means adding a field, a
        // parameter here, an assignment, a lookup in bind and an argument in bind's final
        // constructor call, each in matching position.
        this.rootView = rootView;
        this.EmptyForm = EmptyForm;
        this.RedeemCost = RedeemCost;
        this.balanceCost = balanceCost;
        this.btnBack = btnBack;
        this.btnClear = btnClear;
        this.btnDone = btnDone;
        this.btnR1 = btnR1;
        this.btnR10 = btnR10;
        this.btnR100 = btnR100;
        this.btnR2 = btnR2;
        this.btnR20 = btnR20;
        this.btnR200 = btnR200;
        this.btnR5 = btnR5;
        this.btnR50 = btnR50;
        this.btnRedeem = btnRedeem;
        this.btnYOYO = btnYOYO;
        this.dueCost = dueCost;
        this.edtYOYO = edtYOYO;
        this.imgEmpty = imgEmpty;
        this.mainTop = mainTop;
        this.pageDone = pageDone;
        this.pageDue = pageDue;
        this.pageMain = pageMain;
        this.pageTop = pageTop;
        this.pgRight = pgRight;
        this.pnlMoney = pnlMoney;
        this.rowRedeem = rowRedeem;
        this.rowTender1 = rowTender1;
        this.rowTender10 = rowTender10;
        this.rowTender2 = rowTender2;
        this.rowTender3 = rowTender3;
        this.rowTender4 = rowTender4;
        this.rowTender5 = rowTender5;
        this.rowTender6 = rowTender6;
        this.rowTender7 = rowTender7;
        this.rowTender8 = rowTender8;
        this.rowTender9 = rowTender9;
        this.rowYOYO = rowYOYO;
        this.swtAddToCash = swtAddToCash;
        this.tender10Cost = tender10Cost;
        this.tender10Desc = tender10Desc;
        this.tender1Cost = tender1Cost;
        this.tender1Desc = tender1Desc;
        this.tender2Cost = tender2Cost;
        this.tender2Desc = tender2Desc;
        this.tender3Cost = tender3Cost;
        this.tender3Desc = tender3Desc;
        this.tender4Cost = tender4Cost;
        this.tender4Desc = tender4Desc;
        this.tender5Cost = tender5Cost;
        this.tender5Desc = tender5Desc;
        this.tender6Cost = tender6Cost;
        this.tender6Desc = tender6Desc;
        this.tender7Cost = tender7Cost;
        this.tender7Desc = tender7Desc;
        this.tender8Cost = tender8Cost;
        this.tender8Desc = tender8Desc;
        this.tender9Cost = tender9Cost;
        this.tender9Desc = tender9Desc;
        this.txtEmpty = txtEmpty;
        this.txtHeader = txtHeader;
    }

    /**
     * Overrides ViewBinding.getRoot with the narrower ConstraintLayout return type, which Java
     * allows as a covariant return. It returns exactly the view that bind received.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root's layout parameters are not resolved against any
     * container. The returned tree is detached, and the caller must attach it, for example through
     * setContentView.
     */
    @NonNull
    public static ActivityPayTabletBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPayTabletBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only so the inflater can build layout parameters for the root.
        // attachToRoot is fixed at false so the inflater returns the layout's own root and not the
        // parent, because bind needs the layout root.
        View root = inflater.inflate(R.layout.activity_pay_tablet, parent, false);
        // Attaching is done by hand after inflation. parent must be non-null whenever
        // attachToParent is true, otherwise addView is called on null.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after attaching, so when an id is missing the exception comes after the root
        // has already been added to parent.
        return bind(root);
    }

    /**
     * Accepts any view, not only one produced by inflate. The lookups search the root's
     * descendants, so the root must be a ConstraintLayout whose subtree contains every id listed
     * below.
     */
    @NonNull
    public static ActivityPayTabletBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing one breaks out with its id.
        int id;
        // The labelled block lets any failed lookup jump past the constructor call to the error
        // code after the block, with id still holding the id that failed. The String local of the
        // same name below is legal because labels and variables live in separate namespaces.
        missingId: {
            // id is reassigned before every lookup, so whichever check breaks out, id names the
            // view that was not found. For example, if btnDone is absent the break leaves id equal
            // to R.id.btnDone, and the exception message names that resource.
            id = R.id.EmptyForm;
            // findChildViewById returns null when the id is absent, and also when rootView is not
            // a ViewGroup. In that second case this very first lookup breaks out, and the error
            // names EmptyForm even though it is the root type that is wrong.
            LinearLayout EmptyForm = ViewBindings.findChildViewById(rootView, id);
            if (EmptyForm == null) {
                break missingId;
            }

            id = R.id.RedeemCost;
            // The lookup is generic and the cast happens on assignment. A view that has the right
            // id but a different class therefore throws ClassCastException here instead of taking
            // the missing-id path.
            NoImeEditText RedeemCost = ViewBindings.findChildViewById(rootView, id);
            if (RedeemCost == null) {
                break missingId;
            }

            id = R.id.balanceCost;
            EditText balanceCost = ViewBindings.findChildViewById(rootView, id);
            if (balanceCost == null) {
                break missingId;
            }

            id = R.id.btnBack;
            Button btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.btnClear;
            Button btnClear = ViewBindings.findChildViewById(rootView, id);
            if (btnClear == null) {
                break missingId;
            }

            id = R.id.btnDone;
            Button btnDone = ViewBindings.findChildViewById(rootView, id);
            if (btnDone == null) {
                break missingId;
            }

            // Lookups run in the same alphabetical order as the fields. When several views are
            // missing, only the first one in this order is reported.
            id = R.id.btnR1;
            ImageView btnR1 = ViewBindings.findChildViewById(rootView, id);
            if (btnR1 == null) {
                break missingId;
            }

            id = R.id.btnR10;
            ImageView btnR10 = ViewBindings.findChildViewById(rootView, id);
            if (btnR10 == null) {
                break missingId;
            }

            id = R.id.btnR100;
            ImageView btnR100 = ViewBindings.findChildViewById(rootView, id);
            if (btnR100 == null) {
                break missingId;
            }

            id = R.id.btnR2;
            ImageView btnR2 = ViewBindings.findChildViewById(rootView, id);
            if (btnR2 == null) {
                break missingId;
            }

            id = R.id.btnR20;
            ImageView btnR20 = ViewBindings.findChildViewById(rootView, id);
            if (btnR20 == null) {
                break missingId;
            }

            id = R.id.btnR200;
            ImageView btnR200 = ViewBindings.findChildViewById(rootView, id);
            if (btnR200 == null) {
                break missingId;
            }

            id = R.id.btnR5;
            ImageView btnR5 = ViewBindings.findChildViewById(rootView, id);
            if (btnR5 == null) {
                break missingId;
            }

            id = R.id.btnR50;
            ImageView btnR50 = ViewBindings.findChildViewById(rootView, id);
            if (btnR50 == null) {
                break missingId;
            }

            id = R.id.btnRedeem;
            Button btnRedeem = ViewBindings.findChildViewById(rootView, id);
            if (btnRedeem == null) {
                break missingId;
            }

            id = R.id.btnYOYO;
            Button btnYOYO = ViewBindings.findChildViewById(rootView, id);
            if (btnYOYO == null) {
                break missingId;
            }

            id = R.id.dueCost;
            EditText dueCost = ViewBindings.findChildViewById(rootView, id);
            if (dueCost == null) {
                break missingId;
            }

            id = R.id.edtYOYO;
            NoImeEditText edtYOYO = ViewBindings.findChildViewById(rootView, id);
            if (edtYOYO == null) {
                break missingId;
            }

            id = R.id.imgEmpty;
            ImageView imgEmpty = ViewBindings.findChildViewById(rootView, id);
            if (imgEmpty == null) {
                break missingId;
            }

            id = R.id.mainTop;
            RelativeLayout mainTop = ViewBindings.findChildViewById(rootView, id);
            if (mainTop == null) {
                break missingId;
            }

            id = R.id.pageDone;
            FrameLayout pageDone = ViewBindings.findChildViewById(rootView, id);
            if (pageDone == null) {
                break missingId;
            }

            id = R.id.pageDue;
            LinearLayout pageDue = ViewBindings.findChildViewById(rootView, id);
            if (pageDue == null) {
                break missingId;
            }

            id = R.id.pageMain;
            NestedScrollView pageMain = ViewBindings.findChildViewById(rootView, id);
            if (pageMain == null) {
                break missingId;
            }

            id = R.id.pageTop;
            LinearLayout pageTop = ViewBindings.findChildViewById(rootView, id);
            if (pageTop == null) {
                break missingId;
            }

            id = R.id.pgRight;
            ConstraintLayout pgRight = ViewBindings.findChildViewById(rootView, id);
            if (pgRight == null) {
                break missingId;
            }

            id = R.id.pnlMoney;
            LinearLayout pnlMoney = ViewBindings.findChildViewById(rootView, id);
            if (pnlMoney == null) {
                break missingId;
            }

            id = R.id.rowRedeem;
            RelativeLayout rowRedeem = ViewBindings.findChildViewById(rootView, id);
            if (rowRedeem == null) {
                break missingId;
            }

            // Tender rows are checked in the order 1, 10, 2, …, 9, so a missing rowTender10 is
            // reported before a missing rowTender2.
            id = R.id.rowTender1;
            RelativeLayout rowTender1 = ViewBindings.findChildViewById(rootView, id);
            if (rowTender1 == null) {
                break missingId;
            }

            id = R.id.rowTender10;
            RelativeLayout rowTender10 = ViewBindings.findChildViewById(rootView, id);
            if (rowTender10 == null) {
                break missingId;
            }

            id = R.id.rowTender2;
            RelativeLayout rowTender2 = ViewBindings.findChildViewById(rootView, id);
            if (rowTender2 == null) {
                break missingId;
            }

            id = R.id.rowTender3;
            RelativeLayout rowTender3 = ViewBindings.findChildViewById(rootView, id);
            if (rowTender3 == null) {
                break missingId;
            }

            id = R.id.rowTender4;
            RelativeLayout rowTender4 = ViewBindings.findChildViewById(rootView, id);
            if (rowTender4 == null) {
                break missingId;
            }

            id = R.id.rowTender5;
            RelativeLayout rowTender5 = ViewBindings.findChildViewById(rootView, id);
            if (rowTender5 == null) {
                break missingId;
            }

            id = R.id.rowTender6;
            RelativeLayout rowTender6 = ViewBindings.findChildViewById(rootView, id);
            if (rowTender6 == null) {
                break missingId;
            }

            id = R.id.rowTender7;
            RelativeLayout rowTender7 = ViewBindings.findChildViewById(rootView, id);
            if (rowTender7 == null) {
                break missingId;
            }

            id = R.id.rowTender8;
            RelativeLayout rowTender8 = ViewBindings.findChildViewById(rootView, id);
            if (rowTender8 == null) {
                break missingId;
            }

            id = R.id.rowTender9;
            RelativeLayout rowTender9 = ViewBindings.findChildViewById(rootView, id);
            if (rowTender9 == null) {
                break missingId;
            }

            id = R.id.rowYOYO;
            RelativeLayout rowYOYO = ViewBindings.findChildViewById(rootView, id);
            if (rowYOYO == null) {
                break missingId;
            }

            id = R.id.swtAddToCash;
            Switch swtAddToCash = ViewBindings.findChildViewById(rootView, id);
            if (swtAddToCash == null) {
                break missingId;
            }

            // Cost and Desc lookups alternate for each tender number. All twenty must succeed,
            // because every lookup in bind is required and none is optional.
            id = R.id.tender10Cost;
            NoImeEditText tender10Cost = ViewBindings.findChildViewById(rootView, id);
            if (tender10Cost == null) {
                break missingId;
            }

            id = R.id.tender10Desc;
            Button tender10Desc = ViewBindings.findChildViewById(rootView, id);
            if (tender10Desc == null) {
                break missingId;
            }

            id = R.id.tender1Cost;
            NoImeEditText tender1Cost = ViewBindings.findChildViewById(rootView, id);
            if (tender1Cost == null) {
                break missingId;
            }

            id = R.id.tender1Desc;
            Button tender1Desc = ViewBindings.findChildViewById(rootView, id);
            if (tender1Desc == null) {
                break missingId;
            }

            id = R.id.tender2Cost;
            NoImeEditText tender2Cost = ViewBindings.findChildViewById(rootView, id);
            if (tender2Cost == null) {
                break missingId;
            }

            id = R.id.tender2Desc;
            Button tender2Desc = ViewBindings.findChildViewById(rootView, id);
            if (tender2Desc == null) {
                break missingId;
            }

            id = R.id.tender3Cost;
            NoImeEditText tender3Cost = ViewBindings.findChildViewById(rootView, id);
            if (tender3Cost == null) {
                break missingId;
            }

            id = R.id.tender3Desc;
            Button tender3Desc = ViewBindings.findChildViewById(rootView, id);
            if (tender3Desc == null) {
                break missingId;
            }

            id = R.id.tender4Cost;
            NoImeEditText tender4Cost = ViewBindings.findChildViewById(rootView, id);
            if (tender4Cost == null) {
                break missingId;
            }

            id = R.id.tender4Desc;
            Button tender4Desc = ViewBindings.findChildViewById(rootView, id);
            if (tender4Desc == null) {
                break missingId;
            }

            id = R.id.tender5Cost;
            NoImeEditText tender5Cost = ViewBindings.findChildViewById(rootView, id);
            if (tender5Cost == null) {
                break missingId;
            }

            id = R.id.tender5Desc;
            Button tender5Desc = ViewBindings.findChildViewById(rootView, id);
            if (tender5Desc == null) {
                break missingId;
            }

            id = R.id.tender6Cost;
            NoImeEditText tender6Cost = ViewBindings.findChildViewById(rootView, id);
            if (tender6Cost == null) {
                break missingId;
            }

            id = R.id.tender6Desc;
            Button tender6Desc = ViewBindings.findChildViewById(rootView, id);
            if (tender6Desc == null) {
                break missingId;
            }

            id = R.id.tender7Cost;
            NoImeEditText tender7Cost = ViewBindings.findChildViewById(rootView, id);
            if (tender7Cost == null) {
                break missingId;
            }

            id = R.id.tender7Desc;
            Button tender7Desc = ViewBindings.findChildViewById(rootView, id);
            if (tender7Desc == null) {
                break missingId;
            }

            id = R.id.tender8Cost;
            NoImeEditText tender8Cost = ViewBindings.findChildViewById(rootView, id);
            if (tender8Cost == null) {
                break missingId;
            }

            id = R.id.tender8Desc;
            Button tender8Desc = ViewBindings.findChildViewById(rootView, id);
            if (tender8Desc == null) {
                break missingId;
            }

            id = R.id.tender9Cost;
            NoImeEditText tender9Cost = ViewBindings.findChildViewById(rootView, id);
            if (tender9Cost == null) {
                break missingId;
            }

            id = R.id.tender9Desc;
            Button tender9Desc = ViewBindings.findChildViewById(rootView, id);
            if (tender9Desc == null) {
                break missingId;
            }

            id = R.id.txtEmpty;
            TextView txtEmpty = ViewBindings.findChildViewById(rootView, id);
            if (txtEmpty == null) {
                break missingId;
            }

            // This is the last lookup. Only after it succeeds can control reach the constructor
            // call below.
            id = R.id.txtHeader;
            TextView txtHeader = ViewBindings.findChildViewById(rootView, id);
            if (txtHeader == null) {
                break missingId;
            }

            // A root that is not a ViewGroup has already broken out at the first lookup, so this
            // cast fails only when rootView is a ViewGroup of some class other than
            // ConstraintLayout. Such a root can still pass every lookup.
            return new ActivityPayTabletBinding((ConstraintLayout) rootView, EmptyForm, RedeemCost, balanceCost,
                    btnBack, btnClear, btnDone, btnR1, btnR10, btnR100, btnR2, btnR20, btnR200, btnR5, btnR50,
                    btnRedeem, btnYOYO, dueCost, edtYOYO, imgEmpty, mainTop, pageDone, pageDue, pageMain,
                    pageTop, pgRight, pnlMoney, rowRedeem, rowTender1, rowTender10, rowTender2, rowTender3,
                    rowTender4, rowTender5, rowTender6, rowTender7, rowTender8, rowTender9, rowYOYO,
                    swtAddToCash, tender10Cost, tender10Desc, tender1Cost, tender1Desc, tender2Cost,
                    tender2Desc, tender3Cost, tender3Desc, tender4Cost, tender4Desc, tender5Cost, tender5Desc,
                    tender6Cost, tender6Desc, tender7Cost, tender7Desc, tender8Cost, tender8Desc, tender9Cost,
                    tender9Desc, txtEmpty, txtHeader);
        }
        // Reached only through a break. getResourceName turns the numeric id into its
        // package:type/entry name so the message is readable, and it throws
        // Resources.NotFoundException if the resources do not know the id.
        String missingId = rootView.getResources().getResourceName(id);
        // An exception is thrown instead of returning null, which keeps the @NonNull return
        // contract of bind and of both inflate overloads. A caller that wants to survive a missing
        // view has to catch it.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
