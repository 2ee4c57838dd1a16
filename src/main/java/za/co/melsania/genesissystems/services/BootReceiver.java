/*
 * Restores background work after the device boots. On the boot broadcast it initialises GENESIS
 * when needed. It then schedules a periodic MQTT worker every 60 minutes and the advert worker
 * every 15 minutes, each as unique periodic work that replaces any earlier copy.
 */
package za.co.melsania.genesissystems.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.BackoffPolicy;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any other action reaching this receiver is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // A new process after boot: the app id in the worker's tag comes from the stored session, as the workers read it.
            if (GENESIS.NeedsRestart()) GENESIS.ini(context, new LOCAL_SESSION(context).APP_ID, new LOCAL_SESSION(context).APP_MODULE);
            IniMQTT(context);
            IniAdvertService(context);
        }

    }

    public void IniMQTT(Context context){
        try{

            // Names the unique work per app id, so an app id of 42 gives "42_MQTTWorker" and
            // different ids keep separate schedules.
            String CurrentTag = GENESIS.CURRENT_APPID+"_MQTTWorker";

            // Work is cleared both by tag and by unique name; failures to cancel are swallowed so
            // scheduling still goes ahead.
            try { WorkManager.getInstance(context).cancelAllWorkByTag(CurrentTag); } catch (Exception ex) { ex.fillInStackTrace(); }
            try { WorkManager.getInstance(context).cancelUniqueWork(CurrentTag); } catch (Exception ex) { ex.fillInStackTrace(); }

            // Exponential backoff starting at one minute applies only when a run asks to be
            // retried.
            PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(
                    MqttWorker.class,
                    60,
                    TimeUnit.MINUTES
            )
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES) // in case of failure
                    .build();

            // REPLACE cancels any running or queued work under this name and starts the new
            // schedule, so repeated boots keep a single entry.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(CurrentTag, ExistingPeriodicWorkPolicy.REPLACE, work);

        }catch (Throwable ex){
            Log.e("BOOTRECEIVER",ex.getMessage());
        }
    }


    public void IniAdvertService(Context context){
        try{

            // A fixed name, unlike the MQTT one, so a single advert schedule exists whatever the
            // app id.
            String CurrentTag = "AdvertWorker";

            try { WorkManager.getInstance(context).cancelAllWorkByTag(CurrentTag); } catch (Exception ex) { ex.fillInStackTrace(); }
            try { WorkManager.getInstance(context).cancelUniqueWork(CurrentTag); } catch (Exception ex) { ex.fillInStackTrace(); }

            // Fifteen minutes is the shortest interval WorkManager allows for periodic work.
            PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(
                    AdvertWorker.class,
                    15, // every 15 mins
                    TimeUnit.MINUTES
            )
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES) // in case of failure
                    .build();

            WorkManager.getInstance(context).enqueueUniquePeriodicWork(CurrentTag, ExistingPeriodicWorkPolicy.REPLACE, work);

        }catch (Throwable ex){
            Log.e("BOOTRECEIVER",ex.getMessage());
        }
    }

}
