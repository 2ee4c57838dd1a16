package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.AdsDisplay;
import za.co.melsania.genesissystems.model.AppLogs;
import za.co.melsania.genesissystems.model.AppNote;
import za.co.melsania.genesissystems.model.AppNotifications;
import za.co.melsania.genesissystems.model.AppParam;
import za.co.melsania.genesissystems.model.AppProfile;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.BlueMeterStock;
import za.co.melsania.genesissystems.model.BlueStock;
import za.co.melsania.genesissystems.model.CommonSysParams;
import za.co.melsania.genesissystems.model.DEBArea;
import za.co.melsania.genesissystems.model.DevPeripheral;
import za.co.melsania.genesissystems.model.DisplayDeckDisplay;
import za.co.melsania.genesissystems.model.FLTVehicles;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.NewsArticles;
import za.co.melsania.genesissystems.model.POSCashier;
import za.co.melsania.genesissystems.model.POSTillAudit;
import za.co.melsania.genesissystems.model.POSTillCount;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSTillPickup;
import za.co.melsania.genesissystems.model.POSTillSuperReqAudit;
import za.co.melsania.genesissystems.model.POSTillSupervisorReq;
import za.co.melsania.genesissystems.model.ReportTemplate;
import za.co.melsania.genesissystems.model.SVMJobDetails;
import za.co.melsania.genesissystems.model.SVMJobHeader;
import za.co.melsania.genesissystems.model.SVMJobTeam;
import za.co.melsania.genesissystems.model.SVMLineOfBusMst;
import za.co.melsania.genesissystems.model.SVMProjectMst;
import za.co.melsania.genesissystems.model.SVMTechBillCodes;
import za.co.melsania.genesissystems.model.SVMTechMaster;
import za.co.melsania.genesissystems.model.SVMTimeSheetCats;
import za.co.melsania.genesissystems.model.SYSBRSHARE;
import za.co.melsania.genesissystems.model.SYSCRDPAYMTHD;
import za.co.melsania.genesissystems.model.SYSDIARY;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysAccess;
import za.co.melsania.genesissystems.model.SysAudit;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.model.SysCodeMaster;
import za.co.melsania.genesissystems.model.SysCompany;
import za.co.melsania.genesissystems.model.SysModule;
import za.co.melsania.genesissystems.model.SysNumbers;
import za.co.melsania.genesissystems.model.SysParameter;
import za.co.melsania.genesissystems.model.SysPrintTemplate;
import za.co.melsania.genesissystems.model.SysRabbitMQMaster;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.SysTax;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.model.SysTillReg;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.model.SysUserShift;
import za.co.melsania.genesissystems.model.SystemDisplay;
import za.co.melsania.genesissystems.model.TemplateStore;
import za.co.melsania.genesissystems.model.genChatShop;
import za.co.melsania.genesissystems.model.vcAPPDevice;
import za.co.melsania.genesissystems.model.vcAppUserAuth;
import za.co.melsania.genesissystems.widgets.MyAppActivity;

/**
 * The core database (core.db): app and system parameters, the trigger and mail queues, users and
 * their access, company, branches, tills and their sessions, transaction types, tenders and the
 * other small master tables. The tables are built from the asset db/coredb.xml by DBSETUP.
 *
 * A model's public fields are its table's columns (matched without regard to case), so rows are
 * read into and written from the models field by field; fields that are not columns of the table
 * are left alone. Every public method logs its errors and returns false, null, 0 or an empty
 * result instead of throwing.
 */
public class hubDB extends ModelDB {

    private static final String TAG = "hubDB";
    private static final String DATABASE_NAME = "core.db";
    private static final int DATABASE_VERSION = 1;

    private static hubDB instance;

    private hubDB(Context ctx) {
        super(ctx, DATABASE_NAME, DATABASE_VERSION, "db/coredb.xml");
    }

    /**
     * The single shared instance; only the application context is kept.
     */
    public static synchronized hubDB getInstance(Context ctx) {
        if (instance == null) {
            instance = new hubDB(ctx.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs the SQL with another database of the app attached as second_db; the returned cursor
     * detaches it when closed.
     */
    public Cursor RunCrossReport(MyAppActivity context, String attachDbName, String SQLCMD) {
        boolean isAttached = false;
        try {
            File dbFile = context.getDatabasePath(attachDbName);
            try {
                getDb().execSQL("ATTACH DATABASE ? AS second_db", new String[]{dbFile.getAbsolutePath()});
                isAttached = true;
            } catch (Exception e) {
                if (e.getMessage() != null && e.getMessage().contains("already in use")) {
                    isAttached = true;
                } else {
                    throw e;
                }
            }
            Cursor actual = getDb().rawQuery(SQLCMD, null);
            return new CursorWrapper(actual) {
                private boolean detached = false;

                @Override
                public void close() {
                    try {
                        super.close();
                    } finally {
                        if (!detached) {
                            detached = true;
                            try {
                                database.execSQL("DETACH DATABASE second_db");
                            } catch (Exception ex) {
                                Log.w(TAG, "Failed to detach second_db", ex);
                            }
                        }
                    }
                }
            };
        } catch (Exception e) {
            if (isAttached) {
                try {
                    database.execSQL("DETACH DATABASE second_db");
                } catch (Exception ex) {
                    Log.w(TAG, "Failed to detach second_db", ex);
                }
            }
            Log.e(TAG, "RunCrossReport failed", e);
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // App parameters (APPParam): numbered settings keyed by CO, MODCODE and ParamNo
    // ---------------------------------------------------------------------------------------

    public AppParam getAppParam(String CO, String MODCODE, int ParamNo) {
        return getOne(AppParam.class, "APPParam", "CO=? AND MODCODE=? AND ParamNo=?",
                new String[]{CO, MODCODE, String.valueOf(ParamNo)}, "RECID ASC");
    }

    /** Every parameter's value by number; GENESIS.SYSTEM_SETTINGS is loaded from it. */
    public SparseArray<String> getAppParamArray(String CO, String MODCODE) {
        SparseArray<String> params = new SparseArray<>();
        try (Cursor c = getDb().query("APPParam", new String[]{"ParamNo", "ParamValue"}, "CO=? AND MODCODE=?",
                new String[]{CO, MODCODE}, null, null, "ParamNo ASC")) {
            while (c.moveToNext()) {
                params.put(c.getInt(0), c.isNull(1) ? "" : c.getString(1));
            }
        } catch (Exception e) {
            Log.e(TAG, "getAppParamArray failed", e);
        }
        return params;
    }

    public List<AppParam> getAppParams(String CO, String MODCODE) {
        return getList(AppParam.class, "APPParam", "CO=? AND MODCODE=?", new String[]{CO, MODCODE}, "ParamNo ASC", null);
    }

    /** The parameters a user may set, that is all but the system ones (IsSystem "Y"). */
    public List<AppParam> getAppParamsUsers(String CO, String MODCODE) {
        return getList(AppParam.class, "APPParam", "CO=? AND MODCODE=? AND IFNULL(IsSystem,'')<>'Y'",
                new String[]{CO, MODCODE}, "ParamNo ASC", null);
    }

    /** Sets one parameter's value; a parameter not there yet is added. */
    public boolean updateAppParam(String CO, String MODCODE, int ParamNo, String ParamValue) {
        try {
            Date d = new Date();
            ContentValues v = new ContentValues();
            v.put("ParamValue", ParamValue == null ? "" : ParamValue);
            v.put("DTODate", GENESIS.dateFormat.format(d));
            v.put("DTOTime", GENESIS.timeFormat.format(d));
            v.put("DTOUser", user());
            String[] args = {CO, MODCODE, String.valueOf(ParamNo)};
            if (getDb().update("APPParam", v, "CO=? AND MODCODE=? AND ParamNo=?", args) > 0) return true;
            v.put("CO", CO);
            v.put("MODCODE", MODCODE);
            v.put("ParamNo", ParamNo);
            v.put("ParamName", "");
            v.put("FieldType", "");
            v.put("FieldDetails", "");
            v.put("IsSystem", "N");
            return getDb().insert("APPParam", null, v) > 0;
        } catch (Exception e) {
            DBERROR = "" + e.getMessage();
            Log.e(TAG, "updateAppParam failed", e);
            return false;
        }
    }

    /** Saves the whole parameter row; DTOUser is the given user, or the current one when empty. */
    public boolean updateAppParam(AppParam param, String DTOUser) {
        if (param == null) return false;
        Date d = new Date();
        set(param, "DTODate", GENESIS.dateFormat.format(d));
        set(param, "DTOTime", GENESIS.timeFormat.format(d));
        set(param, "DTOUser", DTOUser == null || DTOUser.isEmpty() ? user() : DTOUser);
        return save("APPParam", param, "CO", "MODCODE", "ParamNo");
    }

    public boolean clearAppParams(String CO) {
        return delete("APPParam", "CO=?", new String[]{CO});
    }

    // ---------------------------------------------------------------------------------------
    // Trigger queue (AppTrigger). STATUS "0" waits to be sent, "9" is done, "2" and "5" failed.
    // ---------------------------------------------------------------------------------------

    /** Queues a trigger; request stamps and STATUS "0" are filled in when empty. */
    public boolean createAppTrigger(AppTrigger trigger) {
        if (trigger == null) return false;
        Date d = new Date();
        if (trigger.REQ_DATE == null || trigger.REQ_DATE.isEmpty()) trigger.REQ_DATE = GENESIS.dateFormat.format(d);
        if (trigger.REQ_TIME == null || trigger.REQ_TIME.isEmpty()) trigger.REQ_TIME = GENESIS.timeFormat.format(d);
        if (trigger.REQ_USER == null || trigger.REQ_USER.isEmpty()) trigger.REQ_USER = user();
        if (trigger.STATUS == null || trigger.STATUS.isEmpty()) trigger.STATUS = "0";
        trigger.DTO = GENESIS.DTO.format(d);
        return insert("AppTrigger", trigger);
    }

    public boolean createAppTrigger(String CO, String BRANCH, String TASK, String TASK_ACTION, String TXTP, String DOCNO,
                                    String STOCKCODE, String LINKCODE, String ACCOUNT, String PARAM_1, String PARAM_2) {
        return createAppTrigger(CO, BRANCH, TASK, TASK_ACTION, TXTP, DOCNO, STOCKCODE, LINKCODE, ACCOUNT,
                PARAM_1, PARAM_2, "", "", "", "", "");
    }

    public boolean createAppTrigger(String CO, String BRANCH, String TASK, String TASK_ACTION, String TXTP, String DOCNO,
                                    String STOCKCODE, String LINKCODE, String ACCOUNT, String PARAM_1, String PARAM_2,
                                    String PARAM_3, String PARAM_4, String PARAM_5, String PARAM_6, String PARAM_7) {
        AppTrigger t = new AppTrigger();
        t.CO = CO;
        t.BRANCH = BRANCH;
        t.TASK = TASK;
        t.TASK_ACTION = TASK_ACTION;
        t.TXTP = TXTP;
        t.DOCNO = DOCNO;
        t.STOCKCODE = STOCKCODE;
        t.LINKCODE = LINKCODE;
        t.ACCOUNT = ACCOUNT;
        t.PARAM_1 = PARAM_1;
        t.PARAM_2 = PARAM_2;
        t.PARAM_3 = PARAM_3;
        t.PARAM_4 = PARAM_4;
        t.PARAM_5 = PARAM_5;
        t.PARAM_6 = PARAM_6;
        t.PARAM_7 = PARAM_7;
        return createAppTrigger(t);
    }

    /**
     * Queues a server trigger (TASK_ACTION "SERVER") for the server to act on. With onlyOnce, a
     * trigger of the same task and keys that still waits is not queued a second time.
     */
    public boolean createSvrTrig(boolean onlyOnce, String CO, String BRANCH, String TASK, String DOCNO, String STOCKCODE,
                                 String LINKCODE, String ACCOUNT, String PARAM_1, String PARAM_2, String PARAM_3,
                                 String PARAM_4, String PARAM_5) {
        if (onlyOnce && exists("AppTrigger", "CO=? AND BRANCH=? AND TASK=? AND TASK_ACTION='SERVER' AND DOCNO=? AND STOCKCODE=? AND LINKCODE=? AND ACCOUNT=? AND STATUS='0'",
                new String[]{CO, BRANCH, TASK, DOCNO, STOCKCODE, LINKCODE, ACCOUNT})) {
            return true;
        }
        return createAppTrigger(CO, BRANCH, TASK, "SERVER", "", DOCNO, STOCKCODE, LINKCODE, ACCOUNT,
                PARAM_1, PARAM_2, PARAM_3, PARAM_4, PARAM_5, "", "");
    }

    public boolean updateAppTrigger(AppTrigger trigger) {
        if (trigger == null) return false;
        if (trigger.RecID <= 0) return createAppTrigger(trigger);
        return save("AppTrigger", trigger, "RECID");
    }

    public List<AppTrigger> getAppTriggers_All(String STATUS) {
        return getList(AppTrigger.class, "AppTrigger", "STATUS=?", new String[]{STATUS}, "RECID ASC", null);
    }

    public List<AppTrigger> getAppTriggers_First100(String STATUS) {
        return getList(AppTrigger.class, "AppTrigger", "STATUS=?", new String[]{STATUS}, "RECID ASC", "100");
    }

    public List<AppTrigger> getAppTriggers_SortByNew(String STATUS) {
        return getList(AppTrigger.class, "AppTrigger", "STATUS=?", new String[]{STATUS}, "RECID DESC", null);
    }

    public boolean hasTriggersByStatus(String STATUS) {
        return exists("AppTrigger", "STATUS=?", new String[]{STATUS});
    }

    public boolean deleteAppTrigger(int RECID) {
        return delete("AppTrigger", "RECID=?", new String[]{String.valueOf(RECID)});
    }

    public boolean deleteAppTrigger(String[] STATUS) {
        StringBuilder where = new StringBuilder("1=1");
        List<String> args = new ArrayList<>();
        in(where, args, "STATUS", STATUS);
        return delete("AppTrigger", where.toString(), args.toArray(new String[0]));
    }

    /** Removes the triggers sent (STATUS "9") more than the given number of days ago. */
    public boolean deleteAppTriggerOldSuccess(int DAYS) {
        return delete("AppTrigger", "STATUS='9' AND DTO<?", new String[]{daysAgo(DAYS)});
    }

    /** Puts the triggers of the given statuses back in the queue. */
    public boolean resetAppTrigger(String[] STATUS) {
        try {
            StringBuilder where = new StringBuilder("1=1");
            List<String> args = new ArrayList<>();
            in(where, args, "STATUS", STATUS);
            ContentValues v = new ContentValues();
            v.put("STATUS", "0");
            v.put("TRIES", 0);
            getDb().update("AppTrigger", v, where.toString(), args.toArray(new String[0]));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "resetAppTrigger failed", e);
            return false;
        }
    }

    /** Failed triggers last tried more than the given number of days ago are queued again. */
    public boolean resetAppTriggerOldErrors(int DAYS) {
        try {
            ContentValues v = new ContentValues();
            v.put("STATUS", "0");
            v.put("TRIES", 0);
            getDb().update("AppTrigger", v, "STATUS NOT IN ('0','9') AND DTO<?", new String[]{daysAgo(DAYS)});
            return true;
        } catch (Exception e) {
            Log.e(TAG, "resetAppTriggerOldErrors failed", e);
            return false;
        }
    }

    public boolean clearAppTriggers() {
        return clear("AppTrigger");
    }

    // ---------------------------------------------------------------------------------------
    // Mail queue (MailTrigger), same statuses as the trigger queue
    // ---------------------------------------------------------------------------------------

    /** Queues a new mail (RecID 0) or saves the result of one. */
    public boolean updateMailTrigger(MailTrigger mail) {
        if (mail == null) return false;
        Date d = new Date();
        mail.DTO = GENESIS.DTO.format(d);
        if (mail.RecID > 0 && save("MailTrigger", mail, false, "RECID")) return true;
        if (mail.REQ_DATE == null || mail.REQ_DATE.isEmpty()) mail.REQ_DATE = GENESIS.dateFormat.format(d);
        if (mail.REQ_TIME == null || mail.REQ_TIME.isEmpty()) mail.REQ_TIME = GENESIS.timeFormat.format(d);
        if (mail.REQ_USER == null || mail.REQ_USER.isEmpty()) mail.REQ_USER = user();
        if (mail.STATUS == null || mail.STATUS.isEmpty()) mail.STATUS = "0";
        return insert("MailTrigger", mail);
    }

    /** The mails of a status requested on or before the given date. */
    public List<MailTrigger> getMailTriggers(String STATUS, String REQ_DATE) {
        return getList(MailTrigger.class, "MailTrigger", "STATUS=? AND REQ_DATE<=?", new String[]{STATUS, REQ_DATE}, "RECID ASC", null);
    }

    /** Removes the mails sent more than the given number of days ago. */
    public boolean deleteMailTrigger_inDays(int DAYS) {
        return delete("MailTrigger", "STATUS='9' AND DTO<?", new String[]{daysAgo(DAYS)});
    }

    /** Failed mails last tried more than the given number of days ago are queued again. */
    public boolean resetMailTriggerOldErrors(int DAYS) {
        try {
            ContentValues v = new ContentValues();
            v.put("STATUS", "0");
            v.put("TRIES", 0);
            getDb().update("MailTrigger", v, "STATUS NOT IN ('0','9') AND DTO<?", new String[]{daysAgo(DAYS)});
            return true;
        } catch (Exception e) {
            Log.e(TAG, "resetMailTriggerOldErrors failed", e);
            return false;
        }
    }

    /** A page of queued mails, newest first, matching the keyword (MailJobsActivity). */
    public List<MailTrigger> searchMailTriggers(String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("1=1");
        List<String> args = new ArrayList<>();
        like(where, args, query, "MAIL_SUBJECT", "MAIL_TO", "MAIL_BODY", "TASK", "RES_MSG");
        return search(MailTrigger.class, "MailTrigger", where, args, "RECID DESC", page, pageSize);
    }

    public boolean deleteMailTrigger(int RecID) {
        return delete("MailTrigger", "RECID=?", new String[]{String.valueOf(RecID)});
    }

    public boolean clearMailTriggers() {
        return clear("MailTrigger");
    }

    // ---------------------------------------------------------------------------------------
    // Logs, notifications, app notes
    // ---------------------------------------------------------------------------------------

    public boolean createAppLogs(String LOGTYPE, String TITLE, String SUMMARY, String DETAILS, String PARAM1, String PARAM2) {
        try {
            ContentValues v = new ContentValues();
            v.put("LOGTYPE", LOGTYPE);
            v.put("TITLE", TITLE);
            v.put("SUMMARY", SUMMARY);
            v.put("DETAILS", DETAILS);
            v.put("PARAM1", PARAM1);
            v.put("PARAM2", PARAM2);
            v.put("DTOUSER", user());
            v.put("CREATED_DTO", now());
            v.put("DTO", now());
            return getDb().insert("AppLogs", null, v) > 0;
        } catch (Exception e) {
            Log.e(TAG, "createAppLogs failed", e);
            return false;
        }
    }

    public boolean createAPILogs(String API, String ACTION, String URL, String REQUEST, String RESPONSE) {
        try {
            ContentValues v = new ContentValues();
            v.put("API", API);
            v.put("ACTION", ACTION);
            v.put("URL", URL);
            v.put("REQUEST", REQUEST);
            v.put("RESPONSE", RESPONSE);
            v.put("DTO", now());
            return getDb().insert("APILogs", null, v) > 0;
        } catch (Exception e) {
            Log.e(TAG, "createAPILogs failed", e);
            return false;
        }
    }

    public boolean clearAppLogs() {
        return clear("AppLogs");
    }

    public boolean clearAppNotifications() {
        return clear("AppNotifications");
    }

    public boolean deleteAppLogs_InDays(int DAYS) {
        return delete("AppLogs", "DTO<?", new String[]{daysAgo(DAYS)});
    }

    public boolean deleteAPILogs_InDays(int DAYS) {
        return delete("APILogs", "DTO<?", new String[]{daysAgo(DAYS)});
    }

    public boolean deleteAppNotifications_InDays(int DAYS) {
        return delete("AppNotifications", "DTO<?", new String[]{daysAgo(DAYS)});
    }

    /** A page of log entries, newest first, matching the keyword (LogFileActivity). */
    public List<AppLogs> searchAppLogs(String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("1=1");
        List<String> args = new ArrayList<>();
        like(where, args, query, "TITLE", "SUMMARY", "LOGTYPE");
        return search(AppLogs.class, "AppLogs", where, args, "RECID DESC", page, pageSize);
    }

    /** A page of notifications, newest first, matching the keyword (NotificationListActivity). */
    public List<AppNotifications> searchAppNotifications(String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("1=1");
        List<String> args = new ArrayList<>();
        like(where, args, query, "TITLE", "SUMMARY");
        return search(AppNotifications.class, "AppNotifications", where, args, "RECID DESC", page, pageSize);
    }

    /** The notes of an app version with the given status, in line order. */
    public List<AppNote> getAppNotes_Force(String APPID, String VERSION, String STATUS) {
        return getList(AppNote.class, "AppNotes", "APPID=? AND VERSION=? AND STATUS=?", new String[]{APPID, VERSION, STATUS}, "LINEID ASC, RECID ASC", null);
    }

    /** The highest note line stored for the app, 0 when none. */
    public int lastAppNotes_LINE(String APPID) {
        return count("SELECT IFNULL(MAX(LINEID),0) FROM AppNotes WHERE APPID=?", new String[]{APPID});
    }

    public boolean updateAppNote(AppNote note, boolean insertMissing) {
        return save("AppNotes", note, insertMissing, "APPID", "VERSION", "NOTES");
    }

    // ---------------------------------------------------------------------------------------
    // Server profiles (AppProfile)
    // ---------------------------------------------------------------------------------------

    public List<AppProfile> getAppProfiles(String AppID) {
        return getList(AppProfile.class, "AppProfile", "AppID=?", new String[]{AppID}, "RECID ASC", null);
    }

    /** Saves the profile of the app for its company and branch. */
    public boolean updateAppProfile(AppProfile profile) {
        if (profile == null) return false;
        stampDTO(profile);
        return save("AppProfile", profile, "AppID", "CO", "BRANCH");
    }

    /** Saves the profile by its RECID, or adds it when it has none yet. */
    public boolean updateAppProfile_ID(AppProfile profile) {
        if (profile == null) return false;
        stampDTO(profile);
        if (profile.RecID > 0 && save("AppProfile", profile, false, "RECID")) return true;
        return insert("AppProfile", profile);
    }

    public boolean deleteAppProfile(int RECID) {
        return delete("AppProfile", "RECID=?", new String[]{String.valueOf(RECID)});
    }

    public boolean clearAppProfiles() {
        return clear("AppProfile");
    }

    /** Fills the DTODATE, DTOTIME, DTOUSER (and DTO) fields of a model that has them. */
    private static void stampDTO(Object obj) {
        Date d = new Date();
        if (fieldOf(obj.getClass(), "DTODATE") != null) set(obj, "DTODATE", GENESIS.dateFormat.format(d));
        if (fieldOf(obj.getClass(), "DTOTIME") != null) set(obj, "DTOTIME", GENESIS.timeFormat.format(d));
        if (fieldOf(obj.getClass(), "DTOUSER") != null && str(obj, "DTOUSER").isEmpty()) set(obj, "DTOUSER", user());
        if (fieldOf(obj.getClass(), "DTO") != null) set(obj, "DTO", GENESIS.DTO.format(d));
    }

    // ---------------------------------------------------------------------------------------
    // System parameters: SysParameter (company, branch and module), SysUserParam (per user),
    // SysUserGroupParam (per user group) and the definitions in SysCommonParams
    // ---------------------------------------------------------------------------------------

    /** One level's parameter values by number: branch "" and module "" give the company's. */
    public SparseArray<String> getSysParams(String CO, String BRANCH, String MODCODE) {
        SparseArray<String> params = new SparseArray<>();
        try (Cursor c = getDb().query("SysParameter", new String[]{"paramNO", "paramValue"}, "CO=? AND BRANCH=? AND MODCODE=?",
                new String[]{CO, BRANCH, MODCODE}, null, null, "RECID ASC")) {
            while (c.moveToNext()) {
                params.put(c.getInt(0), c.isNull(1) ? "" : c.getString(1));
            }
        } catch (Exception e) {
            Log.e(TAG, "getSysParams failed", e);
        }
        return params;
    }

    /** The company's parameters and the branch's. */
    public List<SysParameter> getSysParameters(String CO, String BRANCH) {
        return getList(SysParameter.class, "SysParameter", "CO=? AND (BRANCH='' OR BRANCH=?)", new String[]{CO, BRANCH},
                "BRANCH ASC, MODCODE ASC, paramNO ASC", null);
    }

    public List<SysParameter> searchSysParams(String CO, String BRANCH, String MODCODE, String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=?");
        List<String> args = new ArrayList<>();
        args.add(CO);
        eq(where, args, "BRANCH", BRANCH);
        eq(where, args, "MODCODE", MODCODE);
        like(where, args, query, "paramNO", "paramName", "paramValue");
        return search(SysParameter.class, "SysParameter", where, args, "BRANCH ASC, MODCODE ASC, paramNO ASC", page, pageSize);
    }

    public boolean updateSysParameter(SysParameter param) {
        return save("SysParameter", param, "CO", "BRANCH", "MODCODE", "paramNO");
    }

    /** Sets one parameter's value; a parameter not there yet is added. */
    public boolean updateSysParameter(String CO, String BRANCH, String MODCODE, int paramNO, String paramValue) {
        SysParameter p = getOne(SysParameter.class, "SysParameter", "CO=? AND BRANCH=? AND MODCODE=? AND paramNO=?",
                new String[]{CO, BRANCH, MODCODE, String.valueOf(paramNO)}, null);
        if (p == null) {
            p = new SysParameter();
            p.CO = CO;
            p.Branch = BRANCH;
            p.MODCODE = MODCODE;
            p.paramNO = paramNO;
            p.paramName = "";
            p.USERCODE = "";
            p.USERGROUP = "";
        }
        p.paramValue = paramValue;
        return updateSysParameter(p);
    }

    public boolean createSysParameter(List<SysParameter> params) {
        boolean ok = true;
        for (SysParameter p : params) ok &= insert("SysParameter", p);
        return ok;
    }

    public boolean clearSysParams() {
        return clear("SysParameter");
    }

    public boolean clearSysParams(String CO) {
        return delete("SysParameter", "CO=?", new String[]{CO});
    }

    /** Keeps one row of each company, branch, module and number. */
    public boolean deleteSysParams_Duplicates(String CO) {
        return deleteDuplicates("SysParameter", "CO=?", new String[]{CO}, "CO", "BRANCH", "MODCODE", "paramNO");
    }

    /**
     * The definition of a parameter: its type is "C" company, "B" branch, "M" module or "U" user.
     */
    public CommonSysParams getSysCommonParameter(String PARMTYPE, String MODCODE, int PARMNO) {
        return getOne(CommonSysParams.class, "SysCommonParams", "PARMTYPE=? AND MODCODE=? AND PARMNO=?",
                new String[]{PARMTYPE, MODCODE, String.valueOf(PARMNO)}, null);
    }

    public boolean updateSysUserParam(SysParameter param, boolean insertMissing) {
        return save("SysUserParam", param, insertMissing, "CO", "BRANCH", "MODCODE", "USERCODE", "paramNO");
    }

    public boolean createSysUserParam(List<SysParameter> params) {
        boolean ok = true;
        for (SysParameter p : params) ok &= insert("SysUserParam", p);
        return ok;
    }

    public boolean clearSysUserParam() {
        return clear("SysUserParam");
    }

    public List<SysParameter> searchSysUserParams(String CO, String BRANCH, String USERCODE, String MODCODE, String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND USERCODE=?");
        List<String> args = new ArrayList<>();
        args.add(CO);
        args.add(USERCODE);
        eq(where, args, "BRANCH", BRANCH);
        eq(where, args, "MODCODE", MODCODE);
        like(where, args, query, "paramNO", "paramName", "paramValue");
        return search(SysParameter.class, "SysUserParam", where, args, "MODCODE ASC, paramNO ASC", page, pageSize);
    }

    public boolean updateSysUserGroupParam(SysParameter param, boolean insertMissing) {
        return save("SysUserGroupParam", param, insertMissing, "CO", "BRANCH", "MODCODE", "USERGROUP", "paramNO");
    }

    public boolean createSysUserGroupParam(List<SysParameter> params) {
        boolean ok = true;
        for (SysParameter p : params) ok &= insert("SysUserGroupParam", p);
        return ok;
    }

    // ---------------------------------------------------------------------------------------
    // Access rights: SysUserAccess (per user) and SysGroupAccess (per user group; the
    // SYS/SYS/SYS rows are the defaults seeded from the asset)
    // ---------------------------------------------------------------------------------------

    /** A user's access values of a module by number. */
    public SparseArray<String> getSysUserAccess(String CO, String BRANCH, String USERCODE, String MODCODE) {
        SparseArray<String> access = new SparseArray<>();
        try (Cursor c = getDb().query("SysUserAccess", new String[]{"ACCESSNO", "ACCESSVALUE"}, "CO=? AND BRANCH=? AND USERCODE=? AND MODCODE=?",
                new String[]{CO, BRANCH, USERCODE, MODCODE}, null, null, "RECID ASC")) {
            while (c.moveToNext()) {
                access.put(c.getInt(0), c.isNull(1) ? "" : c.getString(1));
            }
        } catch (Exception e) {
            Log.e(TAG, "getSysUserAccess failed", e);
        }
        return access;
    }

    /**
     * A user's access rows, and each default access (the SYS rows) the user has no row of yet
     * under the user's keys with its default value, so that it can be granted.
     */
    public List<SysAccess> searchSysUserAccess(String CO, String BRANCH, String USERCODE, String MODCODE, String query, int page, int pageSize) {
        String rows = "(SELECT RECID, CO, BRANCH, USERCODE, MODCODE, ACCESSNO, ACCESSNAME, ACCESSVALUE FROM SysUserAccess"
                + " UNION ALL SELECT g.RECID, ?, ?, ?, g.MODCODE, g.ACCESSNO, g.ACCESSNAME, g.ACCESSVALUE FROM SysGroupAccess g"
                + " WHERE g.CO='SYS' AND g.BRANCH='SYS' AND g.USERGROUP='SYS' AND NOT EXISTS (SELECT 1 FROM SysUserAccess u"
                + " WHERE u.CO=? AND u.BRANCH=? AND u.USERCODE=? AND u.MODCODE=g.MODCODE AND u.ACCESSNO=g.ACCESSNO))";
        List<String> args = new ArrayList<>(List.of(CO, BRANCH, USERCODE, CO, BRANCH, USERCODE));
        StringBuilder where = new StringBuilder("CO=? AND USERCODE=?");
        args.add(CO);
        args.add(USERCODE);
        eq(where, args, "BRANCH", BRANCH);
        eq(where, args, "MODCODE", MODCODE);
        like(where, args, query, "ACCESSNO", "ACCESSNAME", "ACCESSVALUE");
        return search(SysAccess.class, rows, where, args, "MODCODE ASC, ACCESSNO ASC", page, pageSize);
    }

    public boolean updateSysUserAccess(SysAccess access, boolean insertMissing) {
        if (access != null) stampDTO(access);
        return save("SysUserAccess", access, insertMissing, "CO", "BRANCH", "USERCODE", "MODCODE", "ACCESSNO");
    }

    public boolean createSysUserAccess(List<SysAccess> list) {
        boolean ok = true;
        for (SysAccess a : list) ok &= insert("SysUserAccess", a);
        return ok;
    }

    public boolean clearSysUserAccess() {
        return clear("SysUserAccess");
    }

    public List<SysAccess> getSysUserGroupAccesses(String CO, String BRANCH, String USERGROUP, String MODCODE) {
        return getList(SysAccess.class, "SysGroupAccess", "CO=? AND BRANCH=? AND USERGROUP=? AND MODCODE=?",
                new String[]{CO, BRANCH, USERGROUP, MODCODE}, "ACCESSNO ASC", null);
    }

    public boolean updateSysUserGroupAccess(SysAccess access, boolean insertMissing) {
        if (access != null) stampDTO(access);
        return save("SysGroupAccess", access, insertMissing, "CO", "BRANCH", "USERGROUP", "MODCODE", "ACCESSNO");
    }

    public boolean createSysUserGroupAccess(List<SysAccess> list) {
        boolean ok = true;
        for (SysAccess a : list) ok &= insert("SysGroupAccess", a);
        return ok;
    }

    /** Removes the user groups' access rows; the seeded SYS defaults stay. */
    public boolean clearSysUserGroupAccess() {
        return delete("SysGroupAccess", "NOT (CO='SYS' AND BRANCH='SYS' AND USERGROUP='SYS')", null);
    }

    // ---------------------------------------------------------------------------------------
    // Users and user groups
    // ---------------------------------------------------------------------------------------

    public SysUser getSysUser(String CO, String BRANCH, String USERCODE) {
        return getOne(SysUser.class, "SysUser", "USERCODE=?", new String[]{USERCODE}, "RECID ASC");
    }

    /** The user whose card (SUPERCARDNO) this is. */
    public SysUser getSysUser_ByCard(String CO, String BRANCH, String CARDNO) {
        if (CARDNO == null || CARDNO.isEmpty()) return null;
        return getOne(SysUser.class, "SysUser", "SUPERCARDNO=?", new String[]{CARDNO}, "RECID ASC");
    }

    /** The user whose default till this is, in the given company or branch. */
    public SysUser getSysUser_ByTill(String COorBRANCH, String TILLNO) {
        if (TILLNO == null || TILLNO.isEmpty()) return null;
        return getOne(SysUser.class, "SysUser", "(DEFCO=? OR DEFBRANCH=?) AND DEFTILLNO=?", new String[]{COorBRANCH, COorBRANCH, TILLNO}, "RECID ASC");
    }

    public List<SysUser> getSysUsers() {
        return getList(SysUser.class, "SysUser", null, null, "USERCODE ASC", null);
    }

    public List<SysUser> searchSysUsers(String CO, String BRANCH, String[] STATUS, String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("1=1");
        List<String> args = new ArrayList<>();
        in(where, args, "STATUS", STATUS);
        like(where, args, query, "USERCODE", "USERNAME", "USERGROUP", "EMAIL", "PHONE");
        return search(SysUser.class, "SysUser", where, args, "USERCODE ASC", page, pageSize);
    }

    public int Total_SysUsersAll(String[] STATUS) {
        StringBuilder where = new StringBuilder("1=1");
        List<String> args = new ArrayList<>();
        in(where, args, "STATUS", STATUS);
        return count("SELECT COUNT(RECID) FROM SysUser WHERE " + where, args.toArray(new String[0]));
    }

    public boolean checkSysUser_UserExist(int USERID) {
        return exists("SysUser", "USERID=?", new String[]{String.valueOf(USERID)});
    }

    public boolean updateSysUser(SysUser user) {
        return save("SysUser", user, "USERCODE");
    }

    public boolean clearSysUser() {
        return clear("SysUser");
    }

    public SparseArray<String> exportSysUsersToCSV(String CO, String BRANCH, String[] STATUS, String query, int pageSize) {
        StringBuilder where = new StringBuilder("1=1");
        List<String> args = new ArrayList<>();
        in(where, args, "STATUS", STATUS);
        like(where, args, query, "USERCODE", "USERNAME");
        return exportCSV("SysUser", "SysUser", where.toString(), args.toArray(new String[0]), "USERCODE ASC", pageSize);
    }

    public SysUserGroup getSysUserGroup(String CO, String USERGROUP) {
        return getOne(SysUserGroup.class, "SysUserGroup", "CO=? AND USERGROUP=?", new String[]{CO, USERGROUP}, "RECID ASC");
    }

    public List<SysUserGroup> getSysUserGroups(String CO) {
        return getList(SysUserGroup.class, "SysUserGroup", "CO=?", new String[]{CO}, "USERGROUP ASC", null);
    }

    /** The company's user groups that active users (STATUS "A") belong to. */
    public List<SysUserGroup> getSysUserGroups_Active(String CO) {
        return getList(SysUserGroup.class, "SysUserGroup", "CO=? AND USERGROUP IN (SELECT USERGROUP FROM SysUser WHERE STATUS='A')",
                new String[]{CO}, "USERGROUP ASC", null);
    }

    public boolean updateSysUserGroup(SysUserGroup group) {
        return save("SysUserGroup", group, "CO", "USERGROUP");
    }

    public boolean clearSysUserGroup() {
        return clear("SysUserGroup");
    }

    // User shifts (SysUserShift)

    public boolean createSysUserShift(SysUserShift shift) {
        if (shift == null) return false;
        shift.DTO = now();
        return insert("SysUserShift", shift);
    }

    /** Whether the shift is stored already: its RECID, or the same user, start and end. */
    public boolean checkSysUserShift(SysUserShift shift) {
        if (shift == null) return false;
        if (shift.recID > 0) return exists("SysUserShift", "RECID=?", new String[]{String.valueOf(shift.recID)});
        return exists("SysUserShift", "CO=? AND BRANCH=? AND USERCODE=? AND SHIFTDATE_START=? AND SHIFTTIME_START=? AND SHIFTDATE_END=? AND SHIFTTIME_END=?",
                new String[]{shift.CO, shift.BRANCH, shift.USERCODE, shift.SHIFTDATE_START, shift.SHIFTTIME_START, shift.SHIFTDATE_END, shift.SHIFTTIME_END});
    }

    public boolean deleteSysUserShift(int RECID) {
        return delete("SysUserShift", "RECID=?", new String[]{String.valueOf(RECID)});
    }

    /** The shifts that start between the two dates (inclusive). */
    public List<SysUserShift> searchSysUserShift_Period(String CO, String BRANCH, String DATE_FROM, String DATE_TO, String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=?");
        List<String> args = new ArrayList<>();
        args.add(CO);
        args.add(BRANCH);
        if (DATE_FROM != null && !DATE_FROM.isEmpty()) {
            where.append(" AND SHIFTDATE_START>=?");
            args.add(DATE_FROM);
        }
        if (DATE_TO != null && !DATE_TO.isEmpty()) {
            where.append(" AND SHIFTDATE_START<=?");
            args.add(DATE_TO);
        }
        like(where, args, query, "USERCODE", "CUSTOMER_NUM");
        return search(SysUserShift.class, "SysUserShift", where, args, "SHIFTDATE_START ASC, SHIFTTIME_START ASC", page, pageSize);
    }

    // ---------------------------------------------------------------------------------------
    // Audit (SysAudit); Uploaded "Y" once sent to the server
    // ---------------------------------------------------------------------------------------

    public boolean createSysAudit(SysAudit audit) {
        if (audit == null) return false;
        Date d = new Date();
        if (audit.DTODate == null || audit.DTODate.isEmpty()) audit.DTODate = GENESIS.dateFormat.format(d);
        if (audit.DTOTime == null || audit.DTOTime.isEmpty()) audit.DTOTime = GENESIS.timeFormat.format(d);
        if (audit.DTOUser == null || audit.DTOUser.isEmpty()) audit.DTOUser = user();
        if (audit.DTOMacID == null || audit.DTOMacID.isEmpty()) audit.DTOMacID = GENESIS.DEVICE_ID;
        if (audit.Uploaded == null || audit.Uploaded.isEmpty()) audit.Uploaded = "N";
        return insert("SysAudit", audit);
    }

    public boolean createSysAudit(String CO, String BRANCH, String ModCode, String FormCode, String Account, String StockCode,
                                  String LinkCode, String Description1, String FieldName, String FieldDesc, String OldText, String NewText) {
        return createSysAudit(CO, BRANCH, ModCode, FormCode, Account, StockCode, LinkCode, Description1, FieldName, FieldDesc,
                OldText, NewText, 0d, 0d);
    }

    public boolean createSysAudit(String CO, String BRANCH, String ModCode, String FormCode, String Account, String StockCode,
                                  String LinkCode, String Description1, String FieldName, String FieldDesc, String OldText, String NewText,
                                  Double OldValue, Double NewValue) {
        SysAudit a = new SysAudit();
        a.CO = CO;
        a.BRANCH = BRANCH;
        a.ModCode = ModCode;
        a.FormCode = FormCode;
        a.Account = Account;
        a.StockCode = StockCode;
        a.LinkCode = LinkCode;
        a.Description1 = Description1;
        a.FieldName = FieldName;
        a.FieldDesc = FieldDesc;
        a.OldText = OldText;
        a.NewText = NewText;
        a.OldValue = OldValue == null ? 0 : OldValue;
        a.NewValue = NewValue == null ? 0 : NewValue;
        return createSysAudit(a);
    }

    /** Marks the audit row as uploaded (Uploaded "Y") once the server has it. */
    public boolean updateSysAudit(SysAudit audit) {
        if (audit == null) return false;
        audit.Uploaded = "Y";
        if (audit.recID <= 0) return createSysAudit(audit);
        return save("SysAudit", audit, "RECID");
    }

    /** The audit rows not uploaded yet. */
    public List<SysAudit> getSysAuditsToBeUploaded(String CO, String BRANCH) {
        return getList(SysAudit.class, "SysAudit", "CO=? AND BRANCH=? AND IFNULL(Uploaded,'')<>'Y'", new String[]{CO, BRANCH}, "RECID ASC", null);
    }

    /** The audit rows not uploaded yet of one module, form, account or item (empty: any). */
    public List<SysAudit> getSysAuditsToBeUploaded(String CO, String BRANCH, String ModCode, String FormCode, String Account,
                                                   String StockCode, String LinkCode) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=? AND IFNULL(Uploaded,'')<>'Y'");
        List<String> args = new ArrayList<>();
        args.add(CO);
        args.add(BRANCH);
        eq(where, args, "ModCode", ModCode);
        eq(where, args, "FormCode", FormCode);
        eq(where, args, "Account", Account);
        eq(where, args, "StockCode", StockCode);
        eq(where, args, "LinkCode", LinkCode);
        return getList(SysAudit.class, "SysAudit", where.toString(), args.toArray(new String[0]), "RECID ASC", null);
    }

    public List<SysAudit> searchSysAudit(String CO, String BRANCH, String ModCode, String FormCode, String Account, String StockCode,
                                         String LinkCode, String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=?");
        List<String> args = new ArrayList<>();
        args.add(CO);
        args.add(BRANCH);
        eq(where, args, "ModCode", ModCode);
        eq(where, args, "FormCode", FormCode);
        eq(where, args, "Account", Account);
        eq(where, args, "StockCode", StockCode);
        eq(where, args, "LinkCode", LinkCode);
        like(where, args, query, "Description1", "FieldName", "FieldDesc", "OldText", "NewText", "DTOUser");
        return search(SysAudit.class, "SysAudit", where, args, "RECID DESC", page, pageSize);
    }

    /** The distinct forms that have audit rows. */
    public List<String> getAuditForms(String CO, String BRANCH) {
        List<String> forms = new ArrayList<>();
        try (Cursor c = getDb().rawQuery("SELECT DISTINCT FormCode FROM SysAudit WHERE CO=? AND BRANCH=? ORDER BY FormCode", new String[]{CO, BRANCH})) {
            while (c.moveToNext()) {
                if (!c.isNull(0)) forms.add(c.getString(0));
            }
        } catch (Exception e) {
            Log.e(TAG, "getAuditForms failed", e);
        }
        return forms;
    }

    /** Removes the uploaded audit rows older than the given number of days. */
    public boolean removeSysAudits(int DAYS) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -DAYS);
        return delete("SysAudit", "Uploaded='Y' AND DTODate<?", new String[]{GENESIS.dateFormat.format(cal.getTime())});
    }

    public boolean clearSysAudit() {
        return clear("SysAudit");
    }

    // Modules (SysModule)

    public List<SysModule> searchSysModule(String[] MODCODES, String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("1=1");
        List<String> args = new ArrayList<>();
        in(where, args, "MODCODE", MODCODES);
        like(where, args, query, "MODCODE", "MODNAME");
        return search(SysModule.class, "SysModule", where, args, "MODCODE ASC", page, pageSize);
    }

    public boolean updateSysModule(SysModule module) {
        return save("SysModule", module, "MODCODE");
    }

    // ---------------------------------------------------------------------------------------
    // Company, branches and shared branches
    // ---------------------------------------------------------------------------------------

    public SysCompany getSysCompany(String CO) {
        return getOne(SysCompany.class, "SysCompany", "CO=?", new String[]{CO}, "RECID ASC");
    }

    public boolean updateSysCompany(SysCompany company) {
        return save("SysCompany", company, "CO");
    }

    public boolean clearSysCompany() {
        return clear("SysCompany");
    }

    public SysBranch getSysBranch(String CO, String BRANCH) {
        return getOne(SysBranch.class, "SysBranch", "CO=? AND BRANCH=?", new String[]{CO, BRANCH}, "RECID ASC");
    }

    public List<SysBranch> getSysBranches(String CO) {
        return getList(SysBranch.class, "SysBranch", "CO=?", new String[]{CO}, "BRANCH ASC", null);
    }

    public boolean updateSysBranch(SysBranch branch) {
        return save("SysBranch", branch, "CO", "BRANCH");
    }

    public boolean clearSysBranch() {
        return clear("SysBranch");
    }

    public SparseArray<String> exportSysBranchToCSV(String CO, String query, int pageSize) {
        StringBuilder where = new StringBuilder("CO=?");
        List<String> args = new ArrayList<>();
        args.add(CO);
        like(where, args, query, "BRANCH", "BRName");
        return exportCSV("SysBranch", "SysBranch", where.toString(), args.toArray(new String[0]), "BRANCH ASC", pageSize);
    }

    /** The branches whose stock, debtors, creditors and so on this branch uses. */
    public SYSBRSHARE getSysBrShare(String CO, String BRANCH) {
        return getOne(SYSBRSHARE.class, "SysBrShare", "CO=? AND BRANCH=?", new String[]{CO, BRANCH}, "RECID ASC");
    }

    public boolean updateSysBrShare(SYSBRSHARE share) {
        return save("SysBrShare", share, "CO", "BRANCH");
    }

    // ---------------------------------------------------------------------------------------
    // Tills: POSTillMaster holds each till's current session, POSTillHistory the sessions
    // closed before it, by CASHUPNO.
    // ---------------------------------------------------------------------------------------

    public POSTillMaster getPOSTillMaster(String CO, String BRANCH, String TILLNO) {
        return getOne(POSTillMaster.class, "POSTillMaster", "CO=? AND BRANCH=? AND TILLNO=?", new String[]{CO, BRANCH, TILLNO}, "RECID DESC");
    }

    /** The till if its current session is this one, else null. */
    public POSTillMaster getPOSTillMaster(String CO, String BRANCH, String TILLNO, long CASHUPNO) {
        return getOne(POSTillMaster.class, "POSTillMaster", "CO=? AND BRANCH=? AND TILLNO=? AND CASHUPNO=?",
                new String[]{CO, BRANCH, TILLNO, String.valueOf(CASHUPNO)}, "RECID DESC");
    }

    /** The till that this unlock key opens. */
    public POSTillMaster getPOSTillMaster_ByKey(String CO, String BRANCH, String UNLOCKKEY) {
        if (UNLOCKKEY == null || UNLOCKKEY.isEmpty()) return null;
        return getOne(POSTillMaster.class, "POSTillMaster", "CO=? AND BRANCH=? AND UNLOCKKEY=?", new String[]{CO, BRANCH, UNLOCKKEY}, "RECID DESC");
    }

    /** The till's last closed session. */
    public POSTillMaster getPOSTillMasterLastCashup(String CO, String BRANCH, String TILLNO) {
        return getOne(POSTillMaster.class, "POSTillHistory", "CO=? AND BRANCH=? AND TILLNO=?", new String[]{CO, BRANCH, TILLNO}, "CASHUPNO DESC");
    }

    /** The tills that no other user has as default till. */
    public List<POSTillMaster> getPOSTillMastersWithNoUser(String CO, String BRANCH, String USERCODE) {
        return getList(POSTillMaster.class, "POSTillMaster",
                "CO=? AND BRANCH=? AND TILLNO NOT IN (SELECT IFNULL(DEFTILLNO,'') FROM SysUser WHERE USERCODE<>?)",
                new String[]{CO, BRANCH, USERCODE == null ? "" : USERCODE}, "TILLNO ASC", null);
    }

    /** The highest numeric till number, 0 when none. */
    public int LAST_POSTillMaster_TILLNO(String CO, String BRANCH) {
        return count("SELECT IFNULL(MAX(CAST(TILLNO AS INTEGER)),0) FROM POSTillMaster WHERE CO=? AND BRANCH=?", new String[]{CO, BRANCH});
    }

    public boolean checkTillNoExist(String CO, String BRANCH, String TILLNO) {
        return exists("POSTillMaster", "CO=? AND BRANCH=? AND TILLNO=?", new String[]{CO, BRANCH, TILLNO});
    }

    public List<POSTillMaster> searchPOSTillMasters(String CO, String BRANCH, String[] STATUS, String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=?");
        List<String> args = new ArrayList<>();
        args.add(CO);
        args.add(BRANCH);
        in(where, args, "STATUS", STATUS);
        like(where, args, query, "TILLNO", "NAME", "EMPLNO", "EMPLNAME");
        return search(POSTillMaster.class, "POSTillMaster", where, args, "TILLNO ASC", page, pageSize);
    }

    public int Total_POSTillMasters(int rowCount, String CO, String BRANCH, String[] STATUS) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=?");
        List<String> args = new ArrayList<>();
        args.add(CO);
        args.add(BRANCH);
        in(where, args, "STATUS", STATUS);
        return count("SELECT COUNT(RECID) FROM POSTillMaster WHERE " + where, args.toArray(new String[0]));
    }

    public SparseArray<String> exportPOSTillMastersToCSV(String CO, String BRANCH, String[] STATUS, String query, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=?");
        List<String> args = new ArrayList<>();
        args.add(CO);
        args.add(BRANCH);
        in(where, args, "STATUS", STATUS);
        like(where, args, query, "TILLNO", "NAME");
        return exportCSV("POSTillMaster", "POSTillMaster", where.toString(), args.toArray(new String[0]), "TILLNO ASC", pageSize);
    }

    public boolean updatePOSTillMaster(POSTillMaster till) {
        return save("POSTillMaster", till, "CO", "BRANCH", "TILLNO");
    }

    public boolean clearPOSTillMaster() {
        return clear("POSTillMaster");
    }

    public boolean deletePOSTillMaster_Duplicates() {
        return deleteDuplicates("POSTillMaster", null, null, "CO", "BRANCH", "TILLNO");
    }

    public POSTillMaster getPOSTillHistory(String CO, String BRANCH, String TILLNO, long CASHUPNO) {
        return getOne(POSTillMaster.class, "POSTillHistory", "CO=? AND BRANCH=? AND TILLNO=? AND CASHUPNO=?",
                new String[]{CO, BRANCH, TILLNO, String.valueOf(CASHUPNO)}, "RECID DESC");
    }

    public List<POSTillMaster> searchPOSTillHistories(String CO, String BRANCH, String TILLNO, String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=?");
        List<String> args = new ArrayList<>();
        args.add(CO);
        args.add(BRANCH);
        eq(where, args, "TILLNO", TILLNO);
        like(where, args, query, "TILLNO", "CASHUPNO", "NAME", "EMPLNO", "EMPLNAME", "DATEOPEN", "DATECLOSE");
        return search(POSTillMaster.class, "POSTillHistory", where, args, "CASHUPNO DESC", page, pageSize);
    }

    public boolean updatePOSTillHistory(POSTillMaster till) {
        return save("POSTillHistory", till, "CO", "BRANCH", "TILLNO", "CASHUPNO");
    }

    public boolean deletePOSTillHistory_Duplicates() {
        return deleteDuplicates("POSTillHistory", null, null, "CO", "BRANCH", "TILLNO", "CASHUPNO");
    }

    /**
     * Rebuilds a session's totals from its documents, pay-outs and pick-ups: the till's current
     * row when the session is still open, else its history row. Saved when asked.
     */
    public POSTillMaster recalcPOSTillMasters(String CO, String BRANCH, String TILLNO, long CASHUPNO, documentDB DOCDB, boolean save) {
        try {
            boolean current = true;
            POSTillMaster till = getPOSTillMaster(CO, BRANCH, TILLNO, CASHUPNO);
            if (till == null) {
                current = false;
                till = getPOSTillHistory(CO, BRANCH, TILLNO, CASHUPNO);
            }
            if (till == null) return null;
            HashMap<String, String> v = DOCDB.getCashupValues(CO, BRANCH, TILLNO, String.valueOf(CASHUPNO));
            till.CASH = Utils.String2Double(v.get("DOC_CASH"));
            till.CHEQUES = Utils.String2Double(v.get("DOC_Cheques"));
            till.CREDITCARDS = Utils.String2Double(v.get("DOC_CreditCards"));
            till.VOUCHERS = Utils.String2Double(v.get("DOC_Vouchers"));
            till.TRANSFERS = Utils.String2Double(v.get("DOC_Transfers"));
            till.Wallets = Utils.String2Double(v.get("DOC_Wallets"));
            till.TENDERAMOUNT1 = Utils.String2Double(v.get("DOC_TenderAmount1"));
            till.TENDERAMOUNT2 = Utils.String2Double(v.get("DOC_TenderAmount2"));
            till.TENDERAMOUNT3 = Utils.String2Double(v.get("DOC_TenderAmount3"));
            till.TENDERAMOUNT4 = Utils.String2Double(v.get("DOC_TenderAmount4"));
            till.ROUNDINGDOWN = Utils.String2Double(v.get("DOC_RoundingDown"));
            till.ROUNDINGUP = Utils.String2Double(v.get("DOC_RoundingUp"));
            till.PAYOUTS = Utils.String2Double(v.get("DOC_POSPAYOUTS"));
            till.PICKUPS = Sum_POSTillPickup(CO, BRANCH, TILLNO, CASHUPNO, "");
            if (v.get("LAST_DOCNO") != null) till.LASTDOCNO = v.get("LAST_DOCNO");
            if (v.get("LAST_TXTP") != null) till.LASTTXTP = v.get("LAST_TXTP");
            if (save) {
                if (current) updatePOSTillMaster(till);
                else updatePOSTillHistory(till);
            }
            return till;
        } catch (Exception e) {
            Log.e(TAG, "recalcPOSTillMasters failed", e);
            return null;
        }
    }

    // Till audit (POSTillAudit): opens, unlock keys and cashier changes

    public boolean createPOSTillAudit(POSTillAudit audit) {
        if (audit == null) return false;
        stampDTO(audit);
        if (str(audit, "DTOMACID").isEmpty()) set(audit, "DTOMACID", GENESIS.DEVICE_ID);
        return insert("POSTillAudit", audit);
    }

    public boolean createPOSTillAudit(String CO, String BRANCH, String TILLNO, String FUNCTIONCODE, String UNLOCKKEY, String DETAILS, long CASHUPNO) {
        try {
            Date d = new Date();
            ContentValues v = new ContentValues();
            v.put("CO", CO);
            v.put("BRANCH", BRANCH);
            v.put("TILLNO", TILLNO);
            v.put("CASHUPNO", CASHUPNO);
            v.put("FUNCTIONCODE", FUNCTIONCODE);
            v.put("UNLOCKKEY", UNLOCKKEY);
            v.put("DETAILS", DETAILS);
            v.put("DTODATE", GENESIS.dateFormat.format(d));
            v.put("DTOTIME", GENESIS.timeFormat.format(d));
            v.put("DTOUSER", user());
            v.put("DTOMACID", GENESIS.DEVICE_ID);
            return getDb().insert("POSTillAudit", null, v) > 0;
        } catch (Exception e) {
            Log.e(TAG, "createPOSTillAudit failed", e);
            return false;
        }
    }

    // Cash counts of a session, one row per coin or note (COIN_DESCRIPTION: "10C" ... "R200")

    /** The count of one coin or note; a new zero count when none is stored yet. */
    public POSTillCount getPOSTillCount(String CO, String BRANCH, String TILLNO, long CASHUPNO, String COIN) {
        POSTillCount count = getOne(POSTillCount.class, "POSTillCount", "CO=? AND BRANCH=? AND TILLNO=? AND CASHUPNO=? AND COIN_DESCRIPTION=?",
                new String[]{CO, BRANCH, TILLNO, String.valueOf(CASHUPNO), COIN}, "RECID DESC");
        if (count == null) {
            // The zero count is stored at once with its keys, so that saving it later finds it.
            try {
                ContentValues v = new ContentValues();
                v.put("CO", CO);
                v.put("BRANCH", BRANCH);
                v.put("TILLNO", TILLNO);
                v.put("CASHUPNO", CASHUPNO);
                v.put("COIN_DESCRIPTION", COIN);
                v.put("COIN_COUNT", 0);
                getDb().insert("POSTillCount", null, v);
            } catch (Exception e) {
                Log.e(TAG, "getPOSTillCount failed", e);
            }
            count = getOne(POSTillCount.class, "POSTillCount", "CO=? AND BRANCH=? AND TILLNO=? AND CASHUPNO=? AND COIN_DESCRIPTION=?",
                    new String[]{CO, BRANCH, TILLNO, String.valueOf(CASHUPNO), COIN}, "RECID DESC");
            if (count == null) {
                count = new POSTillCount();
                set(count, "CASHUPNO", CASHUPNO);
                set(count, "COIN_DESCRIPTION", COIN);
            }
        }
        return count;
    }

    public boolean updatePOSTillCount(POSTillCount count) {
        if (count == null) return false;
        stampDTO(count);
        return save("POSTillCount", count, "CO", "BRANCH", "TILLNO", "CASHUPNO", "COIN_DESCRIPTION");
    }

    // Pick-ups (POSTillPickup): tenders taken out of an open till

    public List<POSTillPickup> getPOSTillPickups(String CO, String BRANCH, String TILLNO, long CASHUPNO) {
        return getList(POSTillPickup.class, "POSTillPickup", "CO=? AND BRANCH=? AND TILLNO=? AND CASHUPNO=?",
                new String[]{CO, BRANCH, TILLNO, String.valueOf(CASHUPNO)}, "RECID ASC", null);
    }

    /** The branch's pick-ups of one day. */
    public List<POSTillPickup> getPOSTillPickups(String CO, String BRANCH, String PICKUPDATE) {
        return getList(POSTillPickup.class, "POSTillPickup", "CO=? AND BRANCH=? AND PICKUPDATE=?",
                new String[]{CO, BRANCH, PICKUPDATE}, "RECID ASC", null);
    }

    /**
     * The total picked up in a session: of cash for an empty tender, else of the tender's column
     * (TRANSFERS, CREDITCARDS, WALLETS, ...).
     */
    public double Sum_POSTillPickup(String CO, String BRANCH, String TILLNO, long CASHUPNO, String TENDER) {
        String col = TENDER == null || TENDER.isEmpty() ? "CASH" : TENDER;
        if (!columnsOf("POSTillPickup").containsKey(col.toLowerCase(Locale.ROOT))) return 0;
        try (Cursor c = getDb().rawQuery("SELECT IFNULL(SUM(" + col + "),0) FROM POSTillPickup WHERE CO=? AND BRANCH=? AND TILLNO=? AND CASHUPNO=?",
                new String[]{CO, BRANCH, TILLNO, String.valueOf(CASHUPNO)})) {
            if (c.moveToFirst()) return c.getDouble(0);
        } catch (Exception e) {
            Log.e(TAG, "Sum_POSTillPickup failed", e);
        }
        return 0;
    }

    /** Saves the pick-up by its RECID, or adds it when it has none yet. */
    public boolean updatePOSTillPickup(POSTillPickup pickup) {
        if (pickup == null) return false;
        stampDTO(pickup);
        return save("POSTillPickup", pickup, "CO", "BRANCH", "TILLNO", "CASHUPNO", "PICKUPDATE", "PICKUPTIME");
    }

    public boolean deletePOSTillPickup(String CO, String BRANCH, String TILLNO, long CASHUPNO) {
        return delete("POSTillPickup", "CO=? AND BRANCH=? AND TILLNO=? AND CASHUPNO=?", new String[]{CO, BRANCH, TILLNO, String.valueOf(CASHUPNO)});
    }

    /** Removes one pick-up of a session (TillPickUpsActivity). */
    public boolean deletePOSTillPickup(POSTillPickup pickup) {
        return delete("POSTillPickup", "CO=? AND BRANCH=? AND TILLNO=? AND CASHUPNO=? AND PICKUPDATE=? AND PICKUPTIME=?",
                new String[]{pickup.CO, pickup.BRANCH, pickup.TILLNO, String.valueOf(pickup.CASHUPNO), pickup.PICKUPDATE, pickup.PICKUPTIME});
    }

    // Supervisor requests of a document and their audit lines

    public List<POSTillSupervisorReq> searchPOSTillSupervisorReq(String CO, String BRANCH, String TxTp, String DocNo, String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=?");
        List<String> args = new ArrayList<>();
        args.add(CO);
        args.add(BRANCH);
        eq(where, args, "TxTp", TxTp);
        eq(where, args, "DocNo", DocNo);
        like(where, args, query, "ReqType", "ReqNotes", "ReqUser", "AuthUser", "Account");
        return search(POSTillSupervisorReq.class, "POSTillSupervisorReq", where, args, "ReqNo ASC", page, pageSize);
    }

    public List<POSTillSuperReqAudit> searchPOSTillSuperReqAudit(String CO, String BRANCH, String TxTp, String DocNo, String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=?");
        List<String> args = new ArrayList<>();
        args.add(CO);
        args.add(BRANCH);
        eq(where, args, "TxTp", TxTp);
        eq(where, args, "DocNo", DocNo);
        like(where, args, query, "Action", "StockCode", "Description1");
        return search(POSTillSuperReqAudit.class, "POSTillSuperReqAudit", where, args, "ReqNo ASC, LineNo ASC", page, pageSize);
    }

    // Cashiers and till registrations

    /** The till's cashier, stored with the till number as EMPLNO. */
    public POSCashier getPOSCashier(String CO, String BRANCH, String TILLNO) {
        return getOne(POSCashier.class, "POSCashier", "CO=? AND BRANCH=? AND EMPLNO=?", new String[]{CO, BRANCH, TILLNO}, "RECID DESC");
    }

    /** A page of the branch's cashiers by number; the keyword narrows by number or name. */
    public List<POSCashier> searchPOSCashiers(String CO, String BRANCH, String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=?");
        List<String> args = new ArrayList<>();
        args.add(CO);
        args.add(BRANCH);
        like(where, args, query, "EMPLNO", "EMPLNAME");
        return search(POSCashier.class, "POSCashier", where, args, "EMPLNO ASC", page, pageSize);
    }

    public boolean updatePOSCashier(POSCashier cashier) {
        return save("POSCashier", cashier, "CO", "BRANCH", "EMPLNO");
    }

    public boolean clearPOSCashier() {
        return clear("POSCashier");
    }

    /** This device's till registration (TillMacID is GENESIS.DEVICE_ID). */
    public SysTillReg getSysTillReg_Me(String CO, String BRANCH) {
        return getOne(SysTillReg.class, "SysTillReg", "CO=? AND BRANCH=? AND TillMacID=?", new String[]{CO, BRANCH, GENESIS.DEVICE_ID}, "RECID DESC");
    }

    public SysTillReg getSysTillReg_Till(String CO, String BRANCH, String TILLNO) {
        return getOne(SysTillReg.class, "SysTillReg", "CO=? AND BRANCH=? AND TillNo=?", new String[]{CO, BRANCH, TILLNO}, "RECID DESC");
    }

    public boolean updateSysTillReg(SysTillReg reg) {
        return save("SysTillReg", reg, "CO", "BRANCH", "TillMacID");
    }

    // ---------------------------------------------------------------------------------------
    // Transaction types, tenders, sales reps, warehouses, code masters, areas, taxes
    // ---------------------------------------------------------------------------------------

    public SysTxTp getSysTxtp(String MODCODE, String TXTP) {
        return getOne(SysTxTp.class, "SysTxtp", "MODCODE=? AND TXTP=?", new String[]{MODCODE, TXTP}, "RECID ASC");
    }

    public List<SysTxTp> getSysTxtps() {
        return getList(SysTxTp.class, "SysTxtp", null, null, "MODCODE ASC, TXTP ASC", null);
    }

    public boolean updateSysTxtp(SysTxTp txtp) {
        return save("SysTxtp", txtp, "MODCODE", "TXTP");
    }

    public boolean clearSysTxtp() {
        return clear("SysTxtp");
    }

    public SysTender getSysTender(String CO, String TENDERTYPE) {
        return getOne(SysTender.class, "SysTender", "CO=? AND TENDERTYPE=?", new String[]{CO, TENDERTYPE}, "RECID ASC");
    }

    public List<SysTender> getSysTenders(String CO) {
        return getList(SysTender.class, "SysTender", "CO=?", new String[]{CO}, "DisplaySeq ASC, TENDERTYPE ASC", null);
    }

    public boolean updateSysTender(SysTender tender) {
        return save("SysTender", tender, "CO", "TENDERTYPE");
    }

    public boolean clearSysTender() {
        return clear("SysTender");
    }

    public SysSalesRep getSalesRep(String CO, String BRANCH, String RepCode) {
        return getOne(SysSalesRep.class, "SysSalesRep", "CO=? AND BRANCH=? AND RepCode=?", new String[]{CO, BRANCH, RepCode}, "RECID ASC");
    }

    public List<SysSalesRep> getSalesReps(String CO, String BRANCH) {
        return getList(SysSalesRep.class, "SysSalesRep", "CO=? AND BRANCH=?", new String[]{CO, BRANCH}, "RepCode ASC", null);
    }

    public boolean updateSalesRep(SysSalesRep rep) {
        return save("SysSalesRep", rep, "CO", "BRANCH", "RepCode");
    }

    public boolean clearSalesRep() {
        return clear("SysSalesRep");
    }

    public SYSWH getSysWH(String CO, String BRANCH, String WH) {
        return getOne(SYSWH.class, "SysWH", "CO=? AND BRANCH=? AND WH=?", new String[]{CO, BRANCH, WH}, "RECID ASC");
    }

    public List<SYSWH> getSysWHs(String CO, String BRANCH) {
        return getList(SYSWH.class, "SysWH", "CO=? AND BRANCH=?", new String[]{CO, BRANCH}, "WH ASC", null);
    }

    public List<SYSWH> searchSysWH(String CO, String BRANCH, String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=?");
        List<String> args = new ArrayList<>();
        args.add(CO);
        args.add(BRANCH);
        like(where, args, query, "WH", "WHNAME");
        return search(SYSWH.class, "SysWH", where, args, "WH ASC", page, pageSize);
    }

    public boolean updateSysWH(SYSWH wh) {
        return save("SysWH", wh, "CO", "BRANCH", "WH");
    }

    public boolean clearSysWH() {
        return clear("SysWH");
    }

    /** A code of a list (CODETYPE, e.g. "POSCPC" pay-out types, "STKCAG" cage types). */
    public SysCodeMaster getSysCodeMaster(String CO, String CODETYPE, String CODE) {
        return getOne(SysCodeMaster.class, "SysCodeMaster", "CO=? AND CODETYPE=? AND CODE=?", new String[]{CO, CODETYPE, CODE}, "RECID ASC");
    }

    public List<SysCodeMaster> getSysCodeMasters(String CO, String CODETYPE) {
        return getList(SysCodeMaster.class, "SysCodeMaster", "CO=? AND CODETYPE=?", new String[]{CO, CODETYPE}, "CODE ASC", null);
    }

    public List<SysCodeMaster> getSysCodeMasters(String CO) {
        return getList(SysCodeMaster.class, "SysCodeMaster", "CO=?", new String[]{CO}, "CODETYPE ASC, CODE ASC", null);
    }

    public boolean updateSysCodeMaster(SysCodeMaster code) {
        return save("SysCodeMaster", code, "CO", "CODETYPE", "CODE");
    }

    public boolean clearSysCodeMaster() {
        return clear("SysCodeMaster");
    }

    public DEBArea getDEBArea(String CO, String AREA) {
        return getOne(DEBArea.class, "DEBArea", "CO=? AND AREA=?", new String[]{CO, AREA}, "RECID ASC");
    }

    public List<DEBArea> getDEBAreas(String CO) {
        return getList(DEBArea.class, "DEBArea", "CO=?", new String[]{CO}, "AREA ASC", null);
    }

    public boolean updateDEBArea(DEBArea area) {
        return save("DEBArea", area, "CO", "AREA");
    }

    public boolean clearDEBArea() {
        return clear("DEBArea");
    }

    public List<SysTax> getSysTAXes(String[] taxCodes) {
        StringBuilder where = new StringBuilder("1=1");
        List<String> args = new ArrayList<>();
        in(where, args, "taxCode", taxCodes);
        return getList(SysTax.class, "SysTax", where.toString(), args.toArray(new String[0]), "taxCode ASC", null);
    }

    /** The tax of this rate. */
    public SysTax getSysTax(double taxRate) {
        return getOne(SysTax.class, "SysTax", "ROUND(taxRate,4)=ROUND(?,4)", new String[]{String.valueOf(taxRate)}, "RECID ASC");
    }

    public boolean updateSysTax(SysTax tax) {
        return save("SysTax", tax, "taxCode");
    }

    public boolean clearSysTax() {
        return clear("SysTax");
    }

    public List<SYSCRDPAYMTHD> getSYSCRDPAYMTHDs() {
        return getList(SYSCRDPAYMTHD.class, "SYSCRDPAYMTHD", null, null, "PAYMTHD ASC", null);
    }

    public boolean updateSYSCRDPAYMTHD(SYSCRDPAYMTHD method) {
        return save("SYSCRDPAYMTHD", method, "CO", "BRANCH", "PAYMTHD");
    }

    public boolean clearSYSCRDPAYMTHD() {
        return clear("SYSCRDPAYMTHD");
    }

    // Diary (SYSDIARY)

    public SYSDIARY getSYSDIARY(String CO, String BRANCH, String USERCODE, String ACCOUNT, String TITLE, String ENTRYDATE, String DUEDATE) {
        return getOne(SYSDIARY.class, "SYSDIARY", "CO=? AND BRANCH=? AND USERCODE=? AND ACCOUNT=? AND TITLE=? AND ENTRYDATE=? AND DUEDATE=?",
                new String[]{CO, BRANCH, USERCODE, ACCOUNT, TITLE, ENTRYDATE, DUEDATE}, "RECID DESC");
    }

    /** The entries due between the two dates (inclusive). */
    public List<SYSDIARY> searchSYSDIARY(String CO, String BRANCH, String DATE_FROM, String DATE_TO, String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=?");
        List<String> args = new ArrayList<>();
        args.add(CO);
        args.add(BRANCH);
        if (DATE_FROM != null && !DATE_FROM.isEmpty()) {
            where.append(" AND DUEDATE>=?");
            args.add(DATE_FROM);
        }
        if (DATE_TO != null && !DATE_TO.isEmpty()) {
            where.append(" AND DUEDATE<=?");
            args.add(DATE_TO);
        }
        like(where, args, query, "TITLE", "NOTEPAD", "ACCOUNT", "USERCODE");
        return search(SYSDIARY.class, "SYSDIARY", where, args, "DUEDATE ASC, RECID ASC", page, pageSize);
    }

    public boolean updateSYSDIARY(SYSDIARY diary) {
        return save("SYSDIARY", diary, "CO", "BRANCH", "USERCODE", "ACCOUNT", "TITLE", "ENTRYDATE");
    }

    public boolean createSYSDIARY(List<SYSDIARY> list) {
        boolean ok = true;
        for (SYSDIARY d : list) ok &= insert("SYSDIARY", d);
        return ok;
    }

    public boolean deleteSYSDIARY(SYSDIARY diary) {
        return delete("SYSDIARY", "CO=? AND BRANCH=? AND USERCODE=? AND ACCOUNT=? AND TITLE=? AND ENTRYDATE=?",
                new String[]{diary.CO, diary.BRANCH, diary.USERCODE, diary.ACCOUNT, diary.TITLE, diary.ENTRYDATE});
    }

    // Card payment devices

    /** The card devices of these issuers linked to this device. */
    public List<SysCardDevice> getSysCardDevice_ByIssuer(String CO, String BRANCH, String DEVICEID, String[] ISSUERS) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=? AND DEFAULTMACID=?");
        List<String> args = new ArrayList<>();
        args.add(CO);
        args.add(BRANCH);
        args.add(DEVICEID);
        in(where, args, "ISSUER", ISSUERS);
        return getList(SysCardDevice.class, "SysCardDevice", where.toString(), args.toArray(new String[0]), "RECID ASC", null);
    }

    public List<SysCardDevice> getSysCardDevices(String CO, String BRANCH) {
        return getList(SysCardDevice.class, "SysCardDevice", "CO=? AND BRANCH=?", new String[]{CO, BRANCH}, "ISSUER ASC, DEVICEID ASC", null);
    }

    public boolean updateSysCardDevice(SysCardDevice device) {
        return save("SysCardDevice", device, "CO", "BRANCH", "DEVICEID", "SERIALNO");
    }

    public boolean clearSysCardDevice() {
        return clear("SysCardDevice");
    }

    // ---------------------------------------------------------------------------------------
    // Number series (SysNumbers): the last number used per company, branch, module (FieldCode)
    // and type
    // ---------------------------------------------------------------------------------------

    public boolean updateNumber(SysNumbers number) {
        return save("SysNumbers", number, "CO", "BRANCH", "FieldCode", "TXTP");
    }

    /**
     * Takes the next number of a series: one more than the last, and at least START. The series
     * row is added on first use. Returns "0" when no number could be taken.
     */
    private synchronized long nextNumber(String CO, String BRANCH, String MODCODE, String TXTP, long START) {
        SQLiteDatabase db = getDb();
        db.beginTransactionNonExclusive();
        try {
            long last = -1;
            try (Cursor c = db.rawQuery("SELECT NUMBER FROM SysNumbers WHERE CO=? AND BRANCH=? AND FieldCode=? AND TXTP=?",
                    new String[]{CO, BRANCH, MODCODE, TXTP})) {
                if (c.moveToFirst()) last = c.getLong(0);
            }
            long next = Math.max(last + 1, START);
            if (next <= 0) next = 1;
            ContentValues v = new ContentValues();
            v.put("NUMBER", next);
            v.put("DTO", now());
            if (last < 0) {
                v.put("CO", CO);
                v.put("BRANCH", BRANCH);
                v.put("FieldCode", MODCODE);
                v.put("TXTP", TXTP);
                db.insert("SysNumbers", null, v);
            } else {
                db.update("SysNumbers", v, "CO=? AND BRANCH=? AND FieldCode=? AND TXTP=?", new String[]{CO, BRANCH, MODCODE, TXTP});
            }
            db.setTransactionSuccessful();
            return next;
        } catch (Exception e) {
            DBERROR = "" + e.getMessage();
            Log.e(TAG, "nextNumber failed", e);
            return 0;
        } finally {
            db.endTransaction();
        }
    }

    /** The next number of the module's series for the type. */
    public String GenerateDocNo(String CO, String BRANCH, String TXTP, String MODCODE) {
        return String.valueOf(nextNumber(CO, BRANCH, MODCODE, TXTP, 0));
    }

    /** As above, starting the series at START (when the last number is lower). */
    public String GenerateDocNo(String CO, String BRANCH, String TXTP, String MODCODE, String START) {
        return String.valueOf(nextNumber(CO, BRANCH, MODCODE, TXTP, Utils.String2Long(START)));
    }

    /** As above, with a series of its own per till (or other sub-key) when one is given. */
    public String GenerateDocNo(String CO, String BRANCH, String TXTP, String MODCODE, int START, String TILLNO) {
        String series = TILLNO == null || TILLNO.isEmpty() ? TXTP : TXTP + "-" + TILLNO;
        return String.valueOf(nextNumber(CO, BRANCH, MODCODE, series, START));
    }

    /**
     * A document number: the next of the type's series for the till (or period), between the
     * prefix and the suffix. "0" when no number could be taken.
     */
    public String GenerateDocNo(String CO, String BRANCH, String TXTP, String TILLNO, String PREFIX, String SUFFIX) {
        long no = nextNumber(CO, BRANCH, TILLNO == null ? "" : TILLNO, TXTP, 0);
        if (no <= 0) return "0";
        return (PREFIX == null ? "" : PREFIX) + no + (SUFFIX == null ? "" : SUFFIX);
    }

    /**
     * A sale's document number. An account sale paid with no cash draws from the credit
     * series (POSCSH to POSCCS, POSCSR to POSCCR); a sale to the branch's cash debtor group
     * (branch parameter 77) draws from the cash series (POSCSH for POSASL, POSCSR for POSART).
     * Prefix and suffix are branch parameters 62 and 70.
     */
    public String GenerateDocNo(String CO, String BRANCH, String TXTP, String TILLNO, String DEBGROUP, double CASH) {
        String lookup = TXTP;
        String cashGroup = Utils.Number_Map_String(GENESIS.BR_Param, 77);
        boolean isCashGroup = !cashGroup.isEmpty() && cashGroup.equalsIgnoreCase(DEBGROUP);
        if (TXTP.equalsIgnoreCase("POSCSH")) {
            if (CASH == 0) lookup = "POSCCS";
            if (isCashGroup) lookup = "POSCSH";
        } else if (TXTP.equalsIgnoreCase("POSASL")) {
            if (isCashGroup) lookup = "POSCSH";
        } else if (TXTP.equalsIgnoreCase("POSCSR")) {
            if (CASH == 0) lookup = "POSCCR";
            if (isCashGroup) lookup = "POSCSR";
        } else if (TXTP.equalsIgnoreCase("POSART")) {
            if (isCashGroup) lookup = "POSCSR";
        }
        return GenerateDocNo(CO, BRANCH, lookup, TILLNO, Utils.Number_Map_String(GENESIS.BR_Param, 62), Utils.Number_Map_String(GENESIS.BR_Param, 70));
    }

    // ---------------------------------------------------------------------------------------
    // Shop templates, GenChat shops, user authorisations, adverts, app devices
    // ---------------------------------------------------------------------------------------

    /** The shop template of the profile (TEMPLATE_CO and TEMPLATE_BRANCH, the template code). */
    public TemplateStore getTemplateStore(String CO, String CODE) {
        return getOne(TemplateStore.class, "TemplateStore", "CO=? AND CODE=?", new String[]{CO, CODE}, "RECID DESC");
    }

    public List<TemplateStore> getTemplateStores() {
        return getList(TemplateStore.class, "TemplateStore", null, null, "CO ASC, CODE ASC", null);
    }

    public boolean updateTemplateStore(TemplateStore template) {
        return save("TemplateStore", template, "CO", "CODE");
    }

    public boolean clearTemplateStores() {
        return clear("TemplateStore");
    }

    public List<genChatShop> getGenChatShops() {
        return getList(genChatShop.class, "GenChatShop", null, null, "Name ASC", null);
    }

    /** Replaces the stored GenChat shops with the ones given. */
    public boolean updateGenChatShops(List<genChatShop> shops) {
        clear("GenChatShop");
        for (genChatShop shop : shops) {
            if (!insert("GenChatShop", shop)) return false;
        }
        return true;
    }

    /** Saves an authorisation request by its RECID, or adds it when it has none yet. */
    public boolean updateAppUserAuth(vcAppUserAuth auth) {
        if (auth == null) return false;
        if (Utils.String2Int(str(auth, "RECID")) > 0 && save("AppUserAuth", auth, false, "RECID")) return true;
        return insert("AppUserAuth", auth);
    }

    /** The live adverts of a type shown between the two dates. */
    public List<AdsDisplay> searchAdsDisplay(String CO, String BRANCH, String TYPE, String DATE_FROM, String DATE_TO, String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=? AND IFNULL(LIVE,'Y')='Y'");
        List<String> args = new ArrayList<>();
        args.add(CO);
        args.add(BRANCH);
        eq(where, args, "TYPE", TYPE);
        if (DATE_FROM != null && !DATE_FROM.isEmpty()) {
            where.append(" AND (IFNULL(END_DATE,'')='' OR END_DATE>=?)");
            args.add(DATE_FROM);
        }
        if (DATE_TO != null && !DATE_TO.isEmpty()) {
            where.append(" AND (IFNULL(START_DATE,'')='' OR START_DATE<=?)");
            args.add(DATE_TO);
        }
        like(where, args, query, "DESCRIPTION", "URL");
        return search(AdsDisplay.class, "AdsDisplay", where, args, "RECID ASC", page, pageSize);
    }

    public List<vcAPPDevice> searchAPPDevice(String CO, String BRANCH, String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=?");
        List<String> args = new ArrayList<>();
        args.add(CO);
        args.add(BRANCH);
        like(where, args, query, "DEVICENAME", "TOKEN");
        return search(vcAPPDevice.class, "APPDevice", where, args, "RECID ASC", page, pageSize);
    }

    // ---------------------------------------------------------------------------------------
    // BlueLabel vouchers and prepaid meter tokens sold
    // ---------------------------------------------------------------------------------------

    public List<BlueStock> getBlueStocks(String CO, String BRANCH, String TXTP, String DOCNO) {
        return getList(BlueStock.class, "BlueStock", "CO=? AND BRANCH=? AND TXTP=? AND DOCNO=?", new String[]{CO, BRANCH, TXTP, DOCNO}, "RECID ASC", null);
    }

    public List<BlueStock> getBlueStocks(String CO, String BRANCH) {
        return getList(BlueStock.class, "BlueStock", "CO=? AND BRANCH=?", new String[]{CO, BRANCH}, "RECID DESC", null);
    }

    /** The vouchers stored more than the given number of days ago. */
    public ArrayList<BlueStock> searchBlueStocks_InDays(int DAYS, String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("DTO<?");
        List<String> args = new ArrayList<>();
        args.add(daysAgo(DAYS));
        like(where, args, query, "Reference", "TransRef", "Serial");
        return search(BlueStock.class, "BlueStock", where, args, "RECID ASC", page, pageSize);
    }

    public boolean deleteBlueStock(int RECID) {
        return delete("BlueStock", "RECID=?", new String[]{String.valueOf(RECID)});
    }

    public List<BlueMeterStock> getBlueMeterStocks(String CO, String BRANCH, String TXTP, String DOCNO) {
        return getList(BlueMeterStock.class, "BlueMeterStock", "CO=? AND BRANCH=? AND TXTP=? AND DOCNO=?", new String[]{CO, BRANCH, TXTP, DOCNO}, "RECID ASC", null);
    }

    public List<BlueMeterStock> getBlueMeterStocks(String CO, String BRANCH) {
        return getList(BlueMeterStock.class, "BlueMeterStock", "CO=? AND BRANCH=?", new String[]{CO, BRANCH}, "RECID DESC", null);
    }

    /** The meter tokens stored more than the given number of days ago. */
    public ArrayList<BlueMeterStock> searchBlueMeterStocks_InDays(int DAYS, String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("DTO<?");
        List<String> args = new ArrayList<>();
        args.add(daysAgo(DAYS));
        like(where, args, query, "Reference", "TransRef", "MeterNum");
        return search(BlueMeterStock.class, "BlueMeterStock", where, args, "RECID ASC", page, pageSize);
    }

    public boolean deleteBlueMeterStock(int RECID) {
        return delete("BlueMeterStock", "RECID=?", new String[]{String.valueOf(RECID)});
    }

    // ---------------------------------------------------------------------------------------
    // Peripherals (printers, scales, displays) and the print queue
    // ---------------------------------------------------------------------------------------

    public DevPeripheral getPeripheral(String DEVICE_CODE) {
        if (DEVICE_CODE == null || DEVICE_CODE.isEmpty()) return null;
        return getOne(DevPeripheral.class, "Peripheral", "DEVICE_CODE=?", new String[]{DEVICE_CODE}, "RECID ASC");
    }

    public List<DevPeripheral> getPeripherals(String DEVICE_TYPE) {
        return getList(DevPeripheral.class, "Peripheral", "DEVICE_TYPE=?", new String[]{DEVICE_TYPE}, "SEQ ASC", null);
    }

    public List<DevPeripheral> searchPeripherals(String CO, String DEVICE_TYPE, String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("1=1");
        List<String> args = new ArrayList<>();
        eq(where, args, "DEVICE_TYPE", DEVICE_TYPE);
        like(where, args, query, "DEVICE_CODE", "DEVICE_NAME", "COM_TYPE", "DEVICE_HOST");
        return search(DevPeripheral.class, "Peripheral", where, args, "DEVICE_TYPE ASC, SEQ ASC", page, pageSize);
    }

    /** The highest sequence of a device type, 0 when none. */
    public int lastPeripheral_SEQ(String DEVICE_TYPE) {
        return count("SELECT IFNULL(MAX(SEQ),0) FROM Peripheral WHERE DEVICE_TYPE=?", new String[]{DEVICE_TYPE});
    }

    public boolean updatePeripheral(DevPeripheral peripheral) {
        return save("Peripheral", peripheral, "DEVICE_CODE");
    }

    public boolean deletePeripheral(int RECID) {
        return delete("Peripheral", "RECID=?", new String[]{String.valueOf(RECID)});
    }

    public boolean deletePeripheral(String DEVICE_CODE) {
        return delete("Peripheral", "DEVICE_CODE=?", new String[]{DEVICE_CODE});
    }

    public List<MyPrintJob> getPrintJobs() {
        return getList(MyPrintJob.class, "PrintJob", null, null, "RECID ASC", null);
    }

    /** The queued jobs of one printer transport (PRINTER_TYPE: BT, USB, NET, ...). */
    public List<MyPrintJob> getPrintJobs(String PRINTER_TYPE) {
        return getList(MyPrintJob.class, "PrintJob", "IFNULL(PRINTER_TYPE,'')=?", new String[]{PRINTER_TYPE == null ? "" : PRINTER_TYPE}, "RECID ASC", null);
    }

    /** The printer transports that have jobs queued, of a job status (empty: any). */
    public List<String> getPrintJobs_Devices(String JOB_STATUS) {
        List<String> devices = new ArrayList<>();
        String sql = "SELECT DISTINCT IFNULL(PRINTER_TYPE,'') FROM PrintJob";
        String[] args = null;
        if (JOB_STATUS != null && !JOB_STATUS.isEmpty()) {
            sql += " WHERE JOB_STATUS=?";
            args = new String[]{JOB_STATUS};
        }
        try (Cursor c = getDb().rawQuery(sql, args)) {
            while (c.moveToNext()) devices.add(c.getString(0));
        } catch (Exception e) {
            Log.e(TAG, "getPrintJobs_Devices failed", e);
        }
        return devices;
    }

    /** Queues a new job (RECID 0) or saves one. */
    public boolean updatePrintJob(MyPrintJob job) {
        if (job == null) return false;
        if (job.DTO == null || job.DTO.isEmpty()) job.DTO = now();
        if (job.RECID > 0 && save("PrintJob", job, false, "RECID")) return true;
        return insert("PrintJob", job);
    }

    /** Queues each job as a new row, stamped with the time it was queued. */
    public boolean createPrintJob(List<MyPrintJob> jobs) {
        if (jobs == null) return false;
        boolean ok = true;
        for (MyPrintJob job : jobs) {
            if (job == null) continue;
            job.DTO = now();
            ok &= insert("PrintJob", job);
        }
        return ok;
    }

    public boolean deletePrintJob(int RECID) {
        return delete("PrintJob", "RECID=?", new String[]{String.valueOf(RECID)});
    }

    /** Removes the jobs queued more than a day ago. */
    public boolean deletePrintJobs_Old() {
        return delete("PrintJob", "DTO<?", new String[]{daysAgo(1)});
    }

    // Label and slip print templates (SysPrintTemplate; the system ones are seeded from the asset)

    public SysPrintTemplate getSysPrintTemplate(String CODE) {
        return getOne(SysPrintTemplate.class, "SysPrintTemplate", "CODE=?", new String[]{CODE}, "RECID ASC");
    }

    public List<SysPrintTemplate> getSysPrintTemplates(String TYPE) {
        StringBuilder where = new StringBuilder("1=1");
        List<String> args = new ArrayList<>();
        eq(where, args, "TYPE", TYPE);
        return getList(SysPrintTemplate.class, "SysPrintTemplate", where.toString(), args.toArray(new String[0]), "CODE ASC", null);
    }

    public boolean updateSysPrintTemplate(SysPrintTemplate template) {
        if (template == null) return false;
        stampDTO(template);
        return save("SysPrintTemplate", template, "CODE");
    }

    public boolean deleteSysPrintTemplate(int RECID) {
        return delete("SysPrintTemplate", "RECID=?", new String[]{String.valueOf(RECID)});
    }

    // ---------------------------------------------------------------------------------------
    // Report templates and the reports run at start and end of day (AutoReport)
    // ---------------------------------------------------------------------------------------

    public ReportTemplate getReportTemplate(String CO, String BRANCH, String CODE) {
        return getOne(ReportTemplate.class, "ReportTemplate", "CO=? AND BRANCH=? AND CODE=?", new String[]{CO, BRANCH, CODE}, "RECID DESC");
    }

    public List<ReportTemplate> searchReportTemplate(String CO, String BRANCH, String DATABASE, String REPORT_TYPE, String PLATFORM,
                                                     String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=?");
        List<String> args = new ArrayList<>();
        args.add(CO);
        args.add(BRANCH);
        eq(where, args, "DATABASE", DATABASE);
        eq(where, args, "REPORT_TYPE", REPORT_TYPE);
        eq(where, args, "PLATFORM", PLATFORM);
        like(where, args, query, "CODE", "NAME", "DESCRIPTION");
        return search(ReportTemplate.class, "ReportTemplate", where, args, "NAME ASC", page, pageSize);
    }

    public boolean updateReportTemplate(ReportTemplate template) {
        if (template == null) return false;
        stampDTO(template);
        return save("ReportTemplate", template, "CO", "BRANCH", "CODE");
    }

    public boolean deleteReportTemplate(String CO, String BRANCH, String CODE) {
        delete("AutoReport", "CO=? AND BRANCH=? AND CODE=?", new String[]{CO, BRANCH, CODE});
        return delete("ReportTemplate", "CO=? AND BRANCH=? AND CODE=?", new String[]{CO, BRANCH, CODE});
    }

    /** Adds the template to the reports of a type ("EOD", "SOD"); true when it is there. */
    public boolean updateAutoReport(String CO, String BRANCH, String CODE, String REPORT_TYPE) {
        String[] args = {CO, BRANCH, CODE, REPORT_TYPE};
        if (exists("AutoReport", "CO=? AND BRANCH=? AND CODE=? AND REPORT_TYPE=?", args)) return true;
        try {
            ContentValues v = new ContentValues();
            v.put("CO", CO);
            v.put("BRANCH", BRANCH);
            v.put("CODE", CODE);
            v.put("REPORT_TYPE", REPORT_TYPE);
            v.put("DTO", now());
            return getDb().insert("AutoReport", null, v) > 0;
        } catch (Exception e) {
            Log.e(TAG, "updateAutoReport failed", e);
            return false;
        }
    }

    public boolean deleteAutoReport(String CO, String BRANCH, String CODE, String REPORT_TYPE) {
        return delete("AutoReport", "CO=? AND BRANCH=? AND CODE=? AND REPORT_TYPE=?", new String[]{CO, BRANCH, CODE, REPORT_TYPE});
    }

    /** The templates run as reports of a type; each comes back with that REPORT_TYPE. */
    public ArrayList<ReportTemplate> searchAutoReports(String CO, String BRANCH, String REPORT_TYPE, String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=? AND CODE IN (SELECT CODE FROM AutoReport WHERE CO=? AND BRANCH=? AND REPORT_TYPE=?)");
        List<String> args = new ArrayList<>();
        args.add(CO);
        args.add(BRANCH);
        args.add(CO);
        args.add(BRANCH);
        args.add(REPORT_TYPE);
        like(where, args, query, "CODE", "NAME", "DESCRIPTION");
        ArrayList<ReportTemplate> list = search(ReportTemplate.class, "ReportTemplate", where, args, "NAME ASC", page, pageSize);
        for (ReportTemplate t : list) t.REPORT_TYPE = REPORT_TYPE;
        return list;
    }

    /**
     * Adds the system report templates of the core tables for the current company and branch
     * (each lists its table's rows); with replace, system templates already stored are rebuilt.
     */
    public boolean GenerateSystemTemplates(boolean replace) {
        if (GENESIS.CurrentProfile == null) return false;
        String CO = GENESIS.CurrentProfile.CO;
        String BRANCH = GENESIS.CurrentProfile.BRANCH;
        String[][] templates = {
                {"SYS-TILLS", "Till sessions", "POSTillMaster", "TILLNO ASC"},
                {"SYS-TILLHIST", "Till history", "POSTillHistory", "CASHUPNO DESC"},
                {"SYS-PICKUPS", "Till pick-ups", "POSTillPickup", "RECID DESC"},
                {"SYS-USERS", "Users", "SysUser", "USERCODE ASC"},
                {"SYS-AUDIT", "Audit trail", "SysAudit", "RECID DESC"},
                {"SYS-TRIGGERS", "Server triggers", "AppTrigger", "RECID DESC"},
                {"SYS-MAIL", "Mail jobs", "MailTrigger", "RECID DESC"}
        };
        boolean ok = true;
        for (String[] t : templates) {
            if (!replace && exists("ReportTemplate", "CO=? AND BRANCH=? AND CODE=?", new String[]{CO, BRANCH, t[0]})) continue;
            ReportTemplate r = new ReportTemplate();
            r.CO = CO;
            r.BRANCH = BRANCH;
            r.CODE = t[0];
            r.NAME = t[1];
            r.DESCRIPTION = t[1];
            r.BASE_TABLE = t[2];
            r.ORDER_BY = t[3];
            r.DATABASE = "CORE";
            r.DATABASE_SECOND_FILE = "";
            r.REPORT_TYPE = "";
            r.PLATFORM = "";
            r.STYLE = "";
            r.COLUMNS = "";
            r.JOINS = "";
            r.FILTERS = "";
            r.GROUP_BY = "";
            r.GROUP_BY_FILTERS = "";
            r.LIMITS = 1000;
            r.IsSystem = "Y";
            r.BuildType = "";
            r.RawQuery = "";
            r.DTOUSER = "SYS";
            ok &= updateReportTemplate(r);
        }
        return ok;
    }

    // ---------------------------------------------------------------------------------------
    // News room articles
    // ---------------------------------------------------------------------------------------

    public NewsArticles getNewsArticle(int RECID) {
        return getOne(NewsArticles.class, "NewsArticles", "RECID=?", new String[]{String.valueOf(RECID)}, null);
    }

    public List<NewsArticles> searchNewsArticles(String TYPE, String CATEGORY, String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("1=1");
        List<String> args = new ArrayList<>();
        eq(where, args, "TYPE", TYPE);
        eq(where, args, "CATEGORY", CATEGORY);
        like(where, args, query, "TITLE", "SUMMARY", "BODY");
        return search(NewsArticles.class, "NewsArticles", where, args, "RECID DESC", page, pageSize);
    }

    /** How many articles there are of these types, codes and categories (empty: any). */
    public int Total_NewsArticles(String CO, String BRANCH, String[] TYPES, String[] CODES, String[] CATEGORIES) {
        StringBuilder where = new StringBuilder("1=1");
        List<String> args = new ArrayList<>();
        in(where, args, "TYPE", TYPES);
        in(where, args, "CODE", CODES);
        in(where, args, "CATEGORY", CATEGORIES);
        return count("SELECT COUNT(RECID) FROM NewsArticles WHERE " + where, args.toArray(new String[0]));
    }

    /**
     * Adds today's tip: a random tip text of the agent's NewsTexts (category "TIPS") becomes a
     * "TIPS" article, once a day.
     */
    public boolean GenerateNewsArticle_ForTips(stockDB STKDB, accountDB ACCDB, documentDB DOCDB, agentDB AI_DB) {
        try {
            String today = GENESIS.dateFormat.format(new Date());
            if (exists("NewsArticles", "TYPE='TIPS' AND CREATED_DTO LIKE ?", new String[]{today + "%"})) return true;
            String body = AI_DB.getRandomNewsText("TIPS", "TIPS", "EN");
            if (body == null || body.isEmpty()) return false;
            NewsArticles a = new NewsArticles();
            a.TYPE = "TIPS";
            a.CATEGORY = "TIPS";
            a.CODE = "TIPS";
            a.TITLE = "Tip of the day";
            a.SUMMARY = Utils.WrapText(body, 150);
            a.BODY = body;
            a.CREATED_DTO = today;
            a.AUTHOR = "SYS";
            a.ACTION = "";
            a.ACTION_SUB_FORM = "";
            a.IMAGE_URL = "";
            a.THUMBNAIL_URL = "";
            a.DTO = now();
            return insert("NewsArticles", a);
        } catch (Exception e) {
            Log.e(TAG, "GenerateNewsArticle_ForTips failed", e);
            return false;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Secondary displays and DisplayDeck screens
    // ---------------------------------------------------------------------------------------

    public SystemDisplay getSystemDisplay(String HARDWAREID) {
        return getOne(SystemDisplay.class, "SystemDisplay", "HARDWAREID=?", new String[]{HARDWAREID}, "RECID ASC");
    }

    public List<SystemDisplay> getSystemDisplays(String TYPE) {
        StringBuilder where = new StringBuilder("1=1");
        List<String> args = new ArrayList<>();
        eq(where, args, "TYPE", TYPE);
        return getList(SystemDisplay.class, "SystemDisplay", where.toString(), args.toArray(new String[0]), "RECID ASC", null);
    }

    public boolean createSystemDisplay(SystemDisplay display) {
        if (display == null) return false;
        display.DTO = now();
        return insert("SystemDisplay", display);
    }

    public boolean updateSystemDisplay(SystemDisplay display) {
        if (display == null) return false;
        display.DTO = now();
        return save("SystemDisplay", display, "HARDWAREID");
    }

    public boolean deleteSystemDisplay(int RECID) {
        return delete("SystemDisplay", "RECID=?", new String[]{String.valueOf(RECID)});
    }

    public List<DisplayDeckDisplay> getDisplayDeckDisplays() {
        return getList(DisplayDeckDisplay.class, "DisplayDeckDisplay", null, null, "RECID ASC", null);
    }

    public DisplayDeckDisplay getDisplayDeckDisplays(String HARDWAREID) {
        return getOne(DisplayDeckDisplay.class, "DisplayDeckDisplay", "HARDWAREID=?", new String[]{HARDWAREID}, "RECID ASC");
    }

    public boolean updateDisplayDeckDisplay(DisplayDeckDisplay display) {
        return save("DisplayDeckDisplay", display, "HARDWAREID");
    }

    // ---------------------------------------------------------------------------------------
    // RabbitMQ queues, fleet vehicles
    // ---------------------------------------------------------------------------------------

    public SysRabbitMQMaster getSysRabbitMQMaster_NAME(String NAME) {
        return getOne(SysRabbitMQMaster.class, "SysRabbitMQMaster", "NAME=?", new String[]{NAME}, "RECID ASC");
    }

    /** Replaces the stored RabbitMQ queues with the ones given. */
    public boolean updateSysRabbitMQMasters(List<SysRabbitMQMaster> masters) {
        clear("SysRabbitMQMaster");
        for (SysRabbitMQMaster master : masters) {
            if (!insert("SysRabbitMQMaster", master)) return false;
        }
        return true;
    }

    public List<SysRabbitMQMaster> searchSysRabbitMQMaster(String query, int page, int pageSize) {
        StringBuilder where = new StringBuilder("1=1");
        List<String> args = new ArrayList<>();
        like(where, args, query, "NAME", "DESCRIPTION", "HOST");
        return search(SysRabbitMQMaster.class, "SysRabbitMQMaster", where, args, "NAME ASC", page, pageSize);
    }

    public boolean updateFLTVehicles(FLTVehicles vehicle) {
        return save("FLTVehicles", vehicle, "CO", "RegisterNo");
    }

    public boolean clearFLTVehicles() {
        return clear("FLTVehicles");
    }

    // ---------------------------------------------------------------------------------------
    // Service jobs (SVM*)
    // ---------------------------------------------------------------------------------------

    /** Removes the jobs; with onlySynced, only those that came from the server. */
    public boolean clearSVMJobHeader(boolean onlySynced) {
        return onlySynced ? delete("SVMJobHeader", "SERVER_RECID>0", null) : clear("SVMJobHeader");
    }

    public boolean clearSVMJobDetails(boolean onlySynced) {
        return onlySynced ? delete("SVMJobDetails", "SERVER_RECID>0", null) : clear("SVMJobDetails");
    }

    public boolean clearSVMTimeSheet(boolean onlySynced) {
        return onlySynced ? delete("SVMTimeSheet", "SERVER_RECID>0", null) : clear("SVMTimeSheet");
    }

    public boolean clearSVMJobGeo() {
        return clear("SVMJobGeo");
    }

    public boolean clearSVMLineOfBusMst() {
        return clear("SVMLineOfBusMst");
    }

    public boolean clearSVMProjectMst() {
        return clear("SVMProjectMst");
    }

    public boolean clearSVMSLA() {
        return clear("SVMSLA");
    }

    public boolean clearSVMSLARates() {
        return clear("SVMSLARates");
    }

    public boolean clearSVMTechBillCodes() {
        return clear("SVMTechBillCodes");
    }

    public boolean clearSVMTechMaster() {
        return clear("SVMTechMaster");
    }

    public boolean clearSVMTimeSheetCats() {
        return clear("SVMTimeSheetCats");
    }

    public boolean clearSVMTripRate() {
        return clear("SVMTripRate");
    }

    public boolean updateSVMJobHeader(SVMJobHeader job) {
        return save("SVMJobHeader", job, "CO", "BRANCH", "JOBNO");
    }

    public boolean updateSVMJobDetails(SVMJobDetails line) {
        return save("SVMJobDetails", line, "CO", "BRANCH", "JOBNO", "LINENUMBER");
    }

    public boolean updateSVMJobTeam(SVMJobTeam member) {
        return save("SVMJobTeam", member, "CO", "BRANCH", "JOBNO", "TECHCODE");
    }

    public boolean updateSVMLineOfBusMst(SVMLineOfBusMst line) {
        return save("SVMLineOfBusMst", line, "CO", "BUSLINECODE");
    }

    public boolean updateSVMProjectMst(SVMProjectMst project) {
        return save("SVMProjectMst", project, "CO", "BRANCH", "PROJCODE");
    }

    public boolean updateSVMTechBillCodes(SVMTechBillCodes code) {
        return save("SVMTechBillCodes", code, "CO", "BRANCH", "TECHCODE", "BILLCODE");
    }

    public boolean updateSVMTechMaster(SVMTechMaster tech) {
        return save("SVMTechMaster", tech, "CO", "BRANCH", "TECHCODE");
    }

    public boolean updateSVMTimeSheetCats(SVMTimeSheetCats cat) {
        return save("SVMTimeSheetCats", cat, "CO", "CATCODE");
    }
}
