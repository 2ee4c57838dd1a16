package za.co.melsania.standalonetill;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SwitchCompat;
import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ServerSTKConnection;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.selects.SelectSupplierInvoiceActivity;
import za.co.melsania.standalonetill.views.stk.GRVTerminalActivity;
import za.co.melsania.standalonetill.views.stk.NewGRVActivity;
import za.co.melsania.standalonetill.views.ui.docs.DOCLinesActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

public class MainActivity extends GlobalActivity {
    private POSTillMaster curPOSTill;
    private SysUserGroup curUserGroup;
    /**
     * Used by the park request, which runs on the io scheduler.
     */
    final ServerSTKConnection SRV_STK = new ServerSTKConnection();

    /**
     * Opens the goods received options for a supplier and transaction type. Stock returns (STKRTD)
     * either save a return header or offer an allocated or unallocated choice. Other types show
     * the GRV menu. Errors raised while building the dialogs are shown as friendly messages.
     */
    protected void StartGRVOptions(CRDMaster crdmaster_ARG, SysTxTp systxtp_ARG) {
        try {
            GENESIS.ResetSupervisor();
            // Only STKRTD, compared without regard to case, takes the stock return path. Every
            // other transaction type gets the GRV menu.
            if (systxtp_ARG.TxTp.equalsIgnoreCase("STKRTD")) {
                // With system setting 938 set to "Y" the user chooses between Unallocated and
                // Allocated. Otherwise an unallocated return is saved and opened straight away.
                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 938).equalsIgnoreCase("Y")) {
                    // Only one dialog_query exists at a time. The listeners read the dialog_query
                    // field when clicked, not a local copy, so any later reassignment changes
                    // which dialog they dismiss. An open one is closed before the field is
                    // replaced.
                    if (dialog_query != null && dialog_query.isShowing()) {
                        dialog_query.dismiss();
                    }
                    dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                    dialog_query.setContentView(R.layout.dlg_profile_tasks);

                    TextView _lblTitle = (TextView) dialog_query.findViewById(R.id.title);
                    ImageButton _btnClose = (ImageButton) dialog_query.findViewById(R.id.btnClose);
                    _btnClose.setOnClickListener(btnCloseListener -> dialog_query.dismiss());

                    Button _btn1 = (Button) dialog_query.findViewById(R.id.btn1);
                    Button _btn2 = (Button) dialog_query.findViewById(R.id.btn2);
                    Button _btn3 = (Button) dialog_query.findViewById(R.id.btn3);
                    Button _btn4 = (Button) dialog_query.findViewById(R.id.btn4);

                    _btn2.setVisibility(View.VISIBLE);

                    // Allocated is always offered. Unallocated appears only when user till access
                    // flag 52 is "Y".
                    if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 52).equalsIgnoreCase("Y")) {
                        _btn1.setVisibility(View.VISIBLE);
                    } else {
                        _btn1.setVisibility(View.GONE);
                    }

                    _btn3.setVisibility(View.GONE);
                    _btn4.setVisibility(View.GONE);

                    _btn1.setText(Utils.fromHtml("Unallocated"));
                    _btn2.setText(Utils.fromHtml("Allocated"));

                    _btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.returns_64), null, null);
                    _btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.returns_64), null, null);

                    // These click handlers run after StartGRVOptions has returned, outside its
                    // try. An exception thrown inside them, such as isEmpty on a null field, is
                    // not caught by the catch at the end of the method.
                    _btn1.setOnClickListener(_btn1Listener -> {
                        STKGRVHEAD stkgrvhead = new STKGRVHEAD();
                        stkgrvhead.CO = crdmaster_ARG.CO;
                        stkgrvhead.Branch = crdmaster_ARG.Branch;
                        stkgrvhead.Account = crdmaster_ARG.Account;
                        stkgrvhead.Name = crdmaster_ARG.Name;
                        stkgrvhead.DOCTYPE = crdmaster_ARG.GRVDocType;
                        stkgrvhead.TXTP = systxtp_ARG.TxTp;
                        // Supplier values win. STK_Param 107 supplies the document type and
                        // STK_Param 13 the tax indicator only when the supplier's own field is
                        // empty.
                        if (stkgrvhead.DOCTYPE.isEmpty()) {
                            stkgrvhead.DOCTYPE = Utils.Number_Map_String(GENESIS.STK_Param, 107);
                        }
                        stkgrvhead.TAXINDICATOR = crdmaster_ARG.GRVVATInd;
                        if (stkgrvhead.TAXINDICATOR.isEmpty()) {
                            stkgrvhead.TAXINDICATOR = Utils.Number_Map_String(GENESIS.STK_Param, 13);
                        }
                        // Warehouse precedence is the session DEFWH, then STK_Param 104, then
                        // BR_Param 2. If all three are empty, WH keeps whatever value a new
                        // STKGRVHEAD starts with.
                        String _wh = session.DEFWH;
                        if (_wh.isEmpty()) {
                            _wh = Utils.Number_Map_String(GENESIS.STK_Param, 104);
                        }
                        if (_wh.isEmpty()) {
                            _wh = Utils.Number_Map_String(GENESIS.BR_Param, 2);
                        }
                        if (!_wh.isEmpty()) {
                            stkgrvhead.WH = _wh;
                        }
                        // The detail lookup uses the supplier's CO and Branch and the header's
                        // GRVNO as they stand at this point. CO and Branch are replaced with the
                        // current profile's values only further down, so moving that step above
                        // this call changes which details are read.
                        List<STKGRVDETL> stkgrvdetls = DOCDB.getSTKGRVDETLs(stkgrvhead.CO, stkgrvhead.Branch, stkgrvhead.TXTP, stkgrvhead.GRVNO);
                        // Create stamps are written only when CREATEDATE is empty, so a header
                        // that already carries one keeps its original user, device and time.
                        if (stkgrvhead.CREATEDATE.isEmpty()) {
                            stkgrvhead.CREATEDATE = GENESIS.dateFormat.format(new Date());
                            stkgrvhead.CREATETIME = GENESIS.timeFormat.format(new Date());
                            stkgrvhead.CREATEUSER = session.USERCODE;
                            stkgrvhead.CREATEMACID = GENESIS.DEVICE_ID;
                        }
                        // Chained assignment: DUEDATE and INVDATE both take the value DOCDATE
                        // holds at this point.
                        stkgrvhead.DUEDATE = stkgrvhead.INVDATE = stkgrvhead.DOCDATE;

                        // GRVDATE, status "O" and TXTP are set only when no GRV date is present
                        // yet.
                        if (stkgrvhead.GRVDATE.isEmpty()) {
                            stkgrvhead.GRVDATE = GENESIS.dateFormat.format(new Date());
                            stkgrvhead.GRVSTATUS = "O";
                            stkgrvhead.TXTP = systxtp_ARG.TxTp;
                        }
                        // The saved header always carries the current profile's CO and Branch,
                        // whatever the supplier record holds.
                        stkgrvhead.CO = GENESIS.CurrentProfile.CO;
                        stkgrvhead.Branch = GENESIS.CurrentProfile.BRANCH;
                        // SaveGRV receives the till number from TILL_PROFILE and the session's
                        // TILLNO converted to an int. Only a result whose index 0 reads "0" counts
                        // as success. Any other code leaves the user with no message from this
                        // branch.
                        SparseArray<String> sparseArrayOut = documentUtil.SaveGRV(myDB, DOCDB, STKDB, ACCDB, crdmaster_ARG, GENESIS.TILL_PROFILE.TillNo, stkgrvhead, stkgrvdetls, session.USERCODE, Utils.String2Int(session.TILLNO));
                        if (Utils.Number_Map_String(sparseArrayOut, 0).equalsIgnoreCase("0")) {
                            // Preferences file named after app_name, mode 0 (MODE_PRIVATE).
                            // apply() writes asynchronously. The GRV number, transaction type and
                            // PROCESS_TYPE "GRV" are stored before GRVTerminalActivity is
                            // launched.
                            SharedPreferences settings = curActivity.getSharedPreferences(curActivity.getString(R.string.app_name), 0);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("GRV_NO", stkgrvhead.GRVNO);
                            editor.putString("GRV_TXTP", stkgrvhead.TXTP);
                            editor.putString("PROCESS_TYPE", "GRV");
                            editor.apply();

                            Intent gGRVTerminal = new Intent(curActivity, GRVTerminalActivity.class);
                            gGRVTerminal.putExtra("POSTILL", curPOSTill);
                            gGRVTerminal.putExtra("USERGROUP", curUserGroup);
                            gGRVTerminal.putExtra("UNALLOCATE", true);
                            gGRVTerminal.putExtra("USERGROUP", curUserGroup);
                            gGRVTerminal.putExtra("TXTP", systxtp_ARG);
                            launchActivity.launch(gGRVTerminal);
                        }
                        // The status view and the choice dialog close whether or not the save
                        // succeeded.
                        dlg.StatusFullView(false, "");
                        dialog_query.dismiss();
                    });
                    // Allocated saves nothing here. It hands the supplier to the terminal with
                    // UNALLOCATE false.
                    _btn2.setOnClickListener(_btn2Listener -> {
                        Intent gGRVTerminal = new Intent(curActivity, GRVTerminalActivity.class);

                        gGRVTerminal.putExtra("POSTILL", curPOSTill);
                        gGRVTerminal.putExtra("USERGROUP", curUserGroup);
                        gGRVTerminal.putExtra("TXTP", systxtp_ARG);
                        gGRVTerminal.putExtra("SUPPLIER", crdmaster_ARG);
                        gGRVTerminal.putExtra("UNALLOCATE", false);

                        launchActivity.launch(gGRVTerminal);
                        dlg.StatusFullView(false, "");
                        dialog_query.dismiss();
                    });

                    _lblTitle.setText(Utils.fromHtml("<b>" + getString(R.string.stock_return) + "</b>"));

                    dialog_query.show();
                    dlg.StatusFullView(false, "");
                } else {
                    // This is the same save-and-open sequence as the Unallocated button, but it
                    // runs at once with no choice dialog and without the user access flag 52
                    // check. Keep both copies in step when either one changes.
                    STKGRVHEAD stkgrvhead = new STKGRVHEAD();
                    stkgrvhead.CO = crdmaster_ARG.CO;
                    stkgrvhead.Branch = crdmaster_ARG.Branch;
                    stkgrvhead.Account = crdmaster_ARG.Account;
                    stkgrvhead.Name = crdmaster_ARG.Name;
                    stkgrvhead.DOCTYPE = crdmaster_ARG.GRVDocType;
                    stkgrvhead.TXTP = systxtp_ARG.TxTp;
                    if (stkgrvhead.DOCTYPE.isEmpty()) {
                        stkgrvhead.DOCTYPE = Utils.Number_Map_String(GENESIS.STK_Param, 107);
                    }
                    stkgrvhead.TAXINDICATOR = crdmaster_ARG.GRVVATInd;
                    if (stkgrvhead.TAXINDICATOR.isEmpty()) {
                        stkgrvhead.TAXINDICATOR = Utils.Number_Map_String(GENESIS.STK_Param, 13);
                    }
                    String _wh = session.DEFWH;
                    if (_wh.isEmpty()) {
                        _wh = Utils.Number_Map_String(GENESIS.STK_Param, 104);
                    }
                    if (_wh.isEmpty()) {
                        _wh = Utils.Number_Map_String(GENESIS.BR_Param, 2);
                    }
                    if (!_wh.isEmpty()) {
                        stkgrvhead.WH = _wh;
                    }
                    List<STKGRVDETL> stkgrvdetls = DOCDB.getSTKGRVDETLs(stkgrvhead.CO, stkgrvhead.Branch, stkgrvhead.TXTP, stkgrvhead.GRVNO);
                    if (stkgrvhead.CREATEDATE.isEmpty()) {
                        stkgrvhead.CREATEDATE = GENESIS.dateFormat.format(new Date());
                        stkgrvhead.CREATETIME = GENESIS.timeFormat.format(new Date());
                        stkgrvhead.CREATEUSER = session.USERCODE;
                        stkgrvhead.CREATEMACID = GENESIS.DEVICE_ID;
                    }
                    stkgrvhead.DUEDATE = stkgrvhead.INVDATE = stkgrvhead.DOCDATE;
                    if (stkgrvhead.GRVDATE.isEmpty()) {
                        stkgrvhead.GRVDATE = GENESIS.dateFormat.format(new Date());
                        stkgrvhead.GRVSTATUS = "O";
                        stkgrvhead.TXTP = systxtp_ARG.TxTp;
                    }
                    stkgrvhead.CO = GENESIS.CurrentProfile.CO;
                    stkgrvhead.Branch = GENESIS.CurrentProfile.BRANCH;
                    SparseArray<String> sparseArrayOut = documentUtil.SaveGRV(myDB, DOCDB, STKDB, ACCDB, crdmaster_ARG, GENESIS.TILL_PROFILE.TillNo, stkgrvhead, stkgrvdetls, session.USERCODE, Utils.String2Int(session.TILLNO));
                    if (Utils.Number_Map_String(sparseArrayOut, 0).equalsIgnoreCase("0")) {
                        SharedPreferences settings = curActivity.getSharedPreferences(curActivity.getString(R.string.app_name), 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("GRV_NO", stkgrvhead.GRVNO);
                        editor.putString("GRV_TXTP", stkgrvhead.TXTP);
                        editor.putString("PROCESS_TYPE", "GRV");
                        editor.apply();

                        Intent gGRVTerminal = new Intent(curActivity, GRVTerminalActivity.class);
                        gGRVTerminal.putExtra("POSTILL", curPOSTill);
                        gGRVTerminal.putExtra("USERGROUP", curUserGroup);
                        gGRVTerminal.putExtra("UNALLOCATE", true);
                        gGRVTerminal.putExtra("USERGROUP", curUserGroup);
                        gGRVTerminal.putExtra("TXTP", systxtp_ARG);
                        launchActivity.launch(gGRVTerminal);
                    }
                    // The status view is hidden whether or not the save succeeded.
                    dlg.StatusFullView(false, "");
                }
            } else {
                // The GRV menu for every type other than STKRTD uses the genesissystems library
                // layout and ids. Buttons 2 and 3 get their visibility at the end, depending on
                // the supplier's API settings.
                if (dialog_query != null && dialog_query.isShowing()) {
                    dialog_query.dismiss();
                }
                dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog_query.setContentView(za.co.melsania.genesissystems.R.layout.dlg_profile_tasks);

                TextView _lblTitle = (TextView) dialog_query.findViewById(za.co.melsania.genesissystems.R.id.title);
                ImageButton _btnClose = (ImageButton) dialog_query.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
                _btnClose.setOnClickListener(btnCloseListener -> dialog_query.dismiss());

                Button _btn1 = (Button) dialog_query.findViewById(za.co.melsania.genesissystems.R.id.btn1);
                Button _btn2 = (Button) dialog_query.findViewById(za.co.melsania.genesissystems.R.id.btn2);
                Button _btn3 = (Button) dialog_query.findViewById(za.co.melsania.genesissystems.R.id.btn3);
                Button _btn4 = (Button) dialog_query.findViewById(za.co.melsania.genesissystems.R.id.btn4);
                Button _btn5 = (Button) dialog_query.findViewById(za.co.melsania.genesissystems.R.id.btn5);

                // Buttons 4 and 5 are unused in this menu and stay hidden with empty text.
                _btn1.setVisibility(View.VISIBLE);
                _btn4.setVisibility(View.GONE);
                _btn5.setVisibility(View.GONE);

                _btn1.setText(Utils.fromHtml("Manual GRV"));
                _btn2.setText(Utils.fromHtml("Park Invoiced GRV"));
                _btn3.setText(Utils.fromHtml("Supplier Invoices"));
                _btn4.setText(Utils.fromHtml(""));
                _btn5.setText(Utils.fromHtml(""));

                _btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.open_link_50), null, null);
                _btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.open_link_50), null, null);
                _btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.open_link_50), null, null);

                // The manual header is filled the same way as the return paths but is not saved.
                // It has no details, no create stamps and no dates, and it keeps the supplier's CO
                // and Branch. NewGRVActivity receives it with VALIDATE_LINES false.
                _btn1.setOnClickListener(_btn1Listener -> {
                    dialog_query.dismiss();

                    STKGRVHEAD stkgrvhead = new STKGRVHEAD();
                    stkgrvhead.CO = crdmaster_ARG.CO;
                    stkgrvhead.Branch = crdmaster_ARG.Branch;
                    stkgrvhead.Account = crdmaster_ARG.Account;
                    stkgrvhead.Name = crdmaster_ARG.Name;
                    stkgrvhead.DOCTYPE = crdmaster_ARG.GRVDocType;
                    stkgrvhead.TXTP = systxtp_ARG.TxTp;
                    if (stkgrvhead.DOCTYPE.isEmpty()) {
                        stkgrvhead.DOCTYPE = Utils.Number_Map_String(GENESIS.STK_Param, 107);
                    }
                    stkgrvhead.TAXINDICATOR = crdmaster_ARG.GRVVATInd;
                    if (stkgrvhead.TAXINDICATOR.isEmpty()) {
                        stkgrvhead.TAXINDICATOR = Utils.Number_Map_String(GENESIS.STK_Param, 13);
                    }
                    String _wh = session.DEFWH;
                    if (_wh.isEmpty()) {
                        _wh = Utils.Number_Map_String(GENESIS.STK_Param, 104);
                    }
                    if (_wh.isEmpty()) {
                        _wh = Utils.Number_Map_String(GENESIS.BR_Param, 2);
                    }
                    if (!_wh.isEmpty()) {
                        stkgrvhead.WH = _wh;
                    }

                    Intent gNewGRV = new Intent(curActivity, NewGRVActivity.class);

                    gNewGRV.putExtra("HEADER", stkgrvhead);
                    gNewGRV.putExtra("VALIDATE_LINES", false);

                    launchActivity.launch(gNewGRV);
                });
                // Park Invoiced GRV opens a form prefilled from the supplier's API settings. The
                // account, client, shop code, CO and branch can all be edited before submitting.
                _btn2.setOnClickListener(_btn2Listener -> {
                    try {
                        GenesisDialog dialog_new = new GenesisDialog(curActivity, Gravity.CENTER);
                        dialog_new.setContentView(R.layout.dialog_park_invoiced_grv);

                        TextView _lblTitleInv = (TextView) dialog_new.findViewById(R.id.title);

                        TextInputEditText _txtAccount = (TextInputEditText) dialog_new.findViewById(R.id.txtAccount);
                        TextInputEditText _txtGenesisClient = (TextInputEditText) dialog_new.findViewById(R.id.txtGenesisClient);
                        TextInputEditText _txtGenesisShopCode = (TextInputEditText) dialog_new.findViewById(R.id.txtGenesisShopCode);
                        TextInputEditText _txtGenesisCO = (TextInputEditText) dialog_new.findViewById(R.id.txtGenesisCO);
                        TextInputEditText _txtGenesisBranch = (TextInputEditText) dialog_new.findViewById(R.id.txtGenesisBranch);
                        TextInputEditText _txtInvoiceNum = (TextInputEditText) dialog_new.findViewById(R.id.txtInvoiceNum);
                        SwitchCompat _swtEnroll = (SwitchCompat) dialog_new.findViewById(R.id.swtEnroll);
                        SwitchCompat _swtBackground = (SwitchCompat) dialog_new.findViewById(R.id.swtBackground);

                        if (crdmaster_ARG == null) {
                            return;
                        }
                        // Without an API client or a shop code the form is not shown and only an
                        // error appears.
                        if (crdmaster_ARG.GENESIS_API_CLIENT.isEmpty() && crdmaster_ARG.GENESIS_API_SHOPCODE.isEmpty()) {
                            curActivity.dlg.ErrorDialog("Missing Genesis API Settings On Supplier");
                        } else {
                            _txtAccount.setText(crdmaster_ARG.Account);
                            _txtGenesisClient.setText(crdmaster_ARG.GENESIS_API_CLIENT);
                            _txtGenesisShopCode.setText(crdmaster_ARG.GENESIS_API_SHOPCODE);
                            _txtGenesisCO.setText(crdmaster_ARG.GENESIS_API_CO);
                            _txtGenesisBranch.setText(crdmaster_ARG.GENESIS_API_BRANCH);

                            _lblTitleInv.setText(Utils.fromHtml("Park GRV From <strong>" + crdmaster_ARG.Name + "</strong>"));

                            ImageButton _btnCloseInv = (ImageButton) dialog_new.findViewById(R.id.btnClose);
                            _btnCloseInv.setOnClickListener(_btnCloseInvListener -> dialog_new.dismiss());
                            Button btnSubmit = (Button) dialog_new.findViewById(R.id.button);
                            btnSubmit.setOnClickListener(_btnSubmitInvListener -> {

                                try {
                                    // requireNonNull throws if a field returns null text. The
                                    // catch below turns that into a friendly error dialog.
                                    final String _account = Objects.requireNonNull(_txtAccount.getText()).toString();
                                    final String _client = Objects.requireNonNull(_txtGenesisClient.getText()).toString();
                                    final String _shopCode = Objects.requireNonNull(_txtGenesisShopCode.getText()).toString();
                                    final String _co = Objects.requireNonNull(_txtGenesisCO.getText()).toString();
                                    final String _branch = Objects.requireNonNull(_txtGenesisBranch.getText()).toString();
                                    final String _invoiceNum = Objects.requireNonNull(_txtInvoiceNum.getText()).toString();
                                    final String _enroll = (_swtEnroll.isChecked() ? "Y" : "N");
                                    final String _background = (_swtBackground.isChecked() ? "Y" : "N");

                                    // Fields are validated one at a time in the order account,
                                    // client or shop code, CO, branch, invoice. Only the first
                                    // failing field gets an error. Client and shop code pass if
                                    // either one is filled.
                                    _txtAccount.setError(null);
                                    if (_account.isEmpty()) {
                                        _txtAccount.setError("Please enter Supplier's Account Number");
                                    } else {
                                        _txtGenesisClient.setError(null);
                                        if (_client.isEmpty() && _shopCode.isEmpty()) {
                                            _txtGenesisClient.setError("Please enter Supplier's Client Number Or Shop Code");
                                        } else {
                                            _txtGenesisCO.setError(null);
                                            if (_co.isEmpty()) {
                                                _txtGenesisCO.setError("Please enter Supplier's Company Code");
                                            } else {
                                                _txtGenesisBranch.setError(null);
                                                if (_branch.isEmpty()) {
                                                    _txtGenesisBranch.setError("Please enter Supplier's Branch Code");
                                                } else {
                                                    _txtInvoiceNum.setError(null);
                                                    if (_invoiceNum.isEmpty()) {
                                                        _txtInvoiceNum.setError("Please enter Invoice Number");
                                                    } else {
                                                        // The duplicate check looks for an STKGRV under the
                                                        // current profile's CO and Branch, the supplier's
                                                        // stored Account and the typed invoice number. The
                                                        // typed account does not take part. A hit with a
                                                        // non-empty GRVNO asks to view the existing document
                                                        // instead of parking a second one.
                                                        STKGRVHEAD stkgrvhead_DOC = DOCDB.getSTKGRVHEAD_DOC(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STKGRV", crdmaster_ARG.Account, _invoiceNum);
                                                        if (stkgrvhead_DOC == null || stkgrvhead_DOC.GRVNO == null || stkgrvhead_DOC.GRVNO.isEmpty()) {
                                                            curActivity.dlg.StatusFullView(true, "Park <b>GRV</b> From Invoice <b>" + _invoiceNum + "</b>..");
                                                            // The park call runs on the io scheduler and its
                                                            // result is delivered on the main thread. The
                                                            // Disposable goes into disposables, so the
                                                            // subscription is held with the activity's others.
                                                            Observable.fromCallable(() -> {
                                                                SparseArray<String> result = new SparseArray<>();

                                                                try {
                                                                    // Without a CurrentProfile no server call is made.
                                                                    // That case and any thrown exception both come back
                                                                    // as code E-0006 with a message, so they reach
                                                                    // onNext rather than onError.
                                                                    if (GENESIS.CurrentProfile != null) {
                                                                        result = SRV_STK.ParkInvoicedGRV_GENESIS(DOCDB, _client, _shopCode, _co, _branch, _account, _invoiceNum, _background, _enroll);
                                                                    } else {
                                                                        result.put(0, "E-0006");
                                                                        result.put(1, "Sorry, App is Not Registered!");
                                                                    }
                                                                    return result;
                                                                } catch (Exception ex) {
                                                                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                                                                    result.put(0, "E-0006");
                                                                    result.put(1, UserMessage.friendly(ex));
                                                                    result.put(2, "");
                                                                }
                                                                return result;
                                                            }).subscribeOn(Schedulers.io())
                                                              .observeOn(AndroidSchedulers.mainThread())
                                                              .subscribe(new Observer<SparseArray<String>>() {
                                                                @Override
                                                                public void onSubscribe(Disposable d) {
                                                                    disposables.add(d);
                                                                }

                                                                @Override
                                                                public void onNext(SparseArray<String> arrayResult) {
                                                                    try {
                                                                        curActivity.dlg.StatusFullView(false, "");
                                                                        String resultCode = Utils.Number_Map_String(arrayResult, 0);
                                                                        String resultMessage = Utils.Number_Map_String(arrayResult, 1);
                                                                        String resultDOCNum = Utils.Number_Map_String(arrayResult, 2);

                                                                        // An empty code is treated as a failure, and so is
                                                                        // any code other than "0". On "0", a returned
                                                                        // document number opens that GRV under the caller's
                                                                        // TxTp, and no number only shows a success message.
                                                                        // Both dialogs close only on success, so after an
                                                                        // error the form stays open for another attempt.
                                                                        if (resultCode.isEmpty()) {
                                                                            curActivity.dlg.ErrorDialog(resultMessage);
                                                                        } else {
                                                                            if (resultCode.equalsIgnoreCase("0")) {
                                                                                if (resultDOCNum.isEmpty()) {
                                                                                    curActivity.dlg.SuccessDialog(resultMessage);
                                                                                } else {
                                                                                    ViewGRV(systxtp_ARG.TxTp, resultDOCNum);
                                                                                }
                                                                                dialog_new.dismiss();
                                                                                dialog_query.dismiss();
                                                                            } else {
                                                                                curActivity.dlg.ErrorDialog(resultMessage);
                                                                            }
                                                                        }
                                                                    } catch (Exception ex) {
                                                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                                                    }
                                                                }

                                                                @Override
                                                                public void onError(Throwable e) {
                                                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                                                }

                                                                @Override
                                                                public void onComplete() {
                                                                }
                                                            });
                                                        } else {
                                                            // Replacing dialog_query here also drops the menu
                                                            // dialog reference. That is why the showing one is
                                                            // dismissed first. The Yes handler closes this query
                                                            // even when launching DOCLinesActivity fails.
                                                            if (dialog_query != null && dialog_query.isShowing()) {
                                                                dialog_query.dismiss();
                                                            }
                                                            dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                                                            dialog_query.setContentView(R.layout.dialog_query);

                                                            TextView _lblTitle_Query = (TextView) dialog_query.findViewById(R.id.title);
                                                            TextView _lblMessage = (TextView) dialog_query.findViewById(R.id.message);
                                                            ImageButton _btnClose_Query = (ImageButton) dialog_query.findViewById(R.id.btnClose);
                                                            _btnClose_Query.setOnClickListener(_btnCloseListener -> dialog_query.dismiss());

                                                            Button _btnYes = (Button) dialog_query.findViewById(R.id.btnYes);
                                                            Button _btnNo = (Button) dialog_query.findViewById(R.id.btnNo);
                                                            _btnNo.setOnClickListener(_btnNoListener -> dialog_query.dismiss());

                                                            _btnYes.setOnClickListener(_btnYesListener -> {
                                                                try {
                                                                    Intent curView = new Intent(curActivity, DOCLinesActivity.class);

                                                                    curView.putExtra("STKGRVHEAD", stkgrvhead_DOC);
                                                                    launchActivity.launch(curView);
                                                                } catch (Exception ex) {
                                                                    Toast.makeText(curActivity, UserMessage.friendly(ex, "close this screen"), Toast.LENGTH_LONG).show();
                                                                }
                                                                dialog_query.dismiss();
                                                            });

                                                            _btnNo.setText(getString(R.string.no));
                                                            _btnYes.setText(getString(R.string.yes));

                                                            _lblTitle_Query.setText(Utils.fromHtml("Existing Document"));
                                                            _lblMessage.setText(Utils.fromHtml("<h2><font color='#ff0000'>GRV WITH INVOICE ALREADY EXISTS</font></h2><br/><br/>Do you want to view it:"));
                                                            dialog_query.show();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            });
                            // Each field opens the full keyboard on tap. A result code of "0"
                            // writes the entered value, and anything else shows the returned
                            // message.
                            _txtAccount.setOnClickListener(_txtAccountListener -> {
                                try {
                                    Utils.OpenFullKeyboard(curActivity, _txtAccount, true, new ActionListenerCallback() {
                                        @Override
                                        public void onActionComplete(SparseArray<String> actionResult) {
                                            String resultCode = Utils.Number_Map_String(actionResult, 0);
                                            String resultMessage = Utils.Number_Map_String(actionResult, 1);
                                            String resultValue = Utils.Number_Map_String(actionResult, 2);

                                            if (resultCode.equalsIgnoreCase("0")) {
                                                _txtAccount.setText(resultValue);
                                            } else {
                                                curActivity.dlg.ErrorDialog(resultMessage);
                                            }
                                        }

                                        @Override
                                        public void onActionError(Throwable e) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    });
                                } catch (Exception ex) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            });
                            _txtGenesisClient.setOnClickListener(_txtGenesisClientListener -> {
                                try {
                                    Utils.OpenFullKeyboard(curActivity, _txtGenesisClient, true, new ActionListenerCallback() {
                                        @Override
                                        public void onActionComplete(SparseArray<String> actionResult) {
                                            String resultCode = Utils.Number_Map_String(actionResult, 0);
                                            String resultMessage = Utils.Number_Map_String(actionResult, 1);
                                            String resultValue = Utils.Number_Map_String(actionResult, 2);

                                            if (resultCode.equalsIgnoreCase("0")) {
                                                _txtGenesisClient.setText(resultValue);
                                            } else {
                                                curActivity.dlg.ErrorDialog(resultMessage);
                                            }
                                        }

                                        @Override
                                        public void onActionError(Throwable e) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    });
                                } catch (Exception ex) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            });
                            _txtGenesisShopCode.setOnClickListener(_txtGenesisShopCodeListener -> {
                                try {
                                    Utils.OpenFullKeyboard(curActivity, _txtGenesisShopCode, true, new ActionListenerCallback() {
                                        @Override
                                        public void onActionComplete(SparseArray<String> actionResult) {
                                            String resultCode = Utils.Number_Map_String(actionResult, 0);
                                            String resultMessage = Utils.Number_Map_String(actionResult, 1);
                                            String resultValue = Utils.Number_Map_String(actionResult, 2);

                                            if (resultCode.equalsIgnoreCase("0")) {
                                                _txtGenesisShopCode.setText(resultValue);
                                            } else {
                                                curActivity.dlg.ErrorDialog(resultMessage);
                                            }
                                        }

                                        @Override
                                        public void onActionError(Throwable e) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    });
                                } catch (Exception ex) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            });
                            _txtGenesisCO.setOnClickListener(_txtGenesisCOListener -> {
                                try {
                                    Utils.OpenFullKeyboard(curActivity, _txtGenesisCO, true, new ActionListenerCallback() {
                                        @Override
                                        public void onActionComplete(SparseArray<String> actionResult) {
                                            String resultCode = Utils.Number_Map_String(actionResult, 0);
                                            String resultMessage = Utils.Number_Map_String(actionResult, 1);
                                            String resultValue = Utils.Number_Map_String(actionResult, 2);

                                            if (resultCode.equalsIgnoreCase("0")) {
                                                _txtGenesisCO.setText(resultValue);
                                            } else {
                                                curActivity.dlg.ErrorDialog(resultMessage);
                                            }
                                        }

                                        @Override
                                        public void onActionError(Throwable e) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    });
                                } catch (Exception ex) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            });
                            _txtGenesisBranch.setOnClickListener(_txtGenesisBranchListener -> {
                                try {
                                    Utils.OpenFullKeyboard(curActivity, _txtGenesisBranch, true, new ActionListenerCallback() {
                                        @Override
                                        public void onActionComplete(SparseArray<String> actionResult) {
                                            String resultCode = Utils.Number_Map_String(actionResult, 0);
                                            String resultMessage = Utils.Number_Map_String(actionResult, 1);
                                            String resultValue = Utils.Number_Map_String(actionResult, 2);

                                            if (resultCode.equalsIgnoreCase("0")) {
                                                _txtGenesisBranch.setText(resultValue);
                                            } else {
                                                curActivity.dlg.ErrorDialog(resultMessage);
                                            }
                                        }

                                        @Override
                                        public void onActionError(Throwable e) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    });
                                } catch (Exception ex) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            });
                            _txtInvoiceNum.setOnClickListener(_txtInvoiceNumListener -> {
                                try {
                                    Utils.OpenFullKeyboard(curActivity, _txtInvoiceNum, true, new ActionListenerCallback() {
                                        @Override
                                        public void onActionComplete(SparseArray<String> actionResult) {
                                            String resultCode = Utils.Number_Map_String(actionResult, 0);
                                            String resultMessage = Utils.Number_Map_String(actionResult, 1);
                                            String resultValue = Utils.Number_Map_String(actionResult, 2);

                                            // The invoice number is meant to be entered last. A
                                            // successful entry presses Submit immediately, which
                                            // runs the full validation and duplicate check.
                                            if (resultCode.equalsIgnoreCase("0")) {
                                                _txtInvoiceNum.setText(resultValue);
                                                btnSubmit.performClick();
                                            } else {
                                                curActivity.dlg.ErrorDialog(resultMessage);
                                            }
                                        }

                                        @Override
                                        public void onActionError(Throwable e) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    });
                                } catch (Exception ex) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            });

                            dialog_new.show();
                        }
                    } catch (Exception ex) {
                        // Failures while building the park form are only logged. The user sees no
                        // message.
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                    }
                });
                // Supplier Invoices passes the supplier and DOC_TYPE "PARK_GRV" to the selection
                // screen.
                _btn3.setOnClickListener(_btn3Listener -> {
                    dialog_query.dismiss();

                    Intent gSelectSupplierInvoice = new Intent(curActivity, SelectSupplierInvoiceActivity.class);

                    gSelectSupplierInvoice.putExtra("SUPPLIER", crdmaster_ARG);
                    gSelectSupplierInvoice.putExtra("DOC_TYPE", "PARK_GRV");
                    launchActivity.launch(gSelectSupplierInvoice);
                });

                // A supplier with neither an API client nor a shop code never sees the menu.
                // Button 1 is clicked in code instead, which dismisses the unshown dialog and goes
                // straight to a manual GRV. Park is offered only when API settings exist. Supplier
                // Invoices also needs a non-empty SUPPACC.
                if (crdmaster_ARG.GENESIS_API_CLIENT.isEmpty() && crdmaster_ARG.GENESIS_API_SHOPCODE.isEmpty()) {
                    _btn2.setVisibility(View.GONE);
                    _btn3.setVisibility(View.GONE);
                    _btn1.performClick();
                } else {
                    _btn2.setVisibility(View.VISIBLE);
                    if (!crdmaster_ARG.SUPPACC.isEmpty()) {
                        _btn3.setVisibility(View.VISIBLE);
                    } else {
                        _btn3.setVisibility(View.GONE);
                    }
                    _lblTitle.setText(Utils.fromHtml("<b>Menu</b>"));
                    dialog_query.show();
                }
            }
        } catch (Exception e) {
            // This catch covers only the setup above. Click handlers run later and handle their
            // own exceptions, where they have any handling at all.
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }
}
