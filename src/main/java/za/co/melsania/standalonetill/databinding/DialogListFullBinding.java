/*
 * Wraps the dialog_list_full layout in the same way as the plain list dialog binding, binding the
 * same two required views, the header and the results list, from a different layout resource. All
 * inflation runs through bind. bind yields a holder with both fields non-null or throws an
 * exception naming the missing ID, so a holder never contains nulls.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.standalonetill.R;

/**
 * Instances come only from bind because the constructor is private; the getRoot override narrows
 * the return type to LinearLayout.
 */
public final class DialogListFullBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout dlgHeader;

  @NonNull
  public final ListView lstResults;

  private DialogListFullBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout dlgHeader, @NonNull ListView lstResults) {
    this.rootView = rootView;
    this.dlgHeader = dlgHeader;
    this.lstResults = lstResults;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListFullBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListFullBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it only shapes the root's layout params here; attaching happens on
    // the next lines and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_list_full, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListFullBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out and is reported by ID.
    int id;
    missingId: {
      id = R.id.dlgHeader;
      RelativeLayout dlgHeader = ViewBindings.findChildViewById(rootView, id);
      if (dlgHeader == null) {
        break missingId;
      }

      id = R.id.lstResults;
      ListView lstResults = ViewBindings.findChildViewById(rootView, id);
      if (lstResults == null) {
        break missingId;
      }

      return new DialogListFullBinding((LinearLayout) rootView, dlgHeader, lstResults);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, with id still holding the ID of the view whose lookup failed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
