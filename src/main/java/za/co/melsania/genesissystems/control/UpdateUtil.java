/*
 * Drives Google Play in-app updates for one Activity and reports the store's version code to the
 * app's own server. inAppSetup must run first: it creates the AppUpdateManager and registers a
 * listener that shows a restart snackbar once a download finishes. Without it, inAppUpdate does
 * nothing. RunInApp_Update and RunInApp_UpdateIMMEDIATE set inAppUpdateType and then call
 * inAppUpdate, which asks Play for update info, passes the available version code to
 * checkServerVersion, and starts the update flow when an update of that type is allowed. Server
 * calls run on the io scheduler, and their results are delivered on the main thread.
 */
package za.co.melsania.genesissystems.control;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.db.hubDB;

/***
 * Google in-app update util
 */
public class UpdateUtil {

    final Activity activity;
    /**
     * Request code handed to startUpdateFlowForResult; the flow's result comes back to the
     * Activity's onActivityResult under this value.
     */
    public final int RC_APP_UPDATE = 999;
    public AppUpdateManager mAppUpdateManager;
    public InstallStateUpdatedListener installStateUpdatedListener;
    /**
     * Read by the success listener when the Play task completes, not when inAppUpdate is called,
     * so it holds whichever type the RunInApp_ methods set last.
     */
    public int inAppUpdateType;

    public UpdateUtil(Activity activity) {
        this.activity = activity;
    }

    public void popupSnackBarForCompleteUpdate() {
        try {
            if (activity != null) {
                // Needs a view with id pageMain in the Activity's layout; LENGTH_INDEFINITE keeps
                // the bar showing until the user acts or it is dismissed.
                Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.pageMain),
                        "An update has just been downloaded.\nRestart to update", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("INSTALL", view -> {
                    try {
                        // completeUpdate installs the downloaded update and restarts the app.
                        if (mAppUpdateManager != null)
                            mAppUpdateManager.completeUpdate();
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                });
                snackbar.setActionTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));//App Primary Theme
                snackbar.show();
            }
        } catch (Exception e) {
            // If the snackbar cannot be built or shown, the downloaded update is installed
            // straight away without asking the user.
            try {
                if (mAppUpdateManager != null)
                    mAppUpdateManager.completeUpdate();
            } catch (Exception ex) {
                ex.fillInStackTrace();
            }
        }
    }

    public void inAppUpdate() {
        try {
            // mAppUpdateManager is only set by inAppSetup, so calling this before setup does
            // nothing; devices without Play services are skipped as well.
            if (activity != null && mAppUpdateManager != null && Utils.isGmsAvailable(activity)) {
                Task<AppUpdateInfo> appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();
                appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {

                    // Runs on every successful lookup, whether or not an update is available.
                    checkServerVersion(appUpdateInfo.availableVersionCode());

                    // Both checks must pass, the availability and the chosen FLEXIBLE or IMMEDIATE
                    // type; otherwise no flow is started.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(inAppUpdateType)) {
                        try {
                            mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, inAppUpdateType, activity, RC_APP_UPDATE);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e("APK_UPDATE", String.valueOf(e.getMessage()));
                        }
                    }
                });
                appUpdateInfoTask.addOnFailureListener(e -> Log.e("GUPDATE", "onFailure: onResume" + e.getMessage()));
            }
        }catch (Exception e){
            Log.e("APK_UPDATE", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Turns the Play version code into a dotted string from the last two digits, the two before
     * them and the rest, then posts it to the server when the server's stored version is lower.
     */
    private void checkServerVersion(int versionCode){
        try{
            hubDB hubDB = za.co.melsania.genesissystems.control.db.hubDB.getInstance(activity);
            String tmpVersion = String.valueOf(versionCode);

            // Example: 10203 gives Cut1 "03", Cut2 "02" and Cut3 "1", so newVersion is "1.02.03".
            // A four-digit code leaves Cut3 empty, and a shorter code leaves all three empty, so
            // both cases fall back to the plain number.
            String Cut1 = tmpVersion.length() >= 4 ? tmpVersion.substring(tmpVersion.length()-2) : "";
            String Cut2 = tmpVersion.length() >= 4 ? tmpVersion.substring(tmpVersion.length()-4, tmpVersion.length()-2) : "";
            String Cut3 = tmpVersion.length() >= 4 ? tmpVersion.substring(0, tmpVersion.length()-4) : "";

            String newVersion = !Cut3.isEmpty() && !Cut2.isEmpty() && !Cut1.isEmpty() ? Cut3 + "." + Cut2 + "." +Cut1 :tmpVersion;

            Observable.fromCallable(() ->
                    GENESIS.connection.CheckVersion(hubDB, GENESIS.CURRENT_APPID)
                ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsObj -> {
                    // The server value has its dots removed before parsing, so "1.02.03" compares
                    // as 10203 against the raw version code; only a lower server value triggers
                    // UpdateVersion.
                    if (Utils.String2Int(Utils.Number_Map_String(rsObj, 2).replaceAll("\\.", "")) < versionCode) {
                        Observable.fromCallable(() -> GENESIS.connection.UpdateVersion(newVersion))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(rsVersion -> {}, e -> Log.e("APK_UPDATE", String.valueOf(e.getMessage())));
                    }
                }, e -> Log.e("APK_UPDATE", String.valueOf(e.getMessage())));
        }catch (Exception e){
            Log.e("APK_UPDATE", String.valueOf(e.getMessage()));
        }
    }

    public void inAppSetup() {
        try {
            if (activity != null && Utils.isGmsAvailable(activity)) {
                mAppUpdateManager = AppUpdateManagerFactory.create(activity);

                // Play calls this as the install state changes; only DOWNLOADED, which a FLEXIBLE
                // flow reaches, prompts for the restart.
                installStateUpdatedListener = installState -> {
                    try {
                        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                            popupSnackBarForCompleteUpdate();
                        }
                    } catch (Exception e) {
                        Log.e("APK_UPDATE", String.valueOf(e.getMessage()));
                    }
                };

                mAppUpdateManager.registerListener(installStateUpdatedListener);
            }
        } catch (Exception e) {
            Log.e("APK_UPDATE", String.valueOf(e.getMessage()));
            // Clearing both fields on failure makes later inAppUpdate calls skip the Play lookup
            // instead of using a half-set manager.
            mAppUpdateManager = null;
            installStateUpdatedListener = null;
        }
    }



    public void RunInApp_Update() {
        try {
            // FLEXIBLE downloads in the background while the app stays usable; the listener from
            // inAppSetup then offers the restart.
            inAppUpdateType = AppUpdateType.FLEXIBLE;
            inAppUpdate();
        } catch (Exception e) {
            Log.e("APK_UPDATE", String.valueOf(e.getMessage()));
        }
    }

    public void RunInApp_UpdateIMMEDIATE() {
        try {
            // IMMEDIATE hands control to Play's full-screen update flow.
            inAppUpdateType = AppUpdateType.IMMEDIATE;
            inAppUpdate();
        } catch (Exception e) {
            Log.e("APK_UPDATE", String.valueOf(e.getMessage()));
        }
    }
}
