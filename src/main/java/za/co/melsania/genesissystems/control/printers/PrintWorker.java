/*
 * Sends queued print jobs to a printer on a WorkManager background thread and, when the queue is
 * empty, prints one document passed in the input data instead. doWork first takes a process-wide
 * guard and purges old jobs. It then reads stored jobs per device and sends each device's jobs
 * through printBulk as one batch, deleting the batch on success or marking every job ERROR on
 * failure. Each printer call returns a SparseArray whose key 0 holds a status, where "0" means
 * success, and whose key 1 holds a message. The finally block always closes the database and
 * clears the guard.
 */
package za.co.melsania.genesissystems.control.printers;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.MyPrintJob;

public class PrintWorker extends Worker  {
    private static final String TAG = "PRINTER-QUEUE";
    /**
     * Compared case-insensitively against key 0 of every result array; any other value, such as
     * "EX", is treated as a failure.
     */
    private static final String STATUS_OK = "0";
    /**
     * Static, so the guard covers every PrintWorker in the process, not just this instance; it is
     * cleared in doWork's finally block.
     */
    static final AtomicBoolean isRunning = new AtomicBoolean(false);

    Context mContext;
    /**
     * Set in the constructor and closed at the end of each doWork run; doWork fetches it again if
     * it is null.
     */
    hubDB myDB;

    public PrintWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.mContext = context;
        myDB = hubDB.getInstance(context);
    }

    /**
     * Reads key 0 through Utils.Number_Map_String, so results from MyPrinter and from
     * unsupportedPrinterResult are judged the same way.
     */
    private boolean isSuccess(SparseArray<String> results) {
        return STATUS_OK.equalsIgnoreCase(Utils.Number_Map_String(results, 0));
    }

    /**
     * Builds a failure in the same shape as a printer result so callers need no special case; "EX"
     * never matches STATUS_OK. For example, "WIFI" gives the message "Printer[WIFI] is not
     * supported.", while null or "" asks for a printer to be set up.
     */
    private SparseArray<String> unsupportedPrinterResult(String deviceType) {
        SparseArray<String> out = new SparseArray<>();
        out.put(0, "EX");
        if (deviceType == null || deviceType.isEmpty()) {
            out.put(1, "Please set up a printer first.");
        } else {
            out.put(1, "Printer[" + deviceType + "] is not supported.");
        }
        return out;
    }

    /**
     * Rows are deleted by RECID rather than given a done status, so a printed job is never read
     * back by getPrintJobs.
     */
    private void markJobsDone(List<MyPrintJob> JOBS) {
        for (MyPrintJob job : JOBS) {
            Log.e(TAG, "DONE:" + job.JOB_ID);
            myDB.deletePrintJob(job.RECID);
        }
    }

    /**
     * The whole batch went out in one printer call, so every job gets the same key 1 message and
     * stays in the database with status ERROR.
     */
    private void markJobsError(List<MyPrintJob> JOBS, SparseArray<String> results) {
        String message = "ERR:" + Utils.Number_Map_String(results, 1);
        Log.e(TAG, message);
        for (MyPrintJob job : JOBS) {
            job.JOB_STATUS = "ERROR";
            job.JOB_STATUS_MESSAGE = message;
            myDB.updatePrintJob(job);
        }
    }

    /**
     * Per-job form of markJobsDone and markJobsError: on success the row is deleted, otherwise it
     * is kept with status ERROR and the key 1 message.
     */
    private void markJobResult(MyPrintJob job, SparseArray<String> results) {
        if (isSuccess(results)) {
            Log.e(TAG, "DONE:" + job.JOB_ID);
            myDB.deletePrintJob(job.RECID);
            return;
        }

        String message = "ERR:" + Utils.Number_Map_String(results, 1);
        job.JOB_STATUS = "ERROR";
        job.JOB_STATUS_MESSAGE = message;
        myDB.updatePrintJob(job);
        Log.e(TAG, message);
    }

    /**
     * The wait is in milliseconds, as Thread.sleep expects; zero or a negative value returns at
     * once, and an interruption is swallowed.
     */
    private void waitAfterPrint(String reference, int wait) {
        if (wait <= 0) {
            return;
        }
        try {
            Thread.sleep(wait);
            Log.e(TAG, "[" + reference + "]...WAIT[" + wait + "]:" + GENESIS.DTO.format(new Date()));
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * COM_TYPE must not be null because it is upper-cased, which lets "bt" and "BT" take the same
     * route; an unknown type returns the unsupported result without touching the printer.
     */
    private SparseArray<String> printBulk(MyPrinter printer, String COM_TYPE, List<MyPrintJob> JOBS) {
        switch (COM_TYPE.toUpperCase()) {
            case "NET":
                return printer.Print_Raw(JOBS);
            case "BT":
                return printer.BTPrintData(JOBS);
            case "USB":
                return printer.printUsb(JOBS);
            case "SERIAL":
                return printer.printSerials(JOBS);
            case "SUNMI":
                return printer.Print_woyou_raw(JOBS);
            default:
                return unsupportedPrinterResult(COM_TYPE);
        }
    }

    /**
     * LABEL jobs go to PrintLabel whatever the connection. CAGE and every other job type are
     * routed by connection, and any type that is not LABEL or CAGE prints as a slip. SUNMI uses
     * one raw call for both cases, and only the USB calls also take the job id.
     */
    private SparseArray<String> printSingle(MyPrinter printer, String COM_TYPE, MyPrintJob job) {
        if (job.JOB_TYPE.equalsIgnoreCase("LABEL")) {
            return printer.PrintLabel(job.PRINT_BODY);
        }

        if (job.JOB_TYPE.equalsIgnoreCase("CAGE")) {
            switch (COM_TYPE.toUpperCase()) {
                case "NET":
                    return printer.Print_Raw_Cage(job.PRINT_BODY);
                case "BT":
                    return printer.BTPrintCage(job.PRINT_BODY);
                case "USB":
                    return printer.printUsbCage(job.JOB_ID, job.PRINT_BODY);
                case "SERIAL":
                    return printer.printSerialCage(job.PRINT_BODY);
                case "SUNMI":
                    return printer.Print_woyou_raw(job.PRINT_BODY);
                default:
                    return unsupportedPrinterResult(COM_TYPE);
            }
        }

        switch (COM_TYPE.toUpperCase()) {
            case "NET":
                return printer.Print_Raw_Slip(job.PRINT_BODY);
            case "BT":
                return printer.BTPrintSlip(job.PRINT_BODY);
            case "USB":
                return printer.printUsbSlip(job.JOB_ID, job.PRINT_BODY);
            case "SERIAL":
                return printer.printSerialSlip(job.PRINT_BODY);
            case "SUNMI":
                return printer.Print_woyou_raw(job.PRINT_BODY);
            default:
                return unsupportedPrinterResult(COM_TYPE);
        }
    }

    /**
     * Same routing as printSingle, but fed from loose input-data values; JOB_TYPE must be
     * non-null, and doWork turns a missing type into "", which prints as a slip.
     */
    private SparseArray<String> printDocument(MyPrinter printer, String COM_TYPE, String JOB_ID, String DOCUMENT, String JOB_TYPE) {
        if (JOB_TYPE.equalsIgnoreCase("LABEL")) {
            return printer.PrintLabel(DOCUMENT);
        }
        if (JOB_TYPE.equalsIgnoreCase("CAGE")) {
            switch (COM_TYPE.toUpperCase()) {
                case "NET":
                    return printer.Print_Raw_Cage(DOCUMENT);
                case "BT":
                    return printer.BTPrintCage(DOCUMENT);
                case "USB":
                    return printer.printUsbCage(JOB_ID, DOCUMENT);
                case "SERIAL":
                    return printer.printSerialCage(DOCUMENT);
                case "SUNMI":
                    return printer.Print_woyou_raw(DOCUMENT);
                default:
                    return unsupportedPrinterResult(COM_TYPE);
            }
        }

        switch (COM_TYPE.toUpperCase()) {
            case "NET":
                return printer.Print_Raw_Slip(DOCUMENT);
            case "BT":
                return printer.BTPrintSlip(DOCUMENT);
            case "USB":
                return printer.printUsbSlip(JOB_ID, DOCUMENT);
            case "SERIAL":
                return printer.printSerialSlip(DOCUMENT);
            case "SUNMI":
                return printer.Print_woyou_raw(DOCUMENT);
            default:
                return unsupportedPrinterResult(COM_TYPE);
        }
    }

    /**
     * Any exception from close is swallowed, so it is harmless to call this twice in one run, as
     * doWork can.
     */
    private void closeDbQuietly() {
        try {
            if (myDB != null) {
                myDB.close();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public Result doWork() {
        // Printing blocks on device I/O and may sleep, so a run found on the main thread is handed
        // back to WorkManager to retry.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.e(TAG, "Refusing to print on the main thread");
            return Result.retry();
        }

        // Only one worker may drain the print queue at a time
        if (!isRunning.compareAndSet(false, true)) {
            // Success rather than retry, so a skipped run is not rescheduled; queued jobs stay in
            // the database for the running or next worker. A passed document is not stored, so
            // that run is retried.
            Log.i(TAG, "SKIP: PrintWorker already running");
            return getInputData().getString("document") != null ? Result.retry() : Result.success();
        }

        try {
            Log.i(TAG, "Starting on background thread " + Thread.currentThread().getName());

            if (myDB == null) {
                myDB = hubDB.getInstance(mContext);
            }
            // Old jobs are purged before the queue is read, so they never join a batch below.
            myDB.deletePrintJobs_Old();

            MyPrinter printer = new MyPrinter(mContext);
            String COM_TYPE = getInputData().getString("device");
            List<MyPrintJob> JOBS = myDB.getPrintJobs();

            // Stored jobs take priority: when any exist, this run prints them and returns success
            // without printing a passed document.
            if (JOBS != null && !JOBS.isEmpty()) {
                // When a device is given, only that device's jobs are sent and jobs for other
                // devices stay queued for a later run.
                if (COM_TYPE != null && !COM_TYPE.isEmpty()) {
                    List<MyPrintJob> BULK = myDB.getPrintJobs(COM_TYPE);
                    if (!BULK.isEmpty()) {
                        SparseArray<String> results = printBulk(printer, COM_TYPE, BULK);
                        if (isSuccess(results)) {
                            markJobsDone(BULK);
                        } else {
                            markJobsError(BULK, results);
                        }
                    }
                } else {
                    // Without a device, the device list is walked and each device's jobs are sent
                    // as a separate batch, so one device failing does not stop the others.
                    List<String> DEVICES = myDB.getPrintJobs_Devices("");
                    for (String device : DEVICES) {
                        List<MyPrintJob> BULK = myDB.getPrintJobs(device);
                        if (BULK.isEmpty()) {
                            continue;
                        }

                        String activeDevice = device;
                        // A blank device falls back to the configured slip printer's connection
                        // type; if there is none it stays "", and printBulk returns "Please set up
                        // a printer first."
                        if (activeDevice.isEmpty() && printer.SLIP_PRINTER != null) {
                            activeDevice = printer.SLIP_PRINTER.COM_TYPE;
                        }

                        SparseArray<String> results = printBulk(printer, activeDevice, BULK);
                        if (isSuccess(results)) {
                            markJobsDone(BULK);
                        } else {
                            markJobsError(BULK, results);
                        }
                    }
                }

                Log.i(TAG, "Posted");
                return Result.success();
            }

            String DOCUMENT = getInputData().getString("document");
            String JOB_ID = getInputData().getString("job_id");
            String JOB_TYPE = getInputData().getString("job_type");

            // With no stored jobs and no document there is nothing to print; the finally block
            // still releases the guard.
            if (DOCUMENT == null) {
                return Result.failure();
            }

            // Nulls become "" so the string calls below cannot throw; an empty job type takes the
            // slip route.
            if (JOB_ID == null) {
                JOB_ID = "";
            }
            if (JOB_TYPE == null) {
                JOB_TYPE = "";
            }

            String ref = JOB_ID;
            Log.e(TAG, "START:[" + ref + "]..." + GENESIS.DTO.format(new Date()));
            try {
                // With no device in the input, the connection type comes from key 30 of
                // GENESIS.SYSTEM_SETTINGS.
                String activeDevice = (COM_TYPE == null || COM_TYPE.isEmpty())
                        ? Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 30)
                        : COM_TYPE;
                // Key 49 of the settings gives the pause in milliseconds, used by waitAfterPrint.
                int wait = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 49));
                Log.i(TAG, activeDevice);
                SparseArray<String> results = printDocument(printer, activeDevice, JOB_ID, DOCUMENT, JOB_TYPE);
                // The pause runs whether the print succeeded or not.
                waitAfterPrint(JOB_ID, wait);
                // A failed document is only logged; it was never stored, so nothing marks it and
                // success is still returned.
                if (!isSuccess(results)) {
                    Log.e(TAG, "ERR:" + Utils.Number_Map_String(results, 1));
                }
            } catch (Throwable e) {
                e.fillInStackTrace();
                closeDbQuietly();
            }
            Log.i(TAG, "[" + JOB_ID + "]...DONE");
            return Result.success();
        } catch (Throwable e) {
            Log.e(TAG, "ERROR:" + e.getMessage());
            return Result.success();
        } finally {
            // Runs on every return path, including the failure for a missing document, so the
            // guard cannot stay set after a run ends.
            closeDbQuietly();
            isRunning.set(false);
        }
    }

    /**
     * The guard is cleared and the database closed in doWork's finally block once printing ends.
     */
    @Override
    public void onStopped() {
        super.onStopped();
    }
}
