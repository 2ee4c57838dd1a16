package za.co.melsania.standalonetill.views.ui.accounts;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Objects;
import java.util.concurrent.Callable;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.ServerConnection;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.views.MapActivity;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.ThirdPartyUtil;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Fragment for debtor accounts: opens a per-account options dialog and builds profile or
 * virtual-card links that are shown as QR codes, pushed to the front display, shared or printed.
 */
public class DebtorsFragment extends CoreFragment {

    /**
     * Used to start both MapActivity and DEBContactsActivity from the options dialog.
     */
    protected final ActivityResultLauncher<Intent> launchActivity;

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Account number for which DocOptions opens no dialog; compared case-insensitively.
     */
    String DEF_CASH_ACCOUNT;
    /**
     * Shows the link QR on the front display; any failure there is only logged, so it never stops
     * the link dialog.
     */
    ThirdPartyUtil thirdPartyUtil;
    /**
     * Created lazily by GenerateProfileLink and then reused for every later print.
     */
    private MyPrinter myPrinter;

    /**
     * Opens the options dialog for one debtor. Every button closes the dialog after its action,
     * whether the action succeeded or not.
     */
    protected void DocOptions(final DEBMaster master) {
        try {

            // The default cash account gets no options at all. If DEF_CASH_ACCOUNT is null, the
            // exception is caught below and shown as an error dialog instead.
            if (DEF_CASH_ACCOUNT.equalsIgnoreCase(master.Account)) {
                return;
            }

            final GenesisDialog dlgOpt = new GenesisDialog(curActivity, Gravity.CENTER);
            dlgOpt.setContentView(R.layout.dlg_profile_tasks);
            final TextView title = dlgOpt.findViewById(R.id.title);
            final ImageButton btnClose = dlgOpt.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dlgOpt.dismiss());

            final Button btnHistory = dlgOpt.findViewById(R.id.btn1);
            final Button btnMap = dlgOpt.findViewById(R.id.btn2);
            final Button btnContacts = dlgOpt.findViewById(R.id.btn3);
            final Button btnEdit = dlgOpt.findViewById(R.id.btn4);
            final Button btnCard = dlgOpt.findViewById(R.id.btn5);
            final Button btnAuth = dlgOpt.findViewById(R.id.btn6);
            final Button btnDelete = dlgOpt.findViewById(R.id.btn7);

            // All seven actions are set visible explicitly, so each debtor sees the full set.
            btnHistory.setVisibility(View.VISIBLE);
            btnMap.setVisibility(View.VISIBLE);
            btnContacts.setVisibility(View.VISIBLE);
            btnEdit.setVisibility(View.VISIBLE);
            btnCard.setVisibility(View.VISIBLE);
            btnAuth.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);

            btnHistory.setText(Utils.fromHtml("Statement"));
            btnMap.setText(Utils.fromHtml("Map"));
            btnContacts.setText(Utils.fromHtml("Contacts"));
            btnEdit.setText(Utils.fromHtml("Edit Profile Link"));
            btnCard.setText(Utils.fromHtml("Virtual Card"));
            // The label goes through fromHtml, so the <br/> splits it over two lines.
            btnAuth.setText(Utils.fromHtml("Generate<br/>Authenticator Code"));
            btnDelete.setText(Utils.fromHtml("Delete"));

            btnHistory.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnMap.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnContacts.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnEdit.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnCard.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnDelete.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.delete_50), null, null);
            btnAuth.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.genauth_50x50), null, null);

            btnHistory.setOnClickListener(v -> {
                try {
                    StatementOptions(master);
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                dlgOpt.dismiss();
            });

            btnMap.setOnClickListener(v -> {
                try {
                    String address = master.BusAddress1;
                    if (!master.BusAddress2.isEmpty()) {
                        if (!address.isEmpty()) {
                            address += ", ";
                        }
                        address += master.BusAddress2;
                    }
                    if (!master.BusAddress3.isEmpty()) {
                        if (!address.isEmpty()) {
                            address += ", ";
                        }
                        address += master.BusAddress3;
                    }
                    if (!master.BusAddress4.isEmpty()) {
                        if (!address.isEmpty()) {
                            address += ", ";
                        }
                        address += master.BusAddress4;
                    }
                    if (!master.BusPostCode.isEmpty()) {
                        if (!address.isEmpty()) {
                            address += ", ";
                        }
                        address += master.BusPostCode;
                    }

                    Intent intent = new Intent(curActivity, MapActivity.class);
                    intent.putExtra("ADD_DEBTOR_MAKERS", false);
                    intent.putExtra("ADD_STORE_MAKERS", false);
                    intent.putExtra("CREATE_NEW_DEBTOR", false);
                    intent.putExtra("TARGET_NAME", master.Name);
                    intent.putExtra("ADDRESS", address);
                    intent.putExtra("TARGET_LAT", master.Latitude);
                    intent.putExtra("TARGET_LNG", master.Longitude);
                    launchActivity.launch(intent);
                } catch (ActivityNotFoundException e) {
                    curActivity.dlg.ErrorDialog("Whoops, No Map Application Found");
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog("Whoops, failed to open location");
                    e.fillInStackTrace();
                }
                dlgOpt.dismiss();
            });

            btnContacts.setOnClickListener(v -> {
                try {
                    Intent addNewContactIntent = new Intent(curActivity, DEBContactsActivity.class);
                    addNewContactIntent.putExtra("DEBMASTER", master);
                    launchActivity.launch(addNewContactIntent);
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    e.fillInStackTrace();
                }
                dlgOpt.dismiss();
            });

            //generate authenticator code
            btnAuth.setOnClickListener(v -> {
                try {
                    GenerateAuthLinkCode(master);
                } catch (Exception e) {
                    Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                }
                dlgOpt.dismiss();
            });

            //edit
            btnEdit.setOnClickListener(v -> {
                try {
                    GenerateProfileLink("EDIT", master);
                } catch (Exception e) {
                    Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                }
                dlgOpt.dismiss();
            });

            //card
            btnCard.setOnClickListener(v -> {
                try {
                    GenerateProfileLink("CARD", master);
                } catch (Exception e) {
                    Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                }
                dlgOpt.dismiss();
            });

            //delete
            btnDelete.setOnClickListener(v -> {
                try {
                    DeleteItem(master);
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    e.fillInStackTrace();
                }
                dlgOpt.dismiss();
            });

            // The name is wrapped in bold tags and parsed as HTML together with them.
            title.setText(Utils.fromHtml("<b>" + master.Name + "</b>"));
            dlgOpt.show();
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Asks for a cellphone number and email, then requests a profile link of kind p_task ("EDIT"
     * or anything else, which is labelled "Virtual Card") for this debtor. Any exception that
     * escapes the inner handlers is swallowed at the end of the method.
     */
    void GenerateProfileLink(String p_task, DEBMaster USR) {
        try {
            if (myPrinter == null) {
                myPrinter = new MyPrinter(curActivity);
            }

            // A null record shows "Invalid User Record!" and opens no dialog.
            if (USR != null) {
                //bring up a dialog to ask for the number and email of the patron to send the link
                try {
                    final GenesisDialog dialogX = new GenesisDialog(curActivity, Gravity.CENTER);
                    dialogX.setContentView(za.co.melsania.standalonetill.R.layout.dialog_profile_link);
                    final TextView title = dialogX.findViewById(za.co.melsania.standalonetill.R.id.title);
                    final ImageButton btnClose = dialogX.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
                    final Button btnGenerate = dialogX.findViewById(za.co.melsania.standalonetill.R.id.button);
                    final TextInputEditText txtCellphone = dialogX.findViewById(za.co.melsania.standalonetill.R.id.txtCellphone);
                    final TextInputEditText txtEmail = dialogX.findViewById(za.co.melsania.standalonetill.R.id.txtEmail);
                    final Switch swtSMS = dialogX.findViewById(za.co.melsania.standalonetill.R.id.swtSendSMS);
                    final Switch swtWApp = dialogX.findViewById(za.co.melsania.standalonetill.R.id.swtSendWhatsApp);
                    final Switch swtEmail = dialogX.findViewById(za.co.melsania.standalonetill.R.id.swtSendEMAIL);

                    btnClose.setOnClickListener(v -> dialogX.dismiss());
                    // The fields start out with the debtor's stored contact details, and the user
                    // can change them before generating.
                    txtCellphone.setText(USR.CellPhone);
                    txtEmail.setText(USR.Email);

                    btnGenerate.setOnClickListener(v -> {
                        try {
                            curActivity.dlg.StatusView(true, "Please wait...");
                            // Runs on an io thread. The returned array is read by key: 2 holds the
                            // link encoded in the QR, and 1 holds text appended to the details.
                            Observable.fromCallable((Callable<SparseArray<String>>) () -> {
                                final SparseArray response_data = new SparseArray<>();
                                try {
                                    String cellphone = Objects.requireNonNull(txtCellphone.getText()).toString();
                                    String email = Objects.requireNonNull(txtEmail.getText()).toString();
                                    boolean sendWhatsapp = swtWApp.isChecked();
                                    boolean sendSMS = swtSMS.isChecked();
                                    boolean sendEMAIL = swtEmail.isChecked();

                                    // EDIT links get 60 minutes; every other task passes 0.
                                    int link_expiry_minutes = 0;
                                    if (p_task.equalsIgnoreCase("EDIT")) {
                                        link_expiry_minutes = 60;
                                    }
                                    // With no current profile, no server call is made and an empty
                                    // array is returned.
                                    return GENESIS.CurrentProfile != null ?
                                            GENESIS.connection.GenerateProfileLink(GENESIS.CurrentProfile, p_task, "DEB",
                                                USR.Account, GENESIS.CurrentProfile.PROFILE_GROUP, cellphone, email,
                                                sendWhatsapp, sendSMS, sendEMAIL, link_expiry_minutes,
                                                new ServerConnection.ProgressListener() {
                                                    @Override
                                                    public void onProgressMessage(String p_progress) {
                                                    }
                                                }) : response_data;
                                } catch (Exception ex) {
                                    // An error response carries status "13" under key 0 and a
                                    // message under key 1, but no key 2, so no link is shown.
                                    response_data.put(0, "13");
                                    response_data.put(1, "Something went wrong");
                                }
                                return response_data;
                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                                @Override
                                public void onSubscribe(Disposable disposable) {
                                    // Kept in the fragment's composite so the request can be
                                    // disposed along with the others.
                                    disposables.add(disposable);
                                }

                                @Override
                                public void onNext(SparseArray<String> data) {
                                    try {
                                        final String response_link = Utils.Number_Map_String(data, 2);
                                        final String profile_link = Utils.Number_Map_String(data, 1);

                                        // The input dialog and the wait indicator are closed
                                        // before the result is checked, so they close on failure
                                        // as well.
                                        dialogX.dismiss();
                                        curActivity.dlg.StatusView(false, "");

                                        if (!response_link.isEmpty()) {
                                            // A failed QR render leaves this null. The dialog
                                            // still opens, the front display may receive null, and
                                            // image sharing does nothing.
                                            Bitmap finalImgQR = null;
                                            try {
                                                finalImgQR = Utils.GenerateQRCode(response_link, 300, 300);
                                            } catch (Exception e) {
                                                e.fillInStackTrace();
                                            }

                                            //show on front display
                                            try {
                                                // The front-display paths are wrapped separately so
                                                // that a failure there does not block the dialog
                                                // that follows.
                                                thirdPartyUtil.showLCDQRcode(response_link);
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }

                                            try {
                                                if (GENESIS.CurrentProfile != null) {
                                                    curActivity.lcd.SetLCDImage(finalImgQR);
                                                }
                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }

                                            // HTML for the dialog body. For example, account "A1"
                                            // and name "Bob" give "Account: <b>A1</b><br>Name:
                                            // <b>Bob</b><br>" followed by the key-1 text.
                                            String details = "Account: <b>" + USR.Account + "</b><br>Name: <b>" + USR.Name + "</b><br>" + profile_link;

                                            final String mTitle = p_task.equalsIgnoreCase("EDIT") ? "Edit Profile Link" : "Virtual Card";

                                            // finalImgQR is assigned twice, so it is not
                                            // effectively final. This copy is what the anonymous
                                            // listener can capture.
                                            final Bitmap finalImgQR1 = finalImgQR;

                                            curActivity.dlg.ImageDialog(mTitle, finalImgQR, details, true, true, new DialogUtils.DialogImageListenerCallback() {
                                                @Override
                                                public void onClose() {
                                                    // updateDisplays runs on both close and error.
                                                    updateDisplays();
                                                }

                                                @Override
                                                public void onShareText() {
                                                    try {
                                                        if (!Utils.ShareText(curActivity, mTitle, response_link)) {
                                                            curActivity.dlg.ErrorDialog("Failed To Share Text, No Activity/App Found Supporting Sharing Of Texts");
                                                        }
                                                    } catch (Exception e) {
                                                        // Rethrown unchecked out of the callback, since the
                                                        // method declares no checked exceptions; it is not
                                                        // handled here.
                                                        throw new RuntimeException(e);
                                                    }
                                                }

                                                @Override
                                                public void onShareImage() {
                                                    try {
                                                        // With no image there is nothing to share, and the
                                                        // tap does nothing silently.
                                                        if (finalImgQR1 != null) {
                                                            // The file name is built from the task and account,
                                                            // for example "genLinkEDIT_DEB_A1". The print job
                                                            // below uses the same name.
                                                            if (!Utils.ShareImage(curActivity, "genLink" + p_task + "_DEB_" + USR.Account, finalImgQR1)) {
                                                                curActivity.dlg.ErrorDialog("Failed To Share Text, No Activity/App Found Supporting Sharing Of Texts");
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        throw new RuntimeException(e);
                                                    }
                                                }

                                                @Override
                                                public void onPrint() {
                                                    try {
                                                        String textData = "Account: " + USR.Account + "\n" +
                                                            "name: " + USR.Name;
                                                        StringBuilder strData = MyPrinter.QR_CODE_Slip(null, null, response_link, mTitle, textData);
                                                        // Key 0 of the print result is "0" on success; any
                                                        // other value shows the print error.
                                                        String print_code = Utils.Number_Map_String(myPrinter.PrintSlip(curActivity,
                                                            "genLink" + p_task + "_DEB_" + USR.Account, strData), 0);

                                                        if (!print_code.equalsIgnoreCase("0")) {
                                                            curActivity.dlg.ErrorDialog("Whoops, failed to print QR Code");
                                                        }
                                                    } catch (Exception e) {
                                                        throw new RuntimeException(e);
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable ex) {
                                                    updateDisplays();
                                                    curActivity.dlg.ErrorDialog("Whoops, failed to generate link! Try Again Later");
                                                }
                                            });
                                        } else {
                                            curActivity.dlg.ErrorDialog("Whoops, failed to generate link! Try Again Later");
                                        }
                                    } catch (Exception ex) {
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    dialogX.dismiss();
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
                                }

                                @Override
                                public void onComplete() {}
                            });
                        } catch (Exception e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });

                    // When the keyboard returns status "0" under key 0, its key-2 value replaces
                    // the field text. Otherwise the key-1 message is shown.
                    txtCellphone.setOnClickListener(v -> {
                        try {
                            Utils.OpenFullKeyboard(curActivity, txtCellphone, true, new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(final SparseArray<String> result) {
                                    final String status = Utils.Number_Map_String(result, 0);
                                    final String message = Utils.Number_Map_String(result, 1);
                                    final String value = Utils.Number_Map_String(result, 2);

                                    if (status.equalsIgnoreCase("0")) {
                                        txtCellphone.setText(value);
                                    } else {
                                        curActivity.dlg.ErrorDialog(message);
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

                    // Same status contract as the cellphone field, written to the email field
                    // instead.
                    txtEmail.setOnClickListener(v -> {
                        try {
                            Utils.OpenFullKeyboard(curActivity, txtEmail, true, new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(final SparseArray<String> result) {
                                    final String status = Utils.Number_Map_String(result, 0);
                                    final String message = Utils.Number_Map_String(result, 1);
                                    final String value = Utils.Number_Map_String(result, 2);

                                    if (status.equalsIgnoreCase("0")) {
                                        txtEmail.setText(value);
                                    } else {
                                        curActivity.dlg.ErrorDialog(message);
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

                    // Uses the same EDIT test as the result dialog title, so both dialogs always
                    // agree.
                    title.setText(Utils.fromHtml(p_task.equalsIgnoreCase("EDIT") ? "Edit Profile Link" : "Virtual Card"));
                    dialogX.show();
                } catch (Exception e) {
                    // Hides the wait indicator in case it was left showing.
                    curActivity.dlg.StatusView(false, "");
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            } else {
                curActivity.dlg.ErrorDialog("Invalid User Record!");
            }
        } catch (Exception e) {
            // Only refreshes the stack trace; nothing is logged or shown to the user.
            e.fillInStackTrace();
        }
    }
}
