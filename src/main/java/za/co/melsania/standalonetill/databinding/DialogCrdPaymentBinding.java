/*
 * Maps the dialog_crd_payment layout onto typed fields for ten child views, among them two
 * spinners, four NoImeEditText fields and the vwBank container. Callers get an instance from
 * either inflate overload, which inflates the layout and delegates to bind, or call bind on a root
 * they already hold. bind stops at the first id it cannot find and throws with that view's
 * resource name. A constructed binding therefore holds a view for every field, and getRoot returns
 * the LinearLayout the lookups ran against.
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

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

/**
 * Final, with a private constructor, so bind is the only place an instance is created.
 */
public final class DialogCrdPaymentBinding implements ViewBinding {
  /**
   * The view bind was given, cast to LinearLayout; the lookups for all other fields ran beneath
   * it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final RelativeLayout dlgHeader;

  @NonNull
  public final TextView message;

  @NonNull
  public final Spinner spBank;

  @NonNull
  public final Spinner spType;

  @NonNull
  public final NoImeEditText txtAmount;

  @NonNull
  public final NoImeEditText txtDetails;

  @NonNull
  public final NoImeEditText txtRef;

  @NonNull
  public final NoImeEditText txtTranDate;

  @NonNull
  public final LinearLayout vwBank;

  /**
   * Assigns each field once; the values are the non-null results of bind's lookups.
   */
  private DialogCrdPaymentBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull RelativeLayout dlgHeader, @NonNull TextView message, @NonNull Spinner spBank,
      @NonNull Spinner spType, @NonNull NoImeEditText txtAmount,
      @NonNull NoImeEditText txtDetails, @NonNull NoImeEditText txtRef,
      @NonNull NoImeEditText txtTranDate, @NonNull LinearLayout vwBank) {
    this.rootView = rootView;
    this.button = button;
    this.dlgHeader = dlgHeader;
    this.message = message;
    this.spBank = spBank;
    this.spType = spType;
    this.txtAmount = txtAmount;
    this.txtDetails = txtDetails;
    this.txtRef = txtRef;
    this.txtTranDate = txtTranDate;
    this.vwBank = vwBank;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attaching, leaving the caller to place the returned root.
   */
  @NonNull
  public static DialogCrdPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used for layout params even though inflation never attaches. Attaching happens
   * by addView only when attachToParent is true, which needs a non-null parent, and it happens
   * before bind can throw.
   */
  @NonNull
  public static DialogCrdPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_crd_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups follow field declaration order and stop at the first failure. For example, if spType
   * is absent while txtAmount is present, the exception names spType and txtAmount is never looked
   * up.
   */
  @NonNull
  public static DialogCrdPaymentBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which names it in the exception below.
    int id;
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.dlgHeader;
      RelativeLayout dlgHeader = ViewBindings.findChildViewById(rootView, id);
      if (dlgHeader == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.spBank;
      Spinner spBank = ViewBindings.findChildViewById(rootView, id);
      if (spBank == null) {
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

      id = R.id.txtRef;
      NoImeEditText txtRef = ViewBindings.findChildViewById(rootView, id);
      if (txtRef == null) {
        break missingId;
      }

      id = R.id.txtTranDate;
      NoImeEditText txtTranDate = ViewBindings.findChildViewById(rootView, id);
      if (txtTranDate == null) {
        break missingId;
      }

      id = R.id.vwBank;
      LinearLayout vwBank = ViewBindings.findChildViewById(rootView, id);
      if (vwBank == null) {
        break missingId;
      }

      // Succeeds only for a LinearLayout root; any other root type throws ClassCastException after
      // every lookup has passed.
      return new DialogCrdPaymentBinding((LinearLayout) rootView, button, dlgHeader, message,
          spBank, spType, txtAmount, txtDetails, txtRef, txtTranDate, vwBank);
    }
    // Only a break reaches this line, with id holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
