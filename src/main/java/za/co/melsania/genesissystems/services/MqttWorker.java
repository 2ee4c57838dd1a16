/*
 * Runs as a WorkManager job that keeps the MQTT service started in the background. The constructor
 * makes sure the global state and the shared MqttServiceHelper exist, using a listener that
 * ignores callbacks. doWork refreshes the MQTT settings on that helper and starts the service when
 * this worker has not started it and GENESIS.MQTT_STATUS is false. A static flag keeps two runs
 * from overlapping, and onStopped unbinds what this instance started.
 */
package za.co.melsania.genesissystems.services;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.atomic.AtomicBoolean;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;

public class MqttWorker extends Worker {

    private static final String TAG = "MQTT_WORKER";
    /**
     * Static, so it guards doWork across all worker instances in the process.
     */
    private static final AtomicBoolean isRunning = new AtomicBoolean(false);
    private final LOCAL_SESSION session;
    /**
     * Per instance and starts false; only startMqttService sets it, so stop, send and status calls
     * do nothing until this instance has started the service.
     */
    private boolean isServiceRunning;

    public MqttWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.session = new LOCAL_SESSION(context);
        try {
            IniMQTT();
        } catch (Throwable e) {
            Log.e(TAG, "Error in MqttWorker constructor", e);
        }
    }

    public void IniMQTT() {
        try {
            if (GENESIS.NeedsRestart()) {
                GENESIS.ini(getApplicationContext(), session.APP_ID, session.APP_MODULE);
            }
            // getInstance returns any existing helper with its original listener, so the no-op
            // listener only takes effect when this is the first creation.
            if (GENESIS.mqttServiceHelper == null) {
                GENESIS.mqttServiceHelper = MqttServiceHelper.getInstance(
                    getApplicationContext(),
                    NO_OP_LISTENER
                );
            }
        } catch (Throwable e) {
            Log.e(TAG, "Error initializing MQTT", e);
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        // An overlapping run reports success so WorkManager does not retry it.
        if (!isRunning.compareAndSet(false, true)) {
            Log.i(TAG, "SKIP: MqttWorker already running");
            return Result.success();
        }

        try {
            if (!isStopped() && GENESIS.mqttServiceHelper != null) {
                if (GENESIS.NeedsRestart()) {
                    GENESIS.ini(getApplicationContext(), session.APP_ID, session.APP_MODULE);
                }
                // Repeats the helper's settings refresh on the shared instance: a non-"Y" value is
                // rewritten as "Y", so both checks below always pass.
                GENESIS.mqttServiceHelper.mqtt_enabled = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 205).equalsIgnoreCase("Y");
                if (!GENESIS.mqttServiceHelper.mqtt_enabled) {
                    GENESIS.mqttServiceHelper.mqtt_enabled = true;
                    GENESIS.SYSTEM_SETTINGS.put(205, "Y");
                }
                if (GENESIS.mqttServiceHelper.mqtt_enabled) {
                    GENESIS.mqttServiceHelper.valid_mqtt = !Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 200).isEmpty();
                }
                if (GENESIS.mqttServiceHelper.mqtt_enabled) {
                    // GENESIS.MQTT_STATUS set means a connection is already up and no start is
                    // attempted.
                    if (!isServiceRunning && !GENESIS.MQTT_STATUS) {
                        startMqttService();
                    }
                }
            }
            return Result.success();
        } catch (Throwable e) {
            Log.e(TAG, "Error in doWork", e);
            // Errors are logged and still reported as success, so the work is never retried or
            // failed.
            return Result.success();
        } finally {
            // Released in finally so an exception cannot leave later runs skipped for good.
            isRunning.set(false);
        }
    }

    private void startMqttService() {
        if (GENESIS.mqttServiceHelper != null) {
            try {
                if (GENESIS.mqttServiceHelper.mqtt_enabled) {
                    if (!isServiceRunning) {
                        String topic = GENESIS.CurrentProfile != null && GENESIS.CurrentProfile.S2SCODE != null
                                ? GENESIS.CurrentProfile.S2SCODE : "";
                        GENESIS.mqttServiceHelper.startService(topic);
                        isServiceRunning = true;
                    } else {
                        sendDeviceStatus();
                    }
                }
            } catch (Throwable e) {
                Log.e(TAG, "Error starting MQTT service", e);
            }
        }
    }

    public void stopMqttService() {
        if (GENESIS.mqttServiceHelper != null) {
            try {
                // Only unbinds if this instance started the service.
                if (isServiceRunning && GENESIS.mqttServiceHelper.mqtt_enabled) {
                    GENESIS.mqttServiceHelper.stopService();
                    isServiceRunning = false;
                }
            } catch (Throwable e) {
                Log.e(TAG, "Error stopping MQTT service", e);
            }
        }
    }

    public void sendMQTTMessage(String topic, String message) {
        if (GENESIS.mqttServiceHelper != null) {
            try {
                if (isServiceRunning && GENESIS.mqttServiceHelper.mqtt_enabled && message != null && !message.isEmpty()) {
                    GENESIS.mqttServiceHelper.publishMessage(topic, message);
                }
            } catch (Throwable e) {
                Log.e(TAG, "Error sending MQTT message", e);
            }
        }
    }

    public void sendDeviceStatus() {
        if (GENESIS.mqttServiceHelper != null) {
            try {
                if (isServiceRunning && GENESIS.mqttServiceHelper.mqtt_enabled) {
                    GENESIS.mqttServiceHelper.publishStatus();
                }
            } catch (Throwable e) {
                Log.e(TAG, "Error sending device status", e);
            }
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();
        // Called by WorkManager when the work is cancelled or its limits stop holding.
        stopMqttService();
    }

    // No-op listener for MqttServiceHelper initialization
    private static final MqttServiceHelper.MqttServiceListener NO_OP_LISTENER = new MqttServiceHelper.MqttServiceListener() {
        @Override
        public void onMessageReceived(String topic, String message) {
            // No-op
        }

        @Override
        public void onStatusChanged(String status) {
            // No-op
        }
    };
}
