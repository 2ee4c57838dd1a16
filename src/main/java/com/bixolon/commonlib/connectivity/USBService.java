/*
 * Opens a USB bulk connection to an attached printer device, reads from it on a background thread
 * and writes to it in packet-sized chunks. connect() runs ConnectionCallable on the inherited
 * executor to pick a device, claim its interface and find its bulk IN and OUT endpoints in the
 * shared fields. If that succeeds, it starts ConnectedThread, which polls the IN endpoint and
 * passes received bytes to addBuffer. Writes run on the caller's thread under the instance lock.
 * initializeResource() is the single teardown path, used on connect failure, on disconnect and at
 * construction.
 */
package com.bixolon.commonlib.connectivity;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Process;

import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.listener.SendingProgressListener;
import com.bixolon.commonlib.log.LogService;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class USBService extends ConnectivityManager {
	private static final String		TAG = "USBService";
	
	/**
	 * isBixolonDevice accepts a device only if its vendor ID equals one of these two values.
	 */
	private final int	VENDOR_ID				= 0x1504;
	private final int	PB_VENDOR_ID			= 0x0D8F;
	/**
	 * An interface qualifies only if its class, subclass and protocol all equal these three
	 * values.
	 */
	private final int	INTERFACE_CLASS			= 7;
	private final int	INTERFACE_SUBCLASS		= 1;
	private final int	INTERFACE_PROTOCOL		= 2;

	/**
	 * The callable fills the connection, interface and endpoint fields on the executor thread, and
	 * initializeResource() resets them to null.
	 */
	private UsbManager			usbManager				= null;
	private UsbDeviceConnection	usbDeviceConnection		= null;
	private UsbInterface		usbInterface			= null;
	private UsbEndpoint			endpointOut				= null;
	private UsbEndpoint			endpointIn				= null;
	private ConnectedThread		connectedThread;

	private ConnectionCallable  connectionCallable      = new ConnectionCallable();
	/**
	 * Timeout passed to every bulkTransfer, read and write. It is set from checkNoNullPacket when
	 * a device is claimed and reset to 0 by initializeResource.
	 */
	private int readTimeout 							= 0;
	
	public USBService(Context context) {
		super(context);
		initializeResource();
	}

	@Override
	public void initializeResource() {
		LogService.LogI(2, TAG, "++ initializeResource() ++");
		try {
			if(usbManager == null)
				usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
			
			// The reader thread is interrupted before the connection is closed, so it stops
			// polling a connection that is about to close. Its Thread.sleep then throws
			// InterruptedException, which run() treats as a plain exit.
			if (connectedThread != null && connectedThread.isAlive()) {
				connectedThread.interrupt();
				connectedThread = null;
			}

			if(usbDeviceConnection != null) {
				// The claimed interface is released before close(), which undoes the
				// claimInterface made in the callable.
				if(usbInterface != null)
					usbDeviceConnection.releaseInterface(usbInterface);
				usbDeviceConnection.close();
			}
			readTimeout = 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// These fields are cleared in finally, so a failed release or close still leaves the
			// object ready for the next connect.
			usbDeviceConnection = null;
			usbInterface		= null;
			endpointOut			= null;
			endpointIn			= null;
			connectedThread     = null;
			super.initializeResource();
		}
	}

	@Override
	public int connect(String address, int port, int timeout, boolean secure) {
		synchronized (this) {
			LogService.LogI(2, TAG, "++ connect(address : " + address + ", port : " + port + ", timeout : " + timeout + ", secure : " + secure + ") ++");
			
			if (usbManager == null) {
				LogService.LogE(2, TAG, "USB is not available");
				return 202;
			}

			// A state of 2 means connected. A second connect returns 1 and leaves the open link
			// untouched.
			if (getConnectionState() == 2) {
				LogService.LogE(2, TAG, "Device already opened");
				return 1;
			}

			boolean	checkUsbDevice = true;

			// Clears any half-open state left by an earlier attempt before the callable assigns
			// new fields.
			initializeResource();

			// The one ConnectionCallable instance is reused, so its address must be set before
			// each submit.
			connectionCallable.setAddress(address);

			try {
				setConnectionState(1);

				// A positive timeout bounds the device search. On timeout, get() throws and the
				// exception branch tears everything down and returns 1000.
				if(timeout > 0)
					checkUsbDevice = executorService.submit(connectionCallable).get(timeout, TimeUnit.MILLISECONDS);
                else
					checkUsbDevice = executorService.submit(connectionCallable).get();
			} catch (Exception e) {
				LogService.LogE(2, TAG, "Connection fail : " + e);
				shutdownExecutor();
				initializeResource();
				return 1000;
			} catch (Throwable t) {
				shutdownExecutor();
				initializeResource();
				return 1000;
			}

			shutdownExecutor();
			// The callable can return true without claiming anything when no device matches, so
			// the endpoints are checked here as well.
			if (!checkUsbDevice || endpointOut == null || endpointIn == null) {
				initializeResource();
				return 1000;
			}

			threadException = false;
			setConnectionState(2);
			firePowerStateEvent(1000, threadException);
			// State is set to 2 before the reader starts, because run() exits at once when the
			// state is not 2.
			connectedThread = new ConnectedThread();
			connectedThread.start();
			
			// A single zero byte is sent as soon as the link opens, through the same checked write
			// path as caller data.
			write(new byte[]{0x0});

			return 0;
		}
	}

	@Override
	public int disconnect() {
		// The state is checked outside the lock, so a disconnect called from the reader or writer
		// does not wait on a lock held by another caller.
		if (getConnectionState() != 2) {
			LogService.LogE(1, TAG, "Device not connected");
			return 1006;
		}

		synchronized (this) {
			LogService.LogD(2, TAG, "Disconnect to " + mAddress);
			// State goes to 0 before teardown, which stops the reader loop and any chunked write
			// at its next state check.
			setConnectionState(0);
			firePowerStateEvent(1001, threadException);
			initializeResource();
		}

		return 0;
	}

	@Override
	public int write(byte[] data) {
		LogService.LogD(2, TAG, "++ write() ++");
		int result;

		synchronized (this) {
			if (getConnectionState() != 2)
				return 1006;

			if(connectedThread == null)
				return 1006;
			
			if(data == null || data.length == 0)
				return 1004;

			// The chunked transfer runs on the calling thread while the lock is held, so chunks
			// from two concurrent writes cannot interleave.
			result = connectedThread.write(data);
		}
		return result;
	}

	@Override
	public int write(byte[] data, SendingProgressListener listener) {
		int result;
		synchronized (this) {
			if (getConnectionState() != 2)
				return 1006;

			if(connectedThread == null)
				return 1006;
			
			if(data == null || data.length == 0)
				return 1004;

			result = connectedThread.write(data);
		}
		return result;
	}

	@Override
	public int write(String data) {
		int result;
		synchronized (this) {
			if(data == null || data.length() == 0)
				return 1004;
			// getBytes() uses the platform default charset. The nested call takes the same lock
			// again, which Java allows.
			result = write(data.getBytes());
		}
		return result;
	}

	@Override
	public String getBluetoothDeviceName(){
		return null;
	}
	
	@Override
	public int getConnectionType() {
		return 2;
	}

	private class ConnectionCallable implements Callable<Boolean>
	{
		private String address;

		public void setAddress(String address)
		{
			LogService.LogI(3, TAG, "++ setAddress( " + address + " )++");
			this.address = address;
		}

		@Override
		public Boolean call()
		{
			int productId = -1;
			try {
				// A four digit hex address selects the product ID to match
				if(this.address != null && this.address.length() == 4) {
					byte[] database = BXLHelper.HexStr2Hex(this.address);
					// The first two decoded bytes form a big-endian 16-bit product ID. For
					// example, bytes 0x12 and 0x34 give 0x1234, which is 4660.
					productId = (int) (((BXLHelper.byteToUint(database[0])) << 8) + (BXLHelper.byteToUint(database[1])));
				}

				// A null or empty address, or a product ID address, takes the first attached matching
				// printer interface.
				// Permission, open, claim or endpoint failure on that device returns false without
				// trying the next one.
				if (this.address == null || this.address.isEmpty() || productId != -1) {
					for(UsbDevice usbDevice : usbManager.getDeviceList().values()) {
						// The usbInterface field is overwritten for each device examined, so after
						// a full pass with no match it holds the last result, possibly null.
						usbInterface = isBixolonDevice(usbDevice);

						if(usbInterface == null)
							continue;
							
						if(productId == -1 || productId == usbDevice.getProductId()) {
							if(!usbManager.hasPermission(usbDevice)) {
								LogService.LogE(3, TAG, "Has not given permission to UsbDevice : " + usbDevice.getProductId());
								return false;
							}

							usbDeviceConnection = usbManager.openDevice(usbDevice);
							if(usbDeviceConnection == null) {
								LogService.LogE(1, TAG, "USB open failed");
								return false;
							} else {
								if(usbDeviceConnection.claimInterface(usbInterface, true) == false) {
									LogService.LogE(1, TAG, "USB claim interface failed");
									return false;
								} else {
									mAddress = String.format("PID_%04X", usbDevice.getProductId());
									// mAddress holds the matched device as PID_ plus four
									// uppercase hex digits. For example, product ID 4660 becomes
									// PID_1234.
									readTimeout = checkNoNullPacket(mAddress);
									// If several bulk endpoints share a direction, the last one
									// listed wins.
									for(int j = 0 ; j < usbInterface.getEndpointCount() ; j++) {
										UsbEndpoint usbEndpoint = usbInterface.getEndpoint(j);
										if(usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
											if(usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT)
												endpointOut = usbEndpoint;
											else if(usbEndpoint.getDirection() == UsbConstants.USB_DIR_IN)
												endpointIn = usbEndpoint;
										}
									}

									if(endpointOut == null || endpointIn == null) {
										return false;
									}

									break;
								}
							}
						}
					}
				}
				else {
					// Any other address is compared with the platform device name. This branch
					// stops at the first name match, even when that device has no qualifying
					// interface.
					for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
						LogService.LogI(3, TAG, "-> device.getDeviceName() : " +  usbDevice.getDeviceName());
						
						if (usbDevice.getDeviceName().equals(this.address)) {
							usbInterface = isBixolonDevice(usbDevice);
							
							if(usbInterface == null)
								break;

							// productId is always -1 in this branch, so this test always passes.
							if (productId == -1 || productId == usbDevice.getProductId()) {
								if(!usbManager.hasPermission(usbDevice)) {
									LogService.LogE(3, TAG, "Has not given permission to UsbDevice : " + usbDevice.getProductId());
									return false;
								}
								
								usbDeviceConnection = usbManager.openDevice(usbDevice);
								if(usbDeviceConnection == null) {
									LogService.LogE(1, TAG, "USB open failed");
									return false;
								} else {
									if(usbDeviceConnection.claimInterface(usbInterface, true) == false) {
										LogService.LogE(1, TAG, "USB claim interface failed");
										return false;
									} else {
										mAddress = String.format("PID_%04X", usbDevice.getProductId());
										readTimeout = checkNoNullPacket(mAddress);
										for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
											UsbEndpoint usbEndpoint = usbInterface.getEndpoint(j);
											if (usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
												if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT)
													endpointOut = usbEndpoint;
												else if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_IN)
													endpointIn = usbEndpoint;
											}
										}
										if (endpointOut == null || endpointIn == null) {
											return false;
										}

										break;
									}
								}
							}
						}
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
				return false;
			}
			// Also reached when no device matched. connect() catches that case through its
			// null-endpoint check.
			return true;
		}

		/**
		 * Returns the first interface on an accepted vendor's device that matches all three class
		 * values, or null.
		 */
		private UsbInterface isBixolonDevice(UsbDevice device) {
			if(device.getVendorId() == VENDOR_ID || device.getVendorId() == PB_VENDOR_ID) {
				int interfaceCount = device.getInterfaceCount();
				for(int i = 0 ; i < interfaceCount ; i++) {
					UsbInterface usbInterface = device.getInterface(i);
					if(usbInterface.getInterfaceClass() == INTERFACE_CLASS && usbInterface.getInterfaceSubclass() == INTERFACE_SUBCLASS && usbInterface.getInterfaceProtocol() == INTERFACE_PROTOCOL) {
						return usbInterface;
					}
				}
			}
			return null;
		}
	}

	private class ConnectedThread extends Thread {  
		@Override
		public void run() { 
			int rlen = 0;
			byte[] temp = new byte[2048];
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND); 

			while (!Thread.currentThread().isInterrupted()) {
				try {
					if(endpointIn != null && getConnectionState() == 2 ) {
						// Reads at most 2048 bytes per call. With readTimeout 0, Android's
						// bulkTransfer waits without a time limit.
						rlen = usbDeviceConnection.bulkTransfer(endpointIn, temp, temp.length, readTimeout);
						if(rlen < 0) {
							LogService.LogE(2, TAG, "Fail to read from USB end point");
							// When checkNoNullPacket gives a positive value, a failed read is
							// treated as a timeout and retried after 100 ms. Otherwise the
							// connection is dropped and threadException is set for the power
							// event.
							if (checkNoNullPacket(mAddress) > 0) {
								sleep(100);
								continue;
							} else if (usbDeviceConnection != null && usbDeviceConnection.getSerial() == null) {
								LogService.LogE(2, TAG, "USB connection loss getSerial() failed");
								threadException = true;
								disconnect();
								break;
							} else {
								threadException = true;
								disconnect();
								break;
							}
						} else if(rlen > 0) {
							// Only the rlen bytes actually received are copied before the scratch
							// buffer is cleared for the next read.
							byte[] buffer = BXLHelper.Copy(temp, temp.length, 0, rlen);
							if(buffer != null && buffer.length > 0) {
								addBuffer(buffer);
								LogService.DumpRx("["+mAddress+"->HOST]", buffer, buffer.length);
								bufferClear(temp);
							}
						}
						Thread.sleep(100);
					} else {
						break;
					}
				} catch (Exception e) {
					LogService.LogE(2, TAG, "ReadThread Exception : " + e.getMessage());
					// An interrupt comes from teardown, so only other exceptions while still
					// connected trigger a disconnect.
					if (!(e instanceof InterruptedException) && getConnectionState() == 2) {
						threadException = true;
						disconnect();
					}
					break;
				}
			} 
		}
		
		int write(final byte[] buffer) {
			LogService.LogD(2, TAG, "++ ConnectedThread -> write() ++");
			int writingSize = 0;
			int subBufferSize = 0;
			try {
				while(true) {
					// Each chunk is at most maxPacketSize bytes, starting at offset writingSize.
					// For example, 1000 bytes with a 512-byte packet size go out as 512 bytes and
					// then 488.
					subBufferSize = (buffer.length - writingSize > maxPacketSize) ? (maxPacketSize) : (buffer.length - writingSize);
					final int request = usbDeviceConnection.bulkTransfer(endpointOut, buffer, writingSize, subBufferSize, readTimeout);
					// A return of 0 neither advances nor fails, so the same chunk is retried until
					// the state leaves 2.
					if(request > 0) {
						writingSize += subBufferSize;
						if (writingSize >= buffer.length) {
							LogService.DumpTx("[HOST->"+mAddress+"]", buffer, buffer.length);
							return 0;
						}
						// delayTime pauses between chunks only, never after the last one.
						sleep(delayTime);
					}
					if(request < 0) {
						LogService.LogE(2, TAG, "Write fail : -1");
						threadException = true;
						disconnect();
						return 50;
					}
					if(getConnectionState() != 2) {
						LogService.LogE(2, TAG, "Device connection loss");
						return 4;
					}
				}
			} catch (Exception e) {
				LogService.LogE(2, TAG, "Write fail : " + e.getMessage());
				threadException = true;
				disconnect();
				return 50;
			}
		}
	}
}
