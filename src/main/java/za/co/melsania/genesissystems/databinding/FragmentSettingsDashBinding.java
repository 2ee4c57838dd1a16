/*
 * Binds the settings dashboard layout to typed fields. inflate turns fragment_settings_dash into a
 * view tree, and bind searches that tree for each required child by id and hands the results to
 * the private constructor. The object keeps the root RelativeLayout and one final reference per
 * child view, so callers use fields instead of repeated lookups. bind is the only path that builds
 * an instance: it either returns a binding with every field set or throws, naming the first id it
 * could not find.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.flexbox.FlexboxLayout;

import za.co.melsania.genesissystems.R;

/**
 * Immutable holder: every field is final and set once by the constructor, so a binding stays tied
 * to the tree it was built from, and inflating again yields a new instance with new views.
 */
public final class FragmentSettingsDashBinding implements ViewBinding {
  /**
   * Private and reached through getRoot, which returns it with its concrete RelativeLayout type.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Card tiles found by id under the root; bind rejects the tree if any one is absent, so none of
   * these is null while the binding exists.
   */
  @NonNull
  public final CardView btnBlueLabel;

  @NonNull
  public final CardView btnBlueLabelMeter;

  @NonNull
  public final CardView btnCamera;

  @NonNull
  public final CardView btnCardDevices;

  @NonNull
  public final CardView btnCodes;

  @NonNull
  public final CardView btnDisplays;

  @NonNull
  public final CardView btnGeneral;

  /**
   * Unlike most of its neighbours this is an ImageButton, so the layout's view with this id must
   * be that class or a subclass.
   */
  @NonNull
  public final ImageButton btnMenu;

  @NonNull
  public final CardView btnParams;

  @NonNull
  public final CardView btnPeripherals;

  @NonNull
  public final CardView btnPoleDisplay;

  @NonNull
  public final ImageButton btnPower;

  @NonNull
  public final CardView btnPrinters;

  @NonNull
  public final CardView btnProfiles;

  @NonNull
  public final CardView btnReportTemplates;

  @NonNull
  public final CardView btnSalesRep;

  @NonNull
  public final CardView btnScale;

  @NonNull
  public final CardView btnScanner;

  @NonNull
  public final CardView btnStores;

  @NonNull
  public final CardView btnTemplates;

  @NonNull
  public final CardView btnTenderTypes;

  @NonNull
  public final CardView btnTills;

  @NonNull
  public final CardView btnTransactionType;

  @NonNull
  public final CardView btnTriggers;

  @NonNull
  public final CardView btnUISet;

  @NonNull
  public final CardView btnUserShifts;

  @NonNull
  public final CardView btnUsers;

  @NonNull
  public final CardView btnWarehouse;

  /**
   * Typed as LinearLayout; bind assigns the found view to this type, so the layout must declare a
   * LinearLayout under this id.
   */
  @NonNull
  public final LinearLayout constraintLayout;

  @NonNull
  public final TextView lblDisplay;

  @NonNull
  public final RelativeLayout pageTop;

  @NonNull
  public final ImageView picMain;

  @NonNull
  public final FlexboxLayout row1;

  /**
   * Floating action buttons from the com.github.clans.fab library, each found by id like every
   * other field, so callers can reach each one without going through vwActions.
   */
  @NonNull
  public final FloatingActionButton subAppParameterUpload;

  @NonNull
  public final FloatingActionButton subClearTokens;

  @NonNull
  public final FloatingActionButton subRestoreProfileParameters;

  @NonNull
  public final FloatingActionButton subSaveProfileParameters;

  @NonNull
  public final FloatingActionButton subUnlink;

  @NonNull
  public final FloatingActionButton subUnlinkMqtt;

  @NonNull
  public final FloatingActionButton subWizardSettings;

  @NonNull
  public final TextView txtHeader;

  /**
   * The FloatingActionMenu is held alongside its sub buttons; both references come from separate
   * lookups in bind.
   */
  @NonNull
  public final FloatingActionMenu vwActions;

  /**
   * Private so that instances come only from bind, which has already checked every argument; the
   * parameter order must match the call in bind, since many arguments share the CardView type and
   * a swap would still compile while wiring the wrong view to a field.
   */
  private FragmentSettingsDashBinding(@NonNull RelativeLayout rootView, @NonNull CardView btnBlueLabel,
      @NonNull CardView btnBlueLabelMeter, @NonNull CardView btnCamera,
      @NonNull CardView btnCardDevices, @NonNull CardView btnCodes, @NonNull CardView btnDisplays,
      @NonNull CardView btnGeneral, @NonNull ImageButton btnMenu, @NonNull CardView btnParams,
      @NonNull CardView btnPeripherals, @NonNull CardView btnPoleDisplay,
      @NonNull ImageButton btnPower, @NonNull CardView btnPrinters, @NonNull CardView btnProfiles,
      @NonNull CardView btnReportTemplates, @NonNull CardView btnSalesRep,
      @NonNull CardView btnScale, @NonNull CardView btnScanner, @NonNull CardView btnStores,
      @NonNull CardView btnTemplates, @NonNull CardView btnTenderTypes, @NonNull CardView btnTills,
      @NonNull CardView btnTransactionType, @NonNull CardView btnTriggers, @NonNull CardView btnUISet,
      @NonNull CardView btnUserShifts, @NonNull CardView btnUsers, @NonNull CardView btnWarehouse,
      @NonNull LinearLayout constraintLayout, @NonNull TextView lblDisplay,
      @NonNull RelativeLayout pageTop, @NonNull ImageView picMain, @NonNull FlexboxLayout row1,
      @NonNull FloatingActionButton subAppParameterUpload,
      @NonNull FloatingActionButton subClearTokens,
      @NonNull FloatingActionButton subRestoreProfileParameters,
      @NonNull FloatingActionButton subSaveProfileParameters,
      @NonNull FloatingActionButton subUnlink, @NonNull FloatingActionButton subUnlinkMqtt,
      @NonNull FloatingActionButton subWizardSettings, @NonNull TextView txtHeader,
      @NonNull FloatingActionMenu vwActions) {
    this.rootView = rootView;
    this.btnBlueLabel = btnBlueLabel;
    this.btnBlueLabelMeter = btnBlueLabelMeter;
    this.btnCamera = btnCamera;
    this.btnCardDevices = btnCardDevices;
    this.btnCodes = btnCodes;
    this.btnDisplays = btnDisplays;
    this.btnGeneral = btnGeneral;
    this.btnMenu = btnMenu;
    this.btnParams = btnParams;
    this.btnPeripherals = btnPeripherals;
    this.btnPoleDisplay = btnPoleDisplay;
    this.btnPower = btnPower;
    this.btnPrinters = btnPrinters;
    this.btnProfiles = btnProfiles;
    this.btnReportTemplates = btnReportTemplates;
    this.btnSalesRep = btnSalesRep;
    this.btnScale = btnScale;
    this.btnScanner = btnScanner;
    this.btnStores = btnStores;
    this.btnTemplates = btnTemplates;
    this.btnTenderTypes = btnTenderTypes;
    this.btnTills = btnTills;
    this.btnTransactionType = btnTransactionType;
    this.btnTriggers = btnTriggers;
    this.btnUISet = btnUISet;
    this.btnUserShifts = btnUserShifts;
    this.btnUsers = btnUsers;
    this.btnWarehouse = btnWarehouse;
    this.constraintLayout = constraintLayout;
    this.lblDisplay = lblDisplay;
    this.pageTop = pageTop;
    this.picMain = picMain;
    this.row1 = row1;
    this.subAppParameterUpload = subAppParameterUpload;
    this.subClearTokens = subClearTokens;
    this.subRestoreProfileParameters = subRestoreProfileParameters;
    this.subSaveProfileParameters = subSaveProfileParameters;
    this.subUnlink = subUnlink;
    this.subUnlinkMqtt = subUnlinkMqtt;
    this.subWizardSettings = subWizardSettings;
    this.txtHeader = txtHeader;
    this.vwActions = vwActions;
  }

  /**
   * Narrows the ViewBinding return type to RelativeLayout so callers need no cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for when no parent is known: passes null and false, so the tree stays detached and
   * the root's layout params have no parent to be resolved against.
   */
  @NonNull
  public static FragmentSettingsDashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsDashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only supplies layout params; with true, inflate
    // would return the parent instead of the layout's root, and bind would search from the wrong
    // view.
    View root = inflater.inflate(R.layout.fragment_settings_dash, parent, false);
    // A true attachToParent with a null parent fails with NullPointerException on this call, so
    // callers passing true must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after the optional attach; either way bind receives the layout's own root.
    return bind(root);
  }

  /**
   * Accepts any inflated tree whose root is a RelativeLayout holding every id listed below; it can
   * be called on a view inflated elsewhere, such as a fragment's existing view.
   */
  @NonNull
  public static FragmentSettingsDashBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out with its id.
    int id;
    // Labeled block: a failed lookup breaks out with id still set and skips the return, while a
    // full pass ends in the return, so the code after the block runs only for a missing view.
    missingId: {
      // Lookup order decides which id is reported when several are missing; with btnCamera and
      // txtHeader both absent, the check for btnCamera breaks first and only it is named.
      id = R.id.btnBlueLabel;
      CardView btnBlueLabel = ViewBindings.findChildViewById(rootView, id);
      if (btnBlueLabel == null) {
        break missingId;
      }

      id = R.id.btnBlueLabelMeter;
      CardView btnBlueLabelMeter = ViewBindings.findChildViewById(rootView, id);
      if (btnBlueLabelMeter == null) {
        break missingId;
      }

      id = R.id.btnCamera;
      CardView btnCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnCamera == null) {
        break missingId;
      }

      id = R.id.btnCardDevices;
      CardView btnCardDevices = ViewBindings.findChildViewById(rootView, id);
      if (btnCardDevices == null) {
        break missingId;
      }

      id = R.id.btnCodes;
      CardView btnCodes = ViewBindings.findChildViewById(rootView, id);
      if (btnCodes == null) {
        break missingId;
      }

      id = R.id.btnDisplays;
      CardView btnDisplays = ViewBindings.findChildViewById(rootView, id);
      if (btnDisplays == null) {
        break missingId;
      }

      id = R.id.btnGeneral;
      CardView btnGeneral = ViewBindings.findChildViewById(rootView, id);
      if (btnGeneral == null) {
        break missingId;
      }

      // The generic lookup casts to ImageButton at this assignment; a view of another class under
      // this id throws ClassCastException here rather than taking the missing-id path.
      id = R.id.btnMenu;
      ImageButton btnMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnMenu == null) {
        break missingId;
      }

      id = R.id.btnParams;
      CardView btnParams = ViewBindings.findChildViewById(rootView, id);
      if (btnParams == null) {
        break missingId;
      }

      id = R.id.btnPeripherals;
      CardView btnPeripherals = ViewBindings.findChildViewById(rootView, id);
      if (btnPeripherals == null) {
        break missingId;
      }

      id = R.id.btnPoleDisplay;
      CardView btnPoleDisplay = ViewBindings.findChildViewById(rootView, id);
      if (btnPoleDisplay == null) {
        break missingId;
      }

      id = R.id.btnPower;
      ImageButton btnPower = ViewBindings.findChildViewById(rootView, id);
      if (btnPower == null) {
        break missingId;
      }

      id = R.id.btnPrinters;
      CardView btnPrinters = ViewBindings.findChildViewById(rootView, id);
      if (btnPrinters == null) {
        break missingId;
      }

      id = R.id.btnProfiles;
      CardView btnProfiles = ViewBindings.findChildViewById(rootView, id);
      if (btnProfiles == null) {
        break missingId;
      }

      id = R.id.btnReportTemplates;
      CardView btnReportTemplates = ViewBindings.findChildViewById(rootView, id);
      if (btnReportTemplates == null) {
        break missingId;
      }

      id = R.id.btnSalesRep;
      CardView btnSalesRep = ViewBindings.findChildViewById(rootView, id);
      if (btnSalesRep == null) {
        break missingId;
      }

      id = R.id.btnScale;
      CardView btnScale = ViewBindings.findChildViewById(rootView, id);
      if (btnScale == null) {
        break missingId;
      }

      id = R.id.btnScanner;
      CardView btnScanner = ViewBindings.findChildViewById(rootView, id);
      if (btnScanner == null) {
        break missingId;
      }

      id = R.id.btnStores;
      CardView btnStores = ViewBindings.findChildViewById(rootView, id);
      if (btnStores == null) {
        break missingId;
      }

      id = R.id.btnTemplates;
      CardView btnTemplates = ViewBindings.findChildViewById(rootView, id);
      if (btnTemplates == null) {
        break missingId;
      }

      id = R.id.btnTenderTypes;
      CardView btnTenderTypes = ViewBindings.findChildViewById(rootView, id);
      if (btnTenderTypes == null) {
        break missingId;
      }

      id = R.id.btnTills;
      CardView btnTills = ViewBindings.findChildViewById(rootView, id);
      if (btnTills == null) {
        break missingId;
      }

      id = R.id.btnTransactionType;
      CardView btnTransactionType = ViewBindings.findChildViewById(rootView, id);
      if (btnTransactionType == null) {
        break missingId;
      }

      id = R.id.btnTriggers;
      CardView btnTriggers = ViewBindings.findChildViewById(rootView, id);
      if (btnTriggers == null) {
        break missingId;
      }

      id = R.id.btnUISet;
      CardView btnUISet = ViewBindings.findChildViewById(rootView, id);
      if (btnUISet == null) {
        break missingId;
      }

      id = R.id.btnUserShifts;
      CardView btnUserShifts = ViewBindings.findChildViewById(rootView, id);
      if (btnUserShifts == null) {
        break missingId;
      }

      id = R.id.btnUsers;
      CardView btnUsers = ViewBindings.findChildViewById(rootView, id);
      if (btnUsers == null) {
        break missingId;
      }

      id = R.id.btnWarehouse;
      CardView btnWarehouse = ViewBindings.findChildViewById(rootView, id);
      if (btnWarehouse == null) {
        break missingId;
      }

      // Same cast rule: the view found under this id must be a LinearLayout or bind fails with
      // ClassCastException.
      id = R.id.constraintLayout;
      LinearLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.lblDisplay;
      TextView lblDisplay = ViewBindings.findChildViewById(rootView, id);
      if (lblDisplay == null) {
        break missingId;
      }

      id = R.id.pageTop;
      RelativeLayout pageTop = ViewBindings.findChildViewById(rootView, id);
      if (pageTop == null) {
        break missingId;
      }

      id = R.id.picMain;
      ImageView picMain = ViewBindings.findChildViewById(rootView, id);
      if (picMain == null) {
        break missingId;
      }

      id = R.id.row1;
      FlexboxLayout row1 = ViewBindings.findChildViewById(rootView, id);
      if (row1 == null) {
        break missingId;
      }

      // Lookups for the floating action buttons follow the same pattern; each may sit anywhere in
      // the tree, since the search starts from rootView and not from vwActions.
      id = R.id.subAppParameterUpload;
      FloatingActionButton subAppParameterUpload = ViewBindings.findChildViewById(rootView, id);
      if (subAppParameterUpload == null) {
        break missingId;
      }

      id = R.id.subClearTokens;
      FloatingActionButton subClearTokens = ViewBindings.findChildViewById(rootView, id);
      if (subClearTokens == null) {
        break missingId;
      }

      id = R.id.subRestoreProfileParameters;
      FloatingActionButton subRestoreProfileParameters = ViewBindings.findChildViewById(rootView, id);
      if (subRestoreProfileParameters == null) {
        break missingId;
      }

      id = R.id.subSaveProfileParameters;
      FloatingActionButton subSaveProfileParameters = ViewBindings.findChildViewById(rootView, id);
      if (subSaveProfileParameters == null) {
        break missingId;
      }

      id = R.id.subUnlink;
      FloatingActionButton subUnlink = ViewBindings.findChildViewById(rootView, id);
      if (subUnlink == null) {
        break missingId;
      }

      id = R.id.subUnlinkMqtt;
      FloatingActionButton subUnlinkMqtt = ViewBindings.findChildViewById(rootView, id);
      if (subUnlinkMqtt == null) {
        break missingId;
      }

      id = R.id.subWizardSettings;
      FloatingActionButton subWizardSettings = ViewBindings.findChildViewById(rootView, id);
      if (subWizardSettings == null) {
        break missingId;
      }

      id = R.id.txtHeader;
      TextView txtHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtHeader == null) {
        break missingId;
      }

      // Last required view; passing this check means every field for the constructor has a
      // non-null value.
      id = R.id.vwActions;
      FloatingActionMenu vwActions = ViewBindings.findChildViewById(rootView, id);
      if (vwActions == null) {
        break missingId;
      }

      // The cast of rootView to RelativeLayout is the only check on the root's type; a different
      // root throws ClassCastException even when every child was found.
      return new FragmentSettingsDashBinding((RelativeLayout) rootView, btnBlueLabel,
          btnBlueLabelMeter, btnCamera, btnCardDevices, btnCodes, btnDisplays, btnGeneral, btnMenu,
          btnParams, btnPeripherals, btnPoleDisplay, btnPower, btnPrinters, btnProfiles,
          btnReportTemplates, btnSalesRep, btnScale, btnScanner, btnStores, btnTemplates,
          btnTenderTypes, btnTills, btnTransactionType, btnTriggers, btnUISet, btnUserShifts,
          btnUsers, btnWarehouse, constraintLayout, lblDisplay, pageTop, picMain, row1,
          subAppParameterUpload, subClearTokens, subRestoreProfileParameters, subSaveProfileParameters,
          subUnlink, subUnlinkMqtt, subWizardSettings, txtHeader, vwActions);
    }
    // getResourceName turns the numeric id into its full name, such as
    // za.co.melsania.genesissystems:id/btnCamera, so the message points at the layout entry; it
    // throws Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here makes a layout that lacks a required view break at bind time, before any field
    // is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
