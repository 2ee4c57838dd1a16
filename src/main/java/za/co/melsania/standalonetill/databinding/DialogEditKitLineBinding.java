/*
 * Binds the kit-line edit dialog layout to a button, four NoImeEditText fields and its
 * LinearLayout root. inflate produces the root and hands it to bind. bind finds each view by id in
 * order and throws, naming the first missing id, before any binding is built.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

/**
 * Every public field is non-null and final once constructed.
 */
public final class DialogEditKitLineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final NoImeEditText txtDesc;

  @NonNull
  public final NoImeEditText txtIncl;

  @NonNull
  public final NoImeEditText txtQty;

  @NonNull
  public final NoImeEditText txtUnits;

  /**
   * Only bind calls this, after checking every argument.
   */
  private DialogEditKitLineBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull NoImeEditText txtDesc, @NonNull NoImeEditText txtIncl,
      @NonNull NoImeEditText txtQty, @NonNull NoImeEditText txtUnits) {
    this.rootView = rootView;
    this.button = button;
    this.txtDesc = txtDesc;
    this.txtIncl = txtIncl;
    this.txtQty = txtQty;
    this.txtUnits = txtUnits;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditKitLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditKitLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is done separately below, so the layout's
    // root, not the parent, is what reaches bind.
    View root = inflater.inflate(R.layout.dialog_edit_kit_line, parent, false);
    // attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout whose descendants carry all five ids; otherwise this method
   * throws.
   */
  @NonNull
  public static DialogEditKitLineBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error below.
    int id;
    // For example, if txtQty is absent, id holds R.id.txtQty when the block is left, and txtUnits
    // is never looked up.
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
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

      id = R.id.txtQty;
      NoImeEditText txtQty = ViewBindings.findChildViewById(rootView, id);
      if (txtQty == null) {
        break missingId;
      }

      id = R.id.txtUnits;
      NoImeEditText txtUnits = ViewBindings.findChildViewById(rootView, id);
      if (txtUnits == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded.
      return new DialogEditKitLineBinding((LinearLayout) rootView, button, txtDesc, txtIncl, txtQty,
          txtUnits);
    }
    // The full resource name identifies the exact id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
