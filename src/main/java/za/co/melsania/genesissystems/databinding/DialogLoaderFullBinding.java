/*
 * Binds the dialog_loader_full layout: a ConstraintLayout root plus an ImageButton, a
 * GifImageView, a LinearLayout, a ProgressBar and a TextView. It has no field that aliases the
 * root, so the root is reached only through getRoot(). inflate builds the tree, and bind resolves
 * the five children, throwing a NullPointerException for the first one missing.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.droidsonroids.gif.GifImageView;

import za.co.melsania.genesissystems.R;

public final class DialogLoaderFullBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final GifImageView imgGif;

  @NonNull
  public final LinearLayout pro;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvStatusMessage;

  private DialogLoaderFullBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnClose, @NonNull GifImageView imgGif, @NonNull LinearLayout pro,
      @NonNull ProgressBar progressBar, @NonNull TextView tvStatusMessage) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.imgGif = imgGif;
    this.pro = pro;
    this.progressBar = progressBar;
    this.tvStatusMessage = tvStatusMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoaderFullBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root comes back detached, and the layout
    // parameters of its top element are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoaderFullBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view the layout's own root; with attachment
    // the inflater would return parent, and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.dialog_loader_full, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoaderFullBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Five required ids are checked in the order btnClose, imgGif, pro, progressBar,
    // tvStatusMessage; if imgGif and pro were both absent, the message would name imgGif.
    missingId: {
      id = R.id.btnClose;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.imgGif;
      GifImageView imgGif = ViewBindings.findChildViewById(rootView, id);
      if (imgGif == null) {
        break missingId;
      }

      id = R.id.pro;
      LinearLayout pro = ViewBindings.findChildViewById(rootView, id);
      if (pro == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvStatusMessage;
      TextView tvStatusMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusMessage == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup has succeeded; a ViewGroup root of another
      // type passes the lookups and then fails with ClassCastException.
      return new DialogLoaderFullBinding((ConstraintLayout) rootView, btnClose, imgGif, pro,
          progressBar, tvStatusMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
