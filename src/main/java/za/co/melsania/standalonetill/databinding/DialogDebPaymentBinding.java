/*
 * Binds the dialog_deb_payment layout to four typed child fields. The inflate overloads inflate
 * that layout and pass the root to bind, which finds each child by id and throws with the resource
 * name of the first one absent. An instance exists only when all four lookups succeed, so callers
 * can use its fields without null checks.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

public final class DialogDebPaymentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final RelativeLayout dlgHeader;

  @NonNull
  public final TextView message;

  @NonNull
  public final NoImeEditText txtAmount;

  /**
   * Stores the views bind found; it runs no checks of its own.
   */
  private DialogDebPaymentBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull RelativeLayout dlgHeader, @NonNull TextView message,
      @NonNull NoImeEditText txtAmount) {
    this.rootView = rootView;
    this.button = button;
    this.dlgHeader = dlgHeader;
    this.message = message;
    this.txtAmount = txtAmount;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Supplies a null parent, so the root is left unattached and without parent layout params.
   */
  @NonNull
  public static DialogDebPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, and the root is added before binding. A
   * later bind failure therefore leaves it attached.
   */
  @NonNull
  public static DialogDebPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_deb_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches button, dlgHeader, message and txtAmount in that order. If message and txtAmount were
   * both absent, the exception would name message alone.
   */
  @NonNull
  public static DialogDebPaymentBinding bind(@NonNull View rootView) {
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

      id = R.id.txtAmount;
      NoImeEditText txtAmount = ViewBindings.findChildViewById(rootView, id);
      if (txtAmount == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new DialogDebPaymentBinding((LinearLayout) rootView, button, dlgHeader, message,
          txtAmount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
