/*
 * Holds one reference to each view the dialog_quickscan layout needs, so callers read fields
 * instead of searching by ID. Each inflate overload inflates the layout and passes its root to
 * bind. bind looks up fifteen child views in a fixed order and builds the object through the
 * private constructor. bind can also be called directly on a root that has already been inflated.
 * The fields never change after construction, and getRoot returns the top-level LinearLayout.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import za.co.melsania.standalonetill.R;

public final class DialogQuickscanBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot, which the ViewBinding interface requires.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final TextInputEditText edtDescription1;

  @NonNull
  public final TextInputEditText edtLinkCode;

  @NonNull
  public final TextInputEditText edtMenuCode;

  @NonNull
  public final TextInputEditText edtQuantity;

  @NonNull
  public final TextInputEditText edtSeq;

  @NonNull
  public final TextInputEditText edtShortName;

  @NonNull
  public final TextInputEditText edtStockCode;

  @NonNull
  public final Spinner spType;

  @NonNull
  public final TextInputLayout vwDescription1;

  @NonNull
  public final TextInputLayout vwLinkCode;

  @NonNull
  public final TextInputLayout vwMenuCode;

  @NonNull
  public final TextInputLayout vwQuantity;

  @NonNull
  public final TextInputLayout vwStockCode;

  @NonNull
  public final LinearLayout vwType;

  /**
   * Private, so an instance can only come from bind, where every argument has been checked against
   * null first.
   */
  private DialogQuickscanBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull TextInputEditText edtDescription1, @NonNull TextInputEditText edtLinkCode,
      @NonNull TextInputEditText edtMenuCode, @NonNull TextInputEditText edtQuantity,
      @NonNull TextInputEditText edtSeq, @NonNull TextInputEditText edtShortName,
      @NonNull TextInputEditText edtStockCode, @NonNull Spinner spType,
      @NonNull TextInputLayout vwDescription1, @NonNull TextInputLayout vwLinkCode,
      @NonNull TextInputLayout vwMenuCode, @NonNull TextInputLayout vwQuantity,
      @NonNull TextInputLayout vwStockCode, @NonNull LinearLayout vwType) {
    this.rootView = rootView;
    this.button = button;
    this.edtDescription1 = edtDescription1;
    this.edtLinkCode = edtLinkCode;
    this.edtMenuCode = edtMenuCode;
    this.edtQuantity = edtQuantity;
    this.edtSeq = edtSeq;
    this.edtShortName = edtShortName;
    this.edtStockCode = edtStockCode;
    this.spType = spType;
    this.vwDescription1 = vwDescription1;
    this.vwLinkCode = vwLinkCode;
    this.vwMenuCode = vwMenuCode;
    this.vwQuantity = vwQuantity;
    this.vwStockCode = vwStockCode;
    this.vwType = vwType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQuickscanBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the layout parameters declared on the root element are not resolved
    // against any container, and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQuickscanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attachToParent is true. The parent is still used to build layout
    // parameters, but attaching is done by addView below, so bind receives the layout's own root
    // instead of the parent, which inflate would return if it attached the view itself.
    View root = inflater.inflate(R.layout.dialog_quickscan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQuickscanBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its ID.
    int id;
    // Each step sets id before the lookup, so when a view is not found the break leaves id naming
    // exactly that view. For example, if edtLinkCode is absent, button and edtDescription1 are
    // found, id then holds R.id.edtLinkCode, and the exception names edtLinkCode; the views
    // already found are dropped.
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.edtDescription1;
      TextInputEditText edtDescription1 = ViewBindings.findChildViewById(rootView, id);
      if (edtDescription1 == null) {
        break missingId;
      }

      id = R.id.edtLinkCode;
      TextInputEditText edtLinkCode = ViewBindings.findChildViewById(rootView, id);
      if (edtLinkCode == null) {
        break missingId;
      }

      id = R.id.edtMenuCode;
      TextInputEditText edtMenuCode = ViewBindings.findChildViewById(rootView, id);
      if (edtMenuCode == null) {
        break missingId;
      }

      id = R.id.edtQuantity;
      TextInputEditText edtQuantity = ViewBindings.findChildViewById(rootView, id);
      if (edtQuantity == null) {
        break missingId;
      }

      id = R.id.edtSeq;
      TextInputEditText edtSeq = ViewBindings.findChildViewById(rootView, id);
      if (edtSeq == null) {
        break missingId;
      }

      id = R.id.edtShortName;
      TextInputEditText edtShortName = ViewBindings.findChildViewById(rootView, id);
      if (edtShortName == null) {
        break missingId;
      }

      id = R.id.edtStockCode;
      TextInputEditText edtStockCode = ViewBindings.findChildViewById(rootView, id);
      if (edtStockCode == null) {
        break missingId;
      }

      id = R.id.spType;
      Spinner spType = ViewBindings.findChildViewById(rootView, id);
      if (spType == null) {
        break missingId;
      }

      id = R.id.vwDescription1;
      TextInputLayout vwDescription1 = ViewBindings.findChildViewById(rootView, id);
      if (vwDescription1 == null) {
        break missingId;
      }

      id = R.id.vwLinkCode;
      TextInputLayout vwLinkCode = ViewBindings.findChildViewById(rootView, id);
      if (vwLinkCode == null) {
        break missingId;
      }

      id = R.id.vwMenuCode;
      TextInputLayout vwMenuCode = ViewBindings.findChildViewById(rootView, id);
      if (vwMenuCode == null) {
        break missingId;
      }

      id = R.id.vwQuantity;
      TextInputLayout vwQuantity = ViewBindings.findChildViewById(rootView, id);
      if (vwQuantity == null) {
        break missingId;
      }

      id = R.id.vwStockCode;
      TextInputLayout vwStockCode = ViewBindings.findChildViewById(rootView, id);
      if (vwStockCode == null) {
        break missingId;
      }

      id = R.id.vwType;
      LinearLayout vwType = ViewBindings.findChildViewById(rootView, id);
      if (vwType == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeed. The cast requires the root itself to be a
      // LinearLayout; a root of any other class throws ClassCastException here.
      return new DialogQuickscanBinding((LinearLayout) rootView, button, edtDescription1,
          edtLinkCode, edtMenuCode, edtQuantity, edtSeq, edtShortName, edtStockCode, spType,
          vwDescription1, vwLinkCode, vwMenuCode, vwQuantity, vwStockCode, vwType);
    }
    // getResourceName turns the numeric ID into its package:type/entry form for the message; the
    // local String may share the label's name because Java keeps labels in a separate namespace.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means no caller ever holds a binding with an absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
