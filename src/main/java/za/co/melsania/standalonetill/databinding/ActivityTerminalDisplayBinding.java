/*
 * Binds the terminal display layout so the display's views can be updated through typed fields.
 * inflate builds R.layout.activity_terminal_display and passes the root to bind. bind looks up
 * every required id in order and creates the binding only if all of them are present. Otherwise it
 * throws, naming the first missing id.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.standalonetill.R;

public final class ActivityTerminalDisplayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView lblChange;

  @NonNull
  public final TextView lblTotal;

  @NonNull
  public final LinearLayout llLastItems;

  @NonNull
  public final ImageView picMain;

  @NonNull
  public final TextView txtItem1;

  @NonNull
  public final TextView txtItem2;

  @NonNull
  public final TextView txtItem3;

  @NonNull
  public final TextView txtTitle;

  /**
   * Private, so bind is the only way to get an instance, and every field has passed its null
   * check.
   */
  private ActivityTerminalDisplayBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView lblChange, @NonNull TextView lblTotal,
      @NonNull LinearLayout llLastItems, @NonNull ImageView picMain, @NonNull TextView txtItem1,
      @NonNull TextView txtItem2, @NonNull TextView txtItem3, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.lblChange = lblChange;
    this.lblTotal = lblTotal;
    this.llLastItems = llLastItems;
    this.picMain = picMain;
    this.txtItem1 = txtItem1;
    this.txtItem2 = txtItem2;
    this.txtItem3 = txtItem3;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTerminalDisplayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated detached and attached afterwards if asked. A null parent together with
   * attachToParent true cannot work, because addView is called on the parent.
   */
  @NonNull
  public static ActivityTerminalDisplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_terminal_display, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches below rootView for each id, from lblChange through txtTitle. For example, a layout
   * without txtItem3 leaves id at R.id.txtItem3, and the NullPointerException names it. The root
   * must be a RelativeLayout, because the constructor call casts it.
   */
  @NonNull
  public static ActivityTerminalDisplayBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id left in "id".
    int id;
    missingId: {
      id = R.id.lblChange;
      TextView lblChange = ViewBindings.findChildViewById(rootView, id);
      if (lblChange == null) {
        break missingId;
      }

      id = R.id.lblTotal;
      TextView lblTotal = ViewBindings.findChildViewById(rootView, id);
      if (lblTotal == null) {
        break missingId;
      }

      id = R.id.llLastItems;
      LinearLayout llLastItems = ViewBindings.findChildViewById(rootView, id);
      if (llLastItems == null) {
        break missingId;
      }

      id = R.id.picMain;
      ImageView picMain = ViewBindings.findChildViewById(rootView, id);
      if (picMain == null) {
        break missingId;
      }

      id = R.id.txtItem1;
      TextView txtItem1 = ViewBindings.findChildViewById(rootView, id);
      if (txtItem1 == null) {
        break missingId;
      }

      id = R.id.txtItem2;
      TextView txtItem2 = ViewBindings.findChildViewById(rootView, id);
      if (txtItem2 == null) {
        break missingId;
      }

      id = R.id.txtItem3;
      TextView txtItem3 = ViewBindings.findChildViewById(rootView, id);
      if (txtItem3 == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned views. The cast assumes the layout root is a
      // RelativeLayout.
      return new ActivityTerminalDisplayBinding((RelativeLayout) rootView, lblChange, lblTotal,
          llLastItems, picMain, txtItem1, txtItem2, txtItem3, txtTitle);
    }
    // The id still holds whichever lookup failed last, so the resource name reported is that
    // view's.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
