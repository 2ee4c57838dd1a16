package za.co.melsania.standalonetill.views.stk;

import android.content.Intent;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import com.google.android.material.textfield.TextInputEditText;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_HDR;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_PRICE;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.selects.SelectStockActivity;

/**
 * Screen for editing and removing the price lines of one variant promotion header held in VARHDR.
 */
public class PromotionLinesActivity extends MyAppActivity {

    private MyAppActivity curActivity;

    TextInputEditText txtFreeStockCode;

    private PROMO_VARIANT_HDR VARHDR;
    private stockDB STKDB;
    hubDB myDB;
    /**
     * The list page to reload after an edit or delete, starting at the first page.
     */
    private int last_page = 1;

    protected final ActivityResultLauncher<Intent> launchActivity;


    GenesisDialog dialogEdit;

    /**
     * Opens a dialog to edit one promotion line's description, inclusive price and quantity range.
     * On save it recalculates the exclusive price, fills in defaults, writes the line and records
     * an app trigger against the promotion header.
     */
    void EditVAR(PROMO_VARIANT_PRICE varDB) {
        try {
            // Any open actions are closed before a dialog is built, whether or not a line was
            // supplied.
            CloseActions();

            // A null line does nothing: no dialog is shown and no error is raised.
            if (varDB != null) {
                dialogEdit = new GenesisDialog(curActivity, Gravity.CENTER);
                dialogEdit.setContentView(R.layout.dialog_edit_promotion_line);

                TextView dialogTitle = dialogEdit.findViewById(R.id.title);
                ImageButton btnClose = dialogEdit.findViewById(R.id.btnClose);
                Button btnSave = dialogEdit.findViewById(R.id.button);

                final TextInputEditText txtDesc = dialogEdit.findViewById(R.id.txtDesc);
                txtDesc.setOnClickListener(view -> {
                    try {
                        Utils.OpenFullKeyboard(curActivity, txtDesc, true, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> KeyboardValues) {
                                String result = Utils.Number_Map_String(KeyboardValues, 0),
                                        msg = Utils.Number_Map_String(KeyboardValues, 1),
                                        value = Utils.Number_Map_String(KeyboardValues, 2);

                                // The keyboard reports "0" at index 0 for a completed entry, with
                                // the entered text at index 2. Any other result shows the message
                                // from index 1 and leaves the field unchanged.
                                if (result.equalsIgnoreCase("0")) {
                                    txtDesc.setText(value);
                                } else {
                                    curActivity.dlg.ErrorDialog(msg);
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

                final TextInputEditText txtIncl = dialogEdit.findViewById(R.id.txtIncl);
                txtIncl.setOnClickListener(view -> {
                    try {
                        // The price keyboard opens seeded with the current price, while the
                        // quantity keyboards below always start from 0.0. The requireNonNull calls
                        // throw if the field has no hint or text, and that is reported through the
                        // catch below.
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtIncl.getHint()).toString(), true, Utils.String2Float(Objects.requireNonNull(txtIncl.getText()).toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> KeyboardValues) {
                                String result = Utils.Number_Map_String(KeyboardValues, 0),
                                        msg = Utils.Number_Map_String(KeyboardValues, 1),
                                        value = Utils.Number_Map_String(KeyboardValues, 2);

                                if (result.equalsIgnoreCase("0")) {
                                    txtIncl.setText(value);
                                } else {
                                    curActivity.dlg.ErrorDialog(msg);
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

                final TextInputEditText txtFromQty = dialogEdit.findViewById(R.id.txtFromQty);
                txtFromQty.setOnClickListener(view -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtFromQty.getHint()).toString(), true, 0.0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> KeyboardValues) {
                                String result = Utils.Number_Map_String(KeyboardValues, 0),
                                        msg = Utils.Number_Map_String(KeyboardValues, 1),
                                        value = Utils.Number_Map_String(KeyboardValues, 2);

                                if (result.equalsIgnoreCase("0")) {
                                    txtFromQty.setText(value);
                                } else {
                                    curActivity.dlg.ErrorDialog(msg);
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

                final TextInputEditText txtToQty = dialogEdit.findViewById(R.id.txtToQty);
                txtToQty.setOnClickListener(view -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtToQty.getHint()).toString(), true, 0.0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> KeyboardValues) {
                                String result = Utils.Number_Map_String(KeyboardValues, 0),
                                        msg = Utils.Number_Map_String(KeyboardValues, 1),
                                        value = Utils.Number_Map_String(KeyboardValues, 2);

                                if (result.equalsIgnoreCase("0")) {
                                    txtToQty.setText(value);
                                } else {
                                    curActivity.dlg.ErrorDialog(msg);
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

                View vwMAXQty = dialogEdit.findViewById(R.id.vwMAXQty);
                final TextInputEditText txtMAXQty = dialogEdit.findViewById(R.id.txtMAXQty);
                txtMAXQty.setOnClickListener(view -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtMAXQty.getHint()).toString(), true, 0.0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> KeyboardValues) {
                                String result = Utils.Number_Map_String(KeyboardValues, 0),
                                        msg = Utils.Number_Map_String(KeyboardValues, 1),
                                        value = Utils.Number_Map_String(KeyboardValues, 2);

                                if (result.equalsIgnoreCase("0")) {
                                    txtMAXQty.setText(value);
                                } else {
                                    curActivity.dlg.ErrorDialog(msg);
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

                View vwFreeQty = dialogEdit.findViewById(R.id.vwFreeQty);
                final TextInputEditText txtFreeQty = dialogEdit.findViewById(R.id.txtFreeQty);
                txtFreeQty.setOnClickListener(view -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtFreeQty.getHint()).toString(), true, 0.0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> KeyboardValues) {
                                String result = Utils.Number_Map_String(KeyboardValues, 0),
                                        msg = Utils.Number_Map_String(KeyboardValues, 1),
                                        value = Utils.Number_Map_String(KeyboardValues, 2);

                                if (result.equalsIgnoreCase("0")) {
                                    txtFreeQty.setText(value);
                                } else {
                                    curActivity.dlg.ErrorDialog(msg);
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

                View vwFreePer = dialogEdit.findViewById(R.id.vwFreePer);
                final TextInputEditText txtFreePer = dialogEdit.findViewById(R.id.txtFreePer);
                txtFreePer.setOnClickListener(view -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtFreePer.getHint()).toString(), true, 0.0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> KeyboardValues) {
                                String result = Utils.Number_Map_String(KeyboardValues, 0),
                                        msg = Utils.Number_Map_String(KeyboardValues, 1),
                                        value = Utils.Number_Map_String(KeyboardValues, 2);

                                if (result.equalsIgnoreCase("0")) {
                                    txtFreePer.setText(value);
                                } else {
                                    curActivity.dlg.ErrorDialog(msg);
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

                View vwFreeStockCode = dialogEdit.findViewById(R.id.vwFreeStockCode);
                // Unlike the other inputs, this is kept in a field rather than a local, so it
                // stays reachable after this method returns.
                txtFreeStockCode = dialogEdit.findViewById(R.id.txtFreeStockCode);
                btnClose.setOnClickListener(view -> dialogEdit.dismiss());
                // An empty variant name falls back to the variant code for the description. The
                // title below still uses the raw name.
                String desc = (varDB.VARIANTNAME.isEmpty() ? varDB.VARIANTCODE : varDB.VARIANTNAME);
                txtDesc.setText(desc);

                txtFreeStockCode.setOnClickListener(view -> {
                    try {
                        Intent objIntent = new Intent(curActivity, SelectStockActivity.class);
                        objIntent.putExtra("SELECTABLE", true);
                        objIntent.putExtra("ALLOW_CHECKLIST", false);
                        launchActivity.launch(objIntent);
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                txtIncl.setText(Utils.formatDecimal(varDB.PRICEINCL));
                txtFromQty.setText(Utils.formatWeight(varDB.FROMQTY));
                txtToQty.setText(Utils.formatWeight(varDB.TOQTY));

                // The free quantity, free percent, max quantity and free stock code sections are
                // always hidden in this dialog. Their values are never read when saving, so only
                // the description, inclusive price and quantity range can change here.
                vwFreeQty.setVisibility(View.GONE);
                vwFreePer.setVisibility(View.GONE);
                vwMAXQty.setVisibility(View.GONE);
                vwFreeStockCode.setVisibility(View.GONE);

                /* Save the promotion line */
                btnSave.setOnClickListener(view -> {
                    try {
                        double VATRAte = Utils.sld_GetVATRate(myDB, varDB.VATCode);
                        // Company and branch are always taken from the current profile, not from
                        // the loaded line.
                        varDB.CO = GENESIS.CurrentProfile.CO;
                        varDB.BRANCH = GENESIS.CurrentProfile.BRANCH;
                        // The line is tied to the promotion header open in this screen, whatever
                        // promotion it carried before.
                        varDB.VARIANTPROMO = VARHDR.VARIANTPROMO;
                        varDB.VARIANTNAME = Objects.requireNonNull(txtDesc.getText()).toString();
                        // The inclusive price is rounded to two decimals first, and the exclusive
                        // price on the next line is worked out from that rounded figure. This
                        // keeps the two stored prices consistent with what the user typed.
                        varDB.PRICEINCL = Utils.sg_RoundTo(Utils.String2Float(Objects.requireNonNull(txtIncl.getText()).toString()), 2);
                        varDB.PRICEEXCL = Utils.sg_RoundTo(Utils.CalculateExcl(varDB.PRICEINCL, VATRAte), 2);
                        varDB.FROMQTY = Utils.String2Float(Objects.requireNonNull(txtFromQty.getText()).toString());
                        varDB.TOQTY = Utils.String2Float(Objects.requireNonNull(txtToQty.getText()).toString());

                        // OnlineRange is only defaulted to "N" when it is null or empty, so an
                        // existing value is preserved on save.
                        if (varDB.OnlineRange == null || varDB.OnlineRange.isEmpty() ) {
                            varDB.OnlineRange = "N";
                        }

                        /* Check branch parameter for price code */
                        if (varDB.PriceCode == null || varDB.PriceCode.isEmpty()) {
                            varDB.PriceCode = Utils.Number_Map_String(GENESIS.BR_Param, 6);
                            if (varDB.PriceCode.isEmpty())
                                varDB.PriceCode = "01";
                        }

                        // The fields above are already written into varDB when this check rejects
                        // the price, so the in-memory line holds the edited values even though
                        // nothing is saved. The dialog stays open so the user can correct the
                        // price and save again.
                        if (varDB.PRICEINCL <= 0) {
                            curActivity.dlg.ErrorDialog("Sorry, promotion price can not be less than or equal ZERO.");
                            return;
                        }

                        // The app trigger is only written when the update succeeds, so a failed
                        // save leaves no change record. The refresh reuses last_page so the list
                        // stays on the page the user was viewing.
                        if (STKDB.updatePROMO_VARIANT_PRICE_ID(varDB)) {
                            myDB.createAppTrigger(varDB.CO, varDB.BRANCH, "VARHDR", "UPDATE", "", String.valueOf(varDB.VARIANTPROMO), varDB.VARIANTCODE, "", "", "", "");
                            RefreshMethod(last_page);
                        } else {
                            curActivity.dlg.ErrorDialog("Failed to update promotion line");
                        }
                        // The dialog closes after both a successful and a failed update, but stays
                        // open when the price is rejected or an exception is raised.
                        dialogEdit.dismiss();
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                dialogTitle.setText(Utils.fromHtml(String.format("Edit Promotion Line: %s", varDB.VARIANTNAME)));
                dialogEdit.show();
            }
        } catch (Exception e) {
            // The status view is cleared before the error is shown, so no busy indicator is left
            // on screen behind the message.
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Asks for confirmation, then deletes the promotion line by its RECID. On success it records
     * an app trigger against the header and reloads the current page.
     */
    void DeleteVAR(PROMO_VARIANT_PRICE varDB) {
        try {
            CloseActions();

            if (varDB != null) {
                GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_query);

                TextView dialogTitle = dialog.findViewById(R.id.title);
                TextView dialogBody = dialog.findViewById(R.id.message);
                ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(view -> dialog.dismiss());

                Button btnYes = dialog.findViewById(R.id.btnYes);
                Button btnNo = dialog.findViewById(R.id.btnNo);

                btnNo.setOnClickListener(view -> dialog.dismiss());

                btnYes.setOnClickListener(view -> {
                    // The confirmation closes before the delete runs, so a failure message is not
                    // shown behind it.
                    dialog.dismiss();

                    if (STKDB.deletePROMO_VARIANT_PRICE(varDB.RECID)) {
                        // Deleting is logged as an UPDATE of the header, the same action the save
                        // path uses. The variant code is left blank here, so the trigger names
                        // only the promotion.
                        myDB.createAppTrigger(varDB.CO, varDB.BRANCH, "VARHDR", "UPDATE", "", String.valueOf(varDB.VARIANTPROMO), "", "", "", "", "");
                        RefreshMethod(last_page);
                    } else {
                        dlg.ErrorDialog("Whoops, the promotion line could not be deleted. Please try again.");
                    }
                });

                btnNo.setText("[No]");
                btnYes.setText("[Yes]");

                dialogTitle.setText(Utils.fromHtml("Remove Promotion Line"));
                dialogBody.setText(Utils.fromHtml("Are you sure you want to delete promotion line <strong>" + varDB.VARIANTNAME + "</strong>?"));
                dialog.show();
            }
        } catch (Exception e) {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

}
