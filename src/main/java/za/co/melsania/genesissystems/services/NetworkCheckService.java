/*
 * Runs a started service that tracks network connectivity and broadcasts "network_status" with two
 * booleans: whether a network is up and whether the app's server answers. A ConnectivityManager
 * callback keeps the set of networks with internet capability and, on each change, queues a
 * reachability check on a single background thread. Each check asks GENESIS.connection whether it
 * is online and broadcasts the result. onDestroy unregisters the callback and stops the executor.
 */
package za.co.melsania.genesissystems.services;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;

public class NetworkCheckService extends Service {

    private static final String TAG = "NetworkCheckService";
    /**
     * One intent is reused for every broadcast; its extras are overwritten each time.
     */
    private final Intent broadcastIntent = new Intent("network_status");
    private ConnectivityManager connectivityManager;
    private ExecutorService executor;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Lets onLost tell whether another network is still up.
     */
    private final Set<Network> availableNetworks = new HashSet<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Synchronized so setting the extras and sending happen together when called from more than
     * one thread.
     */
    private synchronized void broadcastStatus(boolean connected, boolean serverReachable) {
        broadcastIntent.putExtra("connected", connected);
        broadcastIntent.putExtra("server_reachable", serverReachable);
        sendBroadcast(broadcastIntent);
    }

    private void checkServerReachability(boolean isConnected) {
        // The single-thread executor runs checks one at a time in the order the callbacks queued
        // them.
        executor.execute(() -> {
            try {
                // The server is only asked when a network is up; with no network the result is
                // false without a call.
                boolean reachable = isConnected && GENESIS.connection != null && GENESIS.connection.IsOnline();
                broadcastStatus(isConnected, reachable);
            } catch (Exception e) {
                Log.e(TAG, "Server reachability check failed", e);
                broadcastStatus(isConnected, false);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadExecutor();
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                // Network is available, check server reachability
                availableNetworks.add(network);
                checkServerReachability(true);
            }

            @Override
            public void onLost(@NonNull Network network) {
                // Network is lost
                availableNetworks.remove(network);
                // Example: with Wi-Fi and mobile data both up, losing Wi-Fi leaves one entry, so
                // connected stays true.
                checkServerReachability(!availableNetworks.isEmpty());
            }

            @Override
            public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities nc) {
                boolean hasInternet = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                boolean validated = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                // Only gaining validated internet triggers a check; losing validation does not
                // send any broadcast.
                if (hasInternet && validated) {
                    // Internet is available and validated, check server reachability
                    checkServerReachability(true);
                }
            }
        };

        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();

        connectivityManager.registerNetworkCallback(networkRequest, networkCallback);

        // Initial check
        checkServerReachability(Utils.isNetworkConnected(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (connectivityManager != null && networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception ignored) {
        }
        if (executor != null) {
            // Interrupts a running check and drops queued ones.
            executor.shutdownNow();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
