package za.co.melsania.standalonetill;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.ComboItem;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.ORDPickSlipHdr;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SYSDIARY;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.TerminalActivity;
import za.co.melsania.standalonetill.views.stk.GRVTerminalActivity;
import za.co.melsania.standalonetill.views.stk.PickTerminalActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

/**
 * Main screen of the till. OpenEventItem turns a chosen event item into one of five actions: a
 * parked-sale import, a GRV, a diary entry, an order or quotation, or a picking slip. Each one
 * runs behind its own access right.
 */
public class MainActivity extends GlobalActivity {

    /**
     * These fields are sent to the launched terminals and read inside click handlers. The value
     * held when the user taps is the one that is sent.
     */
    private SysUser curUser;
    private SysUserGroup curUserGroup;
    private SysBranch curBranch;
    private POSTillMaster curPOSTill;
    private DEBMaster curDebtor;

    /**
     * Opens the event item chosen by the user, switching on itm.subtext1 (PARK, GRV, DIARY, ORD or
     * ORDPICK), compared ignoring case. Any other value does nothing. Under ORD, a subtext4 of "3"
     * or "5" selects an order import into a cash sale. Otherwise subtext2 must be DEBQOT or
     * DEBSOR, and any other value is rejected. subtext2 and subtext3 are the two key parts used in
     * the document lookups. After a supervisor sign-in grants access, this method can run again
     * with the same item.
     */
    void OpenEventItem(ComboItem itm) {
        try {
            if (GENESIS.CurrentProfile == null){
                return;
            }
            if(itm.subtext1.equalsIgnoreCase("PARK")) {
                // PARK has no supervisor path. Only a "Y" in the user's own TIL right 48 lets it
                // through; "S" or any other value shows the error.
                if (!Utils.Number_Map_String(GENESIS.USER_TIL_Access, 48).equalsIgnoreCase("Y")) {
                    String sAccessErr = "You don't have <b>Access Rights</b> for <b>Cash Sale</b>" +
                            "<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP + "</strong><br/>"
                            + "Usercode: <strong>" + session.USERCODE + "</strong><br/>"
                            + "Module: <strong>TIL</strong><br/>"
                            + "Number: <strong>48</strong><br/>";
                    // The error names the user group, user code, module and right number. Keep the
                    // number in step with the one checked above.
                    dlg.ErrorDialog(sAccessErr);
                } else {

                    // Parked sales are only imported with a network connection. The check runs
                    // before any open transaction is touched.
                    if (!Utils.isNetworkConnected(this)) {
                        dlg.ErrorDialog("You need a network connection to use <b>PARK SALE</b>.");
                    } else {
                        // A non-empty CURRENT_DOCNO means a transaction is still open, and the
                        // user must confirm before it is replaced. With no open document, the
                        // import starts at once.
                        if (!session.CURRENT_DOCNO.isEmpty()) {
                            // The old dialog is dismissed before the field is reassigned.
                            // Otherwise it would stay on screen with no reference left to close
                            // it.
                            if (dialog_query!=null){
                                if (dialog_query.isShowing()){
                                    dialog_query.dismiss();
                                }
                            }
                            // The handlers below refer to the dialog_query field, not to this
                            // local instance. They dismiss whatever dialog the field holds when
                            // the button is tapped.
                            dialog_query = new GenesisDialog(curActivity, 17);
                            dialog_query.setContentView(R.layout.dialog_query);

                            // set the custom dialog components - text, image and button
                            final TextView title = dialog_query.findViewById(R.id.title);
                            final TextView message = dialog_query.findViewById(R.id.message);
                            final ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
                            btnClose.setOnClickListener(v -> {
                                dialog_query.dismiss();
                            });

                            final Button btnYes = dialog_query.findViewById(R.id.btnYes);
                            final Button btnNo = dialog_query.findViewById(R.id.btnNo);

                            // [CLOSE] keeps the open transaction and only closes the dialogs.
                            btnNo.setOnClickListener(v -> {
                                try {
                                    dialog_query.dismiss();
                                    if (dialog_browser != null) {
                                        dialog_browser.dismiss();
                                    }
                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }
                            });
                            btnYes.setOnClickListener(v -> {
                                try {
                                    dialog_query.dismiss();
                                    if (dialog_browser != null) {
                                        dialog_browser.dismiss();
                                    }
                                }catch (Exception ex){
                                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                                }
                                // Order matters here. First the till void is decided from the
                                // CURRENT_TXTP of the open transaction. Then the current document
                                // is reset and the session rebuilt. Only after that is the parked
                                // document imported into the fresh session.
                                if (GENESIS.CurrentProfile != null) {
                                    // Only POSCSH and POSASL transactions are voided on the till.
                                    // Other types are reset without a till update.
                                    if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") || session.CURRENT_TXTP.equalsIgnoreCase("POSASL")) {
                                        GENESIS.UpdateTillVoid(myDB, curPOSTill);
                                    }
                                    ResetCurrentDoc();
                                    // The new LOCAL_SESSION replaces the field. Every later read
                                    // of session, including in handlers that run afterwards, sees
                                    // this object.
                                    session = new LOCAL_SESSION(curActivity);
                                    // The parked header is looked up by subtext2 and subtext3
                                    // under the current company and branch. If it is not found,
                                    // nothing is imported and no message is shown.
                                    DOCHeader docHeader = DOCDB.getParkDOCHeader_DOCNO(GENESIS.CurrentProfile.CO,
                                            GENESIS.CurrentProfile.BRANCH, itm.subtext2, itm.subtext3);
                                    if (docHeader != null) {
                                        // A parked document is always imported as POSPRK into a
                                        // POSCSH sale, whatever its own TXTP.
                                        ImportDocument(docHeader, Objects.requireNonNull(docHeader).DocNo, "POSPRK", "D", "POS", "POSCSH");
                                    }
                                }
                            });
                            btnNo.setText("[CLOSE]");
                            btnYes.setText("[IMPORT]");
                            //set dialog title
                            title.setText(Utils.fromHtml("Import Document"));
                            // display the query message
                            message.setText(Utils.fromHtml("You have open transaction(<strong>"+session.CURRENT_TXTP+"</strong>) with document number <strong>#"+session.CURRENT_DOCNO+"</strong>.<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                            dialog_query.show();
                        } else {
                            // Same steps as the [IMPORT] button, without the prompt.
                            if (GENESIS.CurrentProfile != null) {
                                try {
                                    if (dialog_browser != null) {
                                        dialog_browser.dismiss();
                                    }
                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }
                                if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") || session.CURRENT_TXTP.equalsIgnoreCase("POSASL")) {
                                    GENESIS.UpdateTillVoid(myDB, curPOSTill);
                                }
                                ResetCurrentDoc();
                                session = new LOCAL_SESSION(curActivity);
                                DOCHeader docHeader = DOCDB.getParkDOCHeader_DOCNO(GENESIS.CurrentProfile.CO,
                                        GENESIS.CurrentProfile.BRANCH, itm.subtext2, itm.subtext3);
                                if (docHeader != null) {
                                    ImportDocument(docHeader, Objects.requireNonNull(docHeader).DocNo, "POSPRK", "D", "POS", "POSCSH");
                                }
                            }
                        }
                    }
                }
            }else if(itm.subtext1.equalsIgnoreCase("GRV")){
                // GRV needs the user's own STK right 2 set to "Y". There is no supervisor override
                // on this path.
                if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 2).equalsIgnoreCase("Y")) {
                    String sAccessErr = "You don't have <b>Access Rights</b> for <b>Stock Receipts (GRVs)</b>" +
                            "<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP + "</strong><br/>"
                            + "Usercode: <strong>" + session.USERCODE + "</strong><br/>"
                            + "Module: <strong>STK</strong><br/>"
                            + "Number: <strong>2</strong><br/>";
                    dlg.ErrorDialog(sAccessErr);
                } else {

                    // The STKGRV transaction type must exist before anything else happens. Without
                    // it, only an error is shown.
                    SysTxTp sysTxTp = myDB.getSysTxtp("STK", "STKGRV");
                    if (sysTxTp!=null){

                        // The prompt appears only when a different GRV is open. If none is open,
                        // or the same number is open (compared ignoring case), the item goes
                        // straight to the terminal.
                        if(!session.GRV_NO.isEmpty() && !session.GRV_NO.equalsIgnoreCase(itm.subtext3)){
                            if (dialog_query!=null){
                                if (dialog_query.isShowing()){
                                    dialog_query.dismiss();
                                }
                            }
                            dialog_query = new GenesisDialog(curActivity, 17);
                            dialog_query.setContentView(R.layout.dialog_query);

                            // set the custom dialog components - text, image and button
                            final TextView title = dialog_query.findViewById(R.id.title);
                            final TextView message = dialog_query.findViewById(R.id.message);
                            final ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
                            btnClose.setOnClickListener(v -> {
                                dialog_query.dismiss();
                            });

                            final Button btnYes = dialog_query.findViewById(R.id.btnYes);
                            final Button btnNo = dialog_query.findViewById(R.id.btnNo);

                            btnNo.setOnClickListener(v -> {
                                try {
                                    dialog_query.dismiss();
                                    if (dialog_browser != null) {
                                        dialog_browser.dismiss();
                                    }
                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }

                                // [New] replaces the stored open GRV with this item's number and
                                // type. apply() updates the in-memory preferences at once and
                                // writes to disk in the background, so reads that follow in this
                                // process see the new values.
                                SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                                editor.putString("GRV_NO", itm.subtext3);
                                editor.putString("GRV_TXTP", itm.subtext2);
                                editor.apply();
                                // Rebuilt only after apply(), so it is created once the new keys
                                // are in place.
                                session = new LOCAL_SESSION(curActivity);
                                Intent goGRV = new Intent(curActivity, GRVTerminalActivity.class);
                                goGRV.putExtra("USERGROUP", curUserGroup);
                                // [New] sends the STKGRV type looked up above, not the type named
                                // in subtext2.
                                goGRV.putExtra("TXTP", sysTxTp);
                                launchActivity.launch(goGRV);
                                dlg.StatusFullView(false, "");
                            });
                            btnYes.setOnClickListener(v -> {
                                try {
                                    dialog_query.dismiss();
                                    if (dialog_browser != null) {
                                        dialog_browser.dismiss();
                                    }
                                }catch (Exception ex){
                                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                                }
                                // [Continue] leaves GRV_NO and GRV_TXTP as stored. It sends the
                                // transaction type named by subtext2, looked up under STK.
                                SysTxTp sysTxTp_x = myDB.getSysTxtp("STK", itm.subtext2);
                                Intent goGRV = new Intent(curActivity, GRVTerminalActivity.class);
                                goGRV.putExtra("USERGROUP", curUserGroup);
                                goGRV.putExtra("TXTP", sysTxTp_x);
                                launchActivity.launch(goGRV);
                                dlg.StatusFullView(false, "");
                            });
                            btnNo.setText("[New]");
                            btnYes.setText("[Continue]");
                            //set dialog title
                            title.setText(Utils.fromHtml("Open GRV"));
                            // display the query message
                            message.setText(Utils.fromHtml("You have open grv(<strong>"+session.GRV_TXTP+"</strong>) with number <strong>#"+session.GRV_NO+"</strong>.<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                            dialog_query.show();
                            // This runs as soon as the dialog is shown, before the user answers.
                            // The button handlers call it again after launching.
                            dlg.StatusFullView(false, "");

                        }
                        else {
                            try {
                                if (dialog_browser != null) {
                                    dialog_browser.dismiss();
                                }
                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                            }

                            // Either no GRV is open or it is the same one. This item is stored as
                            // the open GRV and launched directly.
                            SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                            editor.putString("GRV_NO", itm.subtext3);
                            editor.putString("GRV_TXTP", itm.subtext2);
                            editor.apply();
                            session = new LOCAL_SESSION(curActivity);
                            Intent goGRV = new Intent(curActivity, GRVTerminalActivity.class);
                            goGRV.putExtra("USERGROUP", curUserGroup);
                            goGRV.putExtra("TXTP", sysTxTp);
                            launchActivity.launch(goGRV);
                            dlg.StatusFullView(false, "");
                        }
                    }
                    else{
                        dlg.ErrorDialog("Transaction Type[STKGRV] Not Found!");
                    }
                }
            }else if(itm.subtext1.equalsIgnoreCase("DIARY")) {
                // Diary entries need no access right. The key parts go in this order: subtext3,
                // subtext2, title, subtext4, subtext5. The close and error callbacks do nothing.
                SYSDIARY sysDiary = myDB.getSYSDIARY(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, itm.subtext3, itm.subtext2, itm.title, itm.subtext4, itm.subtext5);
                dlg.OpenDiary(sysDiary, ACCDB,new DialogUtils.DialogListenerCallback() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                });
            }
            else if(itm.subtext1.equalsIgnoreCase("ORD")) {
                // Order import uses TIL right 48, the same number PARK checks, but here a
                // supervisor can grant it.
                if(itm.subtext4.equalsIgnoreCase("3") || itm.subtext4.equalsIgnoreCase("5")){
                    // Access passes when either the user or a signed-in supervisor holds "Y". A
                    // user value of "S" offers a supervisor sign-in instead, and any other value
                    // shows the error.
                    if (!Utils.Number_Map_String(GENESIS.USER_TIL_Access, 48).equalsIgnoreCase("Y") && !Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 48).equalsIgnoreCase("Y")) {
                        if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 48).equalsIgnoreCase("S")) {
                            // When the result code is "0", the supervisor's right is checked
                            // again. If it is "Y", this method runs again with the same item and
                            // now passes the check above through SUPERVISOR_TIL_Access. A code of
                            // "0" without that right does nothing and shows no message.
                            GENESIS.SupervisorSignIn(this, myDB, "", "TIL", 48, null, new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                                        if (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 48).equalsIgnoreCase("Y")) {
                                            // Login Successful
                                            OpenEventItem(itm);
                                        }
                                    } else {
                                        // Login UnSuccessful
                                        dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(result, 1)));
                                    }
                                }

                                // Sign-in errors are dropped here. No message is shown.
                                @Override
                                public void onActionError(Throwable e) {

                                }
                            });
                            // This runs straight after the sign-in is started, not from its
                            // callback.
                            curActivity.dlg.StatusFullView(false, "");
                        } else {
                            String sAccessErr = "You Don't Have Access Rights For Import Order" +
                                    "<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP + "</strong><br/>"
                                    + "Usercode: <strong>" + session.USERCODE + "</strong><br/>"
                                    + "Module: <strong>TIL</strong><br/>"
                                    + "Number: <strong>48</strong><br/>";
                            dlg.ErrorDialog(sAccessErr);
                        }
                    } else {
                        // Runs only after the check has read SUPERVISOR_TIL_Access, both on the
                        // direct path and on the re-entry after a sign-in.
                        GENESIS.ResetSupervisor();
                        if (!session.CURRENT_DOCNO.isEmpty()) {
                            if (dialog_query!=null){
                                if (dialog_query.isShowing()){
                                    dialog_query.dismiss();
                                }
                            }
                            dialog_query = new GenesisDialog(curActivity, 17);
                            dialog_query.setContentView(R.layout.dialog_query);

                            // set the custom dialog components - text, image and button
                            final TextView title = dialog_query.findViewById(R.id.title);
                            final TextView message = dialog_query.findViewById(R.id.message);
                            final ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
                            btnClose.setOnClickListener(v -> {
                                dialog_query.dismiss();
                            });

                            final Button btnYes = dialog_query.findViewById(R.id.btnYes);
                            final Button btnNo = dialog_query.findViewById(R.id.btnNo);

                            btnNo.setOnClickListener(v -> {
                                try {
                                    dialog_query.dismiss();
                                    if (dialog_browser != null) {
                                        dialog_browser.dismiss();
                                    }
                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }
                            });
                            btnYes.setOnClickListener(v -> {
                                // If the profile was cleared while the dialog was open, [IMPORT]
                                // does nothing at all, and the dialog also stays up.
                                if (GENESIS.CurrentProfile != null) {
                                    try {
                                        dialog_query.dismiss();
                                        if (dialog_browser != null) {
                                            dialog_browser.dismiss();
                                        }
                                    } catch (Exception ex) {
                                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                                    }
                                    if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") || session.CURRENT_TXTP.equalsIgnoreCase("POSASL")) {
                                        GENESIS.UpdateTillVoid(myDB, curPOSTill);
                                    }
                                    ResetCurrentDoc();
                                    session = new LOCAL_SESSION(curActivity);
                                    // Unlike parked sales, an order is imported with its own TXTP
                                    // into a POSCSH sale. A missing header shows both key parts in
                                    // the error.
                                    final DOCHeader docHeader = DOCDB.getORDHeader_DOCNO(GENESIS.CurrentProfile.CO,
                                            GENESIS.CurrentProfile.BRANCH, itm.subtext2, itm.subtext3);
                                    if (docHeader != null) {
                                        ImportDocument(docHeader, docHeader.DocNo, docHeader.TXTP, "D", "POS", "POSCSH");
                                    } else {
                                        dlg.ErrorDialog("Document(" + itm.subtext2 + "/" + itm.subtext3 + ") not found!");
                                    }
                                }
                            });
                            btnNo.setText("[CLOSE]");
                            btnYes.setText("[IMPORT]");
                            //set dialog title
                            title.setText(Utils.fromHtml("Import Document"));
                            // display the query message
                            message.setText(Utils.fromHtml("You have open transaction(<strong>" + session.CURRENT_TXTP + "</strong>) with document number <strong>#" + session.CURRENT_DOCNO + "</strong>.<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                            dialog_query.show();
                        } else if (GENESIS.CurrentProfile != null) {
                            // No open document: same steps as [IMPORT] without the prompt.
                            try {
                                if (dialog_browser != null) {
                                    dialog_browser.dismiss();
                                }
                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                            }
                            ResetCurrentDoc();
                            if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") || session.CURRENT_TXTP.equalsIgnoreCase("POSASL")) {
                                GENESIS.UpdateTillVoid(myDB, curPOSTill);
                            }
                            session = new LOCAL_SESSION(curActivity);
                            final DOCHeader docHeader = DOCDB.getORDHeader_DOCNO(GENESIS.CurrentProfile.CO,
                                    GENESIS.CurrentProfile.BRANCH, itm.subtext2, itm.subtext3);
                            if (docHeader != null) {
                                ImportDocument(docHeader, docHeader.DocNo, docHeader.TXTP, "D", "POS", "POSCSH");
                            } else {
                                dlg.ErrorDialog("Document(" + itm.subtext2 + "/" + itm.subtext3 + ") not found!");
                            }
                        }
                    }
                }
                else if (itm.subtext2.equalsIgnoreCase("DEBQOT")) {
                    // Sales quotations use TIL right 23, with the same "Y" and "S" rules as order
                    // import.
                    if (!Utils.Number_Map_String(GENESIS.USER_TIL_Access, 23).equalsIgnoreCase("Y") && !Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 23).equalsIgnoreCase("Y")) {
                        if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 23).equalsIgnoreCase("S")) {
                            GENESIS.SupervisorSignIn(this, myDB, "", "TIL", 23, null, new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                                        if (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 23).equalsIgnoreCase("Y")) {
                                            // Login Successful
                                            OpenEventItem(itm);
                                        }
                                    } else {
                                        // Login UnSuccessful
                                        dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(result, 1)));
                                    }
                                }

                                @Override
                                public void onActionError(Throwable e) {

                                }
                            });
                            curActivity.dlg.StatusFullView(false, "");
                        } else {
                            String sAccessErr = "You Don't Have Access Rights For Sales Quotation" +
                                    "<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP + "</strong><br/>"
                                    + "Usercode: <strong>" + session.USERCODE + "</strong><br/>"
                                    + "Module: <strong>TIL</strong><br/>"
                                    + "Number: <strong>23</strong><br/>";
                            dlg.ErrorDialog(sAccessErr);
                        }
                    } else {
                        GENESIS.ResetSupervisor();
                        // Looked up once before the prompt and captured by the [OPEN] handler.
                        // This type is sent to the terminal whatever TXTP the opened header
                        // carries.
                        final SysTxTp sysTxTp = myDB.getSysTxtp("DEB", "DEBQOT");
                        if (!session.CURRENT_DOCNO.isEmpty()) {
                            if (dialog_query!=null){
                                if (dialog_query.isShowing()){
                                    dialog_query.dismiss();
                                }
                            }
                            dialog_query = new GenesisDialog(curActivity, 17);
                            dialog_query.setContentView(R.layout.dialog_query);

                            // set the custom dialog components - text, image and button
                            final TextView title = dialog_query.findViewById(R.id.title);
                            final TextView message = dialog_query.findViewById(R.id.message);
                            final ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
                            btnClose.setOnClickListener(v -> {
                                dialog_query.dismiss();
                            });

                            final Button btnYes = dialog_query.findViewById(R.id.btnYes);
                            final Button btnNo = dialog_query.findViewById(R.id.btnNo);

                            btnNo.setOnClickListener(v -> {
                                try {
                                    dialog_query.dismiss();
                                    if (dialog_browser != null) {
                                        dialog_browser.dismiss();
                                    }
                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }
                            });
                            btnYes.setOnClickListener(v -> {
                                try {
                                    dialog_query.dismiss();
                                    if (dialog_browser != null) {
                                        dialog_browser.dismiss();
                                    }
                                }catch (Exception ex){
                                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                                }
                                ResetCurrentDoc();
                                if ( session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") || session.CURRENT_TXTP.equalsIgnoreCase("POSASL")) {
                                    GENESIS.UpdateTillVoid(myDB, curPOSTill);
                                }
                                session = new LOCAL_SESSION(curActivity);
                                final DOCHeader docHeader = DOCDB.getORDHeader_DOCNO(GENESIS.CurrentProfile.CO,
                                        GENESIS.CurrentProfile.BRANCH, itm.subtext2, itm.subtext3);
                                if (docHeader != null) {
                                    try {
                                        // Only documents whose DocOrigin is GENCHAT get a status
                                        // post. The post runs on the io scheduler, its result and
                                        // errors are ignored, and the document opens without
                                        // waiting for it.
                                        if ((sysTxTp.TxTp.equalsIgnoreCase("DEBQOT") || sysTxTp.TxTp.equalsIgnoreCase("DEBSOR")) && docHeader.DocOrigin.equalsIgnoreCase("GENCHAT")) {
                                            Observable.fromCallable(() -> {
                                                SparseArray<String> result = new SparseArray<>();
                                                try {
                                                    String chatMessage = "[" + curUser.USERNAME + "] is preparing your order.";
                                                    result = GenChatUtil.PostOrderStatus(curBranch, docHeader.DocOriginRef, "I", chatMessage, "", "", "");
                                                    return result;
                                                } catch (Exception e) {
                                                    result.put(0, "E-0006");
                                                    result.put(1, UserMessage.friendly(e));
                                                    return result;
                                                }
                                            }).subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Observer<SparseArray<String>>() {
                                                        // Adding the subscription to disposables lets it be
                                                        // disposed along with the others held there.
                                                        @Override
                                                        public void onSubscribe(Disposable d) {
                                                            // store reference
                                                            disposables.add(d);
                                                        }

                                                        @Override
                                                        public void onNext(SparseArray<String> result) {

                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {

                                                        }

                                                        @Override
                                                        public void onComplete() {

                                                        }
                                                    });
                                        }
                                    } catch (Exception e) {
                                        // Any failure while starting the post is logged, and the
                                        // document still opens. This includes a missing
                                        // transaction type or a null DocOrigin.
                                        Log.e("GENESIS-SYSTEMS", "Error", e);
                                    }
                                    // The debtor is read from the shared debtor company and branch
                                    // in SHARE_BRANCH, not from the current profile.
                                    curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, docHeader.Account, docHeader.AP, SALE_REP);
                                    // These keys make the opened document the current one, with
                                    // module DEB and PROCESS_TYPE taken from UField3. They are
                                    // written before the terminal is launched, so reads after the
                                    // launch see them.
                                    SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                                    editor.putString("CURRENT_VIPNO", docHeader.Vipno);
                                    editor.putString("CURRENT_DOCNO", docHeader.DocNo);
                                    editor.putString("CURRENT_TXTP", docHeader.TXTP);
                                    editor.putString("CURRENT_MOD", "DEB");
                                    editor.putString("ACCOUNT", docHeader.Account);
                                    editor.putString("PROCESS_TYPE", docHeader.UField3);
                                    editor.apply();
                                    Intent goTIL = new Intent(curActivity, TerminalActivity.class);
                                    goTIL.putExtra("POSTILL", curPOSTill);
                                    goTIL.putExtra("USERGROUP", curUserGroup);
                                    goTIL.putExtra("DOCHEADER", docHeader);
                                    goTIL.putExtra("ACCOUNT", curDebtor);
                                    goTIL.putExtra("TXTP", sysTxTp);
                                    // Opened as it stands: neither as an order update nor as a CSV
                                    // import.
                                    goTIL.putExtra("UPDATEORDER", false);
                                    goTIL.putExtra("IMPORTCSV", false);
                                    launchActivity.launch(goTIL);
                                } else {
                                    dlg.ErrorDialog("Document(" + itm.subtext2 + "/" + itm.subtext3 + ") not found!");
                                }
                            });
                            btnNo.setText("[CLOSE]");
                            btnYes.setText("[OPEN]");
                            //set dialog title
                            title.setText(Utils.fromHtml("Open Document"));
                            // display the query message
                            message.setText(Utils.fromHtml("You have open transaction(<strong>" + session.CURRENT_TXTP + "</strong>) with document number <strong>#" + session.CURRENT_DOCNO + "</strong>.<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                            dialog_query.show();
                        } else {

                            // No open document: same steps as [OPEN] without the prompt.
                            try {
                                if (dialog_browser != null) {
                                    dialog_browser.dismiss();
                                }
                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                            }
                            ResetCurrentDoc();
                            if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") || session.CURRENT_TXTP.equalsIgnoreCase("POSASL")) {
                                GENESIS.UpdateTillVoid(myDB, curPOSTill);
                            }
                            session = new LOCAL_SESSION(curActivity);
                            final DOCHeader docHeader = DOCDB.getORDHeader_DOCNO(GENESIS.CurrentProfile.CO,
                                    GENESIS.CurrentProfile.BRANCH, itm.subtext2, itm.subtext3);
                            if (docHeader != null) {
                                try {
                                    if ((sysTxTp.TxTp.equalsIgnoreCase("DEBQOT") || sysTxTp.TxTp.equalsIgnoreCase("DEBSOR")) && docHeader.DocOrigin.equalsIgnoreCase("GENCHAT")) {
                                        Observable.fromCallable(() -> {
                                            SparseArray<String> result = new SparseArray<>();
                                            try {
                                                String chatMessage = "[" + curUser.USERNAME + "] is preparing your order.";
                                                result = GenChatUtil.PostOrderStatus(curBranch, docHeader.DocOriginRef, "I", chatMessage, "", "", "");
                                                return result;
                                            } catch (Exception e) {
                                                result.put(0, "E-0006");
                                                result.put(1, UserMessage.friendly(e));
                                                return result;
                                            }
                                        }).subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Observer<SparseArray<String>>() {
                                                    @Override
                                                    public void onSubscribe(Disposable d) {
                                                        // store reference
                                                        disposables.add(d);
                                                    }

                                                    @Override
                                                    public void onNext(SparseArray<String> result) {

                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {

                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                    }
                                                });
                                    }
                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }
                                curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, docHeader.Account, docHeader.AP, SALE_REP);
                                SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                                editor.putString("CURRENT_VIPNO", docHeader.Vipno);
                                editor.putString("CURRENT_DOCNO", docHeader.DocNo);
                                editor.putString("CURRENT_TXTP", docHeader.TXTP);
                                editor.putString("CURRENT_MOD", "DEB");
                                editor.putString("ACCOUNT", docHeader.Account);
                                editor.putString("PROCESS_TYPE", docHeader.UField3);
                                editor.apply();
                                Intent goTIL = new Intent(curActivity, TerminalActivity.class);
                                goTIL.putExtra("POSTILL", curPOSTill);
                                goTIL.putExtra("USERGROUP", curUserGroup);
                                goTIL.putExtra("DOCHEADER", docHeader);
                                goTIL.putExtra("ACCOUNT", curDebtor);
                                goTIL.putExtra("TXTP", sysTxTp);
                                goTIL.putExtra("UPDATEORDER", false);
                                goTIL.putExtra("IMPORTCSV", false);
                                launchActivity.launch(goTIL);
                            } else {
                                dlg.ErrorDialog("Document(" + itm.subtext2 + "/" + itm.subtext3 + ") not found!");
                            }
                        }
                    }
                } else if (itm.subtext2.equalsIgnoreCase("DEBSOR")) {
                    // Sales orders use TIL right 22, with the same rules as quotations.
                    if (!Utils.Number_Map_String(GENESIS.USER_TIL_Access, 22).equalsIgnoreCase("Y") && !Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 22).equalsIgnoreCase("Y")) {
                        if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 22).equalsIgnoreCase("S")) {
                            GENESIS.SupervisorSignIn(this, myDB, "", "TIL", 22, null, new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                                        if (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 22).equalsIgnoreCase("Y")) {
                                            // Login Successful
                                            OpenEventItem(itm);
                                        }
                                    } else {
                                        // Login UnSuccessful
                                        dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(result, 1)));
                                    }
                                }

                                @Override
                                public void onActionError(Throwable e) {

                                }
                            });
                            curActivity.dlg.StatusFullView(false, "");
                        } else {
                            String sAccessErr = "You Don't Have Access Rights For Sales Orders" +
                                    "<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP + "</strong><br/>"
                                    + "Usercode: <strong>" + session.USERCODE + "</strong><br/>"
                                    + "Module: <strong>TIL</strong><br/>"
                                    + "Number: <strong>22</strong><br/>";
                            dlg.ErrorDialog(sAccessErr);
                        }
                    } else {
                        GENESIS.ResetSupervisor();
                        // Same role as the DEBQOT lookup: captured once and sent to the terminal
                        // regardless of the header's TXTP.
                        final SysTxTp sysTxTp = myDB.getSysTxtp("DEB", "DEBSOR");
                        if (!session.CURRENT_DOCNO.isEmpty()) {
                            if (dialog_query!=null){
                                if (dialog_query.isShowing()){
                                    dialog_query.dismiss();
                                }
                            }
                            dialog_query = new GenesisDialog(curActivity, 17);
                            dialog_query.setContentView(R.layout.dialog_query);

                            // set the custom dialog components - text, image and button
                            final TextView title = dialog_query.findViewById(R.id.title);
                            final TextView message = dialog_query.findViewById(R.id.message);
                            final ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
                            btnClose.setOnClickListener(v -> {
                                dialog_query.dismiss();
                            });

                            final Button btnYes = dialog_query.findViewById(R.id.btnYes);
                            final Button btnNo = dialog_query.findViewById(R.id.btnNo);

                            btnNo.setOnClickListener(v -> {
                                try {
                                    dialog_query.dismiss();
                                    if (dialog_browser != null) {
                                        dialog_browser.dismiss();
                                    }
                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }
                            });
                            btnYes.setOnClickListener(v -> {
                                try {
                                    dialog_query.dismiss();
                                    if (dialog_browser != null) {
                                        dialog_browser.dismiss();
                                    }
                                }catch (Exception ex){
                                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                                }
                                ResetCurrentDoc();
                                if ( session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") || session.CURRENT_TXTP.equalsIgnoreCase("POSASL")) {
                                    GENESIS.UpdateTillVoid(myDB, curPOSTill);
                                }
                                session = new LOCAL_SESSION(curActivity);
                                final DOCHeader docHeader = DOCDB.getORDHeader_DOCNO(GENESIS.CurrentProfile.CO,
                                        GENESIS.CurrentProfile.BRANCH, itm.subtext2, itm.subtext3);
                                if (docHeader != null) {
                                    try {
                                        if ((sysTxTp.TxTp.equalsIgnoreCase("DEBQOT") || sysTxTp.TxTp.equalsIgnoreCase("DEBSOR")) && docHeader.DocOrigin.equalsIgnoreCase("GENCHAT")) {
                                            Observable.fromCallable(() -> {
                                                SparseArray<String> result = new SparseArray<>();
                                                try {
                                                    String chatMessage = "[" + curUser.USERNAME + "] is preparing your order.";
                                                    result = GenChatUtil.PostOrderStatus(curBranch, docHeader.DocOriginRef, "I", chatMessage, "", "", "");
                                                    return result;
                                                } catch (Exception e) {
                                                    result.put(0, "E-0006");
                                                    result.put(1, UserMessage.friendly(e));
                                                    return result;
                                                }
                                            }).subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Observer<SparseArray<String>>() {
                                                        @Override
                                                        public void onSubscribe(Disposable d) {
                                                            // store reference
                                                            disposables.add(d);
                                                        }

                                                        @Override
                                                        public void onNext(SparseArray<String> result) {

                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {

                                                        }

                                                        @Override
                                                        public void onComplete() {

                                                        }
                                                    });
                                        }
                                    } catch (Exception e) {
                                        Log.e("GENESIS-SYSTEMS", "Error", e);
                                    }
                                    curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, docHeader.Account, docHeader.AP, SALE_REP);
                                    SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                                    editor.putString("CURRENT_VIPNO", docHeader.Vipno);
                                    editor.putString("CURRENT_DOCNO", docHeader.DocNo);
                                    editor.putString("CURRENT_TXTP", docHeader.TXTP);
                                    editor.putString("CURRENT_MOD", "DEB");
                                    editor.putString("ACCOUNT", docHeader.Account);
                                    editor.putString("PROCESS_TYPE", docHeader.UField3);
                                    editor.apply();
                                    Intent goTIL = new Intent(curActivity, TerminalActivity.class);
                                    goTIL.putExtra("POSTILL", curPOSTill);
                                    goTIL.putExtra("USERGROUP", curUserGroup);
                                    goTIL.putExtra("DOCHEADER", docHeader);
                                    goTIL.putExtra("ACCOUNT", curDebtor);
                                    goTIL.putExtra("TXTP", sysTxTp);
                                    goTIL.putExtra("UPDATEORDER", false);
                                    goTIL.putExtra("IMPORTCSV", false);
                                    launchActivity.launch(goTIL);
                                } else {
                                    dlg.ErrorDialog("Document(" + itm.subtext2 + "/" + itm.subtext3 + ") not found!");
                                }
                            });
                            btnNo.setText("[CLOSE]");
                            btnYes.setText("[OPEN]");
                            //set dialog title
                            title.setText(Utils.fromHtml("Open Document"));
                            // display the query message
                            message.setText(Utils.fromHtml("You have open transaction(<strong>" + session.CURRENT_TXTP + "</strong>) with document number <strong>#" + session.CURRENT_DOCNO + "</strong>.<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                            dialog_query.show();
                        } else {

                            try {
                                if (dialog_browser != null) {
                                    dialog_browser.dismiss();
                                }
                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                            }
                            ResetCurrentDoc();
                            if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") || session.CURRENT_TXTP.equalsIgnoreCase("POSASL")) {
                                GENESIS.UpdateTillVoid(myDB, curPOSTill);
                            }
                            session = new LOCAL_SESSION(curActivity);
                            final DOCHeader docHeader = DOCDB.getORDHeader_DOCNO(GENESIS.CurrentProfile.CO,
                                    GENESIS.CurrentProfile.BRANCH, itm.subtext2, itm.subtext3);
                            if (docHeader != null) {
                                try {
                                    if ((sysTxTp.TxTp.equalsIgnoreCase("DEBQOT") || sysTxTp.TxTp.equalsIgnoreCase("DEBSOR")) && docHeader.DocOrigin.equalsIgnoreCase("GENCHAT")) {
                                        Observable.fromCallable(() -> {
                                            SparseArray<String> result = new SparseArray<>();
                                            try {
                                                String chatMessage = "[" + curUser.USERNAME + "] is preparing your order.";
                                                result = GenChatUtil.PostOrderStatus(curBranch, docHeader.DocOriginRef, "I", chatMessage, "", "", "");
                                                return result;
                                            } catch (Exception e) {
                                                result.put(0, "E-0006");
                                                result.put(1, UserMessage.friendly(e));
                                                return result;
                                            }
                                        }).subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Observer<SparseArray<String>>() {
                                                    @Override
                                                    public void onSubscribe(Disposable d) {
                                                        // store reference
                                                        disposables.add(d);
                                                    }

                                                    @Override
                                                    public void onNext(SparseArray<String> result) {

                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {

                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                    }
                                                });
                                    }
                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }
                                curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, docHeader.Account, docHeader.AP, SALE_REP);
                                SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                                editor.putString("CURRENT_VIPNO", docHeader.Vipno);
                                editor.putString("CURRENT_DOCNO", docHeader.DocNo);
                                editor.putString("CURRENT_TXTP", docHeader.TXTP);
                                editor.putString("CURRENT_MOD", "DEB");
                                editor.putString("ACCOUNT", docHeader.Account);
                                editor.putString("PROCESS_TYPE", docHeader.UField3);
                                editor.apply();
                                Intent goTIL = new Intent(curActivity, TerminalActivity.class);
                                goTIL.putExtra("POSTILL", curPOSTill);
                                goTIL.putExtra("USERGROUP", curUserGroup);
                                goTIL.putExtra("DOCHEADER", docHeader);
                                goTIL.putExtra("ACCOUNT", curDebtor);
                                goTIL.putExtra("TXTP", sysTxTp);
                                goTIL.putExtra("UPDATEORDER", false);
                                goTIL.putExtra("IMPORTCSV", false);
                                launchActivity.launch(goTIL);
                            } else {
                                dlg.ErrorDialog("Document(" + itm.subtext2 + "/" + itm.subtext3 + ") not found!");
                            }
                        }
                    }
                }else{
                    // Any other subtext2 under ORD is rejected, and its value is shown.
                    dlg.ErrorDialog("Invalid document type(" + itm.subtext2 + ")");
                }
            }else if(itm.subtext1.equalsIgnoreCase("ORDPICK")) {
                // subtext2 holds the pick slip number. If no header matches, nothing happens and
                // no message is shown.
                ORDPickSlipHdr pickHeader = DOCDB.getORDPickSlipHdr(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, Utils.String2Int(itm.subtext2));
                if (pickHeader != null) {
                    // Picking slips use TIL right 139 with the usual "Y" and "S" rules. This
                    // branch never calls ResetSupervisor.
                    if (!Utils.Number_Map_String(GENESIS.USER_TIL_Access, 139).equalsIgnoreCase("Y") && !Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 139).equalsIgnoreCase("Y")) {
                        if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 139).equalsIgnoreCase("S")) {
                            GENESIS.SupervisorSignIn(this, myDB, "", "TIL", 139, null, new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    // Unlike the other overrides, a successful sign-in opens the
                                    // slip here directly instead of calling this method again.
                                    if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                                        if (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 139).equalsIgnoreCase("Y")) {
                                            // Login Successful
                                            if (!session.CURRENT_PICKING_SLIP.isEmpty()) {
                                                if (dialog_query != null) {
                                                    if (dialog_query.isShowing()) {
                                                        dialog_query.dismiss();
                                                    }
                                                }
                                                dialog_query = new GenesisDialog(curActivity, 17);
                                                dialog_query.setContentView(R.layout.dialog_query);

                                                // set the custom dialog components - text, image and button
                                                final TextView title = dialog_query.findViewById(R.id.title);
                                                final TextView message = dialog_query.findViewById(R.id.message);
                                                final ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
                                                btnClose.setOnClickListener(v -> {
                                                    dialog_query.dismiss();
                                                });

                                                final Button btnYes = dialog_query.findViewById(R.id.btnYes);
                                                final Button btnNo = dialog_query.findViewById(R.id.btnNo);

                                                btnNo.setOnClickListener(v -> {
                                                    try {
                                                        dialog_query.dismiss();
                                                        if (dialog_browser != null) {
                                                            dialog_browser.dismiss();
                                                        }
                                                    } catch (Exception e) {
                                                        Log.e("GENESIS-SYSTEMS", "Error", e);
                                                    }
                                                });
                                                btnYes.setOnClickListener(v -> {
                                                    try {
                                                        dialog_query.dismiss();
                                                        if (dialog_browser != null) {
                                                            dialog_browser.dismiss();
                                                        }
                                                    } catch (Exception ex) {
                                                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                                                    }
                                                    SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                                                    // The empty-string prefix turns the number into the
                                                    // stored string. The intent carries only the till
                                                    // and user group, so the slip number reaches the
                                                    // terminal only through this key.
                                                    editor.putString("CURRENT_PICKING_SLIP", "" + pickHeader.PickSlipNo);
                                                    editor.apply();
                                                    Intent goPick = new Intent(curActivity, PickTerminalActivity.class);
                                                    goPick.putExtra("POSTILL", curPOSTill);
                                                    goPick.putExtra("USERGROUP", curUserGroup);
                                                    launchActivity.launch(goPick);
                                                });
                                                btnNo.setText("[CLOSE]");
                                                btnYes.setText("[OPEN]");
                                                //set dialog title
                                                title.setText(Utils.fromHtml("Open Picking Slip"));
                                                // display the query message
                                                message.setText(Utils.fromHtml("You have open picking slip(<strong>" + session.CURRENT_TXTP + "</strong>) with document number <strong>#" + session.CURRENT_PICKING_SLIP + "</strong>.<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                                                dialog_query.show();
                                            } else {
                                                SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                                                editor.putString("CURRENT_PICKING_SLIP", "" + pickHeader.PickSlipNo);
                                                editor.apply();
                                                Intent goPick = new Intent(curActivity, PickTerminalActivity.class);
                                                goPick.putExtra("POSTILL", curPOSTill);
                                                goPick.putExtra("USERGROUP", curUserGroup);
                                                launchActivity.launch(goPick);
                                            }
                                        }
                                    } else {
                                        // Login UnSuccessful
                                        dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(result, 1)));
                                    }
                                }

                                @Override
                                public void onActionError(Throwable e) {

                                }
                            });
                            curActivity.dlg.StatusFullView(false, "");
                        } else {
                            String sAccessErr = "You Don\'t Have Access Rights For Task" +
                                    "<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP + "</strong><br/>"
                                    + "Usercode: <strong>" + session.USERCODE + "</strong><br/>"
                                    + "Module: <strong>TIL</strong><br/>"
                                    + "Number: <strong>139</strong><br/>";
                            dlg.ErrorDialog(sAccessErr);
                        }
                    } else {
                        // Same prompt as after a supervisor sign-in, for users who already hold
                        // the right.
                        if (!session.CURRENT_PICKING_SLIP.isEmpty()) {
                            if (dialog_query != null) {
                                if (dialog_query.isShowing()) {
                                    dialog_query.dismiss();
                                }
                            }
                            dialog_query = new GenesisDialog(curActivity, 17);
                            dialog_query.setContentView(R.layout.dialog_query);

                            // set the custom dialog components - text, image and button
                            final TextView title = dialog_query.findViewById(R.id.title);
                            final TextView message = dialog_query.findViewById(R.id.message);
                            final ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
                            btnClose.setOnClickListener(v -> {
                                dialog_query.dismiss();
                            });

                            final Button btnYes = dialog_query.findViewById(R.id.btnYes);
                            final Button btnNo = dialog_query.findViewById(R.id.btnNo);

                            btnNo.setOnClickListener(v -> {
                                try {
                                    dialog_query.dismiss();
                                    if (dialog_browser != null) {
                                        dialog_browser.dismiss();
                                    }
                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }
                            });
                            btnYes.setOnClickListener(v -> {
                                try {
                                    dialog_query.dismiss();
                                    if (dialog_browser != null) {
                                        dialog_browser.dismiss();
                                    }
                                } catch (Exception ex) {
                                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                                }
                                SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                                editor.putString("CURRENT_PICKING_SLIP", "" + pickHeader.PickSlipNo);
                                editor.apply();
                                Intent goPick = new Intent(curActivity, PickTerminalActivity.class);
                                goPick.putExtra("POSTILL", curPOSTill);
                                goPick.putExtra("USERGROUP", curUserGroup);
                                launchActivity.launch(goPick);
                            });
                            btnNo.setText("[CLOSE]");
                            btnYes.setText("[OPEN]");
                            //set dialog title
                            title.setText(Utils.fromHtml("Open Picking Slip"));
                            // display the query message
                            message.setText(Utils.fromHtml("You have open picking slip(<strong>" + session.CURRENT_TXTP + "</strong>) with document number <strong>#" + session.CURRENT_PICKING_SLIP + "</strong>.<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                            dialog_query.show();
                        } else {
                            // No slip open: store this one and open the terminal directly.
                            SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE).edit();
                            editor.putString("CURRENT_PICKING_SLIP", "" + pickHeader.PickSlipNo);
                            editor.apply();
                            Intent goPick = new Intent(curActivity, PickTerminalActivity.class);
                            goPick.putExtra("POSTILL", curPOSTill);
                            goPick.putExtra("USERGROUP", curUserGroup);
                            launchActivity.launch(goPick);
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            // Catches anything thrown while this method runs and only logs it, including a null
            // field on itm, so the user sees no message. Click handlers, sign-in callbacks and the
            // Rx callbacks run after this method has returned, so their exceptions are outside
            // this catch.
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }

    }

}
