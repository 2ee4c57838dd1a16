package za.co.melsania.standalonetill.views.stk;

import android.content.Intent;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.SwitchCompat;
import com.google.android.material.textfield.TextInputEditText;
import java.util.Date;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.STKCPRHDR;
import za.co.melsania.genesissystems.model.STKCprDet;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.selects.SelectStockActivity;

public class PromotionLinesActivity extends MyAppActivity {
    private STKCPRHDR CPRHDR;
    private stockDB STKDB;
    private MyAppActivity curActivity;
    GenesisDialog dialogEdit;
    hubDB myDB;
    TextInputEditText txtFreeStockCode;
    private int last_page = 1;
    protected final ActivityResultLauncher<Intent> launchActivity;

    /**
     * Opens a modal dialog to edit one promotion line and saves it when the button is pressed. A
     * null selectedOBJ only runs CloseActions and shows nothing. Any exception while building the
     * dialog hides the status view and shows the error.
     */
    void EditCPR(STKCprDet selectedOBJ) {
        try {
            CloseActions();
            if (selectedOBJ != null) {
                int ResID = R.layout.dialog_edit_promotion_line;
                dialogEdit = new GenesisDialog(curActivity, Gravity.CENTER);
                dialogEdit.setContentView(ResID);
                TextView title = (TextView) dialogEdit.findViewById(R.id.title);
                ImageButton btnClose = (ImageButton) dialogEdit.findViewById(R.id.btnClose);
                Button button = (Button) dialogEdit.findViewById(R.id.button);

                final TextInputEditText txtDesc = (TextInputEditText) dialogEdit.findViewById(R.id.txtDesc);
                txtDesc.setOnClickListener(view -> {
                    try {
                        Utils.OpenFullKeyboard(curActivity, txtDesc, true, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                // Keyboard results come back by index: 0 is the error code, where
                                // "0" means success, 1 is the message and 2 is the entered text.
                                String Twin_ERROR = Utils.Number_Map_String(result, 0);
                                String Twin_MSG = Utils.Number_Map_String(result, 1);
                                String Twin_DATA = Utils.Number_Map_String(result, 2);
                                if (Twin_ERROR.equalsIgnoreCase("0")) {
                                    txtDesc.setText(Twin_DATA);
                                } else {
                                    curActivity.dlg.ErrorDialog(Twin_MSG);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                final TextInputEditText txtPromoGP = (TextInputEditText) dialogEdit.findViewById(R.id.txtPromoGP);
                final TextInputEditText txtIncl = (TextInputEditText) dialogEdit.findViewById(R.id.txtIncl);
                txtIncl.setOnClickListener(view -> {
                    try {
                        // requireNonNull on the hint throws if the field has no hint. The catch
                        // below turns that into an error dialog, and no keyboard opens.
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtIncl.getHint()).toString(), true, 0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String Twin_ERROR = Utils.Number_Map_String(result, 0);
                                String Twin_MSG = Utils.Number_Map_String(result, 1);
                                String Twin_DATA = Utils.Number_Map_String(result, 2);
                                if (Twin_ERROR.equalsIgnoreCase("0")) {
                                    txtIncl.setText(Twin_DATA);
                                    // The prices are written into selectedOBJ as soon as they are
                                    // entered, so the GP shown below already uses the new price,
                                    // before the save button is pressed.
                                    double vatRate = Utils.sld_GetVATRate(myDB, selectedOBJ.VATCode);
                                    selectedOBJ.PRICEINCL = Utils.sg_RoundTo(Utils.String2Float(Objects.requireNonNull(txtIncl.getText()).toString()), 2);
                                    selectedOBJ.PRICEEXCL = Utils.sg_RoundTo(Utils.CalculateExcl(selectedOBJ.PRICEINCL, vatRate), 2);

                                    // GP is margin as a percentage of the exclusive price. For
                                    // example, PRICEEXCL 100 and AVGCOSTEXCL 75 give 25.00, and
                                    // cost above price gives a negative value. A zero price or
                                    // zero margin shows 0, which avoids dividing by zero.
                                    double GP = selectedOBJ.PRICEEXCL - selectedOBJ.AVGCOSTEXCL;
                                    if (GP != 0 && selectedOBJ.PRICEEXCL != 0) {
                                        GP = (GP / selectedOBJ.PRICEEXCL) * 100;
                                        GP = Utils.sg_RoundTo(GP, 2);
                                    } else {
                                        GP = 0;
                                    }
                                    txtPromoGP.setText(Utils.formatDecimal(GP));
                                } else {
                                    curActivity.dlg.ErrorDialog(Twin_MSG);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });
                final SwitchCompat swtAllowSellingBelowCost = (SwitchCompat) dialogEdit.findViewById(R.id.swtAllowSellingBelowCost);
                final TextInputEditText txtAVGIncl = (TextInputEditText) dialogEdit.findViewById(R.id.txtAVGIncl);
                final TextInputEditText txtFromQty = (TextInputEditText) dialogEdit.findViewById(R.id.txtFromQty);
                txtFromQty.setOnClickListener(view -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtFromQty.getHint()).toString(), true, 0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String Twin_ERROR = Utils.Number_Map_String(result, 0);
                                String Twin_MSG = Utils.Number_Map_String(result, 1);
                                String Twin_DATA = Utils.Number_Map_String(result, 2);
                                if (Twin_ERROR.equalsIgnoreCase("0")) {
                                    txtFromQty.setText(Twin_DATA);
                                } else {
                                    curActivity.dlg.ErrorDialog(Twin_MSG);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });
                final TextInputEditText txtToQty = (TextInputEditText) dialogEdit.findViewById(R.id.txtToQty);
                txtToQty.setOnClickListener(view -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtToQty.getHint()).toString(), true, 0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String Twin_ERROR = Utils.Number_Map_String(result, 0);
                                String Twin_MSG = Utils.Number_Map_String(result, 1);
                                String Twin_DATA = Utils.Number_Map_String(result, 2);
                                if (Twin_ERROR.equalsIgnoreCase("0")) {
                                    txtToQty.setText(Twin_DATA);
                                } else {
                                    curActivity.dlg.ErrorDialog(Twin_MSG);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });
                final TextInputEditText txtMAXQty = (TextInputEditText) dialogEdit.findViewById(R.id.txtMAXQty);
                txtMAXQty.setOnClickListener(view -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtMAXQty.getHint()).toString(), true, 0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String Twin_ERROR = Utils.Number_Map_String(result, 0);
                                String Twin_MSG = Utils.Number_Map_String(result, 1);
                                String Twin_DATA = Utils.Number_Map_String(result, 2);
                                if (Twin_ERROR.equalsIgnoreCase("0")) {
                                    txtMAXQty.setText(Twin_DATA);
                                } else {
                                    curActivity.dlg.ErrorDialog(Twin_MSG);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });
                final TextInputEditText txtFreeQty = (TextInputEditText) dialogEdit.findViewById(R.id.txtFreeQty);
                txtFreeQty.setOnClickListener(view -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtFreeQty.getHint()).toString(), true, 0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String Twin_ERROR = Utils.Number_Map_String(result, 0);
                                String Twin_MSG = Utils.Number_Map_String(result, 1);
                                String Twin_DATA = Utils.Number_Map_String(result, 2);
                                if (Twin_ERROR.equalsIgnoreCase("0")) {
                                    txtFreeQty.setText(Twin_DATA);
                                } else {
                                    curActivity.dlg.ErrorDialog(Twin_MSG);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });
                final TextInputEditText txtFreePer = (TextInputEditText) dialogEdit.findViewById(R.id.txtFreePer);
                txtFreePer.setOnClickListener(view -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtFreePer.getHint()).toString(), true, 0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String Twin_ERROR = Utils.Number_Map_String(result, 0);
                                String Twin_MSG = Utils.Number_Map_String(result, 1);
                                String Twin_DATA = Utils.Number_Map_String(result, 2);
                                if (Twin_ERROR.equalsIgnoreCase("0")) {
                                    txtFreePer.setText(Twin_DATA);
                                } else {
                                    curActivity.dlg.ErrorDialog(Twin_MSG);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });
                // Kept in a field rather than a local, so the free stock code box stays reachable
                // after this method returns.
                txtFreeStockCode = (TextInputEditText) dialogEdit.findViewById(R.id.txtFreeStockCode);

                btnClose.setOnClickListener(view -> dialogEdit.dismiss());
                txtDesc.setText(selectedOBJ.DESCRIPTION1);
                // Shows the link code when one is set, otherwise the stock code. On save,
                // whichever text is in the box is looked up as a stock code. A null FREELINKCODE
                // throws here and ends in the outer catch.
                txtFreeStockCode.setText(selectedOBJ.FREELINKCODE.isEmpty()? selectedOBJ.FREESTOCKCODE : selectedOBJ.FREELINKCODE);
                txtFreeStockCode.setOnClickListener(view -> {
                    try {
                        Intent intent = new Intent(curActivity, SelectStockActivity.class);
                        intent.putExtra("SELECTABLE", true);
                        intent.putExtra("ALLOW_CHECKLIST", false);
                        // Opens stock selection through the activity's result launcher. Nothing in
                        // this method reads the result.
                        launchActivity.launch(intent);

                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });
                txtIncl.setText(Utils.formatDecimal(selectedOBJ.PRICEINCL));
                txtAVGIncl.setText(Utils.formatDecimal(selectedOBJ.AvgCostIncl));
                // Same margin rule as the price callback, applied to the stored prices when the
                // dialog opens.
                double GP = selectedOBJ.PRICEEXCL - selectedOBJ.AVGCOSTEXCL;
                if (GP != 0 && selectedOBJ.PRICEEXCL != 0) {
                    GP = (GP / selectedOBJ.PRICEEXCL) * 100;
                    GP = Utils.sg_RoundTo(GP, 2);
                } else {
                    GP = 0;
                }
                txtPromoGP.setText(Utils.formatDecimal(GP));
                txtFromQty.setText(Utils.formatWeight(selectedOBJ.FROMQTY));
                txtToQty.setText(Utils.formatWeight(selectedOBJ.TOQTY));
                txtFreeQty.setText(Utils.formatWeight(selectedOBJ.FREEQTY));
                txtFreePer.setText(Utils.formatWeight(selectedOBJ.FREEPER));
                // Raises MAXQTY to TOQTY before it is shown, so the maximum is never displayed
                // below the to-quantity. This changes selectedOBJ even if the dialog is later
                // closed without saving.
                if(selectedOBJ.TOQTY>selectedOBJ.MAXQTY)
                    selectedOBJ.MAXQTY=selectedOBJ.TOQTY;

                txtMAXQty.setText(Utils.formatWeight(selectedOBJ.MAXQTY));
                // Only "Y", in any case, turns the switch on. A null SellBelowCost throws and ends
                // in the outer catch.
                swtAllowSellingBelowCost.setChecked(selectedOBJ.SellBelowCost.equalsIgnoreCase("Y"));
                button.setOnClickListener(view -> {
                    try {
                        double vatRate = Utils.sld_GetVATRate(myDB, selectedOBJ.VATCode);
                        // CO and Branch must be set before the free stock lookup below, which uses
                        // them as its key.
                        selectedOBJ.CO = GENESIS.CurrentProfile.CO;
                        selectedOBJ.Branch = GENESIS.CurrentProfile.BRANCH;
                        selectedOBJ.CPRNO = CPRHDR.CPRNO;
                        selectedOBJ.SellBelowCost = swtAllowSellingBelowCost.isChecked() ? "Y" : "N";
                        selectedOBJ.DESCRIPTION1 = Objects.requireNonNull(txtDesc.getText()).toString();
                        // The price is rounded to 2 decimals first, and the exclusive price is
                        // then derived from that rounded value and the line's VAT rate, then
                        // rounded again.
                        selectedOBJ.PRICEINCL = Utils.sg_RoundTo(Utils.String2Float(Objects.requireNonNull(txtIncl.getText()).toString()), 2);
                        selectedOBJ.PRICEEXCL = Utils.sg_RoundTo(Utils.CalculateExcl(selectedOBJ.PRICEINCL, vatRate), 2);
                        selectedOBJ.FROMQTY = Utils.String2Float(Objects.requireNonNull(txtFromQty.getText()).toString());
                        selectedOBJ.TOQTY = Utils.String2Float(Objects.requireNonNull(txtToQty.getText()).toString());
                        selectedOBJ.FREEQTY = Utils.String2Float(Objects.requireNonNull(txtFreeQty.getText()).toString());
                        selectedOBJ.FREEPER = Utils.String2Float(Objects.requireNonNull(txtFreePer.getText()).toString());
                        selectedOBJ.TOQTY = Utils.String2Float(Objects.requireNonNull(txtToQty.getText()).toString());
                        selectedOBJ.MAXQTY = Utils.String2Float(Objects.requireNonNull(txtMAXQty.getText()).toString());
                        // The maximum quantity can never be saved below the to-quantity. For
                        // example, TOQTY 10 with MAXQTY 5 saves MAXQTY 10.
                        if(selectedOBJ.TOQTY>selectedOBJ.MAXQTY)
                            selectedOBJ.MAXQTY=selectedOBJ.TOQTY;

                        // All three free-item fields are cleared first. An empty box, or a code
                        // with no stock master, saves no free item, and a found item fills all
                        // three from the same record.
                        selectedOBJ.FREELINKCODE = "";
                        selectedOBJ.FREESTOCKCODE = "";
                        selectedOBJ.FREEDESCRIPTION1 = "";
                        String FREESTOCKCODE = Objects.requireNonNull(txtFreeStockCode.getText()).toString();
                        if(!FREESTOCKCODE.isEmpty()) {
                            STKMaster freeSTK = STKDB.getSTKMaster(selectedOBJ.CO, selectedOBJ.Branch, FREESTOCKCODE);
                            if(freeSTK!=null) {
                                selectedOBJ.FREELINKCODE = freeSTK.LINKCODE;
                                selectedOBJ.FREESTOCKCODE = freeSTK.STOCKCODE;
                                selectedOBJ.FREEDESCRIPTION1 = freeSTK.DESCRIPTION1;
                            }
                        }
                        // This check runs after the dialog values have been copied into
                        // selectedOBJ. The return skips dismiss, so the dialog stays open for
                        // correction, but the object already holds the rejected values.
                        if (selectedOBJ.PRICEINCL <= 0) {
                            curActivity.dlg.ErrorDialog("Sorry, promotion price can not be less than or equal ZERO.");
                            return;
                        }
                        if (selectedOBJ.SellBelowCost == null || selectedOBJ.SellBelowCost.isEmpty())
                            selectedOBJ.SellBelowCost = "N";
                        // A missing price code falls back to entry 6 of the branch parameters, and
                        // then to "01" if that is empty.
                        if (selectedOBJ.PRCODE == null || selectedOBJ.PRCODE.isEmpty()) {
                            selectedOBJ.PRCODE = Utils.Number_Map_String(GENESIS.BR_Param, 6);
                            if (selectedOBJ.PRCODE.isEmpty()) selectedOBJ.PRCODE = "01";
                        }
                        // Stamps the date, time, user and device of this change onto the line
                        // before it is written.
                        selectedOBJ.DTODATE = GENESIS.dateFormat.format(new Date());
                        selectedOBJ.DTOTIME = GENESIS.timeFormat.format(new Date());
                        selectedOBJ.DTOUSER = GENESIS.CURRENT_USERCODE;
                        selectedOBJ.DTOMACID = GENESIS.DEVICE_ID;
                        // The app trigger is raised only after a successful update. It is keyed by
                        // the promotion number, stock code and link code, and the list then
                        // reloads the page last shown.
                        if (STKDB.updatePROMO_CONTRACT_PRICE(selectedOBJ)) {
                            myDB.createAppTrigger(selectedOBJ.CO, selectedOBJ.Branch, "CPRHDR", "UPDATE", "STKCPR", selectedOBJ.CPRNO, selectedOBJ.STOCKCODE, selectedOBJ.LINKCODE, "", "", "");
                            RefreshMethod(last_page);
                        } else {
                            curActivity.dlg.ErrorDialog("Failed to update promotion line");
                        }
                        // The dialog closes after both a successful and a failed update. It stays
                        // open only on a rejected price or an exception.
                        dialogEdit.dismiss();
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });
                // The description is passed through fromHtml, so any markup in it is rendered in
                // the title.
                title.setText(Utils.fromHtml( "Edit Promotion Line: " + selectedOBJ.DESCRIPTION1));
                dialogEdit.show();
            }
        } catch (Exception e) {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

}
