/*
 * Binds the activity_new_stock_take layout and holds its root RelativeLayout plus eleven named
 * views, ten of which are children found by ID. inflate builds the tree and then calls bind, which
 * looks up each child in order and passes them to the private constructor. The field main is the
 * root itself rather than a looked-up child. A missing child stops bind with an exception naming
 * that ID.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

public final class ActivityNewStockTakeBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button btnOk;

    @NonNull
    public final ImageView btnPower;

    /**
     * NoImeEditText comes from another package but is found and checked in the same way as the
     * platform widgets.
     */
    @NonNull
    public final NoImeEditText edtDetails;

    /**
     * This is the same object as rootView, so main and getRoot() return the identical view.
     */
    @NonNull
    public final RelativeLayout main;

    @NonNull
    public final TextView msgAdjust;

    @NonNull
    public final Spinner spCountMethod;

    @NonNull
    public final Spinner spExtractMethod;

    @NonNull
    public final Spinner spRefreshOH;

    @NonNull
    public final Spinner spWH;

    @NonNull
    public final TextView txtHeader;

    @NonNull
    public final TextView vwNetworkStatus;

    /**
     * The constructor is private, so only bind creates instances, and every field holds a view it
     * found.
     */
    private ActivityNewStockTakeBinding(@NonNull RelativeLayout rootView, @NonNull Button btnOk,
            @NonNull ImageView btnPower, @NonNull NoImeEditText edtDetails,
            @NonNull RelativeLayout main, @NonNull TextView msgAdjust,
            @NonNull Spinner spCountMethod, @NonNull Spinner spExtractMethod,
            @NonNull Spinner spRefreshOH, @NonNull Spinner spWH, @NonNull TextView txtHeader,
            @NonNull TextView vwNetworkStatus) {
        this.rootView = rootView;
        this.btnOk = btnOk;
        this.btnPower = btnPower;
        this.edtDetails = edtDetails;
        this.main = main;
        this.msgAdjust = msgAdjust;
        this.spCountMethod = spCountMethod;
        this.spExtractMethod = spExtractMethod;
        this.spRefreshOH = spRefreshOH;
        this.spWH = spWH;
        this.txtHeader = txtHeader;
        this.vwNetworkStatus = vwNetworkStatus;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityNewStockTakeBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent with no attaching, so the root's layout_ attributes are not
        // resolved against any parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityNewStockTakeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the returned view is the layout root; a non-null parent
        // only lends its layout params here.
        View root = inflater.inflate(R.layout.activity_new_stock_take, parent, false);
        if (attachToParent) {
            // attachToParent being true requires a non-null parent, or this line throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityNewStockTakeBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its ID.
        int id;
        // Failed checks break out of this labeled block with id set to the failing ID; only the
        // failure path reaches the code after it.
        missingId: {
            id = R.id.btnOk;
            Button btnOk = ViewBindings.findChildViewById(rootView, id);
            if (btnOk == null) {
                break missingId;
            }

            id = R.id.btnPower;
            ImageView btnPower = ViewBindings.findChildViewById(rootView, id);
            if (btnPower == null) {
                break missingId;
            }

            id = R.id.edtDetails;
            // If this ID belongs to a view of another class, the implicit cast throws
            // ClassCastException instead of reporting a missing view.
            NoImeEditText edtDetails = ViewBindings.findChildViewById(rootView, id);
            if (edtDetails == null) {
                break missingId;
            }

            // This cast comes after the first three lookups. A root that is not a RelativeLayout
            // therefore throws ClassCastException here, even if msgAdjust or later views are also
            // missing.
            RelativeLayout main = (RelativeLayout) rootView;

            id = R.id.msgAdjust;
            TextView msgAdjust = ViewBindings.findChildViewById(rootView, id);
            if (msgAdjust == null) {
                break missingId;
            }

            id = R.id.spCountMethod;
            Spinner spCountMethod = ViewBindings.findChildViewById(rootView, id);
            if (spCountMethod == null) {
                break missingId;
            }

            id = R.id.spExtractMethod;
            Spinner spExtractMethod = ViewBindings.findChildViewById(rootView, id);
            if (spExtractMethod == null) {
                break missingId;
            }

            id = R.id.spRefreshOH;
            Spinner spRefreshOH = ViewBindings.findChildViewById(rootView, id);
            if (spRefreshOH == null) {
                break missingId;
            }

            id = R.id.spWH;
            Spinner spWH = ViewBindings.findChildViewById(rootView, id);
            if (spWH == null) {
                break missingId;
            }

            id = R.id.txtHeader;
            TextView txtHeader = ViewBindings.findChildViewById(rootView, id);
            if (txtHeader == null) {
                break missingId;
            }

            id = R.id.vwNetworkStatus;
            TextView vwNetworkStatus = ViewBindings.findChildViewById(rootView, id);
            if (vwNetworkStatus == null) {
                break missingId;
            }

            // Casts the same root a second time; by this point the cast at main has already
            // succeeded, so it cannot fail here.
            return new ActivityNewStockTakeBinding((RelativeLayout) rootView, btnOk, btnPower,
                    edtDetails, main, msgAdjust, spCountMethod, spExtractMethod, spRefreshOH,
                    spWH, txtHeader, vwNetworkStatus);
        }
        // The message holds the "package:id/name" form. For example, a missing spWH yields one
        // ending in ":id/spWH".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
