package za.co.melsania.standalonetill;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.gson.JsonArray;

import com.google.firebase.messaging.RemoteMessage;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import jakarta.mail.internet.MimeMessage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ApkInstaller;
import za.co.melsania.genesissystems.control.TCPServer;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.views.MailJobsActivity;
import za.co.melsania.genesissystems.views.SettingsActivity;
import za.co.melsania.standalonetill.services.genFCMService;
import za.co.melsania.genesissystems.services.AdvertsService;
import za.co.melsania.genesissystems.services.DownloadService;
import za.co.melsania.genesissystems.services.GenChatService;
import za.co.melsania.genesissystems.services.InstallReceiver;
import za.co.melsania.genesissystems.services.MailService;
import za.co.melsania.genesissystems.services.MqttForegroundService;
import za.co.melsania.genesissystems.services.MqttServiceHelper;
import za.co.melsania.genesissystems.services.NetworkCheckService;
import za.co.melsania.genesissystems.services.TriggerService;
import za.co.melsania.genesissystems.services.WorkReceiver;

/**
 * The background work: each job started where the program starts it (the
 * dashboard, the boot receiver, the manifest's services) on rows or messages the test made, with
 * WorkManager running its workers on background threads, against the server stand-in and real
 * brokers and mail servers started in-process on localhost.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private TillFixture fx;
    private Context ctx;
    private ExecutorService workers;

    @Before
    public void setUp() throws Exception {
        fx = new TillFixture();
        ctx = fx.ctx;
        // A validated network, which the sync and mail workers wait for.
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        workers = Executors.newFixedThreadPool(4);
        Configuration config = new Configuration.Builder().setExecutor(workers).setTaskExecutor(workers).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(ctx, config, new WorkManagerTaskExecutor(workers), true));
    }

    @After
    public void tearDown() throws Exception {
        // The MQTT helper is one for the process: the next test starts without it.
        Field helper = MqttServiceHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        GENESIS.mqttServiceHelper = null;
        GENESIS.MQTT_STATUS = false;
        GENESIS.isBoundAdverts = false;
        new za.co.melsania.genesissystems.services.RabbitMQConsumer(ctx).close();
        GENESIS.Adverts_Service = null;
        WorkManagerImpl.setDelegate(null);
        workers.shutdownNow();
        fx.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The signed-in dashboard, as the launcher opens it. */
    private Activity dashboard() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String status(int recId) {
        for (AppTrigger t : fx.myDB.getAppTriggers_All("")) if (t.RecID == recId) return t.STATUS;
        return null;
    }

    @Test
    public void theDashboardsSyncWorkerUploadsTheOutboxAndMarksItSent() throws Exception {
        fx.register();
        fx.signIn();
        fx.myDB.updateAppParam("SYS", "SYS", 939, "Y");
        fx.myDB.updateAppParam("SYS", "SYS", 952, "N");
        fx.myDB.createAppTrigger(TillFixture.CO, TillFixture.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", "939", "");
        fx.myDB.createAppTrigger(TillFixture.CO, TillFixture.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", "952", "");
        // A setting that is not kept here: sent nowhere, answered "Not Found".
        fx.myDB.createAppTrigger(TillFixture.CO, TillFixture.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", "99999", "");

        dashboard();
        waitFor(() -> fx.myDB.getAppTriggers_All("0").isEmpty());

        assertTrue(fx.myDB.getAppTriggers_All("0").isEmpty());
        assertEquals(3, fx.myDB.getAppTriggers_All("9").size());
        assertEquals("Not Found", fx.myDB.getAppTriggers_All("9").get(2).RES_MSG);
        JsonArray sent = fx.server.rows("AppParam");
        assertEquals(2, sent.size());
        assertEquals("Y", sent.get(0).getAsJsonObject().get("ParamValue").getAsString());
        assertEquals("N", sent.get(1).getAsJsonObject().get("ParamValue").getAsString());
    }

    private static int freePort() throws Exception {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void theDashboardsMqttWorkerConnectsToTheBrokerReportsOnlineAndCarriesOutASignOut() throws Exception {
        onBroker("devices/+/status", (office, online, service) -> {
            // Waiting for the device on its shop's and its app's topics: a sign-out for another
            // user (nothing to do here) and one for the signed-in cashier.
            office.publish("SHOP1", "{\"ACTION\":\"SIGNOUT\",\"PARAM1\":\"BOB\"}".getBytes(StandardCharsets.UTF_8), 1, true);
            office.publish(ctx.getString(R.string.app_id), "{\"ACTION\":\"SIGNOUT\",\"PARAM1\":\"ANNA\"}".getBytes(StandardCharsets.UTF_8), 1, true);

            assertEquals("ANNA", GENESIS.CURRENT_USERCODE);

            dashboard();
            waitFor(() -> !online.isEmpty() && fx.prefs().getString("USERCODE", "").isEmpty());

            assertTrue(online.toString(), online.stream().anyMatch(m -> m.contains("\"STATUS\":\"online\"") && m.contains("\"SHOPCODE\":\"SHOP1\"")));
            assertEquals("", fx.prefs().getString("USERCODE", "?"));
            assertEquals("", fx.prefs().getString("SIGN_TIME", "?"));
        });
    }

    @Test
    public void aMessageBroadcastFromTheMainMenuReachesTheShopsDevices() throws Exception {
        onBroker("SHOP1", (office, heard, service) -> {
            Activity main = dashboard();
            // Connected, once the dashboard's MQTT workers have all run (each one connects anew).
            java.lang.reflect.Field client = MqttForegroundService.class.getDeclaredField("mqttClient");
            client.setAccessible(true);
            waitFor(() -> {
                try {
                    Object c = client.get(service);
                    return WorkManager.getInstance(ctx).getWorkInfosByTag(za.co.melsania.genesissystems.services.MqttWorker.class.getName()).get()
                            .stream().allMatch(w -> w.getState().isFinished()) && c != null && (boolean) c.getClass().getMethod("isConnected").invoke(c);
                } catch (Exception e) {
                    return false;
                }
        });
        java.util.function.IntFunction<android.app.Dialog> shown = id -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(id) != null).reduce((a, b) -> b).orElse(null);
        main.findViewById(R.id.btnMenu).performClick();
        waitFor(() -> shown.apply(R.id.btnBroadcastMessage) != null);
        shown.apply(R.id.btnBroadcastMessage).findViewById(R.id.btnBroadcastMessage).performClick();
        waitFor(() -> shown.apply(R.id.txtMessage) != null);
        android.app.Dialog broadcast = shown.apply(R.id.txtMessage);
        // Nothing typed: nothing is sent.
        broadcast.findViewById(R.id.button).performClick();
        assertEquals("There is no message to send.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((TextView) broadcast.findViewById(R.id.txtMessage)).setText("Stock count at five");
        broadcast.findViewById(R.id.button).performClick();
        waitFor(() -> !heard.isEmpty());
        assertTrue(heard.toString(), heard.size() == 1 && heard.get(0).contains("\"ACTION\":\"INFO\"") && heard.get(0).contains("\"MESSAGE\":\"Stock count at five\""));
        });
    }

    // A query key with two values went out over MQTT with only its last value.
    @Test
    public void aMirroredRequestKeepsEveryValueOfAKey() throws Exception {
        onBroker("devices/+/trigger", (office, heard, service) -> {
            dashboard();
            waitFor(() -> {
                try {
                    return WorkManager.getInstance(ctx).getWorkInfosByTag(za.co.melsania.genesissystems.services.MqttWorker.class.getName()).get()
                            .stream().allMatch(w -> w.getState().isFinished()) && za.co.melsania.genesissystems.control.ServiceTaskMqtt.isMqttAvailable();
                } catch (Exception e) {
                    return false;
                }
            });
            com.google.common.collect.ListMultimap<String, String> params = com.google.common.collect.ArrayListMultimap.create();
            params.put("docno", "1001");
            params.put("docno", "1002");
            // A mirror is sent once and dropped while a worker reconnects the client, so it is pushed again each second until heard.
            int[] polls = {0};
            waitFor(() -> {
                if (polls[0]++ % 40 == 0) za.co.melsania.genesissystems.control.ServiceTaskMqtt.MirrorPush(null, "http://127.0.0.1/V2/LOCAL-TERMINAL-PUT/SAVE_SALES", params, "{}");
                return !heard.isEmpty();
            });
            assertEquals(heard.toString(), "[\"1001\",\"1002\"]",
                    com.google.gson.JsonParser.parseString(heard.get(0)).getAsJsonObject().getAsJsonObject("PARAMS").get("docno").toString());
        });
    }

    private void park(String docNo) {
        DOCHeader park = new DOCHeader();
        park.CO = TillFixture.CO;
        park.BRANCH = TillFixture.BRANCH;
        park.TXTP = "INV";
        park.TillNo = "1";
        park.DocNo = docNo;
        documentDB.getInstance(ctx).createParkDOCHeader(park, false);
    }

    private boolean parked(String docNo) {
        return documentDB.getInstance(ctx).getParkDOCHeader_DOCNO(TillFixture.CO, TillFixture.BRANCH, "INV", docNo) != null;
    }

    /** The service the activity started last of the given class, started as Android would. */
    private <T extends android.app.Service> T startedService(Class<T> cls) {
        Intent intent;
        Intent found = null;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) found = intent;
        }
        assertNotNull(cls.getSimpleName() + " was not started", found);
        return Robolectric.buildService(cls, found).create().startCommand(0, 1).get();
    }

    @Test
    public void theTriggerServiceRunsTheServersTriggersFromItsEventStream() throws Exception {
        fx.register();
        fx.signIn();
        park("P1");
        park("P2");
        park("P3");
        dashboard();
        // The first sync pass has pulled what the server held; what comes next comes by the stream.
        waitFor(() -> fx.myDB.getAppParam("SYS", "SYS", 17) != null);
        for (String docNo : new String[]{"P1", "P3"}) {
            fx.server.seed("ServerTrigger", "{\"TRIGGERID\":\"T-" + docNo + "\",\"CO\":\"01\",\"BRANCH\":\"001\",\"ACTION\":\"PARKSALE\","
                    + "\"ACTION_TYPE\":\"REMOVE\",\"PARAM_1\":\"INV\",\"PARAM_2\":\"" + docNo + "\",\"FROM_DEVICE\":\"OTHER\"}", "TRIGGERID");
        }

        TriggerService service = startedService(TriggerService.class);
        waitFor(() -> !parked("P1") && !parked("P3"));

        assertFalse(parked("P1"));
        assertFalse(parked("P3"));
        assertTrue(parked("P2"));
        service.onDestroy();
    }

    @Test
    public void theTriggerServiceStartedAgainAndThenDestroyedLeavesNoStreamOpen() throws Exception {
        fx.register();
        fx.signIn();
        park("P1");
        park("P2");
        TriggerService service = Robolectric.buildService(TriggerService.class).create().startCommand(0, 1).get();
        fx.server.seed("ServerTrigger", "{\"TRIGGERID\":\"T-P1\",\"CO\":\"01\",\"BRANCH\":\"001\",\"ACTION\":\"PARKSALE\","
                + "\"ACTION_TYPE\":\"REMOVE\",\"PARAM_1\":\"INV\",\"PARAM_2\":\"P1\",\"FROM_DEVICE\":\"OTHER\"}", "TRIGGERID");
        waitFor(() -> !parked("P1"));
        assertFalse(parked("P1"));

        // Started a second time, then stopped: no stream is left to take the next trigger.
        service.onStartCommand(null, 0, 2);
        service.onDestroy();
        fx.server.seed("ServerTrigger", "{\"TRIGGERID\":\"T-P2\",\"CO\":\"01\",\"BRANCH\":\"001\",\"ACTION\":\"PARKSALE\","
                + "\"ACTION_TYPE\":\"REMOVE\",\"PARAM_1\":\"INV\",\"PARAM_2\":\"P2\",\"FROM_DEVICE\":\"OTHER\"}", "TRIGGERID");
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(250);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(parked("P2"));
    }

    @Test
    public void theDashboardsStartUpWorkerImportsTheServersComboPromotions() throws Exception {
        fx.register();
        fx.signIn();
        fx.server.seed("PROMO_COMBO_HDR", "[{\"CO\":\"01\",\"BRANCH\":\"001\",\"COMBONO\":\"C1\",\"DESCRIPTION\":\"Two colas\",\"SELLINCL\":25},"
                + "{\"CO\":\"01\",\"BRANCH\":\"001\",\"COMBONO\":\"C2\",\"DESCRIPTION\":\"Bread and milk\",\"SELLINCL\":30},"
                // A combo without its number: left out.
                + "{\"CO\":\"01\",\"BRANCH\":\"001\",\"COMBONO\":\"\",\"DESCRIPTION\":\"No number\",\"SELLINCL\":9}]");
        stockDB stock = stockDB.getInstance(ctx);

        dashboard();
        waitFor(() -> stock.getPROMO_COMBO_HDR("01", "001", "C2") != null);

        assertEquals("Two colas", stock.getPROMO_COMBO_HDR("01", "001", "C1").DESCRIPTION);
        assertEquals(30, stock.getPROMO_COMBO_HDR("01", "001", "C2").SELLINCL, 0.001);
        assertEquals(2, stock.Total_PROMO_COMBO_HDRs(0, "01", "001", new java.util.HashMap<>()));
    }

    @Test
    public void theStartUpWorkerKeepsEveryPageOfTheServersStockTransactions() throws Exception {
        fx.register();
        fx.signIn();
        // 1001 sales of one item: two pages of 1000.
        JsonArray sales = new JsonArray();
        for (int i = 1; i <= 1001; i++) {
            sales.add(com.google.gson.JsonParser.parseString("{\"CO\":\"01\",\"BRANCH\":\"001\",\"TXTP\":\"POSCSH\",\"DOCNO\":\"INV" + i
                    + "\",\"LINENO\":1,\"STOCKCODE\":\"COLA\",\"WH\":\"01\",\"QTY\":1,\"TRANDATE\":\"2026/01/05\"}"));
        }
        fx.server.seed("STKTxan", sales.toString());
        stockDB stock = stockDB.getInstance(ctx);

        dashboard();
        waitFor(() -> stock.Total_STKTxan("01", "001", "COLA", "") == 1001);

        assertEquals(1001, stock.Total_STKTxan("01", "001", "COLA", ""));
    }

    @Test
    public void aScreenClosingOnTheDashboardRunsTheOnceSyncWorkerOverTheNewTriggers() throws Exception {
        fx.register();
        fx.signIn();
        MainActivity main = (MainActivity) dashboard();
        // The dashboard's first sync pass has run (its row 17 is there, empty, before the pass stamps it).
        waitFor(() -> fx.myDB.getAppParam("SYS", "SYS", 17) != null && !fx.myDB.getAppParam("SYS", "SYS", 17).ParamValue.isEmpty());
        fx.myDB.updateAppParam("SYS", "SYS", 939, "Y");
        fx.myDB.updateAppParam("SYS", "SYS", 952, "N");
        fx.myDB.createAppTrigger(TillFixture.CO, TillFixture.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", "939", "");
        fx.myDB.createAppTrigger(TillFixture.CO, TillFixture.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", "952", "");
        // A trigger for the server's own queue: left to the periodic pass.
        fx.myDB.createAppTrigger(TillFixture.CO, TillFixture.BRANCH, "APP_PARAM", "SERVER", "", "", "", "", "", "952", "");

        main.launchActivity.launch(new Intent(ctx, LoaderActivity.class));
        ShadowActivity.IntentForResult screen = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> fx.myDB.getAppTriggers_All("9").size() == 2);

        assertEquals(2, fx.myDB.getAppTriggers_All("9").size());
        assertEquals(2, fx.server.rows("AppParam").size());
        List<AppTrigger> waiting = fx.myDB.getAppTriggers_All("0");
        assertEquals(1, waiting.size());
        assertEquals("SERVER", waiting.get(0).TASK_ACTION);
    }

    /** A GreenMail SMTP server on localhost, and the signed-in device's own mail settings (400-405) pointing at it. */
    private GreenMail smtpServer() throws Exception {
        int port = freePort();
        GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        smtp.setUser("till@shop.test", "till@shop.test", "secret");
        fx.register();
        fx.signIn();
        fx.myDB.updateAppParam("SYS", "SYS", 400, "Y");
        fx.myDB.updateAppParam("SYS", "SYS", 401, "127.0.0.1");
        fx.myDB.updateAppParam("SYS", "SYS", 402, String.valueOf(port));
        fx.myDB.updateAppParam("SYS", "SYS", 403, "till@shop.test");
        fx.myDB.updateAppParam("SYS", "SYS", 404, "secret");
        fx.myDB.updateAppParam("SYS", "SYS", 405, "office@shop.test");
        GENESIS.SYSTEM_SETTINGS = fx.myDB.getAppParamArray("SYS", "SYS");
        return smtp;
    }

    private MailTrigger mail(String to, String subject, String task, String needsAttachment, String status) {
        MailTrigger mail = new MailTrigger();
        mail.CO = TillFixture.CO;
        mail.BRANCH = TillFixture.BRANCH;
        mail.TASK = task;
        mail.MAIL_TO = to;
        mail.MAIL_SUBJECT = subject;
        mail.MAIL_BODY = "Body of " + subject;
        mail.NEEDS_ATTACHMENT = needsAttachment;
        mail.STATUS = status;
        mail.RES_MSG = status.equals("5") ? "Mailbox unavailable" : "";
        fx.myDB.updateMailTrigger(mail);
        return mail;
    }

    @Test
    public void resettingFailedMailJobsSendsThemThroughTheMailWorkerToTheSmtpServer() throws Exception {
        GreenMail smtp = smtpServer();
        try {
            // A queued report whose files are gone: closed without a mail.
            mail("owner@shop.test", "Daily report", "REPORT", "Y", "0");
            mail("owner@shop.test", "Invoice INV1", "NOTE", "", "5");
            mail("buyer@shop.test", "Order ORD7", "NOTE", "", "5");

            MailJobsActivity jobs = Robolectric.buildActivity(MailJobsActivity.class).setup().get();
            RecyclerView list = jobs.findViewById(R.id.lstEvents);
            // The two failed jobs, newest first, reset.
            for (int i = 0; i < 2; i++) {
                int row = i;
                waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
                list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btnEdit).performClick();
            }
            waitFor(() -> fx.myDB.getMailTriggers("9", "9999/12/31").size() == 3);

            MimeMessage[] received = smtp.getReceivedMessages();
            assertEquals(2, received.length);
            List<String> subjects = List.of(received[0].getSubject(), received[1].getSubject());
            assertTrue(subjects.toString(), subjects.containsAll(List.of("Invoice INV1", "Order ORD7")));
            List<MailTrigger> done = fx.myDB.getMailTriggers("9", "9999/12/31");
            assertEquals(3, done.size());
            assertTrue(done.stream().anyMatch(m -> m.RES_MSG.equals("The report attachments are missing.")));
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void aReportMailThatFailsKeepsItsFileAndGoesOutWhenReset() throws Exception {
        GreenMail smtp = smtpServer();
        try {
            File pdf = new File(ctx.getFilesDir(), "EOD1.pdf");
            Files.write(pdf.toPath(), "%PDF-1.4 day report".getBytes(StandardCharsets.UTF_8));
            // No recipient yet: the send fails.
            MailTrigger report = mail("", "Day report", "REPORT", "Y", "0");
            report.PARAM_1 = pdf.getPath();
            fx.myDB.updateMailTrigger(report);
            za.co.melsania.genesissystems.control.Utils.RegisterMailWork(ctx, "MailWorker");
            waitFor(() -> fx.myDB.getMailTriggers("5", "9999/12/31").size() == 1);
            assertEquals(1, fx.myDB.getMailTriggers("5", "9999/12/31").size());

            MailTrigger failed = fx.myDB.getMailTriggers("5", "9999/12/31").get(0);
            failed.MAIL_TO = "owner@shop.test";
            failed.STATUS = "0";
            fx.myDB.updateMailTrigger(failed);
            za.co.melsania.genesissystems.control.Utils.RegisterMailWork(ctx, "MailWorker");
            waitFor(() -> smtp.getReceivedMessages().length == 1);

            MimeMessage[] received = smtp.getReceivedMessages();
            assertEquals(1, received.length);
            assertTrue(GreenMailUtil.getWholeMessage(received[0]).contains("filename=EOD1.pdf"));
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void theMailServiceSendsTheQueuedMailsWithTheirAttachments() throws Exception {
        GreenMail smtp = smtpServer();
        try {
            File pdf = new File(ctx.getFilesDir(), "INV1.pdf");
            Files.write(pdf.toPath(), "%PDF-1.4 invoice".getBytes(StandardCharsets.UTF_8));
            MailTrigger invoice = mail("owner@shop.test", "Invoice INV1", "INVOICE", "", "0");
            invoice.PARAM_1 = pdf.getPath();
            fx.myDB.updateMailTrigger(invoice);
            mail("buyer@shop.test", "Order ORD7", "NOTE", "", "0");
            // No recipient: the mail fails and says why.
            mail("", "Nobody", "NOTE", "", "0");

            MailService service = Robolectric.buildService(MailService.class, new Intent(ctx, MailService.class)).create().startCommand(0, 1).get();
            waitFor(() -> fx.myDB.getMailTriggers("0", "9999/12/31").isEmpty());

            assertEquals(2, fx.myDB.getMailTriggers("9", "9999/12/31").size());
            List<MailTrigger> failed = fx.myDB.getMailTriggers("5", "9999/12/31");
            assertEquals(1, failed.size());
            assertEquals("Nobody", failed.get(0).MAIL_SUBJECT);
            MimeMessage[] received = smtp.getReceivedMessages();
            assertEquals(2, received.length);
            MimeMessage withFile = received[0].getSubject().equals("Invoice INV1") ? received[0] : received[1];
            assertTrue(GreenMailUtil.getWholeMessage(withFile).contains("filename=INV1.pdf"));
            service.onDestroy();
        } finally {
            smtp.stop();
        }
    }

    /** A Moquette MQTT broker on localhost. */
    private static Server mqttBroker(int port) throws Exception {
        Properties broker = new Properties();
        broker.setProperty("host", "127.0.0.1");
        broker.setProperty("port", String.valueOf(port));
        broker.setProperty("allow_anonymous", "true");
        broker.setProperty("persistence_enabled", "false");
        broker.setProperty("websocket_port", "disabled");
        Server mqtt = new Server();
        mqtt.startServer(new MemoryConfig(broker));
        return mqtt;
    }

    /** What a test does on the broker: the office's client, what the office heard on its topic, the device's MQTT service. */
    private interface OnBroker {
        void run(MqttClient office, List<String> heard, MqttForegroundService service) throws Exception;
    }

    /** A broker on a free port, the office listening on the topic, the signed-in device set to the broker; all closed after. */
    private void onBroker(String topic, OnBroker test) throws Exception {
        int port = freePort();
        Server mqtt = mqttBroker(port);
        MqttClient office = new MqttClient("tcp://127.0.0.1:" + port, "office", new MemoryPersistence());
        try {
            office.connect();
            List<String> heard = new CopyOnWriteArrayList<>();
            office.subscribe(topic, (t, m) -> heard.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
            MqttForegroundService service = mqttDevice(port);
            test.run(office, heard, service);
            service.onDestroy();
        } finally {
            if (office.isConnected()) office.disconnect();
            mqtt.stopServer();
        }
    }

    /**
     * The signed-in device with its broker settings (host, port, user, password) pointing at the
     * broker, and the MQTT service that Android creates for the helper's bind: under Robolectric
     * the test hands over its binder.
     */
    private MqttForegroundService mqttDevice(int port) {
        fx.register();
        fx.signIn();
        fx.myDB.updateAppParam("SYS", "SYS", 200, "127.0.0.1");
        fx.myDB.updateAppParam("SYS", "SYS", 201, String.valueOf(port));
        fx.myDB.updateAppParam("SYS", "SYS", 202, "till");
        fx.myDB.updateAppParam("SYS", "SYS", 203, "secret");
        GENESIS.SYSTEM_SETTINGS = fx.myDB.getAppParamArray("SYS", "SYS");
        MqttForegroundService service = Robolectric.buildService(MqttForegroundService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ctx, MqttForegroundService.class), new ComponentName(ctx, MqttForegroundService.class), service.onBind(new Intent()));
        return service;
    }

    @Test
    public void theBootReceiverSchedulesTheMqttAndAdvertWorkersWhichBindTheirServices() throws Exception {
        onBroker("devices/+/status", (office, online, service) -> {
            AdvertsService adverts = Robolectric.buildService(AdvertsService.class).create().get();
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(ctx, AdvertsService.class), new ComponentName(ctx, AdvertsService.class), adverts.onBind(new Intent()));

            // A new process after boot: no app id yet.
            GENESIS.CURRENT_APPID = "";
            ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            waitFor(() -> !online.isEmpty() && GENESIS.isBoundAdverts);

            assertTrue(online.toString(), online.stream().anyMatch(m -> m.contains("\"STATUS\":\"online\"")));
            assertTrue(GENESIS.isBoundAdverts);
            assertEquals(adverts, GENESIS.Adverts_Service);
            List<WorkInfo> advertWork = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("AdvertWorker").get();
            assertEquals(1, advertWork.size());
            assertEquals(WorkInfo.State.ENQUEUED, advertWork.get(0).getState());
            // Under the name the dashboard and the settings cancel it by.
            assertEquals(1, WorkManager.getInstance(ctx).getWorkInfosForUniqueWork(ctx.getString(R.string.app_id) + "_MQTTWorker").get().size());
        });
    }

    /** A second screen of the given stored type, as the display settings register it. */
    private android.view.Display secondScreen(String type) {
        int id = org.robolectric.shadows.ShadowDisplayManager.addDisplay("w640dp-h360dp");
        android.view.Display display = ctx.getSystemService(android.hardware.display.DisplayManager.class).getDisplay(id);
        za.co.melsania.genesissystems.model.SystemDisplay stored = new za.co.melsania.genesissystems.model.SystemDisplay();
        stored.HARDWAREID = za.co.melsania.genesissystems.control.DisplayUtils.getDisplayUniqueId(display);
        stored.NAME = type + " screen";
        stored.ORIENTATION = "Landscape";
        stored.TYPE = type;
        fx.myDB.updateSystemDisplay(stored);
        return display;
    }

    @Test
    public void theDashboardsAdvertDeckClaimsTheAdvertScreenAndPlaysItsCampaign() throws Exception {
        // The DisplayDeck API (setting 752) on localhost: login, provisioning, claim, the campaign and its media.
        List<String> claims = new CopyOnWriteArrayList<>();
        List<String> played = new CopyOnWriteArrayList<>();
        HttpServer deck = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String api = "http://127.0.0.1:" + deck.getAddress().getPort() + "/api";
        deck.createContext("/api/", ex -> {
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals("auth/login") && body.contains("\"Email\":\"shop@deck.test\"") && body.contains("\"Password\":\"deck-pass\"")) {
                answer(ex, "{\"Token\":\"T1\",\"RefreshToken\":\"R1\",\"User\":{\"OrganizationId\":\"7\"}}");
            } else if (path.equals("device/provisioning/token")) {
                answer(ex, "{\"ProvisioningToken\":\"P1\"}");
            } else if (path.equals("organizations/7/displays/claim")) {
                claims.add(body);
                answer(ex, "{\"Id\":\"41\"}");
            } else if (path.equals("displays/41/current-playing")) {
                answer(ex, "{\"CampaignId\":\"5\",\"MediaFileId\":\"501\",\"CampaignName\":\"Summer\",\"MediaFileType\":\"image/png\"}");
            } else if (path.equals("campaigns/5/items")) {
                answer(ex, "{\"value\":[{\"Id\":1,\"MediaFileId\":501,\"DisplayOrder\":1,\"Duration\":12,\"ItemType\":\"IMAGE\"},"
                        + "{\"Id\":2,\"MediaFileId\":502,\"DisplayOrder\":2,\"Duration\":15,\"ItemType\":\"IMAGE\"}]}");
            } else if (path.matches("media-files/50[12]/download-url")) {
                answer(ex, "{\"DownloadUrl\":\"" + api + "/files/" + path.substring(12, 15) + ".png\"}");
            } else if (path.equals("displays/heartbeat")) {
                answer(ex, "{\"success\":\"true\"}");
            } else if (path.equals("device/playback-log")) {
                played.add(body);
                answer(ex, "{}");
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
            }
        });
        deck.start();
        try {
            fx.register();
            fx.signIn();
            fx.myDB.updateAppParam("SYS", "SYS", 951, "Y");
            fx.myDB.updateAppParam("SYS", "SYS", 752, api);
            fx.myDB.updateSysParameter(TillFixture.CO, TillFixture.BRANCH, "", 226, "shop@deck.test");
            fx.myDB.updateSysParameter(TillFixture.CO, TillFixture.BRANCH, "", 227, "deck-pass");
            fx.myDB.updateSysParameter(TillFixture.CO, TillFixture.BRANCH, "", 228, "Y");
            GENESIS.ini(ctx, ctx.getString(R.string.app_id), "TIL");
            android.view.Display adverts = secondScreen("ADVERT");
            String hardwareId = za.co.melsania.genesissystems.control.DisplayUtils.getDisplayUniqueId(adverts);
            // A file of the campaign that is no longer in it.
            za.co.melsania.genesissystems.control.db.sysimgDB images = za.co.melsania.genesissystems.control.db.sysimgDB.getInstance(ctx);
            za.co.melsania.genesissystems.model.DisplayDeckMedia old = new za.co.melsania.genesissystems.model.DisplayDeckMedia();
            old.DISPLAYID = 41;
            old.CAMPAIGNID = 5;
            old.MEDIAFILEID = 499;
            old.FILEURL = api + "/files/499.png";
            images.updateDisplayDeckMedia(old);
            AdvertsService service = Robolectric.buildService(AdvertsService.class).create().get();
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(ctx, AdvertsService.class), new ComponentName(ctx, AdvertsService.class), service.onBind(new Intent()));

            dashboard();
            waitFor(() -> !played.isEmpty());

            assertEquals(1, claims.size());
            assertTrue(claims.get(0), claims.get(0).contains("\"ProvisioningToken\":\"P1\"") && claims.get(0).contains("ADVERT screen"));
            assertEquals(41, fx.myDB.getDisplayDeckDisplays(hardwareId).DEVICEID);
            List<Integer> files = new ArrayList<>();
            for (za.co.melsania.genesissystems.model.DisplayDeckMedia m : images.searchDisplayDeckMedia_ByDisplay(41, "", 0, 0)) files.add(m.MEDIAFILEID);
            assertEquals(List.of(501, 502), files);
            assertTrue(played.get(0), played.get(0).contains("\"CampaignId\":5") && played.get(0).contains("\"MediaFileId\":501"));
            // One presentation, on the advert screen.
            List<android.app.Presentation> screens = new ArrayList<>();
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof android.app.Presentation && d.isShowing()) screens.add((android.app.Presentation) d);
            assertEquals(1, screens.size());
            assertEquals(adverts.getDisplayId(), screens.get(0).getDisplay().getDisplayId());
            service.onDestroy();
        } finally {
            deck.stop(0);
        }
    }

    @Test
    public void theNetworkCheckServiceShowsTheServersReachabilityOnTheDashboard() throws Exception {
        fx.register();
        fx.signIn();
        fx.myDB.updateAppParam("SYS", "SYS", 70, "Y");
        GENESIS.SYSTEM_SETTINGS = fx.myDB.getAppParamArray("SYS", "SYS");
        Activity main = dashboard();
        TextView status = main.findViewById(za.co.melsania.genesissystems.R.id.vwNetworkStatus);
        int green = ctx.getColor(za.co.melsania.genesissystems.R.color.colorGreen);
        int grey = ctx.getColor(R.color.colorAccentText);

        NetworkCheckService service = startedService(NetworkCheckService.class);
        waitFor(() -> status.getCurrentTextColor() == green);
        assertEquals(green, status.getCurrentTextColor());

        // The server goes away; the next network change finds it unreachable.
        fx.server.stop();
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(cm.getActiveNetwork(), cm.getNetworkCapabilities(cm.getActiveNetwork()));
        }
        waitFor(() -> status.getCurrentTextColor() == grey);
        assertEquals(grey, status.getCurrentTextColor());
        service.onDestroy();
    }

    @Test
    public void anUpdatePushedToTheDashboardDownloadsTheServersNewVersionAndOffersToInstallIt() throws Exception {
        byte[] apk = new byte[50_000];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/apk/", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        files.start();
        try {
            fx.register();
            fx.signIn();
            String app = ctx.getString(R.string.app_id);
            fx.server.seed("AppVersion", "{\"CO\":\"01\",\"BRANCH\":\"001\",\"APP\":\"" + app + "\",\"VERSION\":\"99.9.9\",\"LINEID\":\"1\","
                    + "\"NOTES\":\"Faster sales\",\"URL\":\"http://127.0.0.1:" + files.getAddress().getPort() + "/apk/new.apk\"}");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // A device has shared storage (the service's storage check looks at it).
            ShadowEnvironment.addExternalDir(ctx.getFilesDir().getPath() + "/sdcard");
            MainActivity main = (MainActivity) dashboard();
            waitFor(() -> main.lblVersion != null);

            // APPUPDATE as the MQTT dispatcher hands it on: no version given (ask the server), download at once.
            Intent update = new Intent(ctx.getPackageName() + ".mqtt_trigger").setPackage(ctx.getPackageName());
            update.putExtra("ACTION", "APPUPDATE");
            update.putExtra("PARAM1", "");
            update.putExtra("PARAM2", "Y");
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(update);
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null
                    && "99.9.9".equals(fx.myDB.getAppParam("SYS", "SYS", 101).ParamValue));
            DownloadService service = startedService(DownloadService.class);
            File saved = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), app + ".apk");
            List<Intent> views = new ArrayList<>();
            waitFor(() -> {
                for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    if (Intent.ACTION_VIEW.equals(next.getAction())) views.add(next);
                }
                return !views.isEmpty();
            });

            assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
            assertEquals(1, views.size());
            Intent install = views.get(0);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("N", fx.myDB.getAppParam("SYS", "SYS", 100).ParamValue);
            assertEquals("V" + GENESIS.APP_VERSION, main.lblVersion.getText().toString());
            service.onDestroy();
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void tappingTheDashboardsVersionOffersANewerVersionWithFewerDigits() throws Exception {
        fx.register();
        fx.signIn();
        // 1.1 is newer than the app's 1.0.0.
        fx.server.seed("AppVersion", "{\"CO\":\"01\",\"BRANCH\":\"001\",\"APP\":\"" + ctx.getString(R.string.app_id)
                + "\",\"VERSION\":\"1.1\",\"LINEID\":\"1\"}");
        MainActivity main = (MainActivity) dashboard();
        waitFor(() -> main.lblVersion != null);

        main.lblVersion.performClick();
        waitFor(() -> "1.1".equals(fx.myDB.getAppParam("SYS", "SYS", 101).ParamValue));

        assertEquals("1.1", fx.myDB.getAppParam("SYS", "SYS", 101).ParamValue);
    }

    @Test
    public void pushMessagesRunTheirTriggerOrPostANotificationThatOpensTheDashboard() throws Exception {
        fx.register();
        fx.signIn();
        park("P1");
        park("P2");
        genFCMService fcm = Robolectric.buildService(genFCMService.class).create().get();

        fcm.onMessageReceived(new RemoteMessage.Builder("till@fcm").setMessageId("m1").addData("IS_TRIGGER", "Y")
                .addData("ACTION", "PARKSALE").addData("ACTION_TYPE", "REMOVE").addData("PARAM1", "INV").addData("PARAM2", "P1").build());
        fcm.onMessageReceived(new RemoteMessage.Builder("till@fcm").setMessageId("m2").addData("ACTION", "ORDER")
                .addData("title", "New order").addData("message", "Order ORD7 from the web shop").addData("DOCNO", "ORD7").build());
        // Neither a notification nor data: nothing to do.
        fcm.onMessageReceived(new RemoteMessage.Builder("till@fcm").setMessageId("m3").build());

        assertFalse(parked("P1"));
        assertTrue(parked("P2"));
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Notification order = posted.get(0);
        assertEquals(GENESIS.CURRENT_APPID + "_ORDER", order.getChannelId());
        assertEquals("New order", shadowOf(order).getContentTitle().toString());
        Intent opens = shadowOf(order.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("ORD7", opens.getStringExtra("DOCNO"));
        fcm.onDestroy();
    }

    @Test
    public void eachNewPushTokenIsSentToTheServerWithTheFirebaseProject() throws Exception {
        fx.register();
        fx.signIn();
        // On a device the manifest's FirebaseInitProvider starts Firebase; Robolectric installs no content providers.
        com.google.firebase.FirebaseApp.initializeApp(ctx, new com.google.firebase.FirebaseOptions.Builder()
                .setApplicationId("1:100:android:till").setProjectId("till-push").setApiKey("test-key").build());
        genFCMService fcm = Robolectric.buildService(genFCMService.class).create().get();

        fcm.onNewToken("token-1");
        waitFor(() -> rowsOrNone("Put_SAVE_FCM") == 1);
        fcm.onNewToken("token-2");
        waitFor(() -> rowsOrNone("Put_SAVE_FCM") == 2);

        JsonArray sent = fx.server.rows("Put_SAVE_FCM");
        assertEquals(2, sent.size());
        List<String> tokens = new ArrayList<>();
        for (int i = 0; i < sent.size(); i++) {
            com.google.gson.JsonObject row = sent.get(i).getAsJsonObject();
            tokens.add(row.get("TOKEN").getAsString());
            assertEquals("till-push", row.get("PROJECTID").getAsString());
            assertEquals("N", row.get("STATUS").getAsString());
        }
        assertTrue(tokens.toString(), tokens.containsAll(List.of("token-1", "token-2")));
        fcm.onDestroy();
    }

    /** The rows the server stand-in holds in a table, none while the table is not made yet. */
    private int rowsOrNone(String table) {
        try {
            return fx.server.rows(table).size();
        } catch (Exception e) {
            return 0;
        }
    }

    private static void answer(HttpExchange ex, String json) throws java.io.IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    @Test
    public void theChatServiceNotifiesSupportsNewMessagesAndTheNotificationsReplyGoesToTheTicket() throws Exception {
        // The chat server (setting 186) on localhost: the ticket's messages, and what the device sends.
        List<String> sent = new CopyOnWriteArrayList<>();
        HttpServer chat = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chat.createContext("/API/V3/Chats_GET", ex -> answer(ex, "{\"CODE\":\"0\",\"MESSAGE\":\"\",\"RESULT\":["
                + "{\"FROM\":\"SUPPORT\",\"TICKET\":\"T9\",\"MSG_TEXT\":\"Seen before\",\"TIMESTAMP\":100},"
                + "{\"FROM\":\"SUPPORT\",\"TICKET\":\"T9\",\"MSG_TEXT\":\"Hello, how can we help?\",\"TIMESTAMP\":101},"
                + "{\"FROM\":\"SUPPORT\",\"TICKET\":\"T9\",\"MSG_TEXT\":\"Your order is ready\",\"TIMESTAMP\":102},"
                + "{\"FROM\":\"" + GENESIS.DEVICE_ID + "\",\"TICKET\":\"T9\",\"MSG_TEXT\":\"My own\",\"TIMESTAMP\":103}]}"));
        chat.createContext("/API/V3/Chats_PUT", ex -> {
            sent.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer(ex, "{\"CODE\":\"0\",\"MESSAGE\":\"Sent\"}");
        });
        chat.start();
        GenChatService service = null;
        try {
            fx.register();
            fx.signIn();
            fx.myDB.updateSysParameter(TillFixture.CO, TillFixture.BRANCH, "SYS", 186, "http://127.0.0.1:" + chat.getAddress().getPort());
            GENESIS.SYS_Param.put(186, "http://127.0.0.1:" + chat.getAddress().getPort());
            fx.prefs().edit().putString("GENCHAT_TICKET", "T9").putString("GENCHAT_CELL", "0821234567").putString("GENCHAT_NAME", "Anna")
                    .putLong("GENCHAT_LASTID", 100).putBoolean("GENCHAT_READY", true).commit();
            NotificationManager nm = ctx.getSystemService(NotificationManager.class);

            // The chat screen closes: it tells the service the chat is off screen.
            service = Robolectric.buildService(GenChatService.class, new Intent(ctx, GenChatService.class)
                    .setAction(GenChatService.ACTION_HIDDEN)).create().startCommand(0, 1).get();
            waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> n.actions != null && n.actions.length > 0));

            Notification messages = shadowOf(nm).getAllNotifications().stream().filter(n -> n.actions != null && n.actions.length > 0).findFirst().get();
            NotificationCompat.MessagingStyle style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(messages);
            assertEquals(List.of("Hello, how can we help?", "Your order is ready"),
                    style.getMessages().stream().map(m -> m.getText().toString()).collect(java.util.stream.Collectors.toList()));
            assertEquals(103, fx.prefs().getLong("GENCHAT_LASTID", 0));

            // The reply typed into the notification, as the system hands it to the reply action.
            Intent typed = new Intent();
            Bundle text = new Bundle();
            text.putCharSequence("genchat_reply_text", "Thanks, on my way");
            android.app.RemoteInput.addResultsToIntent(messages.actions[0].getRemoteInputs(), typed, text);
            messages.actions[0].actionIntent.send(ctx, 0, typed);
            waitFor(() -> !sent.isEmpty());

            assertEquals(1, sent.size());
            assertTrue(sent.get(0), sent.get(0).contains("Thanks, on my way") && sent.get(0).contains("T9"));
        } finally {
            if (service != null) service.onDestroy();
            chat.stop(0);
        }
    }

    @Test
    public void theApkInstallerCommitsASessionWhoseAnswersTheInstallReceiverCarriesOut() throws Exception {
        File apk = new File(ctx.getFilesDir(), "update.apk");
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4, 1, 2, 3});
        PackageInstaller installer = ctx.getPackageManager().getPackageInstaller();
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);

        ApkInstaller.install(ctx, apk.getPath(), "");
        List<PackageInstaller.SessionInfo> sessions = installer.getAllSessions();
        assertEquals(1, sessions.size());
        int id = sessions.get(0).getSessionId();

        // The system installer asks the user to confirm: the receiver opens its screen.
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        Intent status = new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm);
        PendingIntent.getBroadcast(ctx, id, new Intent(ctx, InstallReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE)
                .send(ctx, 0, status);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.content.pm.action.CONFIRM_INSTALL", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // The installer's failure, shown with its reason.
        Intent failed = new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_STORAGE)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "No space left");
        PendingIntent.getBroadcast(ctx, id, new Intent(ctx, InstallReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE)
                .send(ctx, 0, failed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Install failed: No space left", shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentTitle().toString());
    }

    @Test
    public void theEndOfDayWorkerMailsTheDaysDeviceReport() throws Exception {
        GreenMail smtp = smtpServer();
        try {
            // The day ends a minute ago (an hour, or an hour and minute, as the worker reads it).
            Calendar end = Calendar.getInstance();
            if (end.get(Calendar.HOUR_OF_DAY) > 0 || end.get(Calendar.MINUTE) > 0) end.add(Calendar.MINUTE, -1);
            fx.myDB.updateAppParam("SYS", "SYS", 934, new java.text.SimpleDateFormat("HH:mm", Locale.US).format(end.getTime()));
            fx.myDB.updateAppParam("SYS", "SYS", 952, "N");
            fx.myDB.updateSysParameter(TillFixture.CO, "", "", 58, "till@shop.test");
            SysBranch branch = new SysBranch();
            branch.CO = TillFixture.CO;
            branch.Branch = TillFixture.BRANCH;
            branch.BRName = "Corner Shop";
            branch.BREmail = "owner@shop.test";
            fx.myDB.updateSysBranch(branch);
            GENESIS.ini(ctx, ctx.getString(R.string.app_id), "TIL");

            dashboard();
            String name = "EOD_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID;
            WorkManagerImpl wm = WorkManagerImpl.getInstance(ctx);
            waitFor(() -> {
                try {
                    return !wm.getWorkInfosForUniqueWork(name).get().isEmpty();
                } catch (Exception e) {
                    return false;
                }
            });
            // The day's end comes: the waiting run's delay is over.
            String id = wm.getWorkInfosForUniqueWork(name).get().get(0).getId().toString();
            wm.getWorkDatabase().getOpenHelper().getWritableDatabase().execSQL("UPDATE WorkSpec SET initial_delay=0 WHERE id=?", new Object[]{id});
            wm.rescheduleEligibleWork();
            waitFor(() -> smtp.getReceivedMessages().length > 0);

            MimeMessage[] received = smtp.getReceivedMessages();
            assertEquals(1, received.length);
            assertTrue(received[0].getSubject(), received[0].getSubject().startsWith("EOD Report: Corner Shop"));
            assertTrue(GreenMailUtil.getWholeMessage(received[0]).contains("_SHEET.xlsx"));
            // The sender marks the trigger sent once the server has taken the mail.
            waitFor(() -> fx.myDB.getMailTriggers("9", "9999/12/31").size() == 1);
            assertEquals(1, fx.myDB.getMailTriggers("9", "9999/12/31").size());
        } finally {
            smtp.stop();
        }
    }

    /** A signed-in settings screen consuming the device's queue on a RabbitMQ broker on localhost (.ci/run installs and starts Debian's rabbitmq-server). */
    private SettingsActivity settingsOnTheDevicesQueue() throws Exception {
        fx.register();
        fx.signIn();
        fx.myDB.updateAppParam("SYS", "SYS", 89, "Y");
        fx.myDB.updateAppParam("SYS", "SYS", 80, "127.0.0.1");
        fx.myDB.updateAppParam("SYS", "SYS", 85, "5672");
        fx.myDB.updateAppParam("SYS", "SYS", 83, "guest");
        fx.myDB.updateAppParam("SYS", "SYS", 82, "guest");
        GENESIS.SYSTEM_SETTINGS = fx.myDB.getAppParamArray("SYS", "SYS");
        GENESIS.IS_RABBIT_CONNECTED = false;

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        waitFor(() -> GENESIS.IS_RABBIT_CONNECTED);
        assertTrue(GENESIS.IS_RABBIT_CONNECTED);
        return settings;
    }

    @Test
    public void theSettingsScreensRabbitConsumerShowsTheMessagesSentToTheDevicesQueue() throws Exception {
        SettingsActivity settings = settingsOnTheDevicesQueue();

        com.rabbitmq.client.ConnectionFactory factory = new com.rabbitmq.client.ConnectionFactory();
        factory.setHost("127.0.0.1");
        try (com.rabbitmq.client.Connection office = factory.newConnection("office");
             com.rabbitmq.client.Channel channel = office.createChannel()) {
            // Not JSON: dropped.
            channel.basicPublish("", GENESIS.CURRENT_RABBIT_QUEUE, null, "hello".getBytes(StandardCharsets.UTF_8));
            channel.basicPublish("", GENESIS.CURRENT_RABBIT_QUEUE, null,
                    "{\"ACTION\":\"INFO\",\"TITLE\":\"Stock count\",\"BODY\":\"Count aisle 3 tonight\"}".getBytes(StandardCharsets.UTF_8));
        }
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull(shown);
        String message = String.valueOf(((TextView) shown.findViewById(za.co.melsania.genesissystems.R.id.message)).getText());
        assertTrue(message, message.startsWith("Count aisle 3 tonight"));
        assertEquals(1, fx.server.rows("Put_SAVE_SHOPDEVICE").size());
        settings.finish();
    }

    @Test
    public void anUpdateSentToTheDevicesQueueOffersANewerVersionWithFewerSegments() throws Exception {
        SettingsActivity settings = settingsOnTheDevicesQueue();
        assertEquals("1.0.0", GENESIS.APP_VERSION);

        com.rabbitmq.client.ConnectionFactory factory = new com.rabbitmq.client.ConnectionFactory();
        factory.setHost("127.0.0.1");
        try (com.rabbitmq.client.Connection office = factory.newConnection("office");
             com.rabbitmq.client.Channel channel = office.createChannel()) {
            channel.basicPublish("", GENESIS.CURRENT_RABBIT_QUEUE, null,
                    "{\"ACTION\":\"APPUPDATE\",\"APP_VERSION\":\"2.0\",\"FORCE_UPDATE\":\"N\"}".getBytes(StandardCharsets.UTF_8));
        }
        // 2.0 is newer than 1.0.0: the version is kept as the one on offer.
        waitFor(() -> fx.myDB.getAppParam("SYS", "SYS", 101) != null && "2.0".equals(fx.myDB.getAppParam("SYS", "SYS", 101).ParamValue));
        assertEquals("2.0", fx.myDB.getAppParam("SYS", "SYS", 101).ParamValue);
        settings.finish();
    }

    @Test
    public void theTcpClientSendsALineAndReadsTheServersAnswerLine() throws Exception {
        try (java.net.ServerSocket device = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            Thread answering = new Thread(() -> {
                try (java.net.Socket s = device.accept();
                     java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        s.getOutputStream().write(("OK " + line + "\n").getBytes(StandardCharsets.UTF_8));
                    }
                } catch (java.io.IOException ignored) {
                }
            });
            answering.start();
            TCPServer client = new TCPServer("127.0.0.1", device.getLocalPort());

            assertEquals("0", client.ConnectServer().get(0));
            assertEquals("OK WEIGHT?", client.getResponse("WEIGHT?"));
            assertEquals("OK PRICE 12.50", client.getResponse("PRICE 12.50"));
            client.disconnectServer();
            answering.join(5000);
        }
        // Nobody listening: the connection is refused and said so.
        TCPServer nobody = new TCPServer("127.0.0.1", freePort());
        assertEquals("EX", nobody.ConnectServer().get(0));
    }

    @Test
    public void theWorkAlarmWhenItFiresUploadsTheOutboxOnWeekdaysInWorkingHoursAndSetsTheNextAlarm() throws Exception {
        fx.register();
        fx.signIn();
        // Working hours from 0 to 23: only the weekday rule and the last hour are left.
        fx.myDB.updateAppParam("SYS", "SYS", 971, "0");
        fx.myDB.updateAppParam("SYS", "SYS", 934, "23");
        fx.myDB.updateAppParam("SYS", "SYS", 939, "Y");
        fx.myDB.updateAppParam("SYS", "SYS", 17, "");
        GENESIS.SYSTEM_SETTINGS = fx.myDB.getAppParamArray("SYS", "SYS");
        Calendar now = Calendar.getInstance();
        boolean works = now.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && now.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY
                && now.get(Calendar.HOUR_OF_DAY) < 23;
        android.app.AlarmManager alarms = ctx.getSystemService(android.app.AlarmManager.class);

        // The alarm's first run (with the app on screen) stamps the last activity and sets the next alarm.
        ctx.sendBroadcast(new Intent(ctx, WorkReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        if (works) waitFor(() -> !fx.myDB.getAppParam("SYS", "SYS", 17).ParamValue.isEmpty());
        fx.myDB.createAppTrigger(TillFixture.CO, TillFixture.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", "939", "");
        fx.myDB.createAppTrigger(TillFixture.CO, TillFixture.BRANCH, "APP_PARAM", "UPDATE", "", "", "", "", "", "971", "");
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(next);

        shadowOf(alarms).fireAlarm(next);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !works || fx.myDB.getAppTriggers_All("9").size() == 2);

        // On weekdays in working hours the outbox goes up; else it waits.
        assertEquals(works ? 2 : 0, fx.myDB.getAppTriggers_All("9").size());
        assertEquals(works ? 2 : 0, fx.server.rows("AppParam").size());
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void theWorkAlarmOnAWeekdayRunsTheEndOfDayWorkOnceTheWorkingHoursHaveClosed() throws Exception {
        fx.register();
        fx.signIn();
        // The day ends this minute: the working hours are over and the end-of-day window is open.
        fx.myDB.updateAppParam("SYS", "SYS", 934, new java.text.SimpleDateFormat("HH:mm", Locale.US).format(new java.util.Date()));
        fx.myDB.updateAppParam("SYS", "SYS", 17, "");
        GENESIS.SYSTEM_SETTINGS = fx.myDB.getAppParamArray("SYS", "SYS");
        Calendar now = Calendar.getInstance();
        boolean works = now.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && now.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY;

        ctx.sendBroadcast(new Intent(ctx, WorkReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !works || !fx.myDB.getAppParam("SYS", "SYS", 17).ParamValue.isEmpty());

        // The end-of-day pass stamps the last activity on weekdays.
        assertEquals(works, !fx.myDB.getAppParam("SYS", "SYS", 17).ParamValue.isEmpty());
    }

    @Test
    public void theWorkAlarmSetsItsNextAlarmOnAWeekdayInWorkingHours() throws Exception {
        fx.register();
        fx.signIn();
        // Every 5 minutes asked: the alarm never comes sooner than 15.
        fx.myDB.updateAppParam("SYS", "SYS", 16, "5");
        GENESIS.SYSTEM_SETTINGS = fx.myDB.getAppParamArray("SYS", "SYS");
        long before = System.currentTimeMillis();

        ctx.sendBroadcast(new Intent(ctx, WorkReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm next = shadowOf(ctx.getSystemService(android.app.AlarmManager.class)).peekNextScheduledAlarm();
        assertNotNull(next);
        assertEquals(WorkReceiver.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next.getTriggerAtMs());
        assertTrue(next.getTriggerAtMs() >= before + 15 * 60_000L - 1000);
        assertTrue(at.toString(), at.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && at.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
        assertTrue(at.toString(), at.get(Calendar.HOUR_OF_DAY) >= 7 && at.get(Calendar.HOUR_OF_DAY) < 17);
    }

    @Test
    public void theWorkAlarmWithTheAppInTheBackgroundStillSetsItsNextAlarm() throws Exception {
        fx.register();
        fx.signIn();
        android.app.AlarmManager alarms = ctx.getSystemService(android.app.AlarmManager.class);
        // No process of the app in the foreground.
        shadowOf(ctx.getSystemService(android.app.ActivityManager.class)).setProcesses(new ArrayList<>());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        ctx.sendBroadcast(new Intent(ctx, WorkReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(next);
        assertEquals(WorkReceiver.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
    }
}
