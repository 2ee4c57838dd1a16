/*
 * Binds the three buttons and the message text of the dialog_addpay_options layout, whose root is
 * a LinearLayout. bind looks them up in the order btnQRScan, btnRecon, btnTapPay, message. It
 * stops at the first one absent and throws a NullPointerException naming it. When all four exist,
 * they go to the private constructor together with the root. The inflate overloads only create the
 * view tree and delegate to bind.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.standalonetill.R;

public final class DialogAddpayOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnQRScan;

  @NonNull
  public final Button btnRecon;

  @NonNull
  public final Button btnTapPay;

  /**
   * Found through R.id.message, which the cashback dialog layout also uses. Each binding searches
   * only under its own root, so the two never share this view.
   */
  @NonNull
  public final TextView message;

  private DialogAddpayOptionsBinding(@NonNull LinearLayout rootView, @NonNull Button btnQRScan,
      @NonNull Button btnRecon, @NonNull Button btnTapPay, @NonNull TextView message) {
    this.rootView = rootView;
    this.btnQRScan = btnQRScan;
    this.btnRecon = btnRecon;
    this.btnTapPay = btnTapPay;
    this.message = message;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddpayOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddpayOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout parameters only; the view is added to it on the next
    // line just when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_addpay_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddpayOptionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      id = R.id.btnQRScan;
      Button btnQRScan = ViewBindings.findChildViewById(rootView, id);
      if (btnQRScan == null) {
        break missingId;
      }

      // For example, a layout with btnQRScan and btnTapPay but no btnRecon breaks here with id set
      // to R.id.btnRecon. btnTapPay and message are never sought.
      id = R.id.btnRecon;
      Button btnRecon = ViewBindings.findChildViewById(rootView, id);
      if (btnRecon == null) {
        break missingId;
      }

      id = R.id.btnTapPay;
      Button btnTapPay = ViewBindings.findChildViewById(rootView, id);
      if (btnTapPay == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed. The cast still throws ClassCastException if
      // the root is not a LinearLayout.
      return new DialogAddpayOptionsBinding((LinearLayout) rootView, btnQRScan, btnRecon, btnTapPay,
          message);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
