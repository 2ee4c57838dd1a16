/*
 * Binds the goods-received discount dialog layout to eleven typed views and its LinearLayout root.
 * Callers get an instance from inflate, which inflates the layout and optionally attaches it, or
 * from bind on a root they already inflated. bind checks each required id in order and throws on
 * the first one missing, so a returned binding always has every field set.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

/**
 * Immutable once built; only bind calls the private constructor.
 */
public final class DialogEditGrvDiscBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final Button buttonDel;

  @NonNull
  public final RelativeLayout dlgHeader;

  @NonNull
  public final TextView lblNote;

  @NonNull
  public final Spinner spCode;

  @NonNull
  public final Spinner spMethod;

  @NonNull
  public final Spinner spType;

  /**
   * This field uses the platform Switch, not SwitchCompat, so the layout must declare that class
   * for the cast in bind to succeed.
   */
  @NonNull
  public final Switch swtCosted;

  @NonNull
  public final NoImeEditText txtDiscountValue;

  @NonNull
  public final LinearLayout vwAdjustment;

  @NonNull
  public final LinearLayout vwMethod;

  /**
   * Arguments arrive already checked as non-null by bind.
   */
  private DialogEditGrvDiscBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull Button buttonDel, @NonNull RelativeLayout dlgHeader, @NonNull TextView lblNote,
      @NonNull Spinner spCode, @NonNull Spinner spMethod, @NonNull Spinner spType,
      @NonNull Switch swtCosted, @NonNull NoImeEditText txtDiscountValue,
      @NonNull LinearLayout vwAdjustment, @NonNull LinearLayout vwMethod) {
    this.rootView = rootView;
    this.button = button;
    this.buttonDel = buttonDel;
    this.dlgHeader = dlgHeader;
    this.lblNote = lblNote;
    this.spCode = spCode;
    this.spMethod = spMethod;
    this.spType = spType;
    this.swtCosted = swtCosted;
    this.txtDiscountValue = txtDiscountValue;
    this.vwAdjustment = vwAdjustment;
    this.vwMethod = vwMethod;
  }

  /**
   * Returns the same LinearLayout that was passed to bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditGrvDiscBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditGrvDiscBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent but false lets the root keep layout params from the parent while bind
    // still receives the layout's root rather than the parent.
    View root = inflater.inflate(R.layout.dialog_edit_grv_disc, parent, false);
    // A true flag with a null parent fails here with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups search the views below rootView, and rootView itself must be a LinearLayout for the
   * final cast.
   */
  @NonNull
  public static DialogEditGrvDiscBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error below.
    int id;
    // Leaving this block is the only path to the throw below; success returns from inside it.
    missingId: {
      id = R.id.button;
      // A view of a different class under this id causes a ClassCastException on assignment rather
      // than the missing-view error.
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.buttonDel;
      Button buttonDel = ViewBindings.findChildViewById(rootView, id);
      if (buttonDel == null) {
        break missingId;
      }

      id = R.id.dlgHeader;
      RelativeLayout dlgHeader = ViewBindings.findChildViewById(rootView, id);
      if (dlgHeader == null) {
        break missingId;
      }

      id = R.id.lblNote;
      TextView lblNote = ViewBindings.findChildViewById(rootView, id);
      if (lblNote == null) {
        break missingId;
      }

      id = R.id.spCode;
      Spinner spCode = ViewBindings.findChildViewById(rootView, id);
      if (spCode == null) {
        break missingId;
      }

      id = R.id.spMethod;
      Spinner spMethod = ViewBindings.findChildViewById(rootView, id);
      if (spMethod == null) {
        break missingId;
      }

      id = R.id.spType;
      Spinner spType = ViewBindings.findChildViewById(rootView, id);
      if (spType == null) {
        break missingId;
      }

      id = R.id.swtCosted;
      Switch swtCosted = ViewBindings.findChildViewById(rootView, id);
      if (swtCosted == null) {
        break missingId;
      }

      id = R.id.txtDiscountValue;
      NoImeEditText txtDiscountValue = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscountValue == null) {
        break missingId;
      }

      id = R.id.vwAdjustment;
      LinearLayout vwAdjustment = ViewBindings.findChildViewById(rootView, id);
      if (vwAdjustment == null) {
        break missingId;
      }

      id = R.id.vwMethod;
      LinearLayout vwMethod = ViewBindings.findChildViewById(rootView, id);
      if (vwMethod == null) {
        break missingId;
      }

      // Reached only after all eleven lookups returned views.
      return new DialogEditGrvDiscBinding((LinearLayout) rootView, button, buttonDel, dlgHeader,
          lblNote, spCode, spMethod, spType, swtCosted, txtDiscountValue, vwAdjustment, vwMethod);
    }
    // For example, if spMethod is absent, id was last set to R.id.spMethod, so that is the name
    // reported, and spType and later lookups never ran.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers that want to handle a bad layout must catch NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
