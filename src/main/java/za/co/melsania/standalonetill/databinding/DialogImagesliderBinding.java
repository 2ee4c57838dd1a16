/*
 * Binds the dialog_imageslider layout, giving callers its RelativeLayout and ViewPager as final
 * fields beside the LinearLayout root. inflate produces the root and hands it to bind. bind
 * resolves both child ids and throws a NullPointerException naming the first one absent.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import za.co.melsania.standalonetill.R;

public final class DialogImagesliderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout dlgHeader;

  @NonNull
  public final ViewPager viewPage;

  private DialogImagesliderBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout dlgHeader, @NonNull ViewPager viewPage) {
    this.rootView = rootView;
    this.dlgHeader = dlgHeader;
    this.viewPage = viewPage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogImagesliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogImagesliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root, which bind needs. A null parent
    // with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.dialog_imageslider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogImagesliderBinding bind(@NonNull View rootView) {
    int id;
    // dlgHeader is checked before viewPage, so with both absent only dlgHeader is reported.
    missingId: {
      id = R.id.dlgHeader;
      RelativeLayout dlgHeader = ViewBindings.findChildViewById(rootView, id);
      if (dlgHeader == null) {
        break missingId;
      }

      id = R.id.viewPage;
      ViewPager viewPage = ViewBindings.findChildViewById(rootView, id);
      if (viewPage == null) {
        break missingId;
      }

      // Reached only after both lookups succeed; a root that is not a LinearLayout fails this
      // cast.
      return new DialogImagesliderBinding((LinearLayout) rootView, dlgHeader, viewPage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
