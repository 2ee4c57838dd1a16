/*
 * Sends the app's queued mail triggers each time the service is started. Every start command
 * queues one run on a single background thread. A run first makes sure the shared GENESIS
 * connection and profile exist. It then reads the pending triggers from hubDB and mails each one
 * through Email_Util, attaching files named in its parameters for some task types. It writes the
 * outcome back to each trigger. The handles created in onCreate are shared with these runs, and
 * the databases are closed after every run and again in onDestroy.
 */
package za.co.melsania.genesissystems.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Email_Util;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.SysBranch;

public class MailService extends Service {

    private static final String TAG = "MailService";

    /**
     * Handles are fetched in onCreate and used by runTrigger on the executor thread.
     */
    private hubDB myDB;
    private documentDB DOCDB;
    private stockDB STKDB;
    private accountDB ACCDB;
    private Email_Util myEmail;
    private LOCAL_SESSION session;

    /**
     * A single thread runs queued runs one after another, so two runs never overlap.
     */
    private ExecutorService executor;

    /**
     * Each close has its own try, so one failing handle does not stop the others from closing.
     */
    private void closeAllDB() {
        try {
            if (myDB != null) myDB.close();
        } catch (Exception e) {
            Log.e(TAG, "closeDB failed", e);
        }

        try {
            if (DOCDB != null) DOCDB.close();
        } catch (Exception e) {
            Log.e(TAG, "closeDB failed", e);
        }

        try {
            if (STKDB != null) STKDB.close();
        } catch (Exception e) {
            Log.e(TAG, "closeDB failed", e);
        }

        try {
            if (ACCDB != null) ACCDB.close();
        } catch (Exception e) {
            Log.e(TAG, "closeDB failed", e);
        }
    }

    // Runs on the executor's background thread
    private void runTrigger() {
        try {
            Log.i("GENESIS-SYSTEMS", "START: Mail Server");

            // The connection is set up again only when flagged or absent, using the session values
            // read in onCreate.
            if (GENESIS.NeedsRestart() || GENESIS.connection == null) {
                GENESIS.ini(MailService.this, session.APP_ID, session.APP_MODULE);
            }

            // This is checked again because ini can leave the connection null; returning here
            // still reaches the finally block.
            if (GENESIS.connection == null) {
                Log.e("GENESIS-SYSTEMS", "NO CONNECTION");
                return;
            }

            // Without a profile there is no company and branch to pass to getSysBranch, so the run
            // ends quietly.
            if (GENESIS.CurrentProfile == null) {
                return;
            }

            // This single timestamp gives both the date used in the query and the result stamps,
            // so every trigger in one run gets the same RES_DATE and RES_TIME.
            Date mDate = new Date();
            String date_now = GENESIS.dateFormat.format(mDate);
            SysBranch brInfo = myDB.getSysBranch(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);

            // Fetches triggers by passing status code "0" and today's formatted date.
            List<MailTrigger> results = myDB.getMailTriggers("0", date_now);
            Log.w("GENESIS-SYSTEMS", "TRIGGERS: " + results.size());

            for (MailTrigger item : results) {
                Log.i("GENESIS-SYSTEMS",
                        "TRIGGER ID:" + item.RecID + " - " +
                                item.TASK + "(" + item.TASK_ACTION + ")  " + item.STOCKCODE);

                // Network is checked per trigger; an offline trigger is skipped without an update,
                // so this run leaves its record untouched.
                if (!Utils.isNetworkConnected(MailService.this)) continue;

                // Addresses are split on commas without trimming, so "a@x, b@x" yields " b@x" with
                // a leading space.
                String[] mail_to = item.MAIL_TO.split(",");
                String[] mail_cc = item.MAIL_CC.split(",");
                List<File> myPDFs = new ArrayList<>();

                // The task is upper-cased, so "invoice" also matches; tasks not listed send with
                // an empty attachment list.
                switch (item.TASK.toUpperCase()) {
                    case "STKTAKE":
                    case "STKDOC":
                    case "INVOICE":
                    case "GRV":
                    case "ORDER":
                    case "CASHUP_REPORT": {
                        String[] params = {
                                item.PARAM_1,
                                item.PARAM_2,
                                item.PARAM_3,
                                item.PARAM_4,
                                item.PARAM_5
                        };

                        // Null or empty parameters are skipped; whether the file exists is not
                        // checked here.
                        for (String p : params) {
                            if (p != null && !p.isEmpty()) {
                                myPDFs.add(new File(p));
                            }
                        }
                    }
                }

                if (myEmail.SendEmail(brInfo, mail_to, mail_cc,
                        item.MAIL_SUBJECT,
                        item.MAIL_TITLE,
                        item.MAIL_BODY,
                        myPDFs)) {
                    // Success stores status "9", while failure stores "5" with Email_Util's error
                    // text.
                    item.STATUS = "9";
                    item.RES_MSG = "Done";
                } else {
                    item.STATUS = "5";
                    item.RES_MSG = myEmail.MAIL_ERROR;
                }

                item.RES_DATE = GENESIS.dateFormat.format(mDate);
                item.RES_TIME = GENESIS.timeFormat.format(mDate);
                item.RES_USER = "SYS";
                myDB.updateMailTrigger(item);
            }

            myDB.resetMailTriggerOldErrors(1);

            Log.i("GENESIS-SYSTEMS", "DONE: Mail Server[" + GENESIS.DTO.format(mDate) + "]");

        } catch (Throwable e) {
            Log.e("GENESIS-SYSTEMS", "runTrigger failed", e);
        } finally {
            try {
                if (GENESIS.mqttServiceHelper != null) {
                    GENESIS.mqttServiceHelper.publishStatus();
                }
            } catch (Exception e) {
                Log.e(TAG, "publishStatus failed", e);
            }

            // Databases are closed after every run, though the handles were obtained only once in
            // onCreate.
            closeAllDB();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The work is handed to the executor so onStartCommand returns at once on the calling
        // thread.
        executor.execute(() -> {
            try {
                runTrigger();
            } catch (Throwable t) {
                Log.e(TAG, "runTrigger task failed", t);
            }
        });
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // permitAll lifts StrictMode checks for the thread that runs onCreate.
            StrictMode.ThreadPolicy policy =
                    new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        } catch (Exception e) {
            Log.e(TAG, "StrictMode setup failed", e);
        }

        session = new LOCAL_SESSION(MailService.this);
        myEmail = new Email_Util(MailService.this);

        myDB = hubDB.getInstance(MailService.this);
        DOCDB = documentDB.getInstance(MailService.this);
        STKDB = stockDB.getInstance(MailService.this);
        ACCDB = accountDB.getInstance(MailService.this);

        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a run in progress and drops queued ones before the databases are
        // closed.
        executor.shutdownNow();
        closeAllDB();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
