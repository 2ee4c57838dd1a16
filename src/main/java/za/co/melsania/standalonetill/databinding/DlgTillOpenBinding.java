/*
 * Wraps the dlg_till_open layout, a RelativeLayout root with thirteen required children: the
 * btnAutoOpen, btnContinue and btnManualOpen buttons, the dlgHeader and dlgFooter containers, the
 * imgMain image and seven TextViews for labels and messages. Callers obtain an instance through
 * either inflate overload, which builds the tree from that layout and hands it to bind, or by
 * calling bind on a tree inflated elsewhere. bind resolves every child by ID in a fixed order and
 * only then runs the private constructor, so a built instance never holds a null view. The first
 * missing child stops construction with an exception naming its resource ID.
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

public final class DlgTillOpenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * btnAutoOpen, btnContinue and btnManualOpen are each looked up separately, so removing any one
   * of them from the layout makes bind fail.
   */
  @NonNull
  public final Button btnAutoOpen;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final Button btnManualOpen;

  /**
   * dlgFooter is typed LinearLayout and dlgHeader RelativeLayout; the layout must keep those exact
   * view classes under these IDs or the lookups throw ClassCastException.
   */
  @NonNull
  public final LinearLayout dlgFooter;

  @NonNull
  public final RelativeLayout dlgHeader;

  @NonNull
  public final ImageView imgMain;

  /**
   * The five lbl fields plus message and messageInfo are plain TextViews.
   */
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
   * The constructor is private, so instances only come from bind, which has already confirmed
   * every argument is non-null.
   */
  private DlgTillOpenBinding(@NonNull RelativeLayout rootView, @NonNull Button btnAutoOpen,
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
  public static DlgTillOpenBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent; the root then gets no parent-based layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgTillOpenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false returns the layout's root, not parent, and still lets
    // parent shape its layout params; attaching is done below.
    View root = inflater.inflate(R.layout.dlg_till_open, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or addView throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgTillOpenBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // The thirteen lookups run in this order, each breaking out to the throw on failure, so
      // adding a required view means adding a field, a constructor argument and a lookup step
      // here.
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

      // Throws ClassCastException if bind was given a root that is not a RelativeLayout.
      return new DlgTillOpenBinding((RelativeLayout) rootView, btnAutoOpen, btnContinue,
          btnManualOpen, dlgFooter, dlgHeader, imgMain, lblCashUpNo, lblCashier, lblDateLastOpened,
          lblTillNo, lblTimeLastOpened, message, messageInfo);
    }
    // id holds the first ID that failed: with the three buttons and dlgFooter found but dlgHeader
    // missing, the exception names dlgHeader and the remaining lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
