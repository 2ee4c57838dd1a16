/*
 * Binds the three children of the activity_loader layout, a logo image, a card and a progress bar,
 * to typed fields on a ConstraintLayout root. inflate inflates the layout detached, optionally
 * adds it to a parent, and then calls bind. bind checks the three ids in order and throws at the
 * first one missing, so a returned binding has every field set.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.standalonetill.R;

/**
 * The constructor is private, so instances come only from bind.
 */
public final class ActivityLoaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final CardView imgPowerLogo;

  @NonNull
  public final ProgressBar progressBar;

  private ActivityLoaderBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imgLogo,
      @NonNull CardView imgPowerLogo, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.imgLogo = imgLogo;
    this.imgPowerLogo = imgPowerLogo;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attach false so the layout root, not the parent, is returned. A null parent
   * combined with attachToParent true throws a NullPointerException at addView.
   */
  @NonNull
  public static ActivityLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_loader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoaderBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block with id naming the missing view; success returns
    // from inside it.
    missingId: {
      id = R.id.imgLogo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.imgPowerLogo;
      CardView imgPowerLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgPowerLogo == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout and fails with a ClassCastException
      // otherwise.
      return new ActivityLoaderBinding((ConstraintLayout) rootView, imgLogo, imgPowerLogo,
          progressBar);
    }
    // Example: if progressBar is missing, the two lookups before it pass and the message names
    // R.id.progressBar in the form package:id/progressBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
