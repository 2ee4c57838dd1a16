package za.co.melsania.genesissystems.control.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.SparseArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import za.co.melsania.genesissystems.model.AppParam;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.POSTillCount;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysAccess;
import za.co.melsania.genesissystems.model.SysBranch;

/**
 * The core database: built from db/coredb.xml at first start, rows saved and read back through
 * the methods the screens call, the trigger queue and the number series.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HubDBTest {

    private hubDB db;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new application and an empty database directory; the singleton of the
        // previous test would still hold the old connection.
        Field f = hubDB.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        db = hubDB.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        db.database.close();
    }

    // --- first start: schema and seeds from the asset ---

    @Test
    public void firstStart_seedsSettingsAndDefaultAccessFromTheAsset() {
        SparseArray<String> settings = db.getAppParamArray("SYS", "SYS");
        assertEquals("21", settings.get(934));
        assertEquals("7", settings.get(971));
        assertEquals("30", settings.get(250));
        AppParam eod = db.getAppParam("SYS", "SYS", 934);
        assertNotNull(eod);
        assertEquals("LIST", eod.FieldType);

        List<SysAccess> defaults = db.getSysUserGroupAccesses("SYS", "SYS", "SYS", "APP");
        assertFalse(defaults.isEmpty());
        assertEquals("N", defaults.get(0).AccessValue);
    }

    @Test
    public void appParam_savedValueIsReadBackAndUnknownNumberIsAdded() {
        assertTrue(db.updateAppParam("SYS", "SYS", 934, "22"));
        assertEquals("22", db.getAppParamArray("SYS", "SYS").get(934));

        AppParam p = db.getAppParam("SYS", "SYS", 971);
        p.ParamValue = "6";
        assertTrue(db.updateAppParam(p, ""));
        assertEquals("6", db.getAppParam("SYS", "SYS", 971).ParamValue);
        // The other settings keep their values.
        assertEquals("22", db.getAppParam("SYS", "SYS", 934).ParamValue);

        assertNull(db.getAppParam("SYS", "SYS", 99999));
        assertTrue(db.updateAppParam("SYS", "SYS", 99999, "X"));
        assertEquals("X", db.getAppParam("SYS", "SYS", 99999).ParamValue);
    }

    // --- rows saved and read back ---

    @Test
    public void branch_isUpdatedInPlaceNotDuplicated() {
        SysBranch b = new SysBranch();
        b.CO = "C1";
        b.Branch = "B1";
        b.BRName = "Main Street";
        assertTrue(db.updateSysBranch(b));
        b.BRName = "High Street";
        assertTrue(db.updateSysBranch(b));

        SysBranch read = db.getSysBranch("C1", "B1");
        assertNotNull(read);
        assertEquals("High Street", read.BRName);
        assertNull(db.getSysBranch("C1", "B2"));
    }

    @Test
    public void tillSession_currentRowAndHistoryAreKeptApart() {
        POSTillMaster till = new POSTillMaster();
        till.CO = "C1";
        till.Branch = "B1";
        till.TILLNO = "3";
        till.CASHUPNO = 12;
        till.OPENFLOAT = 500;
        till.STATUS = "O";
        assertTrue(db.updatePOSTillMaster(till));
        assertTrue(db.updatePOSTillHistory(till));

        till.CASHUPNO = 13;
        assertTrue(db.updatePOSTillMaster(till));

        assertEquals(13, db.getPOSTillMaster("C1", "B1", "3").CASHUPNO);
        assertNull(db.getPOSTillMaster("C1", "B1", "3", 12));
        assertNotNull(db.getPOSTillHistory("C1", "B1", "3", 12));
        assertEquals(500, db.getPOSTillHistory("C1", "B1", "3", 12).OPENFLOAT, 0.001);
        assertTrue(db.checkTillNoExist("C1", "B1", "3"));
        assertEquals(3, db.LAST_POSTillMaster_TILLNO("C1", "B1"));
    }

    @Test
    public void cashCount_missingCountStartsAtZeroAndSavesForItsTill() {
        POSTillCount r10 = db.getPOSTillCount("C1", "B1", "3", 12, "R10");
        assertNotNull(r10);
        assertEquals(0, r10.COIN_COUNT, 0.001);
        r10.COIN_COUNT = 7;
        assertTrue(db.updatePOSTillCount(r10));

        assertEquals(7, db.getPOSTillCount("C1", "B1", "3", 12, "R10").COIN_COUNT, 0.001);
        assertEquals(0, db.getPOSTillCount("C1", "B1", "4", 12, "R10").COIN_COUNT, 0.001);
    }

    // --- trigger and mail queues ---

    @Test
    public void triggerQueue_waitsDoneResetAndRemoved() {
        assertTrue(db.createAppTrigger("C1", "B1", "TILL", "UPDATE", "", "3", "", "", "", "12", ""));
        assertTrue(db.createAppTrigger("C1", "B1", "BRANCH", "UPDATE", "", "", "", "", "", "", ""));

        List<AppTrigger> waiting = db.getAppTriggers_All("0");
        assertEquals(2, waiting.size());
        AppTrigger first = waiting.get(0);
        assertEquals("TILL", first.TASK);
        assertEquals("12", first.PARAM_1);
        assertFalse(first.REQ_DATE.isEmpty());

        first.STATUS = "9";
        assertTrue(db.updateAppTrigger(first));
        assertEquals(1, db.getAppTriggers_All("0").size());
        assertTrue(db.hasTriggersByStatus("9"));

        assertTrue(db.resetAppTrigger(new String[]{"9"}));
        assertEquals(2, db.getAppTriggers_All("0").size());

        assertTrue(db.deleteAppTrigger(new String[]{"0"}));
        assertFalse(db.hasTriggersByStatus("0"));
    }

    @Test
    public void mailQueue_newMailWaitsUntilItsResultIsSaved() {
        MailTrigger mail = new MailTrigger();
        mail.CO = "C1";
        mail.BRANCH = "B1";
        mail.TASK = "REPORT";
        mail.MAIL_TO = "owner@example.com";
        assertTrue(db.updateMailTrigger(mail));

        String today = za.co.melsania.genesissystems.GENESIS.dateFormat.format(new java.util.Date());
        List<MailTrigger> due = db.getMailTriggers("0", today);
        assertEquals(1, due.size());

        MailTrigger sent = due.get(0);
        sent.STATUS = "9";
        sent.RES_MSG = "Sent";
        assertTrue(db.updateMailTrigger(sent));
        assertTrue(db.getMailTriggers("0", today).isEmpty());
        assertEquals(1, db.getMailTriggers("9", today).size());
    }

    // --- number series ---

    @Test
    public void generateDocNo_countsUpPerSeriesAndHonoursTheStart() {
        assertEquals("1", db.GenerateDocNo("C1", "B1", "POSDSB", "POS"));
        assertEquals("2", db.GenerateDocNo("C1", "B1", "POSDSB", "POS"));
        assertEquals("1", db.GenerateDocNo("C1", "B1", "POSDBR", "POS"));
        assertEquals("30000", db.GenerateDocNo("C1", "B1", "STKMST", "STK", 30000, ""));
        assertEquals("30001", db.GenerateDocNo("C1", "B1", "STKMST", "STK", 30000, ""));
        assertEquals("INV1-A", db.GenerateDocNo("C1", "B1", "POSCSH", "T1", "INV", "-A"));
    }
}
