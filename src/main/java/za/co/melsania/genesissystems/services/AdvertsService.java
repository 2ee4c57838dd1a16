/*
 * Runs as a started and bound Android service that shows adverts on a secondary display when the
 * system settings enable it. Clients either bind and call PlayAdverts through the binder, or send
 * PLAY and STOP start commands. Both routes end in DisplayUtils, and onDestroy stops the deck.
 */
package za.co.melsania.genesissystems.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.DisplayUtils;
import za.co.melsania.genesissystems.control.Utils;

public class AdvertsService extends Service {

    private static final String TAG = "AdvertsService";
    private final IBinder binder = new ServiceBinder();
    DisplayManager displayManager;

    public class ServiceBinder extends Binder {
        /**
         * Returns the outer service instance, so bound clients in the same process call its
         * methods directly.
         */
        AdvertsService getService() { return AdvertsService.this; }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A null manager is logged and kept, and PlayAdverts then does nothing.
            displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            if (displayManager == null) {
                Log.e(TAG, "Whoops...no manager");
            }
        } catch (Throwable t) {
            Log.e(TAG, "Display setup failed", t);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the system restarts a sticky service it may deliver a null intent, which this
        // check skips.
        if (intent != null) {
            try {
                String action  = intent.getAction();
                String account = intent.getStringExtra("ACCOUNT");
                if ("PLAY".equals(action)) {
                    PlayAdverts(account);
                } else  if ("STOP".equals(action)) {
                    StopAdverts();
                }
            } catch (Exception e) {
                Log.e(TAG, "onStartCommand failed", e);
            }
        }
        // START_STICKY asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) { return binder; }

    public void PlayAdverts(String account){
        if(displayManager!=null) {
            // Setting 951 must be "Y", in either case, for the secondary deck to start; any other
            // value leaves the displays untouched.
            String IsDual = (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,951));
            if (IsDual.equalsIgnoreCase("Y")) {
                DisplayUtils.SecondaryDisplayDeck(getApplicationContext(), displayManager);
            }
        }
    }

    public void StopAdverts(){
        DisplayUtils.StopSecondaryDisplayDeck();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Stops the deck when the service is torn down; failures are only logged.
            StopAdverts();
        } catch (Throwable t) {
            Log.e(TAG, "onDestroy failed", t);
        }
    }
}
