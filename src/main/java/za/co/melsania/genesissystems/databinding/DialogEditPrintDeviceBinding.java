/*
 * Gives typed, final references to the views of the dialog_edit_print_device layout: a button, six
 * Spinners, two TextInputEditText fields, three NoImeEditText inputs, and the LinearLayout and
 * TextInputLayout views vwBT, vwDeviceIP, vwDevicePort, vwSerial, vwSerialBaudrate and vwUSB.
 * inflate creates the layout and passes its root to bind, which may also be called on a root
 * inflated elsewhere. bind resolves all eighteen child views before the private constructor runs,
 * so a returned binding holds no null view. The root LinearLayout is kept both as rootView,
 * returned by getRoot, and as the public field dback.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.widgets.NoImeEditText;

public final class DialogEditPrintDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  /**
   * Not a separate child: bind fills it from the root cast, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout dback;

  @NonNull
  public final Spinner edtBT;

  /**
   * Typed as TextInputEditText, unlike the NoImeEditText inputs. bind casts to whatever type is
   * declared here, so the field type and the layout's widget class must change together.
   */
  @NonNull
  public final TextInputEditText edtDeviceIP;

  @NonNull
  public final TextInputEditText edtDevicePort;

  @NonNull
  public final Spinner edtSerial;

  @NonNull
  public final Spinner edtSerialBaudrate;

  @NonNull
  public final Spinner edtUSB;

  @NonNull
  public final Spinner spComTypes;

  @NonNull
  public final Spinner spDeviceTypes;

  @NonNull
  public final NoImeEditText txtCode;

  @NonNull
  public final NoImeEditText txtName;

  @NonNull
  public final NoImeEditText txtSEQ;

  @NonNull
  public final LinearLayout vwBT;

  /**
   * A TextInputLayout, not a LinearLayout like vwBT, vwSerial, vwSerialBaudrate and vwUSB, so
   * bind's cast for this id expects that class in the layout.
   */
  @NonNull
  public final TextInputLayout vwDeviceIP;

  @NonNull
  public final TextInputLayout vwDevicePort;

  @NonNull
  public final LinearLayout vwSerial;

  @NonNull
  public final LinearLayout vwSerialBaudrate;

  @NonNull
  public final LinearLayout vwUSB;

  /**
   * Takes twenty parameters: the root, dback (the same root again) and the eighteen views bind
   * looked up. Six are Spinners, so swapping two of them still compiles but wires the wrong view
   * to a field.
   */
  private DialogEditPrintDeviceBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull LinearLayout dback, @NonNull Spinner edtBT,
      @NonNull TextInputEditText edtDeviceIP, @NonNull TextInputEditText edtDevicePort,
      @NonNull Spinner edtSerial, @NonNull Spinner edtSerialBaudrate, @NonNull Spinner edtUSB,
      @NonNull Spinner spComTypes, @NonNull Spinner spDeviceTypes, @NonNull NoImeEditText txtCode,
      @NonNull NoImeEditText txtName, @NonNull NoImeEditText txtSEQ, @NonNull LinearLayout vwBT,
      @NonNull TextInputLayout vwDeviceIP, @NonNull TextInputLayout vwDevicePort,
      @NonNull LinearLayout vwSerial, @NonNull LinearLayout vwSerialBaudrate,
      @NonNull LinearLayout vwUSB) {
    this.rootView = rootView;
    this.button = button;
    this.dback = dback;
    this.edtBT = edtBT;
    this.edtDeviceIP = edtDeviceIP;
    this.edtDevicePort = edtDevicePort;
    this.edtSerial = edtSerial;
    this.edtSerialBaudrate = edtSerialBaudrate;
    this.edtUSB = edtUSB;
    this.spComTypes = spComTypes;
    this.spDeviceTypes = spDeviceTypes;
    this.txtCode = txtCode;
    this.txtName = txtName;
    this.txtSEQ = txtSEQ;
    this.vwBT = vwBT;
    this.vwDeviceIP = vwDeviceIP;
    this.vwDevicePort = vwDevicePort;
    this.vwSerial = vwSerial;
    this.vwSerialBaudrate = vwSerialBaudrate;
    this.vwUSB = vwUSB;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditPrintDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the root gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditPrintDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; addView does that afterwards on parent, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_edit_print_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditPrintDeviceBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    // Each step stores its id before the lookup, so at a break id names the first absent view in
    // field order. With edtSerial and vwUSB both absent, the message names edtSerial.
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // The root itself is cast, so a root that is not a LinearLayout throws ClassCastException
      // here, after only the button lookup.
      LinearLayout dback = (LinearLayout) rootView;

      id = R.id.edtBT;
      // findChildViewById searches below the root and casts its result to Spinner. A view with
      // this id but another class throws ClassCastException, not the missing-view error.
      Spinner edtBT = ViewBindings.findChildViewById(rootView, id);
      if (edtBT == null) {
        break missingId;
      }

      id = R.id.edtDeviceIP;
      TextInputEditText edtDeviceIP = ViewBindings.findChildViewById(rootView, id);
      if (edtDeviceIP == null) {
        break missingId;
      }

      id = R.id.edtDevicePort;
      TextInputEditText edtDevicePort = ViewBindings.findChildViewById(rootView, id);
      if (edtDevicePort == null) {
        break missingId;
      }

      id = R.id.edtSerial;
      Spinner edtSerial = ViewBindings.findChildViewById(rootView, id);
      if (edtSerial == null) {
        break missingId;
      }

      id = R.id.edtSerialBaudrate;
      Spinner edtSerialBaudrate = ViewBindings.findChildViewById(rootView, id);
      if (edtSerialBaudrate == null) {
        break missingId;
      }

      id = R.id.edtUSB;
      Spinner edtUSB = ViewBindings.findChildViewById(rootView, id);
      if (edtUSB == null) {
        break missingId;
      }

      id = R.id.spComTypes;
      Spinner spComTypes = ViewBindings.findChildViewById(rootView, id);
      if (spComTypes == null) {
        break missingId;
      }

      id = R.id.spDeviceTypes;
      Spinner spDeviceTypes = ViewBindings.findChildViewById(rootView, id);
      if (spDeviceTypes == null) {
        break missingId;
      }

      id = R.id.txtCode;
      NoImeEditText txtCode = ViewBindings.findChildViewById(rootView, id);
      if (txtCode == null) {
        break missingId;
      }

      id = R.id.txtName;
      NoImeEditText txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtSEQ;
      NoImeEditText txtSEQ = ViewBindings.findChildViewById(rootView, id);
      if (txtSEQ == null) {
        break missingId;
      }

      id = R.id.vwBT;
      LinearLayout vwBT = ViewBindings.findChildViewById(rootView, id);
      if (vwBT == null) {
        break missingId;
      }

      id = R.id.vwDeviceIP;
      TextInputLayout vwDeviceIP = ViewBindings.findChildViewById(rootView, id);
      if (vwDeviceIP == null) {
        break missingId;
      }

      id = R.id.vwDevicePort;
      TextInputLayout vwDevicePort = ViewBindings.findChildViewById(rootView, id);
      if (vwDevicePort == null) {
        break missingId;
      }

      id = R.id.vwSerial;
      LinearLayout vwSerial = ViewBindings.findChildViewById(rootView, id);
      if (vwSerial == null) {
        break missingId;
      }

      id = R.id.vwSerialBaudrate;
      LinearLayout vwSerialBaudrate = ViewBindings.findChildViewById(rootView, id);
      if (vwSerialBaudrate == null) {
        break missingId;
      }

      id = R.id.vwUSB;
      LinearLayout vwUSB = ViewBindings.findChildViewById(rootView, id);
      if (vwUSB == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups returned non-null views.
      return new DialogEditPrintDeviceBinding((LinearLayout) rootView, button, dback, edtBT,
          edtDeviceIP, edtDevicePort, edtSerial, edtSerialBaudrate, edtUSB, spComTypes,
          spDeviceTypes, txtCode, txtName, txtSEQ, vwBT, vwDeviceIP, vwDevicePort, vwSerial,
          vwSerialBaudrate, vwUSB);
    }
    // getResourceName turns the id saved at the break into its package:type/name text for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
