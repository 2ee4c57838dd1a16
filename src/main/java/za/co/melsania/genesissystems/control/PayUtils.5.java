package za.co.melsania.genesissystems.control;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

import pl.droidsonroids.gif.GifImageView;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.SSE_CALLBACK;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

public class PayUtils {

    public JsonObject S2S_CardDevice_Genesis(SysCardDevice CardDevice, String SHOPCODE, String DOCNO, String REFERENCE, double AMOUNT) {
        try {
            if (SHOPCODE.isEmpty()) {
                return ObjectJsonUtils.JsonResponseJson("NULL", "The shop code is missing");
            }

            if (DOCNO.isEmpty()) {
                return ObjectJsonUtils.JsonResponseJson("NULL", "The document number is missing");
            }

            String QUEUE = Utils.Number_Map_String(GENESIS.SYS_Param, 209);
            String CARD_PRINT_SLIP = Utils.Number_Map_String(GENESIS.SYS_Param, 724);
            String SHOW_TIPS = Utils.Number_Map_String(GENESIS.SYS_Param, 727);

            int TIMEOUT = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 725));
            int DEVICE_TIMEOUT = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 726));

            if (TIMEOUT < 30) {
                TIMEOUT = 30;
            }

            if (DEVICE_TIMEOUT < 30) {
                DEVICE_TIMEOUT = 30;
            }

            Log.e("TIMEOUT", TIMEOUT + " Sec");

            var AMOUNT_CENTS = String.valueOf(Math.round(AMOUNT * 100));
            var TERMINALID = CardDevice.DEVICEID;

            var URL = GENESIS.connection.ServerURL + "V2/Local-TERMINAL-PUT/REQUEST_CARD_PAYMENT";
            ListMultimap<String, String> params = ArrayListMultimap.create();
            params.put("shopcode", SHOPCODE);
            params.put("reference", REFERENCE);
            params.put("docno", DOCNO);
            params.put("terminalid", TERMINALID);
            params.put("platform", "S2S");
            params.put("amount_cents", AMOUNT_CENTS);
            params.put("queue", QUEUE);
            params.put("card_print_slip", CARD_PRINT_SLIP);
            params.put("show_tips", SHOW_TIPS);
            params.put("timeout", String.valueOf(TIMEOUT));
            params.put("device_timeout", String.valueOf(DEVICE_TIMEOUT));
            return HttpRequestJsonObject_Notime(URL, GENESIS.connection.AddGlobalParams(params, false), "");
        } catch (Exception e) {
            return ObjectJsonUtils.JsonResponseJson("X", "[ERROR]" + e.getMessage());
        }
    }

    public SparseArray<String> S2S_CloseOrder(hubDB myDB, String DOCNO) {
        SparseArray<String> result = new SparseArray<>();
        try {
            result.put(0,"0");
            result.put(1,"[ERROR]");
        } catch (Exception e) {
            result.put(0, "NULL");
            result.put(1, "[ERROR]" + e.getMessage());
        }
        return result;
    }

    public void S2S_CloseOrder_Thread(MyAppActivity curActivity, hubDB myDB, String DOCNO) {
        Observable<SparseArray<String>> resultObservable = Observable.fromCallable(() -> {
            SparseArray<String> RESULT = new SparseArray<String>();
            try {
                return S2S_CloseOrder(myDB, DOCNO);
            } catch (Exception e) {
                e.fillInStackTrace();
                RESULT.put(0, "E-0006");
                RESULT.put(1, e.getMessage());
                RESULT.put(2, "");
                return RESULT;
            }
        });
        Observer<SparseArray<String>> resultObserver = new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SparseArray<String> SWITCH) {
                try {
                    String CODE = Utils.Number_Map_String(SWITCH, 0);
                    String MESSAGE = Utils.Number_Map_String(SWITCH, 1);
                    if (!CODE.isEmpty()) {
                        if (!CODE.equalsIgnoreCase("0")) {
                            Toast.makeText(curActivity, "Payment error: " + MESSAGE, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(curActivity, "Payment error: " + MESSAGE, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(curActivity, "Payment error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(curActivity, "Payment error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {

            }
        };
        resultObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultObserver);
    }

    public void S2S_REGISTER_QR(MyAppActivity curActivity, boolean ALLOWPRINT, String TOKEN, String URL, String EXPIRY_TIME, SSE_CALLBACK resultListener) {
        int QR_WIDTH = 300;
        int QR_HEIGHT = 300;

        Bitmap bitmap_QR = null;
        try {
            bitmap_QR = Utils.GenerateQRCode(URL, QR_WIDTH, QR_HEIGHT);
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        try {
            Instant parsedInstant = null;
            String EXPTIME = EXPIRY_TIME;
            try {
                parsedInstant = Instant.parse(EXPIRY_TIME);
                String desiredFormat = "yyyy/MM/dd HH:mm:ss";
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern(desiredFormat).withZone(ZoneId.systemDefault());
                EXPTIME=formatter.format(parsedInstant);
            } catch (Exception e) {
                e.fillInStackTrace();
            }

            int PIX_WIDTH = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 912));
            int PIX_HEIGHT = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 913));

            if (PIX_HEIGHT < 40) {
                PIX_HEIGHT = 40;
            }
            try {

                if (PIX_WIDTH < 40) {
                    PIX_WIDTH = 40;
                }
                int W = PIX_WIDTH;
                int H = PIX_HEIGHT;
                Bitmap resized_qr = Utils.resizeBitmap(bitmap_QR, W, H, true);
                curActivity.lcd.SetLCDImage(resized_qr);
            } catch (Exception e) {
                e.fillInStackTrace();
            }

            GenesisDialog SSE_WINDOW = new GenesisDialog(curActivity, Gravity.CENTER);
            SSE_WINDOW.setContentView(R.layout.dialog_s2s_reg);

            TextView dlg_title = (TextView) SSE_WINDOW.findViewById(R.id.title);
            TextView dlg_message = (TextView) SSE_WINDOW.findViewById(R.id.message);

            ImageButton dlg_btn_close = (ImageButton) SSE_WINDOW.findViewById(R.id.btnClose);
            Button dlg_btn_print = (Button) SSE_WINDOW.findViewById(R.id.btnPrint);
            Button dlg_btn_retrasmit = (Button) SSE_WINDOW.findViewById(R.id.btnRetransmit);
            Button dlg_btn_open = (Button) SSE_WINDOW.findViewById(R.id.btnOpen);

            if (URL.isEmpty()) {
                dlg_btn_open.setVisibility(View.GONE);
            } else {
                dlg_btn_open.setVisibility(View.VISIBLE);
            }

            if (ALLOWPRINT) {
                dlg_btn_print.setVisibility(View.VISIBLE);
            } else {
                dlg_btn_print.setVisibility(View.GONE);
            }

            dlg_btn_retrasmit.setOnClickListener(sSE_WINDOW -> {
                SSE_WINDOW.dismiss();
                resultListener.onRetransmit();
            });

            dlg_btn_open.setOnClickListener(sSE_WINDOW -> {
                SSE_WINDOW.dismiss();
                resultListener.onBypass(URL);
            });

            dlg_btn_close.setOnClickListener(sSE_WINDOW -> SSE_WINDOW.dismiss());

            ImageView SSE_IMAGE = (ImageView) SSE_WINDOW.findViewById(R.id.dvIMG);

            try {
                SSE_IMAGE.setImageBitmap(bitmap_QR);
            } catch (Exception e) {
                SSE_IMAGE.setImageDrawable(Utils.getDrawable(curActivity, R.drawable.s2s_logo));
                e.fillInStackTrace();
            }
            SSE_IMAGE.setVisibility(View.VISIBLE);

            SSE_IMAGE.setOnClickListener(sSE_IMAGE -> resultListener.onLCDRefreshURL(URL));

            var HTML = "<h2>Scan QR And Complete Consent Form.</h2> <br><br>Token: <b>" + TOKEN + "</b><br>Expiry Time: <b>" + EXPTIME + "</b>";
            dlg_message.setText(Utils.fromHtml(HTML));
            dlg_message.setVisibility(View.VISIBLE);
            dlg_title.setText(Utils.fromHtml("<b>Point Of Sale Consent</b>"));

            SSE_WINDOW.setOnDismissListener(dialog -> {
                try {
                    resultListener.onUpdateDisplay("");
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            dlg_btn_print.setOnClickListener(view -> resultListener.onPrint());

            SSE_WINDOW.show();
        } catch (Exception e) {
            resultListener.onThrowable(e);
        }
    }

    public void S2S_SSE_WAIT_QR(MyAppActivity curActivity, hubDB myDB, SysTender CURTENDER, String SHOPCODE, String DOCNO, double AMOUNT, String QR_CONTENT, SSE_CALLBACK result_callback) {
        try {
            int QR_WIDTH = 300;
            int QR_HEIGHT = 300;

            Bitmap bitmap_QR = null;
            try {
                bitmap_QR = Utils.GenerateQRCode(QR_CONTENT, QR_WIDTH, QR_HEIGHT);
            } catch (Exception e) {
                e.fillInStackTrace();
            }

            int PIX_WIDTH = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 912));
            int PIX_HEIGHT = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 913));

            if (PIX_HEIGHT < 40) {
                PIX_HEIGHT = 40;
            }
            try {
                if (PIX_WIDTH < 40) {
                    PIX_WIDTH = 40;
                }
                int W = PIX_WIDTH;
                int H = PIX_HEIGHT;
                Bitmap resized_qr = Utils.resizeBitmap(bitmap_QR, W, H, true);
                curActivity.lcd.SetLCDImage(resized_qr);
            } catch (Exception e) {
                e.fillInStackTrace();
            }

            int Timeout = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 725));

            if (Timeout < 70) {
                Timeout = 300;
            }

            curActivity.SSE_TIMEOUT = Timeout * 1000L;

            var URL = GENESIS.connection.ServerURL + "V2/SSE-SHOP2SHOP?shopcode=" + SHOPCODE + "&reference=" + DOCNO;
            var SSE = EventSources.createFactory((Call.Factory) Utils.getUnsafeOkHttpClient(0));
            EventSourceListener SSE_LISTENER = new EventSourceListener() {
                @Override
                public void onOpen(EventSource eventSource, Response response) {
                    Log.d("S2S", "SSE connection opened");
                    curActivity.SSE_startCloseTimer();
                }

                @Override
                public void onEvent(EventSource eventSource, String id, String type, String data) {
                    try {
                        Log.d("GENESIS-SYSTEMS", "[S2S] " + data);
                        curActivity.SSE_COUNT = curActivity.SSE_COUNT - 1000L;
                        if (curActivity.SSE_COUNT > 0) {
                            long REMAINING_SEC = curActivity.SSE_COUNT / 1000;
                            result_callback.onUpdateDisplay("<strong>" + REMAINING_SEC + "</strong> Seconds Remaining...");
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                    try {
                        JsonObject JSONObj_RESPONSE=JsonParser.parseString(data).getAsJsonObject();
                        String CODE = ObjectJsonUtils.JSON_String(JSONObj_RESPONSE, "CODE");
                        String MESSAGE = ObjectJsonUtils.JSON_String(JSONObj_RESPONSE, "MESSAGE");

                        if (CODE.equalsIgnoreCase("0")) {
                            JsonArray JSON_RESULT = JSONObj_RESPONSE.getAsJsonArray("RESULT");
                            if (!JSON_RESULT.isEmpty()) {
                                for (int i = 0; i < JSON_RESULT.size(); i++) {
                                    JsonObject JSON = JSON_RESULT.get(i).getAsJsonObject();
                                    result_callback.onComplete(JSON.toString());
                                }
                            }
                        } else {
                            result_callback.onError(CODE, MESSAGE);
                            final Handler mainHandler = new Handler(Looper.getMainLooper());
                            Runnable finalAction = () -> {
                                S2S_CloseOrder_Thread(curActivity, myDB, DOCNO);
                                Log.e("S2S", "ERROR_MESSAGE: " + MESSAGE);
                            };
                            mainHandler.post(finalAction);
                            curActivity.SSE_cancelCloseTimer();
                            if (curActivity.SSE_WINDOW != null) {
                                curActivity.SSE_WINDOW.dismiss();
                            }
                        }
                    } catch (Exception Ex) {
                        result_callback.onError("C-102", Ex.getMessage());
                        final Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable finalAction = () -> {
                            S2S_CloseOrder_Thread(curActivity, myDB, DOCNO);
                            Log.e("S2S", "ERROR_MESSAGE: " + Ex.getMessage());
                        };
                        mainHandler.post(finalAction);
                        curActivity.SSE_cancelCloseTimer();
                        if (curActivity.SSE_WINDOW != null) {
                            curActivity.SSE_WINDOW.dismiss();
                        }
                    }
                }

                @Override
                public void onClosed(EventSource eventSource) {
                    Log.d("S2S", "SSE connection close");
                    result_callback.onUpdateDisplay("...");
                }

                @Override
                public void onFailure(EventSource eventSource, Throwable t, Response response) {
                    // A failed HTTP response arrives without a throwable
                    String ERROR = t != null ? t.getMessage() : (response != null ? response.message() : "");
                    Log.d("S2S", "err:" + ERROR);
                    result_callback.onError("C-101", ERROR);
                    S2S_CloseOrder_Thread(curActivity, myDB, DOCNO);
                    curActivity.SSE_cancelCloseTimer();
                    if (curActivity.SSE_WINDOW != null) {
                        curActivity.SSE_WINDOW.dismiss();
                    }
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable finalAction = () -> {
                        curActivity.dlg.ErrorDialog(ERROR);
                    };
                    mainHandler.post(finalAction);
                }
            };

            Request REQ_SSE = new Request.Builder().url(URL).build();
            curActivity.SSE_ES = SSE.newEventSource(REQ_SSE, SSE_LISTENER);

            curActivity.SSE_WINDOW = new GenesisDialog((MyAppActivity) curActivity, Gravity.CENTER);
            curActivity.SSE_WINDOW.setContentView(R.layout.dialog_sse_check);

            TextView dlg_title = (TextView) curActivity.SSE_WINDOW.findViewById(R.id.title);
            TextView dlg_message = (TextView) curActivity.SSE_WINDOW.findViewById(R.id.message);

            ImageButton dlg_btn_close = (ImageButton) curActivity.SSE_WINDOW.findViewById(R.id.btnClose);
            Button dlg_btn_print = (Button) curActivity.SSE_WINDOW.findViewById(R.id.btnPrint);
            Button dlg_btn_retrasmit = (Button) curActivity.SSE_WINDOW.findViewById(R.id.btnRetransmit);

            dlg_btn_retrasmit.setOnClickListener(view -> {
                curActivity.SSE_WINDOW.dismiss();
                result_callback.onRetransmit();
            });

            dlg_btn_close.setOnClickListener(view -> {
                curActivity.SSE_WINDOW.dismiss();
            });

            ImageView SSE_IMAGE = (ImageView) curActivity.SSE_WINDOW.findViewById(R.id.dvIMG);
            GifImageView imgGif = (GifImageView) curActivity.SSE_WINDOW.findViewById(R.id.imgGif);
            ProgressBar pl = (ProgressBar) curActivity.SSE_WINDOW.findViewById(R.id.progressBar);

            try {
                SSE_IMAGE.setImageBitmap(bitmap_QR);
            } catch (Exception e) {
                SSE_IMAGE.setImageDrawable(Utils.getDrawable(curActivity, R.drawable.s2s_logo));
                e.fillInStackTrace();
            }

            SSE_IMAGE.setVisibility(View.VISIBLE);
            imgGif.setVisibility(View.GONE);

            SSE_IMAGE.setOnClickListener(view -> {
                result_callback.onLCDRefreshURL(QR_CONTENT);
            });

            pl.setVisibility(View.GONE);

            curActivity.SSE_WINDOW_Message_timer = (TextView) curActivity.SSE_WINDOW.findViewById(R.id.message_timer);
            curActivity.SSE_WINDOW_Message_timer.setVisibility(View.VISIBLE);

            var HTML = "<h2>Scan QR And Pay <b>" + Utils.format2Decimal(Utils.sg_RoundTo(AMOUNT, 2)) + "</b></h2><<br>Ref: <b>" + DOCNO + "</b><br>QR CODE: <b>" + QR_CONTENT + "</b>";
            dlg_message.setText(Utils.fromHtml(HTML));
            dlg_message.setVisibility(View.VISIBLE);
            if (CURTENDER != null) {
                dlg_title.setText(Utils.fromHtml("<b>" + CURTENDER.TENDERDESC + "</b>"));
            } else {
                dlg_title.setText(Utils.fromHtml("<b>Shop2Shop</b>"));
            }

            curActivity.SSE_WINDOW.setOnDismissListener(dialog -> {
                try {
                    result_callback.onUpdateDisplay("");
                    if (curActivity.SSE_ES != null) {
                        curActivity.SSE_ES.cancel();
                    }
                    curActivity.SSE_cancelCloseTimer();
                    curActivity.SSE_HANDLER.removeCallbacksAndMessages(null);
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            dlg_btn_print.setOnClickListener(view -> result_callback.onPrint());

            curActivity.SSE_WINDOW.show();
        } catch (Exception e) {
            result_callback.onThrowable(e);
        }
    }
}
