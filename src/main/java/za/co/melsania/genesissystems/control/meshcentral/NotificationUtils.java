package za.co.melsania.genesissystems.control.meshcentral;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.util.Pair;

import za.co.melsania.genesissystems.R;

public class NotificationUtils {

    private static final String NOTIFICATION_CHANNEL_ID = "remote.agent.app";
    private static final String NOTIFICATION_CHANNEL_NAME = "remote.agent.app";
    public static final int NOTIFICATION_ID = 1337;

    /**
     * Running this again is harmless, because re-creating a channel with an existing id does not
     * add a second channel. Each call also posts the notification again under the same id.
     */
    public static Pair<Integer, Notification> getNotification(Context context) {
        //Create NotificationChannel
        createNotificationChannel(context);
        // Create the notification
        Notification notification = createNotification(context);
        //Notify Manager
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
        return new Pair<>(NOTIFICATION_ID, notification);
    }

    private static void createNotificationChannel(Context context) {
        // NotificationChannel only exists from API 26, so this path needs API 26 or higher.
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW);
        // Configure the notification channel.
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        //Create NotificationManager
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    private static Notification createNotification(Context context) {
        // The builder must use the same channel id that createNotificationChannel registered.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.basic_camera_accent);
        notificationBuilder.setContentTitle(context.getString(R.string.remote_agent));
        notificationBuilder.setContentText(context.getString(R.string.display_sharing));
        // Ongoing means the user cannot swipe the notification away while sharing is running.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        // On API 26 and above, the channel's low importance decides how the notification behaves,
        // and this priority is ignored there.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setShowWhen(true);
        return notificationBuilder.build();
    }
}
