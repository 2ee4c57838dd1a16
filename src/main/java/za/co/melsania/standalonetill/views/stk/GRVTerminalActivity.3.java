package za.co.melsania.standalonetill.views.stk;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKQuickScan;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.GlobalTerminal;
import za.co.melsania.standalonetill.views.widgets.GridQuickMenuAdapter;

public class GRVTerminalActivity extends GlobalTerminal {

    private STKGRVHEAD curHEADER;
    private List<STKGRVDETL> resultItems;

    @Override
    public void updateDisplays() {

        try {

            Double totalDISC = 0.00;
            Double total = 0.00;
            Double totalQty = 0.00;
            Double subTotal = 0.00;
            for (STKGRVDETL dd : resultItems) {
                total += dd.RECVTOTAL;
                totalQty += dd.RECVQTY;
                subTotal += (dd.RECVTOTALINCL - dd.RECVTAX);
            }

            //check Disc Lines
            DOCDB.CalcGRVDiscountLines(myDB, curHEADER, subTotal);

            SparseArray<Double> DiscountMap = DOCDB.sagrv_Sum_Discounts(curHEADER.CO, curHEADER.Branch, curHEADER.TXTP, curHEADER.GRVNO);
            Double discountOtherEx = Utils.Number_Map_Double(DiscountMap, 4);
            Double discountOtherIn = Utils.Number_Map_Double(DiscountMap, 1);
            // For tax indicator "I" the discount total is map keys 4 and 1; otherwise it is keys 3
            // and 0. A key missing from the map is read through Number_Map_Double, the same way as
            // the others.
            if (curHEADER.TAXINDICATOR.equalsIgnoreCase("I"))
                totalDISC = discountOtherEx + discountOtherIn;
            else
                totalDISC = (Utils.Number_Map_Double(DiscountMap, 3) + Utils.Number_Map_Double(DiscountMap, 0));

            txtTotal.setText(Utils.format2Decimal(total - totalDISC));
            txtSubTotal.setText(Utils.fromHtml("Discount: <strong>" + Utils.format2Decimal(totalDISC) + "</strong>  | Lines: <strong>" + resultItems.size() + "</strong>  |  Items:  <strong>" + Utils.formatWeight(totalQty) + "</strong> "));

            //Update LCD
            String totDue = Utils.format2Decimal(total - totalDISC);

            curActivity.lcd.SetLCDTextLines(new String[]{"Total:", totDue});

            if (presentation != null) {
                presentation.updateTotal(Utils.fromHtml(Utils.format2Decimal(total - totalDISC)));
                presentation.updateTitle(Utils.fromHtml("Discount: <strong>" + Utils.format2Decimal(totalDISC) + "</strong>  | Lines: <strong>" + resultItems.size() + "</strong>  |  Items:  <strong>" + Utils.formatWeight(totalQty) + "</strong> "));

                // Display the last 3 entered items
                List<Spanned> lastThreeItems = new ArrayList<>();
                // Math.max keeps the start index at 0 when there are fewer than three lines. Five
                // lines show indices 2 to 4, two lines show 0 and 1, and an empty list shows
                // nothing.
                for (int i = Math.max(0, resultItems.size() - 3); i < resultItems.size(); i++) {
                    STKGRVDETL item = resultItems.get(i);
                    lastThreeItems.add(Utils.fromHtml(Utils.formatWeight(item.RECVQTY) + " x " + item.DESCRIPTION1 + " <strong>" + Utils.format2Decimal(item.RECVTOTAL) + "</strong>"));
                }
                presentation.updateLastLines(lastThreeItems);
                presentation.updateImageUrl(GENESIS.Full_IMAGE_URL_360);
            }

        } catch (
                Exception e) {
            // Any failure here leaves the totals, LCD and presentation showing their previous
            // values.
            e.fillInStackTrace();
        }

    }

    void openQuickMenu(String SubmenuCode) {
        try {
            List<STKQuickScan> items;

            if (SubmenuCode.isEmpty()) {
                items = STKDB.searchSTKQuickScan(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.DEFWH, "", 0, 0);
            } else {
                items = STKDB.searchSTKQuickScanSubMenu(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.DEFWH, SubmenuCode, "", 0, 0);
            }

            if (dialog_browser == null)
                dialog_browser = new GenesisDialog(curActivity, Gravity.CENTER);

            // The dialog object is reused across calls, including submenus. Setting the content
            // view again replaces the previous grid, title and close button.
            dialog_browser.setContentView(R.layout.dialog_quick_menu);

            TextView heading = (TextView) dialog_browser.findViewById(R.id.title);
            GridView lviewList = (GridView) dialog_browser.findViewById(R.id.lstEvents);
            ImageButton btnCancel = (ImageButton) dialog_browser.findViewById(R.id.btnClose);
            btnCancel.setOnClickListener(v -> dialog_browser.dismiss());

            GridQuickMenuAdapter adapter = new GridQuickMenuAdapter(curActivity, items);
            lviewList.setAdapter(adapter);
            lviewList.setOnItemClickListener((parent, view, position, id) -> {

                try {
                    final STKQuickScan item = adapter.getItem(position);

                    if (item != null) {

                        // A menu entry with no stock code opens its submenu in the same dialog
                        // instead of loading stock.
                        if (item.ITEMTYPE.equalsIgnoreCase("M") && item.STOCKCODE.isEmpty()) {
                            openQuickMenu(item.MENUCODE);
                            return;
                        }

                        dlg.StatusView(true, "Loading Stock Item...");

                        // The lookup runs on the io scheduler and the result comes back on the
                        // main thread. It returns an empty STKMaster rather than null when nothing
                        // is found, because fromCallable must not emit null. onNext treats a
                        // record with an empty STOCKCODE as nothing found.
                        Observable.fromCallable(() -> {

                                    STKMaster pSourceRecord = new STKMaster();
                                    try {
                                        dlg.publishStatus("Searching '" + item.STOCKCODE + "'...");
                                        pSourceRecord = STKDB.getSTKMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, PRICECODE, session.DEFWH, curHEADER.WH, item.STOCKCODE, item.LINKCODE);
                                        //not found locally: try the server when online
                                        if (pSourceRecord == null) {
                                            if (Utils.isNetworkConnected(curActivity))
                                                pSourceRecord = serverSTKConnection.SearchStkMaster(STKDB, item.STOCKCODE, item.LINKCODE);
                                            if (pSourceRecord == null)
                                                return new STKMaster();
                                        }
                                    } catch (Exception e) {
                                        e.fillInStackTrace();
                                    }

                                    return pSourceRecord;

                                }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<STKMaster>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // The subscription is registered in the shared disposables
                                        // so it can be disposed along with the others.
                                        disposables.add(d);
                                    }

                                    @Override
                                    public void onNext(STKMaster pSourceRecord) {

                                        // The loading status is cleared before any validation, so
                                        // an error dialog is not left behind it.
                                        dlg.StatusView(false, "");

                                        try {
                                            if (pSourceRecord != null && !pSourceRecord.STOCKCODE.isEmpty()) {

                                                boolean isValid = true;

                                                //STATUS
                                                if (pSourceRecord.STATUS.equalsIgnoreCase("H")) {
                                                    isValid = false;
                                                    edtStockcode.setText("");
                                                    dlg.ErrorDialog("The Stock Item[" + pSourceRecord.DESCRIPTION1 + "] is on HOLD. Cannot be Sold!!");
                                                }

                                                //STATUS
                                                if (pSourceRecord.STATUS.equalsIgnoreCase("X")) {
                                                    edtStockcode.setText("");
                                                    isValid = false;
                                                    dlg.ErrorDialog("The Stock Item[" + pSourceRecord.DESCRIPTION1 + "] is ARCHIVED. Cannot be Sold!!");
                                                }

                                                //Airtime Code
                                                if (Utils.Number_Map_String(GENESIS.BR_Param, 101).equalsIgnoreCase("Y") && Utils.Number_Map_String(GENESIS.BR_Param, 107).equalsIgnoreCase(pSourceRecord.STOCKCODE)) {
                                                    edtStockcode.setText("");
                                                    isValid = false;
                                                    dlg.ErrorDialog("This Item Code is reserved for AIRTIME Sales ONLY");
                                                }

                                                if (isValid) {
                                                    //Non-scale items reuse an existing line; scale items always get a new one
                                                    STKGRVDETL itemDd = null;

                                                    double curQty = 0.0;
                                                    // Scale items never look up an existing line, so
                                                    // each selection adds a separate line.
                                                    if (!pSourceRecord.SCALEITEM.equalsIgnoreCase("Y")) {
                                                        itemDd = DOCDB.getSTKGRVDETL(curHEADER.CO, curHEADER.Branch, curHEADER.TXTP, curHEADER.GRVNO, pSourceRecord.STOCKCODE, pSourceRecord.LINKCODE);
                                                        if (itemDd != null && itemDd.recID > 0)
                                                            curQty = itemDd.RECVQTY;
                                                    }

                                                    if (itemDd == null) {
                                                        itemDd = TILL_UTIL.GetTrolleyItem(myDB, pSourceRecord, Utils.Number_Map_String(GENESIS.CO_Param, 3), curHEADER.TAXINDICATOR, curQty);
                                                    }
                                                    // Adds one unit to the line. For example, an
                                                    // existing line holding 2 becomes 3 before it is
                                                    // handed to EditItem; a new line starts from
                                                    // whatever GetTrolleyItem set.
                                                    itemDd.RECVQTY++;
                                                    // The quick menu is closed before EditItem so the
                                                    // editor is not shown under it.
                                                    if (dialog_browser != null && dialog_browser.isShowing())
                                                        dialog_browser.dismiss();
                                                    EditItem(itemDd, false);
                                                }
                                            }
                                            //Close dialog
                                            try {
                                                if (dialog_browser != null && dialog_browser.isShowing())
                                                    dialog_browser.dismiss();
                                            } catch (Exception e) {
                                                e.fillInStackTrace();
                                            }
                                        } catch (Exception e) {
                                            dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        dlg.ErrorDialog(UserMessage.friendly(e));
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });

                    } else {
                        curActivity.dlg.ErrorDialog("Invalid Quick Menu");
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            if (SubmenuCode.isEmpty())
                heading.setText(Utils.fromHtml("Quick Menu"));
            else
                heading.setText(Utils.fromHtml("Quick Menu: <strong>" + SubmenuCode + "</strong>"));

            // Clears any status left from an earlier lookup before the menu is shown.
            dlg.StatusView(false, "");
            dialog_browser.show();
        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }
}
