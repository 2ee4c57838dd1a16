/*
 * Binds the views of layout dlg_till_voucher, whose root is a LinearLayout, to typed references.
 * The inflate overloads create the tree and hand its root to bind. bind finds the submit button,
 * the header, five NoImeEditText inputs and four TextInputLayout wrappers by id, then builds the
 * binding, or throws naming the first one missing. All fields are final, so a binding describes
 * exactly one inflated tree for its whole life.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

public final class DlgTillVoucherBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, typed as LinearLayout; bind's cast into this field makes a
   * LinearLayout root a precondition.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final RelativeLayout dlgHeader;

  @NonNull
  public final NoImeEditText txtAmount;

  @NonNull
  public final NoImeEditText txtDescription;

  @NonNull
  public final NoImeEditText txtID;

  @NonNull
  public final NoImeEditText txtName;

  @NonNull
  public final NoImeEditText txtPhone;

  @NonNull
  public final TextInputLayout vwDescription;

  @NonNull
  public final TextInputLayout vwID;

  @NonNull
  public final TextInputLayout vwName;

  @NonNull
  public final TextInputLayout vwPhone;

  /**
   * Private so that only bind creates instances, and only after every view argument was confirmed
   * non-null.
   */
  private DlgTillVoucherBinding(@NonNull LinearLayout rootView, @NonNull Button btnSubmit,
      @NonNull RelativeLayout dlgHeader, @NonNull NoImeEditText txtAmount,
      @NonNull NoImeEditText txtDescription, @NonNull NoImeEditText txtID,
      @NonNull NoImeEditText txtName, @NonNull NoImeEditText txtPhone,
      @NonNull TextInputLayout vwDescription, @NonNull TextInputLayout vwID,
      @NonNull TextInputLayout vwName, @NonNull TextInputLayout vwPhone) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.dlgHeader = dlgHeader;
    this.txtAmount = txtAmount;
    this.txtDescription = txtDescription;
    this.txtID = txtID;
    this.txtName = txtName;
    this.txtPhone = txtPhone;
    this.vwDescription = vwDescription;
    this.vwID = vwID;
    this.vwName = vwName;
    this.vwPhone = vwPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgTillVoucherBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the caller must add the returned root to a container,
    // or show it in a dialog, itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgTillVoucherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent with attach false lets the inflater size the root using parent's layout
    // params, while the addView below does any attaching; attachToParent true therefore needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dlg_till_voucher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgTillVoucherBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each id is stored before its lookup, so after a break, id names the first missing view in
    // the order btnSubmit, dlgHeader, txtAmount, txtDescription, txtID, txtName, txtPhone,
    // vwDescription, vwID, vwName, vwPhone.
    missingId: {
      id = R.id.btnSubmit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.dlgHeader;
      RelativeLayout dlgHeader = ViewBindings.findChildViewById(rootView, id);
      if (dlgHeader == null) {
        break missingId;
      }

      id = R.id.txtAmount;
      NoImeEditText txtAmount = ViewBindings.findChildViewById(rootView, id);
      if (txtAmount == null) {
        break missingId;
      }

      id = R.id.txtDescription;
      NoImeEditText txtDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }

      id = R.id.txtID;
      NoImeEditText txtID = ViewBindings.findChildViewById(rootView, id);
      if (txtID == null) {
        break missingId;
      }

      id = R.id.txtName;
      NoImeEditText txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtPhone;
      NoImeEditText txtPhone = ViewBindings.findChildViewById(rootView, id);
      if (txtPhone == null) {
        break missingId;
      }

      id = R.id.vwDescription;
      TextInputLayout vwDescription = ViewBindings.findChildViewById(rootView, id);
      if (vwDescription == null) {
        break missingId;
      }

      id = R.id.vwID;
      TextInputLayout vwID = ViewBindings.findChildViewById(rootView, id);
      if (vwID == null) {
        break missingId;
      }

      id = R.id.vwName;
      TextInputLayout vwName = ViewBindings.findChildViewById(rootView, id);
      if (vwName == null) {
        break missingId;
      }

      id = R.id.vwPhone;
      TextInputLayout vwPhone = ViewBindings.findChildViewById(rootView, id);
      if (vwPhone == null) {
        break missingId;
      }

      // The LinearLayout cast throws ClassCastException for a root of any other type, even after
      // all eleven lookups have succeeded.
      return new DlgTillVoucherBinding((LinearLayout) rootView, btnSubmit, dlgHeader, txtAmount,
          txtDescription, txtID, txtName, txtPhone, vwDescription, vwID, vwName, vwPhone);
    }
    // Reached only through a break; the stored id is resolved to a package:id/name string, for
    // example ending in id/vwPhone, so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
