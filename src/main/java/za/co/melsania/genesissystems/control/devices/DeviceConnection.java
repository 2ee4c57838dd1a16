package za.co.melsania.genesissystems.control.devices;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import za.co.melsania.genesissystems.control.exceptions.EscPosConnectionException;

/**
 * A link to a printer (network, Bluetooth or USB). Bytes given to write are buffered and only go
 * out on send, so one print pass reaches the printer as one block.
 */
public abstract class DeviceConnection {

    protected OutputStream outputStream;
    protected byte[] data;

    public DeviceConnection() {
        this.outputStream = null;
        this.data = new byte[0];
    }

    public abstract DeviceConnection connect() throws EscPosConnectionException;

    public abstract DeviceConnection disconnect();

    public boolean isConnected() {
        return this.outputStream != null;
    }

    /**
     * Adds the bytes to the buffer; nothing is sent yet.
     */
    public void write(byte[] bytes) {
        byte[] buffer = Arrays.copyOf(this.data, this.data.length + bytes.length);
        System.arraycopy(bytes, 0, buffer, this.data.length, bytes.length);
        this.data = buffer;
    }

    public void send() throws EscPosConnectionException {
        this.send(0);
    }

    /**
     * Sends the buffer and empties it, then waits addWaitingTime milliseconds so that the printer
     * can work through the data before the next block arrives.
     */
    public void send(int addWaitingTime) throws EscPosConnectionException {
        if (!this.isConnected()) {
            throw new EscPosConnectionException("Unable to send data to the printer: not connected.");
        }
        try {
            this.outputStream.write(this.data);
            this.outputStream.flush();
            this.data = new byte[0];
            if (addWaitingTime > 0) {
                Thread.sleep(addWaitingTime);
            }
        } catch (IOException e) {
            e.fillInStackTrace();
            throw new EscPosConnectionException(e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
