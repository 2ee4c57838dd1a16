// Stand-in for the Obtatec cloud POS SDK's device service binder (vendor SDK, not served by any
// registry). There is no device service here, so no small screen is given.
package com.obtatec.cloudpos.service;

import android.content.Context;

import com.obtatec.cloudpos.aidl.smallscreen.AidlSmallScreen;

public class DeviceServiceManager {
    private static final DeviceServiceManager INSTANCE = new DeviceServiceManager();

    public static DeviceServiceManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public AidlSmallScreen getSmallScreenManager() {
        return null;
    }

    public void exit(Context context) {
    }
}
