/*
 * Manages one Bluetooth RFCOMM serial-port link for the shared connectivity layer. connect checks
 * the adapter and arguments, releases earlier resources, then runs ConnectionCallable on the
 * inherited executor, optionally with a timeout, to open the socket and its streams. On success it
 * registers an ACL disconnect receiver, sets state 2 and starts ConnectedThread, which polls the
 * input stream and passes received bytes to addBuffer. Synchronized write methods split data and
 * delegate to the thread's chunked writers. Every path that loses or closes the link (disconnect,
 * the receiver, read or write failures) ends in initializeResource, which closes the streams and
 * socket and nulls the fields.
 */
package com.bixolon.commonlib.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.listener.SendingProgressListener;
import com.bixolon.commonlib.log.LogService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class BluetoothService extends ConnectivityManager {

	private static final String TAG = "BluetoothService";

	// Serial Port Profile
	private static final UUID SERIAL_PORT_PROFILE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * The socket and both streams are assigned by ConnectionCallable on the executor thread, then
	 * read by ConnectedThread and the write methods until initializeResource closes and nulls
	 * them.
	 */
	private BluetoothSocket bluetoothSocket	= null;
	private InputStream inputStream			= null;
	private OutputStream outputStream		= null;
	
	private ConnectionCallable connectionCallable = null;
	private ConnectedThread connectedThread	= null;

	public BluetoothService(Context context) {
		super(context);
		initializeResource();
	}

	@Override
	public void initializeResource() {
		try {
			if (bluetoothAdapter == null)
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			
			// Clearing the flag makes the read loop end at its next check instead of going on
			// reading from the streams closed below.
			if (connectedThread != null)
				connectedThread.isRunning = false;
			shutdownThread(connectedThread, 5000);
			if (inputStream != null) {
				inputStream.close();
			}

			if (outputStream != null) {
				outputStream.close();
			}

			if (bluetoothSocket != null) {
				bluetoothSocket.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			bluetoothDevice = null;
			bluetoothSocket	= null;
			inputStream		= null;
			outputStream	= null;

			connectionCallable = null;
			connectedThread	= null;
			
			super.initializeResource();
		}
	}
	
	@Override
	public String getBluetoothDeviceName() {
		// A name is returned only while state is 2 and a device is set; otherwise null.
		if (getConnectionState() == 2 && bluetoothDevice != null)
			return bluetoothDevice.getName();
		else
			return null;
	}

	@Override
	public int getConnectionType() {
		return 0;
	}

	@Override
	public int connect(String address, int interfaceType, int timeout, boolean secure){
		// Return codes: 1021 no adapter, 1022 adapter disabled, 1 already connected, 1004 null or
		// empty address, 1000 connection failure, 0 success.
		synchronized (this) {
			if (bluetoothAdapter == null) {
				LogService.LogE(2, TAG, "Bluetooth is not available");
				return 1021;
			}
			if (!bluetoothAdapter.isEnabled()) {
				LogService.LogE(2, TAG, "Bluetooth is not enabled");
				return 1022;
			}
			if (getConnectionState() == 2) {
				LogService.LogE(2, TAG, "Device already opened");
				return 1;
			}
			if (address == null || address.isEmpty()) {
				LogService.LogE(2, TAG, "Invalid parameter");
				return 1004;
			}
			
			LogService.LogD(2, TAG, "Bluetooth Connect to : " + address + ", " + timeout + ", " + secure);
			// This clears leftovers from an earlier attempt and also nulls bluetoothDevice, so
			// getRemoteDevice has to come after it.
			initializeResource();
			try {
				// Android accepts only upper-case hex addresses here, so a lower-case address is
				// converted first.
				bluetoothDevice = bluetoothAdapter.getRemoteDevice(address.toUpperCase(Locale.getDefault()));
				// The constructor creates the socket at once on this thread; only the blocking
				// connect and the stream setup run on the executor.
				connectionCallable = new ConnectionCallable(secure);
				boolean isConnected = false;
				try {
					setConnectionState(1);
					// With a positive timeout, get throws TimeoutException once it passes. For
					// example, 3000 gives up after 3 seconds and the catch treats it as a failure.
					// Zero or a negative value waits with no limit.
					if (timeout > 0)
						isConnected = executorService.submit(connectionCallable).get(timeout, TimeUnit.MILLISECONDS);
					else
						isConnected = executorService.submit(connectionCallable).get();
				} catch (Exception e) {
					LogService.LogE(2, TAG, "Connection fail : " + e);
					isConnected = false;
				}

				// The executor is shut down on both success and failure, after the wait has ended.
				shutdownExecutor();

				if (!isConnected) {
					initializeResource();
					return 1000;
				} else {
					// Register for broadcasts when the ACL link is dropped
					Context context = mContext.getApplicationContext();
					IntentFilter filter = new IntentFilter();
					filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
					filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
					context.registerReceiver(mReceiver, filter);
					// If the connection was successful, change the state
					setConnectionState(2);
					// Save BT device address
					mAddress = bluetoothDevice.getAddress();
					// Start the thread to manage the connection and perform transmissions
					connectedThread = new ConnectedThread();
					// The thread starts only after state is set to 2, because its loop breaks at
					// once while state is not 2.
					connectedThread.start();
					// Initialize thread exception state
					threadException = false;
					// Power state event
					firePowerStateEvent(1000, threadException);
					
					return 0;
				}
			} catch (Exception e) {
				LogService.LogE(2, TAG, "Connection fail : " + e);
				return 1000;
			}
		}
	}

	@Override
	public int disconnect() {
		// The state check is made before taking the lock, so a call on a link that is not
		// connected returns 1006 at once.
		if (getConnectionState() != 2) {
			LogService.LogE(1, TAG, "Device not connected");
			return 1006;
		}
		
		synchronized (this) {
			LogService.LogD(2, TAG, "Disconnect to " + mAddress);
			// State goes to 0 before resources are released, so write loops checking for state 2
			// stop between chunks.
			setConnectionState(0);
			firePowerStateEvent(1001, threadException);
			initializeResource();
			try {
				Context context = mContext.getApplicationContext();
				// The unregister is caught, so a receiver that is not registered does not fail a
				// disconnect that has already released the link.
				context.unregisterReceiver(mReceiver);
			} catch (Exception e) {
				LogService.LogE(1, TAG, "unregisterReceiver : " + e);
			}
			return 0;
		}
	}

	// The BroadcastReceiver that listens for bluetooth broadcast
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = null;
			String action = intent.getAction();
			device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			// Broadcasts for any device other than the one saved in mAddress by connect are
			// ignored.
			if (!(mAddress.equals(device.getAddress())))
				return;

			if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
				LogService.LogV(1, TAG, "mReceiver action : " + BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
			}
			else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				LogService.LogE(1, TAG, "mReceiver action : " + BluetoothDevice.ACTION_ACL_DISCONNECTED);

				LogService.LogE(1, TAG, "Device Address : " + device.getAddress());
				LogService.LogE(1, TAG, "Device connection was lost");

				// Marking threadException before disconnect makes the power-state event report the
				// drop as unexpected.
				threadException = true;
				disconnect();
			}

		}
	};

	/**
	 * Opens the socket for the device chosen in connect, using the secure or insecure SPP record.
	 * If creating or connecting the socket fails, it retries through reflection. It returns true
	 * only once both streams are obtained.
	 */
	private class ConnectionCallable implements Callable<Boolean> {
		private final boolean secure;

		public ConnectionCallable(boolean secure) {
			this.secure = secure;
			createBluetoothSocket();
		}

		private void createBluetoothSocket() {
			try {
				bluetoothSocket = secure ?
				bluetoothDevice.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE_UUID) :
				bluetoothDevice.createInsecureRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE_UUID);
			} catch (Exception e) {
				LogService.LogE(3, TAG, "Failed to create Bluetooth Socket: " + e);
			}
		}

		@Override
		public Boolean call() {
			cancelDiscovery();
			// A socket that could not be created in the constructor is retried through reflection
			// instead of failing at once.
			if (bluetoothSocket == null) {
				return reconnectSocketWithReflection();
			}

			try {
				bluetoothSocket.connect();
			} catch (IOException e) {
				LogService.LogE(3, TAG, "Socket connection failed, retrying with reflection: " + e);
				try {
					bluetoothSocket.close();
				} catch (IOException closeException) {
					LogService.LogE(3, TAG, "Failed to close Bluetooth Socket: " + closeException);
				}
				// The first socket has already been closed, so the reflection path has to build
				// and connect a fresh one.
				if (!reconnectSocketWithReflection()) {
					return false;
				}
			}
			return initializeStreams();
		}

		private void cancelDiscovery() {
			try {
				if (bluetoothAdapter.isDiscovering())
					bluetoothAdapter.cancelDiscovery();
			} catch (Exception e) {
				LogService.LogE(3, TAG, "Failed to cancel bluetooth discovery: " + e);
			}
		}

		/**
		 * Looks up the same public factory method by name, invokes it, and connects the resulting
		 * socket, which replaces bluetoothSocket.
		 */
		private boolean reconnectSocketWithReflection() {
			try {
				Method method = secure ?
				bluetoothDevice.getClass().getMethod("createRfcommSocketToServiceRecord", new Class[]{UUID.class}) :
				bluetoothDevice.getClass().getMethod("createInsecureRfcommSocketToServiceRecord", new Class[]{UUID.class});
				bluetoothSocket = (BluetoothSocket) method.invoke(bluetoothDevice, SERIAL_PORT_PROFILE_UUID);
				bluetoothSocket.connect();
				return true;
			} catch (Exception e) {
				LogService.LogE(3, TAG, "Socket reconnection failed: " + e);
				return false;
			}
		}

		private boolean initializeStreams() {
			try {
				inputStream = bluetoothSocket.getInputStream();
				outputStream = bluetoothSocket.getOutputStream();
				return true;
			} catch (IOException e) {
				LogService.LogE(3, TAG, "Failed to get IO streams: " + e);
				return false;
			}
		}
	}

	private class ConnectedThread extends Thread {
		/**
		 * Set false by initializeResource; the read loop and its inner fill loop test it.
		 */
		boolean isRunning = true;

		@Override
		public void run() {
			isRunning = true;
			int pos = 0;
			int available = 0;

			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			while (!Thread.currentThread().isInterrupted() && isRunning) {
				try {
					if (inputStream != null && getConnectionState() == 2) {
						// available() is polled instead of blocking on read, so when no data is
						// waiting the loop sleeps 50 ms and checks the flag and state again.
						available = inputStream.available();
						if (inputStream != null && available > 0) {
							byte[] buffer = new byte[available];
							// Reads until the buffer is full. For example, with available 10, a
							// first read of 6 leaves pos 6 and the next read asks for the
							// remaining 4.
							for (pos = 0; isRunning; ) {
								pos += inputStream.read(buffer, pos, available - pos);
								if (pos >= available) {
									addBuffer(buffer);
									LogService.DumpRx("[" + mAddress + "->HOST]", buffer, available);
									bufferClear(buffer);
									break;
								}
							}
						} else {
							Thread.sleep(50);
						}
					} else {
						// The loop ends when the stream is gone or the state is no longer 2.
						break;
					}

				} catch (Exception e) {
					LogService.LogE(2, TAG, "ReadThread Exception : " + e);
					// An interrupt is treated as a normal stop; any other error while still
					// connected tears the link down with threadException set.
					if (!(e instanceof InterruptedException) && getConnectionState() == 2) {
						threadException = true;
						disconnect();
					}
					break;
				}
			}
		}

		/**
		 * Write to the connected OutStream.
		 * @param buffer  The bytes to write
		 */
		int write(byte[] buffer) {
			try {
				int offset = 0;
				while (true) {
					// Data is sent in pieces of at most maxPacketSize. For example, 1000 bytes
					// with maxPacketSize 512 go out as 512 and 488, with delayTime after the first
					// and delayLine after the last.
					int chunkSize = Math.min(buffer.length - offset, maxPacketSize);
					outputStream.write(buffer, offset, chunkSize);
					outputStream.flush();
					offset += chunkSize;
					if (offset >= buffer.length) {
						sleep(delayLine);
						LogService.DumpTx("[HOST->" + mAddress + "]", buffer, buffer.length);
						return 0;
					}
					sleep(delayTime);

					// Between pieces, a state other than 2 returns 4 and leaves the rest of the
					// buffer unsent.
					if (getConnectionState() != 2) {
						LogService.LogE(2, TAG, "Device connection loss");
						return 4;
					}
				}
			} catch (Exception e) {
				// Any write exception disconnects with threadException set and returns 50.
				LogService.LogE(2, TAG, "Write fail : " + e);
				threadException = true;
				disconnect();
				return 50;
			}
		}

		int write(byte[] buffer, SendingProgressListener listener) {
			try {
				int offset = 0;
				while (true) {
					int chunkSize = Math.min(buffer.length - offset, maxPacketSize);
					// The listener gets the number of bytes already sent before each piece: 0,
					// then 512 in the example above.
					if (listener != null)
						listener.getSentDataLength(offset);

					outputStream.write(buffer, offset, chunkSize);
					outputStream.flush();
					offset += chunkSize;
					if (offset >= buffer.length) {
						sleep(delayLine);
						LogService.DumpTx("[HOST->" + mAddress + "]", buffer, buffer.length);
						return 0;
					}
					sleep(delayTime);

					if (getConnectionState() != 2) {
						LogService.LogE(2, TAG, "Device connection loss");
						return 4;
					}
				}
			} catch (Exception e) {
				LogService.LogE(2, TAG, "Write fail : " + e);
				threadException = true;
				disconnect();
				return 50;
			}
		}
	}

	@Override
	public int write(byte[] data) {
		synchronized (this) {
			if (getConnectionState() != 2)
				return 1006;

			if (connectedThread == null)
				return 1006;

			if (data == null || data.length == 0)
				return 1004;

			int result	= 0;
			// Line splitting applies only when maxPacketPerLine is positive and the data is
			// shorter than maxPacketSize. For example, 100 bytes with maxPacketPerLine 40 are sent
			// as 40, 40 and 20. Longer data goes straight to the chunked writer.
			if (maxPacketPerLine > 0 && data.length < maxPacketSize) {
				for (int i = 0; i < data.length; i += maxPacketPerLine) {
					int size = Math.min(data.length - i, maxPacketPerLine);
					byte[] buffer = BXLHelper.Copy(data, data.length, i, size);
					// A copy of the wrong size stops the whole write with 50 before anything else
					// is sent.
					if (buffer == null || buffer.length != size)
						return 50;

					result = connectedThread.write(buffer);
					// The first failing line stops the loop, and its code is returned.
					if (result != 0)
						break;
				}
			} else {
				result = connectedThread.write(data);
			}

			return result;
		}
	}
	
	@Override
	public int write(byte[] data, SendingProgressListener listener) {
		synchronized (this) {
			if (getConnectionState() != 2)
				return 1006;

			if (connectedThread == null)
				return 1006;

			if (data == null || data.length == 0)
				return 1004;

			int result	= 0;
			if (maxPacketPerLine > 0 && data.length < maxPacketSize) {
				for (int i = 0; i < data.length; i += maxPacketPerLine) {
					int size = Math.min(data.length - i, maxPacketPerLine);
					byte[] buffer = BXLHelper.Copy(data, data.length, i, size);
					if (buffer == null || buffer.length != size)
						return 50;

					if (listener != null)
						listener.getSentDataLength(i);
					result = connectedThread.write(buffer, null);
					if (result != 0)
						break;
				}
			} else {
				result = connectedThread.write(data, listener);
			}

			return result;
		}
	}

	@Override
	public int write(String data) {
		synchronized (this) {
			if (data == null || data.isEmpty())
				return 1004;

			// getBytes() uses the platform default charset; an empty string is rejected above with
			// 1004 before conversion.
			return write(data.getBytes());
		}
	}
}
