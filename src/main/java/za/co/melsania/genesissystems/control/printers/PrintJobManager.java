package za.co.melsania.genesissystems.control.printers;

import android.content.Context;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.MyPrintJob;

/**
 * All enqueue work runs on one thread in submission order, so saving and enqueueing never overlap
 * and callers never block.
 */
public class PrintJobManager {
    private static final ExecutorService PRINT_QUEUE_EXECUTOR =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "PrintJobManager");
                return t;
            });

    public static void enqueuePrintJob(Context context, String documentPath, String jobId, String device) {
        // Use application context for WorkManager to avoid leaking Activity
        Context app = context.getApplicationContext();
        // Errors here are only logged, and the caller is never told whether the job was queued.
        PRINT_QUEUE_EXECUTOR.execute(() -> {
            try {
                // Build input data for worker (document path, job ID and device)
                Data input = new Data.Builder()
                        .putString("document", documentPath)
                        .putString("job_id", jobId)
                        .putString("device", device)
                        .build();

                // Build one-time request for worker
                OneTimeWorkRequest req = new OneTimeWorkRequest.Builder(PrintWorker.class)
                        .setInputData(input)
                        .build();

                // Append to the unique work chain so jobs run one after another
                WorkManager.getInstance(app)
                        .beginUniqueWork("print_queue", ExistingWorkPolicy.APPEND, req)
                        .enqueue();

            } catch (Exception e) {
                // catch exceptions on background thread to avoid crashing the app
                Log.e("PRINT-WORKER", "Error enqueueing print job", e);
            }
        });
    }


    public static void enqueuePrintJobs(Context context, hubDB db, List<MyPrintJob> jobs, String device) {
        // A null or empty list returns without touching the database or WorkManager.
        if (jobs == null || jobs.isEmpty()) return;

        // Use application context for WorkManager to avoid leaking Activity
        Context app = context.getApplicationContext();

        // Clone to make sure the job data is safe to use asynchronously
        List<MyPrintJob> cloned_jobs = new ArrayList<>(jobs.size());
        // A null entry in the list throws here on the caller's thread, before anything is queued.
        jobs.forEach(job -> {cloned_jobs.add(job.clone());});

        // Jobs are saved before the worker is enqueued. If saving throws, no worker is enqueued
        // and the error is only logged.
        PRINT_QUEUE_EXECUTOR.execute(() -> {
            try {

                // Save jobs to database
                db.getInstance(app).createPrintJob(cloned_jobs);

                // Enqueue worker
                enqueueBulkWorker(app, device);

                Log.i("GENESIS-SYSTEMS", "PRINTER: QUEUED PRINT JOBS");
            } catch (Exception e) {
                // catch exceptions on background thread to avoid crashing the app
                Log.e("PRINT-WORKER", "Error saving/enqueueing print jobs", e);
            }
        });
    }

    /**
     * This enqueues the worker without a device key, so the worker's input has no "device" value.
     */
    public static void runWorker(Context context) {
        // Use application context for WorkManager to avoid leaking Activity
        Context app = context.getApplicationContext();
        // Enqueue worker
        PRINT_QUEUE_EXECUTOR.execute(() -> enqueueBulkWorker(app, null));
    }

    private static void enqueueBulkWorker(Context context, String device) {
        try {
            // Build input data for worker
            Data.Builder data_builder = new Data.Builder();
            // A null device leaves the key absent rather than storing a null.
            if(device != null) {
                data_builder.putString("device", device);
            }
            Data input = data_builder.build();

            // Build one-time request for worker
            OneTimeWorkRequest req = new OneTimeWorkRequest.Builder(PrintWorker.class)
                    .setInputData(input)
                    .build();

            // Append to the unique work chain, replacing it if it has finished or failed
            WorkManager.getInstance(context)
                    .beginUniqueWork("printing_job", ExistingWorkPolicy.APPEND_OR_REPLACE, req)
                    .enqueue();

            Log.i("GENESIS-SYSTEMS", "PRINTER: QUEUED PRINT JOBS");
        } catch (Exception e) {
            // catch exceptions on background thread to avoid crashing the app
            Log.e("PRINT-WORKER", "Error enqueueing print worker", e);
        }
    }
}
