/*
 * Gives a dialog typed, final references to the views of the dialog_edit_diary layout: a button, a
 * FlexboxLayout row, a module Spinner and its LinearLayout, a Switch and five NoImeEditText
 * inputs. inflate builds the layout and hands its root to bind, and bind can also be called on a
 * root inflated elsewhere. bind resolves all ten child views before the private constructor runs,
 * so a returned binding never holds a null view, and one absent id aborts the whole bind with an
 * exception naming it. The root LinearLayout is stored twice, as rootView behind getRoot and as
 * the public field dback.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.widgets.NoImeEditText;

public final class DialogEditDiaryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  /**
   * Same object as rootView, filled by bind from the root itself rather than from a child lookup.
   */
  @NonNull
  public final LinearLayout dback;

  @NonNull
  public final FlexboxLayout row1;

  @NonNull
  public final Spinner spModule;

  @NonNull
  public final Switch swtPrivate;

  @NonNull
  public final NoImeEditText txtAccount;

  @NonNull
  public final NoImeEditText txtDueDate;

  @NonNull
  public final NoImeEditText txtNotepad;

  @NonNull
  public final NoImeEditText txtTitle;

  @NonNull
  public final NoImeEditText txtUsercode;

  @NonNull
  public final LinearLayout vwModule;

  /**
   * Private, so every instance comes from bind, which passes only views it has already checked for
   * null.
   */
  private DialogEditDiaryBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull LinearLayout dback, @NonNull FlexboxLayout row1, @NonNull Spinner spModule,
      @NonNull Switch swtPrivate, @NonNull NoImeEditText txtAccount,
      @NonNull NoImeEditText txtDueDate, @NonNull NoImeEditText txtNotepad,
      @NonNull NoImeEditText txtTitle, @NonNull NoImeEditText txtUsercode,
      @NonNull LinearLayout vwModule) {
    this.rootView = rootView;
    this.button = button;
    this.dback = dback;
    this.row1 = row1;
    this.spModule = spModule;
    this.swtPrivate = swtPrivate;
    this.txtAccount = txtAccount;
    this.txtDueDate = txtDueDate;
    this.txtNotepad = txtNotepad;
    this.txtTitle = txtTitle;
    this.txtUsercode = txtUsercode;
    this.vwModule = vwModule;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditDiaryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditDiaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so a given parent only shapes the root's layout
    // parameters. Attaching is done by addView, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_edit_diary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditDiaryBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    // Lookups run in field order and the first null wins. With row1 and spModule both absent, id
    // still holds R.id.row1 at the break, so the message names row1.
    missingId: {
      id = R.id.button;
      // findChildViewById searches below the root, and its result is cast to the declared type. A
      // view with this id but another class throws ClassCastException instead of the missing-view
      // error.
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a LinearLayout throws
      // ClassCastException here.
      LinearLayout dback = (LinearLayout) rootView;

      id = R.id.row1;
      FlexboxLayout row1 = ViewBindings.findChildViewById(rootView, id);
      if (row1 == null) {
        break missingId;
      }

      id = R.id.spModule;
      Spinner spModule = ViewBindings.findChildViewById(rootView, id);
      if (spModule == null) {
        break missingId;
      }

      id = R.id.swtPrivate;
      Switch swtPrivate = ViewBindings.findChildViewById(rootView, id);
      if (swtPrivate == null) {
        break missingId;
      }

      id = R.id.txtAccount;
      NoImeEditText txtAccount = ViewBindings.findChildViewById(rootView, id);
      if (txtAccount == null) {
        break missingId;
      }

      id = R.id.txtDueDate;
      NoImeEditText txtDueDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDueDate == null) {
        break missingId;
      }

      id = R.id.txtNotepad;
      NoImeEditText txtNotepad = ViewBindings.findChildViewById(rootView, id);
      if (txtNotepad == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      NoImeEditText txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txtUsercode;
      NoImeEditText txtUsercode = ViewBindings.findChildViewById(rootView, id);
      if (txtUsercode == null) {
        break missingId;
      }

      id = R.id.vwModule;
      LinearLayout vwModule = ViewBindings.findChildViewById(rootView, id);
      if (vwModule == null) {
        break missingId;
      }

      return new DialogEditDiaryBinding((LinearLayout) rootView, button, dback, row1, spModule,
          swtPrivate, txtAccount, txtDueDate, txtNotepad, txtTitle, txtUsercode, vwModule);
    }
    // Reached only through a break. getResourceName turns the saved id into its package:type/name
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
