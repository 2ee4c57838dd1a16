package za.co.melsania.genesissystems.control.mqtt;

import java.util.Iterator;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * An interface used to store and retrieve arrived MQTT messages.
 */
@SuppressWarnings("UnusedReturnValue")
interface MessageStore {

    /**
     * Store an arrived MQTT message. The message may be an ACK, a new incoming
     * message or a message that has been redelivered because an ACK was not
     * seen by the sender.
     *
     * @param clientHandle the client handle for whom the message is destined
     * @param topic        from the message
     * @param message      the MQTT message to store.
     */
    String storeArrived(String clientHandle, String topic,
                        MqttMessage message);
    /**
     * Discard a previously stored arrived MQTT message. This happens when the
     * message has been delivered.
     *
     * @param clientHandle the client handle for whom the message is destined.
     * @param id           the identifier of the arrived MQTT message to discard.
     */
    boolean discardArrived(String clientHandle, String id);
    /**
     * Get a list of all arrived messages that are still to be delivered
     * for a given client handle
     * @param clientHandle the identifier for the client messages are being
     * stored for
     * @return an iterator which provides access to the messages to be delivered.
     */
    Iterator<StoredMessage> getAllArrivedMessages(String clientHandle);
    /**
     * Delete all arrived messages for a given client handle.
     */
    void clearArrivedMessages(final String clientHandle) ;

    /**
     * Close the store
     */
    void close();


    /**
     * Getters for the details of a message held in the store.
     */
    interface StoredMessage {
        /**
         * The client handle the message was stored under in storeArrived.
         */
        String clientHandle();
        /**
         * Identifier of this stored message, the kind of id discardArrived takes to remove it.
         */
        String messageId();
        String topic();
        MqttMessage message();
    }
}
