/*
 * Binds the dialog_edit_combo_promotion_line layout: a LinearLayout root with a Button and two
 * NoImeEditText children. inflate produces the root and calls bind, which finds each child by id.
 * bind constructs the binding only when all three exist; otherwise it throws NullPointerException
 * naming the missing id.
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

public final class DialogEditComboPromotionLineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final NoImeEditText txtDesc;

  @NonNull
  public final NoImeEditText txtQty;

  private DialogEditComboPromotionLineBinding(@NonNull LinearLayout rootView,
      @NonNull Button button, @NonNull NoImeEditText txtDesc, @NonNull NoImeEditText txtQty) {
    this.rootView = rootView;
    this.button = button;
    this.txtDesc = txtDesc;
    this.txtQty = txtQty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditComboPromotionLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditComboPromotionLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate returns the layout's root here rather than parent because attachToRoot is false;
    // bind relies on that view being the LinearLayout root.
    View root = inflater.inflate(R.layout.dialog_edit_combo_promotion_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditComboPromotionLineBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its id can be reported.
    int id;
    // With three lookups, the break leaves id on the first absent one: if button is found but
    // txtDesc is not, txtQty is never searched and the message names txtDesc.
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

      id = R.id.txtQty;
      NoImeEditText txtQty = ViewBindings.findChildViewById(rootView, id);
      if (txtQty == null) {
        break missingId;
      }

      // Throws ClassCastException when the layout's root is not a LinearLayout.
      return new DialogEditComboPromotionLineBinding((LinearLayout) rootView, button, txtDesc,
          txtQty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
