package za.co.melsania.standalonetill.views.widgets;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.stk.GRVTerminalActivity;

/**
 * Base activity holding the shared DB handles, session and reusable dialogs that subclasses use to
 * show and open documents.
 */
public class GlobalActivity extends MyAppActivity {
    public SysUserGroup curUserGroup;
    /**
     * This is the context for the toasts, dialogs and intents created here.
     */
    public MyAppActivity curActivity;
    public hubDB myDB;
    public documentDB DOCDB;
    public accountDB ACCDB;
    public LOCAL_SESSION session;
    public GenesisDialog dialog_main;
    public GenesisDialog dialog_browser;
    public GenesisDialog dialog_view_doc;




    /**
     * Function To view grv heading in a Dialog and open it if needed
     * @param TXTP Txtp to Use
     * @param GRVNO Grv Number for the grv
     * @see GENESIS#CurrentProfile
     */
     public void ViewGRV(String TXTP,String GRVNO){
        // Without a current profile the call returns silently, with no toast.
        if(GENESIS.CurrentProfile==null) return;
        try{

            // The header is read for the shared branch's company and branch, not any branch of the
            // caller, so a GRVNO from another branch reports Not Found.
            STKGRVHEAD stkgrvhead=DOCDB.getSTKGRVHEAD(GENESIS.SHARE_BRANCH.SHCRDCO,GENESIS.SHARE_BRANCH.SHCRD,TXTP,GRVNO);
            if (stkgrvhead==null){
                Toast.makeText(curActivity,
                   "GRV "+TXTP+"/#"+GRVNO+" Not Found",
                   Toast.LENGTH_LONG ).show();
                return;
            }
            // The creditor is resolved as of today, as APFormat turns the date into an int. A null
            // result is allowed and falls back to the raw account code in the heading.
            CRDMaster crdmaster=ACCDB.getCRDMaster(stkgrvhead.CO,stkgrvhead.Branch,stkgrvhead.Account, Utils.String2Int(GENESIS.APFormat.format(new Date())));

           // One view dialog is reused across calls. setContentView replaces its views each time,
           // so every listener below is bound again on each call.
           if(dialog_view_doc==null) {
                dialog_view_doc = new GenesisDialog(curActivity, Gravity.CENTER);
            }
            dialog_view_doc.setContentView(R.layout.dialog_document_view);
            TextView dlg_title = (TextView) dialog_view_doc.findViewById(R.id.title);
            TextView dlg_message = (TextView) dialog_view_doc.findViewById(R.id.txtSub);
            TextView dlg_position = (TextView) dialog_view_doc.findViewById(R.id.txtDesc);
            ImageView dlg_info = (ImageView) dialog_view_doc.findViewById(R.id.imgThump);
            Button dlg_btnOk = (Button) dialog_view_doc.findViewById(R.id.button);
            final ImageButton dlg_btnClose = (ImageButton) dialog_view_doc.findViewById(R.id.btnClose);
            dlg_btnClose.setOnClickListener(v -> dialog_view_doc.dismiss());
            String desc="GRV From <b>";
            // Status codes map to a bold label before "GRV From"; a code not listed here, in
            // either case, gets the plain prefix. A null status throws and ends up in the toast
            // below.
            switch (stkgrvhead.GRVSTATUS.toUpperCase()) {
                case "S":
                    desc = "<b>SCANNING</b> GRV From <b>";
                    break;
                case "T":
                    desc = "<b>SCAN DONE/OPEN</b> GRV From <b>";
                    break;
                case "P":
                    desc = "<b>PIN IMPORTED</b> GRV From <b>";
                    break;
                case "V":
                    desc = "<b>PIN VERIFIED</b> GRV From <b>";
                    break;
                case "W":
                    desc = "<b>WAITING PINS</b> GRV From <b>";
                    break;
                case "O":
                    desc = "<b>OPEN</b> GRV From <b>";
                    break;
                case "C":
                    desc = "<b>AUTHORIZED</b> GRV From <b>";
                    break;
                case "R":
                    desc = "<b>READY.Auth</b> GRV From <b>";
                    break;
                case "X":
                    desc = "<b>PARKED</b> GRV From <b>";
                    break;
                default:
                    desc = "GRV From <b>";
                    break;
            }
            desc+=((crdmaster!=null)?crdmaster.Name:stkgrvhead.Account)+"</b>";
            String subText_1="Number: <b>"+stkgrvhead.GRVNO+"</b>";
            if(crdmaster!=null) {
                if(!crdmaster.Account.isEmpty())
                    subText_1+="<br/>Account: <b>"+crdmaster.Account+"</b>";
                if(!crdmaster.Name.isEmpty())
                    subText_1+="<br/>Account Name: <b>"+crdmaster.Name+"</b>";
            }

            // Empty document fields are left out of the detail text, while the totals and line
            // count are always shown.
            if(!stkgrvhead.DocNo.isEmpty())
                subText_1+="<br/>Invoice No.: <b>"+stkgrvhead.DocNo+"</b>";

            if(!stkgrvhead.DOCREFERENCE.isEmpty())
                subText_1+="<br/>Invoice Ref.: <b>"+stkgrvhead.DOCREFERENCE+"</b>";

            if(!stkgrvhead.DOCDATE.isEmpty())
                subText_1+="<br/>Invoice Date: <b>"+stkgrvhead.DOCDATE+"</b>";

            subText_1+="<br/>Invoice Total Incl.: <b>"+Utils.format2Decimal(stkgrvhead.DOCTOTALINCL)+"</b>";

            subText_1+="<br/>Invoice Total Excl.: <b>"+Utils.format2Decimal(stkgrvhead.DOCTOTALEXCL)+"</b>";

            subText_1+="<br/>Invoice Total Tax: <b>"+Utils.format2Decimal(stkgrvhead.DOCTAX)+"</b>";

            subText_1+="<br/>Line(s): <b>"+Utils.format2Decimal(stkgrvhead.DETAILLINES)+"</b>";

            if(!stkgrvhead.GRVDATE.isEmpty())
                subText_1+="<br/>Date: <b>"+stkgrvhead.GRVDATE+"</b>";

            dlg_message.setText(Utils.fromHtml(desc));
            dlg_position.setText(Utils.fromHtml(subText_1));
            dlg_info.setImageDrawable(Utils.getDrawable(curActivity, R.drawable.delivery_bosvgrepo_com));
            dlg_btnOk.setText("Open");
            dlg_btnOk.setCompoundDrawablesWithIntrinsicBounds(null,Utils.getDrawable(curActivity,R.drawable.folder_open_32),null,null);
            dlg_btnOk.setVisibility(View.VISIBLE);
            dlg_btnOk.setOnClickListener(view -> {
                dialog_view_doc.dismiss();
                // Position 2 of the STK access map gates GRV receipts, and only "Y" in either case
                // passes. The view dialog is already dismissed, so a refused user is left with
                // just the error.
                if(!Utils.Number_Map_String(GENESIS.USER_STK_Access,2).equalsIgnoreCase("Y")) {
                    String msg = "You don't have <b>Access Rights</b> " +
                       "for <b>Stock Receipts (GRVs)</b>" +
                       "<br/><h2>Access Error</h2>" +
                       "Usergroup: <strong>" + session.USERGROUP + "</strong>" +
                       "<br/>Usercode: <strong>" + session.USERCODE + "</strong>" +
                       "<br/>Module: <strong>STK</strong>" +
                       "<br/>Number: <strong>" + 2 + "</strong>" +
                       "<br/>";
                    dlg.ErrorDialog(msg);
                    return;
                }

                // Opening needs the STKGRV transaction type to exist, whichever button is chosen
                // later.
                SysTxTp grvTxTp=myDB.getSysTxtp("STK","STKGRV");
                if(grvTxTp!=null) {

                    // Another GRV is still open: ask whether to continue it or start a new one
                    if (!session.GRV_NO.isEmpty() && !session.GRV_NO.equalsIgnoreCase(stkgrvhead.GRVNO)) {
                        if (dialog_main != null && dialog_main.isShowing())
                            dialog_main.dismiss();
                        dialog_main = new GenesisDialog(curActivity, Gravity.CENTER);
                        dialog_main.setContentView(R.layout.dialog_query);
                        TextView query_title = (TextView) dialog_main.findViewById(R.id.title);
                        TextView query_message = (TextView) dialog_main.findViewById(R.id.message);
                        final ImageButton query_btnClose = (ImageButton) dialog_main.findViewById(R.id.btnClose);
                        query_btnClose.setOnClickListener(v -> dialog_main.dismiss());
                        // The ids and variables are crossed: the layout's btnYes view is the
                        // Continue button and btnNo is the New button. The labels set further down
                        // follow the variables, not the ids.
                        Button dlg_no = (Button) dialog_main.findViewById(R.id.btnYes);
                        Button dlg_yes = (Button) dialog_main.findViewById(R.id.btnNo);
                        dlg_yes.setOnClickListener(v -> {
                            try {
                                dialog_main.dismiss();
                                if(dialog_browser!=null)dialog_browser.dismiss();
                            }catch (Exception ex){
                                Log.e("GENESIS-SYSTEMS", "Error", ex);
                            }
                            SharedPreferences sharedPref = getSharedPreferences(
                               curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            // Starting new overwrites the stored open GRV with this one, then
                            // rebuilds the session after the edit. apply() updates the in-memory
                            // preferences at once, so a new reader sees the values before the disk
                            // write ends.
                            editor.putString("GRV_NO", stkgrvhead.GRVNO);
                            editor.putString("GRV_TXTP", stkgrvhead.TXTP);
                            editor.apply();
                            session = new LOCAL_SESSION(curActivity);
                            Intent intent = new Intent(curActivity, GRVTerminalActivity.class);
                            intent.putExtra("USERGROUP", this.curUserGroup);
                            intent.putExtra("TXTP", grvTxTp);
                            launchGActivity.launch(intent);
                            dlg.StatusFullView(false, "");
                        });
                        dlg_no.setOnClickListener(v -> {
                            try {
                                dialog_main.dismiss();
                                if(dialog_browser!=null)dialog_browser.dismiss();
                            }catch (Exception ex){
                                Log.e("GENESIS-SYSTEMS", "Error", ex);
                            }
                            // Continue leaves the stored GRV_NO/GRV_TXTP untouched, so the
                            // previously open GRV stays recorded. The type is looked up from the
                            // viewed GRV's TXTP and may be null if not found.
                            SysTxTp txTp=myDB.getSysTxtp("STK",stkgrvhead.TXTP);
                            Intent intent = new Intent(curActivity, GRVTerminalActivity.class);
                            intent.putExtra("USERGROUP", this.curUserGroup);
                            intent.putExtra("TXTP", txTp);
                            launchGActivity.launch(intent);
                            dlg.StatusFullView(false, "");
                        });
                        dlg_yes.setText("[New]");
                        dlg_no.setText("[Continue]");
                        query_title.setText(Utils.fromHtml("Open GRV"));
                        query_message.setText(Utils.fromHtml("You have open grv(<strong>" + session.GRV_TXTP + "</strong>)" +
                           " with number <strong>#" + session.GRV_NO + "</strong>.<br/><br/>" +
                           "Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));
                        dialog_main.show();
                        dlg.StatusFullView(false, "");
                    } else {
                        try {
                            if(dialog_browser!=null)dialog_browser.dismiss();
                        }catch (Exception ex){
                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                        }
                        SharedPreferences sharedPref = getSharedPreferences(
                           curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("GRV_NO", stkgrvhead.GRVNO);
                        editor.putString("GRV_TXTP", stkgrvhead.TXTP);
                        editor.apply();
                        session = new LOCAL_SESSION(curActivity);
                        Intent intent = new Intent(curActivity, GRVTerminalActivity.class);
                        intent.putExtra("USERGROUP", this.curUserGroup);
                        intent.putExtra("TXTP", grvTxTp);
                        launchGActivity.launch(intent);
                        dlg.StatusFullView(false, "");
                    }

                } else {
                    dlg.ErrorDialog("Transaction Type[STKGRV] Not Found!");
                }
            });

            // The title shows the GRVNO argument as passed, not the number read from the header.
            dlg_title.setText(Utils.fromHtml("GRV: <b>#"+GRVNO+"</b>"));

            // Any full-view status overlay is cleared before the dialog is shown.
            dlg.StatusFullView(false, "");
            dialog_view_doc.show();

        }catch (Exception ex){
            Toast.makeText(curActivity,
               UserMessage.friendly(ex),
               Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * This launcher starts GRVTerminalActivity from both the New and Continue paths.
     */
    protected final ActivityResultLauncher<Intent> launchGActivity;



}
