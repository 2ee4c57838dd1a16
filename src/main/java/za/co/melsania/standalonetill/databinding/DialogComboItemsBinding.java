/*
 * Binds the dialog_combo_items layout to typed fields. The inflate overloads inflate that layout
 * and pass its root to bind, which finds four child views by id and throws on the first one it
 * cannot find. A binding is built only when all four are found, so none of its fields is ever
 * null.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.standalonetill.R;

public final class DialogComboItemsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final RelativeLayout dlgHeader;

  @NonNull
  public final ListView lstItems;

  @NonNull
  public final TextView message;

  private DialogComboItemsBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull RelativeLayout dlgHeader, @NonNull ListView lstItems, @NonNull TextView message) {
    this.rootView = rootView;
    this.button = button;
    this.dlgHeader = dlgHeader;
    this.lstItems = lstItems;
    this.message = message;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the root is neither attached nor given layout params from a parent.
   */
  @NonNull
  public static DialogComboItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, and the root is added before bind runs.
   * A bind failure therefore leaves the root inside parent.
   */
  @NonNull
  public static DialogComboItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_combo_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks run in the order button, dlgHeader, lstItems, message. If lstItems and message were
   * both absent, only lstItems would be reported.
   */
  @NonNull
  public static DialogComboItemsBinding bind(@NonNull View rootView) {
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

      id = R.id.lstItems;
      ListView lstItems = ViewBindings.findChildViewById(rootView, id);
      if (lstItems == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new DialogComboItemsBinding((LinearLayout) rootView, button, dlgHeader, lstItems,
          message);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
