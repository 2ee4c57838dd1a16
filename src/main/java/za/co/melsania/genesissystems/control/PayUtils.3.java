package za.co.melsania.genesissystems.control;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifImageView;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.SSE_CALLBACK;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * Shows the PayCloud payment wait dialog and follows the payment over a server-sent event stream.
 * Every result reaches the caller through SSE_CALLBACK, and the dialog and stream state live in
 * fields on the activity.
 */
public class PayUtils {
    /**
     * QR variant: shows a QR code on the customer LCD and in the dialog, and closes the order
     * against TERMINAL when an error ends the wait.
     */
    public void PayCloud_SSE_WAIT_QR(MyAppActivity context, hubDB myDB,
                                     SysTender tender,
                                     String mrc,
                                     String store,
                                     String DOCNO,
                                     String TRANSNO,
                                     String TERMINAL,
                                     double AMOUNT,
                                     String QR_TAG,
                                     String QR_DATA,
                                     SSE_CALLBACK callback) {
        try {
            Bitmap Q_BIT = null;
            // A failed decode or a failed QR generation is ignored, so Q_BIT can stay null and the
            // dialog still opens.
            try {
                // Prefer the supplied base64 image, otherwise generate the QR from the tag
                if (!QR_DATA.isEmpty()) Q_BIT = Utils.base64ToBitmap(QR_DATA);
                if (Q_BIT == null) Q_BIT = Utils.GenerateQRCode(QR_TAG, 300, 300);
            } catch (Exception ignored) {
                ignored.fillInStackTrace();
            }

            // Settings 912 and 913 give the LCD image size. Unset or smaller values are raised to
            // 40 px, so 0 becomes 40.
            int I_WIDTH = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 912));
            int I_HEIGHT = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 913));
            if (I_HEIGHT < 40) I_HEIGHT = 40;
            if (I_WIDTH < 40) I_WIDTH = 40;

            try {
                // An LCD failure must not stop the payment flow, so it is swallowed here.
                context.lcd.SetLCDImage(Utils.resizeBitmap(Q_BIT, I_WIDTH, I_HEIGHT, true));
            } catch (Exception e) {e.fillInStackTrace();}
            int gTimeOut = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 713));
            // Timeout setting 713 is in seconds, and any value below 70, including unset, falls
            // back to 300. For example, 120 gives SSE_TIMEOUT = 120000 ms and 50 gives 300000 ms.
            int umrWinTMeout = gTimeOut >= 70 ? gTimeOut : 300;
            context.SSE_TIMEOUT = umrWinTMeout * 1000L;
            String hURL = GENESIS.connection.ServerURL + "V2/SSE-PAYCLOUD?merchant_no=" + mrc + "&store_no=" + store + "&reference=" + DOCNO;
            // A read timeout of 0 turns the OkHttp read timeout off, so quiet gaps between events
            // do not drop the stream. The wait is bounded by the close timer instead.
            OkHttpClient sseClient = new OkHttpClient.Builder()
                    .readTimeout(0, TimeUnit.MILLISECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(hURL)
                    .build();

            EventSourceListener mUmrEventSourceListener = new EventSourceListener() {
                @Override
                public void onOpen(EventSource eventSource, Response response) {
                    Log.d("PAYCLOUD", "SSE connection opened");
                    // The close timer starts only once the connection is open, so time spent
                    // connecting is not counted.
                    context.SSE_startCloseTimer();
                }

                @Override
                public void onEvent(EventSource eventSource, String id, String type, String data) {
                    try {
                        Log.d("GENESIS-SYSTEMS", "[PAYCLOUD] " + data);
                        //CHECK TIMEOUT
                        context.SSE_COUNT -= 1000L;
                        if (context.SSE_COUNT > 0) {
                            long ss = context.SSE_COUNT / 1000L;
                            callback.onUpdateDisplay("<strong>" + ss + "</strong> Seconds Remaining...");
                        }
                    }  catch (Exception e) {
                        e.fillInStackTrace();
                    }

                    try {
                        JsonObject jsonResponse = JsonParser.parseString(data).getAsJsonObject();
                        String MESSAGE_CODE = ObjectJsonUtils.JSON_String(jsonResponse,"CODE");
                        String MESSAGE = ObjectJsonUtils.JSON_String(jsonResponse,"MESSAGE");
                        // Any CODE other than "0" ends the wait. The caller is told first, the
                        // order is closed on the main thread, and then the timer stops and the
                        // dialog is dismissed.
                        if(!MESSAGE_CODE.equalsIgnoreCase("0")) {
                            callback.onError(MESSAGE_CODE, MESSAGE);
                            new Handler(Looper.getMainLooper()).post(() -> {
                                PayCloud_CloseOrder_Thread(context, myDB, TERMINAL, DOCNO);
                                Log.e("PAYCLOUD", "ERROR_MESSAGE: " + MESSAGE);
                            });
                            context.SSE_cancelCloseTimer();
                            // Events can arrive before SSE_WINDOW is assigned below, because the
                            // stream is started first, so the null check is needed.
                            if (context.SSE_WINDOW != null) context.SSE_WINDOW.dismiss();
                            return;
                        }

                        JsonArray RESULT = jsonResponse.getAsJsonArray("RESULT");
                        // An empty RESULT carries no status, so the stream keeps waiting.
                        if (RESULT.isEmpty()) return;
                        // Every entry is dispatched in order, so one event can fire several
                        // callbacks.
                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonResponse = RESULT.get(i).getAsJsonObject();
                            String STATUS = ObjectJsonUtils.JSON_String(jsonResponse, "STATUS");
                            // STATUS "2" means complete, "1" closed and "3" cancel. Any other
                            // value, including an empty one, counts as still processing.
                            if (STATUS.equalsIgnoreCase("2")) callback.onComplete(jsonResponse.toString());
                            else if (STATUS.equalsIgnoreCase("1")) callback.onClosed(jsonResponse.toString());
                            else {
                                if (STATUS.equalsIgnoreCase("3")) callback.onCancel(jsonResponse.toString());
                                else callback.onProcessing(jsonResponse.toString());
                            }
                        }

                    } catch (Exception e) {
                        // Non-JSON data or a missing RESULT array ends here and is handled like a
                        // server error, with code C-102.
                        callback.onError("C-102", e.getMessage());
                        new Handler(Looper.getMainLooper()).post(() -> {
                            PayCloud_CloseOrder_Thread(context, myDB, TERMINAL, DOCNO);
                            Log.e("PAYCLOUD", "ERROR_MESSAGE: " + e.getMessage());
                        });
                        context.SSE_cancelCloseTimer();
                        if (context.SSE_WINDOW != null) context.SSE_WINDOW.dismiss();
                    }
                }

                @Override
                public void onClosed(EventSource eventSource) {
                    Log.d("PAYCLOUD", "SSE connection close");
                }

                @Override
                public void onFailure(EventSource eventSource, Throwable t, Response response) {
                    Log.d("PAYCLOUD", "err:" + t.getMessage());
                    // A transport failure is reported as C-101 and also shown in an error dialog.
                    callback.onError("C-101", t.getMessage());
                    PayCloud_CloseOrder_Thread(context, myDB, TERMINAL, DOCNO);
                    context.SSE_cancelCloseTimer();
                    if (context.SSE_WINDOW != null) context.SSE_WINDOW.dismiss();
                    context.dlg.ErrorDialog(t.getMessage());
                }
            };

            EventSource.Factory factory = EventSources.createFactory(sseClient);
            // The stream starts connecting as soon as it is created, before the dialog exists.
            context.SSE_ES = factory.newEventSource(request, mUmrEventSourceListener);

            context.SSE_WINDOW = new GenesisDialog(context, Gravity.CENTER);
            context.SSE_WINDOW.setContentView(R.layout.dialog_sse_check);
            TextView message_title = context.SSE_WINDOW.findViewById(R.id.title);
            TextView message_body = context.SSE_WINDOW.findViewById(R.id.message);
            ImageButton btnClose = context.SSE_WINDOW.findViewById(R.id.btnClose);
            Button btnPrint = context.SSE_WINDOW.findViewById(R.id.btnPrint);
            Button btnRetry = context.SSE_WINDOW.findViewById(R.id.btnRetransmit);
            // The dismiss runs before onRetransmit, so the dismiss listener cancels the old stream
            // before a new attempt can start one.
            btnRetry.setOnClickListener(view -> {
                context.SSE_WINDOW.dismiss();
                callback.onRetransmit();
            });
            btnClose.setOnClickListener(view -> context.SSE_WINDOW.dismiss());
            ImageView View_Image = context.SSE_WINDOW.findViewById(R.id.dvIMG);
            GifImageView View_Gif = context.SSE_WINDOW.findViewById(R.id.imgGif);
            ProgressBar progressBar = context.SSE_WINDOW.findViewById(R.id.progressBar);
            try {
                View_Image.setImageBitmap(Q_BIT);
            } catch (Exception e) {
                View_Image.setImageDrawable(Utils.getDrawable(context, R.drawable.addpay_logo));
                e.fillInStackTrace();
            }
            View_Image.setVisibility(View.VISIBLE);
            View_Gif.setVisibility(View.GONE);
            // Tapping the QR asks the caller to refresh the LCD with the same tag.
            View_Image.setOnClickListener(view -> callback.onLCDRefreshURL(QR_TAG));
            progressBar.setVisibility(View.GONE);
            context.SSE_WINDOW_Message_timer = context.SSE_WINDOW.findViewById(R.id.message_timer);
            context.SSE_WINDOW_Message_timer.setVisibility(View.VISIBLE);
            // The amount is rounded to two decimals before it is formatted for display.
            message_body.setText(Utils.fromHtml("<h2>Scan QR And Pay <b>" + Utils.format2Decimal(Utils.sg_RoundTo(AMOUNT, 2)) + "</b></h2><<br>Terminal: <b>" + TERMINAL + "</b><br>Trans No: <b>" + TRANSNO + "</b><br>Ref: <b>" + DOCNO + "</b><br>QR CODE: <b>" + QR_TAG + "</b>"));
            message_body.setVisibility(View.VISIBLE);
            // With no tender the title falls back to "AddPay".
            if (tender != null)
                message_title.setText(Utils.fromHtml("<b>" + tender.TENDERDESC + "</b>"));
            else message_title.setText(Utils.fromHtml("<b>AddPay</b>"));
            // Dismissal is the single cleanup path. The close button, retry, and the error paths
            // all dismiss, and that cancels the stream, the close timer and any pending
            // SSE_HANDLER messages. Each step is in the try so one failure does not end cleanup.
            context.SSE_WINDOW.setOnDismissListener(dialogInterface -> {
                try {
                    callback.onUpdateDisplay("");
                    if (context.SSE_ES != null) context.SSE_ES.cancel();
                    context.SSE_cancelCloseTimer();
                    context.SSE_HANDLER.removeCallbacksAndMessages(null);
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            btnPrint.setOnClickListener(view -> callback.onPrint());
            context.SSE_WINDOW.show();
        } catch (Exception e) {
            callback.onThrowable(e);
        }
    }
    /**
     * Card device variant: the same stream and status handling as the QR wait, but DEVICE.DEVICEID
     * is used as the terminal, both for closing the order and on screen. No LCD image is shown.
     */
    public void PayCloud_SSE_WAIT(MyAppActivity context, hubDB myDB,
                                  SysCardDevice DEVICE,
                                  SysTender tender,
                                  String mrc,
                                  String store,
                                  String DOCNO,
                                  String TRANSNO,
                                  double AMOUNT,
                                  SSE_CALLBACK callback) {

        try {
            int gTimeOut = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 713));
            int umrWinTMeout = gTimeOut >= 70 ? gTimeOut : 300;
            context.SSE_TIMEOUT = umrWinTMeout * 1000L;

            String hURL = GENESIS.connection.ServerURL + "V2/SSE-PAYCLOUD?merchant_no=" + mrc + "&store_no=" + store + "&reference=" + DOCNO;
            OkHttpClient sseClient = new OkHttpClient.Builder()
                    .readTimeout(0, TimeUnit.MILLISECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(hURL)
                    .build();

            EventSourceListener mUmrEventSourceListener = new EventSourceListener() {
                @Override
                public void onOpen(EventSource eventSource, Response response) {
                    Log.d("PAYCLOUD", "SSE connection opened");
                    context.SSE_startCloseTimer();
                }

                @Override
                public void onEvent(EventSource eventSource, String id, String type, String data) {
                    try {
                        Log.d("GENESIS-SYSTEMS", "[PAYCLOUD] " + data);
                        //CHECK TIMEOUT
                        context.SSE_COUNT -= 1000L;
                        if (context.SSE_COUNT > 0) {
                            long ss = context.SSE_COUNT / 1000L;
                            callback.onUpdateDisplay("<strong>" + ss + "</strong> Seconds Remaining...");
                        }
                    }  catch (Exception e) {
                        e.fillInStackTrace();
                    }

                    try {
                        JsonObject jsonResponse = JsonParser.parseString(data).getAsJsonObject();
                        String MESSAGE_CODE = ObjectJsonUtils.JSON_String(jsonResponse,"CODE");
                        String MESSAGE = ObjectJsonUtils.JSON_String(jsonResponse,"MESSAGE");
                        if(!MESSAGE_CODE.equalsIgnoreCase("0")) {
                            callback.onError(MESSAGE_CODE, MESSAGE);

                            new Handler(Looper.getMainLooper()).post(() -> {
                                PayCloud_CloseOrder_Thread(context, myDB, DEVICE.DEVICEID, DOCNO);
                                Log.e("PAYCLOUD", "ERROR_MESSAGE: " + MESSAGE);
                            });
                            context.SSE_cancelCloseTimer();
                            if (context.SSE_WINDOW != null) context.SSE_WINDOW.dismiss();
                            return;
                        }

                        JsonArray RESULT = jsonResponse.getAsJsonArray("RESULT");
                        if (RESULT.isEmpty()) return;
                        for (int i = 0; i < RESULT.size(); i++) {
                            jsonResponse = RESULT.get(i).getAsJsonObject();
                            String STATUS = ObjectJsonUtils.JSON_String(jsonResponse, "STATUS");
                            if (STATUS.equalsIgnoreCase("2")) callback.onComplete(jsonResponse.toString());
                            else if (STATUS.equalsIgnoreCase("1")) callback.onClosed(jsonResponse.toString());
                            else {
                                if (STATUS.equalsIgnoreCase("3")) callback.onCancel(jsonResponse.toString());
                                else callback.onProcessing(jsonResponse.toString());
                            }
                        }

                    } catch (Exception e) {
                        callback.onError("C-102", e.getMessage());
                        new Handler(Looper.getMainLooper()).post(() -> {
                            PayCloud_CloseOrder_Thread(context, myDB, DEVICE.DEVICEID, DOCNO);
                            Log.e("PAYCLOUD", "ERROR_MESSAGE: " + e.getMessage());
                        });
                        context.SSE_cancelCloseTimer();
                        if (context.SSE_WINDOW != null) context.SSE_WINDOW.dismiss();
                    }
                }

                @Override
                public void onClosed(EventSource eventSource) {
                    Log.d("PAYCLOUD", "SSE connection close");

                }

                @Override
                public void onFailure(EventSource eventSource, Throwable t, Response response) {
                    Log.d("PAYCLOUD", "err:" + t.getMessage());
                    callback.onError("C-101", t.getMessage());

                    PayCloud_CloseOrder_Thread(context, myDB, DEVICE.DEVICEID, DOCNO);
                    context.SSE_cancelCloseTimer();
                    if (context.SSE_WINDOW != null) context.SSE_WINDOW.dismiss();
                    context.dlg.ErrorDialog(t.getMessage());
                }
            };

            EventSource.Factory factory = EventSources.createFactory(sseClient);
            context.SSE_ES = factory.newEventSource(request, mUmrEventSourceListener);

            context.SSE_WINDOW = new GenesisDialog(context, Gravity.CENTER);
            context.SSE_WINDOW.setContentView(R.layout.dialog_sse_check);
            TextView message_title = context.SSE_WINDOW.findViewById(R.id.title);
            TextView message_body = context.SSE_WINDOW.findViewById(R.id.message);
            ImageButton btnClose = context.SSE_WINDOW.findViewById(R.id.btnClose);
            Button btnPrint = context.SSE_WINDOW.findViewById(R.id.btnPrint);
            Button btnRetry = context.SSE_WINDOW.findViewById(R.id.btnRetransmit);
            ImageView View_Image = context.SSE_WINDOW.findViewById(R.id.dvIMG);
            // The card flow has no QR, so the dialog always shows the logo.
            View_Image.setImageDrawable(Utils.getDrawable(context, R.drawable.addpay_logo));

            btnRetry.setOnClickListener(view -> {
                context.SSE_WINDOW.dismiss();
                callback.onRetransmit();
            });
            btnClose.setOnClickListener(view -> context.SSE_WINDOW.dismiss());
            context.SSE_WINDOW_Message_timer = context.SSE_WINDOW.findViewById(R.id.message_timer);
            context.SSE_WINDOW_Message_timer.setVisibility(View.VISIBLE);
            message_body.setText(Utils.fromHtml("<strong>Please Tap/Swipe/Insert Card</strong><br/><h2>" + Utils.format2Decimal(Utils.sg_RoundTo(AMOUNT, 2)) + "</h2><br>Terminal: <b>" + DEVICE.DEVICEID + "</b><br>Trans No: <b>" + TRANSNO + "</b><br>Ref: <b>" + DOCNO + "</b>"));
            message_body.setVisibility(View.VISIBLE);
            // Printing is hidden in the card flow, though its listener is still attached below.
            btnPrint.setVisibility(View.GONE);
            if (tender != null)
                message_title.setText(Utils.fromHtml("<b>" + tender.TENDERDESC + "</b>"));
            else message_title.setText(Utils.fromHtml("<b>AddPay</b>"));
            context.SSE_WINDOW.setOnDismissListener(dialogInterface -> {
                try {
                    callback.onUpdateDisplay("");
                    if (context.SSE_ES != null) context.SSE_ES.cancel();
                    context.SSE_cancelCloseTimer();
                    context.SSE_HANDLER.removeCallbacksAndMessages(null);
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            btnPrint.setOnClickListener(view -> callback.onPrint());
            context.SSE_WINDOW.show();
        } catch (Exception e) {
            callback.onThrowable(e);
        }
    }
}
