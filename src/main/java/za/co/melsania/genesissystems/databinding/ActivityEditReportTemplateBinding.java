/*
 * Binds the views of the activity_edit_report_template layout to typed, final fields, so callers
 * reach each widget without their own findViewById calls. Callers either use inflate, which builds
 * the tree from that layout, or call bind on a tree that already exists. Both paths end in bind,
 * which looks up thirty-three child views by id in a fixed order and passes them, with the root,
 * to the private constructor. If any lookup returns null, bind throws instead of returning a
 * partly filled object, so every public field of a returned instance refers to a real view.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.widgets.NoImeEditText;

/**
 * Every field is final and assigned once, so an instance keeps the references it was built with
 * even if views are later added to or removed from the tree.
 */
public final class ActivityEditReportTemplateBinding implements ViewBinding {
  /**
   * Root of the bound tree; it is private and exposed only through getRoot, which returns it typed
   * as a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnClearColumns;

  @NonNull
  public final Button btnClearFilters;

  @NonNull
  public final Button btnClearGroupBy;

  @NonNull
  public final Button btnClearJoins;

  @NonNull
  public final Button btnClearOrder;

  @NonNull
  public final Button btnSave;

  /**
   * Only the five FlexboxLayout containers themselves are fetched; bind does not look at or bind
   * any views inside them.
   */
  @NonNull
  public final FlexboxLayout containerColumns;

  @NonNull
  public final FlexboxLayout containerFilters;

  @NonNull
  public final FlexboxLayout containerGroup;

  @NonNull
  public final FlexboxLayout containerJoins;

  @NonNull
  public final FlexboxLayout containerOrder;

  @NonNull
  public final NestedScrollView dropColumns;

  @NonNull
  public final NestedScrollView dropFilters;

  @NonNull
  public final NestedScrollView dropGroup;

  @NonNull
  public final NestedScrollView dropJoins;

  @NonNull
  public final NestedScrollView dropOrder;

  @NonNull
  public final RelativeLayout hdrColumns;

  @NonNull
  public final RelativeLayout hdrFilters;

  @NonNull
  public final RelativeLayout hdrGroupBy;

  @NonNull
  public final RelativeLayout hdrJoins;

  @NonNull
  public final RelativeLayout hdrOrderBy;

  @NonNull
  public final ListView listFields;

  @NonNull
  public final ListView listTables;

  @NonNull
  public final LinearLayout pageFooter;

  @NonNull
  public final LinearLayout pageTop;

  @NonNull
  public final Spinner spBaseTable;

  @NonNull
  public final Spinner spDatabase;

  /**
   * The result of each lookup is converted to the declared type when assigned, so the view with
   * this id must be a NoImeEditText or a subclass, or bind fails with ClassCastException instead
   * of a missing-view error.
   */
  @NonNull
  public final NoImeEditText txtCode;

  @NonNull
  public final NoImeEditText txtDescription;

  @NonNull
  public final NoImeEditText txtName;

  @NonNull
  public final LinearLayout vwFields;

  @NonNull
  public final LinearLayout vwHeader;

  @NonNull
  public final LinearLayout vwTables;

  /**
   * Private, so bind is the only way to get an instance; no checks are made here because bind has
   * already rejected null views. bind passes all thirty-four arguments by position, and swapping
   * two of the same type would still compile but bind the wrong widgets.
   */
  private ActivityEditReportTemplateBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnClearColumns, @NonNull Button btnClearFilters,
      @NonNull Button btnClearGroupBy, @NonNull Button btnClearJoins,
      @NonNull Button btnClearOrder, @NonNull Button btnSave,
      @NonNull FlexboxLayout containerColumns, @NonNull FlexboxLayout containerFilters,
      @NonNull FlexboxLayout containerGroup, @NonNull FlexboxLayout containerJoins,
      @NonNull FlexboxLayout containerOrder, @NonNull NestedScrollView dropColumns,
      @NonNull NestedScrollView dropFilters, @NonNull NestedScrollView dropGroup,
      @NonNull NestedScrollView dropJoins, @NonNull NestedScrollView dropOrder,
      @NonNull RelativeLayout hdrColumns, @NonNull RelativeLayout hdrFilters,
      @NonNull RelativeLayout hdrGroupBy, @NonNull RelativeLayout hdrJoins,
      @NonNull RelativeLayout hdrOrderBy, @NonNull ListView listFields, @NonNull ListView listTables,
      @NonNull LinearLayout pageFooter, @NonNull LinearLayout pageTop, @NonNull Spinner spBaseTable,
      @NonNull Spinner spDatabase, @NonNull NoImeEditText txtCode,
      @NonNull NoImeEditText txtDescription, @NonNull NoImeEditText txtName,
      @NonNull LinearLayout vwFields, @NonNull LinearLayout vwHeader,
      @NonNull LinearLayout vwTables) {
    this.rootView = rootView;
    this.btnClearColumns = btnClearColumns;
    this.btnClearFilters = btnClearFilters;
    this.btnClearGroupBy = btnClearGroupBy;
    this.btnClearJoins = btnClearJoins;
    this.btnClearOrder = btnClearOrder;
    this.btnSave = btnSave;
    this.containerColumns = containerColumns;
    this.containerFilters = containerFilters;
    this.containerGroup = containerGroup;
    this.containerJoins = containerJoins;
    this.containerOrder = containerOrder;
    this.dropColumns = dropColumns;
    this.dropFilters = dropFilters;
    this.dropGroup = dropGroup;
    this.dropJoins = dropJoins;
    this.dropOrder = dropOrder;
    this.hdrColumns = hdrColumns;
    this.hdrFilters = hdrFilters;
    this.hdrGroupBy = hdrGroupBy;
    this.hdrJoins = hdrJoins;
    this.hdrOrderBy = hdrOrderBy;
    this.listFields = listFields;
    this.listTables = listTables;
    this.pageFooter = pageFooter;
    this.pageTop = pageTop;
    this.spBaseTable = spBaseTable;
    this.spDatabase = spDatabase;
    this.txtCode = txtCode;
    this.txtDescription = txtDescription;
    this.txtName = txtName;
    this.vwFields = vwFields;
    this.vwHeader = vwHeader;
    this.vwTables = vwTables;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditReportTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditReportTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. A non-null parent only supplies LayoutParams for
    // the root, and attachment happens through the addView call below.
    View root = inflater.inflate(R.layout.activity_edit_report_template, parent, false);
    // With attachToParent true, parent must not be null, because parent.addView is called on it
    // directly and would throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so when attaching, a missing view throws only after the root has
    // already been added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityEditReportTemplateBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is then reported by resource name.
    int id;
    // The labeled block acts as a forward jump: a break skips the remaining lookups and the
    // return, and lands on the resource-name lookup and throw after the block.
    missingId: {
      // Lookups follow field order, which decides which id is reported when several are missing.
      // For example, with both btnClearFilters and txtName absent, id holds R.id.btnClearFilters
      // at the break, and txtName is never examined.
      id = R.id.btnClearColumns;
      Button btnClearColumns = ViewBindings.findChildViewById(rootView, id);
      if (btnClearColumns == null) {
        break missingId;
      }

      id = R.id.btnClearFilters;
      Button btnClearFilters = ViewBindings.findChildViewById(rootView, id);
      if (btnClearFilters == null) {
        break missingId;
      }

      id = R.id.btnClearGroupBy;
      Button btnClearGroupBy = ViewBindings.findChildViewById(rootView, id);
      if (btnClearGroupBy == null) {
        break missingId;
      }

      id = R.id.btnClearJoins;
      Button btnClearJoins = ViewBindings.findChildViewById(rootView, id);
      if (btnClearJoins == null) {
        break missingId;
      }

      id = R.id.btnClearOrder;
      Button btnClearOrder = ViewBindings.findChildViewById(rootView, id);
      if (btnClearOrder == null) {
        break missingId;
      }

      id = R.id.btnSave;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.containerColumns;
      FlexboxLayout containerColumns = ViewBindings.findChildViewById(rootView, id);
      if (containerColumns == null) {
        break missingId;
      }

      id = R.id.containerFilters;
      FlexboxLayout containerFilters = ViewBindings.findChildViewById(rootView, id);
      if (containerFilters == null) {
        break missingId;
      }

      id = R.id.containerGroup;
      FlexboxLayout containerGroup = ViewBindings.findChildViewById(rootView, id);
      if (containerGroup == null) {
        break missingId;
      }

      id = R.id.containerJoins;
      FlexboxLayout containerJoins = ViewBindings.findChildViewById(rootView, id);
      if (containerJoins == null) {
        break missingId;
      }

      id = R.id.containerOrder;
      FlexboxLayout containerOrder = ViewBindings.findChildViewById(rootView, id);
      if (containerOrder == null) {
        break missingId;
      }

      id = R.id.dropColumns;
      NestedScrollView dropColumns = ViewBindings.findChildViewById(rootView, id);
      if (dropColumns == null) {
        break missingId;
      }

      id = R.id.dropFilters;
      NestedScrollView dropFilters = ViewBindings.findChildViewById(rootView, id);
      if (dropFilters == null) {
        break missingId;
      }

      id = R.id.dropGroup;
      NestedScrollView dropGroup = ViewBindings.findChildViewById(rootView, id);
      if (dropGroup == null) {
        break missingId;
      }

      id = R.id.dropJoins;
      NestedScrollView dropJoins = ViewBindings.findChildViewById(rootView, id);
      if (dropJoins == null) {
        break missingId;
      }

      id = R.id.dropOrder;
      NestedScrollView dropOrder = ViewBindings.findChildViewById(rootView, id);
      if (dropOrder == null) {
        break missingId;
      }

      id = R.id.hdrColumns;
      RelativeLayout hdrColumns = ViewBindings.findChildViewById(rootView, id);
      if (hdrColumns == null) {
        break missingId;
      }

      id = R.id.hdrFilters;
      RelativeLayout hdrFilters = ViewBindings.findChildViewById(rootView, id);
      if (hdrFilters == null) {
        break missingId;
      }

      id = R.id.hdrGroupBy;
      RelativeLayout hdrGroupBy = ViewBindings.findChildViewById(rootView, id);
      if (hdrGroupBy == null) {
        break missingId;
      }

      id = R.id.hdrJoins;
      RelativeLayout hdrJoins = ViewBindings.findChildViewById(rootView, id);
      if (hdrJoins == null) {
        break missingId;
      }

      id = R.id.hdrOrderBy;
      RelativeLayout hdrOrderBy = ViewBindings.findChildViewById(rootView, id);
      if (hdrOrderBy == null) {
        break missingId;
      }

      // Only the ListView is bound; bind sets no adapter, so list contents are entirely the
      // caller's job.
      id = R.id.listFields;
      ListView listFields = ViewBindings.findChildViewById(rootView, id);
      if (listFields == null) {
        break missingId;
      }

      id = R.id.listTables;
      ListView listTables = ViewBindings.findChildViewById(rootView, id);
      if (listTables == null) {
        break missingId;
      }

      id = R.id.pageFooter;
      LinearLayout pageFooter = ViewBindings.findChildViewById(rootView, id);
      if (pageFooter == null) {
        break missingId;
      }

      id = R.id.pageTop;
      LinearLayout pageTop = ViewBindings.findChildViewById(rootView, id);
      if (pageTop == null) {
        break missingId;
      }

      // No adapter or selection is set on either spinner here.
      id = R.id.spBaseTable;
      Spinner spBaseTable = ViewBindings.findChildViewById(rootView, id);
      if (spBaseTable == null) {
        break missingId;
      }

      id = R.id.spDatabase;
      Spinner spDatabase = ViewBindings.findChildViewById(rootView, id);
      if (spDatabase == null) {
        break missingId;
      }

      id = R.id.txtCode;
      NoImeEditText txtCode = ViewBindings.findChildViewById(rootView, id);
      if (txtCode == null) {
        break missingId;
      }

      id = R.id.txtDescription;
      NoImeEditText txtDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }

      id = R.id.txtName;
      NoImeEditText txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.vwFields;
      LinearLayout vwFields = ViewBindings.findChildViewById(rootView, id);
      if (vwFields == null) {
        break missingId;
      }

      id = R.id.vwHeader;
      LinearLayout vwHeader = ViewBindings.findChildViewById(rootView, id);
      if (vwHeader == null) {
        break missingId;
      }

      id = R.id.vwTables;
      LinearLayout vwTables = ViewBindings.findChildViewById(rootView, id);
      if (vwTables == null) {
        break missingId;
      }

      // The root is cast rather than looked up because it is the tree itself. Every other local
      // passed here was null-checked above, so the constructor's @NonNull parameters hold.
      return new ActivityEditReportTemplateBinding((RelativeLayout) rootView, btnClearColumns,
          btnClearFilters, btnClearGroupBy, btnClearJoins, btnClearOrder, btnSave,
          containerColumns, containerFilters, containerGroup, containerJoins, containerOrder,
          dropColumns, dropFilters, dropGroup, dropJoins, dropOrder, hdrColumns, hdrFilters,
          hdrGroupBy, hdrJoins, hdrOrderBy, listFields, listTables, pageFooter, pageTop,
          spBaseTable, spDatabase, txtCode, txtDescription, txtName, vwFields, vwHeader, vwTables);
    }
    // getResourceName gives the package-qualified name, for example
    // "za.co.melsania.genesissystems:id/btnSave" when btnSave is absent. The message then
    // points at the layout entry rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure surfaces as NullPointerException, so code that guards bind must catch that type; no
    // binding object exists in that case.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
