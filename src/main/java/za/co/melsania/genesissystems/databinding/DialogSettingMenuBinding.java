/*
 * Binds the dialog_setting_menu layout to typed fields: fourteen buttons, a header, a message text
 * and the root LinearLayout. The inflate overloads inflate the layout and pass its root to bind.
 * bind fills the fields in a fixed order and aborts at the first missing ID with a
 * NullPointerException that names it. A successful bind goes through the private constructor, and
 * getRoot returns the same LinearLayout that is stored in dback.
 */
package za.co.melsania.genesissystems.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import za.co.melsania.genesissystems.R;

/**
 * @noinspection unused
 */
public final class DialogSettingMenuBinding implements ViewBinding {
  /**
   * Root of the inflated menu, kept private and exposed through getRoot as the ViewBinding
   * contract requires.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * This and the thirteen Button fields after it are each filled from the child with the matching
   * R.id. bind requires every one of them, so a variant of the layout that drops any single button
   * cannot be bound at all.
   */
  @NonNull
  public final Button btnAbout;

  @NonNull
  public final Button btnApiHost;

  @NonNull
  public final Button btnAppAudit;

  @NonNull
  public final Button btnAppManual;

  @NonNull
  public final Button btnMelsaNia;

  @NonNull
  public final Button btnGenesisCloud;

  @NonNull
  public final Button btnLogFile;

  @NonNull
  public final Button btnMailJobs;

  @NonNull
  public final Button btnNotifications;

  @NonNull
  public final Button btnPrintJobs;

  @NonNull
  public final Button btnReports;

  @NonNull
  public final Button btnServerImport;

  @NonNull
  public final Button btnUpdate;

  @NonNull
  public final Button btnWhatsNew;

  /**
   * The same object as the root: bind casts the root view rather than searching below it, so it
   * has no lookup or null check of its own.
   */
  @NonNull
  public final LinearLayout dback;

  /**
   * bind assigns the found view to a RelativeLayout variable, so a view with this ID of any other
   * class makes bind throw ClassCastException instead of the missing-view exception.
   */
  @NonNull
  public final RelativeLayout dlgHeader;

  @NonNull
  public final TextView message;

  /**
   * Arguments are positional and fourteen of them share the type Button, so swapping two in the
   * call from bind would still compile but would wire the wrong buttons to the fields.
   */
  private DialogSettingMenuBinding(@NonNull LinearLayout rootView, @NonNull Button btnAbout,
                                   @NonNull Button btnApiHost, @NonNull Button btnAppAudit,
                                   @NonNull Button btnAppManual, @NonNull Button btnMelsaNia,
                                   @NonNull Button btnGenesisCloud, @NonNull Button btnLogFile,
                                   @NonNull Button btnMailJobs, @NonNull Button btnNotifications,
                                   @NonNull Button btnPrintJobs, @NonNull Button btnReports,
                                   @NonNull Button btnServerImport, @NonNull Button btnUpdate,
                                   @NonNull Button btnWhatsNew, @NonNull LinearLayout dback,
                                   @NonNull RelativeLayout dlgHeader, @NonNull TextView message) {
    this.rootView = rootView;
    this.btnAbout = btnAbout;
    this.btnApiHost = btnApiHost;
    this.btnAppAudit = btnAppAudit;
    this.btnAppManual = btnAppManual;
    this.btnMelsaNia = btnMelsaNia;
    this.btnGenesisCloud = btnGenesisCloud;
    this.btnLogFile = btnLogFile;
    this.btnMailJobs = btnMailJobs;
    this.btnNotifications = btnNotifications;
    this.btnPrintJobs = btnPrintJobs;
    this.btnReports = btnReports;
    this.btnServerImport = btnServerImport;
    this.btnUpdate = btnUpdate;
    this.btnWhatsNew = btnWhatsNew;
    this.dback = dback;
    this.dlgHeader = dlgHeader;
    this.message = message;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSettingMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent, which leaves the root's layout parameters unresolved
    // until the caller places it, for example as a dialog's content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSettingMenuBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that inflate returns the layout's root, not the parent;
    // when attaching is requested the root is added afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_setting_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSettingMenuBinding bind(@NonNull View rootView) {
    // Holds the ID currently being searched for, so the code after the labelled block can name
    // whatever lookup failed.
    int id;
    // A labelled block instead of fourteen separate throws: any null result breaks out to the
    // single error path at the end, and falling off the block's end is impossible because its last
    // statement returns.
    missingId: {
      id = R.id.btnAbout;
      Button btnAbout = ViewBindings.findChildViewById(rootView, id);
      if (btnAbout == null) {
        break missingId;
      }

      id = R.id.btnApiHost;
      Button btnApiHost = ViewBindings.findChildViewById(rootView, id);
      if (btnApiHost == null) {
        break missingId;
      }

      id = R.id.btnAppAudit;
      Button btnAppAudit = ViewBindings.findChildViewById(rootView, id);
      if (btnAppAudit == null) {
        break missingId;
      }

      id = R.id.btnAppManual;
      Button btnAppManual = ViewBindings.findChildViewById(rootView, id);
      if (btnAppManual == null) {
        break missingId;
      }

      id = R.id.btnMelsaNia;
      Button btnMelsaNia = ViewBindings.findChildViewById(rootView, id);
      if (btnMelsaNia == null) {
        break missingId;
      }

      id = R.id.btnGenesisCloud;
      Button btnGenesisCloud = ViewBindings.findChildViewById(rootView, id);
      if (btnGenesisCloud == null) {
        break missingId;
      }

      id = R.id.btnLogFile;
      Button btnLogFile = ViewBindings.findChildViewById(rootView, id);
      if (btnLogFile == null) {
        break missingId;
      }

      id = R.id.btnMailJobs;
      Button btnMailJobs = ViewBindings.findChildViewById(rootView, id);
      if (btnMailJobs == null) {
        break missingId;
      }

      id = R.id.btnNotifications;
      Button btnNotifications = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifications == null) {
        break missingId;
      }

      id = R.id.btnPrintJobs;
      Button btnPrintJobs = ViewBindings.findChildViewById(rootView, id);
      if (btnPrintJobs == null) {
        break missingId;
      }

      id = R.id.btnReports;
      Button btnReports = ViewBindings.findChildViewById(rootView, id);
      if (btnReports == null) {
        break missingId;
      }

      id = R.id.btnServerImport;
      Button btnServerImport = ViewBindings.findChildViewById(rootView, id);
      if (btnServerImport == null) {
        break missingId;
      }

      id = R.id.btnUpdate;
      Button btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.btnWhatsNew;
      Button btnWhatsNew = ViewBindings.findChildViewById(rootView, id);
      if (btnWhatsNew == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout; this check happens
      // after all fourteen buttons have already been found.
      LinearLayout dback = (LinearLayout) rootView;

      id = R.id.dlgHeader;
      RelativeLayout dlgHeader = ViewBindings.findChildViewById(rootView, id);
      if (dlgHeader == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root is passed twice, once as rootView and
      // once as dback.
      return new DialogSettingMenuBinding((LinearLayout) rootView, btnAbout, btnApiHost,
          btnAppAudit, btnAppManual, btnMelsaNia, btnGenesisCloud, btnLogFile, btnMailJobs,
          btnNotifications, btnPrintJobs, btnReports, btnServerImport, btnUpdate, btnWhatsNew,
          dback, dlgHeader, message);
    }
    // The ID left in id is turned into its resource name. For example, a missing btnReports
    // reports the name ending in id/btnReports, and buttons later in the order are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
