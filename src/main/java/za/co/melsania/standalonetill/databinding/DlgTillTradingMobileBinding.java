/*
 * Binds the views of layout dlg_till_trading_mobile, a RelativeLayout tree with the same thirteen
 * children as DlgTillTradingBinding, to typed references. The inflate overloads create the tree
 * and pass its root to bind. bind resolves each child by id in a fixed order and either constructs
 * the binding or throws naming the first missing child. Callers then read the public final fields
 * and getRoot; nothing in the binding changes after construction.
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

public final class DlgTillTradingMobileBinding implements ViewBinding {
  /**
   * Kept private so callers reach it only through getRoot; bind casts its argument into this
   * field, so the root must be a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnAutoClose;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final Button btnManualClose;

  @NonNull
  public final LinearLayout dlgFooter;

  @NonNull
  public final RelativeLayout dlgHeader;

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
   * Reachable only from bind, which calls it only once every required view has been found, so no
   * field can hold null.
   */
  private DlgTillTradingMobileBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnAutoClose, @NonNull Button btnContinue, @NonNull Button btnManualClose,
      @NonNull LinearLayout dlgFooter, @NonNull RelativeLayout dlgHeader,
      @NonNull ImageView imgMain, @NonNull TextView lblCashUpNo, @NonNull TextView lblCashier,
      @NonNull TextView lblDateLastOpened, @NonNull TextView lblTillNo,
      @NonNull TextView lblTimeLastOpened, @NonNull TextView message,
      @NonNull TextView messageInfo) {
    this.rootView = rootView;
    this.btnAutoClose = btnAutoClose;
    this.btnContinue = btnContinue;
    this.btnManualClose = btnManualClose;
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
  public static DlgTillTradingMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and attach false give the caller a root that is not attached and has no layout
    // params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgTillTradingMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params because attach is passed as false; attaching happens
    // in the addView below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dlg_till_trading_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgTillTradingMobileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Setting id just before each lookup means that when a break exits this block, id identifies
    // the view that was missing, and the lookups after it are skipped.
    missingId: {
      // The order here, btnAutoClose first through messageInfo last, decides which id is reported
      // when more than one view is missing from the layout.
      id = R.id.btnAutoClose;
      Button btnAutoClose = ViewBindings.findChildViewById(rootView, id);
      if (btnAutoClose == null) {
        break missingId;
      }

      id = R.id.btnContinue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btnManualClose;
      Button btnManualClose = ViewBindings.findChildViewById(rootView, id);
      if (btnManualClose == null) {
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

      // The RelativeLayout cast runs only after all children are found, so a root of another type
      // surfaces as ClassCastException rather than the missing-view error.
      return new DlgTillTradingMobileBinding((RelativeLayout) rootView, btnAutoClose, btnContinue,
          btnManualClose, dlgFooter, dlgHeader, imgMain, lblCashUpNo, lblCashier, lblDateLastOpened,
          lblTillNo, lblTimeLastOpened, message, messageInfo);
    }
    // Runs only after a failed lookup; the stored int id is resolved to its package:id/name string
    // so the message identifies the missing view, such as id/lblTillNo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
