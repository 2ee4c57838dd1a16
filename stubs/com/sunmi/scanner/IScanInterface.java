// Stand-in for the Sunmi scanner service's binder interface (vendor SDK, not served by any
// registry). The service is not on this device, so it never connects; asInterface gives a proxy
// whose calls do nothing.
package com.sunmi.scanner;

import android.os.IBinder;
import android.os.RemoteException;

public interface IScanInterface {
    void scan() throws RemoteException;

    void stop() throws RemoteException;

    abstract class Stub implements IScanInterface {
        public static IScanInterface asInterface(IBinder binder) {
            if (binder == null) return null;
            return new IScanInterface() {
                @Override
                public void scan() {
                }

                @Override
                public void stop() {
                }
            };
        }
    }
}
