/*
 * Binds the fragment_printer_settings layout to typed fields: six buttons, three spinners, a flex
 * row and two linear containers. inflate creates the view tree and defers to bind. bind searches
 * the root's descendants one id at a time and aborts with a NullPointerException naming the first
 * id it cannot resolve. When every id resolves, bind casts the root to RelativeLayout and builds
 * the binding through the private constructor. getRoot then returns the root for display, and the
 * fields give direct access to each control.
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
 * Because the constructor is private, bind is the only way to obtain an instance, so all twelve
 * public fields are guaranteed non-null.
 */
public final class FragmentPrinterSettingsBinding implements ViewBinding {
  /**
   * The view handed to bind, typed as RelativeLayout; getRoot exposes it without another cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnOkPrinter;

  @NonNull
  public final Button btnOkPrinterParam;

  @NonNull
  public final Button btnReset;

  @NonNull
  public final Button btnTestCage;

  @NonNull
  public final Button btnTestLabel;

  @NonNull
  public final Button btnTestSlip;

  @NonNull
  public final LinearLayout pageTop;

  @NonNull
  public final FlexboxLayout row1;

  @NonNull
  public final Spinner spPrinterCage;

  @NonNull
  public final Spinner spPrinterLabel;

  @NonNull
  public final Spinner spPrinterSlip;

  @NonNull
  public final LinearLayout vwPrinterPNL;

  /**
   * This constructor checks nothing itself; it relies on bind having confirmed each argument
   * first.
   */
  private FragmentPrinterSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnOkPrinter, @NonNull Button btnOkPrinterParam, @NonNull Button btnReset,
      @NonNull Button btnTestCage, @NonNull Button btnTestLabel, @NonNull Button btnTestSlip,
      @NonNull LinearLayout pageTop, @NonNull FlexboxLayout row1, @NonNull Spinner spPrinterCage,
      @NonNull Spinner spPrinterLabel, @NonNull Spinner spPrinterSlip,
      @NonNull LinearLayout vwPrinterPNL) {
    this.rootView = rootView;
    this.btnOkPrinter = btnOkPrinter;
    this.btnOkPrinterParam = btnOkPrinterParam;
    this.btnReset = btnReset;
    this.btnTestCage = btnTestCage;
    this.btnTestLabel = btnTestLabel;
    this.btnTestSlip = btnTestSlip;
    this.pageTop = pageTop;
    this.row1 = row1;
    this.spPrinterCage = spPrinterCage;
    this.spPrinterLabel = spPrinterLabel;
    this.spPrinterSlip = spPrinterSlip;
    this.vwPrinterPNL = vwPrinterPNL;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPrinterSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // This is shorthand for a detached inflate with null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrinterSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies LayoutParams, but false keeps the inflater from adding the
    // view, so attachment is decided only by the flag below.
    View root = inflater.inflate(R.layout.fragment_printer_settings, parent, false);
    if (attachToParent) {
      // This throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrinterSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // The first missing view ends the block through break, leaving its id in id. For example, if
    // btnOkPrinter and btnOkPrinterParam exist but btnReset does not, the message names btnReset,
    // and the nine lookups after it never run.
    missingId: {
      id = R.id.btnOkPrinter;
      Button btnOkPrinter = ViewBindings.findChildViewById(rootView, id);
      if (btnOkPrinter == null) {
        break missingId;
      }

      id = R.id.btnOkPrinterParam;
      Button btnOkPrinterParam = ViewBindings.findChildViewById(rootView, id);
      if (btnOkPrinterParam == null) {
        break missingId;
      }

      id = R.id.btnReset;
      Button btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.btnTestCage;
      Button btnTestCage = ViewBindings.findChildViewById(rootView, id);
      if (btnTestCage == null) {
        break missingId;
      }

      id = R.id.btnTestLabel;
      Button btnTestLabel = ViewBindings.findChildViewById(rootView, id);
      if (btnTestLabel == null) {
        break missingId;
      }

      id = R.id.btnTestSlip;
      Button btnTestSlip = ViewBindings.findChildViewById(rootView, id);
      if (btnTestSlip == null) {
        break missingId;
      }

      id = R.id.pageTop;
      LinearLayout pageTop = ViewBindings.findChildViewById(rootView, id);
      if (pageTop == null) {
        break missingId;
      }

      id = R.id.row1;
      // FlexboxLayout comes from the flexbox library; a view with this id of any other class fails
      // with ClassCastException.
      FlexboxLayout row1 = ViewBindings.findChildViewById(rootView, id);
      if (row1 == null) {
        break missingId;
      }

      id = R.id.spPrinterCage;
      Spinner spPrinterCage = ViewBindings.findChildViewById(rootView, id);
      if (spPrinterCage == null) {
        break missingId;
      }

      id = R.id.spPrinterLabel;
      Spinner spPrinterLabel = ViewBindings.findChildViewById(rootView, id);
      if (spPrinterLabel == null) {
        break missingId;
      }

      id = R.id.spPrinterSlip;
      Spinner spPrinterSlip = ViewBindings.findChildViewById(rootView, id);
      if (spPrinterSlip == null) {
        break missingId;
      }

      id = R.id.vwPrinterPNL;
      LinearLayout vwPrinterPNL = ViewBindings.findChildViewById(rootView, id);
      if (vwPrinterPNL == null) {
        break missingId;
      }

      // This is reached only when all twelve lookups succeed. A root that is not a RelativeLayout
      // throws ClassCastException here.
      return new FragmentPrinterSettingsBinding((RelativeLayout) rootView, btnOkPrinter,
          btnOkPrinterParam, btnReset, btnTestCage, btnTestLabel, btnTestSlip, pageTop, row1,
          spPrinterCage, spPrinterLabel, spPrinterSlip, vwPrinterPNL);
    }
    // The numeric id is mapped to its full resource name, so the exception text identifies which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
