package za.co.melsania.genesissystems.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.app.RemoteInput;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.genchat_CHATS;

/**
 * The "Reply" action of the live-chat notification (GenChatNotifier): sends the typed text to the
 * open ticket as this device, the way LiveChatActivity sends a message, and shows the outcome in
 * the conversation notification (the reply added, or the error under it).
 */
public class GenChatReplyReceiver extends BroadcastReceiver {

    private static final String TAG = "GenChatReplyReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle results = RemoteInput.getResultsFromIntent(intent);
        CharSequence reply = results != null ? results.getCharSequence(GenChatNotifier.KEY_REPLY) : null;
        final String text = reply != null ? reply.toString().trim() : "";
        if (text.isEmpty()) return;

        final Context appContext = context.getApplicationContext();
        final PendingResult pending = goAsync();
        new Thread(() -> {
            LOCAL_SESSION session = new LOCAL_SESSION(appContext);
            String error;
            try {
                if (session.GENCHAT_TICKET.isEmpty()) {
                    error = "This chat has ended.";
                } else {
                    if (GENESIS.NeedsRestart()) {
                        GENESIS.ini(appContext, session.APP_ID, session.APP_MODULE);
                    }
                    genchat_CHATS message = new genchat_CHATS();
                    message.MSG_TEXT = text;
                    message.TICKET = session.GENCHAT_TICKET;
                    message.CODE = GENESIS.DEVICE_ID;
                    message.FROM = GENESIS.DEVICE_ID;
                    message.TIMESTAMP = System.currentTimeMillis() / 1000;
                    SparseArray<String> map = GENESIS.connection.GenChat_SendMessage(message, session.GENCHAT_CELL, session.GENCHAT_NAME);
                    if (Utils.Number_Map_String(map, 0).equalsIgnoreCase("0")) {
                        error = null;
                    } else {
                        error = Utils.Number_Map_String(map, 1);
                        if (error.isEmpty()) error = "Couldn't send your message. Please try again.";
                    }
                }
            } catch (Throwable t) {
                Log.e(TAG, "reply: " + t.getMessage());
                error = "Couldn't send your message. Please try again.";
            }
            try {
                GenChatNotifier.showReplyResult(appContext, session.GENCHAT_TICKET, text, error);
            } finally {
                pending.finish();
            }
        }).start();
    }
}
