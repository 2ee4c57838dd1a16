/*
 * Wraps the dialog_yoyo_token layout, a LinearLayout root with two buttons and a message TextView,
 * so callers reach those views through final fields instead of looking each one up. Both inflate
 * overloads build the view tree and pass it to bind, which resolves every required child by ID
 * before the constructor runs. A failed lookup throws an exception naming the missing ID, so a
 * built instance never holds a null view.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.standalonetill.R;

public final class DialogYoyoTokenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final TextView message;

  private DialogYoyoTokenBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull Button buttonCancel, @NonNull TextView message) {
    this.rootView = rootView;
    this.button = button;
    this.buttonCancel = buttonCancel;
    this.message = message;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogYoyoTokenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogYoyoTokenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the inflater build the root's layout params for that
    // parent, and returns the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.dialog_yoyo_token, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogYoyoTokenBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view given to bind is not a LinearLayout.
      return new DialogYoyoTokenBinding((LinearLayout) rootView, button, buttonCancel, message);
    }
    // The lookups run in the order above, so with button present but buttonCancel absent, id still
    // holds R.id.buttonCancel and the message ends with its full package:id/buttonCancel resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
