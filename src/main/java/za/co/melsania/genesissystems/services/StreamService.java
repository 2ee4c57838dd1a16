package za.co.melsania.genesissystems.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.List;

import za.co.melsania.genesissystems.control.ScreenCaptureManager;

public class StreamService extends Service {

    private ScreenCaptureManager capture;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Only this app's own process at IMPORTANCE_FOREGROUND counts. A null process list or any
     * exception is treated as background.
     */
    private boolean isAppInForeground() {
        try {
            ActivityManager am =
                    (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes =
                    am.getRunningAppProcesses();

            if (processes == null) return false;

            String pkg = getPackageName();

            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && p.processName.equals(pkg)) {
                    return true;
                }
            }
        } catch (Throwable t) {
            Log.e("STREAM", "isAppInForeground failed", t);
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // When started from the background, the service stops at once and asks not to be
        // recreated.
        if (!isAppInForeground()) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Enters the foreground with notification id 1 before capture starts. The "code" extra
        // (default 0) and the "data" extra are passed to ScreenCaptureManager as received.
        startForeground(1, createNotification());

        if (capture != null) capture.stop();
        capture = new ScreenCaptureManager(this,
                intent.getIntExtra("code", 0),
                intent.getParcelableExtra("data"));
        capture.start();

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (capture != null) capture.stop();
        super.onDestroy();
    }


    /**
     * Re-creating the existing "stream" channel on each start does not reset its settings. Any
     * failure is logged and yields null.
     */
    private Notification createNotification() {
        try{
            NotificationChannel channel =
                    new NotificationChannel(
                            "stream",
                            "Remote Streaming",
                            NotificationManager.IMPORTANCE_LOW
                    );

            getSystemService(NotificationManager.class)
                    .createNotificationChannel(channel);

            return new Notification.Builder(this, "stream")
                    .setContentTitle("RemoteDesk running")
                    .setSmallIcon(android.R.drawable.presence_online)
                    .build();
        } catch (Throwable error){
            Log.e("STREAM", error.getMessage());
            return  null;
        }

    }


}
