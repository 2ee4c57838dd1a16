/*
 * Keeps a server-sent events stream open over the shared OkHttp client and passes open, event,
 * failure and close notifications to an SSECallback. connect opens the stream. On failure, unless
 * disconnect has set the stopped flag, another connect is scheduled on one shared daemon thread,
 * with a delay that grows with each attempt up to one minute. A successful open resets the attempt
 * count.
 */
package za.co.melsania.genesissystems.control;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SSEClient {
    public interface SSECallback {
        void onOpening(EventSource eventSource, Response response);
        void onEvent(String event, String data);
        void onError(Throwable t);

        void onClosed();
    }

    private final String sseUrl;
    private final OkHttpClient client = OkHttpClientSingleton.getInstance();
    private final SSECallback callback;
    private EventSource eventSource;
    /**
     * Guarded by this object's lock: reconnect increments it and onOpen resets it.
     */
    private int reconnectAttempts = 0;
    /**
     * Volatile, so disconnect is seen at once by OkHttp callback threads and the scheduler thread.
     */
    private volatile boolean stopped = false;
    /**
     * A single daemon thread is shared by all instances, so pending reconnects never keep the JVM
     * alive.
     */
    private static final ScheduledExecutorService RECONNECT_SCHEDULER =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "sse-reconnect");
                t.setDaemon(true);
                return t;
            });
    private static final int MAX_RECONNECT_DELAY_MS = 60000; // 1 min

    public SSEClient(String sseUrl, SSECallback callback) {
        this.sseUrl = sseUrl;
        this.callback = callback;
    }

    public void connect() {
        // Clearing the flag lets a client that was disconnected be connected again.
        stopped = false;
        Request request = new Request.Builder()
                .url(sseUrl)
                .build();

        EventSource.Factory factory = EventSources.createFactory((Call.Factory) client);
        eventSource = factory.newEventSource(request, new EventSourceListener() {
            @Override
            public void onOpen(EventSource eventSource, Response response) {
                synchronized (SSEClient.this) {
                    reconnectAttempts = 0;
                }
                callback.onOpening(eventSource, response);
            }

            @Override
            public void onEvent(EventSource eventSource, String id, String type, String data) {
                // Only the event type and data reach the callback; the event id is dropped.
                callback.onEvent(type, data);
            }

            @Override
            public void onFailure(EventSource eventSource, Throwable t, Response response) {
                callback.onError(t);
                // Only a failure triggers a reconnect; a normal close just notifies the callback.
                if (!stopped) {
                    reconnect(5000);
                }
            }

            @Override
            public void onClosed(EventSource eventSource) {
                callback.onClosed();
            }
        });
    }

    public synchronized void reconnect(int reconnectDelayMs) {
        // The delay is the base times the attempt number, capped at 60000 ms: with 5000 it runs
        // 5000, 10000, 15000 and reaches the cap on the 12th attempt. The long cast keeps the
        // product from overflowing int.
        long delay = Math.min((long) reconnectDelayMs * ++reconnectAttempts, MAX_RECONNECT_DELAY_MS);
        RECONNECT_SCHEDULER.schedule(() -> {
            // Checked again when the task runs, so a disconnect during the wait cancels the
            // pending reconnect.
            if (!stopped) {
                connect();
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    public void disconnect() {
        stopped = true;
        // eventSource stays null until connect has run.
        if (eventSource != null) {
            eventSource.cancel();
        }
    }
}
