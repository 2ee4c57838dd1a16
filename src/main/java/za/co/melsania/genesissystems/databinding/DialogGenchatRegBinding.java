/*
 * Binds the dialog_genchat_reg layout to typed fields so callers reach its views without their own
 * findViewById calls. Either inflate overload builds the view tree and hands it to bind. bind
 * looks up each required child by id and throws a NullPointerException naming the first one it
 * cannot find. Otherwise it passes all of them to the private constructor, so a binding exists
 * only with every field set. The object holds no state beyond these final references and stays
 * tied to the one tree it was built from.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import za.co.melsania.genesissystems.R;

public final class DialogGenchatRegBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button button;

  /**
   * Refers to the same object as the root: bind fills it by casting rootView rather than by an id
   * lookup, so changes made through dback and getRoot() act on one view.
   */
  @NonNull
  public final LinearLayout dback;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextInputEditText txtCell;

  @NonNull
  public final TextInputEditText txtName;

  private DialogGenchatRegBinding(@NonNull LinearLayout rootView, @NonNull Button btnClose,
      @NonNull Button button, @NonNull LinearLayout dback, @NonNull ImageView logo,
      @NonNull TextView message, @NonNull TextInputEditText txtCell,
      @NonNull TextInputEditText txtName) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.button = button;
    this.dback = dback;
    this.logo = logo;
    this.message = message;
    this.txtCell = txtCell;
    this.txtName = txtName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGenchatRegBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has no container to build layout parameters from, so the root's
    // layout_width and layout_height from the layout file are not applied until the view is added
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGenchatRegBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the root by hand only when asked; passing attachToParent true
    // with a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_genchat_reg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGenchatRegBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is reassigned before every lookup, so after any break it still holds the id that
      // failed, and the code after the block can name it.
      id = R.id.btnClose;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      LinearLayout dback = (LinearLayout) rootView;

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.txtCell;
      TextInputEditText txtCell = ViewBindings.findChildViewById(rootView, id);
      if (txtCell == null) {
        break missingId;
      }

      id = R.id.txtName;
      TextInputEditText txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      return new DialogGenchatRegBinding((LinearLayout) rootView, btnClose, button, dback, logo,
          message, txtCell, txtName);
    }
    // The message reads "Missing required view with ID:
    // za.co.melsania.genesissystems:id/txtCell" when txtCell is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
