/*
 * Wraps the inflated activity_select_document layout and gives typed references to its views, so
 * callers need no findViewById calls. An instance comes from bind, either called directly on an
 * existing view tree or reached through inflate, which first inflates the layout and then hands
 * the root to bind. bind looks up each required child id in turn and throws a NullPointerException
 * naming the first id it cannot find, so every instance that exists has every field set. All
 * fields are final and refer into the one view tree whose root getRoot returns.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import com.google.android.material.textfield.TextInputLayout;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

/**
 * The constructor is private, so bind is the only way to get an instance, and that happens only
 * after all lookups succeed.
 */
public final class ActivitySelectDocumentBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot. bind requires it to be a RelativeLayout and casts it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout EmptyForm;

  @NonNull
  public final ImageView btnPower;

  @NonNull
  public final Button btnReset;

  @NonNull
  public final NoImeEditText edtDeliveryDate;

  @NonNull
  public final NoImeEditText edtTransDate;

  @NonNull
  public final NoImeEditText edtWords;

  @NonNull
  public final ImageView imgEmpty;

  @NonNull
  public final RecyclerView lstEvents;

  /**
   * Same object as rootView: bind fills this from the root itself rather than from a child id
   * lookup.
   */
  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final RelativeLayout pageBottom;

  @NonNull
  public final LinearLayout pagePager;

  @NonNull
  public final LinearLayout pageSearch;

  @NonNull
  public final Spinner spOrigin;

  @NonNull
  public final Spinner spSalesRep;

  @NonNull
  public final Spinner spStatus;

  @NonNull
  public final Spinner spWH;

  @NonNull
  public final SwipeRefreshLayout swiperefresh;

  @NonNull
  public final TableLayout tblFilter;

  @NonNull
  public final TextView txtEmpty;

  @NonNull
  public final TextView txtFooter;

  @NonNull
  public final TextView txtHeader;

  @NonNull
  public final TextInputLayout vwDeliveryDate;

  @NonNull
  public final TextInputLayout vwTransDate;

  /**
   * Only bind calls this, with every argument already checked for null. The values are stored as
   * given, and main and rootView receive the same view.
   */
  private ActivitySelectDocumentBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout EmptyForm, @NonNull ImageView btnPower, @NonNull Button btnReset,
      @NonNull NoImeEditText edtDeliveryDate, @NonNull NoImeEditText edtTransDate,
      @NonNull NoImeEditText edtWords, @NonNull ImageView imgEmpty, @NonNull RecyclerView lstEvents,
      @NonNull RelativeLayout main, @NonNull RelativeLayout pageBottom,
      @NonNull LinearLayout pagePager, @NonNull LinearLayout pageSearch, @NonNull Spinner spOrigin,
      @NonNull Spinner spSalesRep, @NonNull Spinner spStatus, @NonNull Spinner spWH,
      @NonNull SwipeRefreshLayout swiperefresh, @NonNull TableLayout tblFilter,
      @NonNull TextView txtEmpty, @NonNull TextView txtFooter, @NonNull TextView txtHeader,
      @NonNull TextInputLayout vwDeliveryDate, @NonNull TextInputLayout vwTransDate) {
    this.rootView = rootView;
    this.EmptyForm = EmptyForm;
    this.btnPower = btnPower;
    this.btnReset = btnReset;
    this.edtDeliveryDate = edtDeliveryDate;
    this.edtTransDate = edtTransDate;
    this.edtWords = edtWords;
    this.imgEmpty = imgEmpty;
    this.lstEvents = lstEvents;
    this.main = main;
    this.pageBottom = pageBottom;
    this.pagePager = pagePager;
    this.pageSearch = pageSearch;
    this.spOrigin = spOrigin;
    this.spSalesRep = spSalesRep;
    this.spStatus = spStatus;
    this.spWH = spWH;
    this.swiperefresh = swiperefresh;
    this.tblFilter = tblFilter;
    this.txtEmpty = txtEmpty;
    this.txtFooter = txtFooter;
    this.txtHeader = txtHeader;
    this.vwDeliveryDate = vwDeliveryDate;
    this.vwTransDate = vwTransDate;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the view bind received, whether that came from inflate or from the caller.
    return rootView;
  }

  @NonNull
  public static ActivitySelectDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into LayoutParams. The view is
    // left detached for the caller to place, for example with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build LayoutParams that suit parent
    // without adding the view yet. Adding happens below only on request.
    View root = inflater.inflate(R.layout.activity_select_document, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing id throws while the root may already sit inside
    // parent.
    return bind(root);
  }

  /**
   * Builds a binding over an existing view tree. rootView must be a RelativeLayout whose subtree
   * holds every id looked up below with a compatible view type. A view of the wrong type fails
   * with ClassCastException when the lookup result is assigned.
   */
  @NonNull
  public static ActivitySelectDocumentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the id before its lookup. When a lookup returns null and breaks out of this
    // block, id therefore still holds the view that was not found. Lookups run in the order
    // written, so with both btnPower and txtHeader absent the message names btnPower.
    missingId: {
      id = R.id.EmptyForm;
      RelativeLayout EmptyForm = ViewBindings.findChildViewById(rootView, id);
      if (EmptyForm == null) {
        break missingId;
      }

      id = R.id.btnPower;
      ImageView btnPower = ViewBindings.findChildViewById(rootView, id);
      if (btnPower == null) {
        break missingId;
      }

      id = R.id.btnReset;
      Button btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.edtDeliveryDate;
      NoImeEditText edtDeliveryDate = ViewBindings.findChildViewById(rootView, id);
      if (edtDeliveryDate == null) {
        break missingId;
      }

      id = R.id.edtTransDate;
      NoImeEditText edtTransDate = ViewBindings.findChildViewById(rootView, id);
      if (edtTransDate == null) {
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

      id = R.id.lstEvents;
      RecyclerView lstEvents = ViewBindings.findChildViewById(rootView, id);
      if (lstEvents == null) {
        break missingId;
      }

      // The root itself fills main, so there is no lookup or null check for it. A root that is not
      // a RelativeLayout throws ClassCastException here.
      RelativeLayout main = (RelativeLayout) rootView;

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
      LinearLayout pageSearch = ViewBindings.findChildViewById(rootView, id);
      if (pageSearch == null) {
        break missingId;
      }

      id = R.id.spOrigin;
      Spinner spOrigin = ViewBindings.findChildViewById(rootView, id);
      if (spOrigin == null) {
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

      id = R.id.spWH;
      Spinner spWH = ViewBindings.findChildViewById(rootView, id);
      if (spWH == null) {
        break missingId;
      }

      id = R.id.swiperefresh;
      SwipeRefreshLayout swiperefresh = ViewBindings.findChildViewById(rootView, id);
      if (swiperefresh == null) {
        break missingId;
      }

      id = R.id.tblFilter;
      TableLayout tblFilter = ViewBindings.findChildViewById(rootView, id);
      if (tblFilter == null) {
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

      id = R.id.txtHeader;
      TextView txtHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtHeader == null) {
        break missingId;
      }

      id = R.id.vwDeliveryDate;
      TextInputLayout vwDeliveryDate = ViewBindings.findChildViewById(rootView, id);
      if (vwDeliveryDate == null) {
        break missingId;
      }

      id = R.id.vwTransDate;
      TextInputLayout vwTransDate = ViewBindings.findChildViewById(rootView, id);
      if (vwTransDate == null) {
        break missingId;
      }

      // Reached only when every lookup found a view. The root is cast again for the private
      // rootView field.
      return new ActivitySelectDocumentBinding((RelativeLayout) rootView, EmptyForm, btnPower,
          btnReset, edtDeliveryDate, edtTransDate, edtWords, imgEmpty, lstEvents, main, pageBottom,
          pagePager, pageSearch, spOrigin, spSalesRep, spStatus, spWH, swiperefresh, tblFilter,
          txtEmpty, txtFooter, txtHeader, vwDeliveryDate, vwTransDate);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name, for example ending in id/btnReset when that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException and not as its own type, so the failing
    // id appears only in the message text.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
