/*
 * Binds the dialog_query layout: a LinearLayout root, also exposed as dback, holding five Buttons,
 * an ImageView, a message TextView and a further LinearLayout. inflate produces the tree, and bind
 * checks each required child in turn. It stops at the first absent child with a
 * NullPointerException carrying that child's resource name, so callers never see a partly filled
 * binding.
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

import za.co.melsania.genesissystems.R;

public final class DialogQueryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAuto;

  @NonNull
  public final Button btnMore;

  @NonNull
  public final Button btnNo;

  @NonNull
  public final Button btnYes;

  @NonNull
  public final Button btnYesSuper;

  @NonNull
  public final LinearLayout dback;

  @NonNull
  public final ImageView imgMain;

  @NonNull
  public final TextView message;

  @NonNull
  public final LinearLayout vwBottomEnd;

  private DialogQueryBinding(@NonNull LinearLayout rootView, @NonNull Button btnAuto,
      @NonNull Button btnMore, @NonNull Button btnNo, @NonNull Button btnYes,
      @NonNull Button btnYesSuper, @NonNull LinearLayout dback, @NonNull ImageView imgMain,
      @NonNull TextView message, @NonNull LinearLayout vwBottomEnd) {
    this.rootView = rootView;
    this.btnAuto = btnAuto;
    this.btnMore = btnMore;
    this.btnNo = btnNo;
    this.btnYes = btnYes;
    this.btnYesSuper = btnYesSuper;
    this.dback = dback;
    this.imgMain = imgMain;
    this.message = message;
    this.vwBottomEnd = vwBottomEnd;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQueryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQueryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching so bind always runs on the layout's own root;
    // attaching here would make inflate return parent instead.
    View root = inflater.inflate(R.layout.dialog_query, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQueryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The five buttons are resolved first, in the order btnAuto, btnMore, btnNo, btnYes,
    // btnYesSuper, then imgMain, message and vwBottomEnd; that order decides which id an error
    // names when several are missing.
    missingId: {
      id = R.id.btnAuto;
      Button btnAuto = ViewBindings.findChildViewById(rootView, id);
      if (btnAuto == null) {
        break missingId;
      }

      id = R.id.btnMore;
      Button btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.btnNo;
      Button btnNo = ViewBindings.findChildViewById(rootView, id);
      if (btnNo == null) {
        break missingId;
      }

      id = R.id.btnYes;
      Button btnYes = ViewBindings.findChildViewById(rootView, id);
      if (btnYes == null) {
        break missingId;
      }

      id = R.id.btnYesSuper;
      Button btnYesSuper = ViewBindings.findChildViewById(rootView, id);
      if (btnYesSuper == null) {
        break missingId;
      }

      // Casting here throws ClassCastException, not the missing-view NullPointerException, if the
      // root is a ViewGroup other than LinearLayout; rootView and dback are the same object.
      LinearLayout dback = (LinearLayout) rootView;

      id = R.id.imgMain;
      ImageView imgMain = ViewBindings.findChildViewById(rootView, id);
      if (imgMain == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.vwBottomEnd;
      LinearLayout vwBottomEnd = ViewBindings.findChildViewById(rootView, id);
      if (vwBottomEnd == null) {
        break missingId;
      }

      return new DialogQueryBinding((LinearLayout) rootView, btnAuto, btnMore, btnNo, btnYes,
          btnYesSuper, dback, imgMain, message, vwBottomEnd);
    }
    // Reached only through a break, with id holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
