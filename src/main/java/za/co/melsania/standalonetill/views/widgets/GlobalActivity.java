package za.co.melsania.standalonetill.views.widgets;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.DocumentUtil;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ServerPOSConnection;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.StatsUtils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.LoaderActivity;
import za.co.melsania.standalonetill.control.SQLliteDB;
import za.co.melsania.standalonetill.control.ThirdPartyUtil;
import za.co.melsania.standalonetill.views.ui.secondarydisplays.MainDisplayActivity;

/**
 * Base activity for till screens: it holds the shared session, till and user state, the
 * status-indicator receivers and the launcher whose result re-checks the till before showing any
 * message.
 */
public class GlobalActivity extends MyAppActivity {

    /*|------------------------------------------------------------------------------------------|*\
	|-----------------------------------  VARIABLE DECLARATIONS -----------------------------------|
	\*|------------------------------------------------------------------------------------------|*/

	// WIDGET VARIABLES
	protected final CompositeDisposable disposables = new CompositeDisposable();

	public DisplayManager.DisplayListener displayListener;
	public DisplayManager displayManager;
	public MainDisplayActivity presentation;
	public int CURRENT_AP;
	// SCREEN WIDGETS
	public TextView txtHeader;

	public ObjectAnimator ani_NetworkStatus, ani_Version, ani_MenuIcon;
	// OBJECT CLASSES
	public MyAppActivity curActivity;
	public LOCAL_SESSION session;
	public hubDB myDB;
	public SQLliteDB sDB;

	// OBJECT CLASSES AND UTILITIES
	public final ServerPOSConnection SVRPOS = new ServerPOSConnection();
	public ThirdPartyUtil thirdPartyUtil;
	public GenesisDialog dialog_menu, dialog_new, dialog_query, dialog_view_doc, dialog_browser;
	public GenesisDialog dialog_sub_menu, dialog_print_option, dialog_out, dialog_main;
	public StatsUtils STATS;
	public final boolean standalone_cashup_till = true;

	// GLOBAL VARIABLES FOR TRANSACTION HEADER DATA
	public DEBMaster curDebtor, curDebtorDefault;
	public SysBranch curBranch;
	public SysUser curUser;
	public SysUserGroup curUserGroup;
	public POSTillMaster curPOSTill;
	public boolean on_cashup = false;
	public String PRICECODE = "01", TILL_USER = "", SALE_REP = "";
	public boolean VALID_TILL = false;
	public accountDB ACCDB;
	public stockDB STKDB;
	public final DocumentUtil documentUtil = new DocumentUtil();
	public documentDB DOCDB;
	public TextView vwNetworkStatus, lblVersion;
	public final Bitmap STORE_LOGO = null;

	// PERIPHERAL UTILITIES
	public MyPrinter myPrinter;
	public final HashMap<String, StringBuilder> mySlips = new HashMap<>();

	/*|--------------------------------------------------------------------------------------------|*\
	//---------------------------------- BROADCAST RECEIVERS
	\*|--------------------------------------------------------------------------------------------|*/
	public final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
		public void onReceive(final Context context, final Intent intent) {
			try {
				if (intent == null || intent.getAction() == null || !intent.getAction().equalsIgnoreCase("network_status")) {
					return;
				}
				// Missing extras read as false, so a bare broadcast shows the offline state.
				final boolean isNetworkConnected = intent.getBooleanExtra("connected", false);
				final boolean isServerReachable = intent.getBooleanExtra("server_reachable", false);
				// A missing network view still lets the MQTT indicator below update
				if (vwNetworkStatus != null) {
					if (isNetworkConnected) {
						if (isServerReachable) {
							vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, Utils.getDrawable(curActivity, R.drawable.cloud_ok_32), null);
							vwNetworkStatus.setText("");
							vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorGreen));
							// Cancelling can leave the view part-way through a fade, so alpha is
							// reset to fully visible. Dropping listeners stops old callbacks from
							// firing on a later restart.
							if (ani_NetworkStatus != null) {
								ani_NetworkStatus.cancel();
								ani_NetworkStatus.removeAllListeners();
								vwNetworkStatus.setAlpha(1);
							}
						} else {
							vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, Utils.getDrawable(curActivity, R.drawable.cloud_32), null);
							vwNetworkStatus.setText("");
							vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, za.co.melsania.standalonetill.R.color.colorAccentText));
							// A running animation marks a degraded state: network is up but the
							// server is not reachable.
							if (ani_NetworkStatus != null)
								ani_NetworkStatus.start();
						}
					} else {
						vwNetworkStatus.setText("");
						vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorRed));
						vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, Utils.getDrawable(curActivity, R.drawable.cloud_error_32), null);
						if (ani_NetworkStatus != null) {
							ani_NetworkStatus.start();
						}
					}
				}

				// The MQTT icon is drawn from the global GENESIS.MQTT_STATUS flag, not from this
				// intent. A missing label skips it, and a missing animator still updates the icon.
				if (lblVersion == null)
					return;
				lblVersion.setCompoundDrawablesWithIntrinsicBounds(null, null, Utils.getDrawable(curActivity, GENESIS.MQTT_STATUS ? R.drawable.mqtt_icon_20 : R.drawable.mqtt_icon_20_red), null);
				if (ani_Version == null)
					return;
				if (!GENESIS.MQTT_STATUS) {
					ani_Version.start();
				} else {
					ani_Version.cancel();
					ani_Version.removeAllListeners();
					lblVersion.setAlpha(1);
				}
			} catch (Exception e) {
				// Errors are logged and swallowed so that one bad broadcast cannot crash the
				// activity.
				Log.e("GENESIS-SYSTEMS", "Error", e);
			}
		}
	};

	public final BroadcastReceiver NotificationReceiver = new BroadcastReceiver() {
		public void onReceive(final Context context, final Intent intent) {
			try {
				// The action is matched case-insensitively, and the whole intent goes to
				// ProcessArgs.
				if (intent == null || intent.getAction() == null || !intent.getAction().equalsIgnoreCase("notification_trigger")) {
					return;
				}

				ProcessArgs(intent);

			} catch (Exception e) {
				Log.e("GENESIS-SYSTEMS", "Error", e);
			}
		}
	};

	public final BroadcastReceiver MQTTStatus = new BroadcastReceiver() {
		public void onReceive(final Context context, final Intent intent) {
			try {
				if (intent == null || intent.getAction() == null || !intent.getAction().equalsIgnoreCase("mqtt_status")) {
					return;
				}
				if (lblVersion == null) {
					return;
				}

				// The intent only triggers a redraw; the connection state itself comes from
				// GENESIS.MQTT_STATUS.
				lblVersion.setCompoundDrawablesWithIntrinsicBounds(null, null, Utils.getDrawable(curActivity, GENESIS.MQTT_STATUS ? R.drawable.mqtt_icon_20 : R.drawable.mqtt_icon_20_red), null);
				if (ani_Version == null) {
					return;
				}
				if (!GENESIS.MQTT_STATUS) {
					ani_Version.start();
				} else {
					ani_Version.cancel();
					ani_Version.removeAllListeners();
					lblVersion.setAlpha(1);
				}
			} catch (Exception e) {
				Log.e("GENESIS-SYSTEMS", "Error", e);
			}
		}
	};

	public boolean activate_secondary_screen = true;
	/**
	 * The launcher is registered in a field initializer so it exists before the activity starts,
	 * which registerForActivityResult requires.
	 */
	protected final ActivityResultLauncher<Intent> launchGActivity = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult()
			, new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					Log.d("GENESIS-SYSTEMS", "GLOBAL-RETURN");
					// The session is rebuilt on every return, before the till checks below read
					// TILLNO and NO_CASHUP_SESSION.
					session = new LOCAL_SESSION(curActivity);
					GENESIS.ResetSupervisor();
					updateDisplays();

					try {
						// A failure here is only logged so that the till checks still run.
						RegisterOnceService();
					} catch (Throwable e) {
						Log.e("GENESIS-SYSTEMS", "Error", e);
					}


					try {
						if (curUser != null) {
							// A logged-in user's default till takes precedence over the till
							// number stored in the session.
							curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, curUser.DEFTILLNO);
						} else {
							curPOSTill =  myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.TILLNO);
						}

						// With NO_CASHUP_SESSION "Y" the till status checks are skipped. The
						// else-if below belongs to the inner status check, not to this one. A
						// return here also skips the result handling below.
						if (!session.NO_CASHUP_SESSION.equalsIgnoreCase("Y"))
							if (curPOSTill.STATUS.equalsIgnoreCase("C")) {
							RefreshWindow();
							PromptTo_OpenTill();
							dlg.StatusFullView(false, "");
							return;
						} else if (curPOSTill.STATUS.equalsIgnoreCase("O")) {
							// DATEOPEN is compared as text with today formatted by
							// GENESIS.dateFormat, so both must use the same format. A till opened
							// on an earlier day must be closed first.
							if (!curPOSTill.DATEOPEN.equalsIgnoreCase(GENESIS.dateFormat.format(new Date()))) {
								RefreshWindow();
								PromptTo_CloseTill();
								dlg.StatusFullView(false, "");
								return;

							}
						}

					} catch (Exception e) {
						// If the till lookup returns null, the exception is logged here and the
						// returned result is still handled below.
						Log.e("GENESIS-SYSTEMS", "Error", e);
					}

					if (result.getResultCode() == Activity.RESULT_OK) {
						Intent data = result.getData();
						if (data != null) {
							Bundle extras = data.getExtras();
							String RETURN_STATUS = "";
							String RETURN_MESSAGE = "";

							if (extras != null) {
								// Later keys overwrite earlier ones, so "STATUS" wins over
								// "Status" and "MESSAGE" wins over "MSG", which wins over
								// "Message".
								if (extras.containsKey("Status")) {
									RETURN_STATUS = extras.getString("Status");
								}
								if (extras.containsKey("STATUS")) {
									RETURN_STATUS = extras.getString("STATUS");
								}
								if (extras.containsKey("Message")) {
									RETURN_MESSAGE = extras.getString("Message");
								}
								if (extras.containsKey("MSG")) {
									RETURN_MESSAGE = extras.getString("MSG");
								}
								if (extras.containsKey("MESSAGE")) {
									RETURN_MESSAGE = extras.getString("MESSAGE");
								}
							}

							// Status "0" shows a success dialog and "1" shows an error dialog,
							// each only for a non-empty message. Any other status shows nothing.
							switch (Objects.requireNonNull(RETURN_STATUS).toLowerCase()) {
								case "0":
									String finalRETURN_MESSAGE = RETURN_MESSAGE;
									if (!Objects.requireNonNull(finalRETURN_MESSAGE).isEmpty()) {
										dlg.SuccessDialog(RETURN_MESSAGE);
									}
									break;
								case "1":
									if (!Objects.requireNonNull(RETURN_MESSAGE).isEmpty()) {
										dlg.ErrorDialog(RETURN_MESSAGE);
									}
									break;
							}
						}
					} else if (result.getResultCode() == Activity.RESULT_CANCELED) {
						Intent data = result.getData();
						if (data != null) {
							Bundle extras = data.getExtras();
							String RETURN_STATUS = "";
							String RETURN_MESSAGE = "";

							if (extras != null) {
								if (extras.containsKey("Status")) {
									RETURN_STATUS = extras.getString("Status");
								}
								if (extras.containsKey("STATUS")) {
									RETURN_STATUS = extras.getString("STATUS");
								}
								if (extras.containsKey("Message")) {
									RETURN_MESSAGE = extras.getString("Message");
								}
								if (extras.containsKey("MSG")) {
									RETURN_MESSAGE = extras.getString("MSG");
								}
								if (extras.containsKey("MESSAGE")) {
									RETURN_MESSAGE = extras.getString("MESSAGE");
								}
							}

							switch (Objects.requireNonNull(RETURN_STATUS).toLowerCase()) {
								case "0":
									if (!Objects.requireNonNull(RETURN_MESSAGE).isEmpty()) {
										dlg.SuccessDialog(RETURN_MESSAGE);
									}
									break;
								case "1":
									if (!Objects.requireNonNull(RETURN_MESSAGE).isEmpty()) {
										dlg.ErrorDialog(RETURN_MESSAGE);
									}
									break;
								// Status "x" is handled only on cancel. The current activity
								// always finishes, and a PATH of "MENU" first reopens the loader
								// for the current module and app id.
								case "x":
									String PATH = Objects.requireNonNull(extras).containsKey("PATH") ? extras.getString("PATH") : "";
									if (Objects.requireNonNull(PATH).equalsIgnoreCase("MENU")) {
										Intent intent = new Intent(curActivity, LoaderActivity.class);
										intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
										intent.putExtra("APPID", GENESIS.CURRENT_APPID);
										startActivity(intent);
									}
									curActivity.finish();
							}
						}
					}
				}
			}
	);
}
