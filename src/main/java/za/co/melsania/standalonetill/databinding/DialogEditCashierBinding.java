/*
 * Binds the dialog_edit_cashier layout to typed references: a LinearLayout root plus a Button, a
 * Spinner and two NoImeEditText children. Either inflate overload inflates the layout and hands
 * its root to bind. bind looks each child up by id and passes them to the private constructor, so
 * every instance holds four non-null children. getRoot returns the same root that bind received.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

public final class DialogEditCashierBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final Spinner spUserGroup;

  @NonNull
  public final NoImeEditText txtCode;

  @NonNull
  public final NoImeEditText txtDesc;

  private DialogEditCashierBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull Spinner spUserGroup, @NonNull NoImeEditText txtCode, @NonNull NoImeEditText txtDesc) {
    this.rootView = rootView;
    this.button = button;
    this.spUserGroup = spUserGroup;
    this.txtCode = txtCode;
    this.txtDesc = txtDesc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditCashierBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditCashierBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets parent supply the root's layout params while
    // inflate still returns the layout's own root, which bind needs; attaching happens separately
    // below.
    View root = inflater.inflate(R.layout.dialog_edit_cashier, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditCashierBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its id can be reported.
    int id;
    // Each lookup overwrites id first, so a break leaves id on the failed view: if button and
    // spUserGroup exist but txtCode does not, the message names txtCode.
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.spUserGroup;
      Spinner spUserGroup = ViewBindings.findChildViewById(rootView, id);
      if (spUserGroup == null) {
        break missingId;
      }

      id = R.id.txtCode;
      NoImeEditText txtCode = ViewBindings.findChildViewById(rootView, id);
      if (txtCode == null) {
        break missingId;
      }

      id = R.id.txtDesc;
      NoImeEditText txtDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtDesc == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root is not a LinearLayout, even after all four
      // lookups succeed.
      return new DialogEditCashierBinding((LinearLayout) rootView, button, spUserGroup, txtCode,
          txtDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
