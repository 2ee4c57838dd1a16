/*
 * Binds the dialog_import_headers layout: three Buttons, a RelativeLayout and a TextView, held as
 * final fields beside the LinearLayout root. bind resolves the five ids in order and builds the
 * object only if all are present. The first missing one is reported by resource name in a
 * NullPointerException. Both inflate overloads end in bind, so every instance has passed the same
 * checks.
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

public final class DialogImportHeadersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnInvoice;

  @NonNull
  public final Button btnOrder;

  @NonNull
  public final Button btnPackSale;

  @NonNull
  public final RelativeLayout dlgHeader;

  @NonNull
  public final TextView message;

  /**
   * Arguments are positional and three of them are Buttons, so their order must match the call in
   * bind or buttons would land in the wrong fields.
   */
  private DialogImportHeadersBinding(@NonNull LinearLayout rootView, @NonNull Button btnInvoice,
      @NonNull Button btnOrder, @NonNull Button btnPackSale, @NonNull RelativeLayout dlgHeader,
      @NonNull TextView message) {
    this.rootView = rootView;
    this.btnInvoice = btnInvoice;
    this.btnOrder = btnOrder;
    this.btnPackSale = btnPackSale;
    this.dlgHeader = dlgHeader;
    this.message = message;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogImportHeadersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the parent must be non-null. When it is false, a parent may still
   * be given so the root gets layout params fitted to it.
   */
  @NonNull
  public static DialogImportHeadersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_import_headers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogImportHeadersBinding bind(@NonNull View rootView) {
    int id;
    // For example, if btnPackSale and message are both absent, btnInvoice and btnOrder resolve,
    // the third lookup breaks out, and the error names btnPackSale.
    missingId: {
      id = R.id.btnInvoice;
      Button btnInvoice = ViewBindings.findChildViewById(rootView, id);
      if (btnInvoice == null) {
        break missingId;
      }

      id = R.id.btnOrder;
      Button btnOrder = ViewBindings.findChildViewById(rootView, id);
      if (btnOrder == null) {
        break missingId;
      }

      id = R.id.btnPackSale;
      Button btnPackSale = ViewBindings.findChildViewById(rootView, id);
      if (btnPackSale == null) {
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

      return new DialogImportHeadersBinding((LinearLayout) rootView, btnInvoice, btnOrder,
          btnPackSale, dlgHeader, message);
    }
    // id still holds the value of the failed lookup, so its resource name identifies the absent
    // view in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
