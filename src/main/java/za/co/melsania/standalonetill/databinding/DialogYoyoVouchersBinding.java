/*
 * Wraps the dialog_yoyo_vouchers layout, a RelativeLayout root holding two buttons, the pBOTTOM
 * and pTOP views and a SortableVoucherPayYoyoTableView, exposing each as a final field. The
 * inflate overloads create the tree from that layout and hand it to bind. bind resolves the five
 * children in a fixed order and builds the instance only if all are found. Otherwise it throws
 * naming the first missing ID, so callers can rely on every field being non-null.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.views.widgets.SortableVoucherPayYoyoTableView;

public final class DialogYoyoVouchersBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final Button buttonAdd;

  @NonNull
  public final RelativeLayout pBOTTOM;

  /**
   * Declared only as View, so any view class carrying this ID satisfies the lookup, and callers
   * get no subtype methods without a cast.
   */
  @NonNull
  public final View pTOP;

  @NonNull
  public final SortableVoucherPayYoyoTableView tblVouchers;

  private DialogYoyoVouchersBinding(@NonNull RelativeLayout rootView, @NonNull Button button,
      @NonNull Button buttonAdd, @NonNull RelativeLayout pBOTTOM, @NonNull View pTOP,
      @NonNull SortableVoucherPayYoyoTableView tblVouchers) {
    this.rootView = rootView;
    this.button = button;
    this.buttonAdd = buttonAdd;
    this.pBOTTOM = pBOTTOM;
    this.pTOP = pTOP;
    this.tblVouchers = tblVouchers;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogYoyoVouchersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogYoyoVouchersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false still uses parent to create fitting layout params, and returns
    // the layout's root itself, which is attached manually below.
    View root = inflater.inflate(R.layout.dialog_yoyo_vouchers, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogYoyoVouchersBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.buttonAdd;
      Button buttonAdd = ViewBindings.findChildViewById(rootView, id);
      if (buttonAdd == null) {
        break missingId;
      }

      id = R.id.pBOTTOM;
      RelativeLayout pBOTTOM = ViewBindings.findChildViewById(rootView, id);
      if (pBOTTOM == null) {
        break missingId;
      }

      id = R.id.pTOP;
      View pTOP = ViewBindings.findChildViewById(rootView, id);
      if (pTOP == null) {
        break missingId;
      }

      id = R.id.tblVouchers;
      // The generic lookup returns whatever view has this ID; the assignment casts it, so a view
      // of another class here throws ClassCastException rather than breaking out of the block.
      SortableVoucherPayYoyoTableView tblVouchers = ViewBindings.findChildViewById(rootView, id);
      if (tblVouchers == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed to bind is not a RelativeLayout.
      return new DialogYoyoVouchersBinding((RelativeLayout) rootView, button, buttonAdd, pBOTTOM,
          pTOP, tblVouchers);
    }
    // Because lookups run in order, id names the first absent view: if button, buttonAdd and
    // pBOTTOM resolve but pTOP does not, the exception reports the resource name for pTOP.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
