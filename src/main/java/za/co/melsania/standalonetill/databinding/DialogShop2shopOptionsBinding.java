/*
 * Maps the dialog_shop2shop_options layout onto five final fields: four buttons and a message
 * TextView under a LinearLayout root. Either inflate overload inflates the layout and calls bind.
 * bind checks each ID in order and throws on the first one that is absent; otherwise it builds the
 * binding through the private constructor, and getRoot returns the root.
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

public final class DialogShop2shopOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnQRScan;

  @NonNull
  public final Button btnRecon;

  @NonNull
  public final Button btnTapPay;

  @NonNull
  public final Button btnTapPayIntent;

  @NonNull
  public final TextView message;

  /**
   * Private, so instances come only from bind with every view already confirmed present.
   */
  private DialogShop2shopOptionsBinding(@NonNull LinearLayout rootView, @NonNull Button btnQRScan,
      @NonNull Button btnRecon, @NonNull Button btnTapPay, @NonNull Button btnTapPayIntent,
      @NonNull TextView message) {
    this.rootView = rootView;
    this.btnQRScan = btnQRScan;
    this.btnRecon = btnRecon;
    this.btnTapPay = btnTapPay;
    this.btnTapPayIntent = btnTapPayIntent;
    this.message = message;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShop2shopOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShop2shopOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so this call returns the layout root; addView attaches it afterwards
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_shop2shop_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShop2shopOptionsBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its ID.
    int id;
    // If btnTapPay is absent, btnQRScan and btnRecon are found first, the third check breaks out
    // with id equal to R.id.btnTapPay, and btnTapPayIntent and message are never looked up.
    missingId: {
      id = R.id.btnQRScan;
      Button btnQRScan = ViewBindings.findChildViewById(rootView, id);
      if (btnQRScan == null) {
        break missingId;
      }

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

      id = R.id.btnTapPayIntent;
      Button btnTapPayIntent = ViewBindings.findChildViewById(rootView, id);
      if (btnTapPayIntent == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The root view must be a LinearLayout, or this cast throws ClassCastException.
      return new DialogShop2shopOptionsBinding((LinearLayout) rootView, btnQRScan, btnRecon,
          btnTapPay, btnTapPayIntent, message);
    }
    // Resolves the failing ID to its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
