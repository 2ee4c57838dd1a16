/*
 * Gives typed access to the dialog_park_invoiced_grv layout: a RelativeLayout root holding a
 * button, a header, two SwitchCompat toggles and six NoImeEditText fields. Callers get an instance
 * through inflate, which creates the tree and passes its root to bind, or by calling bind on an
 * existing tree. bind resolves the ten children in a fixed order and only then calls the private
 * constructor, so every public field is non-null once an instance exists. A layout lacking any of
 * these ids yields an exception instead of a binding.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

/**
 * All fields are public and final, so callers read the views directly. The object holds no state
 * beyond these references.
 */
public final class DialogParkInvoicedGrvBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final Button button;

  public final RelativeLayout dlgHeader;

  /**
   * Typed as the AppCompat SwitchCompat, unlike the framework Switch used by the other dialogs
   * here. The view under this id must be that class or a subclass.
   */
  public final SwitchCompat swtBackground;

  public final SwitchCompat swtEnroll;

  public final NoImeEditText txtAccount;

  public final NoImeEditText txtGenesisBranch;

  public final NoImeEditText txtGenesisCO;

  public final NoImeEditText txtGenesisClient;

  public final NoImeEditText txtGenesisShopCode;

  public final NoImeEditText txtInvoiceNum;

  private DialogParkInvoicedGrvBinding(RelativeLayout rootView, Button button,
      RelativeLayout dlgHeader, SwitchCompat swtBackground, SwitchCompat swtEnroll,
      NoImeEditText txtAccount, NoImeEditText txtGenesisBranch, NoImeEditText txtGenesisCO,
      NoImeEditText txtGenesisClient, NoImeEditText txtGenesisShopCode,
      NoImeEditText txtInvoiceNum) {
    this.rootView = rootView;
    this.button = button;
    this.dlgHeader = dlgHeader;
    this.swtBackground = swtBackground;
    this.swtEnroll = swtEnroll;
    this.txtAccount = txtAccount;
    this.txtGenesisBranch = txtGenesisBranch;
    this.txtGenesisCO = txtGenesisCO;
    this.txtGenesisClient = txtGenesisClient;
    this.txtGenesisShopCode = txtGenesisShopCode;
    this.txtInvoiceNum = txtInvoiceNum;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogParkInvoicedGrvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogParkInvoicedGrvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is supplied only for layout params. Attaching is deferred so that the View passed to
    // bind is the layout root and not the parent.
    View root = inflater.inflate(R.layout.dialog_park_invoiced_grv, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; parent must then be non-null, or this call
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogParkInvoicedGrvBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one breaks out and is reported.
    int id;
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

      id = R.id.swtBackground;
      // If the view found under R.id.swtBackground is not a SwitchCompat, this assignment throws
      // ClassCastException instead of taking the missing-view path.
      SwitchCompat swtBackground = ViewBindings.findChildViewById(rootView, id);
      if (swtBackground == null) {
        break missingId;
      }

      id = R.id.swtEnroll;
      SwitchCompat swtEnroll = ViewBindings.findChildViewById(rootView, id);
      if (swtEnroll == null) {
        break missingId;
      }

      id = R.id.txtAccount;
      NoImeEditText txtAccount = ViewBindings.findChildViewById(rootView, id);
      if (txtAccount == null) {
        break missingId;
      }

      id = R.id.txtGenesisBranch;
      NoImeEditText txtGenesisBranch = ViewBindings.findChildViewById(rootView, id);
      if (txtGenesisBranch == null) {
        break missingId;
      }

      id = R.id.txtGenesisCO;
      NoImeEditText txtGenesisCO = ViewBindings.findChildViewById(rootView, id);
      if (txtGenesisCO == null) {
        break missingId;
      }

      id = R.id.txtGenesisClient;
      NoImeEditText txtGenesisClient = ViewBindings.findChildViewById(rootView, id);
      if (txtGenesisClient == null) {
        break missingId;
      }

      id = R.id.txtGenesisShopCode;
      NoImeEditText txtGenesisShopCode = ViewBindings.findChildViewById(rootView, id);
      if (txtGenesisShopCode == null) {
        break missingId;
      }

      id = R.id.txtInvoiceNum;
      NoImeEditText txtInvoiceNum = ViewBindings.findChildViewById(rootView, id);
      if (txtInvoiceNum == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout here, so calling bind on a tree whose top view is
      // another class throws ClassCastException.
      return new DialogParkInvoicedGrvBinding((RelativeLayout) rootView, button, dlgHeader,
          swtBackground, swtEnroll, txtAccount, txtGenesisBranch, txtGenesisCO, txtGenesisClient,
          txtGenesisShopCode, txtInvoiceNum);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if txtGenesisCO is absent, the checks for txtGenesisClient and the later ids
    // never run, and the message names txtGenesisCO.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
