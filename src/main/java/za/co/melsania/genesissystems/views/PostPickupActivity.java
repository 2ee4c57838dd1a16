/*
 * Records a pick-up of money from an open POS till. The launching intent supplies the till record,
 * and a background load reads its eleven per-denomination count rows. The form then shows either
 * one cash field or a panel of denomination counts, chosen by system setting 953, next to fields
 * for cheques, cards, vouchers, transfers, wallets and four configurable tenders. Keypad edits
 * write into the shared curPICKUP record through ReCalc, which keeps a running total on screen. On
 * confirmation PostPickUpTill checks the amounts against the till, saves the pick-up when there is
 * a cash-up number and offers slip, PDF, email or WhatsApp output; each path ends by finishing
 * with a Status extra of 707. Results travel between steps as a SparseArray: key 0 holds a status
 * code, where "0" means success, key 1 holds a message and key 2 holds data.
 */
package za.co.melsania.genesissystems.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.ReportUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.POSTillCount;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSTillPickup;
import za.co.melsania.genesissystems.model.REPImage;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.widgets.CoreActivity;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

public class PostPickupActivity extends CoreActivity {
    /**
     * Till identity fields. RefreshWindow fills edtTillNo, edtName and edtCashupNo from
     * curPOSTill. PostPickUpTill takes the till keys from curPOSTill itself and never reads these
     * fields back.
     */
    private TextInputEditText edtTillNo, edtName, edtCashupNo;
    /**
     * PostPickUpTill copies these three fields into REF, PICKUPDATE and PICKUPTIME. The date is
     * kept as yyyy/MM/dd and the time as HH:mm:ss, which are the patterns their pickers parse when
     * they open.
     */
    private TextInputEditText edtRef, edtPickDate, edtPickTime;
    /**
     * Wrapper of the single cash-total field. RefreshWindow makes it visible only when setting 953
     * is Y and hides it when the denomination panel is used instead.
     */
    private TextInputLayout vwCashCount;
    /**
     * Placeholder for the denomination layout. inflateDenominations inflates it at most once, and
     * RefreshWindow calls that only when setting 953 is not Y.
     */
    private ViewStub stubDenominations;
    /**
     * Amount fields for each category. Their text is parsed with Utils.String2Float, or
     * String2Double for edtCashCount, twice: in ReCalc for the on-screen total and again in
     * PostPickUpTill for the record that is saved.
     */
    private TextInputEditText edtChequesCount, edtCardsCount, edtVoucherCount, edtTransferCount, edtWalletCount, edtCashCount, edtTender1Count, edtTender2Count, edtTender3Count, edtTender4Count;
    /**
     * Wrappers whose hints are set to the names of the four tenders, looked up from branch
     * parameters 10 to 13, with a "Tender #n" fallback when a lookup returns null.
     */
    private TextInputLayout vwTender1Count, vwTender2Count, vwTender3Count, vwTender4Count;
    /**
     * Label that shows the "Full Amount" text written by ReCalc after every change.
     */
    private TextView lblTotalCount;

    // Denomination Fields (inflated on demand)
    private TextInputLayout vw10Cents, vw20Cents, vw50Cents, vw1Rand, vw2Rands, vw5Rands, vw10Rands, vw20Rands, vw50Rands, vw100Rands, vw200Rands;
    /**
     * Denomination count fields. They stay null until inflateDenominations runs, so reading them
     * is only possible after RefreshWindow has inflated the panel, which it does whenever setting
     * 953 is not Y.
     */
    private TextInputEditText edt10Cents, edt20Cents, edt50Cents, edt1Rand, edt2Rands, edt5Rands, edt10Rands, edt20Rands, edt50Rands, edt100Rands, edt200Rands;
    /**
     * Set on the first inflation and then checked to return early, because a ViewStub is removed
     * from the layout once inflated and cannot be inflated a second time. ResetCounts also reads
     * it to know whether the denomination fields exist.
     */
    private boolean denominationsInflated = false;
    GenesisDialog dialog_view;
    /**
     * SetupPage reads these four fields for the Count hints and falls back to "Tender #n" when one
     * is null. RefreshWindow looks the tenders up into local variables of the same names instead.
     */
    SysTender tender1;
    SysTender tender2;
    SysTender tender3;
    SysTender tender4;
    /**
     * Till being picked up from, taken from the POSTILLMASTER extra. Its CO, Branch, TILLNO and
     * CASHUPNO key the count, pick-up and trigger calls. Its category totals, plus OPENFLOAT for
     * cash, set the upper limits that PostPickUpTill checks.
     */
    private POSTillMaster curPOSTill;
    /**
     * Pick-up record under edit. ReCalc creates it on its first run and refreshes its amounts on
     * every run. PostPickUpTill completes and saves it, so a ReCalc must have run before a pick-up
     * can be posted.
     */
    private POSTillPickup curPICKUP;
    /**
     * Per-denomination count rows that SetupPage loads under the codes 10C to R200. COIN_COUNT
     * holds the number of coins or notes entered, not their value; the value is that count times
     * the face amount.
     */
    private POSTillCount C10, C20, C50, R1, R2, R5, R10, R20, R50, R100, R200;
    /**
     * Printer helper. onCreate builds it on bgExecutor and hands it to the main thread through
     * mainHandler, and PrintingReport builds its own when that hand-off has not happened yet.
     */
    private MyPrinter myPrinter;
    private final boolean ASK_TO_CUT_SLIP = false;
    /**
     * Printer type read from system setting 30 in onCreate. It is stamped on every print job and
     * passed to PrintJobs.
     */
    private String PRINTER_DEVICE = "";

    /**
     * Reads the till from the intent extras, runs GENESIS initialisation again when it reports
     * that a restart is needed, and calls Out when no profile is loaded. It must run before
     * loadMain_Controls, because SetupPage uses curPOSTill.
     */
    void INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("POSTILLMASTER")) {
                // The extra is cast directly to POSTillMaster. When the key is absent, curPOSTill
                // stays null.
                curPOSTill = (POSTillMaster) extras.get("POSTILLMASTER");
            }
        }
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }
        // Out is called and the rest of INI is skipped, but onCreate still goes on to load the
        // header and main controls afterwards.
        if (GENESIS.CurrentProfile == null) {
            Out();
            return;
        }
    }

    /**
     * Sets the header title and makes the power icon leave through Out.
     */
    @Override
    public void loadHeader_Controls() {
        ImageView btnPower = findViewById(R.id.btnPower);
        txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml("Pick-Up Till"));
        btnPower.setOnClickListener(view -> Out());
        imgLogo = findViewById(R.id.imgLogo);
    }

    /**
     * Finds the main form inputs and gives each one a click handler that opens an on-screen picker
     * or keypad. A status of "0" from the picker stores the value in key 2; any other status shows
     * the message from key 1 without changing the field. The method then calls SetupPage to load
     * the till counts, so all views must already be found when SetupPage runs.
     */
    void loadMain_Controls() {
        Button btnSend = findViewById(R.id.btnOk);
        Button btnResetCounts = findViewById(R.id.btnResetCounts);
        lblTotalCount = findViewById(R.id.lblTotalCount);
        edtTillNo = findViewById(R.id.edtTillNo);
        edtRef = findViewById(R.id.edtRef);
        edtName = findViewById(R.id.edtName);
        edtCashupNo = findViewById(R.id.edtCashupNo);
        edtPickDate = findViewById(R.id.edtPickDate);
        edtPickTime = findViewById(R.id.edtPickTime);
        edtCashCount = findViewById(R.id.edtCashCount);

        // Lazy ViewStub for denominations
        stubDenominations = findViewById(R.id.stubDenominations);

        // Opens the date picker seeded with the field's current yyyy/MM/dd text. The picked date
        // replaces the text only on status "0". An exception from parsing the current text or
        // opening the picker is caught and shown as an error dialog.
        edtPickDate.setOnClickListener(view -> {
            try {
                Date curDate = Utils.String2Date("yyyy/MM/dd", edtPickDate.getText().toString());
                Utils.OpenDatePicker(curActivity, edtPickDate.getHint().toString(), "", curDate, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> data) {
                        String statusCode = Utils.Number_Map_String(data, 0);
                        String statusMessage = Utils.Number_Map_String(data, 1);
                        String statusData = Utils.Number_Map_String(data, 2);
                        if (statusCode.equalsIgnoreCase("0")) {
                            edtPickDate.setText(statusData);
                        } else {
                            curActivity.dlg.ErrorDialog(statusMessage);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(error.getMessage());
                    }
                });
            } catch (Exception ex) {
                curActivity.dlg.ErrorDialog(ex.getMessage());
            }
        });
        // Same flow for the time, parsed and kept as HH:mm:ss. PostPickUpTill fills an empty time
        // with the current time when posting.
        edtPickTime.setOnClickListener(view -> {
            try {
                Date curDate = Utils.String2Date("HH:mm:ss", edtPickTime.getText().toString());
                Utils.OpenTimePicker(curActivity, edtPickTime.getHint().toString(), "", curDate, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> data) {
                        String statusCode = Utils.Number_Map_String(data, 0);
                        String statusMessage = Utils.Number_Map_String(data, 1);
                        String statusData = Utils.Number_Map_String(data, 2);
                        if (statusCode.equalsIgnoreCase("0")) {
                            edtPickTime.setText(statusData);
                        } else {
                            curActivity.dlg.ErrorDialog(statusMessage);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(error.getMessage());
                    }
                });
            } catch (Exception ex) {
                curActivity.dlg.ErrorDialog(ex.getMessage());
            }
        });

        // Wrappers and amount fields for the non-cash categories. Their click handlers are
        // attached further down.
        vwCashCount = findViewById(R.id.vwCashCount);
        edtChequesCount = findViewById(R.id.edtChequesCount);
        edtCardsCount = findViewById(R.id.edtCardsCount);
        edtVoucherCount = findViewById(R.id.edtVoucherCount);
        edtTransferCount = findViewById(R.id.edtTransferCount);
        edtWalletCount = findViewById(R.id.edtWalletCount);
        edtTender1Count = findViewById(R.id.edtTender1Count);
        edtTender2Count = findViewById(R.id.edtTender2Count);
        edtTender3Count = findViewById(R.id.edtTender3Count);
        edtTender4Count = findViewById(R.id.edtTender4Count);

        vwTender1Count = findViewById(R.id.vwTender1Count);
        vwTender2Count = findViewById(R.id.vwTender2Count);
        vwTender3Count = findViewById(R.id.vwTender3Count);
        vwTender4Count = findViewById(R.id.vwTender4Count);
        // Network status view used by the NetStatus call in onCreate.
        vwNetworkStatus = findViewById(R.id.vwNetworkStatus);

        // Reset sets every count back to 0 and recalculates. Ok starts validation and the
        // confirmation dialog in PostPickUpTill.
        btnResetCounts.setOnClickListener(view -> ResetCounts());
        btnSend.setOnClickListener(view -> PostPickUpTill());

        // The reference uses the full on-screen keyboard. Its value is only copied into REF when
        // posting, so this handler does not call ReCalc.
        edtRef.setOnClickListener(view -> {
            try {
                Utils.OpenFullKeyboard(curActivity, edtRef, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> data) {
                        String statusCode = Utils.Number_Map_String(data, 0);
                        String statusMessage = Utils.Number_Map_String(data, 1);
                        String statusData = Utils.Number_Map_String(data, 2);
                        if (statusCode.equalsIgnoreCase("0")) {
                            edtRef.setText(statusData);
                        } else {
                            curActivity.dlg.ErrorDialog(statusMessage);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                    }
                });
            } catch (Exception ex) {
                Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Opens the number keypad with 18 as its first setting, the field hint as title and the
        // field's current value as the starting number. On status "0" it stores the result and
        // calls ReCalc, so the total label follows the edit. Any other status shows the message;
        // an error or exception shows a toast.
        edtCardsCount.setOnClickListener(view -> {
            try {
                Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(edtCardsCount.getHint()).toString(), false, Utils.String2Float(Objects.requireNonNull(edtCardsCount.getText()).toString()),
                        new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> data) {
                                String statusCode = Utils.Number_Map_String(data, 0);
                                String statusMessage = Utils.Number_Map_String(data, 1);
                                String statusData = Utils.Number_Map_String(data, 2);
                                if (statusCode.equalsIgnoreCase("0")) {
                                    edtCardsCount.setText(statusData);
                                    ReCalc();
                                } else {
                                    dlg.ErrorDialog(statusMessage);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                Toast.makeText(curActivity, error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
            } catch (Exception ex) {
                Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Voucher amount, checked later against the till's VOUCHERS total. It uses the same keypad
        // flow as cards.
        edtVoucherCount.setOnClickListener(view -> {
            try {
                Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(edtVoucherCount.getHint()).toString(), false, Utils.String2Float(Objects.requireNonNull(edtVoucherCount.getText()).toString()),
                        new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> data) {
                                String statusCode = Utils.Number_Map_String(data, 0);
                                String statusMessage = Utils.Number_Map_String(data, 1);
                                String statusData = Utils.Number_Map_String(data, 2);
                                if (statusCode.equalsIgnoreCase("0")) {
                                    edtVoucherCount.setText(statusData);
                                    ReCalc();
                                } else {
                                    dlg.ErrorDialog(statusMessage);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                Toast.makeText(curActivity, error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
            } catch (Exception ex) {
                Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Transfer amount, checked later against the till's TRANSFERS total.
        edtTransferCount.setOnClickListener(view -> {
            try {
                Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(edtTransferCount.getHint()).toString(), false, Utils.String2Float(Objects.requireNonNull(edtTransferCount.getText()).toString()),
                        new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> data) {
                                String statusCode = Utils.Number_Map_String(data, 0);
                                String statusMessage = Utils.Number_Map_String(data, 1);
                                String statusData = Utils.Number_Map_String(data, 2);
                                if (statusCode.equalsIgnoreCase("0")) {
                                    edtTransferCount.setText(statusData);
                                    ReCalc();
                                } else {
                                    dlg.ErrorDialog(statusMessage);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                Toast.makeText(curActivity, error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
            } catch (Exception ex) {
                Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Wallet amount. It goes into the grand total and is saved as Wallets, but it is not among
        // the per-category limits checked in PostPickUpTill.
        edtWalletCount.setOnClickListener(view -> {
            try {
                Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(edtWalletCount.getHint()).toString(), false, Utils.String2Float(Objects.requireNonNull(edtWalletCount.getText()).toString()),
                        new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> data) {
                                String statusCode = Utils.Number_Map_String(data, 0);
                                String statusMessage = Utils.Number_Map_String(data, 1);
                                String statusData = Utils.Number_Map_String(data, 2);
                                if (statusCode.equalsIgnoreCase("0")) {
                                    edtWalletCount.setText(statusData);
                                    ReCalc();
                                } else {
                                    dlg.ErrorDialog(statusMessage);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                Toast.makeText(curActivity, error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
            } catch (Exception ex) {
                Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Amount for the first configurable tender, saved as TENDERAMOUNT1 and limited by the
        // till's TENDERAMOUNT1. The next three handlers do the same for tenders 2 to 4.
        edtTender1Count.setOnClickListener(view -> {
            try {
                Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(edtTender1Count.getHint()).toString(), false, Utils.String2Float(Objects.requireNonNull(edtTender1Count.getText()).toString()),
                        new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> data) {
                                String statusCode = Utils.Number_Map_String(data, 0);
                                String statusMessage = Utils.Number_Map_String(data, 1);
                                String statusData = Utils.Number_Map_String(data, 2);
                                if (statusCode.equalsIgnoreCase("0")) {
                                    edtTender1Count.setText(statusData);
                                    ReCalc();
                                } else {
                                    dlg.ErrorDialog(statusMessage);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                Toast.makeText(curActivity, error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
            } catch (Exception ex) {
                Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        edtTender2Count.setOnClickListener(view -> {
            try {
                Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(edtTender2Count.getHint()).toString(), false, Utils.String2Float(Objects.requireNonNull(edtTender2Count.getText()).toString()),
                        new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> data) {
                                String statusCode = Utils.Number_Map_String(data, 0);
                                String statusMessage = Utils.Number_Map_String(data, 1);
                                String statusData = Utils.Number_Map_String(data, 2);
                                if (statusCode.equalsIgnoreCase("0")) {
                                    edtTender2Count.setText(statusData);
                                    ReCalc();
                                } else {
                                    dlg.ErrorDialog(statusMessage);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                Toast.makeText(curActivity, error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
            } catch (Exception ex) {
                Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        edtTender3Count.setOnClickListener(view -> {
            try {
                Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(edtTender3Count.getHint()).toString(), false, Utils.String2Float(Objects.requireNonNull(edtTender3Count.getText()).toString()),
                        new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> data) {
                                String statusCode = Utils.Number_Map_String(data, 0);
                                String statusMessage = Utils.Number_Map_String(data, 1);
                                String statusData = Utils.Number_Map_String(data, 2);
                                if (statusCode.equalsIgnoreCase("0")) {
                                    edtTender3Count.setText(statusData);
                                    ReCalc();
                                } else {
                                    dlg.ErrorDialog(statusMessage);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                Toast.makeText(curActivity, error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
            } catch (Exception ex) {
                Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        edtTender4Count.setOnClickListener(view -> {
            try {
                Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(edtTender4Count.getHint()).toString(), false, Utils.String2Float(Objects.requireNonNull(edtTender4Count.getText()).toString()),
                        new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> data) {
                                String statusCode = Utils.Number_Map_String(data, 0);
                                String statusMessage = Utils.Number_Map_String(data, 1);
                                String statusData = Utils.Number_Map_String(data, 2);
                                if (statusCode.equalsIgnoreCase("0")) {
                                    edtTender4Count.setText(statusData);
                                    ReCalc();
                                } else {
                                    dlg.ErrorDialog(statusMessage);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                Toast.makeText(curActivity, error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
            } catch (Exception ex) {
                Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Single cash total, used only when setting 953 is Y. PostPickUpTill splits this value
        // into notes and coins when posting.
        edtCashCount.setOnClickListener(view -> {
            try {
                Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(edtCashCount.getHint()).toString(), false, Utils.String2Float(Objects.requireNonNull(edtCashCount.getText()).toString()),
                        new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> data) {
                                String statusCode = Utils.Number_Map_String(data, 0);
                                String statusMessage = Utils.Number_Map_String(data, 1);
                                String statusData = Utils.Number_Map_String(data, 2);
                                if (statusCode.equalsIgnoreCase("0")) {
                                    edtCashCount.setText(statusData);
                                    ReCalc();
                                } else {
                                    dlg.ErrorDialog(statusMessage);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                Toast.makeText(curActivity, error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
            } catch (Exception ex) {
                Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Setup page data
        SetupPage();
    }

    /**
     * Inflates the denomination panel lazily on first use
     */
    private void inflateDenominations() {
        // The flag is raised before inflate, so a repeated call returns here without touching the
        // stub again.
        if (denominationsInflated) {
            return;
        }
        denominationsInflated = true;

        // inflate returns the root of the inflated layout, so the denomination fields are looked
        // up on that root.
        View inflatedView = stubDenominations.inflate();

        // Find all denomination fields from the inflated view
        edt10Cents = inflatedView.findViewById(R.id.edt10Cents);
        edt20Cents = inflatedView.findViewById(R.id.edt20Cents);
        edt50Cents = inflatedView.findViewById(R.id.edt50Cents);
        edt1Rand = inflatedView.findViewById(R.id.edt1Rand);
        edt2Rands = inflatedView.findViewById(R.id.edt2Rands);
        edt5Rands = inflatedView.findViewById(R.id.edt5Rands);
        edt10Rands = inflatedView.findViewById(R.id.edt10Rands);
        edt20Rands = inflatedView.findViewById(R.id.edt20Rands);
        edt50Rands = inflatedView.findViewById(R.id.edt50Rands);
        edt100Rands = inflatedView.findViewById(R.id.edt100Rands);
        edt200Rands = inflatedView.findViewById(R.id.edt200Rands);

        // Find all their wrapper layouts for visibility control
        vw10Cents = inflatedView.findViewById(R.id.vw10Cents);
        vw20Cents = inflatedView.findViewById(R.id.vw20Cents);
        vw50Cents = inflatedView.findViewById(R.id.vw50Cents);
        vw1Rand = inflatedView.findViewById(R.id.vw1Rand);
        vw2Rands = inflatedView.findViewById(R.id.vw2Rands);
        vw5Rands = inflatedView.findViewById(R.id.vw5Rands);
        vw10Rands = inflatedView.findViewById(R.id.vw10Rands);
        vw20Rands = inflatedView.findViewById(R.id.vw20Rands);
        vw50Rands = inflatedView.findViewById(R.id.vw50Rands);
        vw100Rands = inflatedView.findViewById(R.id.vw100Rands);
        vw200Rands = inflatedView.findViewById(R.id.vw200Rands);

        // Setup click listeners for each denomination
        edt10Cents.setOnClickListener(view -> openDenomKeyboard(edt10Cents));
        // Every denomination field shares openDenomKeyboard, so an edit in any of them also
        // refreshes the total through ReCalc.
        edt20Cents.setOnClickListener(view -> openDenomKeyboard(edt20Cents));
        edt50Cents.setOnClickListener(view -> openDenomKeyboard(edt50Cents));
        edt1Rand.setOnClickListener(view -> openDenomKeyboard(edt1Rand));
        edt2Rands.setOnClickListener(view -> openDenomKeyboard(edt2Rands));
        edt5Rands.setOnClickListener(view -> openDenomKeyboard(edt5Rands));
        edt10Rands.setOnClickListener(view -> openDenomKeyboard(edt10Rands));
        edt20Rands.setOnClickListener(view -> openDenomKeyboard(edt20Rands));
        edt50Rands.setOnClickListener(view -> openDenomKeyboard(edt50Rands));
        edt100Rands.setOnClickListener(view -> openDenomKeyboard(edt100Rands));
        edt200Rands.setOnClickListener(view -> openDenomKeyboard(edt200Rands));
    }

    /**
     * Helper to open number keyboard for denomination fields
     */
    private void openDenomKeyboard(TextInputEditText field) {
        // Same keypad flow as the main amount fields, applied to whichever field is passed in. The
        // number entered is a count of coins or notes, and ReCalc multiplies it by the face value;
        // typing 3 into the R20 field adds 60.00 to the total.
        try {
            Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(field.getHint()).toString(), false,
                    Utils.String2Float(Objects.requireNonNull(field.getText()).toString()),
                    new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            String statusCode = Utils.Number_Map_String(data, 0);
                            String statusMessage = Utils.Number_Map_String(data, 1);
                            String statusData = Utils.Number_Map_String(data, 2);
                            if (statusCode.equalsIgnoreCase("0")) {
                                field.setText(statusData);
                                ReCalc();
                            } else {
                                dlg.ErrorDialog(statusMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                            Toast.makeText(curActivity, error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
        } catch (Exception ex) {
            Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the form into curPICKUP and derives the cash amount and its notes and coins split.
     * The pick-up is refused when the total is not positive or when a checked category exceeds
     * what the till holds, and only after that is confirmation requested. Nothing is written until
     * Yes is pressed, and curPICKUP must already exist from an earlier ReCalc.
     */
    void PostPickUpTill() {
        try {
            // Clears any error marker left on the reference field by an earlier attempt.
            edtRef.setError(null);

            // The keys come from the till rather than the form, so the pick-up is tied to the till
            // passed in through the intent.
            this.curPICKUP.CO = curPOSTill.CO;
            this.curPICKUP.BRANCH = curPOSTill.Branch;
            this.curPICKUP.TILLNO = curPOSTill.TILLNO;
            this.curPICKUP.CASHUPNO = curPOSTill.CASHUPNO;
            this.curPICKUP.REF = Objects.requireNonNull(edtRef.getText()).toString();
            this.curPICKUP.PICKUPDATE = Objects.requireNonNull(edtPickDate.getText()).toString();
            this.curPICKUP.PICKUPTIME = Objects.requireNonNull(edtPickTime.getText()).toString();
            // An empty date is replaced by the current date and time together, so a time entered
            // without a date is overwritten. An empty time with a date present only gets the
            // current time.
            if (this.curPICKUP.PICKUPDATE.isEmpty()) {
                this.curPICKUP.PICKUPDATE = GENESIS.dateFormat.format(new Date());
                this.curPICKUP.PICKUPTIME = GENESIS.timeFormat.format(new Date());
            }
            if (this.curPICKUP.PICKUPTIME.isEmpty()) {
                this.curPICKUP.PICKUPTIME = GENESIS.timeFormat.format(new Date());
            }

            this.curPICKUP.CHEQUES = Utils.String2Float(Objects.requireNonNull(edtChequesCount.getText()).toString());
            this.curPICKUP.CREDITCARDS = Utils.String2Float(Objects.requireNonNull(edtCardsCount.getText()).toString());
            this.curPICKUP.VOUCHERS = Utils.String2Float(Objects.requireNonNull(edtVoucherCount.getText()).toString());
            this.curPICKUP.TRANSFERS = Utils.String2Float(Objects.requireNonNull(edtTransferCount.getText()).toString());

            this.curPICKUP.TENDERAMOUNT1 = Utils.String2Float(Objects.requireNonNull(edtTender1Count.getText()).toString());
            this.curPICKUP.TENDERAMOUNT2 = Utils.String2Float(Objects.requireNonNull(edtTender2Count.getText()).toString());
            this.curPICKUP.TENDERAMOUNT3 = Utils.String2Float(Objects.requireNonNull(edtTender3Count.getText()).toString());
            this.curPICKUP.TENDERAMOUNT4 = Utils.String2Float(Objects.requireNonNull(edtTender4Count.getText()).toString());
            this.curPICKUP.Wallets = Utils.String2Float(Objects.requireNonNull(edtWalletCount.getText()).toString());

            // Both split totals start from zero because the branches below add to them.
            this.curPICKUP.PickUpNotes = 0;
            this.curPICKUP.PickUpCoins = 0;

            // With setting 953 at Y, the cash is one typed total. Otherwise it is summed from the
            // eleven denomination counts.
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 953).equalsIgnoreCase("Y")) {
                this.curPICKUP.CASH = Utils.String2Double(Objects.requireNonNull(edtCashCount.getText()).toString());

                // Anything below a multiple of ten counts as coins
                double coins = this.curPICKUP.CASH % 10;
                // Example: CASH 1234.50 gives coins of 1234.50 % 10 = 4.50.
                this.curPICKUP.PickUpCoins += coins;

                // The notes are the remainder rounded to 2 decimals, which is 1230.00 in the same
                // example.
                this.curPICKUP.PickUpNotes += (Utils.sg_RoundTo((this.curPICKUP.CASH - this.curPICKUP.PickUpCoins), 2));
            } else {
                this.curPICKUP.PickUpNotes = 0;
                this.curPICKUP.PickUpCoins = 0;

                // Needs the inflated denomination panel and the count rows from SetupPage. Each
                // typed count is stored back on its count row before the cash is computed.
                R1.COIN_COUNT = Utils.String2Float(Objects.requireNonNull(edt1Rand.getText()).toString());
                C10.COIN_COUNT = Utils.String2Float(Objects.requireNonNull(edt10Cents.getText()).toString());
                C20.COIN_COUNT = Utils.String2Float(Objects.requireNonNull(edt20Cents.getText()).toString());
                C50.COIN_COUNT = Utils.String2Float(Objects.requireNonNull(edt50Cents.getText()).toString());
                R2.COIN_COUNT = Utils.String2Float(Objects.requireNonNull(edt2Rands.getText()).toString());
                R5.COIN_COUNT = Utils.String2Float(Objects.requireNonNull(edt5Rands.getText()).toString());
                R10.COIN_COUNT = Utils.String2Float(Objects.requireNonNull(edt10Rands.getText()).toString());
                R20.COIN_COUNT = Utils.String2Float(Objects.requireNonNull(edt20Rands.getText()).toString());
                R50.COIN_COUNT = Utils.String2Float(Objects.requireNonNull(edt50Rands.getText()).toString());
                R100.COIN_COUNT = Utils.String2Float(Objects.requireNonNull(edt100Rands.getText()).toString());
                R200.COIN_COUNT = Utils.String2Float(Objects.requireNonNull(edt200Rands.getText()).toString());

                // CASH is the face-value total of all eleven counts, with the cent terms cast to
                // float before they are added. Example: 3 x 10c, 2 x R1 and 1 x R50 give 0.30 +
                // 2.00 + 50.00 = 52.30.
                this.curPICKUP.CASH = (float) (C10.COIN_COUNT * 0.1);
                this.curPICKUP.CASH += (float) (C20.COIN_COUNT * 0.2);
                this.curPICKUP.CASH += (float) (C50.COIN_COUNT * 0.5);
                this.curPICKUP.CASH += (R1.COIN_COUNT * 1.0);
                this.curPICKUP.CASH += (R2.COIN_COUNT * 2.0);
                this.curPICKUP.CASH += (R5.COIN_COUNT * 5.0);
                this.curPICKUP.CASH += (R10.COIN_COUNT * 10.0);
                this.curPICKUP.CASH += (R20.COIN_COUNT * 20.0);
                this.curPICKUP.CASH += (R50.COIN_COUNT * 50.0);
                this.curPICKUP.CASH += (R100.COIN_COUNT * 100.0);
                this.curPICKUP.CASH += (R200.COIN_COUNT * 200.0);

                // R5 and below count as coins, so the example above gives coins of 2.30.
                this.curPICKUP.PickUpCoins += (float) (C10.COIN_COUNT * 0.1);
                this.curPICKUP.PickUpCoins += (float) (C20.COIN_COUNT * 0.2);
                this.curPICKUP.PickUpCoins += (float) (C50.COIN_COUNT * 0.5);
                this.curPICKUP.PickUpCoins += (float) (R1.COIN_COUNT * 1.0);
                this.curPICKUP.PickUpCoins += (float) (R2.COIN_COUNT * 2.0);
                this.curPICKUP.PickUpCoins += (float) (R5.COIN_COUNT * 5.0);

                // R10 and above count as notes, so the same example gives notes of 50.00, and
                // notes plus coins equal CASH.
                this.curPICKUP.PickUpNotes += (R10.COIN_COUNT * 10.0);
                this.curPICKUP.PickUpNotes += (R20.COIN_COUNT * 20.0);
                this.curPICKUP.PickUpNotes += (R50.COIN_COUNT * 50.0);
                this.curPICKUP.PickUpNotes += (R100.COIN_COUNT * 100.0);
                this.curPICKUP.PickUpNotes += (R200.COIN_COUNT * 200.0);
            }

            // Grand total across cash and every other category. It is passed through
            // Utils.FixNegZERO, and a result of zero or less means there is nothing to pick up.
            double intFullCount = this.curPICKUP.CASH + this.curPICKUP.CHEQUES + this.curPICKUP.TRANSFERS + this.curPICKUP.CREDITCARDS
                    + this.curPICKUP.Wallets + this.curPICKUP.VOUCHERS + this.curPICKUP.TENDERAMOUNT1 + this.curPICKUP.TENDERAMOUNT2 + this.curPICKUP.TENDERAMOUNT3 + this.curPICKUP.TENDERAMOUNT4;
            intFullCount = Utils.FixNegZERO(intFullCount);

            if (intFullCount <= 0) {
                dlg.ErrorDialog("There is nothing available to pick up.");
                return;
            } else if (this.curPICKUP.CASH > (curPOSTill.CASH + curPOSTill.OPENFLOAT)) {
                dlg.ErrorDialog("[CASH] The pick-up is more than the till holds.");
                return;
            } else if (this.curPICKUP.CHEQUES > curPOSTill.CHEQUES) {
                dlg.ErrorDialog("[CHEQUES] The pick-up is more than the till holds.");
                return;
            } else if (this.curPICKUP.TRANSFERS > curPOSTill.TRANSFERS) {
                dlg.ErrorDialog("[TRANSFERS] The pick-up is more than the till holds.");
                return;
            } else if (this.curPICKUP.VOUCHERS > curPOSTill.VOUCHERS) {
                dlg.ErrorDialog("[VOUCHERS] The pick-up is more than the till holds.");
                return;
            } else if (this.curPICKUP.CREDITCARDS > curPOSTill.CREDITCARDS) {
                dlg.ErrorDialog("[CARDS] The pick-up is more than the till holds.");
                return;
            } else if (this.curPICKUP.TENDERAMOUNT1 > curPOSTill.TENDERAMOUNT1) {
                dlg.ErrorDialog("[TENDER #1] The pick-up is more than the till holds.");
                return;
            } else if (this.curPICKUP.TENDERAMOUNT2 > curPOSTill.TENDERAMOUNT2) {
                dlg.ErrorDialog("[TENDER #2] The pick-up is more than the till holds.");
                return;
            } else if (this.curPICKUP.TENDERAMOUNT3 > curPOSTill.TENDERAMOUNT3) {
                dlg.ErrorDialog("[TENDER #3] The pick-up is more than the till holds.");
                return;
            } else if (this.curPICKUP.TENDERAMOUNT4 > curPOSTill.TENDERAMOUNT4) {
                dlg.ErrorDialog("[TENDER #4] The pick-up is more than the till holds.");
                return;
            }

            // Confirmation dialog. The pick-up is written only from its Yes handler, and No or
            // close simply dismiss it.
            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_query);

            TextView txt_title = dialog.findViewById(R.id.title);
            TextView msg_body = dialog.findViewById(R.id.message);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(view -> dialog.dismiss());

            Button btnYes = dialog.findViewById(R.id.btnYes);
            Button btnNo = dialog.findViewById(R.id.btnNo);
            btnNo.setOnClickListener(view -> dialog.dismiss());
            btnYes.setOnClickListener(view -> {
                try {
                    // A positive cash-up number saves the pick-up. With zero or less, the handler
                    // only schedules server work and finishes without writing a record.
                    if (curPICKUP.CASHUPNO > 0) {
                        // Stamps the save date, time, user code and device id on the record before
                        // it is written.
                        this.curPICKUP.DTODATE = GENESIS.dateFormat.format(new Date());
                        this.curPICKUP.DTOTIME = GENESIS.timeFormat.format(new Date());
                        this.curPICKUP.DTOUSER = GENESIS.CURRENT_USERCODE;
                        this.curPICKUP.DTOMACID = GENESIS.DEVICE_ID;
                        if (myDB.updatePOSTillPickup(this.curPICKUP)) {
                            // After a successful write, the till's PICKUPS total is read back from
                            // the database. Two app triggers are then created: one for the till
                            // and one for the pick-up, keyed by its till and cash-up numbers.
                            curPOSTill.PICKUPS = myDB.Sum_POSTillPickup(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "");
                            myDB.createAppTrigger(curPOSTill.CO, curPOSTill.Branch, "TILL", "UPDATE", "", curPOSTill.TILLNO, "", "", "", String.valueOf(curPOSTill.CASHUPNO), "");
                            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "PICKUP", "UPDATE", "", "", "", "", "", String.valueOf(curPICKUP.TILLNO), String.valueOf(curPICKUP.CASHUPNO));

                            // Server work is registered on its own thread, and any exception there
                            // is caught and dropped.
                            new Thread(() -> {
                                try {
                                    Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                                } catch (Exception ef) {
                                    ef.fillInStackTrace();
                                }
                            }).start();

                            // Report
                            Print_Options(curPICKUP, new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> data) {
                                    // Every outcome of the output choice ends the activity with
                                    // RESULT_OK and a Status of 707. Only a "0" code finishes at
                                    // once; an empty or failure code first shows its message and
                                    // finishes when that dialog closes.
                                    String statusCode = Utils.Number_Map_String(data, 0);
                                    String statusMessage = Utils.Number_Map_String(data, 1);
                                    if (statusCode.isEmpty()) {
                                        curActivity.dlg.ErrorDialog(statusMessage, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                Intent res = new Intent();
                                                res.putExtra("Status", "707");
                                                curActivity.setResult(RESULT_OK, res);
                                                curActivity.finish();
                                            }

                                            @Override
                                            public void onError(Throwable error) {
                                                Intent res = new Intent();
                                                res.putExtra("Status", "707");
                                                curActivity.setResult(RESULT_OK, res);
                                                curActivity.finish();
                                            }
                                        });
                                    } else if (statusCode.equalsIgnoreCase("0")) {
                                        Intent res = new Intent();
                                        res.putExtra("Status", "707");
                                        curActivity.setResult(RESULT_OK, res);
                                        curActivity.finish();
                                    } else {
                                        curActivity.dlg.ErrorDialog(statusMessage, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                Intent res = new Intent();
                                                res.putExtra("Status", "707");
                                                curActivity.setResult(RESULT_OK, res);
                                                curActivity.finish();
                                            }

                                            @Override
                                            public void onError(Throwable error) {
                                                Intent res = new Intent();
                                                res.putExtra("Status", "707");
                                                curActivity.setResult(RESULT_OK, res);
                                                curActivity.finish();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onActionError(Throwable error) {
                                    // The error is shown and finish is requested straight away,
                                    // without waiting for the dialog to close.
                                    if (error != null) {
                                        curActivity.dlg.ErrorDialog(error.getMessage());
                                    }
                                    Intent res = new Intent();
                                    res.putExtra("Status", "707");
                                    curActivity.setResult(RESULT_OK, res);
                                    curActivity.finish();
                                }
                            });
                        } else {
                            // A failed write leaves the form open, so the user can press Ok again.
                            dlg.ErrorDialog("Couldn't post the pick-up. Please try again.");
                        }
                    } else {
                        // Without a cash-up number, no pick-up is saved; server work is still
                        // registered and the screen finishes with Status 707.
                        new Thread(() -> {
                            try {
                                Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                            } catch (Exception ef) {
                                ef.fillInStackTrace();
                            }
                        }).start();
                        Intent res = new Intent();
                        res.putExtra("Status", "707");
                        curActivity.setResult(RESULT_OK, res);
                        curActivity.finish();
                    }
                } catch (Exception ef) {
                    Toast.makeText(curActivity, "Error: " + ef.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Runs after either branch, including after finish has already been requested.
                dialog.dismiss();
            });
            btnNo.setText(getString(R.string.no));
            btnYes.setText(getString(R.string.yes));
            txt_title.setText(Utils.fromHtml("Pick-Up"));
            msg_body.setText(Utils.fromHtml("Are you sure, you want to pick-up?"));
            dialog.show();
        } catch (Exception ex) {
            // Any exception from reading the form or building the dialog is shown here, before
            // anything has been saved.
            dlg.ErrorDialog(ex.getMessage());
        }
    }

    /**
     * Sets every amount back to 0 and recalculates the total. Exceptions are caught and dropped,
     * so a failed reset leaves no message.
     */
    void ResetCounts() {
        try {
            // Reset denomination fields only if they've been inflated
            if (denominationsInflated) {
                // Runs only when the panel exists, because these fields are null before inflation.
                edt1Rand.setText("0");
                edt10Cents.setText("0");
                edt20Cents.setText("0");
                edt50Cents.setText("0");

                edt2Rands.setText("0");
                edt5Rands.setText("0");
                edt10Rands.setText("0");
                edt20Rands.setText("0");
                edt50Rands.setText("0");
                edt100Rands.setText("0");
                edt200Rands.setText("0");
            }

            // The non-denomination fields always exist, so they are reset whether or not the panel
            // is inflated.
            edtCashCount.setText("0");
            edtCardsCount.setText("0");
            edtChequesCount.setText("0");
            edtVoucherCount.setText("0");
            edtTransferCount.setText("0");
            edtWalletCount.setText("0");
            edtTender1Count.setText("0");
            edtTender2Count.setText("0");
            edtTender3Count.setText("0");
            edtTender4Count.setText("0");

            ReCalc();
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    /**
     * Chooses between the single cash field and the denomination panel from setting 953, labels
     * the four tenders, then fills the till header and recalculates. All of this runs only when
     * curPOSTill is set, and any exception is caught and dropped.
     */
    void RefreshWindow() {
        try {
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 953).equalsIgnoreCase("Y")) {
                vwCashCount.setVisibility(View.VISIBLE);
            } else {
                // The panel is inflated here on first use, before its wrappers are made visible,
                // because the wrappers are null until then.
                vwCashCount.setVisibility(View.GONE);
                // Inflate denominations lazily when needed
                inflateDenominations();
                vw1Rand.setVisibility(View.VISIBLE);
                vw10Cents.setVisibility(View.VISIBLE);
                vw20Cents.setVisibility(View.VISIBLE);
                vw50Cents.setVisibility(View.VISIBLE);
                vw2Rands.setVisibility(View.VISIBLE);
                vw5Rands.setVisibility(View.VISIBLE);
                vw10Rands.setVisibility(View.VISIBLE);
                vw20Rands.setVisibility(View.VISIBLE);
                vw50Rands.setVisibility(View.VISIBLE);
                vw100Rands.setVisibility(View.VISIBLE);
                vw200Rands.setVisibility(View.VISIBLE);
            }
            if (curPOSTill != null) {
                // Tender codes come from branch parameters 10 to 13, looked up under the till's
                // company. A lookup that returns null shows the "Tender #n" fallback.
                SysTender tender1 = myDB.getSysTender(curPOSTill.CO, Utils.Number_Map_String(GENESIS.BR_Param, 10));
                SysTender tender2 = myDB.getSysTender(curPOSTill.CO, Utils.Number_Map_String(GENESIS.BR_Param, 11));
                SysTender tender3 = myDB.getSysTender(curPOSTill.CO, Utils.Number_Map_String(GENESIS.BR_Param, 12));
                SysTender tender4 = myDB.getSysTender(curPOSTill.CO, Utils.Number_Map_String(GENESIS.BR_Param, 13));
                vwTender1Count.setHint((tender1 != null ? tender1.TENDERDESC : "Tender #1") + " Amount");
                vwTender2Count.setHint((tender2 != null ? tender2.TENDERDESC : "Tender #2") + " Amount");
                vwTender3Count.setHint((tender3 != null ? tender3.TENDERDESC : "Tender #3") + " Amount");
                vwTender4Count.setHint((tender4 != null ? tender4.TENDERDESC : "Tender #4") + " Amount");

                // The closed-till dialog is shown but the method carries on, so the header is
                // still filled behind it. Only closing the dialog ends the screen, with Status
                // 707.
                if (curPOSTill.STATUS.equalsIgnoreCase("C")) {
                    dlg.ErrorDialog("The till is closed.", new DialogUtils.DialogListenerCallback() {
                        @Override
                        public void onClose() {
                            Intent res = new Intent();
                            res.putExtra("Status", "707");
                            curActivity.setResult(RESULT_OK, res);
                            curActivity.finish();
                        }

                        @Override
                        public void onError(Throwable error) {
                        }
                    });
                }

                edtTillNo.setText(curPOSTill.TILLNO);
                edtName.setText(curPOSTill.NAME);
                edtCashupNo.setText(String.valueOf(curPOSTill.CASHUPNO));
                // This first ReCalc also creates curPICKUP, which PostPickUpTill depends on.
                ReCalc();
            }
        } catch (Exception ef) {
            ef.fillInStackTrace();
        }
    }

    /**
     * Rebuilds the amounts in curPICKUP from the form and shows their sum. It does not work out
     * the notes and coins split, which PostPickUpTill does when posting. It runs through
     * runOnUiThread, so a call from any thread still reads the views on the main thread.
     */
    void ReCalc() {
        runOnUiThread(() -> {
            // Creates the pick-up record lazily, the first time a total is needed.
            if (curPICKUP == null) {
                curPICKUP = new POSTillPickup();
            }
            curPICKUP.CHEQUES = Utils.String2Float(Objects.requireNonNull(edtChequesCount.getText()).toString());
            curPICKUP.CREDITCARDS = Utils.String2Float(Objects.requireNonNull(edtCardsCount.getText()).toString());
            curPICKUP.VOUCHERS = Utils.String2Float(Objects.requireNonNull(edtVoucherCount.getText()).toString());
            curPICKUP.TRANSFERS = Utils.String2Float(Objects.requireNonNull(edtTransferCount.getText()).toString());
            curPICKUP.TENDERAMOUNT1 = Utils.String2Float(Objects.requireNonNull(edtTender1Count.getText()).toString());
            curPICKUP.TENDERAMOUNT2 = Utils.String2Float(Objects.requireNonNull(edtTender2Count.getText()).toString());
            curPICKUP.TENDERAMOUNT3 = Utils.String2Float(Objects.requireNonNull(edtTender3Count.getText()).toString());
            curPICKUP.TENDERAMOUNT4 = Utils.String2Float(Objects.requireNonNull(edtTender4Count.getText()).toString());
            curPICKUP.Wallets = Utils.String2Float(Objects.requireNonNull(edtWalletCount.getText()).toString());
            // CASH is reset before either source sets it, so switching source never adds to an old
            // value.
            curPICKUP.CASH = 0;

            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 953).equalsIgnoreCase("Y")) {
                curPICKUP.CASH = Utils.String2Double(Objects.requireNonNull(edtCashCount.getText()).toString());
            } else {
                // The count rows loaded by SetupPage must exist before this branch runs.
                // RefreshWindow only calls ReCalc after that load has reported success.
                R1.COIN_COUNT = Utils.String2Double(Objects.requireNonNull(edt1Rand.getText()).toString());
                C10.COIN_COUNT = Utils.String2Double(Objects.requireNonNull(edt10Cents.getText()).toString());
                C20.COIN_COUNT = Utils.String2Double(Objects.requireNonNull(edt20Cents.getText()).toString());
                C50.COIN_COUNT = Utils.String2Double(Objects.requireNonNull(edt50Cents.getText()).toString());
                R2.COIN_COUNT = Utils.String2Double(Objects.requireNonNull(edt2Rands.getText()).toString());
                R5.COIN_COUNT = Utils.String2Double(Objects.requireNonNull(edt5Rands.getText()).toString());
                R10.COIN_COUNT = Utils.String2Double(Objects.requireNonNull(edt10Rands.getText()).toString());
                R20.COIN_COUNT = Utils.String2Double(Objects.requireNonNull(edt20Rands.getText()).toString());
                R50.COIN_COUNT = Utils.String2Double(Objects.requireNonNull(edt50Rands.getText()).toString());
                R100.COIN_COUNT = Utils.String2Double(Objects.requireNonNull(edt100Rands.getText()).toString());
                R200.COIN_COUNT = Utils.String2Double(Objects.requireNonNull(edt200Rands.getText()).toString());

                curPICKUP.CASH = (float) (C10.COIN_COUNT * 0.1);
                curPICKUP.CASH += (float) (C20.COIN_COUNT * 0.2);
                curPICKUP.CASH += (float) (C50.COIN_COUNT * 0.5);
                curPICKUP.CASH += (R1.COIN_COUNT * 1.0);
                curPICKUP.CASH += (R2.COIN_COUNT * 2.0);
                curPICKUP.CASH += (R5.COIN_COUNT * 5.0);
                curPICKUP.CASH += (R10.COIN_COUNT * 10.0);
                curPICKUP.CASH += (R20.COIN_COUNT * 20.0);
                curPICKUP.CASH += (R50.COIN_COUNT * 50.0);
                curPICKUP.CASH += (R100.COIN_COUNT * 100.0);
                curPICKUP.CASH += (R200.COIN_COUNT * 200.0);
            }
            // Example: cash 250.00, cards 100.00 and tender 1 at 49.50 give the label "Full
            // Amount: 399.50".
            double intFullCount = curPICKUP.CASH + curPICKUP.CHEQUES + curPICKUP.TRANSFERS + curPICKUP.CREDITCARDS
                    + curPICKUP.Wallets + curPICKUP.VOUCHERS + curPICKUP.TENDERAMOUNT1 + curPICKUP.TENDERAMOUNT2 + curPICKUP.TENDERAMOUNT3 + curPICKUP.TENDERAMOUNT4;
            intFullCount = Utils.FixNegZERO(intFullCount);
            lblTotalCount.setText(Utils.fromHtml("Full Amount: <font><b>" + Utils.format2Decimal(intFullCount) + "</strong></font>"));
        });
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // The layout is set before the try block, so the findViewById calls in the load steps have
        // views to find.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post_pickup);
        try {
            curActivity = this;
            // Shared database handle, used by every lookup and write on this screen.
            myDB = hubDB.getInstance(curActivity);

            // MyPrinter is built off the main thread and assigned through mainHandler, so
            // myPrinter may still be null right after onCreate returns.
            bgExecutor.execute(() -> {
                MyPrinter printerInstance = new MyPrinter(curActivity);
                mainHandler.post(() -> this.myPrinter = printerInstance);
            });

            // Order matters here: INI sets curPOSTill, and loadMain_Controls finishes by calling
            // SetupPage, which reads it.
            Binding();
            INI();
            this.PRINTER_DEVICE = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 30);
            loadHeader_Controls();
            loadMain_Controls();
        } catch (Exception e) {
            // A failure anywhere in the setup chain shows its message, and the status setup below
            // still runs.
            dlg.ErrorDialog(e.getMessage());
        }

        IniStatus();
        NetStatus();
        try {
            // OnBackInvokedDispatcher exists only from API 33 (TIRAMISU), so earlier versions skip
            // the back callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::Out);
            }
        } catch (Exception ignored) {
            ignored.fillInStackTrace();
        }

    }


    /**
     * Shows a wait indicator, then loads the eleven count rows for this till and cash-up on the io
     * scheduler. Back on the main thread, success sets the tender hints and calls RefreshWindow;
     * any failure shows an error whose dismissal leaves through Out. The work is posted to the
     * main looper, so it starts only after onCreate has returned.
     */
    private void SetupPage() {
        curActivity.dlg.StatusView(true, "Please wait...");
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> Observable.fromCallable(() -> {
            SparseArray<String> response = new SparseArray<>();
            try {
                curActivity.dlg.StatusView(true, "Please wait...");
                // Each row is keyed by company, branch, till number and cash-up number, plus a
                // denomination code from 10C to R200.
                C10 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "10C");
                C20 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "20C");
                C50 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "50C");
                R1 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "R1");
                R2 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "R2");
                R5 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "R5");
                R10 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "R10");
                R20 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "R20");
                R50 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "R50");
                R100 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "R100");
                R200 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "R200");

                // A "0" code with "Ready" tells onNext that the load succeeded. Any exception is
                // reported as E-0006 with its message instead.
                response.put(0, "0");
                response.put(1, "Ready");
            } catch (Exception ex) {
                ex.fillInStackTrace();
                response.put(0, "E-0006");
                response.put(1, ex.getMessage());
            }
            return response;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {
            }

            @Override
            public void onNext(SparseArray<String> response) {
                // The wait indicator is hidden before the reply is examined, whatever the outcome.
                curActivity.dlg.StatusView(false, "");
                try {
                    String statusCode = response.get(0);
                    String statusMessage = response.get(1);
                    if (!statusCode.isEmpty()) {
                        if (statusCode.equalsIgnoreCase("0")) {
                            // These Count hints come from the tender fields. RefreshWindow, called
                            // next, sets the same wrappers again with an " Amount" suffix from its
                            // own lookups.
                            vwTender1Count.setHint((tender1 != null ? tender1.TENDERDESC : "Tender #1") + " Count");
                            vwTender2Count.setHint((tender2 != null ? tender2.TENDERDESC : "Tender #2") + " Count");
                            vwTender3Count.setHint((tender3 != null ? tender3.TENDERDESC : "Tender #3") + " Count");
                            vwTender4Count.setHint((tender4 != null ? tender4.TENDERDESC : "Tender #4") + " Count");
                            RefreshWindow();
                        } else {
                            // A failure code shows its message, and closing or failing that dialog
                            // leaves the screen through Out.
                            curActivity.dlg.ErrorDialog(statusMessage, new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    Out();
                                }

                                @Override
                                public void onError(Throwable error) {
                                    Out();
                                }
                            });
                        }
                    } else {
                        // An empty code is handled like a failure: the message is shown and the
                        // screen closes.
                        curActivity.dlg.ErrorDialog(statusMessage, new DialogUtils.DialogListenerCallback() {
                            @Override
                            public void onClose() {
                                Out();
                            }

                            @Override
                            public void onError(Throwable error) {
                                Out();
                            }
                        });
                    }
                } catch (Exception ef) {
                    curActivity.dlg.ErrorDialog(ef.getMessage(), new DialogUtils.DialogListenerCallback() {
                        @Override
                        public void onClose() {
                            Out();
                        }

                        @Override
                        public void onError(Throwable error) {
                            Out();
                        }
                    });
                }
            }

            @Override
            public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                // An error in the stream also closes the screen once the message is dismissed.
                curActivity.dlg.ErrorDialog(e.getMessage(), new DialogUtils.DialogListenerCallback() {
                    @Override
                    public void onClose() {
                        Out();
                    }

                    @Override
                    public void onError(Throwable error) {
                        Out();
                    }
                });
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    /**
     * Shows the output choices for a saved pick-up: slip printing and PDF always, email when
     * company parameter 58 is not empty, and WhatsApp when system parameter 197 is Y. The close
     * button reports "0" with "Done". The slip, email and WhatsApp paths pass their own results on
     * to callback, which in PostPickUpTill finishes the activity.
     */
    protected void Print_Options(POSTillPickup curPICK, ActionListenerCallback callback) {
        try {
            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dlg_profile_tasks);

            TextView txt_title = dialog.findViewById(R.id.title);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            // Closing this chooser counts as success, so the caller finishes without showing a
            // message.
            btnClose.setOnClickListener(view -> {
                SparseArray<String> response = new SparseArray<>();
                response.put(0, "0");
                response.put(1, "Done");
                callback.onActionComplete(response);
                dialog.dismiss();
            });

            Button btn1 = dialog.findViewById(R.id.btn1);
            Button btn2 = dialog.findViewById(R.id.btn2);
            Button btn3 = dialog.findViewById(R.id.btn3);
            Button btn4 = dialog.findViewById(R.id.btn4);
            Button btn5 = dialog.findViewById(R.id.btn5);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(Utils.Number_Map_String(GENESIS.CO_Param, 58).isEmpty() ? View.GONE : View.VISIBLE);
            btn4.setVisibility(Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
            // btn5 is hidden on this screen, so its handler below runs only if the button is made
            // visible.
            btn5.setVisibility(View.GONE);

            btn1.setText(Utils.fromHtml("Slip"));
            btn2.setText(Utils.fromHtml("PDF"));
            btn3.setText(Utils.fromHtml("eMail"));
            btn4.setText(Utils.fromHtml("Whatsapp"));
            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.print_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.pdf_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.mail_50), null, null);
            btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.whatsapp_50), null, null);

            btn1.setOnClickListener(view -> {
                PrintingReport(curPICK, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> data) {
                        callback.onActionComplete(data);
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        callback.onActionError(error);
                    }
                });
                // The chooser is dismissed right after printing starts, and PrintingReport reports
                // back through callback once the jobs have run.
                dialog.dismiss();
            });

            // PDF opens the generated report but leaves this chooser open and does not call
            // callback, so the user can still choose another output or close.
            btn2.setOnClickListener(view -> {
                curActivity.dlg.StatusView(true, "Generating file...");
                Observable.fromCallable(() -> {
                    try {
                        // The report is built on the io scheduler. Any exception gives a null
                        // file, which onNext skips after hiding the status view.
                        SysBranch curBRANCH = myDB.getSysBranch(curPICK.CO, curPICK.BRANCH);
                        return ReportUtils.GeneratePickUp_Report(curActivity, myDB, "", curBRANCH, curPOSTill, curPICK);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(File file) {
                        curActivity.dlg.StatusView(false, "");
                        if (file != null) {
                            try {
                                Utils.OpenPDF(curActivity, file);
                            } catch (Exception ex) {
                                dlg.ErrorDialog(ex.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                        // A stream error hides the indicator and shows a retry message; callback
                        // is not called, so the chooser stays up.
                        curActivity.dlg.StatusView(false, "");
                        dlg.ErrorDialog("Couldn't create the file. Please try again.");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            });

            btn3.setOnClickListener(view -> {
                // Email and WhatsApp close this chooser first and then open their own compose
                // dialogs.
                dialog.dismiss();
                Email_Document(curPICK, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> data) {
                        callback.onActionComplete(data);

                    }

                    @Override
                    public void onActionError(Throwable error) {
                        callback.onActionError(error);
                    }
                });
            });

            btn4.setOnClickListener(view -> {
                dialog.dismiss();
                WhatsApp_Document(curPICK, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> data) {
                        callback.onActionComplete(data);
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        callback.onActionError(error);
                    }
                });
            });

            btn5.setOnClickListener(view -> {
                dialog.dismiss();
                curActivity.dlg.StatusView(true, "Generating file...");
                Observable.fromCallable(() -> {
                    try {
                        SysBranch curBRANCH = myDB.getSysBranch(curPICK.CO, curPICK.BRANCH);
                        return ReportUtils.GeneratePickUp_Report(curActivity, myDB, "", curBRANCH, curPOSTill, curPICK);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(File file) {
                        curActivity.dlg.StatusView(false, "");

                        try {
                            if (file != null) {
                                SparseArray<String> response = new SparseArray<>();
                                String statusMsg = Utils.OpenFile(curActivity, file);
                                // A non-empty message from Utils.OpenFile is reported as status X
                                // with that message; an empty message means "0" Done.
                                if (!statusMsg.isEmpty()) {
                                    response.put(0, "X");
                                    response.put(1, statusMsg);
                                } else {
                                    response.put(0, "0");
                                    response.put(1, "Done");
                                }
                                callback.onActionComplete(response);
                            } else {
                                SparseArray<String> response = new SparseArray<>();
                                response.put(0, "X");
                                response.put(1, "Couldn't create the file. Please try again.");
                                callback.onActionComplete(response);
                            }
                            dialog.dismiss();
                        } catch (Exception ef) {
                            callback.onActionError(ef);
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                        callback.onActionError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            });
            txt_title.setText(Utils.fromHtml("Print <b>Pick-Up</b>"));
            dialog.show();
        } catch (Exception ex) {
            // Failures while building the chooser go to callback.onActionError, which in
            // PostPickUpTill still finishes the screen.
            callback.onActionError(ex);
        }
    }

    /**
     * Opens a compose dialog prefilled with the branch email, a subject naming the cash-up and
     * till, and a short message, shown above an HTML summary of the non-zero amounts. Send checks
     * that recipient, subject and message are filled in. It then generates the pick-up PDF on the
     * io scheduler and saves a PICKUP_SLIP mail trigger pointing at it; the result reaches
     * callback after mail work has been registered.
     */
    private void Email_Document(POSTillPickup curPICK, ActionListenerCallback callback) {
        try {
            SysBranch curBRANCH = myDB.getSysBranch(curPICK.CO, curPICK.BRANCH);
            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_send_message);

            TextView txt_title = dialog.findViewById(R.id.title);
            TextView msg_body = dialog.findViewById(R.id.message);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            // Closing without sending reports X with "Cancelled", which PostPickUpTill shows
            // before finishing.
            btnClose.setOnClickListener(view -> {
                SparseArray<String> response = new SparseArray<>();
                response.put(0, "X");
                response.put(1, "Cancelled");
                callback.onActionComplete(response);
                dialog.dismiss();
            });

            NoImeEditText txtTo = dialog.findViewById(R.id.txtTo);
            txtTo.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTo, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            String statusCode = Utils.Number_Map_String(data, 0);
                            String statusMessage = Utils.Number_Map_String(data, 1);
                            String statusData = Utils.Number_Map_String(data, 2);
                            if (statusCode.equalsIgnoreCase("0")) {
                                txtTo.setText(statusData);
                            } else {
                                curActivity.dlg.ErrorDialog(statusMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                        }
                    });
                } catch (Exception ef) {
                    ef.fillInStackTrace();
                }
            });
            NoImeEditText txtSubject = dialog.findViewById(R.id.txtSubject);
            TextInputLayout vwSubject = dialog.findViewById(R.id.vwSubject);
            txtSubject.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtSubject, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            String statusCode = Utils.Number_Map_String(data, 0);
                            String statusMessage = Utils.Number_Map_String(data, 1);
                            String statusData = Utils.Number_Map_String(data, 2);
                            if (statusCode.equalsIgnoreCase("0")) {
                                txtSubject.setText(statusData);
                            } else {
                                curActivity.dlg.ErrorDialog(statusMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                        }
                    });
                } catch (Exception ef) {
                    ef.fillInStackTrace();
                }
            });
            NoImeEditText txtMessage = dialog.findViewById(R.id.txtMessage);
            txtMessage.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            String statusCode = Utils.Number_Map_String(data, 0);
                            String statusMessage = Utils.Number_Map_String(data, 1);
                            String statusData = Utils.Number_Map_String(data, 2);
                            if (statusCode.equalsIgnoreCase("0")) {
                                txtMessage.setText(statusData);
                            } else {
                                curActivity.dlg.ErrorDialog(statusMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                        }
                    });
                } catch (Exception ef) {
                    ef.fillInStackTrace();
                }
            });

            Button btnSend = dialog.findViewById(R.id.button);
            // The subject row is shown here because email, unlike WhatsApp, sends one.
            vwSubject.setVisibility(View.VISIBLE);
            StringBuilder body = new StringBuilder();
            // Summary lines appear only for amounts above zero, and the cash-up line only for a
            // positive cash-up number.
            body.append("<b>" + curPOSTill.NAME + "</b><br>Till Number: <b>" + curPICK.TILLNO + "</b><br>");
            if (curPICK.CASHUPNO > 0) {
                body.append("Cashup Number: <b>" + curPICK.CASHUPNO + "</b>");
            }
            if (curPICK.CASH > 0) {
                body.append("<br> Cash: <b>" + Utils.format2Decimal(curPICK.CASH) + "</b>");
            }
            if (curPICK.CREDITCARDS > 0) {
                body.append("<br> Cards: <b>" + Utils.format2Decimal(curPICK.CREDITCARDS) + "</b>");
            }
            if (curPICK.VOUCHERS > 0) {
                body.append("<br> Vouchers: <b>" + Utils.format2Decimal(curPICK.VOUCHERS) + "</b>");
            }
            if (curPICK.CHEQUES > 0) {
                body.append("<br> Cheques: <b>" + Utils.format2Decimal(curPICK.CHEQUES) + "</b>");
            }
            if (curPICK.TRANSFERS > 0) {
                body.append("<br> Transfers: <b>" + Utils.format2Decimal(curPICK.TRANSFERS) + "</b>");
            }
            // The four tenders are merged into one "Other" line; tenders of 20.00 and 5.00 show
            // "Other: 25.00".
            double tender = curPICK.TENDERAMOUNT1 + curPICK.TENDERAMOUNT2 + curPICK.TENDERAMOUNT3 + curPICK.TENDERAMOUNT4;
            if (tender > 0) {
                body.append("<br> Other: <b>" + Utils.format2Decimal(tender) + "</b>");
            }
            msg_body.setText(Utils.fromHtml(body.toString()));
            msg_body.setVisibility(View.VISIBLE);

            txtTo.setText(curBRANCH.BREmail);
            // Example: cash-up 42 on till 3 gives the subject "Pick-Up Slip #42[3]".
            txtSubject.setText("Pick-Up Slip #" + curPICK.CASHUPNO + "[" + curPICK.TILLNO + "]");
            txtMessage.setText("Please find attached document.");
            btnSend.setOnClickListener(view -> {
                String strTo = Objects.requireNonNull(txtTo.getText()).toString();
                String strMessage = Objects.requireNonNull(txtMessage.getText()).toString();
                String strSubject = Objects.requireNonNull(txtSubject.getText()).toString();
                // The checks stop at the first empty field and mark it with an error, leaving the
                // dialog open for correction.
                if (strTo.isEmpty()) {
                    txtTo.setError("Please enter at least one recipient.");
                    return;
                }
                if (strSubject.isEmpty()) {
                    txtSubject.setError("Please enter a subject.");
                    return;
                }
                if (strMessage.isEmpty()) {
                    txtMessage.setError("Please enter a message.");
                    return;
                }

                curActivity.dlg.StatusView(true, "Generating files...");
                Observable.fromCallable(() -> {
                    SparseArray<String> response = new SparseArray<>();

                    try {
                        // The trigger starts with STATUS "0" and no tries. DOCNO carries the
                        // cash-up number and ACCOUNT carries the till number.
                        MailTrigger request = new MailTrigger();
                        request.CO = curPICK.CO;
                        request.BRANCH = curPICK.BRANCH;
                        request.TASK_ACTION = "";
                        request.TRIES = 0;
                        request.TASK = "PICKUP_SLIP";
                        request.MAIL_TO = strTo;
                        request.MAIL_BODY = strMessage;
                        request.MAIL_SUBJECT = strSubject;
                        request.DOCNO = String.valueOf(curPICK.CASHUPNO);
                        request.REQ_DATE = GENESIS.dateFormat.format(new Date());
                        request.REQ_TIME = GENESIS.timeFormat.format(new Date());
                        request.REQ_USER = GENESIS.CURRENT_USERCODE;
                        request.STATUS = "0";
                        request.STOCKCODE = "";
                        request.LINKCODE = "";
                        request.ACCOUNT = curPICK.TILLNO;

                        myDB.getSysBranch(curPICK.CO, curPICK.BRANCH);

                        String reportName = "PICKUP_" + curPICK.CASHUPNO + ".pdf";
                        File p_file = new File(GENESIS.PDF_DIR, reportName);
                        // Any earlier file of this name in PDF_DIR is removed before the report is
                        // generated, and a failed delete is ignored.
                        try {
                            if (p_file.exists()) {
                                p_file.delete();
                            }
                        } catch (Exception exx) {
                            exx.fillInStackTrace();
                        }

                        File f_file = ReportUtils.GeneratePickUp_Report(curActivity, myDB, "", curBRANCH, curPOSTill, curPICK);
                        // PARAM_1 holds the file path only when a report was produced, but the
                        // trigger is saved either way.
                        if (f_file != null) request.PARAM_1 = f_file.getAbsolutePath();

                        if (myDB.updateMailTrigger(request)) {
                            response.put(0, "0");
                            response.put(1, "Mail Trigger Saved");
                        } else {
                            response.put(0, "X");
                            response.put(1, "Couldn't create the mail trigger. Please try again.");
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                        response.put(0, "X");
                        response.put(1, ex.getMessage());
                    }
                    return response;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(SparseArray<String> response) {
                        curActivity.dlg.StatusView(false, "");
                        try {
                            // Mail work is registered on every reply, success or not, before
                            // callback receives the response.
                            Utils.RegisterMailWork(curActivity, "MAIL_SERVER_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                            callback.onActionComplete(response);
                        } catch (Exception ef) {
                            callback.onActionError(ef);
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                        callback.onActionError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });

                // The compose dialog closes as soon as the work starts, and the result arrives
                // later through callback.
                dialog.dismiss();
            });

            txt_title.setText(Utils.fromHtml("eMail <b>#" + curPICK.CASHUPNO + "</b>"));
            dialog.show();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            callback.onActionError(ex);
        }
    }

    /**
     * Same compose flow as email, but it sends through the prepaid genChat account. The recipient
     * is prefilled with the branch telephone number, and no field is checked before sending.
     * Sending needs a loaded profile and a genChat account with enough balance; the PDF is then
     * generated and sent with GenChatUtil.SendPrepaidPDF, and its reply is passed to callback.
     */
    private void WhatsApp_Document(POSTillPickup curPICK, ActionListenerCallback callback) {
        try {
            SysBranch curBRANCH = myDB.getSysBranch(curPICK.CO, curPICK.BRANCH);
            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_send_message);

            TextView txt_title = dialog.findViewById(R.id.title);
            TextView msg_body = dialog.findViewById(R.id.message);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            // Closing without sending reports X with "Cancelled", the same as the email dialog.
            btnClose.setOnClickListener(view -> {
                SparseArray<String> response = new SparseArray<>();
                response.put(0, "X");
                response.put(1, "Cancelled");
                callback.onActionComplete(response);
                dialog.dismiss();
            });

            NoImeEditText txtTo = dialog.findViewById(R.id.txtTo);
            txtTo.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            String statusCode = Utils.Number_Map_String(data, 0);
                            String statusMessage = Utils.Number_Map_String(data, 1);
                            String statusData = Utils.Number_Map_String(data, 2);
                            if (statusCode.equalsIgnoreCase("0")) {
                                txtTo.setText(statusData);
                            } else {
                                curActivity.dlg.ErrorDialog(statusMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                        }
                    });
                } catch (Exception ef) {
                    ef.fillInStackTrace();
                }
            });
            NoImeEditText txtMessage = dialog.findViewById(R.id.txtMessage);
            txtMessage.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            String statusCode = Utils.Number_Map_String(data, 0);
                            String statusMessage = Utils.Number_Map_String(data, 1);
                            String statusData = Utils.Number_Map_String(data, 2);
                            if (statusCode.equalsIgnoreCase("0")) {
                                txtMessage.setText(statusData);
                            } else {
                                curActivity.dlg.ErrorDialog(statusMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                        }
                    });
                } catch (Exception ef) {
                    ef.fillInStackTrace();
                }
            });

            Button btnSend = dialog.findViewById(R.id.button);
            StringBuilder body = new StringBuilder();
            // Builds the same summary as the email dialog: only positive amounts, with the four
            // tenders merged into "Other".
            body.append("<b>" + curPOSTill.NAME + "</b><br>Till Number: <b>" + curPICK.TILLNO + "</b><br>");
            if (curPICK.CASHUPNO > 0) {
                body.append("Cashup Number: <b>" + curPICK.CASHUPNO + "</b>");
            }
            if (curPICK.CASH > 0) {
                body.append("<br> Cash: <b>" + Utils.format2Decimal(curPICK.CASH) + "</b>");
            }
            if (curPICK.CREDITCARDS > 0) {
                body.append("<br> Cards: <b>" + Utils.format2Decimal(curPICK.CREDITCARDS) + "</b>");
            }
            if (curPICK.VOUCHERS > 0) {
                body.append("<br> Vouchers: <b>" + Utils.format2Decimal(curPICK.VOUCHERS) + "</b>");
            }
            if (curPICK.CHEQUES > 0) {
                body.append("<br> Cheques: <b>" + Utils.format2Decimal(curPICK.CHEQUES) + "</b>");
            }
            if (curPICK.TRANSFERS > 0) {
                body.append("<br> Transfers: <b>" + Utils.format2Decimal(curPICK.TRANSFERS) + "</b>");
            }
            double tender = curPICK.TENDERAMOUNT1 + curPICK.TENDERAMOUNT2 + curPICK.TENDERAMOUNT3 + curPICK.TENDERAMOUNT4;
            if (tender > 0) {
                body.append("<br> Other: <b>" + Utils.format2Decimal(tender) + "</b>");
            }
            msg_body.setText(Utils.fromHtml(body.toString()));
            msg_body.setVisibility(View.VISIBLE);

            txtTo.setText(curBRANCH.BRTel);
            txtMessage.setText("Please find attached document.");
            btnSend.setOnClickListener(view -> {
                String strTo = Objects.requireNonNull(txtTo.getText()).toString();
                String strMessage = Objects.requireNonNull(txtMessage.getText()).toString();
                curActivity.dlg.StatusView(true, "Sending...");
                Observable.fromCallable(() -> {
                    SparseArray<String> response = new SparseArray<>();
                    try {
                        if (GENESIS.CurrentProfile != null) {
                            genChatPrepaid curAccount = GenChatUtil.getAccount();
                            if (curAccount != null && !curAccount.ACCOUNT.isEmpty()) {
                                // The balance must cover two message rates. With a rate of 2.00, a
                                // balance of 3.00 leaves 1.00, which is below 2.00, so it is
                                // refused; a balance of 4.00 leaves exactly 2.00 and is allowed.
                                if ((curAccount.BALANCE - curAccount.CHAT_RATE) < curAccount.CHAT_RATE) {
                                    response.put(0, "E-0006");
                                    response.put(1, "There are not enough funds to send a WhatsApp message.");
                                } else {
                                    String subject = "Pick-Up Slip #" + curPICK.CASHUPNO;
                                    // Any earlier file of this name in PDF_DIR is removed first,
                                    // and a failed delete is ignored.
                                    String reportName = "PICK-UP_" + curPICK.CASHUPNO + ".pdf";
                                    File p_file = new File(GENESIS.PDF_DIR, reportName);
                                    try {
                                        if (p_file.exists()) {
                                            p_file.delete();
                                        }
                                    } catch (Exception exx) {
                                        exx.fillInStackTrace();
                                    }

                                    File f_file = ReportUtils.GeneratePickUp_Report(curActivity, myDB, "", curBRANCH, curPOSTill, curPICK);
                                    // The reply from SendPrepaidPDF replaces the local response
                                    // and goes to callback unchanged.
                                    response = GenChatUtil.SendPrepaidPDF(curBRANCH.BRName, strTo, subject, strMessage, f_file);
                                }
                            } else {
                                response.put(0, "E-0006");
                                response.put(1, "The genChat account could not be found.");
                            }
                        } else {
                            response.put(0, "E-0006");
                            response.put(1, "This app is not registered.");
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                        // Any exception becomes E-0006 with its message and an empty data entry.
                        response.put(0, "E-0006");
                        response.put(1, ex.getMessage());
                        response.put(2, "");
                    }
                    return response;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(SparseArray<String> response) {
                        try {
                            curActivity.dlg.StatusView(false, "");
                            callback.onActionComplete(response);
                        } catch (Exception ef) {
                            callback.onActionError(ef);
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                        callback.onActionError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });

                // The compose dialog closes as soon as sending starts.
                dialog.dismiss();
            });

            txt_title.setText(Utils.fromHtml("WhatsApp <b>#" + curPICK.CASHUPNO + "</b>"));
            dialog.show();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            callback.onActionError(ex);
        }
    }

    /**
     * Builds two copies of the pick-up slip on the io scheduler, optionally with a logo. On the
     * main thread it hands them to MyPrinter.PrintJobs for PRINTER_DEVICE and passes the printer's
     * reply to callback. An empty job list reports "0" with "Nothing to print".
     */
    private void PrintingReport(POSTillPickup curPick, ActionListenerCallback callback) {
        curActivity.dlg.StatusView(true, "Printing pick-up slip...");
        Observable.fromCallable(() -> {
            Bitmap logo = null;
            List<MyPrintJob> arrPrints = new ArrayList<>();
            // Covers the case where the MyPrinter started in onCreate has not been assigned yet.
            if (myPrinter == null) {
                myPrinter = new MyPrinter(curActivity);
            }
            try {
                // Logo
                try {
                    // Setting 956 at Y adds a logo. With 987 also at Y, the logo is taken from the
                    // local image store first; if it is missing, it is fetched from the server and
                    // cached. Otherwise it is fetched from the server every time. Any failure
                    // leaves logo null and the slip is built without one.
                    if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y")) {
                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 987).equalsIgnoreCase("Y")) {
                            // Load from the local database when available
                            sysimgDB imgDB = sysimgDB.getInstance(curActivity);
                            // A stored image counts only when it holds at least one byte of data.
                            REPImage image = imgDB.getREPImage(curPick.CO, curPick.BRANCH, "IMAGESMALL");
                            if (image != null && image.IMAGEDATA.length > 0) {
                                // Local Image
                                logo = Utils.getImage(image.IMAGEDATA);
                            } else {
                                if (GENESIS.CurrentProfile != null) {
                                    // Load from the server and save to the local database
                                    String reportImage = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/IMAGESMALL?h=" + 100;
                                    String img_url = reportImage + "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH;
                                    logo = Utils.getBitmapFromURL(img_url);
                                    if (logo != null) {
                                        // Saves the report image in local database
                                        REPImage newRec = new REPImage();
                                        // The fetched logo is stored under the pick-up's company
                                        // and branch with code IMAGESMALL, so later prints find it
                                        // locally.
                                        newRec.CO = curPick.CO;
                                        newRec.BRANCH = curPick.BRANCH;
                                        newRec.CODE = "IMAGESMALL";
                                        newRec.IMAGEDATA = Utils.getBitmapBytes(logo);

                                        imgDB.updateREPImage(newRec);
                                    }
                                }
                            }
                        } else {
                            // Always loaded from the server
                            String reportImage = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/IMAGESMALL?h=" + 100;
                            // This path does not check CurrentProfile first. A null profile throws
                            // here, the catch above absorbs it, and the logo stays null.
                            String img_url = reportImage + "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH;
                            logo = Utils.getBitmapFromURL(img_url);
                        }
                    }
                } catch (Exception ef) {
                    ef.fillInStackTrace();
                }

                if (curPick != null) {
                    SysBranch curBranch = myDB.getSysBranch(curPick.CO, curPick.BRANCH);
                    // The do-while builds exactly two jobs, pick_up_0 and pick_up_1, each with its
                    // own freshly built slip body.
                    int CopyNo = 0;
                    do {
                        MyPrintJob request = new MyPrintJob();
                        request.PRINTER_TYPE = PRINTER_DEVICE;
                        request.JOB_ID = "pick_up_" + CopyNo;
                        request.PRINT_BODY = myPrinter.PickUpSlip(myDB,
                                logo,
                                "",
                                curBranch,
                                curPOSTill,
                                curPick
                        ).toString();

                        arrPrints.add(request);
                        CopyNo++;
                    } while (CopyNo < 2);
                }
            } catch (Exception ef) {
                // An exception while building jobs keeps whatever jobs were already added, so a
                // partial list can still print.
                ef.fillInStackTrace();
            }
            return arrPrints;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<MyPrintJob>>() {
            @Override
            public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {
            }

            @Override
            public void onNext(List<MyPrintJob> prtRequests) {
                curActivity.dlg.StatusView(false, "");

                try {
                    if (prtRequests != null && !prtRequests.isEmpty()) {
                        SparseArray<String> response = myPrinter.PrintJobs(curActivity, myDB, PRINTER_DEVICE, prtRequests);
                        // Both outcomes forward the printer reply unchanged, and the caller
                        // decides what a failure code means.
                        if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                            callback.onActionComplete(response);
                        } else {
                            callback.onActionComplete(response);
                        }
                    } else {
                        SparseArray<String> response = new SparseArray<>();
                        response.put(0, "0");
                        response.put(1, "Nothing to print");
                        callback.onActionComplete(response);
                    }
                } catch (Exception ex) {
                    callback.onActionError(ex);
                }
            }

            @Override
            public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                callback.onActionError(e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Handles results from activities started through this launcher, reading them only when the
     * result is RESULT_OK and carries data. Status "0" shows a success message, "1" shows an error
     * message, and "XX" passes Status XX with an empty Message to this screen's caller and
     * finishes; any other code is ignored.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // Activity closed now...
        Intent data = result.getData();
        if (result.getResultCode() == RESULT_OK) {
            if (data != null) {
                Bundle extra = data.getExtras();
                // The status code and message start as empty strings, so a result without extras
                // matches no case below.
                String data_text, statusCode = "", statusMsg = "";
                if (extra != null) {
                    data_text = "";
                    if (extra.containsKey("Text")) {
                        data_text = extra.getString("Text");
                    }

                    statusCode = "";
                    if (extra.containsKey("Status")) {
                        statusCode = extra.getString("Status");
                    }

                    statusMsg = "";
                    if (extra.containsKey("Message")) {
                        statusMsg = extra.getString("Message");
                    }
                    // When both Message and MSG are present, MSG wins because it is read last.
                    if (extra.containsKey("MSG")) {
                        statusMsg = extra.getString("MSG");
                    }
                }

                // The code is trimmed before matching, so " 0 " is treated as "0".
                switch (Objects.requireNonNull(statusCode).trim()) {
                    case "0":
                        if (!Objects.requireNonNull(statusMsg).isEmpty()) {
                            dlg.SuccessDialog(statusMsg);
                        }
                        break;
                    case "1":
                        if (!Objects.requireNonNull(statusMsg).isEmpty()) {
                            dlg.ErrorDialog(statusMsg);
                        }
                        break;
                    // Passes the XX status on to whoever started this screen and then closes it.
                    case "XX":
                        Intent res = new Intent();
                        res.putExtra("Status", "XX");
                        res.putExtra("Message", "");
                        curActivity.setResult(RESULT_OK, res);
                        curActivity.finish();
                        break;
                }
            }
        }
    });

}
