/*
 * Binds the stub_cash_denominations layout: a TableLayout root with eleven NoImeEditText fields
 * and eleven TextInputLayout views, one pair per suffix such as 100Rands or 10Cents. Inflate
 * creates the table and passes it to bind. Bind resolves all twenty-two children by ID, edit
 * fields first and layouts second, and builds the binding only when every one is present. Callers
 * read the public final fields to reach each edit field and layout, and getRoot returns the table
 * itself. Any absent ID ends binding with a NullPointerException naming that ID.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.widgets.NoImeEditText;

public final class StubCashDenominationsBinding implements ViewBinding {
  @NonNull
  private final TableLayout rootView;

  /**
   * The eleven edit fields run in ID-name string order (100Rands, 10Cents, 10Rands, 1Rand,
   * 200Rands, 20Cents, and so on), not in numeric order of value; the constructor and bind follow
   * that same order.
   */
  @NonNull
  public final NoImeEditText edt100Rands;

  @NonNull
  public final NoImeEditText edt10Cents;

  @NonNull
  public final NoImeEditText edt10Rands;

  @NonNull
  public final NoImeEditText edt1Rand;

  @NonNull
  public final NoImeEditText edt200Rands;

  @NonNull
  public final NoImeEditText edt20Cents;

  @NonNull
  public final NoImeEditText edt20Rands;

  @NonNull
  public final NoImeEditText edt2Rands;

  @NonNull
  public final NoImeEditText edt50Cents;

  @NonNull
  public final NoImeEditText edt50Rands;

  @NonNull
  public final NoImeEditText edt5Rands;

  /**
   * Each TextInputLayout here shares its suffix with an edit field above, for example vw100Rands
   * with edt100Rands, and the list keeps the same order as the edit fields.
   */
  @NonNull
  public final TextInputLayout vw100Rands;

  @NonNull
  public final TextInputLayout vw10Cents;

  @NonNull
  public final TextInputLayout vw10Rands;

  @NonNull
  public final TextInputLayout vw1Rand;

  @NonNull
  public final TextInputLayout vw200Rands;

  @NonNull
  public final TextInputLayout vw20Cents;

  @NonNull
  public final TextInputLayout vw20Rands;

  @NonNull
  public final TextInputLayout vw2Rands;

  @NonNull
  public final TextInputLayout vw50Cents;

  @NonNull
  public final TextInputLayout vw50Rands;

  @NonNull
  public final TextInputLayout vw5Rands;

  /**
   * All twenty-two parameters are positional and share just two types. If two NoImeEditText or two
   * TextInputLayout arguments were swapped in bind, the code would still compile but store a view
   * under the wrong name. Keep the parameter, field and call orders in step.
   */
  private StubCashDenominationsBinding(@NonNull TableLayout rootView,
      @NonNull NoImeEditText edt100Rands, @NonNull NoImeEditText edt10Cents,
      @NonNull NoImeEditText edt10Rands, @NonNull NoImeEditText edt1Rand,
      @NonNull NoImeEditText edt200Rands, @NonNull NoImeEditText edt20Cents,
      @NonNull NoImeEditText edt20Rands, @NonNull NoImeEditText edt2Rands,
      @NonNull NoImeEditText edt50Cents, @NonNull NoImeEditText edt50Rands,
      @NonNull NoImeEditText edt5Rands, @NonNull TextInputLayout vw100Rands,
      @NonNull TextInputLayout vw10Cents, @NonNull TextInputLayout vw10Rands,
      @NonNull TextInputLayout vw1Rand, @NonNull TextInputLayout vw200Rands,
      @NonNull TextInputLayout vw20Cents, @NonNull TextInputLayout vw20Rands,
      @NonNull TextInputLayout vw2Rands, @NonNull TextInputLayout vw50Cents,
      @NonNull TextInputLayout vw50Rands, @NonNull TextInputLayout vw5Rands) {
    this.rootView = rootView;
    this.edt100Rands = edt100Rands;
    this.edt10Cents = edt10Cents;
    this.edt10Rands = edt10Rands;
    this.edt1Rand = edt1Rand;
    this.edt200Rands = edt200Rands;
    this.edt20Cents = edt20Cents;
    this.edt20Rands = edt20Rands;
    this.edt2Rands = edt2Rands;
    this.edt50Cents = edt50Cents;
    this.edt50Rands = edt50Rands;
    this.edt5Rands = edt5Rands;
    this.vw100Rands = vw100Rands;
    this.vw10Cents = vw10Cents;
    this.vw10Rands = vw10Rands;
    this.vw1Rand = vw1Rand;
    this.vw200Rands = vw200Rands;
    this.vw20Cents = vw20Cents;
    this.vw20Rands = vw20Rands;
    this.vw2Rands = vw2Rands;
    this.vw50Cents = vw50Cents;
    this.vw50Rands = vw50Rands;
    this.vw5Rands = vw5Rands;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StubCashDenominationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StubCashDenominationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only guides layout params here and receives the view below when attachToParent is
    // true, so the table returned by inflate is the one passed to bind.
    View root = inflater.inflate(R.layout.stub_cash_denominations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StubCashDenominationsBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // Suppose both edt5Rands and vw100Rands are missing: edt5Rands is the eleventh lookup and
    // vw100Rands the twelfth, so the break happens at edt5Rands and that ID is reported.
    missingId: {
      id = R.id.edt100Rands;
      NoImeEditText edt100Rands = ViewBindings.findChildViewById(rootView, id);
      if (edt100Rands == null) {
        break missingId;
      }

      id = R.id.edt10Cents;
      NoImeEditText edt10Cents = ViewBindings.findChildViewById(rootView, id);
      if (edt10Cents == null) {
        break missingId;
      }

      id = R.id.edt10Rands;
      NoImeEditText edt10Rands = ViewBindings.findChildViewById(rootView, id);
      if (edt10Rands == null) {
        break missingId;
      }

      id = R.id.edt1Rand;
      NoImeEditText edt1Rand = ViewBindings.findChildViewById(rootView, id);
      if (edt1Rand == null) {
        break missingId;
      }

      id = R.id.edt200Rands;
      NoImeEditText edt200Rands = ViewBindings.findChildViewById(rootView, id);
      if (edt200Rands == null) {
        break missingId;
      }

      id = R.id.edt20Cents;
      NoImeEditText edt20Cents = ViewBindings.findChildViewById(rootView, id);
      if (edt20Cents == null) {
        break missingId;
      }

      id = R.id.edt20Rands;
      NoImeEditText edt20Rands = ViewBindings.findChildViewById(rootView, id);
      if (edt20Rands == null) {
        break missingId;
      }

      id = R.id.edt2Rands;
      NoImeEditText edt2Rands = ViewBindings.findChildViewById(rootView, id);
      if (edt2Rands == null) {
        break missingId;
      }

      id = R.id.edt50Cents;
      NoImeEditText edt50Cents = ViewBindings.findChildViewById(rootView, id);
      if (edt50Cents == null) {
        break missingId;
      }

      id = R.id.edt50Rands;
      NoImeEditText edt50Rands = ViewBindings.findChildViewById(rootView, id);
      if (edt50Rands == null) {
        break missingId;
      }

      id = R.id.edt5Rands;
      NoImeEditText edt5Rands = ViewBindings.findChildViewById(rootView, id);
      if (edt5Rands == null) {
        break missingId;
      }

      // The TextInputLayout lookups start here; reaching this line means all eleven edit fields
      // were found.
      id = R.id.vw100Rands;
      TextInputLayout vw100Rands = ViewBindings.findChildViewById(rootView, id);
      if (vw100Rands == null) {
        break missingId;
      }

      id = R.id.vw10Cents;
      TextInputLayout vw10Cents = ViewBindings.findChildViewById(rootView, id);
      if (vw10Cents == null) {
        break missingId;
      }

      id = R.id.vw10Rands;
      TextInputLayout vw10Rands = ViewBindings.findChildViewById(rootView, id);
      if (vw10Rands == null) {
        break missingId;
      }

      id = R.id.vw1Rand;
      TextInputLayout vw1Rand = ViewBindings.findChildViewById(rootView, id);
      if (vw1Rand == null) {
        break missingId;
      }

      id = R.id.vw200Rands;
      TextInputLayout vw200Rands = ViewBindings.findChildViewById(rootView, id);
      if (vw200Rands == null) {
        break missingId;
      }

      id = R.id.vw20Cents;
      TextInputLayout vw20Cents = ViewBindings.findChildViewById(rootView, id);
      if (vw20Cents == null) {
        break missingId;
      }

      id = R.id.vw20Rands;
      TextInputLayout vw20Rands = ViewBindings.findChildViewById(rootView, id);
      if (vw20Rands == null) {
        break missingId;
      }

      id = R.id.vw2Rands;
      TextInputLayout vw2Rands = ViewBindings.findChildViewById(rootView, id);
      if (vw2Rands == null) {
        break missingId;
      }

      id = R.id.vw50Cents;
      TextInputLayout vw50Cents = ViewBindings.findChildViewById(rootView, id);
      if (vw50Cents == null) {
        break missingId;
      }

      id = R.id.vw50Rands;
      TextInputLayout vw50Rands = ViewBindings.findChildViewById(rootView, id);
      if (vw50Rands == null) {
        break missingId;
      }

      id = R.id.vw5Rands;
      TextInputLayout vw5Rands = ViewBindings.findChildViewById(rootView, id);
      if (vw5Rands == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups returned non-null, so every field of the new
      // binding is set.
      return new StubCashDenominationsBinding((TableLayout) rootView, edt100Rands, edt10Cents,
          edt10Rands, edt1Rand, edt200Rands, edt20Cents, edt20Rands, edt2Rands, edt50Cents,
          edt50Rands, edt5Rands, vw100Rands, vw10Cents, vw10Rands, vw1Rand, vw200Rands, vw20Cents,
          vw20Rands, vw2Rands, vw50Cents, vw50Rands, vw5Rands);
    }
    // getResourceName turns the stored integer ID into its resource name, so the message shows a
    // readable name rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
