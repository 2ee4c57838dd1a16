/*
 * Wraps the dlg_edit_filter_value layout so callers reach its button, message text, type spinner,
 * six NoImeEditText inputs and six TextInputLayout containers through typed fields. Inflating goes
 * through inflate, which always ends in bind. bind searches for fifteen child IDs in a fixed
 * order, takes the root itself as dback and builds the binding only when all were found. A missing
 * view stops bind with a NullPointerException naming the first absent ID, and getRoot exposes the
 * LinearLayout root.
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
public final class DlgEditFilterValueBinding implements ViewBinding {
  /**
   * Root LinearLayout, returned by getRoot and also stored in dback.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found through R.id.button, the first ID bind looks up, so a layout missing it reports that ID
   * before anything else.
   */
  @NonNull
  public final Button button;

  /**
   * Not searched for: bind casts the root view to LinearLayout, so this is always the same object
   * as getRoot.
   */
  @NonNull
  public final LinearLayout dback;

  @NonNull
  public final TextView message;

  @NonNull
  public final Spinner spType;

  /**
   * This and txtParam2 to txtParam5 are found by their numbered IDs in ascending order. Each
   * lookup is assigned to a NoImeEditText, so a view with the right ID but another class causes
   * ClassCastException in bind.
   */
  @NonNull
  public final NoImeEditText txtParam1;

  @NonNull
  public final NoImeEditText txtParam2;

  @NonNull
  public final NoImeEditText txtParam3;

  @NonNull
  public final NoImeEditText txtParam4;

  @NonNull
  public final NoImeEditText txtParam5;

  /**
   * Looked up after all five numbered parameters, so when several views are absent the parameters
   * are reported first.
   */
  @NonNull
  public final NoImeEditText txtValue;

  /**
   * TextInputLayout from the Material components library; bind looks it up after txtValue and
   * before the numbered vwParam fields.
   */
  @NonNull
  public final TextInputLayout vwInput;

  @NonNull
  public final TextInputLayout vwParam1;

  @NonNull
  public final TextInputLayout vwParam2;

  @NonNull
  public final TextInputLayout vwParam3;

  @NonNull
  public final TextInputLayout vwParam4;

  @NonNull
  public final TextInputLayout vwParam5;

  /**
   * Seventeen positional arguments, several sharing a type, so bind must pass them in exactly this
   * order or fields get the wrong views without any compile error.
   */
  private DlgEditFilterValueBinding(@NonNull LinearLayout rootView, @NonNull Button button,
                                    @NonNull LinearLayout dback, @NonNull TextView message,
                                    @NonNull Spinner spType, @NonNull NoImeEditText txtParam1,
                                    @NonNull NoImeEditText txtParam2, @NonNull NoImeEditText txtParam3,
                                    @NonNull NoImeEditText txtParam4, @NonNull NoImeEditText txtParam5,
                                    @NonNull NoImeEditText txtValue, @NonNull TextInputLayout vwInput,
                                    @NonNull TextInputLayout vwParam1,
                                    @NonNull TextInputLayout vwParam2,
                                    @NonNull TextInputLayout vwParam3,
                                    @NonNull TextInputLayout vwParam4,
                                    @NonNull TextInputLayout vwParam5) {
    this.rootView = rootView;
    this.button = button;
    this.dback = dback;
    this.message = message;
    this.spType = spType;
    this.txtParam1 = txtParam1;
    this.txtParam2 = txtParam2;
    this.txtParam3 = txtParam3;
    this.txtParam4 = txtParam4;
    this.txtParam5 = txtParam5;
    this.txtValue = txtValue;
    this.vwInput = vwInput;
    this.vwParam1 = vwParam1;
    this.vwParam2 = vwParam2;
    this.vwParam3 = vwParam3;
    this.vwParam4 = vwParam4;
    this.vwParam5 = vwParam5;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgEditFilterValueBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgEditFilterValueBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
    // Passes the parent only for layout parameters and never lets the inflater attach, so bind
    // receives the layout's root; a true attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.dlg_edit_filter_value, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgEditFilterValueBinding bind(@NonNull View rootView) {
    // Updated before every lookup so that on a break it names the ID that returned null.
    int id;
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // Requires the root of dlg_edit_filter_value to be a LinearLayout; the cast runs after
      // button was found and before message is searched for.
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

      id = R.id.txtParam1;
      NoImeEditText txtParam1 = ViewBindings.findChildViewById(rootView, id);
      if (txtParam1 == null) {
        break missingId;
      }

      id = R.id.txtParam2;
      NoImeEditText txtParam2 = ViewBindings.findChildViewById(rootView, id);
      if (txtParam2 == null) {
        break missingId;
      }

      id = R.id.txtParam3;
      NoImeEditText txtParam3 = ViewBindings.findChildViewById(rootView, id);
      if (txtParam3 == null) {
        break missingId;
      }

      id = R.id.txtParam4;
      NoImeEditText txtParam4 = ViewBindings.findChildViewById(rootView, id);
      if (txtParam4 == null) {
        break missingId;
      }

      id = R.id.txtParam5;
      NoImeEditText txtParam5 = ViewBindings.findChildViewById(rootView, id);
      if (txtParam5 == null) {
        break missingId;
      }

      id = R.id.txtValue;
      NoImeEditText txtValue = ViewBindings.findChildViewById(rootView, id);
      if (txtValue == null) {
        break missingId;
      }

      id = R.id.vwInput;
      TextInputLayout vwInput = ViewBindings.findChildViewById(rootView, id);
      if (vwInput == null) {
        break missingId;
      }

      id = R.id.vwParam1;
      TextInputLayout vwParam1 = ViewBindings.findChildViewById(rootView, id);
      if (vwParam1 == null) {
        break missingId;
      }

      id = R.id.vwParam2;
      TextInputLayout vwParam2 = ViewBindings.findChildViewById(rootView, id);
      if (vwParam2 == null) {
        break missingId;
      }

      id = R.id.vwParam3;
      TextInputLayout vwParam3 = ViewBindings.findChildViewById(rootView, id);
      if (vwParam3 == null) {
        break missingId;
      }

      id = R.id.vwParam4;
      TextInputLayout vwParam4 = ViewBindings.findChildViewById(rootView, id);
      if (vwParam4 == null) {
        break missingId;
      }

      id = R.id.vwParam5;
      TextInputLayout vwParam5 = ViewBindings.findChildViewById(rootView, id);
      if (vwParam5 == null) {
        break missingId;
      }

      // Runs only when all fifteen lookups returned non-null, so every NonNull field is filled.
      return new DlgEditFilterValueBinding((LinearLayout) rootView, button, dback, message, spType,
          txtParam1, txtParam2, txtParam3, txtParam4, txtParam5, txtValue, vwInput, vwParam1,
          vwParam2, vwParam3, vwParam4, vwParam5);
    }
    // Only the first missing ID is reported. Example: without vwParam3 the loop over lookups stops
    // there, vwParam4 and vwParam5 are never checked, and the message ends in id/vwParam3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
