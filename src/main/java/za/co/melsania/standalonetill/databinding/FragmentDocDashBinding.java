/*
 * Binds the views of the fragment_doc_dash layout to typed fields so callers can reach them
 * without their own lookups. A caller either inflates the layout through one of the two inflate
 * methods, which both end in bind, or passes an already inflated view straight to bind. bind
 * resolves every required child by ID in a fixed order and builds the binding only when all of
 * them are found. Otherwise it throws, naming the first ID it could not find. Every field refers
 * to a view in the one tree held as the root, so a binding belongs to a single inflation.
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

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import za.co.melsania.standalonetill.R;

public final class FragmentDocDashBinding implements ViewBinding {
  /**
   * Top of the inflated tree as returned by getRoot; bind casts the passed view to RelativeLayout,
   * so the layout's top element must be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Nine TextView badges follow, each looked up by ID in bind; all but badgeParkInvoice share
   * their name with their layout ID.
   */
  @NonNull
  public final TextView badgeGRV;

  @NonNull
  public final TextView badgeInvoices;

  @NonNull
  public final TextView badgeOrders;

  @NonNull
  public final TextView badgeParkInvoice;

  @NonNull
  public final TextView badgePayins;

  @NonNull
  public final TextView badgePayouts;

  @NonNull
  public final TextView badgePickSlip;

  @NonNull
  public final TextView badgeStockDocuments;

  @NonNull
  public final TextView badgeStockTaking;

  /**
   * Ten CardView buttons follow; btnReports is the only one with no badge field of matching name.
   */
  @NonNull
  public final CardView btnGRVs;

  @NonNull
  public final CardView btnInvoices;

  @NonNull
  public final CardView btnOrders;

  @NonNull
  public final CardView btnParkSales;

  @NonNull
  public final CardView btnPayins;

  @NonNull
  public final CardView btnPayouts;

  @NonNull
  public final CardView btnPickSlip;

  @NonNull
  public final CardView btnReports;

  @NonNull
  public final CardView btnStockDocuments;

  @NonNull
  public final CardView btnStockTaking;

  /**
   * Same object as rootView: bind assigns it by casting the root instead of by a child lookup, so
   * it can never be the view reported as missing.
   */
  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final LinearLayout pageTop;

  @NonNull
  public final ImageView picMain;

  /**
   * Classes from the com.github.clans.fab library; the layout must declare these IDs with these
   * classes, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final FloatingActionButton subImport;

  @NonNull
  public final FloatingActionMenu vwActions;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the constructor only stores references.
   */
  private FragmentDocDashBinding(@NonNull RelativeLayout rootView, @NonNull TextView badgeGRV,
      @NonNull TextView badgeInvoices, @NonNull TextView badgeOrders,
      @NonNull TextView badgeParkInvoice, @NonNull TextView badgePayins,
      @NonNull TextView badgePayouts, @NonNull TextView badgePickSlip,
      @NonNull TextView badgeStockDocuments, @NonNull TextView badgeStockTaking,
      @NonNull CardView btnGRVs, @NonNull CardView btnInvoices, @NonNull CardView btnOrders,
      @NonNull CardView btnParkSales, @NonNull CardView btnPayins, @NonNull CardView btnPayouts,
      @NonNull CardView btnPickSlip, @NonNull CardView btnReports,
      @NonNull CardView btnStockDocuments, @NonNull CardView btnStockTaking,
      @NonNull RelativeLayout main, @NonNull LinearLayout pageTop, @NonNull ImageView picMain,
      @NonNull FloatingActionButton subImport, @NonNull FloatingActionMenu vwActions) {
    this.rootView = rootView;
    this.badgeGRV = badgeGRV;
    this.badgeInvoices = badgeInvoices;
    this.badgeOrders = badgeOrders;
    this.badgeParkInvoice = badgeParkInvoice;
    this.badgePayins = badgePayins;
    this.badgePayouts = badgePayouts;
    this.badgePickSlip = badgePickSlip;
    this.badgeStockDocuments = badgeStockDocuments;
    this.badgeStockTaking = badgeStockTaking;
    this.btnGRVs = btnGRVs;
    this.btnInvoices = btnInvoices;
    this.btnOrders = btnOrders;
    this.btnParkSales = btnParkSales;
    this.btnPayins = btnPayins;
    this.btnPayouts = btnPayouts;
    this.btnPickSlip = btnPickSlip;
    this.btnReports = btnReports;
    this.btnStockDocuments = btnStockDocuments;
    this.btnStockTaking = btnStockTaking;
    this.main = main;
    this.pageTop = pageTop;
    this.picMain = picMain;
    this.subImport = subImport;
    this.vwActions = vwActions;
  }

  /**
   * Returns the same stored root on each call; no view is created or looked up here.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is attached
   * nowhere; the caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static FragmentDocDashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, so parent only supplies layout params; when
   * attachToParent is true, addView attaches the root afterwards, which needs a non-null parent in
   * that case.
   */
  @NonNull
  public static FragmentDocDashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_doc_dash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Going through bind means a layout lacking any required ID throws here as well, before the
    // caller gets a binding.
    return bind(root);
  }

  /**
   * Also binds a view inflated elsewhere, provided its root is a RelativeLayout with every
   * required ID among its descendants.
   */
  @NonNull
  public static FragmentDocDashBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one breaks out to report its ID.
    int id;
    // id is written before each lookup, so after a break it holds exactly the ID that was not
    // found, and one exit path serves all lookups.
    missingId: {
      id = R.id.badgeGRV;
      // findChildViewById searches the descendants of rootView, not rootView itself; because its
      // return type is generic, a view of the wrong class fails at this assignment with
      // ClassCastException instead of returning null.
      TextView badgeGRV = ViewBindings.findChildViewById(rootView, id);
      if (badgeGRV == null) {
        break missingId;
      }

      id = R.id.badgeInvoices;
      TextView badgeInvoices = ViewBindings.findChildViewById(rootView, id);
      if (badgeInvoices == null) {
        break missingId;
      }

      id = R.id.badgeOrders;
      TextView badgeOrders = ViewBindings.findChildViewById(rootView, id);
      if (badgeOrders == null) {
        break missingId;
      }

      // The layout ID keeps the underscore form badgePark_invoice while the field name drops it,
      // so renaming either side means changing this lookup too.
      id = R.id.badgePark_invoice;
      TextView badgeParkInvoice = ViewBindings.findChildViewById(rootView, id);
      if (badgeParkInvoice == null) {
        break missingId;
      }

      id = R.id.badgePayins;
      TextView badgePayins = ViewBindings.findChildViewById(rootView, id);
      if (badgePayins == null) {
        break missingId;
      }

      id = R.id.badgePayouts;
      TextView badgePayouts = ViewBindings.findChildViewById(rootView, id);
      if (badgePayouts == null) {
        break missingId;
      }

      id = R.id.badgePickSlip;
      TextView badgePickSlip = ViewBindings.findChildViewById(rootView, id);
      if (badgePickSlip == null) {
        break missingId;
      }

      id = R.id.badgeStockDocuments;
      TextView badgeStockDocuments = ViewBindings.findChildViewById(rootView, id);
      if (badgeStockDocuments == null) {
        break missingId;
      }

      id = R.id.badgeStockTaking;
      TextView badgeStockTaking = ViewBindings.findChildViewById(rootView, id);
      if (badgeStockTaking == null) {
        break missingId;
      }

      id = R.id.btnGRVs;
      CardView btnGRVs = ViewBindings.findChildViewById(rootView, id);
      if (btnGRVs == null) {
        break missingId;
      }

      id = R.id.btnInvoices;
      CardView btnInvoices = ViewBindings.findChildViewById(rootView, id);
      if (btnInvoices == null) {
        break missingId;
      }

      id = R.id.btnOrders;
      CardView btnOrders = ViewBindings.findChildViewById(rootView, id);
      if (btnOrders == null) {
        break missingId;
      }

      id = R.id.btnParkSales;
      CardView btnParkSales = ViewBindings.findChildViewById(rootView, id);
      if (btnParkSales == null) {
        break missingId;
      }

      id = R.id.btnPayins;
      CardView btnPayins = ViewBindings.findChildViewById(rootView, id);
      if (btnPayins == null) {
        break missingId;
      }

      id = R.id.btnPayouts;
      CardView btnPayouts = ViewBindings.findChildViewById(rootView, id);
      if (btnPayouts == null) {
        break missingId;
      }

      id = R.id.btnPickSlip;
      CardView btnPickSlip = ViewBindings.findChildViewById(rootView, id);
      if (btnPickSlip == null) {
        break missingId;
      }

      id = R.id.btnReports;
      CardView btnReports = ViewBindings.findChildViewById(rootView, id);
      if (btnReports == null) {
        break missingId;
      }

      id = R.id.btnStockDocuments;
      CardView btnStockDocuments = ViewBindings.findChildViewById(rootView, id);
      if (btnStockDocuments == null) {
        break missingId;
      }

      id = R.id.btnStockTaking;
      CardView btnStockTaking = ViewBindings.findChildViewById(rootView, id);
      if (btnStockTaking == null) {
        break missingId;
      }

      // No lookup or null check is needed because this is the root itself; a root that is not a
      // RelativeLayout fails here with ClassCastException.
      RelativeLayout main = (RelativeLayout) rootView;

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

      id = R.id.subImport;
      FloatingActionButton subImport = ViewBindings.findChildViewById(rootView, id);
      if (subImport == null) {
        break missingId;
      }

      id = R.id.vwActions;
      FloatingActionMenu vwActions = ViewBindings.findChildViewById(rootView, id);
      if (vwActions == null) {
        break missingId;
      }

      // Reached only after all twenty-three lookups succeeded; the first argument and main are the
      // same object.
      return new FragmentDocDashBinding((RelativeLayout) rootView, badgeGRV, badgeInvoices,
          badgeOrders, badgeParkInvoice, badgePayins, badgePayouts, badgePickSlip,
          badgeStockDocuments, badgeStockTaking, btnGRVs, btnInvoices, btnOrders, btnParkSales,
          btnPayins, btnPayouts, btnPickSlip, btnReports, btnStockDocuments, btnStockTaking, main,
          pageTop, picMain, subImport, vwActions);
    }
    // getResourceName gives the full package:type/entry form, for example
    // "za.co.melsania.standalonetill:id/btnGRVs".
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing here catches the exception, so it propagates through inflate to whoever called it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
