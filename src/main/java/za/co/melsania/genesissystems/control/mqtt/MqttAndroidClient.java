package za.co.melsania.genesissystems.control.mqtt;

import android.content.Context;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The app's MQTT client: an asynchronous Paho (mqttv3) client for one broker and one client id,
 * held by MqttForegroundService. Every call returns at once; results come back through the
 * IMqttActionListener given with the call and, for connection loss and arrived messages, through
 * the MqttCallback set with setCallback. Callbacks run on the client's own threads.
 * unregisterResources lets go of the connection for good: no callback is delivered after it and
 * the object is not used again (the service makes a new one).
 */
public class MqttAndroidClient {

    private static final String TAG = "MqttAndroidClient";

    private final String serverURI;
    private final String clientId;
    private final MqttAsyncClient client;

    /**
     * @param context  the application context (the client keeps no state in it)
     * @param serverURI the broker, e.g. "tcp://host:1883"
     * @param clientId the id this device connects with
     */
    public MqttAndroidClient(Context context, String serverURI, String clientId) {
        this.serverURI = serverURI;
        this.clientId = clientId;
        try {
            client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
        } catch (MqttException e) {
            throw new IllegalArgumentException("MQTT client for " + serverURI + ": " + e.getMessage(), e);
        }
    }

    public void setCallback(MqttCallback callback) {
        client.setCallback(callback);
    }

    public boolean isConnected() {
        try {
            return client.isConnected();
        } catch (Throwable t) {
            return false;
        }
    }

    public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener callback) throws MqttException {
        return client.connect(options, userContext, callback);
    }

    public IMqttToken disconnect() throws MqttException {
        return client.disconnect();
    }

    public IMqttToken subscribe(String topic, int qos, Object userContext, IMqttActionListener callback) throws MqttException {
        return client.subscribe(topic, qos, userContext, callback);
    }

    public IMqttToken subscribe(String[] topics, int[] qos, Object userContext, IMqttActionListener callback) throws MqttException {
        return client.subscribe(topics, qos, userContext, callback);
    }

    public IMqttToken unsubscribe(String topic) throws MqttException {
        return client.unsubscribe(topic);
    }

    public IMqttToken unsubscribe(String[] topics) throws MqttException {
        return client.unsubscribe(topics);
    }

    public IMqttDeliveryToken publish(String topic, MqttMessage message) throws MqttException {
        return client.publish(topic, message);
    }

    public IMqttDeliveryToken publish(String topic, MqttMessage message, Object userContext, IMqttActionListener callback) throws MqttException {
        return client.publish(topic, message, userContext, callback);
    }

    /**
     * Stops callbacks and closes the client. After a disconnect() the close completes once the
     * disconnect has; a client still connecting or connected is dropped first.
     */
    public void unregisterResources() {
        try {
            client.setCallback(null);
        } catch (Throwable t) {
            Log.w(TAG, "unregisterResources: " + t.getMessage());
        }
        try {
            client.close();
        } catch (Throwable t) {
            // Still connecting or connected: drop the connection, then close.
            try {
                client.disconnectForcibly(0, 1000, false);
                client.close(true);
            } catch (Throwable t2) {
                Log.w(TAG, "close [" + clientId + "@" + serverURI + "]: " + t2.getMessage());
            }
        }
    }
}
