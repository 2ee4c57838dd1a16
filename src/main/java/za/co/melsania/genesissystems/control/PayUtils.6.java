package za.co.melsania.genesissystems.control;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.SSE_CALLBACK;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

public class PayUtils {

    public Call net_request;
    private String YOYO_URL;
    private String YOYO_ID;
    private String YOYO_PASSWORD;
    private String YOYO_VERSION;
    private String YOYO_STORE_ID;
    public final OkHttpClient long_client;


    public void S2S_SSE_WAIT(final MyAppActivity curActivity, hubDB myDB, SysCardDevice cdvc, SysTender tndr, String SHOPCODE, String DOCNO, double DUE_AMT, SSE_CALLBACK callback) {
        try {

            // System setting 725: timeout in seconds; values below 70 fall back to 300
            int SSE_TIMEOUT = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 725));
            if (SSE_TIMEOUT < 70) SSE_TIMEOUT = 300;
            // Converts seconds to milliseconds; the 1000L keeps the product a long. With the
            // fallback, 300 becomes 300000.
            curActivity.SSE_TIMEOUT = SSE_TIMEOUT * 1000L;


            String SSE_server_url = GENESIS.connection.ServerURL + "V2/SSE-SHOP2SHOP?shopcode=" + SHOPCODE + "&reference=" + DOCNO;
            // A read timeout of 0 disables it, so the stream stays open however long the server
            // waits between events. The wait is bounded by the activity close timer instead. This
            // local client, not the field of the same name, carries the stream.
            final OkHttpClient long_client = new OkHttpClient.Builder()
                    .readTimeout(0, TimeUnit.MILLISECONDS)
                    .build();
            final Request request;
//build request call
            request = new Request.Builder().url(SSE_server_url).build();



            EventSourceListener listener = new EventSourceListener() {
                @Override
                public void onOpen(EventSource eventSource, Response response) {
                    Log.d("S2S", "SSE connection opened");
                    curActivity.SSE_startCloseTimer();
                }

                @Override
                public void onEvent(EventSource eventSource, String id, String type, String data) {
                    // Each event counts down the remaining wait time shown to the user
                    try {

                        Log.d("GENESIS-SYSTEMS", "[S2S] " + data);

                        // Each received event, whatever its content, takes 1000 ms off SSE_COUNT.
                        // For example, 300000 becomes 299000 and "299 Seconds Remaining" is shown.
                        curActivity.SSE_COUNT -= 1000;
                        // Once the count reaches zero or below, the display is no longer updated,
                        // but the event is still parsed below.
                        if (curActivity.SSE_COUNT > 0) {
                            long remainingTime = curActivity.SSE_COUNT / 1000;
                            callback.onUpdateDisplay("<strong>" + remainingTime + "</strong> Seconds Remaining...");
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }

                    // Payload: { "CODE": ..., "MESSAGE": ..., "RESULT": [ ... ] }; CODE "0" means success
                    try {

                        JsonObject jsonData = JsonParser.parseString(data).getAsJsonObject();
                        String CODE = ObjectJsonUtils.JSON_String(jsonData, "CODE");
                        String MESSAGE = ObjectJsonUtils.JSON_String(jsonData, "MESSAGE");
                        if (CODE.equalsIgnoreCase("0")) {
                            JsonArray RESULTArray = jsonData.getAsJsonArray("RESULT");
                            // onComplete fires once per row. An empty RESULT array fires nothing
                            // and leaves the stream open.
                            if (!RESULTArray.isEmpty()) {
                                for (int x = 0; x < RESULTArray.size(); x++) {
                                    JsonObject row = RESULTArray.get(x).getAsJsonObject();
                                    callback.onComplete(row.toString());
                                }
                            }


                        } else {
                            // A non-zero CODE ends the wait: the order is closed on the main
                            // thread, the timer stops and the window is dismissed.
                            callback.onError(CODE, MESSAGE);
                            String ERROR_MESSAGE = MESSAGE;
                            new Handler(Looper.getMainLooper()).post(() -> {
                                S2S_CloseOrder_Thread(curActivity, myDB, DOCNO);
                                Log.e("S2S", "ERROR_MESSAGE: " + ERROR_MESSAGE);

                            });
                            curActivity.SSE_cancelCloseTimer();

                            // Dismissing also runs the dismiss listener, which cancels the event
                            // source.
                            if (curActivity.SSE_WINDOW != null) {
                                curActivity.SSE_WINDOW.dismiss();
                            }

                        }

                    } catch (Exception ee) {


                        // Any data that is not a JSON object, or that has no RESULT array on
                        // success, is reported as C-102 and torn down the same way as a server
                        // error.
                        callback.onError("C-102", ee.getMessage());
                        new Handler(Looper.getMainLooper()).post(() -> {
                            S2S_CloseOrder_Thread(curActivity, myDB, DOCNO);
                            Log.e("S2S", "ERROR_MESSAGE: " + ee.getMessage());

                        });
                        curActivity.SSE_cancelCloseTimer();

                        if (curActivity.SSE_WINDOW != null) {
                            curActivity.SSE_WINDOW.dismiss();
                        }


                    }
                }

                @Override
                public void onClosed(EventSource eventSource) {
                    Log.d("S2S", "SSE connection close");
                }

                @Override
                public void onFailure(EventSource eventSource, Throwable t, Response response) {

                    Log.d("S2S", "err:" + t.getMessage());
                    callback.onError("C-101", t.getMessage());

                    // Unlike in onEvent, the order is closed directly on the listener's thread
                    // rather than posted to the main looper.
                    S2S_CloseOrder_Thread(curActivity, myDB, DOCNO);
                    curActivity.SSE_cancelCloseTimer();
                    if (curActivity.SSE_WINDOW != null) {
                        curActivity.SSE_WINDOW.dismiss();
                    }
                    // The error dialog is posted because this callback does not run on the main
                    // thread.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        curActivity.dlg.ErrorDialog(t.getMessage());

                    });

                }

            };


            // The connection starts as soon as the event source is created, before the dialog
            // below is shown.
            curActivity.SSE_ES = EventSources.createFactory(long_client).newEventSource(request, listener);


            curActivity.SSE_WINDOW = new GenesisDialog(curActivity, Gravity.CENTER);
            curActivity.SSE_WINDOW.setContentView(R.layout.dialog_sse_check);
            TextView title = curActivity.SSE_WINDOW.findViewById(R.id.title);
            TextView subTitle = curActivity.SSE_WINDOW.findViewById(R.id.message);
            ImageButton btnClose = curActivity.SSE_WINDOW.findViewById(R.id.btnClose);
            Button btnPrint = curActivity.SSE_WINDOW.findViewById(R.id.btnPrint);
            Button btnRetransmit = curActivity.SSE_WINDOW.findViewById(R.id.btnRetransmit);
            final ImageView imageIcon = curActivity.SSE_WINDOW.findViewById(R.id.dvIMG);
            imageIcon.setImageDrawable(Utils.getDrawable(curActivity, R.drawable.s2s_logo));
            // Dismiss runs before onRetransmit, so the current stream and timer are already
            // cancelled when the callback starts a new attempt.
            btnRetransmit.setOnClickListener(vv -> {
                curActivity.SSE_WINDOW.dismiss();
                callback.onRetransmit();

            });

            btnClose.setOnClickListener(v -> {
                curActivity.SSE_WINDOW.dismiss();
            });


            curActivity.SSE_WINDOW_Message_timer = curActivity.SSE_WINDOW.findViewById(R.id.message_timer);
            curActivity.SSE_WINDOW_Message_timer.setVisibility(View.VISIBLE);


            // Without a card device the terminal line is left out. Both texts show the amount
            // rounded to 2 decimals.
            if (cdvc != null) {
                subTitle.setText(Utils.fromHtml("<strong>Please Tap/Swipe/Insert Card</strong>" + "<br/>" + "<h2>" + Utils.format2Decimal(Utils.sg_RoundTo(DUE_AMT, 2)) + "</h2><br>Terminal: <b>" + cdvc.DEVICEID + "</b><br>Ref: <b>" + DOCNO + "</b>"));
            } else {
                subTitle.setText(Utils.fromHtml("<strong>Please Tap/Swipe/Insert Card</strong>" + "<br/>" + "<h2>" + Utils.format2Decimal(Utils.sg_RoundTo(DUE_AMT, 2)) + "</h2><br>Ref: <b>" + DOCNO + "</b>"));

            }


            subTitle.setVisibility(View.VISIBLE);
            btnPrint.setVisibility(View.GONE);

            if (tndr != null)
                title.setText(Utils.fromHtml("<b>" + tndr.TENDERDESC + "</b>"));
            else
                title.setText(Utils.fromHtml("<b>Shop2Shop</b>"));

            // All teardown is done here: clear the display, cancel the stream, stop the close
            // timer and drop pending SSE_HANDLER messages. Every path that dismisses the window
            // relies on this.
            curActivity.SSE_WINDOW.setOnDismissListener(dialog -> {

                try {
                    callback.onUpdateDisplay("");
                    if (curActivity.SSE_ES != null)
                        curActivity.SSE_ES.cancel();

                    curActivity.SSE_cancelCloseTimer();
                    curActivity.SSE_HANDLER.removeCallbacksAndMessages(null);
                } catch (Exception x) {
                    x.fillInStackTrace();

                }


            });


            btnPrint.setOnClickListener(v -> {

                callback.onPrint();


            });
            curActivity.SSE_WINDOW.show();


        } catch (Exception ex) {

            // A failure while building the dialog reaches here after the event source may already
            // be connected.
            callback.onThrowable(ex);


        }


    }



    /**
     * Sends an advice for a prior transaction and blocks until it is answered, so it must not be
     * called on the main thread. It never throws. Code "1" marks network or response problems, and
     * "X" marks failures outside the request block.
     */
    public JsonObject yoyo_Advice(String WiAction, int wiTrxId, String type, String TRX_NO, String TILLNO, String CASHIERNO, String RECEIPTNO) {
        try {

            final JsonObject REQUEST_PARAMS = new JsonObject();
            REQUEST_PARAMS.add("storeId", new JsonPrimitive(YOYO_STORE_ID));
            REQUEST_PARAMS.add("retailerId", new JsonPrimitive(TILLNO));
            REQUEST_PARAMS.add("cashierId", new JsonPrimitive(CASHIERNO));
            // The receipt number is sent as posId and the till number as retailerId.
            REQUEST_PARAMS.add("posId", new JsonPrimitive(RECEIPTNO));
            REQUEST_PARAMS.add("trxId", new JsonPrimitive(TRX_NO));

            final JsonObject wiTrx = new JsonObject();
            wiTrx.add("wiTrxId", new JsonPrimitive(wiTrxId));

            wiTrx.add("type", new JsonPrimitive(type));

            wiTrx.add("storeTrxDetails", REQUEST_PARAMS);

            final JsonObject YOYO_PAYLOAD = new JsonObject();
            YOYO_PAYLOAD.add("action", new JsonPrimitive(WiAction));
            YOYO_PAYLOAD.add("originalTrx", wiTrx);

            String URL = Utils.CombineURL(YOYO_URL, "wigroup-transactionengine/pos-providers/advise");

            try {
                final okhttp3.HttpUrl parsed = okhttp3.HttpUrl.parse(URL);
                final okhttp3.HttpUrl.Builder builder = Objects.requireNonNull(parsed).newBuilder();

                final Request.Builder request = new Request.Builder().url(builder.build().toString());

                request.addHeader("id", YOYO_ID);
                request.addHeader("password", YOYO_PASSWORD);
                request.addHeader("apiServerVersion", YOYO_VERSION);
                request.addHeader("apiClientVersion", GENESIS.APP_VERSION);

                // The call is kept in net_request, where cancel() aborts the blocking execute
                // below.
                net_request = this.long_client.newCall(request.post(RequestBody.create(YOYO_PAYLOAD.toString(), MediaType.parse("application/json"))).build());

                try (Response response = net_request.execute()) {

                    // Only 504 is singled out. Any other status has its body parsed and returned
                    // as if it succeeded.
                    if (response.code() == 504) return  ObjectJsonUtils.JsonResponseJson("1", "Network error: the gateway timed out.");

                    String resultValue = Objects.requireNonNull(response.body()).string();

                    if (!resultValue.isEmpty()) {
                        try {
                            // A body that is valid JSON but not an object, such as an array,
                            // throws here and is reported as an invalid response.
                            return JsonParser.parseString(resultValue).getAsJsonObject();
                        } catch (Throwable ex) {
                            return  ObjectJsonUtils.JsonResponseJson("1", "Network error: Yoyo sent an invalid response.");
                        }
                    } else return  ObjectJsonUtils.JsonResponseJson("1", "Network error: no response from Yoyo.");
                }
            }catch (Throwable e) {
                // An exception with a null message makes requireNonNull throw here. That escapes
                // to the outer catch and returns "X" with "[ERROR]null".
                return  ObjectJsonUtils.JsonResponseJson("1", "NET ERROR: <br>" + Objects.requireNonNull(e.getMessage()));
            }


        } catch (Exception e) {
            return ObjectJsonUtils.JsonResponseJson("X", "[ERROR]" + e.getMessage());
        }
    }
    /**
     * Looks up a WICODE token by id. It uses the same blocking call, status handling and error
     * codes as yoyo_Advice.
     */
    public JsonObject yoyo_TokenInfo(int tokenId, String BASKETNO, String CASHIERNO, String RECEIPTNO, String TRXNO) {
        try {

            final JsonObject REQUEST_PARAMS = new JsonObject();
            REQUEST_PARAMS.add("storeId", new JsonPrimitive(YOYO_STORE_ID));
            REQUEST_PARAMS.add("basketId", new JsonPrimitive(BASKETNO));
            REQUEST_PARAMS.add("cashierId", new JsonPrimitive(CASHIERNO));
            REQUEST_PARAMS.add("posId", new JsonPrimitive(RECEIPTNO));
            REQUEST_PARAMS.add("trxId", new JsonPrimitive(TRXNO));

            final JsonObject token = new JsonObject();
            token.add("id", new JsonPrimitive(tokenId));

            token.add("type", new JsonPrimitive("WICODE"));

            final JsonObject YOYO_PAYLOAD = new JsonObject();
            YOYO_PAYLOAD.add("token", token);
            YOYO_PAYLOAD.add("storeTrxDetails", REQUEST_PARAMS);

            String URL = Utils.CombineURL(YOYO_URL, "wigroup-transactionengine/pos-providers/token-info");

            try {
                final okhttp3.HttpUrl parsed = okhttp3.HttpUrl.parse(URL);
                final okhttp3.HttpUrl.Builder builder = Objects.requireNonNull(parsed).newBuilder();

                final Request.Builder request = new Request.Builder().url(builder.build().toString());

                request.addHeader("id", YOYO_ID);
                request.addHeader("password", YOYO_PASSWORD);
                request.addHeader("apiServerVersion", YOYO_VERSION);
                request.addHeader("apiClientVersion", GENESIS.APP_VERSION);
                // The payload is logged without the credentials, which travel only in the headers.
                Log.e("Yoyo", YOYO_PAYLOAD.toString());

                net_request = this.long_client.newCall(request.post(RequestBody.create(YOYO_PAYLOAD.toString(), MediaType.parse("application/json"))).build());

                try (Response response = net_request.execute()) {

                    if (response.code() == 504) return  ObjectJsonUtils.JsonResponseJson("1", "Network error: the gateway timed out.");

                    String resultValue = Objects.requireNonNull(response.body()).string();

                    if (!resultValue.isEmpty()) {
                        try {
                            return JsonParser.parseString(resultValue).getAsJsonObject();
                        } catch (Throwable ex) {
                            return  ObjectJsonUtils.JsonResponseJson("1", "Network error: Yoyo sent an invalid response.");
                        }
                    } else return  ObjectJsonUtils.JsonResponseJson("1", "Network error: no response from Yoyo.");
                }
            }catch (Throwable e) {
                return  ObjectJsonUtils.JsonResponseJson("1", "NET ERROR: <br>" + Objects.requireNonNull(e.getMessage()));
            }


        } catch (Exception e) {
            return ObjectJsonUtils.JsonResponseJson("X", "[ERROR]" + e.getMessage());
        }
    }

}
