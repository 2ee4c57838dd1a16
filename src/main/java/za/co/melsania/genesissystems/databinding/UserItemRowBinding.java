/*
 * Inflates or wraps the user_item_row layout, a card with two buttons, an image, three text views
 * and an action row, and holds each as a public final field. The inflate overloads pass the new
 * view to bind. Bind resolves the children by ID in a fixed order and throws NullPointerException
 * naming the first absent one. viewMain is the root card itself, so it and getRoot() are the same
 * object.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.R;

public final class UserItemRowBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final Button btnSelect;

  @NonNull
  public final ImageView imgThump;

  @NonNull
  public final TextView txtDesc;

  @NonNull
  public final TextView txtSub;

  @NonNull
  public final TextView txtSubEnd;

  /**
   * Filled from the root by a cast rather than by an ID lookup, so it cannot be reported missing.
   */
  @NonNull
  public final CardView viewMain;

  @NonNull
  public final LinearLayout vwAction;

  private UserItemRowBinding(@NonNull CardView rootView, @NonNull Button btnDelete,
      @NonNull Button btnSelect, @NonNull ImageView imgThump, @NonNull TextView txtDesc,
      @NonNull TextView txtSub, @NonNull TextView txtSubEnd, @NonNull CardView viewMain,
      @NonNull LinearLayout vwAction) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnSelect = btnSelect;
    this.imgThump = imgThump;
    this.txtDesc = txtDesc;
    this.txtSub = txtSub;
    this.txtSubEnd = txtSubEnd;
    this.viewMain = viewMain;
    this.vwAction = vwAction;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static UserItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params while attaching waits for the addView below, so the returned
    // root is the card itself in both cases.
    View root = inflater.inflate(R.layout.user_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserItemRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // The block ends either by returning the binding or by a break. For example, a layout lacking
    // only txtSub passes btnDelete, btnSelect, imgThump and txtDesc, then leaves with id set to
    // R.id.txtSub.
    missingId: {
      id = R.id.btnDelete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnSelect;
      Button btnSelect = ViewBindings.findChildViewById(rootView, id);
      if (btnSelect == null) {
        break missingId;
      }

      id = R.id.imgThump;
      ImageView imgThump = ViewBindings.findChildViewById(rootView, id);
      if (imgThump == null) {
        break missingId;
      }

      id = R.id.txtDesc;
      TextView txtDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtDesc == null) {
        break missingId;
      }

      id = R.id.txtSub;
      TextView txtSub = ViewBindings.findChildViewById(rootView, id);
      if (txtSub == null) {
        break missingId;
      }

      id = R.id.txtSubEnd;
      TextView txtSubEnd = ViewBindings.findChildViewById(rootView, id);
      if (txtSubEnd == null) {
        break missingId;
      }

      // This cast needs the root to be a CardView; any other type throws ClassCastException even
      // though vwAction has not been checked yet.
      CardView viewMain = (CardView) rootView;

      id = R.id.vwAction;
      LinearLayout vwAction = ViewBindings.findChildViewById(rootView, id);
      if (vwAction == null) {
        break missingId;
      }

      // Reached only when all seven looked-up children are non-null; the root is cast again for
      // rootView, giving the same object as viewMain.
      return new UserItemRowBinding((CardView) rootView, btnDelete, btnSelect, imgThump, txtDesc,
          txtSub, txtSubEnd, viewMain, vwAction);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
