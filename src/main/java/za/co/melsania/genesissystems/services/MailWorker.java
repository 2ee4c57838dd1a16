/*
 * Processes the same pending mail triggers as a WorkManager job. A static flag lets only one run
 * proceed at a time across worker instances. doWork sets up the shared connection, the hubDB
 * handle and Email_Util, then processTriggers passes each trigger to processSingleTrigger. That
 * method gathers existing attachment files, sends or rejects the mail, records a status and
 * deletes the files of finished triggers. Afterwards old triggers are cleaned up and a
 * "mail_trigger" broadcast is sent. cleanup publishes status and closes the database on every
 * exit.
 */
package za.co.melsania.genesissystems.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Email_Util;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.SysBranch;

/**
 * Mail Worker for GENESIS Systems
 * Processes pending email triggers from MailTrigger table
 */
public class MailWorker extends Worker {

    private static final String TAG = "GENESIS-SYSTEMS";

    // Synchronization flag to prevent concurrent runs
    private static final AtomicBoolean isRunning = new AtomicBoolean(false);

    /**
     * Set inside doWork and cleared to null in cleanup.
     */
    private hubDB myDB;
    private Email_Util myEmail;

    public MailWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Prevent concurrent runs
        if (!isRunning.compareAndSet(false, true)) {
            // compareAndSet claims the flag atomically; a run that loses returns success so
            // WorkManager does not retry it.
            Log.i(TAG, "SKIP: MailWorker already running");
            return Result.success();
        }

        Log.i(TAG, "START: MAIL WORKER");
        // This stays success unless the catch replaces it; early returns inside the try still pass
        // through finally.
        Result result = Result.success();

        try {
            // 1. Connection Handling
            if (GENESIS.NeedsRestart() || GENESIS.connection == null) {
                LOCAL_SESSION session = new LOCAL_SESSION(getApplicationContext());
                GENESIS.ini(getApplicationContext(), session.APP_ID, session.APP_MODULE);
            }

            // 2. Validate Connectivity
            if (GENESIS.connection == null) {
                Log.e(TAG, "MAIL WORKER: NO CONNECTION TO SERVER");
                // Retry lets WorkManager schedule this work again later, when a connection may
                // exist.
                return Result.retry();
            }

            // 3. Initialize Dependencies
            myDB = hubDB.getInstance(getApplicationContext());
            myEmail = new Email_Util(getApplicationContext());

            // 4. Validate User Context
            if (GENESIS.CurrentProfile == null) {
                Log.w(TAG, "MAIL WORKER: CurrentProfile is null, exiting");
                // Success is returned so WorkManager does not retry while no profile is loaded.
                return Result.success();
            }

            // 5. Database Validation
            if (myDB == null) {
                return Result.failure();
            }

            // 6. Process Triggers
            processTriggers();

            // 7. Refresh Activity
            refreshActivity();

        } catch (Throwable e) {
            Log.e(TAG, "MAIL WORKER: Critical error - " + e.getMessage(), e);
            result = Result.failure();
        } finally {
            cleanup();
            // The flag is released last, after cleanup, so every exit path, including early
            // returns, frees it.
            isRunning.set(false);
            Log.i(TAG, "END: MAIL WORKER run completed");
        }

        return result;
    }

    private void processTriggers() {
        // Branch info and the trigger list are read once per run and shared by every trigger.
        SysBranch brInfo = myDB.getSysBranch(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
        String date_now = GENESIS.dateFormat.format(new Date());
        List<MailTrigger> results = myDB.getMailTriggers("0", date_now);

        Log.i(TAG, "MAIL WORKER: Found " + results.size() + " triggers to process");

        // Network is checked once for the whole batch; when offline no trigger is updated, but
        // housekeeping still runs.
        if (Utils.isNetworkConnected(getApplicationContext())) {
            for (MailTrigger item : results) {
                // Check for cancellation
                if (isStopped()) {
                    // The stop flag is checked before each trigger, so a trigger already being
                    // sent finishes and is recorded.
                    Log.i(TAG, "MAIL WORKER: Work stopped by WorkManager");
                    break;
                }

                processSingleTrigger(item, brInfo);
            }
        } else {
            Log.w(TAG, "MAIL WORKER: No network connection, skipping all triggers");
        }

        // Housekeeping
        try {
            // These calls run even after a stop or with no network, and have their own try so an
            // error here does not fail the work.
            myDB.deleteMailTrigger_inDays(2);
            myDB.resetMailTriggerOldErrors(2);
        } catch (Exception e) {
            Log.e(TAG, "MAIL WORKER: Housekeeping error - " + e.getMessage());
        }
    }

    private void processSingleTrigger(MailTrigger item, SysBranch brInfo) {
        Log.i(TAG, "MAIL WORKER: Processing ID " + item.RecID + " (" + item.TASK + ")");

        // Each trigger is stamped with its own time, unlike the single time used for the query.
        Date mDate = new Date();
        String[] mail_to = splitRecipients(item.MAIL_TO);
        String[] mail_cc = splitRecipients(item.MAIL_CC);

        // An empty title falls back to the subject, or to "" when the subject is null.
        if (item.MAIL_TITLE == null || item.MAIL_TITLE.isEmpty()) {
            item.MAIL_TITLE = item.MAIL_SUBJECT != null ? item.MAIL_SUBJECT : "";
        }

        List<File> attachments = collectAttachments(item);

        try {
            // Check if attachments required but missing
            if ("Y".equalsIgnoreCase(item.NEEDS_ATTACHMENT) && attachments.isEmpty()) {
                item.STATUS = "9";
                item.RES_MSG = "The report attachments are missing.";
            }
            // Send email
            else if (myEmail.SendEmail(
                    brInfo,
                    mail_to,
                    mail_cc,
                    item.MAIL_SUBJECT,
                    item.MAIL_TITLE,
                    item.MAIL_BODY,
                    attachments)) {

                item.STATUS = "9";
                item.RES_MSG = "Done";
            } else {
                item.STATUS = "5";
                // A null or empty error text is replaced with a generic message.
                item.RES_MSG = myEmail.MAIL_ERROR != null && !myEmail.MAIL_ERROR.isEmpty()
                        ? myEmail.MAIL_ERROR
                        : "Email failed";
            }
        } catch (Exception e) {
            // Status "2" records that SendEmail threw rather than returned false.
            item.STATUS = "2";
            item.RES_MSG = "Error: " + e.getMessage();
            Log.e(TAG, "MAIL WORKER: Error sending ID " + item.RecID, e);
        } finally {
            // Attachments are deleted only once the trigger is finished (status "9"), so a later
            // send of the same trigger still finds its files.
            if ("9".equals(item.STATUS)) {
                removeFiles(attachments);
            }
        }

        // Update result
        item.RES_DATE = GENESIS.dateFormat.format(mDate);
        item.RES_TIME = GENESIS.timeFormat.format(mDate);
        item.RES_USER = "SYS";
        // The update runs for every processed trigger, whatever the outcome.
        myDB.updateMailTrigger(item);

        Log.i(TAG, "MAIL WORKER: ID " + item.RecID + " result: " + item.RES_MSG);
    }

    private List<File> collectAttachments(MailTrigger item) {
        List<File> attachments = new ArrayList<>();
        // A null TASK becomes "", which matches no case and so gets no attachments.
        String task = item.TASK != null ? item.TASK.toUpperCase() : "";

        // Only these task names read PARAM_1 to PARAM_5 as file paths; any other task sends
        // without files.
        switch (task) {
            case "STKTAKE":
            case "STKDOC":
            case "INVOICE":
            case "GRV":
            case "ORDER":
            case "REPORT":
            case "CASHUP_REPORT":
            case "EOD_REPORT":
            case "PARKSALE":
            case "TEMPLATE_REPORT":
            case "PAYOUT":

                addIfValid(attachments, item.PARAM_1);
                addIfValid(attachments, item.PARAM_2);
                addIfValid(attachments, item.PARAM_3);
                addIfValid(attachments, item.PARAM_4);
                addIfValid(attachments, item.PARAM_5);
                break;
        }

        return attachments;
    }

    /**
     * The trimmed path is only tested for blankness and the untrimmed one is opened; "  " is
     * skipped, and paths to files that do not exist are dropped silently.
     */
    private void addIfValid(List<File> list, String path) {
        if (path != null && !path.trim().isEmpty()) {
            File file = new File(path);
            if (file.exists()) {
                list.add(file);
            }
        }
    }

    private void removeFiles(List<File> files) {
        for (File file : files) {
            try {
                // Files already gone are skipped, and a failed delete is only logged so the
                // remaining files are still tried.
                if (file.exists() && !file.delete()) {
                    Log.w(TAG, "MAIL WORKER: Could not delete " + file.getName());
                }
            } catch (Exception e) {
                Log.e(TAG, "MAIL WORKER: File deletion error", e);
            }
        }
    }

    /**
     * Entries are trimmed and blanks dropped; "a@x, ,b@x " gives ["a@x","b@x"], while null or
     * blank input gives an empty array.
     */
    private String[] splitRecipients(String recipients) {
        if (recipients == null || recipients.trim().isEmpty()) {
            return new String[0];
        }

        String[] parts = recipients.split(",");
        List<String> valid = new ArrayList<>();

        for (String p : parts) {
            String t = p.trim();
            if (!t.isEmpty()) {
                valid.add(t);
            }
        }

        return valid.toArray(new String[0]);
    }

    private void refreshActivity() {
        try {
            // The broadcast carries REFRESH=true and a DTO-formatted time, and is only reached
            // when processTriggers returns without throwing.
            Intent intent = new Intent("mail_trigger");
            intent.putExtra("REFRESH", true);
            intent.putExtra("DTO", GENESIS.DTO.format(new Date()));
            getApplicationContext().sendBroadcast(intent);
        } catch (Exception e) {
            Log.e(TAG, "MAIL WORKER: Broadcast error", e);
        }
    }

    /**
     * The status is published first, then the database is closed and its field nulled, so a second
     * call skips the close.
     */
    private void cleanup() {
        try {
            if (GENESIS.mqttServiceHelper != null) {
                GENESIS.mqttServiceHelper.publishStatus();
            }
        } catch (Exception ignored) {
        }

        if (myDB != null) {
            try {
                myDB.close();
            } catch (Exception ignored) {
            }
            myDB = null;
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();
        // A run still in progress cleans up in its own finally block.
        if (!isRunning.get()) {
            cleanup();
        }
    }
}
