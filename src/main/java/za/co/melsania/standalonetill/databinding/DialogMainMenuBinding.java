/*
 * Binds the dialog_main_menu layout and exposes its seventeen buttons, its header and its message
 * text as final fields. The inflate overloads inflate the layout, optionally add it to a parent,
 * and pass the root to bind; bind can also take a root inflated elsewhere. bind checks each of the
 * nineteen required views in a fixed order. It either builds the holder with all of them or throws
 * a NullPointerException naming the first one not found, so a returned holder never has a null
 * field.
 */
package za.co.melsania.standalonetill.databinding;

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

import za.co.melsania.standalonetill.R;

/**
 * Holds one reference per bound view; the private constructor leaves bind as the only way to build
 * one.
 */
public final class DialogMainMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBroadcastMessage;

  @NonNull
  public final Button btnFullSettings;

  @NonNull
  public final Button btnGenesisCloud;

  @NonNull
  public final Button btnLiveChat;

  @NonNull
  public final Button btnLockTill;

  @NonNull
  public final Button btnLogout;

  @NonNull
  public final Button btnManual;

  @NonNull
  public final Button btnMyStore;

  @NonNull
  public final Button btnNewDebtorLink;

  @NonNull
  public final Button btnNewVIPLink;

  @NonNull
  public final Button btnNotifications;

  @NonNull
  public final Button btnPower;

  @NonNull
  public final Button btnPrintLastInv;

  @NonNull
  public final Button btnPrintLog;

  @NonNull
  public final Button btnPrinterSettings;

  @NonNull
  public final Button btnS2SQueue;

  @NonNull
  public final Button btnWeighItem;

  @NonNull
  public final RelativeLayout dlgHeader;

  /**
   * The only text view bound here; apart from the header, every other bound child is a Button.
   */
  @NonNull
  public final TextView message;

  /**
   * Takes the root plus all nineteen children in the same order that bind looks them up. Adding or
   * removing a view therefore means editing the field, this parameter list, the assignments and
   * the bind call together.
   */
  private DialogMainMenuBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnBroadcastMessage, @NonNull Button btnFullSettings,
      @NonNull Button btnGenesisCloud, @NonNull Button btnLiveChat, @NonNull Button btnLockTill,
      @NonNull Button btnLogout, @NonNull Button btnManual, @NonNull Button btnMyStore,
      @NonNull Button btnNewDebtorLink, @NonNull Button btnNewVIPLink,
      @NonNull Button btnNotifications, @NonNull Button btnPower, @NonNull Button btnPrintLastInv,
      @NonNull Button btnPrintLog, @NonNull Button btnPrinterSettings,
      @NonNull Button btnS2SQueue, @NonNull Button btnWeighItem,
      @NonNull RelativeLayout dlgHeader, @NonNull TextView message) {
    this.rootView = rootView;
    this.btnBroadcastMessage = btnBroadcastMessage;
    this.btnFullSettings = btnFullSettings;
    this.btnGenesisCloud = btnGenesisCloud;
    this.btnLiveChat = btnLiveChat;
    this.btnLockTill = btnLockTill;
    this.btnLogout = btnLogout;
    this.btnManual = btnManual;
    this.btnMyStore = btnMyStore;
    this.btnNewDebtorLink = btnNewDebtorLink;
    this.btnNewVIPLink = btnNewVIPLink;
    this.btnNotifications = btnNotifications;
    this.btnPower = btnPower;
    this.btnPrintLastInv = btnPrintLastInv;
    this.btnPrintLog = btnPrintLog;
    this.btnPrinterSettings = btnPrinterSettings;
    this.btnS2SQueue = btnS2SQueue;
    this.btnWeighItem = btnWeighItem;
    this.dlgHeader = dlgHeader;
    this.message = message;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout that was passed to the constructor, which bind supplies as the
    // view it was given.
    return rootView;
  }

  @NonNull
  public static DialogMainMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without container layout params and left detached for
    // the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMainMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps attachment under this method's control. A non-null parent
    // still lends layout params, and attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.dialog_main_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMainMenuBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out and is reported by ID.
    int id;
    missingId: {
      // Checks run in this alphabetical ID order. If both btnLogout and btnPower were absent, the
      // error would name btnLogout because it is checked first, and btnPower would never be looked
      // up.
      id = R.id.btnBroadcastMessage;
      Button btnBroadcastMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnBroadcastMessage == null) {
        break missingId;
      }

      id = R.id.btnFullSettings;
      Button btnFullSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnFullSettings == null) {
        break missingId;
      }

      id = R.id.btnGenesisCloud;
      Button btnGenesisCloud = ViewBindings.findChildViewById(rootView, id);
      if (btnGenesisCloud == null) {
        break missingId;
      }

      id = R.id.btnLiveChat;
      Button btnLiveChat = ViewBindings.findChildViewById(rootView, id);
      if (btnLiveChat == null) {
        break missingId;
      }

      id = R.id.btnLockTill;
      Button btnLockTill = ViewBindings.findChildViewById(rootView, id);
      if (btnLockTill == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      Button btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnManual;
      Button btnManual = ViewBindings.findChildViewById(rootView, id);
      if (btnManual == null) {
        break missingId;
      }

      id = R.id.btnMyStore;
      Button btnMyStore = ViewBindings.findChildViewById(rootView, id);
      if (btnMyStore == null) {
        break missingId;
      }

      id = R.id.btnNewDebtorLink;
      Button btnNewDebtorLink = ViewBindings.findChildViewById(rootView, id);
      if (btnNewDebtorLink == null) {
        break missingId;
      }

      id = R.id.btnNewVIPLink;
      Button btnNewVIPLink = ViewBindings.findChildViewById(rootView, id);
      if (btnNewVIPLink == null) {
        break missingId;
      }

      id = R.id.btnNotifications;
      Button btnNotifications = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifications == null) {
        break missingId;
      }

      id = R.id.btnPower;
      Button btnPower = ViewBindings.findChildViewById(rootView, id);
      if (btnPower == null) {
        break missingId;
      }

      id = R.id.btnPrintLastInv;
      Button btnPrintLastInv = ViewBindings.findChildViewById(rootView, id);
      if (btnPrintLastInv == null) {
        break missingId;
      }

      id = R.id.btnPrintLog;
      Button btnPrintLog = ViewBindings.findChildViewById(rootView, id);
      if (btnPrintLog == null) {
        break missingId;
      }

      id = R.id.btnPrinterSettings;
      Button btnPrinterSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnPrinterSettings == null) {
        break missingId;
      }

      id = R.id.btnS2SQueue;
      Button btnS2SQueue = ViewBindings.findChildViewById(rootView, id);
      if (btnS2SQueue == null) {
        break missingId;
      }

      id = R.id.btnWeighItem;
      Button btnWeighItem = ViewBindings.findChildViewById(rootView, id);
      if (btnWeighItem == null) {
        break missingId;
      }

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

      // Reached only after all nineteen lookups succeed; the root must be a LinearLayout, or the
      // cast throws ClassCastException instead of the missing-view error.
      return new DialogMainMenuBinding((LinearLayout) rootView, btnBroadcastMessage, btnFullSettings,
          btnGenesisCloud, btnLiveChat, btnLockTill, btnLogout, btnManual, btnMyStore,
          btnNewDebtorLink, btnNewVIPLink, btnNotifications, btnPower, btnPrintLastInv,
          btnPrintLog, btnPrinterSettings, btnS2SQueue, btnWeighItem, dlgHeader, message);
    }
    // id still holds the value from the failed check, and getResourceName turns it into the
    // resource name reported in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
