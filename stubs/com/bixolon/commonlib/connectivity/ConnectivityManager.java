// Stand-in for the Bixolon common library's connection base class (vendor SDK, not served by any
// registry). Holds the state the project's BluetoothService and USBService share: context,
// adapter/device, connection state, a worker executor and the buffer of received bytes.
package com.bixolon.commonlib.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public abstract class ConnectivityManager {
    protected Context mContext;
    protected BluetoothAdapter bluetoothAdapter;
    protected BluetoothDevice bluetoothDevice;
    protected String mAddress = "";
    protected ExecutorService executorService = Executors.newSingleThreadExecutor();
    /** Set when the read or write thread ended because the link broke. */
    protected boolean threadException = false;
    /** Largest block written at once, blocks per line for small writes, and pauses in ms. */
    protected int maxPacketSize = 1024;
    protected int maxPacketPerLine = 0;
    protected int delayLine = 0;
    protected int delayTime = 0;
    private int connectionState = 0;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public ConnectivityManager(Context context) {
        this.mContext = context;
    }

    /** Resets the shared state: not connected, nothing received, a fresh executor. */
    public void initializeResource() {
        connectionState = 0;
        synchronized (received) {
            received.reset();
        }
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newSingleThreadExecutor();
        }
    }

    /** 0 not connected, 1 connecting, 2 connected. */
    public int getConnectionState() {
        return connectionState;
    }

    protected void setConnectionState(int state) {
        connectionState = state;
    }

    protected void shutdownExecutor() {
        if (executorService != null) {
            executorService.shutdownNow();
        }
        executorService = Executors.newSingleThreadExecutor();
    }

    protected void shutdownThread(Thread thread, long timeoutMillis) {
        if (thread == null) return;
        thread.interrupt();
        try {
            thread.join(timeoutMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Reports a connect (1000) or disconnect (1001); there are no listeners here, so it logs. */
    protected void firePowerStateEvent(int event, boolean byException) {
        android.util.Log.i("ConnectivityManager", "event " + event + (byException ? " (link lost)" : ""));
    }

    /**
     * The read timeout in ms for a device that sends no zero-length packets; 0 (block) for all
     * devices here.
     */
    protected int checkNoNullPacket(String address) {
        return 0;
    }

    protected void addBuffer(byte[] data) {
        synchronized (received) {
            received.write(data, 0, data.length);
        }
    }

    protected void bufferClear(byte[] data) {
        java.util.Arrays.fill(data, (byte) 0);
    }

    /** Takes and clears what has been received so far. */
    public byte[] readBuffer() {
        synchronized (received) {
            byte[] out = received.toByteArray();
            received.reset();
            return out;
        }
    }

    public abstract String getBluetoothDeviceName();

    public abstract int getConnectionType();

    public abstract int connect(String address, int portOrType, int timeout, boolean secure);

    public abstract int disconnect();

    public abstract int write(byte[] data);

    public abstract int write(byte[] data, com.bixolon.commonlib.listener.SendingProgressListener listener);

    public abstract int write(String data);
}
