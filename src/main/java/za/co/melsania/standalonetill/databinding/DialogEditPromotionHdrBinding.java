/*
 * Binds the promotion-header edit dialog layout to eight typed views: a button, three spinners, a
 * SwitchCompat and three NoImeEditText fields, plus the LinearLayout root. inflate builds the root
 * and passes it to bind, which looks up each id in a fixed order. The first missing id aborts with
 * an exception, so a binding is only returned when every view was found.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

/**
 * Instances are immutable and are created only through bind.
 */
public final class DialogEditPromotionHdrBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final Spinner spStatus;

  @NonNull
  public final Spinner spType;

  @NonNull
  public final Spinner spVIPProgressLevel;

  /**
   * Declared as the AndroidX SwitchCompat, so the layout must use that class or the cast in bind
   * fails.
   */
  @NonNull
  public final SwitchCompat swtBeesStatus;

  @NonNull
  public final NoImeEditText txtDateFrom;

  @NonNull
  public final NoImeEditText txtDateTo;

  @NonNull
  public final NoImeEditText txtDesc;

  /**
   * Arguments are already known to be non-null when this runs.
   */
  private DialogEditPromotionHdrBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull Spinner spStatus, @NonNull Spinner spType, @NonNull Spinner spVIPProgressLevel,
      @NonNull SwitchCompat swtBeesStatus, @NonNull NoImeEditText txtDateFrom,
      @NonNull NoImeEditText txtDateTo, @NonNull NoImeEditText txtDesc) {
    this.rootView = rootView;
    this.button = button;
    this.spStatus = spStatus;
    this.spType = spType;
    this.spVIPProgressLevel = spVIPProgressLevel;
    this.swtBeesStatus = swtBeesStatus;
    this.txtDateFrom = txtDateFrom;
    this.txtDateTo = txtDateTo;
    this.txtDesc = txtDesc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditPromotionHdrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditPromotionHdrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here, so bind receives the layout's own root.
    View root = inflater.inflate(R.layout.dialog_edit_promotion_hdr, parent, false);
    // Passing true with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Any already-inflated root of this layout works, but it must be a LinearLayout for the cast at
   * the end.
   */
  @NonNull
  public static DialogEditPromotionHdrBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error below.
    int id;
    // Checks run in field order, so when several views are missing the error names only the first.
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.spStatus;
      Spinner spStatus = ViewBindings.findChildViewById(rootView, id);
      if (spStatus == null) {
        break missingId;
      }

      id = R.id.spType;
      Spinner spType = ViewBindings.findChildViewById(rootView, id);
      if (spType == null) {
        break missingId;
      }

      // A missing spVIPProgressLevel stops here with this id, and the switch and text fields are
      // never looked up.
      id = R.id.spVIPProgressLevel;
      Spinner spVIPProgressLevel = ViewBindings.findChildViewById(rootView, id);
      if (spVIPProgressLevel == null) {
        break missingId;
      }

      id = R.id.swtBeesStatus;
      SwitchCompat swtBeesStatus = ViewBindings.findChildViewById(rootView, id);
      if (swtBeesStatus == null) {
        break missingId;
      }

      id = R.id.txtDateFrom;
      NoImeEditText txtDateFrom = ViewBindings.findChildViewById(rootView, id);
      if (txtDateFrom == null) {
        break missingId;
      }

      id = R.id.txtDateTo;
      NoImeEditText txtDateTo = ViewBindings.findChildViewById(rootView, id);
      if (txtDateTo == null) {
        break missingId;
      }

      id = R.id.txtDesc;
      NoImeEditText txtDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtDesc == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned views.
      return new DialogEditPromotionHdrBinding((LinearLayout) rootView, button, spStatus, spType,
          spVIPProgressLevel, swtBeesStatus, txtDateFrom, txtDateTo, txtDesc);
    }
    // The message carries the full resource name, for example
    // za.co.melsania.standalonetill:id/txtDateTo.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so callers must catch that type to recover from a layout
    // missing a view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
