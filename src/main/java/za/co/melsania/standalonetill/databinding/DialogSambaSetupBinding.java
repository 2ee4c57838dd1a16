/*
 * Binds the seven child views of the dialog_samba_setup layout to final fields under a
 * LinearLayout root. Inflation goes through either inflate overload into bind, which looks up a
 * button, a message TextView and five NoImeEditText fields in turn. A missing view throws with its
 * resource name; otherwise the private constructor stores them all, and getRoot returns the root.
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

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

public final class DialogSambaSetupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final TextView message;

  @NonNull
  public final NoImeEditText txtDomain;

  @NonNull
  public final NoImeEditText txtHost;

  @NonNull
  public final NoImeEditText txtPassword;

  @NonNull
  public final NoImeEditText txtShareName;

  @NonNull
  public final NoImeEditText txtUsername;

  /**
   * Reachable only from bind, so every reference passed here has already been found in the layout.
   */
  private DialogSambaSetupBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull TextView message, @NonNull NoImeEditText txtDomain, @NonNull NoImeEditText txtHost,
      @NonNull NoImeEditText txtPassword, @NonNull NoImeEditText txtShareName,
      @NonNull NoImeEditText txtUsername) {
    this.rootView = rootView;
    this.button = button;
    this.message = message;
    this.txtDomain = txtDomain;
    this.txtHost = txtHost;
    this.txtPassword = txtPassword;
    this.txtShareName = txtShareName;
    this.txtUsername = txtUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSambaSetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSambaSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so the returned view is the layout root; attaching,
    // when asked, is done separately by addView.
    View root = inflater.inflate(R.layout.dialog_samba_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSambaSetupBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its ID.
    int id;
    // Because id is overwritten just before each lookup, its value after a break is the first
    // absent view. For example, a layout lacking txtHost fails on the fourth step, with id set to
    // R.id.txtHost, even if later views are also absent.
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.txtDomain;
      NoImeEditText txtDomain = ViewBindings.findChildViewById(rootView, id);
      if (txtDomain == null) {
        break missingId;
      }

      id = R.id.txtHost;
      NoImeEditText txtHost = ViewBindings.findChildViewById(rootView, id);
      if (txtHost == null) {
        break missingId;
      }

      id = R.id.txtPassword;
      NoImeEditText txtPassword = ViewBindings.findChildViewById(rootView, id);
      if (txtPassword == null) {
        break missingId;
      }

      id = R.id.txtShareName;
      NoImeEditText txtShareName = ViewBindings.findChildViewById(rootView, id);
      if (txtShareName == null) {
        break missingId;
      }

      id = R.id.txtUsername;
      NoImeEditText txtUsername = ViewBindings.findChildViewById(rootView, id);
      if (txtUsername == null) {
        break missingId;
      }

      // All seven views were found; the root must be a LinearLayout for this cast to succeed.
      return new DialogSambaSetupBinding((LinearLayout) rootView, button, message, txtDomain,
          txtHost, txtPassword, txtShareName, txtUsername);
    }
    // The numeric ID becomes its full resource name so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
