package za.co.melsania.standalonetill;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import com.google.mlkit.common.sdkinternal.MlKitContext;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import server.StubServer;
import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.AppProfile;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SYSBRSHARE;
import za.co.melsania.genesissystems.model.SysAccess;
import za.co.melsania.genesissystems.model.SysTillReg;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;

import static org.robolectric.Shadows.shadowOf;

/**
 * A till device for the start tests and the start runner: the server stand-in on a free localhost
 * port, the device registered to its shop (company 01, branch 001), a cashier, and a signed-in
 * session written as the sign-in screen writes it, so the screens behind the licence check can be
 * reached without passing it.
 */
final class TillFixture {

    static final String CO = "01";
    static final String BRANCH = "001";
    static final String USER = "ANNA";
    static final String PASSWORD = "1234";

    final Context ctx;
    final hubDB myDB;
    final StubServer server;

    TillFixture() throws Exception {
        for (Class<?> db : new Class<?>[]{hubDB.class, accountDB.class, documentDB.class, stockDB.class}) {
            Field f = db.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        ctx = RuntimeEnvironment.getApplication();
        // On a device the manifest's MlKitInitProvider starts ML Kit; Robolectric installs no content providers.
        MlKitContext.initializeIfNeeded(ctx);
        myDB = hubDB.getInstance(ctx);
        // The server stand-in's database driver, registered for this sandbox's class loader too.
        Class.forName("org.h2.Driver");
        server = StubServer.start(0);
        server.seed("Customer", "{\"CUSTOMER\":\"C100\",\"NAME\":\"Corner Shop\",\"SHOPCODE\":\"SHOP1\",\"CO\":\"" + CO
                + "\",\"BRANCH\":\"" + BRANCH + "\",\"PROFILE_GROUP\":\"GENESIS\"}");
        GENESIS.CurrentProfile = null;
        GENESIS.connection = null;
        GENESIS.CURRENT_APPID = "";
        GENESIS.CURRENT_USERCODE = "";
        GENESIS.API_LICENSE_SKIP = "N";
        prefs().edit().putString("APP_ID", ctx.getString(R.string.app_id)).putString("APP_MODULE", "TIL").commit();
    }

    void stop() {
        // Work the test's screens started on other threads (the dashboard opens its databases on
        // one) ends here, with its results delivered, rather than running on into the next test,
        // which shares this sandbox's statics.
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && (busy() || working()); ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                break;
            }
        }
        server.stop();
        GENESIS.connection = null;
        GENESIS.CurrentProfile = null;
    }

    /** Whether WorkManager is running one of the app's workers (a print job, a sync). */
    private boolean working() {
        try {
            return !WorkManager.getInstance(ctx).getWorkInfos(WorkQuery.Builder
                    .fromStates(Collections.singletonList(WorkInfo.State.RUNNING)).build()).get(5, TimeUnit.SECONDS).isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether a thread other than this one is running the app's code (not a test's own, such as its printer). */
    private static boolean busy() {
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey() != Thread.currentThread()
                && e.getKey().getState() == Thread.State.RUNNABLE
                && Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("za.co.melsania") && !f.getClassName().contains("Test")));
    }

    SharedPreferences prefs() {
        return ctx.getSharedPreferences(ctx.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /** The device registered to the shop, as registration keeps it, with one cashier. */
    AppProfile register() {
        AppProfile profile = new AppProfile();
        profile.AppID = ctx.getString(R.string.app_id);
        profile.CO = CO;
        profile.BRANCH = BRANCH;
        profile.Name = "Corner Shop";
        profile.ServerCode = "C100";
        profile.S2SCODE = "SHOP1";
        profile.PROFILE_GROUP = "GENESIS";
        profile.ServerProtocol = "http://";
        profile.ServerHost = server.host();
        myDB.updateAppProfile(profile);

        SysUser user = new SysUser();
        user.USERCODE = USER;
        user.USERID = 7;
        user.USERNAME = "Anna Cashier";
        user.USERPSWD = PASSWORD;
        user.USERGROUP = "TILL";
        user.STATUS = "A";
        user.DEFTILLNO = "1";
        myDB.updateSysUser(user);
        GENESIS.ini(ctx, profile.AppID, "TIL");
        return profile;
    }

    /**
     * The cashier signed in behind the licence check: the session written as the sign-in screen
     * writes it, the cashier's group, an open till of today registered to this device, the branch
     * sharing, a standalone cash-up, the dashboard settings and the given TIL access numbers.
     */
    void signIn(int... tilAccess) {
        SysUserGroup group = new SysUserGroup(CO, "TILL");
        group.GROUPDESC = "Cashiers";
        group.GroupType = "C";
        myDB.updateSysUserGroup(group);

        POSTillMaster till = new POSTillMaster();
        till.CO = CO;
        till.Branch = BRANCH;
        till.TILLNO = "1";
        till.STATUS = "O";
        till.CASHUPNO = 5;
        till.CASHIERID = USER;
        till.DATEOPEN = GENESIS.dateFormat.format(new Date());
        till.TIMEOPEN = GENESIS.timeFormat.format(new Date());
        myDB.updatePOSTillMaster(till);

        SysTillReg reg = new SysTillReg();
        reg.CO = CO;
        reg.Branch = BRANCH;
        reg.TillNo = "1";
        reg.TillMacID = GENESIS.DEVICE_ID;
        reg.PortNo = "";
        reg.AttachScale = "";
        myDB.updateSysTillReg(reg);

        SYSBRSHARE share = new SYSBRSHARE();
        share.CO = CO;
        share.BRANCH = BRANCH;
        share.SHDEBCO = CO;
        share.SHDEB = BRANCH;
        share.SHSTKCO = CO;
        share.SHSTK = BRANCH;
        share.SHCRDCO = CO;
        share.SHCRD = BRANCH;
        share.SHGLGCO = CO;
        share.SHGLG = BRANCH;
        share.SHPURCO = CO;
        share.SHPUR = BRANCH;
        share.SHVIPCO = CO;
        share.SHVIP = BRANCH;
        myDB.updateSysBrShare(share);

        // 14: this device does its own cash-up; 920-923: the sale and return tiles are in use.
        for (int setting : new int[]{14, 920, 921, 922, 923}) {
            myDB.updateAppParam("SYS", "SYS", setting, "Y");
        }
        grant("TIL", tilAccess);

        prefs().edit()
                .putString("SIGN_TIME", GENESIS.DTO.format(new Date()))
                .putString("USERCODE", USER)
                .putString("USERID", "7")
                .putString("USERNAME", "Anna Cashier")
                .putString("USERGROUP", "TILL")
                .putString("CO", CO)
                .putString("BRANCH", BRANCH)
                .putString("TILLNO", "1")
                .putString("NO_CASHUP_SESSION", "N")
                .commit();
        GENESIS.ini(ctx, ctx.getString(R.string.app_id), "TIL");
    }

    /** Access numbers of a module (COF, TIL, ...) granted to the cashier; signIn loads them. */
    void grant(String mod, int... nos) {
        for (int no : nos) {
            SysAccess access = new SysAccess();
            access.CO = CO;
            access.Branch = BRANCH;
            access.USERCODE = USER;
            access.USERGROUP = "";
            access.MODCODE = mod;
            access.AccessNO = no;
            access.AccessValue = "Y";
            myDB.updateSysUserAccess(access, true);
        }
    }
}
