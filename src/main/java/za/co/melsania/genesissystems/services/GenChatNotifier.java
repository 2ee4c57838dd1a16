/*
 * Keeps one live chat conversation notification in sync with a shared message history and unread
 * count. showIncoming and showReplyResult append to the history and call post, which trims it to
 * the newest MAX_LINES entries, renders it as a MessagingStyle thread under ID_MESSAGES, and
 * attaches an inline Reply action. showEnded and clear empty the history and count; showEnded then
 * posts an end notice under the same id, and clear cancels it. buildOngoing only returns the
 * minimum-priority notification and leaves posting to its caller.
 */
package za.co.melsania.genesissystems.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;

import java.util.ArrayList;
import java.util.List;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.genchat_CHATS;
import za.co.melsania.genesissystems.views.LiveChatActivity;

/**
 * Owns the live chat notifications:
 *   - Ongoing channel: a minimum-importance "chat open" service notification.
 *   - Messages channel: one stacked, chatting-style conversation notification,
 *     accumulating incoming support messages and offering the inline-reply
 *     "Reply" affordance via GenChatReplyReceiver.
 *
 * All state is static. Notification failures are caught so they never break the app.
 */
public final class GenChatNotifier {

    public static final String CHANNEL_SERVICE  = "genchat_service";
    public static final String CHANNEL_MESSAGES = "genchat_messages";

    /**
     * ID_MESSAGES also serves as the request code for both the activity and the broadcast
     * PendingIntent. The two are different kinds of PendingIntent, so they do not replace each
     * other.
     */
    public static final int ID_ONGOING  = 7301;
    public static final int ID_MESSAGES = 7302;

    /** RemoteInput result key for the inline reply. */
    public static final String KEY_REPLY = "genchat_reply_text";

    /**
     * The history is trimmed to this many messages, oldest first, on each post.
     */
    private static final int MAX_LINES = 8;

    /**
     * history and unreadCount are changed only inside the synchronized static methods and in post,
     * which only those methods call, so the class lock guards them.
     */
    private static final List<NotificationCompat.MessagingStyle.Message> history = new ArrayList<>();
    private static int unreadCount = 0;

    private GenChatNotifier() {}

    /**
     * Safe to call before every post: recreating a channel with an existing id does not reset its
     * importance. Returns silently if the manager is unavailable.
     */
    static void createChannels(Context context) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (nm == null) return;

        NotificationChannel messages = new NotificationChannel(CHANNEL_MESSAGES,
                "Live chat messages",
                NotificationManager.IMPORTANCE_HIGH);
        messages.setDescription("Replies from support while the chat screen is closed");
        messages.enableVibration(true);
        nm.createNotificationChannel(messages);

        NotificationChannel ongoing = new NotificationChannel(CHANNEL_SERVICE,
                "Live chat connection",
                NotificationManager.IMPORTANCE_MIN);
        ongoing.setShowBadge(false);
        nm.createNotificationChannel(ongoing);
    }

    private static PendingIntent openChatIntent(Context context) {
        Intent open = new Intent(context, LiveChatActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings an existing LiveChatActivity to the front instead of
        // opening another copy.
        open.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, ID_MESSAGES, open,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Creates the channels itself, so callers need no setup before posting the result.
     */
    static Notification buildOngoing(Context context, String chatId) {
        createChannels(context);
        return new NotificationCompat.Builder(context, CHANNEL_SERVICE)
                .setSmallIcon(R.drawable.notification_64)
                .setContentTitle("Live chat #" + chatId + " is open")
                .setContentText("You'll be notified when support replies.")
                .setContentIntent(openChatIntent(context))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setOngoing(true)
                .build();
    }

    /** One-line preview for a support message. */
    static String preview(genchat_CHATS msg) {
        // The type is upper-cased so "image" and "IMAGE" both match. A null type falls through to
        // the text preview.
        String type = msg.TYPE == null ? "" : msg.TYPE.toUpperCase();
        // The second media filename is used only when the first is empty.
        String name = msg.MSG_MEDIA_FILENAME.isEmpty() ? msg.MSG_MEDIA_FILENAME2 : msg.MSG_MEDIA_FILENAME;
        switch (type) {
            case "IMAGE": return "Sent an image";
            case "VIDEO": return "Sent a video";
            case "AUDIO": return "Sent an audio message";
            case "DOCUMENT": return name.isEmpty() ? "Sent a document" : "Sent a document: " + name;
            default:
                // Plain text messages have WhatsApp-style markup converted to HTML, then rendered
                // to plain trimmed text.
                return Utils.fromHtml(Utils.fromWhatsapp(msg.MSG_TEXT)).toString().trim();
        }
    }

    private static String senderName(genchat_CHATS msg) {
        // The sender is USER_NAME if set, else FROM_NAME, else the fixed "Support".
        if (msg.USER_NAME != null && !msg.USER_NAME.isEmpty()) return msg.USER_NAME;
        if (msg.FROM_NAME != null && !msg.FROM_NAME.isEmpty()) return msg.FROM_NAME;
        return "Support";
    }

    /** Append incoming support messages to the conversation and refresh the notification. */
    static synchronized void showIncoming(Context context, String chatId,
                                          List<genchat_CHATS> incoming) {
        if (incoming.isEmpty()) return;
        for (genchat_CHATS msg : incoming) {
            // The key groups messages from the same USER under one sender in the thread.
            Person person = new Person.Builder()
                    .setName(senderName(msg))
                    .setKey("genchat_" + msg.USER)
                    .build();
            // TIMESTAMP is treated as seconds, e.g. 90 becomes 90000 ms; zero or less uses the
            // current time.
            long timestamp = msg.TIMESTAMP > 0 ? msg.TIMESTAMP * 1000L : System.currentTimeMillis();
            history.add(new NotificationCompat.MessagingStyle.Message(
                    preview(msg), timestamp, person));
        }
        // Counts every incoming message, including ones that trimming later removes from the
        // history.
        unreadCount += incoming.size();
        post(context, chatId, false, null);
    }

    /** An inline reply was sent: append it to the thread and show sending/error state. */
    static synchronized void showReplyResult(Context context, String chatId,
                                             String replyText, String errorMessage) {
        // Only a successful reply is added, with a null person so MessagingStyle shows it as the
        // "You" user, and sending clears the unread count. A failed reply leaves the thread
        // unchanged and shows the error as subtext.
        if (errorMessage == null) {
            history.add(new NotificationCompat.MessagingStyle.Message(
                    replyText, System.currentTimeMillis(), (Person) null));
            unreadCount = 0;
        }
        // Passing true makes this update silent and alert-once, so confirming a reply does not
        // buzz again.
        post(context, chatId, true, errorMessage);
    }

    private static void post(Context context, String chatId, boolean insistent, String errorMessage) {
        try {
            NotificationManagerCompat nc = NotificationManagerCompat.from(context);
            // Returns before trimming, so history keeps growing while notifications are disabled
            // until a later post or clear.
            if (!nc.areNotificationsEnabled()) return;
            createChannels(context);

            while (history.size() > MAX_LINES) history.remove(0);

            Person me = new Person.Builder().setName("You").build();
            NotificationCompat.MessagingStyle style =
                    new NotificationCompat.MessagingStyle(me)
                            .setConversationTitle("Live chat #" + chatId);
            for (NotificationCompat.MessagingStyle.Message m : history) {
                style.addMessage(m);
            }

            RemoteInput remoteInput = new RemoteInput.Builder(KEY_REPLY)
                    .setLabel("Reply to support")
                    .build();

            int replyFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                replyFlags |= PendingIntent.FLAG_MUTABLE; // required for RemoteInput fill-in
            }
            // An explicit receiver class plus this package limits delivery of the reply broadcast
            // to this app.
            Intent replyIntent = new Intent(context, GenChatReplyReceiver.class)
                    .setPackage(context.getPackageName());
            PendingIntent replyPending = PendingIntent.getBroadcast(context, ID_MESSAGES,
                    replyIntent, replyFlags);

            NotificationCompat.Action reply = new NotificationCompat.Action.Builder(
                    R.drawable.paper_plane_32, "Reply", replyPending)
                    .addRemoteInput(remoteInput)
                    .setAllowGeneratedReplies(true)
                    .setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_REPLY)
                    .build();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_MESSAGES)
                    .setSmallIcon(R.drawable.notification_64)
                    .setStyle(style)
                    .setContentIntent(openChatIntent(context))
                    .addAction(reply)
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setOnlyAlertOnce(insistent)
                    .setSilent(insistent)
                    .setAutoCancel(true);

            // The count badge is left off once a reply has cleared it.
            if (unreadCount > 0) builder.setNumber(unreadCount);
            if (errorMessage != null) {
                builder.setSubText(errorMessage);
            }

            NotificationManager nm = context.getSystemService(NotificationManager.class);
            // Posting under ID_MESSAGES replaces the previous conversation or end notice.
            if (nm != null) nm.notify(ID_MESSAGES, builder.build());
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /** Reset the conversation thread and post a "chat ended" notification. */
    static synchronized void showEnded(Context context, String chatId) {
        // State is cleared before the try, so it resets even when notifications are disabled. The
        // end notice has no Reply action.
        history.clear();
        unreadCount = 0;
        try {
            NotificationManagerCompat nc = NotificationManagerCompat.from(context);
            if (!nc.areNotificationsEnabled()) return;
            createChannels(context);
            Notification ended = new NotificationCompat.Builder(context, CHANNEL_MESSAGES)
                    .setSmallIcon(R.drawable.notification_64)
                    .setContentTitle("Live chat #" + chatId + " has ended")
                    .setContentText("Tap to start a new conversation.")
                    .setContentIntent(openChatIntent(context))
                    .setAutoCancel(true)
                    .build();
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            if (nm != null) nm.notify(ID_MESSAGES, ended);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /** Remove the conversation notification and reset state. */
    public static synchronized void clear(Context context) {
        // Only the conversation notification is cancelled; any ongoing notification shown from
        // buildOngoing is left alone.
        history.clear();
        unreadCount = 0;
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (nm != null) nm.cancel(ID_MESSAGES);
    }
}
