package za.co.melsania.standalonetill.views;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import java.util.Date;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.GLGAccMaster;
import za.co.melsania.genesissystems.model.GLGPosting;
import za.co.melsania.genesissystems.model.POSTillCount;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysTillReg;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Till close screen. Confirming stores the counted totals, saves till history, posts the till
 * amount to the GL, writes sync triggers and starts the next cashup.
 */
public class CloseTillActivity extends MyAppActivity {
    private MyAppActivity curActivity;
    /**
     * Sums recalculated on every confirm from the payout documents and pickups.
     */
    private double EXPENSE_OUT;
    private double EXPENSE_IN;
    private double PICK_PICKUPS;

    private POSTillMaster curPOSTill;
    //Denominations
    private POSTillCount C10;
    private POSTillCount C20;
    private POSTillCount C50;
    private POSTillCount R1;
    private POSTillCount R2;
    private POSTillCount R5;
    private POSTillCount R10;
    private POSTillCount R20;
    private POSTillCount R50;
    private POSTillCount R100;
    private POSTillCount R200;

    private TextInputEditText edtCashCount;
    private TextInputEditText edt1Rand;
    private TextInputEditText edt10Cents;
    private TextInputEditText edt20Cents;
    private TextInputEditText edt50Cents;
    private TextInputEditText edt2Rands;
    private TextInputEditText edt5Rands;
    private TextInputEditText edt10Rands;
    private TextInputEditText edt20Rands;
    private TextInputEditText edt50Rands;
    private TextInputEditText edt100Rands;
    private TextInputEditText edt200Rands;

    private TextInputEditText edtCloseFloat;
    private TextInputEditText edtCardsCount;
    private TextInputEditText edtVoucherCount;
    private TextInputEditText edtChequesCount;
    private TextInputEditText edtTransferCount;
    private TextInputEditText edtTender1Count;
    private TextInputEditText edtTender2Count;
    private TextInputEditText edtTender3Count;
    private TextInputEditText edtTender4Count;
    private TextInputEditText edtWalletCount;

    hubDB myDB;
    documentDB DOCDB;


    /**
     * Asks for confirmation first. Nothing changes until Yes is pressed; No and the close button
     * only dismiss the dialog.
     */
    void CloseTill() {
        try {


            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(za.co.melsania.standalonetill.R.layout.dialog_query);
            final TextView title = dialog.findViewById(za.co.melsania.standalonetill.R.id.title);
            final TextView message = dialog.findViewById(za.co.melsania.standalonetill.R.id.message);
            ImageButton btnClose = dialog.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            btnClose.setOnClickListener(view -> dialog.dismiss());

            final Button btn_yes = dialog.findViewById(za.co.melsania.standalonetill.R.id.btnYes);
            final Button btn_no = dialog.findViewById(za.co.melsania.standalonetill.R.id.btnNo);

            btn_no.setOnClickListener(view -> dialog.dismiss());
            btn_yes.setOnClickListener(view -> {

                try {
                    // Status "C", together with the close date and time, marks the till closed.
                    // requireNonNull throws if a field has no text, and the outer catch turns that
                    // into a toast.
                    curPOSTill.STATUS = "C";
                    curPOSTill.CASHUPDATE = GENESIS.dateFormat.format(new Date());
                    curPOSTill.DATECLOSE = GENESIS.dateFormat.format(new Date());
                    curPOSTill.TIMECLOSE = GENESIS.timeFormat.format(new Date());
                    curPOSTill.CLOSEFLOAT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edtCloseFloat.getText()).toString()));
                    curPOSTill.CREDITCARDSCOUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edtCardsCount.getText()).toString()));
                    curPOSTill.VOUCHERSCOUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edtVoucherCount.getText()).toString()));
                    curPOSTill.CHEQUESCOUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edtChequesCount.getText()).toString()));
                    curPOSTill.TRANSFERSCOUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edtTransferCount.getText()).toString()));
                    curPOSTill.TENDER1COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edtTender1Count.getText()).toString()));
                    curPOSTill.TENDER2COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edtTender2Count.getText()).toString()));
                    curPOSTill.TENDER3COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edtTender3Count.getText()).toString()));
                    curPOSTill.TENDER4COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edtTender4Count.getText()).toString()));
                    curPOSTill.WalletsCount = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edtWalletCount.getText()).toString()));

                    // Net payouts are money paid out less money paid back in. For example 300 out
                    // and 50 in gives PAYOUTS = 250.
                    EXPENSE_OUT = DOCDB.Sum_POSPayouts_Value(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "POSDBP");
                    EXPENSE_IN = DOCDB.Sum_POSPayouts_Value(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "POSDBR");
                    PICK_PICKUPS = myDB.Sum_POSTillPickup(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "");
                    curPOSTill.PICKUPS = PICK_PICKUPS;
                    curPOSTill.PAYOUTS = EXPENSE_OUT - EXPENSE_IN;
                    // Copied before NewCashup runs, so the history lookup after it still asks for
                    // the cashup being closed, whatever NewCashup does to curPOSTill.
                    long CASHUPNO = curPOSTill.CASHUPNO;

                    // update counts

                    if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 953).equalsIgnoreCase("Y")) {
                        // When setting 953 is "Y", one cash total is keyed in. The denomination
                        // rows are then neither read nor saved.
                        curPOSTill.CASHCOUNT = Utils.String2Double(Objects.requireNonNull(edtCashCount.getText()).toString());
                    } else {
                        // Counts are kept per denomination row, and the cash total is rebuilt from
                        // them below.
                        R1.COIN_COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edt1Rand.getText()).toString()));
                        C10.COIN_COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edt10Cents.getText()).toString()));
                        C20.COIN_COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edt20Cents.getText()).toString()));
                        C50.COIN_COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edt50Cents.getText()).toString()));
                        R2.COIN_COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edt2Rands.getText()).toString()));
                        R5.COIN_COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edt5Rands.getText()).toString()));
                        R10.COIN_COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edt10Rands.getText()).toString()));
                        R20.COIN_COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edt20Rands.getText()).toString()));
                        R50.COIN_COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edt50Rands.getText()).toString()));
                        R100.COIN_COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edt100Rands.getText()).toString()));
                        R200.COIN_COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edt200Rands.getText()).toString()));
                        // Update totals
                        curPOSTill.CASHCOUNT = (float) (C10.COIN_COUNT * 0.10);
                        curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (float) (C20.COIN_COUNT * 0.20);
                        curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (float) (C50.COIN_COUNT * 0.50);
                        curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R1.COIN_COUNT * 1.0);
                        curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R2.COIN_COUNT * 2.0);
                        curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R5.COIN_COUNT * 5.0);
                        curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R10.COIN_COUNT * 10.0);
                        curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R20.COIN_COUNT * 20.0);
                        curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R50.COIN_COUNT * 50.0);
                        curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R100.COIN_COUNT * 100.0);
                        curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R200.COIN_COUNT * 200.0);
                        //add description
                        C10.COIN_DESCRIPTION = "10 Cents";
                        C20.COIN_DESCRIPTION = "20 Cents";
                        C50.COIN_DESCRIPTION = "50 Cents";
                        R1.COIN_DESCRIPTION = "1 Rand";
                        R2.COIN_DESCRIPTION = "2 Rands";
                        R5.COIN_DESCRIPTION = "5 Rands";
                        R10.COIN_DESCRIPTION = "10 Rands";
                        R20.COIN_DESCRIPTION = "20 Rands";
                        R50.COIN_DESCRIPTION = "50 Rands";
                        R100.COIN_DESCRIPTION = "100 Rands";
                        R200.COIN_DESCRIPTION = "200 Rands";

                        //add doc updates
                        C10.CASHUPDATE = curPOSTill.CASHUPDATE;
                        C20.CASHUPDATE = curPOSTill.CASHUPDATE;
                        C50.CASHUPDATE = curPOSTill.CASHUPDATE;
                        R1.CASHUPDATE = curPOSTill.CASHUPDATE;
                        R2.CASHUPDATE = curPOSTill.CASHUPDATE;
                        R5.CASHUPDATE = curPOSTill.CASHUPDATE;
                        R10.CASHUPDATE = curPOSTill.CASHUPDATE;
                        R20.CASHUPDATE = curPOSTill.CASHUPDATE;
                        R50.CASHUPDATE = curPOSTill.CASHUPDATE;
                        R100.CASHUPDATE = curPOSTill.CASHUPDATE;
                        R200.CASHUPDATE = curPOSTill.CASHUPDATE;
                        C10.CASHUPNO = curPOSTill.CASHUPNO;
                        C20.CASHUPNO = curPOSTill.CASHUPNO;
                        C50.CASHUPNO = curPOSTill.CASHUPNO;
                        R1.CASHUPNO = curPOSTill.CASHUPNO;
                        R2.CASHUPNO = curPOSTill.CASHUPNO;
                        R5.CASHUPNO = curPOSTill.CASHUPNO;
                        R10.CASHUPNO = curPOSTill.CASHUPNO;
                        R20.CASHUPNO = curPOSTill.CASHUPNO;
                        R50.CASHUPNO = curPOSTill.CASHUPNO;
                        R100.CASHUPNO = curPOSTill.CASHUPNO;
                        R200.CASHUPNO = curPOSTill.CASHUPNO;

                        myDB.updatePOSTillCount(C10);
                        myDB.updatePOSTillCount(C20);
                        myDB.updatePOSTillCount(C50);
                        myDB.updatePOSTillCount(R1);
                        myDB.updatePOSTillCount(R2);
                        myDB.updatePOSTillCount(R5);
                        myDB.updatePOSTillCount(R10);
                        myDB.updatePOSTillCount(R20);
                        myDB.updatePOSTillCount(R50);
                        myDB.updatePOSTillCount(R100);
                        myDB.updatePOSTillCount(R200);
                    }

                    // With no cashup number there is no history to write, post or print. A new
                    // cashup is started, server work is queued and the screen finishes straight
                    // away.
                    if (curPOSTill.CASHUPNO <= 0) {
                        NewCashup();

                        //queue server task
                        new Thread(() -> {
                            try {
                                // Runs off the UI thread. Any error here is dropped, so the close
                                // flow never waits on it.
                                Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                            } catch (Exception e1) {
                                e1.fillInStackTrace();
                            }
                        }).start();


                        Intent returnIntent = new Intent();
                        // Setting 984 picks the Status extra handed back to the caller. Every exit
                        // of this flow uses the same rule and returns RESULT_OK.
                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 984).equalsIgnoreCase("Y")) {
                            returnIntent.putExtra("Status", "out");
                        } else {
                            returnIntent.putExtra("Status", "707");
                        }

                        curActivity.setResult(Activity.RESULT_OK, returnIntent);
                        curActivity.finish();
                        dialog.dismiss();
                        return;
                    } else {
                        // The TILLCLOSE trigger below is keyed on this number, taken before any
                        // later step touches curPOSTill.
                        long CASHUPNO_OLD = curPOSTill.CASHUPNO;
                        // History must be saved first. If it fails, nothing below runs: no GL
                        // post, no triggers and no new cashup.
                        if (!myDB.updatePOSTillHistory(curPOSTill)) {
                            dlg.ErrorDialog("Failed To Save Till History!");
                            return;
                        }
                        try {
                            // GL posting runs only when company parameter 20 is "Y" and setting
                            // 1011 gives a nonzero account number.
                            if (Utils.Number_Map_String(GENESIS.CO_Param, 20).equalsIgnoreCase("Y")) {
                                int TILL_GLAccNo = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 1011));
                                if (TILL_GLAccNo != 0) {
                                    GLGAccMaster accMaster = DOCDB.getGLGAccMaster(GENESIS.CurrentProfile.CO, TILL_GLAccNo);
                                    // A missing account is created here as an operating account.
                                    // Its sync trigger is raised only if saving it succeeds.
                                    if (accMaster == null) {
                                        //create
                                        accMaster = new GLGAccMaster();
                                        accMaster.CO = GENESIS.CurrentProfile.CO;
                                        accMaster.AccType = "E";
                                        accMaster.GLCategory = "Operation";
                                        accMaster.Description = "Running Cash Value";
                                        accMaster.GLAccNo = TILL_GLAccNo;
                                        accMaster.AllowJnls = "Y";
                                        accMaster.AllowVAT = "N";
                                        accMaster.VATCode = "Z";
                                        accMaster.ControlAcc = "N";
                                        accMaster.GroupDescription = "";
                                        if (DOCDB.updateGLGAccMaster(accMaster, false))
                                            myDB.createAppTrigger(curPOSTill.CO, curPOSTill.Branch, "GLACC", "UPDATE", "", "" + TILL_GLAccNo, "", "", "", "", "");
                                    }

                                    // The till amount to post is cash taken plus opening float,
                                    // less net payouts. For example 1200 + 500 - 250 = 1450. The
                                    // excl amount gets the same value, with VAT code Z and zero
                                    // tax.
                                    final double LineAmountIncl = (curPOSTill.CASH + curPOSTill.OPENFLOAT) - curPOSTill.PAYOUTS;
                                    final double LineVatAmount = (curPOSTill.CASH + curPOSTill.OPENFLOAT) - curPOSTill.PAYOUTS;
                                    // A zero amount posts nothing, so the debit/credit test below
                                    // only ever sees a positive or negative value.
                                    if (LineAmountIncl != 0) {
                                        Log.e("GL_POST", "" + TILL_GLAccNo);
                                        GLGPosting PostMaster = new GLGPosting();
                                        PostMaster.CO = GENESIS.CurrentProfile.CO;
                                        PostMaster.TxTp = "CONTO";
                                        PostMaster.TranDate = curPOSTill.DATECLOSE;
                                        // The accounting period comes from the close date parsed
                                        // as yyyy/MM/dd. GENESIS.dateFormat must keep producing
                                        // that pattern for this parse to hold.
                                        PostMaster.AP = Utils.String2Int(GENESIS.APFormat.format(Utils.String2Date("yyyy/MM/dd", curPOSTill.DATECLOSE)));
                                        PostMaster.Details = "TILL AMOUNT";

                                        PostMaster.AmntIncl = LineAmountIncl;
                                        PostMaster.AmntExcl = LineVatAmount;
                                        PostMaster.AmntCost = 0;
                                        PostMaster.AmntTax = 0;
                                        PostMaster.AmntExempt = 0;
                                        PostMaster.SourceBranch = GENESIS.CurrentProfile.BRANCH;
                                        PostMaster.ContraAccNo = TILL_GLAccNo;
                                        PostMaster.ContraAmount = LineAmountIncl;
                                        // A positive amount posts to the till account as a credit
                                        // and a negative one as a debit. For example 1450 gives
                                        // "C" and -80 gives "D".
                                        PostMaster.ContraDrCr = PostMaster.ContraAmount >= 0 ? "C" : "D";
                                        PostMaster.VATCode = "Z";
                                        PostMaster.DocNo = "" + curPOSTill.CASHUPNO;
                                        PostMaster.DocTxTp = "POSCUP";
                                        PostMaster.Ref1 = "" + curPOSTill.CASHUPNO;
                                        PostMaster.Remarks = "CLOSE CASHUP:" + curPOSTill.CASHUPNO;
                                        SparseArray<String> PostResult = PostMaster.PostGL(myDB, DOCDB);
                                        Log.e("GL_POST_RES", Utils.Number_Map_String(PostResult, 1));
                                        // Key 0 of the result holds "0" on success. The GL trigger
                                        // is only raised then, carrying PostMaster.GLTrace as it
                                        // stands after the post.
                                        if (Utils.Number_Map_String(PostResult, 0).equalsIgnoreCase("0")) {
                                            myDB.createAppTrigger(curPOSTill.CO, curPOSTill.Branch, "GL", "UPDATE", PostMaster.DocTxTp, PostMaster.DocNo, "", "", "", "" + PostMaster.GLTrace, "");
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while posting to the GL is swallowed here, so the till
                            // still closes and its triggers are still written.
                            e.fillInStackTrace();
                        }
                        //update triggers
                        if (!myDB.createAppTrigger(curPOSTill.CO, curPOSTill.Branch, "TILLCLOSE", "UPDATE", "", curPOSTill.TILLNO, "", "", "", "" + CASHUPNO_OLD, "")) {
                            dlg.ErrorDialog("Failed To Save Triggers!");
                            return;
                        } else if (GENESIS.TILL_PROFILE == null || GENESIS.TILL_PROFILE.TillNo.isEmpty()) {
                            GENESIS.TILL_PROFILE = new SysTillReg();
                        }

                        // Blanking the till number, scale and port while keeping the device ID
                        // releases this device from the till. The TILLREG trigger passes that
                        // change on, keyed by the device ID.
                        GENESIS.TILL_PROFILE.CO = GENESIS.CurrentProfile.CO;
                        GENESIS.TILL_PROFILE.Branch = GENESIS.CurrentProfile.BRANCH;
                        GENESIS.TILL_PROFILE.TillNo = "";
                        GENESIS.TILL_PROFILE.AttachScale = "";
                        GENESIS.TILL_PROFILE.PortNo = "";
                        GENESIS.TILL_PROFILE.TillMacID = GENESIS.DEVICE_ID;
                        myDB.updateSysTillReg(GENESIS.TILL_PROFILE);
                        myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "TILLREG", "UPDATE", "", "", "", "", "", GENESIS.DEVICE_ID, "");
                    }

                    // Only reached for a till that had a cashup number, and only after its history
                    // and triggers are saved. Starts the next cashup.
                    NewCashup();
                    //queue server task
                    new Thread(() -> {
                        try {
                            Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                    }).start();

                    // history of the till cashup just closed
                    POSTillMaster tillHistory = myDB.getPOSTillHistory(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, CASHUPNO);
                    Print_TILL_Options(tillHistory, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String str_result = Utils.Number_Map_String(result, 0);
                            String str_result_msg = Utils.Number_Map_String(result, 1);
                            // An empty or non-"0" result shows its message and finishes once that
                            // dialog closes. A result of "0" finishes at once.
                            if (!str_result.isEmpty()) {
                                if (!str_result.equalsIgnoreCase("0")) {
                                    curActivity.dlg.ErrorDialog(str_result_msg, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            Intent returnIntent = new Intent();
                                            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 984).equalsIgnoreCase("Y")) {
                                                returnIntent.putExtra("Status", "out");
                                            } else {
                                                returnIntent.putExtra("Status", "707");
                                            }

                                            curActivity.setResult(Activity.RESULT_OK, returnIntent);
                                            curActivity.finish();
                                        }

                                        @Override
                                        public void onError(Throwable error) {
                                            //error
                                            Intent returnIntent = new Intent();
                                            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 984).equalsIgnoreCase("Y")) {
                                                returnIntent.putExtra("Status", "out");
                                            } else {
                                                returnIntent.putExtra("Status", "707");
                                            }

                                            curActivity.setResult(Activity.RESULT_OK, returnIntent);
                                            curActivity.finish();
                                        }
                                    });
                                } else {
                                    Intent returnIntent = new Intent();
                                    if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 984).equalsIgnoreCase("Y")) {
                                        returnIntent.putExtra("Status", "out");
                                    } else {
                                        returnIntent.putExtra("Status", "707");
                                    }

                                    curActivity.setResult(Activity.RESULT_OK, returnIntent);
                                    curActivity.finish();
                                }
                            } else {
                                curActivity.dlg.ErrorDialog(str_result_msg, new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onClose() {
                                        Intent returnIntent = new Intent();
                                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 984).equalsIgnoreCase("Y")) {
                                            returnIntent.putExtra("Status", "out");
                                        } else {
                                            returnIntent.putExtra("Status", "707");
                                        }

                                        curActivity.setResult(Activity.RESULT_OK, returnIntent);
                                        curActivity.finish();
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        //error
                                        Intent returnIntent = new Intent();
                                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 984).equalsIgnoreCase("Y")) {
                                            returnIntent.putExtra("Status", "out");
                                        } else {
                                            returnIntent.putExtra("Status", "707");
                                        }

                                        curActivity.setResult(Activity.RESULT_OK, returnIntent);
                                        curActivity.finish();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                            // The error dialog is shown but not waited on, and the activity
                            // finishes right after it.
                            if (error != null) {
                                CloseTillActivity.this.curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }

                            Intent returnIntent = new Intent();
                            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 984).equalsIgnoreCase("Y")) {
                                returnIntent.putExtra("Status", "out");
                            } else {
                                returnIntent.putExtra("Status", "707");
                            }

                            CloseTillActivity.this.curActivity.setResult(Activity.RESULT_OK, returnIntent);
                            CloseTillActivity.this.curActivity.finish();
                        }
                    });
                } catch (Exception e) {
                    // Any exception in the confirm handler ends as a toast. The query dialog is
                    // still dismissed below.
                    Toast.makeText(curActivity, UserMessage.friendly(e, "close this screen"), Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            });
            btn_no.setText(getString(za.co.melsania.standalonetill.R.string.no));
            btn_yes.setText(getString(za.co.melsania.standalonetill.R.string.yes));
            title.setText(Utils.fromHtml("Close Till"));
            message.setText(Utils.fromHtml("Are you sure, you want to close till?"));

            dialog.show();
        } catch (Exception e) {
            // A failure while building the dialog shows an error, and the till is left untouched.
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }
}
