/*
 * Binds the dialog_loader layout, whose root is a ConstraintLayout, to typed fields: an
 * ImageButton, a GifImageView from the pl.droidsonroids.gif library, a LinearLayout, a ProgressBar
 * and a TextView. inflate creates the tree, and bind resolves each child by id in a fixed order.
 * It throws a NullPointerException naming the first absent child. The root is exposed both through
 * getRoot() and through the vwBody field.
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

public final class DialogLoaderBinding implements ViewBinding {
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

  /**
   * Same object as the root returned by getRoot(); bind assigns it by casting rootView, not by
   * looking it up.
   */
  @NonNull
  public final ConstraintLayout vwBody;

  private DialogLoaderBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnClose,
      @NonNull GifImageView imgGif, @NonNull LinearLayout pro, @NonNull ProgressBar progressBar,
      @NonNull TextView tvStatusMessage, @NonNull ConstraintLayout vwBody) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.imgGif = imgGif;
    this.pro = pro;
    this.progressBar = progressBar;
    this.tvStatusMessage = tvStatusMessage;
    this.vwBody = vwBody;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the returned root has no parent, and the
    // caller must add it to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here, so the inflater uses parent only for layout parameters;
    // the root is added to parent afterwards only on request.
    View root = inflater.inflate(R.layout.dialog_loader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Ids are checked in the order btnClose, imgGif, pro, progressBar, tvStatusMessage; if pro
      // and tvStatusMessage were both absent, the exception would name pro.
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

      // Unlike the LinearLayout-rooted bindings, the root cast comes after all lookups, so a
      // missing child is reported before a ViewGroup root of the wrong type raises
      // ClassCastException.
      ConstraintLayout vwBody = (ConstraintLayout) rootView;

      return new DialogLoaderBinding((ConstraintLayout) rootView, btnClose, imgGif, pro, progressBar,
          tvStatusMessage, vwBody);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
