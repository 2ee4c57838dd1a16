/*
 * Binds the views of the R.layout.dialog_edit_user layout to typed, final fields, so callers can
 * reach each button, spinner, switch, text field and container without doing their own lookups.
 * Callers get an instance from inflate, which inflates the layout and then hands the root to bind,
 * or they call bind directly on a root that is already inflated. bind looks up each required child
 * by id in a fixed order and throws at the first one that is absent, so an instance never exists
 * with an unfilled child field. The root must be a LinearLayout, because bind casts it and stores
 * it twice, as rootView and as dback.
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

public final class DialogEditUserBinding implements ViewBinding {
  /**
   * Top-level view of the inflated layout and the value getRoot returns. bind fills it with the
   * view it was given, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnResetCard;

  @NonNull
  public final Button button;

  /**
   * Holds the same object as rootView, not a separate child. bind passes the cast root for both
   * parameters instead of looking it up, so anything changed through dback changes the root
   * itself.
   */
  @NonNull
  public final LinearLayout dback;

  @NonNull
  public final FlexboxLayout row1;

  @NonNull
  public final Spinner spDefSALEREP;

  @NonNull
  public final Spinner spDefTill;

  @NonNull
  public final Spinner spDefWH;

  @NonNull
  public final Spinner spStatus;

  @NonNull
  public final Spinner spTender1Type;

  @NonNull
  public final Spinner spTender2Type;

  @NonNull
  public final Spinner spTender3Type;

  @NonNull
  public final Spinner spTender4Type;

  @NonNull
  public final Spinner spUserGroup;

  @NonNull
  public final Switch swtAllowCardTender;

  @NonNull
  public final Switch swtAllowCashTender;

  @NonNull
  public final Switch swtAllowChequeTender;

  @NonNull
  public final Switch swtAllowTender1;

  @NonNull
  public final Switch swtAllowTender2;

  @NonNull
  public final Switch swtAllowTender3;

  @NonNull
  public final Switch swtAllowTender4;

  @NonNull
  public final Switch swtAllowTransferTender;

  @NonNull
  public final Switch swtAllowViewCost;

  @NonNull
  public final Switch swtAllowViewProfit;

  @NonNull
  public final Switch swtAllowVoucherTender;

  @NonNull
  public final Switch swtSupervisor;

  @NonNull
  public final NoImeEditText txtCode;

  @NonNull
  public final NoImeEditText txtDesc;

  @NonNull
  public final NoImeEditText txtEmail;

  @NonNull
  public final NoImeEditText txtPhone;

  @NonNull
  public final LinearLayout vwDefSALEREP;

  @NonNull
  public final LinearLayout vwDefTill;

  @NonNull
  public final LinearLayout vwDefWH;

  @NonNull
  public final LinearLayout vwStatus;

  @NonNull
  public final LinearLayout vwTenders;

  @NonNull
  public final LinearLayout vwUserGroup;

  /**
   * Private, so instances come only from bind after every required view has been found. It stores
   * each argument as given and checks nothing itself.
   */
  private DialogEditUserBinding(@NonNull LinearLayout rootView, @NonNull Button btnResetCard,
      @NonNull Button button, @NonNull LinearLayout dback, @NonNull FlexboxLayout row1,
      @NonNull Spinner spDefSALEREP, @NonNull Spinner spDefTill, @NonNull Spinner spDefWH,
      @NonNull Spinner spStatus, @NonNull Spinner spTender1Type, @NonNull Spinner spTender2Type,
      @NonNull Spinner spTender3Type, @NonNull Spinner spTender4Type, @NonNull Spinner spUserGroup,
      @NonNull Switch swtAllowCardTender, @NonNull Switch swtAllowCashTender,
      @NonNull Switch swtAllowChequeTender, @NonNull Switch swtAllowTender1,
      @NonNull Switch swtAllowTender2, @NonNull Switch swtAllowTender3,
      @NonNull Switch swtAllowTender4, @NonNull Switch swtAllowTransferTender,
      @NonNull Switch swtAllowViewCost, @NonNull Switch swtAllowViewProfit,
      @NonNull Switch swtAllowVoucherTender, @NonNull Switch swtSupervisor,
      @NonNull NoImeEditText txtCode, @NonNull NoImeEditText txtDesc,
      @NonNull NoImeEditText txtEmail, @NonNull NoImeEditText txtPhone,
      @NonNull LinearLayout vwDefSALEREP, @NonNull LinearLayout vwDefTill,
      @NonNull LinearLayout vwDefWH, @NonNull LinearLayout vwStatus,
      @NonNull LinearLayout vwTenders, @NonNull LinearLayout vwUserGroup) {
    this.rootView = rootView;
    this.btnResetCard = btnResetCard;
    this.button = button;
    this.dback = dback;
    this.row1 = row1;
    this.spDefSALEREP = spDefSALEREP;
    this.spDefTill = spDefTill;
    this.spDefWH = spDefWH;
    this.spStatus = spStatus;
    this.spTender1Type = spTender1Type;
    this.spTender2Type = spTender2Type;
    this.spTender3Type = spTender3Type;
    this.spTender4Type = spTender4Type;
    this.spUserGroup = spUserGroup;
    this.swtAllowCardTender = swtAllowCardTender;
    this.swtAllowCashTender = swtAllowCashTender;
    this.swtAllowChequeTender = swtAllowChequeTender;
    this.swtAllowTender1 = swtAllowTender1;
    this.swtAllowTender2 = swtAllowTender2;
    this.swtAllowTender3 = swtAllowTender3;
    this.swtAllowTender4 = swtAllowTender4;
    this.swtAllowTransferTender = swtAllowTransferTender;
    this.swtAllowViewCost = swtAllowViewCost;
    this.swtAllowViewProfit = swtAllowViewProfit;
    this.swtAllowVoucherTender = swtAllowVoucherTender;
    this.swtSupervisor = swtSupervisor;
    this.txtCode = txtCode;
    this.txtDesc = txtDesc;
    this.txtEmail = txtEmail;
    this.txtPhone = txtPhone;
    this.vwDefSALEREP = vwDefSALEREP;
    this.vwDefTill = vwDefTill;
    this.vwDefWH = vwDefWH;
    this.vwStatus = vwStatus;
    this.vwTenders = vwTenders;
    this.vwUserGroup = vwUserGroup;
  }

  /**
   * Satisfies ViewBinding by returning the root LinearLayout. This is the view to place in a
   * dialog or container, and it is the same object as dback.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment. The root element's layout attributes therefore have
   * no parent to be resolved against, and the caller must add the returned root to a container
   * itself.
   */
  @NonNull
  public static DialogEditUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater, but attachment is always false here. This lets the inflater
    // build layout parameters suited to the parent, while any actual add happens in the next step.
    View root = inflater.inflate(R.layout.dialog_edit_user, parent, false);
    // When attachToParent is true, the parent must be non-null, because addView is called on it
    // directly. The root is added before bind runs, so if bind then throws for a missing child,
    // the root stays attached to the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view tree inflated from this layout, provided the root is a LinearLayout and every
   * required id is present beneath it. It returns a new binding each time it is called.
   */
  @NonNull
  public static DialogEditUserBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    // Lookups run in the same order as the fields, and each one writes its id into id before
    // searching, so after an early exit id names exactly the view that failed and no later view is
    // checked. For example, if btnResetCard and button are found but row1 is absent, id holds
    // R.id.row1 at the break, and the message names row1 even if later views are also missing.
    missingId: {
      id = R.id.btnResetCard;
      // findChildViewById searches the views under rootView and returns null when none has the id.
      // The result is assigned to the declared type without a check, so a view of another class
      // carrying this id fails here with a ClassCastException rather than through the missing-view
      // path.
      Button btnResetCard = ViewBindings.findChildViewById(rootView, id);
      if (btnResetCard == null) {
        break missingId;
      }

      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.row1;
      FlexboxLayout row1 = ViewBindings.findChildViewById(rootView, id);
      if (row1 == null) {
        break missingId;
      }

      // The spinners come next, in name order. Each one is required just like the buttons, so a
      // layout without any one of them cannot be bound.
      id = R.id.spDefSALEREP;
      Spinner spDefSALEREP = ViewBindings.findChildViewById(rootView, id);
      if (spDefSALEREP == null) {
        break missingId;
      }

      id = R.id.spDefTill;
      Spinner spDefTill = ViewBindings.findChildViewById(rootView, id);
      if (spDefTill == null) {
        break missingId;
      }

      id = R.id.spDefWH;
      Spinner spDefWH = ViewBindings.findChildViewById(rootView, id);
      if (spDefWH == null) {
        break missingId;
      }

      id = R.id.spStatus;
      Spinner spStatus = ViewBindings.findChildViewById(rootView, id);
      if (spStatus == null) {
        break missingId;
      }

      id = R.id.spTender1Type;
      Spinner spTender1Type = ViewBindings.findChildViewById(rootView, id);
      if (spTender1Type == null) {
        break missingId;
      }

      id = R.id.spTender2Type;
      Spinner spTender2Type = ViewBindings.findChildViewById(rootView, id);
      if (spTender2Type == null) {
        break missingId;
      }

      id = R.id.spTender3Type;
      Spinner spTender3Type = ViewBindings.findChildViewById(rootView, id);
      if (spTender3Type == null) {
        break missingId;
      }

      id = R.id.spTender4Type;
      Spinner spTender4Type = ViewBindings.findChildViewById(rootView, id);
      if (spTender4Type == null) {
        break missingId;
      }

      id = R.id.spUserGroup;
      Spinner spUserGroup = ViewBindings.findChildViewById(rootView, id);
      if (spUserGroup == null) {
        break missingId;
      }

      // The switch checks follow the spinners. An absent switch ends the block the same way, and
      // none of the text fields or containers after it are searched.
      id = R.id.swtAllowCardTender;
      Switch swtAllowCardTender = ViewBindings.findChildViewById(rootView, id);
      if (swtAllowCardTender == null) {
        break missingId;
      }

      id = R.id.swtAllowCashTender;
      Switch swtAllowCashTender = ViewBindings.findChildViewById(rootView, id);
      if (swtAllowCashTender == null) {
        break missingId;
      }

      id = R.id.swtAllowChequeTender;
      Switch swtAllowChequeTender = ViewBindings.findChildViewById(rootView, id);
      if (swtAllowChequeTender == null) {
        break missingId;
      }

      id = R.id.swtAllowTender1;
      Switch swtAllowTender1 = ViewBindings.findChildViewById(rootView, id);
      if (swtAllowTender1 == null) {
        break missingId;
      }

      id = R.id.swtAllowTender2;
      Switch swtAllowTender2 = ViewBindings.findChildViewById(rootView, id);
      if (swtAllowTender2 == null) {
        break missingId;
      }

      id = R.id.swtAllowTender3;
      Switch swtAllowTender3 = ViewBindings.findChildViewById(rootView, id);
      if (swtAllowTender3 == null) {
        break missingId;
      }

      id = R.id.swtAllowTender4;
      Switch swtAllowTender4 = ViewBindings.findChildViewById(rootView, id);
      if (swtAllowTender4 == null) {
        break missingId;
      }

      id = R.id.swtAllowTransferTender;
      Switch swtAllowTransferTender = ViewBindings.findChildViewById(rootView, id);
      if (swtAllowTransferTender == null) {
        break missingId;
      }

      id = R.id.swtAllowViewCost;
      Switch swtAllowViewCost = ViewBindings.findChildViewById(rootView, id);
      if (swtAllowViewCost == null) {
        break missingId;
      }

      id = R.id.swtAllowViewProfit;
      Switch swtAllowViewProfit = ViewBindings.findChildViewById(rootView, id);
      if (swtAllowViewProfit == null) {
        break missingId;
      }

      id = R.id.swtAllowVoucherTender;
      Switch swtAllowVoucherTender = ViewBindings.findChildViewById(rootView, id);
      if (swtAllowVoucherTender == null) {
        break missingId;
      }

      id = R.id.swtSupervisor;
      Switch swtSupervisor = ViewBindings.findChildViewById(rootView, id);
      if (swtSupervisor == null) {
        break missingId;
      }

      // These four views must be of the app's NoImeEditText class. A plain EditText under one of
      // these ids would fail the unchecked assignment rather than returning null.
      id = R.id.txtCode;
      NoImeEditText txtCode = ViewBindings.findChildViewById(rootView, id);
      if (txtCode == null) {
        break missingId;
      }

      id = R.id.txtDesc;
      NoImeEditText txtDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtDesc == null) {
        break missingId;
      }

      id = R.id.txtEmail;
      NoImeEditText txtEmail = ViewBindings.findChildViewById(rootView, id);
      if (txtEmail == null) {
        break missingId;
      }

      id = R.id.txtPhone;
      NoImeEditText txtPhone = ViewBindings.findChildViewById(rootView, id);
      if (txtPhone == null) {
        break missingId;
      }

      id = R.id.vwDefSALEREP;
      LinearLayout vwDefSALEREP = ViewBindings.findChildViewById(rootView, id);
      if (vwDefSALEREP == null) {
        break missingId;
      }

      id = R.id.vwDefTill;
      LinearLayout vwDefTill = ViewBindings.findChildViewById(rootView, id);
      if (vwDefTill == null) {
        break missingId;
      }

      id = R.id.vwDefWH;
      LinearLayout vwDefWH = ViewBindings.findChildViewById(rootView, id);
      if (vwDefWH == null) {
        break missingId;
      }

      id = R.id.vwStatus;
      LinearLayout vwStatus = ViewBindings.findChildViewById(rootView, id);
      if (vwStatus == null) {
        break missingId;
      }

      id = R.id.vwTenders;
      LinearLayout vwTenders = ViewBindings.findChildViewById(rootView, id);
      if (vwTenders == null) {
        break missingId;
      }

      // This is the last required lookup. Control reaches the constructor only when every one of
      // the searches above has returned a view.
      id = R.id.vwUserGroup;
      LinearLayout vwUserGroup = ViewBindings.findChildViewById(rootView, id);
      if (vwUserGroup == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout and passed twice, filling both rootView and dback. A root
      // of any other type throws ClassCastException here, after all the child lookups have already
      // succeeded.
      return new DialogEditUserBinding((LinearLayout) rootView, btnResetCard, button,
          (LinearLayout) rootView, row1, spDefSALEREP, spDefTill, spDefWH, spStatus, spTender1Type,
          spTender2Type, spTender3Type, spTender4Type, spUserGroup, swtAllowCardTender,
          swtAllowCashTender, swtAllowChequeTender, swtAllowTender1, swtAllowTender2,
          swtAllowTender3, swtAllowTender4, swtAllowTransferTender, swtAllowViewCost,
          swtAllowViewProfit, swtAllowVoucherTender, swtSupervisor, txtCode, txtDesc, txtEmail,
          txtPhone, vwDefSALEREP, vwDefTill, vwDefWH, vwStatus, vwTenders, vwUserGroup);
    }
    // Reached only through a break. getResourceName turns the failing id into its full
    // package:id/name form, so the message identifies the view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException, so callers that want to handle a missing
    // view must catch that type. No partially filled binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
