package za.co.melsania.standalonetill;
import android.content.Intent;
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
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ServerConnection;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

public class MainActivity extends GlobalActivity {

    /**
     * Asks the server for a VIP registration link for the current profile. It then shows the link
     * as a QR code, with options to share or print it. Any exception that escapes the dialog setup
     * is swallowed by the outer catch.
     */
    void GenerateNewVIPLink() {
        try {
            // Created lazily here because onPrint below prints through this instance.
            if (myPrinter==null) {
                myPrinter = new MyPrinter(curActivity);
            }

            try {
                // This local dlg hides the inherited dlg field, so status and error dialogs in
                // this method go through curActivity.dlg instead.
                final GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
                dlg.setContentView(R.layout.dialog_profile_link);

                TextView mTitle = dlg.findViewById(R.id.title);
                ImageButton btn_close =  dlg.findViewById(R.id.btnClose);
                Button btnGenerate = dlg.findViewById(R.id.button);

                TextInputEditText txtCellphone = dlg.findViewById(R.id.txtCellphone);
                TextInputEditText txtEmail = dlg.findViewById(R.id.txtEmail);

                Switch swtSendSMS = dlg.findViewById(R.id.swtSendSMS);
                Switch swtSendWhatsApp = dlg.findViewById(R.id.swtSendWhatsApp);
                Switch swtSendEMAIL = dlg.findViewById(R.id.swtSendEMAIL);

                btn_close.setOnClickListener( view -> dlg.dismiss());

                btnGenerate.setOnClickListener( view -> {
                    try {
                        // Shown before the background call and hidden in onNext, once the response
                        // is back on the main thread.
                        curActivity.dlg.StatusView(true, "Please wait...");
                        // The server call runs on an io thread. The form values are read inside
                        // this callable, at the moment Generate is pressed.
                        io.reactivex.rxjava3.core.Observable.fromCallable(() -> {
                                    //Background work here
                                    SparseArray<String> response = new SparseArray<>();
                                    try {
                                        // A null getText() throws here, and the catch below turns
                                        // it into an error response instead of an emitted error.
                                        String sendCellphone = Objects.requireNonNull(txtCellphone.getText()).toString();
                                        String sendEmail = Objects.requireNonNull(txtEmail.getText()).toString();
                                        boolean sendWhatsApp = swtSendWhatsApp.isChecked();
                                        boolean sendSMS = swtSendSMS.isChecked();
                                        boolean sendEMAIL = swtSendEMAIL.isChecked();

                                        // With no current profile, the empty SparseArray is
                                        // returned. It has no link at key 2, so onNext shows the
                                        // failure dialog.
                                        if(GENESIS.CurrentProfile!=null) {
                                            response = GENESIS.connection.GenerateProfileLink(
                                                    GENESIS.CurrentProfile,
                                                    "REGISTER",
                                                    "VIP",
                                                    "",
                                                    GENESIS.CurrentProfile.PROFILE_GROUP,
                                                    sendCellphone,
                                                    sendEmail,
                                                    sendWhatsApp,
                                                    sendSMS,
                                                    sendEMAIL,
                                                    0,
                                                    new ServerConnection.ProgressListener() {
                                                        // Progress messages are ignored, so the status view
                                                        // keeps showing "Please wait..." until the response
                                                        // arrives.
                                                        @Override
                                                        public void onProgressMessage(String progress) {

                                                        }
                                                    }
                                            );
                                        }
                                        // onNext reads the message from key 1 and the link from
                                        // key 2.
                                        return response;
                                    }
                                    catch(Exception e){
                                        // Failures become a normal response: status 13 at key 0
                                        // and a message at key 1. Key 2 holds no link, so onNext
                                        // treats it as a failed generation.
                                        response.put(0, "13");
                                        response.put(1, "Something went wrong");
                                        return response;
                                    }
                                }
                        )
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.rxjava3.core.Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {
                                // Keep the subscription with the activity's other disposables
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(SparseArray<String> response) {
                                //GUI thread here
                                try {
                                    // The link decides success. An empty link shows the error
                                    // dialog, whatever message came back.
                                    String responseLink = Utils.Number_Map_String(response, 2);
                                    String responseMessage = Utils.Number_Map_String(response, 1);

                                    // The form dialog is closed on every response, successful or
                                    // not.
                                    dlg.dismiss();
                                    curActivity.dlg.StatusView(false, "");

                                    if(!responseLink.isEmpty()) {
                                        //Generate QR
                                        Bitmap bitmap = null;
                                        // If QR generation fails, bitmap stays null. The link is
                                        // still shared as text, printed and shown in the dialog,
                                        // but image sharing is skipped.
                                        try{
                                            bitmap = Utils.GenerateQRCode(responseLink, 300, 300);
                                        }
                                        catch(Exception e){
                                            e.fillInStackTrace();
                                        }

                                        // Each customer display step has its own try, so a display
                                        // failure never blocks the image dialog below.
                                        try {
                                            thirdPartyUtil.showLCDQRcode(responseLink);
                                        }
                                        catch (Exception e) {
                                            Log.e("GENESIS-SYSTEMS", "Error", e);
                                        }

                                        //SHOW QR ON FRONT SCREEN
                                        try {
                                            // The QR image only goes to the front screen while a
                                            // profile is still current.
                                            if (GENESIS.CurrentProfile != null) {
                                                curActivity.lcd.SetLCDImage(bitmap);
                                            }
                                        } catch (Exception e) {
                                            Log.e("GENESIS-SYSTEMS", "Error", e);
                                        }

                                        String displayMessage = "New VIP Member Link<br>" + responseMessage;

                                        // A final copy is needed because bitmap is reassigned
                                        // above, and the anonymous callback can only capture
                                        // effectively final locals.
                                        Bitmap finalBitmap = bitmap;
                                        curActivity.dlg.ImageDialog("New VIP Member Link",
                                                finalBitmap,
                                                displayMessage,
                                                true,
                                                true,
                                                new DialogUtils.DialogImageListenerCallback() {
                                                    @Override
                                                    public void onClose() {
                                                        // Displays are refreshed however the image dialog
                                                        // ends, on close or on error.
                                                        updateDisplays();
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        updateDisplays();
                                                        curActivity.dlg.ErrorDialog("Whoops, failed to generate link! Try Again Later");
                                                    }

                                                    @Override
                                                    public void onShareText() {
                                                        try {
                                                            // ShareText returns false when no app on the device
                                                            // accepts shared text.
                                                            if (!Utils.ShareText(curActivity, "New VIP Member Link", responseLink)) {
                                                                curActivity.dlg.ErrorDialog("Failed To Share Text, No Activity/App Found Supporting Sharing Of Texts");
                                                            }
                                                        } catch (Exception e) {
                                                            throw new RuntimeException(e);
                                                        }
                                                    }

                                                    @Override
                                                    public void onShareImage() {
                                                        try {
                                                            // Without a generated QR bitmap there is nothing to
                                                            // share, so this does nothing.
                                                            if (finalBitmap!=null) {
                                                                if (!Utils.ShareImage(curActivity, "genLinkNew_VIP", finalBitmap)) {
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
                                                            // The slip carries the link itself, so the printer
                                                            // produces the QR code from the text rather than
                                                            // from the bitmap.
                                                            StringBuilder receipt = MyPrinter.QR_CODE_Slip(
                                                                    null,
                                                                    null,
                                                                    responseLink,
                                                                    "New VIP Member Link",
                                                                    "" +
                                                                            "New Profile Link\n"
                                                            );
                                                            SparseArray<String> printResponse = myPrinter.PrintSlip(curActivity, "genLinkNew_VIP", receipt);
                                                            String responseStatus = Utils.Number_Map_String(printResponse, 0);
                                                            // A print status other than "0" counts as a failed
                                                            // print.
                                                            if (!responseStatus.equalsIgnoreCase("0")) {
                                                                curActivity.dlg.ErrorDialog("Whoops, failed to print QR Code");
                                                            }
                                                        } catch (Exception e) {
                                                            throw new RuntimeException(e);
                                                        }
                                                    }
                                                }
                                        );
                                    }
                                    else{
                                        curActivity.dlg.ErrorDialog("Whoops, failed to generate link! Try Again Later");
                                    }
                                }
                                catch (Exception e){
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            }

                            // The callable catches its own exceptions, so failures normally arrive
                            // through onNext. This path is left for throwables the callable does
                            // not catch.
                            @Override
                            public void onError(Throwable e) {
                                //GUI thread here
                                dlg.dismiss();
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }

                            @Override
                            public void onComplete() {
                                //GUI thread here
                            }
                        });
                    }
                    catch(Exception e){
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });


                // Tapping the field opens the full on-screen keyboard. Only a status of "0" writes
                // the typed value back into the field; any other status shows the returned
                // message.
                txtCellphone.setOnClickListener( view -> {
                    try {
                        Utils.OpenFullKeyboard(curActivity, txtCellphone, true, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> response) {
                                String responseStatus = Utils.Number_Map_String(response, 0);
                                String responseMessage = Utils.Number_Map_String(response, 1);
                                String responseValue = Utils.Number_Map_String(response, 2);
                                if(responseStatus.equalsIgnoreCase("0")){
                                    txtCellphone.setText(responseValue);
                                }
                                else{
                                    curActivity.dlg.ErrorDialog(responseMessage);
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });
                    }
                    catch(Exception e){
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                // Same keyboard flow as the cellphone field, writing into the email field.
                txtEmail.setOnClickListener( view -> {
                    try {
                        Utils.OpenFullKeyboard(curActivity, txtEmail, true, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> response) {
                                String responseStatus = Utils.Number_Map_String(response, 0);
                                String responseMessage = Utils.Number_Map_String(response, 1);
                                String responseValue = Utils.Number_Map_String(response, 2);
                                if(responseStatus.equalsIgnoreCase("0")){
                                    txtEmail.setText(responseValue);
                                }
                                else{
                                    curActivity.dlg.ErrorDialog(responseMessage);
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });
                    }
                    catch(Exception e){
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                mTitle.setText(Utils.fromHtml("New VIP Member Link"));
                // The dialog is only shown after every listener is attached, so no tap can reach
                // an unset handler.
                dlg.show();
            }
            catch(Exception e){
                // Hides any status view that may be showing before the error is reported.
                curActivity.dlg.StatusView(false, "");
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        }
        catch(Exception e){
            e.fillInStackTrace();
        }
    }

    /**
     * Signs out, then always sends the user to LoaderActivity. The redirect happens whether
     * sign-out succeeds or fails, so the user never stays on this screen.
     */
    private void signOutAndRedirect(){
        //LogOut
        GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
            @Override
            public void onActionComplete(SparseArray<String> response) {
                // Here dlg is the inherited field, since no local dialog hides it in this method.
                dlg.StatusFullView(false, "");

                // Redirect to the loader
                Intent intent = new Intent(curActivity, LoaderActivity.class);
                // The current module and app id are passed on to the loader as extras.
                intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                intent.putExtra("APPID", GENESIS.CURRENT_APPID);
                startActivity(intent);
                // Finishing removes this activity from the back stack, so Back does not return to
                // the signed-out screen.
                curActivity.finish();
            }

            @Override
            public void onActionError(Throwable e) {
                dlg.StatusFullView(false, "");

                // Redirect to the loader even though sign-out failed
                Intent intent = new Intent(curActivity, LoaderActivity.class);
                intent.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                intent.putExtra("APPID", GENESIS.CURRENT_APPID);
                startActivity(intent);
                curActivity.finish();
            }
        });
    }
}
