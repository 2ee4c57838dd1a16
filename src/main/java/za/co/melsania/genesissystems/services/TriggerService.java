package za.co.melsania.genesissystems.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import okhttp3.Response;
import okhttp3.sse.EventSource;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.SSEClient;
import za.co.melsania.genesissystems.control.ServiceTask;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.ServerTrigger;

/**
 * Holds a server-sent-events connection for device triggers and runs each received trigger through
 * svrTask.
 */
public class TriggerService extends Service {
    private LOCAL_SESSION session;
    SSEClient sseClient;
    ServiceTask svrTask;
    private hubDB myDB;
    private Context context;

    private boolean isAppInForeground() {
        try {
            ActivityManager am =
                    (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes =
                    am.getRunningAppProcesses();

            if (processes == null) return false;

            String pkg = getPackageName();

            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && p.processName.equals(pkg)) {
                    return true;
                }
            }
        } catch (Throwable t) {
            Log.e("GENESIS-SYSTEMS", "isAppInForeground failed", t);
        }
        return false;
    }

    /**
     * Closes the database but keeps the reference, so the null check in StartEvent fetches an
     * instance only on the first call.
     */
    void CloseAllDB(){
        try{
            if(myDB!=null){ myDB.close();}
        }catch (Exception e){e.fillInStackTrace();}
    }
    void StartEvent(){
        try {
            session = new LOCAL_SESSION(context);
            // Without a network the method returns here, before the connect step at the end, so
            // nothing connects on this start.
            if(!Utils.isNetworkConnected(context)){return;}
            // Setup Session
            if(GENESIS.NeedsRestart()){GENESIS.ini(context, session.APP_ID, session.APP_MODULE);}
            CloseAllDB();
            if (myDB == null) {
                myDB = hubDB.getInstance(context);
            }

            // Create SSE Client; a connection from an earlier start is closed first
            if(sseClient!=null){sseClient.disconnect();}
            int mSeconds = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 18));
            if(GENESIS.CurrentProfile!=null){
                // Triggers are scoped to company, branch, device id, server code and app id.
                String serverUrl =  GENESIS.connection.ServerURL+"V2/SSE-DEVICETRIGGERS?co=" + GENESIS.CurrentProfile.CO +   "&branch=" + GENESIS.CurrentProfile.BRANCH+   "&deviceid=" + GENESIS.DEVICE_ID +"&client=" + GENESIS.CurrentProfile.ServerCode + "&appid=" + GENESIS.CURRENT_APPID;
                Log.d("GENESIS-SYSTEMS","Server Service URL: "+serverUrl);
                sseClient = new SSEClient(serverUrl, new SSEClient.SSECallback() {
                    @Override
                    public void onEvent(String type, String data) {
                        try {
                            // Each event is handled on the main thread, so trigger processing and
                            // the refresh broadcast run there in arrival order.
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(() -> {
                                try {
                                    JsonObject AsyncResultObjectJSON = JsonParser.parseString(data).getAsJsonObject();
                                    String jsonCODE = ObjectJsonUtils.JSON_String(AsyncResultObjectJSON, "CODE");
                                    String jsonMESSAGE = ObjectJsonUtils.JSON_String(AsyncResultObjectJSON, "MESSAGE");
                                    // Only CODE "0" counts as success. Any other code writes an
                                    // app log entry whose summary is the message wrapped at 150.
                                    boolean json_Success = jsonCODE.equalsIgnoreCase("0");
                                    try{
                                        if(!json_Success) {
                                            myDB.createAppLogs("ERROR","Trigger Service Error",Utils.WrapText(jsonMESSAGE,150), jsonMESSAGE,"","");
                                        }else{
                                            // Return Values ( API)
                                            CloseAllDB();
                                            // RESULT is read as an array of trigger objects,
                                            // processed in order. If RESULT is missing or
                                            // malformed, the exception is logged and the event
                                            // is dropped.
                                            JsonArray JSONRESULT = AsyncResultObjectJSON.getAsJsonArray("RESULT");
                                            session = new LOCAL_SESSION(context);
                                            for (int o = 0; o < JSONRESULT.size(); o++) {
                                                try {
                                                    ServerTrigger local = JSONObjectConvert.JSON2ServerTrigger(JSONRESULT.get(o).getAsJsonObject());
                                                    svrTask.ServerTriggerTask(local);
                                                } catch (Exception te) {
                                                    Log.e("GENESIS-SYSTEMS", "Server Service trigger failed", te);
                                                }
                                            }
                                            RefreshActivity();
                                        }
                                    } catch (Exception ignored){Log.e("GENESIS-SYSTEMS", "Server Service event failed", ignored);}
                                }catch (Exception  e){e.fillInStackTrace();}
                            });
                        } catch (Exception e) {e.fillInStackTrace();}

                    }
                    @Override
                    public void onError(Throwable t) {
                        try{if(t!=null){ Log.e("GENESIS-SYSTEMS","Server Service ERROR: "+t.getMessage());}} catch (Exception ignored){ignored.fillInStackTrace();}
                    }

                    @Override
                    public void onClosed() {
                        Log.e("GENESIS-SYSTEMS","Server Service Closed!");
                        try{if(myDB!=null){ myDB.close();}}catch (Exception ignored){ignored.fillInStackTrace();}
                        // Reconnects only while the app is in the foreground. Otherwise the stream
                        // stays closed until onStartCommand runs again.
                        if (isAppInForeground()) {sseClient.reconnect(mSeconds*1000);}
                    }

                    @Override
                    public void onOpening(EventSource eventSource, Response response) {
                        try{
                            Log.d("GENESIS-SYSTEMS","Server Service Ready: "+response.message());
                        } catch (Exception ignored){ignored.fillInStackTrace();}
                    }
                });
            } else {
                Log.e("GENESIS-SYSTEMS","Server Service ERROR: Missing App Profile");
            }
        } catch (Exception ignored){ignored.fillInStackTrace();}

        try{if(sseClient!=null){sseClient.connect();}} catch (Exception ignored){ignored.fillInStackTrace();}
    }
    void RefreshActivity() {
        try {
            if (svrTask.REFRESH || svrTask.REFRESH_LOCAL) {
                Intent intent = new Intent("server_trigger");
                intent.putExtra("REFRESH", svrTask.REFRESH);
                intent.putExtra("REFRESH_LOCAL", svrTask.REFRESH_LOCAL);
                sendBroadcast(intent);
            }
        }catch (Exception ignored){ignored.fillInStackTrace();}
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        try{
            // onCreate runs on the main thread, so this lifts StrictMode checks there. Network or
            // disk work done on that thread is then not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }catch (Exception ignored){
            ignored.fillInStackTrace();
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        context = getApplicationContext();

        // In the background nothing connects, but START_STICKY still asks the system to recreate
        // the service if its process is killed.
        if (!isAppInForeground()) {
            return START_STICKY;
        }

        // Must be set before StartEvent, because event handling and RefreshActivity both use
        // svrTask.
        svrTask = new ServiceTask(context);
        StartEvent();

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("GENESIS-SYSTEMS","Server Service DESTROYED");
        try{if(sseClient!=null){sseClient.disconnect();}} catch (Exception ignored){ignored.fillInStackTrace();}
        CloseAllDB();
    }

}
