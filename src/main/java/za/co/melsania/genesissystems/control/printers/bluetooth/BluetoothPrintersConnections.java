package za.co.melsania.genesissystems.control.printers.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.Set;

/**
 * Lists the paired Bluetooth devices, each as a BluetoothConnection.
 */
@SuppressLint("MissingPermission")
public class BluetoothPrintersConnections {

    /**
     * Empty when the device has no Bluetooth adapter, it is switched off, or the permission to
     * read the paired devices is missing.
     */
    public BluetoothConnection[] getList(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return new BluetoothConnection[0];
        }
        try {
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded == null) {
                return new BluetoothConnection[0];
            }
            BluetoothConnection[] list = new BluetoothConnection[bonded.size()];
            int i = 0;
            for (BluetoothDevice device : bonded) {
                list[i++] = new BluetoothConnection(device);
            }
            return list;
        } catch (SecurityException e) {
            e.fillInStackTrace();
            return new BluetoothConnection[0];
        }
    }
}
