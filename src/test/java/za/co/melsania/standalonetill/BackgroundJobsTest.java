package za.co.melsania.standalonetill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.model.AppTrigger;

/**
 * The background work (T66-T68, G34-G43): each job started where the program starts it (the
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
        org.robolectric.shadows.ShadowLog.stream = System.out;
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
    public void tearDown() {
        WorkManagerImpl.setDelegate(null);
        workers.shutdownNow();
        fx.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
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
}
