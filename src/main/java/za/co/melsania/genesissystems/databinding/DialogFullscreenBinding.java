/*
 * Binds the R.layout.dialog_fullscreen layout to final fields: a RelativeLayout, a
 * TextInputEditText with a TextInputLayout, two TextViews, a ScrollView, a LinearLayout and the
 * root. inflate creates the view tree and delegates to bind. bind looks up the seven children by
 * id in declaration order and throws a NullPointerException naming the first one that is absent,
 * so no binding exists with an unfilled child field. The root must be a LinearLayout, and it fills
 * both rootView and dback.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import za.co.melsania.genesissystems.R;

public final class DialogFullscreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout bTop;

  /**
   * Not looked up as a child. bind assigns the root view here, so dback and getRoot refer to the
   * same LinearLayout.
   */
  @NonNull
  public final LinearLayout dback;

  @NonNull
  public final TextInputEditText edtInput;

  @NonNull
  public final TextView lblBody;

  @NonNull
  public final TextView lblInfo;

  @NonNull
  public final ScrollView pageSearch;

  @NonNull
  public final LinearLayout vwActions;

  @NonNull
  public final TextInputLayout vwInput;

  /**
   * Private so that instances come only from bind. It assigns each reference without checking it.
   */
  private DialogFullscreenBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout bTop,
      @NonNull LinearLayout dback, @NonNull TextInputEditText edtInput, @NonNull TextView lblBody,
      @NonNull TextView lblInfo, @NonNull ScrollView pageSearch,
      @NonNull LinearLayout vwActions, @NonNull TextInputLayout vwInput) {
    this.rootView = rootView;
    this.bTop = bTop;
    this.dback = dback;
    this.edtInput = edtInput;
    this.lblBody = lblBody;
    this.lblInfo = lblInfo;
    this.pageSearch = pageSearch;
    this.vwActions = vwActions;
    this.vwInput = vwInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFullscreenBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attachment leaves the returned root detached. The caller must add it
    // to a container or dialog.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false in the inflater call and is done by hand afterwards. A true
    // attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_fullscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFullscreenBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    // The first lookup is bTop, so a layout missing several required views reports bTop whenever
    // it is among them. For example, if edtInput and lblInfo are both absent, id stops at
    // R.id.edtInput, and lblInfo is never checked.
    missingId: {
      id = R.id.bTop;
      RelativeLayout bTop = ViewBindings.findChildViewById(rootView, id);
      if (bTop == null) {
        break missingId;
      }

      id = R.id.edtInput;
      TextInputEditText edtInput = ViewBindings.findChildViewById(rootView, id);
      if (edtInput == null) {
        break missingId;
      }

      id = R.id.lblBody;
      TextView lblBody = ViewBindings.findChildViewById(rootView, id);
      if (lblBody == null) {
        break missingId;
      }

      id = R.id.lblInfo;
      TextView lblInfo = ViewBindings.findChildViewById(rootView, id);
      if (lblInfo == null) {
        break missingId;
      }

      id = R.id.pageSearch;
      ScrollView pageSearch = ViewBindings.findChildViewById(rootView, id);
      if (pageSearch == null) {
        break missingId;
      }

      id = R.id.vwActions;
      LinearLayout vwActions = ViewBindings.findChildViewById(rootView, id);
      if (vwActions == null) {
        break missingId;
      }

      id = R.id.vwInput;
      TextInputLayout vwInput = ViewBindings.findChildViewById(rootView, id);
      if (vwInput == null) {
        break missingId;
      }

      // Passes the cast root twice, as rootView and as dback. A root that is not a LinearLayout
      // throws ClassCastException here, after every child lookup has succeeded.
      return new DialogFullscreenBinding((LinearLayout) rootView, bTop, (LinearLayout) rootView,
          edtInput, lblBody, lblInfo, pageSearch, vwActions, vwInput);
    }
    // Reached only after a break. The id's resource name makes the exception message below
    // identify which required view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
