/*
 * Wraps the dlg_till_open_mobile layout and exposes the same thirteen required views, with the
 * same names, types and lookup order, as DlgTillOpenBinding. The two differ only in which layout
 * resource they inflate. Either inflate overload builds the tree from the mobile layout and passes
 * it to bind, which resolves each child by ID and constructs the instance only when all are found.
 * A missing child makes bind throw with that child's resource name, so code using the fields can
 * treat them as non-null.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.standalonetill.R;

public final class DlgTillOpenMobileBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The three buttons btnAutoOpen, btnContinue and btnManualOpen are each required; bind fails if
   * the mobile layout omits any of them.
   */
  @NonNull
  public final Button btnAutoOpen;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final Button btnManualOpen;

  /**
   * dlgFooter must be a LinearLayout and dlgHeader a RelativeLayout in the mobile layout, or the
   * casting assignments in bind throw ClassCastException.
   */
  @NonNull
  public final LinearLayout dlgFooter;

  @NonNull
  public final RelativeLayout dlgHeader;

  /**
   * imgMain is the only ImageView; the seven fields after it are plain TextViews.
   */
  @NonNull
  public final ImageView imgMain;

  @NonNull
  public final TextView lblCashUpNo;

  @NonNull
  public final TextView lblCashier;

  @NonNull
  public final TextView lblDateLastOpened;

  @NonNull
  public final TextView lblTillNo;

  @NonNull
  public final TextView lblTimeLastOpened;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView messageInfo;

  /**
   * Private, so only bind creates instances, after every view has been found.
   */
  private DlgTillOpenMobileBinding(@NonNull RelativeLayout rootView, @NonNull Button btnAutoOpen,
      @NonNull Button btnContinue, @NonNull Button btnManualOpen, @NonNull LinearLayout dlgFooter,
      @NonNull RelativeLayout dlgHeader, @NonNull ImageView imgMain, @NonNull TextView lblCashUpNo,
      @NonNull TextView lblCashier, @NonNull TextView lblDateLastOpened,
      @NonNull TextView lblTillNo, @NonNull TextView lblTimeLastOpened, @NonNull TextView message,
      @NonNull TextView messageInfo) {
    this.rootView = rootView;
    this.btnAutoOpen = btnAutoOpen;
    this.btnContinue = btnContinue;
    this.btnManualOpen = btnManualOpen;
    this.dlgFooter = dlgFooter;
    this.dlgHeader = dlgHeader;
    this.imgMain = imgMain;
    this.lblCashUpNo = lblCashUpNo;
    this.lblCashier = lblCashier;
    this.lblDateLastOpened = lblDateLastOpened;
    this.lblTillNo = lblTillNo;
    this.lblTimeLastOpened = lblTimeLastOpened;
    this.message = message;
    this.messageInfo = messageInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgTillOpenMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root receives no parent-based layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgTillOpenMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses the mobile layout resource; parent only supplies layout params here, and the returned
    // view is the layout's root rather than parent.
    View root = inflater.inflate(R.layout.dlg_till_open_mobile, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgTillOpenMobileBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Lookups follow the field order; any new required view needs a field, a constructor
      // parameter and a step in this sequence.
      id = R.id.btnAutoOpen;
      Button btnAutoOpen = ViewBindings.findChildViewById(rootView, id);
      if (btnAutoOpen == null) {
        break missingId;
      }

      id = R.id.btnContinue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btnManualOpen;
      Button btnManualOpen = ViewBindings.findChildViewById(rootView, id);
      if (btnManualOpen == null) {
        break missingId;
      }

      id = R.id.dlgFooter;
      LinearLayout dlgFooter = ViewBindings.findChildViewById(rootView, id);
      if (dlgFooter == null) {
        break missingId;
      }

      id = R.id.dlgHeader;
      RelativeLayout dlgHeader = ViewBindings.findChildViewById(rootView, id);
      if (dlgHeader == null) {
        break missingId;
      }

      id = R.id.imgMain;
      ImageView imgMain = ViewBindings.findChildViewById(rootView, id);
      if (imgMain == null) {
        break missingId;
      }

      id = R.id.lblCashUpNo;
      TextView lblCashUpNo = ViewBindings.findChildViewById(rootView, id);
      if (lblCashUpNo == null) {
        break missingId;
      }

      id = R.id.lblCashier;
      TextView lblCashier = ViewBindings.findChildViewById(rootView, id);
      if (lblCashier == null) {
        break missingId;
      }

      id = R.id.lblDateLastOpened;
      TextView lblDateLastOpened = ViewBindings.findChildViewById(rootView, id);
      if (lblDateLastOpened == null) {
        break missingId;
      }

      id = R.id.lblTillNo;
      TextView lblTillNo = ViewBindings.findChildViewById(rootView, id);
      if (lblTillNo == null) {
        break missingId;
      }

      id = R.id.lblTimeLastOpened;
      TextView lblTimeLastOpened = ViewBindings.findChildViewById(rootView, id);
      if (lblTimeLastOpened == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.messageInfo;
      TextView messageInfo = ViewBindings.findChildViewById(rootView, id);
      if (messageInfo == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind receives a root that is not a RelativeLayout.
      return new DlgTillOpenMobileBinding((RelativeLayout) rootView, btnAutoOpen, btnContinue,
          btnManualOpen, dlgFooter, dlgHeader, imgMain, lblCashUpNo, lblCashier, lblDateLastOpened,
          lblTillNo, lblTimeLastOpened, message, messageInfo);
    }
    // Reports only the first failure: if lblCashier and lblTillNo are both absent, lblCashier is
    // checked first, so its resource name alone appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
