package za.co.melsania.genesissystems.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseArray;

import com.google.common.collect.ArrayListMultimap;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Field;
import java.util.Base64;
import java.util.List;

import server.StubServer;
import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.AppProfile;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.STKMaster;

/**
 * The client of the app's server against the server stand-in on a free localhost port: a device
 * registers by shop code or customer number, queued triggers go up through ServiceTask and its
 * handlers and land in the server's tables, and paged reads come back into the local databases.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerConnectionTest {

    private StubServer server;
    private Context ctx;
    private hubDB myDB;
    private AppProfile profile;

    @Before
    public void setUp() throws Exception {
        for (Class<?> db : new Class<?>[]{hubDB.class, accountDB.class, documentDB.class, stockDB.class}) {
            Field f = db.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        ctx = RuntimeEnvironment.getApplication();
        myDB = hubDB.getInstance(ctx);
        server = StubServer.start(0);
        server.seed("Customer", "{\"CUSTOMER\":\"C100\",\"NAME\":\"Corner Shop\",\"SHOPCODE\":\"SHOP1\",\"CO\":\"01\",\"BRANCH\":\"001\","
                + "\"PROFILE_GROUP\":\"GENESIS\",\"LANGUAGE\":\"EN\"}");
        GENESIS.CURRENT_APPID = "TILLTEST";
        GENESIS.DEVICE_ID = "DEVICE-1";
        GENESIS.CURRENT_USERCODE = "U1";
        profile = new AppProfile();
        profile.AppID = "TILLTEST";
        profile.ServerProtocol = "http://";
        profile.ServerHost = server.host();
        GENESIS.connection = new ServerConnection(ctx, profile);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        GENESIS.connection = null;
        GENESIS.CurrentProfile = null;
    }

    /** The profile as SetupActivity keeps it after a registration answered r. */
    private void register(SparseArray<String> r) {
        profile.CO = r.get(10);
        profile.BRANCH = r.get(11);
        profile.ServerCode = r.get(12);
        profile.PROFILE_GROUP = r.get(13);
        profile.S2SCODE = r.get(14);
        profile.ServerHost = r.get(3);
        profile.ServerProtocol = r.get(9);
        myDB.updateAppProfile(profile);
        GENESIS.CurrentProfile = profile;
        GENESIS.connection = new ServerConnection(ctx, profile);
    }

    // ── registration ───────────────────────────────────────────────

    @Test
    public void registersByShopCodeAndTheServerKeepsTheDevice() throws Exception {
        SparseArray<String> r = GENESIS.connection.ValidateClientShopCode(myDB, "http://", "SHOP1", "GENESIS", "");

        assertEquals("0", r.get(0));
        assertEquals("01", r.get(10));
        assertEquals("001", r.get(11));
        assertEquals("C100", r.get(12));
        assertEquals("GENESIS", r.get(13));
        assertEquals("Corner Shop", r.get(2));
        // The customer's data lives on this server: the answer points the profile back at it.
        assertEquals(server.host(), r.get(3));
        assertEquals("http://", r.get(9));
        assertEquals(1, server.rows("Device", "DEVICEID", "DEVICE-1").size());
    }

    @Test
    public void registersByCustomerNumberWithCompanyAndBranch() {
        SparseArray<String> r = GENESIS.connection.ValidateClient(myDB, "http://", "01", "001", "C100", "");

        assertEquals("0", r.get(0));
        assertEquals("SHOP1", r.get(14));
    }

    @Test
    public void anUnknownShopOrCustomerIsNotRegistered() {
        SparseArray<String> shop = GENESIS.connection.ValidateClientShopCode(myDB, "http://", "NOSHOP", "GENESIS", "");
        SparseArray<String> customer = GENESIS.connection.ValidateClient(myDB, "http://", "01", "002", "C100", "");

        assertNotEquals("0", shop.get(0));
        assertEquals("", shop.get(10));
        assertNotEquals("0", customer.get(0));
    }

    @Test
    public void theLicenceServerRefuses() {
        register(GENESIS.connection.ValidateClientShopCode(myDB, "http://", "SHOP1", "GENESIS", ""));

        SparseArray<String> r = GENESIS.connection.ReleaseLicenseOld(GENESIS.CurrentProfile, 15);

        assertNotEquals("0", r.get(0));
    }

    // ── trigger upload ─────────────────────────────────────────────

    @Test
    public void queuedTriggersGoUpAndAreMarkedDone() throws Exception {
        register(GENESIS.connection.ValidateClientShopCode(myDB, "http://", "SHOP1", "GENESIS", ""));
        DEBMaster deb = new DEBMaster();
        deb.CO = "01";
        deb.Branch = "001";
        deb.Account = "D001";
        deb.Name = "Dora Debtor";
        assertTrue(accountDB.getInstance(ctx).updateDEBMaster(deb));
        myDB.createAppTrigger("01", "001", "DEBTOR", "UPDATE", "", "D001", "", "", "", "", "");
        myDB.createAppTrigger("01", "001", "DEBTOR", "UPDATE", "", "D404", "", "", "", "", "");
        myDB.createAppTrigger("01", "001", "WH", "UPDATE", "", "W9", "", "", "", "", "");

        ServiceTask task = new ServiceTask(ctx);
        task.RunLocalTrigger(false, null);

        List<AppTrigger> done = myDB.getAppTriggers_All(TriggerStatus.COMPLETED);
        assertEquals(1, done.size());
        assertEquals("D001", done.get(0).DOCNO);
        JsonArray onServer = server.rows("DEBMaster", "Account", "D001");
        assertEquals(1, onServer.size());
        assertEquals("Dora Debtor", onServer.get(0).getAsJsonObject().get("Name").getAsString());
        // A debtor that is not on the device, and a task with no upload, are answered as errors.
        List<AppTrigger> notFound = myDB.getAppTriggers_All(TriggerStatus.ERROR_2);
        assertEquals(1, notFound.size());
        assertEquals("Debtor Not Found", notFound.get(0).RES_MSG);
        assertEquals(1, myDB.getAppTriggers_All(TriggerStatus.ERROR_5).size());
        assertTrue(myDB.getAppTriggers_All(TriggerStatus.PENDING).isEmpty());
        assertTrue(task.REFRESH_LOCAL);
    }

    @Test
    public void aTriggerStaysQueuedWhileTheServerCannotBeReached() {
        register(GENESIS.connection.ValidateClientShopCode(myDB, "http://", "SHOP1", "GENESIS", ""));
        DEBMaster deb = new DEBMaster();
        deb.CO = "01";
        deb.Branch = "001";
        deb.Account = "D001";
        deb.Name = "Dora Debtor";
        accountDB.getInstance(ctx).updateDEBMaster(deb);
        myDB.createAppTrigger("01", "001", "DEBTOR", "UPDATE", "", "D001", "", "", "", "", "");
        server.stop();
        server = null;

        new ServiceTask(ctx).RunLocalTrigger(false, null);

        assertEquals(1, myDB.getAppTriggers_All(TriggerStatus.PENDING).size());
    }

    @Test
    public void onlyOneSyncPassRunsAtATime() {
        assertTrue(ServiceTask.tryAcquire());
        try {
            assertFalse(ServiceTask.tryAcquire());
        } finally {
            ServiceTask.release();
        }
        assertTrue(ServiceTask.tryAcquire());
        ServiceTask.release();
    }

    @Test
    public void aTriggerPostedByOneDeviceRunsOnceOnTheOthers() {
        register(GENESIS.connection.ValidateClientShopCode(myDB, "http://", "SHOP1", "GENESIS", ""));
        SparseArray<String> posted = GENESIS.connection.UpdatePostServerTrigger(false, "01", "001", "PARKSALE", "REMOVE",
                "Remove Park Sale", "", "PSL", "77", "", "", "");
        assertEquals("0", posted.get(0));

        ServiceTask sameDevice = new ServiceTask(ctx);
        sameDevice.RunServerTrigger();
        GENESIS.DEVICE_ID = "DEVICE-2";
        ServiceTask otherDevice = new ServiceTask(ctx);
        otherDevice.RunServerTrigger();
        ServiceTask again = new ServiceTask(ctx);
        again.RunServerTrigger();

        assertFalse(sameDevice.REFRESH);
        assertTrue(otherDevice.REFRESH);
        assertFalse(again.REFRESH);
    }

    @Test
    public void theTerminalParametersOfTheUserComeIntoTheLocalTables() throws Exception {
        register(GENESIS.connection.ValidateClientShopCode(myDB, "http://", "SHOP1", "GENESIS", ""));
        server.seed("SysAccess", "[{\"CO\":\"01\",\"BRANCH\":\"001\",\"USERCODE\":\"U1\",\"MODCODE\":\"TIL\",\"ACCESSNO\":2,\"OPTIONS\":\"Y\"},"
                + "{\"CO\":\"01\",\"BRANCH\":\"001\",\"USERCODE\":\"U1\",\"MODCODE\":\"TIL\",\"ACCESSNO\":4,\"OPTIONS\":\"\"},"
                + "{\"CO\":\"01\",\"BRANCH\":\"001\",\"USERCODE\":\"U2\",\"MODCODE\":\"TIL\",\"ACCESSNO\":7,\"OPTIONS\":\"Y\"}]");
        server.seed("SysUserParam", "{\"CO\":\"01\",\"BRANCH\":\"001\",\"USERCODE\":\"U1\",\"MODCODE\":\"TIL\",\"PARAMNO\":12,\"PARAMVALUE\":\"250\"}");

        SparseArray<String> r = GENESIS.connection.LoadTerminalParameters(myDB, "U1", "01", "001", null);

        assertEquals("0", r.get(0));
        SparseArray<String> access = myDB.getSysUserAccess("01", "001", "U1", "TIL");
        assertEquals("Y", access.get(2));
        // An access right the server holds without a value is read as "N".
        assertEquals("N", access.get(4));
        assertNull(access.get(7));
        assertEquals("250", myDB.searchSysUserParams("01", "001", "U1", "TIL", "", 0, 0).get(0).paramValue);
    }

    // ── file upload ────────────────────────────────────────────────

    @Test
    public void aFileWhoseStreamUnderReportsItsSizeGoesUpWhole() throws Exception {
        byte[] first = "first half of the file, ".getBytes();
        byte[] second = "second half of the file".getBytes();
        // A stream made of two parts tells available() only of the part it is reading.
        InputStream file = new SequenceInputStream(new ByteArrayInputStream(first), new ByteArrayInputStream(second));

        org.json.JSONObject r = GENESIS.connection.web.HttpRequest("http://" + server.host() + "/V2/LOCAL-IMAGE/LOGO", "file", file,
                "image/png", ArrayListMultimap.create());

        assertEquals("0", r.getString("CODE"));
        String stored = new String(Base64.getDecoder().decode(
                server.rows("Image", "IMAGEKEY", "LOGO").get(0).getAsJsonObject().get("DATA").getAsString()));
        assertEquals("first half of the file, second half of the file", stored);
    }

    // ── paged import ───────────────────────────────────────────────

    @Test
    public void aPagedImportBringsEveryPageIntoTheLocalDatabase() throws Exception {
        register(GENESIS.connection.ValidateClientShopCode(myDB, "http://", "SHOP1", "GENESIS", ""));
        for (int i = 1; i <= 5; i++) {
            server.seed("CRDTxan", "{\"CO\":\"01\",\"Branch\":\"001\",\"Account\":\"S001\",\"TxTp\":\"GRV\",\"DocNo\":\"G" + i
                    + "\",\"TranDate\":\"2026/12/0" + i + "\",\"AP\":202612,\"DCurr\":" + (i * 100) + "}", "CO", "DocNo");
        }
        server.seed("CRDTxan", "{\"CO\":\"01\",\"Branch\":\"001\",\"Account\":\"S002\",\"TxTp\":\"GRV\",\"DocNo\":\"X1\",\"AP\":202612}", "CO", "DocNo");
        accountDB acc = accountDB.getInstance(ctx);

        int page = 1;
        int pages = 0;
        do {
            GENESIS.connection.GetCRDTxan_Summary(acc, "S001", "2026/01/01", page, 2, true);
            pages++;
            page = GENESIS.connection.PAGE_NUM + 1;
        } while (page <= GENESIS.connection.TOTAL_PAGES);

        assertEquals(3, pages);
        List<CRDTxan> local = acc.searchCRDTxans(false, "01", "S001", new String[]{}, "", 0, 0, 0, 0);
        assertEquals(5, local.size());
        assertTrue(acc.searchCRDTxans(false, "01", "S002", new String[]{}, "", 0, 0, 0, 0).isEmpty());
    }

    @Test
    public void anItemFoundOnTheServerIsKeptInTheLocalStockMaster() throws Exception {
        register(GENESIS.connection.ValidateClientShopCode(myDB, "http://", "SHOP1", "GENESIS", ""));
        server.seed("STKMaster", "{\"CO\":\"01\",\"BRANCH\":\"001\",\"STOCKCODE\":\"A1\",\"LINKCODE\":\"\",\"BARCODE\":\"6001\","
                + "\"DESCRIPTION1\":\"Apples 1kg\",\"STOCKTYPE\":\"N\",\"UNITS\":1}");
        stockDB stk = stockDB.getInstance(ctx);
        ServerSTKConnection con = new ServerSTKConnection();

        STKMaster found = con.SearchStkMaster(stk, "A1", "");

        assertNotNull(found);
        assertEquals("Apples 1kg", found.DESCRIPTION1);
        assertNotNull(stk.getSTKMaster("01", "001", "A1", ""));
        assertNull(con.SearchStkMaster(stk, "ZZ", ""));
    }

    // ── remote SQL ─────────────────────────────────────────────────

    @Test
    public void remoteSqlRunsOnWhatTheServerHolds() throws Exception {
        register(GENESIS.connection.ValidateClientShopCode(myDB, "http://", "SHOP1", "GENESIS", ""));
        server.seed("POSVIPMembers", "[{\"CO\":\"01\",\"VIPNo\":1,\"Name\":\"Ann\"},{\"CO\":\"01\",\"VIPNo\":2,\"Name\":\"Ben\"},"
                + "{\"CO\":\"02\",\"VIPNo\":3,\"Name\":\"Cas\"}]");

        com.google.gson.JsonObject count = GENESIS.connection.GetSQLResultJson(
                "SELECT COUNT([RecID]) AS 'TOT'  FROM [POSVIPMembers] WITH(NOLOCK) WHERE [CO]='01' ", "SYS", "");
        com.google.gson.JsonObject page2 = GENESIS.connection.GetSQLResultJsonBody(
                "SELECT *  FROM [POSVIPMembers] WITH(NOLOCK) ORDER BY [RECID] OFFSET (2-1)*2 ROWS FETCH NEXT 2 ROWS ONLY;", "SYS", "");

        assertEquals(2, count.getAsJsonArray("RESULT").get(0).getAsJsonObject().get("TOT").getAsInt());
        assertEquals(1, page2.getAsJsonArray("RESULT").size());
        assertEquals("Cas", page2.getAsJsonArray("RESULT").get(0).getAsJsonObject().get("Name").getAsString());
    }
}
