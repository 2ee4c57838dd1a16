package za.co.melsania.standalonetill.views.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.DisplayUtils;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.ui.secondarydisplays.MainDisplayActivity;

public class GlobalActivity extends MyAppActivity {

    public hubDB myDB;
    public accountDB ACCDB;
    public LOCAL_SESSION session;
    public DEBMaster curDebtor = null;
    public DEBMaster curDebtorDefault = null;
    public SysUser curUser = null;
    public SysBranch curBranch = null;
    public SysUserGroup curUserGroup = null;
    public POSTillMaster curPOSTill = null;
    public MainDisplayActivity presentation = null;
    public int CURRENT_AP;
    public MyAppActivity curActivity;
    public TextView vwNetworkStatus;
    public ObjectAnimator ani_NetworkStatus;
    public TextView lblVersion;
    public ObjectAnimator ani_Version;
    public DisplayManager displayManager;
    public DisplayManager.DisplayListener displayListener;
    protected final CompositeDisposable disposables = new CompositeDisposable();
    public String SALE_REP = "";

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
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Holding the subscription in disposables means clearing them
                                // drops a pending result before it touches the views.
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(Integer value) {
                                curActivity.dlg.StatusFullView(false, "");
                                try {
                                    try {
                                        if (ani_NetworkStatus != null) {
                                            // Only a running animation is stopped. Its listeners
                                            // are removed and the view is restored to full alpha,
                                            // so the icon is not left part-faded when it changes.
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
                                        // Network without server: accent-coloured cloud, blinking.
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
                                    if (lblVersion != null) {
                                        // The icon reflects GENESIS.MQTT_STATUS independently of
                                        // the network result. A lost MQTT link makes the version
                                        // label blink.
                                        lblVersion.setCompoundDrawablesWithIntrinsicBounds(null, null, Utils.getDrawable(curActivity, GENESIS.MQTT_STATUS ? R.drawable.mqtt_icon_20 : R.drawable.mqtt_icon_20_red), null);
                                        if (!GENESIS.MQTT_STATUS) {
                                            if (ani_Version != null) {
                                                ani_Version.start();
                                            }
                                        } else {
                                            if (ani_Version != null) {
                                                // Cancelled whether or not it is running, so a
                                                // connected MQTT state always shows the label
                                                // steady.
                                                ani_Version.cancel();
                                                ani_Version.removeAllListeners();
                                                lblVersion.setAlpha(1);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The callable turns every Exception into -1, so this handler only
                                // sees throwables that are not Exceptions.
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

    public void SetupSecondaryDisplay() {
        try {
            displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            if (displayManager != null) {
                Display[] displays = displayManager.getDisplays();
                // Every add, remove or change of a display goes to updateDisplays.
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
                // With a null handler, callbacks arrive on the looper of the calling thread.
                displayManager.registerDisplayListener(displayListener, null);
                if (myDB == null) {
                    myDB = hubDB.getInstance(curActivity);
                }
                // Only a display configured as "CUSTOMER" gets the presentation.
                Display newDisplay = DisplayUtils.getSystemDisplayOfType(myDB, displays, "CUSTOMER");
                if (newDisplay != null) {
                    if (presentation == null) {
                        presentation = new MainDisplayActivity(GlobalActivity.this, newDisplay);
                        presentation.show();
                    } else {
                        // The presentation is rebuilt only when the customer display moved to
                        // another display id. The same display keeps the existing one.
                        if (presentation.getDisplay().getDisplayId() != newDisplay.getDisplayId()) {
                            presentation.dismiss();
                            presentation = new MainDisplayActivity(GlobalActivity.this, newDisplay);
                            presentation.show();
                        }
                    }
                } else {
                    // With no customer display, any open presentation is closed and cleared so a
                    // later call creates a fresh one.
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

    public void CloseSecondaryDisplay() {
        // Separate try blocks make sure the listener is still unregistered when dismissing the
        // presentation throws.
        try {
            if (presentation != null) {
                presentation.dismiss();
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        try {
            if (displayManager != null) {
                displayManager.unregisterDisplayListener(displayListener);
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }

    public void ReloadPage() {
        try {
            // Nothing is loaded until a current profile exists, because every lookup below is
            // keyed on its company and branch.
            if (GENESIS.CurrentProfile != null) {
                if (curActivity == null) {
                    // An activity used standalone acts as its own curActivity, so the database and
                    // session lookups get a context.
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
                // Each field is loaded only while still null, so repeated calls keep values
                // already set. The user must load before the user group and till, which fall back
                // to session values when no user is found.
                if (curUser == null) {
                    curUser = myDB.getSysUser(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.USERCODE);
                }
                if (curBranch == null) {
                    curBranch = myDB.getSysBranch(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                }
                if (curUserGroup == null) {
                    if (curUser != null) {
                        curUserGroup = myDB.getSysUserGroup(GENESIS.CurrentProfile.CO, curUser.USERGROUP);
                    } else {
                        curUserGroup = myDB.getSysUserGroup(GENESIS.CurrentProfile.CO, session.USERGROUP);
                    }
                }
                if (curPOSTill == null) {
                    if (curUser != null) {
                        curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, curUser.DEFTILLNO);
                    } else {
                        curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.TILLNO);
                    }
                }
                // Recomputed on every call from today's date, so the debtor lookup always uses the
                // current period.
                CURRENT_AP = Utils.String2Int(GENESIS.APFormat.format(new Date()));
                // Reloads when either debtor field is null. Because curDebtorDefault is copied
                // from curDebtor and may itself be null, a failed lookup is retried on the next
                // call.
                if (curDebtorDefault == null || curDebtor == null) {
                    curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, session.DEFACCOUNT, CURRENT_AP, SALE_REP);
                    // A debtor with an empty Account counts as not found, so the default account
                    // from company parameter 76 is tried instead.
                    if (curDebtor == null || curDebtor.Account.isEmpty()) {
                        session.DEFACCOUNT = Utils.Number_Map_String(GENESIS.CO_Param, 76);
                        curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, session.DEFACCOUNT, CURRENT_AP, SALE_REP);
                        if (curDebtor != null) {
                            // Keeps the rule that a non-null curDebtor has a non-empty Account.
                            if (curDebtor.Account.isEmpty()) {
                                curDebtor = null;
                            }
                        }
                        // Saves the replacement account under DEFACCOUNT, even when the
                        // replacement lookup also found nothing.
                        SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                        editor.putString("DEFACCOUNT", session.DEFACCOUNT);
                        editor.apply();
                    }
                    curDebtorDefault = curDebtor;
                }
                if (GENESIS.TILL_PROFILE == null) {
                    // A shared static, so it is loaded once and reused by every activity.
                    GENESIS.TILL_PROFILE = myDB.getSysTillReg_Me(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                }
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }

}
