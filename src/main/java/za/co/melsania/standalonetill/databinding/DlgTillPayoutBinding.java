/*
 * Binds the views of layout dlg_till_payout to typed references. inflate builds the view tree and
 * passes its root to bind. bind looks up each required child by id and either returns a binding
 * holding all of them or throws, naming the first one it could not find. After construction
 * nothing changes: callers reach the root through getRoot and each child through its public final
 * field.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

public final class DlgTillPayoutBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot, which returns it typed as LinearLayout; the cast
   * in bind makes that type a precondition of binding.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final RelativeLayout dlgHeader;

  @NonNull
  public final TextView lblPayout;

  @NonNull
  public final Spinner spType;

  @NonNull
  public final NoImeEditText txtAmount;

  @NonNull
  public final NoImeEditText txtDetails;

  @NonNull
  public final NoImeEditText txtPayee;

  @NonNull
  public final NoImeEditText txtRef;

  @NonNull
  public final TextInputLayout vwPayee;

  /**
   * Private so that instances come only from bind, which has already checked that every argument
   * was found and is non-null.
   */
  private DlgTillPayoutBinding(@NonNull LinearLayout rootView, @NonNull Button btnSubmit,
      @NonNull RelativeLayout dlgHeader, @NonNull TextView lblPayout, @NonNull Spinner spType,
      @NonNull NoImeEditText txtAmount, @NonNull NoImeEditText txtDetails,
      @NonNull NoImeEditText txtPayee, @NonNull NoImeEditText txtRef,
      @NonNull TextInputLayout vwPayee) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.dlgHeader = dlgHeader;
    this.lblPayout = lblPayout;
    this.spType = spType;
    this.txtAmount = txtAmount;
    this.txtDetails = txtDetails;
    this.txtPayee = txtPayee;
    this.txtRef = txtRef;
    this.vwPayee = vwPayee;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgTillPayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgTillPayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attach false lets the inflater build layout params for the root
    // from parent, leaving attachment to the explicit addView below; attachToParent true therefore
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.dlg_till_payout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgTillPayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before the lookup, so a break leaves id holding the first missing
    // view, checked in the order btnSubmit, dlgHeader, lblPayout, spType, txtAmount, txtDetails,
    // txtPayee, txtRef, vwPayee.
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

      id = R.id.lblPayout;
      TextView lblPayout = ViewBindings.findChildViewById(rootView, id);
      if (lblPayout == null) {
        break missingId;
      }

      id = R.id.spType;
      Spinner spType = ViewBindings.findChildViewById(rootView, id);
      if (spType == null) {
        break missingId;
      }

      id = R.id.txtAmount;
      NoImeEditText txtAmount = ViewBindings.findChildViewById(rootView, id);
      if (txtAmount == null) {
        break missingId;
      }

      id = R.id.txtDetails;
      NoImeEditText txtDetails = ViewBindings.findChildViewById(rootView, id);
      if (txtDetails == null) {
        break missingId;
      }

      id = R.id.txtPayee;
      NoImeEditText txtPayee = ViewBindings.findChildViewById(rootView, id);
      if (txtPayee == null) {
        break missingId;
      }

      id = R.id.txtRef;
      NoImeEditText txtRef = ViewBindings.findChildViewById(rootView, id);
      if (txtRef == null) {
        break missingId;
      }

      id = R.id.vwPayee;
      TextInputLayout vwPayee = ViewBindings.findChildViewById(rootView, id);
      if (vwPayee == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other view type fails here with
      // ClassCastException even when every child was found.
      return new DlgTillPayoutBinding((LinearLayout) rootView, btnSubmit, dlgHeader, lblPayout,
          spType, txtAmount, txtDetails, txtPayee, txtRef, vwPayee);
    }
    // Reached only by a break; the int id becomes its full resource name, in the form
    // package:id/name, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
