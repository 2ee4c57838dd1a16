/*
 * Holds typed references to the views of the fragment_pole_setting layout, so callers reach them
 * as fields instead of repeated id lookups. Both inflate overloads build the view tree and pass it
 * to bind. bind looks up each required child by id and throws at the first one absent; if all are
 * present it hands every view to the private constructor. The root must be a RelativeLayout,
 * because bind casts it, and getRoot returns that same view for the caller to attach or return.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

import za.co.melsania.genesissystems.R;

/**
 * An instance exists only with all eleven child fields non-null, because the constructor is
 * private and bind reaches it only after every lookup has succeeded.
 */
public final class FragmentPoleSettingBinding implements ViewBinding {
  /**
   * Root of the tree, kept private and exposed through getRoot; it is the exact view passed to
   * bind, not a looked-up child.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnOkPoleParam;

  @NonNull
  public final Button btnReset;

  @NonNull
  public final Spinner edtSerialBaudrate;

  @NonNull
  public final Spinner edtSerialPoles;

  @NonNull
  public final Spinner edtUSBPoles;

  @NonNull
  public final LinearLayout pageTop;

  @NonNull
  public final FlexboxLayout row1;

  @NonNull
  public final Spinner spPoleTypes;

  @NonNull
  public final LinearLayout vwSerialBaudrate;

  @NonNull
  public final LinearLayout vwSerialPoles;

  @NonNull
  public final LinearLayout vwUSBPoles;

  private FragmentPoleSettingBinding(@NonNull RelativeLayout rootView, @NonNull Button btnOkPoleParam,
      @NonNull Button btnReset, @NonNull Spinner edtSerialBaudrate, @NonNull Spinner edtSerialPoles,
      @NonNull Spinner edtUSBPoles, @NonNull LinearLayout pageTop, @NonNull FlexboxLayout row1,
      @NonNull Spinner spPoleTypes, @NonNull LinearLayout vwSerialBaudrate,
      @NonNull LinearLayout vwSerialPoles, @NonNull LinearLayout vwUSBPoles) {
    this.rootView = rootView;
    this.btnOkPoleParam = btnOkPoleParam;
    this.btnReset = btnReset;
    this.edtSerialBaudrate = edtSerialBaudrate;
    this.edtSerialPoles = edtSerialPoles;
    this.edtUSBPoles = edtUSBPoles;
    this.pageTop = pageTop;
    this.row1 = row1;
    this.spPoleTypes = spPoleTypes;
    this.vwSerialBaudrate = vwSerialBaudrate;
    this.vwSerialPoles = vwSerialPoles;
    this.vwUSBPoles = vwUSBPoles;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPoleSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing from which to build LayoutParams, so the root's
    // layout width and height attributes are not applied until a container attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPoleSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets it produce matching LayoutParams without adding the view
    // yet; the attach step below does that by hand.
    View root = inflater.inflate(R.layout.fragment_pole_setting, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws NullPointerException here, before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPoleSettingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // A break leaves this block at the first missing view, so id still holds that view's id. A
    // full pass returns from inside the block and never reaches the throw. Example: if
    // btnOkPoleParam is found but btnReset is not, id stays R.id.btnReset and the later nine
    // lookups are skipped.
    missingId: {
      id = R.id.btnOkPoleParam;
      Button btnOkPoleParam = ViewBindings.findChildViewById(rootView, id);
      if (btnOkPoleParam == null) {
        break missingId;
      }

      id = R.id.btnReset;
      Button btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.edtSerialBaudrate;
      Spinner edtSerialBaudrate = ViewBindings.findChildViewById(rootView, id);
      if (edtSerialBaudrate == null) {
        break missingId;
      }

      id = R.id.edtSerialPoles;
      Spinner edtSerialPoles = ViewBindings.findChildViewById(rootView, id);
      if (edtSerialPoles == null) {
        break missingId;
      }

      id = R.id.edtUSBPoles;
      Spinner edtUSBPoles = ViewBindings.findChildViewById(rootView, id);
      if (edtUSBPoles == null) {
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

      id = R.id.spPoleTypes;
      Spinner spPoleTypes = ViewBindings.findChildViewById(rootView, id);
      if (spPoleTypes == null) {
        break missingId;
      }

      id = R.id.vwSerialBaudrate;
      LinearLayout vwSerialBaudrate = ViewBindings.findChildViewById(rootView, id);
      if (vwSerialBaudrate == null) {
        break missingId;
      }

      id = R.id.vwSerialPoles;
      LinearLayout vwSerialPoles = ViewBindings.findChildViewById(rootView, id);
      if (vwSerialPoles == null) {
        break missingId;
      }

      id = R.id.vwUSBPoles;
      LinearLayout vwUSBPoles = ViewBindings.findChildViewById(rootView, id);
      if (vwUSBPoles == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the supplied root is not a RelativeLayout, even
      // though every child was found.
      return new FragmentPoleSettingBinding((RelativeLayout) rootView, btnOkPoleParam, btnReset,
          edtSerialBaudrate, edtSerialPoles, edtUSBPoles, pageTop, row1, spPoleTypes,
          vwSerialBaudrate, vwSerialPoles, vwUSBPoles);
    }
    // getResourceName yields the package:type/entry form, so the message names the view rather
    // than showing a bare integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
