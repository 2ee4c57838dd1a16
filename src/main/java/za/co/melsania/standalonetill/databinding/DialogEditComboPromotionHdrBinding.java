/*
 * Binds the dialog_edit_combo_promotion_hdr layout: a LinearLayout root and eleven children, made
 * up of a Button, a Spinner, two SwitchCompat toggles, six NoImeEditText fields and a
 * TextInputLayout. Both inflate overloads end in bind, which searches the root for each child id
 * in field order. bind throws NullPointerException at the first absent id, so a constructed
 * binding never has a null field. Callers read the public final fields directly and display
 * getRoot.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

public final class DialogEditComboPromotionHdrBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final Spinner spStatus;

  @NonNull
  public final SwitchCompat swtBeesStatus;

  @NonNull
  public final SwitchCompat swtCostOverride;

  @NonNull
  public final NoImeEditText txtDateFrom;

  @NonNull
  public final NoImeEditText txtDateTo;

  @NonNull
  public final NoImeEditText txtDesc;

  @NonNull
  public final NoImeEditText txtIncl;

  @NonNull
  public final NoImeEditText txtMAXQty;

  @NonNull
  public final NoImeEditText txtPROMOCOLOUR;

  /**
   * Looked up by its own id, separately from txtMAXQty, so a layout change that drops either one
   * makes bind throw.
   */
  @NonNull
  public final TextInputLayout vwMAXQty;

  /**
   * Argument order here must match the call at the end of bind; the six NoImeEditText parameters
   * share a type, so a swap would compile yet wire the wrong field.
   */
  private DialogEditComboPromotionHdrBinding(@NonNull LinearLayout rootView,
      @NonNull Button button, @NonNull Spinner spStatus, @NonNull SwitchCompat swtBeesStatus,
      @NonNull SwitchCompat swtCostOverride, @NonNull NoImeEditText txtDateFrom,
      @NonNull NoImeEditText txtDateTo, @NonNull NoImeEditText txtDesc,
      @NonNull NoImeEditText txtIncl, @NonNull NoImeEditText txtMAXQty,
      @NonNull NoImeEditText txtPROMOCOLOUR, @NonNull TextInputLayout vwMAXQty) {
    this.rootView = rootView;
    this.button = button;
    this.spStatus = spStatus;
    this.swtBeesStatus = swtBeesStatus;
    this.swtCostOverride = swtCostOverride;
    this.txtDateFrom = txtDateFrom;
    this.txtDateTo = txtDateTo;
    this.txtDesc = txtDesc;
    this.txtIncl = txtIncl;
    this.txtMAXQty = txtMAXQty;
    this.txtPROMOCOLOUR = txtPROMOCOLOUR;
    this.vwMAXQty = vwMAXQty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditComboPromotionHdrBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root receives no layout params from a container; whatever later
    // adds it to a view tree decides them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditComboPromotionHdrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_edit_combo_promotion_hdr, parent, false);
    if (attachToParent) {
      // Only reached with attachToParent true, in which case parent must be non-null; the added
      // view is the same root that bind receives.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditComboPromotionHdrBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its id can be reported.
    int id;
    // Eleven lookups run in field order, and id always holds the one just tried; e.g. with button,
    // spStatus and both switches present but txtDateFrom absent, the break leaves id at
    // txtDateFrom's id.
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.spStatus;
      Spinner spStatus = ViewBindings.findChildViewById(rootView, id);
      if (spStatus == null) {
        break missingId;
      }

      id = R.id.swtBeesStatus;
      SwitchCompat swtBeesStatus = ViewBindings.findChildViewById(rootView, id);
      if (swtBeesStatus == null) {
        break missingId;
      }

      id = R.id.swtCostOverride;
      SwitchCompat swtCostOverride = ViewBindings.findChildViewById(rootView, id);
      if (swtCostOverride == null) {
        break missingId;
      }

      id = R.id.txtDateFrom;
      NoImeEditText txtDateFrom = ViewBindings.findChildViewById(rootView, id);
      if (txtDateFrom == null) {
        break missingId;
      }

      id = R.id.txtDateTo;
      NoImeEditText txtDateTo = ViewBindings.findChildViewById(rootView, id);
      if (txtDateTo == null) {
        break missingId;
      }

      id = R.id.txtDesc;
      NoImeEditText txtDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtDesc == null) {
        break missingId;
      }

      id = R.id.txtIncl;
      NoImeEditText txtIncl = ViewBindings.findChildViewById(rootView, id);
      if (txtIncl == null) {
        break missingId;
      }

      id = R.id.txtMAXQty;
      NoImeEditText txtMAXQty = ViewBindings.findChildViewById(rootView, id);
      if (txtMAXQty == null) {
        break missingId;
      }

      id = R.id.txtPROMOCOLOUR;
      NoImeEditText txtPROMOCOLOUR = ViewBindings.findChildViewById(rootView, id);
      if (txtPROMOCOLOUR == null) {
        break missingId;
      }

      id = R.id.vwMAXQty;
      TextInputLayout vwMAXQty = ViewBindings.findChildViewById(rootView, id);
      if (vwMAXQty == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned views; the root itself must be a
      // LinearLayout or the cast throws ClassCastException.
      return new DialogEditComboPromotionHdrBinding((LinearLayout) rootView, button, spStatus,
          swtBeesStatus, swtCostOverride, txtDateFrom, txtDateTo, txtDesc, txtIncl, txtMAXQty,
          txtPROMOCOLOUR, vwMAXQty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name from getResourceName, so it ends in id/ and the
    // view's entry name rather than a raw integer.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
