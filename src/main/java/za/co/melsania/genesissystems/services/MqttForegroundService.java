package za.co.melsania.genesissystems.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.CommandDispatcher;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.ServiceTask;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.mqtt.MqttAndroidClient;
import za.co.melsania.genesissystems.model.AppTrigger;

public class MqttForegroundService extends Service {

    /**
     * Set in onCreate and never cleared here, so getInstance returns null before the first
     * onCreate and can still return this object after onDestroy.
     */
    static private MqttForegroundService instance;
    public static MqttForegroundService getInstance() {
        return instance;
    }

    /**
     * Activity that notifications open when tapped; sendNotification fills it from
     * GENESIS.NOTIFICATION_PARENT_CLASS when it is still null.
     */
    public Class<?> PARENT_CLASS;
    public void setParentClass(Class<?> activityClass) {
        this.PARENT_CLASS = activityClass;
    }

    private static final int FOREGROUND_NOTIFICATION_ID = 9001;
    /**
     * How long a published trigger waits for a reply on triggerStatusTopic before
     * registerPendingTrigger's timeout records status "0".
     */
    private static final long TRIGGER_STATUS_TIMEOUT_SECONDS = 20L;
    private static final String TAG = "MqttForegroundService";
    /**
     * Built in initMQTT as APPID:DEVICE_ID plus the debug suffix, then the profile's S2SCODE or
     * ServerCode; it is also the MQTT client id, so two devices building the same value would
     * compete for one broker session.
     */
    public String clientId;
    private MqttAndroidClient mqttClient;
    private MqttConnectOptions mqttConnectOptions;
    private ScheduledFuture<?> onlineTimerFuture;
    private ScheduledExecutorService scheduler;
    private ExecutorService executor;
    /**
     * Counts connectionLost calls; connectionLost resets it when it passes 10, and it is set to 0
     * after each failed connect attempt.
     */
    private int conn_tries = 0;
    /**
     * Both are derived from clientId in initMQTT: willTopic carries the retained online/offline
     * status, and triggerStatusTopic is where the server answers published triggers.
     */
    private String willTopic, triggerStatusTopic;
    private hubDB myDB;
    private accountDB ACCDB;
    private stockDB STKDB;
    private documentDB DOCDB;
    private CommandDispatcher commandDispatcher;
    private Disposable dbInitDisposable;

    private boolean mqtt_enabled = false;
    /**
     * Guards initMQTT against re-entry; it is volatile because initMQTT can be reached from the
     * RxJava I/O thread, the executor and the scheduler.
     */
    private volatile boolean mqttInitializing = false;
    /**
     * Trigger record id (RecID as a string) to the trigger still awaiting a server status reply;
     * concurrent maps are used because the publish callback, the executor and the scheduler all
     * add and remove entries.
     */
    private final Map<String, AppTrigger> pendingTriggerAcks = new ConcurrentHashMap<>();
    /**
     * Timeout task for each entry in pendingTriggerAcks, kept under the same key so that a reply
     * or a publish failure can cancel it.
     */
    private final Map<String, ScheduledFuture<?>> pendingTriggerTimeouts = new ConcurrentHashMap<>();

    private final IBinder binder = new MqttServiceBinder();

    /**
     * Returned from onBind so that a bound caller can reach this service object directly in the
     * same process.
     */
    public class MqttServiceBinder extends Binder {
        public MqttForegroundService getService() {
            return MqttForegroundService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Two worker threads handle incoming messages, token updates and DB writes, so two
        // messages can be processed at the same time and finish out of arrival order; the single
        // scheduler thread runs timeouts, the heartbeat and reconnects.
        executor = Executors.newFixedThreadPool(2);
        scheduler = Executors.newScheduledThreadPool(1);

        // Initialize DB on background thread, then init MQTT
        dbInitDisposable = Observable.fromCallable(() -> {
                    myDB = hubDB.getInstance(instance);
                    ACCDB = accountDB.getInstance(instance);
                    STKDB = stockDB.getInstance(instance);
                    DOCDB = documentDB.getInstance(instance);
                    return true;
                }).subscribeOn(Schedulers.io())
                .subscribe(ok -> {
                    // commandDispatcher stays null until this runs; onStartCommand uses that null
                    // to skip reconnecting before DB setup has finished.
                    commandDispatcher = new CommandDispatcher(this, myDB, DOCDB, STKDB, ACCDB, new ServiceTask(this));
                    initMQTT();
                }, err -> Log.e("GENESIS-SYSTEMS", "DB init error", err));
    }

    private void initMQTT() {
        // A second call made while an initialization is running returns at once instead of
        // building a second client.
        if (mqttInitializing) {
            return;
        }
        mqttInitializing = true;
        try {
            Log.d(TAG, "initialize MQTT");

            // Ensure genesis settings are initialized; initialize genesis if needed
            try {
                // Reloads GENESIS settings from the local session when GENESIS reports it needs a
                // restart; a failure is only logged, and the settings read below then use whatever
                // SYSTEM_SETTINGS holds.
                if (GENESIS.NeedsRestart()) {
                    LOCAL_SESSION lc = new LOCAL_SESSION(this);
                    GENESIS.ini(this, lc.APP_ID, lc.APP_MODULE);
                }
            } catch (Throwable t) {
                Log.e(TAG, "GENESIS init error", t);
            }

            // Prepare MQTT options from system settings
            final String brokerUrl = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 200);
            final String mqtt_username = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 202);
            final String mqtt_password = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 203);
            final int brokerPort = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 201));

            Log.d(TAG, "Prepare MQTT[" + brokerUrl + ":" + brokerPort + "]");

            // Setting 205 is the enable flag; any value other than "Y" is overwritten with "Y" in
            // memory, so initialization carries on whatever the stored flag was.
            mqtt_enabled = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 205).equalsIgnoreCase("Y");
            if (!mqtt_enabled) {
                mqtt_enabled = true;
                GENESIS.SYSTEM_SETTINGS.put(205, "Y");
            }

            if (!mqtt_enabled) return;

            final String mqtt_server = "tcp://" + brokerUrl + ":" + brokerPort;
            // Example: APPID "APP", device "DEV1", a debug suffix that adds nothing and S2SCODE
            // "S1" give "APP:DEV1:S1"; with no S2SCODE the profile's ServerCode is used instead.
            clientId = GENESIS.CURRENT_APPID + ":" + GENESIS.DEVICE_ID + GENESIS.CURRENT_APPID_DEBUG;
            if (GENESIS.CurrentProfile != null) {
                if (GENESIS.CurrentProfile.S2SCODE != null && !GENESIS.CurrentProfile.S2SCODE.isEmpty()) {
                    clientId += ":" + GENESIS.CurrentProfile.S2SCODE;
                } else {
                    clientId += ":" + GENESIS.CurrentProfile.ServerCode;
                }
            }
            willTopic = "devices/" + clientId + "/status";
            triggerStatusTopic = "devices/" + clientId + "/trigger/status";

            // An earlier client is disconnected and its resources unregistered before being
            // replaced, so a re-init does not leave two clients open under the same client id.
            if (mqttClient != null) {
                try {
                    if (mqttClient.isConnected()) {
                        mqttClient.disconnect();
                    }
                    mqttClient.unregisterResources();
                } catch (Throwable t) {
                    Log.e(TAG, "cleanup old mqttClient: " + t.getMessage());
                }
                mqttClient = null;
            }

            mqttClient = new MqttAndroidClient(getApplicationContext(), mqtt_server, clientId);

            // The callback methods below run on the client's threads; any work that touches the
            // network or databases is handed to the executor or scheduler.
            mqttClient.setCallback(new MqttCallback() {

                @Override
                public void connectionLost(final Throwable cause) {
                    // broadcastStatus sets MQTT_STATUS from the client's real state; the next line
                    // then forces it to false.
                    broadcastStatus("DISCONNECTED");
                    GENESIS.MQTT_STATUS = false;
                    try {
                        Log.e("MQTT", "Connection Lost: " + describeMqttFailure(cause));
                        // The server's device record is updated with the loss reason unless the
                        // message is "client is connected"; the call runs on the executor so the
                        // callback thread is not blocked.
                        if (cause.getMessage() != null && !cause.getMessage().equalsIgnoreCase("client is connected")) {
                            final String statusMsg = cause.getMessage();
                            final String updateDate = GENESIS.DTO.format(new Date());
                            executor.execute(() -> GENESIS.connection.UpdateDeviceToken(clientId, "", "", "", statusMsg, updateDate));
                        }
                    } catch (Throwable t) {
                        Log.w(TAG, "connectionLost token update: " + t.getMessage());
                    }
                    // attempt manual reconnect after a short delay
                    conn_tries += 1;
                    if (conn_tries > 10) {
                        conn_tries = 0;
                        scheduler.schedule(MqttForegroundService.this::connectToMqttBroker, 10, TimeUnit.SECONDS);
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    // The payload is decoded as UTF-8 and passed on as text; all parsing and
                    // filtering happen in broadcastMessage on the executor.
                    final String mess = new String(message.getPayload(), StandardCharsets.UTF_8);
                    broadcastMessage(topic, mess);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    // no-op for now
                }
            });

            // connect options
            mqttConnectOptions = new MqttConnectOptions();
            // Clean session false asks the broker to keep this client id's subscriptions and
            // queued QoS 1 and 2 messages across reconnects; the timeout is in seconds, the
            // keep-alive is 180 seconds, and at most 50 messages can be in flight.
            mqttConnectOptions.setUserName(mqtt_username);
            mqttConnectOptions.setPassword(mqtt_password.toCharArray());
            mqttConnectOptions.setAutomaticReconnect(true);
            mqttConnectOptions.setCleanSession(false);
            mqttConnectOptions.setConnectionTimeout(10);
            mqttConnectOptions.setKeepAliveInterval(180);
            mqttConnectOptions.setMaxInflight(50);

            // Set Last Will and Testament
            JsonObject payload = buildStatusPayload("offline");
            byte[] byteArray = payload.toString().getBytes(StandardCharsets.UTF_8);
            mqttConnectOptions.setWill(willTopic, byteArray, 1, true);

            connectMQTT();
        } catch (Throwable t) {
            Log.e(TAG, "Throwable in MqttForegroundService", t);
        } finally {
            // Cleared in finally so that a failure anywhere above still allows a later initMQTT
            // call.
            mqttInitializing = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.d(TAG, "binding MQTT");

            // Reconnects only when GENESIS says MQTT is down and DB setup has finished;
            // START_STICKY asks Android to recreate the service after it is killed.
            if (!GENESIS.MQTT_STATUS && commandDispatcher != null) {
                Log.d(TAG, "Reconnect MQTT");
                if (executor != null) {
                    executor.execute(this::connectToMqttBroker);
                } else {
                    connectToMqttBroker();
                }
            }
        } catch (Throwable t) {
            // Any failure here is swallowed without logging, and the service still returns
            // START_STICKY.
            t.fillInStackTrace();
        }
        return START_STICKY;
    }

    /**
     * Uses the current time; the two-argument form takes a Date so that a caller can log or store
     * the same instant it publishes.
     */
    private JsonObject buildStatusPayload(String status) {
        return buildStatusPayload(status, new Date());
    }

    /**
     * Builds the JSON status body used for both the offline will and the online heartbeat; the one
     * Date feeds TIMESTAMP, TIME and DATE, so the three always describe the same instant.
     */
    private JsonObject buildStatusPayload(String status, Date when) {
        JsonObject jo = new JsonObject();

        jo.addProperty("APPID", GENESIS.CURRENT_APPID);
        jo.addProperty("USERCODE", GENESIS.CURRENT_USERCODE);
        jo.addProperty("STATUS", status);
        jo.addProperty("TIMESTAMP", GENESIS.DTO.format(when));

        // Profile fields appear only when a profile is loaded, and null strings inside it become
        // "".
        if (GENESIS.CurrentProfile != null) {
            jo.add("SERVER_CODE", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.CurrentProfile.ServerCode, "")));
            jo.add("SHOPCODE", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.CurrentProfile.S2SCODE, "")));
            jo.add("CO", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.CurrentProfile.CO, "")));
            jo.add("BRANCH", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.CurrentProfile.BRANCH, "")));
        }

        jo.add("TIME", new JsonPrimitive(GENESIS.timeFormat.format(when)));
        jo.add("DATE", new JsonPrimitive(GENESIS.dateFormat.format(when)));

        jo.add("DEVICE_TYPE", new JsonPrimitive("ANDROID"));
        jo.add("DEVICE_ID", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.DEVICE_ID, "")));
        jo.add("DEVICE_NAME", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.DEVICE_NAME, "")));
        jo.add("APP_VERSION", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.APP_VERSION, "")));

        // A null location or battery level is sent as 0, so receivers cannot tell a missing
        // reading from a real zero.
        jo.add("LONGITUDE", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.LONGITUDE, 0)));
        jo.add("LATITUDE", new JsonPrimitive(Objects.requireNonNullElse(GENESIS.LATITUDE, 0)));

        jo.add("BATTERY", new JsonPrimitive(Objects.requireNonNullElse(Utils.getBatteryLevel(this), 0)));

        return jo;
    }

    /**
     * Builds a one-line log text from the failure and at most one level of cause, e.g. an
     * MqttException with reason code 3 and message "x", caused by an IOException "y", gives
     * "MqttException reasonCode=3: x caused by IOException: y"; null gives "unknown".
     */
    private static String describeMqttFailure(Throwable throwable) {
        if (throwable == null) {
            return "unknown";
        }
        StringBuilder sb = new StringBuilder();
        if (throwable instanceof MqttException) {
            sb.append("MqttException reasonCode=").append(((MqttException) throwable).getReasonCode());
        } else {
            sb.append(throwable.getClass().getSimpleName());
        }
        String message = throwable.getMessage();
        if (message != null && !message.isEmpty()) {
            sb.append(": ").append(message);
        }
        Throwable cause = throwable.getCause();
        if (cause != null && cause != throwable) {
            sb.append(" caused by ").append(cause.getClass().getSimpleName());
            String causeMessage = cause.getMessage();
            if (causeMessage != null && !causeMessage.isEmpty()) {
                sb.append(": ").append(causeMessage);
            }
        }
        return sb.toString();
    }

    //region mqtt methods
    private void connectMQTT() {
        try {
            if (mqttClient != null) {
                try {
                    if (mqttClient.isConnected()) {
                        mqttClient.disconnect();
                        Log.d(TAG, "MQTT Disconnected");
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "Reconnect MQTT Error ", t);
                }
                mqttClient.connect(mqttConnectOptions, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        // Builds the topic list on each successful connect; e.g. clientId
                        // "APP:DEV1:S1", S2SCODE "S1", ServerCode "SRV" and APPID "APP" give
                        // clients/APP:DEV1:S1, S1, GENESIS:SRV, GENESIS:APP:SRV and APP.
                        try {
                            List<String> topicList = new ArrayList<>();
                            topicList.add("clients/" + clientId);
                            Log.d(TAG, "TOPIC: clients/" + clientId);

                            if (GENESIS.CurrentProfile != null) {
                                if (GENESIS.CurrentProfile.S2SCODE != null && !GENESIS.CurrentProfile.S2SCODE.isEmpty()) {
                                    topicList.add(GENESIS.CurrentProfile.S2SCODE);
                                    Log.d(TAG, "TOPIC: " + GENESIS.CurrentProfile.S2SCODE);
                                }

                                if (!GENESIS.CurrentProfile.ServerCode.isEmpty()) {
                                    topicList.add("GENESIS:" + GENESIS.CurrentProfile.ServerCode);
                                    topicList.add("GENESIS:" + GENESIS.CURRENT_APPID + ":" + GENESIS.CurrentProfile.ServerCode);
                                }
                            }
                            if (!GENESIS.CURRENT_APPID.isEmpty()) {
                                topicList.add(GENESIS.CURRENT_APPID);
                                Log.d(TAG, "TOPIC: " + GENESIS.CURRENT_APPID);
                            }

                            String[] topicArray = topicList.toArray(new String[0]);
                            // A new int array holds zeros, so every topic is subscribed at QoS 0.
                            int[] qosArray = new int[topicArray.length];

                            // The subscribe result arrives later through this listener, so the
                            // code after the try block marks the connection up before the
                            // subscriptions are confirmed.
                            mqttClient.subscribe(topicArray, qosArray, null, new IMqttActionListener() {
                                @Override
                                public void onSuccess(IMqttToken asyncActionToken) {
                                    Log.d(TAG, "Subscribed to " + topicArray.length + " topics");
                                    broadcastStatus("SUBSCRIBED");
                                }

                                @Override
                                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                    if (exception != null) {
                                        Log.e(TAG, "Batch subscribe failed: " + exception.getMessage());
                                    }
                                }
                            });

                        } catch (Throwable e) {
                            Log.e(TAG, "Subscribe to topics failed: " + e.getMessage());
                        }

                        // Set after the subscribe request is sent even if building the topic list
                        // failed; startOnlineTimer then publishes the first online heartbeat at
                        // once.
                        GENESIS.MQTT_STATUS = true;
                        broadcastStatus("CONNECTED");
                        startOnlineTimer();
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable throwable) {
                        // The failure text includes the client id so that receivers of the status
                        // broadcast can see which identity failed.
                        broadcastStatus("Failure-DISCONNECTED[" + clientId + "]");
                        GENESIS.MQTT_STATUS = false;
                        try {
                            Log.e("MQTT", "Connect failed [" + clientId + "]: " + describeMqttFailure(throwable));
                            if (throwable.getMessage() != null && !throwable.getMessage().equalsIgnoreCase("client is connected")) {
                                final String statusMsg = throwable.getMessage();
                                final String updateDate = GENESIS.DTO.format(new Date());
                                executor.execute(() -> GENESIS.connection.UpdateDeviceToken(clientId, "", "", "", statusMsg, updateDate));
                            }
                        } catch (Throwable t) {
                            Log.w(TAG, "onFailure token update: " + t.getMessage());
                        }
                        // Every failed connect attempt schedules a retry after 10 seconds through
                        // connectToMqttBroker and resets the loss counter.
                        conn_tries = 0;
                        scheduler.schedule(MqttForegroundService.this::connectToMqttBroker, 10, TimeUnit.SECONDS);
                    }
                });
            }
        } catch (Throwable t) {
            Log.e(TAG, "Throwable in MqttForegroundService", t);
        }
    }
    // subscribe/unsubscribe
    private void subscribeToTopic(final String topic) {
        try {
            if (!mqtt_enabled || mqttClient == null || topic == null) {
                Log.e(TAG, "INVALID TOPIC");
                return;
            }
            mqttClient.subscribe(topic, 0, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    Log.d(TAG, "Subscribed to: " + topic);
                    broadcastStatus("SUBSCRIBED");
                }
                @Override
                public void onFailure(IMqttToken token, Throwable exception) { /* ignore */ }
            });
        } catch (Throwable e) {
            Log.e(TAG, "other exception: " + e.getMessage());
        }
    }

    /**
     * Does nothing unless the client is connected; broadcastMessage uses this to drop a branch
     * topic whose messages are not meant for this profile.
     */
    public void unsubscribeToTopic(String topic) {
        try {
            if (mqttClient != null && mqttClient.isConnected()) {
                mqttClient.unsubscribe(topic);
            }
        } catch (Throwable t) {
            Log.e(TAG, "Throwable in MqttForegroundService", t);
        }
    }
    public void unsubscribeToTopics(String[] topics) {
        try {
            if (mqttClient != null && mqttClient.isConnected()) {
                mqttClient.unsubscribe(topics);
            }
        } catch (Throwable t) {
            Log.e(TAG, "Throwable in MqttForegroundService", t);
        }
    }

//endregion

//region MQTT online timer
    private void startOnlineTimer() {
        // Any earlier heartbeat task is cancelled first, so repeated successful connects keep a
        // single timer instead of stacking them.
        try {
            if (onlineTimerFuture != null && !onlineTimerFuture.isCancelled()) {
                onlineTimerFuture.cancel(false);
            }
            if (scheduler != null && !scheduler.isShutdown()) {
                // Runs at once and then 300 seconds after each run has finished; fixed delay keeps
                // a slow publish from causing runs to overlap.
                onlineTimerFuture = scheduler.scheduleWithFixedDelay(this::publishOnline, 0, 300, TimeUnit.SECONDS);
            }
        } catch (Throwable t) {
            Log.e(TAG, "startOnlineTimer: " + t.getMessage());
        }
    }

    /**
     * Publishes a retained online status on the will topic, replacing the retained offline will
     * for new subscribers, and records when it did so; it returns quietly while disabled or
     * disconnected.
     */
    public void publishOnline() {
        if (!mqtt_enabled) {
            return;
        }
        if (mqttClient == null) {
            return;
        }
        if (!mqttClient.isConnected()) {
            return;
        }
        if (willTopic.isEmpty()) {
            return;
        }

        try {
            Date statusDate = new Date();
            JsonObject payload = buildStatusPayload("online", statusDate);
            MqttMessage message = new MqttMessage(payload.toString().getBytes(StandardCharsets.UTF_8));
            message.setQos(1);
            message.setRetained(true);
            // QoS 1 and retained, matching the will, so the topic's retained value always reflects
            // the latest of online or offline.
            mqttClient.publish(willTopic.trim(), message);

            String updateDate = GENESIS.DTO.format(statusDate);
            // Parameter 210 keeps the last successful heartbeat time both in hubDB and in the
            // in-memory settings.
            myDB.updateAppParam("SYS", "SYS", 210, updateDate);
            if (GENESIS.SYSTEM_SETTINGS != null) {
                GENESIS.SYSTEM_SETTINGS.put(210, updateDate);
            }

            GENESIS.MQTT_STATUS = true;
        } catch (Throwable t) {
            Log.e(TAG, "Publish online status failed", t);
        }
    }
//endregion

    private void broadcastMessage(final String topic, final String mess) {
        // All work runs on the executor so the MQTT callback thread returns at once.
        if (!mqtt_enabled) {
            return;
        }
        executor.execute(() -> {
            try {
                try {
                    // Called before every incoming message is handled; a failure here is logged
                    // and handling continues.
                    GENESIS.connection.web.CleanNetRequests();
                } catch (Throwable t) {
                    Log.e(TAG, "Throwable in CleanNetRequests", t);
                }
                // Broadcast to any registered receivers
                Intent intent = new Intent("MQTT_MESSAGE_RECEIVED");
                intent.putExtra("topic", topic);
                intent.putExtra("message", mess);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

                // A payload that is not a JSON object throws here; the outer catch logs it and the
                // message goes no further.
                final JsonObject jo_mess = JsonParser.parseString(mess).getAsJsonObject();
                if (isAppTriggerStatusMessage(topic, jo_mess)) {
                    handleTriggerStatusMessage(mess);
                    return;
                }

                // A body with URL, PARAMS, BODY and DEVICE_ID is a trigger request envelope heard
                // back from a subscribed topic, and it is not dispatched again.
                if (jo_mess.has("URL") && jo_mess.has("PARAMS") && jo_mess.has("BODY") && jo_mess.has("DEVICE_ID")) {
                    Log.d("MQTT_MESSAGE",
                            "Ignoring echoed trigger request envelope, ID=" + ObjectJsonUtils.JSON_String(jo_mess, "ID"));
                    return;
                }

                final String forAction = ObjectJsonUtils.JSON_String(jo_mess, "ACTION");
                final String mess_to_branch = ObjectJsonUtils.JSON_String(jo_mess, "BRANCH");
                final String mess_to_client = ObjectJsonUtils.JSON_String(jo_mess, "CO");
                final String dev_id = ObjectJsonUtils.JSON_String(jo_mess, "SENDER_DEVICE");


                // These actions pass whatever company and branch the message names.
                final Boolean system_message =
                        forAction.equalsIgnoreCase("SIGNOUT") ||
                        forAction.equalsIgnoreCase("AUTHREQ") ||
                        forAction.equalsIgnoreCase("DEBOTP") ||
                        forAction.equalsIgnoreCase("USEROTP") ||
                        forAction.equalsIgnoreCase("OTP") ||
                        forAction.equalsIgnoreCase("APPUPDATE") ||
                        forAction.equalsIgnoreCase("TRIGGER");

                // Otherwise a message must name this profile's company (CO) and branch, compared
                // without case; a message with an empty CO never qualifies this way.
                final Boolean clientMessage = (GENESIS.CurrentProfile != null) && !mess_to_client.isEmpty() &&
                        mess_to_client.equalsIgnoreCase(GENESIS.CurrentProfile.CO) &&
                        mess_to_branch.equalsIgnoreCase(GENESIS.CurrentProfile.BRANCH);

                Log.d("MQTT_MESSAGE", mess);

                // Messages whose SENDER_DEVICE equals this device id are dropped, even if they are
                // system messages, so this device never acts on what it sent.
                if (dev_id.equalsIgnoreCase(GENESIS.DEVICE_ID)) { //This is my message
                    Log.d("MQTT_MESSAGE", "MY MESSAGE");
                    return;
                }

                // Example: profile CO "X", BRANCH "B1" and a message with ACTION "ORDER", CO "X",
                // BRANCH "B2" is rejected, and the service unsubscribes from topic "B2" if the
                // profile has a branch.
                if (!(system_message || clientMessage)) {
                    try {
                        if (GENESIS.CurrentProfile != null && !mess_to_branch.isEmpty() && !GENESIS.CurrentProfile.BRANCH.isEmpty()) {
                            unsubscribeToTopic(mess_to_branch);
                        }
                    } catch (Exception ce) {
                        Log.w(TAG, "Unsubscribe branch: " + ce.getMessage());
                    }
                    Log.e("MQTT_MESSAGE", "IN-VALID MESSAGE");
                    return;
                }

                // Only messages that pass every filter reach the dispatcher, which receives the
                // original topic and the parsed object.
                commandDispatcher.dispatchCommand(topic, jo_mess);
            } catch (Throwable t) {
                Log.e("MQTT_BROADCAST", t.getMessage());
            }
        });
    }

    private void broadcastStatus(String status) {
        try {

            if (!mqtt_enabled) {
                return;
            }

            Log.d("MQTT_STATUS", status);
            // The connection flag always follows the client's real state, whatever status text is
            // passed, e.g. the SUBSCRIBED and CONNECTED calls.
            GENESIS.MQTT_STATUS = (mqttClient != null && mqttClient.isConnected());

            // The same status is sent under two action names; only this first intent is limited to
            // this app's package.
            Intent intent = new Intent("MQTT_STATUS_CHANGED");
            intent.putExtra("status", status);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);

            Intent intent1 = new Intent("mqtt_status");
            intent1.putExtra("status", status);
            sendBroadcast(intent1);

        } catch (Throwable t) {
            Log.e(TAG, "Throwable in MqttForegroundService", t);
        }
    }

//region foreground promotion (optional)
    private void promoteToForeground() {
        // Shows an ongoing minimum-priority notification under notification id 9001 so that
        // Android treats the service as foreground; the channel id depends on CURRENT_APPID.
        try {
            String channelId = GENESIS.CURRENT_APPID + "_mqtt_service";
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        "Messaging connection", NotificationManager.IMPORTANCE_MIN);
                channel.setShowBadge(false);
                nm.createNotificationChannel(channel);
            }

            Drawable drawable = Utils.getDrawable(this, R.drawable.power_logo_64);
            // The small icon is built from the drawable at its own intrinsic size.
            IconCompat icon = Utils.drawableToIconCompat(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(icon)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Maintaining connection")
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setOngoing(true)
                    .build();

            startForeground(FOREGROUND_NOTIFICATION_ID, notification);
        } catch (Throwable t) {
            Log.e(TAG, "promoteToForeground error", t);
        }
    }
//endregion

//region notification methods (optional)
    private boolean isNotificationActive(int id) {
        // Lets sendNotification skip a code whose notification is still showing, so a repeat
        // neither replaces nor re-alerts.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            StatusBarNotification[] notifications = nm.getActiveNotifications();
            for (StatusBarNotification n : notifications) {
                if (n.getId() == id) return true;
            }
        }
        return false;
    }

    /**
     * Shows a notification whose tap opens PARENT_CLASS with every pubData field as a string
     * extra; the notification id and PendingIntent request code are both code.
     */
    public void sendNotification(boolean vibrate, IconCompat icon, String actionTitle, int code,
                                 String title, String msg, JsonObject pubData) {
        try {
            if (isNotificationActive(code)) return;
            Log.i("MQTT", "Process Notification[" + code + "]");
            if (PARENT_CLASS == null) {
                if (GENESIS.NOTIFICATION_PARENT_CLASS != null) {
                    PARENT_CLASS = GENESIS.NOTIFICATION_PARENT_CLASS;
                }
            }

            // An empty title falls back to actionTitle, which is also the channel name.
            if (title == null || title.isEmpty()) title = actionTitle;

            // One channel per ACTION value, e.g. APPID "APP" and ACTION "OTP" give channel
            // "APP_OTP".
            final String NOTICEID = GENESIS.CURRENT_APPID + "_" +ObjectJsonUtils.JSON_String(pubData, "ACTION");

            final NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, NOTICEID)
                            .setSmallIcon(icon)
                            .setContentTitle(Utils.fromHtml(title))
                            .setContentText(Utils.fromHtml(msg))
                            .setAutoCancel(true);

            if (PARENT_CLASS != null) {
                Intent intent = new Intent(this, PARENT_CLASS);
                if (pubData != null) {
                    // Primitives become their string form, JSON null becomes "", and objects or
                    // arrays become JSON text, e.g. {"N":5,"X":{"a":1}} gives N "5" and X
                    // "{\"a\":1}".
                    for (Map.Entry<String, JsonElement> entry : pubData.entrySet()) {
                        JsonElement value = entry.getValue();
                        intent.putExtra(entry.getKey(), value.isJsonPrimitive() ? value.getAsString()
                                : value.isJsonNull() ? "" : value.toString());
                    }
                }
                intent.putExtra("DATA_TITLE", title);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_UPDATE_CURRENT replaces the extras of a pending intent that already uses
                // the same code, and FLAG_IMMUTABLE keeps the receiver from changing it.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(this, code, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(resultPendingIntent);

                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Android keeps a channel's sound and vibration settings from its first creation,
                // so the vibrate flag only shapes a channel the first time its ACTION is seen.
                NotificationChannel notificationChannel =
                        new NotificationChannel(NOTICEID, actionTitle, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                if (!vibrate) {
                    notificationChannel.enableVibration(false);
                    notificationChannel.setSound(null, null);
                } else {
                    notificationChannel.enableVibration(true);
                }
                nm.createNotificationChannel(notificationChannel);
                nm.notify(code, builder.build());
            } else {
                Log.e(TAG, "NO PARENT ACTIVITY FOR NOTIFICATION");
            }
        } catch (Throwable t) {
            Log.e(TAG, "Notification:" + t.getMessage());
        }
    }

    /**
     * Cancels each id in turn; an error stops the loop and is only logged.
     */
    public void cancelNotification(int[] ids) {
        try {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            for (int id : ids) {
                nm.cancel(id);
            }
        } catch (Throwable t) {
            Log.e(TAG, "NotificationCancel:" + t.getMessage());
        }
    }
//endregion

//region utility
    public boolean isConnected() {
        // True only when MQTT is enabled, a client exists and that client reports a live
        // connection.
        try {
            return mqtt_enabled && mqttClient != null && mqttClient.isConnected();
        } catch (Throwable t) {
            Log.e(TAG, "Throwable in MqttForegroundService", t);
            return false;
        }
    }

    /**
     * Closes each database that was opened; an error on one skips the ones after it.
     */
    void CloseAllDB() {
        try {
            if (myDB != null) myDB.close();
            if (DOCDB != null) DOCDB.close();
            if (STKDB != null) STKDB.close();
            if (ACCDB != null) ACCDB.close();
        } catch (Throwable t) {
            Log.e(TAG, "Throwable in MqttForegroundService", t);
        }
    }
    //endregion

//region public helpers
    public void connectToMqttBroker() {
        // reuse initMQTT to recreate client and options if needed
        if (mqttClient == null) {
            initMQTT();
        } else {
            connectMQTT();
        }
    }

    /**
     * QoS 1 fire-and-forget; the message is dropped silently while disabled or disconnected.
     */
    public void publishMessage(String topic, String message) {
        if (!mqtt_enabled) return;
        if (mqttClient == null || !mqttClient.isConnected()) return;
        try {
            MqttMessage mq = new MqttMessage(message.getBytes(StandardCharsets.UTF_8));
            mq.setQos(1);
            mqttClient.publish(topic, mq);
        } catch (Throwable t) {
            Log.e(TAG, "Error publishing message", t);
        }
    }
    
    /**
     * The listener hears about every outcome, including the not-connected case, where it gets a
     * null token and an IllegalStateException.
     */
    public void publishMessage(@NonNull String topic, @NonNull String message, IMqttActionListener listener) {
        try {
            if (!mqtt_enabled || mqttClient == null || !mqttClient.isConnected()) {
                listener.onFailure(null, new IllegalStateException("MQTT not connected"));
                return;
            }

            MqttMessage mq = new MqttMessage(message.getBytes(StandardCharsets.UTF_8));
            mq.setQos(1);
            mqttClient.publish(topic, mq, null, listener);
        } catch (Throwable t) {
            Log.e(TAG, "Error publishing message", t);
            listener.onFailure(null, t);
        }
    }

    /**
     * Publishes a trigger and records its outcome on the trigger record: "9" for success and "0"
     * for failure, with the reason in RES_MSG.
     */
    public void publishMessage(@NonNull String topic, @NonNull String message, AppTrigger trigger) {
        if (trigger == null) {
            publishMessage(topic, message);
            return;
        }
        if (!mqtt_enabled || mqttClient == null || !mqttClient.isConnected()) {
            recordTriggerAckResult(trigger, "0", "MQTT not connected");
            return;
        }
        // The trigger's RecID becomes the key that the server's status reply must echo in its ID
        // field.
        String triggerId = String.valueOf(trigger.RecID);
        try {
            Log.d(TAG, "Publishing trigger ID=" + triggerId + " topic=" + topic + "; waiting for server reply on " + triggerStatusTopic);
            MqttMessage mq = new MqttMessage(message.getBytes(StandardCharsets.UTF_8));
            mq.setQos(1);

            // Registered before publishing, so a server reply that arrives before the publish
            // callback still finds its pending entry and is not logged as unmatched.
            registerPendingTrigger(triggerId, trigger);
            // The trigger is passed as the token's user context; broker acknowledgement alone does
            // not settle the trigger, which waits for the server's reply or the timeout.
            mqttClient.publish(topic, mq, trigger, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i(TAG, "Trigger publish reached broker (PUBACK), ID=" + triggerId + ", topic=" + topic);
                    // The only early result on acknowledgement is a failure when the token has no
                    // response; otherwise the entry stays pending.
                    if (asyncActionToken == null || asyncActionToken.getResponse() == null) {
                        clearPendingTrigger(triggerId);
                        recordTriggerAckResult(trigger, false, "MQTT ACK missing response");
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    clearPendingTrigger(triggerId);
                    // The reason text prefers the callback's exception, then the token's own
                    // exception, then a fixed message.
                    String eMessage = "MQTT publish failed";
                    if (exception != null && exception.getMessage() != null) {
                        eMessage = exception.getMessage();
                    } else if (asyncActionToken != null && asyncActionToken.getException() != null
                            && asyncActionToken.getException().getMessage() != null) {
                        eMessage = asyncActionToken.getException().getMessage();
                    }
                    Log.e(TAG, "Trigger publish failed, ID=" + triggerId + ", topic=" + topic + ": " + eMessage);
                    recordTriggerAckResult(trigger, false, eMessage);
                }
            });
        } catch (Throwable t) {
            clearPendingTrigger(triggerId);
            Log.e(TAG, "Error publishing message", t);
            recordTriggerAckResult(trigger, false, t.getMessage());
        }
    }

    /**
     * Stores the trigger and schedules a 20-second task that removes it and records status "0" if
     * no reply has removed it first.
     */
    private void registerPendingTrigger(final @NonNull String triggerId, final @NonNull AppTrigger trigger) {
        pendingTriggerAcks.put(triggerId, trigger);
        ScheduledFuture<?> timeoutFuture = scheduler.schedule(() -> {
            AppTrigger timedOut = pendingTriggerAcks.remove(triggerId);
            pendingTriggerTimeouts.remove(triggerId);
            // A null here means a reply or a publish failure already took the entry, so the
            // timeout writes nothing.
            if (timedOut != null) {
                recordTriggerAckResult(timedOut, "0", "No trigger status response from server within " + TRIGGER_STATUS_TIMEOUT_SECONDS + "s");
            }
        }, TRIGGER_STATUS_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        pendingTriggerTimeouts.put(triggerId, timeoutFuture);
    }

    /**
     * Removes both map entries and cancels the timeout without interrupting it if it is already
     * running.
     */
    private void clearPendingTrigger(final @NonNull String triggerId) {
        pendingTriggerAcks.remove(triggerId);
        ScheduledFuture<?> timeoutFuture = pendingTriggerTimeouts.remove(triggerId);
        if (timeoutFuture != null) {
            timeoutFuture.cancel(false);
        }
    }

    /**
     * Settles a pending trigger from a server status reply; the reply is parsed again on another
     * executor task.
     */
    private void handleTriggerStatusMessage(final @NonNull String payload) {
        executor.execute(() -> {
            try {
                Log.w(TAG, "Trigger Response: " + payload);
                JsonObject status = JsonParser.parseString(payload).getAsJsonObject();
                String triggerId = ObjectJsonUtils.JSON_String(status, "ID");
                if (triggerId.isEmpty()) {
                    return;
                }

                // The entry and its timeout are removed together so that the timeout cannot later
                // overwrite the server's result.
                AppTrigger pending = pendingTriggerAcks.remove(triggerId);
                ScheduledFuture<?> timeoutFuture = pendingTriggerTimeouts.remove(triggerId);
                if (timeoutFuture != null) {
                    timeoutFuture.cancel(false);
                }
                // Replies for unknown or already settled ids, such as a second reply or one after
                // the timeout, are logged and ignored.
                if (pending == null) {
                    Log.w(TAG, "Unmatched trigger status response ID=" + triggerId
                            + ", pending trigger count=" + pendingTriggerAcks.size());
                    return;
                }

                String serverStatus = ObjectJsonUtils.JSON_String(status, "STATUS");
                String serverCode = ObjectJsonUtils.JSON_String(status, "CODE");
                String serverMessage = ObjectJsonUtils.JSON_String(status, "MESSAGE");
                // Success needs STATUS "PROCESSED" (any case) and a CODE that is empty or "0";
                // e.g. PROCESSED with CODE "12" and no MESSAGE records failure with "Server
                // reported PROCESSED".
                boolean success = "PROCESSED".equalsIgnoreCase(serverStatus)
                        && (serverCode.isEmpty() || "0".equals(serverCode));
                if (serverMessage.isEmpty()) {
                    serverMessage = success ? "Processed by server" : "Server reported " + (serverStatus.isEmpty() ? "failure" : serverStatus);
                }
                recordTriggerAckResult(pending, success, serverMessage);
            } catch (Throwable t) {
                Log.e(TAG, "handleTriggerStatusMessage failed", t);
            }
        });
    }

    /**
     * A message counts as a trigger reply if it came on triggerStatusTopic, or if it has STATUS
     * and an ID that is still pending, which catches replies sent on other subscribed topics.
     */
    private boolean isAppTriggerStatusMessage(String topic, JsonObject status) {
        if (topic != null && topic.equals(triggerStatusTopic)) {
            return true;
        }
        try {
            String triggerId = ObjectJsonUtils.JSON_String(status, "ID");
            return !triggerId.isEmpty() && pendingTriggerAcks.containsKey(triggerId) && status.has("STATUS");
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Maps the boolean outcome to the stored status codes: "9" for success, "0" for failure.
     */
    private void recordTriggerAckResult(final @NonNull AppTrigger trigger, final boolean success, final String message) {
        recordTriggerAckResult(trigger, success ? "9" : "0", message);
    }

    /**
     * Writes the outcome onto the trigger object and stores it through hubDB on the executor;
     * nothing is written if the database is not open yet.
     */
    private void recordTriggerAckResult(final @NonNull AppTrigger trigger, final String status, final String message) {
        executor.execute(() -> {
            try {
                if (myDB == null) {
                    return;
                }
                Date now = new Date();
                trigger.STATUS = status;
                trigger.RES_MSG = message == null ? "" : message;
                trigger.RES_DATE = GENESIS.dateFormat.format(now);
                trigger.RES_TIME = GENESIS.timeFormat.format(now);
                // Results written by this service are marked with the user "SYS".
                trigger.RES_USER = "SYS";
                myDB.updateAppTrigger(trigger);
            } catch (Throwable t) {
                Log.e(TAG, "recordTriggerAckResult failed", t);
            }
        });
    }
//endregion

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Cleanup order: stop DB setup, dispose the dispatcher, stop both thread pools,
        // disconnect, then close the databases.
        super.onDestroy();

        if (dbInitDisposable != null && !dbInitDisposable.isDisposed()) {
            dbInitDisposable.dispose();
            dbInitDisposable = null;
        }

        if (commandDispatcher != null) {
            commandDispatcher.dispose();
        }

        try {
            if (scheduler != null) {
                // shutdownNow drops queued work, including pending trigger timeouts and any result
                // writes not yet started, so those triggers keep whatever status they had.
                scheduler.shutdownNow();
                scheduler = null;
            }
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
            GENESIS.MQTT_STATUS = false;
            if (mqtt_enabled && mqttClient != null) {
                // An explicit disconnect is a clean close, so the broker does not publish the
                // offline will for it.
                mqttClient.disconnect();
                mqttClient.unregisterResources();
                mqttClient = null;
            }
        } catch (Throwable t) {
            Log.e(TAG, "Throwable in MqttForegroundService", t);
        }

        CloseAllDB();
    }
}
