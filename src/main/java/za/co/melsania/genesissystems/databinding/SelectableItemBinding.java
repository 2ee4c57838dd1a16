/*
 * Wraps the selectable_item layout, whose root is a single Button; inflate builds the view and
 * bind casts it, so the binding holds that one Button under two names.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import za.co.melsania.genesissystems.R;

public final class SelectableItemBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  @NonNull
  public final Button buttonSelectableItem;

  private SelectableItemBinding(@NonNull Button rootView,
      @NonNull Button buttonSelectableItem) {
    this.rootView = rootView;
    // buttonSelectableItem and rootView are the same object, so getRoot() and the public field can
    // be used interchangeably.
    this.buttonSelectableItem = buttonSelectableItem;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectableItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectableItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.selectable_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectableItemBinding bind(@NonNull View rootView) {
    // A null root fails here with the message "rootView" before any cast; a root that is not a
    // Button throws ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    Button buttonSelectableItem = (Button) rootView;

    return new SelectableItemBinding((Button) rootView, buttonSelectableItem);
  }
}
