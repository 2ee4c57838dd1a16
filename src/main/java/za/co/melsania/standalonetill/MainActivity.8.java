package za.co.melsania.standalonetill;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.window.OnBackInvokedDispatcher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.PayUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.StatsUtils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.services.NetworkCheckService;
import za.co.melsania.genesissystems.services.TriggerService;
import za.co.melsania.standalonetill.control.SQLliteDB;
import za.co.melsania.standalonetill.control.ThirdPartyUtil;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

/**
 * Main till screen. It opens the databases, connects to MQTT and background services, registers
 * broadcast receivers, and releases all of these again in onDestroy.
 */
public class MainActivity extends GlobalActivity {
    PayUtils payUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        try {
            Binding();
            curActivity = this;
            myDB = hubDB.getInstance(curActivity);

            GENESIS.GetLocation(curActivity);
            session = new LOCAL_SESSION(this);

            thirdPartyUtil = new ThirdPartyUtil(curActivity);
            payUtils = new PayUtils(curActivity);
            // Setting 904 turns on the secondary screen only when it equals "Y", in any case. It
            // must be read before SetupSecondaryDisplay runs.
            activate_secondary_screen=Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 904).equalsIgnoreCase("Y");
            SetupSecondaryDisplay();
            loadHeader_Controls();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    // The notification permission is requested only on API 33 and later, because
                    // older versions grant it at install.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);

                }
            }
            updateUtil.inAppSetup();
            updateUtil.RunInApp_Update();
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }

        // The database instances are opened on an IO thread so the UI thread is not blocked.
        disposables.add(Observable.fromCallable(() -> {
            myDB = hubDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);
            STKDB = stockDB.getInstance(curActivity);
            DOCDB = documentDB.getInstance(curActivity);
            sDB = SQLliteDB.getInstance(curActivity);

            STATS = new StatsUtils(curActivity, myDB, DOCDB, STKDB, ACCDB);

            return true;
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
                ignored -> {
                    // DB_INI and loadMain_Controls run on the main thread, and only after every
                    // database instance above has been assigned.
                    try {
                        DB_INI();
                        loadMain_Controls();
                    } catch (Exception ex) {
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                        dlg.ErrorDialog(UserMessage.friendly(ex));
                    }
                },
                error -> Log.e("GENESIS-SYSTEMS", "DB init error", error)
        ));

        // Each call has its own try, so a failure in one does not skip the next. String.valueOf
        // guards against a null message, which Log.e does not accept.
        try {IniMQTT(MainActivity.class);} catch (Exception ex) {Log.e("MQTT", String.valueOf(ex.getMessage()));}
        try {IniMQTT(null);} catch (Exception ex) {Log.e("MQTT", String.valueOf(ex.getMessage()));}
        try {IniAdvertService();} catch (Exception ex) {Log.e("ADVERT", String.valueOf(ex.getMessage()));}

        RegisterService();
        RegisterMainReceivers();
        RegisterNetworkCheck();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33 and later, back is routed through the dispatcher to Out. Older
                // versions reach Out through onBackPressed.
                getOnBackInvokedDispatcher()
                        .registerOnBackInvokedCallback(
                                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                                this::Out
                        );
            }
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
    }

    @Override
    public void onBackPressed() {
    Out();
    }

    void RegisterService(){
        disposables.add(Observable.fromCallable(() -> {
            // Setting 16 is parsed to an int and passed to RegisterServerWork. The work names
            // carry the app id, so each app id registers its own work.
            int x = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 16));
            Utils.RegisterStartupServerWork(curActivity);
            Utils.RegisterServerWork(curActivity, "GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID,x );
            Utils.RegisterEODServerWork(curActivity, "EOD_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);

            return true;
        })
                .subscribeOn(Schedulers.io())
                .subscribe(
                        ignored -> {},
                        error -> Log.e("GENESIS-SYSTEMS", "Error", error)
                ));
    }
    void RegisterMainReceivers(){
        try {
            // Every receiver is registered as not exported, so it only gets broadcasts sent from
            // inside this app. Each one has its own try so one failure does not skip the others.
            IntentFilter filter = new IntentFilter("notification_trigger");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // API 33+
                registerReceiver(NotificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // <= API 32
                ContextCompat.registerReceiver(this, NotificationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        }
        catch (Exception e)
        {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        try {
            String MQTT = this.getPackageName() + ".mqtt_trigger";
            IntentFilter MQTTFilter = new IntentFilter(MQTT);
            // This receiver goes through LocalBroadcastManager, so onDestroy must unregister it
            // there and not with unregisterReceiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(MQTTReceiver, MQTTFilter);
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);

        }
        try {
            IntentFilter mqttStatus = new IntentFilter("mqtt_status");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // API 33+
                registerReceiver(MQTTStatus, mqttStatus, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // <= API 32
                ContextCompat.registerReceiver(this, MQTTStatus, mqttStatus, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
        try {
            IntentFilter serverFilter = new IntentFilter("server_trigger");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // API 33+
                registerReceiver(ServerReceiver, serverFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // <= API 32
                ContextCompat.registerReceiver(this, ServerReceiver, serverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
        try {
            IntentFilter downloadFilter = new IntentFilter("notification_download");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // API 33+
                registerReceiver(DownloadReceiver, downloadFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // <= API 32
                ContextCompat.registerReceiver(this, DownloadReceiver, downloadFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
    }
    @Override
    protected void onResume(){
        super.onResume();
        try {
            // IN_TRANSACTION is reset to false every time the screen resumes. Readers must open
            // the same preferences file, which is named after the app_name string.
            SharedPreferences preferences = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("IN_TRANSACTION", false);
            editor.apply();
        } catch (Exception ex) { Log.e("GENESIS-SYSTEMS", "Error", ex);}
        try
    {
        if (GENESIS.NeedsRestart()) {
            // The session may still be null if onCreate failed before it was created.
            if (session == null) {session = new LOCAL_SESSION(curActivity);}
            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
        }
    }
        catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        try {
            if (Utils.isGmsAvailable(this) && updateUtil.mAppUpdateManager != null) {
                updateUtil.mAppUpdateManager
                        .getAppUpdateInfo()
                        .addOnSuccessListener(appUpdateInfo -> {
                            // This resumes an update that was already started, using request code
                            // 999.
                            if (appUpdateInfo.updateAvailability()
                                    == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                                try {
                                    updateUtil.mAppUpdateManager.startUpdateFlowForResult(
                                            appUpdateInfo,
                                            updateUtil.inAppUpdateType,
                                            this,
                                            999
                                    );

                                } catch (IntentSender.SendIntentException e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }
                            }
                        });
                updateUtil.mAppUpdateManager
                        .getAppUpdateInfo()
                        .addOnSuccessListener(appUpdateInfo -> {
                            // The update has already downloaded, so the user is prompted to finish
                            // installing it.
                            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                                updateUtil.popupSnackBarForCompleteUpdate();
                            }
                        });
            }
        }
        catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        disposables.add(Observable.fromCallable(() -> {
            // This runs on an IO thread and its errors are only logged.
            DisplayNoti();
            Utils.ForceGC();
            return true;})
                .subscribeOn(Schedulers.io())
                .subscribe(
                        ignored -> {},
                        error -> Log.e("GENESIS-SYSTEMS", "Error", error)
                ));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending database work is disposed before the databases close, so no callback runs
        // against a closed database.
        disposables.dispose();
        try
        {
            CloseAllDB();
            stopService(new Intent(this, TriggerService.class));
        }catch (Exception ex){
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
        try {
            if (Utils.isGmsAvailable(this) && updateUtil.mAppUpdateManager != null) {
                updateUtil.mAppUpdateManager.unregisterListener(
                        updateUtil.installStateUpdatedListener);
            }
        }
        catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        try {
            // The customer display is cleared before it is released.
            thirdPartyUtil.showLCDText("");
            thirdPartyUtil.Release();
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
        try
        {
            if(myPrinter != null)
            {
                myPrinter.closeAll();
            }
        }
        catch (Exception ex)
        {       Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
        try {
            // The network receiver and service are torn down only when setting 70 is "Y".
            // unregisterReceiver throws for a receiver that is not registered, and the catch logs
            // it.
            if(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")){
                unregisterReceiver(networkStatusReceiver);
                stopService(new Intent(this, NetworkCheckService.class));
            }
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
        try {
            unregisterReceiver(MQTTStatus);
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(MQTTReceiver);
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
        try {
            unregisterReceiver(NotificationReceiver);
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
        try {
            unregisterReceiver(ServerReceiver);
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
        try {
            unregisterReceiver(DownloadReceiver);
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
        CloseSecondaryDisplay();
        // The base class teardown runs last, after every resource this screen holds has been
        // released.
        super.onDestroy();
    }
}
