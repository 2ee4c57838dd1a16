/*
 * Binds the R.layout.dialog_forgot_pwd layout to final fields: three buttons, a message TextView,
 * a NoImeEditText, its TextInputLayout and the root. inflate creates the view tree and forwards it
 * to bind. bind looks up the six children by id in declaration order and throws a
 * NullPointerException naming the first one that is missing. The root must be a LinearLayout, and
 * it is stored as both rootView and dback.
 */
package za.co.melsania.genesissystems.databinding;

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

import com.google.android.material.textfield.TextInputLayout;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.widgets.NoImeEditText;

public final class DialogForgotPwdBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAct1;

  @NonNull
  public final Button btnGenAuth;

  @NonNull
  public final Button button;

  /**
   * The same object as rootView. bind passes the cast root for this parameter instead of searching
   * for a child.
   */
  @NonNull
  public final LinearLayout dback;

  @NonNull
  public final TextView message;

  @NonNull
  public final NoImeEditText txtInput;

  @NonNull
  public final TextInputLayout vwInput;

  /**
   * Private constructor that only stores references. bind guarantees that every child argument is
   * non-null before calling it.
   */
  private DialogForgotPwdBinding(@NonNull LinearLayout rootView, @NonNull Button btnAct1,
      @NonNull Button btnGenAuth, @NonNull Button button, @NonNull LinearLayout dback,
      @NonNull TextView message, @NonNull NoImeEditText txtInput,
      @NonNull TextInputLayout vwInput) {
    this.rootView = rootView;
    this.btnAct1 = btnAct1;
    this.btnGenAuth = btnGenAuth;
    this.button = button;
    this.dback = dback;
    this.message = message;
    this.txtInput = txtInput;
    this.vwInput = vwInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogForgotPwdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogForgotPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to shape layout parameters; adding the root to it happens below.
    // attachToParent set to true therefore requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_forgot_pwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogForgotPwdBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    // Order matters for the report. If btnAct1 and btnGenAuth exist but button does not, id is
    // R.id.button at the break, and message, txtInput and vwInput are not searched.
    missingId: {
      id = R.id.btnAct1;
      Button btnAct1 = ViewBindings.findChildViewById(rootView, id);
      if (btnAct1 == null) {
        break missingId;
      }

      id = R.id.btnGenAuth;
      Button btnGenAuth = ViewBindings.findChildViewById(rootView, id);
      if (btnGenAuth == null) {
        break missingId;
      }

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

      id = R.id.txtInput;
      NoImeEditText txtInput = ViewBindings.findChildViewById(rootView, id);
      if (txtInput == null) {
        break missingId;
      }

      id = R.id.vwInput;
      TextInputLayout vwInput = ViewBindings.findChildViewById(rootView, id);
      if (vwInput == null) {
        break missingId;
      }

      // All six children were found, so the only remaining failure is the cast, which throws
      // ClassCastException if the root is not a LinearLayout.
      return new DialogForgotPwdBinding((LinearLayout) rootView, btnAct1, btnGenAuth, button,
          (LinearLayout) rootView, message, txtInput, vwInput);
    }
    // getResourceName maps the id back to its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
