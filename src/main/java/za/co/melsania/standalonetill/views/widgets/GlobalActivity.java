/*
 * Provides the shared base screen for the till. It holds the session, the database handles, the
 * current user, till, branch and debtor, and a set of reusable dialog slots that the other methods
 * read and replace. ReloadPage fills those fields lazily. CheckUserProfile and the
 * PromptTo_OpenTill/PromptTo_CloseTill pair decide whether trading may go on, and ProcessArgs
 * turns notification intents into order, GRV, update or message views. Database, report and print
 * work runs through RxJava on the io scheduler, with results handled on the main thread and each
 * subscription kept in disposables. Child screens start through launchGActivity, whose callback
 * reloads the session and checks the till again.
 */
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
import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;
import com.google.android.material.textfield.TextInputLayout;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import za.co.melsania.genesissystems.control.DisplayUtils;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.ReportUtils;
import za.co.melsania.genesissystems.control.UIUtils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.AppNote;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.ORDPickSlipDet;
import za.co.melsania.genesissystems.model.ORDPickSlipHdr;
import za.co.melsania.genesissystems.model.ORDPickSlipKitItem_SUM;
import za.co.melsania.genesissystems.model.ORDPickSlipKitItems;
import za.co.melsania.genesissystems.model.ORDPickSlipSerials;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillPickup;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.TrolleyImports;
import za.co.melsania.genesissystems.model.TrolleyItem;
import za.co.melsania.genesissystems.model.VIPMember;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.services.NetworkCheckService;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.CloseTillActivity;
import za.co.melsania.standalonetill.views.LockActivity;
import za.co.melsania.standalonetill.views.OpenTillActivity;
import za.co.melsania.standalonetill.views.TerminalActivity;
import za.co.melsania.standalonetill.views.stk.GRVTerminalActivity;
import za.co.melsania.standalonetill.views.stk.PickTerminalActivity;

/**
 * Extends MyAppActivity, whose dlg, lcd and update_apk members are used throughout. RefreshWindow,
 * Out and DisplayNoti have empty bodies here, so the till prompts and ProcessArgs call them as
 * hooks that only take effect when a subclass overrides them.
 */
public class GlobalActivity extends MyAppActivity {

    /*|------------------------------------------------------------------------------------------|*\
	|-----------------------------------  VARIABLE DECLARATIONS -----------------------------------|
	\*|------------------------------------------------------------------------------------------|*/

	// WIDGET VARIABLES
	protected final CompositeDisposable disposables = new CompositeDisposable();

	/**
	 * Built by SetupSecondaryDisplay. Adding, removing or changing any display calls
	 * updateDisplays through it. CloseSecondaryDisplay unregisters whichever instance this field
	 * holds at that moment.
	 */
	public DisplayManager.DisplayListener displayListener;
	/**
	 * Fetched from the system display service in SetupSecondaryDisplay. While it is null,
	 * CloseSecondaryDisplay has nothing to unregister and skips that step.
	 */
	public DisplayManager displayManager;
	/**
	 * Current accounting period as an integer. ReloadPage recomputes it on every call from today's
	 * date through GENESIS.APFormat and passes it to the default debtor lookup.
	 */
	public int CURRENT_AP;
	// SCREEN WIDGETS
	public TextView txtHeader;

	/**
	 * Blink animators for the network view, the version label and the menu icon. They are not
	 * created in this class and may be null, so the receivers check them before use. Wherever one
	 * is stopped, the view's alpha is set back to 1.
	 */
	public ObjectAnimator ani_NetworkStatus, ani_Version, ani_MenuIcon;
	// OBJECT CLASSES
	public MyAppActivity curActivity;
	/**
	 * Local copy of the stored session values. After writing document, picking slip or GRV keys to
	 * the app's shared preferences, the code creates a new LOCAL_SESSION, so fields such as
	 * CURRENT_DOCNO and GRV_NO are read again after those writes.
	 */
	public LOCAL_SESSION session;
	/**
	 * Hub database handle, used for users, tills, branches, settings and mail triggers. ReloadPage
	 * and SetupSecondaryDisplay fetch it with hubDB.getInstance when it is still null.
	 */
	public hubDB myDB;
	/**
	 * Trolley store. ResetCurrentDoc empties its three tables, and ImportDocument writes imported
	 * lines and the import record into it. It is not assigned in this class, and ResetCurrentDoc
	 * skips it while it is null.
	 */
	public SQLliteDB sDB;

	// OBJECT CLASSES AND UTILITIES
	public final ServerPOSConnection SVRPOS = new ServerPOSConnection();
	/**
	 * Used by updateDisplays to send plain text to an attached third-party LCD. It is not assigned
	 * in this class, and the call sits inside a Throwable catch there.
	 */
	public ThirdPartyUtil thirdPartyUtil;
	/**
	 * Reusable dialog slots. Before new content goes into dialog_main, dialog_view_doc or
	 * dialog_print_option, a showing dialog is dismissed or its content view replaced. onDestroy
	 * dismisses every slot that is still showing.
	 */
	public GenesisDialog dialog_menu, dialog_new, dialog_query, dialog_view_doc, dialog_browser;
	public GenesisDialog dialog_sub_menu, dialog_print_option, dialog_out, dialog_main;
	/**
	 * Report statistics helper. The Excel and email report paths create it on first use, with the
	 * four database handles.
	 */
	public StatsUtils STATS;
	public final boolean standalone_cashup_till = true;

	// GLOBAL VARIABLES FOR TRANSACTION HEADER DATA
	public boolean on_cashup = false;
	/**
	 * PRICECODE is the fallback price code for imported trolley lines when the session has no
	 * account price code. TILL_USER is passed to child screens as TILLUSER and shown as cashier on
	 * the LCD. SALE_REP is passed to debtor lookups.
	 */
	public String PRICECODE = "01", TILL_USER = "", SALE_REP = "";
	/**
	 * Read by the till prompt's dismiss listener. The Auto, Manual and Continue buttons set it to
	 * true before dismissing, so closing the prompt without a choice leaves it false and calls
	 * Out. on_cashup, just above, marks that such a prompt is being prepared or shown, and
	 * ProcessArgs skips the till status check while it is set.
	 */
	public boolean VALID_TILL = false;
	/**
	 * Account database. ReloadPage fetches it with accountDB.getInstance when null. DOCDB and
	 * STKDB below are not assigned in this class, and CloseAllDB closes each handle that is set.
	 */
	public accountDB ACCDB;
	public stockDB STKDB;
	/**
	 * Used by ImportOrderPicking to save the built picking slip through SaveOrderPicking.
	 */
	public final DocumentUtil documentUtil = new DocumentUtil();
	public documentDB DOCDB;
	/**
	 * Network status view and version label, updated by the receivers and by IniStatus. Either may
	 * be null, which only skips its own part of the update.
	 */
	public TextView vwNetworkStatus, lblVersion;
	/**
	 * Declared final and null, so it never holds a logo.
	 */
	public final Bitmap STORE_LOGO = null;

	// PERIPHERAL UTILITIES
	public MyPrinter myPrinter;
	/**
	 * Print bodies keyed by job id. PrintingExpense and PrintingSale clear it and fill it in their
	 * background callables, and PrintLoop turns each entry into a print job. Being a HashMap, it
	 * does not keep insertion order, so jobs are not guaranteed to print in the order they were
	 * added.
	 */
	public final HashMap<String, StringBuilder> mySlips = new HashMap<>();

	/*|--------------------------------------------------------------------------------------------|*\
	//---------------------------------- BROADCAST RECEIVERS
	\*|--------------------------------------------------------------------------------------------|*/
	public final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
		public void onReceive(final Context context, final Intent intent) {
			try {
				// Any other action, or an intent without one, is ignored. The match ignores case,
				// so "NETWORK_STATUS" is accepted too.
				if (intent == null || intent.getAction() == null || !intent.getAction().equalsIgnoreCase("network_status")) {
					return;
				}
				// Both extras default to false, so a broadcast that leaves them out is shown as no
				// network.
				final boolean isNetworkConnected = intent.getBooleanExtra("connected", false);
				final boolean isServerReachable = intent.getBooleanExtra("server_reachable", false);
				// A missing network view still lets the MQTT indicator below update
				if (vwNetworkStatus != null) {
					if (isNetworkConnected) {
						// Reachability only matters when a network is present. Without one, the
						// red error state is shown whatever server_reachable says.
						if (isServerReachable) {
							vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, Utils.getDrawable(curActivity, R.drawable.cloud_ok_32), null);
							vwNetworkStatus.setText("");
							vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorGreen));
							if (ani_NetworkStatus != null) {
								// The blink is cancelled and its listeners dropped, then alpha is
								// forced to 1, because cancelling an ObjectAnimator leaves the
								// view at whatever alpha it had reached.
								ani_NetworkStatus.cancel();
								ani_NetworkStatus.removeAllListeners();
								vwNetworkStatus.setAlpha(1);
							}
						} else {
							vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, Utils.getDrawable(curActivity, R.drawable.cloud_32), null);
							vwNetworkStatus.setText("");
							vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, za.co.melsania.standalonetill.R.color.colorAccentText));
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

				// Without a version label the MQTT part is skipped. The network part above has
				// already run by then.
				if (lblVersion == null)
					return;
				// The icon comes from the static GENESIS.MQTT_STATUS flag, not from this intent,
				// so it shows whatever state was last stored there.
				lblVersion.setCompoundDrawablesWithIntrinsicBounds(null, null, Utils.getDrawable(curActivity, GENESIS.MQTT_STATUS ? R.drawable.mqtt_icon_20 : R.drawable.mqtt_icon_20_red), null);
				if (ani_Version == null)
					return;
				// A down MQTT link makes the label blink. An up link stops the blink and restores
				// full opacity, for the same reason as the network view.
				if (!GENESIS.MQTT_STATUS) {
					ani_Version.start();
				} else {
					ani_Version.cancel();
					ani_Version.removeAllListeners();
					lblVersion.setAlpha(1);
				}
			} catch (Exception e) {
				// Failures are only logged, so a missing drawable or a detached view cannot crash
				// broadcast delivery.
				Log.e("GENESIS-SYSTEMS", "Error", e);
			}
		}
	};

	/**
	 * Passes "notification_trigger" broadcasts to ProcessArgs, which reads ACTION and the related
	 * extras from the same intent.
	 */
	public final BroadcastReceiver NotificationReceiver = new BroadcastReceiver() {
		public void onReceive(final Context context, final Intent intent) {
			try {
				if (intent == null || intent.getAction() == null || !intent.getAction().equalsIgnoreCase("notification_trigger")) {
					return;
				}

				// ProcessArgs returns at once when GENESIS.CurrentProfile is null, so
				// notifications that arrive before a profile is loaded are dropped.
				ProcessArgs(intent);

			} catch (Exception e) {
				Log.e("GENESIS-SYSTEMS", "Error", e);
			}
		}
	};

	/**
	 * Updates only the MQTT indicator for "mqtt_status" broadcasts. It follows the same rule as
	 * the end of networkStatusReceiver and reads the state from GENESIS.MQTT_STATUS, not from
	 * intent extras.
	 */
	public final BroadcastReceiver MQTTStatus = new BroadcastReceiver() {
		public void onReceive(final Context context, final Intent intent) {
			try {
				if (intent == null || intent.getAction() == null || !intent.getAction().equalsIgnoreCase("mqtt_status")) {
					return;
				}
				// Nothing to update when the label is not bound. ani_Version is checked
				// separately, so the icon still changes when there is no animator.
				if (lblVersion == null) {
					return;
				}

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

	/**
	 * When false, updateDisplays leaves the customer-facing presentation alone but still writes
	 * both LCD texts.
	 */
	public boolean activate_secondary_screen = true;
	/**
	 * Shared launcher for every child screen started here: lock, till open and close, terminals,
	 * picking, GRVs and app downloads. It is registered as a field initialiser because the
	 * AndroidX result API only accepts registration before the activity is started. All results
	 * come back through the single callback below.
	 */
	protected final ActivityResultLauncher<Intent> launchGActivity = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult()
			, new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					// Runs for every child result, whatever its code. The session is rebuilt
					// because the child may have written new preferences, GENESIS.ResetSupervisor
					// is called, and both customer displays are refreshed.
					Log.d("GENESIS-SYSTEMS", "GLOBAL-RETURN");
					session = new LOCAL_SESSION(curActivity);
					GENESIS.ResetSupervisor();
					updateDisplays();

					try {
						// Registration problems are caught as Throwable, so the till check and the
						// message handling below still run.
						RegisterOnceService();
					} catch (Throwable e) {
						Log.e("GENESIS-SYSTEMS", "Error", e);
					}


					try {
						// The till is read again here because the child may have opened or closed
						// it. The user's default till takes precedence over the session's till
						// number.
						if (curUser != null) {
							curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, curUser.DEFTILLNO);
						} else {
							curPOSTill =  myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.TILLNO);
						}

						// Unless the session has "Y" in NO_CASHUP_SESSION, a till in status C goes
						// straight to the open prompt. An open till whose DATEOPEN differs from
						// today's date in GENESIS.dateFormat goes to the close prompt. Example: a
						// till opened the day before no longer matches today, so
						// PromptTo_CloseTill is shown. Both cases return before the child's
						// message is read, so that message is not displayed.
						if (!session.NO_CASHUP_SESSION.equalsIgnoreCase("Y"))
							if (curPOSTill.STATUS.equalsIgnoreCase("C")) {
							RefreshWindow();
							PromptTo_OpenTill();
							// Clears any busy overlay left by the child flow before the prompt
							// takes over.
							dlg.StatusFullView(false, "");
							return;
						} else if (curPOSTill.STATUS.equalsIgnoreCase("O")) {
							if (!curPOSTill.DATEOPEN.equalsIgnoreCase(GENESIS.dateFormat.format(new Date()))) {
								RefreshWindow();
								PromptTo_CloseTill();
								dlg.StatusFullView(false, "");
								return;

							}
						}

					} catch (Exception e) {
						// A missing till row or profile ends here with a log line, and the child's
						// returned message is still handled below.
						Log.e("GENESIS-SYSTEMS", "Error", e);
					}

					// On RESULT_OK the child's extras are read. Status comes from "Status" or
					// "STATUS", and message from "Message", "MSG" or "MESSAGE". When several keys
					// are present, the one read last wins, so "STATUS" beats "Status" and
					// "MESSAGE" beats the other two.
					if (result.getResultCode() == Activity.RESULT_OK) {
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

							// Status is lower-cased before the switch. "0" shows the message as a
							// success and "1" as an error; an empty message shows nothing in
							// either case. Any other status is ignored.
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
								case "x":
									// PATH is only read in the "x" case. requireNonNull(extras)
									// holds there, because RETURN_STATUS starts empty and can only
									// become "x" when extras were present.
									String PATH = Objects.requireNonNull(extras).containsKey("PATH") ? extras.getString("PATH") : "";
									if (Objects.requireNonNull(PATH).equalsIgnoreCase("MENU")) {
										Intent intent = new Intent(curActivity, LoaderActivity.class);
										intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
										intent.putExtra("APPID", GENESIS.CURRENT_APPID);
										startActivity(intent);
									}
									// finish runs for every "x" status, whether or not PATH asked
									// for the menu.
									curActivity.finish();
							}
						}
					}
				}
			}
	);

    /**
     * Debtor for new transactions. ReloadPage loads it from the session's default account.
     * ViewOrder's open paths and ImportDocument replace it with the document's account.
     */
    public DEBMaster curDebtor = null;
    /**
     * Set alongside curDebtor in ReloadPage. Once both are non-null, ReloadPage stops reloading
     * them.
     */
    public DEBMaster curDebtorDefault = null;
    /**
     * Null when the session's user code is not found. Several lookups then fall back to session
     * values such as session.TILLNO and session.USERGROUP.
     */
    public SysUser curUser = null;
    public SysBranch curBranch = null;
    public SysUserGroup curUserGroup = null;
    /**
     * Till master row. It is read again before each open or close decision because STATUS,
     * CASHUPNO and DATEOPEN change as the till is opened and closed.
     */
    public POSTillMaster curPOSTill = null;
    /**
     * Presentation on the display chosen as "CUSTOMER"; null when no such display was found.
     */
    public MainDisplayActivity presentation = null;

    /**
     * Refreshes the network and MQTT indicators once, without waiting for the next broadcast. The
     * status code is worked out on the io scheduler, so the connection check stays off the main
     * thread, and the views are updated on the main thread. Nothing happens while curActivity is
     * null.
     */
    public void IniStatus() {
        try {
            if (curActivity != null) {
                // 0 = no network, 1 = network but server offline, 2 = online, -1 = error
                Observable.fromCallable(() -> {
                            try {
                                if (Utils.isNetworkConnected(curActivity)) {
                                    if (GENESIS.connection != null && GENESIS.connection.IsOnline()) {
                                        return 2;
                                    }
                                    return 1;
                                }
                                return 0;
                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                return -1;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Integer>() {
                            // Keeping the subscription in disposables lets onDestroy drop a result
                            // that arrives after the screen is gone.
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(Integer value) {
                                // The result first hides any full-screen busy view, then stops
                                // both running animations, so the new state starts from full
                                // opacity.
                                curActivity.dlg.StatusFullView(false, "");
                                try {
                                    try {
                                        if (ani_NetworkStatus != null) {
                                            if (ani_NetworkStatus.isRunning()) {
                                                ani_NetworkStatus.cancel();
                                                ani_NetworkStatus.removeAllListeners();
                                                if (vwNetworkStatus != null) {
                                                    vwNetworkStatus.setAlpha(1);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e("GENESIS-SYSTEMS", "Error", e);
                                    }
                                    try {
                                        if (ani_Version != null) {
                                            if (ani_Version.isRunning()) {
                                                ani_Version.cancel();
                                                ani_Version.removeAllListeners();
                                                if (lblVersion != null) {
                                                    lblVersion.setAlpha(1);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e("GENESIS-SYSTEMS", "Error", e);
                                    }
                                    if (vwNetworkStatus != null) {
                                        // Code 1 shows the plain cloud in the accent colour and
                                        // blinks. Code 2 shows the green OK cloud without
                                        // blinking. Anything else, including the -1 error code,
                                        // shows the red error cloud and blinks.
                                        if (value == 1) {
                                            vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, Utils.getDrawable(curActivity, R.drawable.cloud_32), null);
                                            vwNetworkStatus.setText("");
                                            vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, za.co.melsania.standalonetill.R.color.colorAccentText));
                                            ani_NetworkStatus.start();
                                        } else if (value == 2) {
                                            vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, Utils.getDrawable(curActivity, R.drawable.cloud_ok_32), null);
                                            vwNetworkStatus.setText("");
                                            vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorGreen));
                                        } else {
                                            vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, Utils.getDrawable(curActivity, R.drawable.cloud_error_32), null);
                                            vwNetworkStatus.setText("");
                                            vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorRed));
                                            ani_NetworkStatus.start();
                                        }
                                    }
                                    // The MQTT label follows the receivers' rule: it blinks while
                                    // GENESIS.MQTT_STATUS is false and stays steady and opaque
                                    // while it is true.
                                    if (lblVersion != null) {
                                        lblVersion.setCompoundDrawablesWithIntrinsicBounds(null, null, Utils.getDrawable(curActivity, GENESIS.MQTT_STATUS ? R.drawable.mqtt_icon_20 : R.drawable.mqtt_icon_20_red), null);
                                        if (!GENESIS.MQTT_STATUS) {
                                            if (ani_Version != null) {
                                                ani_Version.start();
                                            }
                                        } else {
                                            if (ani_Version != null) {
                                                ani_Version.cancel();
                                                ani_Version.removeAllListeners();
                                                lblVersion.setAlpha(1);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // UI failures are turned into readable text by
                                    // UserMessage.friendly and shown in an error dialog.
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The callable already maps its own exceptions to -1, so only
                                // errors raised outside it reach this handler.
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }

    /**
     * Connects the customer-facing presentation to a second screen. It registers a listener so
     * later display changes refresh the texts, then picks the display configured as "CUSTOMER"
     * from the current list. The presentation is created when missing, recreated when the chosen
     * display id changed, and dismissed when no customer display is found.
     */
    public void SetupSecondaryDisplay() {
        try {
            // getSystemService may return null. In that case nothing is registered and
            // presentation is left as it is.
            displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            if (displayManager != null) {
                // The display list is read once here. Later changes reach updateDisplays through
                // the listener, which refreshes texts but does not repeat this selection.
                Display[] displays = displayManager.getDisplays();
                displayListener = new DisplayManager.DisplayListener() {
                    @Override
                    public void onDisplayAdded(int displayId) {
                        updateDisplays();
                    }

                    @Override
                    public void onDisplayRemoved(int displayId) {
                        updateDisplays();
                    }

                    @Override
                    public void onDisplayChanged(int displayId) {
                        updateDisplays();
                    }
                };
                // A null handler makes the listener run on the calling thread's looper.
                displayManager.registerDisplayListener(displayListener, null);
                // DisplayUtils needs myDB to choose the display, so it is loaded here if this runs
                // before ReloadPage.
                if (myDB == null) {
                    myDB = hubDB.getInstance(curActivity);
                }
                // Null means no attached display matches the configured "CUSTOMER" type.
                Display newDisplay = DisplayUtils.getSystemDisplayOfType(myDB, displays, "CUSTOMER");
                if (newDisplay != null) {
                    if (presentation == null) {
                        presentation = new MainDisplayActivity(GlobalActivity.this, newDisplay);
                        presentation.show();
                    } else {
                        // Comparing by display id keeps a presentation that is already on the
                        // right screen instead of rebuilding it.
                        if (presentation.getDisplay().getDisplayId() != newDisplay.getDisplayId()) {
                            presentation.dismiss();
                            presentation = new MainDisplayActivity(GlobalActivity.this, newDisplay);
                            presentation.show();
                        }
                    }
                } else {
                    // With no customer display, the old presentation is dismissed and the field
                    // cleared, so updateDisplays skips it.
                    if (presentation != null) {
                        presentation.dismiss();
                        presentation = null;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }

    /**
     * Tears down in two separate steps, so a failed dismiss does not leave the display listener
     * registered. The presentation field itself is not cleared here.
     */
    public void CloseSecondaryDisplay() {
        try {
            if (presentation != null) {
                presentation.dismiss();
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        try {
            if (displayManager != null) {
                // Unregisters the listener instance stored by SetupSecondaryDisplay.
                displayManager.unregisterDisplayListener(displayListener);
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }

    /**
     * Fills the shared fields that most other methods read: the database handles, session, user,
     * branch, user group, till, debtor and till registration. Each is loaded only while null, so
     * repeated calls are cheap and do not overwrite values already set. Callers that need the
     * latest till state read curPOSTill again themselves. CURRENT_AP is the one value recomputed
     * on every call.
     */
    public void ReloadPage() {
        try {
            // Without a loaded profile there is no company or branch to query, so every field
            // stays as it is.
            if (GENESIS.CurrentProfile != null) {
                if (curActivity == null) {
                    // Set to this activity when nothing else has set it, since it is the Context
                    // for every database lookup and preference read.
                    curActivity = this;
                }
                if (myDB == null) {
                    myDB = hubDB.getInstance(curActivity);
                }
                if (ACCDB == null) {
                    ACCDB = accountDB.getInstance(curActivity);
                }
                if (session == null) {
                    session = new LOCAL_SESSION(curActivity);
                }
                if (curUser == null) {
                    // The user comes from the session's user code within the profile's company and
                    // branch. A miss leaves curUser null for the fallbacks below.
                    curUser = myDB.getSysUser(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.USERCODE);
                }
                if (curBranch == null) {
                    curBranch = myDB.getSysBranch(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                }
                // The group follows the user's USERGROUP when the user was found, and otherwise
                // the group stored in the session.
                if (curUserGroup == null) {
                    if (curUser != null) {
                        curUserGroup = myDB.getSysUserGroup(GENESIS.CurrentProfile.CO, curUser.USERGROUP);
                    } else {
                        curUserGroup = myDB.getSysUserGroup(GENESIS.CurrentProfile.CO, session.USERGROUP);
                    }
                }
                // The till follows the user's DEFTILLNO when available, and otherwise
                // session.TILLNO.
                if (curPOSTill == null) {
                    if (curUser != null) {
                        curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, curUser.DEFTILLNO);
                    } else {
                        curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.TILLNO);
                    }
                }
                // Parsed as an integer from today's date formatted by GENESIS.APFormat; it is
                // passed as the period for the debtor lookup.
                CURRENT_AP = Utils.String2Int(GENESIS.APFormat.format(new Date()));
                // Both debtor fields are reloaded when either is null. The lookup uses the shared
                // debtor company and branch from GENESIS.SHARE_BRANCH with the session's default
                // account, and a result with an empty Account counts as not found.
                if (curDebtorDefault == null || curDebtor == null) {
                    curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, session.DEFACCOUNT, CURRENT_AP, SALE_REP);
                    if (curDebtor == null || curDebtor.Account.isEmpty()) {
                        // When the stored default account finds no debtor, company parameter 76
                        // supplies the account and the lookup is repeated. A second empty Account
                        // is turned into null.
                        session.DEFACCOUNT = Utils.Number_Map_String(GENESIS.CO_Param, 76);
                        curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, session.DEFACCOUNT, CURRENT_AP, SALE_REP);
                        if (curDebtor != null) {
                            if (curDebtor.Account.isEmpty()) {
                                curDebtor = null;
                            }
                        }
                        // The fallback account is written to preferences under DEFACCOUNT whether
                        // or not the second lookup found a debtor.
                        SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                        editor.putString("DEFACCOUNT", session.DEFACCOUNT);
                        editor.apply();
                    }
                    // The default copies whatever curDebtor ended as. When that is null, the next
                    // call repeats the whole lookup.
                    curDebtorDefault = curDebtor;
                }
                // The device's till registration is static and loaded once here. CheckUserProfile
                // reloads it whenever it finds a till.
                if (GENESIS.TILL_PROFILE == null) {
                    GENESIS.TILL_PROFILE = myDB.getSysTillReg_Me(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                }
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }


    /**
     * Entry point for notification intents. It needs a loaded profile, reloads the page, then acts
     * on the ACTION extra: "ORDER"/"ORDERS" opens the order view, "PARKGRV" the GRV view,
     * "APPUPDATE" runs the version check and "INFO" shows a broadcast message. It then calls the
     * DisplayNoti hook and may run the till status check.
     */
    public void ProcessArgs(Intent intent) {
        try {
            if (curActivity == null) {
                curActivity = this;
            }
            Log.d("GLOBAL_ACTIVITY", "[ProcessArgs]");
            // Without a profile there is no company or branch, so the intent is only logged.
            if (GENESIS.CurrentProfile == null) {
                Log.e("GLOBAL_ACTIVITY", "Profile is Offline");
                return;
            }
            // ReloadPage loads curUser, curPOSTill and the database handles that the handlers
            // below use.
            ReloadPage();
            if (intent != null) {
                String action = intent.getStringExtra("ACTION");
                // Everything after this check, including DisplayNoti and the till status check,
                // runs only when the intent carries an ACTION extra. Unknown actions skip the
                // switch but still reach those steps.
                if (action != null) {
                switch (action) {
                    // TXTP and DOCNO are passed unchanged. ViewOrder shows its own toast when the
                    // pair is not found.
                    case "ORDERS":
                    case "ORDER":
                        String TXNTYPE = intent.getStringExtra("TXTP");
                        String DOCNO = intent.getStringExtra("DOCNO");
                        ViewOrder(TXNTYPE, DOCNO);
                        Log.i("FCM SERVICE", "DOCNO:" + TXNTYPE + " - " + DOCNO);
                        break;
                    // The same extras open the GRV summary. ViewGRV looks the GRV up in the shared
                    // creditor company and branch.
                    case "PARKGRV":
                        String TXNTYPE1 = intent.getStringExtra("TXTP");
                        String DOCNO1 = intent.getStringExtra("DOCNO");
                        ViewGRV(TXNTYPE1, DOCNO1);
                        Log.i("FCM SERVICE", "DOCNO:" + TXNTYPE1 + " - " + DOCNO1);
                        break;
                    case "APPUPDATE":
                        // PARAM1 carries the target version, and PARAM2 is "Y" when the update
                        // should download without asking.
                        String version = intent.getStringExtra("PARAM1");
                        String auto_download = intent.getStringExtra("PARAM2");
                        try {
                            String url;
                            // When system setting 100 or 891 is "Y", the break leaves the switch
                            // and no update handling happens.
                            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 100).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 891).equalsIgnoreCase("Y")) {
                                break;
                            }
                            // With a version in the notification, the server is not asked. With an
                            // empty one, the server check below is used. A missing PARAM1 extra
                            // makes requireNonNull throw, and the catch shows that as an error
                            // dialog.
                            if (!Objects.requireNonNull(version).isEmpty()) {
                                // Versions are compared segment by segment, so "2.10.3" is
                                // newer than "2.9.9".
                                // Notes are loaded before the comparison, so they are fetched even
                                // when the app is already up to date.
                                List<AppNote> notes = myDB.getAppNotes_Force(GENESIS.CURRENT_APPID, version, "0");
                                // A comparison result of 0 or below counts as up to date. Example:
                                // "2.4.0" against a running "2.4.0" gives 0, so only the toast is
                                // shown.
                                if (GENESIS.compareVersions(version, GENESIS.APP_VERSION) <= 0) {
                                    Toast.makeText(curActivity, "You Are Up To Date!", Toast.LENGTH_LONG).show();
                                    break;
                                }
                                // The download address is built from the current app id and the
                                // requested version.
                                url = "https://api.vendor.example/V2/Local-Image/" + GENESIS.CURRENT_APPID + "/APPAPK/" + GENESIS.CURRENT_APPID + "/" + version;
                                // App parameter 101 under SYS/SYS is set to the new version before
                                // the download or the dialog starts.
                                myDB.updateAppParam("SYS", "SYS", 101, version);
                                // "Y" downloads at once through GENESIS.DownloadApp with
                                // launchGActivity, so the installer's result returns through the
                                // shared callback. Any other value shows NewVersionDialog with the
                                // notes loaded above.
                                if (Objects.requireNonNull(auto_download).equalsIgnoreCase("Y")) {
                                    GENESIS.DownloadApp(true, curActivity, GENESIS.CURRENT_APPID, url, launchGActivity);
                                } else {
                                    // The version is HTML-encoded because the dialog renders the
                                    // message as HTML.
                                    String Message = "New Version Is Available <b>" + TextUtils.htmlEncode(version) + "</b>.<br/><br/><br/><b>" + "NOTE: Google Is Recommended!</b>";
                                    dlg.NewVersionDialog(curActivity, myDB, Message, notes, url, "", GENESIS.CURRENT_APPID, curActivity.update_apk, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onError(Throwable e) {

                                            dlg.ErrorDialog(UserMessage.friendly(e));
                                        }

                                        @Override
                                        public void onClose() {

                                        }


                                    });
                                }
                            } else {
                                // The server check runs on the io scheduler. Its result map holds
                                // the version at index 2, the file id at 3, the download address
                                // at 5 and the notes text at 9.
                                Observable.fromCallable(() -> GENESIS.connection.CheckVersion(myDB, GENESIS.CURRENT_APPID)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                    }

                                    @Override
                                    public void onNext(SparseArray<String> String_Map) {
                                        try {
                                            String url = Utils.Number_Map_String(String_Map, 5);
                                            String notes = Utils.Number_Map_String(String_Map, 9);
                                            String version = Utils.Number_Map_String(String_Map, 2);
                                            // An empty version stops without any message.
                                            if (version.isEmpty()) {
                                                return;
                                            }
                                            String file_Id = Utils.Number_Map_String(String_Map, 3);
                                            // Dots are removed before conversion only to test for
                                            // zero. Example: "0.0" becomes "00", which gives 0 and
                                            // ends the check silently, while "2.10.3" becomes 2103
                                            // and goes on.
                                            int App_Version = Utils.String2Int(version.replaceAll("\\.", ""));

                                            if (App_Version == 0) {
                                                return;
                                            }

                                            // When no notes are stored for this version but the
                                            // server sent notes text, one AppNote is built so the
                                            // dialog can show it. It is only added to this
                                            // in-memory list.
                                            List<AppNote> notes_list = myDB.getAppNotes_Force(GENESIS.CURRENT_APPID, version, "0");
                                            if (notes_list.isEmpty() && !notes.isEmpty()) {
                                                AppNote Note = new AppNote();
                                                Note.APPID = GENESIS.CURRENT_APPID;
                                                Note.VERSION = version;
                                                Note.NOTES = notes;
                                                notes_list.add(Note);
                                            }

                                            // Only a version strictly newer than
                                            // GENESIS.APP_VERSION starts the update; an equal or
                                            // older one shows the up-to-date toast.
                                            if (GENESIS.compareVersions(version, GENESIS.APP_VERSION) > 0) {
                                                myDB.updateAppParam("SYS", "SYS", 101, version);
                                                // auto_download comes from the notification, so a
                                                // missing PARAM2 throws here and the catch below
                                                // only logs it.
                                                if (Objects.requireNonNull(auto_download).equalsIgnoreCase("Y")) {
                                                    GENESIS.DownloadApp(true,curActivity ,GENESIS.CURRENT_APPID, url, launchGActivity);
                                                } else {
                                                    String Message = "New Version Is Available <b>" + version + "</b>.<br/><br/><br/>" +
                                                            "<b>" + "NOTE: Google Is Recommended!</b>";
                                                    dlg.NewVersionDialog(curActivity, myDB, Message, notes_list, url, file_Id, GENESIS.CURRENT_APPID, curActivity.update_apk, new DialogUtils.DialogListenerCallback() {
                                                        @Override
                                                        public void onError(Throwable e) {
                                                            dlg.ErrorDialog(UserMessage.friendly(e));
                                                        }

                                                        @Override
                                                        public void onClose() {

                                                        }
                                                    });
                                                }
                                            } else {
                                                Toast.makeText(curActivity, "You Are Up To Date!", Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception e) {
                                            // Failures in this branch are only logged under the
                                            // "Scan-Test" tag and show nothing to the user.
                                            Log.e("Scan-Test", String.valueOf(e.getMessage()));
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                        Log.e("Scan-Test", String.valueOf(e.getMessage()));
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            // Errors from the notification-version branch are shown to the user
                            // through UserMessage.friendly.
                            dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                        break;
                    // The title falls back to "Broadcast". Nothing is shown when BODY is empty. A
                    // missing TITLE, BODY or USERCODE extra makes requireNonNull throw, and the
                    // outer catch only logs it.
                    case "INFO":
                        String Title = intent.getStringExtra("TITLE");
                        String Message = intent.getStringExtra("BODY");
                        String USERCODE = intent.getStringExtra("USERCODE");
                        String DEVICE_NAME = intent.getStringExtra("DEVICE_NAME");
                        if (Objects.requireNonNull(Title).isEmpty()) {
                            Title = "Broadcast";
                        }
                        if (!Objects.requireNonNull(Message).isEmpty()) {
                            // With a sender code, the footer names the sender. It uses the
                            // username plus code when that user exists, otherwise the bare code,
                            // and it adds DEVICE_NAME only in this branch. Example: code "USR1"
                            // belonging to "CASHIER1" gives "from CASHIER1[USR1]", in bold.
                            if (!Objects.requireNonNull(USERCODE).isEmpty()) {
                                SysUser sysUser = myDB.getSysUser(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, USERCODE);
                                if (sysUser != null && sysUser.USERNAME != null && !sysUser.USERNAME.isEmpty()) {
                                    // Every inserted value is HTML-encoded because InfoDialog
                                    // renders HTML.
                                    Message += "<br/><br/>from <b>" + TextUtils.htmlEncode(sysUser.USERNAME) + "[" + TextUtils.htmlEncode(USERCODE) + "]</b>";
                                } else {
                                    Message += "<br/><br/>from <b>" + TextUtils.htmlEncode(USERCODE) + "</b>";
                                }
                                if (!Objects.requireNonNull(DEVICE_NAME).isEmpty()) {
                                    Message += " on device <b>" + TextUtils.htmlEncode(DEVICE_NAME) + "</b>";
                                }
                            }
                            // The callbacks are empty because nothing follows the message dialog.
                            dlg.InfoDialog(Title, Message, new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onClose() {
                                }
                            });
                        }
                        break;
                }

                // Empty in this class; a subclass may override it to show pending notifications.
                DisplayNoti();
                // The till check is skipped while a till prompt is being built or shown, for
                // no-cashup sessions, and when CheckUserProfile returns true because it began a
                // sign-out or found no till.
                if (!on_cashup && !session.NO_CASHUP_SESSION.equalsIgnoreCase("Y") && !CheckUserProfile()) {
                    // TILL_UTIL.CheckTillStatus runs on the io scheduler, and the code at index 0
                    // picks the action. Empty does nothing. "0" refreshes. "X" signs out to
                    // LoaderActivity. "1" launches LockActivity. "2" and "3" lead to the
                    // open/close prompts. Unlike the onNext handlers elsewhere, an error here is
                    // only logged.
                    disposables.add(Observable.fromCallable(() -> TILL_UTIL.CheckTillStatus(curActivity, session, curPOSTill, curUserGroup, myDB, DOCDB)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(String_Map -> {
                            String tillAction = Utils.Number_Map_String(String_Map, 0);
                            if (tillAction.isEmpty()) {
                                return;
                            }
                            // "0" only calls the RefreshWindow hook.
                            if (tillAction.equalsIgnoreCase("0")) {
                                RefreshWindow();
                            } else if (tillAction.equalsIgnoreCase("X")) {
                                // Both sign-out outcomes start LoaderActivity with the current
                                // module and app id and finish this screen, so a failed sign-out
                                // still leaves it.
                                GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                                    @Override
                                    public void onActionComplete(SparseArray<String> String_Map) {
                                        Intent intent = new Intent(curActivity, LoaderActivity.class);
                                        intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                        intent.putExtra("APPID", GENESIS.CURRENT_APPID);
                                        startActivity(intent);
                                        curActivity.finish();
                                    }

                                    @Override
                                    public void onActionError(Throwable e) {
                                        Intent intent = new Intent(curActivity, LoaderActivity.class);
                                        intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                        intent.putExtra("APPID", GENESIS.CURRENT_APPID);
                                        startActivity(intent);
                                        curActivity.finish();
                                    }
                                });
                            } else if (tillAction.equalsIgnoreCase("1")) {
                                // The lock screen gets the till, user group and till user. Its
                                // result comes back through launchGActivity, which checks the till
                                // again.
                                Intent tillIntent = new Intent(curActivity, LockActivity.class);
                                tillIntent.putExtra("POSTILL", curPOSTill);
                                tillIntent.putExtra("USERGROUP", curUserGroup);
                                tillIntent.putExtra("TILLUSER", TILL_USER);
                                launchGActivity.launch(tillIntent);
                            } else if (tillAction.equalsIgnoreCase("2")) {
                                RefreshWindow();
                                // With system setting 105 at "Y", the combined prompt chooses
                                // between closing and opening. Otherwise the till goes straight to
                                // OpenTillActivity.
                                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 105).equalsIgnoreCase("Y")) {
                                    PromptToCloseOpenTill();
                                } else {
                                    // Only the in-memory till copy sent in the intent is marked
                                    // closed with cashup 0. This code does not write that change
                                    // to the database.
                                    curPOSTill.STATUS = "C";
                                    curPOSTill.CASHUPNO = 0L;
                                    Intent tillIntent = new Intent(curActivity, OpenTillActivity.class);
                                    tillIntent.putExtra("POSTILL", curPOSTill);
                                    tillIntent.putExtra("USERGROUP", curUserGroup);
                                    tillIntent.putExtra("TILLUSER", TILL_USER);
                                    launchGActivity.launch(tillIntent);
                                }
                            } else if (tillAction.equalsIgnoreCase("3")) {
                                // "3" always goes through PromptToCloseOpenTill, which reads the
                                // till again before choosing close or open.
                                RefreshWindow();
                                PromptToCloseOpenTill();
                            }

                    }, error -> Log.e("GENESIS-SYSTEMS", "Error", error)));
                }
                }
            }
        } catch (Exception e) {
            // Errors anywhere in argument handling are only logged, so a bad notification shows
            // nothing.
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }

    /**
     * Global Activity : Default Application Program Class
     */

    /**
     * CheckUserProfile
     * checks the signed-in user, the till and the device, and signs out when a check fails
     *
     * @return false when the profile may be used as is
     */
    public boolean CheckUserProfile() {

        // Returns false when the signed-in profile may trade as it is, and true when it started a
        // sign-out, showed a blocking error or found no till. ProcessArgs only checks the till
        // status after a false result.
        try {
            // The fallback to this activity keeps the later database lookups and dialogs working
            // when the method is the first thing called.
            if (curActivity == null) curActivity = this;

            Log.d("GLOBAL_ACTIVITY", "[CheckUserProfile]");

            //init session
            if (this.session == null) this.session = new LOCAL_SESSION(curActivity);

            // No-cashup sessions skip every check and return false at once.
            if (this.session.NO_CASHUP_SESSION.equalsIgnoreCase("Y")) {
                return false;
            }
            //some users are not allowed
            for (String _badUser : GENESIS.bad_user) {
                // A user code on GENESIS.bad_user also skips every check, matched without regard
                // to case. The same list keeps those users out of the till prompts.
                if (_badUser.equalsIgnoreCase(this.session.USERCODE)) {
                    return false;
                }
            }

            // When the profile has no company or branch, GENESIS is set up again from the
            // session's APP_ID and APP_MODULE and the local parameters are reloaded before
            // checking again.
            if (GENESIS.CurrentProfile == null || GENESIS.CurrentProfile.CO == null || GENESIS.CurrentProfile.BRANCH == null) {

                this.session = new LOCAL_SESSION(curActivity);
                GENESIS.ini(curActivity, this.session.APP_ID, this.session.APP_MODULE);
                GENESIS.LoadLocalParameters(curActivity);

            }

            // Still no company or branch after the reload means the app cannot work, so it signs
            // out.
            if (GENESIS.CurrentProfile == null || GENESIS.CurrentProfile.CO == null || GENESIS.CurrentProfile.BRANCH == null) {
                GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> resp) {

                        Intent mapIntent = new Intent(curActivity, LoaderActivity.class);
                        mapIntent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                        mapIntent.putExtra("APPID", GENESIS.CURRENT_APPID);
                        startActivity(mapIntent);
                        //just close current
                        curActivity.finish();

                    }

                    @Override
                    public void onActionError(Throwable error) {
                        Intent mapIntent = new Intent(curActivity, LoaderActivity.class);
                        mapIntent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                        mapIntent.putExtra("APPID", GENESIS.CURRENT_APPID);
                        startActivity(mapIntent);
                        //just close current
                        curActivity.finish();

                    }
                });

                // true stops ProcessArgs from checking the till while LoaderActivity takes over.
                return true;
            }

            //do user profile check
            this.curUser = myDB.getSysUser(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, this.session.USERCODE);

            //check till code
            if (this.curUser != null) {

                // Unlike ReloadPage, these lookups always overwrite curUser and curPOSTill, so the
                // checks below run against the current database rows.
                this.curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, this.curUser.DEFTILLNO);

            } else {
                //get TILL details from session
                this.curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, this.session.TILLNO);

            }

            // Checks run in this order once a till is found: the user exists, the user is active,
            // the till is registered to this device, and an open cashup was opened on this device.
            // The first failure blocks trading, and passing all four returns false.
            if (this.curPOSTill != null) {

                //FETCH TILL PROFILE
                GENESIS.TILL_PROFILE = myDB.getSysTillReg_Me(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);

                //USER NOT FOUND
                if (this.curUser == null) {

                    // A till without a matching user cannot be traded on, so the session is ended
                    // and both sign-out outcomes start LoaderActivity.
                    GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> resp) {

                            Intent mapIntent = new Intent(curActivity, LoaderActivity.class);
                            mapIntent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                            mapIntent.putExtra("APPID", GENESIS.CURRENT_APPID);
                            startActivity(mapIntent);
                            //just close current
                            curActivity.finish();

                        }

                        @Override
                        public void onActionError(Throwable error) {
                            Intent mapIntent = new Intent(curActivity, LoaderActivity.class);
                            mapIntent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                            mapIntent.putExtra("APPID", GENESIS.CURRENT_APPID);
                            startActivity(mapIntent);
                            //just close current
                            curActivity.finish();

                        }
                    });
                    return true;
                }
                //check user status (A=Active)
                else if (!this.curUser.STATUS.equalsIgnoreCase("A")) {

                    // The sign-out waits until the message is closed and also runs if the dialog
                    // reports an error, so an inactive user does not stay signed in.
                    dlg.ErrorDialog("Whoops, your user profile is not <b>active</b>.<br/><br/>Please ask a supervisor to activate it before you sign in.", new DialogUtils.DialogListenerCallback() {
                        @Override
                        public void onClose() {
                            GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> resp) {

                                    Intent mapIntent = new Intent(curActivity, LoaderActivity.class);
                                    mapIntent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                    mapIntent.putExtra("APPID", GENESIS.CURRENT_APPID);
                                    startActivity(mapIntent);
                                    //just close current
                                    curActivity.finish();

                                }

                                @Override
                                public void onActionError(Throwable error) {
                                    Intent mapIntent = new Intent(curActivity, LoaderActivity.class);
                                    mapIntent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                    mapIntent.putExtra("APPID", GENESIS.CURRENT_APPID);
                                    startActivity(mapIntent);
                                    //just close current
                                    curActivity.finish();

                                }
                            });
                        }

                        @Override
                        public void onError(Throwable error) {
                            GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> resp) {

                                    Intent mapIntent = new Intent(curActivity, LoaderActivity.class);
                                    mapIntent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                    mapIntent.putExtra("APPID", GENESIS.CURRENT_APPID);
                                    startActivity(mapIntent);
                                    //just close current
                                    curActivity.finish();

                                }

                                @Override
                                public void onActionError(Throwable error) {
                                    Intent mapIntent = new Intent(curActivity, LoaderActivity.class);
                                    mapIntent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                    mapIntent.putExtra("APPID", GENESIS.CURRENT_APPID);
                                    startActivity(mapIntent);
                                    //just close current
                                    curActivity.finish();

                                }
                            });
                        }
                    });
                    // A null TILL_PROFILE skips this check. Otherwise the registered TillMacID
                    // must equal this device's id, ignoring case.
                    return true;
                } else if (GENESIS.TILL_PROFILE != null && !GENESIS.TILL_PROFILE.TillMacID.equalsIgnoreCase(GENESIS.DEVICE_ID)) {

                    dlg.ErrorDialog("Till Not Registered For Current Device!", new DialogUtils.DialogListenerCallback() {
                        @Override
                        public void onClose() {
                            GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> resp) {

                                    Intent mapIntent = new Intent(curActivity, LoaderActivity.class);
                                    mapIntent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                    mapIntent.putExtra("APPID", GENESIS.CURRENT_APPID);
                                    startActivity(mapIntent);
                                    //just close current
                                    curActivity.finish();

                                }

                                @Override
                                public void onActionError(Throwable error) {
                                    Intent mapIntent = new Intent(curActivity, LoaderActivity.class);
                                    mapIntent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                    mapIntent.putExtra("APPID", GENESIS.CURRENT_APPID);
                                    startActivity(mapIntent);
                                    //just close current
                                    curActivity.finish();

                                }
                            });
                        }

                        @Override
                        public void onError(Throwable error) {
                            GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> resp) {

                                    Intent mapIntent = new Intent(curActivity, LoaderActivity.class);
                                    mapIntent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                    mapIntent.putExtra("APPID", GENESIS.CURRENT_APPID);
                                    startActivity(mapIntent);
                                    //just close current
                                    curActivity.finish();

                                }

                                @Override
                                public void onActionError(Throwable error) {
                                    Intent mapIntent = new Intent(curActivity, LoaderActivity.class);
                                    mapIntent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                    mapIntent.putExtra("APPID", GENESIS.CURRENT_APPID);
                                    startActivity(mapIntent);
                                    //just close current
                                    curActivity.finish();

                                }
                            });
                        }
                    });
                    // Only an open cashup with a non-empty OTLLICKEY is compared. Example: cashup
                    // 12 opened with key "DEV-A" blocks device "DEV-B", while a cashup with an
                    // empty key is accepted on any device.
                    return true;
                } else if (this.curPOSTill.CASHUPNO > 0 && !this.curPOSTill.OTLLICKEY.equalsIgnoreCase(GENESIS.DEVICE_ID) && !this.curPOSTill.OTLLICKEY.isEmpty()) {

                    // The message names the cashup number and the device key that opened it.
                    dlg.ErrorDialog("Current Cashup <b>" + this.curPOSTill.CASHUPNO + "</b> was not opened on the device...was opened from device <b>" + this.curPOSTill.OTLLICKEY + "</b>!", new DialogUtils.DialogListenerCallback() {
                        @Override
                        public void onClose() {
                            GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> resp) {

                                    Intent mapIntent = new Intent(curActivity, LoaderActivity.class);
                                    mapIntent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                    mapIntent.putExtra("APPID", GENESIS.CURRENT_APPID);
                                    startActivity(mapIntent);
                                    //just close current
                                    curActivity.finish();

                                }

                                @Override
                                public void onActionError(Throwable error) {
                                    Intent mapIntent = new Intent(curActivity, LoaderActivity.class);
                                    mapIntent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                    mapIntent.putExtra("APPID", GENESIS.CURRENT_APPID);
                                    startActivity(mapIntent);
                                    //just close current
                                    curActivity.finish();

                                }
                            });
                        }

                        @Override
                        public void onError(Throwable error) {
                            GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> resp) {

                                    Intent mapIntent = new Intent(curActivity, LoaderActivity.class);
                                    mapIntent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                    mapIntent.putExtra("APPID", GENESIS.CURRENT_APPID);
                                    startActivity(mapIntent);
                                    //just close current
                                    curActivity.finish();

                                }

                                @Override
                                public void onActionError(Throwable error) {
                                    Intent mapIntent = new Intent(curActivity, LoaderActivity.class);
                                    mapIntent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                    mapIntent.putExtra("APPID", GENESIS.CURRENT_APPID);
                                    startActivity(mapIntent);
                                    //just close current
                                    curActivity.finish();

                                }
                            });
                        }
                    });
                    return true;
                } else return false;

            } else {

                // With no till row there is nothing to check and no sign-out. The overlay is
                // hidden and true keeps ProcessArgs from checking the till.
                dlg.StatusFullView(false, "");

                return true;
            }

        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }


        // Any exception during the checks is logged and counts as failed, so trading is not
        // allowed through a partial check.
        return true;

    }

    /**
     * ONLY UPDATE THE SECONDARY SCREEN AND/OR THIRD PARTY LCD
     */
    public void updateDisplays() {

        // Runs the whole refresh through runOnUiThread, so it is safe from the display listener or
        // the result callback. It writes the presentation header, the third-party LCD text and the
        // device LCD lines, each built from the current profile, cashier and till.
        try {
            runOnUiThread(() -> {
                // Only the presentation depends on this flag; both LCD updates below always run
                // when a profile is loaded.
                if (activate_secondary_screen) {
                    //update second display
                    try {
                        if (presentation != null && GENESIS.CurrentProfile != null) {

                            // The header is HTML. The cashier is curUser's name when a user is
                            // loaded, otherwise TILL_USER. The till shows its name and number, or
                            // "N/A" when no till is loaded. Example: till "Front" number 2 gives
                            // "TILL: Front [2]".
                            String DISP_HEADER = "Welcome To " + GENESIS.CurrentProfile.Name;
                            DISP_HEADER += "<br/>Shop Code: <b>" + GENESIS.CurrentProfile.S2SCODE + "</b>";
                            DISP_HEADER += "<br/>Cashier: <b>" + ((this.curUser != null) ? this.curUser.USERNAME : this.TILL_USER) + "</b>";
                            DISP_HEADER += "<br/>TILL: <b>" + ((this.curPOSTill != null) ? this.curPOSTill.NAME : "") + " [" + ((this.curPOSTill != null) ? this.curPOSTill.TILLNO : "N/A") + "]</b>";

                            presentation.updateTitle(Utils.fromHtml(DISP_HEADER));

                            // System setting 905 at "Y" also loads GENESIS.Full_IMAGE_URL_360 into
                            // the presentation.
                            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 905).equalsIgnoreCase("Y")) {
                                presentation.updateImageUrl(GENESIS.Full_IMAGE_URL_360);
                            }

                            // show is called on each update, so a presentation that was hidden
                            // appears again.
                            presentation.show();
                        }
                    } catch (Exception e) {
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }
                }

                //GET THIRD PARTY LCD TEXT LINES
                try {

                    if (GENESIS.CurrentProfile != null) {

                        // The external LCD gets plain text with newline-separated lines, and it
                        // always names TILL_USER as cashier, unlike the presentation header.
                        String lcd_line1 = "Welcome To " + GENESIS.CurrentProfile.Name;

                        lcd_line1 += "\nShop Code: " + GENESIS.CurrentProfile.S2SCODE;

                        lcd_line1 += "\nCashier: " + TILL_USER;

                        lcd_line1 += "\nTILL: " + ((this.curPOSTill != null) ? this.curPOSTill.NAME : "") + " [" + ((this.curPOSTill != null) ? this.curPOSTill.TILLNO : "N/A") + "]";

                        this.thirdPartyUtil.showLCDText(lcd_line1);
                    }

                } catch (Throwable e) {
                    // Caught as Throwable, so an LCD failure never stops the device LCD update
                    // that follows.
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }

                //update the device LCD
                if (GENESIS.CurrentProfile != null)
                    this.curActivity.lcd.SetLCDTextLines(new String[]{"Welcome", "Shop: " + GENESIS.CurrentProfile.S2SCODE});

            });

        } catch (Throwable e) {
            // Catches failures raised while posting the work or, when already on the main thread,
            // while running it.
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }

    }

    /**
     * RegisterOnceService
     * registers the once-off server work in the background
     */
    public void RegisterOnceService() {

        // Schedules the one-off server work under a name built from the app id. The launcher
        // callback calls it after every child result. The work runs on the io scheduler, its
        // result is ignored and failures are only logged.
        Log.d("GENESIS-SYSTEMS", "Run Once Trigger Check");

        this.disposables.add(Observable
                .fromCallable(() -> {

                    // The unique name "ONCE_GENESIS-SYSTEMS-" plus the app id ties the
                    // registration to this app.
                    Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);

                    return true;
                })
                .subscribeOn(Schedulers.io())
                .subscribe(

                        result -> {
                        }, t -> Log.e("GENESIS-SYSTEMS", "Error", t)));

    }


    /**
     * ResetCurrentDoc
     * reset the current POS trolley document
     */
    public void ResetCurrentDoc() {

        // Clears the current-document keys and the trolley so no open transaction remains.
        // SharedPreferences.apply updates the in-memory values at once and writes to disk later,
        // so reads made right after see the cleared keys. Callers rebuild the session afterwards.
        try {
            SharedPreferences prefs = getSharedPreferences(
                    curActivity.getResources().getString(za.co.melsania.standalonetill.R.string.app_name), Context.MODE_PRIVATE);


            SharedPreferences.Editor editor = prefs.edit();
            // VIP number, document number and type, module, account and process type are blanked
            // together, so no stale part of the old document remains.
            editor.putString("CURRENT_VIPNO", "");
            editor.putString("CURRENT_DOCNO", "");
            editor.putString("CURRENT_TXTP", "");
            editor.putString("CURRENT_MOD", "");
            editor.putString("ACCOUNT", "");
            editor.putString("PROCESS_TYPE", "");
            editor.putBoolean("CURRENT_DOCNO_FORCE", false);
            editor.apply();

            // The three trolley tables are cleared only when the trolley store is set. With no
            // store, only the preferences are reset.
            if (this.sDB != null) {
                this.sDB.clearTrolley();
                this.sDB.clearTrolleySub();
                this.sDB.clearTrolleyImports();
            }

        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }

    /**
     * PromptToCloseOpenTill
     * prompts to close the till when it has an open cashup, otherwise prompts to open it
     */
    public void PromptToCloseOpenTill() {

        // Picks the right till prompt from the current database row. An open till with a cashup
        // number above zero gets the close prompt, and anything else gets the open prompt. Both
        // prompts read the till again and repeat their own early checks.
        try {
            Log.d("GLOBAL_ACTIVITY", "[PromptToCloseOpenTill]");

            // Makes sure the profile, user and database handle used by the lookup below are
            // loaded.
            ReloadPage();

            if (this.curUser != null) {

                this.curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, this.curUser.DEFTILLNO);

            } else {
                //get TILL details from session
                this.curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, this.session.TILLNO);

            }

            // Example: a till in status O with cashup 7 gets the close prompt, while status O with
            // cashup 0 or any status C gets the open prompt.
            if (this.curPOSTill.STATUS.equalsIgnoreCase("O") && this.curPOSTill.CASHUPNO > 0) {
                PromptTo_CloseTill();
            } else {
                PromptTo_OpenTill();
            }

        } catch (Throwable e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }


    /**
     * Sets on_cashup while the prompt is being decided or shown. Every early return, both catch
     * blocks and the dialog's dismissal clear it again, so it stays set only while the dialog is
     * open.
     */
    public void PromptTo_OpenTill() {
        try {
            this.on_cashup = true;
            Log.d("GLOBAL_ACTIVITY", "[PromptTo_OpenTill]");
            // ReloadPage supplies myDB, session and curUser for the till lookup that follows.
            ReloadPage();
            try {
                // The till is read fresh, so a till opened elsewhere since the last check is not
                // prompted again.
                if (this.curUser != null) {
                    curPOSTill = this.myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, this.curUser.DEFTILLNO);
                } else {
                    curPOSTill = this.myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.TILLNO);
                }
                // Already open with a cashup, so there is nothing to open.
                if (curPOSTill.STATUS.equalsIgnoreCase("O") && curPOSTill.CASHUPNO > 0) {
                    this.on_cashup = false;
                    return;
                }

                // No-cashup sessions never see the open prompt.
                if (session.NO_CASHUP_SESSION.equalsIgnoreCase("Y")) {
                    this.on_cashup = false;
                    return;
                }

                // Users on the bad-user list are never prompted to open the till
                for (String s : GENESIS.bad_user) {
                    if (s.equalsIgnoreCase(session.USERCODE)) {
                        this.on_cashup = false;
                        return;
                    }
                }


                // System setting 106 at "Y" replaces the dialog with Utils.AutoCloseOpen. A "0"
                // result marks the till valid, and any other result shows the message at index 1.
                // With no dialog shown, on_cashup is cleared here.
                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 106).equalsIgnoreCase("Y")) {
                    SparseArray<String> res = Utils.AutoCloseOpen(curPOSTill, this.myDB, this.DOCDB);
                    if (Utils.Number_Map_String(res, 0).equalsIgnoreCase("0")) {
                        this.VALID_TILL = true;
                    } else {
                        dlg.ErrorDialog(Utils.Number_Map_String(res, 1));
                    }
                    this.on_cashup = false;

                    return;
                }

                dlg.StatusFullView(false, "");
                // A prompt already on screen is dismissed first, so only one till prompt is shown
                // at a time.
                if (dialog_main != null && dialog_main.isShowing()) {
                    this.VALID_TILL = true;
                    dialog_main.dismiss();
                }
                this.VALID_TILL = false;
                // Full-screen prompt; the tablet and mobile layouts differ only in layout.
                this.dialog_main = new GenesisDialog(curActivity, Gravity.CENTER, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                if (GENESIS.IS_TABLET) {
                    dialog_main.setContentView(za.co.melsania.standalonetill.R.layout.dlg_till_open);
                } else {
                    dialog_main.setContentView(za.co.melsania.standalonetill.R.layout.dlg_till_open_mobile);
                }

                TextView title = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.title);
                TextView message = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.message);
                TextView messageInfo = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.messageInfo);

                TextView lblTillNo = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.lblTillNo);
                TextView textDateLastOpened = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.lblDateLastOpened);
                TextView textTimeLastOpened = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.lblTimeLastOpened);
                TextView lblCashUpNo = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.lblCashUpNo);
                TextView lblCashier = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.lblCashier);
                ImageButton btnClose = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
                btnClose.setOnClickListener(view -> {
                    dialog_main.dismiss();
                });
                // The till number and current cashup number appear in bold. For a closed till the
                // cashup number is usually 0.
                lblTillNo.setText(Utils.fromHtml("<strong>" + curPOSTill.TILLNO + "</strong>"));
                lblCashUpNo.setText(Utils.fromHtml("<strong>" + curPOSTill.CASHUPNO + "</strong>"));
                // The "last opened" labels show the previous cashup's close date and time from
                // getPOSTillMasterLastCashup, and stay as the layout left them when there is none.
                POSTillMaster posTillMaster = this.myDB.getPOSTillMasterLastCashup(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO);

                if (posTillMaster != null) {
                    textDateLastOpened.setText(Utils.fromHtml("<strong>" + posTillMaster.DATECLOSE + "</strong>"));
                    textTimeLastOpened.setText(Utils.fromHtml("<strong>" + posTillMaster.TIMECLOSE + "</strong>"));
                }
                // The cashier label shows the till's NAME, not a user name.
                lblCashier.setText(Utils.fromHtml("<strong>" + curPOSTill.NAME + "</strong>"));

                messageInfo.setText(Utils.fromHtml("Till Info"));


                Button btnAutoOpen = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnAutoOpen);
                Button btnManualOpen = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnManualOpen);
                Button btnContinue = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnContinue);


                String msg_upload = "DEVICE ID: <b>" + GENESIS.DEVICE_ID + "</b><br/>" +
                        "DEVICE NAME: <b>" + GENESIS.DEVICE_NAME + "</b>";


                // Auto Open runs Utils.AutoOpen on the main thread while the busy overlay is
                // shown. On "0" it reads the till again to get the new cashup, prints the
                // till-open slip, marks the till valid and dismisses. On failure the prompt stays
                // open with the error shown.
                btnAutoOpen.setOnClickListener(view -> {
                    curActivity.dlg.StatusFullView(true, "Opening Till...");
                    SparseArray<String> res = Utils.AutoOpen(curPOSTill, this.myDB, this.DOCDB);
                    if (Utils.Number_Map_String(res, 0).equalsIgnoreCase("0")) {
                        if (this.curUser != null) {
                            curPOSTill = this.myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, this.curUser.DEFTILLNO);
                        } else {
                            curPOSTill = this.myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.TILLNO);
                        }

                        // PrintingTIllOpen also opens the cash drawer before the optional slip.
                        PrintingTIllOpen(curPOSTill);
                        curActivity.dlg.StatusFullView(false, "");
                        this.VALID_TILL = true;
                        dialog_main.dismiss();
                    } else {
                        curActivity.dlg.StatusFullView(false, "");
                        dlg.ErrorDialog(Utils.Number_Map_String(res, 1));
                    }
                });

                // Manual Open marks the till valid before dismissing, so Out is not called, then
                // launches OpenTillActivity with a freshly read till. Its result returns through
                // launchGActivity, which checks the till again.
                btnManualOpen.setOnClickListener(view -> {
                    this.VALID_TILL = true;
                    dialog_main.dismiss();
                    if (this.curUser != null) {
                        curPOSTill = this.myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, this.curUser.DEFTILLNO);
                    } else {
                        curPOSTill = this.myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.TILLNO);
                    }

                    Intent intent = new Intent(curActivity, OpenTillActivity.class);

                    intent.putExtra("POSTILL", curPOSTill);
                    intent.putExtra("USERGROUP", curUserGroup);
                    intent.putExtra("TILLUSER", TILL_USER);
                    launchGActivity.launch(intent);
                });

                // System setting 104 at "Y" hides Continue, so the user must open the till. The
                // title then reads "Open Till" instead of "Continue Trading".
                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 104).equalsIgnoreCase("Y")) {
                    btnContinue.setVisibility(View.GONE);
                    title.setText(Utils.fromHtml("Open Till"));
                } else {
                    title.setText(Utils.fromHtml("Continue Trading"));
                }

                // Continue trades on without opening. Setting VALID_TILL keeps the dismiss
                // listener from calling Out.
                btnContinue.setOnClickListener(view -> {
                    this.VALID_TILL = true;
                    dialog_main.dismiss();
                });

                message.setText(Utils.fromHtml(msg_upload));


                if (dialog_main != null) {
                    // Closing the prompt any way that leaves VALID_TILL false, such as the close
                    // icon or back, calls the Out hook. on_cashup is cleared on every dismissal.
                    dialog_main.setOnDismissListener(dialog -> {

                        if (!this.VALID_TILL) {
                            Out();
                        }
                        this.on_cashup = false;
                    });

                    dialog_main.show();
                }
            } catch (Exception e) {
                this.on_cashup = false;
                Log.e("GENESIS-SYSTEMS", "Error", e);
            }
        } catch (Exception e) {
            this.on_cashup = false;
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }

    /**
     * Asks what to do with a till that is still open from a previous trading day. It offers auto
     * close, manual close or, unless system setting 104 is "Y", continuing on the same cashup.
     * on_cashup is set while this runs and cleared by each early return, by the catch, by the auto
     * path and by the dialog's dismissal.
     */
    @SuppressLint("SetTextI18n")
    public void PromptTo_CloseTill() {
        try {
            on_cashup = true;
            Log.d("GLOBAL_ACTIVITY", "[PromptTo_CloseTill]");

            // ReloadPage supplies the handles and user for the fresh till lookup below.
            ReloadPage();

            if (curUser != null) {
                curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, curUser.DEFTILLNO);
            } else {
                curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.TILLNO);
            }
            // A closed till, or one with cashup 0, has nothing to close.
            if (curPOSTill.STATUS.equalsIgnoreCase("C") || curPOSTill.CASHUPNO == 0) {
                on_cashup = false;
                return;
            }
            // No-cashup sessions and users on GENESIS.bad_user are never asked to close.
            if (session.NO_CASHUP_SESSION.equalsIgnoreCase("Y")) {
                on_cashup = false;
                return;
            }
            for (String x: GENESIS.bad_user) {
                if (x.equalsIgnoreCase(session.USERCODE)) {
                    on_cashup = false;
                    return;
                }
            }
            // System setting 106 at "Y" closes and reopens the till automatically, with no choice
            // for the user.
            String AUTO_CLOSE = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,106);
            if (AUTO_CLOSE.equalsIgnoreCase("Y")) {

                // The cashup number is saved before AutoCloseOpen because the till row moves to a
                // new cashup. The history row for the old number is what gets reported.
                long CASHUPNO =curPOSTill.CASHUPNO;
                SparseArray<String> results = Utils.AutoCloseOpen(curPOSTill,myDB,DOCDB);
                String status = Utils.Number_Map_String(results, 0);
                if (status.equalsIgnoreCase("0")){
                    // After success, the till is read again so curPOSTill carries the new cashup.
                    // Example: closing cashup 41 reports history row 41, and curPOSTill then holds
                    // the next cashup.
                    curPOSTill = myDB.getPOSTillMaster(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO);
                    POSTillMaster OPEN_TILL = myDB.getPOSTillHistory(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, CASHUPNO);
                    // The report options dialog is offered for the cashup just closed.
                    Print_TILL_Options(OPEN_TILL, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            // The till-open slip is printed for every completion of the options
                            // dialog, including the "Cancelled" result from its close button,
                            // which carries status "0".
                            PrintingTIllOpen(curPOSTill);
                            String status = Utils.Number_Map_String(results, 0);
                            String message = Utils.Number_Map_String(results, 1);

                            // A "0" status marks the till valid without a message. A non-zero or
                            // empty status shows its text first and marks the till valid once that
                            // dialog is closed or fails.
                            if (!status.isEmpty()) {
                                if (status.equalsIgnoreCase("0")) {
                                    VALID_TILL = true;
                                } else {
                                    curActivity.dlg.ErrorDialog(message, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            VALID_TILL = true;
                                        }

                                        @Override
                                        public void onError(Throwable t) {
                                            VALID_TILL = true;
                                        }
                                    });
                                }
                            } else {
                                curActivity.dlg.ErrorDialog(message, new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onClose() {
                                        VALID_TILL = true;
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        VALID_TILL = true;
                                    }
                                });
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            // An options failure shows its message when there is one and still
                            // marks the till valid.
                            if (e != null) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                            VALID_TILL = true;
                        }
                    });
                }else {
                    dlg.ErrorDialog(Utils.Number_Map_String(results, 1));
                }
                // Cleared as soon as the options dialog is shown, not when the user chooses,
                // because this path has no dismiss listener.
                on_cashup = false;
                return;
            }


            // Any busy overlay is hidden before the manual prompt is built.
            dlg.StatusFullView(false,"");
            VALID_TILL = false;

            if (dialog_main != null && dialog_main.isShowing()) {
                VALID_TILL = true;
                dialog_main.dismiss();
            }

            // -1 is the value of MATCH_PARENT, so this prompt fills the screen like the open
            // prompt.
            dialog_main = new GenesisDialog(curActivity, Gravity.CENTER,-1,-1);

            if (GENESIS.IS_TABLET) {
                dialog_main.setContentView(za.co.melsania.standalonetill.R.layout.dlg_till_trading);
            } else {
                dialog_main.setContentView(za.co.melsania.standalonetill.R.layout.dlg_till_trading_mobile);
            }


            TextView title = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.title);
            TextView message = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.message);
            TextView messageInfo = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.messageInfo);
            TextView lblTillNo = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.lblTillNo);
            TextView lblDateLastOpened = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.lblDateLastOpened);
            TextView lblTimeLastOpened = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.lblTimeLastOpened);
            TextView lblCashUpNo = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.lblCashUpNo);
            TextView lblCashier = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.lblCashier);
            ImageButton btnClose = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnClose);


            btnClose.setOnClickListener(v -> dialog_main.dismiss());

            // The labels show the open cashup's number and the date and time it was opened, so the
            // user can see how old the cashup is.
            lblTillNo.setText(Utils.fromHtml("<strong>" + curPOSTill.TILLNO + "</strong>"));
            lblDateLastOpened.setText(Utils.fromHtml("<strong>" + curPOSTill.DATEOPEN + "</strong>"));
            lblCashUpNo.setText(Utils.fromHtml("<strong>" + curPOSTill.CASHUPNO + "</strong>"));
            lblTimeLastOpened.setText(Utils.fromHtml("<strong>" + curPOSTill.TIMEOPEN + "</strong>"));
            lblCashier.setText(Utils.fromHtml("<strong>" + curPOSTill.NAME + "</strong>"));
            messageInfo.setText(Utils.fromHtml("Previous Trading"));

            Button btnContinue = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnContinue);
            Button btnAutoClose = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnAutoClose);
            Button btnManualClose = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnManualClose);
            // The message body is HTML. It always names this device's id and name and says the
            // till was not closed for the previous trading day.
            StringBuilder error_message = new StringBuilder();
            error_message.append("DEVICE ID: ")
                    .append("<b>").append(GENESIS.DEVICE_ID).append("</b>")
                    .append("<br/>")
                    .append("DEVICE NAME: ")
                    .append("<b>").append(GENESIS.DEVICE_NAME).append("</b>")
                    .append("<br/><br/>")
                    .append("This Till was not <strong>closed</strong> for the previous trading day.");
            // With system setting 104 at "Y", Continue is hidden and the text only offers manual
            // or auto cash-up. Otherwise it also offers trading on under the same cashup number.
            String CASH_UP_RULE = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 104);
            if (CASH_UP_RULE.equalsIgnoreCase("Y")) {
                btnContinue.setVisibility(View.GONE);
                error_message.append("<br/><br/>").append("You may manually cash-up or auto cash-up" +
                        " and re-open the till for a new trading day.");
            } else {
                error_message.append("<br/><br/>").append("You may continue trading on the same cash-up number " +
                        "or auto cash-up and re-open the till for a new trading day.");
            }

            // Auto Close runs Utils.AutoClose on the main thread. On "0" it reads the history row
            // of the closed cashup and the refreshed till, then offers the report options. A
            // failed close keeps the prompt open and shows the message.
            btnAutoClose.setOnClickListener(v -> {
                try {
                    curActivity.dlg.StatusFullView(true,"Please Wait...");
                    // Saved before AutoClose changes the till row, so the history lookup finds the
                    // cashup that was just closed.
                    long CASHUPNO =curPOSTill.CASHUPNO;
                    SparseArray<String> results = Utils.AutoClose(curPOSTill,myDB,DOCDB);
                    String status = Utils.Number_Map_String(results, 0);
                    if (status.equalsIgnoreCase("0")){
                        POSTillMaster OPEN_TILL = myDB.getPOSTillHistory(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, CASHUPNO);

                        if (curUser != null) {
                            curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, curUser.DEFTILLNO);
                        } else {
                            curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.TILLNO);
                        }
                        Print_TILL_Options(OPEN_TILL, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> results) {
                                curActivity.dlg.StatusFullView(false, "");
                                String status = Utils.Number_Map_String(results, 0);
                                String message = Utils.Number_Map_String(results, 1);

                                if (!status.isEmpty()) {
                                    // Only a "0" completion from the options dialog marks the till
                                    // valid and dismisses the prompt. Any other outcome ends this
                                    // screen after its message, for example "X" from the WhatsApp
                                    // dialog's close button.
                                    if (status.equalsIgnoreCase("0")) {
                                        VALID_TILL = true;
                                        dialog_main.dismiss();
                                    } else {
                                        curActivity.dlg.ErrorDialog(message, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                // The ending returns RESULT_OK with Status "707" to
                                                // whichever screen launched this one.
                                                Intent data = new Intent();
                                                data.putExtra("Status", "707");
                                                curActivity.setResult(Activity.RESULT_OK, data);
                                                curActivity.finish();
                                            }

                                            @Override
                                            public void onError(Throwable t) {
                                                Intent data = new Intent();
                                                data.putExtra("Status", "707");
                                                curActivity.setResult(Activity.RESULT_OK, data);
                                                curActivity.finish();
                                            }
                                        });
                                    }
                                } else {
                                    curActivity.dlg.ErrorDialog(message, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            Intent data = new Intent();
                                            data.putExtra("Status", "707");
                                            curActivity.setResult(Activity.RESULT_OK, data);
                                            curActivity.finish();
                                        }

                                        @Override
                                        public void onError(Throwable t) {
                                            Intent data = new Intent();
                                            data.putExtra("Status", "707");
                                            curActivity.setResult(Activity.RESULT_OK, data);
                                            curActivity.finish();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                curActivity.dlg.StatusFullView(false, "");
                                if (e != null) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                                Intent data = new Intent();
                                data.putExtra("Status", "707");
                                curActivity.setResult(Activity.RESULT_OK, data);
                                curActivity.finish();
                            }
                        });
                    }else {
                        curActivity.dlg.StatusFullView(false,"");
                        dlg.ErrorDialog(Utils.Number_Map_String(results, 1));
                    }
                } catch (Exception ex) {
                    curActivity.dlg.StatusFullView(false,"");
                    Log.e("GENESIS-SYSTEMS", "Error",ex);
                }
            });
            // Manual Close marks the till valid, dismisses, reads the till again and launches
            // CloseTillActivity. BLIND_CASHUP is true when system setting 950 is "Y". The result
            // returns through launchGActivity.
            btnManualClose.setOnClickListener(v -> {
                VALID_TILL = true;
                dialog_main.dismiss();

                if (curUser != null) {
                    curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, curUser.DEFTILLNO);
                } else {
                    curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.TILLNO);
                }
                Intent i = new Intent(curActivity, CloseTillActivity.class);
                i.putExtra("POSTILL", curPOSTill);
                i.putExtra("USERGROUP", curUserGroup);
                i.putExtra("TILLUSER", TILL_USER);
                i.putExtra("BLIND_CASHUP", Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 950).equalsIgnoreCase("Y"));
                launchGActivity.launch(i);
            });
            // Continue keeps trading on the current cashup without closing it.
            btnContinue.setOnClickListener(v -> {
                VALID_TILL = true;
                dialog_main.dismiss();
            });
            if (CASH_UP_RULE.equalsIgnoreCase("Y")) {
                title.setText(Utils.fromHtml("Close Till"));
            } else {
                title.setText(Utils.fromHtml("Continue Trading"));
            }


            message.setText(Utils.fromHtml(error_message.toString()));
            // The prompt is only shown while its Context is still active according to
            // Utils.isContextActive.
            if (dialog_main != null && Utils.isContextActive(dialog_main.getContext())) {

                // As in the open prompt, a dismissal that leaves VALID_TILL false calls Out, and
                // on_cashup is cleared on every dismissal.
                dialog_main.setOnDismissListener(dialog -> {
                    if (!VALID_TILL) {
                        Out();
                    }
                    on_cashup = false;
                    });
                    dialog_main.show();
                }
        } catch (Exception ex) {
            // Any failure while building the prompt clears on_cashup, so later notifications can
            // still check the till.
            on_cashup = false;
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
    }

    /**
     * Starts background network monitoring when system setting 70 is "Y". networkStatusReceiver is
     * registered for "network_status" broadcasts, then NetworkCheckService is started. onDestroy
     * unregisters the receiver and ignores the error when it was never registered.
     */
    public void RegisterNetworkCheck() {
        try {
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,70).equalsIgnoreCase("Y")) {
                IntentFilter intentFilter = new IntentFilter("network_status");
                // RECEIVER_EXPORTED and the three-argument registerReceiver exist only from API
                // 33, hence the version branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(networkStatusReceiver, intentFilter, RECEIVER_EXPORTED);
                } else{
                    registerReceiver(networkStatusReceiver, intentFilter);
                }
                Intent intent = new Intent(this, NetworkCheckService.class);
                startService(intent);
            }

        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error",ex);
        }
    }


    /*
    View Pick Slip
     */
    public void ViewPickSlip(String PickSlipNo){
        // Shows a picking slip summary with an Open button for open slips. Nothing happens without
        // a profile. PickSlipNo is converted with String2Int before the lookup.
        try {
            if ((GENESIS.CurrentProfile !=null)){
                //Check if picking slip exists in the local database
                ORDPickSlipHdr pickSlipHdr=DOCDB.getORDPickSlipHdr(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,Utils.String2Int(PickSlipNo));
                // An unknown slip number shows a toast and stops.
                if (pickSlipHdr==null){
                    Toast.makeText(curActivity,"Picking Slip "+PickSlipNo+" Not Found",Toast.LENGTH_LONG).show();
                    return;
                }

                // Status "X" slips are not shown at all.
                if (pickSlipHdr.Status.equalsIgnoreCase("X")){
                    return;
                }

                // Display dialog details
                // Initialize Dialog
                if (dialog_view_doc == null) {
                    // The view dialog is created once and reused; each call replaces its content.
                    dialog_view_doc = new GenesisDialog(curActivity, Gravity.CENTER);
                }
                dialog_view_doc.setContentView(za.co.melsania.standalonetill.R.layout.dialog_document_view);

                TextView txtTitle, txtSub, txtDesc;
                ImageView img;
                Button btnOpen;

                txtTitle = dialog_view_doc.findViewById(za.co.melsania.standalonetill.R.id.title);
                txtSub = dialog_view_doc.findViewById(za.co.melsania.standalonetill.R.id.txtSub);
                txtDesc = dialog_view_doc.findViewById(za.co.melsania.standalonetill.R.id.txtDesc);
                img = dialog_view_doc.findViewById(za.co.melsania.standalonetill.R.id.imgThump);
                btnOpen = dialog_view_doc.findViewById(za.co.melsania.standalonetill.R.id.button);

                ImageButton btnClose = dialog_view_doc.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
                btnClose.setOnClickListener((v1) -> {
                    dialog_view_doc.dismiss();
                });

                // The subtitle and order line both use the slip's source document number.
                String SubTitle = "SALES ORDER #" + pickSlipHdr.DocNo;

                String Desc = "Order: "
                        + "<b>" + pickSlipHdr.DocNo + "</b>";

                // Slip statuses "0", "5" and "9" get the labels OPEN, CLOSED and INVOICED, and any
                // other value is shown as it is.
                switch (pickSlipHdr.Status) {
                    case "0":
                        Desc += "<br>Status: " + "<b>OPEN</b>";
                        break;
                    case "5":
                        Desc += "<br>Status: " + "<b>CLOSED</b>";
                        break;
                    case "9":
                        Desc += "<br>Status: " + "<b>INVOICED</b>";
                        break;
                    default:
                        Desc += "<br>Status: " + "<b>" + pickSlipHdr.Status + "</b>";
                }

                // The date line is only added when CreateDate is set, with CreateTime appended
                // after a space.
                if (!pickSlipHdr.CreateDate.isEmpty()){
                    Desc += "<br/>Date: " + "<b>" + pickSlipHdr.CreateDate  + " " + pickSlipHdr.CreateTime + "</b>";
                }

                txtSub.setText(Utils.fromHtml(SubTitle));
                txtDesc.setText(Utils.fromHtml(Desc));

                img.setImageDrawable(Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.shopping_cart_pick_64));

                // Only open slips, status "0", get the Open button; all others hide it.
                if (pickSlipHdr.Status.equalsIgnoreCase("0")) {
                    btnOpen.setText("Open");
                    btnOpen.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.folder_open_32), null, null);
                    btnOpen.setVisibility(View.VISIBLE);
                } else {
                    btnOpen.setVisibility(View.GONE);
                }

                //Set call to action event for buttons
                btnOpen.setOnClickListener((v) -> {


                    // The summary closes before the access check, so an access error appears on
                    // its own.
                    dialog_view_doc.dismiss();

                    // Access right 139 in the TIL module decides what happens. "Y" for the user or
                    // the current supervisor goes ahead. "S" for the user asks for a supervisor
                    // sign-in first. Anything else shows an access error naming the user group,
                    // user code, module and number.
                    if ((Utils.Number_Map_String(GENESIS.USER_TIL_Access, 139).equalsIgnoreCase("Y"))
                            ||  (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 139).equalsIgnoreCase("Y"))
                    ) {
                        //Access Granted

                        if (!session.CURRENT_PICKING_SLIP.isEmpty()) {
                            //There is already document in processing state

                            if ((dialog_main != null) && dialog_main.isShowing())
                                dialog_main.dismiss();

                            // A slip already in progress triggers a question. [OPEN] replaces the
                            // stored slip with this one and opens the picking terminal, and
                            // [CLOSE] only closes the dialogs.
                            dialog_main = new GenesisDialog(curActivity, Gravity.CENTER);
                            dialog_main.setContentView(za.co.melsania.standalonetill.R.layout.dialog_query);

                            TextView title, message;
                            Button btnYes, btnNo;

                            title = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.title);
                            message = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.message);

                            ImageButton btnCloseQuery = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
                            btnCloseQuery.setOnClickListener((v1) -> {
                                dialog_main.dismiss();
                            });

                            btnYes = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnYes);
                            btnNo = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnNo);

                            //Listeners
                            btnNo.setOnClickListener((l) -> {
                                try {
                                    dialog_main.dismiss();
                                    if (dialog_browser != null)
                                        dialog_browser.dismiss();
                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }

                            });

                            btnYes.setOnClickListener((l) -> {

                                try {
                                    dialog_main.dismiss();
                                    if (dialog_browser != null)
                                        dialog_browser.dismiss();
                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }

                                // The slip number is stored as text in CURRENT_PICKING_SLIP before
                                // PickTerminalActivity starts.
                                SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(za.co.melsania.standalonetill.R.string.app_name), MODE_PRIVATE).edit();
                                editor.putString("CURRENT_PICKING_SLIP", "" + pickSlipHdr.PickSlipNo);
                                editor.apply();

                                Intent tillActivity = new Intent(curActivity, PickTerminalActivity.class);
                                tillActivity.putExtra("POSTILL", curPOSTill);
                                tillActivity.putExtra("USERGROUP", curUserGroup);
                                launchGActivity.launch(tillActivity);

                            });

                            //Buttons
                            btnNo.setText("[CLOSE]");
                            btnYes.setText("[OPEN]");

                            title.setText(Utils.fromHtml("Open Picking Slip"));
                            message.setText(Utils.fromHtml("You have open picking slip with document number "
                                    + "<strong>#" + session.CURRENT_PICKING_SLIP + "</strong>"
                                    + ".<br/><br/>Do you want to <strong>continue</strong>"
                                    + " or create <strong>new</strong> transaction?"
                            ));

                            dialog_main.show();

                        } else {
                            //No Document In processing state
                            SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(za.co.melsania.standalonetill.R.string.app_name), MODE_PRIVATE).edit();
                            // With no slip in progress, this slip is stored and the picking
                            // terminal opens without asking.
                            editor.putString("CURRENT_PICKING_SLIP", "" + pickSlipHdr.PickSlipNo);
                            editor.apply();

                            Intent tillActivity = new Intent(curActivity, PickTerminalActivity.class);
                            tillActivity.putExtra("POSTILL", curPOSTill);
                            tillActivity.putExtra("USERGROUP", curUserGroup);
                            launchGActivity.launch(tillActivity);
                        }
                    } else if ((Utils.Number_Map_String(GENESIS.USER_TIL_Access, 139).equalsIgnoreCase("S"))) {

                        //Request Supervisor override
                        GENESIS.SupervisorSignIn(this,
                                myDB,
                                "",
                                "TIL",
                                139,
                                null,
                                new ActionListenerCallback() {
                                    @Override
                                    public void onActionComplete(SparseArray<String> result) {

                                        // "0" = operation success
                                        if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {

                                            // After a successful sign-in, the supervisor's own
                                            // right 139 must be "Y". Otherwise nothing further
                                            // happens and no message is shown.
                                            if (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 139).equalsIgnoreCase("Y"))  {
                                                if (!session.CURRENT_PICKING_SLIP.isEmpty()) {
                                                    //There is already document in processing state

                                                    if ((dialog_main != null) && dialog_main.isShowing())
                                                        dialog_main.dismiss();

                                                    dialog_main = new GenesisDialog(curActivity, Gravity.CENTER);
                                                    dialog_main.setContentView(za.co.melsania.standalonetill.R.layout.dialog_query);

                                                    TextView title, message;
                                                    Button btnYes, btnNo;

                                                    title = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.title);
                                                    message = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.message);

                                                    ImageButton btnClose = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
                                                    btnClose.setOnClickListener((v1) -> {
                                                        dialog_main.dismiss();
                                                    });

                                                    btnYes = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnYes);
                                                    btnNo = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnNo);

                                                    //Listeners
                                                    btnNo.setOnClickListener((l) -> {
                                                        try {
                                                            dialog_main.dismiss();
                                                            if (dialog_browser != null)
                                                                dialog_browser.dismiss();
                                                        } catch (Exception e) {
                                                            Log.e("GENESIS-SYSTEMS", "Error", e);
                                                        }

                                                    });

                                                    btnYes.setOnClickListener((l) -> {

                                                        try {
                                                            dialog_main.dismiss();
                                                            if (dialog_browser != null)
                                                                dialog_browser.dismiss();
                                                        } catch (Exception e) {
                                                            Log.e("GENESIS-SYSTEMS", "Error", e);
                                                        }

                                                        //Launch Transaction
                                                        SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(za.co.melsania.standalonetill.R.string.app_name), MODE_PRIVATE).edit();
                                                        editor.putString("CURRENT_PICKING_SLIP", "" + pickSlipHdr.PickSlipNo);
                                                        editor.apply();

                                                        Intent tillActivity = new Intent(curActivity, PickTerminalActivity.class);
                                                        tillActivity.putExtra("POSTILL", curPOSTill);
                                                        tillActivity.putExtra("USERGROUP", curUserGroup);
                                                        launchGActivity.launch(tillActivity);

                                                    });

                                                    //Buttons
                                                    btnNo.setText("[CLOSE]");
                                                    btnYes.setText("[OPEN]");

                                                    title.setText(Utils.fromHtml("Open Picking Slip"));
                                                    message.setText(Utils.fromHtml("You have open picking slip with document number "
                                                            + "<strong>#" + session.CURRENT_PICKING_SLIP + "</strong>"
                                                            + ".<br/><br/>Do you want to <strong>continue</strong>"
                                                            + " or create <strong>new</strong> transaction?"
                                                    ));

                                                    dialog_main.show();

                                                } else {
                                                    //No Document In processing state
                                                    SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(za.co.melsania.standalonetill.R.string.app_name), MODE_PRIVATE).edit();
                                                    editor.putString("CURRENT_PICKING_SLIP", "" + pickSlipHdr.PickSlipNo);
                                                    editor.apply();

                                                    Intent tillActivity = new Intent(curActivity, PickTerminalActivity.class);
                                                    tillActivity.putExtra("POSTILL", curPOSTill);
                                                    tillActivity.putExtra("USERGROUP", curUserGroup);
                                                    launchGActivity.launch(tillActivity);
                                                }


                                            }

                                        } else {
                                            //Override failed

                                            dlg.ErrorDialog("Supervisor override failed. "
                                                    + UserMessage.friendly(Utils.Number_Map_String(result, 1)));

                                        }

                                    }

                                    @Override
                                    public void onActionError(Throwable th) {
                                        //No Action required

                                        dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(th));
                                    }
                                });

                    } else {
                        //Access Denied


                        String msg =
                                "You Don't Have Access Rights For Task"
                                        + "<br/><h2>Access Error</h2>"
                                        + "Usergroup: "
                                        + "<strong>" + session.USERGROUP + "</strong>"
                                        + "<br/>"
                                        + "Usercode: "
                                        + "<strong>" + session.USERCODE + "</strong>"
                                        + "<br/>"
                                        + "Module: "
                                        + "<strong>TIL</strong>"
                                        + "<br/>"
                                        + "Number: "
                                        + "<strong>139</strong>"
                                        + "<br/>";

                        // The access error is HTML and names right 139 in the TIL module.
                        dlg.ErrorDialog(msg);
                    }

                });


                // The dialog title names the slip number passed in, not the one stored on the
                // slip.
                txtTitle.setText(Utils.fromHtml("Picking Slip: "+"<b>#"+PickSlipNo+"</b>"));

                dlg.StatusFullView(false,"");

                dialog_view_doc.show();
            }

        }catch ( Exception e){
            // Failures show as a toast, through UserMessage.friendly.
            Toast.makeText(curActivity,UserMessage.friendly(e),Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Shows a summary of a sales order or quotation with Open or Import and, where allowed,
     * Picking. Only statuses "0" and "1" get a popup. The buttons lead to TerminalActivity,
     * ImportDocument or ImportOrderPicking, after access checks and a question when another
     * document is in progress.
     */
    public void ViewOrder(String txtp, String docno) {

        try {
            if (GENESIS.CurrentProfile == null) return;

            // The order is looked up by type and number within the profile's company and branch. A
            // miss shows a toast naming both.
            DOCHeader ORD = DOCDB.getORDHeader_DOCNO(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, txtp, docno);
            if (ORD == null) {
                Toast.makeText(curActivity, "Order/Quotation " + txtp + "/" + docno + " Not Found", Toast.LENGTH_LONG).show();
                return;
            }

            // Statuses other than "0" and "1" are logged and shown nothing.
            switch (ORD.Status) {
                case "0":
                case "1":
                    break;
                default:
                    Log.e("ORDER", "NO POP-UP NEEDED");
                    return;
            }

            // The order's branch supplies the GENCHATCO used for the logo. It may be null, and
            // then "SYS" is used.
            SysBranch sysBranch = myDB.getSysBranch(ORD.CO, ORD.BRANCH);

            if (ORD.Status.equalsIgnoreCase("X"))
                return;

            if (dialog_view_doc == null) {
                dialog_view_doc = new GenesisDialog(curActivity, Gravity.CENTER);
            }

            dialog_view_doc.setContentView(za.co.melsania.standalonetill.R.layout.dialog_document_view);
            final TextView title = dialog_view_doc.findViewById(za.co.melsania.standalonetill.R.id.title);
            final TextView txtSub = dialog_view_doc.findViewById(za.co.melsania.standalonetill.R.id.txtSub);
            final TextView txtDesc = dialog_view_doc.findViewById(za.co.melsania.standalonetill.R.id.txtDesc);
            final ImageView imgThump = dialog_view_doc.findViewById(za.co.melsania.standalonetill.R.id.imgThump);
            final Button btnOpen = dialog_view_doc.findViewById(za.co.melsania.standalonetill.R.id.button);
            final Button btnPick = dialog_view_doc.findViewById(za.co.melsania.standalonetill.R.id.button2);
            final ImageButton btnClose = dialog_view_doc.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            // The thumbnail blinks every 500 ms while the dialog is open. The dismiss listener
            // ends the blink and replaces any listener set by an earlier call, since the dialog is
            // reused.
            final ObjectAnimator animOrder = UIUtils.setBlinkAnimation(imgThump, 500, true);
            dialog_view_doc.setOnDismissListener(dialog -> {
                try {
                    if (animOrder != null && animOrder.isStarted()) {
                        animOrder.end();
                    }
                } catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }
            });
            btnClose.setOnClickListener(view -> {
                dialog_view_doc.dismiss();
            });


            final StringBuilder builder = new StringBuilder();
            // The subtitle starts as the order's Details. It is replaced for cutting orders, sales
            // orders and quotations, in that order of priority.
            String head = ORD.Details.isEmpty() ? "" : ORD.Details;

            if (ORD.UField3.equalsIgnoreCase("CUTTING")) {
                head = "CUTTING ORDER #" + ORD.DocNo;
            } else if (ORD.TXTP.equalsIgnoreCase("DEBSOR")) {
                head = "SALES ORDER #" + ORD.DocNo;
            } else if (ORD.TXTP.equalsIgnoreCase("DEBQOT")) {
                head = "SALES QUOTATION #" + ORD.DocNo;
            }

            // Each optional line is added only when its field is non-empty or positive, so the
            // summary lists only what the order has.
            builder.append("Number: <b>").append(ORD.DocNo).append("</b>");
            if (!ORD.Name.isEmpty())
                builder.append("<br/>Name: <b>").append(ORD.Name).append("</b>");

            if (!ORD.TranDate.isEmpty())
                builder.append("<br/>Date: <b>").append(ORD.TranDate).append(" ").append(ORD.TranTime).append("</b>");

            if (!ORD.Reference.isEmpty())
                builder.append("<br/>Ref.: <b>").append(ORD.Reference).append("</b>");

            // The origin line adds the origin reference in brackets when there is one.
            if (!ORD.DocOrigin.isEmpty()) {
                if (!ORD.DocOriginRef.isEmpty())
                    builder.append("<br/>Origin: <b>").append(ORD.DocOrigin).append(" [#").append(ORD.DocOriginRef).append("]</b>");
                else
                    builder.append("<br/>Origin: <b>").append(ORD.DocOrigin).append("</b>");
            }

            if (ORD.DetailLines > 0)
                builder.append("<br/>Line(s): <b>").append(ORD.DetailLines).append("</b>");

            if (!ORD.BaseRef.isEmpty())
                builder.append("<br/>Base Ref.: <b>").append(ORD.BaseRef).append("</b>");

            if (!ORD.BaseType.isEmpty())
                builder.append("<br/>Base Type: <b>").append(ORD.BaseType).append("</b>");

            // VAT indicator "E" shows the exclusive total; any other value shows the inclusive
            // total.
            if (ORD.VATIndicator.equalsIgnoreCase("E")) {
                builder.append("<br>Total Excl.: <b>").append(Utils.format2Decimal(ORD.TotalExcl)).append("</b>");
            } else {
                builder.append("<br>Total Incl.: <b>").append(Utils.format2Decimal(ORD.TotalIncl)).append("</b>");
            }
            if (ORD.Cash > 0)
                builder.append("<br>Tendered Cash: <b>").append(Utils.format2Decimal(ORD.Cash)).append("</b>");
            if (ORD.CreditCards > 0)
                builder.append("<br>Tendered Cards: <b>").append(Utils.format2Decimal(ORD.CreditCards)).append("</b>");
            if (ORD.Vouchers > 0)
                builder.append("<br>Tendered Vouchers: <b>").append(Utils.format2Decimal(ORD.Vouchers)).append("</b>");
            if (ORD.Cheques > 0)
                builder.append("<br>Tendered Cheques: <b>").append(Utils.format2Decimal(ORD.Cheques)).append("</b>");
            if (ORD.Transfers > 0)
                builder.append("<br>Tendered Transfers: <b>").append(Utils.format2Decimal(ORD.Transfers)).append("</b>");

            // The four generic tender amounts are added into one "Tendered Other" line, shown only
            // when positive. Example: 10 and 5.5 with the other two at 0 give 15.5, formatted by
            // format2Decimal.
            double tenderOthers = ORD.TenderAmount1 + ORD.TenderAmount2 + ORD.TenderAmount3 + ORD.TenderAmount4;

            if (tenderOthers > 0)
                builder.append("<br>Tendered Other: <b>").append(Utils.format2Decimal(tenderOthers)).append("</b>");

            // Sales orders and quotations use one status table, with "1" as READY TO PICK and "2"
            // as PICKING. Other types use another, with "1" as PICKING plus "A" ACTIVE and "I"
            // IMPORTED.
            if (ORD.TXTP.equalsIgnoreCase("DEBSOR") || ORD.TXTP.equalsIgnoreCase("DEBQOT")) {
                switch (ORD.Status) {
                    case "0":
                        builder.append("<br>Status: <b>OPEN</b><br>");
                        break;
                    case "1":
                        builder.append("<br>Status: <b>READY TO PICK</b><br>");
                        break;
                    case "2":
                        builder.append("<br>Status: <b>PICKING</b><br>");
                        break;
                    case "3":
                        builder.append("<br>Status: <b>INVOICING</b><br>");
                        break;
                    case "5":
                        builder.append("<br>Status: <b>PARTIAL INV.</b><br>");
                        break;
                    case "6":
                        builder.append("<br>Status: <b>On Delivery</b><br>");
                        break;
                    case "8":
                        builder.append("<br>Status: <b>DELETED</b><br>");
                        break;
                    case "9":
                        builder.append("<br>Status: <b>CLOSED</b><br>");
                        break;
                    default:
                        builder.append("<br>Status: <b>").append(ORD.Status).append("</b>");
                }

            } else {
                switch (ORD.Status) {
                    case "A":
                        builder.append("<br>Status: <b>ACTIVE</b>");
                        break;
                    case "0":
                        builder.append("<br>Status: <b>OPEN</b>");
                        break;
                    case "1":
                        builder.append("<br>Status: <b>PICKING</b>");
                        break;
                    case "2":
                        builder.append("<br>Status: <b>INVOICING</b>");
                        break;
                    case "5":
                        builder.append("<br>Status: <b>PARTIAL INVOICE</b>");
                        break;
                    case "6":
                        builder.append("<br>Status: <b>On Delivery</b><br>");
                        break;
                    case "8":
                        builder.append("<br>Status: <b>DELETED</b><br>");
                        break;
                    case "9":
                        builder.append("<br>Status: <b>CLOSED</b>");
                        break;
                    case "I":
                        builder.append("<br>Status: <b>IMPORTED</b>");
                        break;
                    default:
                        builder.append("<br>Status: <b>").append(ORD.Status).append("</b>");
                }
            }


            txtSub.setText(Utils.fromHtml(head));
            txtDesc.setText(Utils.fromHtml(builder.toString()));
            // Arrow cases do not fall through. "GENCHAT" loads the company store logo at height 64
            // for the branch's chat company. The other named origins use fixed drawables, and the
            // default picks the cutting-table or cart icon.
            switch (ORD.DocOrigin) {
                case "GENCHAT" -> {
                    String co = sysBranch != null ? sysBranch.GENCHATCO : "SYS";
                    // requireNonNull throws when there is no server connection. The outer catch
                    // turns that into a toast and no dialog is shown.
                    Objects.requireNonNull(GENESIS.connection);
                    String url = "https://files.company.example/FILE/COMPANY_STORE/" + co + "/" + GENESIS.CurrentProfile.S2SCODE + "/LOGO?h=64";
                    Utils.DisplayImage(curActivity, url, imgThump);
                }
                case "GENESIS" ->
                        imgThump.setImageDrawable(Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.power_logo_64));
                case "BEES", "B2B_APP" ->
                        imgThump.setImageDrawable(Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.bees));
                case "ONLINE" ->
                        imgThump.setImageDrawable(Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.buying));
                default -> {
                    boolean isCutting = ORD.UField3.equalsIgnoreCase("CUTTING");
                    if (isCutting)
                        imgThump.setImageDrawable(Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.cutting_table_64));
                    else
                        imgThump.setImageDrawable(Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.shopping_cart_64));
                }
            }

            // Statuses "3" and "5" label the button Import, which the click handler sends to
            // ImportDocument. Every other status labels it Open, which starts TerminalActivity.
            if (ORD.Status.equalsIgnoreCase("3") || ORD.Status.equalsIgnoreCase("5")) {
                btnOpen.setText("Import");
                btnOpen.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.import_32), null, null);
            } else {
                btnOpen.setText("Open");
                btnOpen.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.folder_open_32), null, null);
            }
            btnOpen.setVisibility(View.VISIBLE);

            // Picking needs an open or in-progress status, TIL right 139 at "Y" or "S", and system
            // setting 955 at "Y". Within that, "2" and "O" still hide the button. When the
            // condition fails, the button keeps the visibility set in the layout.
            if ((ORD.Status.equalsIgnoreCase("O") || ORD.Status.equalsIgnoreCase("0")
                    || ORD.Status.equalsIgnoreCase("1")
                    || ORD.Status.equalsIgnoreCase("2") || ORD.Status.equalsIgnoreCase("3")
                    || ORD.Status.equalsIgnoreCase("5"))
                    && (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 139).equalsIgnoreCase("Y")
                    || Utils.Number_Map_String(GENESIS.USER_TIL_Access, 139).equalsIgnoreCase("S"))
                    && (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 955).equalsIgnoreCase("Y"))
            ) {
                btnPick.setText("Picking");
                btnPick.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.shopping_cart_pick_32), null, null);

                switch (ORD.Status) {
                    case "0", "1", "3", "5":
                        btnPick.setVisibility(View.VISIBLE);
                        break;
                    default:
                        btnPick.setVisibility(View.GONE);
                }
            }

            // Picking uses the same rule for TIL right 139 as ViewPickSlip. On approval the slip
            // is built by ImportOrderPicking, with a question first when a slip is already in
            // progress.
            btnPick.setOnClickListener(view -> {

                dialog_view_doc.dismiss();

                // Check access
                if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 139).equalsIgnoreCase("Y")
                        || Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 139).equalsIgnoreCase("Y")) {
                    // [OPEN] builds a new slip from this order, and ImportOrderPicking clears the
                    // stored slip before it starts.
                    if (!session.CURRENT_PICKING_SLIP.isEmpty()) {
                        if (dialog_main != null && dialog_main.isShowing())
                            dialog_main.dismiss();

                        // A new query dialog replaces dialog_main after any showing one is
                        // dismissed.
                        dialog_main = new GenesisDialog(curActivity, Gravity.CENTER);

                        dialog_main.setContentView(za.co.melsania.standalonetill.R.layout.dialog_query);
                        final TextView txtTitle = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.title);
                        final TextView message = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.message);
                        final ImageButton btnCloseQuery = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
                        btnCloseQuery.setOnClickListener(view1 -> {
                            dialog_main.dismiss();
                        });
                        final Button btnYes = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnYes);
                        final Button btnNo = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnNo);

                        btnNo.setOnClickListener(view12 -> {
                            try {
                                dialog_main.dismiss();
                                if (dialog_browser != null)
                                    dialog_browser.dismiss();
                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                            }
                        });

                        btnYes.setOnClickListener(view13 -> {
                            try {
                                dialog_main.dismiss();
                                if (dialog_browser != null)
                                    dialog_browser.dismiss();
                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                            }

                            // ImportOrderPicking shows its own busy view and errors, and on
                            // success opens PickTerminalActivity.
                            ImportOrderPicking(ORD);
                        });

                        btnNo.setText("[CLOSE]");
                        btnYes.setText("[OPEN]");

                        txtTitle.setText(Utils.fromHtml("Open Picking Slip"));
                        message.setText(Utils.fromHtml("You have open picking slip with document number <strong>#" + session.CURRENT_PICKING_SLIP + "</strong>.<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                        dialog_main.show();
                    } else {
                        ImportOrderPicking(ORD);
                    }

                } else if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 139).equalsIgnoreCase("S")) {
                    // Get supervisor override
                    GENESIS.SupervisorSignIn(this, myDB, "", "TIL", 139, null, new ActionListenerCallback() {
                        // Sign-in result index 0 "0" means the supervisor was accepted. The
                        // supervisor's own right 139 must then be "Y", otherwise nothing happens.
                        @Override
                        public void onActionComplete(SparseArray<String> values) {
                            if (Utils.Number_Map_String(values, 0).equalsIgnoreCase("0")) {
                                if (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 139).equalsIgnoreCase("Y")) {
                                    // Are we currently busy with transaction
                                    if (!session.CURRENT_PICKING_SLIP.isEmpty()) {
                                        if (dialog_main != null && dialog_main.isShowing())
                                            dialog_main.dismiss();

                                        dialog_main = new GenesisDialog(curActivity, Gravity.CENTER);

                                        dialog_main.setContentView(za.co.melsania.standalonetill.R.layout.dialog_query);
                                        final TextView title = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.title);
                                        final TextView message = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.message);
                                        final ImageButton btnClose = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
                                        btnClose.setOnClickListener(view -> {
                                            dialog_main.dismiss();
                                        });
                                        final Button btnYes = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnYes);
                                        final Button btnNo = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnNo);

                                        btnNo.setOnClickListener(view -> {
                                            try {
                                                dialog_main.dismiss();
                                                if (dialog_browser != null)
                                                    dialog_browser.dismiss();
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }
                                        });

                                        btnYes.setOnClickListener(view -> {
                                            try {
                                                dialog_main.dismiss();
                                                if (dialog_browser != null)
                                                    dialog_browser.dismiss();
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }

                                            ImportOrderPicking(ORD);
                                        });

                                        btnNo.setText("[CLOSE]");
                                        btnYes.setText("[OPEN]");

                                        title.setText(Utils.fromHtml("Open Picking Slip"));
                                        message.setText(Utils.fromHtml("You have open picking slip with document number <strong>#" + session.CURRENT_PICKING_SLIP + "</strong>.<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                                        dialog_main.show();
                                    } else {
                                        ImportOrderPicking(ORD);
                                    }

                                }

                            } else {
                                // A rejected sign-in shows the reason from index 1, passed through
                                // UserMessage.friendly.
                                dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(values, 1)));
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(ex));
                        }
                    });
                } else {
                    // The denial names right 139 in the TIL module with the session's group and
                    // user code.
                    String error = "You Don't Have Access Rights For Task";
                    error += "<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP + "</strong><br/>";
                    error += "Usercode: <strong>" + session.USERCODE + "</strong><br/>";
                    error += "Module: <strong>" + "TIL" + "</strong><br/>";
                    error += "Number: <strong>139</strong><br/>";
                    dlg.ErrorDialog(error);
                }
            });

            // Open closes the summary first. Statuses "3" and "5" are imported into a cash sale.
            // Other statuses open the quotation or order itself, depending on TXTP.
            btnOpen.setOnClickListener(view -> {
                dialog_view_doc.dismiss();

                if (ORD.Status.equalsIgnoreCase("3") || ORD.Status.equalsIgnoreCase("5")) {
                    //region IMPORT DIALOG
                    // Check access
                    if (!Utils.Number_Map_String(GENESIS.USER_TIL_Access, 48).equalsIgnoreCase("Y")) {
                        // Import needs TIL right 48 at "Y". There is no supervisor path here;
                        // anything else shows the access error.
                        String error = "You Don't Have Access Rights For Cash Sales";
                        error += "<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP + "</strong><br/>";
                        error += "Usercode: <strong>" + session.USERCODE + "</strong><br/>";
                        error += "Module: <strong>" + "TIL" + "</strong><br/>";
                        error += "Number: <strong>48</strong><br/>";
                        dlg.ErrorDialog(error);
                        return;
                    }

                    // Are we currently busy with transaction
                    if (!session.CURRENT_DOCNO.isEmpty()) {
                        // With a document in progress, the user chooses. [IMPORT] discards the
                        // open document and imports this order, and [CLOSE] leaves everything as
                        // it was.
                        if (dialog_main != null && dialog_main.isShowing())
                            dialog_main.dismiss();

                        dialog_main = new GenesisDialog(curActivity, Gravity.CENTER);

                        dialog_main.setContentView(za.co.melsania.standalonetill.R.layout.dialog_query);
                        final TextView txtTitle = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.title);
                        final TextView message = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.message);
                        final ImageButton btnCloseQuery = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
                        btnCloseQuery.setOnClickListener(v -> {
                            dialog_main.dismiss();
                        });
                        final Button btnYes = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnYes);
                        final Button btnNo = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnNo);

                        btnNo.setOnClickListener(v -> {
                            try {
                                dialog_main.dismiss();
                                if (dialog_browser != null)
                                    dialog_browser.dismiss();
                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                            }
                        });

                        // The profile check guards the ImportDocument call, which returns at once
                        // without a profile.
                        btnYes.setOnClickListener(v -> {
                            if (GENESIS.CurrentProfile == null) return;
                            try {
                                dialog_main.dismiss();
                                if (dialog_browser != null)
                                    dialog_browser.dismiss();
                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                            }

                            // reset current session
                            if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH")
                                    || session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                                GENESIS.UpdateTillVoid(myDB, curPOSTill);
                            // The void check just above reads the session object loaded before
                            // ResetCurrentDoc. It therefore still sees the old transaction type,
                            // and an open POSCSH or POSASL sale is voided through
                            // GENESIS.UpdateTillVoid.
                            ResetCurrentDoc();

                            // The session is rebuilt after the reset, so CURRENT_DOCNO and the
                            // related fields read empty.
                            session = new LOCAL_SESSION(curActivity);

                            // The order is imported as a POS cash sale. "D" is passed as the till
                            // number and "POS"/"POSCSH" as the module and type stored for the new
                            // session.
                            ImportDocument(ORD, ORD.DocNo, ORD.TXTP, "D", "POS", "POSCSH");
                        });

                        btnNo.setText("[CLOSE]");
                        btnYes.setText("[IMPORT]");

                        txtTitle.setText(Utils.fromHtml("Import Document"));
                        message.setText(Utils.fromHtml("You have open transaction(<strong>" + session.CURRENT_TXTP + "</strong>) with document number <strong>#" + session.CURRENT_DOCNO + "</strong>.<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                        dialog_main.show();
                    } else {
                        // With no document in progress, the reset happens before the void check.
                        // The session object still holds the old type, so the void decision is the
                        // same as above.
                        if (GENESIS.CurrentProfile == null) return;

                        try {
                            if (dialog_browser != null)
                                dialog_browser.dismiss();
                        } catch (Exception e) {
                            Log.e("GENESIS-SYSTEMS", "Error", e);
                        }

                        // reset current session
                        ResetCurrentDoc();
                        if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH")
                                || session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                            GENESIS.UpdateTillVoid(myDB, curPOSTill);

                        session = new LOCAL_SESSION(curActivity);

                        ImportDocument(ORD, ORD.DocNo, ORD.TXTP, "D", "POS", "POSCSH");
                    }
                    //endregion
                    return;
                }

                // Quotations need TIL right 23 and sales orders TIL right 22, either for the user
                // or the current supervisor. "S" asks for a supervisor sign-in first. Opening
                // resets the current document, voids an open cash sale, loads the debtor and
                // stores the new document session.
                if (ORD.TXTP.equalsIgnoreCase("DEBQOT")) {
                    // Check access
                    if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 23).equalsIgnoreCase("Y")
                            || Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 23).equalsIgnoreCase("Y")) {
                        // The transaction type row sent to TerminalActivity is looked up once,
                        // before any question is asked.
                        SysTxTp txtp1 = myDB.getSysTxtp("DEB", "DEBQOT");

                        // Are we currently busy with transaction
                        if (!session.CURRENT_DOCNO.isEmpty()) {
                            if (dialog_main != null && dialog_main.isShowing())
                                dialog_main.dismiss();

                            dialog_main = new GenesisDialog(curActivity, Gravity.CENTER);

                            dialog_main.setContentView(za.co.melsania.standalonetill.R.layout.dialog_query);
                            final TextView txtTitle = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.title);
                            final TextView message = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.message);
                            final ImageButton btnCloseQuery = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
                            btnCloseQuery.setOnClickListener(v -> {
                                dialog_main.dismiss();
                            });
                            final Button btnYes = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnYes);
                            final Button btnNo = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnNo);

                            btnNo.setOnClickListener(v -> {
                                try {
                                    dialog_main.dismiss();
                                    if (dialog_browser != null)
                                        dialog_browser.dismiss();
                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }
                            });

                            // [OPEN] discards the current document and opens this quotation.
                            // ResetCurrentDoc runs before the void check, which still reads the
                            // old session object.
                            btnYes.setOnClickListener(v -> {

                                try {
                                    dialog_main.dismiss();
                                    if (dialog_browser != null)
                                        dialog_browser.dismiss();
                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }

                                // reset current session
                                ResetCurrentDoc();
                                if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH")
                                        || session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                                    GENESIS.UpdateTillVoid(myDB, curPOSTill);

                                session = new LOCAL_SESSION(curActivity);

                                // The debtor is loaded for the quotation's own account and period,
                                // with no sales rep.
                                curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, ORD.Account, ORD.AP, "");

                                // store document session
                                SharedPreferences settings = getSharedPreferences(curActivity.getResources().getString(za.co.melsania.standalonetill.R.string.app_name), Context.MODE_PRIVATE);
                                // The stored session points at the quotation. PROCESS_TYPE is
                                // taken from UField3, which marks cutting orders.
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("CURRENT_VIPNO", ORD.Vipno);
                                editor.putString("CURRENT_DOCNO", ORD.DocNo);
                                editor.putString("CURRENT_TXTP", ORD.TXTP);
                                editor.putString("CURRENT_MOD", "DEB");
                                editor.putString("ACCOUNT", ORD.Account);
                                editor.putString("PROCESS_TYPE", ORD.UField3);
                                editor.apply();

                                // UPDATEORDER and IMPORTCSV are false, so the terminal opens the
                                // quotation as a document rather than as an order update or a CSV
                                // import.
                                Intent intent = new Intent(curActivity, TerminalActivity.class);
                                intent.putExtra("POSTILL", curPOSTill);
                                intent.putExtra("USERGROUP", curUserGroup);
                                intent.putExtra("DOCHEADER", ORD);
                                intent.putExtra("ACCOUNT", curDebtor);
                                intent.putExtra("TXTP", txtp1);
                                intent.putExtra("UPDATEORDER", false);
                                intent.putExtra("IMPORTCSV", false);
                                launchGActivity.launch(intent);
                            });

                            btnNo.setText("[CLOSE]");
                            btnYes.setText("[OPEN]");

                            txtTitle.setText(Utils.fromHtml("Open Document"));
                            message.setText(Utils.fromHtml("You have open transaction(<strong>" + session.CURRENT_TXTP + "</strong>) with document number <strong>#" + session.CURRENT_DOCNO + "</strong>.<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                            dialog_main.show();
                        } else {

                            try {
                                if (dialog_browser != null)
                                    dialog_browser.dismiss();
                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                            }

                            // reset current session
                            ResetCurrentDoc();
                            if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH")
                                    || session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                                GENESIS.UpdateTillVoid(myDB, curPOSTill);

                            session = new LOCAL_SESSION(curActivity);

                            curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, ORD.Account, ORD.AP, "");

                            // store document session
                            SharedPreferences settings = getSharedPreferences(curActivity.getResources().getString(za.co.melsania.standalonetill.R.string.app_name), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("CURRENT_VIPNO", ORD.Vipno);
                            editor.putString("CURRENT_DOCNO", ORD.DocNo);
                            editor.putString("CURRENT_TXTP", ORD.TXTP);
                            editor.putString("CURRENT_MOD", "DEB");
                            editor.putString("ACCOUNT", ORD.Account);
                            editor.putString("PROCESS_TYPE", ORD.UField3);
                            editor.apply();

                            Intent intent = new Intent(curActivity, TerminalActivity.class);
                            intent.putExtra("POSTILL", curPOSTill);
                            intent.putExtra("USERGROUP", curUserGroup);
                            intent.putExtra("DOCHEADER", ORD);
                            intent.putExtra("ACCOUNT", curDebtor);
                            intent.putExtra("TXTP", txtp1);
                            intent.putExtra("UPDATEORDER", false);
                            intent.putExtra("IMPORTCSV", false);
                            launchGActivity.launch(intent);
                        }
                    } else if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 23).equalsIgnoreCase("S")) {
                        // Get supervisor override
                        GENESIS.SupervisorSignIn(this, myDB, "", "TIL", 23, null, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> values) {
                                if (Utils.Number_Map_String(values, 0).equalsIgnoreCase("0")) {
                                    // After a supervisor sign-in, the supervisor's right 23 must
                                    // be "Y"; otherwise nothing further happens.
                                    if (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 23).equalsIgnoreCase("Y")) {
                                        SysTxTp txtp = myDB.getSysTxtp("DEB", "DEBQOT");
                                        // Are we currently busy with transaction
                                        if (!session.CURRENT_DOCNO.isEmpty()) {
                                            if (dialog_main != null && dialog_main.isShowing())
                                                dialog_main.dismiss();

                                            dialog_main = new GenesisDialog(curActivity, Gravity.CENTER);

                                            dialog_main.setContentView(za.co.melsania.standalonetill.R.layout.dialog_query);
                                            final TextView title = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.title);
                                            final TextView message = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.message);
                                            final ImageButton btnClose = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
                                            btnClose.setOnClickListener(view -> {
                                                dialog_main.dismiss();
                                            });
                                            final Button btnYes = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnYes);
                                            final Button btnNo = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnNo);

                                            btnNo.setOnClickListener(view -> {
                                                try {
                                                    dialog_main.dismiss();
                                                    if (dialog_browser != null)
                                                        dialog_browser.dismiss();
                                                } catch (Exception e) {
                                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                                }
                                            });

                                            btnYes.setOnClickListener(view -> {
                                                try {
                                                    dialog_main.dismiss();
                                                    if (dialog_browser != null)
                                                        dialog_browser.dismiss();
                                                } catch (Exception e) {
                                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                                }

                                                // reset current session
                                                ResetCurrentDoc();
                                                if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH")
                                                        || session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                                                    GENESIS.UpdateTillVoid(myDB, curPOSTill);

                                                session = new LOCAL_SESSION(curActivity);

                                                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 959).equalsIgnoreCase("Y")
                                                        && (curUser != null && curUser.DEFSALESREP != null ? curUser.DEFSALESREP : "").isEmpty()) {
                                                    String salesRep = session.SALESREP;
                                                }

                                                curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, ORD.Account, ORD.AP, "");

                                                // store document session
                                                SharedPreferences settings = getSharedPreferences(curActivity.getResources().getString(za.co.melsania.standalonetill.R.string.app_name), Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = settings.edit();
                                                editor.putString("CURRENT_VIPNO", ORD.Vipno);
                                                editor.putString("CURRENT_DOCNO", ORD.DocNo);
                                                editor.putString("CURRENT_TXTP", ORD.TXTP);
                                                editor.putString("CURRENT_MOD", "DEB");
                                                editor.putString("ACCOUNT", ORD.Account);
                                                editor.putString("PROCESS_TYPE", ORD.UField3);
                                                editor.apply();

                                                Intent intent = new Intent(curActivity, TerminalActivity.class);
                                                intent.putExtra("POSTILL", curPOSTill);
                                                intent.putExtra("USERGROUP", curUserGroup);
                                                intent.putExtra("DOCHEADER", ORD);
                                                intent.putExtra("ACCOUNT", curDebtor);
                                                intent.putExtra("TXTP", txtp);
                                                intent.putExtra("UPDATEORDER", false);
                                                intent.putExtra("IMPORTCSV", false);
                                                launchGActivity.launch(intent);
                                            });

                                            btnNo.setText("[CLOSE]");
                                            btnYes.setText("[OPEN]");

                                            title.setText(Utils.fromHtml("Open Document"));
                                            message.setText(Utils.fromHtml("You have open transaction(<strong>" + session.CURRENT_TXTP + "</strong>) with document number <strong>#" + session.CURRENT_DOCNO + "</strong>.<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                                            dialog_main.show();
                                        } else {
                                            try {
                                                if (dialog_browser != null)
                                                    dialog_browser.dismiss();
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }

                                            // reset current session
                                            ResetCurrentDoc();
                                            if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH")
                                                    || session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                                                GENESIS.UpdateTillVoid(myDB, curPOSTill);

                                            session = new LOCAL_SESSION(curActivity);

                                            curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, ORD.Account, ORD.AP, "");

                                            // store document session
                                            SharedPreferences settings = getSharedPreferences(curActivity.getResources().getString(za.co.melsania.standalonetill.R.string.app_name), Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = settings.edit();
                                            editor.putString("CURRENT_VIPNO", ORD.Vipno);
                                            editor.putString("CURRENT_DOCNO", ORD.DocNo);
                                            editor.putString("CURRENT_TXTP", ORD.TXTP);
                                            editor.putString("CURRENT_MOD", "DEB");
                                            editor.putString("ACCOUNT", ORD.Account);
                                            editor.putString("PROCESS_TYPE", ORD.UField3);
                                            editor.apply();

                                            Intent intent = new Intent(curActivity, TerminalActivity.class);
                                            intent.putExtra("POSTILL", curPOSTill);
                                            intent.putExtra("USERGROUP", curUserGroup);
                                            intent.putExtra("DOCHEADER", ORD);
                                            intent.putExtra("ACCOUNT", curDebtor);
                                            intent.putExtra("TXTP", txtp);
                                            intent.putExtra("UPDATEORDER", false);
                                            intent.putExtra("IMPORTCSV", false);
                                            launchGActivity.launch(intent);
                                        }
                                    }

                                } else {
                                    dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(values, 1)));
                                }
                            }

                            @Override
                            public void onActionError(Throwable ex) {
                                dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(ex));
                            }
                        });
                    } else {
                        // The denial names right 23 in the TIL module.
                        String error = "You Don't Have Access Rights For Sales Quotation";
                        error += "<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP + "</strong><br/>";
                        error += "Usercode: <strong>" + session.USERCODE + "</strong><br/>";
                        error += "Module: <strong>" + "TIL" + "</strong><br/>";
                        error += "Number: <strong>23</strong><br/>";
                        dlg.ErrorDialog(error);
                    }
                } else if (ORD.TXTP.equalsIgnoreCase("DEBSOR")) {
                    // Check access
                    if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 22).equalsIgnoreCase("Y")
                            || Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 22).equalsIgnoreCase("Y")) {
                        // Sales orders follow the quotation flow with the DEBSOR type. The one
                        // difference is that PROCESS_TYPE is stored empty.
                        SysTxTp txtp1 = myDB.getSysTxtp("DEB", "DEBSOR");

                        // Are we currently busy with transaction
                        if (!session.CURRENT_DOCNO.isEmpty()) {
                            if (dialog_main != null && dialog_main.isShowing())
                                dialog_main.dismiss();

                            dialog_main = new GenesisDialog(curActivity, Gravity.CENTER);

                            dialog_main.setContentView(za.co.melsania.standalonetill.R.layout.dialog_query);
                            final TextView txtTitle = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.title);
                            final TextView message = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.message);
                            final ImageButton btnCloseQuery = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
                            btnCloseQuery.setOnClickListener(v -> {
                                dialog_main.dismiss();
                            });
                            final Button btnYes = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnYes);
                            final Button btnNo = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnNo);

                            btnNo.setOnClickListener(v -> {
                                try {
                                    dialog_main.dismiss();
                                    if (dialog_browser != null)
                                        dialog_browser.dismiss();
                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }
                            });

                            btnYes.setOnClickListener(v -> {

                                try {
                                    dialog_main.dismiss();
                                    if (dialog_browser != null)
                                        dialog_browser.dismiss();
                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }

                                // reset current session
                                ResetCurrentDoc();
                                if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH")
                                        || session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                                    GENESIS.UpdateTillVoid(myDB, curPOSTill);

                                session = new LOCAL_SESSION(curActivity);

                                curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, ORD.Account, ORD.AP, "");

                                // store document session
                                SharedPreferences settings = getSharedPreferences(curActivity.getResources().getString(za.co.melsania.standalonetill.R.string.app_name), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("CURRENT_VIPNO", ORD.Vipno);
                                editor.putString("CURRENT_DOCNO", ORD.DocNo);
                                editor.putString("CURRENT_TXTP", ORD.TXTP);
                                editor.putString("CURRENT_MOD", "DEB");
                                editor.putString("ACCOUNT", ORD.Account);
                                // Unlike quotations, orders always store an empty PROCESS_TYPE.
                                editor.putString("PROCESS_TYPE", "");
                                editor.apply();

                                Intent intent = new Intent(curActivity, TerminalActivity.class);
                                intent.putExtra("POSTILL", curPOSTill);
                                intent.putExtra("USERGROUP", curUserGroup);
                                intent.putExtra("DOCHEADER", ORD);
                                intent.putExtra("ACCOUNT", curDebtor);
                                intent.putExtra("TXTP", txtp1);
                                intent.putExtra("UPDATEORDER", false);
                                intent.putExtra("IMPORTCSV", false);
                                launchGActivity.launch(intent);
                            });

                            btnNo.setText("[CLOSE]");
                            btnYes.setText("[OPEN]");

                            txtTitle.setText(Utils.fromHtml("Open Document"));
                            message.setText(Utils.fromHtml("You have open transaction(<strong>" + session.CURRENT_TXTP + "</strong>) with document number <strong>#" + session.CURRENT_DOCNO + "</strong>.<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                            dialog_main.show();
                        } else {

                            try {
                                if (dialog_browser != null)
                                    dialog_browser.dismiss();
                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                            }

                            // reset current session
                            ResetCurrentDoc();
                            if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH")
                                    || session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                                GENESIS.UpdateTillVoid(myDB, curPOSTill);

                            session = new LOCAL_SESSION(curActivity);

                            curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, ORD.Account, ORD.AP, "");

                            // store document session
                            SharedPreferences settings = getSharedPreferences(curActivity.getResources().getString(za.co.melsania.standalonetill.R.string.app_name), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("CURRENT_VIPNO", ORD.Vipno);
                            editor.putString("CURRENT_DOCNO", ORD.DocNo);
                            editor.putString("CURRENT_TXTP", ORD.TXTP);
                            editor.putString("CURRENT_MOD", "DEB");
                            editor.putString("ACCOUNT", ORD.Account);
                            editor.putString("PROCESS_TYPE", "");
                            editor.apply();

                            Intent intent = new Intent(curActivity, TerminalActivity.class);
                            intent.putExtra("POSTILL", curPOSTill);
                            intent.putExtra("USERGROUP", curUserGroup);
                            intent.putExtra("DOCHEADER", ORD);
                            intent.putExtra("ACCOUNT", curDebtor);
                            intent.putExtra("TXTP", txtp1);
                            intent.putExtra("UPDATEORDER", false);
                            intent.putExtra("IMPORTCSV", false);
                            launchGActivity.launch(intent);
                        }
                    } else if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 22).equalsIgnoreCase("S")) {
                        // Get supervisor override
                        GENESIS.SupervisorSignIn(this, myDB, "", "TIL", 22, null, new ActionListenerCallback() {
                            // Same sign-in handling as for quotations, checked against right 22.
                            @Override
                            public void onActionComplete(SparseArray<String> values) {
                                if (Utils.Number_Map_String(values, 0).equalsIgnoreCase("0")) {
                                    if (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 22).equalsIgnoreCase("Y")) {
                                        SysTxTp txtp = myDB.getSysTxtp("DEB", "DEBSOR");
                                        // Are we currently busy with transaction
                                        if (!session.CURRENT_DOCNO.isEmpty()) {
                                            if (dialog_main != null && dialog_main.isShowing())
                                                dialog_main.dismiss();

                                            dialog_main = new GenesisDialog(curActivity, Gravity.CENTER);

                                            dialog_main.setContentView(za.co.melsania.standalonetill.R.layout.dialog_query);
                                            final TextView title = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.title);
                                            final TextView message = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.message);
                                            final ImageButton btnClose = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
                                            btnClose.setOnClickListener(view -> {
                                                dialog_main.dismiss();
                                            });
                                            final Button btnYes = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnYes);
                                            final Button btnNo = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnNo);

                                            btnNo.setOnClickListener(view -> {
                                                try {
                                                    dialog_main.dismiss();
                                                    if (dialog_browser != null)
                                                        dialog_browser.dismiss();
                                                } catch (Exception e) {
                                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                                }
                                            });

                                            btnYes.setOnClickListener(view -> {
                                                try {
                                                    dialog_main.dismiss();
                                                    if (dialog_browser != null)
                                                        dialog_browser.dismiss();
                                                } catch (Exception e) {
                                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                                }

                                                // reset current session
                                                ResetCurrentDoc();
                                                if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH")
                                                        || session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                                                    GENESIS.UpdateTillVoid(myDB, curPOSTill);

                                                session = new LOCAL_SESSION(curActivity);

                                                curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, ORD.Account, ORD.AP, "");

                                                // store document session
                                                SharedPreferences settings = getSharedPreferences(curActivity.getResources().getString(za.co.melsania.standalonetill.R.string.app_name), Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = settings.edit();
                                                editor.putString("CURRENT_VIPNO", ORD.Vipno);
                                                editor.putString("CURRENT_DOCNO", ORD.DocNo);
                                                editor.putString("CURRENT_TXTP", ORD.TXTP);
                                                editor.putString("CURRENT_MOD", "DEB");
                                                editor.putString("ACCOUNT", ORD.Account);
                                                editor.putString("PROCESS_TYPE", "");
                                                editor.apply();

                                                Intent intent = new Intent(curActivity, TerminalActivity.class);
                                                intent.putExtra("POSTILL", curPOSTill);
                                                intent.putExtra("USERGROUP", curUserGroup);
                                                intent.putExtra("DOCHEADER", ORD);
                                                intent.putExtra("ACCOUNT", curDebtor);
                                                intent.putExtra("TXTP", txtp);
                                                intent.putExtra("UPDATEORDER", false);
                                                intent.putExtra("IMPORTCSV", false);
                                                launchGActivity.launch(intent);
                                            });

                                            btnNo.setText("[CLOSE]");
                                            btnYes.setText("[OPEN]");

                                            title.setText(Utils.fromHtml("Open Document"));
                                            message.setText(Utils.fromHtml("You have open transaction(<strong>" + session.CURRENT_TXTP + "</strong>) with document number <strong>#" + session.CURRENT_DOCNO + "</strong>.<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                                            dialog_main.show();
                                        } else {
                                            try {
                                                if (dialog_browser != null)
                                                    dialog_browser.dismiss();
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }

                                            // reset current session
                                            ResetCurrentDoc();
                                            if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH")
                                                    || session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                                                GENESIS.UpdateTillVoid(myDB, curPOSTill);

                                            session = new LOCAL_SESSION(curActivity);

                                            curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, ORD.Account, ORD.AP, "");

                                            // store document session
                                            SharedPreferences settings = getSharedPreferences(curActivity.getResources().getString(za.co.melsania.standalonetill.R.string.app_name), Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = settings.edit();
                                            editor.putString("CURRENT_VIPNO", ORD.Vipno);
                                            editor.putString("CURRENT_DOCNO", ORD.DocNo);
                                            editor.putString("CURRENT_TXTP", ORD.TXTP);
                                            editor.putString("CURRENT_MOD", "DEB");
                                            editor.putString("ACCOUNT", ORD.Account);
                                            editor.putString("PROCESS_TYPE", "");
                                            editor.apply();

                                            Intent intent = new Intent(curActivity, TerminalActivity.class);
                                            intent.putExtra("POSTILL", curPOSTill);
                                            intent.putExtra("USERGROUP", curUserGroup);
                                            intent.putExtra("DOCHEADER", ORD);
                                            intent.putExtra("ACCOUNT", curDebtor);
                                            intent.putExtra("TXTP", txtp);
                                            intent.putExtra("UPDATEORDER", false);
                                            intent.putExtra("IMPORTCSV", false);
                                            launchGActivity.launch(intent);
                                        }
                                    }

                                } else {
                                    dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(values, 1)));
                                }
                            }

                            @Override
                            public void onActionError(Throwable ex) {
                                dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(ex));
                            }
                        });
                    } else {
                        // The denial names right 22 in the TIL module.
                        String error = "You Don't Have Access Rights For Sales Orders";
                        error += "<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP + "</strong><br/>";
                        error += "Usercode: <strong>" + session.USERCODE + "</strong><br/>";
                        error += "Module: <strong>" + "TIL" + "</strong><br/>";
                        error += "Number: <strong>22</strong><br/>";
                        dlg.ErrorDialog(error);
                    }
                }

            });

            // The title uses the docno passed in. Cutting orders are named first, then quotations
            // by the txtp argument, and everything else is called an order.
            if (ORD.UField3.equalsIgnoreCase("CUTTING")) {
                title.setText(Utils.fromHtml("Cutting Order: <b>#" + docno + "</b>"));
            } else if (txtp.equalsIgnoreCase("DEBQOT")) {
                title.setText(Utils.fromHtml("Quotation: <b>#" + docno + "</b>"));
            } else {
                title.setText(Utils.fromHtml("Order: <b>#" + docno + "</b>"));
            }

            dlg.StatusFullView(false, "");
            dialog_view_doc.show();

        } catch (Exception e) {
            Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Function To view grv heading in a Dialog and open it if needed
     * @param TXTP Txtp to Use
     * @param GRVNO Grv Number for the grv
     * @see GENESIS#CurrentProfile
     */
     public void ViewGRV(String TXTP,String GRVNO){
        // Shows a goods-received summary with an Open button. Opening needs STK right 2 and an
        // "STKGRV" transaction type. It stores the GRV in preferences and starts
        // GRVTerminalActivity, asking first when a different GRV is in progress.
        if(GENESIS.CurrentProfile==null) return;
        try{

            // GRVs are looked up in the shared creditor company and branch from
            // GENESIS.SHARE_BRANCH, not the profile's own branch.
            STKGRVHEAD stkgrvhead=DOCDB.getSTKGRVHEAD(GENESIS.SHARE_BRANCH.SHCRDCO,GENESIS.SHARE_BRANCH.SHCRD,TXTP,GRVNO);
            if (stkgrvhead==null){
                Toast.makeText(curActivity,
                   "GRV "+TXTP+"/#"+GRVNO+" Not Found",
                   Toast.LENGTH_LONG ).show();
                return;
            }
            // The supplier is loaded for the current accounting period. A miss leaves it null, and
            // the account code is shown instead of a name.
            CRDMaster crdmaster=ACCDB.getCRDMaster(stkgrvhead.CO,stkgrvhead.Branch,stkgrvhead.Account, Utils.String2Int(GENESIS.APFormat.format(new Date())));

           // The same dialog_view_doc slot is reused with the document-view layout.
           if(dialog_view_doc==null) {
                dialog_view_doc = new GenesisDialog(curActivity, Gravity.CENTER);
            }
            dialog_view_doc.setContentView(za.co.melsania.standalonetill.R.layout.dialog_document_view);
            TextView dlg_title = (TextView) dialog_view_doc.findViewById(za.co.melsania.standalonetill.R.id.title);
            TextView dlg_message = (TextView) dialog_view_doc.findViewById(za.co.melsania.standalonetill.R.id.txtSub);
            TextView dlg_position = (TextView) dialog_view_doc.findViewById(za.co.melsania.standalonetill.R.id.txtDesc);
            ImageView dlg_info = (ImageView) dialog_view_doc.findViewById(za.co.melsania.standalonetill.R.id.imgThump);
            Button dlg_btnOk = (Button) dialog_view_doc.findViewById(za.co.melsania.standalonetill.R.id.button);
            final ImageButton dlg_btnClose = (ImageButton) dialog_view_doc.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            dlg_btnClose.setOnClickListener(v -> dialog_view_doc.dismiss());
            String desc="GRV From <b>";
            // GRVSTATUS is upper-cased, so the letters match in either case. Each known letter
            // adds a bold state in front of "GRV From", and unknown letters show no state.
            switch (stkgrvhead.GRVSTATUS.toUpperCase()) {
                case "S":
                    desc = "<b>SCANNING</b> GRV From <b>";
                    break;
                case "T":
                    desc = "<b>SCAN DONE/OPEN</b> GRV From <b>";
                    break;
                case "P":
                    desc = "<b>PIN IMPORTED</b> GRV From <b>";
                    break;
                case "V":
                    desc = "<b>PIN VERIFIED</b> GRV From <b>";
                    break;
                case "W":
                    desc = "<b>WAITING PINS</b> GRV From <b>";
                    break;
                case "O":
                    desc = "<b>OPEN</b> GRV From <b>";
                    break;
                case "C":
                    desc = "<b>AUTHORIZED</b> GRV From <b>";
                    break;
                case "R":
                    desc = "<b>READY.Auth</b> GRV From <b>";
                    break;
                case "X":
                    desc = "<b>PARKED</b> GRV From <b>";
                    break;
                default:
                    desc = "GRV From <b>";
                    break;
            }
            // The supplier's name is used when the supplier was found; otherwise the GRV's account
            // code.
            desc+=((crdmaster!=null)?crdmaster.Name:stkgrvhead.Account)+"</b>";
            // Account, invoice and date lines are added only when their fields are non-empty. The
            // three totals are always shown.
            String subText_1="Number: <b>"+stkgrvhead.GRVNO+"</b>";
            if(crdmaster!=null) {
                if(!crdmaster.Account.isEmpty())
                    subText_1+="<br/>Account: <b>"+crdmaster.Account+"</b>";
                if(!crdmaster.Name.isEmpty())
                    subText_1+="<br/>Account Name: <b>"+crdmaster.Name+"</b>";
            }

            if(!stkgrvhead.DocNo.isEmpty())
                subText_1+="<br/>Invoice No.: <b>"+stkgrvhead.DocNo+"</b>";

            if(!stkgrvhead.DOCREFERENCE.isEmpty())
                subText_1+="<br/>Invoice Ref.: <b>"+stkgrvhead.DOCREFERENCE+"</b>";

            if(!stkgrvhead.DOCDATE.isEmpty())
                subText_1+="<br/>Invoice Date: <b>"+stkgrvhead.DOCDATE+"</b>";

            subText_1+="<br/>Invoice Total Incl.: <b>"+Utils.format2Decimal(stkgrvhead.DOCTOTALINCL)+"</b>";

            subText_1+="<br/>Invoice Total Excl.: <b>"+Utils.format2Decimal(stkgrvhead.DOCTOTALEXCL)+"</b>";

            subText_1+="<br/>Invoice Total Tax: <b>"+Utils.format2Decimal(stkgrvhead.DOCTAX)+"</b>";

            // The line count goes through format2Decimal like the money fields, so it is shown
            // with decimals.
            subText_1+="<br/>Line(s): <b>"+Utils.format2Decimal(stkgrvhead.DETAILLINES)+"</b>";

            if(!stkgrvhead.GRVDATE.isEmpty())
                subText_1+="<br/>Date: <b>"+stkgrvhead.GRVDATE+"</b>";

            dlg_message.setText(Utils.fromHtml(desc));
            dlg_position.setText(Utils.fromHtml(subText_1));
            dlg_info.setImageDrawable(Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.delivery_bosvgrepo_com));
            dlg_btnOk.setText("Open");
            dlg_btnOk.setCompoundDrawablesWithIntrinsicBounds(null,Utils.getDrawable(curActivity,za.co.melsania.standalonetill.R.drawable.folder_open_32),null,null);
            dlg_btnOk.setVisibility(View.VISIBLE);
            // Open closes the summary before checking access.
            dlg_btnOk.setOnClickListener(view -> {
                dialog_view_doc.dismiss();
                // STK right 2 must be "Y"; there is no supervisor path for GRVs.
                if(!Utils.Number_Map_String(GENESIS.USER_STK_Access,2).equalsIgnoreCase("Y")) {
                    String msg = "You don't have <b>Access Rights</b> " +
                       "for <b>Stock Receipts (GRVs)</b>" +
                       "<br/><h2>Access Error</h2>" +
                       "Usergroup: <strong>" + session.USERGROUP + "</strong>" +
                       "<br/>Usercode: <strong>" + session.USERCODE + "</strong>" +
                       "<br/>Module: <strong>STK</strong>" +
                       "<br/>Number: <strong>" + 2 + "</strong>" +
                       "<br/>";
                    dlg.ErrorDialog(msg);
                    return;
                }

                // Without an "STKGRV" type row the GRV cannot be opened, and an error names the
                // missing type.
                SysTxTp grvTxTp=myDB.getSysTxtp("STK","STKGRV");
                if(grvTxTp!=null) {

                    // Another GRV is still open: ask whether to continue it or start a new one
                    if (!session.GRV_NO.isEmpty() && !session.GRV_NO.equalsIgnoreCase(stkgrvhead.GRVNO)) {
                        // This question only appears when another GRV number is stored. Reopening
                        // the same GRV skips it.
                        if (dialog_main != null && dialog_main.isShowing())
                            dialog_main.dismiss();
                        dialog_main = new GenesisDialog(curActivity, Gravity.CENTER);
                        dialog_main.setContentView(za.co.melsania.standalonetill.R.layout.dialog_query);
                        TextView query_title = (TextView) dialog_main.findViewById(za.co.melsania.standalonetill.R.id.title);
                        TextView query_message = (TextView) dialog_main.findViewById(za.co.melsania.standalonetill.R.id.message);
                        final ImageButton query_btnClose = (ImageButton) dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
                        query_btnClose.setOnClickListener(v -> dialog_main.dismiss());
                        // dlg_no holds the layout's btnYes view and dlg_yes its btnNo view. With
                        // the labels set below, btnNo reads "[New]" and btnYes reads "[Continue]".
                        Button dlg_no = (Button) dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnYes);
                        Button dlg_yes = (Button) dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnNo);
                        // "[New]" stores this GRV's number and type, rebuilds the session and
                        // opens the terminal with the STKGRV type.
                        dlg_yes.setOnClickListener(v -> {
                            try {
                                dialog_main.dismiss();
                                if(dialog_browser!=null)dialog_browser.dismiss();
                            }catch (Exception ex){
                                Log.e("GENESIS-SYSTEMS", "Error", ex);
                            }
                            SharedPreferences sharedPref = getSharedPreferences(
                               curActivity.getResources().getString(za.co.melsania.standalonetill.R.string.app_name), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("GRV_NO", stkgrvhead.GRVNO);
                            editor.putString("GRV_TXTP", stkgrvhead.TXTP);
                            editor.apply();
                            session = new LOCAL_SESSION(curActivity);
                            Intent intent = new Intent(curActivity, GRVTerminalActivity.class);
                            intent.putExtra("USERGROUP", this.curUserGroup);
                            intent.putExtra("TXTP", grvTxTp);
                            launchGActivity.launch(intent);
                            dlg.StatusFullView(false, "");
                        });
                        // "[Continue]" leaves the stored GRV unchanged and opens the terminal with
                        // the transaction type of this GRV's TXTP.
                        dlg_no.setOnClickListener(v -> {
                            try {
                                dialog_main.dismiss();
                                if(dialog_browser!=null)dialog_browser.dismiss();
                            }catch (Exception ex){
                                Log.e("GENESIS-SYSTEMS", "Error", ex);
                            }
                            SysTxTp txTp=myDB.getSysTxtp("STK",stkgrvhead.TXTP);
                            Intent intent = new Intent(curActivity, GRVTerminalActivity.class);
                            intent.putExtra("USERGROUP", this.curUserGroup);
                            intent.putExtra("TXTP", txTp);
                            launchGActivity.launch(intent);
                            dlg.StatusFullView(false, "");
                        });
                        dlg_yes.setText("[New]");
                        dlg_no.setText("[Continue]");
                        query_title.setText(Utils.fromHtml("Open GRV"));
                        query_message.setText(Utils.fromHtml("You have open grv(<strong>" + session.GRV_TXTP + "</strong>)" +
                           " with number <strong>#" + session.GRV_NO + "</strong>.<br/><br/>" +
                           "Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                        dialog_main.show();
                        dlg.StatusFullView(false, "");
                    } else {
                        // With no other GRV stored, this one is stored and opened directly with
                        // the STKGRV type.
                        try {
                            if(dialog_browser!=null)dialog_browser.dismiss();
                        }catch (Exception ex){
                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                        }
                        SharedPreferences sharedPref = getSharedPreferences(
                           curActivity.getResources().getString(za.co.melsania.standalonetill.R.string.app_name), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("GRV_NO", stkgrvhead.GRVNO);
                        editor.putString("GRV_TXTP", stkgrvhead.TXTP);
                        editor.apply();
                        session = new LOCAL_SESSION(curActivity);
                        Intent intent = new Intent(curActivity, GRVTerminalActivity.class);
                        intent.putExtra("USERGROUP", this.curUserGroup);
                        intent.putExtra("TXTP", grvTxTp);
                        launchGActivity.launch(intent);
                        dlg.StatusFullView(false, "");
                    }

                } else {
                    dlg.ErrorDialog("Transaction Type[STKGRV] Not Found!");
                }
            });

            // The title names the GRV number passed in.
            dlg_title.setText(Utils.fromHtml("GRV: <b>#"+GRVNO+"</b>"));

            dlg.StatusFullView(false, "");
            dialog_view_doc.show();

        }catch (Exception ex){
            Toast.makeText(curActivity,
               UserMessage.friendly(ex),
               Toast.LENGTH_LONG ).show();
        }
    }


    /**
     * Builds a picking slip from an order on the io scheduler and opens PickTerminalActivity when
     * it is saved. The result map holds a status at index 0 and a message at index 1: "0" for
     * success, and "E-0001" or "E-0006" for the refusals and failures below. The stored
     * CURRENT_PICKING_SLIP is cleared first and set only on success.
     */
    public void ImportOrderPicking(final DOCHeader docHeader) {
        dlg.StatusFullView(true, "Importing...");
        Observable.fromCallable(() -> {
            SparseArray<String> response = new SparseArray<>();
            try {
                // The shared branch record is loaded again when it is missing or has no stock
                // branch, because the on-hand messages name GENESIS.SHARE_BRANCH.SHSTK.
                if (GENESIS.SHARE_BRANCH == null || (GENESIS.SHARE_BRANCH.SHSTK == null || GENESIS.SHARE_BRANCH.SHSTK.isEmpty())) {
                    GENESIS.SHARE_BRANCH = myDB.getSysBrShare(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                }
                // Branch parameters 185 and 183 set AllowDuplicate and CheckStock; any value other
                // than "Y" means false.
                boolean AllowDuplicate = Utils.Number_Map_String(GENESIS.BR_Param, 185).equalsIgnoreCase("Y");
                boolean CheckStock = Utils.Number_Map_String(GENESIS.BR_Param, 183).equalsIgnoreCase("Y");
                ORDPickSlipHdr PickingSlip_Hdr = new ORDPickSlipHdr();
                // Clearing the stored slip first means a failed build leaves no slip to continue.
                SharedPreferences.Editor ed = curActivity.getSharedPreferences(curActivity.getString(za.co.melsania.standalonetill.R.string.app_name), Context.MODE_PRIVATE).edit();
                ed.putString("CURRENT_PICKING_SLIP", "");
                ed.apply();
                PickingSlip_Hdr.CO = docHeader.CO;
                PickingSlip_Hdr.BRANCH = docHeader.BRANCH;
                PickingSlip_Hdr.Account = docHeader.Account;
                PickingSlip_Hdr.DocNo = docHeader.DocNo;
                PickingSlip_Hdr.TxTp = docHeader.TXTP;
                PickingSlip_Hdr.WH = docHeader.WH;
                // The picker is the signed-in user code, and the new slip starts in status "0".
                PickingSlip_Hdr.Picker = GENESIS.CURRENT_USERCODE;
                PickingSlip_Hdr.Status = "0";
                ArrayList<ORDPickSlipDet> orderDocDets = new ArrayList<>();
                ArrayList<ORDPickSlipSerials> serialsDets = new ArrayList<>();
                ArrayList<ORDPickSlipKitItems> kitDets = new ArrayList<>();
                DEBMaster debMaster = ACCDB.getDEBMaster(docHeader.CO, docHeader.BRANCH, docHeader.Account, docHeader.AP, SALE_REP);
                VIPMember vipMember = ACCDB.getVIPMember(docHeader.CO, docHeader.Vipno);
                SYSWH sysWH = myDB.getSysWH(docHeader.CO, docHeader.BRANCH, docHeader.WH);
                SysSalesRep salesRep = myDB.getSalesRep(docHeader.CO, docHeader.BRANCH, docHeader.SalesRep);
                // Existing slips are only searched when duplicates are not allowed. Any slip for
                // the same order type and number refuses the build with E-0001.
                List<ORDPickSlipHdr> pickSlipHdrs = null;
                if (!AllowDuplicate) {
                    pickSlipHdrs = DOCDB.searchORDPickSlipHdrs(docHeader.CO, docHeader.BRANCH, docHeader.TXTP, docHeader.DocNo, new String[]{}, "", new HashMap<>(), 0, 0);
                }
                if (pickSlipHdrs != null && !pickSlipHdrs.isEmpty() && !AllowDuplicate) {
                    //Picking Slip Already Exists
                    response.put(0, "E-0001");
                    response.put(1, "We Already Have Picking Slip For Document <strong>#" + docHeader.DocNo + "</strong>.");
                } else {
                    dlg.publishStatus("Getting Items...");
                    List<DOCDetails> DOCDetails = DOCDB.getORDDetails(docHeader.CO, docHeader.BRANCH, docHeader.TXTP, docHeader.DocNo);
                    // An order with no detail lines is refused with E-0001.
                    if (DOCDetails.isEmpty()) {
                        response.put(0, "E-0001");
                        response.put(1, "No Details Found From Selected Order");
                    } else {
                        StringBuilder SBMy_ReStockCodesFound = new StringBuilder();
                        for (DOCDetails det : DOCDetails) {
                            ORDPickSlipDet pickslipDet = null;
                            String MyStockcode = "";
                            dlg.publishStatus("Getting Item[" + det.Description1 + "]...");
                            // Messages name the LinkCode when set, otherwise the StockCode.
                            MyStockcode = det.LinkCode;
                            if (MyStockcode.isEmpty()) {
                                MyStockcode = det.StockCode;
                            }
                            // Stock types "M" and "S" are skipped, with a reason, unless the
                            // user's TIL parameter 98 is "Y".
                            boolean AllowMS = Utils.Number_Map_String(GENESIS.USER_TIL_Param, 98).equalsIgnoreCase("Y");
                            if (!AllowMS && (det.StockType.equalsIgnoreCase("M") || det.StockType.equalsIgnoreCase("S"))) {
                                SBMy_ReStockCodesFound.append("Item[").append(MyStockcode).append(" - ").append(det.Description1).append("] Is Not Allowed To Be Picked!<br/>");
                                continue;
                            }
                            // Lines whose stock master is missing are skipped and listed as not
                            // found.
                            STKMaster stkMaster = STKDB.getSTKMaster(det.CO, det.BRANCH, det.StockCode, det.LinkCode);
                            if (stkMaster == null) {
                                SBMy_ReStockCodesFound.append("Item[").append(MyStockcode).append(" - ").append(det.Description1).append("] Is Not Found!<br/>");
                            } else {
                                pickslipDet = new ORDPickSlipDet();
                                pickslipDet.CO = PickingSlip_Hdr.CO;
                                pickslipDet.BRANCH = PickingSlip_Hdr.BRANCH;
                                pickslipDet.Account = PickingSlip_Hdr.Account;
                                pickslipDet.DocNo = PickingSlip_Hdr.DocNo;
                                pickslipDet.TxTp = PickingSlip_Hdr.TxTp;
                                pickslipDet.SerialTrack = det.SerialTrack;
                                pickslipDet.StockType = det.StockType;
                                pickslipDet.StockCode = det.StockCode;
                                pickslipDet.LinkCode = det.LinkCode;
                                pickslipDet.Description1 = det.Description1;
                                pickslipDet.Description2 = det.Description2;
                                pickslipDet.OrdQty = det.Quantity;
                                pickslipDet.Unit = det.Units;
                                try {
                                    pickslipDet.PickBinLoc = stkMaster.BINLOCATION;
                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }
                                // AlreadyPicked is the total picked on earlier slips for this
                                // order line. PickQty starts at 0 on the new slip.
                                pickslipDet.AlreadyPicked = DOCDB.getORDPickSlipDet_TotalPicked(det.CO, det.BRANCH, det.TXTP, det.DocNo, det.StockCode, det.LinkCode);
                                pickslipDet.PickQty = 0D;
                                // Lines with quantity left to pick go on the slip, after the
                                // optional on-hand check. Example: 10 ordered with 4 already
                                // picked leaves 6, so the line is added.
                                if ((pickslipDet.OrdQty - pickslipDet.AlreadyPicked) > 0D) {
                                    // The on-hand check applies only when CheckStock is on and the
                                    // line is not a kit or an "M" or "S" item.
                                    if (CheckStock && !(det.StockType.equalsIgnoreCase("K") || (det.StockType.equalsIgnoreCase("M") || det.StockType.equalsIgnoreCase("S")))) {
                                        try {
                                            STKBalance stockBal = STKDB.getSTKBalance(pickslipDet.CO, pickslipDet.BRANCH, pickslipDet.StockCode, det.Wh);
                                            if (stockBal != null) {
                                                // On hand is converted to the order line's units.
                                                // Example: 24 on hand at 6 per unit gives 4, so the
                                                // line can be picked.
                                                stkMaster.DEFAULT_ONHAND = (stockBal.Onhand / det.Units);
                                            }
                                        } catch (Exception e) {
                                            Log.e("GENESIS-SYSTEMS", "Error", e);
                                        }
                                        // User TIL parameter 96 picks between two branches.
                                        // Because "M" and "S" items never reach this point, both
                                        // refuse a line whose converted on hand is zero or less,
                                        // and list the branch and warehouse in the reason.
                                        boolean CanCheckOnhand = Utils.Number_Map_String(GENESIS.USER_TIL_Param, 96).equalsIgnoreCase("Y");
                                        if (CanCheckOnhand) {
                                            // Manual and service items are not held back by their on-hand quantity
                                            if (!det.StockType.equalsIgnoreCase("M") && (!det.StockType.equalsIgnoreCase("S") && stkMaster.DEFAULT_ONHAND <= 0D)) {
                                                SBMy_ReStockCodesFound.append("Item[").append(MyStockcode).append(" - ").append(det.Description1).append("] Can Not Be Picked...<b>OnHand</b> Is <b>ZERO</b> or Less.<br/>" + "Branch:").append("<strong>").append(GENESIS.SHARE_BRANCH.SHSTK).append("</strong>").append("<br/>" + "Warehouse:").append("<strong>").append(det.Wh).append("</strong>");
                                                continue;
                                            }
                                        } else if (stkMaster.DEFAULT_ONHAND <= 0) {
                                            SBMy_ReStockCodesFound.append("Item[").append(MyStockcode).append(" - ").append(det.Description1).append("] Can Not Be Picked...<b>OnHand</b> Is <b>ZERO</b> or Less.<br/>" + "Branch:").append("<strong>").append(GENESIS.SHARE_BRANCH.SHSTK).append("</strong>").append("<br/>" + "Warehouse:").append("<strong>").append(det.Wh).append("</strong>");
                                            continue;
                                        }
                                        if ((pickslipDet.OrdQty - pickslipDet.AlreadyPicked) <= 0D) {
                                            SBMy_ReStockCodesFound.append("Item[").append(MyStockcode).append(" - ").append(det.Description1).append("] Can Not Be Picked...<b>Nothing Left To be Picked</b>.<br/>");
                                            continue;
                                        }
                                    }
                                    // Only lines that passed the checks are added; each one
                                    // skipped above already has its reason.
                                    orderDocDets.add(pickslipDet);
                                } else {
                                    // A line with nothing left to pick gets its picked quantity
                                    // written back to the order detail and is otherwise left off
                                    // the slip, unless it is a kit.
                                    det.PickQty = pickslipDet.AlreadyPicked;
                                    DOCDB.updateORDDetails(det);
                                    if (det.StockType.equalsIgnoreCase("K")) {
                                        // For a fully picked kit, each component becomes a kit
                                        // line sized by the order quantity and carrying its own
                                        // earlier picked total. The kit line itself is added as
                                        // well.
                                        List<STKKitMaster> kitItems = STKDB.searchSTKKitMaster(det.CO, det.BRANCH, det.StockCode, "", 0, 0);
                                        for (STKKitMaster kitItem : kitItems) {
                                            ORDPickSlipKitItem_SUM kitItem_SUM = DOCDB.GetPickSlipKitItem_SUM(docHeader.CO, docHeader.BRANCH, 0, docHeader.TXTP, docHeader.DocNo, det.StockCode, det.LinkCode, kitItem.KITSTOCKCODE, kitItem.KITLINKCODE, det.Quantity);
                                            ORDPickSlipKitItems kitLine = new ORDPickSlipKitItems();
                                            kitLine.CO = det.CO;
                                            kitLine.BRANCH = det.BRANCH;
                                            kitLine.TxTp = det.TXTP;
                                            kitLine.DocNo = det.DocNo;
                                            kitLine.StockCode = kitItem.STOCKCODE;
                                            kitLine.LinkCode = "";
                                            kitLine.KitStockCode = kitItem.KITSTOCKCODE;
                                            kitLine.KitLinkCode = kitItem.KITLINKCODE;
                                            kitLine.Description1 = kitItem.DESCRIPTION1;
                                            // Example: 2 components per kit on an order for 3 kits
                                            // gives 6.
                                            kitLine.OrdQty = (kitItem.KITQTY * pickslipDet.OrdQty);
                                            kitLine.PickQty = 0.0D;
                                            kitLine.Unit = kitItem.KITUNITS;
                                            if (kitItem_SUM != null) {
                                                kitLine.AlreadyPicked = kitItem_SUM.PickQty;
                                            }
                                            kitDets.add(kitLine);
                                        }
                                        orderDocDets.add(pickslipDet);
                                    }
                                }
                            }
                        }
                        // With no line left to pick, the refusal is E-0006 and lists every
                        // collected reason.
                        if (orderDocDets.isEmpty()) {
                            response.put(0, "E-0006");
                            response.put(1, "No Stock Found On The Order <b>Needing</b> Picking!<br/><br/>" + (!SBMy_ReStockCodesFound.toString().isEmpty() ? "The Following Are Reasons:<br/>" + SBMy_ReStockCodesFound : ""));
                        } else {
                            dlg.publishStatus("Updating Order...");
                            // SaveOrderPicking writes the slip, its lines and kit lines for this
                            // till. Its map holds the new slip number at index 2 on success and an
                            // error at index 1 otherwise.
                            SparseArray<String> pl_status = documentUtil.SaveOrderPicking(myDB, DOCDB, STKDB, ACCDB, false, false, curPOSTill, debMaster, vipMember, sysWH, salesRep, PickingSlip_Hdr,
                                    orderDocDets, serialsDets, kitDets, GENESIS.APP_VERSION, GENESIS.CURRENT_USERCODE, Utils.String2Int(session.TILLNO));
                            if (Utils.Number_Map_String(pl_status, 0).equalsIgnoreCase("0")) {
                                // A slip number of zero or less counts as a failure even when the
                                // save reported "0".
                                PickingSlip_Hdr.PickSlipNo = Utils.String2Int(Utils.Number_Map_String(pl_status, 2));
                                if (PickingSlip_Hdr.PickSlipNo <= 0) {
                                    response.put(0, "E-0001");
                                    response.put(1, "Picking Slip Number Can Not Be ZERO!!");
                                } else {
                                    // Orders that came from GENCHAT get a status post and a chat
                                    // message naming the user. Either send failing is only logged
                                    // and does not stop the slip.
                                    boolean isFromGenChat = docHeader.DocOrigin.equalsIgnoreCase("GENCHAT");
                                    if (isFromGenChat) {
                                        //Send Order Status
                                        try {
                                            String OrderText = "[" + curUser.USERNAME + "] is preparing your order.";
                                            String OrdeName = "";
                                            String OrderPickSlipNo = Utils.Number_Map_String(pl_status, 2);
                                            GenChatUtil.PostOrderStatus(curBranch, docHeader.DocOriginRef, "I", OrderText, OrdeName, "", OrderPickSlipNo);
                                        } catch (Exception ee) {
                                            Log.e("GENESIS-SYSTEMS", "Error", ee);
                                        }

                                        //Send Order Status Message
                                        try {
                                            String OrderText = "[" + curUser.USERNAME + "] is preparing your order.";
                                            GenChatUtil.SendOrderText(curBranch, docHeader.DocOriginRef, OrderText);
                                        } catch (Exception ee) {
                                            Log.e("GENESIS-SYSTEMS", "Error", ee);
                                        }
                                    }

                                    // The new slip number is stored, so the picking terminal
                                    // opened in onNext continues this slip.
                                    SharedPreferences.Editor ed1 = curActivity.getSharedPreferences(curActivity.getString(za.co.melsania.standalonetill.R.string.app_name), Context.MODE_PRIVATE).edit();
                                    ed1.putString("CURRENT_PICKING_SLIP", String.valueOf(PickingSlip_Hdr.PickSlipNo));
                                    ed1.apply();
                                    response.put(0, "0");
                                    response.put(1, "Done");
                                }
                            } else {
                                response.put(0, "E-0001");
                                response.put(1, "Failed To Create Picking Slip!!<br/>" + Utils.Number_Map_String(pl_status, 1));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception becomes an E-0006 result carrying a friendly message, so onNext
                // shows it like the other refusals.
                Log.e("GENESIS-SYSTEMS", "Error", e);
                response.put(0, "E-0006");
                response.put(1, UserMessage.friendly(e));
            }
            return response;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(SparseArray<String> response) {
                dlg.StatusFullView(false, "");
                try {
                    String status = Utils.Number_Map_String(response, 0);
                    String msg = Utils.Number_Map_String(response, 1);
                    // Only "0" opens the picking terminal. Every other status shows the message
                    // from index 1.
                    if (status.equalsIgnoreCase("0")) {
                        Intent intent = new Intent(curActivity, PickTerminalActivity.class);
                        launchGActivity.launch(intent);
                    } else dlg.ErrorDialog(msg);
                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }
            }

            @Override
            public void onError(Throwable e) {
                dlg.ErrorDialog(UserMessage.friendly(e));
            }

            @Override
            public void onComplete() {
            }
        });

    }


    /**
     * Copies a document's lines into the trolley and opens TerminalActivity to continue it as the
     * given module and type. The source depends on ImportType: POS sales read from the document
     * tables, parked documents and ICOCRN from the park tables using hd, and quotations or orders
     * from the order tables. Results use "0" for success, "E-0004" for an unsupported type and
     * "E-0006" for a failure.
     */
    public void ImportDocument(DOCHeader hd, String ImportDocNo, String ImportType, String curTillNo, String curMOD, String curTXTP) {

        // Without a profile the import is silently skipped, so callers see no busy view or dialog.
        if (GENESIS.CurrentProfile == null) return;

        // curDoc collects the copied header values and is sent to the terminal on success.
        DOCHeader curDoc = new DOCHeader();

        dlg.StatusFullView(true, "Please Wait...");
        Observable.fromCallable(() -> {
            DOCHeader myImportDOC = hd;
            SparseArray<String> spResults = new SparseArray<>();
            try {
                boolean bValid = false;
                List<DOCDetails> myDetails = new ArrayList<>();
                // POS sale types read both the header and the lines again from the database by the
                // number given. ImportType is trimmed before each comparison.
                if (ImportType.trim().equalsIgnoreCase("POSASL") || ImportType.trim().equalsIgnoreCase("POSCSR")
                        || ImportType.trim().equalsIgnoreCase("POSCSH") || ImportType.trim().equalsIgnoreCase("POSART")) {
                    bValid = true;
                    dlg.publishStatus("Getting Header..."); //publish status
                    myImportDOC = DOCDB.getDOCHeader_DOCNO(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ImportType, ImportDocNo); //DOCHeader
                    dlg.publishStatus("Getting Lines..."); //publish status
                    myDetails = DOCDB.getDOCDetails(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ImportType, ImportDocNo); //DOCDetails
                } else if (ImportType.trim().equalsIgnoreCase("POSPRK") || ImportType.trim().equalsIgnoreCase("ICOCRN")) {
                    bValid = true;
                    myDetails = DOCDB.getParkDOCDetails(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, hd.TXTP, hd.DocNo);   //DOCDetails
                } else if (ImportType.trim().equalsIgnoreCase("DEBQOT") || ImportType.trim().equalsIgnoreCase("DEBSOR")) {
                    bValid = true;
                    dlg.publishStatus("Getting Header..."); //publish status
                    myImportDOC = DOCDB.getORDHeader_DOCNO(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ImportType, ImportDocNo); //ORDHeader
                    dlg.publishStatus("Getting Lines..."); //publish status
                    myDetails = DOCDB.getORDDetails(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ImportType, ImportDocNo); //ORDDetails
                } else {
                    spResults.put(0, "E-0004");
                    spResults.put(1, "Document Not Supported!!");
                }

                // Header values are copied only when a header was found. UnAllocated is always set
                // to "N" for the imported document.
                if (myImportDOC != null) {
                    //TILL VARIABLES
                    curDoc.BaseType = myImportDOC.BaseType;
                    curDoc.BaseRef = myImportDOC.BaseRef;
                    curDoc.DocDiscount = myImportDOC.DocDiscount;
                    curDoc.TotalVAT = myImportDOC.TotalVAT;
                    curDoc.TotalExcl = myImportDOC.TotalExcl;
                    curDoc.TotalIncl = myImportDOC.TotalIncl;
                    curDoc.TotalTaxable = myImportDOC.TotalTaxable;
                    curDoc.TotalExempt = myImportDOC.TotalExempt;
                    curDoc.TotalCostExcl = myImportDOC.TotalCostExcl;
                    curDoc.TotalCostIncl = myImportDOC.TotalCostIncl;
                    curDoc.Profit = myImportDOC.Profit;
                    curDoc.WH = myImportDOC.WH;
                    curDoc.Details = myImportDOC.Details;
                    curDoc.Notes = myImportDOC.Notes;
                    curDoc.DeliveryMethod = myImportDOC.DeliveryMethod;
                    curDoc.DeliveryDate = myImportDOC.DeliveryDate;
                    curDoc.Dispatch = myImportDOC.Dispatch;
                    curDoc.UField1 = myImportDOC.UField1;
                    curDoc.UField2 = myImportDOC.UField2;
                    curDoc.UField3 = myImportDOC.UField3;
                    curDoc.UField4 = myImportDOC.UField4;
                    curDoc.UnAllocated = "N";
                    curDoc.DocDiscVAT = myImportDOC.DocDiscVAT;
                    curDoc.Weight = myImportDOC.Weight;
                    curDoc.Cases = myImportDOC.Cases;
                    curDoc.Pallets = myImportDOC.Pallets;
                    curDoc.Dimensions = myImportDOC.Dimensions;
                    curDoc.DrCr = myImportDOC.DrCr;
                    curDoc.DetailLines = myImportDOC.DetailLines;
                    curDoc.VATIndicator = myImportDOC.VATIndicator;
                }


                for (DOCDetails myLine : myDetails) {
                    // Lines with promotion code "FREEC" are not imported.
                    if (myLine.PromotionCode.equalsIgnoreCase("FREEC")) continue;

                    STKMaster STK = STKDB.getSTKMaster(myLine.CO, myLine.BRANCH, myLine.StockCode, myLine.LinkCode);
                    // Each line becomes a trolley item for curTillNo. The stock master, when
                    // found, adds the scale, size, tile and dispatch flags.
                    TrolleyItem myItem = TILL_UTIL.GetTrolleyItem(STKDB, myLine, curTillNo);
                    if (STK != null) {
                        myItem.ScaleItem = STK.SCALEITEM;
                        myItem.SizeItem = STK.SIZEITEM;
                        myItem.TileItem = STK.TILEITEM;
                        myItem.DispatchItem = STK.DISPATCHITEM;
                    }
                    // The session's account price code wins, and PRICECODE, "01" at start, is the
                    // fallback.
                    myItem.PriceCode = session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE;
                    // VAT indicator "E" prices the item at its exclusive value; otherwise at its
                    // inclusive value. The price and line totals are then recalculated before
                    // saving.
                    if (curDoc.VATIndicator.equalsIgnoreCase("E")) {
                        myItem.Price = myItem.Excl;
                    } else {
                        myItem.Price = myItem.Incl;
                    }
                    TILL_UTIL.CalculatePrice(myItem);
                    Utils.CalculateLineTotal_LITE(myItem);

                    sDB.updateTrolleyItemLine(myItem, true, true); //update
                }
                //Insert / Update import record
                if (bValid) {
                    // A GENCHAT quotation or order gets a status post saying it was imported for
                    // invoicing. A failure there is only logged.
                    try {
                        //Order from chat?
                        if ((ImportType.trim().equalsIgnoreCase("DEBQOT") || ImportType.trim().equalsIgnoreCase("DEBSOR")) &&
                                hd.DocOrigin.equalsIgnoreCase("GENCHAT")) {
                            //post order status to the chat
                            String msg = "[" + curUser.USERNAME + "] has imported your order for invoicing.";
                            GenChatUtil.PostOrderStatus(curBranch, hd.DocOriginRef, "I", msg, "", "", "");
                        }
                    } catch (Exception ex) {
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                    }

                    // The import record links the trolley to the source document's type, number,
                    // account and till, so the terminal knows what was imported.
                    TrolleyImports myImport = new TrolleyImports();
                    myImport.TxTp = ImportType;
                    myImport.DocNo = ImportDocNo;

                    if (myImportDOC != null) {
                        myImport.INVTxTp = myImportDOC.TXTP;
                        myImport.INVDocno = myImportDOC.DocNo;
                        myImport.Account = myImportDOC.Account;
                        myImport.TillNo = myImportDOC.TillNo;
                    }

                    sDB.updateTrolleyImport(myImport); //save
                    //Success
                    spResults.put(0, "0");
                    spResults.put(1, "Done");
                }

            } catch (Exception ex) {
                spResults.put(0, "E-0006");
                spResults.put(1, UserMessage.friendly(ex));
            }
            return spResults;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> sparseArray) {
                        // The busy view is hidden first, whether the import succeeded or not.
                        dlg.StatusFullView(false, "");
                        try {
                            String code = Utils.Number_Map_String(sparseArray, 0);
                            String msg = Utils.Number_Map_String(sparseArray, 1);

                            if (code.isEmpty()) { //Error
                                dlg.ErrorDialog(msg);
                            } else {
                                boolean bSuccess = code.equalsIgnoreCase("0");
                                // On success the document session is stored in preferences and the
                                // terminal opens with the till, user group, curDoc, its process
                                // type, transaction type and the debtor for the current period.
                                if (bSuccess) {
                                    //Save values
                                    SharedPreferences prefs_ = getSharedPreferences(curActivity.getResources().getString(za.co.melsania.standalonetill.R.string.app_name), MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs_.edit();
                                    editor.putString("CURRENT_VIPNO", curDoc.Vipno);
                                    editor.putString("CURRENT_DOCNO", curDoc.DocNo);
                                    editor.putString("CURRENT_TXTP", curTXTP);
                                    editor.putString("CURRENT_MOD", curMOD);
                                    editor.putString("ACCOUNT", curDoc.Account);
                                    editor.putString("PROCESS_TYPE", curDoc.UField4);
                                    editor.apply();

                                    Intent gIntent = new Intent(curActivity, TerminalActivity.class);
                                    gIntent.putExtra("POSTILL", curPOSTill);
                                    gIntent.putExtra("USERGROUP", curUserGroup);
                                    gIntent.putExtra("DOCHEADER", curDoc);
                                    gIntent.putExtra("PROCESS_TYPE", curDoc.UField4);

                                    SysTxTp CURTXTP = myDB.getSysTxtp(Utils.StripModuleCode(curDoc.TXTP), curDoc.TXTP);
                                    // The debtor is looked up in the profile's company and branch
                                    // for today's period, with the current SALE_REP.
                                    curDebtor = ACCDB.getDEBMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, curDoc.Account, Utils.String2Int(GENESIS.APFormat.format(new Date())), SALE_REP);
                                    gIntent.putExtra("ACCOUNT", curDebtor);
                                    gIntent.putExtra("TXTP", CURTXTP);
                                    gIntent.putExtra("UPDATEORDER", false);
                                    gIntent.putExtra("IMPORTCSV", false);
                                    launchGActivity.launch(gIntent);
                                } else {
                                    dlg.ErrorDialog(msg);
                                }
                            }
                        } catch (Exception ex) {
                            dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Closes every database handle that is set, each in its own try, so one failure does not stop
     * the rest. The fields keep their references after closing.
     */
    public void CloseAllDB() {
        try {
            if (sDB != null) {
                sDB.close();
            }
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }

        try {
            if (myDB != null) {
                myDB.close();
            }
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }

        try {
            if (DOCDB != null) {
                DOCDB.close();
            }
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }

        try {
            if (STKDB != null) {
                STKDB.close();
            }
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }

        try {
            if (ACCDB != null) {
                ACCDB.close();
            }
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
    }

    /**
     * Offers report outputs for one till cashup: Slip, PDF, eMail, WhatsApp and Excel. WhatsApp is
     * shown only when system parameter 197 is "Y". The action callback gets one result per chosen
     * output, except PDF, which opens the file and reports nothing. The close button reports "0"
     * with "Cancelled".
     */
    public void Print_TILL_Options(final POSTillMaster myTill, final ActionListenerCallback action) {
        try {
            // A showing options dialog is dismissed before a new one replaces it.
            if (dialog_print_option != null)
                if (dialog_print_option.isShowing()) dialog_print_option.dismiss();
            dialog_print_option = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_print_option.setContentView(R.layout.dlg_profile_tasks);
            TextView title = dialog_print_option.findViewById(R.id.title);
            ImageButton btnClose = dialog_print_option.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> {
                SparseArray<String> ret = new SparseArray<>();
                ret.put(0, "0");
                ret.put(1, "Cancelled");
                action.onActionComplete(ret);
                dialog_print_option.dismiss();
            });
            Button btnPRINT = dialog_print_option.findViewById(R.id.btn1); //Slip
            Button btnPDF = dialog_print_option.findViewById(R.id.btn2);
            Button btnEmail = dialog_print_option.findViewById(R.id.btn3);
            Button btnWhatsapp = dialog_print_option.findViewById(R.id.btn4);
            Button btnExcel = dialog_print_option.findViewById(R.id.btn5);
            //
            btnPRINT.setVisibility(View.VISIBLE);
            btnPDF.setVisibility(View.VISIBLE);
            btnEmail.setVisibility(View.VISIBLE);

            btnWhatsapp.setVisibility(Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);


            btnExcel.setVisibility(View.VISIBLE);

            btnPRINT.setText(Utils.fromHtml("Slip"));
            btnPDF.setText(Utils.fromHtml("PDF"));
            btnEmail.setText(Utils.fromHtml("eMail"));
            btnWhatsapp.setText(Utils.fromHtml("Whatsapp"));
            btnExcel.setText(Utils.fromHtml("Excel"));
            btnPRINT.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.print_50), null, null);
            btnPDF.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.pdf_50), null, null);
            btnEmail.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.mail_50), null, null);
            btnWhatsapp.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.whatsapp_50), null, null);
            btnExcel.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.excel_50), null, null);
            //
            btnPRINT.setOnClickListener(v -> {
                // Slip printing runs asynchronously, and the options dialog closes right after it
                // starts.
                PrintingTIllReport(myTill, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> results) {
                        action.onActionComplete(results);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        action.onActionError(e);
                    }
                });
                dialog_print_option.dismiss();
            });
            btnPDF.setOnClickListener(v -> {
                // PDF keeps the options dialog open, so another output can be chosen afterwards.
                curActivity.dlg.StatusFullView(true, "Generating file...");
                Observable.fromCallable(() -> {
                    try {
                        SysBranch branch = myDB.getSysBranch(myTill.CO, myTill.Branch);
                        //
                        double tillcashDSR = DOCDB.Total_DOCHeaders_Till_Cashback(myTill.CO, myTill.Branch, myTill.TILLNO, myTill.CASHUPNO, new String[]{}, new String[]{});
                        double tillcashfeeDSR = DOCDB.Total_DOCHeaders_Till_Cashback_Fee(myTill.CO, myTill.Branch, myTill.TILLNO, myTill.CASHUPNO, new String[]{}, new String[]{});
                        //
                        List<POSPayout> DBP = DOCDB.searchPOSPayouts(myTill.CO, myTill.Branch, myTill.TILLNO, myTill.CASHUPNO, "POSDBP", new HashMap<>(), "", 0, 0);
                        List<POSPayout> DSR = DOCDB.searchPOSPayouts(myTill.CO, myTill.Branch, myTill.TILLNO, myTill.CASHUPNO, "POSDSR", new HashMap<>(), "", 0, 0);
                        //Generate
                        return ReportUtils.GenerateTill_Report(curActivity, myDB, DOCDB, STKDB, "", branch, myTill, DBP, DSR, tillcashDSR, tillcashfeeDSR);

                    } catch (Exception ex) {
                        // RxJava 3 rejects a null from fromCallable with a NullPointerException,
                        // so returning null here ends in onError, which reports "Failed to
                        // generate file".
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull File f) {
                                curActivity.dlg.StatusFullView(false, "");
                                if (f != null) {
                                    try {
                                        Utils.OpenPDF(curActivity, f);
                                    } catch (Exception ex) {
                                        dlg.ErrorDialog(UserMessage.friendly(ex));
                                    }
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                dlg.ErrorDialog("Failed to generate file");
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            });
            btnEmail.setOnClickListener(v -> {
                dialog_print_option.dismiss();
                Email_Document_Till(myTill, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> results) {
                        action.onActionComplete(results);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        action.onActionError(e);
                    }
                });
            });

            btnWhatsapp.setOnClickListener(v -> {
                dialog_print_option.dismiss();
                WhatsApp_Document_Till(myTill, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> results) {
                        action.onActionComplete(results);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        action.onActionError(e);
                    }
                });

            });
            // Excel closes the options dialog first, then reports "0" when Utils.OpenFile returns
            // no error text, and "X" with that text otherwise.
            btnExcel.setOnClickListener(v -> {
                dialog_print_option.dismiss();
                curActivity.dlg.StatusFullView(true, "Generating file...");
                Observable.fromCallable(() -> {
                    try {
                        if (STATS == null) {
                            STATS = new StatsUtils(curActivity, myDB, DOCDB, STKDB, ACCDB);
                        }
                        return ReportUtils.GenerateTill_Report_Excel(curActivity, STATS, myDB, DOCDB, STKDB, "", myTill);
                    } catch (Exception ex) {
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                        // A null here also ends in onError through RxJava's null rule, which
                        // passes the error to action.onActionError.
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull File f) {
                                curActivity.dlg.StatusFullView(false, "");
                                try {
                                    if (f != null) {
                                        final SparseArray<String> ret = new SparseArray<>();
                                        String errorResp = Utils.OpenFile(curActivity, f);
                                        if (!errorResp.isEmpty()) { //error
                                            ret.put(0, "X");
                                            ret.put(1, errorResp);
                                        } else {
                                            //
                                            ret.put(0, "0");
                                            ret.put(1, "Done");
                                        }
                                        action.onActionComplete(ret);
                                    } else {
                                        final SparseArray<String> ret = new SparseArray<>();
                                        ret.put(0, "X");
                                        ret.put(1, "Whoops, the file could not be created. Please try again.");
                                        action.onActionComplete(ret);
                                    }
                                    dialog_print_option.dismiss();
                                } catch (Exception ex) {
                                    action.onActionError(ex);
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                action.onActionError(e);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            });
            //
            title.setText(Utils.fromHtml("Print <b>#" + myTill.NAME + "</b>"));
            // The title names the till, not the cashup number.
            dialog_print_option.show();
        } catch (Exception ex) {
            action.onActionError(ex);
        }
    }

    /**
     * Queues a cashup report email. The dialog is prefilled with the branch email, the subject
     * "Cashup Report #<cashup>[<till>]" and a short body, and each field opens the full keyboard
     * when tapped. Send checks that the fields are filled and saves a mail trigger with the PDF
     * and Excel reports attached. The close button reports "0" with "Done".
     */
    public void Email_Document_Till(POSTillMaster posHeader, ActionListenerCallback cb){
        try{
            // The branch gives the default recipient; a null branch fails in the catch and goes to
            // the callback as an error.
            SysBranch branchMaster =this.myDB.getSysBranch(posHeader.CO, posHeader.Branch);

        // This local dlg hides the inherited one within the method, so every dlg call here refers
        // to the send dialog.
        GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
        dlg.setContentView(R.layout.dialog_send_message);
        TextView txtTitle=dlg.findViewById(R.id.title);
        TextView txtMessage=dlg.findViewById(R.id.message);
        ImageButton closeButton=dlg.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(v -> {
            SparseArray<String> parsedParams = new SparseArray<>();
            parsedParams.put(0,"0");
            parsedParams.put(1,"Done");
            cb.onActionComplete(parsedParams);
            dlg.dismiss();
        });

        NoImeEditText txtTo= dlg.findViewById(R.id.txtTo);
        txtTo.setOnClickListener(v -> {
            try {
                // Keyboard result index 0 "0" copies the typed value from index 2 into the field.
                // Any other status shows the message at index 1.
                Utils.OpenFullKeyboard(curActivity, txtTo, false, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> parsedParams) {

                        String mStatus = Utils.Number_Map_String(parsedParams,0);
                        String mMessage = Utils.Number_Map_String(parsedParams,1);
                        String mScannedValue = Utils.Number_Map_String(parsedParams,2);
                        if(mStatus.equalsIgnoreCase("0")){
                            txtTo.setText(mScannedValue);
                        }
                        else{
                            curActivity.dlg.ErrorDialog(mMessage);
                        }
                    }

                    @Override
                    public void onActionError(Throwable throwable) {

                    }
                });
            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS","Error",e);

            }
        });

        NoImeEditText txtSubject= dlg.findViewById(R.id.txtSubject);
        TextInputLayout vwSubject=dlg.findViewById(R.id.vwSubject);
        txtSubject.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, txtSubject, false, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> parsedParams) {

                        String mStatus = Utils.Number_Map_String(parsedParams,0);
                        String mMessage = Utils.Number_Map_String(parsedParams,1);
                        String mScannedValue = Utils.Number_Map_String(parsedParams,2);
                        if(mStatus.equalsIgnoreCase("0")){
                            txtSubject.setText(mScannedValue);
                        }
                        else{
                            curActivity.dlg.ErrorDialog(mMessage);
                        }
                    }

                    @Override
                    public void onActionError(Throwable throwable) {

                    }
                });
            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS","Error",e);

            }
        });



        NoImeEditText txtMsgBody= dlg.findViewById(R.id.txtMessage);
        txtMsgBody.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, txtMsgBody, false, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> parsedParams) {

                        String mStatus = Utils.Number_Map_String(parsedParams,0);
                        String mMessage = Utils.Number_Map_String(parsedParams,1);
                        String mScannedValue = Utils.Number_Map_String(parsedParams,2);
                        if(mStatus.equalsIgnoreCase("0")){
                            txtMsgBody.setText(mScannedValue);
                        }
                        else{
                            curActivity.dlg.ErrorDialog(mMessage);
                        }
                    }

                    @Override
                    public void onActionError(Throwable throwable) {

                    }
                });
            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS","Error",e);

            }
        });

        Button btnSend=dlg.findViewById(R.id.button);
        vwSubject.setVisibility(View.VISIBLE);






        // The summary lists the till and, when positive, the cashup number and each tender total,
        // with the four generic tenders summed as "Tendered Other".
        StringBuilder paramsTxt= new StringBuilder();

        paramsTxt.append("<b>").append(posHeader.NAME).append("</b>");
        paramsTxt.append("<br>Till Number: <b>").append(posHeader.TILLNO).append("</b><br>");

        if(posHeader.CASHUPNO>0){
            paramsTxt.append("Cashup Number: <b>").append(posHeader.CASHUPNO).append("</b>");
        }

        if(posHeader.CASH>0){
            paramsTxt.append("<br>Tendered Cash: <b>").append(Utils.format2Decimal(posHeader.CASH)).append("</b>");
        }
        if(posHeader.CREDITCARDS>0){
            paramsTxt.append("<br>Tendered Cards: <b>").append(Utils.format2Decimal(posHeader.CREDITCARDS)).append("</b>");
        }
        if(posHeader.VOUCHERS>0){
            paramsTxt.append("<br>Tendered Vouchers: <b>").append(Utils.format2Decimal(posHeader.VOUCHERS)).append("</b>");
        }
        if(posHeader.CHEQUES>0){
            paramsTxt.append("<br>Tendered Cheques: <b>").append(Utils.format2Decimal(posHeader.CHEQUES)).append("</b>");
        }
        if(posHeader.TRANSFERS>0){
            paramsTxt.append("<br>Tendered Transfers: <b>").append(Utils.format2Decimal(posHeader.TRANSFERS)).append("</b>");
        }
        double tI=posHeader.TENDERAMOUNT1+posHeader.TENDERAMOUNT2+posHeader.TENDERAMOUNT3+posHeader.TENDERAMOUNT4;
        if(tI>0){
            paramsTxt.append("<br>Tendered Other: <b>").append(Utils.format2Decimal(tI)).append("</b>");
        }



        txtMessage.setText(Utils.fromHtml(paramsTxt.toString()));
        txtMessage.setVisibility(View.VISIBLE);
        txtTo.setText(branchMaster.BREmail);
        // Example: cashup 57 on till 3 gives "Cashup Report #57[3]".
        String docSubject= "Cashup Report #"+posHeader.CASHUPNO+"["+posHeader.TILLNO+"]";
        txtSubject.setText(docSubject);
        txtMsgBody.setText("Please find attached document.");

        btnSend.setOnClickListener(v -> {
            String mTo = Objects.requireNonNull(txtTo.getText()).toString();
            String message = Objects.requireNonNull(txtMsgBody.getText()).toString();
            String mSubject = Objects.requireNonNull(txtSubject.getText()).toString();
            // Only the first empty field gets an error, checked in the order recipient, subject,
            // body, and the dialog stays open until all three are filled.
            if(mTo.isEmpty()){
                txtTo.setError("Please enter to address(s)");
            }
            else if(mSubject.isEmpty()){
                txtSubject.setError("Please enter subject");

            }else if(message.isEmpty()){
                txtMsgBody.setError("Please enter message body");

            }
            else {
                curActivity.dlg.StatusFullView(true,"Generating file(s)...");

                Observable<SparseArray<String>>observable = Observable.fromCallable(() -> {
                    SparseArray<String>parsedParams = new SparseArray<>();
                    try{
                        if(STATS==null){
                            STATS = new StatsUtils(curActivity,myDB,DOCDB,STKDB,ACCDB);
                        }

                        // The trigger's task is CASHUP_REPORT. It stores the cashup number as
                        // DOCNO and the till number as ACCOUNT, with status "0" and no tries yet.
                        MailTrigger mailTrigger = new MailTrigger();
                        mailTrigger.CO=posHeader.CO;
                        mailTrigger.BRANCH=posHeader.Branch;
                        mailTrigger.TASK_ACTION="";
                        mailTrigger.TRIES=0;
                        mailTrigger.TASK="CASHUP_REPORT";

                        mailTrigger.MAIL_TO=mTo;
                        mailTrigger.MAIL_BODY=message;
                        mailTrigger.MAIL_SUBJECT=mSubject;
                        mailTrigger.DOCNO=String.valueOf(posHeader.CASHUPNO)  ;
                        mailTrigger.REQ_DATE=GENESIS.dateFormat.format(new Date());
                        mailTrigger.REQ_TIME=GENESIS.timeFormat.format(new Date());
                        mailTrigger.REQ_USER=GENESIS.CURRENT_USERCODE;
                        mailTrigger.STATUS = "0";
                        mailTrigger.STOCKCODE = "";
                        mailTrigger.LINKCODE = "";
                        mailTrigger.ACCOUNT = posHeader.TILLNO;

                        SysBranch sysBranch = this.myDB.getSysBranch(posHeader.CO,posHeader.Branch);

                        double cashback_fee_Amount=DOCDB.Total_DOCHeaders_Till_Cashback_Fee(posHeader.CO,posHeader.Branch, posHeader.TILLNO, posHeader.CASHUPNO,new String[0],new String[0]);

                        List<POSPayout> arrayListPayout = DOCDB.searchPOSPayouts(posHeader.CO,posHeader.Branch,posHeader.TILLNO,posHeader.CASHUPNO, "POSDBP", new HashMap<>(),"",0,0);
                        List<POSPayout> arrayListDSP= DOCDB.searchPOSPayouts(posHeader.CO,posHeader.Branch,posHeader.TILLNO,posHeader.CASHUPNO, "POSDSR", new HashMap<>(),"",0,0);

                        String syncFileName = "CASHUP_" + posHeader.CASHUPNO + ".pdf";
                        File syncFile = new File(GENESIS.PDF_DIR, syncFileName);
                        // An older file with the same name is removed, so the attachment is
                        // created fresh for this request.
                        try {
                            if (syncFile.exists()) {
                                syncFile.delete();
                            }
                        } catch (Exception ex) {
                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                        }

                        double cashback_Amount=DOCDB.Total_DOCHeaders_Till_Cashback(posHeader.CO,posHeader.Branch, posHeader.TILLNO, posHeader.CASHUPNO,new String[0],new String[0]);

                        File file = ReportUtils.GenerateTill_Report(
                                curActivity,myDB,
                                DOCDB,STKDB,
                                syncFile.getPath(),
                                sysBranch,
                                posHeader,
                                arrayListPayout,
                                arrayListDSP,
                                cashback_Amount,
                                cashback_fee_Amount);


                        if(file!=null){
                            // PARAM_1 and PARAM_2 hold the PDF and Excel paths. A report that
                            // fails to generate simply leaves its parameter unset.
                            mailTrigger.PARAM_1 = file.getAbsolutePath();
                        }
                        String syncFileNameX = "CASHUP_" + posHeader.CASHUPNO + "_SHEETS.xlsx";
                        File syncFileX = new File(GENESIS.EXCEL_DIR, syncFileNameX);
                        try {
                            if (syncFileX.exists()) {
                                syncFileX.delete();
                            }
                        } catch (Exception ex) {
                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                        }
                        File fileX = ReportUtils.GenerateTill_Report_Excel(curActivity,STATS,myDB,DOCDB,STKDB,syncFileX.getPath(),posHeader);

                        if(fileX!=null){
                            mailTrigger.PARAM_2 = fileX.getAbsolutePath();
                        }


                        // Success means the trigger row was saved. onNext then registers the mail
                        // work under the app's name, so the queued trigger is picked up.
                        boolean isOK = this.myDB.updateMailTrigger(mailTrigger);


                        if(isOK){
                            parsedParams.put(0,"0");
                            parsedParams.put(1,"Mail Trigger Saved");
                        }else{
                            parsedParams.put(0,"X");
                            parsedParams.put(1, "Failed to create Mail trigger");
                        }

                    }catch (Exception e){
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                        parsedParams.put(0,"X");
                        parsedParams.put(1, UserMessage.friendly(e));

                    }
                    return parsedParams;
                });

                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(SparseArray<String> returnedParams) {

                                curActivity.dlg.StatusFullView(false,"");


                                try{
                                    Utils.RegisterMailWork(curActivity,"MAIL_SERVER_GENESIS-SYSTEMS-"+GENESIS.CURRENT_APPID);
                                    cb.onActionComplete(returnedParams);
                                }catch (Exception e){
                                    cb.onActionError(e);

                                }





                            }

                            @Override
                            public void onError(Throwable e) {
                                cb.onActionError(e);


                            }

                            @Override
                            public void onComplete() {

                            }
                        });

                // The send dialog closes as soon as the work starts. The result arrives later
                // through the callback.
                dlg.dismiss();

            }
        });



        String mTitle="eMail <b>#"+posHeader.CASHUPNO+"</b>";
        txtTitle.setText(Utils.fromHtml(mTitle));
        dlg.show();

        }catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "Error", e);
            cb.onActionError(e);


        }
    }


    // ---------------- DB ----------------

    // ---------------- Dialogs ----------------

    // ---------------- Printer ----------------

    public void WhatsApp_Document_Till(@androidx.annotation.NonNull POSTillMaster myDOC, ActionListenerCallback callback) {
        // Sends the cashup report PDF over WhatsApp through the prepaid chat account. The dialog
        // is prefilled with the branch phone number and a short message, and its fields use the
        // keyboard in the alternate mode passed as true. The close button reports "X" with
        // "Cancelled".
        try {
            SysBranch mySysBranch = myDB.getSysBranch(myDOC.CO, myDOC.Branch);
            final GenesisDialog dialog_confirm = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_confirm.setContentView(R.layout.dialog_send_message);
            TextView Textview_main_title = dialog_confirm.findViewById(R.id.title);
            TextView Textview_main_text = dialog_confirm.findViewById(R.id.message);
            ImageButton btnClose = dialog_confirm.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(view -> {
                SparseArray<String> map = new SparseArray<>();
                map.put(0, "X");
                map.put(1, "Cancelled");
                callback.onActionComplete(map);
                dialog_confirm.dismiss();
            });
            final NoImeEditText txtTo = dialog_confirm.findViewById(R.id.txtTo);
            txtTo.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> map) {
                            String Err_Code = Utils.Number_Map_String(map, 0);
                            String Err_Title = Utils.Number_Map_String(map, 1);
                            String Err_Text = Utils.Number_Map_String(map, 2);
                            if (Err_Code.equalsIgnoreCase("0")) {
                                txtTo.setText(Err_Text);
                            }else{
                                curActivity.dlg.ErrorDialog(Err_Title);
                            }
                        }

                        @Override
                        public void onActionError(Throwable t) {

                        }
                    });
                } catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }
            });
            final NoImeEditText txtMessage = dialog_confirm.findViewById(R.id.txtMessage);
            txtMessage.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> map) {
                            String Err_Code = Utils.Number_Map_String(map, 0);
                            String Err_Title = Utils.Number_Map_String(map, 1);
                            String Err_Text = Utils.Number_Map_String(map, 2);
                            if (Err_Code.equalsIgnoreCase("0")) {
                                txtMessage.setText(Err_Text);
                            }else{
                                curActivity.dlg.ErrorDialog(Err_Title);
                            }
                        }

                        @Override
                        public void onActionError(Throwable t) {

                        }
                    });
                } catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }
            });
            Button btnSend = dialog_confirm.findViewById(R.id.button);

            StringBuilder sb = new StringBuilder();
            sb.append("<b>").append(myDOC.NAME).append("</b><br>");
            sb.append("Till Number: <b>").append(myDOC.TILLNO).append("</b><br>");
            if(myDOC.CASHUPNO>0) sb.append("Cashup Number: <b>").append(myDOC.CASHUPNO).append("</b>");
            if(myDOC.CASH>0) sb.append("<br>Tendered Cash: <b>").append(Utils.format2Decimal(myDOC.CASH)).append("</b>");
            if(myDOC.CREDITCARDS>0) sb.append("<br>Tendered Cards: <b>").append(Utils.format2Decimal(myDOC.CREDITCARDS)).append("</b>");
            if(myDOC.VOUCHERS>0) sb.append("<br>Tendered Vouchers: <b>").append(Utils.format2Decimal(myDOC.VOUCHERS)).append("</b>");
            if(myDOC.CHEQUES>0) sb.append("<br>Tendered Cheques: <b>").append(Utils.format2Decimal(myDOC.CHEQUES)).append("</b>");
            if(myDOC.TRANSFERS>0) sb.append("<br>Tendered Transfers: <b>").append(Utils.format2Decimal(myDOC.TRANSFERS)).append("</b>");
            double otherTenders = (myDOC.TENDERAMOUNT1 + myDOC.TENDERAMOUNT2 + myDOC.TENDERAMOUNT3 + myDOC.TENDERAMOUNT4);
            if(otherTenders>0) sb.append("<br>Tendered Other: <b>").append(Utils.format2Decimal(otherTenders)).append("</b>");

            Textview_main_text.setText(Utils.fromHtml(sb.toString()));
            Textview_main_text.setVisibility(View.VISIBLE);

            txtTo.setText(mySysBranch.BRTel);
            txtMessage.setText("Please find attached document.");
            // Send does not check the fields. The recipient and message are taken as they are.
            btnSend.setOnClickListener(view -> {
                String StrTo = Objects.requireNonNull(txtTo.getText()).toString();
                String StrMEssage = Objects.requireNonNull(txtMessage.getText()).toString();
                // RxJava: Send document in background
                curActivity.dlg.StatusFullView(true, "Sending...");
                Observable
                        .fromCallable(() -> {
                            @androidx.annotation.NonNull SparseArray<String> map = new SparseArray<>();
                            try {
                                // Refusals return E-0006 with a message, in order: no profile, no
                                // chat account, then too little balance.
                                if(GENESIS.CurrentProfile==null){
                                    map.put(0, "E-0006");
                                    map.put(1, "Sorry, App is Not Registered!");
                                    return map;
                                }
                                genChatPrepaid myACCOUNT = GenChatUtil.getAccount();
                                if(myACCOUNT==null || myACCOUNT.ACCOUNT.isEmpty()){
                                    map.put(0, "E-0006");
                                    map.put(1, "Sorry, genChat Account not found!");
                                    return map;
                                }else{
                                    // The balance must cover two message rates. Example: at a rate
                                    // of 0.50, a balance of 0.90 leaves 0.40, which is below the
                                    // rate and refused, while 1.00 leaves exactly 0.50 and is
                                    // allowed.
                                    if(myACCOUNT.BALANCE - myACCOUNT.CHAT_RATE< myACCOUNT.CHAT_RATE){
                                        map.put(0, "E-0006");
                                        map.put(1, "Sorry, insufficient funds to send WhatsApp!");
                                        return map;
                                    }
                                }

                                String File_name="CASHUP_"+myDOC.CASHUPNO+".pdf";
                                String Title="Cashup Report #"+myDOC.CASHUPNO;
                                double CashFee = DOCDB.Total_DOCHeaders_Till_Cashback_Fee(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, new String[0], new String[0]);
                                List<POSPayout> myCashbackDeposits = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBP", new HashMap<>(), "", 0, 0);
                                List<POSPayout> myDailySales = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDSR", new HashMap<>(), "", 0, 0);

                                // The PDF is written to CASHUP_<cashup>.pdf in GENESIS.PDF_DIR
                                // after removing any older file with that name.
                                final File File_Output = new File(GENESIS.PDF_DIR, File_name);
                                try {
                                    if (File_Output.exists()) File_Output.delete();
                                } catch (Exception ignored) {
                                    Log.e("GENESIS-SYSTEMS", "Error", ignored);
                                }
                                double CashBack = DOCDB.Total_DOCHeaders_Till_Cashback(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, new String[0], new String[0]);
                                //--- create a pdf
                                File myFile = ReportUtils.GenerateTill_Report(curActivity, myDB, DOCDB, STKDB, File_Output.getPath() , mySysBranch, myDOC, myCashbackDeposits, myDailySales, CashBack,CashFee);
                                // SendPrepaidPDF's own result map becomes the callback's result.
                                return GenChatUtil.SendPrepaidPDF( mySysBranch.BRName, StrTo,Title, StrMEssage,myFile);
                            } catch (Exception ex) {
                                Log.e("GENESIS-SYSTEMS", "Error", ex);
                                map.put(0, "E-0006");
                                map.put(1, UserMessage.friendly(ex));
                                map.put(2, "");
                                return map;
                            }
                        })
                        .subscribeOn(Schedulers.io()) .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(@androidx.annotation.NonNull Disposable d) {
                                disposables.add(d);
                            }
                            @Override
                            public void onNext(@androidx.annotation.NonNull SparseArray<String> result) {
                                try {
                                    curActivity.dlg.StatusFullView(false, "");
                                    callback.onActionComplete(result);
                                } catch (Exception e) {
                                    callback.onActionError(e);
                                }
                            }
                            @Override
                            public void onError(@androidx.annotation.NonNull Throwable e) {
                                callback.onActionError(e);
                            }
                            @Override
                            public void onComplete() {}
                        });
                // The dialog closes once sending starts.
                dialog_confirm.dismiss();
            });
            Textview_main_title.setText(Utils.fromHtml("WhatsApp <b>#"+myDOC.CASHUPNO+"</b>"));
            dialog_confirm.show();
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
            callback.onActionError(e);
        }
    }
    /**
     * Builds the till report text in the background and prints it on the slip printer. An empty
     * text reports "0" with "Nothing to print". Otherwise the result of PrintUtil.Print is passed
     * on unchanged.
     */
    public void PrintingTIllReport(POSTillMaster myDOC, ActionListenerCallback callback) {
        curActivity.dlg.StatusFullView(true, "Printing Till Report...");
        // RxJava: Print Till Report in background
        Observable
                .fromCallable(() -> {
                    StringBuilder MyMessage = new StringBuilder();
                    if (myDOC != null) {
                        try {
                            SysBranch mySysBranch = myDB.getSysBranch(myDOC.CO,myDOC.Branch);
                            double CashBack = DOCDB.Total_DOCHeaders_Till_Cashback(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, new String[0], new String[0]);
                            double CashFee = DOCDB.Total_DOCHeaders_Till_Cashback_Fee(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, new String[0], new String[0]);
                            List<POSPayout> myCashbackDeposits = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBP", new HashMap<>(), "", 0, 0);
                            List<POSPayout> myDailySales = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDSR", new HashMap<>(), "", 0, 0);
                            List<POSTillPickup> myTillPickups = myDB.getPOSTillPickups( myDOC.CO,myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO);
                            // Cashback totals, payouts and till pickups for the cashup feed
                            // MyTillReport. Any failure leaves the text empty and is only logged.
                            MyMessage = myPrinter.MyTillReport(myDB, DOCDB, STKDB, null, myDOC, mySysBranch,myCashbackDeposits, myDailySales, myTillPickups, CashBack,CashFee);
                        } catch (Exception ex) {
                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                        }
                    }
                    return MyMessage;
                })
                .subscribeOn(Schedulers.io()) .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<StringBuilder>() {
                    @Override
                    public void onSubscribe(@androidx.annotation.NonNull Disposable d) {
                        disposables.add(d);
                    }
                    @Override
                    public void onNext(@androidx.annotation.NonNull StringBuilder MyMessage) {
                        curActivity.dlg.StatusFullView(false, "");
                        try {
                            // An empty report counts as done rather than failed, so callers go on
                            // as after a print.
                            if (MyMessage == null || MyMessage.toString().isEmpty()) {
                                @androidx.annotation.NonNull SparseArray<String> map = new SparseArray<>();
                                map.put(0, "0");
                                map.put(1, "Nothing to print");
                                callback.onActionComplete(map);
                                return;
                            }
                            @androidx.annotation.NonNull SparseArray<String> res = PrintUtil.Print(curActivity, myPrinter, MyMessage, myDOC.TILLNO);
                            String Err_Code = Utils.Number_Map_String(res, 0);
                            if(Err_Code.equalsIgnoreCase("0")){
                                callback.onActionComplete(res);
                            }else{
                                callback.onActionComplete(res);
                            }
                        } catch (Exception e) {
                            callback.onActionError(e);
                        }
                    }
                    @Override
                    public void onError(@androidx.annotation.NonNull Throwable e) {
                        callback.onActionError(e);
                    }
                    @Override
                    public void onComplete() {}
                });
    }
    /**
     * Opens the cash drawer straight away, then prints the till check slip when system setting 988
     * is "Y". There is no callback, and problems show as toasts.
     */
    public void PrintingTIllOpen(POSTillMaster myDOC) {
        curActivity.dlg.StatusFullView(true, "Printing Till Check...");
        try {
            // The drawer opens before, and whether or not, the slip is printed.
            TILL_UTIL.OpenDrawer_ACTION(curActivity,myPrinter);
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        // RxJava: Print Till Check in background
        Observable
                .fromCallable(() -> {
                    StringBuilder MyMessage = new StringBuilder();
                    try {
                        String isPrintOut = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 988);
                        if (isPrintOut.equalsIgnoreCase("Y")) {
                            if (myDOC != null) {
                                SysBranch mySysBranch = myDB.getSysBranch(myDOC.CO,myDOC.Branch);
                                MyMessage = myPrinter.MyTillCheck(myDB, null, myDOC, mySysBranch);
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                    }
                    return MyMessage;
                })
                .subscribeOn(Schedulers.io()) .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<StringBuilder>() {
                    @Override
                    public void onSubscribe(@androidx.annotation.NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@androidx.annotation.NonNull StringBuilder MyMessage) {
                        try {
                            if (MyMessage == null || MyMessage.toString().isEmpty()) {
                                curActivity.dlg.StatusFullView(false, "");
                                return;
                            }
                            // Printing uses the till number of the till passed in. A non-"0"
                            // result toasts the message at index 1.
                            SparseArray<String> res = PrintUtil.Print(curActivity, myPrinter, MyMessage, myDOC.TILLNO);

                            String Err_Code = Utils.Number_Map_String(res, 0);
                            if (!Err_Code.equalsIgnoreCase("0")) {
                                String Err_Text = Utils.Number_Map_String(res, 1);
                                Toast.makeText(curActivity, "Whoops.." + Err_Text, Toast.LENGTH_LONG).show();
                            }
                            curActivity.dlg.StatusFullView(false, "");
                        } catch (Exception e) {
                            curActivity.dlg.StatusFullView(false, "");
                            Toast.makeText(curActivity, UserMessage.friendly(e),Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(@androidx.annotation.NonNull Throwable e) {
                        curActivity.dlg.StatusFullView(false, "");
                        Toast.makeText(curActivity, UserMessage.friendly(e),Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void onComplete() {}
                });
    }

    /**
     * Offers printing after an expense payout. With system setting 911 at "Y", the user chooses
     * Slip, Other or No. Otherwise the output options open directly. A non-"0" or empty result
     * code shows the message at index 1.
     */
    public void PromptPrintExpense(POSPayout myDOC, CRDTxan myTXAN, CRDMaster myCUST) {
        try {
            String isPrintOut = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,911);
            if(isPrintOut.equalsIgnoreCase("Y")){
                final GenesisDialog dialog_confirm = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog_confirm.setContentView(za.co.melsania.standalonetill.R.layout.dialog_query);
                TextView Textview_main_title = dialog_confirm.findViewById(za.co.melsania.standalonetill.R.id.title);
                TextView Textview_main_text = dialog_confirm.findViewById(za.co.melsania.standalonetill.R.id.message);
                ImageButton btnClose = dialog_confirm.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
                btnClose.setOnClickListener(view -> dialog_confirm.dismiss());
                Button btnYES = dialog_confirm.findViewById(za.co.melsania.standalonetill.R.id.btnYes);
                Button btnNo = dialog_confirm.findViewById(za.co.melsania.standalonetill.R.id.btnNo);
                Button btnMore = dialog_confirm.findViewById(za.co.melsania.standalonetill.R.id.btnMore);
                btnNo.setOnClickListener(view -> dialog_confirm.dismiss());
                // Slip prints the expense and any supplier payment through PrintingExpense. The
                // question closes at once, while printing goes on in the background.
                btnYES.setOnClickListener(view -> {
                    try{
                        PrintingExpense(myDOC, myTXAN, myCUST, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> map) {
                                String Err_Code = Utils.Number_Map_String(map, 0);
                                String Err_Title = Utils.Number_Map_String(map, 1);
                                if (!Err_Code.isEmpty()) {
                                    if (!Err_Code.equalsIgnoreCase("0")) {
                                        curActivity.dlg.ErrorDialog(Err_Title);
                                    }
                                }else{
                                    curActivity.dlg.ErrorDialog(Err_Title);
                                }
                            }
                            @Override
                            public void onActionError(Throwable t) {
                                if(t!=null) curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
                            }
                        });
                    }catch (Exception e){
                        Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    }
                    dialog_confirm.dismiss();
                });
                // Other opens PrintExpenseOptions for PDF, email or WhatsApp.
                btnMore.setOnClickListener(view -> {
                    try {
                        PrintExpenseOptions(myDOC, myTXAN, myCUST, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> map) {
                                String Err_Code = Utils.Number_Map_String(map, 0);
                                String Err_Title = Utils.Number_Map_String(map, 1);
                                if(!Err_Code.isEmpty()){
                                    if (!Err_Code.equalsIgnoreCase("0")) {
                                        curActivity.dlg.ErrorDialog(Err_Title);
                                    }
                                }else{
                                    curActivity.dlg.ErrorDialog(Err_Title);
                                }
                            }

                            @Override
                            public void onActionError(Throwable t) {
                                if(t!=null) curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
                            }
                        });
                    } catch (Exception e){
                        Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                    }
                    dialog_confirm.dismiss();
                });
                btnNo.setText("No");
                btnYES.setText("Slip");
                btnMore.setText("Other");
                btnMore.setVisibility(View.VISIBLE);
                btnMore.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.view_more_30),null,null);
                btnNo.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.no_print_32),null,null);
                btnYES.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.print_32),null,null);
                Textview_main_title.setText(Utils.fromHtml("Receipt"));
                Textview_main_text.setText(Utils.fromHtml("Do you want receipt <strong>Print-Out</strong>?"));
                dialog_confirm.show();
            } else {
                PrintExpenseOptions(myDOC, myTXAN, myCUST, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> map) {
                        String Err_Code = Utils.Number_Map_String(map, 0);
                        String Err_Title = Utils.Number_Map_String(map, 1);
                        if(!Err_Code.isEmpty()){
                            if (!Err_Code.equalsIgnoreCase("0")) {
                                curActivity.dlg.ErrorDialog(Err_Title);
                            }
                        }else{
                            curActivity.dlg.ErrorDialog(Err_Title);
                        }
                    }

                    @Override
                    public void onActionError(Throwable t) {
                        if(t!=null) curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
                    }
                });
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }


    /**
     * Queues an expense payout email. The dialog is prefilled with the branch email, "Expense
     * #<DocNo>" and a short body. Send stops at the first empty field and otherwise saves a PAYOUT
     * mail trigger with the expense PDF. The close button reports "X" with "Cancelled".
     */
    public void Email_Document_Expense(POSPayout dTag,  ActionListenerCallback callback) {
        try {
            SysBranch sysBranch = myDB.getSysBranch(dTag.CO, dTag.BRANCH);

            GenesisDialog dlgSend = new GenesisDialog(curActivity, Gravity.CENTER);
            dlgSend.setContentView(R.layout.dialog_send_message);
            TextView title = dlgSend.findViewById(R.id.title);
            TextView msg = dlgSend.findViewById(R.id.message);
            ImageButton close = dlgSend.findViewById(R.id.btnClose);
            close.setOnClickListener(v1 -> {
                SparseArray<String> arr = new SparseArray<>();
                arr.put(0, "X");
                arr.put(1, "Cancelled");
                callback.onActionComplete(arr);
                dlgSend.dismiss();
            });
            NoImeEditText txtTo = dlgSend.findViewById(R.id.txtTo);
            txtTo.setOnClickListener(v -> {
                try{
                    Utils.OpenFullKeyboard(curActivity, txtTo, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            String TG = Utils.Number_Map_String(results, 0);
                            String MSG = Utils.Number_Map_String(results, 1);
                            String EXTRA = Utils.Number_Map_String(results, 2);

                            if (TG.equalsIgnoreCase("0")) {
                                txtTo.setText(EXTRA);
                            } else {
                                curActivity.dlg.ErrorDialog(MSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                }
                catch (Exception ex){
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }
            });
            NoImeEditText txtSubject = dlgSend.findViewById(R.id.txtSubject);
            TextInputLayout vwSubject = dlgSend.findViewById(R.id.vwSubject);
            txtSubject.setOnClickListener(v -> {
                try{
                    Utils.OpenFullKeyboard(curActivity, txtSubject, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            String TG = Utils.Number_Map_String(results, 0);
                            String MSG = Utils.Number_Map_String(results, 1);
                            String EXTRA = Utils.Number_Map_String(results, 2);

                            if (TG.equalsIgnoreCase("0")) {
                                txtSubject.setText(EXTRA);
                            } else {
                                curActivity.dlg.ErrorDialog(MSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                }
                catch (Exception ex){
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }
            });
            NoImeEditText txtMessage = dlgSend.findViewById(R.id.txtMessage);
            txtMessage.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            String TG = Utils.Number_Map_String(results, 0);
                            String MSG = Utils.Number_Map_String(results, 1);
                            String EXTRA = Utils.Number_Map_String(results, 2);

                            if (TG.equalsIgnoreCase("0")) {
                                txtMessage.setText(EXTRA);
                            } else {
                                curActivity.dlg.ErrorDialog(MSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }
            });
            Button btnSend = dlgSend.findViewById(R.id.button);

            vwSubject.setVisibility(View.VISIBLE);

            // The summary always shows the payout code and amount. Details, reference and cashup
            // number appear only when present.
            StringBuilder desc = new StringBuilder();
            desc.append("Payout Code: <b>").append(dTag.PAYOUTCODE).append("</b><br>");
            if (!dTag.DETAILS.isEmpty()){
                desc.append("Details: <b>").append(dTag.DETAILS).append("</b><br>");
            }
            if (!dTag.REFERENCE.isEmpty()){
                desc.append("Reference: <b>").append(dTag.REFERENCE).append("</b><br>");
            }
            if (dTag.CASHUPNO > 0){
                desc.append("Cash-Up No.: <b>").append(dTag.CASHUPNO).append("</b><br>");
            }
            desc.append("<br>Amount: <b>").append(Utils.format2Decimal(dTag.AMOUNT)).append("</b>");
            msg.setText(Utils.fromHtml(desc.toString()));
            msg.setVisibility(View.VISIBLE);

            txtTo.setText(sysBranch.BREmail);
            txtSubject.setText("Expense #" + dTag.DocNo);
            txtMessage.setText("Please find attached document.");
            btnSend.setOnClickListener( v -> {
                String TO = Objects.requireNonNull(txtTo.getText()).toString();
                String MSG = Objects.requireNonNull(txtMessage.getText()).toString();
                String SUBJ = Objects.requireNonNull(txtSubject.getText()).toString();

                if (TO.isEmpty()){
                    txtTo.setError("Please enter to address(s)");
                    return;
                }
                if (SUBJ.isEmpty()){
                    txtSubject.setError("Please enter subject");
                    return;
                }
                if (MSG.isEmpty()){
                    txtMessage.setError("Please enter message body");
                    return;
                }

                curActivity.dlg.StatusFullView(true, "Generating file(s)...");
                Observable.fromCallable(() -> {
                    SparseArray<String> results = new SparseArray<>();
                    try {

                        /************** MAIL TASK *****************/
                        MailTrigger mt = new MailTrigger();
                        mt.CO = dTag.CO;
                        mt.BRANCH = dTag.BRANCH;
                        mt.TASK_ACTION = "";
                        mt.TRIES = 0;
                        mt.TASK = "PAYOUT";
                        mt.MAIL_TO = TO;
                        mt.MAIL_BODY = MSG;
                        mt.MAIL_SUBJECT = SUBJ;
                        // DOCNO holds the payout's cashup number, and ACCOUNT its till number.
                        mt.DOCNO = String.valueOf(dTag.CASHUPNO);
                        mt.REQ_DATE = GENESIS.dateFormat.format(new Date());
                        mt.REQ_TIME = GENESIS.timeFormat.format(new Date());
                        mt.REQ_USER = GENESIS.CURRENT_USERCODE;
                        mt.STATUS = "0";
                        mt.STOCKCODE = "";
                        mt.LINKCODE = "";
                        mt.ACCOUNT = dTag.TILLNO;

                        // The till row is read for the payout's own cashup, so the PDF shows that
                        // cashup's till details.
                        POSTillMaster tm = myDB.getPOSTillMaster(dTag.CO, dTag.BRANCH, dTag.TILLNO, dTag.CASHUPNO);

                        // Example: type "X1" with document 100 gives EXPENSE_X1_100.pdf in
                        // GENESIS.PDF_DIR.
                        String pName = "EXPENSE_" + dTag.TXTP + "_" + dTag.DocNo + ".pdf";
                        File pFile = new File(GENESIS.PDF_DIR, pName);
                        try{
                            if (pFile.exists()){
                                pFile.delete();
                            }
                        }
                        catch (Exception ex){
                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                        }
                        File outF = PrintUtil.GenerateExpense_PDF(curActivity, sysBranch, pFile.getPath(), tm, dTag);
                        if (outF != null){mt.PARAM_1 = outF.getAbsolutePath();}

                        if (myDB.updateMailTrigger(mt)){
                            results.put(0, "0");
                            results.put(1, "Mail Trigger Saved");
                        }
                        else {
                            results.put(0, "X");
                            results.put(1, "Failed to create Mail trigger");
                        }
                    } catch (Exception ex) {
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                        results.put(0, "X");
                        results.put(1, UserMessage.friendly(ex));
                    }
                    return results;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {disposables.add(d);}

                            @Override
                            public void onNext(@NonNull SparseArray<String> results) {
                                curActivity.dlg.StatusFullView(false, "");
                                try {
                                    // Mail work is registered whenever a result arrives, even when
                                    // saving the trigger failed.
                                    Utils.RegisterMailWork(curActivity, "MAIL_SERVER_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                                    callback.onActionComplete(results);
                                } catch (Exception e) {
                                    callback.onActionError(e);
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {callback.onActionError(e);}

                            @Override
                            public void onComplete() {}
                        });

                dlgSend.dismiss();
            });

            title.setText(Utils.fromHtml("eMail <b>#" + dTag.CASHUPNO + "</b>"));

            dlgSend.show();

        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
            callback.onActionError(ex);
        }
    }

    /**
     * Sends the expense PDF over WhatsApp, using the same prepaid account checks as the till
     * report. The branch phone number and a short message are prefilled. The PDF is named by
     * payout type and document number. The close button reports "X" with "Cancelled".
     */
    public void WhatsApp_Document_Expense(POSPayout dTag,  ActionListenerCallback callback) {
        try {
            SysBranch sysBranch = myDB.getSysBranch(dTag.CO, dTag.BRANCH);

            GenesisDialog dlgSend = new GenesisDialog(curActivity, Gravity.CENTER);
            dlgSend.setContentView(R.layout.dialog_send_message);
            TextView title = dlgSend.findViewById(R.id.title);
            TextView msg = dlgSend.findViewById(R.id.message);
            ImageButton close = dlgSend.findViewById(R.id.btnClose);
            close.setOnClickListener(v1 -> {
                SparseArray<String> arr = new SparseArray<>();
                arr.put(0, "X");
                arr.put(1, "Cancelled");
                callback.onActionComplete(arr);
                dlgSend.dismiss();
            });
            NoImeEditText txtTo = dlgSend.findViewById(R.id.txtTo);
            txtTo.setOnClickListener(v -> {
                try{
                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            String TG = Utils.Number_Map_String(results, 0);
                            String MSG = Utils.Number_Map_String(results, 1);
                            String EXTRA = Utils.Number_Map_String(results, 2);

                            if (TG.equalsIgnoreCase("0")) {
                                txtTo.setText(EXTRA);
                            } else {
                                curActivity.dlg.ErrorDialog(MSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                }
                catch (Exception ex){
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }
            });
            NoImeEditText txtMessage = dlgSend.findViewById(R.id.txtMessage);
            txtMessage.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            String TG = Utils.Number_Map_String(results, 0);
                            String MSG = Utils.Number_Map_String(results, 1);
                            String EXTRA = Utils.Number_Map_String(results, 2);

                            if (TG.equalsIgnoreCase("0")) {
                                txtMessage.setText(EXTRA);
                            } else {
                                curActivity.dlg.ErrorDialog(MSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }
            });
            Button btnSend = dlgSend.findViewById(R.id.button);

            StringBuilder desc = new StringBuilder();
            desc.append("Payout Code: <b>").append(dTag.PAYOUTCODE).append("</b><br>");
            if (!dTag.DETAILS.isEmpty()){
                desc.append("Details: <b>").append(dTag.DETAILS).append("</b><br>");
            }
            if (!dTag.REFERENCE.isEmpty()){
                desc.append("Reference: <b>").append(dTag.REFERENCE).append("</b><br>");
            }
            if (dTag.CASHUPNO > 0){
                desc.append("Cash-Up No.: <b>").append(dTag.CASHUPNO).append("</b><br>");
            }
            desc.append("<br>Amount: <b>").append(Utils.format2Decimal(dTag.AMOUNT)).append("</b>");
            msg.setText(Utils.fromHtml(desc.toString()));
            msg.setVisibility(View.VISIBLE);

            txtTo.setText(sysBranch.BRTel);
            txtMessage.setText("Please find attached document.");
            btnSend.setOnClickListener( v -> {
                String TO = Objects.requireNonNull(txtTo.getText()).toString();
                String MSG = Objects.requireNonNull(txtMessage.getText()).toString();

                curActivity.dlg.StatusFullView(true, "Sending...");
                Observable.fromCallable(() -> {
                    SparseArray<String> results = new SparseArray<>();
                    try {
                        if (GENESIS.CurrentProfile == null){
                            results.put(0, "E-0006");
                            results.put(1, "Sorry, App is Not Registered!");
                            return results;
                        }
                        genChatPrepaid oChat = GenChatUtil.getAccount();
                        if (oChat == null || oChat.ACCOUNT.isEmpty()){
                            results.put(0, "E-0006");
                            results.put(1, "Sorry, genChat Account not found!");
                            return results;
                        }
                        // Same rule as for the till report: the balance must cover two message
                        // rates.
                        if ((oChat.BALANCE - oChat.CHAT_RATE) < oChat.CHAT_RATE){
                            results.put(0, "E-0006");
                            results.put(1, "Sorry, insufficient funds to send WhatsApp!");
                            return results;
                        }
                        POSTillMaster tm = myDB.getPOSTillMaster(dTag.CO, dTag.BRANCH, dTag.TILLNO, dTag.CASHUPNO);
                        // The file title sent with the PDF is "Expense #" followed by the document
                        // number.
                        String FILENAME = "Expense #" + dTag.DocNo;
                        String pName = "EXPENSE_" + dTag.TXTP + "_" + dTag.DocNo + ".pdf";
                        File pFile = new File(GENESIS.PDF_DIR, pName);
                        try{
                            if (pFile.exists()){
                                pFile.delete();
                            }
                        }
                        catch (Exception ex){
                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                        }
                        File outF = PrintUtil.GenerateExpense_PDF(curActivity, sysBranch, pFile.getPath(), tm, dTag);
                        results = GenChatUtil.SendPrepaidPDF(sysBranch.BRName, TO, FILENAME, MSG, outF);
                    } catch (Exception ex) {
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                        results.put(0, "E-0006");
                        results.put(1, UserMessage.friendly(ex));
                        results.put(2, "");
                    }
                    return results;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {disposables.add(d);}

                            @Override
                            public void onNext(@NonNull SparseArray<String> results) {
                                try {
                                    curActivity.dlg.StatusFullView(false, "");
                                    callback.onActionComplete(results);
                                } catch (Exception e) {
                                    callback.onActionError(e);
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {callback.onActionError(e);}

                            @Override
                            public void onComplete() {}
                        });
                // The dialog closes once sending starts.
                dlgSend.dismiss();
            });

            title.setText(Utils.fromHtml("WhatsApp <b>#" + dTag.TXTP  + "/" + dTag.DocNo + "</b>"));

            dlgSend.show();
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
            callback.onActionError(ex);
        }
    }


    // ===========================
    // DATABASE AND UTILS
    // ===========================

    // ===========================
    // COMMONS
    // ===========================

    public void RefreshWindow() {

    }

    /**
     * Empty in this class. The till prompts call it when their dialog closes without a valid
     * choice.
     */
    public void Out() {
    }

    /**
     * Empty in this class; ProcessArgs calls it after handling an action.
     */
    public void DisplayNoti() {
    }

    /**
     * Output choices for an expense payout: Slip, PDF, eMail and WhatsApp. eMail is shown only
     * when company parameter 58 is set, and WhatsApp only when system parameter 197 is "Y". Each
     * button is null-checked before use. The close button dismisses without calling the callback.
     */
    public void PrintExpenseOptions(POSPayout curExpense, CRDTxan curTxan,
                                    CRDMaster curMaster, ActionListenerCallback callback) {
        try {
            //-------------------------------
            // close if currently open
            if (dialog_print_option != null && dialog_print_option.isShowing()) {
                dialog_print_option.dismiss();
            }
            // create new print option dialog
            dialog_print_option = new GenesisDialog(this.curActivity, Gravity.CENTER);
            dialog_print_option.setContentView(R.layout.dlg_profile_tasks); // sub menu
            //---------------------------------------
            //  HEADER
            //---------------------------------------
            TextView lblHeader = dialog_print_option.findViewById(R.id.title);
            ImageButton btnClose = dialog_print_option.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(view -> dialog_print_option.dismiss());
            //------------------------------
            Button btnPrint = dialog_print_option.findViewById(R.id.btn1);
            Button btnPDF = dialog_print_option.findViewById(R.id.btn2);
            Button btnMail = dialog_print_option.findViewById(R.id.btn3);
            Button btnWhatsApp = dialog_print_option.findViewById(R.id.btn4);
            //------------------------------
            if (btnPrint != null) {
                btnPrint.setVisibility(View.VISIBLE);
                btnPrint.setText(Utils.fromHtml("Slip"));
            }
            if (btnPDF != null) {
                btnPDF.setVisibility(View.VISIBLE);
                btnPDF.setText(Utils.fromHtml("PDF"));
            }
            if (btnMail != null) {
                btnMail.setVisibility(Utils.Number_Map_String(GENESIS.CO_Param, 58).isEmpty() ? View.GONE : View.VISIBLE);
                btnMail.setText(Utils.fromHtml("eMail"));
            }
            if (btnWhatsApp != null) {
                btnWhatsApp.setVisibility(Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
                btnWhatsApp.setText(Utils.fromHtml("Whatsapp"));
            }
            //---------------------------
            if (btnPrint != null) {
                btnPrint.setCompoundDrawablesWithIntrinsicBounds(null,
                        Utils.getDrawable(curActivity, R.drawable.print_50), null, null);
            }
            if (btnPDF != null) {
                btnPDF.setCompoundDrawablesWithIntrinsicBounds(null,
                        Utils.getDrawable(curActivity, R.drawable.pdf_50), null, null);
            }
            if (btnMail != null) {
                btnMail.setCompoundDrawablesWithIntrinsicBounds(null,
                        Utils.getDrawable(curActivity, R.drawable.mail_50), null, null);
            }
            if (btnWhatsApp != null) {
                btnWhatsApp.setCompoundDrawablesWithIntrinsicBounds(null,
                        Utils.getDrawable(curActivity, R.drawable.whatsapp_50), null, null);
            }
            //--------------------------------------
            if (btnPrint != null) {
                // Slip prints through PrintingExpense, and the options dialog closes right after
                // printing starts.
                btnPrint.setOnClickListener(view -> {
                    PrintingExpense(curExpense, curTxan, curMaster, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            callback.onActionComplete(result);
                        }

                        @Override
                        public void onActionError(Throwable error) {
                            callback.onActionError(error);
                        }
                    });
                    dialog_print_option.dismiss();
                });
            }
            if (btnPDF != null) {
                // PDF keeps the options open. It uses the curBranch field and the till's current
                // row for the expense, and opens the file when one is generated.
                btnPDF.setOnClickListener(view -> {
                    this.curActivity.dlg.StatusFullView(true, "Generating file...");
                    Observable.fromCallable(() -> {
                        try {
                            POSTillMaster curTill = myDB.getPOSTillMaster(curExpense.CO, curExpense.BRANCH, curExpense.TILLNO);
                            return PrintUtil.GenerateExpense_PDF(curActivity, curBranch, "", curTill, curExpense);
                        } catch (Exception e) {
                            Log.e("GENESIS-SYSTEMS", "Error", e);
                            // A null here goes to onError through RxJava's null rule, which hides
                            // the busy view and reports the failure.
                            return null;
                        }
                    })
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull File file) {
                                curActivity.dlg.StatusFullView(false, "");
                                if (file != null) {
                                    try {
                                        Utils.OpenPDF(curActivity, file);
                                    } catch (Exception e) {
                                        dlg.ErrorDialog(UserMessage.friendly(e));
                                    }
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                curActivity.dlg.StatusFullView(false, "");
                                dlg.ErrorDialog("Failed to generate file");
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                });
            }
            //--------------------------------------
            if (btnMail != null) {
                // eMail and WhatsApp close the options and pass their compose dialog's result
                // straight to the callback.
                btnMail.setOnClickListener(view -> {
                    dialog_print_option.dismiss();
                    Email_Document_Expense(curExpense, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            callback.onActionComplete(result);
                        }

                        @Override
                        public void onActionError(Throwable error) {
                            callback.onActionError(error);
                        }
                    });
                });
            }//---------------------------------------
            if (btnWhatsApp != null) {
                btnWhatsApp.setOnClickListener(view -> {
                    dialog_print_option.dismiss();
                    WhatsApp_Document_Expense(curExpense, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            callback.onActionComplete(result);
                        }

                        @Override
                        public void onActionError(Throwable error) {
                            callback.onActionError(error);
                        }
                    });
                });
            }
            //-------------------------------
            lblHeader.setText(Utils.fromHtml("Print <b>#" + curExpense.TXTP + "/" + curExpense.DocNo + "</b>"));
            dialog_print_option.show();
        } catch (Exception ex) {
            callback.onActionError(ex);
        }
    }

    /**
     * Cleans up before the activity is destroyed. Slips are cleared and every dialog slot still
     * showing is dismissed. disposables.dispose drops pending background results, and any later
     * add is disposed at once. unregisterReceiver throws IllegalArgumentException when the
     * receiver was never registered, which is ignored.
     */
    @Override
    protected void onDestroy() {
        mySlips.clear();
        dismissDialog(dialog_main);
        dismissDialog(dialog_browser);
        dismissDialog(dialog_view_doc);
        dismissDialog(dialog_query);
        dismissDialog(dialog_out);
        dismissDialog(dialog_print_option);
        dismissDialog(dialog_menu);
        dismissDialog(dialog_sub_menu);
        dismissDialog(dialog_new);
        //------------------------------------
        disposables.dispose();
        try {
            unregisterReceiver(networkStatusReceiver);
        } catch (Exception ignore) {
        }
        super.onDestroy();
    }

    /**
     * Dismisses only a dialog that is showing and ignores a failed dismiss, so cleanup carries on
     * with the next slot.
     */
    private static void dismissDialog(GenesisDialog d) {
        if (d != null && d.isShowing()) {
            try {
                d.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Prints an expense payout slip, and a supplier payment slip when both extra records are
     * given. The drawer opens first. The slips are built in the background into mySlips and then
     * sent through PrintLoop. The callback gets PrintLoop's result when building returned "0", and
     * the build error otherwise.
     */
    public void PrintingExpense(POSPayout curExpense0, CRDTxan curTxan0, CRDMaster curMaster0, ActionListenerCallback callback) {
        curActivity.dlg.StatusFullView(true, "Printing The Slip...");
        try {
            TILL_UTIL.OpenDrawer_ACTION(curActivity, myPrinter); // open drawer
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        // Clearing first keeps slips from an earlier print out of this job.
        mySlips.clear();
        Observable.fromCallable(() -> {
            SparseArray<String> out = new SparseArray<>();
            try {
                if (curExpense0 != null) {
                    SysBranch curBranch0 = myDB.getSysBranch(curExpense0.CO, curExpense0.BRANCH);
                    POSTillMaster curTill = myDB.getPOSTillMaster(curExpense0.CO, curExpense0.BRANCH, curExpense0.TILLNO, curExpense0.CASHUPNO);
                    //----------- SLIPS
                    for (int i = 0; i < 2; i++) {
                        String docNo = "";
                        // PRINT SLIPS
                        StringBuilder slipBody = PrintUtil.Expense_Slip(null, docNo, curBranch0, curTill, curExpense0);
                        mySlips.put(curExpense0.TXTP + curExpense0.DocNo + "_" + i, slipBody);
                        //--------- PRINT SUPP PAYMENT
                        if (curTxan0 != null && curMaster0 != null) {
                            StringBuilder supPayment = PrintUtil.CRDPayment_Slip(null, "N", curBranch0, curTxan0, curMaster0);
                            mySlips.put("SUP_" + curTxan0.TxTp + curTxan0.TxNo + curTxan0.DocNo + "_" + i, supPayment);
                        }
                    }
                }
                // UPDATE CALLBACK RESPONSE
                out.put(0, "0");
                out.put(1, "Ready");
            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS", "Error", e);
                out.put(0, "E-PRINT");
                out.put(1, "Exception: " + e.getMessage());
            }
            return out;
        })
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<SparseArray<String>>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(@NonNull SparseArray<String> result) {
                    curActivity.dlg.StatusFullView(false, "");
                    try {
                        PrintLoop(new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result1) {
                                // PrintLoop runs whatever building returned, and only the result
                                // passed on depends on the build status.
                                callback.onActionComplete(Utils.Number_Map_String(result, 0).equalsIgnoreCase("0") ? result1 : result);
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                callback.onActionError(error);
                            }
                        });
                    } catch (Exception ex) {
                        callback.onActionError(ex);
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    callback.onActionError(e);
                }

                @Override
                public void onComplete() {
                }
            });
    }

    /**
     * Turns every entry in mySlips into a print job for the slip printer's device code and sends
     * them together through PrintUtil.PrintJobs. The printer is created on first use. The print
     * result goes to onActionComplete whatever its status, and exceptions go to onActionError.
     */
    public void PrintLoop(ActionListenerCallback callback) {
        try {
            if (myPrinter == null) {
                myPrinter = new MyPrinter(this.curActivity);
            }
            // ---------------------------
            List<MyPrintJob> jobs = new ArrayList<>();
            // Each job keeps its slip key as JOB_ID, so the copies and payment slips stay separate
            // jobs.
            for (Map.Entry<String, StringBuilder> entry : mySlips.entrySet()) {
                MyPrintJob printJob = new MyPrintJob();
                printJob.JOB_ID = entry.getKey();
                printJob.PRINT_BODY = entry.getValue().toString();
                printJob.PRINTER_CODE = myPrinter.SLIP_PRINTER.DEVICE_CODE;
                jobs.add(printJob);
            }
            SparseArray<String> out = PrintUtil.PrintJobs(curActivity, myDB, jobs);
            // ---------------------------
            if (Utils.Number_Map_String(out, 0).equalsIgnoreCase("0")) {
                callback.onActionComplete(out);
            } else {
                callback.onActionComplete(out);
            }
        } catch (Exception ex) {
            callback.onActionError(ex);
        }
    }

    /**
     * Prints one sale slip for a document. With system setting 956 at "Y", a small logo is fetched
     * from the server using the client, company and branch of the current profile. The slip is
     * built in the background and printed through PrintLoop only when building returned "0";
     * otherwise the build result is passed on.
     */
    public void PrintingSale(DOCHeader curDOC0, ActionListenerCallback callback) {
        if (myPrinter == null) {
            myPrinter = new MyPrinter(this.curActivity);
        }
        curActivity.dlg.StatusFullView(true, "Printing The Slip...");
        mySlips.clear();
        Observable.fromCallable(() -> {
            SparseArray<String> result = new SparseArray<>();
            try {
                // A logo that fails to load is logged and the slip prints without it.
                Bitmap posLogo = null;
                try {
                    if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y")) {
                        // ADD LOGO
                        String imageURL = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/IMAGESMALL?h=100";
                        imageURL = imageURL + "&client=" + GENESIS.CurrentProfile.ServerCode +
                            "&co=" + GENESIS.CurrentProfile.CO +
                            "&branch=" + GENESIS.CurrentProfile.BRANCH;
                        posLogo = Utils.getBitmapFromURL(imageURL);
                    }
                } catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }
                //------------------------------
                if (curDOC0 != null) {
                    // The branch comes from the document's SourceBranch, and the till from its own
                    // branch and till number.
                    SysBranch curBranch = myDB.getSysBranch(curDOC0.CO, curDOC0.SourceBranch);
                    POSTillMaster curTill = myDB.getPOSTillMaster(curDOC0.CO, curDOC0.BRANCH, curDOC0.TillNo);
                    List<DOCDetails> curDetails = DOCDB.getDOCDetails(curDOC0.CO, curDOC0.BRANCH, curDOC0.TXTP, curDOC0.DocNo);
                    // PRINT SLIPS
                    StringBuilder slipBody = PrintUtil.Sale_Slip(myDB, ACCDB, STKDB, posLogo, "Y", curDOC0, curDetails, curTill, curBranch, null, null, myPrinter.SLIP_PRINTER.COM_TYPE);
                    mySlips.put(curDOC0.TXTP + curDOC0.DocNo + "_0", slipBody);
                }
                // UPDATE CALLBACK RESPONSE
                result.put(0, "0");
                result.put(1, "Ready");
            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS", "Error", e);
                result.put(0, "E-PRINT");
                result.put(1, "Exception: " + e.getMessage());
            }
            return result;
        })
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<SparseArray<String>>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(@NonNull SparseArray<String> result) {
                    curActivity.dlg.StatusFullView(false, "");
                    //---------------------------------
                    try {
                        // Only a "0" build prints; a failed build skips PrintLoop and hands its
                        // error result to the callback.
                        if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                            PrintLoop(new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    callback.onActionComplete(result);
                                }

                                @Override
                                public void onActionError(Throwable error) {
                                    callback.onActionError(error);
                                }
                            });
                        } else {
                            // failed to prepare printing
                            callback.onActionComplete(result);
                        }
                    } catch (Exception ex) {
                        callback.onActionError(ex);
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    callback.onActionError(e);
                }

                @Override
                public void onComplete() {
                }
            });
    }
}
