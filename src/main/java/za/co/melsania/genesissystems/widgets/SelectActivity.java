/*
 * Shared base for screens that show network status, drive a customer-facing second display, and
 * return a fixed result on exit. Network state arrives two ways. Broadcast intents go to
 * networkStatusReceiver, and IniStatus and NetStatus poll on an IO thread, then apply the result
 * on the main thread. Both paths map the state to the same three cloud icons: error, plain and ok.
 * SetupSecondaryDisplay shows a presentation on a chosen display and calls updateDisplays whenever
 * displays change, and CloseSecondaryDisplay reverses it. Callbacks dereference curActivity, so it
 * must be set before any of these methods run.
 */
package za.co.melsania.genesissystems.widgets;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.DisplayUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.views.ui.secondarydisplay.SubDisplayActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

public class SelectActivity extends MyAppActivity {
    public final boolean activate_secondary_screen = true;
    /**
     * Activity whose dlg, lcd, resources and result are used by the status, display and exit
     * methods.
     */
    public MyAppActivity curActivity;
    public LinearLayout vwPager;
    public View EmptyView;

    public GenesisDialog dialog_main;
    public GenesisDialog dialog_query;
    public GenesisDialog dialog_view;
    public GenesisDialog dialog_view_doc;
    public GenesisDialog dialog_browser;

    public hubDB myDB;
    public RecyclerView listDoc;

    public TextView MessageEmpty;

    public TextInputEditText edtWords;
    public String query = "";

    public SwipeRefreshLayout swipeRefreshLayout;
    public int last_page = 1;
    public final int pagemax = 10;
    public TextView txtHeader;
    public TextView txtFooter;
    public TextView txtInfo;

    public SubDisplayActivity presentation;
    public DisplayManager displayManager;
    public DisplayManager.DisplayListener displayListener;
    public ImageView imgLogo;
    public TextView vwNetworkStatus;
    private static final String TAG = "SelectActivity";
    /**
     * Holds the polling subscriptions from IniStatus and NetStatus so onDestroy can dispose them
     * before their main-thread callbacks touch views.
     */
    private final CompositeDisposable statusDisposables = new CompositeDisposable();

    /**
     * Inner (non-static) receiver so it can reach the enclosing activity's imgLogo,
     * vwNetworkStatus and curActivity.
     */
    class BroadcastMapping extends BroadcastReceiver {

        BroadcastMapping() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Extras missing from the intent default to false, so a "network_status" intent
            // without extras is shown as disconnected.
            try {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                // The action is matched case-insensitively; any other action is ignored without
                // touching the views.
                if (action != null && action.equalsIgnoreCase("network_status")) {
                    boolean serverReachable = intent.getBooleanExtra("server_reachable", false);
                    boolean connected = intent.getBooleanExtra("connected", false);
                    if (SelectActivity.this.imgLogo != null) {
                        // Icon trace: connected=false gives cloud_error_32; connected=true with
                        // server_reachable=false keeps the default cloud_32; both true gives
                        // cloud_ok_32.
                        int icon = R.drawable.cloud_32;
                        if (connected) {
                            if (serverReachable) {
                                icon = R.drawable.cloud_ok_32;
                            }
                        } else {
                            icon = R.drawable.cloud_error_32;
                        }
                        SelectActivity.this.imgLogo.setImageDrawable(ContextCompat.getDrawable(context, icon));
                    }
                    // Returning here when there is no status view still leaves the logo update
                    // above in effect.
                    TextView textView = SelectActivity.this.vwNetworkStatus;
                    if (textView == null) {
                        return;
                    }
                    // The text is always reset to the version string; only the colour and top
                    // drawable carry the state.
                    textView.setText(Utils.fromHtml("Version: " + GENESIS.APP_VERSION));
                    if (!connected) {
                        SelectActivity.this.vwNetworkStatus.setTextColor(ContextCompat.getColor(SelectActivity.this.curActivity, R.color.colorRed));
                        SelectActivity.this.vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(SelectActivity.this.curActivity, R.drawable.cloud_error_32), null, null);
                        return;
                    }
                    if (serverReachable) {
                        SelectActivity.this.vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(SelectActivity.this.curActivity, R.drawable.cloud_ok_32), null, null);
                        SelectActivity.this.vwNetworkStatus.setTextColor(ContextCompat.getColor(SelectActivity.this.curActivity, R.color.colorGreen));
                        return;
                    } else {
                        SelectActivity.this.vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(SelectActivity.this.curActivity, R.drawable.cloud_32), null, null);
                        SelectActivity.this.vwNetworkStatus.setTextColor(ContextCompat.getColor(SelectActivity.this.curActivity, R.color.colorAccent));
                        return;
                    }
                }
            } catch (Exception e) {
                // Any failure is logged and swallowed, so the receiver never throws back to the
                // broadcast dispatcher.
                Log.e(SelectActivity.TAG, "networkStatusReceiver error", e);
            }
        }
    }

    public final BroadcastReceiver networkStatusReceiver = new BroadcastMapping();

    /**
     * Computes a state code on the IO scheduler: 0 no network, 1 network but GENESIS.connection
     * missing or not online, 2 online, -1 the check threw. The code is then applied to
     * vwNetworkStatus on the main thread. Nothing is scheduled when vwNetworkStatus is null.
     */
    public void IniStatus() {
        try {
            TextView textView = this.vwNetworkStatus;
            if (textView != null) {
                statusDisposables.add(Observable.fromCallable(() -> {
                    try {
                        if (!Utils.isNetworkConnected(curActivity)) return 0;
                        if (GENESIS.connection == null || !GENESIS.connection.IsOnline()) return 1;
                        return 2;
                    } catch (Exception err) {
                        Log.e(TAG, "IniStatus network check failed", err);
                        return -1;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        state -> {
                            // StatusView(false, "") is called before the null check below, so it
                            // runs even when the status view is gone.
                            curActivity.dlg.StatusView(false, "");
                            try {
                                if (vwNetworkStatus == null) return;
                                vwNetworkStatus.setText(Utils.fromHtml("Version: " + GENESIS.APP_VERSION));
                                // States 0 and -1 both fall to the last branch and show the red
                                // error state.
                                if (state == 1) {
                                    vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.cloud_32), null, null);
                                    vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorAccent));
                                } else if (state == 2) {
                                    vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.cloud_ok_32), null, null);
                                    vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorGreen));
                                } else {
                                    vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.cloud_error_32), null, null);
                                    vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorRed));
                                }
                            } catch (Exception ex) {
                                curActivity.dlg.ErrorDialog(ex.getMessage());
                            }
                        },
                        error -> curActivity.dlg.ErrorDialog(error.getMessage())
                ));
            }
        } catch (Exception ex2) {
            ex2.fillInStackTrace();
        }
    }

    /**
     * Runs the same state check as IniStatus but only updates imgLogo, and logs subscription
     * errors instead of showing a dialog; nothing is scheduled when imgLogo is null.
     */
    public void NetStatus() {
        if (imgLogo != null) {
            statusDisposables.add(Observable.fromCallable(() -> {
                try {
                    if (!Utils.isNetworkConnected(curActivity)) return 0;
                    if (GENESIS.connection == null || !GENESIS.connection.IsOnline()) return 1;
                    return 2;
                } catch (Exception err) {
                    Log.e(TAG, "NetStatus network check failed", err);
                    return -1;
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                    state -> {
                        try {
                            int icon;

                            // Mapping: 2 gives cloud_ok_32, 1 gives cloud_32, and 0 or -1 give
                            // cloud_error_32.
                            if (state == 2) icon = R.drawable.cloud_ok_32;
                            else if (state == 1) icon = R.drawable.cloud_32;
                            else icon = R.drawable.cloud_error_32;

                            imgLogo.setImageDrawable(ContextCompat.getDrawable(curActivity, icon));
                        } catch (Exception ex) {
                            curActivity.dlg.ErrorDialog(ex.getMessage());
                        }
                    },
                    error -> Log.e(TAG, "NetStatus subscribe error", error)
            ));
        }

    }

    /**
     * With one display, any existing presentation is dismissed and cleared, and no listener is
     * registered. With two or more, a listener re-runs updateDisplays on every add, remove or
     * change.
     */
    public void SetupSecondaryDisplay() {
        DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        this.displayManager = displayManager;
        if (displayManager != null) {
            Display[] displays = displayManager.getDisplays();
            if (displays.length > 1) {
                DisplayManager.DisplayListener listener = new DisplayManager.DisplayListener() {
                    @Override
                    public void onDisplayAdded(int i) {
                        SelectActivity.this.updateDisplays();
                    }

                    @Override
                    public void onDisplayRemoved(int i) {
                        SelectActivity.this.updateDisplays();
                    }

                    @Override
                    public void onDisplayChanged(int i) {
                        SelectActivity.this.updateDisplays();
                    }
                };
                this.displayListener = listener;
                // A null handler makes the display callbacks run on the calling thread's looper.
                this.displayManager.registerDisplayListener(listener, null);
                // The target display is picked by DisplayUtils from myDB and the display list
                // using the "CUSTOMER" type.
                Display systemDisplayOfType = DisplayUtils.getSystemDisplayOfType(this.myDB, displays, "CUSTOMER");
                SubDisplayActivity subDisplayActivity = this.presentation;
                // A new presentation is created only when none exists or the current one sits on a
                // different display id, so repeated calls with the same target keep the shown one.
                if (subDisplayActivity == null) {
                    SubDisplayActivity newPresentation = new SubDisplayActivity(this, systemDisplayOfType);
                    this.presentation = newPresentation;
                    newPresentation.show();
                } else if (subDisplayActivity.getDisplay().getDisplayId() != systemDisplayOfType.getDisplayId()) {
                    this.presentation.dismiss();
                    SubDisplayActivity newPresentation = new SubDisplayActivity(this, systemDisplayOfType);
                    this.presentation = newPresentation;
                    newPresentation.show();
                }
            } else if (this.presentation != null) {
                this.presentation.dismiss();
                this.presentation = null;
            }
        }
    }

    /**
     * Dismisses the presentation and stops display-change callbacks; failures are logged, not
     * thrown.
     */
    public void CloseSecondaryDisplay() {
        try {
            if (this.presentation != null) {
                this.presentation.dismiss();
            }
            if (this.displayManager != null) {
                this.displayManager.unregisterDisplayListener(this.displayListener);
            }
        } catch (Exception e) {
            Log.e(TAG, "CloseSecondaryDisplay failed", e);
        }
    }

    /**
     * Refreshes the customer display and the LCD from the current profile. Example: profile
     * S2SCODE "A1" gives LCD lines {"Welcome", "Shop: A1"}; without a profile the LCD shows only
     * {"Welcome"}.
     */
    public void updateDisplays() {
        try {
            boolean hasProfile = GENESIS.CurrentProfile != null;
            // Setting 905 equal to "Y" in any case turns on the image URL; any other value leaves
            // the image unchanged.
            boolean showImage = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 905).equalsIgnoreCase("Y");
            if (this.presentation != null) {
                // A failure on the customer display must not stop the LCD update below
                try {
                    String title = "Welcome";
                    if (hasProfile) {
                        // Example: Name "Main" and S2SCODE "A1" give "Welcome To Main<br/>Shop
                        // Code: <b>A1</b>", which is rendered as HTML below.
                        title = "Welcome To " + GENESIS.CurrentProfile.Name + "<br/>Shop Code: <b>" + GENESIS.CurrentProfile.S2SCODE + "</b>";
                    }
                    this.presentation.updateTitle(Utils.fromHtml(title));
                    if (showImage) {
                        this.presentation.updateImageUrl(GENESIS.Full_IMAGE_URL_360);
                    }
                    // show() is called on every update, including those triggered by the display
                    // listener.
                    this.presentation.show();
                } catch (Exception e) {
                    Log.e(TAG, "updateDisplays presentation failed", e);
                }
            }
            if (hasProfile) {
                // The LCD is updated even when there is no presentation, because the presentation
                // block above catches its own errors.
                this.curActivity.lcd.SetLCDTextLines(new String[]{"Welcome", "Shop: " + GENESIS.CurrentProfile.S2SCODE});
                return;
            }
            this.curActivity.lcd.SetLCDTextLines(new String[]{"Welcome"});
        } catch (Exception e) {
            Log.e(TAG, "updateDisplays failed", e);
        }
    }

    /**
     * Finishes curActivity, which need not be this instance, after setting RESULT_OK.
     */
    public void Out() {
        Intent intent = new Intent();
        intent.putExtra("Status", "0");
        // The caller always receives Status "0", however the screen was left.
        this.curActivity.setResult(Activity.RESULT_OK, intent);
        this.curActivity.finish();
    }

    /**
     * Only finds views, so it must run after a layout containing EmptyForm and txtEmpty is set;
     * otherwise both fields stay null.
     */
    public void loadEmpty_Controls() {
        this.EmptyView = findViewById(R.id.EmptyForm);
        this.MessageEmpty = (TextView) findViewById(R.id.txtEmpty);
    }

    @Override
    public void onBackPressed() {
        // Back navigation goes through Out so the caller still gets a result instead of a default
        // cancel.
        Out();
    }

    @Override
    protected void onDestroy() {
        // Pending status checks are disposed first so their main-thread callbacks cannot run
        // against a destroyed activity; the database is closed after super.onDestroy, with
        // failures only logged.
        statusDisposables.clear();
        super.onDestroy();
        try {
            if (this.myDB != null) {
                this.myDB.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "onDestroy DB close failed", e);
        }
    }
}
