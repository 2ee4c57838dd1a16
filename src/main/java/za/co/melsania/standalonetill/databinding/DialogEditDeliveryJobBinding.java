/*
 * Binds the delivery-job dialog layout to 23 typed view fields plus its LinearLayout root, so
 * dialog code can reach each view without calling findViewById itself. Both inflate overloads
 * inflate the layout, attach it to the parent only if asked, and then pass the root to bind. bind
 * looks up every required id in a fixed order, starting with the button and ending with
 * vwTRACKINGLINK. If any one is absent it throws instead of returning a partial binding. The
 * object holds no state after construction.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

/**
 * Instances are immutable: the constructor is the only place fields are set, and bind is the only
 * caller of that private constructor.
 */
public final class DialogEditDeliveryJobBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot so the root cannot be reassigned; it is the same view
   * that bind received.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is non-null once the binding exists, because bind refuses to construct it
   * while any lookup returned null.
   */
  @NonNull
  public final Button button;

  @NonNull
  public final Spinner spAPI;

  /**
   * Field names drop the underscores of their ids, so this field maps to
   * R.id.txtDELIVERY_ADDRESS_1; search the layout by the id, not the field name.
   */
  @NonNull
  public final NoImeEditText txtDELIVERYADDRESS1;

  @NonNull
  public final NoImeEditText txtDELIVERYADDRESS2;

  @NonNull
  public final NoImeEditText txtDELIVERYADDRESS3;

  @NonNull
  public final NoImeEditText txtDELIVERYADDRESS4;

  @NonNull
  public final NoImeEditText txtDELIVERYDATE;

  @NonNull
  public final NoImeEditText txtDELIVERYLATITUDE;

  @NonNull
  public final NoImeEditText txtDELIVERYLONGITUDE;

  @NonNull
  public final NoImeEditText txtDELIVERYTIME;

  @NonNull
  public final NoImeEditText txtDOCNO;

  @NonNull
  public final NoImeEditText txtPICKUPADDRESS1;

  @NonNull
  public final NoImeEditText txtPICKUPADDRESS2;

  @NonNull
  public final NoImeEditText txtPICKUPADDRESS3;

  @NonNull
  public final NoImeEditText txtPICKUPADDRESS4;

  @NonNull
  public final NoImeEditText txtPICKUPLATITUDE;

  @NonNull
  public final NoImeEditText txtPICKUPLONGITUDE;

  @NonNull
  public final NoImeEditText txtTRACKINGLINK;

  @NonNull
  public final NoImeEditText txtTXTP;

  @NonNull
  public final NoImeEditText txtWAYBILLNUMBER;

  /**
   * The vw fields hold TextInputLayout wrappers, while the txt fields with the same stem hold the
   * NoImeEditText inside or beside them; both are looked up separately and both must exist.
   */
  @NonNull
  public final TextInputLayout vwDELIVERYDATE;

  @NonNull
  public final TextInputLayout vwDELIVERYTIME;

  @NonNull
  public final TextInputLayout vwTRACKINGLINK;

  /**
   * All arguments are already checked by bind, so no null checks are repeated here.
   */
  private DialogEditDeliveryJobBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull Spinner spAPI, @NonNull NoImeEditText txtDELIVERYADDRESS1,
      @NonNull NoImeEditText txtDELIVERYADDRESS2, @NonNull NoImeEditText txtDELIVERYADDRESS3,
      @NonNull NoImeEditText txtDELIVERYADDRESS4, @NonNull NoImeEditText txtDELIVERYDATE,
      @NonNull NoImeEditText txtDELIVERYLATITUDE, @NonNull NoImeEditText txtDELIVERYLONGITUDE,
      @NonNull NoImeEditText txtDELIVERYTIME, @NonNull NoImeEditText txtDOCNO,
      @NonNull NoImeEditText txtPICKUPADDRESS1, @NonNull NoImeEditText txtPICKUPADDRESS2,
      @NonNull NoImeEditText txtPICKUPADDRESS3, @NonNull NoImeEditText txtPICKUPADDRESS4,
      @NonNull NoImeEditText txtPICKUPLATITUDE, @NonNull NoImeEditText txtPICKUPLONGITUDE,
      @NonNull NoImeEditText txtTRACKINGLINK, @NonNull NoImeEditText txtTXTP,
      @NonNull NoImeEditText txtWAYBILLNUMBER, @NonNull TextInputLayout vwDELIVERYDATE,
      @NonNull TextInputLayout vwDELIVERYTIME, @NonNull TextInputLayout vwTRACKINGLINK) {
    this.rootView = rootView;
    this.button = button;
    this.spAPI = spAPI;
    this.txtDELIVERYADDRESS1 = txtDELIVERYADDRESS1;
    this.txtDELIVERYADDRESS2 = txtDELIVERYADDRESS2;
    this.txtDELIVERYADDRESS3 = txtDELIVERYADDRESS3;
    this.txtDELIVERYADDRESS4 = txtDELIVERYADDRESS4;
    this.txtDELIVERYDATE = txtDELIVERYDATE;
    this.txtDELIVERYLATITUDE = txtDELIVERYLATITUDE;
    this.txtDELIVERYLONGITUDE = txtDELIVERYLONGITUDE;
    this.txtDELIVERYTIME = txtDELIVERYTIME;
    this.txtDOCNO = txtDOCNO;
    this.txtPICKUPADDRESS1 = txtPICKUPADDRESS1;
    this.txtPICKUPADDRESS2 = txtPICKUPADDRESS2;
    this.txtPICKUPADDRESS3 = txtPICKUPADDRESS3;
    this.txtPICKUPADDRESS4 = txtPICKUPADDRESS4;
    this.txtPICKUPLATITUDE = txtPICKUPLATITUDE;
    this.txtPICKUPLONGITUDE = txtPICKUPLONGITUDE;
    this.txtTRACKINGLINK = txtTRACKINGLINK;
    this.txtTXTP = txtTXTP;
    this.txtWAYBILLNUMBER = txtWAYBILLNUMBER;
    this.vwDELIVERYDATE = vwDELIVERYDATE;
    this.vwDELIVERYTIME = vwDELIVERYTIME;
    this.vwTRACKINGLINK = vwTRACKINGLINK;
  }

  /**
   * The return type is narrowed from View to LinearLayout, so callers can use LinearLayout methods
   * on the root without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater has nothing to build layout params from, so the root's layout_
   * attributes from the XML are not applied; this suits content handed to a dialog.
   */
  @NonNull
  public static DialogEditDeliveryJobBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditDeliveryJobBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from the
    // parent, while still returning the layout's own root rather than the parent, which bind
    // needs.
    View root = inflater.inflate(R.layout.dialog_edit_delivery_job, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The view must be the root of this layout: lookups search below it, and the final cast needs a
   * LinearLayout, or a ClassCastException follows after all lookups succeed.
   */
  @NonNull
  public static DialogEditDeliveryJobBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.button;
      // The lookup's generic result is cast to the variable's type, so a view of another class
      // under this id fails with a ClassCastException here, not as a missing view.
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.spAPI;
      Spinner spAPI = ViewBindings.findChildViewById(rootView, id);
      if (spAPI == null) {
        break missingId;
      }

      id = R.id.txtDELIVERY_ADDRESS_1;
      NoImeEditText txtDELIVERYADDRESS1 = ViewBindings.findChildViewById(rootView, id);
      if (txtDELIVERYADDRESS1 == null) {
        break missingId;
      }

      id = R.id.txtDELIVERY_ADDRESS_2;
      NoImeEditText txtDELIVERYADDRESS2 = ViewBindings.findChildViewById(rootView, id);
      if (txtDELIVERYADDRESS2 == null) {
        break missingId;
      }

      id = R.id.txtDELIVERY_ADDRESS_3;
      NoImeEditText txtDELIVERYADDRESS3 = ViewBindings.findChildViewById(rootView, id);
      if (txtDELIVERYADDRESS3 == null) {
        break missingId;
      }

      id = R.id.txtDELIVERY_ADDRESS_4;
      NoImeEditText txtDELIVERYADDRESS4 = ViewBindings.findChildViewById(rootView, id);
      if (txtDELIVERYADDRESS4 == null) {
        break missingId;
      }

      id = R.id.txtDELIVERY_DATE;
      NoImeEditText txtDELIVERYDATE = ViewBindings.findChildViewById(rootView, id);
      if (txtDELIVERYDATE == null) {
        break missingId;
      }

      id = R.id.txtDELIVERY_LATITUDE;
      NoImeEditText txtDELIVERYLATITUDE = ViewBindings.findChildViewById(rootView, id);
      if (txtDELIVERYLATITUDE == null) {
        break missingId;
      }

      id = R.id.txtDELIVERY_LONGITUDE;
      NoImeEditText txtDELIVERYLONGITUDE = ViewBindings.findChildViewById(rootView, id);
      if (txtDELIVERYLONGITUDE == null) {
        break missingId;
      }

      id = R.id.txtDELIVERY_TIME;
      NoImeEditText txtDELIVERYTIME = ViewBindings.findChildViewById(rootView, id);
      if (txtDELIVERYTIME == null) {
        break missingId;
      }

      // For example, if txtDOCNO is absent, id still holds R.id.txtDOCNO when the block is left,
      // and the ten lookups after it never run.
      id = R.id.txtDOCNO;
      NoImeEditText txtDOCNO = ViewBindings.findChildViewById(rootView, id);
      if (txtDOCNO == null) {
        break missingId;
      }

      id = R.id.txtPICKUP_ADDRESS_1;
      NoImeEditText txtPICKUPADDRESS1 = ViewBindings.findChildViewById(rootView, id);
      if (txtPICKUPADDRESS1 == null) {
        break missingId;
      }

      id = R.id.txtPICKUP_ADDRESS_2;
      NoImeEditText txtPICKUPADDRESS2 = ViewBindings.findChildViewById(rootView, id);
      if (txtPICKUPADDRESS2 == null) {
        break missingId;
      }

      id = R.id.txtPICKUP_ADDRESS_3;
      NoImeEditText txtPICKUPADDRESS3 = ViewBindings.findChildViewById(rootView, id);
      if (txtPICKUPADDRESS3 == null) {
        break missingId;
      }

      id = R.id.txtPICKUP_ADDRESS_4;
      NoImeEditText txtPICKUPADDRESS4 = ViewBindings.findChildViewById(rootView, id);
      if (txtPICKUPADDRESS4 == null) {
        break missingId;
      }

      id = R.id.txtPICKUP_LATITUDE;
      NoImeEditText txtPICKUPLATITUDE = ViewBindings.findChildViewById(rootView, id);
      if (txtPICKUPLATITUDE == null) {
        break missingId;
      }

      id = R.id.txtPICKUP_LONGITUDE;
      NoImeEditText txtPICKUPLONGITUDE = ViewBindings.findChildViewById(rootView, id);
      if (txtPICKUPLONGITUDE == null) {
        break missingId;
      }

      id = R.id.txtTRACKING_LINK;
      NoImeEditText txtTRACKINGLINK = ViewBindings.findChildViewById(rootView, id);
      if (txtTRACKINGLINK == null) {
        break missingId;
      }

      id = R.id.txtTXTP;
      NoImeEditText txtTXTP = ViewBindings.findChildViewById(rootView, id);
      if (txtTXTP == null) {
        break missingId;
      }

      id = R.id.txtWAYBILLNUMBER;
      NoImeEditText txtWAYBILLNUMBER = ViewBindings.findChildViewById(rootView, id);
      if (txtWAYBILLNUMBER == null) {
        break missingId;
      }

      id = R.id.vwDELIVERY_DATE;
      TextInputLayout vwDELIVERYDATE = ViewBindings.findChildViewById(rootView, id);
      if (vwDELIVERYDATE == null) {
        break missingId;
      }

      id = R.id.vwDELIVERY_TIME;
      TextInputLayout vwDELIVERYTIME = ViewBindings.findChildViewById(rootView, id);
      if (vwDELIVERYTIME == null) {
        break missingId;
      }

      id = R.id.vwTRACKING_LINK;
      TextInputLayout vwTRACKINGLINK = ViewBindings.findChildViewById(rootView, id);
      if (vwTRACKINGLINK == null) {
        break missingId;
      }

      // Reached only when all 23 lookups succeeded.
      return new DialogEditDeliveryJobBinding((LinearLayout) rootView, button, spAPI,
          txtDELIVERYADDRESS1, txtDELIVERYADDRESS2, txtDELIVERYADDRESS3, txtDELIVERYADDRESS4,
          txtDELIVERYDATE, txtDELIVERYLATITUDE, txtDELIVERYLONGITUDE, txtDELIVERYTIME, txtDOCNO,
          txtPICKUPADDRESS1, txtPICKUPADDRESS2, txtPICKUPADDRESS3, txtPICKUPADDRESS4,
          txtPICKUPLATITUDE, txtPICKUPLONGITUDE, txtTRACKINGLINK, txtTXTP, txtWAYBILLNUMBER,
          vwDELIVERYDATE, vwDELIVERYTIME, vwTRACKINGLINK);
    }
    // getResourceName gives the full name, for example za.co.melsania.standalonetill:id/spAPI,
    // so the message names the exact id the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown although nothing was dereferenced, so callers that guard
    // against a broken layout must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
