/*
 * Maps the fragment_accounts_dash layout onto typed final fields: eight badge TextViews, nine
 * CardViews, an ImageView, a LinearLayout and the root RelativeLayout. inflate builds the view
 * tree and passes the root to bind. bind looks up the children by id in a fixed order and throws a
 * NullPointerException naming the first one it cannot find. The root has two roles: getRoot
 * returns it, and it is also stored in the main field. Beyond these view references the binding
 * keeps no state.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.standalonetill.R;

public final class FragmentAccountsDashBinding implements ViewBinding {
/**
 * Holds the same RelativeLayout object that bind also stores in main.
 */
@NonNull
private final RelativeLayout rootView;

@NonNull
public final TextView badgeCreditors;

@NonNull
public final TextView badgeDebtors;

@NonNull
public final TextView badgeGLAccounts;

@NonNull
public final TextView badgeGLBanks;

@NonNull
public final TextView badgeGLCategory;

@NonNull
public final TextView badgeVIP;

@NonNull
public final TextView badgeVIPCategory;

@NonNull
public final TextView badgeVIPProgressLevel;

@NonNull
public final CardView btnCreditors;

@NonNull
public final CardView btnDebtors;

@NonNull
public final CardView btnGLAccounts;

@NonNull
public final CardView btnGLBanks;

@NonNull
public final CardView btnGLCategory;

@NonNull
public final CardView btnReports;

@NonNull
public final CardView btnVIPCategory;

@NonNull
public final CardView btnVIPProgressLevel;

@NonNull
public final CardView btnVIPs;

/**
 * Not looked up by id. bind sets it to the root view itself, so it always refers to the same
 * object as rootView.
 */
@NonNull
public final RelativeLayout main;

@NonNull
public final LinearLayout pageTop;

@NonNull
public final ImageView picMain;

/**
 * Private, and bind is its only caller. bind passes references that are already checked non-null,
 * in the same order as these parameters.
 */
private FragmentAccountsDashBinding(@NonNull RelativeLayout rootView,
    @NonNull TextView badgeCreditors, @NonNull TextView badgeDebtors,
    @NonNull TextView badgeGLAccounts, @NonNull TextView badgeGLBanks,
    @NonNull TextView badgeGLCategory, @NonNull TextView badgeVIP,
    @NonNull TextView badgeVIPCategory, @NonNull TextView badgeVIPProgressLevel,
    @NonNull CardView btnCreditors, @NonNull CardView btnDebtors, @NonNull CardView btnGLAccounts,
    @NonNull CardView btnGLBanks, @NonNull CardView btnGLCategory, @NonNull CardView btnReports,
    @NonNull CardView btnVIPCategory, @NonNull CardView btnVIPProgressLevel,
    @NonNull CardView btnVIPs, @NonNull RelativeLayout main, @NonNull LinearLayout pageTop,
    @NonNull ImageView picMain) {
  this.rootView = rootView;
  this.badgeCreditors = badgeCreditors;
  this.badgeDebtors = badgeDebtors;
  this.badgeGLAccounts = badgeGLAccounts;
  this.badgeGLBanks = badgeGLBanks;
  this.badgeGLCategory = badgeGLCategory;
  this.badgeVIP = badgeVIP;
  this.badgeVIPCategory = badgeVIPCategory;
  this.badgeVIPProgressLevel = badgeVIPProgressLevel;
  this.btnCreditors = btnCreditors;
  this.btnDebtors = btnDebtors;
  this.btnGLAccounts = btnGLAccounts;
  this.btnGLBanks = btnGLBanks;
  this.btnGLCategory = btnGLCategory;
  this.btnReports = btnReports;
  this.btnVIPCategory = btnVIPCategory;
  this.btnVIPProgressLevel = btnVIPProgressLevel;
  this.btnVIPs = btnVIPs;
  this.main = main;
  this.pageTop = pageTop;
  this.picMain = picMain;
}

@Override
@NonNull
public RelativeLayout getRoot() {
  return rootView;
}

/**
 * Inflates with no parent, the same as calling the three-argument form with null and false.
 */
@NonNull
public static FragmentAccountsDashBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static FragmentAccountsDashBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Passing parent lets the inflater make layout params for the root. Attaching by hand below
  // keeps the returned view the root and not the parent, which is what bind needs.
  View root = inflater.inflate(R.layout.fragment_accounts_dash, parent, false);
  // A true attachToParent needs a non-null parent, because addView is called on it directly.
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static FragmentAccountsDashBinding bind(@NonNull View rootView) {
  // Reassigned before every lookup, so after a break it still names the child that was not found.
  int id;
  // The first null lookup breaks out of this block and skips the return inside it, so control
  // reaches the throw below only when a required view is missing.
  missingId: {
    id = R.id.badgeCreditors;
    TextView badgeCreditors = ViewBindings.findChildViewById(rootView, id);
    if (badgeCreditors == null) {
      break missingId;
    }

    id = R.id.badgeDebtors;
    TextView badgeDebtors = ViewBindings.findChildViewById(rootView, id);
    if (badgeDebtors == null) {
      break missingId;
    }

    id = R.id.badgeGLAccounts;
    TextView badgeGLAccounts = ViewBindings.findChildViewById(rootView, id);
    if (badgeGLAccounts == null) {
      break missingId;
    }

    id = R.id.badgeGLBanks;
    TextView badgeGLBanks = ViewBindings.findChildViewById(rootView, id);
    if (badgeGLBanks == null) {
      break missingId;
    }

    id = R.id.badgeGLCategory;
    TextView badgeGLCategory = ViewBindings.findChildViewById(rootView, id);
    if (badgeGLCategory == null) {
      break missingId;
    }

    id = R.id.badgeVIP;
    TextView badgeVIP = ViewBindings.findChildViewById(rootView, id);
    if (badgeVIP == null) {
      break missingId;
    }

    id = R.id.badgeVIPCategory;
    TextView badgeVIPCategory = ViewBindings.findChildViewById(rootView, id);
    if (badgeVIPCategory == null) {
      break missingId;
    }

    id = R.id.badgeVIPProgressLevel;
    TextView badgeVIPProgressLevel = ViewBindings.findChildViewById(rootView, id);
    if (badgeVIPProgressLevel == null) {
      break missingId;
    }

    id = R.id.btnCreditors;
    CardView btnCreditors = ViewBindings.findChildViewById(rootView, id);
    if (btnCreditors == null) {
      break missingId;
    }

    id = R.id.btnDebtors;
    CardView btnDebtors = ViewBindings.findChildViewById(rootView, id);
    if (btnDebtors == null) {
      break missingId;
    }

    id = R.id.btnGLAccounts;
    CardView btnGLAccounts = ViewBindings.findChildViewById(rootView, id);
    if (btnGLAccounts == null) {
      break missingId;
    }

    id = R.id.btnGLBanks;
    CardView btnGLBanks = ViewBindings.findChildViewById(rootView, id);
    if (btnGLBanks == null) {
      break missingId;
    }

    id = R.id.btnGLCategory;
    CardView btnGLCategory = ViewBindings.findChildViewById(rootView, id);
    if (btnGLCategory == null) {
      break missingId;
    }

    id = R.id.btnReports;
    CardView btnReports = ViewBindings.findChildViewById(rootView, id);
    if (btnReports == null) {
      break missingId;
    }

    id = R.id.btnVIPCategory;
    CardView btnVIPCategory = ViewBindings.findChildViewById(rootView, id);
    if (btnVIPCategory == null) {
      break missingId;
    }

    id = R.id.btnVIPProgressLevel;
    CardView btnVIPProgressLevel = ViewBindings.findChildViewById(rootView, id);
    if (btnVIPProgressLevel == null) {
      break missingId;
    }

    id = R.id.btnVIPs;
    CardView btnVIPs = ViewBindings.findChildViewById(rootView, id);
    if (btnVIPs == null) {
      break missingId;
    }

    // The root is used directly, not searched for. findChildViewById looks only among the
    // descendants of the view it is given, so it would not return the root itself. This cast
    // throws ClassCastException if the root is some other type.
    RelativeLayout main = (RelativeLayout) rootView;

    // id is reassigned here again, so a missing pageTop is reported by its own name and not by the
    // previous lookup's id.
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

    // The first argument and main are the same object, so both fields refer to one view.
    return new FragmentAccountsDashBinding((RelativeLayout) rootView, badgeCreditors, badgeDebtors,
        badgeGLAccounts, badgeGLBanks, badgeGLCategory, badgeVIP, badgeVIPCategory,
        badgeVIPProgressLevel, btnCreditors, btnDebtors, btnGLAccounts, btnGLBanks, btnGLCategory,
        btnReports, btnVIPCategory, btnVIPProgressLevel, btnVIPs, main, pageTop, picMain);
  }
  // Runs only after a break. id is the first missing child, and its full resource name ends in the
  // form id/badgeGLBanks.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
