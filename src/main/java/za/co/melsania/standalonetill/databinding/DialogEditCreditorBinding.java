/*
 * Binds the dialog_edit_creditor layout, the widest of these bindings: a LinearLayout root and 31
 * children. The children are a Button, six Spinners, a platform Switch, four LinearLayout
 * sections, a TabLayout and eighteen NoImeEditText fields. Both inflate overloads pass the
 * inflated root to bind, which looks up all 31 ids in field order. bind either builds the binding
 * through the private constructor or throws NullPointerException naming the first missing id. bind
 * only finds views; it sets no adapters, listeners or tab selections, so anything beyond lookup is
 * left to the code that uses the binding.
 */
package za.co.melsania.standalonetill.databinding;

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

import com.google.android.material.tabs.TabLayout;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

public final class DialogEditCreditorBinding implements ViewBinding {
  /**
   * The root passed to bind; getRoot returns this exact view, and every other field is a view
   * found below it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  /**
   * Six Spinners are bound; bind leaves them without adapters, so their contents come from the
   * code that uses this binding.
   */
  @NonNull
  public final Spinner spAccountType;

  @NonNull
  public final Spinner spDCSupplier;

  @NonNull
  public final Spinner spGRVVAT;

  @NonNull
  public final Spinner spPurCardRule;

  @NonNull
  public final Spinner spStatus;

  @NonNull
  public final Spinner spVAT;

  /**
   * Typed as the platform android.widget.Switch; the view with this id must be that class or a
   * subclass, or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final Switch swtCrossOrder;

  /**
   * The four LinearLayout section fields are found by id like any other child; nothing in this
   * class shows or hides them.
   */
  @NonNull
  public final LinearLayout tabAPI;

  @NonNull
  public final LinearLayout tabAddress;

  @NonNull
  public final LinearLayout tabCompany;

  @NonNull
  public final LinearLayout tabGeneral;

  /**
   * A TabLayout from the Material components library; bind requires it to be present but adds no
   * tabs to it.
   */
  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final NoImeEditText txtAccount;

  @NonNull
  public final NoImeEditText txtAddress1;

  @NonNull
  public final NoImeEditText txtAddress2;

  @NonNull
  public final NoImeEditText txtAddress3;

  @NonNull
  public final NoImeEditText txtAddress4;

  @NonNull
  public final NoImeEditText txtCellNo;

  @NonNull
  public final NoImeEditText txtContact;

  @NonNull
  public final NoImeEditText txtEmail;

  @NonNull
  public final NoImeEditText txtGenesisAPIBranch;

  @NonNull
  public final NoImeEditText txtGenesisAPICO;

  @NonNull
  public final NoImeEditText txtGenesisAPIClient;

  @NonNull
  public final NoImeEditText txtGenesisAPIShopCode;

  @NonNull
  public final NoImeEditText txtLimit;

  @NonNull
  public final NoImeEditText txtName;

  @NonNull
  public final NoImeEditText txtPostCode;

  @NonNull
  public final NoImeEditText txtRegNo;

  @NonNull
  public final NoImeEditText txtSuppAcc;

  @NonNull
  public final NoImeEditText txtVATNo;

  /**
   * Takes 32 views positionally; the order must match the return in bind, and since many
   * neighbours share a type (six Spinners, eighteen NoImeEditText) a swapped pair would compile
   * but bind the wrong widget.
   */
  private DialogEditCreditorBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull Spinner spAccountType, @NonNull Spinner spDCSupplier, @NonNull Spinner spGRVVAT,
      @NonNull Spinner spPurCardRule, @NonNull Spinner spStatus, @NonNull Spinner spVAT,
      @NonNull Switch swtCrossOrder, @NonNull LinearLayout tabAPI,
      @NonNull LinearLayout tabAddress, @NonNull LinearLayout tabCompany,
      @NonNull LinearLayout tabGeneral, @NonNull TabLayout tabLayout,
      @NonNull NoImeEditText txtAccount, @NonNull NoImeEditText txtAddress1,
      @NonNull NoImeEditText txtAddress2, @NonNull NoImeEditText txtAddress3,
      @NonNull NoImeEditText txtAddress4, @NonNull NoImeEditText txtCellNo,
      @NonNull NoImeEditText txtContact, @NonNull NoImeEditText txtEmail,
      @NonNull NoImeEditText txtGenesisAPIBranch, @NonNull NoImeEditText txtGenesisAPICO,
      @NonNull NoImeEditText txtGenesisAPIClient, @NonNull NoImeEditText txtGenesisAPIShopCode,
      @NonNull NoImeEditText txtLimit, @NonNull NoImeEditText txtName,
      @NonNull NoImeEditText txtPostCode, @NonNull NoImeEditText txtRegNo,
      @NonNull NoImeEditText txtSuppAcc, @NonNull NoImeEditText txtVATNo) {
    this.rootView = rootView;
    this.button = button;
    this.spAccountType = spAccountType;
    this.spDCSupplier = spDCSupplier;
    this.spGRVVAT = spGRVVAT;
    this.spPurCardRule = spPurCardRule;
    this.spStatus = spStatus;
    this.spVAT = spVAT;
    this.swtCrossOrder = swtCrossOrder;
    this.tabAPI = tabAPI;
    this.tabAddress = tabAddress;
    this.tabCompany = tabCompany;
    this.tabGeneral = tabGeneral;
    this.tabLayout = tabLayout;
    this.txtAccount = txtAccount;
    this.txtAddress1 = txtAddress1;
    this.txtAddress2 = txtAddress2;
    this.txtAddress3 = txtAddress3;
    this.txtAddress4 = txtAddress4;
    this.txtCellNo = txtCellNo;
    this.txtContact = txtContact;
    this.txtEmail = txtEmail;
    this.txtGenesisAPIBranch = txtGenesisAPIBranch;
    this.txtGenesisAPICO = txtGenesisAPICO;
    this.txtGenesisAPIClient = txtGenesisAPIClient;
    this.txtGenesisAPIShopCode = txtGenesisAPIShopCode;
    this.txtLimit = txtLimit;
    this.txtName = txtName;
    this.txtPostCode = txtPostCode;
    this.txtRegNo = txtRegNo;
    this.txtSuppAcc = txtSuppAcc;
    this.txtVATNo = txtVATNo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditCreditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root carries no container layout
    // params until something adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditCreditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout root itself; when
    // attachToParent is true the addView below attaches it, keeping bind's input the same either
    // way.
    View root = inflater.inflate(R.layout.dialog_edit_creditor, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditCreditorBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its id can be reported.
    int id;
    // Each of the 31 steps sets id before searching, so after a break id names the view that
    // failed; e.g. if every view up to txtEmail exists but txtGenesisAPIBranch does not, the
    // message names txtGenesisAPIBranch and no later ids are searched.
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.spAccountType;
      Spinner spAccountType = ViewBindings.findChildViewById(rootView, id);
      if (spAccountType == null) {
        break missingId;
      }

      id = R.id.spDCSupplier;
      Spinner spDCSupplier = ViewBindings.findChildViewById(rootView, id);
      if (spDCSupplier == null) {
        break missingId;
      }

      id = R.id.spGRVVAT;
      Spinner spGRVVAT = ViewBindings.findChildViewById(rootView, id);
      if (spGRVVAT == null) {
        break missingId;
      }

      id = R.id.spPurCardRule;
      Spinner spPurCardRule = ViewBindings.findChildViewById(rootView, id);
      if (spPurCardRule == null) {
        break missingId;
      }

      id = R.id.spStatus;
      Spinner spStatus = ViewBindings.findChildViewById(rootView, id);
      if (spStatus == null) {
        break missingId;
      }

      id = R.id.spVAT;
      Spinner spVAT = ViewBindings.findChildViewById(rootView, id);
      if (spVAT == null) {
        break missingId;
      }

      id = R.id.swtCrossOrder;
      Switch swtCrossOrder = ViewBindings.findChildViewById(rootView, id);
      if (swtCrossOrder == null) {
        break missingId;
      }

      // findChildViewById calls findViewById on each direct child of the root in turn, so these
      // sections can sit at any depth below the root but not be the root itself, and if an id
      // appears twice the match under the earliest child wins.
      id = R.id.tabAPI;
      LinearLayout tabAPI = ViewBindings.findChildViewById(rootView, id);
      if (tabAPI == null) {
        break missingId;
      }

      id = R.id.tabAddress;
      LinearLayout tabAddress = ViewBindings.findChildViewById(rootView, id);
      if (tabAddress == null) {
        break missingId;
      }

      id = R.id.tabCompany;
      LinearLayout tabCompany = ViewBindings.findChildViewById(rootView, id);
      if (tabCompany == null) {
        break missingId;
      }

      id = R.id.tabGeneral;
      LinearLayout tabGeneral = ViewBindings.findChildViewById(rootView, id);
      if (tabGeneral == null) {
        break missingId;
      }

      // Looked up after the four sections and before the text fields; with the sections present
      // but no TabLayout, the break reports tabLayout.
      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.txtAccount;
      NoImeEditText txtAccount = ViewBindings.findChildViewById(rootView, id);
      if (txtAccount == null) {
        break missingId;
      }

      id = R.id.txtAddress1;
      NoImeEditText txtAddress1 = ViewBindings.findChildViewById(rootView, id);
      if (txtAddress1 == null) {
        break missingId;
      }

      id = R.id.txtAddress2;
      NoImeEditText txtAddress2 = ViewBindings.findChildViewById(rootView, id);
      if (txtAddress2 == null) {
        break missingId;
      }

      id = R.id.txtAddress3;
      NoImeEditText txtAddress3 = ViewBindings.findChildViewById(rootView, id);
      if (txtAddress3 == null) {
        break missingId;
      }

      id = R.id.txtAddress4;
      NoImeEditText txtAddress4 = ViewBindings.findChildViewById(rootView, id);
      if (txtAddress4 == null) {
        break missingId;
      }

      id = R.id.txtCellNo;
      NoImeEditText txtCellNo = ViewBindings.findChildViewById(rootView, id);
      if (txtCellNo == null) {
        break missingId;
      }

      id = R.id.txtContact;
      NoImeEditText txtContact = ViewBindings.findChildViewById(rootView, id);
      if (txtContact == null) {
        break missingId;
      }

      id = R.id.txtEmail;
      NoImeEditText txtEmail = ViewBindings.findChildViewById(rootView, id);
      if (txtEmail == null) {
        break missingId;
      }

      // The four Genesis API fields are separate required lookups; a layout missing any one of
      // them makes bind throw instead of producing a partial binding.
      id = R.id.txtGenesisAPIBranch;
      NoImeEditText txtGenesisAPIBranch = ViewBindings.findChildViewById(rootView, id);
      if (txtGenesisAPIBranch == null) {
        break missingId;
      }

      id = R.id.txtGenesisAPICO;
      NoImeEditText txtGenesisAPICO = ViewBindings.findChildViewById(rootView, id);
      if (txtGenesisAPICO == null) {
        break missingId;
      }

      id = R.id.txtGenesisAPIClient;
      NoImeEditText txtGenesisAPIClient = ViewBindings.findChildViewById(rootView, id);
      if (txtGenesisAPIClient == null) {
        break missingId;
      }

      id = R.id.txtGenesisAPIShopCode;
      NoImeEditText txtGenesisAPIShopCode = ViewBindings.findChildViewById(rootView, id);
      if (txtGenesisAPIShopCode == null) {
        break missingId;
      }

      id = R.id.txtLimit;
      NoImeEditText txtLimit = ViewBindings.findChildViewById(rootView, id);
      if (txtLimit == null) {
        break missingId;
      }

      id = R.id.txtName;
      NoImeEditText txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtPostCode;
      NoImeEditText txtPostCode = ViewBindings.findChildViewById(rootView, id);
      if (txtPostCode == null) {
        break missingId;
      }

      id = R.id.txtRegNo;
      NoImeEditText txtRegNo = ViewBindings.findChildViewById(rootView, id);
      if (txtRegNo == null) {
        break missingId;
      }

      id = R.id.txtSuppAcc;
      NoImeEditText txtSuppAcc = ViewBindings.findChildViewById(rootView, id);
      if (txtSuppAcc == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means all 31 children were found.
      id = R.id.txtVATNo;
      NoImeEditText txtVATNo = ViewBindings.findChildViewById(rootView, id);
      if (txtVATNo == null) {
        break missingId;
      }

      // The cast needs the root to be a LinearLayout; a different root class throws
      // ClassCastException here after every child was found.
      return new DialogEditCreditorBinding((LinearLayout) rootView, button, spAccountType,
          spDCSupplier, spGRVVAT, spPurCardRule, spStatus, spVAT, swtCrossOrder, tabAPI, tabAddress,
          tabCompany, tabGeneral, tabLayout, txtAccount, txtAddress1, txtAddress2, txtAddress3,
          txtAddress4, txtCellNo, txtContact, txtEmail, txtGenesisAPIBranch, txtGenesisAPICO,
          txtGenesisAPIClient, txtGenesisAPIShopCode, txtLimit, txtName, txtPostCode, txtRegNo,
          txtSuppAcc, txtVATNo);
    }
    // Only reached through a break; getResourceName turns the integer id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
