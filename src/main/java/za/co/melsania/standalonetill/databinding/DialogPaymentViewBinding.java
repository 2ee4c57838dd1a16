/*
 * Wraps the dialog_payment_view layout, a LinearLayout root holding a btnYes button, a dlgHeader
 * container and a message TextView, in typed fields. inflate creates the views and hands the root
 * to bind. bind resolves the three children and builds the instance through the private
 * constructor, so all three fields are set whenever an instance is returned.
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

import za.co.melsania.standalonetill.R;

public final class DialogPaymentViewBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final Button btnYes;

  public final RelativeLayout dlgHeader;

  public final TextView message;

  private DialogPaymentViewBinding(LinearLayout rootView, Button btnYes,
      RelativeLayout dlgHeader, TextView message) {
    this.rootView = rootView;
    this.btnYes = btnYes;
    this.dlgHeader = dlgHeader;
    this.message = message;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPaymentViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPaymentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that bind sees the layout's root rather than the parent; parent still
    // shapes the root's layout params.
    View root = inflater.inflate(R.layout.dialog_payment_view, parent, false);
    if (attachToParent) {
      // parent must be non-null here; a null parent with attachToParent true throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPaymentViewBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one breaks out and is reported.
    int id;
    missingId: {
      id = R.id.btnYes;
      Button btnYes = ViewBindings.findChildViewById(rootView, id);
      if (btnYes == null) {
        break missingId;
      }

      id = R.id.dlgHeader;
      RelativeLayout dlgHeader = ViewBindings.findChildViewById(rootView, id);
      if (dlgHeader == null) {
        break missingId;
      }

      // This is the last lookup. If btnYes and dlgHeader exist but message does not, id stays at
      // R.id.message and that name is reported.
      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      return new DialogPaymentViewBinding((LinearLayout) rootView, btnYes, dlgHeader, message);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
