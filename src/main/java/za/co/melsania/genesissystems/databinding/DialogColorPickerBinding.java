/*
 * Wraps the color picker dialog layout in typed references to two buttons, a hex text field, three
 * SeekBars and a preview View, plus the root LinearLayout. `inflate` builds the tree from
 * `R.layout.dialog_color_picker` and passes its root to `bind`. `bind` looks up each view by id
 * and either returns a fully populated instance or throws, so no field is ever null. The class
 * only holds references; it attaches no listeners and sets no values.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import za.co.melsania.genesissystems.R;

@SuppressWarnings("unused")
public final class DialogColorPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOk;

  /**
   * Assigned the root view itself in `bind`, not found by id, so it is the same object that
   * `getRoot()` returns.
   */
  @NonNull
  public final LinearLayout dback;

  @NonNull
  public final TextInputEditText edtColorHex;

  @NonNull
  public final SeekBar sbHue;

  @NonNull
  public final SeekBar sbSaturation;

  @NonNull
  public final SeekBar sbValue;

  /**
   * Typed as a plain View, so any view class carrying this id in the layout passes the lookup.
   */
  @NonNull
  public final View vwColorPreview;

  /**
   * Only `bind` calls this, after all seven lookups succeed. The three SeekBar parameters share a
   * type, so their order in the call must match these names or the wrong bars are bound silently.
   */
  private DialogColorPickerBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnOk, @NonNull LinearLayout dback,
      @NonNull TextInputEditText edtColorHex, @NonNull SeekBar sbHue, @NonNull SeekBar sbSaturation,
      @NonNull SeekBar sbValue, @NonNull View vwColorPreview) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.dback = dback;
    this.edtColorHex = edtColorHex;
    this.sbHue = sbHue;
    this.sbSaturation = sbSaturation;
    this.sbValue = sbValue;
    this.vwColorPreview = vwColorPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogColorPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogColorPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the layout's own root is returned for `bind`; the parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.dialog_color_picker, parent, false);
    if (attachToParent) {
      // A true `attachToParent` with a null `parent` reaches `addView` on null, so callers must
      // pass a parent in that case.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogColorPickerBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be named in the exception.
    int id;
    // A break from any lookup skips the return and falls through to the throw, with `id` naming
    // the view that was not found.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOk;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      // The root is cast here, before the remaining lookups, so a layout whose top element is not
      // a LinearLayout fails with ClassCastException at this step.
      LinearLayout dback = (LinearLayout) rootView;

      id = R.id.edtColorHex;
      TextInputEditText edtColorHex = ViewBindings.findChildViewById(rootView, id);
      if (edtColorHex == null) {
        break missingId;
      }

      id = R.id.sbHue;
      SeekBar sbHue = ViewBindings.findChildViewById(rootView, id);
      if (sbHue == null) {
        break missingId;
      }

      id = R.id.sbSaturation;
      SeekBar sbSaturation = ViewBindings.findChildViewById(rootView, id);
      if (sbSaturation == null) {
        break missingId;
      }

      id = R.id.sbValue;
      SeekBar sbValue = ViewBindings.findChildViewById(rootView, id);
      if (sbValue == null) {
        break missingId;
      }

      id = R.id.vwColorPreview;
      View vwColorPreview = ViewBindings.findChildViewById(rootView, id);
      if (vwColorPreview == null) {
        break missingId;
      }

      return new DialogColorPickerBinding((LinearLayout) rootView, btnCancel, btnOk, dback,
          edtColorHex, sbHue, sbSaturation, sbValue, vwColorPreview);
    }
    // Example: `btnCancel` is found but `btnOk` is not, so `id` stays `R.id.btnOk` and the message
    // ends with id/btnOk. Later views are never checked, so only this first missing one is
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
