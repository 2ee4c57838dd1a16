package za.co.melsania.standalonetill.views.widgets;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.AppNote;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.LoaderActivity;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.LockActivity;
import za.co.melsania.standalonetill.views.OpenTillActivity;

/**
 * Base activity that keeps the session, database handles and current till state. It dispatches
 * incoming intent actions (orders, GRVs, app updates, broadcasts) and then checks the till status.
 */
public class GlobalActivity extends MyAppActivity {

    public LOCAL_SESSION session;
    public hubDB myDB;
    public documentDB DOCDB;
    public MyAppActivity curActivity;
    public SysUserGroup curUserGroup;
    public String TILL_USER;
    public POSTillMaster curPOSTill;
    /**
     * While true, ProcessArgs skips the till status check.
     */
    public boolean on_cashup = false;
    protected final CompositeDisposable disposables = new CompositeDisposable();
    protected final ActivityResultLauncher<Intent> launchGActivity;

    public void ProcessArgs(Intent intent) {
        try {
            // Defaults to this activity so toasts, dialogs and launched intents always have a
            // context.
            if (curActivity == null) {
                curActivity = this;
            }
            Log.d("GLOBAL_ACTIVITY", "[ProcessArgs]");
            // Without a current profile nothing else runs: no action handling, no notifications
            // and no till check.
            if (GENESIS.CurrentProfile == null) {
                Log.e("GLOBAL_ACTIVITY", "Profile is Offline");
                return;
            }
            // The page reloads for every call that has an active profile, before any intent action
            // is handled, including when the intent is null.
            ReloadPage();
            if (intent != null) {
                String action = intent.getStringExtra("ACTION");
                if (action != null) {
                switch (action) {
                    case "ORDERS":
                    case "ORDER":
                        String TXNTYPE = intent.getStringExtra("TXTP");
                        String DOCNO = intent.getStringExtra("DOCNO");
                        ViewOrder(TXNTYPE, DOCNO);
                        Log.i("FCM SERVICE", "DOCNO:" + TXNTYPE + " - " + DOCNO);
                        break;
                    case "PARKGRV":
                        String TXNTYPE1 = intent.getStringExtra("TXTP");
                        String DOCNO1 = intent.getStringExtra("DOCNO");
                        ViewGRV(TXNTYPE1, DOCNO1);
                        Log.i("FCM SERVICE", "DOCNO:" + TXNTYPE1 + " - " + DOCNO1);
                        break;
                    case "APPUPDATE":
                        String version = intent.getStringExtra("PARAM1");
                        String auto_download = intent.getStringExtra("PARAM2");
                        try {
                            String url;
                            // If either of these settings is "Y", the break leaves the whole
                            // switch, so no update check runs, but DisplayNoti and the till status
                            // check below still do.
                            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 100).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 891).equalsIgnoreCase("Y")) {
                                break;
                            }
                            // A non-empty PARAM1 is compared locally; an empty one makes the
                            // server version check below run instead. A missing PARAM1 or PARAM2
                            // throws and is shown through the catch below as an error dialog.
                            if (!Objects.requireNonNull(version).isEmpty()) {
                                // Versions are compared as integers after dropping the dots, so
                                // "2.10.3" becomes 2103 and "2.9.9" becomes 299, and 2103 > 299
                                // counts as newer.
                                int App_Version = Utils.String2Int(Objects.requireNonNull(version).replaceAll("\\.", ""));
                                int CurrApp_Version = Utils.String2Int(GENESIS.APP_VERSION.replaceAll("\\.", ""));
                                // Notes are loaded before the comparison, so they are fetched even
                                // when the app is already up to date.
                                List<AppNote> notes = myDB.getAppNotes_Force(GENESIS.CURRENT_APPID, version, "0");
                                if (App_Version <= CurrApp_Version) {
                                    Toast.makeText(curActivity, "You Are Up To Date!", Toast.LENGTH_LONG).show();
                                    break;
                                }
                                url = "https://api.vendor.example/V2/Local-Image/" + GENESIS.CURRENT_APPID + "/APPAPK/" + GENESIS.CURRENT_APPID + "/" + version;
                                // Setting 101 is written with the new version before the download
                                // or dialog starts, so it is recorded even if the user closes the
                                // dialog.
                                myDB.updateAppParam("SYS", "SYS", 101, version);
                                if (Objects.requireNonNull(auto_download).equalsIgnoreCase("Y")) {
                                    GENESIS.DownloadApp(true, curActivity, GENESIS.CURRENT_APPID, url, launchGActivity);
                                } else {
                                    // The version is HTML-encoded because the message is rendered
                                    // as HTML.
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
                                // The version lookup runs on the IO scheduler and the result is
                                // handled on the main thread, so the toast and dialog are created
                                // on the UI thread.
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
                                            // A server reply without a version, or one that
                                            // converts to 0, ends the check silently, with no
                                            // toast or dialog.
                                            if (version.isEmpty()) {
                                                return;
                                            }
                                            String file_Id = Utils.Number_Map_String(String_Map, 3);
                                            int App_Version = Utils.String2Int(version.replaceAll("\\.", ""));

                                            if (App_Version == 0) {
                                                return;
                                            }

                                            int CurrApp_Version = Utils.String2Int(GENESIS.APP_VERSION.replaceAll("\\.", ""));
                                            List<AppNote> notes_list = myDB.getAppNotes_Force(GENESIS.CURRENT_APPID, version, "0");
                                            // When no notes are stored for this version, the
                                            // server's notes are added as a single in-memory note
                                            // so the dialog can still show them.
                                            if (notes_list.isEmpty() && !notes.isEmpty()) {
                                                AppNote Note = new AppNote();
                                                Note.APPID = GENESIS.CURRENT_APPID;
                                                Note.VERSION = version;
                                                Note.NOTES = notes;
                                                notes_list.add(Note);
                                            }

                                            if (App_Version > CurrApp_Version) {
                                                myDB.updateAppParam("SYS", "SYS", 101, version);
                                                // auto_download comes from the intent; if it is
                                                // missing, the exception is caught below and only
                                                // logged.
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
                                            Log.e("Scan-Test", Objects.requireNonNull(e.getMessage()));
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                        Log.e("Scan-Test", Objects.requireNonNull(e.getMessage()));
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                        break;
                    case "INFO":
                        String Title = intent.getStringExtra("TITLE");
                        String Message = intent.getStringExtra("BODY");
                        String USERCODE = intent.getStringExtra("USERCODE");
                        String DEVICE_NAME = intent.getStringExtra("DEVICE_NAME");
                        // An empty title falls back to "Broadcast"; an empty body shows no dialog
                        // at all.
                        if (Objects.requireNonNull(Title).isEmpty()) {
                            Title = "Broadcast";
                        }
                        if (!Objects.requireNonNull(Message).isEmpty()) {
                            // Sender details are appended only when USERCODE is non-empty. The
                            // name lookup uses the current profile's company and branch, and the
                            // raw code is used if no name is found.
                            if (!Objects.requireNonNull(USERCODE).isEmpty()) {
                                SysUser sysUser = myDB.getSysUser(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, USERCODE);
                                if (sysUser != null && sysUser.USERNAME != null && !sysUser.USERNAME.isEmpty()) {
                                    Message += "<br/><br/>from <b>" + TextUtils.htmlEncode(sysUser.USERNAME) + "[" + TextUtils.htmlEncode(USERCODE) + "]</b>";
                                } else {
                                    Message += "<br/><br/>from <b>" + TextUtils.htmlEncode(USERCODE) + "</b>";
                                }
                                if (!Objects.requireNonNull(DEVICE_NAME).isEmpty()) {
                                    Message += " on device <b>" + TextUtils.htmlEncode(DEVICE_NAME) + "</b>";
                                }
                            }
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

                // This runs for every ACTION value, including unknown ones, once the switch has
                // finished.
                DisplayNoti();
                // The till status check runs only when an ACTION extra is present, no cash-up is
                // in progress, the session flag is not "Y", and CheckUserProfile returns false.
                if (!on_cashup && !session.NO_CASHUP_SESSION.equalsIgnoreCase("Y") && !CheckUserProfile()) {
                    // CheckTillStatus runs on the IO scheduler and its result is handled on the
                    // main thread. The subscription goes into disposables so it can be cleared
                    // with the activity.
                    disposables.add(Observable.fromCallable(() -> TILL_UTIL.CheckTillStatus(curActivity, session, curPOSTill, curUserGroup, myDB, DOCDB)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(String_Map -> {
                        if (Utils.Number_Map_String(String_Map, 0).equalsIgnoreCase("0")) {
                            String tillAction = Utils.Number_Map_String(String_Map, 0);
                            if (tillAction.isEmpty()) {
                                return;
                            }
                            if (tillAction.equalsIgnoreCase("0")) {
                                RefreshWindow();
                            } else if (tillAction.equalsIgnoreCase("X")) {
                                // Sign-out success and failure take the same path: restart
                                // LoaderActivity with the current module and app id, then finish
                                // this activity.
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
                                Intent tillIntent = new Intent(curActivity, LockActivity.class);
                                tillIntent.putExtra("POSTILL", curPOSTill);
                                tillIntent.putExtra("USERGROUP", curUserGroup);
                                tillIntent.putExtra("TILLUSER", TILL_USER);
                                launchGActivity.launch(tillIntent);
                            } else if (tillAction.equalsIgnoreCase("2")) {
                                RefreshWindow();
                                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 105).equalsIgnoreCase("Y")) {
                                    PromptToCloseOpenTill();
                                } else {
                                    curPOSTill.STATUS = "C";
                                    curPOSTill.CASHUPNO = 0L;
                                    Intent tillIntent = new Intent(curActivity, OpenTillActivity.class);
                                    tillIntent.putExtra("POSTILL", curPOSTill);
                                    tillIntent.putExtra("USERGROUP", curUserGroup);
                                    tillIntent.putExtra("TILLUSER", TILL_USER);
                                    launchGActivity.launch(tillIntent);
                                }
                            } else if (tillAction.equalsIgnoreCase("3")) {
                                RefreshWindow();
                                PromptToCloseOpenTill();
                            }

                        }

                    }, error -> Log.e("GENESIS-SYSTEMS", "Error", error)));
                }
                }
            }
        } catch (Exception e) {
            // Any exception ends up here, including a missing TITLE, BODY, USERCODE or DEVICE_NAME
            // extra on an INFO message. In that case DisplayNoti and the till status check are
            // skipped.
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }


}
