/*
 * Binds select_card_grid, a CardView root holding three Buttons, a LinearLayout, a
 * ConstraintLayout, a constraint Barrier and three TextViews. Callers obtain an instance through
 * inflate or bind, and inflate ends by calling bind. bind checks all nine children in declaration
 * order and throws on the first missing one. As a result, a binding exists only for a tree that
 * contains every one of them.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.R;

public final class SelectCardGridBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btn1;

  @NonNull
  public final Button btn2;

  @NonNull
  public final Button btn3;

  @NonNull
  public final LinearLayout buttonLayout;

  /**
   * A ConstraintLayout inside the card, unlike the LinearLayout used under the same field name in
   * ProfileCardDeviceBinding, so the two bindings' myView fields are not interchangeable.
   */
  @NonNull
  public final ConstraintLayout myView;

  /**
   * A ConstraintLayout helper, not a visible widget. It still has an id in the tree, so bind
   * requires it like any other child.
   */
  @NonNull
  public final Barrier textBarrier;

  @NonNull
  public final TextView txtBody;

  @NonNull
  public final TextView txtBodyRight;

  @NonNull
  public final TextView txtTitle;

  private SelectCardGridBinding(@NonNull CardView rootView, @NonNull Button btn1,
      @NonNull Button btn2, @NonNull Button btn3, @NonNull LinearLayout buttonLayout,
      @NonNull ConstraintLayout myView, @NonNull Barrier textBarrier, @NonNull TextView txtBody,
      @NonNull TextView txtBodyRight, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.btn1 = btn1;
    this.btn2 = btn2;
    this.btn3 = btn3;
    this.buttonLayout = buttonLayout;
    this.myView = myView;
    this.textBarrier = textBarrier;
    this.txtBody = txtBody;
    this.txtBodyRight = txtBodyRight;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectCardGridBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached card whose LayoutParams come only from the layout file.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectCardGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachment off keeps the returned view equal to the card. When attachToParent
    // is true, addView on the next line attaches it.
    View root = inflater.inflate(R.layout.select_card_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectCardGridBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups go btn1, btn2, btn3, buttonLayout, myView, textBarrier, txtBody, txtBodyRight,
    // txtTitle. For example, if only textBarrier is absent, the first five succeed and the block
    // is left with id = R.id.textBarrier.
    missingId: {
      id = R.id.btn1;
      Button btn1 = ViewBindings.findChildViewById(rootView, id);
      if (btn1 == null) {
        break missingId;
      }

      id = R.id.btn2;
      Button btn2 = ViewBindings.findChildViewById(rootView, id);
      if (btn2 == null) {
        break missingId;
      }

      id = R.id.btn3;
      Button btn3 = ViewBindings.findChildViewById(rootView, id);
      if (btn3 == null) {
        break missingId;
      }

      id = R.id.buttonLayout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.myView;
      ConstraintLayout myView = ViewBindings.findChildViewById(rootView, id);
      if (myView == null) {
        break missingId;
      }

      id = R.id.textBarrier;
      // findChildViewById finds the Barrier because it is a View in the hierarchy. A view with
      // this id of another type would throw ClassCastException here rather than be reported
      // missing.
      Barrier textBarrier = ViewBindings.findChildViewById(rootView, id);
      if (textBarrier == null) {
        break missingId;
      }

      id = R.id.txtBody;
      TextView txtBody = ViewBindings.findChildViewById(rootView, id);
      if (txtBody == null) {
        break missingId;
      }

      id = R.id.txtBodyRight;
      TextView txtBodyRight = ViewBindings.findChildViewById(rootView, id);
      if (txtBodyRight == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Reached only when all nine children were found. A root that is not a CardView throws
      // ClassCastException at this cast.
      return new SelectCardGridBinding((CardView) rootView, btn1, btn2, btn3, buttonLayout, myView,
          textBarrier, txtBody, txtBodyRight, txtTitle);
    }
    // Turns the id of the first missing child into its resource name so the exception identifies
    // it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
