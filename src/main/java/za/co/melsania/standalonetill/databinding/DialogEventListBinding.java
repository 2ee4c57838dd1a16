/*
 * Binds the dialog_event_list layout, exposing its Button, RelativeLayout and RecyclerView as
 * final fields beside the LinearLayout root. inflate creates the root and passes it to bind. bind
 * looks up the three child ids in order and throws a NullPointerException naming the first one it
 * cannot find.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.standalonetill.R;

public final class DialogEventListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnNew;

  @NonNull
  public final RelativeLayout dlgHeader;

  @NonNull
  public final RecyclerView lstResults;

  private DialogEventListBinding(@NonNull LinearLayout rootView, @NonNull Button btnNew,
      @NonNull RelativeLayout dlgHeader, @NonNull RecyclerView lstResults) {
    this.rootView = rootView;
    this.btnNew = btnNew;
    this.dlgHeader = dlgHeader;
    this.lstResults = lstResults;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEventListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEventListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the layout root that bind casts to
    // LinearLayout; a non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.dialog_event_list, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEventListBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out here with id still holding its value. If more than one is absent,
    // btnNew is reported before dlgHeader, and dlgHeader before lstResults.
    missingId: {
      id = R.id.btnNew;
      Button btnNew = ViewBindings.findChildViewById(rootView, id);
      if (btnNew == null) {
        break missingId;
      }

      id = R.id.dlgHeader;
      RelativeLayout dlgHeader = ViewBindings.findChildViewById(rootView, id);
      if (dlgHeader == null) {
        break missingId;
      }

      id = R.id.lstResults;
      RecyclerView lstResults = ViewBindings.findChildViewById(rootView, id);
      if (lstResults == null) {
        break missingId;
      }

      // The cast fails with a ClassCastException if the layout root is not a LinearLayout.
      return new DialogEventListBinding((LinearLayout) rootView, btnNew, dlgHeader, lstResults);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
