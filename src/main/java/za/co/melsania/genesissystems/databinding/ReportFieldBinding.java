/*
 * Binds report_field, a LinearLayout root with two TextViews. inflate creates the tree and passes
 * it to bind, which looks up both children and builds the instance only if both exist; otherwise
 * it throws naming the absent id.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.R;

public final class ReportFieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as a TextView, not a Button, so any click behaviour has to be set on a plain text view.
   */
  @NonNull
  public final TextView btnDelete;

  @NonNull
  public final TextView txtField;

  private ReportFieldBinding(@NonNull LinearLayout rootView, @NonNull TextView btnDelete,
      @NonNull TextView txtField) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.txtField = txtField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment stays false here so the inflated root, not parent, is what bind receives.
    View root = inflater.inflate(R.layout.report_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportFieldBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Checked first: if btnDelete is present but txtField is not, the break leaves id =
      // R.id.txtField and that name appears in the exception.
      id = R.id.btnDelete;
      TextView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.txtField;
      TextView txtField = ViewBindings.findChildViewById(rootView, id);
      if (txtField == null) {
        break missingId;
      }

      // The cast requires report_field's top element to be a LinearLayout.
      return new ReportFieldBinding((LinearLayout) rootView, btnDelete, txtField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
