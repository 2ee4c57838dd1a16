/*
 * Binds presentation_layout, a LinearLayout root holding one ImageView and two TextViews. Callers
 * go through inflate, which delegates to bind, or call bind on an already inflated root. bind
 * resolves the three children in turn and throws if any is missing, so a returned instance always
 * holds three non-null views.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.R;

public final class PresentationLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivPresentationImage;

  @NonNull
  public final TextView tvPresentationContent;

  @NonNull
  public final TextView tvPresentationTitle;

  private PresentationLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivPresentationImage, @NonNull TextView tvPresentationContent,
      @NonNull TextView tvPresentationTitle) {
    this.rootView = rootView;
    this.ivPresentationImage = ivPresentationImage;
    this.tvPresentationContent = tvPresentationContent;
    this.tvPresentationTitle = tvPresentationTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the tree detached and without parent LayoutParams, so the caller must add getRoot()
    // to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the return value equal to the inflated root. Attaching is done
    // separately so that bind receives this layout and not the parent.
    View root = inflater.inflate(R.layout.presentation_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The resource ids use underscores, such as iv_presentation_image, while the fields are
      // camel case. Renaming an id in the layout therefore changes both the R.id name here and the
      // field name.
      id = R.id.iv_presentation_image;
      ImageView ivPresentationImage = ViewBindings.findChildViewById(rootView, id);
      if (ivPresentationImage == null) {
        break missingId;
      }

      id = R.id.tv_presentation_content;
      TextView tvPresentationContent = ViewBindings.findChildViewById(rootView, id);
      if (tvPresentationContent == null) {
        break missingId;
      }

      id = R.id.tv_presentation_title;
      TextView tvPresentationTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPresentationTitle == null) {
        break missingId;
      }

      // Runs only if all three lookups succeeded. A root that is not a LinearLayout throws
      // ClassCastException at this cast.
      return new PresentationLayoutBinding((LinearLayout) rootView, ivPresentationImage,
          tvPresentationContent, tvPresentationTitle);
    }
    // Resolves the last id tried, which is the first one missing, into a readable name for the
    // error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
