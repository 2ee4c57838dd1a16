package za.co.melsania.standalonetill.views.stk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKQuickScan;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.views.selects.SelectCreditorActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.GlobalTerminal;
import za.co.melsania.standalonetill.views.widgets.GridQuickMenuAdapter;
import za.co.melsania.standalonetill.views.widgets.SysWHAdapter;

/*
 * Goods-received terminal: document menu dialog (warehouse, header, discount,
 * account, delete and auto-enrollment actions) and the quick-menu grid.
 */
public class GRVTerminalActivity extends GlobalTerminal {

    protected final ActivityResultLauncher<Intent> launchActivity;

    private List<STKGRVDETL> resultItems;
    private GridView lstMenu;
    private CRDMaster curSUPPLIER;
    private STKGRVHEAD curHEADER;

    /**
     * Builds and shows the document menu for curHEADER. Every button closes the dialog before
     * acting. Results of the launched screens come back through launchActivity.
     */
    protected void DocMenu() {
        GenesisDialog dialog;
        TextView lblTitle, lblText;
        Button btnInvoice, btnVoid, btnDiscount, btnAutoEnroll, btnAccount;
        Spinner spWH;
        try {
            dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_grvterminal_menu);
            lblTitle = dialog.findViewById(R.id.title);
            lblText = dialog.findViewById(R.id.message);
            ImageButton btnMenu = dialog.findViewById(R.id.btnClose);
            btnMenu.setOnClickListener(view -> dialog.dismiss());
            btnAccount = dialog.findViewById(R.id.btnAccount);
            btnVoid = dialog.findViewById(R.id.btnVoid);
            btnInvoice = dialog.findViewById(R.id.btnHeader);
            btnAutoEnroll = dialog.findViewById(R.id.btnAutoEnroll);
            btnDiscount = dialog.findViewById(R.id.btnDocDiscounts);
            spWH = dialog.findViewById(R.id.spWH);
            TextView lblWH = dialog.findViewById(R.id.lblWH);
            View vwWH = dialog.findViewById(R.id.vwWH);
            lblWH.setText("Warehouse");
            vwWH.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            dlg.ErrorDialog(UserMessage.friendly(ex));
            return;
        }
        try {
            // With setting 948 on, non-admin users only get their own warehouse
            List<SYSWH> resultsWH = new ArrayList<>();
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 948).equalsIgnoreCase("Y")) {
                if (!session.USERGROUP.equalsIgnoreCase("ADM")) {
                    // Non-admins see only this single entry, so they cannot move the document to
                    // another warehouse.
                    resultsWH.add(0, new SYSWH(session.DEFWH, "My Warehouse(" + session.DEFWH + ")"));
                } else {
                    resultsWH = myDB.getSysWHs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                }
            } else {
                resultsWH = myDB.getSysWHs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
            }
            // The spinner always gets at least one entry. The warehouse falls back from the
            // session default, to branch parameter 2, to "01".
            if (resultsWH.isEmpty()) {
                SYSWH cur = new SYSWH();
                cur.WHNAME = "Default";
                cur.WH = session.DEFWH;
                if (cur.WH.isEmpty()) {
                    cur.WH = Utils.Number_Map_String(GENESIS.BR_Param, 2);
                }
                if (cur.WH.isEmpty()) {
                    cur.WH = "01";
                }
                resultsWH.add(cur);
            }
            spWH.setAdapter(new SysWHAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, resultsWH));
            spWH.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        SYSWH selectedProfile = (SYSWH) spWH.getSelectedItem();
                        if (selectedProfile != null) {
                            curHEADER.WH = selectedProfile.WH;
                        }
                        // The header is saved on every selection, even when no item is selected.
                        // The warehouse choice is persisted at once instead of waiting for the
                        // header screen.
                        DOCDB.updateSTKGRVHEAD(curHEADER, false);
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // The spinner position comes from indexOf on a probe SYSWH that carries only the
            // header's warehouse code and an empty name. It matches only as far as SYSWH equality
            // compares WH. With no match, indexOf gives -1. The listener is attached first, so a
            // selection made here can reach onItemSelected and save the header.
            spWH.setSelection(resultsWH.indexOf(new SYSWH(curHEADER.WH, "")));
        } catch (Exception ignored) {
            ignored.fillInStackTrace();
        }
        try {
            // The status letter O and the digit 0 are both accepted. For any other status, void,
            // header and account stay hidden.
            if (curHEADER != null && (curHEADER.GRVSTATUS.equalsIgnoreCase("X") || (curHEADER.GRVSTATUS.equalsIgnoreCase("0") || curHEADER.GRVSTATUS.equalsIgnoreCase("O")))) {
                btnVoid.setVisibility(View.VISIBLE);
                btnInvoice.setVisibility(View.VISIBLE);
                btnAccount.setVisibility(View.VISIBLE);
            } else {
                btnVoid.setVisibility(View.GONE);
                btnInvoice.setVisibility(View.GONE);
                btnAccount.setVisibility(View.GONE);
            }
            btnInvoice.setText("Edit\nInvoice");
        } catch (Exception ex) {
            dlg.ErrorDialog(UserMessage.friendly(ex));
            return;
        }

        try {
            // An empty header name is filled from the supplier. A failure here, such as no
            // supplier loaded, is swallowed so the menu still opens.
            if (curHEADER.Name.isEmpty()) {
                curHEADER.Name = curSUPPLIER.Name;
            }
        } catch (Exception ignored) {
            ignored.fillInStackTrace();
        }

        try {
            String lblValues;
            // Returns hide the header, account and auto-enroll buttons whatever the status test
            // above decided. Their label shows no document number.
            if (curHEADER.TXTP.equalsIgnoreCase("STKRTD")) {
                btnInvoice.setVisibility(View.GONE);
                btnAccount.setVisibility(View.GONE);
                btnAutoEnroll.setVisibility(View.GONE);
                btnVoid.setText("Delete\nDocument");
                lblValues = "Return No: <b>" + curHEADER.GRVNO + "</b><br>" +
                        "Account: <b>" + curHEADER.Account + " [" + curHEADER.Name + "]</b><br>";
            } else {
                btnVoid.setText("Delete\nDocument");
                lblValues = "Receiving No: <b>" + curHEADER.GRVNO + "</b><br>" +
                        "Document No: <b>" + curHEADER.DocNo + "</b><br>" +
                        "Account: <b>" + curHEADER.Account + " [" + curHEADER.Name + "]</b><br>";
            }

            btnDiscount.setOnClickListener(view -> {
                try {
                    dialog.dismiss();
                    // Totals are rebuilt from the lines before the discount screen opens. Incl is
                    // the sum of RECVTOTALINCL. Excl subtracts each line's RECVTAX, so a line of
                    // 115 incl with 15 tax adds 100 excl. A null resultItems ends in the toast and
                    // the screen does not open.
                    double Sales_aTotalExcl = 0;
                    double Sales_aTotalIncl = 0;
                    for (STKGRVDETL d : resultItems) {
                        Sales_aTotalIncl += d.RECVTOTALINCL;
                        Sales_aTotalExcl += d.RECVTOTALINCL - d.RECVTAX;
                    }
                    curHEADER.GRVTOTALEXCL = (Sales_aTotalExcl);
                    curHEADER.GRVTOTALINCL = (Sales_aTotalIncl);
                    Intent i = new Intent(curActivity, GRVHDiscActivity.class);
                    i.putExtra("HEADER", curHEADER);
                    i.putExtra("TXTP", curTxTp);
                    launchActivity.launch(i);
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex, "open the GRV discount"), Toast.LENGTH_LONG).show();
                }
            });

            btnAccount.setOnClickListener(view -> {
                try {
                    dialog.dismiss();
                    Intent iM = new Intent(curActivity, SelectCreditorActivity.class);
                    iM.putExtra("RECORD", curSUPPLIER);
                    launchActivity.launch(iM);
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex, "select that supplier account"), Toast.LENGTH_LONG).show();
                }
            });

            btnInvoice.setOnClickListener(view -> {
                try {
                    dialog.dismiss();
                    Intent iM = new Intent(curActivity, NewGRVActivity.class);
                    iM.putExtra("HEADER", curHEADER);
                    iM.putExtra("TXTP", curTxTp);
                    launchActivity.launch(iM);
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex, "open the GRV header"), Toast.LENGTH_LONG).show();
                }
            });

            btnVoid.setOnClickListener(view -> {
                try {
                    dialog.dismiss();
                    // This repeats the status test used for button visibility, so the delete is
                    // attempted only for status X, digit 0 or letter O. Any other status, or a
                    // null header, shows "Invalid GRV".
                    if (curHEADER != null && (curHEADER.GRVSTATUS.equalsIgnoreCase("X") || curHEADER.GRVSTATUS.equalsIgnoreCase("0") || curHEADER.GRVSTATUS.equalsIgnoreCase("O"))) {
                        // A DELETE trigger with status "0" is recorded only after the local delete
                        // succeeds. A failed delete records nothing.
                        if (DOCDB.deleteSTKGRVHEAD(curHEADER.CO, curHEADER.Branch, curHEADER.TXTP, curHEADER.GRVNO)) {
                            AppTrigger appTrigger = new AppTrigger();
                            appTrigger.CO = curHEADER.CO;
                            appTrigger.BRANCH = curHEADER.Branch;
                            appTrigger.TASK_ACTION = "DELETE";
                            appTrigger.TASK = "STKGRV";
                            appTrigger.TXTP = curHEADER.TXTP;
                            appTrigger.DOCNO = curHEADER.GRVNO;
                            appTrigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                            appTrigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                            appTrigger.REQ_USER = GENESIS.CURRENT_USERCODE;
                            appTrigger.STATUS = "0";
                            myDB.createAppTrigger(appTrigger);

                            SharedPreferences mSettings = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE);
                            SharedPreferences.Editor editor = mSettings.edit();
                            // apply() updates the in-memory preferences at once, so the session
                            // built below can already read the cleared GRV_NO and GRV_TXTP.
                            editor.putString("GRV_NO", "");
                            editor.putString("GRV_TXTP", "");
                            editor.apply();
                            session = new LOCAL_SESSION(curActivity); // refresh the local session
                            Intent result = new Intent();
                            result.putExtra("Status", "0");
                            result.putExtra("MSG", "");
                            setResult(RESULT_OK, result);
                            curActivity.finish();
                        } else {
                            dlg.ErrorDialog("Failed to delete GRV");
                        }
                    } else {
                        dlg.ErrorDialog("Invalid GRV");
                    }
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex, "delete that GRV"), Toast.LENGTH_LONG).show();
                }
            });

            btnAutoEnroll.setOnClickListener(view -> {
                try {
                    dialog.dismiss();
                    AutoEnrollmentAll(true);
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex, "start auto-enrollment"), Toast.LENGTH_LONG).show();
                }
            });

            // Only "E" and "I" get a price hint. Any other indicator is shown as VAT not used. A
            // null indicator throws and ends in the error dialog, so the menu is not shown.
            switch (curHEADER.TAXINDICATOR) {
                case "E":
                    lblValues += "<b>Prices should not have VAT</b>.<br/>";
                    break;
                case "I":
                    lblValues += "<b>Prices should be with VAT</b>.<br/>";
                    break;
                default:
                    lblValues += "<b>VAT is not used or calculated</b><br/>";
                    break;
            }

            lblText.setText(Utils.fromHtml(lblValues));
            lblText.setVisibility(View.VISIBLE);
            lblTitle.setText(Utils.fromHtml("<b>Menu</b>"));
            dialog.show();
        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Fills the quick-menu grid only on tablets. On other devices the grid is left untouched.
     */
    void RefreshMenuGrid() {
        try {
            if (Utils.isTablet(curActivity)) {
                final List<STKQuickScan> DOCMENU = STKDB.searchSTKQuickScan(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.DEFWH, "", 0, 0);
                GridQuickMenuAdapter gridAdapter = new GridQuickMenuAdapter(curActivity, DOCMENU);
                lstMenu.setAdapter(gridAdapter);
                lstMenu.setOnItemClickListener((adapterView, view, i, l) -> {
                    try {
                        final STKQuickScan item = gridAdapter.getItem(i);
                        if (item != null) {
                            // A menu-type entry without a stock code opens a sub-menu. Every other
                            // entry is looked up as a stock item.
                            if (item.ITEMTYPE.equalsIgnoreCase("M") && item.STOCKCODE.isEmpty()) {
                                openQuickMenu(item.MENUCODE);
                            } else {
                                dlg.StatusView(true, "Loading Stock Item...");
                                // Stock lookup runs on the io scheduler and tries the local table
                                // first. It asks the server only when the local result is null and
                                // the device has a network connection. An item found nowhere comes
                                // back as an empty STKMaster, and onNext ignores it because its
                                // STOCKCODE is empty. A null return here reaches onError, because
                                // fromCallable does not emit null.
                                Observable.fromCallable(() -> {
                                    STKMaster master = new STKMaster();
                                    try {
                                        dlg.publishStatus("Searching '" + item.STOCKCODE + "'...");
                                        master = STKDB.getSTKMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, PRICECODE, session.DEFWH, curHEADER.WH, item.STOCKCODE, item.LINKCODE);
                                        if (master == null) {
                                            if (Utils.isNetworkConnected(curActivity)) {
                                                master = serverSTKConnection.SearchStkMaster(STKDB, item.STOCKCODE, item.LINKCODE);
                                            }
                                            if (master == null) {
                                                return new STKMaster();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.fillInStackTrace();
                                    }
                                    return master;
                                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<STKMaster>() {

                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // The subscription is tracked in disposables so it can be
                                        // disposed with the rest.
                                        disposables.add(d);
                                    }

                                    @Override
                                    public void onNext(STKMaster master) {
                                        dlg.StatusView(false, "");
                                        if (master != null) {
                                            boolean canProcess = true;
                                            try {
                                                if (!master.STOCKCODE.isEmpty()) {
                                                    // All three checks run in turn, so one item can
                                                    // raise more than one error dialog. Any failed check
                                                    // clears the stock code and blocks the line.
                                                    if (master.STATUS.equalsIgnoreCase("H")) {
                                                        edtStockcode.setText("");
                                                        canProcess = false;
                                                        dlg.ErrorDialog("The Stock Item[" + master.DESCRIPTION1 + "] is on HOLD. Cannot be Sold!!");
                                                    }
                                                    if (master.STATUS.equalsIgnoreCase("X")) {
                                                        edtStockcode.setText("");
                                                        canProcess = false;
                                                        dlg.ErrorDialog("The Stock Item[" + master.DESCRIPTION1 + "] is ARCHIVED. Cannot be Sold!!");
                                                    }
                                                    // The reserved code applies only when branch
                                                    // parameter 101 is "Y" and parameter 107 equals this
                                                    // stock code.
                                                    if (Utils.Number_Map_String(GENESIS.BR_Param, 101).equalsIgnoreCase("Y") && Utils.Number_Map_String(GENESIS.BR_Param, 107).equalsIgnoreCase(master.STOCKCODE)) {
                                                        edtStockcode.setText("");
                                                        canProcess = false;
                                                        dlg.ErrorDialog("This Item Code is reserved for AIRTIME Sales ONLY");
                                                    }
                                                    if (canProcess) {
                                                        final STKGRVDETL d;
                                                        double selected_QTY = 0;
                                                        if (!master.SCALEITEM.equalsIgnoreCase("Y")) {
                                                            d = DOCDB.getSTKGRVDETL(curHEADER.CO, curHEADER.Branch, curHEADER.TXTP, curHEADER.GRVNO, master.STOCKCODE, master.LINKCODE);
                                                            if (d != null && d.recID > 0) {
                                                                selected_QTY = d.RECVQTY;
                                                            }
                                                        } else d = null;
                                                        // Non-scale items reuse the document's existing line
                                                        // for that code and link code. Scale items always
                                                        // get a fresh trolley line. GetTrolleyItem is
                                                        // reached only when d is null, and selected_QTY is
                                                        // set only when d is not null, so the quantity
                                                        // passed there is always 0.
                                                        STKGRVDETL i = d != null ? d : TILL_UTIL.GetTrolleyItem(myDB, master, Utils.Number_Map_String(GENESIS.CO_Param, 3), curHEADER.TAXINDICATOR, selected_QTY);

                                                        // Each tap adds one unit. An existing line holding 3
                                                        // becomes 4 before the editor opens.
                                                        i.RECVQTY += 1;

                                                        // An open item browser is closed first so the line
                                                        // editor is not shown behind it.
                                                        if (dialog_browser != null && dialog_browser.isShowing()) {
                                                            dialog_browser.dismiss();
                                                        }
                                                        EditItem(i, false);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                dlg.ErrorDialog(UserMessage.friendly(e));
                                            }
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
                            }
                        } else {
                            curActivity.dlg.ErrorDialog("Invalid Quick Menu");
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }
                });
                // The grid is shown only when the quick-scan search returned entries.
                ShowGridRecords(!DOCMENU.isEmpty());
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

}
