/*
 * Turns a till document into printable text, a PDF, a queued email or a chat message, and prints
 * it. Each print method loads data and formats slips on an RxJava io thread and stores them in the
 * activity's shared mySlips map, keyed by document type, number and a suffix. Cage jobs go into
 * GENERIC_PRINT_JOBS instead. Back on the main thread, PrintLoop turns every stored slip into a
 * slip-printer job and sends the generic jobs through PrintJobManager. Results travel as
 * SparseArray<String>, with a status code at key 0 ("0" is success) and a message at key 1.
 * Because mySlips is shared and not always cleared, call order matters: vouchers kept by
 * PrintingVouchers are printed by the PrintLoop that a following PrintingSale starts.
 */
package za.co.melsania.standalonetill.views;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.control.printers.PrintJobManager;
import za.co.melsania.genesissystems.control.printers.PrinterCommands;
import za.co.melsania.genesissystems.model.BlueMeterStock;
import za.co.melsania.genesissystems.model.BlueStock;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.DevPeripheral;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSVoucher;
import za.co.melsania.genesissystems.model.REPImage;
import za.co.melsania.genesissystems.model.STKCageItems;
import za.co.melsania.genesissystems.model.STKCageMst;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Keeps no state of its own beyond the activity. Every slip map, job list, dialog, printer and
 * database handle below is a TerminalActivity field, so overlapping calls read and write the same
 * mySlips and GENERIC_PRINT_JOBS.
 */
public class SaleReceiptPrinter {
    /**
     * The owner of the databases, printer wrapper, dialogs, slip collections and disposables used
     * by every method here; this class holds no copies of them.
     */
    private final TerminalActivity activity;

    public SaleReceiptPrinter(TerminalActivity activity) {
        this.activity = activity;
    }


    /**
     * Formats one slip for each VAS line, each prepaid pin, each meter token and each live voucher
     * of the document, and stores them in mySlips. With printing_all false it then prints every
     * entry in mySlips directly through PrintUtil.PrintJobs, bypassing PrintLoop, so
     * GENERIC_PRINT_JOBS are not sent here. With printing_all true nothing prints and the slips
     * wait for a later PrintLoop. mySlips is not cleared first.
     */
    public void PrintingVouchers(DOCHeader document, boolean printing_all, ActionListenerCallback listenerCallback) {
        try {
            // The full-screen status opened here is hidden with StatusView(false) in onNext or
            // onError.
            activity.dlg.StatusFullView(true, "Printing...");
            // Runs on Schedulers.io because of subscribeOn below, so only database reads and text
            // formatting happen here and no view is touched.
            Observable.fromCallable(() -> {
                        // Local status array: key 0 holds "0" or "E-PRINT", key 1 holds the
                        // message; onNext below does not read it.
                        SparseArray<String> results = new SparseArray<>();
                        try {
                            if (document != null) {
                                List<BlueStock> BlueStock_List;
                                List<BlueMeterStock> BlueMeterStock_List;
                                // Vouchers are read for every document type; the branch below only
                                // changes where the line details come from.
                                List<POSVoucher> Vouchers_List = activity.DOCDB.getDocPOSVoucher(document.CO, document.BRANCH, document.TXTP, document.DocNo);
                                final List<DOCDetails> VASItems = new ArrayList<>();
                                // Orders and quotations (DEBSOR, DEBQOT, any case) take their
                                // lines from getORDDetails, and every other type from
                                // getDOCDetails. The two BlueStock queries are identical in both
                                // branches.
                                if (document.TXTP.equalsIgnoreCase("DEBSOR") || document.TXTP.equalsIgnoreCase("DEBQOT")) {
                                    BlueStock_List = activity.myDB.getBlueStocks(document.CO, document.BRANCH, document.TXTP, document.DocNo);
                                    BlueMeterStock_List = activity.myDB.getBlueMeterStocks(document.CO, document.BRANCH, document.TXTP, document.DocNo);
                                    VASItems.addAll(activity.DOCDB.getORDDetails(document.CO, document.BRANCH, document.TXTP, document.DocNo));
                                } else {
                                    BlueStock_List = activity.myDB.getBlueStocks(document.CO, document.BRANCH, document.TXTP, document.DocNo);
                                    BlueMeterStock_List = activity.myDB.getBlueMeterStocks(document.CO, document.BRANCH, document.TXTP, document.DocNo);
                                    VASItems.addAll(activity.DOCDB.getDOCDetails(document.CO, document.BRANCH, document.TXTP, document.DocNo));
                                }
                                // Only lines whose Description2 equals "VAS", ignoring case,
                                // produce a slip; all other lines are skipped.
                                for (DOCDetails VAS_Item : VASItems) {
                                    if (VAS_Item.Description2.equalsIgnoreCase("VAS")) {
                                        StringBuilder Slip1 = PrintUtil.VOUCHER_Slip(null, this.activity.curBranch, VAS_Item);
                                        // An empty slip means PrintUtil produced nothing for the
                                        // line, so no map entry is made and no blank paper is
                                        // printed.
                                        if (!Slip1.toString().isEmpty()) {
                                            // Key example: TXTP "POSCSH", DocNo 17 and Text1 "A1"
                                            // give "POSCSH17_VAS_A1". Two VAS lines with the same
                                            // Text1 share one key, so the later slip replaces the
                                            // earlier one.
                                            activity.mySlips.put(document.TXTP + document.DocNo + "_VAS_" + VAS_Item.Text1, Slip1);
                                        }
                                    }
                                }
                                // Each prepaid stock item gets a pin slip stored under the
                                // "_BLUE_STOCK_" infix plus its TransRef; meter slips below use
                                // "_BLUE_" instead.
                                for (BlueStock Item : BlueStock_List) {
                                    StringBuilder Slip1 = PrintUtil.MyPin(document, this.activity.curBranch, Item);
                                    if (!Slip1.toString().isEmpty()) {
                                        activity.mySlips.put(document.TXTP + document.DocNo + "_BLUE_STOCK_" + Item.TransRef, Slip1);
                                    }
                                }
                                // Meter items are formatted by MyMeter, and empty results are
                                // dropped the same way as the pins.
                                for (BlueMeterStock Item : BlueMeterStock_List) {
                                    StringBuilder Slip1 = PrintUtil.MyMeter(document, this.activity.curBranch, Item);
                                    if (!Slip1.toString().isEmpty()) {
                                        activity.mySlips.put(document.TXTP + document.DocNo + "_BLUE_" + Item.TransRef, Slip1);
                                    }
                                }
                                // The isEmpty guard only avoids an empty loop; per-voucher
                                // filtering happens inside it.
                                if (!Vouchers_List.isEmpty()) {
                                    for (POSVoucher Voucher : Vouchers_List) {
                                        // A voucher is skipped when the row is null, its STATUS is
                                        // null, or STATUS is "X" in any case; every other status
                                        // prints.
                                        if (Voucher == null || Voucher.STATUS == null || Voucher.STATUS.equalsIgnoreCase("X")) {
                                            continue;
                                        }
                                        StringBuilder Slip = PrintUtil.Voucher_Slip(null, Voucher);
                                        if (!Slip.toString().isEmpty()) {
                                            // Keyed by VOUCHERNO under "_VOUCHER_", so two rows
                                            // with the same number leave only the last slip in the
                                            // map.
                                            activity.mySlips.put(document.TXTP + document.DocNo + "_VOUCHER_" + Voucher.VOUCHERNO, Slip);
                                        }
                                    }
                                }
                            }
                            // Also reached when document is null, so the result is "0"/"Ready"
                            // with no slips added.
                            results.put(0, "0");
                            results.put(1, "Ready");
                            return results;
                        } catch (Exception ex) {
                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                            results.put(0, "E-PRINT");
                            results.put(1, "Exception: " + ex.getMessage());
                            return results;
                        }
                    }
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String >>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            // Registered with the activity so the subscription is disposed
                            // together with the activity's other work.
                            activity.disposables.add(d);
                        }

                        @Override
                        public void onNext(@NonNull SparseArray<String > ready) {
                            try {
                                // The printer wrapper is created on first use because SLIP_PRINTER
                                // is read for every job below.
                                if (activity.myPrinter == null) {
                                    activity.myPrinter = new MyPrinter(activity.curActivity);
                                }
                                // Filled either by the printer call or with "0"/"Done"; this is
                                // what the caller receives.
                                SparseArray<String > results = new SparseArray<>();
                                // When printing everything, the slips are left for the sale print loop
                                if (!printing_all) {
                                    List<MyPrintJob> PrintJobs = new ArrayList<>();
                                    // Every entry in mySlips becomes a job, not just the voucher
                                    // slips built above, including anything left there by earlier
                                    // prints.
                                    for (Map.Entry<String, StringBuilder> Slips : activity.mySlips.entrySet()) {
                                        MyPrintJob Job = new MyPrintJob();
                                        Job.JOB_ID = Slips.getKey();
                                        Job.PRINT_BODY = Slips.getValue().toString();
                                        // Every job targets the slip printer's DEVICE_CODE. A null
                                        // SLIP_PRINTER throws here and is reported through
                                        // onActionError below.
                                        Job.PRINTER_CODE = activity.myPrinter.SLIP_PRINTER.DEVICE_CODE;
                                        PrintJobs.add(Job);
                                    }
                                    // With no stored slips the printer call is skipped and
                                    // "0"/"Done" is reported.
                                    if (!PrintJobs.isEmpty()) {
                                        results = PrintUtil.PrintJobs(activity.curActivity, activity.myDB, PrintJobs);
                                    } else {
                                        results.put(0, "0");
                                        results.put(1, "Done");
                                    }
                                } else {
                                    results.put(0, "0");
                                    results.put(1, "Done");
                                }
                                // The caller gets the printer result; the "Ready" or "E-PRINT"
                                // status from the background step is not consulted.
                                listenerCallback.onActionComplete(results);
                                activity.dlg.StatusView(false, "");
                            } catch (Exception e) {
                                // Any failure here, such as a missing SLIP_PRINTER, goes to
                                // onActionError, and the status view is still hidden.
                                listenerCallback.onActionError(e);
                                activity.dlg.StatusView(false, "");
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // Reached only by throwables that escape the callable's own catch; the
                            // status view is hidden the same way as on success.
                            listenerCallback.onActionError(e);
                            activity.dlg.StatusView(false, "");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            // Only failures while building the chain land here. They are logged, and the callback
            // is not called.
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }


    /**
     * Reprints a stored sale. mySlips is cleared first, so only this document's slip and any
     * pending GENERIC_PRINT_JOBS are sent. Unlike PrintingSale, it reloads the till, branch and
     * lines from the database using the document's own TillNo and SourceBranch, passes null debtor
     * and balance, and passes "Y" rather than "N" as the fifth Sale_Slip argument. A non-"0"
     * status skips printing.
     */
    public void PrintingSaleReprint(DOCHeader document, ActionListenerCallback listenerCallback) {
        // Shown through curActivity.dlg here and hidden through the same object in onNext.
        activity.curActivity.dlg.StatusFullView(true, "Printing The Slip...");
        // Cleared on the calling thread before the background step starts, so slips left by
        // earlier prints are not printed again with the reprint.
        activity.mySlips.clear();
        Observable.fromCallable(() -> {
                    SparseArray<String> results = new SparseArray<>();
                    // Stays null when the logo setting is off or the download fails; Sale_Slip
                    // then builds the slip without a logo.
                    Bitmap logobitmap = null;
                    try {
                        // The logo is fetched only when system setting 956 is "Y". The fetch has
                        // its own try, so a failed download is logged and the slip is still built.
                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y")) {
                            // Points at the server's small local image for the current app id with
                            // h=100. Client, company and branch are appended below from
                            // CurrentProfile.
                            String LogoURL = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/IMAGESMALL?h=100";
                            logobitmap = Utils.getBitmapFromURL(LogoURL + "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH);
                        }
                    } catch (Exception ex) {
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                    }
                    try {
                        if (document != null) {
                            // Till and branch come from the document, so the reprint shows the
                            // till and source branch recorded on the sale rather than the
                            // activity's current ones.
                            POSTillMaster POSTill = this.activity.myDB.getPOSTillMaster(document.CO, document.BRANCH, document.TillNo);
                            SysBranch Branch = this.activity.myDB.getSysBranch(document.CO, document.SourceBranch);
                            // Lines are reloaded with getDOCDetails rather than taken from the
                            // caller, so the reprint shows what is stored for the document.
                            List<DOCDetails> details = this.activity.DOCDB.getDOCDetails(document.CO, document.BRANCH, document.TXTP, document.DocNo);
                            // activity.myPrinter must already exist here, because only PrintLoop
                            // and PrintingVouchers create it. If it is null, the access throws,
                            // the catch below returns "E-PRINT", and nothing prints.
                            StringBuilder Slip = PrintUtil.Sale_Slip(this.activity.myDB, this.activity.ACCDB, this.activity.STKDB, logobitmap, "Y", document, details, POSTill, Branch, null, null, activity.myPrinter.SLIP_PRINTER.COM_TYPE);
                            // The suffix "_0" matches the first-copy key that PrintingSale uses; a
                            // reprint makes one copy only.
                            activity.mySlips.put(document.TXTP + document.DocNo + "_0", Slip);
                        }
                        // Also returned when document is null, in which case PrintLoop finds only
                        // pending generic jobs.
                        results.put(0, "0");
                        results.put(1, "Ready");
                        return results;
                    } catch (Exception ex) {
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                        results.put(0, "E-PRINT");
                        results.put(1, "Exception: " + ex.getMessage());
                        return results;
                    }
                }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Registered with the activity so it is disposed along with the activity's
                        // other subscriptions.
                        activity.disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> results) {
                        // The full-screen status is hidden before the result is examined, whatever
                        // it is.
                        activity.curActivity.dlg.StatusFullView(false, "");
                        try {
                            // Status "0" means the slip is in mySlips and PrintLoop runs. Anything
                            // else, such as "E-PRINT", is passed straight to the caller.
                            if (Utils.Number_Map_String(results, 0).equalsIgnoreCase("0")) {
                                // The wrapper only relays PrintLoop's outcome, so the caller sees
                                // the printer result rather than "Ready".
                                PrintLoop(new ActionListenerCallback() {
                                    @Override
                                    public void onActionComplete(SparseArray<String> response) {
                                        listenerCallback.onActionComplete(response);
                                    }

                                    @Override
                                    public void onActionError(Throwable error) {
                                        listenerCallback.onActionError(error);
                                    }
                                });
                            } else {
                                listenerCallback.onActionComplete(results);
                            }
                        } catch (Exception e) {
                            // An exception while starting PrintLoop reaches the caller as an
                            // error.
                            listenerCallback.onActionError(e);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Only throwables that escape the callable's catch arrive here, and
                        // nothing is printed.
                        listenerCallback.onActionError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Builds receipt copies, an optional picking slip and an optional cash drawer kick into
     * mySlips. It queues one network print job for each stock cage, then runs PrintLoop. mySlips
     * is not cleared, so voucher slips left by PrintingVouchers with printing_all true print in
     * the same loop. The receipt uses the activity's current till, branch, debtor and balance and
     * the caller's details list, not reloaded rows.
     */
    public void PrintingSale(DOCHeader document, List<DOCDetails> details, ActionListenerCallback listenerCallback) {
        try {
            // No status view is opened here; onNext hides one, so callers such as the Slip button
            // open it before calling.
            Observable.fromCallable(() -> {
                        SparseArray<String> results = new SparseArray<>();
                        // Null when no logo is wanted or none could be obtained; every slip below
                        // then has no logo.
                        Bitmap logobitmap = null;
                        try {
                            // When setting 956 is "Y", setting 987 picks the source. A value other
                            // than "Y" downloads by URL every time. "Y" uses the REPImage cached
                            // in img_db under "IMAGESMALL" and downloads only when that cache has
                            // no bytes.
                            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y")) {
                                if (!Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 987).equalsIgnoreCase("Y")) {
                                    String LogoURL = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/IMAGESMALL?h=100";
                                    logobitmap = Utils.getBitmapFromURL(LogoURL + "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH);
                                } else {
                                    REPImage Logo = activity.img_db.getREPImage(document.CO, document.BRANCH, "IMAGESMALL");
                                    // A cached row with an empty IMAGEDATA counts as missing, so
                                    // the image is fetched again.
                                    if (Logo != null && Logo.IMAGEDATA.length > 0) {
                                        logobitmap = Utils.getImage(Logo.IMAGEDATA);
                                    } else {
                                        // A new REPImage keyed by the document's company and
                                        // branch is filled in the background and saved, so later
                                        // sales read it from img_db.
                                        Logo = new REPImage();
                                        Logo.CO = document.CO;
                                        Logo.BRANCH = document.BRANCH;
                                        Logo.CODE = "IMAGESMALL";

                                        // The background lambda needs an effectively final
                                        // reference, so the same object is captured under a new
                                        // name.
                                        REPImage finalLogo = Logo;
                                        // Without a CurrentProfile, neither the cache fill nor the
                                        // direct download runs, and this sale prints without a
                                        // logo.
                                        if (GENESIS.CurrentProfile != null) {
                                            // The cache fill runs on bgExecutor and is not
                                            // awaited. Its failures are only logged under
                                            // "IMAGE_ERROR", and the next sale tries again.
                                            activity.bgExecutor.execute(() -> {
                                                try {
                                                    String LogoURL = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/" + "IMAGESMALL" + "?h=100";
                                                    finalLogo.IMAGEDATA = Utils.downloadFileAsync(LogoURL + "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH);
                                                    // Saves the downloaded bytes under code "IMAGESMALL"
                                                    // for this company and branch.
                                                    this.activity.img_db.updateREPImage(finalLogo);
                                                } catch (Exception ex) {
                                                    Log.e("IMAGE_ERROR", String.valueOf(ex.getMessage()));
                                                }
                                            });
                                            // This sale does not wait for the cache fill. It
                                            // downloads the same image straight away so the logo
                                            // still appears on this slip.
                                            String LogoURL = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/IMAGESMALL?h=100";
                                            logobitmap = Utils.getBitmapFromURL(LogoURL + "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH);
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                        }
                        // Slip building has its own try, separate from the logo, so a logo failure
                        // never blocks the receipt.
                        try {
                            if (document != null) {
                                // Number of receipt copies. For example, "POSART" gives 2 and keys
                                // "POSART<DocNo>_0" and "POSART<DocNo>_1", while "POSCSH" gives 1
                                // with key "_0".
                                int loop = 1;
                                if (document.TXTP.equalsIgnoreCase("POSASL") || document.TXTP.equalsIgnoreCase("POSART") || document.TXTP.equalsIgnoreCase("POSCSR")) {
                                    loop = 2;
                                }
                                for (int x = 0; x < loop; x++) {
                                    // Each pass calls Sale_Slip with the same arguments, so the
                                    // copies are identical text. myPrinter must already be set, or
                                    // the access throws and the result is "E-PRINT".
                                    StringBuilder Slip = PrintUtil.Sale_Slip(activity.myDB, activity.ACCDB, activity.STKDB, logobitmap, "N", document, details, this.activity.curPOSTill, this.activity.curBranch, this.activity.curDebtor, this.activity.curDEBBalance, activity.myPrinter.SLIP_PRINTER.COM_TYPE);
                                    // An empty copy is not stored, so no blank receipt prints.
                                    if (!Slip.toString().isEmpty()) {
                                        activity.mySlips.put(document.TXTP + document.DocNo + "_" + x, Slip);
                                    }
                                }
                                // The picking slip needs one of four sale types and user till
                                // parameter 61 set to "Y". POSCSH qualifies here even though it
                                // gets a single receipt copy above.
                                if ((document.TXTP.equalsIgnoreCase("POSASL") || document.TXTP.equalsIgnoreCase("POSART") || document.TXTP.equalsIgnoreCase("POSCSH") || document.TXTP.equalsIgnoreCase("POSCSR")) && Utils.Number_Map_String(GENESIS.USER_TIL_Param, 61).equalsIgnoreCase("Y")) {
                                    StringBuilder Slip = PrintUtil.Sale_PICKING_Slip(logobitmap, this.activity.curBranch, document, details);
                                    // Stored even when empty, unlike the receipt copies, and keyed
                                    // with "_PICK".
                                    activity.mySlips.put(document.TXTP + document.DocNo + "_PICK", Slip);
                                }
                                // When setting 305 is "Y", a body made of the drawer-open command
                                // followed by a paper cut is queued as its own slip-printer job
                                // under "_DRAWER".
                                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 305).equalsIgnoreCase("Y")) {
                                    StringBuilder builder = new StringBuilder();
                                    builder.append(PrinterCommands.OPEN_CASHDRAWER());
                                    builder.append(PrinterCommands.CUT_PAPER());
                                    activity.mySlips.put(document.TXTP + document.DocNo + "_DRAWER", builder);
                                }
                                // Cage printing has its own try. Any failure in it is swallowed,
                                // and the receipt slips already in mySlips still print.
                                try {
                                    // Stock items of this document that belong to cages; they are
                                    // grouped by CAGECODE below.
                                    List<STKCageItems> items = activity.STKDB.getSTKCageItemsByDOCDetails(activity.curActivity, document.CO, document.BRANCH, document.TXTP, document.DocNo);
                                    // Hashtable rejects null keys. An item with a null CAGECODE
                                    // throws during grouping, and since grouping ends before any
                                    // job is made, no cage job is queued.
                                    Dictionary<String, List<STKCageItems>> Cages = new Hashtable<>();
                                    for (STKCageItems item : items) {
                                        // A cage seen for the first time gets a new list. put
                                        // stores the list back on every item, which leaves an
                                        // existing list unchanged.
                                        List<STKCageItems> itemsList = Cages.get(item.CAGECODE);
                                        if (itemsList == null) {
                                            itemsList = new ArrayList<>();
                                        }
                                        itemsList.add(item);
                                        Cages.put(item.CAGECODE, itemsList);
                                    }
                                    // Hashtable keys come in no set order, so cage jobs may be
                                    // queued in an order unrelated to the items.
                                    Enumeration<String> enumeration = Cages.keys();
                                    if (enumeration != null) {
                                        if (enumeration.hasMoreElements()) {
                                            while (enumeration.hasMoreElements()) {
                                                String cageCode = enumeration.nextElement();
                                                List<STKCageItems> itemsList = Cages.get(cageCode);
                                                // Looked up per cage so each cage can name its own
                                                // network printer.
                                                STKCageMst cageMst = this.activity.STKDB.getSTKCageMst(document.CO, document.BRANCH, cageCode);
                                                // A cage with no master row still prints. A default
                                                // master describes it as "Cage" and takes its
                                                // printer from setting 1201.
                                                if (cageMst == null) {
                                                    cageMst = new STKCageMst();
                                                    cageMst.CO = document.CO;
                                                    cageMst.BRANCH = document.BRANCH;
                                                    cageMst.CAGECODE = cageCode;
                                                    cageMst.DESCRIPTION = "Cage";
                                                    cageMst.NETPRINTER = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 1201);
                                                }
                                                // The slip body is built before the printer lookup,
                                                // so it is built even for a cage whose job is later
                                                // dropped.
                                                StringBuilder Slip = PrintUtil.Sale_Cage_Slip(logobitmap, this.activity.curBranch, document, cageMst.DESCRIPTION, itemsList);
                                                // The cage's own printer is tried first and the
                                                // setting 1201 printer second. When both lookups
                                                // return null, the cage slip is not queued.
                                                DevPeripheral NetworkPrinter = this.activity.myDB.getPeripheral(cageMst.NETPRINTER);
                                                if (NetworkPrinter == null) {
                                                    NetworkPrinter = this.activity.myDB.getPeripheral(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 1201));
                                                }
                                                if (NetworkPrinter != null) {
                                                    // All connection details are copied from the
                                                    // peripheral so the job can reach a printer other
                                                    // than the slip printer; the numeric ids and baud
                                                    // rate are stored as text.
                                                    MyPrintJob NewPrint = new MyPrintJob();
                                                    NewPrint.PRINTER_CODE = NetworkPrinter.DEVICE_CODE;
                                                    NewPrint.PRINTER_TYPE = NetworkPrinter.COM_TYPE;
                                                    NewPrint.PRINTER_MACID = NetworkPrinter.DEVICE_MACID;
                                                    NewPrint.PRINTER_PORT = NetworkPrinter.DEVICE_PORT;
                                                    NewPrint.PRINTER_HOST = NetworkPrinter.DEVICE_HOST;
                                                    NewPrint.PRINTER_SERIAL_PATH = NetworkPrinter.DEVICE_SERIAL_PATH;
                                                    NewPrint.PRINTER_BAUD_RATE = String.valueOf(NetworkPrinter.DEVICE_BAUD_RATE);
                                                    NewPrint.PRINTER_PRODUCT_ID = String.valueOf(NetworkPrinter.DEVICE_PRODUCT_ID);
                                                    NewPrint.PRINTER_VENDOR_ID = String.valueOf(NetworkPrinter.DEVICE_VENDOR_ID);
                                                    // Job id example: cage "C1" on POSCSH 17 gives
                                                    // "CAGE_DOC_POSCSH_17_C1", so one document and cage
                                                    // map to one id.
                                                    NewPrint.JOB_ID = "CAGE_DOC_" + document.TXTP + "_" + document.DocNo + "_" + cageCode;
                                                    NewPrint.PRINT_BODY = Slip.toString();
                                                    // Cage jobs go to GENERIC_PRINT_JOBS rather than
                                                    // mySlips, and PrintJobManager sends them from
                                                    // PrintLoop.
                                                    this.activity.GENERIC_PRINT_JOBS.add(NewPrint);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.fillInStackTrace();
                                }
                            }
                            // Also returned for a null document; PrintLoop then sends only what
                            // was already queued.
                            results.put(0, "0");
                            results.put(1, "Ready");
                            return results;
                        } catch (Exception ex) {
                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                            results.put(0, "E-PRINT");
                            results.put(1, "Exception: " + ex.getMessage());
                            return results;
                        }
                    }
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            activity.disposables.add(d);
                        }

                        @Override
                        public void onNext(@NonNull SparseArray<String> results) {
                            // Hides the status view the caller opened before anything prints.
                            activity.dlg.StatusView(false, "");
                            try {
                                // Only status "0" prints. "E-PRINT" goes to the caller without
                                // printing, and slips already stored stay in mySlips for the next
                                // print.
                                if (Utils.Number_Map_String(results, 0).equalsIgnoreCase("0")) {
                                    PrintLoop(new ActionListenerCallback() {
                                        @Override
                                        public void onActionComplete(SparseArray<String> response) {
                                            listenerCallback.onActionComplete(response);
                                        }

                                        @Override
                                        public void onActionError(Throwable error) {
                                            listenerCallback.onActionError(error);
                                        }
                                    });
                                } else {
                                    // The "E-PRINT" status and its exception text go to the caller
                                    // as a completion, not as an error.
                                    listenerCallback.onActionComplete(results);
                                }
                            } catch (Exception e) {
                                listenerCallback.onActionError(e);
                            }
                            // Runs as soon as PrintLoop has been started, not when printing ends,
                            // so any open send dialog closes first.
                            if (activity.dialog_print != null && activity.dialog_print.isShowing()) {
                                activity.dialog_print.dismiss();
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // Even after an error the loop runs, so slips already stored still
                            // print, and the caller gets PrintLoop's outcome.
                            PrintLoop(new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    listenerCallback.onActionComplete(response);
                                }

                                @Override
                                public void onActionError(Throwable error) {
                                    listenerCallback.onActionError(error);
                                }
                            });
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            // Only failures while building the chain land here. They are printed to the log, and
            // the callback is not called.
            e.printStackTrace();
        }
    }
    /**
     * Prints a parked sale slip titled by the caller (PrintOptions_Park passes "3") with the
     * activity's current branch, till and sales rep. mySlips is cleared first. The background
     * status is not checked: PrintLoop runs either way, and after "E-PRINT" the cleared map gives
     * "0"/"Done".
     */
    private void PrintingPark(DOCHeader document, List<DOCDetails> items, String title, ActionListenerCallback listenerCallback) {
        try {
            activity.dlg.StatusFullView(true, "Printing...");
            // Cleared on the calling thread before the background step, so only the park slip and
            // pending cage jobs are sent.
            activity.mySlips.clear();
            Observable.fromCallable(() -> {
                        SparseArray<String> results = new SparseArray<>();
                        Bitmap logobitmap = null;
                        try {
                            // The logo depends only on setting 956 and is always downloaded by
                            // URL; the img_db cache used by PrintingSale is not consulted.
                            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y")) {
                                String LogoURL = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/IMAGESMALL?h=100";
                                logobitmap = Utils.getBitmapFromURL(LogoURL + "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH);
                            }
                        } catch (Exception ex) {
                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                        }
                        try {
                            if (document != null) {
                                // Uses current activity state rather than rows loaded for the
                                // document, with the caller's items list.
                                StringBuilder Slip = PrintUtil.Park_Slip(logobitmap, this.activity.curBranch, this.activity.curPOSTill, this.activity.curRep, document, items, title);
                                // Keyed by TXTP and DocNo with no suffix; a later slip for the
                                // same document would replace it.
                                this.activity.mySlips.put(document.TXTP + document.DocNo, Slip);
                            }
                            results.put(0, "0");
                            results.put(1, "Ready");
                            return results;
                        } catch (Exception ex) {
                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                            results.put(0, "E-PRINT");
                            results.put(1, "Exception: " + ex.getMessage());
                            return results;
                        }
                    }
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            // Registered with the activity for disposal like every other
                            // subscription here.
                            activity.disposables.add(d);
                        }

                        @Override
                        public void onNext(@NonNull SparseArray<String> results) {
                            // Both the status view and any open send dialog close before printing
                            // starts.
                            activity.dlg.StatusView(false, "");
                            if (activity.dialog_print != null && activity.dialog_print.isShowing()) {
                                activity.dialog_print.dismiss();
                            }
                            try {
                                // Started whatever the status, so an "E-PRINT" result still
                                // reaches the caller as PrintLoop's result.
                                PrintLoop(new ActionListenerCallback() {
                                    @Override
                                    public void onActionComplete(SparseArray<String> response) {
                                        listenerCallback.onActionComplete(response);
                                    }

                                    @Override
                                    public void onActionError(Throwable error) {
                                        listenerCallback.onActionError(error);
                                    }
                                });
                            } catch (Exception ex) {
                                // If starting PrintLoop throws, an error dialog shows, and the
                                // loop is tried again once the dialog closes or reports its own
                                // error.
                                activity.dlg.ErrorDialog(UserMessage.friendly(ex), new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onClose() {
                                        PrintLoop(new ActionListenerCallback() {
                                            @Override
                                            public void onActionComplete(SparseArray<String> response) {
                                                listenerCallback.onActionComplete(response);
                                            }

                                            @Override
                                            public void onActionError(Throwable error) {
                                                listenerCallback.onActionError(error);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        PrintLoop(new ActionListenerCallback() {
                                            @Override
                                            public void onActionComplete(SparseArray<String> response) {
                                                listenerCallback.onActionComplete(response);
                                            }

                                            @Override
                                            public void onActionError(Throwable error) {
                                                listenerCallback.onActionError(error);
                                            }
                                        });
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // An error from the background chain still prints whatever mySlips
                            // holds.
                            PrintLoop(new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    listenerCallback.onActionComplete(response);
                                }

                                @Override
                                public void onActionError(Throwable error) {
                                    listenerCallback.onActionError(error);
                                }
                            });
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            // Setup failures are logged and then passed to the caller, so the caller always hears
            // back.
            Log.e("GENESIS-SYSTEMS", "Error", e);
            listenerCallback.onActionError(e);
        }
    }
    


    /**
     * Shows the four-button output dialog for a finished sale. Slip prints vouchers, then the
     * sale, then ends the sale. PDF builds and opens a file. eMail and WhatsApp open send dialogs
     * that report to the callback. Message and speech_message are only passed on to
     * activity.EndSale. The Slip path never calls the callback; it ends with EndSale.
     */
    public void PrintOptions(final DOCHeader curDocument, final String Message, final String speech_message, final List<DOCDetails> sale_items, final ActionListenerCallback listenerCallback) {
        try {
            // Only one options dialog is kept in the activity field, so an open one is dismissed
            // before it is replaced.
            if (activity.dialog_print_option != null && activity.dialog_print_option.isShowing()) {
                activity.dialog_print_option.dismiss();
            }
            // Uses the same dlg_profile_tasks layout as PrintOptions_Park, with four generic
            // buttons relabelled below.
            activity.dialog_print_option = new GenesisDialog(activity.curActivity, Gravity.CENTER);
            activity.dialog_print_option.setContentView(R.layout.dlg_profile_tasks);
            TextView title = activity.dialog_print_option.findViewById(R.id.title);
            ImageButton close = activity.dialog_print_option.findViewById(R.id.btnClose);
            // Closing reports "0"/"Done" to the caller and then dismisses the dialog.
            close.setOnClickListener(view -> {
                SparseArray<String> results = new SparseArray<>();
                results.put(0, "0");
                results.put(1, "Done");
                listenerCallback.onActionComplete(results);
                activity.dialog_print_option.dismiss();
            });
            Button btn1 = activity.dialog_print_option.findViewById(R.id.btn1);
            Button btn2 = activity.dialog_print_option.findViewById(R.id.btn2);
            Button btn3 = activity.dialog_print_option.findViewById(R.id.btn3);
            Button btn4 = activity.dialog_print_option.findViewById(R.id.btn4);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            // The fourth button shows only when SYS_Param 197 is "Y"; its label, icon and listener
            // are still set below.
            btn4.setVisibility(Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);

            btn1.setText(Utils.fromHtml("Slip"));
            btn2.setText(Utils.fromHtml("PDF"));
            btn3.setText(Utils.fromHtml("eMail"));
            btn4.setText(Utils.fromHtml("Whatsapp"));


            // Each icon is placed above its label through the top drawable slot.
            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(activity.curActivity, R.drawable.print_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(activity.curActivity, R.drawable.pdf_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(activity.curActivity, R.drawable.mail_50), null, null);
            btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(activity.curActivity, R.drawable.whatsapp_50), null, null);


            // Slip: vouchers run first with printing_all true so their slips stay in mySlips.
            // PrintingSale then prints vouchers and receipts in one PrintLoop.
            btn1.setOnClickListener(btn_view -> {
                // Opens the status view that PrintingSale's onNext hides.
                activity.dlg.StatusView(true, "Printing...");
                PrintingVouchers(curDocument, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response_status) {
                        // Runs when the voucher step finishes, so voucher slips are already in
                        // mySlips when the sale slips are added.
                        PrintingSale(curDocument, sale_items, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> response_status) {
                                // Success and failure both end the sale. The change flag is true
                                // when TenderChange is above zero: 5.0 gives true, 0 gives false.
                                activity.EndSale(Message, speech_message, curDocument.TenderChange > 0);
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                activity.EndSale(Message, speech_message, curDocument.TenderChange > 0);
                            }
                        });
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        // A voucher failure does not stop the receipt; the sale is still printed
                        // and ended.
                        PrintingSale(curDocument, sale_items, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> response_status) {
                                activity.EndSale(Message, speech_message, curDocument.TenderChange > 0);
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                activity.EndSale(Message, speech_message, curDocument.TenderChange > 0);
                            }
                        });
                    }
                });
                // Dismissed right after the chain starts, without waiting for printing.
                activity.dialog_print_option.dismiss();
            });
            // PDF: the options dialog stays open. The file is built in the background from a
            // freshly loaded rep, branch, till and debtor, plus the sale_items passed in.
            btn2.setOnClickListener(btn_view -> {
                activity.curActivity.dlg.StatusView(true, "Generating file...");
                Observable.fromCallable(() -> {
                            try {
                                SysSalesRep Rep = activity.myDB.getSalesRep(curDocument.CO, curDocument.BRANCH, curDocument.SalesRep);
                                SysBranch Branch = activity.myDB.getSysBranch(curDocument.CO, curDocument.SourceBranch);
                                POSTillMaster POSTill = activity.myDB.getPOSTillMaster(curDocument.CO, curDocument.BRANCH, curDocument.TillNo);
                                DEBMaster Debtor = activity.ACCDB.getDEBMaster(curDocument.CO, curDocument.BRANCH, curDocument.Account, curDocument.AP, activity.SALE_REP);
                                // An empty path is passed here, while the email path passes a file
                                // under PDF_DIR.
                                return PrintUtil.GenerateDocheader_PDF(activity.curActivity, Branch, "", POSTill, Debtor, Rep, curDocument, sale_items);
                            } catch (Exception ex) {
                                Log.e("GENESIS-SYSTEMS", "Error", ex);
                                // In RxJava 3, fromCallable signals a null return as a
                                // NullPointerException to onError, so a failed build ends in the
                                // "Failed to generate file" dialog.
                                return null;
                            }
                        }
                ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                // Registered with the activity for disposal.
                                activity.disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull File pdf_file) {
                                // The status view is hidden before the file is opened.
                                activity.curActivity.dlg.StatusView(false, "");
                                if (pdf_file != null) {
                                    try {
                                        // An opening failure is shown as an error dialog through
                                        // UserMessage.friendly.
                                        Utils.OpenPDF(activity.curActivity, pdf_file);
                                    } catch (Exception ex) {
                                        activity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                    }
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                activity.curActivity.dlg.StatusView(false, "");
                                // Any build failure, including a null file, is reported with this
                                // fixed message.
                                activity.dlg.ErrorDialog("Failed to generate file");
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            });
            btn3.setOnClickListener(btn_view -> {
                //eMail
                activity.dialog_print_option.dismiss();
                // eMail: the options dialog has just closed, and the send dialog replaces it. Its
                // result, including "X"/"Cancelled" on close, goes to the caller.
                Email_Document(curDocument, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response_status) {
                        listenerCallback.onActionComplete(response_status);
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        listenerCallback.onActionError(error);
                    }
                });
            });
            btn4.setOnClickListener(btn_view -> {
                //Whatsapp
                activity.dialog_print_option.dismiss();
                // WhatsApp: same hand-off as eMail, through the chat send dialog.
                WhatsApp_Document(curDocument, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response_status) {
                        listenerCallback.onActionComplete(response_status);
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        listenerCallback.onActionError(error);
                    }
                });
            });
            // The title shows the document in bold as "#TXTP/DocNo", for example "Print
            // #POSCSH/17".
            title.setText(Utils.fromHtml("Print " + "<b>" + "#" + curDocument.TXTP + "/" + curDocument.DocNo + "</b>"));
            activity.dialog_print_option.show();
        } catch (Exception ex) {
            // Any setup failure, such as a missing view, goes to the caller and no dialog is
            // shown.
            listenerCallback.onActionError(ex);
        }
    }

    /**
     * Opens a send dialog prefilled with the debtor's email, a subject from the document type and
     * a default body. Send checks the three fields, builds the PDF in the background and saves a
     * MailTrigger row for the mail worker. Debtor and branch are read on the calling thread before
     * the dialog shows. Status "0" means the trigger was saved; "X" means cancel or failure.
     */
    private void Email_Document(DOCHeader curDocument, ActionListenerCallback listenerCallback) {
        try {
            // Read on the calling thread. A null debtor throws at the Email prefill below, and
            // that error goes to the callback.
            DEBMaster Debtor = activity.ACCDB.getDEBMaster(curDocument.CO, curDocument.BRANCH, curDocument.Account, curDocument.AP, activity.SALE_REP);
            if (activity.dialog_print != null && activity.dialog_print.isShowing()) {
                activity.dialog_print.dismiss();
            }
            // dialog_print is shared with the print methods, which close it when printing starts.
            activity.dialog_print = new GenesisDialog(activity.curActivity, Gravity.CENTER);
            activity.dialog_print.setContentView(R.layout.dialog_send_message);
            TextView dialog_title = activity.dialog_print.findViewById(R.id.title);
            TextView dialog_message = activity.dialog_print.findViewById(R.id.message);
            ImageButton close = activity.dialog_print.findViewById(R.id.btnClose);
            // Close reports "X"/"Cancelled" to the caller before the dialog is dismissed.
            close.setOnClickListener(view -> {
                SparseArray<String> results = new SparseArray<>();
                results.put(0, "X");
                results.put(1, "Cancelled");
                listenerCallback.onActionComplete(results);
                if (activity.dialog_print != null && activity.dialog_print.isShowing()) {
                    activity.dialog_print.dismiss();
                }
            });
            // NoImeEditText fields are filled through the full-screen keyboard that opens on
            // click.
            NoImeEditText txtTo = activity.dialog_print.findViewById(R.id.txtTo);
            txtTo.setOnClickListener(view -> {
                try {
                    // The third argument is false here and true in the chat dialogs. The response
                    // holds status at 0, message at 1 and typed text at 2. Only status "0" writes
                    // the text; any other status shows the message.
                    Utils.OpenFullKeyboard(activity.curActivity, txtTo, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            String result = Utils.Number_Map_String(response, 0);
                            String result_msg = Utils.Number_Map_String(response, 1);
                            String code = Utils.Number_Map_String(response, 2);
                            if (result.equalsIgnoreCase("0")) {
                                txtTo.setText(code);
                            } else {
                                activity.curActivity.dlg.ErrorDialog(result_msg);
                            }
                        }

                        // Keyboard errors are ignored, and the field keeps its text.
                        @Override
                        public void onActionError(Throwable error) {
                        }
                    });
                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }
            });
            NoImeEditText txtSubject = activity.dialog_print.findViewById(R.id.txtSubject);
            // The subject container is made visible further down; the chat dialogs do not show it.
            TextInputLayout vwSubject = activity.dialog_print.findViewById(R.id.vwSubject);
            txtSubject.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(activity.curActivity, txtSubject, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            String result = Utils.Number_Map_String(response, 0);
                            String result_msg = Utils.Number_Map_String(response, 1);
                            String code = Utils.Number_Map_String(response, 2);
                            if (result.equalsIgnoreCase("0")) {
                                txtSubject.setText(code);
                            } else {
                                activity.curActivity.dlg.ErrorDialog(result_msg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                        }
                    });
                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }
            });
            NoImeEditText txtMessage = activity.dialog_print.findViewById(R.id.txtMessage);
            // A second name for the same view; both refer to one field.
            NoImeEditText finalTxtMessage = txtMessage;
            txtMessage.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(activity.curActivity, txtMessage, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            String result = Utils.Number_Map_String(response, 0);
                            String result_msg = Utils.Number_Map_String(response, 1);
                            String code = Utils.Number_Map_String(response, 2);
                            if (result.equalsIgnoreCase("0")) {
                                finalTxtMessage.setText(code);
                            } else {
                                activity.curActivity.dlg.ErrorDialog(result_msg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                        }
                    });
                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }
            });
            // The single send button; its listener below does the validation and the work.
            Button button = activity.dialog_print.findViewById(R.id.button);
            vwSubject.setVisibility(View.VISIBLE);
            // The preview is HTML: Account, Date and Ref. in bold, each followed by <br>. Date and
            // Ref. are left out when empty, and Line(s) always shows.
            StringBuilder msg = new StringBuilder();
            msg.append("Account: ").append("<b>").append(curDocument.Account).append("</b>").append("<br>");
            if (!curDocument.TranDate.isEmpty()) {
                msg.append("Date: ").append("<b>").append(curDocument.TranDate).append("</b>").append("<br>");
            }
            if (!curDocument.Reference.isEmpty()) {
                msg.append("Ref.: ").append("<b>").append(curDocument.Reference).append("</b>").append("<br>");
            }
            msg.append("Line(s): ").append("<b>").append(curDocument.DetailLines).append("</b>");
            dialog_message.setText(Utils.fromHtml(msg.toString()));
            dialog_message.setVisibility(View.VISIBLE);
            // Prefilled from the debtor, and editable through the keyboard above.
            txtTo.setText(Debtor.Email);
            // Loaded on the calling thread and captured by the send lambda, which uses it for the
            // PDF.
            SysBranch Branch = activity.myDB.getSysBranch(curDocument.CO, curDocument.SourceBranch);
            String subject = "";
            // Subject rule: POSCSH, POSASL, DEBPMX and DEBPMT are invoices, "TAX Invoice" when the
            // branch VAT number is non-empty. DEBSOR is an order, DEBQOT a quotation, and every
            // other type a receipt.
            if (curDocument.TXTP.equalsIgnoreCase("POSCSH") || curDocument.TXTP.equalsIgnoreCase("POSASL") || curDocument.TXTP.equalsIgnoreCase("DEBPMX") || curDocument.TXTP.equalsIgnoreCase("DEBPMT")) {
                if (Branch != null && Branch.BRVATNo != null) {
                    // Traced for DocNo 1234: a VAT number "123" gives "TAX Invoice  #1234" and an
                    // empty one gives "Invoice  #1234", both with two spaces because "Invoice "
                    // and " #" are joined. A null branch or VAT number gives "Invoice #1234".
                    subject = Branch.BRVATNo.isEmpty() ? "Invoice " + " #" + curDocument.DocNo : "TAX Invoice " + " #" + curDocument.DocNo;
                } else {
                    subject = "Invoice #" + curDocument.DocNo;
                }
            } else if (curDocument.TXTP.equalsIgnoreCase("DEBSOR")) {
                subject = "Order #" + curDocument.DocNo;
            } else if (curDocument.TXTP.equalsIgnoreCase("DEBQOT")) {
                subject = "Quotation #" + curDocument.DocNo;
            } else {
                subject = "Receipt #" + curDocument.DocNo;
            }
            txtSubject.setText(subject);
            txtMessage.setText("Please find attached document.");
            // Fields are checked in the order to, subject, body, and only the first empty one gets
            // an error. The background work and the dialog close run only when all three are
            // filled.
            button.setOnClickListener(log_button -> {
                // Objects.requireNonNull throws if getText returns null; otherwise the current
                // text is used as typed.
                String mailto = Objects.requireNonNull(txtTo.getText()).toString();
                String mailbody = Objects.requireNonNull(finalTxtMessage.getText()).toString();
                String mailsubject = Objects.requireNonNull(txtSubject.getText()).toString();
                if (mailto.isEmpty()) {
                    txtTo.setError("Please enter to address(s)");
                    return;
                }
                if (mailsubject.isEmpty()) {
                    txtSubject.setError("Please enter subject");
                    return;
                }
                if (mailbody.isEmpty()) {
                    finalTxtMessage.setError("Please enter message body");
                    return;
                }
                // Hidden again in onNext once the trigger result is back.
                activity.curActivity.dlg.StatusView(true, "Generating file(s)...");
                Observable.fromCallable(() -> {
                            SparseArray<String> results = new SparseArray<>();
                            try {
                                // The trigger row is the mail queue entry: TASK "INVOICE", STATUS
                                // "0", TRIES 0, the request date, time and user, and the PDF path
                                // in PARAM_1.
                                final MailTrigger Mail = new MailTrigger();
                                Mail.CO = curDocument.CO;
                                Mail.BRANCH = curDocument.BRANCH;
                                Mail.TASK_ACTION = "";
                                Mail.TRIES = 0;
                                Mail.TASK = "INVOICE";
                                Mail.MAIL_TO = mailto;
                                Mail.MAIL_BODY = mailbody;
                                Mail.MAIL_SUBJECT = mailsubject;
                                Mail.TXTP = String.valueOf(curDocument.TXTP);
                                Mail.DOCNO = String.valueOf(curDocument.DocNo);
                                // Date and time use the app-wide formats and are taken from two
                                // separate Date objects.
                                Mail.REQ_DATE = GENESIS.dateFormat.format(new Date());
                                Mail.REQ_TIME = GENESIS.timeFormat.format(new Date());
                                Mail.REQ_USER = GENESIS.CURRENT_USERCODE;
                                Mail.STATUS = "0";
                                Mail.STOCKCODE = "";
                                Mail.LINKCODE = "";
                                Mail.ACCOUNT = curDocument.Account;
                                SysSalesRep Rep = this.activity.myDB.getSalesRep(curDocument.CO, curDocument.BRANCH, curDocument.SalesRep);
                                POSTillMaster POSTill = this.activity.myDB.getPOSTillMaster(curDocument.CO, curDocument.BRANCH, curDocument.TillNo);
                                // Lines come from getDOCDetails rather than the sale_items of
                                // PrintOptions, so the PDF shows stored rows.
                                List<DOCDetails> details = this.activity.DOCDB.getDOCDetails(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo);
                                // Example: POSCSH 17 gives PDF_DIR/POSCSH_17.pdf.
                                String filename = curDocument.TXTP + "_" + curDocument.DocNo + ".pdf";
                                File pdfFile = new File(GENESIS.PDF_DIR, filename);
                                try {
                                    // An old file of the same name is removed first. A failed
                                    // delete is only logged, and generation goes ahead.
                                    if (pdfFile.exists()) {
                                        pdfFile.delete();
                                    }
                                } catch (Exception ex) {
                                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                                }
                                // The generator receives the target path and returns the file it
                                // wrote, or null.
                                pdfFile = PrintUtil.GenerateDocheader_PDF(activity.curActivity, Branch, pdfFile.getPath(), POSTill, Debtor, Rep, curDocument, details);
                                // Without a file no trigger is saved, and the user is told.
                                if (pdfFile == null) {
                                    results.put(0, "X");
                                    results.put(1, "Whoops, the file could not be created. Please try again.");
                                    return results;
                                }
                                // The absolute path lets the mail worker find the attachment.
                                Mail.PARAM_1 = pdfFile.getAbsolutePath();
                                // The boolean from updateMailTrigger decides between "0"/"Mail
                                // Trigger Saved" and "X".
                                if (activity.myDB.updateMailTrigger(Mail)) {
                                    results.put(0, "0");
                                    results.put(1, "Mail Trigger Saved");
                                } else {
                                    results.put(0, "X");
                                    results.put(1, "Failed to create Mail trigger");
                                }
                            } catch (Exception ex) {
                                Log.e("GENESIS-SYSTEMS", "Error", ex);
                                results.put(0, "X");
                                results.put(1, UserMessage.friendly(ex));
                            }
                            return results;
                        }
                ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                activity.disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull SparseArray<String> results) {
                                activity.curActivity.dlg.StatusView(false, "");
                                try {
                                    // The mail worker is registered under a name built from the
                                    // app id whenever a result arrives, including "X" results,
                                    // before the caller hears the outcome.
                                    Utils.RegisterMailWork(activity.curActivity, "MAIL_SERVER_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                                    listenerCallback.onActionComplete(results);
                                } catch (Exception ex) {
                                    listenerCallback.onActionError(ex);
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                listenerCallback.onActionError(e);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });

                // The send dialog closes right after the background work starts; the outcome
                // reaches the caller later.
                if (activity.dialog_print != null && activity.dialog_print.isShowing()) {
                    activity.dialog_print.dismiss();
                }
            });
            dialog_title.setText(Utils.fromHtml("eMail " + "<b>" + "#" + curDocument.TXTP + "/" + curDocument.DocNo + "</b>"));
            activity.dialog_print.show();
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
            listenerCallback.onActionError(ex);
        }
    }

    /**
     * Opens a send dialog prefilled with the debtor's cell number and a default message. Send
     * builds the document PDF in the background and passes it to GenChatUtil.SendPrepaidPDF with
     * the branch name, number, a title and the message. The title follows the email subject rule.
     * There is no subject field and no empty-field check. Every error is reported with status
     * "E-0006".
     */
    private void WhatsApp_Document(DOCHeader curDocument, ActionListenerCallback listenerCallback) {
        try {
            // Read on the calling thread; a null debtor throws at the CellPhone prefill and
            // reaches the callback.
            DEBMaster Debtor = activity.ACCDB.getDEBMaster(curDocument.CO, curDocument.BRANCH, curDocument.Account, curDocument.AP, activity.SALE_REP);
            if (activity.dialog_print != null && activity.dialog_print.isShowing()) {
                activity.dialog_print.dismiss();
            }
            activity.dialog_print = new GenesisDialog(activity.curActivity, Gravity.CENTER);
            activity.dialog_print.setContentView(R.layout.dialog_send_message);
            TextView dialog_title = activity.dialog_print.findViewById(R.id.title);
            TextView dialog_message = activity.dialog_print.findViewById(R.id.message);
            ImageButton close = activity.dialog_print.findViewById(R.id.btnClose);
            close.setOnClickListener(view -> {
                SparseArray<String> results = new SparseArray<>();
                results.put(0, "X");
                results.put(1, "Cancelled");
                listenerCallback.onActionComplete(results);
                if (activity.dialog_print != null && activity.dialog_print.isShowing()) {
                    activity.dialog_print.dismiss();
                }
            });
            NoImeEditText txtTo = activity.dialog_print.findViewById(R.id.txtTo);
            txtTo.setOnClickListener(view -> {
                try {
                    // Passes true as the third keyboard argument, where the email dialogs pass
                    // false.
                    Utils.OpenFullKeyboard(activity.curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            String result = Utils.Number_Map_String(response, 0);
                            String result_msg = Utils.Number_Map_String(response, 1);
                            String code = Utils.Number_Map_String(response, 2);
                            if (result.equalsIgnoreCase("0")) {
                                txtTo.setText(code);
                            } else {
                                activity.curActivity.dlg.ErrorDialog(result_msg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                        }
                    });
                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }
            });
            NoImeEditText txtMessage = activity.dialog_print.findViewById(R.id.txtMessage);
            txtMessage.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(activity.curActivity, txtMessage, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            String result = Utils.Number_Map_String(response, 0);
                            String result_msg = Utils.Number_Map_String(response, 1);
                            String code = Utils.Number_Map_String(response, 2);
                            if (result.equalsIgnoreCase("0")) {
                                txtMessage.setText(code);
                            } else {
                                activity.curActivity.dlg.ErrorDialog(result_msg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                        }
                    });
                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }
            });
            Button button = activity.dialog_print.findViewById(R.id.button);
            StringBuilder msg = new StringBuilder();
            msg.append("Account: ").append("<b>").append(curDocument.Account).append("</b>").append("<br>");
            if (!curDocument.TranDate.isEmpty()) {
                msg.append("Date: ").append("<b>").append(curDocument.TranDate).append("</b>").append("<br>");
            }
            if (!curDocument.Reference.isEmpty()) {
                msg.append("Ref.: ").append("<b>").append(curDocument.Reference).append("</b>").append("<br>");
            }
            msg.append("Line(s): ").append("<b>").append(curDocument.DetailLines).append("</b>");
            dialog_message.setText(Utils.fromHtml(msg.toString()));
            dialog_message.setVisibility(View.VISIBLE);

            // Prefilled from Debtor.CellPhone and editable through the keyboard.
            txtTo.setText(Debtor.CellPhone);
            txtMessage.setText("Please find attached document.");
            // Number and message are sent as typed, including empty values; no field is checked.
            button.setOnClickListener(log_button -> {
                String mailto = Objects.requireNonNull(txtTo.getText()).toString();
                String mailbody = Objects.requireNonNull(txtMessage.getText()).toString();
                activity.curActivity.dlg.StatusView(true, "Sending...");
                Observable.fromCallable(() -> {
                            SparseArray<String> results = new SparseArray<>();
                            try {
                                // Checks run in order: registered profile, then a prepaid account
                                // with a non-empty ACCOUNT, then funds. Each failure returns
                                // "E-0006" with its own message.
                                if (GENESIS.CurrentProfile != null) {
                                    genChatPrepaid Account = GenChatUtil.getAccount();
                                    if (Account != null && !Account.ACCOUNT.isEmpty()) {
                                        // Sending needs BALANCE to be at least twice CHAT_RATE.
                                        // With a rate of 4, a balance of 10 leaves 6, which
                                        // passes; a balance of 7 leaves 3, which is below 4 and
                                        // fails.
                                        if ((Account.BALANCE - Account.CHAT_RATE) < Account.CHAT_RATE) {
                                            results.put(0, "E-0006");
                                            results.put(1, "Sorry, insufficient funds to send WhatsApp!");
                                            return results;
                                        }
                                        // Loaded here in the background. A null branch throws at
                                        // BRName below and is caught as "E-0006".
                                        SysBranch Branch = this.activity.myDB.getSysBranch(curDocument.CO, curDocument.SourceBranch);
                                        String title = "";
                                        // Same type rule and spacing as the email subject.
                                        if (curDocument.TXTP.equalsIgnoreCase("POSCSH") || curDocument.TXTP.equalsIgnoreCase("POSASL") || curDocument.TXTP.equalsIgnoreCase("DEBPMX") || curDocument.TXTP.equalsIgnoreCase("DEBPMT")) {
                                            if (Branch != null && Branch.BRVATNo != null) {
                                                title = Branch.BRVATNo.isEmpty() ? "Invoice " + " #" + curDocument.DocNo : "TAX Invoice " + " #" + curDocument.DocNo;
                                            } else {
                                                title = "Invoice #" + curDocument.DocNo;
                                            }
                                        } else if (curDocument.TXTP.equalsIgnoreCase("DEBSOR")) {
                                            title = "Order #" + curDocument.DocNo;
                                        } else if (curDocument.TXTP.equalsIgnoreCase("DEBQOT")) {
                                            title = "Quotation #" + curDocument.DocNo;
                                        } else {
                                            title = "Receipt #" + curDocument.DocNo;
                                        }
                                        SysSalesRep Rep = this.activity.myDB.getSalesRep(curDocument.CO, curDocument.BRANCH, curDocument.SalesRep);
                                        POSTillMaster POSTill = this.activity.myDB.getPOSTillMaster(curDocument.CO, curDocument.BRANCH, curDocument.TillNo);
                                        List<DOCDetails> details = this.activity.DOCDB.getDOCDetails(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo);
                                        String filename = curDocument.TXTP + "_" + curDocument.DocNo + ".pdf";
                                        File pdfFile = new File(GENESIS.PDF_DIR, filename);
                                        try {
                                            if (pdfFile.exists()) {
                                                pdfFile.delete();
                                            }
                                        } catch (Exception ex) {
                                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                                        }
                                        // The same file name as the email path is reused, after
                                        // any old copy is deleted.
                                        pdfFile = PrintUtil.GenerateDocheader_PDF(activity.curActivity, Branch, pdfFile.getPath(), POSTill, Debtor, Rep, curDocument, details);
                                        // The chat result replaces the local array, so its codes
                                        // and messages reach the caller unchanged.
                                        results = GenChatUtil.SendPrepaidPDF(Branch.BRName, mailto, title, mailbody, pdfFile);
                                    } else {
                                        results.put(0, "E-0006");
                                        results.put(1, "Sorry, genChat Account not found!");
                                    }
                                } else {
                                    results.put(0, "E-0006");
                                    results.put(1, "Sorry, App is Not Registered!");
                                }
                            } catch (Exception ex) {
                                Log.e("GENESIS-SYSTEMS", "Error", ex);
                                results.put(0, "E-0006");
                                results.put(1, UserMessage.friendly(ex));
                                // Key 2 is set, to an empty string, only on this error path.
                                results.put(2, "");
                            }
                            return results;
                        }
                ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                activity.disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull SparseArray<String> results) {
                                try {
                                    activity.curActivity.dlg.StatusView(false, "");
                                    // Every result, success or not, goes to onActionComplete, and
                                    // the caller reads key 0.
                                    listenerCallback.onActionComplete(results);
                                } catch (Exception ex) {
                                    listenerCallback.onActionError(ex);
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                listenerCallback.onActionError(e);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });

                // Closes as soon as sending starts; the outcome arrives through the callback.
                if (activity.dialog_print != null && activity.dialog_print.isShowing()) {
                    activity.dialog_print.dismiss();
                }
            });
            dialog_title.setText(Utils.fromHtml("WhatsApp " + "<b>" + "#" + curDocument.TXTP + "/" + curDocument.DocNo + "</b>"));
            activity.dialog_print.show();
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
            listenerCallback.onActionError(ex);
        }
    }

    /**
     * Same four-button dialog as PrintOptions, for a parked sale. Slip runs PrintingPark, and PDF,
     * eMail and WhatsApp use the park PDF generator. Every path reports to the callback, and no
     * sale is ended.
     */
    public void PrintOptions_Park(final DOCHeader curDocument, final List<DOCDetails> sale_items, final ActionListenerCallback listenerCallback) {
        try {
            if (activity.dialog_print_option != null && activity.dialog_print_option.isShowing()) {
                activity.dialog_print_option.dismiss();
            }
            activity.dialog_print_option = new GenesisDialog(activity.curActivity, Gravity.CENTER);
            activity.dialog_print_option.setContentView(R.layout.dlg_profile_tasks);
            TextView title = activity.dialog_print_option.findViewById(R.id.title);
            ImageButton close = activity.dialog_print_option.findViewById(R.id.btnClose);
            // Closing reports "0"/"Done" to the caller, as in PrintOptions.
            close.setOnClickListener(view -> {
                SparseArray<String> results = new SparseArray<>();
                results.put(0, "0");
                results.put(1, "Done");
                listenerCallback.onActionComplete(results);
                activity.dialog_print_option.dismiss();
            });
            Button btn1 = activity.dialog_print_option.findViewById(R.id.btn1);
            Button btn2 = activity.dialog_print_option.findViewById(R.id.btn2);
            Button btn3 = activity.dialog_print_option.findViewById(R.id.btn3);
            Button btn4 = activity.dialog_print_option.findViewById(R.id.btn4);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            // The fourth button follows SYS_Param 197, as in PrintOptions.
            btn4.setVisibility(Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);

            btn1.setText(Utils.fromHtml("Slip"));
            btn2.setText(Utils.fromHtml("PDF"));
            btn3.setText(Utils.fromHtml("eMail"));
            btn4.setText(Utils.fromHtml("Whatsapp"));


            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(activity.curActivity, R.drawable.print_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(activity.curActivity, R.drawable.pdf_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(activity.curActivity, R.drawable.mail_50), null, null);
            btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(activity.curActivity, R.drawable.whatsapp_50), null, null);


            btn1.setOnClickListener(btn_view -> {
                // The title argument "3" is passed through unchanged to Park_Slip.
                PrintingPark(curDocument, sale_items, "3", new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response_status) {
                        listenerCallback.onActionComplete(response_status);
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        listenerCallback.onActionError(error);
                    }
                });
                // Dismissed as soon as printing starts.
                activity.dialog_print_option.dismiss();
            });
            btn2.setOnClickListener(btn_view -> {
                activity.curActivity.dlg.StatusView(true, "Generating file...");
                Observable.fromCallable(() -> {
                            try {
                                SysSalesRep Rep = activity.myDB.getSalesRep(curDocument.CO, curDocument.BRANCH, curDocument.SalesRep);
                                SysBranch Branch = activity.myDB.getSysBranch(curDocument.CO, curDocument.SourceBranch);
                                POSTillMaster POSTill = activity.myDB.getPOSTillMaster(curDocument.CO, curDocument.BRANCH, curDocument.TillNo);
                                DEBMaster Debtor = activity.ACCDB.getDEBMaster(curDocument.CO, curDocument.BRANCH, curDocument.Account, curDocument.AP, activity.SALE_REP);
                                // This PDF uses the sale_items passed in, while the park email and
                                // chat paths reload lines with getParkDOCDetails.
                                return PrintUtil.GenerateParkSales_PDF(activity.curActivity, Branch, "", POSTill, Debtor, Rep, curDocument, sale_items);
                            } catch (Exception ex) {
                                Log.e("GENESIS-SYSTEMS", "Error", ex);
                                // As in PrintOptions, RxJava 3 turns a null return into onError,
                                // which shows "Failed to generate file".
                                return null;
                            }
                        }
                ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                activity.disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull File pdf_file) {
                                activity.curActivity.dlg.StatusView(false, "");
                                if (pdf_file != null) {
                                    try {
                                        Utils.OpenPDF(activity.curActivity, pdf_file);
                                    } catch (Exception ex) {
                                        activity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                    }
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                activity.curActivity.dlg.StatusView(false, "");
                                activity.dlg.ErrorDialog("Failed to generate file");
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            });
            btn3.setOnClickListener(btn_view -> {
                //eMail
                activity.dialog_print_option.dismiss();
                // The park email dialog's result, including a cancel, goes straight to the caller.
                Email_Document_Park(curDocument, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response_status) {
                        listenerCallback.onActionComplete(response_status);
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        listenerCallback.onActionError(error);
                    }
                });
            });
            btn4.setOnClickListener(btn_view -> {
                //Whatsapp
                activity.dialog_print_option.dismiss();
                // The park chat dialog's result goes straight to the caller.
                WhatsApp_Document_Park(curDocument, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> response_status) {
                        listenerCallback.onActionComplete(response_status);
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        listenerCallback.onActionError(error);
                    }
                });
            });
            title.setText(Utils.fromHtml("Print " + "<b>" + "#" + curDocument.TXTP + "/" + curDocument.DocNo + "</b>"));
            activity.dialog_print_option.show();
        } catch (Exception ex) {
            listenerCallback.onActionError(ex);
        }
    }

    /**
     * Park version of Email_Document. The subject is always "Park Sale #DocNo", the trigger TASK
     * is "PARKSALE", lines come from getParkDOCDetails, and the branch is loaded in the background
     * rather than before the dialog.
     */
    private void Email_Document_Park(DOCHeader curDocument, ActionListenerCallback listenerCallback) {
        try {
            // A null debtor throws at the Email prefill below, and the error reaches the callback.
            DEBMaster Debtor = activity.ACCDB.getDEBMaster(curDocument.CO, curDocument.BRANCH, curDocument.Account, curDocument.AP, activity.SALE_REP);
            if (activity.dialog_print != null && activity.dialog_print.isShowing()) {
                activity.dialog_print.dismiss();
            }
            activity.dialog_print = new GenesisDialog(activity.curActivity, Gravity.CENTER);
            activity.dialog_print.setContentView(R.layout.dialog_send_message);
            TextView dialog_title = activity.dialog_print.findViewById(R.id.title);
            TextView dialog_message = activity.dialog_print.findViewById(R.id.message);
            ImageButton close = activity.dialog_print.findViewById(R.id.btnClose);
            close.setOnClickListener(view -> {
                SparseArray<String> results = new SparseArray<>();
                results.put(0, "X");
                results.put(1, "Cancelled");
                listenerCallback.onActionComplete(results);
                if (activity.dialog_print != null && activity.dialog_print.isShowing()) {
                    activity.dialog_print.dismiss();
                }
            });
            NoImeEditText txtTo = activity.dialog_print.findViewById(R.id.txtTo);
            txtTo.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(activity.curActivity, txtTo, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            String result = Utils.Number_Map_String(response, 0);
                            String result_msg = Utils.Number_Map_String(response, 1);
                            String code = Utils.Number_Map_String(response, 2);
                            if (result.equalsIgnoreCase("0")) {
                                txtTo.setText(code);
                            } else {
                                activity.curActivity.dlg.ErrorDialog(result_msg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                        }
                    });
                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }
            });
            NoImeEditText txtSubject = activity.dialog_print.findViewById(R.id.txtSubject);
            TextInputLayout vwSubject = activity.dialog_print.findViewById(R.id.vwSubject);
            txtSubject.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(activity.curActivity, txtSubject, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            String result = Utils.Number_Map_String(response, 0);
                            String result_msg = Utils.Number_Map_String(response, 1);
                            String code = Utils.Number_Map_String(response, 2);
                            if (result.equalsIgnoreCase("0")) {
                                txtSubject.setText(code);
                            } else {
                                activity.curActivity.dlg.ErrorDialog(result_msg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                        }
                    });
                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }
            });
            NoImeEditText txtMessage = activity.dialog_print.findViewById(R.id.txtMessage);
            txtMessage.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(activity.curActivity, txtMessage, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            String result = Utils.Number_Map_String(response, 0);
                            String result_msg = Utils.Number_Map_String(response, 1);
                            String code = Utils.Number_Map_String(response, 2);
                            if (result.equalsIgnoreCase("0")) {
                                txtMessage.setText(code);
                            } else {
                                activity.curActivity.dlg.ErrorDialog(result_msg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                        }
                    });
                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }
            });
            Button button = activity.dialog_print.findViewById(R.id.button);
            vwSubject.setVisibility(View.VISIBLE);
            StringBuilder msg = new StringBuilder();
            msg.append("Account: ").append("<b>").append(curDocument.Account).append("</b>").append("<br>");
            if (!curDocument.TranDate.isEmpty()) {
                msg.append("Date: ").append("<b>").append(curDocument.TranDate).append("</b>").append("<br>");
            }
            if (!curDocument.Reference.isEmpty()) {
                msg.append("Ref.: ").append("<b>").append(curDocument.Reference).append("</b>").append("<br>");
            }
            msg.append("Line(s): ").append("<b>").append(curDocument.DetailLines).append("</b>");
            dialog_message.setText(Utils.fromHtml(msg.toString()));
            dialog_message.setVisibility(View.VISIBLE);
            txtTo.setText(Debtor.Email);
            // Example: DocNo 1234 gives "Park Sale #1234" for every document type.
            String subject = "Park Sale #" + curDocument.DocNo;
            txtSubject.setText(subject);
            txtMessage.setText("Please find attached document.");
            // Same validation order as the invoice email: to, subject, then body.
            button.setOnClickListener(log_button -> {
                String mailto = Objects.requireNonNull(txtTo.getText()).toString();
                String mailbody = Objects.requireNonNull(txtMessage.getText()).toString();
                String mailsubject = Objects.requireNonNull(txtSubject.getText()).toString();
                if (mailto.isEmpty()) {
                    txtTo.setError("Please enter to address(s)");
                    return;
                }
                if (mailsubject.isEmpty()) {
                    txtSubject.setError("Please enter subject");
                    return;
                }
                if (mailbody.isEmpty()) {
                    txtMessage.setError("Please enter message body");
                    return;
                }
                activity.curActivity.dlg.StatusView(true, "Generating file(s)...");
                Observable.fromCallable(() -> {
                            SparseArray<String> results = new SparseArray<>();
                            try {
                                // Same queue entry as the invoice email except for the task.
                                final MailTrigger Mail = new MailTrigger();
                                Mail.CO = curDocument.CO;
                                Mail.BRANCH = curDocument.BRANCH;
                                Mail.TASK_ACTION = "";
                                Mail.TRIES = 0;
                                Mail.TASK = "PARKSALE";
                                Mail.MAIL_TO = mailto;
                                Mail.MAIL_BODY = mailbody;
                                Mail.MAIL_SUBJECT = mailsubject;
                                Mail.TXTP = String.valueOf(curDocument.TXTP);
                                Mail.DOCNO = String.valueOf(curDocument.DocNo);
                                Mail.REQ_DATE = GENESIS.dateFormat.format(new Date());
                                Mail.REQ_TIME = GENESIS.timeFormat.format(new Date());
                                Mail.REQ_USER = GENESIS.CURRENT_USERCODE;
                                Mail.STATUS = "0";
                                Mail.STOCKCODE = "";
                                Mail.LINKCODE = "";
                                Mail.ACCOUNT = curDocument.Account;
                                SysSalesRep Rep = this.activity.myDB.getSalesRep(curDocument.CO, curDocument.BRANCH, curDocument.SalesRep);
                                // Loaded on the io thread here, unlike Email_Document, which reads
                                // the branch before showing the dialog.
                                SysBranch Branch = this.activity.myDB.getSysBranch(curDocument.CO, curDocument.SourceBranch);
                                POSTillMaster POSTill = this.activity.myDB.getPOSTillMaster(curDocument.CO, curDocument.BRANCH, curDocument.TillNo);
                                // Parked lines come from their own table, not from getDOCDetails.
                                List<DOCDetails> details = this.activity.DOCDB.getParkDOCDetails(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo);
                                // The "PARK_" prefix keeps the file apart from the invoice PDF of
                                // the same type and number, for example PARK_POSCSH_17.pdf against
                                // POSCSH_17.pdf.
                                String filename = "PARK_" + curDocument.TXTP + "_" + curDocument.DocNo + ".pdf";
                                File pdfFile = new File(GENESIS.PDF_DIR, filename);
                                try {
                                    if (pdfFile.exists()) {
                                        pdfFile.delete();
                                    }
                                } catch (Exception ex) {
                                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                                }
                                pdfFile = PrintUtil.GenerateParkSales_PDF(activity.curActivity, Branch, pdfFile.getPath(), POSTill, Debtor, Rep, curDocument, details);
                                // Without a file no trigger is saved, and the user is told.
                                if (pdfFile == null) {
                                    results.put(0, "X");
                                    results.put(1, "Whoops, the file could not be created. Please try again.");
                                    return results;
                                }
                                Mail.PARAM_1 = pdfFile.getAbsolutePath();
                                // Success and failure map to "0" and "X" exactly as in the invoice
                                // email.
                                if (activity.myDB.updateMailTrigger(Mail)) {
                                    results.put(0, "0");
                                    results.put(1, "Mail Trigger Saved");
                                } else {
                                    results.put(0, "X");
                                    results.put(1, "Failed to create Mail trigger");
                                }
                            } catch (Exception ex) {
                                Log.e("GENESIS-SYSTEMS", "Error", ex);
                                results.put(0, "X");
                                results.put(1, UserMessage.friendly(ex));
                            }
                            return results;
                        }
                ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                activity.disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull SparseArray<String> results) {
                                activity.curActivity.dlg.StatusView(false, "");
                                try {
                                    // Same worker registration as the invoice email, done on every
                                    // result.
                                    Utils.RegisterMailWork(activity.curActivity, "MAIL_SERVER_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                                    listenerCallback.onActionComplete(results);
                                } catch (Exception ex) {
                                    listenerCallback.onActionError(ex);
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                listenerCallback.onActionError(e);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });

                if (activity.dialog_print != null && activity.dialog_print.isShowing()) {
                    activity.dialog_print.dismiss();
                }
            });
            dialog_title.setText(Utils.fromHtml("eMail " + "<b>" + "#" + curDocument.TXTP + "/" + curDocument.DocNo + "</b>"));
            activity.dialog_print.show();
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
            listenerCallback.onActionError(ex);
        }
    }

    /**
     * Park version of WhatsApp_Document: a fixed title "Park Sale #DocNo", park lines and the
     * PARK_ file name, with the same profile, account and funds checks.
     */
    private void WhatsApp_Document_Park(DOCHeader curDocument, ActionListenerCallback listenerCallback) {
        try {
            DEBMaster Debtor = activity.ACCDB.getDEBMaster(curDocument.CO, curDocument.BRANCH, curDocument.Account, curDocument.AP, activity.SALE_REP);
            if (activity.dialog_print != null && activity.dialog_print.isShowing()) {
                activity.dialog_print.dismiss();
            }
            activity.dialog_print = new GenesisDialog(activity.curActivity, Gravity.CENTER);
            activity.dialog_print.setContentView(R.layout.dialog_send_message);
            TextView dialog_title = activity.dialog_print.findViewById(R.id.title);
            TextView dialog_message = activity.dialog_print.findViewById(R.id.message);
            ImageButton close = activity.dialog_print.findViewById(R.id.btnClose);
            close.setOnClickListener(view -> {
                SparseArray<String> results = new SparseArray<>();
                results.put(0, "X");
                results.put(1, "Cancelled");
                listenerCallback.onActionComplete(results);
                if (activity.dialog_print != null && activity.dialog_print.isShowing()) {
                    activity.dialog_print.dismiss();
                }
            });
            NoImeEditText txtTo = activity.dialog_print.findViewById(R.id.txtTo);
            txtTo.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(activity.curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            String result = Utils.Number_Map_String(response, 0);
                            String result_msg = Utils.Number_Map_String(response, 1);
                            String code = Utils.Number_Map_String(response, 2);
                            if (result.equalsIgnoreCase("0")) {
                                txtTo.setText(code);
                            } else {
                                activity.curActivity.dlg.ErrorDialog(result_msg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                        }
                    });
                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }
            });
            NoImeEditText txtMessage = activity.dialog_print.findViewById(R.id.txtMessage);
            txtMessage.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(activity.curActivity, txtMessage, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            String result = Utils.Number_Map_String(response, 0);
                            String result_msg = Utils.Number_Map_String(response, 1);
                            String code = Utils.Number_Map_String(response, 2);
                            if (result.equalsIgnoreCase("0")) {
                                txtMessage.setText(code);
                            } else {
                                activity.curActivity.dlg.ErrorDialog(result_msg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                        }
                    });
                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }
            });
            Button button = activity.dialog_print.findViewById(R.id.button);
            StringBuilder msg = new StringBuilder();
            msg.append("Account: ").append("<b>").append(curDocument.Account).append("</b>").append("<br>");
            if (!curDocument.TranDate.isEmpty()) {
                msg.append("Date: ").append("<b>").append(curDocument.TranDate).append("</b>").append("<br>");
            }
            if (!curDocument.Reference.isEmpty()) {
                msg.append("Ref.: ").append("<b>").append(curDocument.Reference).append("</b>").append("<br>");
            }
            msg.append("Line(s): ").append("<b>").append(curDocument.DetailLines).append("</b>");
            dialog_message.setText(Utils.fromHtml(msg.toString()));
            dialog_message.setVisibility(View.VISIBLE);

            txtTo.setText(Debtor.CellPhone);
            txtMessage.setText("Please find attached document.");
            button.setOnClickListener(log_button -> {
                String mailto = Objects.requireNonNull(txtTo.getText()).toString();
                String mailbody = Objects.requireNonNull(txtMessage.getText()).toString();
                activity.curActivity.dlg.StatusView(true, "Sending...");
                Observable.fromCallable(() -> {
                            SparseArray<String> results = new SparseArray<>();
                            try {
                                if (GENESIS.CurrentProfile != null) {
                                    genChatPrepaid Account = GenChatUtil.getAccount();
                                    if (Account != null && !Account.ACCOUNT.isEmpty()) {
                                        // Same funds rule: BALANCE must be at least twice
                                        // CHAT_RATE.
                                        if ((Account.BALANCE - Account.CHAT_RATE) < Account.CHAT_RATE) {
                                            results.put(0, "E-0006");
                                            results.put(1, "Sorry, insufficient funds to send WhatsApp!");
                                            return results;
                                        }
                                        String title = "Park Sale #" + curDocument.DocNo;
                                        SysSalesRep Rep = this.activity.myDB.getSalesRep(curDocument.CO, curDocument.BRANCH, curDocument.SalesRep);
                                        SysBranch Branch = this.activity.myDB.getSysBranch(curDocument.CO, curDocument.SourceBranch);
                                        POSTillMaster POSTill = this.activity.myDB.getPOSTillMaster(curDocument.CO, curDocument.BRANCH, curDocument.TillNo);
                                        List<DOCDetails> details = this.activity.DOCDB.getParkDOCDetails(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo);
                                        String filename = "PARK_" + curDocument.TXTP + "_" + curDocument.DocNo + ".pdf";
                                        File pdfFile = new File(GENESIS.PDF_DIR, filename);
                                        try {
                                            if (pdfFile.exists()) {
                                                pdfFile.delete();
                                            }
                                        } catch (Exception ex) {
                                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                                        }
                                        // Writes the PARK_ file and returns it, or null, before it
                                        // is sent.
                                        pdfFile = PrintUtil.GenerateParkSales_PDF(activity.curActivity, Branch, pdfFile.getPath(), POSTill, Debtor, Rep, curDocument, details);
                                        // A null branch throws at BRName and is caught as
                                        // "E-0006".
                                        results = GenChatUtil.SendPrepaidPDF(Branch.BRName, mailto, title, mailbody, pdfFile);
                                    } else {
                                        results.put(0, "E-0006");
                                        results.put(1, "Sorry, genChat Account not found!");
                                    }
                                } else {
                                    results.put(0, "E-0006");
                                    results.put(1, "Sorry, App is Not Registered!");
                                }
                            } catch (Exception ex) {
                                Log.e("GENESIS-SYSTEMS", "Error", ex);
                                results.put(0, "E-0006");
                                results.put(1, UserMessage.friendly(ex));
                                results.put(2, "");
                            }
                            return results;
                        }
                ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                activity.disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull SparseArray<String> results) {
                                try {
                                    activity.curActivity.dlg.StatusView(false, "");
                                    listenerCallback.onActionComplete(results);
                                } catch (Exception ex) {
                                    listenerCallback.onActionError(ex);
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                listenerCallback.onActionError(e);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });

                // Closes as soon as sending starts.
                if (activity.dialog_print != null && activity.dialog_print.isShowing()) {
                    activity.dialog_print.dismiss();
                }
            });
            dialog_title.setText(Utils.fromHtml("WhatsApp " + "<b>" + "#" + curDocument.TXTP + "/" + curDocument.DocNo + "</b>"));
            activity.dialog_print.show();
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
            listenerCallback.onActionError(ex);
        }
    }
    
    /**
     * Sends everything queued. Each mySlips entry becomes a job for the slip printer, pending
     * GENERIC_PRINT_JOBS go to PrintJobManager, and then the slip jobs print through
     * PrintUtil.PrintJobs. mySlips is read and left in place; in this class only
     * PrintingSaleReprint and PrintingPark empty it, before they build.
     */
    private void PrintLoop(ActionListenerCallback listenerCallback) {
        Observable.fromCallable(() -> {
                    // Created lazily so the loop always has a slip printer to read DEVICE_CODE
                    // from.
                    if (activity.myPrinter == null) {
                        activity.myPrinter = new MyPrinter(activity.curActivity);
                    }
                    List<MyPrintJob> PrintJobs = new ArrayList<>();
                    // One job per map entry, with the map key as JOB_ID, for example "POSCSH17_0"
                    // or "POSCSH17_DRAWER".
                    for (Map.Entry<String, StringBuilder> Slips : activity.mySlips.entrySet()) {
                        MyPrintJob Job = new MyPrintJob();
                        // Unlike cage jobs, slip jobs carry no host, port or serial details, only
                        // an id, a body and the slip printer's code.
                        Job.JOB_ID = Slips.getKey();
                        Job.PRINT_BODY = Slips.getValue().toString();
                        Job.PRINTER_CODE = activity.myPrinter.SLIP_PRINTER.DEVICE_CODE;
                        PrintJobs.add(Job);
                    }

                    try {
                        // Also enqueue generic printer jobs
                        PrintJobManager.enqueuePrintJobs(activity.curActivity, activity.myDB, activity.GENERIC_PRINT_JOBS, "");
                        // Cleared only after a successful enqueue. If enqueuing throws, the jobs
                        // stay in the list and are offered again by the next loop.
                        activity.GENERIC_PRINT_JOBS.clear();
                    } catch (Exception ex) {
                        // A generic-job failure is logged and does not stop the slip jobs.
                        Log.e("PRINTER", ex.getMessage());
                    }

                    SparseArray<String> results = new SparseArray<>();
                    // With no slips the result is "0"/"Done", even when cage jobs were queued.
                    if (!PrintJobs.isEmpty()) {
                        results = PrintUtil.PrintJobs(activity.curActivity, activity.myDB, PrintJobs);
                    } else {
                        results.put(0, "0");
                        results.put(1, "Done");
                    }
                    return results;
                }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Registered with the activity for disposal.
                        activity.disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> results) {
                        try {
                            // Delivered on the main thread. An exception thrown by the caller's
                            // handler is turned into onActionError.
                            listenerCallback.onActionComplete(results);
                        } catch (Exception ex) {
                            listenerCallback.onActionError(ex);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Throwables from the io step, such as a failure building slip jobs, reach
                        // the caller as errors.
                        listenerCallback.onActionError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }
}
