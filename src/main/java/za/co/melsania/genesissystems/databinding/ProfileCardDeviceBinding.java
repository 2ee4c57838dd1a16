/*
 * Binds profile_card_device, a CardView root whose ten required children are three Buttons, two
 * TextViews, an ImageView and three LinearLayouts. The inflate methods produce the view tree, and
 * bind then looks up each child by id in a fixed order. The private constructor is reached only
 * when every lookup has found its view, so each field of a returned binding refers to a view in
 * that one tree.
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

public final class ProfileCardDeviceBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnCopy;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final Button btnEdit;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView img;

  @NonNull
  public final TextView lblAcc;

  @NonNull
  public final TextView lblName;

  /**
   * A LinearLayout inside the card; it is required by bind like the widgets, so removing it from
   * the layout breaks binding.
   */
  @NonNull
  public final LinearLayout myView;

  /**
   * Kept as a typed LinearLayout, so callers can add or remove child views through it without
   * casting.
   */
  @NonNull
  public final LinearLayout vwBody;

  /**
   * Also a LinearLayout container; all three containers are looked up after the labels and image.
   */
  @NonNull
  public final LinearLayout vwLines;

  private ProfileCardDeviceBinding(@NonNull CardView rootView, @NonNull Button btnCopy,
      @NonNull Button btnDelete, @NonNull Button btnEdit, @NonNull TextView description,
      @NonNull ImageView img, @NonNull TextView lblAcc, @NonNull TextView lblName,
      @NonNull LinearLayout myView, @NonNull LinearLayout vwBody, @NonNull LinearLayout vwLines) {
    this.rootView = rootView;
    this.btnCopy = btnCopy;
    this.btnDelete = btnDelete;
    this.btnEdit = btnEdit;
    this.description = description;
    this.img = img;
    this.lblAcc = lblAcc;
    this.lblName = lblName;
    this.myView = myView;
    this.vwBody = vwBody;
    this.vwLines = vwLines;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileCardDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached card. Nothing is attached until the caller adds getRoot() to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileCardDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for LayoutParams only. Keeping attachment false makes inflate return
    // the card, which bind needs for its CardView cast.
    View root = inflater.inflate(R.layout.profile_card_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileCardDeviceBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The ten lookups run in field order and stop at the first absent view. For example, with
    // btnDelete missing, id stays R.id.btnDelete and the lookups for btnEdit through vwLines are
    // skipped.
    missingId: {
      id = R.id.btnCopy;
      // Takes a Button, so a view with this id of another type fails with ClassCastException
      // rather than being reported as missing.
      Button btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnEdit;
      Button btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.img;
      ImageView img = ViewBindings.findChildViewById(rootView, id);
      if (img == null) {
        break missingId;
      }

      id = R.id.lblAcc;
      TextView lblAcc = ViewBindings.findChildViewById(rootView, id);
      if (lblAcc == null) {
        break missingId;
      }

      id = R.id.lblName;
      TextView lblName = ViewBindings.findChildViewById(rootView, id);
      if (lblName == null) {
        break missingId;
      }

      id = R.id.myView;
      LinearLayout myView = ViewBindings.findChildViewById(rootView, id);
      if (myView == null) {
        break missingId;
      }

      id = R.id.vwBody;
      LinearLayout vwBody = ViewBindings.findChildViewById(rootView, id);
      if (vwBody == null) {
        break missingId;
      }

      id = R.id.vwLines;
      LinearLayout vwLines = ViewBindings.findChildViewById(rootView, id);
      if (vwLines == null) {
        break missingId;
      }

      // Builds the binding only after every child was found. The CardView cast fails with
      // ClassCastException if the layout's top element is of another type.
      return new ProfileCardDeviceBinding((CardView) rootView, btnCopy, btnDelete, btnEdit,
          description, img, lblAcc, lblName, myView, vwBody, vwLines);
    }
    // Names the missing view in the message through its full resource name rather than its integer
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
