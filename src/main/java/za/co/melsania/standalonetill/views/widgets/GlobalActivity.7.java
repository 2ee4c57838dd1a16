package za.co.melsania.standalonetill.views.widgets;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.ORDPickSlipHdr;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.stk.PickTerminalActivity;

/**
 * Base activity holding the shared session, databases, reusable dialogs and the current till and
 * user group for screens that open documents.
 */
public class GlobalActivity extends MyAppActivity   {

    public LOCAL_SESSION session;
    public documentDB DOCDB;
    public GenesisDialog dialog_browser, dialog_main, dialog_view_doc, dialog_query;
    public POSTillMaster curPOSTill ;
    public SysUserGroup curUserGroup ;
    public MyAppActivity curActivity;
    public hubDB myDB;
    /**
     * Used for every launch of the picking terminal from this class.
     */
    protected final ActivityResultLauncher<Intent>  launchGActivity;

    /*
    View Pick Slip
     */
    public void ViewPickSlip(String PickSlipNo){
        // Shows the details of one picking slip from the local database. For open slips, the Open
        // button leads to the picking terminal after the task-139 access check.
        try {
            // With no current profile the method does nothing and shows no message.
            if ((GENESIS.CurrentProfile !=null)){
                //Check if picking slip exists in the local database
                ORDPickSlipHdr pickSlipHdr=DOCDB.getORDPickSlipHdr(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,Utils.String2Int(PickSlipNo));
                // A slip missing from the local database is reported, and the dialog is not
                // opened.
                if (pickSlipHdr==null){
                    Toast.makeText(curActivity,"Picking Slip "+PickSlipNo+" Not Found",Toast.LENGTH_LONG).show();
                    return;
                }

                // A slip with status "X" (any case) is dropped silently, with no toast and no
                // dialog, unlike a missing slip.
                if (pickSlipHdr.Status.equalsIgnoreCase("X")){
                    return;
                }

                // Display dialog details
                // Initialize Dialog
                if (dialog_view_doc == null) {
                    // The dialog object is reused across calls. setContentView replaces its views
                    // each time, so every widget and listener below is looked up and bound again
                    // on each call.
                    dialog_view_doc = new GenesisDialog(curActivity, Gravity.CENTER);
                }
                dialog_view_doc.setContentView(R.layout.dialog_document_view);

                TextView txtTitle, txtSub, txtDesc;
                ImageView img;
                Button btnOpen;

                txtTitle = dialog_view_doc.findViewById(R.id.title);
                txtSub = dialog_view_doc.findViewById(R.id.txtSub);
                txtDesc = dialog_view_doc.findViewById(R.id.txtDesc);
                img = dialog_view_doc.findViewById(R.id.imgThump);
                btnOpen = dialog_view_doc.findViewById(R.id.button);

                ImageButton btnClose = dialog_view_doc.findViewById(R.id.btnClose);
                btnClose.setOnClickListener((v1) -> {
                    dialog_view_doc.dismiss();
                });

                String SubTitle = "SALES ORDER #" + pickSlipHdr.DocNo;

                String Desc = "Order: "
                        + "<b>" + pickSlipHdr.DocNo + "</b>";

                // Known status codes map to words: "0" OPEN, "5" CLOSED, "9" INVOICED. Any other
                // code is shown as stored.
                switch (pickSlipHdr.Status) {
                    case "0":
                        Desc += "<br>Status: " + "<b>OPEN</b>";
                        break;
                    case "5":
                        Desc += "<br>Status: " + "<b>CLOSED</b>";
                        break;
                    case "9":
                        Desc += "<br>Status: " + "<b>INVOICED</b>";
                        break;
                    default:
                        Desc += "<br>Status: " + "<b>" + pickSlipHdr.Status + "</b>";
                }

                // The date line is added only when CreateDate is non-empty. CreateTime is appended
                // as is, even if empty.
                if (!pickSlipHdr.CreateDate.isEmpty()){
                    Desc += "<br/>Date: " + "<b>" + pickSlipHdr.CreateDate  + " " + pickSlipHdr.CreateTime + "</b>";
                }

                txtSub.setText(Utils.fromHtml(SubTitle));
                txtDesc.setText(Utils.fromHtml(Desc));

                img.setImageDrawable(Utils.getDrawable(curActivity, R.drawable.shopping_cart_pick_64));

                // Only open slips (status "0") get the Open button. Closed, invoiced and unknown
                // statuses show details only.
                if (pickSlipHdr.Status.equalsIgnoreCase("0")) {
                    btnOpen.setText("Open");
                    btnOpen.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.folder_open_32), null, null);
                    btnOpen.setVisibility(View.VISIBLE);
                } else {
                    btnOpen.setVisibility(View.GONE);
                }

                //Set call to action event for buttons
                btnOpen.setOnClickListener((v) -> {


                    // The details dialog is closed before the access check, so it is gone whether
                    // access is granted, overridden or denied.
                    dialog_view_doc.dismiss();

                    // Task 139 in module TIL. A "Y" in either the user's or the supervisor's
                    // access map grants entry. Only the user's map is checked for "S", which asks
                    // for a supervisor sign-in. Any other value, including an empty one, falls
                    // through to the access-denied dialog.
                    if ((Utils.Number_Map_String(GENESIS.USER_TIL_Access, 139).equalsIgnoreCase("Y"))
                            ||  (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 139).equalsIgnoreCase("Y"))
                    ) {
                        //Access Granted

                        if (!session.CURRENT_PICKING_SLIP.isEmpty()) {
                            //There is already document in processing state

                            if ((dialog_main != null) && dialog_main.isShowing())
                                dialog_main.dismiss();

                            // A fresh dialog is built on each click; any one still showing is
                            // dismissed first so two are never stacked.
                            dialog_main = new GenesisDialog(curActivity, Gravity.CENTER);
                            dialog_main.setContentView(R.layout.dialog_query);

                            TextView title, message;
                            Button btnYes, btnNo;

                            title = dialog_main.findViewById(R.id.title);
                            message = dialog_main.findViewById(R.id.message);

                            ImageButton btnCloseQuery = dialog_main.findViewById(R.id.btnClose);
                            btnCloseQuery.setOnClickListener((v1) -> {
                                dialog_main.dismiss();
                            });

                            btnYes = dialog_main.findViewById(R.id.btnYes);
                            btnNo = dialog_main.findViewById(R.id.btnNo);

                            //Listeners
                            btnNo.setOnClickListener((l) -> {
                                // [CLOSE] only dismisses the query and the browser dialog. The
                                // slip already in progress stays current and nothing is launched.
                                try {
                                    dialog_main.dismiss();
                                    if (dialog_browser != null)
                                        dialog_browser.dismiss();
                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }

                            });

                            btnYes.setOnClickListener((l) -> {

                                try {
                                    dialog_main.dismiss();
                                    if (dialog_browser != null)
                                        dialog_browser.dismiss();
                                } catch (Exception e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }

                                // Choosing [OPEN] replaces the slip that is already in progress.
                                // The preference file is named by the app_name string, so readers
                                // must open the same name. apply() writes to disk asynchronously.
                                // Later reads through getSharedPreferences in this process see the
                                // new value at once. session.CURRENT_PICKING_SLIP itself is not
                                // changed here.
                                SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                                editor.putString("CURRENT_PICKING_SLIP", "" + pickSlipHdr.PickSlipNo);
                                editor.apply();

                                Intent tillActivity = new Intent(curActivity, PickTerminalActivity.class);
                                // The current till and user group travel as extras under the keys
                                // the picking terminal reads.
                                tillActivity.putExtra("POSTILL", curPOSTill);
                                tillActivity.putExtra("USERGROUP", curUserGroup);
                                launchGActivity.launch(tillActivity);

                            });

                            //Buttons
                            btnNo.setText("[CLOSE]");
                            btnYes.setText("[OPEN]");

                            title.setText(Utils.fromHtml("Open Picking Slip"));
                            message.setText(Utils.fromHtml("You have open picking slip with document number "
                                    + "<strong>#" + session.CURRENT_PICKING_SLIP + "</strong>"
                                    + ".<br/><br/>Do you want to <strong>continue</strong>"
                                    + " or create <strong>new</strong> transaction?"
                            ));

                            dialog_main.show();

                        } else {
                            //No Document In processing state
                            SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                            editor.putString("CURRENT_PICKING_SLIP", "" + pickSlipHdr.PickSlipNo);
                            editor.apply();

                            Intent tillActivity = new Intent(curActivity, PickTerminalActivity.class);
                            tillActivity.putExtra("POSTILL", curPOSTill);
                            tillActivity.putExtra("USERGROUP", curUserGroup);
                            launchGActivity.launch(tillActivity);
                        }
                    } else if ((Utils.Number_Map_String(GENESIS.USER_TIL_Access, 139).equalsIgnoreCase("S"))) {

                        //Request Supervisor override
                        GENESIS.SupervisorSignIn(this,
                                myDB,
                                "",
                                "TIL",
                                139,
                                null,
                                new ActionListenerCallback() {
                                    // Key 0 holding "0" means the sign-in succeeded. On failure,
                                    // key 1 carries the reason shown to the user.
                                    @Override
                                    public void onActionComplete(SparseArray<String> result) {

                                        // "0" = operation success
                                        if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {

                                            // After a successful override, only the supervisor's
                                            // own right for task 139 is checked again. If it is
                                            // not "Y", the callback ends without any message.
                                            if (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 139).equalsIgnoreCase("Y"))  {
                                                if (!session.CURRENT_PICKING_SLIP.isEmpty()) {
                                                    //There is already document in processing state

                                                    if ((dialog_main != null) && dialog_main.isShowing())
                                                        dialog_main.dismiss();

                                                    dialog_main = new GenesisDialog(curActivity, Gravity.CENTER);
                                                    dialog_main.setContentView(R.layout.dialog_query);

                                                    TextView title, message;
                                                    Button btnYes, btnNo;

                                                    title = dialog_main.findViewById(R.id.title);
                                                    message = dialog_main.findViewById(R.id.message);

                                                    ImageButton btnClose = dialog_main.findViewById(R.id.btnClose);
                                                    btnClose.setOnClickListener((v1) -> {
                                                        dialog_main.dismiss();
                                                    });

                                                    btnYes = dialog_main.findViewById(R.id.btnYes);
                                                    btnNo = dialog_main.findViewById(R.id.btnNo);

                                                    //Listeners
                                                    btnNo.setOnClickListener((l) -> {
                                                        try {
                                                            dialog_main.dismiss();
                                                            if (dialog_browser != null)
                                                                dialog_browser.dismiss();
                                                        } catch (Exception e) {
                                                            Log.e("GENESIS-SYSTEMS", "Error", e);
                                                        }

                                                    });

                                                    btnYes.setOnClickListener((l) -> {

                                                        try {
                                                            dialog_main.dismiss();
                                                            if (dialog_browser != null)
                                                                dialog_browser.dismiss();
                                                        } catch (Exception e) {
                                                            Log.e("GENESIS-SYSTEMS", "Error", e);
                                                        }

                                                        //Launch Transaction
                                                        SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                                                        editor.putString("CURRENT_PICKING_SLIP", "" + pickSlipHdr.PickSlipNo);
                                                        editor.apply();

                                                        Intent tillActivity = new Intent(curActivity, PickTerminalActivity.class);
                                                        tillActivity.putExtra("POSTILL", curPOSTill);
                                                        tillActivity.putExtra("USERGROUP", curUserGroup);
                                                        launchGActivity.launch(tillActivity);

                                                    });

                                                    //Buttons
                                                    btnNo.setText("[CLOSE]");
                                                    btnYes.setText("[OPEN]");

                                                    title.setText(Utils.fromHtml("Open Picking Slip"));
                                                    message.setText(Utils.fromHtml("You have open picking slip with document number "
                                                            + "<strong>#" + session.CURRENT_PICKING_SLIP + "</strong>"
                                                            + ".<br/><br/>Do you want to <strong>continue</strong>"
                                                            + " or create <strong>new</strong> transaction?"
                                                    ));

                                                    dialog_main.show();

                                                } else {
                                                    //No Document In processing state
                                                    SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                                                    editor.putString("CURRENT_PICKING_SLIP", "" + pickSlipHdr.PickSlipNo);
                                                    editor.apply();

                                                    Intent tillActivity = new Intent(curActivity, PickTerminalActivity.class);
                                                    tillActivity.putExtra("POSTILL", curPOSTill);
                                                    tillActivity.putExtra("USERGROUP", curUserGroup);
                                                    launchGActivity.launch(tillActivity);
                                                }


                                            }

                                        } else {
                                            //Override failed

                                            dlg.ErrorDialog("Supervisor override failed. "
                                                    + UserMessage.friendly(Utils.Number_Map_String(result, 1)));

                                        }

                                    }

                                    // Errors raised during the supervisor sign-in are ignored, so
                                    // the user sees no feedback.
                                    @Override
                                    public void onActionError(Throwable th) {
                                        //No Action required

                                    }
                                });

                    } else {
                        //Access Denied


                        String msg =
                                "You Don't Have Access Rights For Task"
                                        + "<br/><h2>Access Error</h2>"
                                        + "Usergroup: "
                                        + "<strong>" + session.USERGROUP + "</strong>"
                                        + "<br/>"
                                        + "Usercode: "
                                        + "<strong>" + session.USERCODE + "</strong>"
                                        + "<br/>"
                                        + "Module: "
                                        + "<strong>TIL</strong>"
                                        + "<br/>"
                                        + "Number: "
                                        + "<strong>139</strong>"
                                        + "<br/>";

                        // The denial text names the user group, user code, module and task number
                        // so the missing right can be granted.
                        dlg.ErrorDialog(msg);
                    }

                });


                // The title shows the number exactly as passed in, not the number stored on the
                // record.
                txtTitle.setText(Utils.fromHtml("Picking Slip: "+"<b>#"+PickSlipNo+"</b>"));

                dlg.StatusFullView(false,"");

                dialog_view_doc.show();
            }

        }catch ( Exception e){
            // Any exception here, including a null Status or CreateDate on the record, ends as a
            // toast instead of a crash.
            Toast.makeText(curActivity,UserMessage.friendly(e),Toast.LENGTH_LONG).show();
        }

    }


}
