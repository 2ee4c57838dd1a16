/*
 * Binds the dialog_profile_link layout to typed fields: a LinearLayout root, one button, three
 * Switch toggles, and the txtCellphone and txtEmail fields. inflate creates the views and passes
 * the root to bind, or a caller may call bind on an existing tree. Either way, bind resolves all
 * six children before calling the private constructor. Unlike the other dialogs in this package,
 * bind here does no dlgHeader lookup, so a layout without that id still binds.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

public final class DialogProfileLinkBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final Button button;

  public final Switch swtSendEMAIL;

  public final Switch swtSendSMS;

  public final Switch swtSendWhatsApp;

  public final NoImeEditText txtCellphone;

  public final NoImeEditText txtEmail;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked every
   * argument for null.
   */
  private DialogProfileLinkBinding(LinearLayout rootView, Button button, Switch swtSendEMAIL,
      Switch swtSendSMS, Switch swtSendWhatsApp, NoImeEditText txtCellphone,
      NoImeEditText txtEmail) {
    this.rootView = rootView;
    this.button = button;
    this.swtSendEMAIL = swtSendEMAIL;
    this.swtSendSMS = swtSendSMS;
    this.swtSendWhatsApp = swtSendWhatsApp;
    this.txtCellphone = txtCellphone;
    this.txtEmail = txtEmail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProfileLinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProfileLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind receives this layout's own root. When attachToParent
    // is true, parent must be non-null for the addView call that follows.
    View root = inflater.inflate(R.layout.dialog_profile_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProfileLinkBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one breaks out and is reported.
    int id;
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // The three switches are checked in this order. If swtSendSMS is missing, id holds
      // R.id.swtSendSMS when the block is left, and swtSendWhatsApp is never looked up.
      id = R.id.swtSendEMAIL;
      Switch swtSendEMAIL = ViewBindings.findChildViewById(rootView, id);
      if (swtSendEMAIL == null) {
        break missingId;
      }

      id = R.id.swtSendSMS;
      Switch swtSendSMS = ViewBindings.findChildViewById(rootView, id);
      if (swtSendSMS == null) {
        break missingId;
      }

      id = R.id.swtSendWhatsApp;
      Switch swtSendWhatsApp = ViewBindings.findChildViewById(rootView, id);
      if (swtSendWhatsApp == null) {
        break missingId;
      }

      id = R.id.txtCellphone;
      NoImeEditText txtCellphone = ViewBindings.findChildViewById(rootView, id);
      if (txtCellphone == null) {
        break missingId;
      }

      id = R.id.txtEmail;
      NoImeEditText txtEmail = ViewBindings.findChildViewById(rootView, id);
      if (txtEmail == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root class throws
      // ClassCastException here.
      return new DialogProfileLinkBinding((LinearLayout) rootView, button, swtSendEMAIL, swtSendSMS,
          swtSendWhatsApp, txtCellphone, txtEmail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
