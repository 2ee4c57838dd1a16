/*
 * Wraps binding to MqttForegroundService and relaying its broadcasts, behind one shared instance.
 * startService refreshes the MQTT settings, then either reconnects an already-bound running
 * service or binds a new one; the ServiceConnection stores the service and asks it to connect to
 * the broker. A receiver registered once forwards message and status broadcasts to the listener.
 * The publish methods and publishStatus go through the bound service only while myService is set.
 * stopService undoes the binding and the receiver registration. The flags isBound,
 * isReceiverRegistered, mqtt_enabled and valid_mqtt are shared by all of these and decide what
 * each call does.
 */
package za.co.melsania.genesissystems.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.AppTrigger;

public class MqttServiceHelper {

    private static final String TAG = "MqttServiceHelper";

    // Broadcast actions
    public static final String ACTION_MESSAGE_RECEIVED = "MQTT_MESSAGE_RECEIVED";
    public static final String ACTION_STATUS_CHANGED = "MQTT_STATUS_CHANGED";
    /**
     * Keys into GENESIS.SYSTEM_SETTINGS read by refreshSettings.
     */
    private static final int SETTING_MQTT_ENABLED = 205;
    private static final int SETTING_MQTT_TOPIC = 200;
    /**
     * Public and written directly by MqttWorker and publishStatus as well as refreshSettings;
     * every publish path checks it.
     */
    public boolean mqtt_enabled = false;
    public boolean valid_mqtt;
    /**
     * Set in onServiceConnected and cleared on disconnect or unbind; null means no publish reaches
     * the service.
     */
    public MqttForegroundService myService;
    /**
     * Stays true after binding and is the guard that stops startService from binding twice.
     */
    private boolean isBound = false;
    private boolean isReceiverRegistered = false;
    private final Context context;
    private final MqttServiceListener listener;

    // Singleton pattern to prevent multiple instances
    private static MqttServiceHelper instance;

    private MqttServiceHelper(Context context, MqttServiceListener listener) {
        this.context = context;
        this.listener = listener;
        refreshSettings();
    }

    /**
     * Only the first call creates the helper, so its listener is kept for the process and
     * listeners passed later are ignored. The application context is stored so the helper does not
     * hold on to an Activity.
     */
    public static synchronized MqttServiceHelper getInstance(Context context, MqttServiceListener listener) {
        if (instance == null) {
            instance = new MqttServiceHelper(context.getApplicationContext(), listener);
        }
        return instance;
    }

    private void refreshSettings() {
        // A missing or non-"Y" value counts as disabled here.
        mqtt_enabled = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, SETTING_MQTT_ENABLED).equalsIgnoreCase("Y");
        // When the setting is not "Y" it is written back as "Y", so after this method mqtt_enabled
        // is always true and only valid_mqtt can block a start.
        if (!mqtt_enabled) {
            mqtt_enabled = true;
            GENESIS.SYSTEM_SETTINGS.put(SETTING_MQTT_ENABLED, "Y");
        }
        // A non-empty topic setting is the only check for a usable configuration.
        valid_mqtt = !Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, SETTING_MQTT_TOPIC).isEmpty();
    }

    public void startService(String s2scode) {
        try {

            Log.i(TAG, "Starting...");
            // Reinitialises the global state from the saved session first, so the settings read
            // just after are loaded.
            if (GENESIS.NeedsRestart()) {
                LOCAL_SESSION session = new LOCAL_SESSION(context);
                GENESIS.ini(context, session.APP_ID, session.APP_MODULE);
            }

            // Defensive: ensure settings are fresh
            try {
                refreshSettings();
            } catch (Exception ex) {
                Log.e(TAG, "refreshSettings failed", ex);
            }

            // Already bound means a start is in progress or done; publishStatus clears isBound
            // first to force another pass.
            if (!mqtt_enabled || !valid_mqtt || isBound) {
                Log.e(TAG, "Skipping start: enabled=" + mqtt_enabled + ", valid=" + valid_mqtt + ", bound=" + isBound);
                return;
            }

            try {
                // Both a stored service reference and a running service are needed to reuse it;
                // otherwise a fresh bind is made.
                if (myService != null && Utils.isMyServiceRunning(context, MqttForegroundService.class)) {
                    Log.i(TAG, "Service Already Running");
                    myService.connectToMqttBroker();
                } else {
                    Intent serviceIntent = new Intent(context, MqttForegroundService.class);
                    serviceIntent.putExtra("topic", s2scode);
                    // context is the application context kept by the constructor, so this passes
                    // the application class name.
                    serviceIntent.putExtra("intent_class", context.getClass().getCanonicalName());
                    // BIND_AUTO_CREATE creates the service if it is not running; isBound and
                    // myService are only set later in onServiceConnected.
                    context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
                    Log.i(TAG, "Binding...MqttForegroundService");
                }
            } catch (Exception ex) {
                Log.e(TAG, "[startService] Binding error: " + ex.getMessage(), ex);
            }


            // Register receiver for MQTT broadcasts once
            if (!isReceiverRegistered) {
                try {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ACTION_MESSAGE_RECEIVED);
                    filter.addAction(ACTION_STATUS_CHANGED);
                    // On Android 13 and later the exported flag is passed; not exported means only
                    // this app can deliver these broadcasts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        context.registerReceiver(mqttReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        context.registerReceiver(mqttReceiver, filter);
                    }
                    // Only set after a successful registration, so a failed attempt is retried on
                    // the next start.
                    isReceiverRegistered = true;
                } catch (Exception ex) {
                    Log.e(TAG, "[startService] Receiver registration error: " + ex.getMessage(), ex);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "[startService] General error: " + e.getMessage(), e);
        }
    }

    public void stopService() {
        try {
            // An existing binding or receiver is released even if valid_mqtt is now false.
            if (valid_mqtt || isBound || isReceiverRegistered) {
                if (isBound) {
                    try {
                        Log.e(TAG, "Stop Service");
                        // Unbinding does not call onServiceDisconnected, so the flag and reference
                        // are cleared here by hand.
                        context.unbindService(connection);
                        isBound = false;
                        myService = null;
                    } catch (Exception e) {
                        Log.e(TAG, "Error unbinding service", e);
                    }
                }
                if (isReceiverRegistered) {
                    try {
                        context.unregisterReceiver(mqttReceiver);
                        isReceiverRegistered = false;
                    } catch (Exception e) {
                        Log.e(TAG, "Error unregistering receivers", e);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in stopService", e);
        }
    }

    public void publishMessage(String topic, String message) {
        try {
            if (mqtt_enabled && myService != null) {
                myService.publishMessage(topic, message);
            } else {
                Log.i(TAG, "Service Is Not Running (enabled=" + mqtt_enabled + ", myService=" + (myService != null) + ")");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error publishing message: " + e.getMessage(), e);
        }
    }

    public void publishMessage(String topic, String message, IMqttActionListener listener) {
        try {
            if (mqtt_enabled && myService != null) {
                myService.publishMessage(topic, message, listener);
            } else {
                // The caller's listener is told of the failure with a null token instead of being
                // left waiting.
                listener.onFailure(null, new IllegalStateException("MQTT service is not running"));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error publishing message: " + e.getMessage(), e);
            listener.onFailure(null, e);
        }
    }

    public void publishMessage(String topic, String message, AppTrigger trigger) {
        try {
            if (mqtt_enabled && myService != null) {
                myService.publishMessage(topic, message, trigger);
            } else {
                Log.i(TAG, "Service Is Not Running (enabled=" + mqtt_enabled + ", myService=" + (myService != null) + ")");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error publishing message: " + e.getMessage(), e);
        }
    }

    public void publishStatus() {
        try {
            Log.i(TAG, "Publish Status");
            // Publishes the online status only when bound and connected.
            if (mqtt_enabled && myService != null && myService.isConnected()) {
                myService.publishOnline();
            } else {
                // Clearing isBound lets startService pass its guard, so it either reconnects the
                // running service or binds again. Example: bound but disconnected gives isBound
                // false, then startService reaches connectToMqttBroker.
                isBound = false;
                mqtt_enabled = true;
                // Falls back to an empty topic when there is no current profile or code.
                startService(GENESIS.CurrentProfile != null && GENESIS.CurrentProfile.S2SCODE != null ? GENESIS.CurrentProfile.S2SCODE : "");
            }
        } catch (Throwable e) {
            Log.e(TAG, "Error in publishStatus: " + e.getMessage(), e);
        }
    }

    public interface MqttServiceListener {
        void onMessageReceived(String topic, String message);
        void onStatusChanged(String status);
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Settings are read again before connecting so the connect uses the current values.
            refreshSettings();
            // The cast holds only for MqttForegroundService's own binder, which bindService above
            // targets.
            MqttForegroundService.MqttServiceBinder binder = (MqttForegroundService.MqttServiceBinder) service;
            myService = binder.getService();
            isBound = true;
            myService.connectToMqttBroker();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "Disconnected Service:" + name);
            isBound = false;
            myService = null;
        }
    };

    private final BroadcastReceiver mqttReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no listener the broadcasts are dropped.
            if (listener == null) return;

            String action = intent.getAction();
            if (ACTION_MESSAGE_RECEIVED.equals(action)) {
                String topic = intent.getStringExtra("topic");
                String message = intent.getStringExtra("message");
                listener.onMessageReceived(topic, message);
            } else if (ACTION_STATUS_CHANGED.equals(action)) {
                String status = intent.getStringExtra("status");
                listener.onStatusChanged(status);
            }
        }
    };
}
