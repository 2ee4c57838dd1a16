/*
 * Handles the result returned to the till terminal by a child screen and turns the returned extras
 * into changes on the TerminalActivity it was built with. A "Status" extra picks the path. For
 * "0", whatever payload keys are present are applied: a debtor, a trolley line, one or many stock
 * items, a document to import and a document to save. The other values show a message, refresh,
 * finish the screen or reinitialise. All state lives on the terminal, including the current
 * debtor, document header, branch, user group, session and databases, so this callback needs those
 * fields set before a result arrives. Picking many stock items runs the lookups on an RxJava io
 * thread and applies them back on the Android main thread. Exceptions on the main path are logged,
 * the busy indicator is hidden and a friendly error dialog is shown.
 */
package za.co.melsania.standalonetill.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.CheckItem;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.TrolleyItem;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Callback for activity results that keeps no state of its own and acts only through the terminal
 * it wraps, so each instance serves a single TerminalActivity.
 */
class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {
    final TerminalActivity terminal;

    /**
     * Stores the activity whose fields every branch below reads and changes.
     */
    ActivityResultHandler(final TerminalActivity activity) {
        terminal = activity;
    }

    /**
     * Shows the busy indicator first and hides it again on most exits. Within case "0" the
     * optional extras are applied in a fixed order: debtor, trolley line, stock item or items,
     * document import, document save, then the message and refresh.
     */
    @Override
    public void onActivityResult(ActivityResult result) {
        try {
            terminal.dlg.StatusView(true, "Please Wait...");
            // A fresh LOCAL_SESSION is built from the current activity for each result, so values
            // such as ACCOUNT_PRICECODE and DEFWH read below come from this new session.
            terminal.session = new LOCAL_SESSION(terminal.curActivity);
            // Any result other than RESULT_OK leaves the terminal unchanged apart from hiding the
            // busy indicator.
            if (result.getResultCode() != Activity.RESULT_OK) {
                terminal.dlg.StatusView(false, "");
                return;
            }
            Intent data = result.getData();
            terminal.session = new LOCAL_SESSION(terminal.curActivity);
            // A missing Intent, or one with no extras, is treated the same as a cancelled result.
            Bundle extras = (data != null) ? data.getExtras() : null;
            if (extras == null) {
                terminal.dlg.StatusView(false, "");
                return;
            }
            // Absent keys fall back to empty strings, so a result without Status matches no case
            // below and only hides the indicator. When both "MSG" and "Message" are present, "MSG"
            // wins.
            String status = extras.containsKey("Status") ? extras.getString("Status") : "";
            String message = extras.containsKey("Message") ? extras.getString("Message") : "";
            if (extras.containsKey("MSG")) {
                message = extras.getString("MSG");
            }
            // The status is lower-cased before matching, so "PAID", "Done" or "X" pick the same
            // branches as their lower-case forms. A Status key holding null makes requireNonNull
            // throw, which the outer catch turns into an error dialog.
            switch (Objects
                    .requireNonNull(status)
                    .toLowerCase()) {
                // The extras checked below are independent of each other: one result may carry
                // several, and each key present is applied in this order before the message and
                // refresh at the end of the case.
                case "0":
                    // A returned debtor becomes the current debtor and fills the document header.
                    // Name, account, contact, phone, VAT and registration numbers come from the
                    // debtor, the postal address lines from the current branch, and the delivery
                    // lines from the debtor's business address. A value of another type fails the
                    // cast and is handled by the outer catch.
                    if (extras.containsKey("DEBMASTER")) {
                        DEBMaster obj = (DEBMaster) extras.get("DEBMASTER");
                        if (obj != null) {
                            terminal.curDebtor = obj;
                            if (terminal.curDebtor == null) {
                                break;
                            }
                            // The terminal's default cash account skips the status checks and is
                            // copied straight into the header.
                            if (terminal.curDebtor.Account.equalsIgnoreCase(terminal.DEF_CASH_ACCOUNT)) {
                                terminal.curDocument.Name = terminal.curDebtor.Name;
                                terminal.curDocument.Address1 = terminal.curBranch.BRPostAddress1;
                                terminal.curDocument.Address2 = terminal.curBranch.BRPostAddress2;
                                terminal.curDocument.Address3 = terminal.curBranch.BRPostAddress3;
                                terminal.curDocument.Address4 = terminal.curBranch.BRPostAddress4;
                                terminal.curDocument.Account = terminal.curDebtor.Account;
                                terminal.curDocument.Contact = terminal.curDebtor.Contact;
                                terminal.curDocument.Telephone = terminal.curDebtor.Telephone;
                                terminal.curDocument.CellPhone = terminal.curDebtor.CellPhone;
                                terminal.curDocument.Fax = terminal.curDebtor.Fax;
                                terminal.curDocument.VATNumber = terminal.curDebtor.VATNumber;
                                terminal.curDocument.RegNo = terminal.curDebtor.CORegNo;
                                // An empty VAT indicator on the debtor defaults the document to
                                // "I"; a null one throws and reaches the outer catch.
                                if (terminal.curDebtor.VATIndicator.isEmpty()) {
                                    terminal.curDocument.VATIndicator = "I";
                                } else {
                                    terminal.curDocument.VATIndicator = terminal.curDebtor.VATIndicator;
                                }
                                terminal.curDocument.DeliveryAddress1 = terminal.curDebtor.BusAddress1;
                                terminal.curDocument.DeliveryAddress2 = terminal.curDebtor.BusAddress2;
                                terminal.curDocument.DeliveryAddress3 = terminal.curDebtor.BusAddress3;
                                terminal.curDocument.DeliveryAddress4 = terminal.curDebtor.BusAddress4;
                            } else {
                                // Accounts with status T, I, H, C or X, compared without case, are
                                // refused. The terminal screen itself is closed with RESULT_OK,
                                // Status "1", PATH "MENU", an empty DEBMaster and a message naming
                                // the account and its status. The header is left as it was and
                                // nothing after this point runs.
                                if (terminal.curDebtor.Status.equalsIgnoreCase("T")) {
                                    Intent intent = new Intent();
                                    intent.putExtra("Status", "1");
                                    intent.putExtra("PATH", "MENU");
                                    intent.putExtra("DEBMaster", new DEBMaster());
                                    intent.putExtra("MSG", "Debtor Account " + terminal.curDebtor.Account + "'s Status is Temporary Stop (Supervisor).");
                                    terminal.curActivity.setResult(Activity.RESULT_OK, intent);
                                    terminal.curActivity.finish();
                                    return;
                                }
                                if (terminal.curDebtor.Status.equalsIgnoreCase("I")) {
                                    Intent intent = new Intent();
                                    intent.putExtra("Status", "1");
                                    intent.putExtra("PATH", "MENU");
                                    intent.putExtra("DEBMaster", new DEBMaster());
                                    intent.putExtra("MSG", "Debtor Account " + terminal.curDebtor.Account + "'s Status is Inactive.");
                                    terminal.curActivity.setResult(Activity.RESULT_OK, intent);
                                    terminal.curActivity.finish();
                                    return;
                                }
                                if (terminal.curDebtor.Status.equalsIgnoreCase("H")) {
                                    Intent intent = new Intent();
                                    intent.putExtra("Status", "1");
                                    intent.putExtra("PATH", "MENU");
                                    intent.putExtra("DEBMaster", new DEBMaster());
                                    intent.putExtra("MSG", "Debtor Account " + terminal.curDebtor.Account + "'s Status is Hold.");
                                    terminal.curActivity.setResult(Activity.RESULT_OK, intent);
                                    terminal.curActivity.finish();
                                    return;
                                }
                                if (terminal.curDebtor.Status.equalsIgnoreCase("C")) {
                                    Intent intent = new Intent();
                                    intent.putExtra("Status", "1");
                                    intent.putExtra("PATH", "MENU");
                                    intent.putExtra("DEBMaster", new DEBMaster());
                                    intent.putExtra("MSG", "Debtor Account " + terminal.curDebtor.Account + "'s Status is Close.");
                                    terminal.curActivity.setResult(Activity.RESULT_OK, intent);
                                    terminal.curActivity.finish();
                                    return;
                                }
                                if (terminal.curDebtor.Status.equalsIgnoreCase("X")) {
                                    Intent intent = new Intent();
                                    intent.putExtra("Status", "1");
                                    intent.putExtra("PATH", "MENU");
                                    intent.putExtra("MSG", "Debtor Account " + terminal.curDebtor.Account + "'s Status is ARCHIVE.");
                                    intent.putExtra("DEBMaster", new DEBMaster());
                                    terminal.curActivity.setResult(Activity.RESULT_OK, intent);
                                    terminal.curActivity.finish();
                                    return;
                                }
                                // Any other status, including an empty one, is accepted and copied
                                // into the header exactly as for the cash account.
                                terminal.curDocument.Name = terminal.curDebtor.Name;
                                terminal.curDocument.Address1 = terminal.curBranch.BRPostAddress1;
                                terminal.curDocument.Address2 = terminal.curBranch.BRPostAddress2;
                                terminal.curDocument.Address3 = terminal.curBranch.BRPostAddress3;
                                terminal.curDocument.Address4 = terminal.curBranch.BRPostAddress4;
                                terminal.curDocument.Account = terminal.curDebtor.Account;
                                terminal.curDocument.Contact = terminal.curDebtor.Contact;
                                terminal.curDocument.Telephone = terminal.curDebtor.Telephone;
                                terminal.curDocument.CellPhone = terminal.curDebtor.CellPhone;
                                terminal.curDocument.Fax = terminal.curDebtor.Fax;
                                terminal.curDocument.VATNumber = terminal.curDebtor.VATNumber;
                                terminal.curDocument.RegNo = terminal.curDebtor.CORegNo;
                                if (terminal.curDebtor.VATIndicator.isEmpty()) {
                                    terminal.curDocument.VATIndicator = "I";
                                } else {
                                    terminal.curDocument.VATIndicator = terminal.curDebtor.VATIndicator;
                                }
                                terminal.curDocument.DeliveryAddress1 = terminal.curDebtor.BusAddress1;
                                terminal.curDocument.DeliveryAddress2 = terminal.curDebtor.BusAddress2;
                                terminal.curDocument.DeliveryAddress3 = terminal.curDebtor.BusAddress3;
                                terminal.curDocument.DeliveryAddress4 = terminal.curDebtor.BusAddress4;
                            }
                        }
                    }
                    // A single edited trolley line. A line with zero quantity is dropped without a
                    // message, and the method returns.
                    if (extras.containsKey("TROLLEYITEM")) {
                        TrolleyItem obj = (TrolleyItem) extras.get("TROLLEYITEM");
                        if (obj != null) {
                            if (obj.Quantity == 0) {
                                terminal.dlg.StatusView(false, "");
                                return;
                            } else {
                                // The price is worked out before the line total, and the
                                // zero-price check below tests the recalculated price.
                                TILL_UTIL.CalculatePrice(obj);
                                TILL_UTIL.CalculateLineTotal(obj);
                                // A zero price is refused unless the stock type is E, which is let
                                // through at zero.
                                if (obj.Price == 0 && !obj.StockType.equalsIgnoreCase("E")) {
                                    terminal.dlg.StatusView(false, "");
                                    terminal.dlg.ErrorDialog("Price Can Not Be ZERO!");
                                    return;
                                }
                                // The line is passed on with flags false and true, and the method
                                // returns straight after. STKMASTER, DOC_TYPE, CODE, the message
                                // dialog and RefreshMethod are not reached for this result.
                                terminal.ValidateTrolleyStock(obj, false, true);
                                return;
                            }
                        }
                    }
                    // One picked stock item opens the item editor instead of being added directly.
                    // For a non-scale item, an existing editable trolley row with the same stock
                    // code, link code and barcode under split 0 is reused, keeping its quantity
                    // when its recID is positive. A scale item always gets a row built from the
                    // stock master.
                    if (extras.containsKey("STKMASTER")) {
                        STKMaster obj = (STKMaster) extras.get("STKMASTER");
                        if (obj != null) {
                            double qty = 0;
                            TrolleyItem trolleyItem = null;
                            if (!obj.SCALEITEM.equalsIgnoreCase("Y")) {
                                trolleyItem = terminal.sDB.getTrolleyItemEditable(obj.STOCKCODE, obj.LINKCODE, obj.BARCODE, 0, "");
                                if (trolleyItem != null && trolleyItem.recID > 0) {
                                    qty = trolleyItem.Quantity;
                                }
                            }
                            // Reached only when no row was found or the item is a scale item, so
                            // qty is 0 here. The new row takes the document's VAT indicator and
                            // the current transaction type.
                            if (trolleyItem == null) {
                                trolleyItem = Utils.GetTrolleyItem(terminal.myDB, obj, terminal.COST_METHOD, terminal.curDocument.VATIndicator, terminal.curTxTp.TxTp, qty);
                            }
                            // An empty WH on the row is filled from the terminal's current WH; a
                            // non-empty one is kept.
                            if (trolleyItem.WH.isEmpty()) {
                                trolleyItem.WH = terminal.curWH.WH;
                            }
                            if (trolleyItem != null && trolleyItem.recID > 0) {
                                trolleyItem.Editable = trolleyItem.Editable;
                                trolleyItem.UUID = trolleyItem.UUID;
                                trolleyItem.recID = trolleyItem.recID;
                            }
                            // Quantity becomes the reused row's quantity, or 0 otherwise. The
                            // inclusive and exclusive prices, and their Old copies, are reset to
                            // the stock item's defaults. The price code is the session account's,
                            // or the terminal's PRICECODE when that is empty.
                            trolleyItem.Quantity = qty;
                            trolleyItem.PriceCode = terminal.session.ACCOUNT_PRICECODE.isEmpty() ? terminal.PRICECODE : terminal.session.ACCOUNT_PRICECODE;
                            trolleyItem.OldIncl = obj.DEFAULT_INCL;
                            trolleyItem.OldExcl = obj.DEFAULT_EXCL;
                            trolleyItem.Incl01 = obj.DEFAULT_INCL;
                            trolleyItem.Excl01 = obj.DEFAULT_EXCL;
                            terminal.EditItem(trolleyItem, false, false);
                        }
                    } else if (extras.containsKey("STKMASTERS")) {
                        // The subscription returns at once, so the rest of case "0" and the final
                        // StatusView(false) of this method run before the list arrives; the items
                        // are applied later in onNext.
                        terminal.dlg.StatusView(true, "Importing...");
                        try {
                            // Runs on an io thread. Checked items whose stock master lookup
                            // returns null are dropped. An exception part-way through is only
                            // logged, so the returned list may hold just the items resolved before
                            // the failure.
                            Observable.fromCallable(() -> {
                                        List<STKMaster> stkMasters = new ArrayList<>();
                                        try {
                                            List<CheckItem> items = terminal.sDB.getCheckedItems();
                                            for (CheckItem item : items) {
                                                STKMaster stkMaster = terminal.STKDB.getSTKMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH,
                                                        terminal.PRICECODE, terminal.session.DEFWH, terminal.curWH.WH, item.STOCKCODE, item.LINKCODE);
                                                if (stkMaster != null) {
                                                    stkMasters.add(stkMaster);
                                                }
                                            }
                                        } catch (Exception e) {
                                            Log.e("GENESIS-SYSTEMS", "Error", e);
                                        }
                                        return stkMasters;
                                    })
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<List<STKMaster>>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                            // Stored in terminal.disposables; if it is disposed
                                            // before the list arrives, onNext is never called.
                                            terminal.disposables.add(d);
                                        }

                                        @Override
                                        public void onNext(List<STKMaster> stkMasters) {
                                            // Runs on the main thread. One try covers the whole
                                            // loop, so an exception on any item stops the loop
                                            // there. The items already validated are kept,
                                            // TrolleyLoad is skipped and a friendly error is
                                            // shown. The busy indicator is hidden afterwards
                                            // either way.
                                            try {
                                                for (STKMaster obj : stkMasters) {
                                                    // Each filter below skips the item silently; the
                                                    // user is not told which picks were left out.
                                                    if (obj.STOCKCODE == null || obj.STOCKCODE.isEmpty()) {
                                                        continue;
                                                    }
                                                    // Items with status H or X, compared without case,
                                                    // are never added here.
                                                    if (obj.STATUS.equalsIgnoreCase("H") || obj.STATUS.equalsIgnoreCase("X")) {
                                                        continue;
                                                    }
                                                    // When the user's group has a non-empty
                                                    // AllowSaleGroup, only items of that sale group
                                                    // pass, compared without case. An empty
                                                    // AllowSaleGroup lets every group through.
                                                    if (!obj.SaleGroup.equalsIgnoreCase(terminal.curUserGroup.AllowSaleGroup) && !terminal.curUserGroup.AllowSaleGroup.isEmpty()) {
                                                        continue;
                                                    }
                                                    // Skipped when branch parameter 101 is "Y" and
                                                    // branch parameter 107 equals this stock code,
                                                    // ignoring case.
                                                    if (Utils.Number_Map_String(GENESIS.BR_Param, 101).equalsIgnoreCase("Y") && Utils.Number_Map_String(GENESIS.BR_Param, 107).equalsIgnoreCase(obj.STOCKCODE)) {
                                                        continue;
                                                    }
                                                    // Scale items of scale type P or W are skipped here,
                                                    // so a scale item passes only with some other
                                                    // SCALETYPE.
                                                    if (obj.SCALEITEM.equalsIgnoreCase("Y") && obj.SCALETYPE.equalsIgnoreCase("P")) {
                                                        continue;
                                                    }
                                                    if (obj.SCALEITEM.equalsIgnoreCase("Y") && obj.SCALETYPE.equalsIgnoreCase("W")) {
                                                        continue;
                                                    }
                                                    // For transaction types POSCSR and POSART, unless
                                                    // gHUnAllocated is set, the item must have a detail
                                                    // line on the document given by gHReturnTxTp and
                                                    // gHReturnInvoice. The match uses the link code, or
                                                    // the stock code when the link code is empty.
                                                    if (terminal.curDocument.TXTP.equalsIgnoreCase("POSCSR") ||
                                                            terminal.curDocument.TXTP.equalsIgnoreCase("POSART")) {
                                                        if (!terminal.gHUnAllocated && terminal.DOCDB.getDOCDetail(GENESIS.CurrentProfile.CO,
                                                                GENESIS.CurrentProfile.BRANCH, terminal.gHReturnTxTp, terminal.gHReturnInvoice, obj.LINKCODE.isEmpty() ? obj.STOCKCODE : obj.LINKCODE) == null) {
                                                            continue;
                                                        }
                                                    }
                                                    TrolleyItem editable = null;
                                                    double qty = 0;
                                                    // As in the single-item path, a non-scale item takes
                                                    // the quantity of a matching editable trolley row.
                                                    // Here the match also uses the item's SplitCode.
                                                    if (!obj.SCALEITEM.equalsIgnoreCase("Y")) {
                                                        editable = terminal.sDB.getTrolleyItemEditable(obj.STOCKCODE, obj.LINKCODE, obj.BARCODE, obj.SplitCode, "");
                                                        if (editable != null && editable.recID > 0) {
                                                            qty = editable.Quantity;
                                                        }
                                                    }
                                                    // A new row is always built here, with VAT indicator
                                                    // "I". When a matching row exists, its Editable
                                                    // flag, UUID and recID are copied across, so the new
                                                    // row carries the identity of the existing one.
                                                    TrolleyItem trolleyItem = Utils.GetTrolleyItem(terminal.myDB, obj, terminal.COST_METHOD, "I", terminal.curTxTp.TxTp, qty);
                                                    if (editable != null && editable.recID > 0) {
                                                        trolleyItem.Editable = editable.Editable;
                                                        trolleyItem.UUID = editable.UUID;
                                                        trolleyItem.recID = editable.recID;
                                                    }
                                                    trolleyItem.Quantity = qty;
                                                    trolleyItem.PriceCode = terminal.session.ACCOUNT_PRICECODE.isEmpty() ? terminal.PRICECODE : terminal.session.ACCOUNT_PRICECODE;
                                                    trolleyItem.OldIncl = obj.DEFAULT_INCL;
                                                    trolleyItem.OldExcl = obj.DEFAULT_EXCL;
                                                    trolleyItem.Incl01 = obj.DEFAULT_INCL;
                                                    trolleyItem.Excl01 = obj.DEFAULT_EXCL;
                                                    // The current WH replaces the row's WH only when
                                                    // curWH is set and its WH is non-empty.
                                                    if (terminal.curWH != null && !terminal.curWH.WH.isEmpty()) {
                                                        trolleyItem.WH = terminal.curWH.WH;
                                                    }
                                                    // Stock types M and X skip LoadStockPrice and keep
                                                    // the default prices set above. Pricing is then
                                                    // updated with the document's VAT indicator, which
                                                    // may differ from the "I" used to build the row.
                                                    if (!trolleyItem.StockType.equalsIgnoreCase("M") &&
                                                            !trolleyItem.StockType.equalsIgnoreCase("X")) {
                                                        GENESIS.LoadStockPrice(terminal.curActivity, terminal.myDB, terminal.STKDB, trolleyItem, terminal.curDebtor);
                                                    }
                                                    TILL_UTIL.UpdatePricing(terminal.sDB, trolleyItem, terminal.curDocument.VATIndicator);
                                                    // One unit is added to whatever is already on the
                                                    // trolley: an item held at 2 becomes 3, and a new
                                                    // item becomes 1.
                                                    double qty1 = trolleyItem.Quantity + 1;
                                                    int boxes = 0;
                                                    // Tile items are sold in whole boxes: round the quantity up to full boxes
                                                    if (trolleyItem.TileItem.equalsIgnoreCase("Y") && trolleyItem.SQMBOX != 1) {
                                                        // Example: qty1 = 1 and SQMBOX = 2.5 give boxes =
                                                        // ceil(2.5) = 3 and 3 / 2.5 = 1.2 passed to
                                                        // sg_RoundTo. With SQMBOX = 0.5, boxes = ceil(0.5) =
                                                        // 1 and the quantity becomes 2. Non-tile items, and
                                                        // tiles with SQMBOX of exactly 1, keep qty1, and
                                                        // NOOFBOX stays 0.
                                                        if (qty1 != 0) {
                                                            double sqmBox = trolleyItem.SQMBOX;
                                                            boxes = (int) Math.ceil(qty1 * sqmBox);
                                                            qty1 = Utils.sg_RoundTo(boxes / sqmBox, 3);
                                                        }
                                                    }
                                                    // Set again after LoadStockPrice and UpdatePricing,
                                                    // so the price calculation uses the account price
                                                    // code, or PRICECODE when the session has none.
                                                    trolleyItem.PriceCode = terminal.session.ACCOUNT_PRICECODE.isEmpty() ? terminal.PRICECODE : terminal.session.ACCOUNT_PRICECODE;
                                                    trolleyItem.Quantity = qty1;
                                                    trolleyItem.NOOFBOX = boxes;
                                                    // Only lines with a positive quantity and, after
                                                    // calculation, a positive price reach
                                                    // ValidateTrolleyStock. The others are dropped
                                                    // without a message. Unlike the single trolley-line
                                                    // path, both flags here are false.
                                                    if (trolleyItem.Quantity > 0) {
                                                        TILL_UTIL.CalculatePrice(trolleyItem);
                                                        TILL_UTIL.CalculateLineTotal(trolleyItem);
                                                        if (trolleyItem.Price > 0) {
                                                            terminal.ValidateTrolleyStock(trolleyItem, false, false);
                                                        }
                                                    }
                                                }
                                                // After the loop the trolley is reloaded and the
                                                // browser dialog, if open, is dismissed. Failures in
                                                // this part are only logged, not shown.
                                                try {
                                                    terminal.TrolleyLoad();
                                                    if (terminal.dialog_browser != null) {
                                                        terminal.dialog_browser.dismiss();
                                                    }
                                                    Utils.ForceGC();
                                                } catch (Exception e) {
                                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                                }
                                            } catch (Exception e) {
                                                terminal.dlg.ErrorDialog(UserMessage.friendly(e));
                                            }
                                            terminal.dlg.StatusView(false, "");
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            terminal.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        } catch (Exception e) {
                            // Catches only failures raised while building or subscribing to the
                            // stream, not errors in the later processing.
                            terminal.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }
                    // Imports a picked document. ORDER_QUOT and INVOICE import under the header's
                    // own TXTP. FOR_RETURN goes through ImportReturnDocument with just the number
                    // and type. PARK always imports as POSPRK, whatever TXTP the header holds. A
                    // missing header, an empty DocNo or an unknown DOC_TYPE imports nothing, and a
                    // DOC_TYPE key holding null throws to the outer catch.
                    if (extras.containsKey("DOC_TYPE")) {
                        switch (Objects
                                .requireNonNull(extras.getString("DOC_TYPE"))) {
                            case "ORDER_QUOT":
                                if (extras.containsKey("DOCHEADER")) {
                                    DOCHeader clone = (DOCHeader) extras.get("DOCHEADER");
                                    if (clone != null) {
                                        // This break leaves only the inner switch, so processing
                                        // carries on with the CODE check.
                                        if (clone.DocNo.isEmpty()) {
                                            break;
                                        }
                                        terminal.ImportDocument(clone, Objects.requireNonNull(clone).DocNo, clone.TXTP);
                                    }
                                }
                                break;
                            case "INVOICE":
                                if (extras.containsKey("DOCHEADER")) {
                                    DOCHeader clone = (DOCHeader) extras.get("DOCHEADER");
                                    if (clone != null) {
                                        if (clone.DocNo.isEmpty()) {
                                            break;
                                        }
                                        terminal.ImportDocument(clone, Objects.requireNonNull(clone).DocNo, clone.TXTP);
                                    }
                                }
                                break;
                            case "FOR_RETURN":
                                if (extras.containsKey("DOCHEADER")) {
                                    DOCHeader clone = (DOCHeader) extras.get("DOCHEADER");
                                    if (clone != null) {
                                        if (clone.DocNo.isEmpty()) {
                                            break;
                                        }
                                        terminal.ImportReturnDocument(Objects.requireNonNull(clone).DocNo, clone.TXTP);
                                        break;
                                    }
                                }
                                break;
                            case "PARK":
                                if (extras.containsKey("DOCHEADER")) {
                                    DOCHeader clone = (DOCHeader) extras.get("DOCHEADER");
                                    if (clone != null) {
                                        if (clone.DocNo.isEmpty()) {
                                            break;
                                        }
                                        terminal.ImportDocument(clone, Objects.requireNonNull(clone).DocNo, "POSPRK");
                                    }
                                }
                                break;
                        }
                    }
                    // A document to save: the returned header replaces curDocument outright, and
                    // IGNORE_SLIP, false when absent, is passed to SaveDocument. If the header
                    // extra holds null, curDocument becomes null and nothing is saved.
                    if (extras.containsKey("CODE")) {
                        if (extras.containsKey("DOCHEADER")) {
                            terminal.curDocument = (DOCHeader) extras.get("DOCHEADER");

                            boolean ignore_slip = false;
                            if (extras.containsKey("DOCHEADER")) {
                                ignore_slip = extras.getBoolean("IGNORE_SLIP");
                            }
                            if (terminal.curDocument != null) {
                                terminal.SaveDocument(terminal.curDocument, ignore_slip);
                            }
                        }
                    }
                    // The success message, if any, is shown only after all payloads are applied.
                    // ValidateTokens and RefreshMethod then run for every success result that got
                    // this far.
                    if (!Objects.requireNonNull(message).isEmpty()) {
                        terminal.dlg.SuccessDialog(message);
                    }
                    terminal.ValidateTokens();
                    terminal.RefreshMethod();
                    break;
                // Failure reported by the child screen: only its message is shown, with no
                // refresh.
                case "1":
                    if (!Objects.requireNonNull(message).isEmpty()) {
                        terminal.dlg.ErrorDialog(message);
                    }
                    break;
                // Shows the optional success message, then refreshes the terminal.
                case "paid":
                    if (!Objects.requireNonNull(message).isEmpty()) {
                        terminal.dlg.SuccessDialog(message);
                    }
                    terminal.RefreshMethod();
                    break;
                // Refreshes first, then calls DocDone.
                case "done":
                    terminal.RefreshMethod();
                    Log.i("FORCE_DONE", "Reload Done");
                    terminal.DocDone();
                    break;
                // Closes the terminal screen without setting a result.
                case "x":
                    terminal.curActivity.finish();
                    break;
                // Calls DB_INI and nothing else.
                case "xx":
                    terminal.DB_INI();
                    break;
                // Closes the terminal screen and passes Status "0" and the child's message,
                // possibly empty, on to the screen that opened it.
                case "x-1":
                    Intent intent = new Intent();
                    intent.putExtra("Status", "0");
                    intent.putExtra("MSG", message);
                    terminal.setResult(Activity.RESULT_OK, intent);
                    terminal.curActivity.finish();
                    break;
            }
            // Hides the busy indicator on every path that reaches the end, including status values
            // that match no case.
            terminal.dlg.StatusView(false, "");
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
            terminal.dlg.StatusView(false, "");
            terminal.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }
}
