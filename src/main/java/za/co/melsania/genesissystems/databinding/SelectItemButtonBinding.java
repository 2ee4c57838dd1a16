/*
 * Inflates or wraps the select_item_button layout and keeps direct references to its card root,
 * its button, three text views and an action row, so callers skip repeated view lookups. Both
 * inflate overloads end in bind. Bind resolves each required child by ID in a fixed order and
 * builds the binding only when all five are present. Callers then read the public final fields.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.R;

public final class SelectItemButtonBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnSelect;

  @NonNull
  public final TextView txtBody;

  @NonNull
  public final TextView txtBodyEnd;

  @NonNull
  public final TextView txtTitle;

  /**
   * Not looked up by ID: bind assigns the cast root here, so viewMain and getRoot() are one object
   * for every instance.
   */
  @NonNull
  public final CardView viewMain;

  @NonNull
  public final LinearLayout vwAction;

  private SelectItemButtonBinding(@NonNull CardView rootView, @NonNull Button btnSelect,
      @NonNull TextView txtBody, @NonNull TextView txtBodyEnd, @NonNull TextView txtTitle,
      @NonNull CardView viewMain, @NonNull LinearLayout vwAction) {
    this.rootView = rootView;
    this.btnSelect = btnSelect;
    this.txtBody = txtBody;
    this.txtBodyEnd = txtBodyEnd;
    this.txtTitle = txtTitle;
    this.viewMain = viewMain;
    this.vwAction = vwAction;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectItemButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectItemButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from parent
    // without adding the view. The addView below then attaches it only when asked, and the
    // inflated card, not the parent, goes to bind.
    View root = inflater.inflate(R.layout.select_item_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectItemButtonBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // Suppose txtBody and vwAction are both absent: txtBody is checked earlier, so the break
    // happens there with id still equal to R.id.txtBody, and that is the name reported.
    missingId: {
      id = R.id.btnSelect;
      Button btnSelect = ViewBindings.findChildViewById(rootView, id);
      if (btnSelect == null) {
        break missingId;
      }

      id = R.id.txtBody;
      TextView txtBody = ViewBindings.findChildViewById(rootView, id);
      if (txtBody == null) {
        break missingId;
      }

      id = R.id.txtBodyEnd;
      TextView txtBodyEnd = ViewBindings.findChildViewById(rootView, id);
      if (txtBodyEnd == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The root must itself be a CardView, or this cast throws ClassCastException before vwAction
      // is ever checked.
      CardView viewMain = (CardView) rootView;

      id = R.id.vwAction;
      LinearLayout vwAction = ViewBindings.findChildViewById(rootView, id);
      if (vwAction == null) {
        break missingId;
      }

      return new SelectItemButtonBinding((CardView) rootView, btnSelect, txtBody, txtBodyEnd,
          txtTitle, viewMain, vwAction);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
