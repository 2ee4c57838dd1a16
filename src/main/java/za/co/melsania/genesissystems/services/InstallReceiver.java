package za.co.melsania.genesissystems.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.util.Log;

/**
 * Receives the outcome of an ApkInstaller session (extras session_id and apk_path, plus the
 * installer's EXTRA_STATUS and EXTRA_STATUS_MESSAGE). When the installer needs the user to
 * confirm, its confirmation screen is opened; a failure is shown through Notify under id 2, as
 * ApkInstaller shows its progress.
 */
public class InstallReceiver extends BroadcastReceiver {

    private static final String TAG = "APK_INSTALLER";

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        int sessionId = intent.getIntExtra("session_id", -1);
        String apkPath = intent.getStringExtra("apk_path");
        String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);

        try {
            switch (status) {
                case PackageInstaller.STATUS_PENDING_USER_ACTION:
                    Intent confirm;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
                    } else {
                        confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    }
                    if (confirm != null) {
                        confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(confirm);
                    }
                    break;
                case PackageInstaller.STATUS_SUCCESS:
                    Log.i(TAG, "Session " + sessionId + " installed " + apkPath);
                    break;
                default:
                    Log.e(TAG, "Session " + sessionId + " (" + apkPath + ") failed [" + status + "]: " + message);
                    Notify.done(context, 2, "Install failed" + (message != null && !message.isEmpty() ? ": " + message : ""));
                    break;
            }
        } catch (Throwable t) {
            Log.e(TAG, "InstallReceiver: " + t.getMessage());
        }
    }
}
