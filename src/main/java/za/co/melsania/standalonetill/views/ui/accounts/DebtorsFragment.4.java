package za.co.melsania.standalonetill.views.ui.accounts;

import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.UnsafeOkHttpClient;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;

public class DebtorsFragment extends CoreFragment {

    private final CompositeDisposable disposables = new CompositeDisposable();

    private void WhatsAppRecord(final DEBMaster DEBMaster, final int Date_From, final int Date_To) {
        try {
            final SysBranch SysBranch = myDB.getSysBranch(
                    GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
            final GenesisDialog MessageDialog = new GenesisDialog(curActivity,
                    Gravity.CENTER);
            MessageDialog.setContentView(za.co.melsania.standalonetill.R.layout.dialog_send_message);
            TextView tv_title = MessageDialog
                    .findViewById(za.co.melsania.standalonetill.R.id.title);
            TextView tv_bus_name = MessageDialog
                    .findViewById(za.co.melsania.standalonetill.R.id.message);
            ImageButton btnClose = MessageDialog
                    .findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            btnClose.setOnClickListener(view -> {
                MessageDialog.dismiss();
            });
            final NoImeEditText txtTo = MessageDialog
                    .findViewById(za.co.melsania.standalonetill.R.id.txtTo);
            txtTo.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String key = Utils.Number_Map_String(result, 0);
                            String data = Utils.Number_Map_String(result, 1);
                            String message = Utils.Number_Map_String(result, 2);
                            if (key.equalsIgnoreCase("0")) {
                                txtTo.setText(message);
                            } else {
                                curActivity.dlg.ErrorDialog(data);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {

                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();

                }
            });
            final NoImeEditText txtMessage = MessageDialog
                    .findViewById(za.co.melsania.standalonetill.R.id.txtMessage);
            txtMessage.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String key = Utils.Number_Map_String(result, 0);
                            String data = Utils.Number_Map_String(result, 1);
                            String message = Utils.Number_Map_String(result, 2);
                            if (key.equalsIgnoreCase("0")) {
                                txtMessage.setText(message);
                            } else {
                                curActivity.dlg.ErrorDialog(data);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {

                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();

                }
            });

            final Button button = MessageDialog
                    .findViewById(za.co.melsania.standalonetill.R.id.button);
            double Available = DEBMaster.CreditLimit -
                    DEBMaster.DEFAULT_BALANCE;

            String message = "CREDIT  LIMIT: <b>" + Utils.format2Decimal(DEBMaster.CreditLimit) + "</b><br>";
            message += "BALANCE OWING: <b>" + Utils.format2Decimal(DEBMaster.DEFAULT_BALANCE) + "</b><br>";
            message += "OPEN TO BUY: <b>" + Utils.format2Decimal(Available) + "</b><br>";

            StringBuilder moreInfo = new StringBuilder();
            if (!DEBMaster.Name.isEmpty())
                moreInfo.append("Name: <b>").append(DEBMaster.Name).append("</b><br>");
            if (!DEBMaster.TradeName.isEmpty())
                moreInfo.append("Trade Name: <b>").append(DEBMaster.TradeName).append("</b><br>");
            if (!DEBMaster.Status.isEmpty()) {
                switch (DEBMaster.Status) {
                    case "O":
                        moreInfo.append("<font color='").append(Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorGreen)).append("'>Status: <b>OPEN</b></font><br>");
                        break;
                    case "H":
                        moreInfo.append("<font color='").append(Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorRed)).append("'>Status: <b>ON-HOLD</b></font><br>");
                        break;
                    case "X":
                        moreInfo.append("<font color='").append(Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorRed)).append("'>Status: <b>REMOVED</b></font><br>");
                        break;
                    default:
                        moreInfo.append("<font color='").append(Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorBlack)).append("'>Status: <b>").append(DEBMaster.Status).append("</b></font><br>");
                }
            }
            moreInfo.append("Allow Promotion: <b>").append(DEBMaster.AllowPromo.equalsIgnoreCase("Y") ? "YES" : "NO").append("</b><br>");
            moreInfo.append("Allow Debtor Deals: <b>").append(DEBMaster.DebDeal.equalsIgnoreCase("Y") ? "YES" : "NO").append("</b><br>");

            message = moreInfo + "<br/>" + message;

            tv_bus_name.setText(Utils.fromHtml(message));
            txtTo.setText(DEBMaster.CellPhone);
            txtMessage.setText("Please find attached document.");
            final GenesisDialog dialog = MessageDialog;
            button.setOnClickListener(v -> {
                final String TO = Objects.requireNonNull(txtTo.getText()).toString();
                final String MESSAGE = Objects.requireNonNull(txtMessage.getText()).toString();
                curActivity.dlg.StatusView(true, "Sending...");

                // Download the statement PDF from the server, then send it through genChat
                Observable.fromCallable(new Callable<SparseArray<String>>() {
                    @Override
                    public SparseArray<String> call() {
                        SparseArray<String> results = new SparseArray<>();
                        try {
                            if (GENESIS.CurrentProfile == null) {
                                results.put(0, "E-0006");
                                results.put(1, "Sorry, App is Not Registered!");
                                return results;
                            }

                            genChatPrepaid genChatPrepaid = GenChatUtil.getAccount();
                            if (genChatPrepaid == null || genChatPrepaid.ACCOUNT.isEmpty()) {
                                results.put(0, "E-0006");
                                results.put(1, "Sorry, genChat Account not found!");
                                return results;
                            }
                            double Remaining_Units_Balance = genChatPrepaid.BALANCE - genChatPrepaid.CHAT_RATE;
                            if (Remaining_Units_Balance < genChatPrepaid.CHAT_RATE) {
                                results.put(0, "E-0006");
                                results.put(1, "Sorry, insufficient funds to send WhatsApp!");
                                return results;
                            }
                            File genesisDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "GENESIS/PDF");

                            if (!genesisDir.exists()) {
                                genesisDir.mkdirs();

                            }
                            String URL = GENESIS.connection.ServerURL + "V2/LOCAL-DEBSTATEMENT/" + GENESIS.CURRENT_APPID + "/" + DEBMaster.Account + "/" + Date_From + "/" + Date_To + "?output=D&usercode=" + GENESIS.CURRENT_USERCODE;
                            URL += "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH;
                            File fBarcode = new File(GENESIS.PDF_DIR, "DEB_" + DEBMaster.Account + "_" + Date_From + "_" + Date_To + "_" + GENESIS.timeFileFormat.format(new Date()) + ".pdf");
                            try {
                                if (fBarcode.exists()) {
                                    boolean deleted = fBarcode.delete();
                                    if (deleted)
                                        Log.i("GENESIS-SYSTEMS", "file deleted :" + fBarcode.getPath());
                                    else
                                        Log.e("GENESIS-SYSTEMS", "file not deleted :" + fBarcode.getPath());
                                }
                            } catch (Exception e) {
                                e.fillInStackTrace();
                            }
                            URL url = new URL(URL);
                            Request.Builder request = new Request.Builder()
                                    .url(url);
                            Response response;
                            response = UnsafeOkHttpClient.getUnsafeOkHttpClient().newCall(request.build()).execute();
                            if (response.code() == HttpURLConnection.HTTP_OK) {
                                try (InputStream inputStream = response.body().byteStream()) {
                                    try (FileOutputStream outputStream = new FileOutputStream(fBarcode)) {
                                        byte[] buffer = new byte[4096];
                                        int bytesRead;

                                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                                            outputStream.write(buffer, 0, bytesRead);
                                        }
                                        if (fBarcode.exists()) {
                                            results = GenChatUtil.SendPrepaidPDF(SysBranch.BRName, TO, "Statement", MESSAGE, fBarcode);
                                        } else {
                                            results.put(0, "1");
                                            results.put(1, "Oops, Failed to generate file[Tracker]!!");
                                        }
                                    }
                                } catch (IOException ex) {
                                    results.put(0, "1");
                                    results.put(1, "Oops, Error saving file.<br/>" + response.message());
                                }
                            } else {
                                results.put(0, "1");
                                results.put(1, "Oops, Failed to generate file.<br/>" + response.message());
                            }
                            response.close();
                        } catch (Exception e) {
                            e.fillInStackTrace();
                            results.put(0, "E-0006");
                            results.put(1, UserMessage.friendly(e));
                            results.put(2, "");
                        }
                        return results;
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(SparseArray<String> results) {
                                try {
                                    curActivity.dlg.StatusView(false, "");
                                    String key = Utils.Number_Map_String(results, 0);
                                    String message = Utils.Number_Map_String(results, 1);
                                    if (key.isEmpty()) {
                                        curActivity.dlg.ErrorDialog(message);
                                        return;
                                    }
                                    if (key.equalsIgnoreCase("0")) {
                                        curActivity.dlg.SuccessDialog(message);
                                    } else {
                                        curActivity.dlg.ErrorDialog(message);
                                    }
                                } catch (Exception e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                dialog.dismiss();
            });
            tv_title.setText(Utils.fromHtml("WhatsApp <b>" + DEBMaster.Account + "</b>"));
            MessageDialog.show();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

}
