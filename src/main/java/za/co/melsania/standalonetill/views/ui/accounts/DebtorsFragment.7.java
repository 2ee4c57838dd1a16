package za.co.melsania.standalonetill.views.ui.accounts;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ServerConnection;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.ThirdPartyUtil;
import za.co.melsania.standalonetill.control.UserMessage;

public class DebtorsFragment extends CoreFragment {
    private MyPrinter myPrinter;
    ThirdPartyUtil thirdPartyUtil;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Shows a dialog that collects a cellphone number, an e-mail address and the delivery
     * switches, then asks the server for a "REGISTER" profile link for the "DEB" group. The result
     * is shown as a QR code on the attached displays and in an image dialog that can share or
     * print it.
     */
    void GenerateNewProfileLink() {
        try {
            // The printer is created on first use and reused by later calls in this fragment.
            if(myPrinter == null)
                myPrinter = new MyPrinter(curActivity);

            try {
                //===STEP:::Build the profile link dialog
                GenesisDialog dialog_SalaryData = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog_SalaryData.setContentView(za.co.melsania.standalonetill.R.layout.dialog_profile_link);

                TextView title = dialog_SalaryData.findViewById(za.co.melsania.standalonetill.R.id.title);
                ImageButton btnClose = dialog_SalaryData.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
                Button button = dialog_SalaryData.findViewById(za.co.melsania.standalonetill.R.id.button);
                TextInputEditText txtCellphone = dialog_SalaryData.findViewById(za.co.melsania.standalonetill.R.id.txtCellphone);
                TextInputEditText txtEmail = dialog_SalaryData.findViewById(za.co.melsania.standalonetill.R.id.txtEmail);
                Switch swtSendSMS = dialog_SalaryData.findViewById(za.co.melsania.standalonetill.R.id.swtSendSMS);
                Switch swtSendWhatsApp = dialog_SalaryData.findViewById(za.co.melsania.standalonetill.R.id.swtSendWhatsApp);
                Switch swtSendEMAIL = dialog_SalaryData.findViewById(za.co.melsania.standalonetill.R.id.swtSendEMAIL);

                //===STEP:::Close Dialog
                btnClose.setOnClickListener(v -> dialog_SalaryData.dismiss());

                // Each press starts a new server request. The entry dialog stays open until a
                // result or an error arrives.
                button.setOnClickListener(v -> {
                    try{
                        //===STEP:::Show Wait Dialog
                        curActivity.dlg.StatusView(true, "Please wait...");

                        // The callable runs on the io thread once subscribed. It always returns a
                        // map, so a failure inside it shows up as a map with no link, not as an
                        // onError call.
                        Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {
                            //===STEP:::Define Output
                            SparseArray<String> map = new SparseArray<>();
                            try {
                                //===STEP:::Gather Data
                                String cellphone = Objects.requireNonNull(txtCellphone.getText()).toString();
                                String email = Objects.requireNonNull(txtEmail.getText()).toString();
                                boolean sendWA = swtSendWhatsApp.isChecked();
                                boolean sendSMS = swtSendSMS.isChecked();
                                boolean sendEmail = swtSendEMAIL.isChecked();

                                // Without a current profile the empty map is returned, which also
                                // ends in the generic "failed to generate link" error. A null
                                // result from GenerateProfileLink is rejected by RxJava 3 and
                                // reaches onError instead of onNext.
                                if (GENESIS.CurrentProfile != null) {
                                    //=======CALL Generate New Profile Link
                                    return GENESIS.connection.GenerateProfileLink(GENESIS.CurrentProfile, "REGISTER", "DEB", "", GENESIS.CurrentProfile.PROFILE_GROUP, cellphone, email, sendWA, sendSMS, sendEmail, 0, new ServerConnection.ProgressListener() {
                                        @Override
                                        public void onProgressMessage(String message) {
                                        }
                                    });
                                }
                                return map;
                            }
                            catch (Exception e) {
                                // Only keys 0 and 1 are filled here, so key 2 (the link) is
                                // missing. onNext then reads an empty link and shows the generic
                                // "failed to generate link" error, not this message.
                                map.put(0, "13");
                                map.put(1, "Something went wrong");
                                return map;
                            }
                        });

                        // The network call runs on the io scheduler and the result is handled on
                        // the main thread, where all dialog and view calls in onNext and onError
                        // must run.
                        observable.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<SparseArray<String>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // Each subscription is kept in the fragment's composite so
                                        // it can be disposed together with the others.
                                        disposables.add(d);
                                    }

                                    @Override
                                    public void onNext(SparseArray<String> map) {
                                        try {
                                            //===STEP:::Define output variables
                                            String response_link = Utils.Number_Map_String(map, 2);
                                            String status_message = Utils.Number_Map_String(map, 1);

                                            //===STEP:::Close the dialog
                                            dialog_SalaryData.dismiss();

                                            //===STEP:::Hide Dialog
                                            curActivity.dlg.StatusView(false, "");

                                            if (!response_link.isEmpty()) {//===STEP:::RESPONSE Contains Data
                                                //===STEP:::Generate QR Code
                                                Bitmap imgQR = null;
                                                try {
                                                    // The QR image is 300 by 300. If it cannot be built,
                                                    // imgQR stays null and is still passed to the LCD
                                                    // and the image dialog. Only image sharing checks
                                                    // for null.
                                                    imgQR = Utils.GenerateQRCode(response_link, 300, 300);
                                                } catch (Exception e) {
                                                    e.fillInStackTrace();
                                                }
                                                //===STEP:::Show QR Code On Third Party Display
                                                try {
                                                    // The third-party display gets the link text, not
                                                    // the bitmap. Its own try block keeps a display
                                                    // failure from stopping the LCD upload and the
                                                    // dialog.
                                                    thirdPartyUtil.showLCDQRcode(response_link);
                                                } catch (Exception e) {
                                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                                }
                                                //===STEP:::Upload To LCD Display
                                                try {
                                                    if (GENESIS.CurrentProfile != null) {
                                                        curActivity.lcd.SetLCDImage(imgQR);
                                                    }
                                                } catch (Exception e) {
                                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                                }

                                                //===STEP:::Print/Display Response QR Code
                                                String dlg_DisplayMSG = "New Profile Link" + "<br>" + status_message;
                                                // The anonymous callback can only capture an
                                                // effectively final variable. imgQR is reassigned
                                                // inside the try block, so a final copy is taken
                                                // here.
                                                Bitmap finalImgQR = imgQR;
                                                // Closing the image dialog, or a failure in it,
                                                // calls updateDisplays. That happens after the QR
                                                // image has been pushed to the displays above.
                                                curActivity.dlg.ImageDialog("New Profile Link", imgQR, dlg_DisplayMSG, true, true, new DialogUtils.DialogImageListenerCallback() {
                                                    @Override
                                                    public void onClose() {
                                                        updateDisplays();
                                                    }

                                                    @Override
                                                    public void onError(Throwable error) {
                                                        updateDisplays();
                                                        curActivity.dlg.ErrorDialog("Whoops, failed to generate link! Try Again Later");
                                                    }

                                                    @Override
                                                    public void onShareText() {
                                                        try {
                                                            if (!Utils.ShareText(curActivity, "New Profile Link", response_link)) {
                                                                //===STEP:::Share Text Error
                                                                curActivity.dlg.ErrorDialog("Failed To Share Text, No Activity/App Found Supporting Sharing Of Texts");
                                                            }
                                                        } catch (Exception e) {
                                                            // A failure while sharing is rethrown unchecked out
                                                            // of the dialog callback. It is not shown as an
                                                            // error dialog here.
                                                            throw new RuntimeException(e);
                                                        }
                                                    }

                                                    @Override
                                                    public void onShareImage() {
                                                        try {
                                                            if (finalImgQR != null) {
                                                                if (!Utils.ShareImage(curActivity, "genLinkNew_DEB", finalImgQR)) {
                                                                    //===STEP:::Share Image Error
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
                                                            StringBuilder SB = MyPrinter.QR_CODE_Slip(null, null, response_link, "New Profile Link", "New Profile Link" + "\n");
                                                            SparseArray<String> Print = myPrinter.PrintSlip(curActivity, "genLinkNew_DEB", SB);
                                                            // Printing counts as successful only when key 0 of
                                                            // the printer result equals "0". Any other code
                                                            // shows the print error.
                                                            if (!Utils.Number_Map_String(Print, 0).equalsIgnoreCase("0")) {
                                                                curActivity.dlg.ErrorDialog("Whoops, failed to print QR Code");
                                                            }
                                                        } catch (Exception e) {
                                                            throw new RuntimeException(e);
                                                        }
                                                    }
                                                });
                                            } else {
                                                //===STEP:::RESPONSE Contains No Link
                                                curActivity.dlg.ErrorDialog("Whoops, failed to generate link! Try Again Later");
                                            }
                                        } catch (Exception obt) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(obt));
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        // On a stream error the entry dialog is closed before the
                                        // error is shown.
                                        dialog_SalaryData.dismiss();
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });

                        // Nothing follows the subscribe call inside the click handler. The catch
                        // below only covers failures while building or subscribing the stream.
                        return;
                    }
                    catch(Exception e){
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                //===STEP:::Open QWERTY Keyboard for the cellphone number
                txtCellphone.setOnClickListener(v -> {
                    try{
                        // The keyboard result map uses key 0 as the status code ("0" means
                        // success), key 1 as the error text and key 2 as the entered value.
                        Utils.OpenFullKeyboard(curActivity, txtCellphone, true, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> map) {
                                String Code = Utils.Number_Map_String(map, 0);
                                String Data1 = Utils.Number_Map_String(map, 1);
                                String Data2 = Utils.Number_Map_String(map, 2);

                                //===STEP:::On SUCCESS (0) populate the field, otherwise show the error
                                if(Code.equalsIgnoreCase("0")){
                                    txtCellphone.setText(Data2);
                                }else{
                                    curActivity.dlg.ErrorDialog(Data1);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                        return;
                    }
                    catch(Exception e){
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                //===STEP:::Open QWERTY Keyboard for the e-mail address
                txtEmail.setOnClickListener(v -> {
                    try{
                        Utils.OpenFullKeyboard(curActivity, txtEmail, true, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> map) {
                                String Code = Utils.Number_Map_String(map, 0);
                                String Data1 = Utils.Number_Map_String(map, 1);
                                String Data2 = Utils.Number_Map_String(map, 2);

                                //===STEP:::On SUCCESS (0) populate the field, otherwise show the error
                                if(Code.equalsIgnoreCase("0")){
                                    txtEmail.setText(Data2);
                                }else{
                                    curActivity.dlg.ErrorDialog(Data1);
                                }
                            }

                            @Override
                            public void onActionError(Throwable error) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }
                        });
                        return;
                    }
                    catch(Exception e){
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                title.setText(Utils.fromHtml("New Profile Link"));
                dialog_SalaryData.show();
            } catch (Exception sd) {
                // The wait view is hidden here in case it was left showing when building the
                // dialog failed.
                curActivity.dlg.StatusView(false, "");
                curActivity.dlg.ErrorDialog(UserMessage.friendly(sd));
            }
        }
        catch(Exception e){
            // Failures outside the dialog setup are swallowed without a message to the user.
            e.fillInStackTrace();
        }
    }

    /**
     * Asks the server for an app auth code for the given debtor account and shows it as a QR code
     * that can be shared or printed. A null record shows an error and nothing is requested.
     */
    void GenerateAuthLinkCode(DEBMaster USR) {
        try {
            if(USR != null) {
                //===STEP:::Define Printer IF NULL
                if (myPrinter == null) {
                    myPrinter = new MyPrinter(curActivity);
                }

                //===STEP:::Show Status dialog
                curActivity.dlg.StatusView(true, "Please wait...");

                // The callable always returns a string. Any failure, or a missing current profile,
                // gives "", which onNext treats as "no auth code".
                Observable<String> observable = Observable.fromCallable(() -> {
                    try {
                        String Status_Message = "";
                        if(GENESIS.CurrentProfile != null) {
                            // When the branch record is not found, an empty branch name is sent.
                            SysBranch BR = myDB.getSysBranch(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                            // Key 2 of the server map holds the auth code.
                            SparseArray<String> map = GENESIS.connection.GenerateAppAuthCode(GENESIS.CurrentProfile, "GENESIS", "DEBTOR", "", USR.Account, BR != null ? BR.BRName : "");
                            //===STEP:::Retrieve the auth code
                            Status_Message = Utils.Number_Map_String(map, 2);
                        }
                        return Status_Message;
                    } catch (Exception e) {
                        // The exception is only filled in, not reported. Execution falls through
                        // to return "".
                        e.fillInStackTrace();
                    }

                    //===STEP:::EMPTY STATUS MESSAGE
                    return "";
                });

                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(String ST_MESSAGE) {
                                try {
                                    //===STEP:::Dismiss loading dialog
                                    curActivity.dlg.StatusView(false, "");

                                    // An empty string is the only failure signal from the
                                    // callable.
                                    if (!ST_MESSAGE.isEmpty()) {
                                        //===STEP:::QR Image OBJECT
                                        Bitmap Receipt_QR_Image = null;

                                        //===STEP:::Make QR Code Image
                                        try {
                                            // If the QR image cannot be built, Receipt_QR_Image
                                            // stays null and is still passed to the LCD and the
                                            // image dialog. Image sharing skips a null image.
                                            Receipt_QR_Image = Utils.GenerateQRCode(ST_MESSAGE, 300, 300);
                                        } catch (Exception e) {
                                            e.fillInStackTrace();
                                        }

                                        //===STEP:::Show QR Code On Third Party Display
                                        try {
                                            // The third-party display gets the code text, not the
                                            // bitmap. Its failure is logged and does not stop the
                                            // remaining steps.
                                            thirdPartyUtil.showLCDQRcode(ST_MESSAGE);
                                        } catch (Exception e) {
                                            Log.e("GENESIS-SYSTEMS", "Error", e);
                                        }

                                        //===STEP:::UPLOADING QR ON LCD SCREEN
                                        try {
                                            if(GENESIS.CurrentProfile != null) {
                                                curActivity.lcd.SetLCDImage(Receipt_QR_Image);
                                            }
                                        } catch (Exception e) {
                                            Log.e("GENESIS-SYSTEMS", "Error", e);
                                        }

                                        //===STEP:::Display QR Code
                                        String dlg_DisplayMSG = "Account: <b>" + USR.Account + "</b>" + "<br>" + "Name: <b>" + USR.Name + "</b>";
                                        // This is an effectively final copy for the anonymous
                                        // callback, because Receipt_QR_Image is reassigned in the
                                        // try block above.
                                        Bitmap finalReceipt_QR_Image = Receipt_QR_Image;
                                        curActivity.dlg.ImageDialog("Setup Code", Receipt_QR_Image, dlg_DisplayMSG, true, true, new DialogUtils.DialogImageListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                updateDisplays();
                                            }

                                            @Override
                                            public void onError(Throwable error) {
                                                updateDisplays();
                                                curActivity.dlg.ErrorDialog("Whoops, failed to generate auth code! Try Again Later");
                                            }

                                            @Override
                                            public void onShareText() {
                                                try {
                                                    if (!Utils.ShareText(curActivity, "Genesis Authenticator Code", ST_MESSAGE)) {
                                                        //===STEP:::Share Text Error
                                                        curActivity.dlg.ErrorDialog("Failed To Share Text, No Activity/App Found Supporting Sharing Of Texts");
                                                    }
                                                } catch (Exception e) {
                                                    throw new RuntimeException(e);
                                                }
                                            }

                                            @Override
                                            public void onShareImage() {
                                                try {
                                                    if (finalReceipt_QR_Image != null) {
                                                        // The shared and printed file names include the
                                                        // account, for example "genAuthCode_DEB_" followed
                                                        // by the account number.
                                                        if (!Utils.ShareImage(curActivity, "genAuthCode_DEB_" + USR.Account, finalReceipt_QR_Image)) {
                                                            //===STEP:::Share Image Error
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
                                                    //===STEP:::Slip details
                                                    String Additional = "Account: " + USR.Account + "\n" +
                                                            "name: " + USR.Name;

                                                    //===STEP:::Build the QR code slip
                                                    StringBuilder SB = MyPrinter.QR_CODE_Slip(null, null, ST_MESSAGE, "Genesis Authenticator Code", Additional);

                                                    //===STEP:::Write to Printer
                                                    SparseArray<String> Print = myPrinter.PrintSlip(curActivity, "genAuthCode_DEB_" + USR.Account, SB);
                                                    // Printing counts as successful only when key 0 of
                                                    // the printer result equals "0".
                                                    if (!Utils.Number_Map_String(Print, 0).equalsIgnoreCase("0")) {
                                                        curActivity.dlg.ErrorDialog("Whoops, failed to print QR Code");
                                                    }
                                                } catch (Exception e) {
                                                    throw new RuntimeException(e);
                                                }
                                            }
                                        });
                                    } else {
                                        //===STEP:::No auth code returned
                                        curActivity.dlg.ErrorDialog("Whoops, failed to generate auth code! Try Again Later");
                                    }
                                }catch(Exception ee){
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ee));
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                // A stream error shows only the error dialog.
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } else {
                // This is reached only when USR is null.
                curActivity.dlg.ErrorDialog("Invalid User Record!");
            }
        }
        catch (Exception e) {
            e.fillInStackTrace();
        }
    }
}
