package za.co.melsania.genesissystems.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;

/**
 * Listens on this device's RabbitMQ queue (app settings 80-85: host, portal port, password, user,
 * vhost, AMQP port) while setting 89 is "Y". The queue is named after the app, the device and the
 * shop, and is told to the server with UpdateShopDevice; each message is a JSON object whose
 * fields are handed on as string extras of a "rabbit_trigger" broadcast (ACTION, TITLE, BODY,
 * FORCE_UPDATE, APP_VERSION, ...), which MyAppActivity turns into dialogs or an app update.
 * One connection serves the whole app: a new consumer's close() ends the one opened before.
 */
public class RabbitMQConsumer {

    private static final String TAG = "RabbitMQConsumer";
    public static final String ACTION_TRIGGER = "rabbit_trigger";

    private static Connection connection;
    private static Channel channel;

    private final Context context;

    public RabbitMQConsumer(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Closes the app's RabbitMQ channel and connection, if one is open. */
    public void close() {
        synchronized (RabbitMQConsumer.class) {
            try {
                if (channel != null && channel.isOpen()) channel.close();
            } catch (Throwable t) {
                Log.w(TAG, "close channel: " + t.getMessage());
            }
            try {
                if (connection != null && connection.isOpen()) connection.close();
            } catch (Throwable t) {
                Log.w(TAG, "close connection: " + t.getMessage());
            }
            channel = null;
            connection = null;
            GENESIS.IS_RABBIT_CONNECTED = false;
        }
    }

    /**
     * Connects, declares this device's queue and consumes it. Blocks while connecting, so it runs
     * off the main thread; messages then arrive on the client's own threads.
     */
    public void consumeTrigger() {
        synchronized (RabbitMQConsumer.class) {
            try {
                String host = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 80);
                if (host.isEmpty()) {
                    Log.e(TAG, "No RabbitMQ host (setting 80)");
                    return;
                }
                int port = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 85));
                if (port <= 0) port = 5672;

                ConnectionFactory factory = new ConnectionFactory();
                factory.setHost(host);
                factory.setPort(port);
                String user = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 83);
                if (!user.isEmpty()) {
                    factory.setUsername(user);
                    factory.setPassword(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 82));
                }
                String vhost = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 84);
                if (!vhost.isEmpty()) factory.setVirtualHost(vhost);
                factory.setConnectionTimeout(GENESIS.NET_TIMEOUT * 1000);

                String queue = queueName();
                connection = factory.newConnection(queue);
                connection.addShutdownListener(cause -> {
                    GENESIS.IS_RABBIT_CONNECTED = false;
                    Log.w(TAG, "Connection closed: " + cause.getMessage());
                });
                channel = connection.createChannel();
                // The queue lives as long as this connection; the server reaches it by name.
                channel.queueDeclare(queue, false, true, true, null);
                channel.basicConsume(queue, true, new DefaultConsumer(channel) {
                    @Override
                    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
                        broadcast(new String(body, StandardCharsets.UTF_8));
                    }
                });

                GENESIS.IS_RABBIT_CONNECTED = true;
                GENESIS.CURRENT_RABBIT_QUEUE = queue;
                GENESIS.CURRENT_RABBIT_QUEUE_TIME = GENESIS.DTO.format(new Date());
                Log.i(TAG, "Consuming " + queue + " on " + host + ":" + port);
            } catch (Throwable t) {
                Log.e(TAG, "consumeTrigger: " + t.getMessage());
                close();
                return;
            }
        }

        try {
            if (GENESIS.connection != null && GENESIS.CurrentProfile != null) {
                GENESIS.connection.UpdateShopDevice(GENESIS.CURRENT_RABBIT_QUEUE, GENESIS.CURRENT_RABBIT_QUEUE_TIME, GENESIS.CurrentProfile.S2SCODE, "", "", "");
            }
        } catch (Throwable t) {
            Log.e(TAG, "Failed to update shop device", t);
        }
    }

    /** The app, the device and the shop (else the server code), as the MQTT client id is built. */
    static String queueName() {
        String name = GENESIS.CURRENT_APPID + ":" + GENESIS.DEVICE_ID + GENESIS.CURRENT_APPID_DEBUG;
        if (GENESIS.CurrentProfile != null) {
            if (GENESIS.CurrentProfile.S2SCODE != null && !GENESIS.CurrentProfile.S2SCODE.isEmpty()) {
                name += ":" + GENESIS.CurrentProfile.S2SCODE;
            } else {
                name += ":" + GENESIS.CurrentProfile.ServerCode;
            }
        }
        return name;
    }

    private void broadcast(String message) {
        try {
            JsonObject jo = JsonParser.parseString(message).getAsJsonObject();
            Intent intent = new Intent(ACTION_TRIGGER);
            for (Map.Entry<String, JsonElement> entry : jo.entrySet()) {
                JsonElement value = entry.getValue();
                intent.putExtra(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Throwable t) {
            Log.e(TAG, "Message not handled: " + t.getMessage());
        }
    }
}
