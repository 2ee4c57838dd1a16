/*
 * Gives typed access to the views of the dialog_redeem_voucher layout, whose root is a
 * RelativeLayout. The inflate overloads inflate the layout and hand the root to bind. bind finds
 * eleven child views by ID, stops at the first one that is absent, and otherwise passes them all
 * to the private constructor. The resulting fields are fixed, and getRoot returns the root for
 * display.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.views.widgets.SortableVoucherPayTableView;

public final class DialogRedeemVoucherBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnAdd;

  @NonNull
  public final Button button;

  @NonNull
  public final NoImeEditText edtBalance;

  @NonNull
  public final NoImeEditText edtTendered;

  @NonNull
  public final NoImeEditText edtVoucherDue;

  @NonNull
  public final NoImeEditText edtVoucherNo;

  @NonNull
  public final TextView message;

  @NonNull
  public final LinearLayout pBOTTOM;

  /**
   * Typed as plain View, so any view class under this ID is accepted and callers get only View
   * methods.
   */
  @NonNull
  public final View pTOP;

  /**
   * The generic lookup in bind is cast to this table type on assignment, so a view of another
   * class under this ID throws ClassCastException instead of reaching the missing-view error.
   */
  @NonNull
  public final SortableVoucherPayTableView tblOtherVouchers;

  @NonNull
  public final TextInputLayout vwInput;

  /**
   * Only bind calls this, after confirming that each of the eleven views exists.
   */
  private DialogRedeemVoucherBinding(@NonNull RelativeLayout rootView, @NonNull Button btnAdd,
      @NonNull Button button, @NonNull NoImeEditText edtBalance, @NonNull NoImeEditText edtTendered,
      @NonNull NoImeEditText edtVoucherDue, @NonNull NoImeEditText edtVoucherNo,
      @NonNull TextView message, @NonNull LinearLayout pBOTTOM, @NonNull View pTOP,
      @NonNull SortableVoucherPayTableView tblOtherVouchers, @NonNull TextInputLayout vwInput) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.button = button;
    this.edtBalance = edtBalance;
    this.edtTendered = edtTendered;
    this.edtVoucherDue = edtVoucherDue;
    this.edtVoucherNo = edtVoucherNo;
    this.message = message;
    this.pBOTTOM = pBOTTOM;
    this.pTOP = pTOP;
    this.tblOtherVouchers = tblOtherVouchers;
    this.vwInput = vwInput;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRedeemVoucherBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attachment, the root keeps no container layout parameters until a
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRedeemVoucherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is deferred to addView so that inflate returns the layout root rather than the
    // parent, which bind then searches.
    View root = inflater.inflate(R.layout.dialog_redeem_voucher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRedeemVoucherBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its ID.
    int id;
    // Lookups run in field order, btnAdd first; if btnAdd and button exist but edtBalance does
    // not, the third check breaks out with id set to R.id.edtBalance.
    missingId: {
      id = R.id.btnAdd;
      Button btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.edtBalance;
      NoImeEditText edtBalance = ViewBindings.findChildViewById(rootView, id);
      if (edtBalance == null) {
        break missingId;
      }

      id = R.id.edtTendered;
      NoImeEditText edtTendered = ViewBindings.findChildViewById(rootView, id);
      if (edtTendered == null) {
        break missingId;
      }

      id = R.id.edtVoucherDue;
      NoImeEditText edtVoucherDue = ViewBindings.findChildViewById(rootView, id);
      if (edtVoucherDue == null) {
        break missingId;
      }

      id = R.id.edtVoucherNo;
      NoImeEditText edtVoucherNo = ViewBindings.findChildViewById(rootView, id);
      if (edtVoucherNo == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.pBOTTOM;
      LinearLayout pBOTTOM = ViewBindings.findChildViewById(rootView, id);
      if (pBOTTOM == null) {
        break missingId;
      }

      id = R.id.pTOP;
      View pTOP = ViewBindings.findChildViewById(rootView, id);
      if (pTOP == null) {
        break missingId;
      }

      id = R.id.tblOtherVouchers;
      SortableVoucherPayTableView tblOtherVouchers = ViewBindings.findChildViewById(rootView, id);
      if (tblOtherVouchers == null) {
        break missingId;
      }

      id = R.id.vwInput;
      TextInputLayout vwInput = ViewBindings.findChildViewById(rootView, id);
      if (vwInput == null) {
        break missingId;
      }

      // The root must itself be a RelativeLayout, or this cast throws ClassCastException even
      // though every child was found.
      return new DialogRedeemVoucherBinding((RelativeLayout) rootView, btnAdd, button, edtBalance,
          edtTendered, edtVoucherDue, edtVoucherNo, message, pBOTTOM, pTOP, tblOtherVouchers,
          vwInput);
    }
    // Converts the failing numeric ID into its readable resource name so the error shows which
    // view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
