/*
 * Keeps a bound connection to AdvertsService from periodic background work and starts advert
 * playback once the binding comes up. Building the worker and each doWork run call IniService,
 * which sets up GENESIS again from the stored session when needed and then binds the service. The
 * shared static connection puts the service instance and the bound flag into GENESIS fields. A
 * process-wide AtomicBoolean stops doWork runs from overlapping, and onStopped unbinds and clears
 * the flag.
 */
package za.co.melsania.genesissystems.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.atomic.AtomicBoolean;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;

public class AdvertWorker extends Worker {

    private Context mContext;
    /**
     * Static, so the guard spans every worker instance in the process and not just this one.
     */
    private static final AtomicBoolean isRunning = new AtomicBoolean(false);


    public AdvertWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        try{
            this.mContext = context;
            // Binding starts as soon as WorkManager builds the worker, before doWork runs.
            IniService();
        }catch (Throwable ex){
            Log.e("ADVERT",ex.getMessage());
        }
    }

    public void IniService(){
        try{

            // When GENESIS reports it needs a restart, it is initialised again from the app id and
            // module kept in LOCAL_SESSION before the service is bound.
            if(GENESIS.NeedsRestart()){
                LOCAL_SESSION hardware_id = new LOCAL_SESSION(mContext);
                GENESIS.ini(mContext,hardware_id.APP_ID,hardware_id.APP_MODULE);
            }

            try{
                Intent intent = new Intent(mContext, AdvertsService.class);
                // BIND_AUTO_CREATE creates the service if it is not running; the binder arrives
                // later through connection, not as a result of this call.
                mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            }catch (Throwable ex){
                Log.e("ADVERT",ex.getMessage());
            }

        }catch (Throwable ex){
            Log.e("ADVERT", "IniService error", ex);
        }
    }


    @NonNull
    @Override
    public Result doWork() {
        // compareAndSet flips false to true in one atomic step, so only one run goes ahead; a
        // second concurrent run returns success without doing anything.
        if (!isRunning.compareAndSet(false, true)) {
            Log.i("ADVERT", "SKIP: AdvertWorker already running");
            return Result.success();
        }

        try{
            if(!isStopped()) {
                // Rebinds only when the shared flag shows no live binding, for example after
                // onServiceDisconnected cleared it.
                if(!GENESIS.isBoundAdverts) {
                    IniService();
                }
            }
            // Every path, the caught one included, reports success, so WorkManager never retries a
            // run with backoff.
            return Result.success();
        }catch (Throwable ex){
            Log.e("ADVERT",ex.getMessage());
            return Result.success();
        }
        finally {
            // Cleared in finally so an exception cannot leave the guard stuck at true.
            isRunning.set(false);
        }

    }



    @Override
    public void onStopped() {
        super.onStopped();
        try {
            // Unbinding throws if this context holds no binding; the catch logs it and leaves the
            // flag unchanged.
            mContext.unbindService(connection);
            GENESIS.isBoundAdverts = false;
        } catch (Throwable ex) {
            Log.e("ADVERT", ex.getMessage());
        }
    }


    /**
     * Static and shared, so every worker binds and unbinds with the same connection object.
     */
    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {

                Log.d("ADVERT","Start");

                // The cast holds only when the binder comes from AdvertsService in this process.
                AdvertsService.ServiceBinder binder = (AdvertsService.ServiceBinder) service;
                GENESIS.Adverts_Service = binder.getService();
                GENESIS.isBoundAdverts = true;
                // Playback starts with an empty account string.
                GENESIS.Adverts_Service.PlayAdverts("");

            } catch (Throwable ex) {
                Log.e("ADVERT", ex.getMessage());
                GENESIS.isBoundAdverts = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            GENESIS.isBoundAdverts = false;
        }
    };


}
