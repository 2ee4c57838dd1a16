/*
 * Holds direct references to the views of the dialog_edit_vipmember layout, so callers reach its
 * Button, four Spinners, TabLayout, three LinearLayout sections and sixteen NoImeEditText fields
 * without repeated lookups. Both inflate overloads end in bind. bind looks up every required id
 * under the root in a fixed order and builds the object only once all of them are found. The first
 * id it cannot find stops the lookup and is reported by resource name in a NullPointerException,
 * so a partial binding is never produced. Every reference is final and is set once in the private
 * constructor.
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

import com.google.android.material.tabs.TabLayout;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

public final class DialogEditVipmemberBinding implements ViewBinding {
  /**
   * Root of the inflated layout, private and exposed only through getRoot. bind casts the passed
   * view to LinearLayout before storing it, so a root of any other type fails there with a
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final Spinner spCategory;

  @NonNull
  public final Spinner spGender;

  @NonNull
  public final Spinner spStatus;

  @NonNull
  public final Spinner spTitle;

  @NonNull
  public final LinearLayout tabAddress;

  @NonNull
  public final LinearLayout tabDetails;

  @NonNull
  public final LinearLayout tabGeneral;

  @NonNull
  public final TabLayout tabLayout;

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
  public final NoImeEditText txtDEBAccount;

  @NonNull
  public final NoImeEditText txtDOB;

  @NonNull
  public final NoImeEditText txtDateJoined;

  @NonNull
  public final NoImeEditText txtEmail;

  @NonNull
  public final NoImeEditText txtIDno;

  @NonNull
  public final NoImeEditText txtName;

  @NonNull
  public final NoImeEditText txtPostCode;

  @NonNull
  public final NoImeEditText txtTelephone;

  @NonNull
  public final NoImeEditText txtVIPCardNo;

  @NonNull
  public final NoImeEditText txtVIPNo;

  @NonNull
  public final NoImeEditText txtVendorCardNo;

  /**
   * Private, so every instance comes from bind, after each of the twenty-five child views has been
   * found non-null. The arguments are stored unchanged, in the order bind passes them.
   */
  private DialogEditVipmemberBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull Spinner spCategory, @NonNull Spinner spGender, @NonNull Spinner spStatus,
      @NonNull Spinner spTitle, @NonNull LinearLayout tabAddress, @NonNull LinearLayout tabDetails,
      @NonNull LinearLayout tabGeneral, @NonNull TabLayout tabLayout,
      @NonNull NoImeEditText txtAddress1, @NonNull NoImeEditText txtAddress2,
      @NonNull NoImeEditText txtAddress3, @NonNull NoImeEditText txtAddress4,
      @NonNull NoImeEditText txtCellNo, @NonNull NoImeEditText txtDEBAccount,
      @NonNull NoImeEditText txtDOB, @NonNull NoImeEditText txtDateJoined,
      @NonNull NoImeEditText txtEmail, @NonNull NoImeEditText txtIDno,
      @NonNull NoImeEditText txtName, @NonNull NoImeEditText txtPostCode,
      @NonNull NoImeEditText txtTelephone, @NonNull NoImeEditText txtVIPCardNo,
      @NonNull NoImeEditText txtVIPNo, @NonNull NoImeEditText txtVendorCardNo) {
    this.rootView = rootView;
    this.button = button;
    this.spCategory = spCategory;
    this.spGender = spGender;
    this.spStatus = spStatus;
    this.spTitle = spTitle;
    this.tabAddress = tabAddress;
    this.tabDetails = tabDetails;
    this.tabGeneral = tabGeneral;
    this.tabLayout = tabLayout;
    this.txtAddress1 = txtAddress1;
    this.txtAddress2 = txtAddress2;
    this.txtAddress3 = txtAddress3;
    this.txtAddress4 = txtAddress4;
    this.txtCellNo = txtCellNo;
    this.txtDEBAccount = txtDEBAccount;
    this.txtDOB = txtDOB;
    this.txtDateJoined = txtDateJoined;
    this.txtEmail = txtEmail;
    this.txtIDno = txtIDno;
    this.txtName = txtName;
    this.txtPostCode = txtPostCode;
    this.txtTelephone = txtTelephone;
    this.txtVIPCardNo = txtVIPCardNo;
    this.txtVIPNo = txtVIPNo;
    this.txtVendorCardNo = txtVendorCardNo;
  }

  /**
   * Returns the narrowed LinearLayout type rather than View, so callers can use LinearLayout
   * methods on the root without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent the inflater has no container from which to build the root's layout params,
   * so layout attributes on the root are not applied. Use the three-argument form when a parent is
   * known.
   */
  @NonNull
  public static DialogEditVipmemberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because the attach step calls
   * parent.addView directly.
   */
  @NonNull
  public static DialogEditVipmemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only so it can build matching layout params for the
    // root. Attaching is left to the next step, so the inflater returns the layout's own root
    // rather than the parent, which is the view bind expects.
    View root = inflater.inflate(R.layout.dialog_edit_vipmember, parent, false);
    if (attachToParent) {
      // Adds the root as the last child of parent; with a null parent this throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup is by id under rootView, so views nested at any depth below the root are found.
   * Any root that carries every required id can be bound, not only one made by inflate here.
   */
  @NonNull
  public static DialogEditVipmemberBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so after a break it still names the view that was
    // not found.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping construction and falling
    // through to the error path. Lookups run in the order written, so only the first absent view
    // is reported. For example, with both spGender and txtEmail absent, the message names
    // spGender.
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.spCategory;
      Spinner spCategory = ViewBindings.findChildViewById(rootView, id);
      if (spCategory == null) {
        break missingId;
      }

      id = R.id.spGender;
      Spinner spGender = ViewBindings.findChildViewById(rootView, id);
      if (spGender == null) {
        break missingId;
      }

      id = R.id.spStatus;
      Spinner spStatus = ViewBindings.findChildViewById(rootView, id);
      if (spStatus == null) {
        break missingId;
      }

      id = R.id.spTitle;
      Spinner spTitle = ViewBindings.findChildViewById(rootView, id);
      if (spTitle == null) {
        break missingId;
      }

      id = R.id.tabAddress;
      LinearLayout tabAddress = ViewBindings.findChildViewById(rootView, id);
      if (tabAddress == null) {
        break missingId;
      }

      id = R.id.tabDetails;
      LinearLayout tabDetails = ViewBindings.findChildViewById(rootView, id);
      if (tabDetails == null) {
        break missingId;
      }

      id = R.id.tabGeneral;
      LinearLayout tabGeneral = ViewBindings.findChildViewById(rootView, id);
      if (tabGeneral == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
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

      id = R.id.txtDEBAccount;
      NoImeEditText txtDEBAccount = ViewBindings.findChildViewById(rootView, id);
      if (txtDEBAccount == null) {
        break missingId;
      }

      id = R.id.txtDOB;
      NoImeEditText txtDOB = ViewBindings.findChildViewById(rootView, id);
      if (txtDOB == null) {
        break missingId;
      }

      id = R.id.txtDateJoined;
      NoImeEditText txtDateJoined = ViewBindings.findChildViewById(rootView, id);
      if (txtDateJoined == null) {
        break missingId;
      }

      id = R.id.txtEmail;
      NoImeEditText txtEmail = ViewBindings.findChildViewById(rootView, id);
      if (txtEmail == null) {
        break missingId;
      }

      id = R.id.txtIDno;
      NoImeEditText txtIDno = ViewBindings.findChildViewById(rootView, id);
      if (txtIDno == null) {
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

      id = R.id.txtTelephone;
      NoImeEditText txtTelephone = ViewBindings.findChildViewById(rootView, id);
      if (txtTelephone == null) {
        break missingId;
      }

      id = R.id.txtVIPCardNo;
      NoImeEditText txtVIPCardNo = ViewBindings.findChildViewById(rootView, id);
      if (txtVIPCardNo == null) {
        break missingId;
      }

      id = R.id.txtVIPNo;
      NoImeEditText txtVIPNo = ViewBindings.findChildViewById(rootView, id);
      if (txtVIPNo == null) {
        break missingId;
      }

      id = R.id.txtVendorCardNo;
      NoImeEditText txtVendorCardNo = ViewBindings.findChildViewById(rootView, id);
      if (txtVendorCardNo == null) {
        break missingId;
      }

      // Reached only when all twenty-five lookups succeeded; the cast requires the layout's root
      // to be a LinearLayout.
      return new DialogEditVipmemberBinding((LinearLayout) rootView, button, spCategory, spGender,
          spStatus, spTitle, tabAddress, tabDetails, tabGeneral, tabLayout, txtAddress1, txtAddress2,
          txtAddress3, txtAddress4, txtCellNo, txtDEBAccount, txtDOB, txtDateJoined, txtEmail,
          txtIDno, txtName, txtPostCode, txtTelephone, txtVIPCardNo, txtVIPNo, txtVendorCardNo);
    }
    // Turns the failing numeric id into its full resource name, in the package:type/entry form
    // that Resources.getResourceName returns, so the message names the view rather than a raw
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps the @NonNull contract of bind, so callers
    // never receive a binding with an absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
