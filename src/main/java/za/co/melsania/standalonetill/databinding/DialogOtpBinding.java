/*
 * Binds the dialog_otp layout, whose root is a LinearLayout, to typed fields for its three
 * buttons, its header container and the txtOTP entry field. inflate builds the tree and forwards
 * its root to bind, which resolves the five children by id and passes them to the private
 * constructor. A caller holding an instance can therefore use every field without null checks.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

public final class DialogOtpBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final Button btnGenAuth;

  public final Button btnGenerateOTP;

  public final Button button;

  public final RelativeLayout dlgHeader;

  public final NoImeEditText txtOTP;

  private DialogOtpBinding(LinearLayout rootView, Button btnGenAuth, Button btnGenerateOTP,
      Button button, RelativeLayout dlgHeader, NoImeEditText txtOTP) {
    this.rootView = rootView;
    this.btnGenAuth = btnGenAuth;
    this.btnGenerateOTP = btnGenerateOTP;
    this.button = button;
    this.dlgHeader = dlgHeader;
    this.txtOTP = txtOTP;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOtpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOtpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind receives the layout's own root; parent still
    // contributes the layout params.
    View root = inflater.inflate(R.layout.dialog_otp, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOtpBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one breaks out and is reported.
    int id;
    missingId: {
      id = R.id.btnGenAuth;
      Button btnGenAuth = ViewBindings.findChildViewById(rootView, id);
      if (btnGenAuth == null) {
        break missingId;
      }

      id = R.id.btnGenerateOTP;
      Button btnGenerateOTP = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerateOTP == null) {
        break missingId;
      }

      // The three Button lookups run in sequence. With btnGenAuth present but btnGenerateOTP
      // absent, id is left at R.id.btnGenerateOTP, and that is the name reported.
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

      id = R.id.txtOTP;
      NoImeEditText txtOTP = ViewBindings.findChildViewById(rootView, id);
      if (txtOTP == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout; a root of another class fails this cast with
      // ClassCastException, even after all five children were found.
      return new DialogOtpBinding((LinearLayout) rootView, btnGenAuth, btnGenerateOTP, button,
          dlgHeader, txtOTP);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
