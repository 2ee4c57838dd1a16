/*
 * Gives typed access to the views of the dialog_change_price layout, so callers need not look each
 * one up by id. Both inflate overloads inflate that layout and end in bind, and a caller holding
 * an already inflated root can call bind directly. bind resolves seventeen child views by id in a
 * fixed order and throws, naming the first absent one, before any binding exists. A returned
 * binding therefore has every field set to a non-null view.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

/**
 * Instances come only from bind, because the constructor is private and the class is final.
 */
public final class DialogChangePriceBinding implements ViewBinding {
  /**
   * Kept as a LinearLayout because bind casts the root to that type, and handed out only through
   * getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final RelativeLayout dlgHeader;

  @NonNull
  public final TextView lblPriceCode;

  @NonNull
  public final TextView message;

  @NonNull
  public final Spinner spPriceCode;

  @NonNull
  public final Spinner spPriceRule;

  @NonNull
  public final NoImeEditText txtDEFGP;

  @NonNull
  public final NoImeEditText txtDEFMUP;

  @NonNull
  public final NoImeEditText txtExcl;

  @NonNull
  public final NoImeEditText txtGP;

  @NonNull
  public final NoImeEditText txtIncl;

  @NonNull
  public final NoImeEditText txtMUP;

  @NonNull
  public final TextInputLayout vwDEFGP;

  @NonNull
  public final TextInputLayout vwDEFMUP;

  @NonNull
  public final TextInputLayout vwGP;

  @NonNull
  public final TextInputLayout vwMUP;

  @NonNull
  public final LinearLayout vwPriceRule;

  /**
   * Only stores views that bind has already found; it does no lookups or checks of its own.
   */
  private DialogChangePriceBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull RelativeLayout dlgHeader, @NonNull TextView lblPriceCode, @NonNull TextView message,
      @NonNull Spinner spPriceCode, @NonNull Spinner spPriceRule, @NonNull NoImeEditText txtDEFGP,
      @NonNull NoImeEditText txtDEFMUP, @NonNull NoImeEditText txtExcl,
      @NonNull NoImeEditText txtGP, @NonNull NoImeEditText txtIncl, @NonNull NoImeEditText txtMUP,
      @NonNull TextInputLayout vwDEFGP, @NonNull TextInputLayout vwDEFMUP,
      @NonNull TextInputLayout vwGP, @NonNull TextInputLayout vwMUP,
      @NonNull LinearLayout vwPriceRule) {
    this.rootView = rootView;
    this.button = button;
    this.dlgHeader = dlgHeader;
    this.lblPriceCode = lblPriceCode;
    this.message = message;
    this.spPriceCode = spPriceCode;
    this.spPriceRule = spPriceRule;
    this.txtDEFGP = txtDEFGP;
    this.txtDEFMUP = txtDEFMUP;
    this.txtExcl = txtExcl;
    this.txtGP = txtGP;
    this.txtIncl = txtIncl;
    this.txtMUP = txtMUP;
    this.vwDEFGP = vwDEFGP;
    this.vwDEFMUP = vwDEFMUP;
    this.vwGP = vwGP;
    this.vwMUP = vwMUP;
    this.vwPriceRule = vwPriceRule;
  }

  /**
   * Returns the same root object on every call.
   */
  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root is attached nowhere and gets no layout params from a parent;
   * the caller must add it to a container.
   */
  @NonNull
  public static DialogChangePriceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching even when attachToParent is true, then adds the root by hand.
   * Passing parent still lets the inflater build the root's layout params from it. When
   * attachToParent is true, parent must be non-null because addView is called on it directly.
   */
  @NonNull
  public static DialogChangePriceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_change_price, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the root is added, so if bind throws, the root stays inside parent.
    return bind(root);
  }

  /**
   * Each lookup happens only if every earlier one succeeded, in field declaration order. For
   * example, if both dlgHeader and message were absent, the exception names dlgHeader and message
   * is never searched for.
   */
  @NonNull
  public static DialogChangePriceBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which names it in the exception below.
    int id;
    missingId: {
      id = R.id.button;
      // findChildViewById returns null rather than throwing when no view under rootView has the
      // id.
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.dlgHeader;
      RelativeLayout dlgHeader = ViewBindings.findChildViewById(rootView, id);
      if (dlgHeader == null) {
        break missingId;
      }

      id = R.id.lblPriceCode;
      TextView lblPriceCode = ViewBindings.findChildViewById(rootView, id);
      if (lblPriceCode == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.spPriceCode;
      Spinner spPriceCode = ViewBindings.findChildViewById(rootView, id);
      if (spPriceCode == null) {
        break missingId;
      }

      id = R.id.spPriceRule;
      Spinner spPriceRule = ViewBindings.findChildViewById(rootView, id);
      if (spPriceRule == null) {
        break missingId;
      }

      id = R.id.txtDEFGP;
      NoImeEditText txtDEFGP = ViewBindings.findChildViewById(rootView, id);
      if (txtDEFGP == null) {
        break missingId;
      }

      id = R.id.txtDEFMUP;
      NoImeEditText txtDEFMUP = ViewBindings.findChildViewById(rootView, id);
      if (txtDEFMUP == null) {
        break missingId;
      }

      id = R.id.txtExcl;
      NoImeEditText txtExcl = ViewBindings.findChildViewById(rootView, id);
      if (txtExcl == null) {
        break missingId;
      }

      id = R.id.txtGP;
      NoImeEditText txtGP = ViewBindings.findChildViewById(rootView, id);
      if (txtGP == null) {
        break missingId;
      }

      id = R.id.txtIncl;
      NoImeEditText txtIncl = ViewBindings.findChildViewById(rootView, id);
      if (txtIncl == null) {
        break missingId;
      }

      id = R.id.txtMUP;
      NoImeEditText txtMUP = ViewBindings.findChildViewById(rootView, id);
      if (txtMUP == null) {
        break missingId;
      }

      id = R.id.vwDEFGP;
      TextInputLayout vwDEFGP = ViewBindings.findChildViewById(rootView, id);
      if (vwDEFGP == null) {
        break missingId;
      }

      id = R.id.vwDEFMUP;
      TextInputLayout vwDEFMUP = ViewBindings.findChildViewById(rootView, id);
      if (vwDEFMUP == null) {
        break missingId;
      }

      id = R.id.vwGP;
      TextInputLayout vwGP = ViewBindings.findChildViewById(rootView, id);
      if (vwGP == null) {
        break missingId;
      }

      id = R.id.vwMUP;
      TextInputLayout vwMUP = ViewBindings.findChildViewById(rootView, id);
      if (vwMUP == null) {
        break missingId;
      }

      id = R.id.vwPriceRule;
      LinearLayout vwPriceRule = ViewBindings.findChildViewById(rootView, id);
      if (vwPriceRule == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other view type throws
      // ClassCastException here, after all lookups have passed.
      return new DialogChangePriceBinding((LinearLayout) rootView, button, dlgHeader, lblPriceCode,
          message, spPriceCode, spPriceRule, txtDEFGP, txtDEFMUP, txtExcl, txtGP, txtIncl, txtMUP,
          vwDEFGP, vwDEFMUP, vwGP, vwMUP, vwPriceRule);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
