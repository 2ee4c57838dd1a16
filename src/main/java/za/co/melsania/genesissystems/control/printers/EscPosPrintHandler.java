/*
 * Runs an ESC/POS print on one shared background thread and reports the outcome on the Android
 * main thread. execute queues the work, doInBackground connects to the first printer, picks a
 * charset, prints each text and then each queued job, and returns a PrinterStatus code.
 * applyResultToDb then deletes or marks job rows for that code on the same background thread, and
 * only after that is onPostExecute posted to show a toast and call the optional callback.
 * JOBs_To_Print is filled during printing and read by applyResultToDb. Progress codes are posted
 * to the main thread and only logged.
 */
package za.co.melsania.genesissystems.control.printers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.devices.DeviceConnection;
import za.co.melsania.genesissystems.control.exceptions.EscPosBarcodeException;
import za.co.melsania.genesissystems.control.exceptions.EscPosConnectionException;
import za.co.melsania.genesissystems.control.exceptions.EscPosEncodingException;
import za.co.melsania.genesissystems.control.exceptions.EscPosParserException;
import za.co.melsania.genesissystems.model.MyPrintJob;

public class EscPosPrintHandler {

    /**
     * Result codes carried in PrinterStatus; applyResultToDb and onPostExecute each switch on them
     * to pick a database update and a toast.
     */
    public static final int FINISH_NO_PRINTER = 2;
    public static final int FINISH_PARSER_ERROR = 4;
    public static final int FINISH_ENCODING_ERROR = 5;
    public static final int FINISH_BARCODE_ERROR = 6;
    public static final int FINISH_SUCCESS = 1;
    public static final int FINISH_PRINTER_DISCONNECTED = 3;
    public static final int FINISH_DATA_ERROR = 7;
    /**
     * Progress stages passed through publishProgress; onProgressUpdate only writes them to the
     * log.
     */
    public static final int PROGRESS_CONNECTING = 1;
    public static final int PROGRESS_CONNECTED = 2;
    public static final int PROGRESS_PRINTING = 3;
    public static final int PROGRESS_PRINTED = 4;
    /**
     * Held weakly: once the context is collected, onPostExecute shows no toast and calls no
     * callback.
     */
    protected final WeakReference<Context> weakContext;
    /**
     * The job this handler was built for, possibly null; on FINISH_SUCCESS its row is deleted, and
     * on every other code it is marked ERROR.
     */
    private final MyPrintJob JOB;
    /**
     * Starts as an empty array so that applyResultToDb can loop over it even when doInBackground
     * returns before reassigning it, for example when no printer is given.
     */
    private MyPrintJob[] JOBs_To_Print = new MyPrintJob[]{};
    private final hubDB myDB;
    protected final OnPrintFinished onPrintFinished;
    /**
     * Set inside doInBackground and disconnected after the run, but only when a callback was
     * supplied.
     */
    protected DeviceConnection deviceConnection;
    /**
     * Static, so every handler instance shares one thread and print runs execute strictly one
     * after another, in the order execute was called.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    // Für UI-Updates (wird auf dem Main Thread ausgeführt)
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public EscPosPrintHandler(Context context, MyPrintJob JOB, OnPrintFinished onPrintFinished) {
        this.JOB = JOB;
        this.weakContext = new WeakReference<>(context);
        this.onPrintFinished = onPrintFinished;
        this.myDB = hubDB.getInstance(context);
    }

    /**
     * With no callback, onPostExecute only shows the toast, and the connection is left open after
     * the run because the disconnect depends on the callback.
     */
    public EscPosPrintHandler(Context context, MyPrintJob JOB) {
        this(context, JOB, null);
    }

    /**
     * Only printerData[0] is used. Anything thrown inside the task is caught and logged, so the
     * main thread never sees the failure except through a missing toast.
     */
    public void execute(AsyncEscPosPrinter... printerData) {
        try {
            executor.execute(() -> {
                try {

                    // DoInBackground
                    PrinterStatus status = doInBackground(printerData);

                    // Runs on the background thread before the main-thread post, so job rows are
                    // already deleted or marked by the time the toast and callback run.
                    this.applyResultToDb(status);
                    // The disconnect is tied to the callback being set; a handler built with the
                    // two-argument constructor keeps the connection open.
                    if (this.onPrintFinished != null) {
                        try {
                            if (this.deviceConnection != null) {
                                this.deviceConnection.disconnect();
                            }
                        } catch (Throwable error) {
                            Log.e("PRINTER", error.getMessage());
                        }
                    }
                    // Ergebnis im Main Thread verarbeiten
                    mainHandler.post(() -> onPostExecute(status));

                } catch (Throwable error) {
                    Log.e("PRINTER", error.getMessage());
                }
            });

        } catch (Throwable error) {
            Log.e("PRINTER", error.getMessage());

        }
    }

    protected void onPreExecute() {
        mainHandler.post(() -> {
        });
    }


    /**
     * Returns a status code instead of throwing: each library exception maps to its own FINISH_
     * code, and any other Throwable falls through to the final return.
     */
    protected PrinterStatus doInBackground(AsyncEscPosPrinter... printerData) {
        // Empty varargs yields FINISH_NO_PRINTER before any setting is read; JOBs_To_Print keeps
        // its previous value.
        if (printerData.length == 0) return new PrinterStatus(null, FINISH_NO_PRINTER);
        this.publishProgress(PROGRESS_CONNECTING);
        AsyncEscPosPrinter printer = printerData[0];
        try {
            // The charset comes from system setting 309 and is used only when non-empty and valid;
            // an empty setting keeps windows-1252.
            String COB_HEBREW = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 309);
            String charset = "windows-1252";
            if (!COB_HEBREW.isEmpty() && Utils.isCharsetValid(COB_HEBREW))
                charset = COB_HEBREW;
            deviceConnection = printer.getPrinterConnection();
            // A printer with no connection ends the run as FINISH_NO_PRINTER, so applyResultToDb
            // marks jobs with the no-printer message.
            if (deviceConnection == null) return new PrinterStatus(null, FINISH_NO_PRINTER);
            EscPosPrinter printerObj = new EscPosPrinter(deviceConnection, printer.getPrinterDpi(), printer.getPrinterWidthMM(), printer.getPrinterNbrCharactersPerLine(), new EscPosCharsetEncoding(charset, 16), printer.PRINTER_WAIT_PERIOD);
            boolean isConnected = deviceConnection.isConnected();
            // An already open connection is reused. A failed connect throws
            // EscPosConnectionException, which becomes FINISH_PRINTER_DISCONNECTED.
            if (!isConnected) {
                deviceConnection.connect();
            }
            publishProgress(PROGRESS_CONNECTED);
            Log.e("PRINTER", "READY");
            printerObj.useEscAsteriskCommand(true);
            // Counts items actually printed across both loops. Only the value 0, the first printed
            // item, matters, for the wait rule below.
            int charCounterX = 0;
            String[] textsToPrint = printer.getTextsToPrint();
            JOBs_To_Print = printer.getJobsToPrint();
            // Both arrays empty gives FINISH_DATA_ERROR. A null array would instead throw here and
            // end as FINISH_PRINTER_DISCONNECTED through the Throwable catch.
            if (textsToPrint.length <= 0 && JOBs_To_Print.length <= 0) {
                Log.e("PRINTER", "NO DATA TO PRINT");
                return new PrinterStatus(printer, FINISH_DATA_ERROR);
            }
            this.publishProgress(PROGRESS_PRINTING);
            // Setting 306, parsed to an int, is passed with every text to printFormattedText.
            int escPosBarCodeProcessor = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 306));
            int nextProcess_Wait = 0;
            if (textsToPrint.length > 0) {
                Log.e("PRINTER", "TEXT2PRINT[" + textsToPrint.length + "]");
                for (String data : textsToPrint) {
                    // Null or empty entries are skipped without advancing the counter, yet a
                    // PROGRESS_PRINTED is still published for them.
                    if (data != null && !data.isEmpty()) {
                        Log.i("PRINTER", "DATA[" + charCounterX + "]:" + data);
                        // This call is outside the inner try, so parser, encoding, barcode and
                        // connection exceptions reach the outer catches and stop the whole run.
                        printerObj.printFormattedText(data, escPosBarCodeProcessor);
                        try {
                            // The pause after each item is setting 49 in milliseconds, cut to 0
                            // for the first printed item when setting 301 is "Y". Example: 49 =
                            // "500" and 301 = "Y" gives no pause after item 0 and 500 ms after
                            // each later one. A failing sleep is swallowed here.
                            nextProcess_Wait = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 49));
                            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 301).equalsIgnoreCase("Y")
                                    && charCounterX == 0) {
                                nextProcess_Wait = 0;
                            }
                            Log.e("PRINT-SLEEP", "WAIT[" + nextProcess_Wait + "]:" + GENESIS.DTO.format(new Date()));
                            Thread.sleep(nextProcess_Wait);
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                        charCounterX++;
                    }
                    publishProgress(PROGRESS_PRINTED);
                }
            }
            // Queued jobs print after all texts. Each one is deleted from the database as soon as
            // it prints, so a later failure leaves earlier jobs removed.
            if (JOBs_To_Print.length > 0) {
                Log.e("PRINTER", "JOB2PRINT[" + JOBs_To_Print.length + "]");
                for (MyPrintJob JOB2Print : JOBs_To_Print) {
                    // A job with a null or empty body is skipped and not deleted, and its row
                    // stays as it was unless a failure status later marks it.
                    if (JOB2Print != null && JOB2Print.PRINT_BODY != null && !JOB2Print.PRINT_BODY.isEmpty()) {
                        try {
                            Log.e("PRINTER", "DATA[" + charCounterX + "][" + JOB2Print.PRINTER_TYPE + "]:" + JOB2Print.PRINT_BODY);
                            printerObj.printFormattedText(JOB2Print.PRINT_BODY, escPosBarCodeProcessor);
                            nextProcess_Wait = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 49));
                            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 301).equalsIgnoreCase("Y")
                                    && charCounterX == 0) {
                                nextProcess_Wait = 0;
                            }
                            try {
                                Log.d("PRINTER-QUEUE", "DONE:" + JOB2Print.PRINTER_CODE + " " + JOB2Print.PRINTER_TYPE + " " + JOB2Print.JOB_ID);
                                // A failed delete is swallowed, so the job still counts as printed
                                // and the run continues.
                                myDB.deletePrintJob(JOB2Print.RECID);
                            } catch (Exception e) {
                                e.fillInStackTrace();
                            }
                            Log.e("PRINT-SLEEP", "WAIT[" + nextProcess_Wait + "]:" + GENESIS.DTO.format(new Date()));
                            Thread.sleep(nextProcess_Wait);
                        } catch (Exception ex) {
                            ex.fillInStackTrace();
                            try {
                                JOB2Print.JOB_STATUS = "ERROR";
                                JOB2Print.JOB_STATUS_MESSAGE = "ERR:" + ex.getMessage();
                                myDB.updatePrintJob(JOB2Print);
                            } catch (Exception e) {
                                e.fillInStackTrace();
                            }
                            throw ex;
                        }
                        charCounterX++;
                    }
                    publishProgress(PROGRESS_PRINTED);
                }
            }
            return new PrinterStatus(printer, FINISH_SUCCESS);
        } catch (EscPosConnectionException e) {
            e.fillInStackTrace();
            return new PrinterStatus(printer, FINISH_PRINTER_DISCONNECTED);
        } catch (EscPosParserException e) {
            e.fillInStackTrace();
            return new PrinterStatus(printer, FINISH_PARSER_ERROR);
        } catch (EscPosEncodingException e) {
            e.fillInStackTrace();
            return new PrinterStatus(printer, FINISH_ENCODING_ERROR);
        } catch (EscPosBarcodeException e) {
            e.fillInStackTrace();
            return new PrinterStatus(printer, FINISH_BARCODE_ERROR);
        } catch (Throwable e) {
            e.fillInStackTrace();
        }
        // printer is null only when printerData[0] was null, so a null entry reports
        // FINISH_NO_PRINTER and every other unexpected failure reports
        // FINISH_PRINTER_DISCONNECTED.
        return new PrinterStatus(printer, printer == null ? FINISH_NO_PRINTER : FINISH_PRINTER_DISCONNECTED);
    }

    /**
     * Runs on the main thread and only logs. Values outside the four PROGRESS_ codes are ignored.
     */
    protected void onProgressUpdate(Integer... progress) {
        for (int val : progress) {
            switch (val) {
                case EscPosPrintHandler.PROGRESS_CONNECTING:
                    Log.i("PRINTER-STATUS", "Connecting...");
                    break;

                case EscPosPrintHandler.PROGRESS_CONNECTED:
                    Log.i("PRINTER-STATUS", "Connected");
                    break;

                case EscPosPrintHandler.PROGRESS_PRINTING:
                    Log.i("PRINTER-STATUS", "Printing...");
                    break;

                case EscPosPrintHandler.PROGRESS_PRINTED:
                    Log.i("PRINTER-STATUS", "Printing complete.");
                    break;
            }
        }
    }

    /**
     * Posts instead of calling directly, so the log lines appear in order on the main thread while
     * printing continues.
     */
    protected void publishProgress(Integer... progress) {
        // Im Main Thread weiterreichen
        mainHandler.post(() -> onProgressUpdate(progress));
    }

    /**
     * Runs on the main thread after applyResultToDb has finished. A code with no case shows no
     * toast, but the callback still receives onError with that code.
     */
    protected void onPostExecute(PrinterStatus printerStatus) {
        try {
            Context context = this.weakContext.get();
            if (context != null) {
                switch (printerStatus.printerStatus()) {
                    case EscPosPrintHandler.FINISH_SUCCESS:
                        // ESC Print Jobs
                        if (this.JOB != null) {
                            Toast.makeText(context, "Print job " + this.JOB.JOB_ID + " completed", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "Printing complete.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case EscPosPrintHandler.FINISH_NO_PRINTER:
                        Toast.makeText(context, "No connected printer was found.", Toast.LENGTH_LONG).show();
                        break;
                    case EscPosPrintHandler.FINISH_PRINTER_DISCONNECTED:
                        Toast.makeText(context, "Couldn't connect to the printer. Please try again.", Toast.LENGTH_LONG).show();
                        break;
                    case EscPosPrintHandler.FINISH_PARSER_ERROR:
                        Toast.makeText(context, "The print job contains invalid formatting.", Toast.LENGTH_LONG).show();
                        break;
                    case EscPosPrintHandler.FINISH_ENCODING_ERROR:
                        Toast.makeText(context, "The printer could not encode this text.", Toast.LENGTH_LONG).show();
                        break;
                    case EscPosPrintHandler.FINISH_BARCODE_ERROR:
                        Toast.makeText(context, "Invalid barcode or QR code data", Toast.LENGTH_LONG).show();
                        break;
                    case EscPosPrintHandler.FINISH_DATA_ERROR:
                        Toast.makeText(context, "There is nothing to print.", Toast.LENGTH_LONG).show();
                        break;
                }

                // Callback nur wenn gesetzt
                if (this.onPrintFinished != null) {
                    // Only FINISH_SUCCESS calls onSuccess; every other code, including
                    // FINISH_DATA_ERROR, goes to onError together with the code.
                    if (printerStatus.printerStatus() == EscPosPrintHandler.FINISH_SUCCESS) {
                        this.onPrintFinished.onSuccess(printerStatus.escPosPrinter());
                    } else {
                        this.onPrintFinished.onError(printerStatus.escPosPrinter(), printerStatus.printerStatus());
                    }
                }

            }

        } catch (Throwable error) {
            Log.e("PRINTER", error.getMessage());
        }
    }

    /**
     * Runs on the background thread. On success only this.JOB is deleted, because the queued jobs
     * were already deleted while printing. Every failure code marks each non-null queued job and
     * this.JOB as ERROR with a code-specific message and calls close after each update.
     */
    private void applyResultToDb(PrinterStatus printerStatus) {
        switch (printerStatus.printerStatus()) {
            case EscPosPrintHandler.FINISH_SUCCESS:
                // ESC Print Jobs
                try {
                    if (this.JOB != null) {
                        Log.d("PRINTER-FINISH", "DONE:" + this.JOB.PRINTER_CODE + " " + this.JOB.PRINTER_TYPE + " " + this.JOB.JOB_ID);
                        myDB.deletePrintJob(this.JOB.RECID);
                        myDB.close();
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                break;
            // Each loop sits inside one try, so the first failing update stops the remaining
            // queued jobs from being marked, while this.JOB is still tried in its own block.
            case EscPosPrintHandler.FINISH_NO_PRINTER:
                try {
                    for (MyPrintJob JOB2Print : JOBs_To_Print) {
                        if (JOB2Print != null) {
                            JOB2Print.JOB_STATUS = "ERROR";
                            JOB2Print.JOB_STATUS_MESSAGE = "No connected printer was found.";
                            myDB.updatePrintJob(JOB2Print);
                            myDB.close();
                        }
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                try {
                    if (this.JOB != null) {
                        this.JOB.JOB_STATUS = "ERROR";
                        this.JOB.JOB_STATUS_MESSAGE = "No connected printer was found.";
                        myDB.updatePrintJob(this.JOB);
                        myDB.close();
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                break;
            case EscPosPrintHandler.FINISH_PRINTER_DISCONNECTED:
                try {
                    for (MyPrintJob JOB2Print : JOBs_To_Print) {
                        if (JOB2Print != null) {
                            JOB2Print.JOB_STATUS = "ERROR";
                            JOB2Print.JOB_STATUS_MESSAGE = "Couldn't connect to the printer. Please try again.";
                            myDB.updatePrintJob(JOB2Print);
                            myDB.close();
                        }
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                try {
                    if (this.JOB != null) {
                        this.JOB.JOB_STATUS = "ERROR";
                        this.JOB.JOB_STATUS_MESSAGE = "Couldn't connect to the printer. Please try again.";
                        myDB.updatePrintJob(this.JOB);
                        myDB.close();
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                break;
            case EscPosPrintHandler.FINISH_PARSER_ERROR:
                try {
                    for (MyPrintJob JOB2Print : JOBs_To_Print) {
                        if (JOB2Print != null) {
                            JOB2Print.JOB_STATUS = "ERROR";
                            JOB2Print.JOB_STATUS_MESSAGE = "The print job contains invalid formatting.";
                            myDB.updatePrintJob(JOB2Print);
                            myDB.close();
                        }
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                try {
                    if (this.JOB != null) {
                        this.JOB.JOB_STATUS = "ERROR";
                        this.JOB.JOB_STATUS_MESSAGE = "The print job contains invalid formatting.";
                        myDB.updatePrintJob(this.JOB);
                        myDB.close();
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                break;
            // The stored message here differs from the toast text for the same code.
            case EscPosPrintHandler.FINISH_ENCODING_ERROR:
                try {
                    for (MyPrintJob JOB2Print : JOBs_To_Print) {
                        if (JOB2Print != null) {
                            JOB2Print.JOB_STATUS = "ERROR";
                            JOB2Print.JOB_STATUS_MESSAGE = "This printer does not support the selected print charset.";
                            myDB.updatePrintJob(JOB2Print);
                            myDB.close();
                        }
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                try {
                    if (this.JOB != null) {
                        this.JOB.JOB_STATUS = "ERROR";
                        this.JOB.JOB_STATUS_MESSAGE = "This printer does not support the selected print charset.";
                        myDB.updatePrintJob(this.JOB);
                        myDB.close();
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                break;
            case EscPosPrintHandler.FINISH_BARCODE_ERROR:
                try {
                    for (MyPrintJob JOB2Print : JOBs_To_Print) {
                        if (JOB2Print != null) {
                            JOB2Print.JOB_STATUS = "ERROR";
                            JOB2Print.JOB_STATUS_MESSAGE = "Data send to be converted to barcode or QR code seems to be invalid.";
                            myDB.updatePrintJob(JOB2Print);
                            myDB.close();
                        }
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                try {
                    if (this.JOB != null) {
                        this.JOB.JOB_STATUS = "ERROR";
                        this.JOB.JOB_STATUS_MESSAGE = "Data send to be converted to barcode or QR code seems to be invalid.";
                        myDB.updatePrintJob(this.JOB);
                        myDB.close();
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                break;
            // FINISH_DATA_ERROR is returned only when JOBs_To_Print was empty, so in practice only
            // this.JOB is marked.
            case EscPosPrintHandler.FINISH_DATA_ERROR:
                try {
                    for (MyPrintJob JOB2Print : JOBs_To_Print) {
                        if (JOB2Print != null) {
                            JOB2Print.JOB_STATUS = "ERROR";
                            JOB2Print.JOB_STATUS_MESSAGE = "There is nothing to print.";
                            myDB.updatePrintJob(JOB2Print);
                            myDB.close();
                        }
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                try {
                    if (this.JOB != null) {
                        this.JOB.JOB_STATUS = "ERROR";
                        this.JOB.JOB_STATUS_MESSAGE = "There is nothing to print.";
                        myDB.updatePrintJob(this.JOB);
                        myDB.close();
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                break;
        }

    }

    /**
     * Pairs the printer description, null when none was given, with one FINISH_ code.
     */
    public record PrinterStatus(AsyncEscPosPrinter escPosPrinter, int printerStatus) {
    }

    /**
     * Called on the main thread from onPostExecute, and only while the context is still reachable.
     * onError receives the FINISH_ code that ended the run.
     */
    public abstract static class OnPrintFinished {
        public abstract void onSuccess(AsyncEscPosPrinter escPosPrinterCommands);

        public abstract void onError(AsyncEscPosPrinter escPosPrinterCommands, int state);
    }
}
