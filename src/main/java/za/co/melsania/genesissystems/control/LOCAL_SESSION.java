package za.co.melsania.genesissystems.control;

import android.content.Context;
import android.content.SharedPreferences;

import za.co.melsania.genesissystems.R;

/**
 * The stored session of this device, read once from the preferences named after R.string.app_name
 * when the object is made: the app and module, the signed-in user and till, the user's defaults,
 * and the documents, batches and chats left open. Screens write those preferences directly and
 * make a new LOCAL_SESSION to see the change; setting a field here changes only this object.
 */
public class LOCAL_SESSION {

    // --- App
    public String APP_ID;
    public String APP_MODULE;

    // --- Signed-in user and till
    public String SIGN_TIME;
    public String USERCODE;
    public String USERID;
    public String USERNAME;
    public String USERGROUP;
    public String CO;
    public String BRANCH;
    public String TILLNO;
    public String NO_CASHUP_SESSION;

    // --- Defaults
    public String DEFWH;
    public String DEFACCOUNT;
    public String ACCOUNT;
    public String ACCOUNT_PRICECODE;
    public String PRICECODE;
    public String SALESREP;
    public String VATINDICATOR;

    // --- Open work
    public String CURRENT_MOD;
    public String CURRENT_TXTP;
    public String CURRENT_DOCNO;
    public boolean CURRENT_DOCNO_FORCE;
    public String CURRENT_PICKING_SLIP;
    public String CURRENT_BATCHNO;
    public String CURRENT_COUNTERNAME;
    public int CURRENT_COUNTER_ID;
    public String LOCAL_TXTP;
    public String LOCAL_DOCNO;
    public String GRV_TXTP;
    public String GRV_NO;
    public String PROCESS_TYPE;

    // --- Live chat
    public String GENCHAT_TICKET;
    public String GENCHAT_NAME;
    public String GENCHAT_CELL;
    public long GENCHAT_LASTID;

    public LOCAL_SESSION(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);

        APP_ID = get(prefs, "APP_ID");
        APP_MODULE = get(prefs, "APP_MODULE");

        SIGN_TIME = get(prefs, "SIGN_TIME");
        USERCODE = get(prefs, "USERCODE");
        USERID = get(prefs, "USERID");
        USERNAME = get(prefs, "USERNAME");
        USERGROUP = get(prefs, "USERGROUP");
        CO = get(prefs, "CO");
        BRANCH = get(prefs, "BRANCH");
        TILLNO = get(prefs, "TILLNO");
        NO_CASHUP_SESSION = get(prefs, "NO_CASHUP_SESSION");

        DEFWH = get(prefs, "DEFWH");
        DEFACCOUNT = get(prefs, "DEFACCOUNT");
        ACCOUNT = get(prefs, "ACCOUNT");
        ACCOUNT_PRICECODE = get(prefs, "ACCOUNT_PRICECODE");
        PRICECODE = get(prefs, "PRICECODE");
        SALESREP = get(prefs, "SALESREP");
        VATINDICATOR = get(prefs, "VATINDICATOR");

        CURRENT_MOD = get(prefs, "CURRENT_MOD");
        CURRENT_TXTP = get(prefs, "CURRENT_TXTP");
        CURRENT_DOCNO = get(prefs, "CURRENT_DOCNO");
        CURRENT_DOCNO_FORCE = prefs.getBoolean("CURRENT_DOCNO_FORCE", false);
        CURRENT_PICKING_SLIP = get(prefs, "CURRENT_PICKING_SLIP");
        CURRENT_BATCHNO = get(prefs, "CURRENT_BATCHNO");
        CURRENT_COUNTERNAME = get(prefs, "CURRENT_COUNTERNAME");
        CURRENT_COUNTER_ID = prefs.getInt("CURRENT_COUNTER_ID", 0);
        LOCAL_TXTP = get(prefs, "LOCAL_TXTP");
        LOCAL_DOCNO = get(prefs, "LOCAL_DOCNO");
        GRV_TXTP = get(prefs, "GRV_TXTP");
        GRV_NO = get(prefs, "GRV_NO");
        PROCESS_TYPE = get(prefs, "PROCESS_TYPE");

        GENCHAT_TICKET = get(prefs, "GENCHAT_TICKET");
        GENCHAT_NAME = get(prefs, "GENCHAT_NAME");
        GENCHAT_CELL = get(prefs, "GENCHAT_CELL");
        GENCHAT_LASTID = prefs.getLong("GENCHAT_LASTID", 0);
    }

    /** A stored text, never null. */
    private static String get(SharedPreferences prefs, String key) {
        String value = prefs.getString(key, "");
        return value == null ? "" : value;
    }
}
