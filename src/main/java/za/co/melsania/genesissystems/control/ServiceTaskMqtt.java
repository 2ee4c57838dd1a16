/*
 * Sends server requests over MQTT, publishing a JSON envelope of URL, parameters, body and device
 * identity to the topic devices/<clientId>/trigger. MirrorPush queues a copy of PUT-endpoint
 * requests. publishPostServerTrigger publishes a request and runs the supplied HTTP fallback when
 * MQTT is unavailable, when setup throws or when the broker reports failure. Both use one
 * single-thread executor, so the helper receives publishes in submission order, and each checks
 * the connection again on that thread before publishing.
 */
package za.co.melsania.genesissystems.control;

import android.util.Log;

import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.model.AppTrigger;

public class ServiceTaskMqtt {

    /**
     * True only when the helper exists, MQTT is enabled, and its service is present and connected.
     */
    public static boolean isMqttAvailable() {
        return GENESIS.mqttServiceHelper != null
                && GENESIS.mqttServiceHelper.mqtt_enabled
                && GENESIS.mqttServiceHelper.myService != null
                && GENESIS.mqttServiceHelper.myService.isConnected();
    }

    /**
     * One worker thread keeps publishes in queue order and off the caller's thread.
     */
    private static final ExecutorService MIRROR_EXECUTOR = Executors.newSingleThreadExecutor();

    public static void MirrorPush(AppTrigger trigger, String URL, ListMultimap<String, String> PARAMS, String BODY) {
        // Only URLs containing "-PUT/" are mirrored; null and other URLs return at once.
        if (URL == null || !URL.contains("-PUT/")) {
            Log.d("GENESIS-SYSTEMS", "MirrorPush skipped: URL is not a PUT endpoint: " + URL);
            return;
        }
        if (!isMqttAvailable()) {
            Log.w("GENESIS-SYSTEMS", "MirrorPush skipped: MQTT service is unavailable for " + URL);
            return;
        }
        Log.d("GENESIS-SYSTEMS", "Queueing MQTT trigger mirror ID=" + (trigger != null ? trigger.RecID : "") + " for " + URL);
        MIRROR_EXECUTOR.execute(() -> publishNow(trigger, URL, PARAMS, BODY));
    }

    public static void publishPostServerTrigger(String url, ListMultimap<String, String> params, String payload, Runnable httpFallback) {
        MIRROR_EXECUTOR.execute(() -> {
            try {
                // The fallback runs on the executor thread, so the caller is never blocked by
                // either path.
                if (!isMqttAvailable()) {
                    httpFallback.run();
                    return;
                }
                JsonObject message = buildRequestPayload(null, url, params, payload);
                String topic = buildTopic();
                Log.d("GENESIS-SYSTEMS", "Publishing POST_SERVER_TRIGGER to MQTT topic=" + topic);
                GENESIS.mqttServiceHelper.publishMessage(topic, message.toString(), new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        Log.d("GENESIS-SYSTEMS", "POST_SERVER_TRIGGER MQTT publish acknowledged by broker");
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        Log.w("GENESIS-SYSTEMS", "POST_SERVER_TRIGGER MQTT publish failed; falling back to HTTP", exception);
                        // The fallback is queued on the executor rather than run inside the
                        // listener callback.
                        MIRROR_EXECUTOR.execute(httpFallback);
                    }
                });
            } catch (Throwable e) {
                Log.w("GENESIS-SYSTEMS", "POST_SERVER_TRIGGER MQTT publish setup failed; falling back to HTTP", e);
                httpFallback.run();
            }
        });
    }

    private static void publishNow(AppTrigger trigger, String URL, ListMultimap<String, String> PARAMS, String BODY) {
        try {
            // Checked again because the connection may have dropped while the task waited in the
            // queue.
            if (URL == null || !URL.contains("-PUT/")) {
                return;
            }
            if (!isMqttAvailable()) {
                Log.w("GENESIS-SYSTEMS", "MQTT trigger mirror cancelled before publish for " + URL);
                return;
            }
            JsonObject message = buildRequestPayload(trigger, URL, PARAMS, BODY);
            String topic = buildTopic();
            Log.d("GENESIS-SYSTEMS", "Publishing MQTT trigger mirror ID=" + (trigger != null ? trigger.RecID : "") + " topic=" + topic);
            GENESIS.mqttServiceHelper.publishMessage(topic, message.toString(), trigger);
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "ServiceTaskMqtt: MirrorPush failed for " + URL, e);
        }
    }

    private static JsonObject buildRequestPayload(AppTrigger trigger, String URL, ListMultimap<String, String> PARAMS, String BODY) {
        JsonObject message = new JsonObject();
        // Without a trigger, as for POST_SERVER_TRIGGER, the ID is an empty string.
        message.addProperty("ID", trigger != null ? String.valueOf(trigger.RecID) : "");
        message.addProperty("URL", URL);

        JsonObject paramsJson = new JsonObject();
        if (PARAMS != null) {
            // A key with several values goes out as an array of them all, as HTTP sends each one.
            for (String key : PARAMS.keySet()) {
                JsonArray values = new JsonArray();
                for (String value : PARAMS.get(key)) {
                    // Null values are dropped, and a key left with no values is omitted: a=1, a=2
                    // and b=3 give "a":["1","2"] and "b":"3".
                    if (value != null) {
                        values.add(value);
                    }
                }
                if (values.size() == 1) {
                    paramsJson.add(key, values.get(0));
                } else if (values.size() > 1) {
                    paramsJson.add(key, values);
                }
            }
        }
        message.add("PARAMS", paramsJson);

        message.add("BODY", parseBody(BODY));
        message.addProperty("DEVICE_ID", GENESIS.DEVICE_ID);
        // SERVER_CODE and SHOPCODE are included only when a profile is current.
        if (GENESIS.CurrentProfile != null) {
            message.addProperty("SERVER_CODE", GENESIS.CurrentProfile.ServerCode);
            message.addProperty("SHOPCODE", GENESIS.CurrentProfile.S2SCODE);
        }
        return message;
    }

    /**
     * A body that parses is embedded as JSON structure; if parsing throws, the body becomes a JSON
     * string, or an empty string when it is null.
     */
    private static JsonElement parseBody(String body) {
        try {
            return JsonParser.parseString(body);
        } catch (Exception ignored) {
            return new JsonPrimitive(body != null ? body : "");
        }
    }

    /**
     * Reads myService without a null check, so callers check isMqttAvailable first.
     */
    private static String buildTopic() {
        return "devices/" + GENESIS.mqttServiceHelper.myService.clientId + "/trigger";
    }
}
