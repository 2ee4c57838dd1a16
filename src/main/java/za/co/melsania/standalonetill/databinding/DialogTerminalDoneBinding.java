/*
 * Binds the dialog_terminal_done layout to typed fields: a LinearLayout root and twenty-one child
 * views. Those views are six buttons, two text labels, a spinner, a switch, five NoImeEditText
 * fields, five TextInputLayout views and a nested LinearLayout. Both inflate overloads inflate the
 * layout, attach it to a parent only when asked, and then hand the root to bind. bind looks each
 * ID up in a fixed order and either builds the object through the private constructor or throws a
 * NullPointerException naming the first ID it could not find. The resulting object never changes,
 * since every field is final and set once.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

/**
 * Any instance has passed every lookup in bind, so callers can read each public field without a
 * null check; the fields refer to the views found under rootView, so widget state is read from
 * those views themselves.
 */
public final class DialogTerminalDoneBinding implements ViewBinding {
  /**
   * The same object handed to bind, held under its LinearLayout type; getRoot returns it
   * unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAccount;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnNoSlipPay;

  @NonNull
  public final Button btnPark;

  @NonNull
  public final Button btnPay;

  @NonNull
  public final Button btnPrintPicking;

  @NonNull
  public final TextView lblWH;

  @NonNull
  public final TextView message;

  @NonNull
  public final Spinner spWH;

  @NonNull
  public final SwitchCompat swtReadyForInvoice;

  @NonNull
  public final NoImeEditText txtDelDate;

  @NonNull
  public final NoImeEditText txtName;

  @NonNull
  public final NoImeEditText txtRef;

  @NonNull
  public final NoImeEditText txtRegNo;

  @NonNull
  public final NoImeEditText txtVATNo;

  @NonNull
  public final TextInputLayout vwDelDate;

  @NonNull
  public final TextInputLayout vwName;

  @NonNull
  public final TextInputLayout vwRef;

  @NonNull
  public final TextInputLayout vwRegNo;

  @NonNull
  public final TextInputLayout vwVATNo;

  @NonNull
  public final LinearLayout vwWH;

  /**
   * Private so that only bind can build an instance, which is why it stores its arguments without
   * checking them; a new view needs a field, a parameter here and a lookup in bind that passes it
   * in.
   */
  private DialogTerminalDoneBinding(@NonNull LinearLayout rootView, @NonNull Button btnAccount,
      @NonNull Button btnCancel, @NonNull Button btnNoSlipPay, @NonNull Button btnPark,
      @NonNull Button btnPay, @NonNull Button btnPrintPicking, @NonNull TextView lblWH,
      @NonNull TextView message, @NonNull Spinner spWH, @NonNull SwitchCompat swtReadyForInvoice,
      @NonNull NoImeEditText txtDelDate, @NonNull NoImeEditText txtName,
      @NonNull NoImeEditText txtRef, @NonNull NoImeEditText txtRegNo,
      @NonNull NoImeEditText txtVATNo, @NonNull TextInputLayout vwDelDate,
      @NonNull TextInputLayout vwName, @NonNull TextInputLayout vwRef,
      @NonNull TextInputLayout vwRegNo, @NonNull TextInputLayout vwVATNo,
      @NonNull LinearLayout vwWH) {
    this.rootView = rootView;
    this.btnAccount = btnAccount;
    this.btnCancel = btnCancel;
    this.btnNoSlipPay = btnNoSlipPay;
    this.btnPark = btnPark;
    this.btnPay = btnPay;
    this.btnPrintPicking = btnPrintPicking;
    this.lblWH = lblWH;
    this.message = message;
    this.spWH = spWH;
    this.swtReadyForInvoice = swtReadyForInvoice;
    this.txtDelDate = txtDelDate;
    this.txtName = txtName;
    this.txtRef = txtRef;
    this.txtRegNo = txtRegNo;
    this.txtVATNo = txtVATNo;
    this.vwDelDate = vwDelDate;
    this.vwName = vwName;
    this.vwRef = vwRef;
    this.vwRegNo = vwRegNo;
    this.vwVATNo = vwVATNo;
    this.vwWH = vwWH;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower LinearLayout return type, so callers can use
   * LinearLayout methods on the root without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTerminalDoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and false, so the root is neither attached nor given layout params by a
    // container; whoever shows it supplies those.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTerminalDoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only so it can build layout params for the root that suit
    // that container; attachToRoot stays false and attaching happens in the next step, so
    // attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_terminal_done, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Every inflate path ends in bind, so a layout that lacks one of the listed IDs fails here
    // instead of yielding a half-filled binding.
    return bind(root);
  }

  @NonNull
  public static DialogTerminalDoneBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Any failed lookup leaves the block with break, skipping the return and landing on the throw
    // with id still set to the ID that failed; the return is reached only after all twenty-one
    // lookups succeed.
    missingId: {
      id = R.id.btnAccount;
      // findChildViewById searches the views beneath rootView and returns null when none has the
      // ID; the result is cast to the declared type, so a view of another class under this ID
      // throws ClassCastException instead.
      Button btnAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnAccount == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnNoSlipPay;
      Button btnNoSlipPay = ViewBindings.findChildViewById(rootView, id);
      if (btnNoSlipPay == null) {
        break missingId;
      }

      // Lookups run in this fixed order, so when several views are missing only the earliest is
      // reported: with btnPark and spWH both gone, the message names btnPark.
      id = R.id.btnPark;
      Button btnPark = ViewBindings.findChildViewById(rootView, id);
      if (btnPark == null) {
        break missingId;
      }

      id = R.id.btnPay;
      Button btnPay = ViewBindings.findChildViewById(rootView, id);
      if (btnPay == null) {
        break missingId;
      }

      id = R.id.btnPrintPicking;
      Button btnPrintPicking = ViewBindings.findChildViewById(rootView, id);
      if (btnPrintPicking == null) {
        break missingId;
      }

      id = R.id.lblWH;
      TextView lblWH = ViewBindings.findChildViewById(rootView, id);
      if (lblWH == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.spWH;
      Spinner spWH = ViewBindings.findChildViewById(rootView, id);
      if (spWH == null) {
        break missingId;
      }

      id = R.id.swtReadyForInvoice;
      SwitchCompat swtReadyForInvoice = ViewBindings.findChildViewById(rootView, id);
      if (swtReadyForInvoice == null) {
        break missingId;
      }

      id = R.id.txtDelDate;
      NoImeEditText txtDelDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDelDate == null) {
        break missingId;
      }

      id = R.id.txtName;
      NoImeEditText txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtRef;
      NoImeEditText txtRef = ViewBindings.findChildViewById(rootView, id);
      if (txtRef == null) {
        break missingId;
      }

      id = R.id.txtRegNo;
      NoImeEditText txtRegNo = ViewBindings.findChildViewById(rootView, id);
      if (txtRegNo == null) {
        break missingId;
      }

      id = R.id.txtVATNo;
      NoImeEditText txtVATNo = ViewBindings.findChildViewById(rootView, id);
      if (txtVATNo == null) {
        break missingId;
      }

      id = R.id.vwDelDate;
      TextInputLayout vwDelDate = ViewBindings.findChildViewById(rootView, id);
      if (vwDelDate == null) {
        break missingId;
      }

      id = R.id.vwName;
      TextInputLayout vwName = ViewBindings.findChildViewById(rootView, id);
      if (vwName == null) {
        break missingId;
      }

      id = R.id.vwRef;
      TextInputLayout vwRef = ViewBindings.findChildViewById(rootView, id);
      if (vwRef == null) {
        break missingId;
      }

      id = R.id.vwRegNo;
      TextInputLayout vwRegNo = ViewBindings.findChildViewById(rootView, id);
      if (vwRegNo == null) {
        break missingId;
      }

      id = R.id.vwVATNo;
      TextInputLayout vwVATNo = ViewBindings.findChildViewById(rootView, id);
      if (vwVATNo == null) {
        break missingId;
      }

      id = R.id.vwWH;
      LinearLayout vwWH = ViewBindings.findChildViewById(rootView, id);
      if (vwWH == null) {
        break missingId;
      }

      // The only check on rootView itself is this cast, which throws ClassCastException when the
      // root is not a LinearLayout.
      return new DialogTerminalDoneBinding((LinearLayout) rootView, btnAccount, btnCancel,
          btnNoSlipPay, btnPark, btnPay, btnPrintPicking, lblWH, message, spWH, swtReadyForInvoice,
          txtDelDate, txtName, txtRef, txtRegNo, txtVATNo, vwDelDate, vwName, vwRef, vwRegNo,
          vwVATNo, vwWH);
    }
    // The name comes back in package:type/entry form, for example
    // "za.co.melsania.standalonetill:id/btnPay".
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed directly by the full resource name, with no
    // separator added by concat.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
