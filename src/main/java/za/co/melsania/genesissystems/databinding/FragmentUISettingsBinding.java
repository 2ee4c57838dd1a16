/*
 * Binds the fragment_u_i_settings layout: inflate builds the view tree, and bind finds each
 * required child by id and passes it to the private constructor. The binding then exposes those
 * children as final fields. A missing child makes bind throw with the id's name, so a returned
 * binding has every field set.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

import za.co.melsania.genesissystems.R;

public final class FragmentUISettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnOkBehavior;

  @NonNull
  public final Button btnOkDevice;

  @NonNull
  public final Button btnOkParam;

  @NonNull
  public final Button btnReset;

  @NonNull
  public final LinearLayout pageTop;

  @NonNull
  public final FlexboxLayout row1;

  @NonNull
  public final LinearLayout vwAppPermissions;

  /**
   * Four Button parameters sit side by side, so their order must match the call in bind or the
   * buttons would be wired to the wrong fields without a compile error.
   */
  private FragmentUISettingsBinding(@NonNull RelativeLayout rootView, @NonNull Button btnOkBehavior,
      @NonNull Button btnOkDevice, @NonNull Button btnOkParam, @NonNull Button btnReset,
      @NonNull LinearLayout pageTop, @NonNull FlexboxLayout row1,
      @NonNull LinearLayout vwAppPermissions) {
    this.rootView = rootView;
    this.btnOkBehavior = btnOkBehavior;
    this.btnOkDevice = btnOkDevice;
    this.btnOkParam = btnOkParam;
    this.btnReset = btnReset;
    this.pageTop = pageTop;
    this.row1 = row1;
    this.vwAppPermissions = vwAppPermissions;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUISettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUISettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, so bind gets the layout's own root instead of the parent.
    View root = inflater.inflate(R.layout.fragment_u_i_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUISettingsBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Ids keep the layout's underscored spelling, as in btnOk_Behavior and btnOk_Device, while
      // btnOkParam has none; the fields drop the underscore.
      id = R.id.btnOk_Behavior;
      Button btnOkBehavior = ViewBindings.findChildViewById(rootView, id);
      if (btnOkBehavior == null) {
        break missingId;
      }

      id = R.id.btnOk_Device;
      Button btnOkDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnOkDevice == null) {
        break missingId;
      }

      id = R.id.btnOkParam;
      Button btnOkParam = ViewBindings.findChildViewById(rootView, id);
      if (btnOkParam == null) {
        break missingId;
      }

      id = R.id.btnReset;
      Button btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.pageTop;
      LinearLayout pageTop = ViewBindings.findChildViewById(rootView, id);
      if (pageTop == null) {
        break missingId;
      }

      id = R.id.row1;
      FlexboxLayout row1 = ViewBindings.findChildViewById(rootView, id);
      if (row1 == null) {
        break missingId;
      }

      id = R.id.vwAppPermissions;
      LinearLayout vwAppPermissions = ViewBindings.findChildViewById(rootView, id);
      if (vwAppPermissions == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout, even when every child was
      // found.
      return new FragmentUISettingsBinding((RelativeLayout) rootView, btnOkBehavior, btnOkDevice,
          btnOkParam, btnReset, pageTop, row1, vwAppPermissions);
    }
    // The message reads like "Missing required view with ID:
    // za.co.melsania.genesissystems:id/btnReset", naming the first id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
