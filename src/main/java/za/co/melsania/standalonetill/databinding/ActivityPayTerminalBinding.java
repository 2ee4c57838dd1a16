/*
 * Wraps the pay terminal screen's view tree, looking up each view of
 * R.layout.activity_pay_terminal once by id and keeping it in a final field. Callers obtain an
 * instance through inflate, which inflates the layout and can attach it to a parent, or through
 * bind, which takes a tree that is already inflated; both inflate overloads end in bind. bind
 * resolves every id in a fixed order and passes all the views to the private constructor, so an
 * instance exists only when every view was found. If a view is missing, a NullPointerException
 * names its id instead of a partly filled binding being returned.
 */
package za.co.melsania.standalonetill.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.R;

/**
 * Holds its views read-only: every field is final and set once in the private constructor, so the
 * only way to obtain an instance is through inflate or bind.
 */
public final class ActivityPayTerminalBinding implements ViewBinding {
  /**
   * Holds the view passed to bind, cast to RelativeLayout, which is the tree searched for every
   * other field and the value getRoot returns.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each field name matches the id that bind uses to find it, so RedeemCost comes from
   * R.id.RedeemCost; renaming an id means changing the field, its lookup in bind and the
   * constructor together.
   */
  @NonNull
  public final EditText RedeemCost;

  @NonNull
  public final EditText balanceCost;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final Button btnRedeem;

  @NonNull
  public final Button btnYOYO;

  @NonNull
  public final EditText dueCost;

  /**
   * bind assigns the found view to this type, so the view with id edtYOYO must be a NoImeEditText
   * or a subclass, or bind fails with a ClassCastException.
   */
  @NonNull
  public final NoImeEditText edtYOYO;

  @NonNull
  public final LinearLayout pageDone;

  @NonNull
  public final LinearLayout pageDue;

  @NonNull
  public final ScrollView pageMain;

  @NonNull
  public final LinearLayout pageTop;

  @NonNull
  public final RelativeLayout rowRedeem;

  /**
   * The row fields are ordered by name as text, not by number, so rowTender10 comes between
   * rowTender1 and rowTender2; bind and the constructor use the same order.
   */
  @NonNull
  public final RelativeLayout rowTender1;

  @NonNull
  public final RelativeLayout rowTender10;

  @NonNull
  public final RelativeLayout rowTender2;

  @NonNull
  public final RelativeLayout rowTender3;

  @NonNull
  public final RelativeLayout rowTender4;

  @NonNull
  public final RelativeLayout rowTender5;

  @NonNull
  public final RelativeLayout rowTender6;

  @NonNull
  public final RelativeLayout rowTender7;

  @NonNull
  public final RelativeLayout rowTender8;

  @NonNull
  public final RelativeLayout rowTender9;

  @NonNull
  public final RelativeLayout rowYOYO;

  /**
   * Each tender row has an EditText cost field paired with a Button desc field, tender1 to
   * tender10, listed in the same text order as the rows.
   */
  @NonNull
  public final EditText tender10Cost;

  @NonNull
  public final Button tender10Desc;

  @NonNull
  public final EditText tender1Cost;

  @NonNull
  public final Button tender1Desc;

  @NonNull
  public final EditText tender2Cost;

  @NonNull
  public final Button tender2Desc;

  @NonNull
  public final EditText tender3Cost;

  @NonNull
  public final Button tender3Desc;

  @NonNull
  public final EditText tender4Cost;

  @NonNull
  public final Button tender4Desc;

  @NonNull
  public final EditText tender5Cost;

  @NonNull
  public final Button tender5Desc;

  @NonNull
  public final EditText tender6Cost;

  @NonNull
  public final Button tender6Desc;

  @NonNull
  public final EditText tender7Cost;

  @NonNull
  public final Button tender7Desc;

  @NonNull
  public final EditText tender8Cost;

  @NonNull
  public final Button tender8Desc;

  @NonNull
  public final EditText tender9Cost;

  @NonNull
  public final Button tender9Desc;

  @NonNull
  public final TextView txtHeader;

  /**
   * Arguments are matched by position only. Many parameters share a type, such as the
   * RelativeLayout rows and the EditText costs, so swapping two of them in the call in bind would
   * still compile but would put views into the wrong fields.
   */
  private ActivityPayTerminalBinding(@NonNull RelativeLayout rootView, @NonNull EditText RedeemCost,
      @NonNull EditText balanceCost, @NonNull Button btnBack, @NonNull Button btnClear,
      @NonNull Button btnDone, @NonNull Button btnRedeem, @NonNull Button btnYOYO,
      @NonNull EditText dueCost, @NonNull NoImeEditText edtYOYO, @NonNull LinearLayout pageDone,
      @NonNull LinearLayout pageDue, @NonNull ScrollView pageMain, @NonNull LinearLayout pageTop,
      @NonNull RelativeLayout rowRedeem, @NonNull RelativeLayout rowTender1,
      @NonNull RelativeLayout rowTender10, @NonNull RelativeLayout rowTender2,
      @NonNull RelativeLayout rowTender3, @NonNull RelativeLayout rowTender4,
      @NonNull RelativeLayout rowTender5, @NonNull RelativeLayout rowTender6,
      @NonNull RelativeLayout rowTender7, @NonNull RelativeLayout rowTender8,
      @NonNull RelativeLayout rowTender9, @NonNull RelativeLayout rowYOYO,
      @NonNull EditText tender10Cost, @NonNull Button tender10Desc, @NonNull EditText tender1Cost,
      @NonNull Button tender1Desc, @NonNull EditText tender2Cost, @NonNull Button tender2Desc,
      @NonNull EditText tender3Cost, @NonNull Button tender3Desc, @NonNull EditText tender4Cost,
      @NonNull Button tender4Desc, @NonNull EditText tender5Cost, @NonNull Button tender5Desc,
      @NonNull EditText tender6Cost, @NonNull Button tender6Desc, @NonNull EditText tender7Cost,
      @NonNull Button tender7Desc, @NonNull EditText tender8Cost, @NonNull Button tender8Desc,
      @NonNull EditText tender9Cost, @NonNull Button tender9Desc, @NonNull TextView txtHeader) {
    // The @NonNull annotations are not checked at run time, and nothing here tests for null;
    // non-null values come only from the lookups in bind, which reject any missing view first.
    this.rootView = rootView;
    this.RedeemCost = RedeemCost;
    this.balanceCost = balanceCost;
    this.btnBack = btnBack;
    this.btnClear = btnClear;
    this.btnDone = btnDone;
    this.btnRedeem = btnRedeem;
    this.btnYOYO = btnYOYO;
    this.dueCost = dueCost;
    this.edtYOYO = edtYOYO;
    this.pageDone = pageDone;
    this.pageDue = pageDue;
    this.pageMain = pageMain;
    this.pageTop = pageTop;
    this.rowRedeem = rowRedeem;
    this.rowTender1 = rowTender1;
    this.rowTender10 = rowTender10;
    this.rowTender2 = rowTender2;
    this.rowTender3 = rowTender3;
    this.rowTender4 = rowTender4;
    this.rowTender5 = rowTender5;
    this.rowTender6 = rowTender6;
    this.rowTender7 = rowTender7;
    this.rowTender8 = rowTender8;
    this.rowTender9 = rowTender9;
    this.rowYOYO = rowYOYO;
    this.tender10Cost = tender10Cost;
    this.tender10Desc = tender10Desc;
    this.tender1Cost = tender1Cost;
    this.tender1Desc = tender1Desc;
    this.tender2Cost = tender2Cost;
    this.tender2Desc = tender2Desc;
    this.tender3Cost = tender3Cost;
    this.tender3Desc = tender3Desc;
    this.tender4Cost = tender4Cost;
    this.tender4Desc = tender4Desc;
    this.tender5Cost = tender5Cost;
    this.tender5Desc = tender5Desc;
    this.tender6Cost = tender6Cost;
    this.tender6Desc = tender6Desc;
    this.tender7Cost = tender7Cost;
    this.tender7Desc = tender7Desc;
    this.tender8Cost = tender8Cost;
    this.tender8Desc = tender8Desc;
    this.tender9Cost = tender9Cost;
    this.tender9Desc = tender9Desc;
    this.txtHeader = txtHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same RelativeLayout on every call. It is the view to hand to setContentView or
    // to add to a container when inflate was not asked to attach it.
    return rootView;
  }

  @NonNull
  public static ActivityPayTerminalBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so LayoutInflater has nothing to resolve the root's layout_ attributes
    // against and ignores them; use the three-argument form when those attributes matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPayTerminalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so inflate returns the layout's own root rather
    // than the parent, which bind needs. The parent, when given, still lets the inflater build
    // layout params for the root.
    View root = inflater.inflate(R.layout.activity_pay_terminal, parent, false);
    // When attachToParent is true, parent must be non-null, or the addView call below throws a
    // NullPointerException.
    if (attachToParent) {
      // The root is added before bind runs, so if bind then throws because a view is missing, the
      // root stays attached to parent.
      parent.addView(root);
    }
    // Shares one lookup path with callers that inflated the layout themselves.
    return bind(root);
  }

  /**
   * Accepts any inflated View, but the views are looked up among its descendants and it must
   * itself be a RelativeLayout, because the constructor call casts it.
   */
  @NonNull
  public static ActivityPayTerminalBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // A break leaves this labeled block and skips the return, so control reaches the error path
    // below. Lookups run in this fixed order and the first null stops the run, so only one id is
    // ever reported: if btnDone and txtHeader are both missing, id holds R.id.btnDone when the
    // break happens, and the message names btnDone.
    missingId: {
      // id is set before each lookup, not after, so at a break it already holds the id that
      // failed.
      id = R.id.RedeemCost;
      EditText RedeemCost = ViewBindings.findChildViewById(rootView, id);
      if (RedeemCost == null) {
        break missingId;
      }

      id = R.id.balanceCost;
      EditText balanceCost = ViewBindings.findChildViewById(rootView, id);
      if (balanceCost == null) {
        break missingId;
      }

      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnClear;
      Button btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnDone;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btnRedeem;
      Button btnRedeem = ViewBindings.findChildViewById(rootView, id);
      if (btnRedeem == null) {
        break missingId;
      }

      id = R.id.btnYOYO;
      Button btnYOYO = ViewBindings.findChildViewById(rootView, id);
      if (btnYOYO == null) {
        break missingId;
      }

      id = R.id.dueCost;
      EditText dueCost = ViewBindings.findChildViewById(rootView, id);
      if (dueCost == null) {
        break missingId;
      }

      id = R.id.edtYOYO;
      // Besides null, a view of the wrong class fails here: the generic result is cast on
      // assignment, so a plain EditText with this id throws ClassCastException, not the
      // missing-view exception.
      NoImeEditText edtYOYO = ViewBindings.findChildViewById(rootView, id);
      if (edtYOYO == null) {
        break missingId;
      }

      id = R.id.pageDone;
      LinearLayout pageDone = ViewBindings.findChildViewById(rootView, id);
      if (pageDone == null) {
        break missingId;
      }

      id = R.id.pageDue;
      LinearLayout pageDue = ViewBindings.findChildViewById(rootView, id);
      if (pageDue == null) {
        break missingId;
      }

      id = R.id.pageMain;
      ScrollView pageMain = ViewBindings.findChildViewById(rootView, id);
      if (pageMain == null) {
        break missingId;
      }

      id = R.id.pageTop;
      LinearLayout pageTop = ViewBindings.findChildViewById(rootView, id);
      if (pageTop == null) {
        break missingId;
      }

      id = R.id.rowRedeem;
      RelativeLayout rowRedeem = ViewBindings.findChildViewById(rootView, id);
      if (rowRedeem == null) {
        break missingId;
      }

      id = R.id.rowTender1;
      RelativeLayout rowTender1 = ViewBindings.findChildViewById(rootView, id);
      if (rowTender1 == null) {
        break missingId;
      }

      // Looked up in the same text order as the fields, right after rowTender1, so a missing
      // rowTender10 is reported before a missing rowTender2.
      id = R.id.rowTender10;
      RelativeLayout rowTender10 = ViewBindings.findChildViewById(rootView, id);
      if (rowTender10 == null) {
        break missingId;
      }

      id = R.id.rowTender2;
      RelativeLayout rowTender2 = ViewBindings.findChildViewById(rootView, id);
      if (rowTender2 == null) {
        break missingId;
      }

      id = R.id.rowTender3;
      RelativeLayout rowTender3 = ViewBindings.findChildViewById(rootView, id);
      if (rowTender3 == null) {
        break missingId;
      }

      id = R.id.rowTender4;
      RelativeLayout rowTender4 = ViewBindings.findChildViewById(rootView, id);
      if (rowTender4 == null) {
        break missingId;
      }

      id = R.id.rowTender5;
      RelativeLayout rowTender5 = ViewBindings.findChildViewById(rootView, id);
      if (rowTender5 == null) {
        break missingId;
      }

      id = R.id.rowTender6;
      RelativeLayout rowTender6 = ViewBindings.findChildViewById(rootView, id);
      if (rowTender6 == null) {
        break missingId;
      }

      id = R.id.rowTender7;
      RelativeLayout rowTender7 = ViewBindings.findChildViewById(rootView, id);
      if (rowTender7 == null) {
        break missingId;
      }

      id = R.id.rowTender8;
      RelativeLayout rowTender8 = ViewBindings.findChildViewById(rootView, id);
      if (rowTender8 == null) {
        break missingId;
      }

      id = R.id.rowTender9;
      RelativeLayout rowTender9 = ViewBindings.findChildViewById(rootView, id);
      if (rowTender9 == null) {
        break missingId;
      }

      id = R.id.rowYOYO;
      RelativeLayout rowYOYO = ViewBindings.findChildViewById(rootView, id);
      if (rowYOYO == null) {
        break missingId;
      }

      id = R.id.tender10Cost;
      EditText tender10Cost = ViewBindings.findChildViewById(rootView, id);
      if (tender10Cost == null) {
        break missingId;
      }

      id = R.id.tender10Desc;
      Button tender10Desc = ViewBindings.findChildViewById(rootView, id);
      if (tender10Desc == null) {
        break missingId;
      }

      id = R.id.tender1Cost;
      EditText tender1Cost = ViewBindings.findChildViewById(rootView, id);
      if (tender1Cost == null) {
        break missingId;
      }

      id = R.id.tender1Desc;
      Button tender1Desc = ViewBindings.findChildViewById(rootView, id);
      if (tender1Desc == null) {
        break missingId;
      }

      id = R.id.tender2Cost;
      EditText tender2Cost = ViewBindings.findChildViewById(rootView, id);
      if (tender2Cost == null) {
        break missingId;
      }

      id = R.id.tender2Desc;
      Button tender2Desc = ViewBindings.findChildViewById(rootView, id);
      if (tender2Desc == null) {
        break missingId;
      }

      id = R.id.tender3Cost;
      EditText tender3Cost = ViewBindings.findChildViewById(rootView, id);
      if (tender3Cost == null) {
        break missingId;
      }

      id = R.id.tender3Desc;
      Button tender3Desc = ViewBindings.findChildViewById(rootView, id);
      if (tender3Desc == null) {
        break missingId;
      }

      id = R.id.tender4Cost;
      EditText tender4Cost = ViewBindings.findChildViewById(rootView, id);
      if (tender4Cost == null) {
        break missingId;
      }

      id = R.id.tender4Desc;
      Button tender4Desc = ViewBindings.findChildViewById(rootView, id);
      if (tender4Desc == null) {
        break missingId;
      }

      id = R.id.tender5Cost;
      EditText tender5Cost = ViewBindings.findChildViewById(rootView, id);
      if (tender5Cost == null) {
        break missingId;
      }

      id = R.id.tender5Desc;
      Button tender5Desc = ViewBindings.findChildViewById(rootView, id);
      if (tender5Desc == null) {
        break missingId;
      }

      id = R.id.tender6Cost;
      EditText tender6Cost = ViewBindings.findChildViewById(rootView, id);
      if (tender6Cost == null) {
        break missingId;
      }

      id = R.id.tender6Desc;
      Button tender6Desc = ViewBindings.findChildViewById(rootView, id);
      if (tender6Desc == null) {
        break missingId;
      }

      id = R.id.tender7Cost;
      EditText tender7Cost = ViewBindings.findChildViewById(rootView, id);
      if (tender7Cost == null) {
        break missingId;
      }

      id = R.id.tender7Desc;
      Button tender7Desc = ViewBindings.findChildViewById(rootView, id);
      if (tender7Desc == null) {
        break missingId;
      }

      id = R.id.tender8Cost;
      EditText tender8Cost = ViewBindings.findChildViewById(rootView, id);
      if (tender8Cost == null) {
        break missingId;
      }

      id = R.id.tender8Desc;
      Button tender8Desc = ViewBindings.findChildViewById(rootView, id);
      if (tender8Desc == null) {
        break missingId;
      }

      id = R.id.tender9Cost;
      EditText tender9Cost = ViewBindings.findChildViewById(rootView, id);
      if (tender9Cost == null) {
        break missingId;
      }

      id = R.id.tender9Desc;
      Button tender9Desc = ViewBindings.findChildViewById(rootView, id);
      if (tender9Desc == null) {
        break missingId;
      }

      id = R.id.txtHeader;
      // Last lookup; reaching the return below means every id in the list was found.
      TextView txtHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtHeader == null) {
        break missingId;
      }

      // The cast of rootView runs only after all lookups succeed, so a layout whose top element is
      // not a RelativeLayout fails here with ClassCastException. The argument order must follow
      // the constructor's parameter list exactly.
      return new ActivityPayTerminalBinding((RelativeLayout) rootView, RedeemCost, balanceCost,
          btnBack, btnClear, btnDone, btnRedeem, btnYOYO, dueCost, edtYOYO, pageDone, pageDue,
          pageMain, pageTop, rowRedeem, rowTender1, rowTender10, rowTender2, rowTender3, rowTender4,
          rowTender5, rowTender6, rowTender7, rowTender8, rowTender9, rowYOYO, tender10Cost,
          tender10Desc, tender1Cost, tender1Desc, tender2Cost, tender2Desc, tender3Cost,
          tender3Desc, tender4Cost, tender4Desc, tender5Cost, tender5Desc, tender6Cost,
          tender6Desc, tender7Cost, tender7Desc, tender8Cost, tender8Desc, tender9Cost,
          tender9Desc, txtHeader);
    }
    // Turns the numeric id into its full resource name in package:type/entry form, such as
    // za.co.melsania.standalonetill:id/txtHeader, so the message names the view, not a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so code that catches only resource or inflation exceptions
    // will not handle a layout that lacks one of these views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
