/*
 * Holds typed references to the views of the layout_yoyo_settings layout: a LinearLayout root,
 * eleven TextInputEditText fields and one Switch. Both inflate methods end in bind, and callers
 * may also call bind directly on a root they inflated themselves. bind looks up every child by id
 * and only then calls the private constructor, so every public field of a built instance is
 * non-null. The fields are final and set once, so an instance stays tied to the one view tree it
 * was bound from.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import za.co.melsania.genesissystems.R;

public final class LayoutYoyoSettingsBinding implements ViewBinding {
  /**
   * Root of the bound tree. It is kept private and exposed only through getRoot, so a caller
   * attaching this layout must use getRoot rather than any child field.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText edtYOYOAPIKEY;

  @NonNull
  public final TextInputEditText edtYOYOApiID;

  @NonNull
  public final TextInputEditText edtYOYOApiPassword;

  @NonNull
  public final TextInputEditText edtYOYOApiURL;

  @NonNull
  public final TextInputEditText edtYOYOApiVersion;

  @NonNull
  public final TextInputEditText edtYOYOCONSUMERID;

  @NonNull
  public final TextInputEditText edtYOYOEarnGatewayURL;

  @NonNull
  public final TextInputEditText edtYOYOName;

  @NonNull
  public final TextInputEditText edtYOYOStoreID;

  @NonNull
  public final TextInputEditText edtYOYOVOUCHERURL;

  @NonNull
  public final TextInputEditText edtYOYOWalletURL;

  @NonNull
  public final Switch swtActivateYOYO;

  /**
   * Private so that an instance can only come from bind, which has already checked every argument
   * for null before this runs.
   */
  private LayoutYoyoSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText edtYOYOAPIKEY, @NonNull TextInputEditText edtYOYOApiID,
      @NonNull TextInputEditText edtYOYOApiPassword, @NonNull TextInputEditText edtYOYOApiURL,
      @NonNull TextInputEditText edtYOYOApiVersion, @NonNull TextInputEditText edtYOYOCONSUMERID,
      @NonNull TextInputEditText edtYOYOEarnGatewayURL, @NonNull TextInputEditText edtYOYOName,
      @NonNull TextInputEditText edtYOYOStoreID, @NonNull TextInputEditText edtYOYOVOUCHERURL,
      @NonNull TextInputEditText edtYOYOWalletURL, @NonNull Switch swtActivateYOYO) {
    this.rootView = rootView;
    this.edtYOYOAPIKEY = edtYOYOAPIKEY;
    this.edtYOYOApiID = edtYOYOApiID;
    this.edtYOYOApiPassword = edtYOYOApiPassword;
    this.edtYOYOApiURL = edtYOYOApiURL;
    this.edtYOYOApiVersion = edtYOYOApiVersion;
    this.edtYOYOCONSUMERID = edtYOYOCONSUMERID;
    this.edtYOYOEarnGatewayURL = edtYOYOEarnGatewayURL;
    this.edtYOYOName = edtYOYOName;
    this.edtYOYOStoreID = edtYOYOStoreID;
    this.edtYOYOVOUCHERURL = edtYOYOVOUCHERURL;
    this.edtYOYOWalletURL = edtYOYOWalletURL;
    this.swtActivateYOYO = swtActivateYOYO;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutYoyoSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no LayoutParams from a container and is not
    // attached to anything. The caller must add getRoot() to a view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutYoyoSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachment even when attachToParent is true. The parent only supplies
    // LayoutParams here, and addView below does the attaching. With true, inflate would return the
    // parent instead of the layout's own root, and bind and the cast in it would then act on the
    // wrong view.
    View root = inflater.inflate(R.layout.layout_yoyo_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutYoyoSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step sets id before its lookup, so the break leaves id naming the view that was absent.
    // For example, if edtYOYOApiID is found but edtYOYOApiPassword is not, the block is left with
    // id = R.id.edtYOYOApiPassword and the nine later lookups never run, so only one missing view
    // is ever reported.
    missingId: {
      id = R.id.edtYOYOAPIKEY;
      // findChildViewById searches below rootView and returns null when no view carries this id. A
      // view that has the id but is not a TextInputEditText fails the assignment with
      // ClassCastException instead of taking the missing-view path.
      TextInputEditText edtYOYOAPIKEY = ViewBindings.findChildViewById(rootView, id);
      if (edtYOYOAPIKEY == null) {
        break missingId;
      }

      id = R.id.edtYOYOApiID;
      TextInputEditText edtYOYOApiID = ViewBindings.findChildViewById(rootView, id);
      if (edtYOYOApiID == null) {
        break missingId;
      }

      id = R.id.edtYOYOApiPassword;
      TextInputEditText edtYOYOApiPassword = ViewBindings.findChildViewById(rootView, id);
      if (edtYOYOApiPassword == null) {
        break missingId;
      }

      id = R.id.edtYOYOApiURL;
      TextInputEditText edtYOYOApiURL = ViewBindings.findChildViewById(rootView, id);
      if (edtYOYOApiURL == null) {
        break missingId;
      }

      id = R.id.edtYOYOApiVersion;
      TextInputEditText edtYOYOApiVersion = ViewBindings.findChildViewById(rootView, id);
      if (edtYOYOApiVersion == null) {
        break missingId;
      }

      id = R.id.edtYOYOCONSUMERID;
      TextInputEditText edtYOYOCONSUMERID = ViewBindings.findChildViewById(rootView, id);
      if (edtYOYOCONSUMERID == null) {
        break missingId;
      }

      id = R.id.edtYOYOEarnGatewayURL;
      TextInputEditText edtYOYOEarnGatewayURL = ViewBindings.findChildViewById(rootView, id);
      if (edtYOYOEarnGatewayURL == null) {
        break missingId;
      }

      id = R.id.edtYOYOName;
      TextInputEditText edtYOYOName = ViewBindings.findChildViewById(rootView, id);
      if (edtYOYOName == null) {
        break missingId;
      }

      id = R.id.edtYOYOStoreID;
      TextInputEditText edtYOYOStoreID = ViewBindings.findChildViewById(rootView, id);
      if (edtYOYOStoreID == null) {
        break missingId;
      }

      id = R.id.edtYOYOVOUCHERURL;
      TextInputEditText edtYOYOVOUCHERURL = ViewBindings.findChildViewById(rootView, id);
      if (edtYOYOVOUCHERURL == null) {
        break missingId;
      }

      id = R.id.edtYOYOWalletURL;
      TextInputEditText edtYOYOWalletURL = ViewBindings.findChildViewById(rootView, id);
      if (edtYOYOWalletURL == null) {
        break missingId;
      }

      id = R.id.swtActivateYOYO;
      Switch swtActivateYOYO = ViewBindings.findChildViewById(rootView, id);
      if (swtActivateYOYO == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeeded. The cast requires the layout's top
      // element to be a LinearLayout, otherwise this throws ClassCastException.
      return new LayoutYoyoSettingsBinding((LinearLayout) rootView, edtYOYOAPIKEY, edtYOYOApiID,
          edtYOYOApiPassword, edtYOYOApiURL, edtYOYOApiVersion, edtYOYOCONSUMERID,
          edtYOYOEarnGatewayURL, edtYOYOName, edtYOYOStoreID, edtYOYOVOUCHERURL, edtYOYOWalletURL,
          swtActivateYOYO);
    }
    // getResourceName turns the numeric id into its full package:id/entry name. The message then
    // names the view, for example ending in id/swtActivateYOYO, rather than showing a bare
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks a required view surfaces as a NullPointerException, so code probing for
    // that case must catch this type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
