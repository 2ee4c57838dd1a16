/*
 * Binds the news_card layout, whose root is a CardView holding two ImageViews and five TextViews.
 * inflate creates the view tree and hands it to bind. bind checks each child in a fixed order and
 * builds the instance only when all seven are present. The instance just carries the references:
 * the text and images are filled in by its callers.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.R;

public final class NewsCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Declared as an ImageView, so any tap handling is set on the image itself.
   */
  @NonNull
  public final ImageView btnAct;

  @NonNull
  public final TextView newsAuthor;

  @NonNull
  public final TextView newsCategory;

  @NonNull
  public final TextView newsDTO;

  @NonNull
  public final TextView newsDescription;

  @NonNull
  public final ImageView newsImage;

  @NonNull
  public final TextView newsTitle;

  private NewsCardBinding(@NonNull CardView rootView, @NonNull ImageView btnAct,
      @NonNull TextView newsAuthor, @NonNull TextView newsCategory, @NonNull TextView newsDTO,
      @NonNull TextView newsDescription, @NonNull ImageView newsImage,
      @NonNull TextView newsTitle) {
    this.rootView = rootView;
    this.btnAct = btnAct;
    this.newsAuthor = newsAuthor;
    this.newsCategory = newsCategory;
    this.newsDTO = newsDTO;
    this.newsDescription = newsDescription;
    this.newsImage = newsImage;
    this.newsTitle = newsTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsCardBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the card is sized by its own layout attributes until
    // it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewsCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeps attachment off during inflation so that the returned view is the card itself. When
    // attachToParent is true, the card is added to parent on the next line instead.
    View root = inflater.inflate(R.layout.news_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order, btnAct first and newsTitle last. If both newsDTO and newsImage
    // are absent, only newsDTO is reported, because the block is left at the first miss.
    missingId: {
      id = R.id.btnAct;
      ImageView btnAct = ViewBindings.findChildViewById(rootView, id);
      if (btnAct == null) {
        break missingId;
      }

      id = R.id.newsAuthor;
      TextView newsAuthor = ViewBindings.findChildViewById(rootView, id);
      if (newsAuthor == null) {
        break missingId;
      }

      id = R.id.newsCategory;
      TextView newsCategory = ViewBindings.findChildViewById(rootView, id);
      if (newsCategory == null) {
        break missingId;
      }

      id = R.id.newsDTO;
      TextView newsDTO = ViewBindings.findChildViewById(rootView, id);
      if (newsDTO == null) {
        break missingId;
      }

      id = R.id.newsDescription;
      TextView newsDescription = ViewBindings.findChildViewById(rootView, id);
      if (newsDescription == null) {
        break missingId;
      }

      id = R.id.newsImage;
      ImageView newsImage = ViewBindings.findChildViewById(rootView, id);
      if (newsImage == null) {
        break missingId;
      }

      id = R.id.newsTitle;
      TextView newsTitle = ViewBindings.findChildViewById(rootView, id);
      if (newsTitle == null) {
        break missingId;
      }

      // The root cast requires news_card's top element to be a CardView. Another type throws
      // ClassCastException even though all children were found.
      return new NewsCardBinding((CardView) rootView, btnAct, newsAuthor, newsCategory, newsDTO,
          newsDescription, newsImage, newsTitle);
    }
    // Converts the id left by the break into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
