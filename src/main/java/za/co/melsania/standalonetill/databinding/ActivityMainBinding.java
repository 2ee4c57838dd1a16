/*
 * Binds the activity_main layout and holds its root ConstraintLayout plus fifteen child views as
 * final fields, so callers can skip repeated ID lookups. Either inflate overload builds the view
 * tree with LayoutInflater and hands its root to bind. bind fetches each child by ID in a fixed
 * order and passes them all to the private constructor. Because that constructor is private, every
 * instance comes from bind, and each field holds a view that was found. If a child is absent, no
 * instance is built and an exception names the first missing ID.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.standalonetill.R;

public final class ActivityMainBinding implements ViewBinding {
    /**
     * The top of the inflated tree, returned by getRoot; it is kept private because it is not one
     * of the named children.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton btnCalendar;

    @NonNull
    public final Button btnEvents;

    @NonNull
    public final ImageButton btnMenu;

    @NonNull
    public final LinearLayout footerInfoContainer;

    @NonNull
    public final TextView lblVersion;

    @NonNull
    public final RecyclerView lstDashboard;

    @NonNull
    public final RecyclerView lstEvents;

    @NonNull
    public final ConstraintLayout pgEvents;

    @NonNull
    public final ConstraintLayout pgFooter;

    /**
     * Typed as plain View, so callers must cast it themselves before using any subclass method.
     */
    @NonNull
    public final View pgHeader;

    @NonNull
    public final ImageView picMain;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final TextView txtHeader;

    @NonNull
    public final TextView txtTitle;

    @NonNull
    public final TextView vwNetworkStatus;

    /**
     * The constructor only stores what bind has already checked, so none of these fields can be
     * null.
     */
    private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnCalendar,
            @NonNull Button btnEvents, @NonNull ImageButton btnMenu,
            @NonNull LinearLayout footerInfoContainer, @NonNull TextView lblVersion,
            @NonNull RecyclerView lstDashboard, @NonNull RecyclerView lstEvents,
            @NonNull ConstraintLayout pgEvents, @NonNull ConstraintLayout pgFooter,
            @NonNull View pgHeader, @NonNull ImageView picMain,
            @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView txtHeader,
            @NonNull TextView txtTitle, @NonNull TextView vwNetworkStatus) {
        this.rootView = rootView;
        this.btnCalendar = btnCalendar;
        this.btnEvents = btnEvents;
        this.btnMenu = btnMenu;
        this.footerInfoContainer = footerInfoContainer;
        this.lblVersion = lblVersion;
        this.lstDashboard = lstDashboard;
        this.lstEvents = lstEvents;
        this.pgEvents = pgEvents;
        this.pgFooter = pgFooter;
        this.pgHeader = pgHeader;
        this.picMain = picMain;
        this.swipeRefresh = swipeRefresh;
        this.txtHeader = txtHeader;
        this.txtTitle = txtTitle;
        this.vwNetworkStatus = vwNetworkStatus;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the same object bind received, which is the view to place on screen, not one of
        // the child fields.
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent, so the root's layout_ attributes get no parent to resolve against
        // and nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attach set to false so the call returns the layout root itself rather than
        // the parent; a non-null parent still supplies layout params, and attaching is done
        // separately below.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            // The caller must pass a non-null parent whenever attachToParent is true, or this call
            // throws a NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by its ID.
        int id;
        // A labeled block: any failed check breaks out with id still holding the failing ID. On
        // success the method returns from inside, so the code after the block runs only on
        // failure.
        missingId: {
            id = R.id.btnCalendar;
            // The result type is inferred from the variable, so a view with this ID but a
            // different class fails with ClassCastException rather than returning null.
            ImageButton btnCalendar = ViewBindings.findChildViewById(rootView, id);
            if (btnCalendar == null) {
                break missingId;
            }

            id = R.id.btnEvents;
            Button btnEvents = ViewBindings.findChildViewById(rootView, id);
            if (btnEvents == null) {
                break missingId;
            }

            id = R.id.btnMenu;
            ImageButton btnMenu = ViewBindings.findChildViewById(rootView, id);
            if (btnMenu == null) {
                break missingId;
            }

            id = R.id.footerInfoContainer;
            LinearLayout footerInfoContainer = ViewBindings.findChildViewById(rootView, id);
            if (footerInfoContainer == null) {
                break missingId;
            }

            id = R.id.lblVersion;
            TextView lblVersion = ViewBindings.findChildViewById(rootView, id);
            if (lblVersion == null) {
                break missingId;
            }

            id = R.id.lstDashboard;
            RecyclerView lstDashboard = ViewBindings.findChildViewById(rootView, id);
            if (lstDashboard == null) {
                break missingId;
            }

            id = R.id.lstEvents;
            RecyclerView lstEvents = ViewBindings.findChildViewById(rootView, id);
            if (lstEvents == null) {
                break missingId;
            }

            id = R.id.pgEvents;
            ConstraintLayout pgEvents = ViewBindings.findChildViewById(rootView, id);
            if (pgEvents == null) {
                break missingId;
            }

            id = R.id.pgFooter;
            ConstraintLayout pgFooter = ViewBindings.findChildViewById(rootView, id);
            if (pgFooter == null) {
                break missingId;
            }

            id = R.id.pgHeader;
            View pgHeader = ViewBindings.findChildViewById(rootView, id);
            if (pgHeader == null) {
                break missingId;
            }

            id = R.id.picMain;
            ImageView picMain = ViewBindings.findChildViewById(rootView, id);
            if (picMain == null) {
                break missingId;
            }

            id = R.id.swipeRefresh;
            SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefresh == null) {
                break missingId;
            }

            id = R.id.txtHeader;
            TextView txtHeader = ViewBindings.findChildViewById(rootView, id);
            if (txtHeader == null) {
                break missingId;
            }

            id = R.id.txtTitle;
            TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtTitle == null) {
                break missingId;
            }

            id = R.id.vwNetworkStatus;
            TextView vwNetworkStatus = ViewBindings.findChildViewById(rootView, id);
            if (vwNetworkStatus == null) {
                break missingId;
            }

            // The root cast runs only after all fifteen lookups succeed; a root that is not a
            // ConstraintLayout throws ClassCastException here.
            return new ActivityMainBinding((ConstraintLayout) rootView, btnCalendar, btnEvents,
                    btnMenu, footerInfoContainer, lblVersion, lstDashboard, lstEvents,
                    pgEvents, pgFooter, pgHeader, picMain, swipeRefresh, txtHeader, txtTitle,
                    vwNetworkStatus);
        }
        // getResourceName turns the numeric ID into "package:id/name". For example, if txtTitle is
        // absent, the message ends in ":id/txtTitle".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
