/*
 * Collects typed references to the seventeen views of the fragment_report_templates layout: a list
 * with empty and footer texts, search, action and paging areas, and two labelled spinner rows.
 * Both inflate overloads inflate that layout and pass its root to bind. bind checks the views one
 * by one in declaration order and throws a NullPointerException naming the first absent id. Only a
 * complete set reaches the private constructor, so a binding is never partly filled. getRoot
 * returns the RelativeLayout root, which the caller shows; the public fields are then used to fill
 * and wire the controls.
 */
package za.co.melsania.genesissystems.databinding;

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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.widgets.NoImeEditText;

/**
 * The fields are final and assigned once in the private constructor, so each keeps the view found
 * by bind for as long as the binding lives.
 */
public final class FragmentReportTemplatesBinding implements ViewBinding {
  /**
   * The root passed to bind, stored after a cast to RelativeLayout; getRoot returns it unchanged.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout EmptyForm;

  @NonNull
  public final ImageButton btnMenu;

  @NonNull
  public final NoImeEditText edtWords;

  @NonNull
  public final TextView lblDatabase;

  @NonNull
  public final TextView lblPlatform;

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
  public final Spinner spDatabase;

  @NonNull
  public final Spinner spPlatform;

  @NonNull
  public final TextView txtEmpty;

  @NonNull
  public final TextView txtFooter;

  @NonNull
  public final LinearLayout vwDatabase;

  @NonNull
  public final LinearLayout vwPlatform;

  /**
   * The constructor performs no checks of its own; non-null arguments are ensured by bind, its
   * only caller.
   */
  private FragmentReportTemplatesBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout EmptyForm, @NonNull ImageButton btnMenu,
      @NonNull NoImeEditText edtWords, @NonNull TextView lblDatabase, @NonNull TextView lblPlatform,
      @NonNull RecyclerView lstEvents, @NonNull LinearLayout pageActions,
      @NonNull RelativeLayout pageBottom, @NonNull LinearLayout pagePager,
      @NonNull RelativeLayout pageSearch, @NonNull LinearLayout pageTop,
      @NonNull Spinner spDatabase, @NonNull Spinner spPlatform, @NonNull TextView txtEmpty,
      @NonNull TextView txtFooter, @NonNull LinearLayout vwDatabase,
      @NonNull LinearLayout vwPlatform) {
    this.rootView = rootView;
    this.EmptyForm = EmptyForm;
    this.btnMenu = btnMenu;
    this.edtWords = edtWords;
    this.lblDatabase = lblDatabase;
    this.lblPlatform = lblPlatform;
    this.lstEvents = lstEvents;
    this.pageActions = pageActions;
    this.pageBottom = pageBottom;
    this.pagePager = pagePager;
    this.pageSearch = pageSearch;
    this.pageTop = pageTop;
    this.spDatabase = spDatabase;
    this.spPlatform = spPlatform;
    this.txtEmpty = txtEmpty;
    this.txtFooter = txtFooter;
    this.vwDatabase = vwDatabase;
    this.vwPlatform = vwPlatform;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReportTemplatesBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent and false gives a detached root whose XML layout width and height are
    // not yet turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReportTemplatesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only shapes the root's LayoutParams here, because attach is passed as
    // false; attaching is left to the flag check below.
    View root = inflater.inflate(R.layout.fragment_report_templates, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReportTemplatesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Each failed lookup breaks out immediately, so id keeps the first missing view's id and the
    // rest are not searched. Example: if EmptyForm, btnMenu and edtWords are found but lblDatabase
    // is missing, the exception names lblDatabase even if vwPlatform is also absent. Reordering
    // these lookups changes which id is reported.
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
      // The expected class comes from the assignment, so a view with this id that is not a
      // NoImeEditText throws ClassCastException rather than reaching the null check.
      NoImeEditText edtWords = ViewBindings.findChildViewById(rootView, id);
      if (edtWords == null) {
        break missingId;
      }

      id = R.id.lblDatabase;
      TextView lblDatabase = ViewBindings.findChildViewById(rootView, id);
      if (lblDatabase == null) {
        break missingId;
      }

      id = R.id.lblPlatform;
      TextView lblPlatform = ViewBindings.findChildViewById(rootView, id);
      if (lblPlatform == null) {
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

      id = R.id.spDatabase;
      // The database and platform spinners are required just like the list views; a layout variant
      // without them cannot be bound at all.
      Spinner spDatabase = ViewBindings.findChildViewById(rootView, id);
      if (spDatabase == null) {
        break missingId;
      }

      id = R.id.spPlatform;
      Spinner spPlatform = ViewBindings.findChildViewById(rootView, id);
      if (spPlatform == null) {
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

      id = R.id.vwDatabase;
      LinearLayout vwDatabase = ViewBindings.findChildViewById(rootView, id);
      if (vwDatabase == null) {
        break missingId;
      }

      id = R.id.vwPlatform;
      LinearLayout vwPlatform = ViewBindings.findChildViewById(rootView, id);
      if (vwPlatform == null) {
        break missingId;
      }

      // This runs only after all seventeen views are found. The root must itself be a
      // RelativeLayout, or the cast throws ClassCastException.
      return new FragmentReportTemplatesBinding((RelativeLayout) rootView, EmptyForm, btnMenu,
          edtWords, lblDatabase, lblPlatform, lstEvents, pageActions, pageBottom, pagePager,
          pageSearch, pageTop, spDatabase, spPlatform, txtEmpty, txtFooter, vwDatabase, vwPlatform);
    }
    // Control reaches this point only through a break, so id is a real resource id, and it is
    // resolved to its name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
