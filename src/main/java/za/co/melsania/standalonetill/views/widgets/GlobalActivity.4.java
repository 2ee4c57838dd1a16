package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.LoaderActivity;
import za.co.melsania.standalonetill.control.SQLliteDB;
import za.co.melsania.standalonetill.control.ThirdPartyUtil;
import za.co.melsania.standalonetill.views.ui.secondarydisplays.MainDisplayActivity;

/**
 * Global Activity : Default Application Program Class
 */
public class GlobalActivity extends MyAppActivity {
    public MyAppActivity curActivity;
    /**
     * Gates the presentation update in updateDisplays.
     */
    public boolean activate_secondary_screen;
    protected final CompositeDisposable disposables = new CompositeDisposable();
    public LOCAL_SESSION session;
    public SysUser curUser;
    public MainDisplayActivity presentation;
    public hubDB myDB;
    public ThirdPartyUtil thirdPartyUtil;
    public SQLliteDB sDB;

    public POSTillMaster curPOSTill;
    /**
     * Cashier name used when no user is loaded, and always used on the third-party LCD.
     */
    public String TILL_USER;

    /**
     * CheckUserProfile
     * checks the signed-in user, the till and the device, and signs out when a check fails
     *
     * @return false when the profile may be used as is
     */
    public boolean CheckUserProfile() {

        // Return contract: false lets the caller keep using the profile, and true means it may not
        // be used. Every sign-out path returns true at once, before its callback has moved to
        // LoaderActivity.
        try {
            // Intents and sign-outs below all use curActivity, so it falls back to this activity
            // when no other screen was set.
            if (curActivity == null) curActivity = this;

            Log.d("GLOBAL_ACTIVITY", "[CheckUserProfile]");

            //init session
            if (this.session == null) this.session = new LOCAL_SESSION(curActivity);

            // A "Y" flag returns false at once and skips every later check, including the user,
            // till and device checks.
            if (this.session.NO_CASHUP_SESSION.equalsIgnoreCase("Y")) {
                return false;
            }
            //some users are not allowed
            for (String _badUser : GENESIS.bad_user) {
                // A match on the session user code also returns false and skips the remaining
                // checks.
                if (_badUser.equalsIgnoreCase(this.session.USERCODE)) {
                    return false;
                }
            }

            // A missing profile, company or branch is reloaded from a fresh session before giving
            // up. The check is then repeated below, because the reload may not fill these values.
            if (GENESIS.CurrentProfile == null || GENESIS.CurrentProfile.CO == null || GENESIS.CurrentProfile.BRANCH == null) {

                this.session = new LOCAL_SESSION(curActivity);
                GENESIS.ini(curActivity, this.session.APP_ID, this.session.APP_MODULE);
                GENESIS.LoadLocalParameters(curActivity);

            }

            if (GENESIS.CurrentProfile == null || GENESIS.CurrentProfile.CO == null || GENESIS.CurrentProfile.BRANCH == null) {
                // The complete and error callbacks both go to LoaderActivity and finish the
                // current screen, so sign-out leaves this screen whether or not it succeeds.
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

            //do user profile check
            this.curUser = myDB.getSysUser(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, this.session.USERCODE);

            //check till code
            if (this.curUser != null) {

                this.curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, this.curUser.DEFTILLNO);

            } else {
                //get TILL details from session
                this.curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, this.session.TILLNO);

            }

            // With no till record, the status view is hidden and true is returned without signing
            // out.
            if (this.curPOSTill != null) {

                //FETCH TILL PROFILE
                GENESIS.TILL_PROFILE = myDB.getSysTillReg_Me(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);

                //USER NOT FOUND
                if (this.curUser == null) {

                    // The till exists but the session user does not, so the session is signed out.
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
                    // The device check runs only when a till profile was found. A null profile
                    // skips it, and the cashup check comes next.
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
                    // This blocks only an open cashup (CASHUPNO > 0) whose opening device is
                    // recorded and is not this one, compared without case. An empty OTLLICKEY
                    // passes, as does a cashup number of 0.
                    return true;
                } else if (this.curPOSTill.CASHUPNO > 0 && !this.curPOSTill.OTLLICKEY.equalsIgnoreCase(GENESIS.DEVICE_ID) && !this.curPOSTill.OTLLICKEY.isEmpty()) {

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

                // The boolean argument passed here is false.
                dlg.StatusFullView(false, "");

                return true;
            }

        } catch (Exception e) {
            // Any exception falls through to return true, so the profile is treated as unusable
            // but no sign-out is started.
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }


        return true;

    }

    /**
     * ONLY UPDATE THE SECONDARY SCREEN AND/OR THIRD PARTY LCD
     */
    public void updateDisplays() {

        try {
            // runOnUiThread runs this at once on the UI thread and posts it otherwise. The outer
            // catch only covers the body in the first case.
            runOnUiThread(() -> {
                // The customer-facing presentation is only updated when the secondary screen is
                // enabled. The LCD updates below run regardless.
                if (activate_secondary_screen) {
                    //update second display
                    try {
                        if (presentation != null && GENESIS.CurrentProfile != null) {

                            String DISP_HEADER = "Welcome To " + GENESIS.CurrentProfile.Name;
                            DISP_HEADER += "<br/>Shop Code: <b>" + GENESIS.CurrentProfile.S2SCODE + "</b>";
                            // The cashier shown is the user name when a user is loaded, and
                            // TILL_USER otherwise.
                            DISP_HEADER += "<br/>Cashier: <b>" + ((this.curUser != null) ? this.curUser.USERNAME : this.TILL_USER) + "</b>";
                            // Without a till this shows an empty name and "[N/A]".
                            DISP_HEADER += "<br/>TILL: <b>" + ((this.curPOSTill != null) ? this.curPOSTill.NAME : "") + " [" + ((this.curPOSTill != null) ? this.curPOSTill.TILLNO : "N/A") + "]</b>";

                            presentation.updateTitle(Utils.fromHtml(DISP_HEADER));

                            // Setting 905 must be "Y" for the image to be pushed to the
                            // presentation.
                            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 905).equalsIgnoreCase("Y")) {
                                presentation.updateImageUrl(GENESIS.Full_IMAGE_URL_360);
                            }

                            presentation.show();
                        }
                    } catch (Exception e) {
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }
                }

                //GET THIRD PARTY LCD TEXT LINES
                try {

                    if (GENESIS.CurrentProfile != null) {

                        String lcd_line1 = "Welcome To " + GENESIS.CurrentProfile.Name;

                        lcd_line1 += "\nShop Code: " + GENESIS.CurrentProfile.S2SCODE;

                        // Unlike the presentation header, the third-party LCD always uses
                        // TILL_USER, even when a user is loaded.
                        lcd_line1 += "\nCashier: " + TILL_USER;

                        lcd_line1 += "\nTILL: " + ((this.curPOSTill != null) ? this.curPOSTill.NAME : "") + " [" + ((this.curPOSTill != null) ? this.curPOSTill.TILLNO : "N/A") + "]";

                        this.thirdPartyUtil.showLCDText(lcd_line1);
                    }

                } catch (Throwable e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }

                //update the device LCD
                if (GENESIS.CurrentProfile != null)
                    this.curActivity.lcd.SetLCDTextLines(new String[]{"Welcome", "Shop: " + GENESIS.CurrentProfile.S2SCODE});

            });

        } catch (Throwable e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }

    }

    /**
     * RegisterOnceService
     * registers the once-off server work in the background
     */
    public void RegisterOnceService() {

        Log.d("GENESIS-SYSTEMS", "Run Once Trigger Check");

        // The work runs on the io scheduler, off the calling thread. The subscription is kept in
        // disposables so it can be cleared together with them.
        this.disposables.add(Observable
                .fromCallable(() -> {

                    // The work name includes the app id, so each app id registers its own
                    // once-only work.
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

        try {
            // The preferences file is named after the app_name string, so every reader of these
            // keys must open the same name.
            SharedPreferences prefs = getSharedPreferences(
                    curActivity.getResources().getString(za.co.melsania.standalonetill.R.string.app_name), Context.MODE_PRIVATE);


            SharedPreferences.Editor editor = prefs.edit();
            // Keys are set to "" or false rather than removed, so readers see empty values and not
            // missing ones.
            editor.putString("CURRENT_VIPNO", "");
            editor.putString("CURRENT_DOCNO", "");
            editor.putString("CURRENT_TXTP", "");
            editor.putString("CURRENT_MOD", "");
            editor.putString("ACCOUNT", "");
            editor.putString("PROCESS_TYPE", "");
            editor.putBoolean("CURRENT_DOCNO_FORCE", false);
            // apply() updates the in-memory values at once and writes to disk in the background,
            // without reporting failure.
            editor.apply();

            // The preferences are reset even when no local database is attached. The trolley
            // tables are cleared only when one is.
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

        try {
            Log.d("GLOBAL_ACTIVITY", "[PromptToCloseOpenTill]");

            // Runs before the till lookup below.
            ReloadPage();

            if (this.curUser != null) {

                // The till is read again rather than reusing curPOSTill, so the prompt follows the
                // stored status.
                this.curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, this.curUser.DEFTILLNO);

            } else {
                //get TILL details from session
                this.curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, this.session.TILLNO);

            }

            // The close prompt needs both status "O" and a cashup number above 0. An open till
            // with cashup 0 gets the open prompt.
            if (this.curPOSTill.STATUS.equalsIgnoreCase("O") && this.curPOSTill.CASHUPNO > 0) {
                PromptTo_CloseTill();
            } else {
                PromptTo_OpenTill();
            }

        } catch (Throwable e) {
            // A missing till, profile or session ends here with only a log, and no prompt is
            // shown.
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }

}
