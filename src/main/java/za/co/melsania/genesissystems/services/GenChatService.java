package za.co.melsania.genesissystems.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.model.genchat_CHATS;

/**
 * Keeps the open live-chat ticket (GENCHAT_TICKET in the app's preferences) up to date while the
 * app runs. LiveChatActivity tells it whether the chat is on screen with the actions
 * za.co.melsania.genchat.VISIBLE and za.co.melsania.genchat.HIDDEN.
 * Every few seconds it reads the ticket's messages from the chat server; the ones newer than the
 * last seen (GENCHAT_LASTID holds the newest TIMESTAMP seen, GENCHAT_LAST_TIME when it was seen)
 * go, while the chat is on screen, to LiveChatActivity as a "view_chats" broadcast (extras
 * "ticket" and "chats", a JSON array of the messages), and otherwise into the conversation
 * notification of GenChatNotifier (support's messages only). While the chat is off screen the
 * service holds the ongoing "chat open" notification. The first read of a ticket (GENCHAT_READY
 * false, or LASTID reset to 0) only marks what is there as seen.
 */
public class GenChatService extends Service {

    private static final String TAG = "GenChatService";
    public static final String ACTION_VISIBLE = "za.co.melsania.genchat.VISIBLE";
    public static final String ACTION_HIDDEN = "za.co.melsania.genchat.HIDDEN";
    private static final long POLL_SECONDS = 5;
    private static final Gson GSON = new Gson();

    private ScheduledExecutorService scheduler;
    private volatile boolean visible = false;
    private boolean foreground = false;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /**
     * Forgets the current ticket (the caller's name and number for the next chat stay) and stops
     * the service.
     */
    public static void clearSession(Context context) {
        prefs(context).edit()
                .remove("GENCHAT_TICKET")
                .remove("GENCHAT_CELL")
                .remove("GENCHAT_NAME")
                .putLong("GENCHAT_LASTID", 0)
                .putLong("GENCHAT_LAST_TIME", 0)
                .putBoolean("GENCHAT_READY", false)
                .apply();
        try {
            context.stopService(new Intent(context, GenChatService.class));
        } catch (Throwable t) {
            Log.w(TAG, "stop: " + t.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_VISIBLE.equals(action)) visible = true;
        else if (ACTION_HIDDEN.equals(action)) visible = false;

        String ticket = new LOCAL_SESSION(this).GENCHAT_TICKET;
        if (ticket.isEmpty()) {
            stopSelf();
            return START_NOT_STICKY;
        }

        if (visible) {
            if (foreground) {
                stopForeground(STOP_FOREGROUND_REMOVE);
                foreground = false;
            }
        } else {
            try {
                startForeground(GenChatNotifier.ID_ONGOING, GenChatNotifier.buildOngoing(this, ticket));
                foreground = true;
            } catch (Throwable t) {
                Log.w(TAG, "Not in the foreground: " + t.getMessage());
            }
        }

        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleWithFixedDelay(this::poll, 0, POLL_SECONDS, TimeUnit.SECONDS);
        }
        return START_NOT_STICKY;
    }

    private void poll() {
        try {
            LOCAL_SESSION session = new LOCAL_SESSION(this);
            String ticket = session.GENCHAT_TICKET;
            if (ticket.isEmpty()) {
                stopSelf();
                return;
            }
            if (GENESIS.NeedsRestart()) {
                GENESIS.ini(getApplicationContext(), session.APP_ID, session.APP_MODULE);
            }
            if (GENESIS.connection == null) return;

            // The messages carry no id, so the ticket is read whole and compared by TIMESTAMP.
            List<genchat_CHATS> chats = GENESIS.connection.Get_GenChat_Chats(ticket, 0L, 0L, "");
            if (chats == null || chats.isEmpty()) return;

            SharedPreferences prefs = prefs(this);
            long lastId = prefs.getLong("GENCHAT_LASTID", 0);
            boolean ready = prefs.getBoolean("GENCHAT_READY", false);

            long newest = lastId;
            List<genchat_CHATS> fresh = new ArrayList<>();
            for (genchat_CHATS chat : chats) {
                if (chat == null) continue;
                if (chat.TIMESTAMP > lastId) fresh.add(chat);
                newest = Math.max(newest, chat.TIMESTAMP);
            }
            if (newest == lastId) return;

            // Another ticket may have been opened while the server answered.
            if (!ticket.equals(new LOCAL_SESSION(this).GENCHAT_TICKET)) return;
            prefs.edit()
                    .putLong("GENCHAT_LASTID", newest)
                    .putLong("GENCHAT_LAST_TIME", System.currentTimeMillis() / 1000)
                    .putBoolean("GENCHAT_READY", true)
                    .apply();
            if (!ready || lastId == 0) return;

            fresh.sort((a, b) -> Long.compare(a.TIMESTAMP, b.TIMESTAMP));
            if (visible) {
                Intent intent = new Intent("view_chats");
                intent.putExtra("ticket", ticket);
                intent.putExtra("chats", GSON.toJson(fresh));
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            } else {
                List<genchat_CHATS> incoming = new ArrayList<>();
                for (genchat_CHATS chat : fresh) {
                    if (!Objects.toString(chat.FROM, "").equalsIgnoreCase(GENESIS.DEVICE_ID)) incoming.add(chat);
                }
                GenChatNotifier.showIncoming(this, ticket, incoming);
            }
        } catch (Throwable t) {
            Log.e(TAG, "poll: " + t.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        if (foreground) {
            stopForeground(STOP_FOREGROUND_REMOVE);
            foreground = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
