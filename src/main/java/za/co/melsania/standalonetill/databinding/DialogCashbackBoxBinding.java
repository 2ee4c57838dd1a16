/*
 * Binds the views of the dialog_cashback_box layout under a RelativeLayout root: a button, a
 * header layout, three NoImeEditText inputs, a message text and three TextInputLayouts. inflate
 * builds the tree and calls bind. bind looks up the nine ids in field order and throws a
 * NullPointerException naming the first one absent. With all nine present, the private constructor
 * stores them, and getRoot returns the root. The references cannot change after construction.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

public final class DialogCashbackBoxBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout, so getRoot callers get that type without a cast. dlgHeader is also a
   * RelativeLayout, but it is a separate child looked up by id.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final RelativeLayout dlgHeader;

  /**
   * All three NoImeEditText fields must be that class or a subclass in the layout; otherwise their
   * assignment in bind throws ClassCastException before any null check.
   */
  @NonNull
  public final NoImeEditText edtNotes;

  @NonNull
  public final NoImeEditText edtPrice;

  @NonNull
  public final NoImeEditText edtServiceFee;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextInputLayout vwNotes;

  @NonNull
  public final TextInputLayout vwPrice;

  @NonNull
  public final TextInputLayout vwServiceFee;

  /**
   * Private, so every instance comes from bind with all nine views already checked for null.
   */
  private DialogCashbackBoxBinding(@NonNull RelativeLayout rootView, @NonNull Button button,
      @NonNull RelativeLayout dlgHeader, @NonNull NoImeEditText edtNotes,
      @NonNull NoImeEditText edtPrice, @NonNull NoImeEditText edtServiceFee,
      @NonNull TextView message, @NonNull TextInputLayout vwNotes,
      @NonNull TextInputLayout vwPrice, @NonNull TextInputLayout vwServiceFee) {
    this.rootView = rootView;
    this.button = button;
    this.dlgHeader = dlgHeader;
    this.edtNotes = edtNotes;
    this.edtPrice = edtPrice;
    this.edtServiceFee = edtServiceFee;
    this.message = message;
    this.vwNotes = vwNotes;
    this.vwPrice = vwPrice;
    this.vwServiceFee = vwServiceFee;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCashbackBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCashbackBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind gets the layout root rather than the parent. The optional
    // attach on the next line requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_cashback_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCashbackBoxBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    // Each failed lookup breaks out of this block with id still naming the view it sought. The
    // block ends in a return, so the code after it runs only on a break.
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.dlgHeader;
      RelativeLayout dlgHeader = ViewBindings.findChildViewById(rootView, id);
      if (dlgHeader == null) {
        break missingId;
      }

      id = R.id.edtNotes;
      NoImeEditText edtNotes = ViewBindings.findChildViewById(rootView, id);
      if (edtNotes == null) {
        break missingId;
      }

      id = R.id.edtPrice;
      NoImeEditText edtPrice = ViewBindings.findChildViewById(rootView, id);
      if (edtPrice == null) {
        break missingId;
      }

      id = R.id.edtServiceFee;
      NoImeEditText edtServiceFee = ViewBindings.findChildViewById(rootView, id);
      if (edtServiceFee == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // If the three edit texts and message are present but vwNotes is missing, id is R.id.vwNotes
      // at the break. vwPrice and vwServiceFee are never looked up, so the message names vwNotes
      // even when all three are absent.
      id = R.id.vwNotes;
      TextInputLayout vwNotes = ViewBindings.findChildViewById(rootView, id);
      if (vwNotes == null) {
        break missingId;
      }

      id = R.id.vwPrice;
      TextInputLayout vwPrice = ViewBindings.findChildViewById(rootView, id);
      if (vwPrice == null) {
        break missingId;
      }

      id = R.id.vwServiceFee;
      TextInputLayout vwServiceFee = ViewBindings.findChildViewById(rootView, id);
      if (vwServiceFee == null) {
        break missingId;
      }

      // The root is cast only after all nine lookups succeed. A root of another class throws
      // ClassCastException here.
      return new DialogCashbackBoxBinding((RelativeLayout) rootView, button, dlgHeader, edtNotes,
          edtPrice, edtServiceFee, message, vwNotes, vwPrice, vwServiceFee);
    }
    // Example: with vwNotes missing, the exception text becomes "Missing required view with ID:
    // za.co.melsania.standalonetill:id/vwNotes".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
