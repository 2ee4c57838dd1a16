/*
 * Wraps the dlg_easyload layout, a LinearLayout root holding a submit button, the dlgHeader
 * RelativeLayout and three NoImeEditText fields for account, amount and reference. Callers use
 * either inflate overload, which builds the tree from the layout and passes it to bind, or call
 * bind directly on an already inflated tree. bind looks up the five children in a fixed order and
 * only constructs the instance when all are present, so no field is ever null afterwards. A
 * missing child makes bind throw with that child's resource name.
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

public final class DlgEasyloadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final RelativeLayout dlgHeader;

  /**
   * txtAccount, txtAmount and txtRef all use the NoImeEditText widget rather than a platform
   * EditText.
   */
  @NonNull
  public final NoImeEditText txtAccount;

  @NonNull
  public final NoImeEditText txtAmount;

  @NonNull
  public final NoImeEditText txtRef;

  private DlgEasyloadBinding(@NonNull LinearLayout rootView, @NonNull Button btnSubmit,
      @NonNull RelativeLayout dlgHeader, @NonNull NoImeEditText txtAccount,
      @NonNull NoImeEditText txtAmount, @NonNull NoImeEditText txtRef) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.dlgHeader = dlgHeader;
    this.txtAccount = txtAccount;
    this.txtAmount = txtAmount;
    this.txtRef = txtRef;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgEasyloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgEasyloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so the returned view is the layout root, while parent still shapes
    // its layout params; attaching happens on the next lines.
    View root = inflater.inflate(R.layout.dlg_easyload, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgEasyloadBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnSubmit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.dlgHeader;
      RelativeLayout dlgHeader = ViewBindings.findChildViewById(rootView, id);
      if (dlgHeader == null) {
        break missingId;
      }

      id = R.id.txtAccount;
      // The assignment casts the found view, so a view with this ID that is not a NoImeEditText
      // throws ClassCastException.
      NoImeEditText txtAccount = ViewBindings.findChildViewById(rootView, id);
      if (txtAccount == null) {
        break missingId;
      }

      id = R.id.txtAmount;
      NoImeEditText txtAmount = ViewBindings.findChildViewById(rootView, id);
      if (txtAmount == null) {
        break missingId;
      }

      id = R.id.txtRef;
      NoImeEditText txtRef = ViewBindings.findChildViewById(rootView, id);
      if (txtRef == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed to bind is not a LinearLayout.
      return new DlgEasyloadBinding((LinearLayout) rootView, btnSubmit, dlgHeader, txtAccount,
          txtAmount, txtRef);
    }
    // With btnSubmit, dlgHeader and txtAccount found but txtAmount missing, id still holds
    // R.id.txtAmount, so the exception reports txtAmount, never a view checked later.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
