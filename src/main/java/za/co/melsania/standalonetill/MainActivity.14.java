package za.co.melsania.standalonetill;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.ComboItem;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.TerminalActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;
import za.co.melsania.standalonetill.views.widgets.RecyclerMainEventsAdapter;

/**
 * Activity holding the current user, group, branch, till and debtor, and the flow that starts or
 * resumes orders and quotations.
 */
public class MainActivity extends GlobalActivity{

    private SysUser curUser;
    private SysUserGroup curUserGroup;
    private SysBranch curBranch;
    private POSTillMaster curPOSTill;
    /**
     * Set when a document is opened from the list and passed on as the ACCOUNT extra.
     */
    private DEBMaster curDebtor;

    /**
     * Starts or resumes sales work on the till. The checks run in a fixed order: user profile,
     * till and cash-up number, then access right 21. When ignore_check is true, an open document
     * is resumed without the "continue or new" prompt. The dialog buttons and the supervisor
     * callback call this method again.
     */
    void StartOrder(boolean ignore_check){
        try{
            if(CheckUserProfile()){
                return;
            }

            // The till must be present before its cash-up number is read just below.
            if(curPOSTill == null) {
                curActivity.dlg.StatusFullView(false, "");
                dlg.ErrorDialog(getString(R.string.invalid_cashup_session));
                return;
            }
            // A cash-up number of zero or less blocks orders. Only the ADM, GENSUP, OWNER and ROOT
            // groups, matched ignoring case, are offered to open the till. Every other group gets
            // the till session error.
            if(curPOSTill.CASHUPNO <= 0) {
                curActivity.dlg.StatusFullView(false, "");
                if(!session.USERGROUP.equalsIgnoreCase("ADM") &&
                        !session.USERGROUP.equalsIgnoreCase("GENSUP") &&
                        !session.USERGROUP.equalsIgnoreCase("OWNER")  &&
                        !session.USERGROUP.equalsIgnoreCase("ROOT")) {
                    String _SessionErr = TILL_UTIL.getTillSessionError();
                    dlg.ErrorDialog(_SessionErr);
                    return;
                }
                // managers may open the till right away to get a cash-up number
                if(dialog_query != null)
                    if(dialog_query.isShowing()) dialog_query.dismiss();
                dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog_query.setContentView(R.layout.dialog_query);
                TextView txtDlgTitle = (TextView) dialog_query.findViewById(R.id.title);
                TextView txtDlgMsg = (TextView) dialog_query.findViewById(R.id.message);
                ImageButton btnCancel = (ImageButton)
                        dialog_query.findViewById(R.id.btnClose);
                btnCancel.setOnClickListener(view-> dialog_query.dismiss());
                Button _btnYes = (Button)dialog_query.findViewById(R.id.btnYes);
                Button _btnNo  = (Button)dialog_query.findViewById(R.id.btnNo);
                _btnNo.setOnClickListener(view -> dialog_query.dismiss());
                // Opening the till goes to PromptAutoCashup. StartOrder is not called again from
                // here.
                _btnYes.setOnClickListener(view -> {
                    dialog_query.dismiss();
                    PromptAutoCashup();
                });
                _btnNo.setText("[No]");
                _btnYes.setText("[Open Till]");
                txtDlgTitle.setText(Utils.fromHtml("Open Till"));
                txtDlgMsg.setText(Utils.fromHtml("You Don't Have <b>Cash-up Number</b>." +
                        "<br/><br/>You need to open till[<b>"+curPOSTill.TILLNO+"</b>] " +
                        "to generate new <b>Cash-Up Number</b>.<br/><br/>" +
                        "Do you want to open the till now?"));
                dialog_query.show();
                return;
            }

            // Right 21 controls sales orders. "Y" for the user or the supervisor allows it
            // directly. A user "S" leads to the supervisor sign-in below, and anything else gives
            // the access error.
            if(Utils.Number_Map_String(GENESIS.USER_TIL_Access,21).equalsIgnoreCase("Y") ||
                    Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access,21).equalsIgnoreCase("Y")) {
                // With no current document, leftover state is cleared first: the document is
                // reset, the till is voided for POSCSH and POSASL, and all three trolley tables
                // are emptied. The session fields are not reloaded here, so the check below still
                // sees an empty document number and opens the list.
                if(session.CURRENT_DOCNO.isEmpty()){
                    ResetCurrentDoc();
                    if(session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") ||
                            session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                        GENESIS.UpdateTillVoid(myDB,curPOSTill);

                    sDB.clearTrolley();
                    sDB.clearTrolleySub();
                    sDB.clearTrolleyImports();
                }else if(!ignore_check){
                    if(dialog_query != null)
                        if(dialog_query.isShowing()) dialog_query.dismiss();
                    dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                    dialog_query.setContentView(R.layout.dialog_query);
                    TextView txtDlgTitle = (TextView) dialog_query.findViewById(R.id.title);
                    TextView txtDlgMsg = (TextView) dialog_query.findViewById(R.id.message);
                    ImageButton btnCancel = (ImageButton)
                            dialog_query.findViewById(R.id.btnClose);
                    btnCancel.setOnClickListener(view-> dialog_query.dismiss());
                    Button _btnYes = (Button)dialog_query.findViewById(R.id.btnYes);
                    Button _btnNo = (Button)dialog_query.findViewById(R.id.btnNo);
                    _btnNo.setOnClickListener(view -> {
                        dialog_query.dismiss();
                        ResetCurrentDoc();
                        if(session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") ||
                                session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                            GENESIS.UpdateTillVoid(myDB,curPOSTill);
                        // The session is rebuilt after the reset so the recursive StartOrder(true)
                        // reads the stored document state again, not the fields loaded before the
                        // reset.
                        session = new LOCAL_SESSION(curActivity);
                        StartOrder(true);
                    });
                    // Continue keeps the current document. With ignore_check true and
                    // CURRENT_DOCNO still set, the call goes straight to the terminal.
                    _btnYes.setOnClickListener(view -> {
                        dialog_query.dismiss();
                        StartOrder(true);
                    });
                    _btnNo.setText("[New]");
                    _btnYes.setText("[Continue]");
                    txtDlgTitle.setText(Utils.fromHtml("Open Document"));
                    txtDlgMsg.setText(Utils.fromHtml("You have open transaction(<strong>" + session.CURRENT_TXTP + "</strong>) " +
                            "with document number <strong>#" + session.CURRENT_DOCNO + "</strong>.<br/><br/>" +
                            "Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                    dialog_query.show();
                    return;
                }
                // Reached in two cases: with no document, which opens the list, or with a document
                // and ignore_check true, which resumes it.
                if(!session.CURRENT_DOCNO.isEmpty()){
                    Intent orderscreen = new Intent(curActivity, TerminalActivity.class);
                    // Only the till and the user group are passed here. Opening from the list also
                    // adds DOCHEADER, ACCOUNT and TXTP.
                    orderscreen.putExtra("POSTILL", curPOSTill);
                    orderscreen.putExtra("USERGROUP", curUserGroup);
                    launchActivity.launch(orderscreen);
                }else {
                    // The browser dialog is reused between calls. setContentView replaces its
                    // layout each time, so every view and listener below is bound afresh.
                    if(dialog_browser == null)
                        dialog_browser = new GenesisDialog(curActivity, Gravity.CENTER);
                    dialog_browser.setContentView(R.layout.dialog_event_list);
                    TextView txtFormTitle = (TextView) dialog_browser.findViewById(R.id.title);
                    RecyclerView rView = (RecyclerView) dialog_browser.findViewById(R.id.lstResults);
                    Button btnNewEvent = (Button) dialog_browser.findViewById(R.id.btnNew);
                    ImageButton btnCancel = (ImageButton)
                            dialog_browser.findViewById(R.id.btnClose);
                    btnCancel.setOnClickListener(view-> dialog_browser.dismiss());
                    rView.setLayoutManager(new LinearLayoutManager(this));
                    rView.setItemAnimator(new DefaultItemAnimator());
                    btnNewEvent.setVisibility(View.VISIBLE);
                    String _btnCaption = getString(R.string.orders_quote);
                    _btnCaption = Utils.fromWhatsapp(_btnCaption);
                    btnNewEvent.setText(Utils.fromHtml("New <b>"+_btnCaption+"</b>"));
                    // Starting a new order or quotation closes the list first and then hides the
                    // status overlay.
                    btnNewEvent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(dialog_browser.isShowing()) dialog_browser.dismiss();
                            StartOrderQuote();
                            curActivity.dlg.StatusFullView(false, "");
                        }
                    });

                    List<ComboItem> _lstDocs = new ArrayList<>();
                    HashMap<String, String> _filterMap = new HashMap<>();

                    // Lists DEBSOR and DEBQOT headers for the current profile's company and branch
                    // with status 0, 3 or 5, which the labels below show as OPEN, INVOICING and
                    // PARTIAL INV.
                    List<DOCHeader> _lstHeaders = DOCDB.searchORDHeaders(
                            GENESIS.CurrentProfile.CO,
                            GENESIS.CurrentProfile.BRANCH,
                            new String[]{"DEBSOR", "DEBQOT"},
                            new String[]{"0", "3", "5"},
                            "",
                            _filterMap, 1, 10);

                    // With nothing to resume, the list is skipped and a new order or quotation
                    // starts straight away.
                    if(_lstHeaders.isEmpty()){
                        if(dialog_browser.isShowing()) dialog_browser.dismiss();
                        StartOrderQuote();
                        curActivity.dlg.StatusFullView(false, "");
                        return;
                    }
                    // subtext2 (type) and subtext3 (number) are what the click handler uses to
                    // reload the document. The other fields are carried for the adapter.
                    for (DOCHeader item: _lstHeaders) {
                        ComboItem _itm = new ComboItem();
                        _itm.subtext1 = "ORD";
                        _itm.subtext2 = item.TXTP;
                        _itm.subtext3 = item.DocNo;
                        _itm.subtext4 = item.Status;
                        _itm.subtext5 = item.DocOrigin;
                        _itm.subtext6 = curBranch.GENCHATCO;
                        _itm.subtext7 = item.UField3;
                        // A CUTTING process type wins over the transaction type for the title. If
                        // nothing matches and Details is empty, the title is left unset.
                        if(item.UField3.equalsIgnoreCase("CUTTING")){
                            _itm.title = "CUTTING ORDER #" + item.DocNo;
                        }else if(item.TXTP.equalsIgnoreCase("DEBSOR"))
                            _itm.title = "SALES ORDER #" + item.DocNo;
                        else if(item.TXTP.equalsIgnoreCase("DEBQOT"))
                            _itm.title = "SALES QUOTATION #" + item.DocNo;
                        else if(!item.Details.isEmpty())
                            _itm.title = item.Details;
                        _itm.description = "Number: <b>" + item.DocNo + "</b>";

                        // Sales orders and quotations use their own status labels. Any other type
                        // uses the second table.
                        if(item.TXTP.equalsIgnoreCase("DEBSOR") || item.TXTP.equalsIgnoreCase("DEBQOT")){
                            switch (item.Status) {
                                case "0":
                                    _itm.description += "<br>Status: <b>OPEN</b><br>";
                                    break;
                                case "1":
                                    _itm.description += "<br>Status: <b>READY TO PICK</b><br>";
                                    break;
                                case "2":
                                    _itm.description += "<br>Status: <b>PICKING</b><br>";
                                    break;
                                case "3":
                                    _itm.description += "<br>Status: <b>INVOICING</b><br>";
                                    break;
                                case "5":
                                    _itm.description += "<br>Status: <b>PARTIAL INV.</b><br>";
                                    break;
                                case "6":
                                    _itm.description += "<br>Status: <b>On Delivery</b><br>";
                                    break;
                                case "8":
                                    _itm.description += "<br>Status: <b>DELETED</b><br>";
                                    break;
                                case "9":
                                    _itm.description += "<br>Status: <b>CLOSED</b><br>";
                                    break;
                                default:
                                    _itm.description += "<br>Status: <b>" + item.Status + "</b>";
                                    break;
                            }
                        }else {
                            switch (item.Status) {
                                case "0":
                                    _itm.description += "<br>Status: <b>OPEN</b>";
                                    break;
                                case "1":
                                    _itm.description += "<br>Status: <b>PICKING</b>";
                                    break;
                                case "2":
                                    _itm.description += "<br>Status: <b>INVOICING</b>";
                                    break;
                                case "5":
                                    _itm.description += "<br>Status: <b>PARTIAL INVOICE</b>";
                                    break;
                                case "9":
                                    _itm.description += "<br>Status: <b>CLOSED</b>";
                                    break;
                                case "A":
                                    _itm.description += "<br>Status: <b>ACTIVE</b>";
                                    break;
                                case "I":
                                    _itm.description += "<br>Status: <b>IMPORTED</b>";
                                    break;
                                default:
                                    _itm.description += "<br>Status: <b>" + item.Status + "</b>";
                                    break;
                            }
                        }
                        // Optional lines are added only when non-empty, so these fields must not
                        // be null. The time is added whenever a date is present.
                        if(!item.Name.isEmpty())
                            _itm.description += "<br/>Name: <b>" + item.Name + "</b>";
                        if(!item.DocOrigin.isEmpty())
                            _itm.description += "<br/>Doc. Origin: <b>" + item.DocOrigin + "</b>";
                        if(!item.DocOriginRef.isEmpty())
                            _itm.description += "<br/>Doc. Origin Ref: <b>" + item.DocOriginRef + "</b>";
                        if(!item.TranDate.isEmpty())
                            _itm.description += "<br/>Date: <b>" + item.TranDate +
                                    " " + item.TranTime + "</b>";

                        _lstDocs.add(_itm);
                    }

                    RecyclerMainEventsAdapter rAdapter = new RecyclerMainEventsAdapter(this, _lstDocs);
                    rView.setAdapter(rAdapter);
                    rAdapter.setOnItemClickListener(new RecyclerMainEventsAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(View view, ComboItem itm) {
                            try{
                                if(dialog_browser.isShowing()) dialog_browser.dismiss();
                                if(itm.subtext2.equalsIgnoreCase("DEBQOT")) {
                                    // Quotations need right 23. "Y" in the user or supervisor
                                    // rights opens the document directly. A user "S" asks for a
                                    // supervisor, and any other value shows the access error.
                                    if (!Utils.Number_Map_String(GENESIS.USER_TIL_Access, 23).equalsIgnoreCase("Y") &&
                                            !Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 23).equalsIgnoreCase("Y")) {
                                        if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 23).equalsIgnoreCase("S")) {
                                            // After sign-in, reply code "0" plus a supervisor
                                            // right 23 of "Y" passes the item to OpenEventItem,
                                            // not back through this handler. Any other code shows
                                            // the friendly form of entry 1.
                                            GENESIS.SupervisorSignIn(
                                                    curActivity,
                                                    myDB,
                                                    "",
                                                    "TIL",
                                                    23, null, new ActionListenerCallback() {
                                                @Override
                                                public void onActionComplete(SparseArray<String> Msg) {
                                                    if (Utils.Number_Map_String(Msg, 0).equalsIgnoreCase("0")) {
                                                        if (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 23)
                                                                .equalsIgnoreCase("Y")) {
                                                            OpenEventItem(itm);
                                                        }
                                                    } else
                                                        dlg.ErrorDialog("Supervisor override failed. " +
                                                                UserMessage.friendly(Utils.Number_Map_String(Msg, 1)));
                                                }

                                                @Override
                                                public void onActionError(Throwable err) {

                                                }
                                            });
                                            // Hidden here because the sign-in runs on its own and
                                            // this handler returns at once.
                                            curActivity.dlg.StatusFullView(false, "");
                                            return;
                                        }
                                        String _ErrorMsg = "You Don't Have Access Rights For Sales Quotation" +
                                                "<br/><h2>Access Error</h2>Usergroup: <strong>" +
                                                session.USERGROUP + "</strong><br/>Usercode: <strong>" +
                                                session.USERCODE + "</strong><br/>Module: <strong>TIL</strong>" +
                                                "<br/>Number: <strong>23</strong><br/>";
                                        dlg.ErrorDialog(_ErrorMsg);
                                        return;
                                    }
                                    // Reached only when the user or supervisor already holds right
                                    // 23. The sign-in path goes through OpenEventItem instead.
                                    GENESIS.ResetSupervisor();
                                    SysTxTp _orderTxtp = myDB.getSysTxtp("DEB", "DEBQOT");
                                    // An open document must be settled first. The prompt offers
                                    // OPEN, which replaces it, or CLOSE, which leaves it.
                                    if(!session.CURRENT_DOCNO.isEmpty()){
                                        if(dialog_query != null)
                                            if(dialog_query.isShowing()) dialog_query.dismiss();
                                        dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                                        dialog_query.setContentView(R.layout.dialog_query);
                                        TextView txtDlgTitle = (TextView) dialog_query.findViewById(R.id.title);
                                        TextView txtDlgMsg = (TextView) dialog_query.findViewById(R.id.message);
                                        ImageButton btnCancel = (ImageButton)
                                                dialog_query.findViewById(R.id.btnClose);
                                        btnCancel.setOnClickListener(_view-> dialog_query.dismiss());
                                        Button _btnYes = (Button)dialog_query.findViewById(R.id.btnYes);
                                        Button _btnNo  = (Button)dialog_query.findViewById(R.id.btnNo);
                                        // CLOSE only dismisses both dialogs. The current document
                                        // stays as it is.
                                        _btnNo.setOnClickListener(_view -> {
                                            try {
                                                dialog_query.dismiss();
                                                if(dialog_browser != null) dialog_browser.dismiss();
                                            }catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }
                                        });
                                        // Dismiss failures are only logged, so the selected
                                        // document still opens.
                                        _btnYes.setOnClickListener(_view -> {
                                            try {
                                                dialog_query.dismiss();
                                                if(dialog_browser != null) dialog_browser.dismiss();
                                            }catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }
                                            // Choosing OPEN discards the current document in the
                                            // same way a new order does: reset, till void for
                                            // POSCSH and POSASL, then a reloaded session. Only
                                            // after that is the chosen document loaded.
                                            ResetCurrentDoc();
                                            if(session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") ||
                                                    session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                                                GENESIS.UpdateTillVoid(myDB,curPOSTill);
                                            session = new LOCAL_SESSION(curActivity);
                                            // The header is reloaded from the database by type
                                            // (subtext2) and number (subtext3). The intent
                                            // therefore carries the stored header, not the list
                                            // row. A null result shows "not found" and opens
                                            // nothing.
                                            DOCHeader _quoteHeader =
                                                    DOCDB.getORDHeader_DOCNO(
                                                            GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH,
                                                            itm.subtext2, itm.subtext3);
                                            if(_quoteHeader != null){
                                                try {
                                                    // Only documents whose origin is GENCHAT get a
                                                    // status post. The post runs on the io scheduler and
                                                    // nothing waits for it. The terminal is launched
                                                    // right after subscribing, and the reply reaching
                                                    // onNext is not shown to the user.
                                                    if((_orderTxtp.TxTp.equalsIgnoreCase("DEBQOT") ||
                                                            _orderTxtp.TxTp.equalsIgnoreCase("DEBSOR"))&&
                                                            _quoteHeader.DocOrigin.equalsIgnoreCase("GENCHAT")) {
                                                        //update gen chat status
                                                        Observable<SparseArray<String>> myObservable = Observable.fromCallable(
                                                                () -> {
                                                                    SparseArray<String> Msg = new SparseArray<>();
                                                                    try {
                                                                        String _updStatusMsg = "[" + curUser.USERNAME +
                                                                                "] is preparing your order.";
                                                                        return GenChatUtil.PostOrderStatus(
                                                                                curBranch,
                                                                                _quoteHeader.DocOriginRef,
                                                                                "I", _updStatusMsg, "", "", "");
                                                                    } catch (Exception e) {
                                                                        // Any exception from the post becomes a reply with
                                                                        // code E-0006 in entry 0 and a friendly text in
                                                                        // entry 1. It reaches onNext as data, not through
                                                                        // onError.
                                                                        Msg.put(0, "E-0006");
                                                                        Msg.put(1, UserMessage.friendly(e));
                                                                    }
                                                                    return Msg;
                                                                }
                                                        );
                                                        myObservable.subscribeOn(Schedulers.io())
                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                .subscribe(new Observer<SparseArray<String>>() {
                                                                    @Override
                                                                    public void onSubscribe(@NonNull Disposable d) {
                                                                        // The subscription is added to disposables, which
                                                                        // keeps it beyond this handler.
                                                                        disposables.add(d);
                                                                    }

                                                                    @Override
                                                                    public void onNext(@NonNull SparseArray<String> Msg) {}

                                                                    @Override
                                                                    public void onError(@NonNull Throwable e) {}

                                                                    @Override
                                                                    public void onComplete() {}
                                                                });
                                                    }
                                                } catch (Exception e) {
                                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                                }
                                                // The debtor comes from the shared debtor company
                                                // and branch, using the header's Account and AP. It
                                                // is kept in curDebtor and sent as the ACCOUNT
                                                // extra.
                                                curDebtor = ACCDB.getDEBMaster(
                                                        GENESIS.SHARE_BRANCH.SHDEBCO,
                                                        GENESIS.SHARE_BRANCH.SHDEB,
                                                        _quoteHeader.Account,
                                                        _quoteHeader.AP,
                                                        SALE_REP);

                                                // Preferences are named after the app_name string.
                                                // These keys hold the current document. CURRENT_MOD
                                                // is always DEB here, for quotations and orders
                                                // alike. apply() updates the in-memory values at
                                                // once and writes to disk later.
                                                SharedPreferences prefs =
                                                        getSharedPreferences(curActivity.getResources().getString(R.string.app_name),
                                                                Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = prefs.edit();
                                                editor.putString("CURRENT_VIPNO", _quoteHeader.Vipno);
                                                editor.putString("CURRENT_DOCNO", _quoteHeader.DocNo);
                                                editor.putString("CURRENT_TXTP", _quoteHeader.TXTP);
                                                editor.putString("CURRENT_MOD", "DEB");
                                                editor.putString("ACCOUNT", _quoteHeader.Account);
                                                editor.putString("PROCESS_TYPE", _quoteHeader.UField3);
                                                editor.apply();
                                                Intent orderscreen = new Intent(curActivity, TerminalActivity.class);
                                                orderscreen.putExtra("POSTILL", curPOSTill);
                                                orderscreen.putExtra("USERGROUP", curUserGroup);
                                                orderscreen.putExtra("DOCHEADER", _quoteHeader);
                                                orderscreen.putExtra("ACCOUNT", curDebtor);
                                                orderscreen.putExtra("TXTP", _orderTxtp);
                                                // Both flags are false on this path. The document is
                                                // opened as it is stored.
                                                orderscreen.putExtra("UPDATEORDER", false);
                                                orderscreen.putExtra("IMPORTCSV", false);
                                                launchActivity.launch(orderscreen);
                                            }else
                                                dlg.ErrorDialog("Document("+itm.subtext2+"/"+itm.subtext3+
                                                        ") not found!");
                                        });
                                        _btnNo.setText("[CLOSE]");
                                        _btnYes.setText("[OPEN]");
                                        txtDlgTitle.setText(Utils.fromHtml("Open Document"));
                                        txtDlgMsg.setText(Utils.fromHtml("You have open transaction(<strong>" + session.CURRENT_TXTP + "</strong>) " +
                                                "with document number <strong>#" + session.CURRENT_DOCNO + "</strong>.<br/><br/>" +
                                                "Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                                        dialog_query.show();
                                    }else{
                                        try {
                                            // No open document, so the selected quotation opens
                                            // directly. Reset, void, reload and GENCHAT post
                                            // follow the same steps as the OPEN button above.
                                            if(dialog_browser != null) dialog_browser.dismiss();
                                        }catch (Exception e) {
                                            Log.e("GENESIS-SYSTEMS", "Error", e);
                                        }
                                        ResetCurrentDoc();
                                        if(session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") ||
                                                session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                                            GENESIS.UpdateTillVoid(myDB,curPOSTill);
                                        session = new LOCAL_SESSION(curActivity);
                                        DOCHeader _quoteHeader =
                                                DOCDB.getORDHeader_DOCNO(
                                                        GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH,
                                                        itm.subtext2, itm.subtext3);
                                        if(_quoteHeader != null){
                                            try {
                                                if((_orderTxtp.TxTp.equalsIgnoreCase("DEBQOT") ||
                                                        _orderTxtp.TxTp.equalsIgnoreCase("DEBSOR"))&&
                                                        _quoteHeader.DocOrigin.equalsIgnoreCase("GENCHAT")) {
                                                    //update gen chat status
                                                    Observable<SparseArray<String>> myObservable = Observable.fromCallable(
                                                            () -> {
                                                                SparseArray<String> Msg = new SparseArray<>();
                                                                try {
                                                                    String _updStatusMsg = "[" + curUser.USERNAME +
                                                                            "] is preparing your order.";
                                                                    return GenChatUtil.PostOrderStatus(
                                                                            curBranch,
                                                                            _quoteHeader.DocOriginRef,
                                                                            "I", _updStatusMsg, "","", "");
                                                                } catch (Exception e) {
                                                                    Msg.put(0, "E-0006");
                                                                    Msg.put(1, UserMessage.friendly(e));
                                                                }
                                                                return Msg;
                                                            }
                                                    );
                                                    myObservable.subscribeOn(Schedulers.io())
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribe(new Observer<SparseArray<String>>() {
                                                                @Override
                                                                public void onSubscribe(@NonNull Disposable d) {
                                                                    disposables.add(d);
                                                                }

                                                                @Override
                                                                public void onNext(@NonNull SparseArray<String> Msg) {}

                                                                @Override
                                                                public void onError(@NonNull Throwable e) {}

                                                                @Override
                                                                public void onComplete() {}
                                                            });
                                                }
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }
                                            curDebtor = ACCDB.getDEBMaster(
                                                    GENESIS.SHARE_BRANCH.SHDEBCO,
                                                    GENESIS.SHARE_BRANCH.SHDEB,
                                                    _quoteHeader.Account,
                                                    _quoteHeader.AP,
                                                    SALE_REP);

                                            SharedPreferences prefs =
                                                    getSharedPreferences(curActivity.getResources().getString(R.string.app_name),
                                                            Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putString("CURRENT_VIPNO", _quoteHeader.Vipno);
                                            editor.putString("CURRENT_DOCNO", _quoteHeader.DocNo);
                                            editor.putString("CURRENT_TXTP", _quoteHeader.TXTP);
                                            editor.putString("CURRENT_MOD", "DEB");
                                            editor.putString("ACCOUNT", _quoteHeader.Account);
                                            editor.putString("PROCESS_TYPE", _quoteHeader.UField3);
                                            editor.apply();
                                            Intent orderscreen = new Intent(curActivity, TerminalActivity.class);
                                            orderscreen.putExtra("POSTILL", curPOSTill);
                                            orderscreen.putExtra("USERGROUP", curUserGroup);
                                            orderscreen.putExtra("DOCHEADER", _quoteHeader);
                                            orderscreen.putExtra("ACCOUNT", curDebtor);
                                            orderscreen.putExtra("TXTP", _orderTxtp);
                                            orderscreen.putExtra("UPDATEORDER", false);
                                            orderscreen.putExtra("IMPORTCSV", false);
                                            launchActivity.launch(orderscreen);
                                        }else
                                            dlg.ErrorDialog("Document("+itm.subtext2+"/"+itm.subtext3+
                                                    ") not found!");
                                    }
                                }else if(itm.subtext2.equalsIgnoreCase("DEBSOR")) {
                                    // Sales orders follow the quotation flow but use right 22 and
                                    // the DEBSOR transaction type.
                                    if (!Utils.Number_Map_String(GENESIS.USER_TIL_Access, 22).equalsIgnoreCase("Y") &&
                                            !Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 22).equalsIgnoreCase("Y")) {
                                        if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 22).equalsIgnoreCase("S")) {
                                            // Supervisor override for right 22. Success with a
                                            // supervisor "Y" hands the item to OpenEventItem.
                                            GENESIS.SupervisorSignIn(
                                                    curActivity,
                                                    myDB,
                                                    "",
                                                    "TIL",
                                                    22, null, new ActionListenerCallback() {
                                                @Override
                                                public void onActionComplete(SparseArray<String> Msg) {
                                                    if (Utils.Number_Map_String(Msg, 0).equalsIgnoreCase("0")) {
                                                        if (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 22)
                                                                .equalsIgnoreCase("Y")) {
                                                            OpenEventItem(itm);
                                                        }
                                                    } else
                                                        dlg.ErrorDialog("Supervisor override failed. " +
                                                                UserMessage.friendly(Utils.Number_Map_String(Msg, 1)));
                                                }

                                                @Override
                                                public void onActionError(Throwable err) {

                                                }
                                            });
                                            curActivity.dlg.StatusFullView(false, "");
                                            return;
                                        }
                                        String _ErrorMsg = "You Don't Have Access Rights For Sales Orders" +
                                                "<br/><h2>Access Error</h2>Usergroup: <strong>" +
                                                session.USERGROUP + "</strong><br/>Usercode: <strong>" +
                                                session.USERCODE + "</strong><br/>Module: <strong>TIL</strong>" +
                                                "<br/>Number: <strong>22</strong><br/>";
                                        dlg.ErrorDialog(_ErrorMsg);
                                        return;
                                    }
                                    GENESIS.ResetSupervisor();
                                    // Sent as the TXTP extra when a sales order is opened from the
                                    // list.
                                    SysTxTp _orderTxtp = myDB.getSysTxtp("DEB", "DEBSOR");
                                    // Same prompt as for quotations. OPEN replaces the open
                                    // document and CLOSE leaves it.
                                    if(!session.CURRENT_DOCNO.isEmpty()){
                                        if(dialog_query != null)
                                            if(dialog_query.isShowing()) dialog_query.dismiss();
                                        dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                                        dialog_query.setContentView(R.layout.dialog_query);
                                        TextView txtDlgTitle = (TextView) dialog_query.findViewById(R.id.title);
                                        TextView txtDlgMsg = (TextView) dialog_query.findViewById(R.id.message);
                                        ImageButton btnCancel = (ImageButton)
                                                dialog_query.findViewById(R.id.btnClose);
                                        btnCancel.setOnClickListener(_view-> dialog_query.dismiss());
                                        Button _btnYes = (Button)dialog_query.findViewById(R.id.btnYes);
                                        Button _btnNo  = (Button)dialog_query.findViewById(R.id.btnNo);
                                        _btnNo.setOnClickListener(_view -> {
                                            try {
                                                dialog_query.dismiss();
                                                if(dialog_browser != null) dialog_browser.dismiss();
                                            }catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }
                                        });
                                        _btnYes.setOnClickListener(_view -> {
                                            try {
                                                dialog_query.dismiss();
                                                if(dialog_browser != null) dialog_browser.dismiss();
                                            }catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }
                                            ResetCurrentDoc();
                                            if(session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") ||
                                                    session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                                                GENESIS.UpdateTillVoid(myDB,curPOSTill);
                                            session = new LOCAL_SESSION(curActivity);
                                            DOCHeader _quoteHeader =
                                                    DOCDB.getORDHeader_DOCNO(
                                                            GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH,
                                                            itm.subtext2, itm.subtext3);
                                            if(_quoteHeader != null){
                                                try {
                                                    if((_orderTxtp.TxTp.equalsIgnoreCase("DEBQOT") ||
                                                            _orderTxtp.TxTp.equalsIgnoreCase("DEBSOR"))&&
                                                            _quoteHeader.DocOrigin.equalsIgnoreCase("GENCHAT")) {
                                                        //update gen chat status
                                                        Observable<SparseArray<String>> myObservable = Observable.fromCallable(
                                                                () -> {
                                                                    SparseArray<String> Msg = new SparseArray<>();
                                                                    try {
                                                                        String _updStatusMsg = "[" + curUser.USERNAME +
                                                                                "] is preparing your order.";
                                                                        return GenChatUtil.PostOrderStatus(
                                                                                curBranch,
                                                                                _quoteHeader.DocOriginRef,
                                                                                "I", _updStatusMsg, "","", "");
                                                                    } catch (Exception e) {
                                                                        Msg.put(0, "E-0006");
                                                                        Msg.put(1, UserMessage.friendly(e));
                                                                    }
                                                                    return Msg;
                                                                }
                                                        );
                                                        myObservable.subscribeOn(Schedulers.io())
                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                .subscribe(new Observer<SparseArray<String>>() {
                                                                    @Override
                                                                    public void onSubscribe(@NonNull Disposable d) {
                                                                        disposables.add(d);
                                                                    }

                                                                    @Override
                                                                    public void onNext(@NonNull SparseArray<String> Msg) {}

                                                                    @Override
                                                                    public void onError(@NonNull Throwable e) {}

                                                                    @Override
                                                                    public void onComplete() {}
                                                                });
                                                    }
                                                } catch (Exception e) {
                                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                                }
                                                curDebtor = ACCDB.getDEBMaster(
                                                        GENESIS.SHARE_BRANCH.SHDEBCO,
                                                        GENESIS.SHARE_BRANCH.SHDEB,
                                                        _quoteHeader.Account,
                                                        _quoteHeader.AP,
                                                        SALE_REP);

                                                SharedPreferences prefs =
                                                        getSharedPreferences(curActivity.getResources().getString(R.string.app_name),
                                                                Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = prefs.edit();
                                                editor.putString("CURRENT_VIPNO", _quoteHeader.Vipno);
                                                editor.putString("CURRENT_DOCNO", _quoteHeader.DocNo);
                                                editor.putString("CURRENT_TXTP", _quoteHeader.TXTP);
                                                editor.putString("CURRENT_MOD", "DEB");
                                                editor.putString("ACCOUNT", _quoteHeader.Account);
                                                editor.putString("PROCESS_TYPE", _quoteHeader.UField3);
                                                editor.apply();
                                                Intent orderscreen = new Intent(curActivity, TerminalActivity.class);
                                                orderscreen.putExtra("POSTILL", curPOSTill);
                                                orderscreen.putExtra("USERGROUP", curUserGroup);
                                                orderscreen.putExtra("DOCHEADER", _quoteHeader);
                                                orderscreen.putExtra("ACCOUNT", curDebtor);
                                                orderscreen.putExtra("TXTP", _orderTxtp);
                                                orderscreen.putExtra("UPDATEORDER", false);
                                                orderscreen.putExtra("IMPORTCSV", false);
                                                launchActivity.launch(orderscreen);
                                            }else
                                                dlg.ErrorDialog("Document("+itm.subtext2+"/"+itm.subtext3+
                                                        ") not found!");
                                        });
                                        _btnNo.setText("[CLOSE]");
                                        _btnYes.setText("[OPEN]");
                                        txtDlgTitle.setText(Utils.fromHtml("Open Document"));
                                        txtDlgMsg.setText(Utils.fromHtml("You have open transaction(<strong>" + session.CURRENT_TXTP + "</strong>) " +
                                                "with document number <strong>#" + session.CURRENT_DOCNO + "</strong>.<br/><br/>" +
                                                "Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                                        dialog_query.show();
                                    }else{
                                        // No open document, so the selected sales order opens
                                        // directly, with the same steps as above.
                                        try {
                                            if(dialog_browser != null) dialog_browser.dismiss();
                                        }catch (Exception e) {
                                            Log.e("GENESIS-SYSTEMS", "Error", e);
                                        }
                                        ResetCurrentDoc();
                                        if(session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") ||
                                                session.CURRENT_TXTP.equalsIgnoreCase("POSASL"))
                                            GENESIS.UpdateTillVoid(myDB,curPOSTill);
                                        session = new LOCAL_SESSION(curActivity);
                                        DOCHeader _quoteHeader =
                                                DOCDB.getORDHeader_DOCNO(
                                                        GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH,
                                                        itm.subtext2, itm.subtext3);
                                        if(_quoteHeader != null){
                                            try {
                                                if((_orderTxtp.TxTp.equalsIgnoreCase("DEBQOT") ||
                                                        _orderTxtp.TxTp.equalsIgnoreCase("DEBSOR"))&&
                                                        _quoteHeader.DocOrigin.equalsIgnoreCase("GENCHAT")) {
                                                    //update gen chat status
                                                    Observable<SparseArray<String>> myObservable = Observable.fromCallable(
                                                            () -> {
                                                                SparseArray<String> Msg = new SparseArray<>();
                                                                try {
                                                                    String _updStatusMsg = "[" + curUser.USERNAME +
                                                                            "] is preparing your order.";
                                                                    return GenChatUtil.PostOrderStatus(
                                                                            curBranch,
                                                                            _quoteHeader.DocOriginRef,
                                                                            "I", _updStatusMsg, "","", "");
                                                                } catch (Exception e) {
                                                                    Msg.put(0, "E-0006");
                                                                    Msg.put(1, UserMessage.friendly(e));
                                                                }
                                                                return Msg;
                                                            }
                                                    );
                                                    myObservable.subscribeOn(Schedulers.io())
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribe(new Observer<SparseArray<String>>() {
                                                                @Override
                                                                public void onSubscribe(@NonNull Disposable d) {
                                                                    disposables.add(d);
                                                                }

                                                                @Override
                                                                public void onNext(@NonNull SparseArray<String> Msg) {}

                                                                @Override
                                                                public void onError(@NonNull Throwable e) {}

                                                                @Override
                                                                public void onComplete() {}
                                                            });
                                                }
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }
                                            curDebtor = ACCDB.getDEBMaster(
                                                    GENESIS.SHARE_BRANCH.SHDEBCO,
                                                    GENESIS.SHARE_BRANCH.SHDEB,
                                                    _quoteHeader.Account,
                                                    _quoteHeader.AP,
                                                    SALE_REP);

                                            SharedPreferences prefs =
                                                    getSharedPreferences(curActivity.getResources().getString(R.string.app_name),
                                                            Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putString("CURRENT_VIPNO", _quoteHeader.Vipno);
                                            editor.putString("CURRENT_DOCNO", _quoteHeader.DocNo);
                                            editor.putString("CURRENT_TXTP", _quoteHeader.TXTP);
                                            editor.putString("CURRENT_MOD", "DEB");
                                            editor.putString("ACCOUNT", _quoteHeader.Account);
                                            editor.putString("PROCESS_TYPE", _quoteHeader.UField3);
                                            editor.apply();
                                            Intent orderscreen = new Intent(curActivity, TerminalActivity.class);
                                            orderscreen.putExtra("POSTILL", curPOSTill);
                                            orderscreen.putExtra("USERGROUP", curUserGroup);
                                            orderscreen.putExtra("DOCHEADER", _quoteHeader);
                                            orderscreen.putExtra("ACCOUNT", curDebtor);
                                            orderscreen.putExtra("TXTP", _orderTxtp);
                                            orderscreen.putExtra("UPDATEORDER", false);
                                            orderscreen.putExtra("IMPORTCSV", false);
                                            launchActivity.launch(orderscreen);
                                        }else
                                            dlg.ErrorDialog("Document("+itm.subtext2+"/"+itm.subtext3+
                                                    ") not found!");
                                    }
                                }else
                                    dlg.ErrorDialog("Invalid document type("+itm.subtext2+")");
                                // Clears the status overlay after every path that falls through,
                                // including the invalid-type error.
                                curActivity.dlg.StatusFullView(false, "");
                            }catch (Throwable e){
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                            }
                        }

                        @Override
                        public void onMainClick(View view, ComboItem itm) {

                        }
                    });

                    // The title is set last, and the dialog is shown only if it is not already
                    // open.
                    txtFormTitle.setText(Utils.fromHtml("Open: <b>Orders & Quotations</b>"));
                    dlg.StatusFullView(false, "");
                    if(!dialog_browser.isShowing()) dialog_browser.show();
                }
                // Returns here so the right-21 fallbacks below run only when access was denied.
                return;
            }
            // "S" means the user may proceed with a supervisor. On code "0" the method runs again
            // with the same ignore_check, but only if the supervisor now holds "Y". Otherwise
            // nothing follows.
            if(Utils.Number_Map_String(GENESIS.USER_TIL_Access,21).equalsIgnoreCase("S")) {

                GENESIS.SupervisorSignIn(
                        this,
                        myDB,
                        "",
                        "TIL",
                        21, null, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> Msg) {
                            if (Utils.Number_Map_String(Msg, 0).equalsIgnoreCase("0")) {
                                if (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 21)
                                        .equalsIgnoreCase("Y")) {
                                    StartOrder(ignore_check);
                                }
                            } else
                                dlg.ErrorDialog("Supervisor override failed. " +
                                        UserMessage.friendly(Utils.Number_Map_String(Msg, 1)));
                        }

                        @Override
                        public void onActionError(Throwable err) {

                        }
                    });
                curActivity.dlg.StatusFullView(false, "");
                return;
            }
            // No right 21 and no supervisor option. The error lists the group, user code, module
            // and right number so the missing right can be identified.
            String _ErrorMsg = "You Don't Have Access Rights For Sales Orders" +
                    "<br/><h2>Access Error</h2>Usergroup: <strong>" +
                    session.USERGROUP + "</strong><br/>Usercode: <strong>" +
                    session.USERCODE + "</strong><br/>Module: <strong>TIL</strong>" +
                    "<br/>Number: <strong>21</strong><br/>";
            dlg.ErrorDialog(_ErrorMsg);
            curActivity.dlg.StatusFullView(false, "");
        }catch (Exception e){
            // Any exception in the flow is shown to the user as a friendly message.
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }
}
