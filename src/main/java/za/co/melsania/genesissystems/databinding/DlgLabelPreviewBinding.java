/*
 * Binds the dlg_label_preview layout: a print button, a button row, a message text, an image view,
 * a rotation spinner and its container, plus the root LinearLayout. inflate produces the view tree
 * and bind resolves each child by ID in a fixed order. bind returns a binding only when all six
 * are present and otherwise throws a NullPointerException naming the first missing ID. getRoot and
 * dback both give the root.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.R;

/**
 * @noinspection unused
 */
public final class DlgLabelPreviewBinding implements ViewBinding {
  /**
   * Private root of the preview layout, reachable through getRoot and identical to dback.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnPrint;

  /**
   * Filled by casting the root view, so it needs no ID and is never null once bind succeeds.
   */
  @NonNull
  public final LinearLayout dback;

  /**
   * A LinearLayout found through R.id.imgButtons, distinct from the root dback even though both
   * share this type.
   */
  @NonNull
  public final LinearLayout imgButtons;

  @NonNull
  public final TextView imgMsg;

  @NonNull
  public final ImageView imgPreview;

  @NonNull
  public final Spinner spRotation;

  /**
   * Found by its own ID after spRotation, so a layout lacking both reports spRotation first.
   */
  @NonNull
  public final LinearLayout vwRotation;

  /**
   * Only bind constructs instances, passing views in this positional order after checking each
   * one.
   */
  private DlgLabelPreviewBinding(@NonNull LinearLayout rootView, @NonNull Button btnPrint,
                                 @NonNull LinearLayout dback, @NonNull LinearLayout imgButtons,
                                 @NonNull TextView imgMsg, @NonNull ImageView imgPreview,
                                 @NonNull Spinner spRotation, @NonNull LinearLayout vwRotation) {
    this.rootView = rootView;
    this.btnPrint = btnPrint;
    this.dback = dback;
    this.imgButtons = imgButtons;
    this.imgMsg = imgMsg;
    this.imgPreview = imgPreview;
    this.spRotation = spRotation;
    this.vwRotation = vwRotation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgLabelPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgLabelPreviewBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and attaching manually keeps the return value the layout's root, which
    // bind casts; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dlg_label_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgLabelPreviewBinding bind(@NonNull View rootView) {
    // Set before each lookup so the failure path knows which ID was absent.
    int id;
    missingId: {
      id = R.id.btnPrint;
      Button btnPrint = ViewBindings.findChildViewById(rootView, id);
      if (btnPrint == null) {
        break missingId;
      }

      // The root of dlg_label_preview must be a LinearLayout or this throws ClassCastException.
      LinearLayout dback = (LinearLayout) rootView;

      id = R.id.imgButtons;
      LinearLayout imgButtons = ViewBindings.findChildViewById(rootView, id);
      if (imgButtons == null) {
        break missingId;
      }

      id = R.id.imgMsg;
      TextView imgMsg = ViewBindings.findChildViewById(rootView, id);
      if (imgMsg == null) {
        break missingId;
      }

      id = R.id.imgPreview;
      ImageView imgPreview = ViewBindings.findChildViewById(rootView, id);
      if (imgPreview == null) {
        break missingId;
      }

      id = R.id.spRotation;
      Spinner spRotation = ViewBindings.findChildViewById(rootView, id);
      if (spRotation == null) {
        break missingId;
      }

      id = R.id.vwRotation;
      LinearLayout vwRotation = ViewBindings.findChildViewById(rootView, id);
      if (vwRotation == null) {
        break missingId;
      }

      // Reached only after all six lookups succeeded; the root goes in twice, as rootView and as
      // dback.
      return new DlgLabelPreviewBinding((LinearLayout) rootView, btnPrint, dback, imgButtons,
          imgMsg, imgPreview, spRotation, vwRotation);
    }
    // Example: if imgPreview is absent, id is R.id.imgPreview when the block is left, spRotation
    // and vwRotation are not checked, and the message ends in id/imgPreview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
