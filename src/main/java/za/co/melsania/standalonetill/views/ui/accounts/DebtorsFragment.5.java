package za.co.melsania.standalonetill.views.ui.accounts;
import android.content.Intent;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.DEBArea;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.SysCodeMaster;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.TemplateStore;
import za.co.melsania.genesissystems.views.MapActivity;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.adapter.SpSaleRepsAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.spDEBAreaAdapter;
import za.co.melsania.standalonetill.views.widgets.spSysCodeMasterAdapter;

/**
 * Debtor accounts screen. EditItem builds and saves the full-screen debtor dialog.
 */
public class DebtorsFragment extends CoreFragment {
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Page reloaded by RefreshMethod after a successful save.
     */
    int last_page =1;
    TemplateStore mTEMPLATE;
    /**
     * When non-empty, limits the sales rep choice in the dialog to this one code.
     */
    String SALE_REP;
    /**
     * Account number that EditItem refuses to open.
     */
    String DEF_CASH_ACCOUNT;
    private TextInputEditText txtDEBLongitude, txtDEBLatitude;
    /**
     * Launches MapActivity to pick a debtor's location.
     */
    protected final ActivityResultLauncher<Intent> launchActivity;
    private Spinner spSalesRep, spArea;

    /**
     * Opens the add/edit dialog for a debtor. A null OBJ creates a new record; otherwise OBJ
     * itself is filled from the form and saved. The default cash account is refused.
     */
    void EditItem(DEBMaster OBJ) {
        try {
            if (OBJ != null) {
                if (OBJ.Account != null) {
                    // The default cash account can never be edited. The case-insensitive match
                    // also catches the account typed in a different case. A null OBJ or a null
                    // account skips this check.
                    if (OBJ.Account.equalsIgnoreCase(DEF_CASH_ACCOUNT)) {
                        // Hides any busy indicator before the error so the two do not overlap.
                        curActivity.dlg.StatusView(false, "");
                        curActivity.dlg.ErrorDialog("Whoops, Not Allowed To Edit Cash Account!");
                        return;
                    }
                }
            }
            final GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.TOP, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dlg.setContentView(za.co.melsania.standalonetill.R.layout.dialog_edit_debtors);
            final TextView title = dlg.findViewById(za.co.melsania.standalonetill.R.id.title);
            final ImageButton btnClose = dlg.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            final Button btnSave = dlg.findViewById(za.co.melsania.standalonetill.R.id.button);
            final TextInputEditText txtAccount = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtAccount);
            // Every text field opens the on-screen keyboard instead of the system one. The
            // callback array holds a status at index 0 ("0" on success), a message at index 1 and
            // the entered text at index 2. Only a "0" status changes the field; anything else
            // shows the message.
            txtAccount.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtAccount, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtAccount.setText(where);
                                txtAccount.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final TextInputEditText txtName = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtName);
            final TextInputEditText txtTradeName = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtTradeName);
            txtTradeName.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTradeName, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtTradeName.setText(where);
                                txtTradeName.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final TextInputEditText txtContact = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtContact);
            txtContact.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtContact, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtContact.setText(where);
                                txtContact.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final TextInputEditText txtCellNo = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtCellNo);
            txtCellNo.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtCellNo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtCellNo.setText(where);
                                txtCellNo.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final TextInputEditText txtEmail = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtEmail);
            txtEmail.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtEmail, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtEmail.setText(where);
                                txtEmail.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final TextInputEditText txtIDno = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtIDno);
            txtIDno.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtIDno, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtIDno.setText(where);
                                txtIDno.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final TextInputEditText txtRegNo = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtRegNo);
            txtRegNo.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtRegNo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtRegNo.setText(where);
                                txtRegNo.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final TextInputEditText txtVATNo = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtVATNo);
            txtVATNo.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtVATNo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtVATNo.setText(where);
                                txtVATNo.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final TextInputEditText txtAddress1 = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtAddress1);
            txtAddress1.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtAddress1, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtAddress1.setText(where);
                                txtAddress1.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final TextInputEditText txtAddress2 = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtAddress2);
            txtAddress2.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtAddress2, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtAddress2.setText(where);
                                txtAddress2.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final TextInputEditText txtAddress3 = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtAddress3);
            txtAddress3.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtAddress3, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtAddress3.setText(where);
                                txtAddress3.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final TextInputEditText txtAddress4 = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtAddress4);
            txtAddress4.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtAddress4, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtAddress4.setText(where);
                                txtAddress4.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final TextInputEditText txtPostCode = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtPostCode);
            txtPostCode.setOnClickListener(view -> {
                try {
                    // The keyboard starts from the field's current value parsed as an integer.
                    // requireNonNull throws when the field has no hint, and the catch below turns
                    // that into an error dialog.
                    Utils.OpenNumberKeyboard(curActivity, 5, Objects.requireNonNull(txtPostCode.getHint()).toString(), true, Utils.String2Int(Objects.requireNonNull(txtPostCode.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtPostCode.setText(where);
                                txtPostCode.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final TextInputEditText txtLicenseNo = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtLicenseNo);
            txtLicenseNo.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtLicenseNo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtLicenseNo.setText(where);
                                txtLicenseNo.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final TextInputEditText txtLicenseDesc = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtLicenseDesc);
            txtLicenseDesc.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtLicenseDesc, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtLicenseDesc.setText(where);
                                txtLicenseDesc.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final TextInputEditText txtLicenseExpDate = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtLicenseExpDate);
            txtLicenseExpDate.setOnClickListener(view -> {
                try {
                    // The field is expected to hold a date in yyyy/MM/dd form, so that the picker
                    // opens at the stored expiry date.
                    Date edt = Utils.String2Date("yyyy/MM/dd", Objects.requireNonNull(txtLicenseExpDate.getText()).toString());
                    Utils.OpenDatePicker(curActivity, Objects.requireNonNull(txtLicenseExpDate.getHint()).toString(), "", edt, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtLicenseExpDate.setText(where);
                                txtLicenseExpDate.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        // Errors reported by the date picker are not shown to the user.
                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final TextInputEditText txtLimit = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtLimit);
            txtLimit.setOnClickListener(view -> {
                try {
                    // The limit is parsed as a float, so the keyboard opens at the existing credit
                    // limit.
                    Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtLimit.getHint()).toString(), true, Utils.String2Float(Objects.requireNonNull(txtLimit.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtLimit.setText(where);
                                txtLimit.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final TextInputEditText txtSellPlus = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtSellPlus);
            txtSellPlus.setOnClickListener(view -> {
                try {
                    Utils.OpenNumberKeyboard(curActivity, 3, Objects.requireNonNull(txtSellPlus.getHint()).toString(), true, Utils.String2Float(Objects.requireNonNull(txtSellPlus.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtSellPlus.setText(where);
                                txtSellPlus.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final TextInputEditText txtSellMinus = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtSellMinus);
            txtSellMinus.setOnClickListener(view -> {
                try {
                    Utils.OpenNumberKeyboard(curActivity, 3, Objects.requireNonNull(txtSellMinus.getHint()).toString(), true, Utils.String2Float(Objects.requireNonNull(txtSellMinus.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtSellMinus.setText(where);
                                txtSellMinus.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final TextInputEditText txtCostPlus = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtCostPlus);
            txtCostPlus.setOnClickListener(view -> {
                try {
                    Utils.OpenNumberKeyboard(curActivity, 3, Objects.requireNonNull(txtCostPlus.getHint()).toString(), true, Utils.String2Float(Objects.requireNonNull(txtCostPlus.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtCostPlus.setText(where);
                                txtCostPlus.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final TextInputEditText txtCRMAccNo = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtCRMAccNo);
            txtCRMAccNo.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtCRMAccNo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtCRMAccNo.setText(where);
                                txtCRMAccNo.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final TextInputEditText txtBeesAccountID = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtBeesAccountID);
            txtBeesAccountID.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtBeesAccountID, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtBeesAccountID.setText(where);
                                txtBeesAccountID.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            // Longitude and latitude are kept in fields rather than locals. After each call they
            // point at the views of the most recently built dialog.
            txtDEBLongitude = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtLongitude);
            txtDEBLongitude.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtDEBLongitude, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtDEBLongitude.setText(where);
                                txtDEBLongitude.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            txtDEBLatitude = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtLatitude);
            txtDEBLatitude.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtDEBLatitude, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtDEBLatitude.setText(where);
                                txtDEBLatitude.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            final Spinner spCostPlusCode = dlg.findViewById(za.co.melsania.standalonetill.R.id.spCostPlusCode);
            final Spinner spStatus = dlg.findViewById(za.co.melsania.standalonetill.R.id.spStatus);
            final Spinner spVAT = dlg.findViewById(za.co.melsania.standalonetill.R.id.spVAT);
            // These locals shadow the spSalesRep and spArea fields of the same name; this method
            // never assigns those fields.
            final Spinner spSalesRep = dlg.findViewById(za.co.melsania.standalonetill.R.id.spSalesRep);
            final Spinner spArea = dlg.findViewById(za.co.melsania.standalonetill.R.id.spArea);
            final Spinner spPriceCat = dlg.findViewById(za.co.melsania.standalonetill.R.id.spPriceCat);
            final Spinner spLicenseType = dlg.findViewById(za.co.melsania.standalonetill.R.id.spLicenseType);
            final Spinner spLicenseExpAction = dlg.findViewById(za.co.melsania.standalonetill.R.id.spLicenseExpAction);
            final Spinner spChannel = dlg.findViewById(za.co.melsania.standalonetill.R.id.spChannel);
            final Switch swtPreAuthInd = dlg.findViewById(za.co.melsania.standalonetill.R.id.swtPreAuthInd);
            final Switch swtBEESInd = dlg.findViewById(za.co.melsania.standalonetill.R.id.swtBEESInd);
            final Switch swtAllowDebtorDeals = dlg.findViewById(za.co.melsania.standalonetill.R.id.swtAllowDebtorDeals);
            final Switch swtAllowPromotion = dlg.findViewById(za.co.melsania.standalonetill.R.id.swtAllowPromotion);
            final Switch swtPickupAllowed = dlg.findViewById(za.co.melsania.standalonetill.R.id.swtPickupAllowed);
            final Switch swtHasEmptiesLoan = dlg.findViewById(za.co.melsania.standalonetill.R.id.swtHasEmptiesLoan);
            txtName.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtName, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> actionData) {
                            String codeval = Utils.Number_Map_String(actionData, 0);
                            String msgval = Utils.Number_Map_String(actionData, 1);
                            String where = Utils.Number_Map_String(actionData, 2);
                            if (codeval.equalsIgnoreCase("0")) {
                                txtName.setText(where);
                                txtName.requestFocus();
                                // new debtors continue straight on to the cellphone entry
                                if (OBJ == null) {
                                    txtCellNo.performClick();
                                }
                            } else {
                                curActivity.dlg.ErrorDialog(msgval);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            Button btnMyLocation = dlg.findViewById(za.co.melsania.standalonetill.R.id.btnMyLocation);
            btnMyLocation.setOnClickListener(v -> {
                // Copies the device's last known position held in GENESIS.LONGITUDE and
                // GENESIS.LATITUDE into the coordinate fields.
                txtDEBLongitude.setText(String.valueOf(GENESIS.LONGITUDE));
                txtDEBLatitude.setText(String.valueOf(GENESIS.LATITUDE));
            });
            Button btnMapLocation = dlg.findViewById(za.co.melsania.standalonetill.R.id.btnMapLocation);
            // Opens the map in debtor-pick mode. PICK_CODE is only sent for an existing debtor,
            // because a new one has no account yet.
            btnMapLocation.setOnClickListener(v -> {
                Intent intent = new Intent(curActivity, MapActivity.class);
                intent.putExtra("ADD_DEBTOR_MAKERS", false);
                intent.putExtra("ADD_STORE_MAKERS", false);
                intent.putExtra("CREATE_NEW_DEBTOR", false);
                intent.putExtra("PICK_TYPE", "DEBTOR");
                if (OBJ != null) {
                    intent.putExtra("PICK_CODE", OBJ.Account);
                }
                launchActivity.launch(intent);
            });
            btnClose.setOnClickListener(view -> dlg.dismiss());
            final LinearLayout tabGeneral = dlg.findViewById(za.co.melsania.standalonetill.R.id.tabGeneral);
            final LinearLayout tabAddress = dlg.findViewById(za.co.melsania.standalonetill.R.id.tabAddress);
            final LinearLayout tabFinancial = dlg.findViewById(za.co.melsania.standalonetill.R.id.tabFinancial);
            final LinearLayout tabSales = dlg.findViewById(za.co.melsania.standalonetill.R.id.tabSales);
            final LinearLayout tabBees = dlg.findViewById(za.co.melsania.standalonetill.R.id.tabBees);
            TabLayout tabLayout = dlg.findViewById(za.co.melsania.standalonetill.R.id.tabLayout);
            tabLayout.addTab(tabLayout.newTab().setText("General"));
            tabLayout.addTab(tabLayout.newTab().setText("Address"));
            tabLayout.addTab(tabLayout.newTab().setText("Financial"));
            tabLayout.addTab(tabLayout.newTab().setText("Sales"));
            tabLayout.addTab(tabLayout.newTab().setText("Bees"));
            // Tab positions 0 to 4 must match the order of the addTab calls above. The first tab
            // is already selected when it is added, before this listener exists, so the initial
            // visibility comes from the layout.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    tabGeneral.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);
                    tabAddress.setVisibility(tab.getPosition() == 1 ? View.VISIBLE : View.GONE);
                    tabFinancial.setVisibility(tab.getPosition() == 2 ? View.VISIBLE : View.GONE);
                    tabSales.setVisibility(tab.getPosition() == 3 ? View.VISIBLE : View.GONE);
                    tabBees.setVisibility(tab.getPosition() == 4 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            List<SysCodeMaster> listChannel = myDB.getSysCodeMasters(GENESIS.CurrentProfile.CO, "DEBSCH");
            // Gives the channel spinner at least one entry. The placeholder has an empty code, so
            // a debtor saved with it gets an empty channel.
            if (listChannel.isEmpty()) {
                SysCodeMaster mo = new SysCodeMaster(GENESIS.CurrentProfile.CO, "SYSPRC", "");
                mo.DESCRIPTION = "N/A";
                listChannel.add(mo);
            }
            spSysCodeMasterAdapter spChannelAdapter = new spSysCodeMasterAdapter(curActivity, za.co.melsania.standalonetill.R.layout.combo_item, za.co.melsania.standalonetill.R.id.txtTitle, listChannel);
            spChannel.setAdapter(spChannelAdapter);
            List<SysCodeMaster> listPrice = myDB.getSysCodeMasters(GENESIS.CurrentProfile.CO, "SYSPRC");
            // Gives the price spinner at least one entry when no price categories are set up. The
            // default code "01" lets the "Price Category is required" check pass.
            if (listPrice.isEmpty()) {
                SysCodeMaster mo = new SysCodeMaster(GENESIS.CurrentProfile.CO, "SYSPRC", "01");
                mo.DESCRIPTION = "Default";
                listPrice.add(mo);
            }
            spSysCodeMasterAdapter spPriceAdapter = new spSysCodeMasterAdapter(curActivity, za.co.melsania.standalonetill.R.layout.combo_item, za.co.melsania.standalonetill.R.id.txtTitle, listPrice);
            spPriceCat.setAdapter(spPriceAdapter);
            List<DEBArea> listArea = myDB.getDEBAreas(GENESIS.CurrentProfile.CO);
            // An "N/A" entry with an empty area code is always at position 0. Area is not
            // validated on save, so an empty area is accepted.
            listArea.add(0, new DEBArea(GENESIS.CurrentProfile.CO, "", "N/A"));
            List<SysSalesRep> listSalesReps = new ArrayList<>();
            // With SALE_REP set, that rep is the only choice offered. Without it, every rep for
            // the branch is loaded behind an "N/A" entry with an empty code, and choosing that
            // entry fails the "Sales rep. is required" check.
            if (SALE_REP.isEmpty()) {
                listSalesReps = myDB.getSalesReps(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                listSalesReps.add(0, new SysSalesRep(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "", "N/A"));
            } else {
                listSalesReps.add(0, new SysSalesRep(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, SALE_REP, "Default"));
            }
            spDEBAreaAdapter adapterArea = new spDEBAreaAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, listArea);
            spArea.setAdapter(adapterArea);
            SpSaleRepsAdapter adapterSRP = new SpSaleRepsAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, listSalesReps);
            spSalesRep.setAdapter(adapterSRP);
            if (OBJ != null) {
                // The account number is the record key, so it cannot be changed once the debtor
                // exists.
                txtAccount.setEnabled(false);
                txtAccount.setText(OBJ.Account);
                txtName.setText(OBJ.Name);
                txtTradeName.setText(OBJ.TradeName);
                txtContact.setText(OBJ.Contact);
                txtCellNo.setText(OBJ.CellPhone);
                txtEmail.setText(OBJ.Email);
                txtIDno.setText(OBJ.IdNo);
                txtAddress1.setText(OBJ.BusAddress1);
                txtAddress2.setText(OBJ.BusAddress2);
                txtAddress3.setText(OBJ.BusAddress3);
                txtAddress4.setText(OBJ.BusAddress4);
                txtPostCode.setText(OBJ.BusPostCode);
                txtLicenseNo.setText(OBJ.LicenseNo);
                txtLicenseExpDate.setText(OBJ.LicenseExpDate);
                txtLicenseDesc.setText(OBJ.LicenseDescription);
                txtRegNo.setText(OBJ.CORegNo);
                txtVATNo.setText(OBJ.VATNumber);
                txtBeesAccountID.setText(OBJ.BeesAccountID);
                txtCRMAccNo.setText(OBJ.CRMAccNo);
                txtDEBLongitude.setText(OBJ.Longitude);
                txtDEBLatitude.setText(OBJ.Latitude);
                txtCostPlus.setText(Utils.formatDecimal(OBJ.CostPlus));
                txtSellMinus.setText(Utils.formatDecimal(OBJ.SellMinus));
                txtSellPlus.setText(Utils.formatDecimal(OBJ.SellPlus));
                // Spinner positions must follow the order of the entries in the spinner resource,
                // because saving reads the code back with Utils.StripCode on the selected text. An
                // unknown code leaves the spinner's current selection unchanged.
                switch (OBJ.CostPlusCode) {
                    case "L":
                        spCostPlusCode.setSelection(0);
                        break;
                    case "B":
                        spCostPlusCode.setSelection(1);
                        break;
                    case "A":
                        spCostPlusCode.setSelection(2);
                        break;
                    case "S":
                        spCostPlusCode.setSelection(3);
                        break;
                }
                txtLimit.setText(Utils.formatDecimal(OBJ.CreditLimit));
                // Only "Y" (in any case) checks a switch. On save the switches are written back as
                // "Y" or "N".
                swtAllowDebtorDeals.setChecked(OBJ.DebDeal.equalsIgnoreCase("Y"));
                swtAllowPromotion.setChecked(OBJ.AllowPromo.equalsIgnoreCase("Y"));
                swtBEESInd.setChecked(OBJ.BEESInd.equalsIgnoreCase("Y"));
                swtPreAuthInd.setChecked(OBJ.PreAuthInd.equalsIgnoreCase("Y"));
                swtHasEmptiesLoan.setChecked(OBJ.HasEmptiesLoan.equalsIgnoreCase("Y"));
                swtPickupAllowed.setChecked(OBJ.PickupAllowed.equalsIgnoreCase("Y"));
                // The stored rep code is used as both code and description. This is so a rep that
                // is missing from the list can still be appended and selected by indexOf.
                SysSalesRep srObj = new SysSalesRep(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, OBJ.Salesrep, OBJ.Salesrep);
                if (!listSalesReps.contains(srObj)) {
                    listSalesReps.add(srObj);
                }
                spSalesRep.setSelection(listSalesReps.indexOf(srObj));
                // The same approach as for the sales rep: an area not found in the list is
                // appended, so the stored value can still be selected.
                DEBArea areaObj = new DEBArea(GENESIS.CurrentProfile.CO, OBJ.Area, OBJ.Area);
                if (!listArea.contains(areaObj)) {
                    listArea.add(areaObj);
                }
                spArea.setSelection(listArea.indexOf(areaObj));
                if (!OBJ.PriceCat.isEmpty()) {
                    SysCodeMaster pcMaster = new SysCodeMaster(GENESIS.CurrentProfile.CO, "SYSPRC", OBJ.PriceCat);
                    // indexOf returns -1 when the stored price category is not among the loaded
                    // codes.
                    spPriceCat.setSelection(listPrice.indexOf(pcMaster));
                } else {
                    spPriceCat.setSelection(0);
                }
                if (!OBJ.Channel.isEmpty()) {
                    SysCodeMaster pcMaster = new SysCodeMaster(GENESIS.CurrentProfile.CO, "DEBSCH", OBJ.Channel);
                    spChannel.setSelection(listChannel.indexOf(pcMaster));
                } else {
                    spChannel.setSelection(0);
                }
                // "O" maps to position 0 and "H" to position 1. The comparison ignores case.
                if (OBJ.Status.equalsIgnoreCase("O")) {
                    spStatus.setSelection(0);
                } else if (OBJ.Status.equalsIgnoreCase("H")) {
                    spStatus.setSelection(1);
                } else {
                    spStatus.setSelection(-1);
                }
                // "I", "E" and "N" map to positions 0, 1 and 2. The comparison ignores case.
                if (OBJ.VATIndicator.equalsIgnoreCase("I")) {
                    spVAT.setSelection(0);
                } else if (OBJ.VATIndicator.equalsIgnoreCase("E")) {
                    spVAT.setSelection(1);
                } else if (OBJ.VATIndicator.equalsIgnoreCase("N")) {
                    spVAT.setSelection(2);
                } else {
                    spVAT.setSelection(-1);
                }
                // "W" maps to position 1 and "I" to position 2. Any other value, including empty,
                // selects position 0.
                switch (OBJ.LicenseExpAction) {
                    case "W":
                        spLicenseExpAction.setSelection(1);
                        break;
                    case "I":
                        spLicenseExpAction.setSelection(2);
                        break;
                    default:
                        spLicenseExpAction.setSelection(0);
                        break;
                }
                // "TEMPORARY" maps to position 1 and "WHOLESALER" to position 2. Any other value
                // selects position 0. The match is exact and case-sensitive.
                switch (OBJ.LicenseType) {
                    case "TEMPORARY":
                        spLicenseType.setSelection(1);
                        break;
                    case "WHOLESALER":
                        spLicenseType.setSelection(2);
                        break;
                    default:
                        spLicenseType.setSelection(0);
                        break;
                }
            } else {
                txtAccount.setEnabled(true);
                if (mTEMPLATE != null) {
                    // A MaxDebtors of 0, or no template at all, means no limit. When the limit is
                    // hit the method returns before the dialog is shown, so nothing opens apart
                    // from the error.
                    if (mTEMPLATE.MaxDebtors != 0) {
                        int TotalCustomers = ACCDB.Total_DEBMasters(0, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "", new String[]{}, new String[]{});
                        if (mTEMPLATE.MaxDebtors < TotalCustomers) {
                            curActivity.dlg.ErrorDialog("Maximum Records Reached!");
                            return;
                        }
                    }
                }
                spPriceCat.setSelection(0);
            }
            btnSave.setOnClickListener(view -> {
                // When editing, debObj is the very object passed in as OBJ, not a copy. Every
                // field below is written into it before any check runs, so a save that fails a
                // check still leaves the caller's object changed.
                DEBMaster debObj = OBJ;
                if (OBJ == null) {
                    debObj = new DEBMaster();
                }
                // Any status set here is replaced by the status spinner's value a few lines down.
                if (debObj.Status.isEmpty()) {
                    debObj.Status = "O";
                }
                // Company and branch come from the shared-branch settings, not from the current
                // profile, for new and existing debtors alike.
                debObj.CO = GENESIS.SHARE_BRANCH.SHDEBCO;
                debObj.Branch = GENESIS.SHARE_BRANCH.SHDEB;
                debObj.Account = Objects.requireNonNull(txtAccount.getText()).toString();
                debObj.Name = Objects.requireNonNull(txtName.getText()).toString();
                debObj.TradeName = Objects.requireNonNull(txtTradeName.getText()).toString();
                debObj.Contact = Objects.requireNonNull(txtContact.getText()).toString();
                debObj.CellPhone = Objects.requireNonNull(txtCellNo.getText()).toString();
                debObj.Email = Objects.requireNonNull(txtEmail.getText()).toString();
                debObj.IdNo = Objects.requireNonNull(txtIDno.getText()).toString();
                debObj.CORegNo = Objects.requireNonNull(txtRegNo.getText()).toString();
                debObj.VATNumber = Objects.requireNonNull(txtVATNo.getText()).toString();
                debObj.BusAddress1 = Objects.requireNonNull(txtAddress1.getText()).toString();
                debObj.BusAddress2 = Objects.requireNonNull(txtAddress2.getText()).toString();
                debObj.BusAddress3 = Objects.requireNonNull(txtAddress3.getText()).toString();
                debObj.BusAddress4 = Objects.requireNonNull(txtAddress4.getText()).toString();
                debObj.BusPostCode = Objects.requireNonNull(txtPostCode.getText()).toString();
                debObj.CreditLimit = Utils.String2Float(Objects.requireNonNull(txtLimit.getText()).toString());
                debObj.CostPlus = Utils.String2Float(Objects.requireNonNull(txtCostPlus.getText()).toString());
                debObj.SellPlus = Utils.String2Float(Objects.requireNonNull(txtSellPlus.getText()).toString());
                debObj.SellMinus = Utils.String2Float(Objects.requireNonNull(txtSellMinus.getText()).toString());
                debObj.CostPlusCode = Utils.StripCode(Objects.requireNonNull(spCostPlusCode.getSelectedItem()).toString());
                debObj.Status = Utils.StripCode(Objects.requireNonNull(spStatus.getSelectedItem()).toString());
                debObj.VATIndicator = Utils.StripCode(Objects.requireNonNull(spVAT.getSelectedItem()).toString());
                debObj.AllowPromo = swtAllowPromotion.isChecked() ? "Y" : "N";
                debObj.DebDeal = swtAllowDebtorDeals.isChecked() ? "Y" : "N";
                debObj.BEESInd = swtBEESInd.isChecked() ? "Y" : "N";
                debObj.PreAuthInd = swtPreAuthInd.isChecked() ? "Y" : "N";
                debObj.HasEmptiesLoan = swtHasEmptiesLoan.isChecked() ? "Y" : "N";
                debObj.PickupAllowed = swtPickupAllowed.isChecked() ? "Y" : "N";
                debObj.BeesAccountID = Objects.requireNonNull(txtBeesAccountID.getText()).toString();
                debObj.CRMAccNo = Objects.requireNonNull(txtCRMAccNo.getText()).toString();
                debObj.Longitude = Objects.requireNonNull(txtDEBLongitude.getText()).toString();
                debObj.Latitude = Objects.requireNonNull(txtDEBLatitude.getText()).toString();
                debObj.LicenseNo = Objects.requireNonNull(txtLicenseNo.getText()).toString();
                debObj.LicenseDescription = Objects.requireNonNull(txtLicenseDesc.getText()).toString();
                debObj.LicenseExpDate = Objects.requireNonNull(txtLicenseExpDate.getText()).toString();
                // generate account numbers until an unused one is found
                if (debObj.Account.isEmpty()) {
                    // Repeats while checkDEBMasterNo reports the generated number as taken.
                    // Numbers come from the current profile's company and branch, but the check
                    // runs against debObj.CO, the shared debtor company set above. The loop only
                    // ends once a free number comes back.
                    do {
                        debObj.Account = myDB.GenerateDocNo(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "DEBMSA", "DEB", 210000, "");
                    } while (ACCDB.checkDEBMasterNo(debObj.CO, debObj.Account));
                }
                // Reached with an empty account only if number generation itself returned an empty
                // string.
                if (debObj.Account.isEmpty()) {
                    curActivity.dlg.ErrorDialog("Account Number is required");
                    return;
                }
                if (debObj.Name.isEmpty()) {
                    curActivity.dlg.ErrorDialog("Account Name is required");
                    return;
                }
                if (debObj.CellPhone.isEmpty()) {
                    curActivity.dlg.ErrorDialog("Cellphone is required");
                    return;
                }
                // For the BEES profile group the BEES indicator is forced on, whatever the switch
                // shows, and a BEES account ID becomes mandatory.
                if (GENESIS.CurrentProfile != null) {
                    if (GENESIS.CurrentProfile.PROFILE_GROUP != null) {
                        if (GENESIS.CurrentProfile.PROFILE_GROUP.equalsIgnoreCase("BEES")) {
                            if (!debObj.BEESInd.equalsIgnoreCase("Y")) {
                                debObj.BEESInd = "Y";
                            }
                            if (debObj.BeesAccountID.isEmpty()) {
                                curActivity.dlg.ErrorDialog("BEES Acc.ID is required");
                                return;
                            }
                        }
                    }
                }
                // The spinner-based fields are read only after the name, cellphone and BEES checks
                // have passed. Sales rep and price category are validated last because they depend
                // on these reads.
                if (spLicenseExpAction.getSelectedItem() != null) {
                    debObj.LicenseExpAction = Utils.StripCode(spLicenseExpAction.getSelectedItem().toString());
                }
                if (spLicenseType.getSelectedItem() != null) {
                    debObj.LicenseType = Utils.StripCode(spLicenseType.getSelectedItem().toString());
                }
                if (spSalesRep.getSelectedItem() != null) {
                    SysSalesRep srObj = ((SysSalesRep) spSalesRep.getSelectedItem());
                    if (srObj != null) {
                        debObj.Salesrep = srObj.RepCode;
                    }
                }
                if (spPriceCat.getSelectedItem() != null) {
                    SysCodeMaster pcObj = ((SysCodeMaster) spPriceCat.getSelectedItem());
                    if (pcObj != null) {
                        debObj.PriceCat = pcObj.CODE;
                    }
                }
                if (spChannel.getSelectedItem() != null) {
                    SysCodeMaster pcObj = ((SysCodeMaster) spChannel.getSelectedItem());
                    if (pcObj != null) {
                        debObj.Channel = pcObj.CODE;
                    }
                }
                if (spArea.getSelectedItem() != null) {
                    DEBArea dbObj = ((DEBArea) spArea.getSelectedItem());
                    if (dbObj != null) {
                        debObj.Area = dbObj.AREA;
                    }
                }
                // The null test covers a debtor whose Salesrep was never set when no spinner
                // selection overwrote it.
                if ((debObj.Salesrep == null) || (debObj.Salesrep.isEmpty())) {
                    curActivity.dlg.ErrorDialog("Sales rep. is required");
                    return;
                }
                if ((debObj.PriceCat == null) || (debObj.PriceCat.isEmpty())) {
                    curActivity.dlg.ErrorDialog("Price Category is required");
                    return;
                }
                curActivity.dlg.StatusView(true, "Please Wait...");
                DEBMaster finalDebObj = debObj;
                // The database write runs on the io scheduler and the result is handled on the
                // main thread. The result uses the same convention as the keyboards: index 0 is
                // "0" on success or "EX" on failure, and index 1 holds the message.
                Observable.fromCallable(() -> {
                    SparseArray<String> ressp = new SparseArray<>();
                    try {
                        if (ACCDB.updateDEBMaster(finalDebObj)) {
                            // The app trigger is only created after updateDEBMaster reports
                            // success. A failed update writes nothing further.
                            myDB.createAppTrigger(finalDebObj.CO, finalDebObj.Branch, "DEBTOR", "UPDATE", "", finalDebObj.Account, "", "", finalDebObj.Account, String.valueOf(finalDebObj.recID), "");
                            ressp.append(0, "0");
                            ressp.append(1, "Done");
                        } else {
                            ressp.append(0, "EX");
                            ressp.append(1, "Failed To Update Debtor!");
                        }
                    } catch (Exception e) {
                        ressp.append(0, "EX");
                        ressp.append(1, UserMessage.friendly(e));
                    }
                    return ressp;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Tracking the subscription in disposables lets it be disposed together
                        // with the fragment's other work.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> ressp) {
                        curActivity.dlg.StatusView(false, "");
                        String code = "";
                        try {
                            code = Utils.Number_Map_String(ressp, 0);
                            String msg = Utils.Number_Map_String(ressp, 1);
                            // An empty code means the result array carried no status at index 0.
                            // The message is shown as an error, the same as an "EX" result.
                            if (code.isEmpty()) {
                                curActivity.dlg.ErrorDialog(msg);
                            } else if (code.equalsIgnoreCase("0")) {
                                // failures while refreshing after a successful save are ignored
                                try {
                                    // Reloads the page the list was on, so the saved debtor
                                    // appears without jumping back to the first page.
                                    RefreshMethod(last_page);
                                    Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                                } catch (Exception ex) {
                                    ex.fillInStackTrace();
                                }
                            } else {
                                curActivity.dlg.ErrorDialog(msg);
                            }
                        } catch (Exception ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
                // The edit dialog closes as soon as the save is started, without waiting for the
                // result. Success and failure are reported later through curActivity.dlg, which
                // outlives this dialog.
                dlg.dismiss();
            });
            if (OBJ != null) {
                // The title goes through fromHtml, so any markup in the debtor's name is rendered,
                // not shown literally.
                title.setText(Utils.fromHtml("Edit Customer: " + OBJ.Name));
            } else {
                title.setText(Utils.fromHtml("New Customer"));
            }
            dlg.show();
            // Only new records start the keyboard chain automatically: name first, then cellphone.
            // Existing records wait for a tap.
            if (OBJ == null) {
                txtName.performClick();
            }
        } catch (Exception e) {
            // This catch only covers building the dialog. The click handlers run later and handle
            // their own errors.
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }
}
