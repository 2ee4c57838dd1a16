/*
 * Binds the views of the fragment_user_shifts layout to typed final fields so callers reach each
 * child without repeated id lookups. Either inflate overload creates the layout and hands its root
 * to bind. bind looks up each required child by id in a fixed order, and only when every one is
 * found does the private constructor store them with the root. Code that already holds an inflated
 * view can call bind directly. A missing child ends the lookup with an exception naming it, so a
 * partly filled binding is never returned.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.widgets.NoImeEditText;

public final class FragmentUserShiftsBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the view it receives to RelativeLayout, so the layout's top
   * element has to be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout EmptyForm;

  @NonNull
  public final Button btnFilterAll;

  @NonNull
  public final Button btnFilterDay;

  @NonNull
  public final Button btnFilterMonth;

  @NonNull
  public final Button btnFilterWeek;

  @NonNull
  public final ImageButton btnMenu;

  @NonNull
  public final Button btnPeriodNext;

  @NonNull
  public final Button btnPeriodPrev;

  /**
   * Project widget type; because findChildViewById is generic, the assignment in bind casts to it,
   * so a view with this id but another class throws ClassCastException instead of being reported
   * as missing.
   */
  @NonNull
  public final NoImeEditText edtWords;

  @NonNull
  public final RecyclerView lstEvents;

  @NonNull
  public final LinearLayout pageActions;

  @NonNull
  public final RelativeLayout pageBottom;

  @NonNull
  public final LinearLayout pageFilter;

  @NonNull
  public final LinearLayout pagePager;

  @NonNull
  public final RelativeLayout pagePeriod;

  @NonNull
  public final RelativeLayout pageSearch;

  @NonNull
  public final LinearLayout pageTop;

  @NonNull
  public final SwipeRefreshLayout swiperefresh;

  @NonNull
  public final TextView txtEmpty;

  @NonNull
  public final TextView txtFooter;

  @NonNull
  public final TextView txtPeriod;

  /**
   * Private, so bind is the only path that builds an instance, and by then every argument has
   * already been checked for null.
   */
  private FragmentUserShiftsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout EmptyForm, @NonNull Button btnFilterAll, @NonNull Button btnFilterDay,
      @NonNull Button btnFilterMonth, @NonNull Button btnFilterWeek, @NonNull ImageButton btnMenu,
      @NonNull Button btnPeriodNext, @NonNull Button btnPeriodPrev, @NonNull NoImeEditText edtWords,
      @NonNull RecyclerView lstEvents, @NonNull LinearLayout pageActions,
      @NonNull RelativeLayout pageBottom, @NonNull LinearLayout pageFilter,
      @NonNull LinearLayout pagePager, @NonNull RelativeLayout pagePeriod,
      @NonNull RelativeLayout pageSearch, @NonNull LinearLayout pageTop,
      @NonNull SwipeRefreshLayout swiperefresh, @NonNull TextView txtEmpty,
      @NonNull TextView txtFooter, @NonNull TextView txtPeriod) {
    this.rootView = rootView;
    this.EmptyForm = EmptyForm;
    this.btnFilterAll = btnFilterAll;
    this.btnFilterDay = btnFilterDay;
    this.btnFilterMonth = btnFilterMonth;
    this.btnFilterWeek = btnFilterWeek;
    this.btnMenu = btnMenu;
    this.btnPeriodNext = btnPeriodNext;
    this.btnPeriodPrev = btnPeriodPrev;
    this.edtWords = edtWords;
    this.lstEvents = lstEvents;
    this.pageActions = pageActions;
    this.pageBottom = pageBottom;
    this.pageFilter = pageFilter;
    this.pagePager = pagePager;
    this.pagePeriod = pagePeriod;
    this.pageSearch = pageSearch;
    this.pageTop = pageTop;
    this.swiperefresh = swiperefresh;
    this.txtEmpty = txtEmpty;
    this.txtFooter = txtFooter;
    this.txtPeriod = txtPeriod;
  }

  /**
   * Gives back the same object bind received, which is the view to attach to a parent or use as
   * the screen's content.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as passing a null parent and false: the root is detached, and no parent is available to
   * resolve its layout parameters.
   */
  @NonNull
  public static FragmentUserShiftsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserShiftsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout parameters are built for that parent type, while
    // false keeps it detached; attachment, if wanted, happens just below.
    View root = inflater.inflate(R.layout.fragment_user_shifts, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true, despite the annotation; a null
      // parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookup order below decides which id is reported when several are absent; for example, if
   * both btnMenu and txtPeriod are missing, the error names btnMenu because it is checked first.
   */
  @NonNull
  public static FragmentUserShiftsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which names it in the error below.
    int id;
    missingId: {
      // id is set before each lookup so that after a break it still holds the id that failed.
      id = R.id.EmptyForm;
      RelativeLayout EmptyForm = ViewBindings.findChildViewById(rootView, id);
      if (EmptyForm == null) {
        break missingId;
      }

      id = R.id.btnFilterAll;
      Button btnFilterAll = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterAll == null) {
        break missingId;
      }

      id = R.id.btnFilterDay;
      Button btnFilterDay = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterDay == null) {
        break missingId;
      }

      id = R.id.btnFilterMonth;
      Button btnFilterMonth = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterMonth == null) {
        break missingId;
      }

      id = R.id.btnFilterWeek;
      Button btnFilterWeek = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterWeek == null) {
        break missingId;
      }

      id = R.id.btnMenu;
      ImageButton btnMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnMenu == null) {
        break missingId;
      }

      id = R.id.btnPeriodNext;
      Button btnPeriodNext = ViewBindings.findChildViewById(rootView, id);
      if (btnPeriodNext == null) {
        break missingId;
      }

      id = R.id.btnPeriodPrev;
      Button btnPeriodPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPeriodPrev == null) {
        break missingId;
      }

      id = R.id.edtWords;
      NoImeEditText edtWords = ViewBindings.findChildViewById(rootView, id);
      if (edtWords == null) {
        break missingId;
      }

      id = R.id.lstEvents;
      // Only the list view itself is checked here; its adapter and layout manager are not set by
      // this class.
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

      id = R.id.pageFilter;
      LinearLayout pageFilter = ViewBindings.findChildViewById(rootView, id);
      if (pageFilter == null) {
        break missingId;
      }

      id = R.id.pagePager;
      LinearLayout pagePager = ViewBindings.findChildViewById(rootView, id);
      if (pagePager == null) {
        break missingId;
      }

      id = R.id.pagePeriod;
      RelativeLayout pagePeriod = ViewBindings.findChildViewById(rootView, id);
      if (pagePeriod == null) {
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

      id = R.id.swiperefresh;
      // The refresh container is required like any other child; finding it says nothing about
      // which views it wraps.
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

      id = R.id.txtPeriod;
      TextView txtPeriod = ViewBindings.findChildViewById(rootView, id);
      if (txtPeriod == null) {
        break missingId;
      }

      // Reached only when all twenty-one children were found; the cast of the root can still fail
      // if the layout's top element is not a RelativeLayout.
      return new FragmentUserShiftsBinding((RelativeLayout) rootView, EmptyForm, btnFilterAll,
          btnFilterDay, btnFilterMonth, btnFilterWeek, btnMenu, btnPeriodNext, btnPeriodPrev,
          edtWords, lstEvents, pageActions, pageBottom, pageFilter, pagePager, pagePeriod,
          pageSearch, pageTop, swiperefresh, txtEmpty, txtFooter, txtPeriod);
    }
    // getResourceName converts the numeric id into its package:id/name form, so the message shows
    // a readable id such as the txtPeriod entry instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces at bind time, before any field could be read as null later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
