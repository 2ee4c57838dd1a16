package za.co.melsania.standalonetill.views.widgets;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.views.OpenTillActivity;

/**
 * Base activity that holds the shared till, user and session state and offers the prompt that
 * makes a cashier open or continue a till before trading.
 */
public class GlobalActivity extends MyAppActivity {
    protected final ActivityResultLauncher<Intent> launchGActivity;

    public hubDB myDB;
    public documentDB DOCDB;
    public POSTillMaster curPOSTill;
    public GenesisDialog dialog_main;
    public MyAppActivity curActivity;
    public boolean on_cashup = false;
    public boolean VALID_TILL = false;
    public SysUser curUser;
    public SysUserGroup curUserGroup;
    public LOCAL_SESSION session;
    public String TILL_USER;
    /**
     * Sets on_cashup while the prompt is being decided or shown. Every early return and both catch
     * blocks clear it again, so it stays set only while the dialog is open and after that dialog
     * is dismissed.
     */
    public void PromptTo_OpenTill() {
        try {
            this.on_cashup = true;
            Log.d("GLOBAL_ACTIVITY", "[PromptTo_OpenTill]");
            ReloadPage();
            try {
                // The till comes from the user's default till when a user is known, and from the
                // session's till otherwise. The two buttons below use the same rule.
                if (this.curUser != null) {
                    curPOSTill = this.myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, this.curUser.DEFTILLNO);
                } else {
                    curPOSTill = this.myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.TILLNO);
                }
                // A till that is already open with a cash-up number above zero needs no prompt.
                if (curPOSTill.STATUS.equalsIgnoreCase("O") && curPOSTill.CASHUPNO > 0) {
                    this.on_cashup = false;
                    return;
                }

                if (session.NO_CASHUP_SESSION.equalsIgnoreCase("Y")) {
                    this.on_cashup = false;
                    return;
                }

                // Users on the bad-user list are never prompted to open the till
                for (String s : GENESIS.bad_user) {
                    if (s.equalsIgnoreCase(session.USERCODE)) {
                        this.on_cashup = false;
                        return;
                    }
                }


                // When setting 106 is "Y", the till is closed and reopened without showing any
                // dialog. on_cashup is cleared whether this succeeds or fails.
                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 106).equalsIgnoreCase("Y")) {
                    SparseArray<String> res = Utils.AutoCloseOpen(curPOSTill, this.myDB, this.DOCDB);
                    if (Utils.Number_Map_String(res, 0).equalsIgnoreCase("0")) {
                        this.VALID_TILL = true;
                    } else {
                        dlg.ErrorDialog(Utils.Number_Map_String(res, 1));
                    }
                    this.on_cashup = false;

                    return;
                }

                dlg.StatusFullView(false, "");
                // A dialog left over from an earlier call is dismissed as valid, so its dismiss
                // listener does not call Out(). The flag is then cleared for the new dialog.
                if (dialog_main != null && dialog_main.isShowing()) {
                    this.VALID_TILL = true;
                    dialog_main.dismiss();
                }
                this.VALID_TILL = false;
                this.dialog_main = new GenesisDialog(curActivity, Gravity.CENTER, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                if (GENESIS.IS_TABLET) {
                    dialog_main.setContentView(za.co.melsania.standalonetill.R.layout.dlg_till_open);
                } else {
                    dialog_main.setContentView(za.co.melsania.standalonetill.R.layout.dlg_till_open_mobile);
                }

                TextView title = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.title);
                TextView message = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.message);
                TextView messageInfo = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.messageInfo);

                TextView lblTillNo = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.lblTillNo);
                TextView textDateLastOpened = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.lblDateLastOpened);
                TextView textTimeLastOpened = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.lblTimeLastOpened);
                TextView lblCashUpNo = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.lblCashUpNo);
                TextView lblCashier = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.lblCashier);
                ImageButton btnClose = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
                btnClose.setOnClickListener(view -> {
                    dialog_main.dismiss();
                });
                lblTillNo.setText(Utils.fromHtml("<strong>" + curPOSTill.TILLNO + "</strong>"));
                lblCashUpNo.setText(Utils.fromHtml("<strong>" + curPOSTill.CASHUPNO + "</strong>"));
                POSTillMaster posTillMaster = this.myDB.getPOSTillMasterLastCashup(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO);

                // A till with no earlier cash-up has no last-close record. Its date and time
                // labels keep whatever the layout holds.
                if (posTillMaster != null) {
                    textDateLastOpened.setText(Utils.fromHtml("<strong>" + posTillMaster.DATECLOSE + "</strong>"));
                    textTimeLastOpened.setText(Utils.fromHtml("<strong>" + posTillMaster.TIMECLOSE + "</strong>"));
                }
                lblCashier.setText(Utils.fromHtml("<strong>" + curPOSTill.NAME + "</strong>"));

                messageInfo.setText(Utils.fromHtml("Till Info"));


                Button btnAutoOpen = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnAutoOpen);
                Button btnManualOpen = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnManualOpen);
                Button btnContinue = dialog_main.findViewById(za.co.melsania.standalonetill.R.id.btnContinue);


                String msg_upload = "DEVICE ID: <b>" + GENESIS.DEVICE_ID + "</b><br/>" +
                        "DEVICE NAME: <b>" + GENESIS.DEVICE_NAME + "</b>";


                btnAutoOpen.setOnClickListener(view -> {
                    curActivity.dlg.StatusFullView(true, "Opening Till...");
                    // Slot 0 of the result is "0" on success, and slot 1 holds the message shown
                    // on failure. The AutoCloseOpen result above follows the same rule.
                    SparseArray<String> res = Utils.AutoOpen(curPOSTill, this.myDB, this.DOCDB);
                    if (Utils.Number_Map_String(res, 0).equalsIgnoreCase("0")) {
                        if (this.curUser != null) {
                            // The till is read again after a successful AutoOpen, so the slip and
                            // later checks use the reopened record rather than the one loaded
                            // before.
                            curPOSTill = this.myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, this.curUser.DEFTILLNO);
                        } else {
                            curPOSTill = this.myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.TILLNO);
                        }

                        PrintingTIllOpen(curPOSTill);
                        curActivity.dlg.StatusFullView(false, "");
                        this.VALID_TILL = true;
                        dialog_main.dismiss();
                    } else {
                        curActivity.dlg.StatusFullView(false, "");
                        dlg.ErrorDialog(Utils.Number_Map_String(res, 1));
                    }
                });

                btnManualOpen.setOnClickListener(view -> {
                    // VALID_TILL must be set before dismiss(), because the dismiss listener runs
                    // on dismissal and would otherwise call Out() instead of letting
                    // OpenTillActivity start.
                    this.VALID_TILL = true;
                    dialog_main.dismiss();
                    if (this.curUser != null) {
                        curPOSTill = this.myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, this.curUser.DEFTILLNO);
                    } else {
                        curPOSTill = this.myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.TILLNO);
                    }

                    Intent intent = new Intent(curActivity, OpenTillActivity.class);

                    intent.putExtra("POSTILL", curPOSTill);
                    intent.putExtra("USERGROUP", curUserGroup);
                    intent.putExtra("TILLUSER", TILL_USER);
                    launchGActivity.launch(intent);
                });

                // When setting 104 is "Y", Continue is hidden, so the till can only be opened
                // automatically or manually.
                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 104).equalsIgnoreCase("Y")) {
                    btnContinue.setVisibility(View.GONE);
                    title.setText(Utils.fromHtml("Open Till"));
                } else {
                    title.setText(Utils.fromHtml("Continue Trading"));
                }

                // Continue keeps the current till as it is and only marks it valid, so dismissing
                // does not call Out().
                btnContinue.setOnClickListener(view -> {
                    this.VALID_TILL = true;
                    dialog_main.dismiss();
                });

                message.setText(Utils.fromHtml(msg_upload));


                if (dialog_main != null) {
                    dialog_main.setOnDismissListener(dialog -> {

                        // Any dismissal that did not first set VALID_TILL calls Out(). This
                        // includes the close button and the replacement of an older dialog.
                        if (!this.VALID_TILL) {
                            Out();
                        }
                        this.on_cashup = true;
                    });

                    dialog_main.show();
                }
            } catch (Exception e) {
                this.on_cashup = false;
                Log.e("GENESIS-SYSTEMS", "Error", e);
            }
        } catch (Exception e) {
            this.on_cashup = false;
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }
}
