/*
 * Reads NFC tags while this screen is in front and shows or logs what they hold. It also keeps a
 * header icon in step with network and server state, and can show a welcome presentation on a
 * second screen. onCreate reads system settings, sets up the secondary display, the header and the
 * NFC adapter. onResume turns on foreground dispatch and the network-status receiver, and onPause
 * turns both off again. Tag intents from the launch or from onNewIntent go through
 * processNfcIntent, which hands each tag to one background thread that tries NDEF, then MIFARE
 * Classic, then ISO-DEP, and otherwise shows the tag ID.
 */
package za.co.melsania.genesissystems.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.NFCUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.services.NetworkCheckService;
import za.co.melsania.genesissystems.views.ui.secondarydisplay.SubDisplayActivity;

public class NFCReaderActivity extends AppCompatActivity {

    Activity curActivity;

    private ImageView imgLogo;
    NfcAdapter mAdapter;
    PendingIntent mPendingIntent;

    /**
     * A single thread runs tag reads one after another, so a second tag waits until the first read
     * ends. Blocking tag I/O stays off the UI thread. The executor is shut down in onDestroy.
     */
    private final ExecutorService nfcExecutor = Executors.newSingleThreadExecutor();
    /**
     * Handles "network_status" broadcasts while RegisterNetworkCheck has it registered, and turns
     * the two boolean extras into the header icon.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("network_status")) {
                    boolean serverReachable =
                            intent.getBooleanExtra("server_reachable", false);

                    boolean connected =
                            intent.getBooleanExtra("connected", false);

                    Drawable icon;
                    Drawable drawable_error = ContextCompat.getDrawable(context, R.drawable.cloud_error_32);

                    // Not connected gives the error icon, connected without a reachable server
                    // gives the plain cloud, and both true gives the ok icon. Missing extras
                    // default to false, so a broadcast with no extras shows the error icon.
                    if (!connected) {
                        icon = drawable_error;
                    } else if (!serverReachable) {
                        icon = ContextCompat.getDrawable(context, R.drawable.cloud_32);
                    } else {
                        icon = ContextCompat.getDrawable(context, R.drawable.cloud_ok_32);
                    }

                    imgLogo.setImageDrawable(icon);
                }
            } catch (Exception ex) {
                ex.fillInStackTrace();
            }
        }
    };

    /**
     * Computes the network state once, when the header loads, and sets the icon. Later changes
     * come only through networkStatusReceiver. It does nothing when imgLogo has not been found
     * yet.
     */
    void NetStatus() {
        if (imgLogo != null) {
            // The check runs on the io scheduler and its result is delivered on the main thread,
            // because the icon is a view and must be set from the UI thread.
            Observable.fromCallable(() -> {
                        try {
                            if (Utils.isNetworkConnected(curActivity)) {
                                if (GENESIS.connection != null && GENESIS.connection.IsOnline()) {
                                    // Codes: 2 means online with a live GENESIS.connection, 1
                                    // means network without a live connection, 0 means no network,
                                    // and -1 means the check threw.
                                    return 2; // Server is online
                                } else {
                                    // no server connection established
                                    return 1;
                                }
                            } else {
                                return 0; // No internet connection
                            }
                        } catch (Exception ex) {
                            ex.fillInStackTrace();
                            return -1;
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull Integer status) {
                            Drawable icon;

                            Drawable drawable_error = ContextCompat.getDrawable(curActivity, R.drawable.cloud_error_32);

                            // Follows the same icon mapping as the receiver. The -1 code from a
                            // thrown check falls to the last branch and shows the error icon, like
                            // code 0.
                            if (status == 0) {
                                icon = drawable_error;
                            } else if (status == 1) {
                                icon = ContextCompat.getDrawable(curActivity, R.drawable.cloud_32);
                            } else if (status == 2) {
                                icon = ContextCompat.getDrawable(curActivity, R.drawable.cloud_ok_32);
                            } else {
                                icon = drawable_error;
                            }
                            imgLogo.setImageDrawable(icon);
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Returns RESULT_OK with extra "Status" set to "9" and closes the screen. The power button,
     * back, the NFC-missing case and the Cancel button in the NFC-disabled dialog all call it.
     */
    void Out() {
        Intent intent = new Intent();
        intent.putExtra("Status", "9");
        setResult(RESULT_OK, intent);
        finish();
    }

    private SubDisplayActivity presentation;
    private DisplayManager displayManager;
    private DisplayManager.DisplayListener displayListener;

    /**
     * onCreate replaces this default with the setting value before SetupSecondaryDisplay reads it.
     */
    private boolean activate_secondary_screen = true;

    /**
     * Acts only when there is more than one display. Then it registers a listener and shows the
     * presentation on displays[1]. For example, with two displays, index 1 is used. With a single
     * display, any earlier presentation is dismissed and cleared.
     */
    void SetupSecondaryDisplay() {
        if (activate_secondary_screen) {

            displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            if (displayManager != null) {
                final Display[] displays = displayManager.getDisplays();

                if (displays.length > 1) {
                    // Every add, remove or change refreshes the current presentation through
                    // updateDisplays. It does not move the presentation to another display.
                    displayListener = new DisplayManager.DisplayListener() {
                        @Override
                        public void onDisplayAdded(int displayId) {
                            updateDisplays();
                        }

                        @Override
                        public void onDisplayRemoved(int displayId) {
                            updateDisplays();
                        }

                        @Override
                        public void onDisplayChanged(int displayId) {
                            updateDisplays();
                        }
                    };

                    // With a null handler, the callbacks run on the looper of the calling thread,
                    // here the main thread.
                    displayManager.registerDisplayListener(displayListener, null);

                    final Display display = displays[1]; // The 1st secondary display
                    if (presentation == null) {
                        presentation = new SubDisplayActivity(this, display);
                        presentation.show();
                    } else if (presentation.getDisplay().getDisplayId() != display.getDisplayId()) {
                        presentation.dismiss();
                        presentation = new SubDisplayActivity(this, display);
                        presentation.show();
                    }
                } else {
                    if (presentation != null) {
                        presentation.dismiss();
                        presentation = null;
                    }
                }
            }
        }
    }

    /**
     * Called from onDestroy. Each step has its own try, so a failed dismissal still lets the
     * listener be unregistered.
     */
    void CloseSecondaryDisplay() {
        try {
            if (presentation != null) {
                presentation.dismiss();
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
        try {
            // Unregister the listener to avoid memory leaks
            if (displayManager != null) {
                displayManager.unregisterDisplayListener(displayListener);
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    /**
     * Rebuilds the HTML title from the current profile's Name and S2SCODE, or just "Welcome"
     * without a profile. It sets the image URL only when setting 905 is "Y", then shows the
     * presentation again.
     */
    private void updateDisplays() {
        try {
            if (activate_secondary_screen && presentation != null) {
                String title;
                if (GENESIS.CurrentProfile != null) {
                    title = "Welcome To " + GENESIS.CurrentProfile.Name + "<br/>Shop Code: <b>" + GENESIS.CurrentProfile.S2SCODE + "</b>";
                } else {
                    title = "Welcome";
                }
                presentation.updateTitle(Utils.fromHtml(title));
                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 905).equalsIgnoreCase("Y")) {
                    presentation.updateImageUrl(GENESIS.Full_IMAGE_URL_360);
                }
                presentation.show();
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    void loadHeader_Controls() {
        ImageButton btnPower = (ImageButton) findViewById(R.id.btnPower);
        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml("NFC"));
        btnPower.setOnClickListener(view -> Out());
        // imgLogo must be assigned before NetStatus, which skips all work while it is null.
        imgLogo = findViewById(R.id.imgLogo);
        NetStatus();
    }

    /**
     * Without an NFC adapter, it shows a toast and calls Out, returning before anything else is
     * set up. Otherwise it also handles a tag that launched the activity, through getIntent.
     */
    void loadMain_Controls() {
        mAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mAdapter == null) {
            Toast.makeText(this, "NFC is not supported on this device.", Toast.LENGTH_LONG).show();
            Out();
            return;
        }

        mPendingIntent = PendingIntent.getActivity(
                this,
                0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_IMMUTABLE
        );

        processNfcIntent(getIntent());
    }

    /**
     * Runs on every onResume. Coming back from Settings with NFC still off shows the dialog again.
     * Because the dialog cannot be cancelled, the user must choose Settings or leave through Out.
     */
    private void checkNfcEnabled() {
        if (mAdapter != null && !mAdapter.isEnabled()) {
            new AlertDialog.Builder(this)
                    .setTitle("NFC Disabled")
                    .setMessage("NFC is required. Please enable NFC in Settings.")
                    .setPositiveButton("Open Settings", (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                        startActivity(intent);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> Out())
                    .setCancelable(false)
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfcreader);

        try {
            curActivity = this;//Sets the main activity
            // Must be set before SetupSecondaryDisplay, which checks this flag.
            activate_secondary_screen =
                    Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 904).equalsIgnoreCase("Y");

            SetupSecondaryDisplay();
            loadHeader_Controls();
            loadMain_Controls();
        } catch (Exception ex) {
            // Any setup failure only shows its message. The activity stays open with whatever
            // controls were already loaded.
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        //the back invoked dispatcher only exists from API 33, so older devices rely on onBackPressed
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::Out);
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Out();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog covers the disabled case, so dispatch below is enabled only when the adapter
        // exists and NFC is on.
        checkNfcEnabled();
        try {
            if (mAdapter != null && mAdapter.isEnabled()) {
                // SINGLE_TOP sends tags to onNewIntent of this instance instead of starting a new
                // one. FLAG_MUTABLE from API 31 lets the system add the tag extras to the intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        this,
                        0,
                        new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0
                );

                // Foreground dispatch ensures this activity receives NFC intents while active.
                mAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Toast.makeText(this, "NFC reader error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Registered on each resume and undone in onPause, so the receiver is only live while this
        // screen is in front.
        RegisterNetworkCheck();
    }

    /**
     * Makes sure onPause unregisters the receiver and stops the service only after
     * RegisterNetworkCheck actually registered them.
     */
    private boolean networkReceiverRegistered;

    void RegisterNetworkCheck() {
        try {
            // Only when setting 70 is "Y". Otherwise the icon keeps the value from NetStatus.
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")) {
                IntentFilter filter = new IntentFilter("network_status");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // From API 33 an exported or not-exported flag must be given when registering.
                    // RECEIVER_EXPORTED lets the receiver get the "network_status" broadcast from
                    // any sender.
                    registerReceiver(
                            networkStatusReceiver,
                            filter,
                            Context.RECEIVER_EXPORTED
                    );
                } else {
                    registerReceiver(
                            networkStatusReceiver,
                            filter
                    );
                }
                networkReceiverRegistered = true;

                // The service is started after the receiver is registered, so its first broadcast
                // can be received.
                startService(
                        new Intent(
                                this,
                                NetworkCheckService.class
                        )
                );
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdapter != null) {
            // Foreground dispatch is turned off in onPause, matching the onResume call.
            mAdapter.disableForegroundDispatch(this);
        }
        try {
            // The receiver and service are undone only when RegisterNetworkCheck registered them.
            if (networkReceiverRegistered) {
                // The flag is cleared before unregistering, so a throwing unregister is not tried
                // again on the next pause.
                networkReceiverRegistered = false;
                unregisterReceiver(networkStatusReceiver);
                stopService(new Intent(this, NetworkCheckService.class));
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Toast.makeText(this, "NFC cleanup error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        CloseSecondaryDisplay();
        // shutdown lets a read that is already running finish but takes no new tasks.
        nfcExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Foreground dispatch with SINGLE_TOP delivers each tag here while the activity is
        // resumed.
        processNfcIntent(intent);
    }

    /**
     * Handles the NFC intent and routes detected tags to the supported reader handlers.
     *
     * @param intent The intent that may contain NFC tag discovery data.
     */
    private void processNfcIntent(Intent intent) {
        // Only the three NFC discovery actions go on. A normal launch intent, such as the MAIN
        // action, returns here without reading.
        String action = intent.getAction();
        if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                && !NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                && !NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            return;
        }

        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) {
            return;
        }

        Log.d("GENESIS-SYSTEMS", "NFC tag detected | action: " + action);
        Log.d("GENESIS-SYSTEMS", "NFC tag id: " + NFCUtils.readTagId(tag));
        // These three log lines run on the UI thread before the tag is handed to the executor.
        Log.d("GENESIS-SYSTEMS", "NFC tag type: " + NFCUtils.determineTagType(tag.getTechList()));

        // The order of checks decides the reader. A tag that supports both NDEF and MIFARE Classic
        // is read only as NDEF. Toasts are posted through runOnUiThread because this block runs on
        // the executor thread.
        nfcExecutor.execute(() -> {
            if (NFCUtils.isNdefCompatible(tag)) {
                readNdefTag(tag);
                return;
            }
            if (NFCUtils.isMifareClassicCompatible(tag)) {
                readMifareTag(tag);
                return;
            }
            if (NFCUtils.isIsoDepCompatible(tag)) {
                readIsoDepTag(tag);
                return;
            }

            String tagId = NFCUtils.readTagId(tag);
            Log.d("GENESIS-SYSTEMS", "NFC tag id only: " + tagId);
            runOnUiThread(() -> Toast.makeText(this, "Tag ID: " + tagId, Toast.LENGTH_SHORT).show());
        });
    }

    /**
     * Reads and logs NDEF data from compatible tags.
     */
    private void readNdefTag(Tag tag) {
        // Null or empty NDEF content falls back to a toast with the tag ID.
        String data = NFCUtils.readNdefTag(tag);
        if (data != null && !data.isEmpty()) {
            Log.d("GENESIS-SYSTEMS", "NFC NDEF data: " + data);
            runOnUiThread(() -> Toast.makeText(this, data, Toast.LENGTH_LONG).show());
            return;
        }
        String tagId = NFCUtils.readTagId(tag);
        Log.d("GENESIS-SYSTEMS", "NFC NDEF tag empty, tag id: " + tagId);
        runOnUiThread(() -> Toast.makeText(this, "No NDEF data. Tag ID: " + tagId, Toast.LENGTH_SHORT).show());
    }

    /**
     * Reads MIFARE Classic data and logs it.
     */
    private void readMifareTag(Tag tag) {
        // MIFARE results are only logged. Unlike the other readers, no toast is shown in either
        // case.
        String data = NFCUtils.readMifareClassic(tag);
        if (data != null && !data.isEmpty()) {
            Log.d("GENESIS-SYSTEMS", "NFC MIFARE data: " + data);
        } else {
            Log.d("GENESIS-SYSTEMS", "NFC MIFARE: no data read");
        }
    }

    /**
     * Sends a select APDU over ISO-DEP, then reads and logs the response.
     */
    private void readIsoDepTag(Tag tag) {
        // IsoDep.get is only reached after isIsoDepCompatible passed. Try-with-resources closes
        // the connection on success, early return or error.
        try (IsoDep isoDep = IsoDep.get(tag)) {
            isoDep.connect();
            // Each transceive may take up to 5000 ms before it fails with an IOException.
            isoDep.setTimeout(5000);
            // The read is sent only when the select response counts as success. Any other status
            // is logged and ends the read.
            if (!NFCUtils.isIsoDepSuccess(isoDep.transceive(NFCUtils.buildSelectApdu("01")))) {
                Log.d("GENESIS-SYSTEMS", "NFC IsoDep: select failed");
                return;
            }
            byte[] response = isoDep.transceive(NFCUtils.buildReadApdu(0, 16));
            String data = NFCUtils.parseIsoDepResponse(response);
            Log.d("GENESIS-SYSTEMS", "NFC IsoDep data: " + data);
        } catch (IOException ex) {
            Log.d("GENESIS-SYSTEMS", "NFC IsoDep read error: " + ex.getMessage());
            runOnUiThread(() -> Toast.makeText(this, "Couldn't read the NFC tag. Please try again.", Toast.LENGTH_SHORT).show());
        }
    }
}
