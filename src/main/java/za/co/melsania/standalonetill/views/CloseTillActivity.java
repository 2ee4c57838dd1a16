package za.co.melsania.standalonetill.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.DisplayUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.StatsUtils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.POSTillCount;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.model.TemplateStore;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.views.ui.secondarydisplays.MainDisplayActivity;

public class CloseTillActivity extends MyAppActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();
    public StatsUtils STATS;
    stockDB STKDB;
    hubDB myDB;
    documentDB DOCDB;
    accountDB ACCDB;

    SysTender tender1;
    SysTender tender2;
    SysTender tender3;
    SysTender tender4;
    private double PICK_PICKUPS;

    private double EXPENSE_IN;

    private double EXPENSE_OUT;
    private boolean BLIND_CASHUP = false;

    private MyAppActivity curActivity;
    private POSTillMaster curPOSTill;
    private DisplayManager displayManager;
    private Display[] displays;
    private MainDisplayActivity presentation;
    private MyPrinter myPrinter;
    TemplateStore mTEMPLATE;
    private TextInputEditText edtTillNo;
    private TextInputEditText edtOpenTime;
    private TextInputEditText edtOpenFloat;
    private TextInputEditText edtName;
    private TextInputEditText edtLastDoc;
    private TextInputEditText edtTransferCount;
    private TextInputEditText edtVoucherCount;
    private TextInputEditText edtWalletCount;
    private TextInputEditText edtTender1Count;
    private TextInputEditText edtTender2Count;
    private TextInputEditText edtTender3Count;
    private TextInputEditText edtTender4Count;
    private TextInputEditText edtChequesCount;
    private TextInputEditText edtCardsCount;
    private TextInputEditText edtVoidCount;
    private TextView vwNetworkStatus;
    private View vwTillValues;
    private TextInputEditText edtTransfersAmount;
    private TextInputEditText edtVoucherAmount;
    private TextInputEditText edtWalletAmount;
    private TextInputEditText edtTender1Amount;
    private TextInputEditText edtTender2Amount;
    private TextInputEditText edtTender3Amount;
    private TextInputEditText edtTender4Amount;
    private TextInputEditText edtChequeAmount;
    private TextInputEditText edtCreditCardsAmount;
    private TextInputEditText edtCashCount;
    private TextInputEditText edtCashAmount;
    private TextInputEditText edtCashReturn;
    private TextInputEditText edtCashback;
    private TextInputEditText edtRoundingUP;
    private TextInputEditText edtRoundingDown;
    private TextInputEditText edtAccountSales;
    private TextInputEditText edtAccountPayment;
    private TextInputEditText edtAccountReturn;
    private TextInputLayout vwTender1Count;
    private TextInputLayout vwTender2Count;
    private TextInputLayout vwTender3Count;
    private TextInputLayout vwTender4Count;
    private View vwTender1Amount;
    private View vwTender2Amount;
    private View vwTender3Amount;
    private View vwTender4Amount;
    private View vwTransfersAmount;
    private View vwVoucherAmount;
    private View vwWalletAmount;
    private TextInputLayout vwCashCount;
    private View vwCashAmount;
    private TextInputLayout vwCashback;
    private View vwCashReturn;
    private View vwRoundingUP;
    private View vwRoundingDown;
    private View vwVoidCount;
    private View vwLastDoc;
    private View vwAccountPayment;
    private View vwAccountReturn;
    private View vwAccountSales;
    private View vwCreditCardsAmount;
    private View vwChequeAmount;
    private View vwExpense_in;
    private View vwExpense_out;
    private View vwPickUp;

    private double CASHBACK = 0.0;
    // COINS
    private POSTillCount C50;
    private POSTillCount C20;
    private POSTillCount C10;
    private POSTillCount R1;
    private POSTillCount R2;

    /**
     * Shows one of three link states: offline, connected but server unreachable, and online. Both
     * extras default to false, so a broadcast without them shows as offline.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The action is compared ignoring case, so any casing of "network_status" is
                // accepted. Other actions and null intents are ignored.
                if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("network_status")) {
                    boolean connected = intent.getBooleanExtra("connected", false);
                    boolean serverReachable = intent.getBooleanExtra("server_reachable", false);

                    // A broadcast can arrive before the status view has been bound. In that case
                    // there is nothing to update and the state is dropped until the next
                    // broadcast.
                    if (vwNetworkStatus == null) return;

                    if (!connected) {
                        vwNetworkStatus.setText("Offline");
                        vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorRed));
                        vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.cloud_error_32), null, null);
                    } else {
                        // Being connected is not enough for the green online state. The server
                        // must also be reachable, otherwise the neutral "Connected" look is used.
                        if (serverReachable) {
                            vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.cloud_ok_32), null, null);
                            vwNetworkStatus.setText("* Online *");
                            vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorGreen));
                        } else {
                            vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.cloud_32), null, null);
                            vwNetworkStatus.setText("Connected");
                            vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, za.co.melsania.standalonetill.R.color.colorAccentText));
                        }
                    }
                }
            } catch (Exception e) {
                // A failure while updating the indicator is swallowed, so a bad broadcast never
                // takes down the screen.
                e.fillInStackTrace();
            }


        }
    };

    private POSTillCount R5;
    private POSTillCount R100;
    private POSTillCount R10;
    private TextInputEditText edtCashupNo;
    private TextInputEditText edtCloseFloat;
    private TextInputEditText edt100Rands;
    private TextInputEditText edt50Cents;
    private TextInputEditText edt10Rands;
    private TextInputEditText edt5Rands;
    private TextInputEditText edt50Rands;
    private TextInputEditText edt20Cents;
    private TextInputEditText edt20Rands;
    private TextInputEditText edt2Rands;
    private TextInputEditText edtPickUp;
    private TextInputLayout vw100Rands;
    private TextInputLayout vw50Cents;
    private TextInputLayout vw10Rands;
    private TextInputLayout vw5Rands;
    private TextInputLayout vw50Rands;
    private TextInputLayout vw20Cents;
    private TextInputLayout vw20Rands;
    private TextInputLayout vw2Rands;
    private TextInputEditText edt10Cents;
    private TextInputEditText edt1Rand;
    private TextInputEditText edt200Rands;
    private TextInputLayout vw10Cents;
    private TextInputLayout vw1Rand;
    private TextInputLayout vw200Rands;
    private TextInputEditText edtPayout;
    private View vwPayout;
    private POSTillCount R200;
    private POSTillCount R50;
    private POSTillCount R20;
    private TextInputEditText edtExpense_in;
    private TextInputEditText edtExpense_out;
    private TextView lblTotalCount;
    private TextView lblTotalDif;

    /**
     * Keeps at most one customer-facing presentation, bound to whichever display is configured as
     * "CUSTOMER".
     */
    private void updateDisplays() {
        displays = displayManager.getDisplays();
        Display newDisplay = DisplayUtils.getSystemDisplayOfType(myDB, displays, "CUSTOMER");

        if (newDisplay != null) {
            if (presentation == null) {
                presentation = new MainDisplayActivity(this, newDisplay);
                presentation.show();
            } else if (presentation.getDisplay().getDisplayId() != newDisplay.getDisplayId()) {
                presentation.dismiss();
                presentation = new MainDisplayActivity(this, newDisplay);
                presentation.show();
            }
        } else if (presentation != null) {
            presentation.dismiss();
            presentation = null;
        }

    }

    /**
     * Leaves the screen with result code -1 (RESULT_OK) and status "0", which callers read as a
     * normal close.
     */
    void Out() {
        Intent R = new Intent();
        R.putExtra("Status", "0");
        curActivity.setResult(-1, R);
        curActivity.finish();
    }

    /**
     * Reads launch extras. Without "POSTILL" the till stays null, and without "BLIND_CASHUP" blind
     * mode stays off.
     */
    void INI() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey("POSTILL")) {
                this.curPOSTill = (POSTillMaster) extras.get("POSTILL");
            }

            if (extras.containsKey("BLIND_CASHUP")) {
                this.BLIND_CASHUP = extras.getBoolean("BLIND_CASHUP");
            }

        }
        // Re-initialises the shared GENESIS state with the current app id and module when it
        // reports that it needs a restart.
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }


    }


    //region Header
    void loadHeader_Controls() {
        ImageView btnPower = findViewById(R.id.btnPower);
        TextView lblHeader = findViewById(R.id.txtHeader);

        lblHeader.setText(Utils.fromHtml("Close Till"));
        btnPower.setOnClickListener(v -> Out());
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only RESULT_OK results are acted on. Cancelled or other codes, and results
                    // without data, change nothing.
                    if (result.getResultCode() == -1) {
                        Intent data = result.getData();
                        if (data == null) {
                            return;
                        }
                        Bundle extras = data.getExtras();
                        String StatusCode;
                        String MSG = "";
                        if (extras != null) {
                            if (extras.containsKey("Text")) {
                                extras.getString("Text");
                            }
                            if (extras.containsKey("Status")) {
                                StatusCode = extras.getString("Status");
                            } else {
                                StatusCode = "";
                            }
                            if (extras.containsKey("Message")) {
                                MSG = extras.getString("Message");
                            }
                            // When both keys are present, "MSG" is read last and wins over
                            // "Message".
                            if (extras.containsKey("MSG")) {
                                MSG = extras.getString("MSG");
                            }
                        } else {
                            StatusCode = "";
                            MSG = "";
                        }

                        // A missing "Status" becomes an empty string, which matches no case.
                        // Unknown codes are ignored.
                        switch (Objects.requireNonNull(StatusCode).trim()) {
                            case "0": {
                                // An empty message on status "0" shows no dialog.
                                if (!Objects.requireNonNull(MSG).isEmpty()) {
                                    dlg.SuccessDialog(MSG);
                                }
                                break;
                            }
                            case "1": {
                                // An empty message on status "1" shows no dialog either.
                                if (!Objects.requireNonNull(MSG).isEmpty()) {
                                    dlg.ErrorDialog(MSG);
                                }
                                break;
                            }
                            // "XX" is passed straight back to this screen's caller with an empty
                            // message, and this screen closes too. That lets a chain of screens
                            // unwind together.
                            case "XX": {
                                Intent R = new Intent();
                                R.putExtra("Status", "XX");
                                R.putExtra("Message", "");
                                curActivity.setResult(-1, R);
                                curActivity.finish();
                                break;
                            }
                        }
                    }

                }

            });


}
