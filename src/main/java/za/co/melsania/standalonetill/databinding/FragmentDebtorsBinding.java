/*
 * Maps the fragment_debtors layout onto typed final fields: a RecyclerView, a SwipeRefreshLayout,
 * two Spinners, a NoImeEditText, an ImageButton, two TextViews and several container layouts under
 * a root RelativeLayout. inflate creates the view tree and bind resolves the fourteen children by
 * id in the order they are declared. bind fails with a NullPointerException that names the first
 * child it cannot find. In a returned binding every field is non-null.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

public final class FragmentDebtorsBinding implements ViewBinding {
/**
 * Private, and exposed through getRoot as a RelativeLayout.
 */
@NonNull
private final RelativeLayout rootView;

/**
 * Named exactly as the id R.id.EmptyForm that bind looks up.
 */
@NonNull
public final RelativeLayout EmptyForm;

@NonNull
public final ImageButton btnMenu;

@NonNull
public final NoImeEditText edtWords;

@NonNull
public final RecyclerView lstEvents;

@NonNull
public final LinearLayout pageActions;

@NonNull
public final RelativeLayout pageBottom;

@NonNull
public final LinearLayout pagePager;

@NonNull
public final RelativeLayout pageSearch;

@NonNull
public final LinearLayout pageTop;

@NonNull
public final Spinner spArea;

@NonNull
public final Spinner spSalesRep;

@NonNull
public final SwipeRefreshLayout swiperefresh;

@NonNull
public final TextView txtEmpty;

@NonNull
public final TextView txtFooter;

/**
 * Private, so the only way to get an instance is through bind, after all fourteen lookups succeed.
 */
private FragmentDebtorsBinding(@NonNull RelativeLayout rootView,
    @NonNull RelativeLayout EmptyForm, @NonNull ImageButton btnMenu, @NonNull NoImeEditText edtWords,
    @NonNull RecyclerView lstEvents, @NonNull LinearLayout pageActions,
    @NonNull RelativeLayout pageBottom, @NonNull LinearLayout pagePager,
    @NonNull RelativeLayout pageSearch, @NonNull LinearLayout pageTop, @NonNull Spinner spArea,
    @NonNull Spinner spSalesRep, @NonNull SwipeRefreshLayout swiperefresh,
    @NonNull TextView txtEmpty, @NonNull TextView txtFooter) {
  this.rootView = rootView;
  this.EmptyForm = EmptyForm;
  this.btnMenu = btnMenu;
  this.edtWords = edtWords;
  this.lstEvents = lstEvents;
  this.pageActions = pageActions;
  this.pageBottom = pageBottom;
  this.pagePager = pagePager;
  this.pageSearch = pageSearch;
  this.pageTop = pageTop;
  this.spArea = spArea;
  this.spSalesRep = spSalesRep;
  this.swiperefresh = swiperefresh;
  this.txtEmpty = txtEmpty;
  this.txtFooter = txtFooter;
}

@Override
@NonNull
public RelativeLayout getRoot() {
  return rootView;
}

/**
 * Inflates with no parent and does not attach the view anywhere.
 */
@NonNull
public static FragmentDebtorsBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static FragmentDebtorsBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // parent is passed only so the root gets layout params from it. Attaching is done by hand so the
  // inflater hands back the root and not the parent.
  View root = inflater.inflate(R.layout.fragment_debtors, parent, false);
  // parent must be non-null whenever attachToParent is true.
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static FragmentDebtorsBinding bind(@NonNull View rootView) {
  // Tracks the id of the current lookup, so a failure message can name it.
  int id;
  // Leaving this block early means a lookup returned null. The return inside it runs only when all
  // fourteen views are found.
  missingId: {
    id = R.id.EmptyForm;
    RelativeLayout EmptyForm = ViewBindings.findChildViewById(rootView, id);
    if (EmptyForm == null) {
      break missingId;
    }

    id = R.id.btnMenu;
    ImageButton btnMenu = ViewBindings.findChildViewById(rootView, id);
    if (btnMenu == null) {
      break missingId;
    }

    id = R.id.edtWords;
    // The lookup's result type comes from the variable it is assigned to. A view with this id that
    // is not a NoImeEditText fails with ClassCastException, not with the missing-view error.
    NoImeEditText edtWords = ViewBindings.findChildViewById(rootView, id);
    if (edtWords == null) {
      break missingId;
    }

    id = R.id.lstEvents;
    RecyclerView lstEvents = ViewBindings.findChildViewById(rootView, id);
    if (lstEvents == null) {
      break missingId;
    }

    id = R.id.pageActions;
    LinearLayout pageActions = ViewBindings.findChildViewById(rootView, id);
    if (pageActions == null) {
      break missingId;
    }

    id = R.id.pageBottom;
    RelativeLayout pageBottom = ViewBindings.findChildViewById(rootView, id);
    if (pageBottom == null) {
      break missingId;
    }

    id = R.id.pagePager;
    LinearLayout pagePager = ViewBindings.findChildViewById(rootView, id);
    if (pagePager == null) {
      break missingId;
    }

    id = R.id.pageSearch;
    RelativeLayout pageSearch = ViewBindings.findChildViewById(rootView, id);
    if (pageSearch == null) {
      break missingId;
    }

    id = R.id.pageTop;
    LinearLayout pageTop = ViewBindings.findChildViewById(rootView, id);
    if (pageTop == null) {
      break missingId;
    }

    id = R.id.spArea;
    Spinner spArea = ViewBindings.findChildViewById(rootView, id);
    if (spArea == null) {
      break missingId;
    }

    id = R.id.spSalesRep;
    Spinner spSalesRep = ViewBindings.findChildViewById(rootView, id);
    if (spSalesRep == null) {
      break missingId;
    }

    id = R.id.swiperefresh;
    SwipeRefreshLayout swiperefresh = ViewBindings.findChildViewById(rootView, id);
    if (swiperefresh == null) {
      break missingId;
    }

    id = R.id.txtEmpty;
    TextView txtEmpty = ViewBindings.findChildViewById(rootView, id);
    if (txtEmpty == null) {
      break missingId;
    }

    id = R.id.txtFooter;
    TextView txtFooter = ViewBindings.findChildViewById(rootView, id);
    if (txtFooter == null) {
      break missingId;
    }

    // Throws ClassCastException if the root is not a RelativeLayout, even when all children were
    // found.
    return new FragmentDebtorsBinding((RelativeLayout) rootView, EmptyForm, btnMenu, edtWords,
        lstEvents, pageActions, pageBottom, pagePager, pageSearch, pageTop, spArea, spSalesRep,
        swiperefresh, txtEmpty, txtFooter);
  }
  // Reached only by a break. If both spArea and txtFooter are missing, the message names spArea,
  // because it is searched earlier.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
