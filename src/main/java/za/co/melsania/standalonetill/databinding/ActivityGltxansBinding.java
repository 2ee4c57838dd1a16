/*
 * Holds typed references to the views of the activity_gltxans layout. The inflate overloads build
 * the tree from that layout and, if asked, add it to a parent, then pass the root to bind. bind
 * looks up every required child by ID in a fixed order; when all are found it constructs the
 * binding, otherwise it throws NullPointerException carrying the resource name of the first ID
 * that was missing. The root must be a RelativeLayout, because bind casts it.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.componets.tableview.SortableTableView;
import za.co.melsania.standalonetill.R;

public final class ActivityGltxansBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout EmptyForm;

  @NonNull
  public final ImageButton btnMenu;

  @NonNull
  public final NoImeEditText edtWords;

  @NonNull
  public final ImageView imgEmpty;

  @NonNull
  public final TextView lblBalance;

  @NonNull
  public final TextView lblCredit;

  @NonNull
  public final TextView lblDebit;

  @NonNull
  public final RecyclerView lstEvents;

  @NonNull
  public final LinearLayout pageActions;

  /**
   * Here pageBottom is a TableLayout and pageSearch is a RelativeLayout, so the layout's views
   * under those IDs must be of these classes or the typed lookups in bind fail.
   */
  @NonNull
  public final TableLayout pageBottom;

  @NonNull
  public final RelativeLayout pageSearch;

  @NonNull
  public final LinearLayout pageTop;

  @NonNull
  public final Spinner spFromAP;

  @NonNull
  public final Spinner spGLAccount;

  @NonNull
  public final Spinner spGLCategory;

  @NonNull
  public final Spinner spToAP;

  @NonNull
  public final SwipeRefreshLayout swiperefresh;

  /**
   * This table view is looked up like any other child; bind fails if it is absent from the
   * inflated tree.
   */
  @NonNull
  public final SortableTableView tblTxans;

  @NonNull
  public final TextView txtEmpty;

  /**
   * The constructor is private and only called at the end of bind, so no instance exists with a
   * null view field.
   */
  private ActivityGltxansBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout EmptyForm, @NonNull ImageButton btnMenu,
      @NonNull NoImeEditText edtWords, @NonNull ImageView imgEmpty,
      @NonNull TextView lblBalance, @NonNull TextView lblCredit, @NonNull TextView lblDebit,
      @NonNull RecyclerView lstEvents, @NonNull LinearLayout pageActions,
      @NonNull TableLayout pageBottom, @NonNull RelativeLayout pageSearch,
      @NonNull LinearLayout pageTop, @NonNull Spinner spFromAP, @NonNull Spinner spGLAccount,
      @NonNull Spinner spGLCategory, @NonNull Spinner spToAP,
      @NonNull SwipeRefreshLayout swiperefresh, @NonNull SortableTableView tblTxans,
      @NonNull TextView txtEmpty) {
    this.rootView = rootView;
    this.EmptyForm = EmptyForm;
    this.btnMenu = btnMenu;
    this.edtWords = edtWords;
    this.imgEmpty = imgEmpty;
    this.lblBalance = lblBalance;
    this.lblCredit = lblCredit;
    this.lblDebit = lblDebit;
    this.lstEvents = lstEvents;
    this.pageActions = pageActions;
    this.pageBottom = pageBottom;
    this.pageSearch = pageSearch;
    this.pageTop = pageTop;
    this.spFromAP = spFromAP;
    this.spGLAccount = spGLAccount;
    this.spGLCategory = spGLCategory;
    this.spToAP = spToAP;
    this.swiperefresh = swiperefresh;
    this.tblTxans = tblTxans;
    this.txtEmpty = txtEmpty;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGltxansBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller is responsible for placing getRoot in
    // a window, for example through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGltxansBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false in this call so that bind receives the inflated root, not the
    // parent; the parent is still given so its layout params are applied.
    View root = inflater.inflate(R.layout.activity_gltxans, parent, false);
    if (attachToParent) {
      // Attaching by hand after inflation adds the root as the parent's last child.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGltxansBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one ends the lookup.
    int id;
    // The labelled block lets any failed lookup leave through one break to the shared throw below,
    // without repeating the error code for each view.
    missingId: {
      // Assigning id before every lookup keeps it pointing at the current view, which the error
      // message relies on after a break.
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
      NoImeEditText edtWords = ViewBindings.findChildViewById(rootView, id);
      if (edtWords == null) {
        break missingId;
      }

      id = R.id.imgEmpty;
      ImageView imgEmpty = ViewBindings.findChildViewById(rootView, id);
      if (imgEmpty == null) {
        break missingId;
      }

      id = R.id.lblBalance;
      TextView lblBalance = ViewBindings.findChildViewById(rootView, id);
      if (lblBalance == null) {
        break missingId;
      }

      id = R.id.lblCredit;
      TextView lblCredit = ViewBindings.findChildViewById(rootView, id);
      if (lblCredit == null) {
        break missingId;
      }

      id = R.id.lblDebit;
      TextView lblDebit = ViewBindings.findChildViewById(rootView, id);
      if (lblDebit == null) {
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
      TableLayout pageBottom = ViewBindings.findChildViewById(rootView, id);
      if (pageBottom == null) {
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

      id = R.id.spFromAP;
      Spinner spFromAP = ViewBindings.findChildViewById(rootView, id);
      if (spFromAP == null) {
        break missingId;
      }

      id = R.id.spGLAccount;
      Spinner spGLAccount = ViewBindings.findChildViewById(rootView, id);
      if (spGLAccount == null) {
        break missingId;
      }

      id = R.id.spGLCategory;
      Spinner spGLCategory = ViewBindings.findChildViewById(rootView, id);
      if (spGLCategory == null) {
        break missingId;
      }

      id = R.id.spToAP;
      Spinner spToAP = ViewBindings.findChildViewById(rootView, id);
      if (spToAP == null) {
        break missingId;
      }

      id = R.id.swiperefresh;
      SwipeRefreshLayout swiperefresh = ViewBindings.findChildViewById(rootView, id);
      if (swiperefresh == null) {
        break missingId;
      }

      id = R.id.tblTxans;
      // The generic lookup is cast to SortableTableView on assignment, so a different view class
      // under this ID throws ClassCastException instead of reporting a missing view.
      SortableTableView tblTxans = ViewBindings.findChildViewById(rootView, id);
      if (tblTxans == null) {
        break missingId;
      }

      id = R.id.txtEmpty;
      TextView txtEmpty = ViewBindings.findChildViewById(rootView, id);
      if (txtEmpty == null) {
        break missingId;
      }

      // The root cast needs the layout's top-level element to be a RelativeLayout; the child views
      // are passed in the constructor's parameter order, which must match one for one.
      return new ActivityGltxansBinding((RelativeLayout) rootView, EmptyForm, btnMenu, edtWords,
          imgEmpty, lblBalance, lblCredit, lblDebit, lstEvents, pageActions, pageBottom, pageSearch,
          pageTop, spFromAP, spGLAccount, spGLCategory, spToAP, swiperefresh, tblTxans, txtEmpty);
    }
    // getResourceName turns the failing numeric ID back into its "package:id/name" form, for
    // example "...:id/spGLAccount", so the error names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
