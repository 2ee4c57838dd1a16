/*
 * Inflates or wraps the stats_item layout, a card holding three text views, and keeps them as
 * public final fields. Inflate attaches the view to a parent only when asked, then calls bind.
 * Bind resolves txtBody, txtSubText and txtTitle in that order and stops at the first one it
 * cannot find.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.R;

public final class StatsItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView txtBody;

  @NonNull
  public final TextView txtSubText;

  @NonNull
  public final TextView txtTitle;

  private StatsItemBinding(@NonNull CardView rootView, @NonNull TextView txtBody,
      @NonNull TextView txtSubText, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.txtBody = txtBody;
    this.txtSubText = txtSubText;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only guides layout params here, and attaching happens below. Because attach is
    // false, inflate returns the inflated card itself, so bind always gets the card and never the
    // parent.
    View root = inflater.inflate(R.layout.stats_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // The return inside is the only way past this block on success; any break falls through to the
    // lines after it, which turn the stored id into the exception message.
    missingId: {
      id = R.id.txtBody;
      TextView txtBody = ViewBindings.findChildViewById(rootView, id);
      if (txtBody == null) {
        break missingId;
      }

      id = R.id.txtSubText;
      TextView txtSubText = ViewBindings.findChildViewById(rootView, id);
      if (txtSubText == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The root must be a CardView for this cast to succeed; otherwise a ClassCastException is
      // thrown instead of the missing-view NullPointerException.
      return new StatsItemBinding((CardView) rootView, txtBody, txtSubText, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
