/*
 * Binds the dialog_edit_cage_mst layout to typed fields for a button, two spinners and two
 * NoImeEditText views. Either inflate overload inflates that layout and passes the root to bind.
 * bind finds each child by id and throws naming the first absent one, so a binding exists only
 * when all five are present. getRoot returns the LinearLayout root those lookups ran under.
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

public final class DialogEditCageMstBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final Spinner spPrinter;

  @NonNull
  public final Spinner spType;

  @NonNull
  public final NoImeEditText txtCode;

  @NonNull
  public final NoImeEditText txtDesc;

  private DialogEditCageMstBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull Spinner spPrinter, @NonNull Spinner spType, @NonNull NoImeEditText txtCode,
      @NonNull NoImeEditText txtDesc) {
    this.rootView = rootView;
    this.button = button;
    this.spPrinter = spPrinter;
    this.spType = spType;
    this.txtCode = txtCode;
    this.txtDesc = txtDesc;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The root comes back unattached, with no parent layout params applied.
   */
  @NonNull
  public static DialogEditCageMstBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed so the inflater can build the root's layout params, while attaching is
   * left to the explicit addView. That call needs a non-null parent and happens before bind can
   * throw.
   */
  @NonNull
  public static DialogEditCageMstBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_edit_cage_mst, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run button, spPrinter, spType, txtCode, txtDesc and end at the first failure. With
   * spPrinter absent, for example, the two spinners and text fields after it are not searched.
   */
  @NonNull
  public static DialogEditCageMstBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which names it in the exception below.
    int id;
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.spPrinter;
      Spinner spPrinter = ViewBindings.findChildViewById(rootView, id);
      if (spPrinter == null) {
        break missingId;
      }

      id = R.id.spType;
      Spinner spType = ViewBindings.findChildViewById(rootView, id);
      if (spType == null) {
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

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new DialogEditCageMstBinding((LinearLayout) rootView, button, spPrinter, spType,
          txtCode, txtDesc);
    }
    // Only reached through a break, with id still holding the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
