/*
 * Holds typed references to the views of the activity_terminal_tablet layout so callers use fields
 * instead of looking views up by id. Either inflate overload builds the view tree and hands its
 * root to bind. bind looks up each of the 24 child ids in field order and throws a
 * NullPointerException naming the first id it cannot find. When every view is found, bind passes
 * them all, with the root cast to ConstraintLayout, to the private constructor. All references are
 * final, so an instance always points at the same views, and getRoot returns the same root on
 * every call.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

public final class ActivityTerminalTabletBinding implements ViewBinding {
  /**
   * Private so the root is reached only through getRoot. It is the very view passed to bind, not a
   * child found under it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below is set once by the constructor and is non-null, because bind creates
   * an instance only after finding every one of these views.
   */
  @NonNull
  public final LinearLayout EmptyForm;

  @NonNull
  public final LinearLayout EmptyGridForm;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final Button btnEdit;

  @NonNull
  public final FloatingActionButton btnQuickMenu;

  @NonNull
  public final FloatingActionButton btnScanner;

  /**
   * Typed as NoImeEditText, so the view with this id must be that class or a subclass, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final NoImeEditText edtStockcode;

  @NonNull
  public final ImageView imgEmpty;

  @NonNull
  public final ImageView imgGridEmpty;

  @NonNull
  public final TextView lblDebtorInfo;

  @NonNull
  public final TextView lblPageTitle;

  @NonNull
  public final RecyclerView lstEvents;

  @NonNull
  public final GridView lstMenu;

  @NonNull
  public final ConstraintLayout mainTop;

  @NonNull
  public final LinearLayout pageDone;

  @NonNull
  public final LinearLayout pageSearch;

  @NonNull
  public final ConstraintLayout pgRight;

  @NonNull
  public final TextView txtEmpty;

  @NonNull
  public final TextView txtGridEmpty;

  @NonNull
  public final TextView txtHeader;

  @NonNull
  public final TextView txtSubTotal;

  @NonNull
  public final TextView txtTotal;

  @NonNull
  public final TextInputLayout vwStockcode;

  private ActivityTerminalTabletBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout EmptyForm, @NonNull LinearLayout EmptyGridForm, @NonNull Button btnBack,
      @NonNull Button btnDone, @NonNull Button btnEdit,
      @NonNull FloatingActionButton btnQuickMenu, @NonNull FloatingActionButton btnScanner,
      @NonNull NoImeEditText edtStockcode, @NonNull ImageView imgEmpty,
      @NonNull ImageView imgGridEmpty, @NonNull TextView lblDebtorInfo,
      @NonNull TextView lblPageTitle, @NonNull RecyclerView lstEvents, @NonNull GridView lstMenu,
      @NonNull ConstraintLayout mainTop, @NonNull LinearLayout pageDone,
      @NonNull LinearLayout pageSearch, @NonNull ConstraintLayout pgRight,
      @NonNull TextView txtEmpty, @NonNull TextView txtGridEmpty, @NonNull TextView txtHeader,
      @NonNull TextView txtSubTotal, @NonNull TextView txtTotal,
      @NonNull TextInputLayout vwStockcode) {
    this.rootView = rootView;
    this.EmptyForm = EmptyForm;
    this.EmptyGridForm = EmptyGridForm;
    this.btnBack = btnBack;
    this.btnDone = btnDone;
    this.btnEdit = btnEdit;
    this.btnQuickMenu = btnQuickMenu;
    this.btnScanner = btnScanner;
    this.edtStockcode = edtStockcode;
    this.imgEmpty = imgEmpty;
    this.imgGridEmpty = imgGridEmpty;
    this.lblDebtorInfo = lblDebtorInfo;
    this.lblPageTitle = lblPageTitle;
    this.lstEvents = lstEvents;
    this.lstMenu = lstMenu;
    this.mainTop = mainTop;
    this.pageDone = pageDone;
    this.pageSearch = pageSearch;
    this.pgRight = pgRight;
    this.txtEmpty = txtEmpty;
    this.txtGridEmpty = txtGridEmpty;
    this.txtHeader = txtHeader;
    this.txtSubTotal = txtSubTotal;
    this.txtTotal = txtTotal;
    this.vwStockcode = vwStockcode;
  }

  /**
   * Returns the layout's top-level view, typed as ConstraintLayout so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to build layout parameters for the root, and the
   * root stays unattached for the caller to place.
   */
  @NonNull
  public static ActivityTerminalTabletBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTerminalTabletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters of the parent's type.
    // attachToRoot is always false here because with true the inflater would return the parent
    // rather than the layout root, and bind must receive the root to cast it.
    View root = inflater.inflate(R.layout.activity_terminal_tablet, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so a missing view throws while the root is already inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivityTerminalTabletBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    // The labelled block lets every failed lookup jump to one shared error path with break instead
    // of repeating the throw 24 times. Control cannot fall out of the block normally, because its
    // last statement returns.
    missingId: {
      // id is set before each lookup so that, at a break, it names the view just sought. For
      // example, if EmptyForm and EmptyGridForm are found but btnBack is not, id equals
      // R.id.btnBack at the break and the remaining 21 lookups never run.
      id = R.id.EmptyForm;
      // findChildViewById is generic, so the result is cast to LinearLayout at this assignment. A
      // view of another class under this id throws ClassCastException instead of reaching break.
      LinearLayout EmptyForm = ViewBindings.findChildViewById(rootView, id);
      if (EmptyForm == null) {
        break missingId;
      }

      id = R.id.EmptyGridForm;
      LinearLayout EmptyGridForm = ViewBindings.findChildViewById(rootView, id);
      if (EmptyGridForm == null) {
        break missingId;
      }

      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnDone;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btnEdit;
      Button btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btnQuickMenu;
      FloatingActionButton btnQuickMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnQuickMenu == null) {
        break missingId;
      }

      id = R.id.btnScanner;
      FloatingActionButton btnScanner = ViewBindings.findChildViewById(rootView, id);
      if (btnScanner == null) {
        break missingId;
      }

      id = R.id.edtStockcode;
      NoImeEditText edtStockcode = ViewBindings.findChildViewById(rootView, id);
      if (edtStockcode == null) {
        break missingId;
      }

      id = R.id.imgEmpty;
      ImageView imgEmpty = ViewBindings.findChildViewById(rootView, id);
      if (imgEmpty == null) {
        break missingId;
      }

      id = R.id.imgGridEmpty;
      ImageView imgGridEmpty = ViewBindings.findChildViewById(rootView, id);
      if (imgGridEmpty == null) {
        break missingId;
      }

      id = R.id.lblDebtorInfo;
      TextView lblDebtorInfo = ViewBindings.findChildViewById(rootView, id);
      if (lblDebtorInfo == null) {
        break missingId;
      }

      id = R.id.lblPageTitle;
      TextView lblPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblPageTitle == null) {
        break missingId;
      }

      id = R.id.lstEvents;
      RecyclerView lstEvents = ViewBindings.findChildViewById(rootView, id);
      if (lstEvents == null) {
        break missingId;
      }

      id = R.id.lstMenu;
      GridView lstMenu = ViewBindings.findChildViewById(rootView, id);
      if (lstMenu == null) {
        break missingId;
      }

      id = R.id.mainTop;
      ConstraintLayout mainTop = ViewBindings.findChildViewById(rootView, id);
      if (mainTop == null) {
        break missingId;
      }

      id = R.id.pageDone;
      LinearLayout pageDone = ViewBindings.findChildViewById(rootView, id);
      if (pageDone == null) {
        break missingId;
      }

      id = R.id.pageSearch;
      LinearLayout pageSearch = ViewBindings.findChildViewById(rootView, id);
      if (pageSearch == null) {
        break missingId;
      }

      id = R.id.pgRight;
      ConstraintLayout pgRight = ViewBindings.findChildViewById(rootView, id);
      if (pgRight == null) {
        break missingId;
      }

      id = R.id.txtEmpty;
      TextView txtEmpty = ViewBindings.findChildViewById(rootView, id);
      if (txtEmpty == null) {
        break missingId;
      }

      id = R.id.txtGridEmpty;
      TextView txtGridEmpty = ViewBindings.findChildViewById(rootView, id);
      if (txtGridEmpty == null) {
        break missingId;
      }

      id = R.id.txtHeader;
      TextView txtHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtHeader == null) {
        break missingId;
      }

      id = R.id.txtSubTotal;
      TextView txtSubTotal = ViewBindings.findChildViewById(rootView, id);
      if (txtSubTotal == null) {
        break missingId;
      }

      id = R.id.txtTotal;
      TextView txtTotal = ViewBindings.findChildViewById(rootView, id);
      if (txtTotal == null) {
        break missingId;
      }

      id = R.id.vwStockcode;
      TextInputLayout vwStockcode = ViewBindings.findChildViewById(rootView, id);
      if (vwStockcode == null) {
        break missingId;
      }

      // The cast requires rootView itself to be a ConstraintLayout. Any other root throws
      // ClassCastException here, after all 24 lookups have passed.
      return new ActivityTerminalTabletBinding((ConstraintLayout) rootView, EmptyForm, EmptyGridForm,
          btnBack, btnDone, btnEdit, btnQuickMenu, btnScanner, edtStockcode, imgEmpty, imgGridEmpty,
          lblDebtorInfo, lblPageTitle, lstEvents, lstMenu, mainTop, pageDone, pageSearch, pgRight,
          txtEmpty, txtGridEmpty, txtHeader, txtSubTotal, txtTotal, vwStockcode);
    }
    // Reached only through break. id holds the first missing id in field order, and
    // getResourceName gives it as package:id/entry, e.g.
    // "za.co.melsania.standalonetill:id/btnBack".
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException, so a caller that wants to handle a missing view must
    // catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
