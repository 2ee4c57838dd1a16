/*
 * Exposes the views of the dlg_edit_joins layout as typed fields: a button, a message text, a type
 * spinner, two NoImeEditText inputs and one TextInputLayout. inflate always inflates detached and
 * then calls bind. bind finds six child IDs in order, uses the root as dback and throws a
 * NullPointerException with the resource name of the first one it cannot find.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.widgets.NoImeEditText;

/**
 * @noinspection unused
 */
public final class DlgEditJoinsBinding implements ViewBinding {
  /**
   * Root LinearLayout of the layout, exposed through getRoot and shared with dback.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  /**
   * Taken from the root by a cast, not by ID lookup, so it can never be missing, only of the wrong
   * class.
   */
  @NonNull
  public final LinearLayout dback;

  @NonNull
  public final TextView message;

  @NonNull
  public final Spinner spType;

  /**
   * Assigned from a lookup typed as NoImeEditText, so the view with ID txtOn must be that widget
   * class.
   */
  @NonNull
  public final NoImeEditText txtOn;

  @NonNull
  public final NoImeEditText txtPrefix;

  @NonNull
  public final TextInputLayout vwInput;

  /**
   * Called only from bind once every view is known to exist; arguments are matched by position.
   */
  private DlgEditJoinsBinding(@NonNull LinearLayout rootView, @NonNull Button button,
                              @NonNull LinearLayout dback, @NonNull TextView message,
                              @NonNull Spinner spType, @NonNull NoImeEditText txtOn,
                              @NonNull NoImeEditText txtPrefix,
                              @NonNull TextInputLayout vwInput) {
    this.rootView = rootView;
    this.button = button;
    this.dback = dback;
    this.message = message;
    this.spType = spType;
    this.txtOn = txtOn;
    this.txtPrefix = txtPrefix;
    this.vwInput = vwInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgEditJoinsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgEditJoinsBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the returned view is the layout's root; when attachToParent
    // is true the root is added by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dlg_edit_joins, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgEditJoinsBinding bind(@NonNull View rootView) {
    // Keeps the ID of the lookup in progress for the error message after the labelled block.
    int id;
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // Fails with ClassCastException rather than the missing-view exception if the root is not a
      // LinearLayout.
      LinearLayout dback = (LinearLayout) rootView;

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.spType;
      Spinner spType = ViewBindings.findChildViewById(rootView, id);
      if (spType == null) {
        break missingId;
      }

      id = R.id.txtOn;
      NoImeEditText txtOn = ViewBindings.findChildViewById(rootView, id);
      if (txtOn == null) {
        break missingId;
      }

      id = R.id.txtPrefix;
      NoImeEditText txtPrefix = ViewBindings.findChildViewById(rootView, id);
      if (txtPrefix == null) {
        break missingId;
      }

      id = R.id.vwInput;
      TextInputLayout vwInput = ViewBindings.findChildViewById(rootView, id);
      if (vwInput == null) {
        break missingId;
      }

      // Only reached when button, message, spType, txtOn, txtPrefix and vwInput were all found.
      return new DlgEditJoinsBinding((LinearLayout) rootView, button, dback, message, spType, txtOn,
          txtPrefix, vwInput);
    }
    // Example: a layout lacking txtPrefix leaves id at R.id.txtPrefix, vwInput is never checked,
    // and the exception text ends in id/txtPrefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
