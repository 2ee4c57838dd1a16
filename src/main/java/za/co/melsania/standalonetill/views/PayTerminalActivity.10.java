package za.co.melsania.standalonetill.views;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.widget.EditText;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.PayUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.GLGAccMaster;
import za.co.melsania.genesissystems.model.GLGPosting;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.SQLliteDB;
import za.co.melsania.standalonetill.control.ThirdPartyUtil;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.ui.secondarydisplays.TerminalDisplayActivity;

/**
 * Payment screen for the current document. It records tenders, posts card amounts and fees to the
 * GL, and drives the secondary displays.
 */
public class PayTerminalActivity extends MyAppActivity {
    final CompositeDisposable disposables = new CompositeDisposable();
    final HashMap<String, StringBuilder> mySlips = new HashMap<>();
    private SQLliteDB myDB;
    hubDB mDB;
    documentDB DOCDB;
    SysBranch curBranch;
    DOCHeader curDocument;
    private POSTillMaster curPOSTill;
    private LOCAL_SESSION session;
    MyPrinter myPrinter;
    private DisplayManager displayManager;
    private DisplayManager.DisplayListener displayListener;
    ThirdPartyUtil thirdPartyUtil;
    private TerminalDisplayActivity presentation;
    PayUtils payUtils;
    MyAppActivity curActivity = null;
    double WORKING_AMOUNT;
    private double total_balance = 0.00;

    // Records a card payment without going through the third-party terminal
    void ByPass3rdParty(final String TENDER, final String AUTH_ID, final String CARD_NAME, final String CARD_NO, double AMOUNT, final EditText editPayCash) {
        try {
            Date timeStamp = new Date();

            final String S2S_MERCHANT_CODE = GENESIS.CurrentProfile.S2SCODE;
            WORKING_AMOUNT = AMOUNT;
            // An amount of zero means pay the whole outstanding balance.
            if (WORKING_AMOUNT == 0.00) {
                WORKING_AMOUNT = total_balance;
            }

            // The negated greater-than rejects zero, negative and NaN amounts alike.
            if (!(WORKING_AMOUNT > 0.00)) {
                this.curActivity.dlg.ErrorDialog("Sorry, ZERO Payment Cannot Be Saved");
            } else {
                // WORKING_AMOUNT is an instance field that another call can overwrite before a
                // queued block runs, so the lambda gets this fixed copy.
                final double finalWorkingAmount = WORKING_AMOUNT;
                double Totalcash = 0.00 + WORKING_AMOUNT;
                int curDocPayNo = 0;
                // The new line number is one past the LINENO of the last row returned, so it is
                // the highest only if rows come back in line order. With no payments it is 1.
                List<TempPayments> DOCsPayments = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo);
                for (TempPayments curDoc : DOCsPayments) {
                    curDocPayNo = curDoc.LINENO;
                }
                curDocPayNo += 1;
                TempPayments thisPayment = new TempPayments();
                thisPayment.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                thisPayment.CO = curDocument.CO;
                thisPayment.SOURCEBRANCH = curDocument.BRANCH;
                thisPayment.BRANCH = curDocument.BRANCH;
                thisPayment.ACCOUNT = curDocument.Account;
                thisPayment.DOCNO = curDocument.DocNo;
                thisPayment.TILLNO = curDocument.TillNo;
                thisPayment.TXTP = curDocument.TXTP;
                thisPayment.PAYCODE = TENDER;
                thisPayment.LINENO = curDocPayNo;
                thisPayment.AMOUNT = Utils.sg_RoundTo(Totalcash, 2);
                thisPayment.CARDNO = "";
                thisPayment.CCEMVTC = "";
                thisPayment.CCEMVAID = "";
                thisPayment.CCEMVAppLabel = AUTH_ID;
                thisPayment.CCEMVTSI = "";
                thisPayment.CCEMVTVR = "";
                // The BYPASS markers here, in CCAuthID and in Response tag the row as not
                // authorised by the terminal.
                thisPayment.CCPinStatement = "BYPASS";
                thisPayment.CCTerminalID = "";
                thisPayment.CCAcceptorID = "";
                thisPayment.CCAuthID = "BYPASS";
                thisPayment.CCMerchantID = S2S_MERCHANT_CODE;
                thisPayment.CCMerchantRef = CARD_NO;
                if (curBranch != null) {
                    thisPayment.CCPOSEntry = curBranch.BRName;
                }
                thisPayment.CCRRN = "";
                thisPayment.CCSessionID = "";
                thisPayment.CCTxanID = Utils.String2Int("000000000000000");
                thisPayment.CCUUID = "000000000000000";
                thisPayment.CARDNO = "";
                thisPayment.CARDBUDGET = 0;
                thisPayment.CARDNAME = CARD_NAME;
                thisPayment.CARDCVC = "";
                thisPayment.CARDEXPDATE = "";
                thisPayment.CARDTYPE = "";
                thisPayment.Response = "BYPASS";
                // If formatting fails, only TRANDATE is set; CASHUPDATE and CASHUPTIME keep
                // whatever TempPayments gives them.
                try {
                    thisPayment.TRANDATE = GENESIS.dateFormat.format(timeStamp);
                    thisPayment.CASHUPDATE = GENESIS.dateFormat.format(timeStamp);
                    thisPayment.CASHUPTIME = GENESIS.timeFormat.format(timeStamp);
                } catch (Exception e) {
                    String TheDate = GENESIS.dateFormat.format(new Date());
                    thisPayment.TRANDATE = TheDate;
                }

                // The slip prints only when the row was saved. A print failure is logged and does
                // not stop the GL postings.
                if (DOCDB.updateDOCPayments(thisPayment)) {
                    try {
                        PrintingPayments(curDocument, thisPayment, "SUCCEEDED", "BYPASS");
                    } catch (Exception printVoucher) {
                        Log.e("GENESIS-SYSTEMS", "Error", printVoucher);
                    }
                }

                // This keeps the caller's AMOUNT, not the working amount. It is the display
                // fallback when no saved rows for this tender are found.
                double finalAMOUNT1 = AMOUNT;
                // runOnUiThread runs this block at once when already on the UI thread and
                // otherwise queues it, so the GL postings and field update may happen before or
                // after the S2S update below.
                runOnUiThread(() -> {
                    try {
                        PostCardAmount(finalWorkingAmount, GENESIS.dateFormat.format(timeStamp), "[BYPASS]" + AUTH_ID + " Tx Amount", "000000000000000", CARD_NO, CARD_NAME);

                        // A bypass has no terminal fee, so a zero fee is posted.
                        PostBankFee(0.00, GENESIS.dateFormat.format(timeStamp), "[BYPASS]" + AUTH_ID + " Fee", "000000000000000", CARD_NO, CARD_NAME);

                        // This sums every saved row for this tender, so the cash field shows the
                        // tender's running total, not only this payment. For example, rows of
                        // 50.00 and 30.00 show 80.00.
                        List<TempPayments> DOCsPayments1 = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, TENDER);
                        double PAYAMT = 0.00;
                        for (TempPayments curDoc : DOCsPayments1) {
                            PAYAMT += curDoc.AMOUNT;
                        }
                        PAYAMT = PAYAMT == 0.00 ? finalAMOUNT1 : PAYAMT;
                        Log.e("BYPASS", "VALUE:" + PAYAMT);

                        if (editPayCash != null) {
                            editPayCash.setText(Utils.formatDecimal(PAYAMT));
                            setTendered();
                            RefreshMethod();
                            Process();
                        } else {
                            curActivity.dlg.ErrorDialog("Sorry, Invalid Input Type");
                        }
                    } catch (Exception e) {
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }

                });

                payUtils.S2S_UpdatePaymentDocno(mDB, GENESIS.CurrentProfile.S2SCODE, "000000000000000",
                        curDocument.TXTP, curDocument.DocNo, curDocument.TillNo,
                        curDocument.CO, curDocument.BRANCH, GENESIS.DEVICE_ID);
            }
        } catch (Exception e) {
            // Any failure above is shown to the user as a friendly message. The displays and the
            // SSE window are still handled below.
            this.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }

        // This runs whether the payment was saved, rejected as zero or failed.
        updateDisplays();
        try {
            if (curActivity.SSE_WINDOW != null) {
                curActivity.SSE_WINDOW.dismiss();
            }
        } catch (Exception handle_error) {
            Log.e("GENESIS-SYSTEMS", "Error", handle_error);
        }
    }

    /**
     * Posts a bank fee to the GL account number held in system setting 1010. A setting of zero or
     * less posts nothing. Errors are logged and never reach the caller.
     */
    void PostBankFee(double value, String TxDate, String Details, String Ref1, String Ref2, String Ref3) {
        try {
            int CHARGE_ACCOUNT = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 1010));
            if (CHARGE_ACCOUNT > 0) {
                Log.e("GL_POST", CHARGE_ACCOUNT + "");
                GLGAccMaster charge_account = DOCDB.getGLGAccMaster(GENESIS.CurrentProfile.CO, CHARGE_ACCOUNT);
                // A missing fee account is created as an admin expense. The sync trigger is raised
                // only if that save succeeds.
                if (charge_account == null) {
                    charge_account = new GLGAccMaster();
                    charge_account.CO = GENESIS.CurrentProfile.CO;
                    charge_account.AccType = "E";
                    charge_account.GLCategory = "AdminExp";
                    charge_account.Description = "Bank Charges - Service fees";
                    charge_account.GLAccNo = CHARGE_ACCOUNT;
                    charge_account.AllowJnls = "Y";
                    charge_account.AllowVAT = "Y";
                    charge_account.VATCode = "S";
                    charge_account.ControlAcc = "N";
                    charge_account.GroupDescription = "";
                    if (DOCDB.updateGLGAccMaster(charge_account, false)) {
                        mDB.createAppTrigger(curPOSTill.CO, curPOSTill.Branch, "GLACC", "UPDATE", "", "" + CHARGE_ACCOUNT, "", "", "", "", "");
                    }
                }
                GLGPosting glg = new GLGPosting();

                glg.CO = curDocument.CO;
                glg.TxTp = "CONTO";
                glg.TranDate = TxDate;
                glg.AP = curDocument.AP;
                // Inclusive and exclusive amounts are equal and tax is zero, so no VAT split is
                // made.
                glg.AmntIncl = value;
                glg.AmntExcl = value;
                glg.AmntCost = 0.00;
                glg.AmntTax = 0.00;
                glg.AmntExempt = 0.00;
                glg.SourceBranch = curDocument.BRANCH;
                glg.GLAccNo = CHARGE_ACCOUNT;
                // The posting and contra account are the same account, on the credit side.
                glg.ContraAccNo = CHARGE_ACCOUNT;
                glg.ContraAmount = value;
                glg.ContraDrCr = "C";
                glg.DocNo = curDocument.DocNo;
                glg.DocTxTp = curDocument.TXTP;
                glg.Details = Utils.WrapText(curDocument.Details, 50);
                glg.Remarks = Utils.WrapText(Details, 50);
                glg.Ref1 = Utils.WrapText(Ref1, 50);
                glg.Ref2 = Utils.WrapText(Ref2, 50);
                glg.Ref3 = Utils.WrapText(Ref3, 50);

                String GL_MESSAGE = glg.PostGL(mDB, DOCDB);
                // The GL trigger is raised only when PostGL's message maps to "0" at index 0.
                if (Utils.Number_Map_String(GL_MESSAGE, 0).equalsIgnoreCase("0")) {
                    mDB.createAppTrigger(curDocument.CO,
                            curDocument.BRANCH, "GL", "UPDATE", curDocument.TXTP, curDocument.DocNo, "", "", "",
                            String.valueOf(glg.GLTrace), "");
                }
            } else {
                Log.e("GL_POST", "Unknown GL Account");
            }
        } catch (Exception loadGL) {
            Log.e("GENESIS-SYSTEMS", "Error", loadGL);
        }
    }

    /**
     * Works like PostBankFee but uses system setting 1012 and creates a card clearing account.
     * Keep the two in step when changing either.
     */
    void PostCardAmount(double value, String TxDate, String Details, String Ref1, String Ref2, String Ref3) {
        try {
            int CHARGE_ACCOUNT = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 1012));
            if (CHARGE_ACCOUNT > 0) {
                Log.e("GL_POST", CHARGE_ACCOUNT + "");
                GLGAccMaster charge_account = DOCDB.getGLGAccMaster(GENESIS.CurrentProfile.CO, CHARGE_ACCOUNT);
                if (charge_account == null) {
                    charge_account = new GLGAccMaster();
                    charge_account.CO = GENESIS.CurrentProfile.CO;
                    charge_account.AccType = "E";
                    charge_account.GLCategory = "Clearing";
                    charge_account.Description = " Debit/Credit Card Clearing";
                    charge_account.GLAccNo = CHARGE_ACCOUNT;
                    charge_account.AllowJnls = "Y";
                    charge_account.AllowVAT = "Y";
                    charge_account.VATCode = "S";
                    charge_account.ControlAcc = "N";
                    charge_account.GroupDescription = "";
                    if (DOCDB.updateGLGAccMaster(charge_account, false)) {
                        mDB.createAppTrigger(curPOSTill.CO, curPOSTill.Branch, "GLACC", "UPDATE", "", "" + CHARGE_ACCOUNT, "", "", "", "", "");
                    }
                }
                GLGPosting glg = new GLGPosting();

                glg.CO = curDocument.CO;
                glg.TxTp = "CONTO";
                glg.TranDate = TxDate;
                glg.AP = curDocument.AP;
                glg.AmntIncl = value;
                glg.AmntExcl = value;
                glg.AmntCost = 0.00;
                glg.AmntTax = 0.00;
                glg.AmntExempt = 0.00;
                glg.SourceBranch = curDocument.BRANCH;
                glg.GLAccNo = CHARGE_ACCOUNT;
                glg.ContraAccNo = CHARGE_ACCOUNT;
                glg.ContraAmount = value;
                glg.ContraDrCr = "C";
                glg.DocNo = curDocument.DocNo;
                glg.DocTxTp = curDocument.TXTP;
                glg.Details = Utils.WrapText(curDocument.Details, 50);
                glg.Remarks = Utils.WrapText(Details, 50);
                glg.Ref1 = Utils.WrapText(Ref1, 50);
                glg.Ref2 = Utils.WrapText(Ref2, 50);
                glg.Ref3 = Utils.WrapText(Ref3, 50);

                String GL_MESSAGE = glg.PostGL(mDB, DOCDB);
                if (Utils.Number_Map_String(GL_MESSAGE, 0).equalsIgnoreCase("0")) {
                    mDB.createAppTrigger(curDocument.CO,
                            curDocument.BRANCH, "GL", "UPDATE", curDocument.TXTP, curDocument.DocNo, "", "", "",
                            String.valueOf(glg.GLTrace), "");
                }
            } else {
                Log.e("GL_POST", "Unknown GL Account");
            }
        } catch (Exception loadGL) {
            Log.e("GENESIS-SYSTEMS", "Error", loadGL);
        }
    }

    @Override
    protected void onDestroy() {
        // Subscriptions are disposed before the databases below are closed.
        disposables.dispose();

        mySlips.clear();

        try {
            SharedPreferences.Editor editor = this.getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
            // Clears the IN_TRANSACTION flag that onResume sets.
            editor.putBoolean("IN_TRANSACTION", false);
            editor.apply();
        } catch (Exception handle_error) {
            Log.e("GENESIS-SYSTEMS", "Error", handle_error);
        }

        // These share one try, so if myDB.close throws, the other closes and the listener removal
        // are skipped.
        try {
            myDB.close();
            mDB.close();
            DOCDB.close();
            if (displayManager != null) {
                displayManager.unregisterDisplayListener(displayListener);
            }
        } catch (Exception handle_error) {
            Log.e("GENESIS-SYSTEMS", "Error", handle_error);
        }

        try {
            thirdPartyUtil.Release();
        } catch (Exception ignored) {
        }

        try {
            if (myPrinter != null) {
                myPrinter.closeAll();
            }
        } catch (Exception handle_error) {
            Log.e("GENESIS-SYSTEMS", "Error", handle_error);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            SharedPreferences.Editor editor = this.getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
            editor.putBoolean("IN_TRANSACTION", true);
            editor.apply();
        } catch (Exception handle_error) {
            Log.e("GENESIS-SYSTEMS", "Error", handle_error);
        }

        try {
            // Global state is reloaded with this session's app id and module when GENESIS reports
            // it needs a restart.
            if (GENESIS.NeedsRestart()) {
                GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
                GENESIS.LoadLocalParameters(curActivity);
            }
        } catch (Exception handle_error) {
            Log.e("GENESIS-SYSTEMS", "Error", handle_error);
        }

        try {
            // A new ThirdPartyUtil is built on every resume, and onDestroy releases only the last
            // one. If the constructor throws, updateDisplays is skipped.
            thirdPartyUtil = new ThirdPartyUtil(curActivity);

            updateDisplays();
        } catch (Exception handle_error) {
            Log.e("GENESIS-SYSTEMS", "Error", handle_error);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (presentation != null) {
                // The secondary-display presentation is dismissed while paused.
                presentation.dismiss();
            }
        } catch (Exception handle_error) {
            Log.e("GENESIS-SYSTEMS", "Error", handle_error);
        }
    }

    void Write_CardPayment(String TENDER, double AMOUNT) {
        try {
            TempPayments thisPayment = null;
            List<TempPayments> DOCsPayments_Filtered = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, TENDER);
            if (!DOCsPayments_Filtered.isEmpty()) {
                thisPayment = DOCsPayments_Filtered.get(0);
            }

            // A saved row for this tender with a RecID of at least 1 is reused, so repeated calls
            // overwrite its amount instead of adding lines. Only AMOUNT changes on a reused row.
            if (thisPayment == null || thisPayment.RecID < 1) {
                int curDocPayNo = 0;
                List<TempPayments> DOCsPayments = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo);
                for (TempPayments curClick : DOCsPayments) {
                    curDocPayNo = curClick.LINENO;
                }

                curDocPayNo += 1;
                thisPayment = new TempPayments();
                thisPayment.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                thisPayment.CO = curDocument.CO;
                thisPayment.SOURCEBRANCH = curDocument.BRANCH;
                thisPayment.BRANCH = curDocument.BRANCH;
                thisPayment.ACCOUNT = curDocument.Account;
                thisPayment.DOCNO = curDocument.DocNo;
                thisPayment.TILLNO = curDocument.TillNo;
                thisPayment.TXTP = curDocument.TXTP;
                thisPayment.PAYCODE = TENDER;
                thisPayment.LINENO = curDocPayNo;
                thisPayment.TRANDATE = GENESIS.dateFormat.format(new Date());
            }
            thisPayment.AMOUNT = Utils.sg_RoundTo(AMOUNT, 2);

            // A failed save is only logged; the caller is not told.
            boolean is_written = DOCDB.updateDOCPayments_PayCode(thisPayment);
            if (!is_written) {
                Log.e("TEST", "Failed To Save Payment");
            }
        } catch (Exception handle_error) {
            Log.e("GENESIS-SYSTEMS", "Error", handle_error);
        }
    }

    /**
     * Deletes only this tender's rows for the current document.
     */
    void ClearTempPayments(String TENDER) {
        try {
            DOCDB.clearDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, TENDER);
        } catch (Exception handle_error) {
            Log.e("GENESIS-SYSTEMS", "Error", handle_error);
        }
    }

    Drawable getDrawableForTender(String tender_type, String tender_name) {
        // A name containing shop2shop, in any case, wins over the tender type.
        if (tender_name.toLowerCase().contains("shop2shop")) {
            return Utils.getDrawable(this.curActivity, R.drawable.s2s_icon_48);
        }

        // The type must match exactly after upper-casing; anything else gets the cash icon.
        switch (tender_type.toUpperCase()) {
            case "AP": {
                return Utils.getDrawable(this.curActivity, R.drawable.addpay_48);
            }
            case "CR": {
                return Utils.getDrawable(this.curActivity, R.drawable.credit_card_48);
            }
            case "SS": {
                return Utils.getDrawable(this.curActivity, R.drawable.s2s_icon_48);
            }
        }
        return Utils.getDrawable(this.curActivity, R.drawable.money_cash_48);
    }

    /**
     * Returns true for names containing addpay or shop2shop, or types containing cr, ss or ap, all
     * case-insensitive. Matching is by substring, so a type of "CRD" also counts. A null name
     * falls back to the type, and both null gives false.
     */
    boolean getShowTenderForm(String tender_type, String tender_name) {
        if (tender_name != null) {
            if (tender_name.toLowerCase().contains("addpay")) {
                return true;
            } else if (tender_name.toLowerCase().contains("shop2shop")) {
                return true;
            } else if (tender_type != null) {
                if (tender_type.toLowerCase().contains("cr")) {
                    return true;
                } else if (tender_type.toLowerCase().contains("ss")) {
                    return true;
                } else if (tender_type.toLowerCase().contains("ap")) {
                    return true;
                }
            }
        } else if (tender_type != null) {
            if (tender_type.toLowerCase().contains("cr")) {
                return true;
            } else if (tender_type.toLowerCase().contains("ss")) {
                return true;
            } else if (tender_type.toLowerCase().contains("ap")) {
                return true;
            }
        }
        return false;
    }

}
