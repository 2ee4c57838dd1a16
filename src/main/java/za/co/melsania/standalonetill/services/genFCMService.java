/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed token is sent to the back end on an io
 * thread through GENESIS.connection.UpdateFCM. Each incoming message is reduced to a title, a body
 * and its data map and passed to sendNotification. That method opens myDB on demand, hands trigger
 * messages to ServiceTask, broadcasts the data inside the app package, and builds a system
 * notification only for messages that carry data and are not triggers. myDB is shared by
 * onNewToken's background work and sendNotification, which closes it in its finally block;
 * onDestroy cancels the token upload and closes it as well.
 */
package za.co.melsania.standalonetill.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Map;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ServiceTask;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.ServerTrigger;
import za.co.melsania.standalonetill.MainActivity;
import za.co.melsania.standalonetill.R;

public class genFCMService extends FirebaseMessagingService {
    /**
     * Opened on demand by sendNotification and set back to null by CloseAllDB, so each message
     * reopens it; onNewToken passes the field as it stands at the moment the upload runs.
     */
    private hubDB myDB;
    /**
     * Holds the subscription of the latest token upload so onDestroy can cancel it; each
     * onNewToken call overwrites the reference.
     */
    private Disposable tokenDisposable;
    @Override
    public void onDestroy() {
        // The pending upload is cancelled before the database is closed, so the background work is
        // stopped first.
        if (tokenDisposable != null && !tokenDisposable.isDisposed()) {
            tokenDisposable.dispose();
        }
        CloseAllDB();
        super.onDestroy();
    }

    /**
     * Clears the field after closing, so a second call does nothing; errors from close are logged,
     * not thrown.
     */
    void CloseAllDB() {
        try {
            if (myDB != null) {
                myDB.close();
                myDB = null;
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "CloseAllDB error", e);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            // The upload runs on Schedulers.io() so the messaging callback returns at once. The
            // callable returns true only when UpdateFCM does not throw, and it logs its own
            // failures, so the error consumer sees only faults outside that inner try.
            tokenDisposable = Observable.fromCallable(() -> {
                boolean resp = false;
                try {
                    // The project id comes from the options of the default FirebaseApp.
                    String PROJECT_ID = FirebaseApp.getInstance().getOptions().getProjectId();
                    GENESIS.connection.UpdateFCM(myDB, false, token, PROJECT_ID, "N");
                    resp = true;
                } catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "UpdateFCM error", e);
                }
                return resp;
            }).subscribeOn(Schedulers.io()).subscribe(
                    resp -> {
                        // result is not used
                    }, error -> {
                        Log.e("GENESIS-SYSTEMS", "onNewToken error", error);
                    }
            );
            // This is logged as soon as the subscription is made, before the upload has finished.
            Log.d("GENESIS-SYSTEMS", "New token received");
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "onNewToken error", e);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // getMessageId may return null, so the log prints the word null instead.
            String msgId = remoteMessage.getMessageId();
            Log.d("FCM", "NOTIFICATION:" + (msgId == null ? "null" : msgId));
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "onMessageReceived log error", e);
        }

        try {
            // A notification payload takes precedence; the data keys "title" and "message" are
            // used only when there is no notification block, and a message with neither is
            // ignored.
            if (remoteMessage.getNotification() != null) {
                String title = remoteMessage.getNotification().getTitle();
                String body = remoteMessage.getNotification().getBody();
                // The millisecond clock cast to int serves as the notification id and as the
                // PendingIntent request code; the cast keeps only the low 32 bits, so the id can
                // be negative.
                int notificationId = (int) System.currentTimeMillis();
                sendNotification(notificationId, title, body, remoteMessage.getData());
            } else if (!remoteMessage.getData().isEmpty()) {
                // Handle data messages
                String title = remoteMessage.getData().get("title");
                String body = remoteMessage.getData().get("message");
                int notificationId = (int) System.currentTimeMillis();
                sendNotification(notificationId, title, body, remoteMessage.getData());
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "onMessageReceived error", e);
        }
    }

    private void sendNotification(int notificationId, String title, String body, Map<String, String> raw_data) {
        try {
            ServiceTask serviceTask = new ServiceTask(this);
            Intent intent = new Intent(this, MainActivity.class);
            if (myDB == null) {
                myDB = hubDB.getInstance(this);
            }
            // TRIGGER true means "show a notification and copy the data into the launch intent";
            // it becomes false for trigger messages and when there is no data map.
            boolean TRIGGER = true;
            String CHANNEL_ID = "";
            if (raw_data != null) {
                String action = Utils.Map_String_Any(raw_data, "ACTION");
                String action_type = Utils.Map_String_Any(raw_data, "ACTION_TYPE");
                String is_trigger = Utils.Map_String_Any(raw_data, "IS_TRIGGER");
                // IS_TRIGGER equal to "Y" in any letter case sends the message to
                // ServiceTask.ServerTriggerTask with the current profile's CO and BRANCH and
                // PARAM1 to PARAM5, and suppresses the notification.
                if (is_trigger.equalsIgnoreCase("Y")) {
                    TRIGGER = false;
                    ServerTrigger trigger = new ServerTrigger();
                    trigger.CO = GENESIS.CurrentProfile.CO;
                    trigger.BRANCH = GENESIS.CurrentProfile.BRANCH;
                    trigger.ACTION = action;
                    trigger.ACTION_TYPE = action_type;
                    trigger.PARAM_1 = Utils.Map_String_Any(raw_data, "PARAM1");
                    trigger.PARAM_2 = Utils.Map_String_Any(raw_data, "PARAM2");
                    trigger.PARAM_3 = Utils.Map_String_Any(raw_data, "PARAM3");
                    trigger.PARAM_4 = Utils.Map_String_Any(raw_data, "PARAM4");
                    trigger.PARAM_5 = Utils.Map_String_Any(raw_data, "PARAM5");
                    Log.i("GENESIS-SYSTEMS", "PROCESS TRIGGER " + action + "[" + action_type + "]:" + trigger.PARAM_1);
                    serviceTask.ServerTriggerTask(trigger);
                }
                // One channel per app id and ACTION, for example app id "A1" and action "SYNC"
                // give "A1_SYNC".
                CHANNEL_ID = GENESIS.CURRENT_APPID + "_" + action;
                // broadcast the notification data
                Intent broadcastIntent = new Intent("notification_trigger");
                broadcastIntent.setPackage(getPackageName());
                broadcastIntent.putExtra("TITLE", title);
                broadcastIntent.putExtra("BODY", body);
                try {
                    for (Map.Entry<String, String> entry : raw_data.entrySet()) {
                        broadcastIntent.putExtra(entry.getKey(), entry.getValue());
                        // Only non-trigger messages copy their data into the launch intent, so
                        // MainActivity receives the keys as extras when the notification is
                        // tapped.
                        if (TRIGGER) intent.putExtra(entry.getKey(), entry.getValue());
                    }
                } catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "broadcastIntent extras error", e);
                }
                sendBroadcast(broadcastIntent);
            } else {
                TRIGGER = false;
            }
            // When raw_data is null CHANNEL_ID stays empty, but TRIGGER is false then, so no
            // notification is built with it.
            if (TRIGGER) {
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The per-message request code keeps the pending intents of different
                // notifications apart so their extras are not merged; FLAG_ONE_SHOT lets each be
                // used once, and FLAG_IMMUTABLE states the mutability that newer Android versions
                // require.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this, CHANNEL_ID)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(title)
                                .setContentText(body)
                                .setAutoCancel(true)
                                .setContentIntent(pendingIntent);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Since android Oreo notification channel is needed.
                if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                    NotificationChannel channel = new NotificationChannel(
                            CHANNEL_ID,
                            getResources().getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_DEFAULT
                    );
                    notificationManager.createNotificationChannel(channel);
                }

                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "sendNotification error", e);
        } finally {
            // Runs on success and on failure, so the database opened above is closed after every
            // message.
            CloseAllDB();
        }
    }
}
