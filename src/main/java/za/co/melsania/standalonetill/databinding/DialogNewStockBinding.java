/*
 * Binds the dialog_new_stock layout, whose root is a RelativeLayout rather than the LinearLayout
 * used by the list and menu bindings. It exposes a button, the header, a message text view, a
 * switch and three NoImeEditText inputs as final fields. Inflation goes through bind, which
 * confirms that all seven views exist and constructs the holder, or throws a NullPointerException
 * naming the first absent ID.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

public final class DialogNewStockBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final RelativeLayout dlgHeader;

  @NonNull
  public final TextView message;

  @NonNull
  public final Switch swtIncludeFam;

  /**
   * The three inputs are typed as NoImeEditText, so bind's lookups must find views of that type
   * under these IDs; a view of another type with the same ID throws ClassCastException on
   * assignment in bind.
   */
  @NonNull
  public final NoImeEditText txtCost;

  @NonNull
  public final NoImeEditText txtOnHand;

  @NonNull
  public final NoImeEditText txtPrice;

  private DialogNewStockBinding(@NonNull RelativeLayout rootView, @NonNull Button button,
      @NonNull RelativeLayout dlgHeader, @NonNull TextView message,
      @NonNull Switch swtIncludeFam, @NonNull NoImeEditText txtCost,
      @NonNull NoImeEditText txtOnHand, @NonNull NoImeEditText txtPrice) {
    this.rootView = rootView;
    this.button = button;
    this.dlgHeader = dlgHeader;
    this.message = message;
    this.swtIncludeFam = swtIncludeFam;
    this.txtCost = txtCost;
    this.txtOnHand = txtOnHand;
    this.txtPrice = txtPrice;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewStockBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates the root detached and without layout params derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewStockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false on inflate; when attachToParent is true, the next lines add the root
    // by hand, which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_new_stock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewStockBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out and is reported by ID.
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

      // A Switch is required here. If the layout lacked it, the error would name swtIncludeFam,
      // and the three inputs after it would never be checked.
      id = R.id.swtIncludeFam;
      Switch swtIncludeFam = ViewBindings.findChildViewById(rootView, id);
      if (swtIncludeFam == null) {
        break missingId;
      }

      id = R.id.txtCost;
      NoImeEditText txtCost = ViewBindings.findChildViewById(rootView, id);
      if (txtCost == null) {
        break missingId;
      }

      id = R.id.txtOnHand;
      NoImeEditText txtOnHand = ViewBindings.findChildViewById(rootView, id);
      if (txtOnHand == null) {
        break missingId;
      }

      id = R.id.txtPrice;
      NoImeEditText txtPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtPrice == null) {
        break missingId;
      }

      // The root cast is to RelativeLayout, matching getRoot; binding a root of any other type
      // throws ClassCastException before any holder exists.
      return new DialogNewStockBinding((RelativeLayout) rootView, button, dlgHeader, message,
          swtIncludeFam, txtCost, txtOnHand, txtPrice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
