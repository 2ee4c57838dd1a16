package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.ButtonImage;
import za.co.melsania.genesissystems.model.DisplayDeckMedia;
import za.co.melsania.genesissystems.model.REPImage;
import za.co.melsania.genesissystems.model.STKImage;
import za.co.melsania.genesissystems.model.SVMJobImages;

// singleton-pattern
public class sysimgDB {
    private static final String TAG = "sysimgDB";
    /**
     * Holds the context handed in by getInstance. It lives as long as the singleton, which is why
     * getInstance swaps the caller's context for the application one before construction.
     */
    Context context;
    /**
     * File name and schema version passed to DBSETUP, together with the db/sysimgdb.xml asset
     * path, when the single connection is opened.
     */
    private static final String DATABASE_NAME   = "sysimg.db";
    private static final int DATABASE_VERSION   = 7;

    /**
     * Paging state shared by every caller of the singleton. The two-stage searches set PAGE_NUM
     * from their argument and, when pageSize is positive, fill TOTAL_RECORDS, TOTAL_PAGES and the
     * zero-based row offset PAGE_POS. Each single-row getter clears them and leaves PAGE_NUM at 1.
     * Read them straight after your own search call, before another call on the instance replaces
     * them.
     */
    public int  TOTAL_RECORDS   = 0,
                TOTAL_PAGES     = 0,
                PAGE_NUM        = 0,
                PAGE_POS        = 0;
    public String DBERROR       = "";
    /**
     * Created lazily by getInstance under the class lock and never reset. Whatever the first
     * construction produced is the instance every later caller gets.
     */
    private static sysimgDB instance;
    /**
     * The one connection all methods use. If the constructor throws before it is assigned, it
     * stays null. Later calls then fail inside their own try blocks and return their default
     * result, while Total_SVMJobImages tests for it directly.
     */
    private SQLiteDatabase database;

    /**
     * Every data method calls open() before touching the connection, so any body added here would
     * run on each of those calls.
     */
    public void open() {
        // No-op; the connection stays open for the lifetime of the singleton
    }

    /**
     * Because this does nothing, callers cannot end the shared connection through it; the same
     * connection keeps serving later calls.
     */
    public void close() {
        // Guard against accidental closes by business logic
    }

    /**
     * Sets all four paging fields to zero. The single-row getters call it and then set PAGE_NUM to
     * 1, so any search counts a caller has not yet read are lost.
     */
    public void RestPagination() {
        this.TOTAL_RECORDS  = 0;
        this.TOTAL_PAGES    = 0;
        this.PAGE_NUM       = 0;
        this.PAGE_POS       = 0;
    }

    private sysimgDB(Context ctx) {
        try {
            // The helper receives the asset path alongside the name and version. Only the
            // connection from its getWritableDatabase call is kept; the helper object itself is
            // not stored.
            DBSETUP db = new DBSETUP(ctx, DATABASE_NAME, DATABASE_VERSION, "db/sysimgdb.xml");
            context = ctx;
            database = db.getWritableDatabase();
            // journal_mode reports the resulting mode as a row, so it runs through rawQuery rather
            // than execSQL. moveToFirst steps the cursor so the statement actually executes, and
            // try-with-resources closes the cursor right after.
            try (Cursor c = database.rawQuery("PRAGMA journal_mode=WAL", null)) {
                c.moveToFirst();
            }
            // With case_sensitive_like off, LIKE ignores case for ASCII letters. The IMAGEDESC and
            // FILEURL filters therefore match regardless of capitalisation; for example, a filter
            // of door matches Front DOOR.
            database.execSQL("PRAGMA case_sensitive_like=OFF");
            // Performance tuning for WAL
            database.execSQL("PRAGMA synchronous=NORMAL");
            // Asks SQLite to checkpoint the write-ahead log into the main file once it reaches 200
            // pages. Like journal_mode, it is read through a cursor and stepped with moveToFirst.
            try (Cursor c = database.rawQuery("PRAGMA wal_autocheckpoint=200", null)) {
                c.moveToFirst();
            }
            // Busy timeout as PRAGMA
            setBusyTimeout(5000);

            // Reached only when every step above ran without throwing. setBusyTimeout swallows its
            // own failure, so this line still logs after a failed busy timeout.
            Log.d(TAG, "Database connection initialized: " + DATABASE_NAME);
        } catch (Exception e) {
            // A failure above is only logged, and construction still completes. getInstance
            // therefore stores an instance whose database may be null, and it does not retry on
            // later calls.
            Log.e("SQLDB", e.getMessage());
        }
    }

    // Single shared instance
    public static synchronized sysimgDB getInstance(Context ctx) {
        // The method is synchronized on the class, so two threads calling together still create
        // one instance. Only the first caller's context is used; ctx is ignored once the instance
        // exists.
        if (instance == null) {
            instance = new sysimgDB(ctx.getApplicationContext()); // avoid leaks
        }
        return instance;
    }

    // Sets SQLite's busy timeout in milliseconds
    private void setBusyTimeout(int ms) {
        try (Cursor c = database.rawQuery("PRAGMA busy_timeout = " + ms, null)) {
            // If pragma returns a row, cursor will have data; not required but safe
            c.moveToFirst();
        } catch (Exception e) {
            Log.e(TAG, "Failed to set PRAGMA busy_timeout", e);
        }
    }

    /**
     * Runs raw SQL on the shared connection. A null statement returns at once without logging. Any
     * SQL error is caught and logged together with the failing statement text.
     */
    private void execSQL(String sql) {
        try {
            if(sql == null) {
                return;
            }
            open();
            database.execSQL(sql);
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "execSQL error: " + sql, e);
        }
    }

    /**
     * Deletes every ButtonImages row, since a null where clause matches all rows. Errors are
     * logged and swallowed.
     */
    public void clearButtonImages() {
        try {
            open();
            database.delete("ButtonImages", null, null);
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "clearSTKImages error", e);
        }
    }

    /**
     * Removes the row whose RECID equals the given id. The int is passed as a string bind
     * argument, and an id with no row deletes nothing without error.
     */
    public void deleteButtonImages(int RECID) {
        try {
            open();
            database.delete("ButtonImages", "RECID = ?", new String[] { String.valueOf(RECID) });
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "deleteSTKImages(recid) error", e);
        }
    }

    /**
     * Deletes all rows matching the CO, BRANCH and CODE triple. This is the same key
     * checkButtonImage and updateButtonImage use, so a later update for that key finds nothing and
     * inserts.
     */
    public void deleteButtonImage(String CO, String Branch, String IMAGECODE){
        try {
            open();
            database.delete("ButtonImages", "CO = ? AND BRANCH = ? AND CODE = ? ",
                    new String[] { CO, Branch, IMAGECODE });
            } catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "deleteSVMJobImages error", e);
        }
    }

    /**
     * Reports whether at least one ButtonImages row has this object's CO, BRANCH and CODE. It
     * selects only a constant with LIMIT 1, so no image data is read. A null argument or any query
     * error gives false.
     */
    public boolean checkButtonImage(ButtonImage btnImgs){
        if(btnImgs == null){
            return false;
        }
        open();
        try(Cursor cursor = database.query(
                "ButtonImages",
                new String[] { "1" },
                "CO = ? AND BRANCH = ? AND CODE = ? ",
                    new String[] { btnImgs.CO, btnImgs.BRANCH, btnImgs.CODE },
                null,
                null,
                null,
                "1"
        )){
            return cursor.moveToFirst();
        } catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "checkSVMJobImages error", e);
            return false;
        }
    }

    /**
     * Inserts a new row from every field except RecID, so the row's RECID is not taken from the
     * object. There is no existence check here: calling it twice for the same key attempts two
     * inserts, and whether the second succeeds depends on the table's constraints.
     */
    public boolean createButtonImage(ButtonImage btnImgs){
        if(btnImgs == null){
            return false;
        }
        try {
            open();
            ContentValues values = new ContentValues();
            values.put("CO", btnImgs.CO);
            values.put("BRANCH", btnImgs.BRANCH);
            values.put("CODE", btnImgs.CODE);
            values.put("IMAGETYPE", btnImgs.IMAGETYPE);
            values.put("IMAGEDATA", btnImgs.IMAGEDATA);
            values.put("DTODATE", btnImgs.DTODATE);
            values.put("DTOTIME", btnImgs.DTOTIME);
            values.put("DTOMACID", btnImgs.DTOMACID);
            values.put("DTOUSER", btnImgs.DTOUSER);
            long id = database.insert("ButtonImages", null, values);
            // SQLiteDatabase.insert reports a failed insert, such as a constraint violation, as -1
            // instead of throwing. This line turns that into false.
            return (id != -1);
        }catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "createSVMJobImages error", e);
            return false;
        }
    }

    /**
     * Upsert for button images. When checkButtonImage finds the CO, BRANCH, CODE key, the row is
     * rewritten; otherwise control falls through to createButtonImage. For example, saving key
     * (01, A, BTN1) the first time inserts, and saving it again with new IMAGEDATA updates the
     * existing row instead of adding another.
     */
    public boolean updateButtonImage(ButtonImage btnImgs){
        if(btnImgs == null){
            return false;
        }
        try {
            open();
            if(checkButtonImage(btnImgs)){
                ContentValues values = new ContentValues();
                values.put("CO", btnImgs.CO);
                values.put("BRANCH", btnImgs.BRANCH);
                values.put("CODE", btnImgs.CODE);
                values.put("IMAGETYPE", btnImgs.IMAGETYPE);
                values.put("IMAGEDATA", btnImgs.IMAGEDATA);
                values.put("DTODATE", btnImgs.DTODATE);
                values.put("DTOTIME", btnImgs.DTOTIME);
                values.put("DTOMACID", btnImgs.DTOMACID);
                values.put("DTOUSER", btnImgs.DTOUSER);

                // Key columns are written back with the values they were matched on, so they stay
                // as they were. rowsAffected counts every row with that key, and a true result
                // needs at least one.
                int rowsAffected = database.update("ButtonImages",
                        values,
                        "CO = ? AND BRANCH = ? AND CODE = ? ",
                        new String[] { btnImgs.CO, btnImgs.BRANCH, btnImgs.CODE });
                return rowsAffected > 0;
            } else {
                // No row exists for the key, so the result is whatever the insert reports.
                return createButtonImage(btnImgs);
            }
        } catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "updateSVMJobImages error", e);
            return false;
        }
    }

    /**
     * Builds a ButtonImage from the cursor's current row, including the IMAGEDATA blob. The cursor
     * must already be positioned on a row, as getButtonImage ensures with moveToFirst.
     */
    private ButtonImage cursorToButtonImage_WithData(Cursor cursor){
        ButtonImage buttonImages = new ButtonImage();
        try {
            buttonImages.RecID      = Utils.getCursorINT(cursor, "RECID");
            buttonImages.CO         = Utils.getCursorString(cursor, "CO");
            buttonImages.BRANCH     = Utils.getCursorString(cursor, "BRANCH");
            buttonImages.CODE       = Utils.getCursorString(cursor, "CODE");
            buttonImages.DTODATE    = Utils.getCursorString(cursor, "DTODATE");
            buttonImages.DTOTIME    = Utils.getCursorString(cursor, "DTOTIME");
            buttonImages.DTOUSER    = Utils.getCursorString(cursor, "DTOUSER");
            buttonImages.DTOMACID   = Utils.getCursorString(cursor, "DTOMACID");
            buttonImages.IMAGETYPE  = Utils.getCursorString(cursor, "IMAGETYPE");
            buttonImages.IMAGEDATA = Utils.getCursorBLOB(cursor, "IMAGEDATA");
            return buttonImages;
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "cursorToSVMJobImages_WithData error", e);
        }
        return buttonImages;
    }

    /**
     * Same mapping as the _WithData variant but without reading IMAGEDATA, so the returned object
     * carries no image bytes.
     */
    private ButtonImage cursorToButtonImage(Cursor cursor){
        ButtonImage buttonImages = new ButtonImage();
        try {
            buttonImages.RecID = Utils.getCursorINT(cursor, "RECID");
            buttonImages.CO = Utils.getCursorString(cursor, "CO");
            buttonImages.BRANCH = Utils.getCursorString(cursor, "BRANCH");
            buttonImages.CODE = Utils.getCursorString(cursor, "CODE");
            buttonImages.DTODATE = Utils.getCursorString(cursor, "DTODATE");
            buttonImages.DTOTIME = Utils.getCursorString(cursor, "DTOTIME");
            buttonImages.DTOUSER = Utils.getCursorString(cursor, "DTOUSER");
            buttonImages.DTOMACID = Utils.getCursorString(cursor, "DTOMACID");
            buttonImages.IMAGETYPE = Utils.getCursorString(cursor, "IMAGETYPE");
            return buttonImages;
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "cursorToSVMJobImages error", e);
        }
        return buttonImages;
    }

    /**
     * Returns the first ButtonImages row for the key, fully mapped with its blob, or null when
     * nothing matches or the query fails. As a side effect, it resets the shared paging fields.
     */
    public ButtonImage getButtonImage(String CO, String BRANCH, String CODE){
        ButtonImage buttonImage = null;
        try {
            open();
            RestPagination();
            this.PAGE_NUM = 1;
            String[] whereargs  = new String[] { CO, BRANCH, CODE };

            // Passing null as the column list selects every column, so the _WithData mapper finds
            // each field it reads.
            try(Cursor cursor = database.query(
                    "ButtonImages",
                    null,
                    "CO = ? AND BRANCH = ? AND CODE = ? ",
                    whereargs,
                    null,
                    null,
                    null,
                    "1"
            )) {
                // moveToFirst is false for an empty result, which leaves buttonImage null.
                if(cursor.moveToFirst()){
                    buttonImage = cursorToButtonImage_WithData(cursor);
                }
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "getREPImage error", e);
        }
        return buttonImage;
    }

    /**
     * Fetches only the IMAGEDATA column for the key. When no row matches or an error occurs, the
     * initial zero-length array is returned, so callers should test its length.
     */
    public byte[] getButtonImageData(String CO, String BRANCH, String CODE){
        byte[] res = new byte[0];
        try {
            open();
            RestPagination();
            this.PAGE_NUM = 1;
            String[] whereargs  = new String[] { CO, BRANCH, CODE };

            try(Cursor cursor = database.query(
                    "ButtonImages",
                    new String[]{"IMAGEDATA"},
                    "CO = ? AND BRANCH = ? AND CODE = ? ",
                    whereargs,
                    null,
                    null,
                    null,
                    "1"
            )) {
                if(cursor.moveToFirst()){
                    res = Utils.getCursorBLOB(cursor, "IMAGEDATA");
                }
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "getSTKImage error", e);
        }
        return res;
    }

    /**
     * Same blob lookup, keyed by RECID alone. The long is bound as its decimal string; for
     * example, 42 is bound as the text 42.
     */
    public byte[] getButtonImageData(long RECID){
        byte[] res = new byte[0];
        try {
            open();
            RestPagination();
            this.PAGE_NUM = 1;
            String[] whereargs  = new String[] { String.valueOf(RECID) };

            try(Cursor cursor = database.query(
                    "ButtonImages",
                    new String[]{"IMAGEDATA"},
                    "RECID = ?",
                    whereargs,
                    null,
                    null,
                    null,
                    "1"
            )) {
                if(cursor.moveToFirst()){
                    res = Utils.getCursorBLOB(cursor, "IMAGEDATA");
                }
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "getSTKImage error", e);
        }
        return res;
    }

    /**
     * Deletes every REPImages row. The REP methods mirror the ButtonImages ones on the same CO,
     * BRANCH, CODE key.
     */
    public void clearREPImages(){
        try {
            open();
            database.delete("REPImages", null, null);
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "clearSTKImages error", e);
        }
    }

    public void deleteREPImages(int RECID){
        try {
            open();
            database.delete("REPImages", "RECID = ?", new String[] { String.valueOf(RECID) });
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "deleteSTKImages(recid) error", e);
        }
    }

    /**
     * Removes every REPImages row for the key triple, which is also the lookup key of
     * checkREPImage, so a later updateREPImage inserts afresh.
     */
    public void deleteREPImages(String CO, String Branch, String IMAGECODE){
        try {
            open();
            database.delete("REPImages", "CO = ? AND BRANCH = ? AND CODE = ? ",
                    new String[] { CO, Branch, IMAGECODE });
        }catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "deleteSVMJobImages error", e);
        }
    }

    /**
     * Existence test on the REP key, with LIMIT 1 and a constant column. updateREPImage uses it to
     * choose between update and insert.
     */
    public boolean checkREPImage(REPImage repImages) {
        if (repImages == null) {
            return false;
        }
        open();
        try (Cursor cursor = database.query(
                "REPImages",
                new String[]{"1"},
                "CO = ? AND BRANCH = ? AND CODE = ? ",
                new String[]{repImages.CO, repImages.BRANCH, repImages.CODE},
                null,
                null,
                null,
                "1"
        )) {
            return cursor.moveToFirst();
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "checkSVMJobImages error", e);
            return false;
        }
    }

    /**
     * Plain insert of all fields except RecID. It does not look for an existing row, so
     * updateREPImage is the call to use when the key may already be present.
     */
    public boolean createREPImage(REPImage repImages){
        if(repImages == null){
            return false;
        }
        try {
            open();
            ContentValues values = new ContentValues();
            values.put("CO", repImages.CO);
            values.put("BRANCH", repImages.BRANCH);
            values.put("CODE", repImages.CODE);
            values.put("IMAGETYPE", repImages.IMAGETYPE);
            values.put("IMAGEDATA", repImages.IMAGEDATA);
            values.put("DTODATE", repImages.DTODATE);
            values.put("DTOTIME", repImages.DTOTIME);
            values.put("DTOMACID", repImages.DTOMACID);
            values.put("DTOUSER", repImages.DTOUSER);
            long id = database.insert("REPImages", null, values);
            return (id != -1);
        }catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "createSVMJobImages error", e);
            return false;
        }
    }

    /**
     * Checks first, then updates the matching rows or inserts when none match. It returns false
     * only if the chosen write reports no success or an exception is thrown.
     */
    public boolean updateREPImage(REPImage repImages){
        if(repImages == null){
            return false;
        }
        try {
            open();
            if(checkREPImage(repImages)){
                ContentValues values = new ContentValues();
                values.put("CO", repImages.CO);
                values.put("BRANCH", repImages.BRANCH);
                values.put("CODE", repImages.CODE);
                values.put("IMAGETYPE", repImages.IMAGETYPE);
                values.put("IMAGEDATA", repImages.IMAGEDATA);
                values.put("DTODATE", repImages.DTODATE);
                values.put("DTOTIME", repImages.DTOTIME);
                values.put("DTOMACID", repImages.DTOMACID);
                values.put("DTOUSER", repImages.DTOUSER);

                int rowsAffected = database.update("REPImages",
                        values,
                        "CO = ? AND BRANCH = ? AND CODE = ? ",
                        new String[] { repImages.CO, repImages.BRANCH, repImages.CODE });
                return rowsAffected > 0;
            } else {
                return createREPImage(repImages);
            }
        } catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "updateSVMJobImages error", e);
            return false;
        }
    }

    /**
     * Maps the current row, including IMAGEDATA, for getREPImage.
     */
    private REPImage cursorToREPImage_WithData(Cursor cursor){
        REPImage repImages = new REPImage();
        try {
            repImages.RecID      = Utils.getCursorINT(cursor, "RECID");
            repImages.CO         = Utils.getCursorString(cursor, "CO");
            repImages.BRANCH     = Utils.getCursorString(cursor, "BRANCH");
            repImages.CODE       = Utils.getCursorString(cursor, "CODE");
            repImages.DTODATE    = Utils.getCursorString(cursor, "DTODATE");
            repImages.DTOTIME    = Utils.getCursorString(cursor, "DTOTIME");
            repImages.DTOUSER    = Utils.getCursorString(cursor, "DTOUSER");
            repImages.DTOMACID   = Utils.getCursorString(cursor, "DTOMACID");
            repImages.IMAGETYPE  = Utils.getCursorString(cursor, "IMAGETYPE");
            repImages.IMAGEDATA = Utils.getCursorBLOB(cursor, "IMAGEDATA");
            return repImages;
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "cursorToSVMJobImages_WithData error", e);
        }
        return repImages;
    }

    /**
     * Metadata-only mapping; IMAGEDATA is not read.
     */
    private REPImage cursorToREPImage(Cursor cursor){
        REPImage repImages = new REPImage();
        try {
            repImages.RecID = Utils.getCursorINT(cursor, "RECID");
            repImages.CO = Utils.getCursorString(cursor, "CO");
            repImages.BRANCH = Utils.getCursorString(cursor, "BRANCH");
            repImages.CODE = Utils.getCursorString(cursor, "CODE");
            repImages.DTODATE = Utils.getCursorString(cursor, "DTODATE");
            repImages.DTOTIME = Utils.getCursorString(cursor, "DTOTIME");
            repImages.DTOUSER = Utils.getCursorString(cursor, "DTOUSER");
            repImages.DTOMACID = Utils.getCursorString(cursor, "DTOMACID");
            repImages.IMAGETYPE = Utils.getCursorString(cursor, "IMAGETYPE");
            return repImages;
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "cursorToSVMJobImages error", e);
        }
        return repImages;
    }

    /**
     * Returns the full REP row for the key, or null; the paging fields are reset first.
     */
    public REPImage getREPImage(String CO, String BRANCH, String CODE){
        REPImage repImage = null;
        try {
            open();
            RestPagination();
            this.PAGE_NUM = 1;
            String[] whereargs  = new String[] { CO, BRANCH, CODE };

            try(Cursor cursor = database.query(
                    "REPImages",
                    null,
                    "CO = ? AND BRANCH = ? AND CODE = ? ",
                    whereargs,
                    null,
                    null,
                    null,
                    "1"
            )) {
                if(cursor.moveToFirst()){
                    repImage = cursorToREPImage_WithData(cursor);
                }
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "getREPImage error", e);
        }
        return repImage;
    }

    /**
     * Blob-only lookup on the REP key; returns a zero-length array when nothing matches.
     */
    public byte[] getREPImageData(String CO, String BRANCH, String CODE){
        byte[] res = new byte[0];
        try {
            open();
            RestPagination();
            this.PAGE_NUM = 1;
            String[] whereargs  = new String[] { CO, BRANCH, CODE };

            try(Cursor cursor = database.query(
                    "REPImages",
                    new String[]{"IMAGEDATA"},
                    "CO = ? AND BRANCH = ? AND CODE = ? ",
                    whereargs,
                    null,
                    null,
                    null,
                    "1"
            )) {
                if(cursor.moveToFirst()){
                    res = Utils.getCursorBLOB(cursor, "IMAGEDATA");
                }
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "getSTKImage error", e);
        }
        return res;
    }

    public byte[] getREPImageData(long RECID){
        byte[] res = new byte[0];
        try {
            open();
            RestPagination();
            this.PAGE_NUM = 1;
            String[] whereargs  = new String[] { String.valueOf(RECID) };

            try(Cursor cursor = database.query(
                    "REPImages",
                    new String[]{"IMAGEDATA"},
                    "RECID = ?",
                    whereargs,
                    null,
                    null,
                    null,
                    "1"
            )) {
                if(cursor.moveToFirst()){
                    res = Utils.getCursorBLOB(cursor, "IMAGEDATA");
                }
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "getSTKImage error", e);
        }
        return res;
    }

    /**
     * Deletes all stock images. The STK key is STOCKCODE and LINKCODE under CO and BRANCH, with
     * IMAGENO added for existence checks and updates.
     */
    public void clearSTKImages(){
        try {
            open();
            database.delete("STKImages", null, null);
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "clearSTKImages error", e);
        }
    }

    public void deleteSTKImages(int RECID){
        try {
            open();
            database.delete("STKImages", "RECID = ?", new String[] { String.valueOf(RECID) });
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "deleteSTKImages(recid) error", e);
        }
    }

    /**
     * Deletes on four columns without IMAGENO, so every numbered image for that stock and link
     * code goes. For example, images 1, 2 and 3 of one item are all removed together.
     */
    public void deleteSTKImages(String CO, String Branch, String StockCode, String LinkCode){
        try {
            open();
            database.delete("STKImages", "CO = ? AND BRANCH = ? AND STOCKCODE = ? AND LINKCODE = ?",
                    new String[] { CO, Branch, StockCode, LinkCode });
        }catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "deleteSVMJobImages error", e);
        }
    }

    /**
     * Existence test on the five-column key, with IMAGENO converted to a string bind argument.
     * Image 2 of an item is therefore found independently of image 1.
     */
    public boolean checkSTKImage(STKImage stkImages) {
        if (stkImages == null) {
            return false;
        }
        open();
        try (Cursor cursor = database.query(
                "STKImages",
                new String[]{"1"},
                "CO = ? AND BRANCH = ? AND STOCKCODE = ? AND LINKCODE = ? AND IMAGENO = ?",
                new String[]{stkImages.CO, stkImages.BRANCH, stkImages.STOCKCODE, stkImages.LINKCODE, String.valueOf(stkImages.IMAGENO)},
                null,
                null,
                null,
                "1"
        )) {
            return cursor.moveToFirst();
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "checkSVMJobImages error", e);
            return false;
        }
    }

    public boolean createSTKImage(STKImage stkImages){
        if(stkImages == null){
            return false;
        }
        try {
            open();
            ContentValues values = new ContentValues();
            values.put("CO", stkImages.CO);
            values.put("BRANCH", stkImages.BRANCH);
            values.put("STOCKCODE", stkImages.STOCKCODE);
            values.put("LINKCODE", stkImages.LINKCODE);

            // IMAGENO is part of the check and update key, so it must be set before saving. Two
            // images for one item with the same IMAGENO are treated as the same row.
            values.put("IMAGENO", stkImages.IMAGENO);
            values.put("IMAGETYPE", stkImages.IMAGETYPE);
            values.put("IMAGEDATA", stkImages.IMAGEDATA);
            values.put("DTODATE", stkImages.DTODATE);
            values.put("DTOTIME", stkImages.DTOTIME);
            values.put("DTOMACID", stkImages.DTOMACID);
            values.put("DTOUSER", stkImages.DTOUSER);
            long id = database.insert("STKImages", null, values);
            return (id != -1);
        }catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "createSVMJobImages error", e);
            return false;
        }
    }

    /**
     * Upsert on the five-column key. Because IMAGENO is in the key, saving image 2 for an item
     * that only has image 1 inserts a new row rather than overwriting image 1.
     */
    public boolean updateSTKImage(STKImage stkImages){
        if(stkImages == null){
            return false;
        }
        try {
            open();
            if(checkSTKImage(stkImages)){
                ContentValues values = new ContentValues();
                values.put("CO", stkImages.CO);
                values.put("BRANCH", stkImages.BRANCH);
                values.put("STOCKCODE", stkImages.STOCKCODE);
                values.put("LINKCODE", stkImages.LINKCODE);

                values.put("IMAGENO", stkImages.IMAGENO);
                values.put("IMAGETYPE", stkImages.IMAGETYPE);
                values.put("IMAGEDATA", stkImages.IMAGEDATA);
                values.put("DTODATE", stkImages.DTODATE);
                values.put("DTOTIME", stkImages.DTOTIME);
                values.put("DTOMACID", stkImages.DTOMACID);
                values.put("DTOUSER", stkImages.DTOUSER);

                int rowsAffected = database.update("STKImages",
                        values,
                        "CO = ? AND BRANCH = ? AND STOCKCODE = ? AND LINKCODE = ? AND IMAGENO = ?",
                        new String[] {stkImages.CO, stkImages.BRANCH, stkImages.STOCKCODE, stkImages.LINKCODE, String.valueOf(stkImages.IMAGENO)});
                return rowsAffected > 0;
            } else {
                return createSTKImage(stkImages);
            }
        } catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "updateSVMJobImages error", e);
            return false;
        }
    }

    /**
     * Full mapping, including IMAGENO as an int and the IMAGEDATA blob.
     */
    private STKImage cursorToSTKImage_WithData(Cursor cursor){
        STKImage STKImages = new STKImage();
        try {
            STKImages.RecID      = Utils.getCursorINT(cursor, "RECID");
            STKImages.CO         = Utils.getCursorString(cursor, "CO");
            STKImages.BRANCH     = Utils.getCursorString(cursor, "BRANCH");
            STKImages.STOCKCODE  = Utils.getCursorString(cursor, "STOCKCODE");
            STKImages.LINKCODE   = Utils.getCursorString(cursor, "LINKCODE");

            STKImages.IMAGENO    = Utils.getCursorINT(cursor, "IMAGENO");
            STKImages.DTODATE    = Utils.getCursorString(cursor, "DTODATE");
            STKImages.DTOTIME    = Utils.getCursorString(cursor, "DTOTIME");
            STKImages.DTOUSER    = Utils.getCursorString(cursor, "DTOUSER");
            STKImages.DTOMACID   = Utils.getCursorString(cursor, "DTOMACID");
            STKImages.IMAGETYPE  = Utils.getCursorString(cursor, "IMAGETYPE");
            STKImages.IMAGEDATA = Utils.getCursorBLOB(cursor, "IMAGEDATA");
            return STKImages;
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "cursorToSVMJobImages_WithData error", e);
        }
        return STKImages;
    }

    private STKImage cursorToSTKImage(Cursor cursor){
        STKImage stkImages = new STKImage();
        try {
            stkImages.RecID      = Utils.getCursorINT(cursor, "RECID");
            stkImages.CO         = Utils.getCursorString(cursor, "CO");
            stkImages.BRANCH     = Utils.getCursorString(cursor, "BRANCH");
            stkImages.STOCKCODE  = Utils.getCursorString(cursor, "STOCKCODE");
            stkImages.LINKCODE   = Utils.getCursorString(cursor, "LINKCODE");

            stkImages.IMAGENO    = Utils.getCursorINT(cursor, "IMAGENO");
            stkImages.DTODATE    = Utils.getCursorString(cursor, "DTODATE");
            stkImages.DTOTIME    = Utils.getCursorString(cursor, "DTOTIME");
            stkImages.DTOUSER    = Utils.getCursorString(cursor, "DTOUSER");
            stkImages.DTOMACID   = Utils.getCursorString(cursor, "DTOMACID");
            stkImages.IMAGETYPE  = Utils.getCursorString(cursor, "IMAGETYPE");
            return stkImages;
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "cursorToSVMJobImages error", e);
        }
        return stkImages;
    }

    /**
     * Looks up by four columns without IMAGENO and takes the first row. With several image numbers
     * for the same item and no ORDER BY, which one comes back is left to SQLite. Returns null when
     * none match.
     */
    public STKImage getSTKImages(String CO, String BRANCH, String STOCKCODE, String LINKCODE){
        STKImage stkImage = null;
        try {
            open();
            RestPagination();
            this.PAGE_NUM = 1;
            String[] whereargs  = new String[] { CO, BRANCH, STOCKCODE, LINKCODE };

            try(Cursor cursor = database.query(
                    "STKImages",
                    null,
                    "CO = ? AND BRANCH = ? AND STOCKCODE = ? AND LINKCODE = ?",
                    whereargs,
                    null,
                    null,
                    null,
                    "1"
            )) {
                if(cursor.moveToFirst()){
                    stkImage = cursorToSTKImage_WithData(cursor);
                }
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "getSTKImage error", e);
        }
        return stkImage;
    }

    /**
     * Blob-only counterpart of getSTKImages, with the same four-column filter and the same
     * first-row choice. Returns a zero-length array when nothing matches.
     */
    public byte[] getSTKImage(String CO, String BRANCH, String STOCKCODE, String LINKCODE){
        byte[] res = new byte[0];
        try {
            open();
            RestPagination();
            this.PAGE_NUM = 1;
            String[] whereargs  = new String[] { CO, BRANCH, STOCKCODE, LINKCODE };

            try(Cursor cursor = database.query(
                    "STKImages",
                    new String[]{"IMAGEDATA"},
                    "CO = ? AND BRANCH = ? AND STOCKCODE = ? AND LINKCODE = ?",
                    whereargs,
                    null,
                    null,
                    null,
                    "1"
            )) {
                if(cursor.moveToFirst()){
                    res = Utils.getCursorBLOB(cursor, "IMAGEDATA");
                }
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "getSTKImage error", e);
        }
        return res;
    }

    /**
     * Blob lookup by RECID, which identifies one row whatever its IMAGENO.
     */
    public byte[] getSTKImagesData(long RECID){
        byte[] res = new byte[0];
        try {
            open();
            RestPagination();
            this.PAGE_NUM = 1;
            String[] whereargs  = new String[] { String.valueOf(RECID) };

            try(Cursor cursor = database.query(
                    "STKImages",
                    new String[]{"IMAGEDATA"},
                    "RECID = ?",
                    whereargs,
                    null,
                    null,
                    null,
                    "1"
            )) {
                if(cursor.moveToFirst()){
                    res = Utils.getCursorBLOB(cursor, "IMAGEDATA");
                }
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "getSTKImage error", e);
        }
        return res;
    }

    /**
     * A restore value of true empties SVMJobImages entirely. Otherwise only rows with SERVER_RECID
     * above zero are deleted; rows whose SERVER_RECID is 0, negative or NULL stay. For example,
     * rows with SERVER_RECID 0, 0 and 57 leave the two zero rows behind.
     */
    public void clearSVMJobImages(boolean restore){
        try {
            open();
            if(restore){
                database.delete("SVMJobImages", null, null);
            } else {
                database.delete("SVMJobImages", "SERVER_RECID > 0", null);
            }

        } catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "clearSVMJobImages error", e);
        }
    }

    public void deleteSVMJobImages(int RECID){
        try {
            open();
            database.delete("SVMJobImages", "RECID = ?", new String[] { String.valueOf(RECID) });
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "deleteSVMJobImages(recid) error", e);
        }
    }

    /**
     * Deletes on company, branch and FILEID, with the FILEID long bound as text.
     */
    public void deleteSVMJobImages(String CO, String Branch, long FILEID){
        try {
            open();
            database.delete("SVMJobImages", "CO = ? AND BRANCH = ? AND FILEID = ?",
                    new String[] { CO, Branch, String.valueOf(FILEID) });
        }catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "deleteSVMJobImages error", e);
        }
    }

    /**
     * Tests for any row with the object's FILEID alone. CO and BRANCH are not part of this check,
     * so a FILEID present under another company or branch also counts as found.
     */
    public boolean checkSVMJobImages(SVMJobImages jobImages){
        if(jobImages == null){
            return false;
        }
        open();
        try(Cursor cursor = database.query(
                "SVMJobImages",
                new String[] { "1" },
                "FILEID = ?",
                    new String[] { String.valueOf(jobImages.FILEID) },
                null,
                null,
                null,
                "1"
        )){
            return cursor.moveToFirst();
        } catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "checkSVMJobImages error", e);
            return false;
        }
    }

    /**
     * Existence test on the object's RecID, the key used by updateSVMJobImages_ID.
     */
    public boolean checkSVMJobImages_ID(SVMJobImages jobImages){
        if(jobImages == null){
            return false;
        }
        open();
        try(Cursor cursor = database.query(
                "SVMJobImages",
                new String[] { "1" },
                "RECID = ?",
                    new String[] { String.valueOf(jobImages.RecID) },
                null,
                null,
                null,
                "1"
        )){
            return cursor.moveToFirst();
        } catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "checkSVMJobImages_ID error", e);
            return false;
        }
    }

    /**
     * Inserts all job-image fields, including SERVER_RECID and IMAGESIZE, but not RecID.
     */
    public boolean createSVMJobImages(SVMJobImages jobImages){
        if(jobImages == null){
            return false;
        }
        try {
            open();
            ContentValues values = new ContentValues();
            values.put("CO", jobImages.CO);
            values.put("BRANCH", jobImages.BRANCH);
            values.put("JOBNO", jobImages.JOBNO);
            values.put("TASKID", jobImages.TASKID);
            // FILEID is stored as given; checkSVMJobImages and updateSVMJobImages later find the
            // row by it.
            values.put("FILEID", jobImages.FILEID);
            values.put("LINENUMBER", jobImages.LINENUMBER);
            values.put("SERVER_RECID", jobImages.SERVER_RECID);

            values.put("IMAGEDESC", jobImages.IMAGEDESC);
            values.put("IMAGETYPE", jobImages.IMAGETYPE);
            values.put("IMAGESIZE", jobImages.IMAGESIZE);
            values.put("IMAGEDATA", jobImages.IMAGEDATA);
            values.put("DTODATE", jobImages.DTODATE);
            values.put("DTOTIME", jobImages.DTOTIME);
            values.put("DTOMACID", jobImages.DTOMACID);
            values.put("DTOUSER", jobImages.DTOUSER);
            long id = database.insert("SVMJobImages", null, values);
            return (id != -1);
        }catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "createSVMJobImages error", e);
            return false;
        }
    }

    /**
     * Upsert keyed on FILEID alone. When checkSVMJobImages finds the FILEID, every row carrying it
     * is overwritten with this object's values, CO and BRANCH included. Otherwise a new row is
     * inserted.
     */
    public boolean updateSVMJobImages(SVMJobImages jobImages){
        if(jobImages == null){
            return false;
        }
        try {
            open();
            if(checkSVMJobImages(jobImages)){
                ContentValues values = new ContentValues();
                values.put("CO", jobImages.CO);
                values.put("BRANCH", jobImages.BRANCH);
                values.put("JOBNO", jobImages.JOBNO);
                values.put("TASKID", jobImages.TASKID);
                values.put("FILEID", jobImages.FILEID);
                values.put("LINENUMBER", jobImages.LINENUMBER);
                values.put("SERVER_RECID", jobImages.SERVER_RECID);

                values.put("IMAGEDESC", jobImages.IMAGEDESC);
                values.put("IMAGETYPE", jobImages.IMAGETYPE);
                values.put("IMAGESIZE", jobImages.IMAGESIZE);
                values.put("IMAGEDATA", jobImages.IMAGEDATA);
                values.put("DTODATE", jobImages.DTODATE);
                values.put("DTOTIME", jobImages.DTOTIME);
                values.put("DTOMACID", jobImages.DTOMACID);
                values.put("DTOUSER", jobImages.DTOUSER);

                int rowsAffected = database.update("SVMJobImages",
                        values,
                        "FILEID = ?",
                        new String[] { String.valueOf(jobImages.FILEID) } );
                return rowsAffected > 0;
            } else {
                return createSVMJobImages(jobImages);
            }
        } catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "updateSVMJobImages error", e);
            return false;
        }
    }

    /**
     * Upsert keyed on RECID: an existing row with that id is rewritten, FILEID included. When none
     * exists, the row is inserted through createSVMJobImages. That method does not write RecID, so
     * the new row does not take the id the caller passed in.
     */
    public boolean updateSVMJobImages_ID(SVMJobImages jobImages){
        if(jobImages == null){
            return false;
        }
        try {
            open();
            if(checkSVMJobImages_ID(jobImages)){
                ContentValues values = new ContentValues();
                values.put("CO", jobImages.CO);
                values.put("BRANCH", jobImages.BRANCH);
                values.put("JOBNO", jobImages.JOBNO);
                values.put("TASKID", jobImages.TASKID);
                values.put("FILEID", jobImages.FILEID);
                values.put("LINENUMBER", jobImages.LINENUMBER);
                values.put("SERVER_RECID", jobImages.SERVER_RECID);

                values.put("IMAGEDESC", jobImages.IMAGEDESC);
                values.put("IMAGETYPE", jobImages.IMAGETYPE);
                values.put("IMAGESIZE", jobImages.IMAGESIZE);
                values.put("IMAGEDATA", jobImages.IMAGEDATA);
                values.put("DTODATE", jobImages.DTODATE);
                values.put("DTOTIME", jobImages.DTOTIME);
                values.put("DTOMACID", jobImages.DTOMACID);
                values.put("DTOUSER", jobImages.DTOUSER);

                int rowsAffected = database.update("SVMJobImages",
                        values,
                        "RECID = ?",
                        new String[] { String.valueOf(jobImages.RecID) } );
                return rowsAffected > 0;
            } else {
                return createSVMJobImages(jobImages);
            }
        } catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "updateSVMJobImages_ID error", e);
            return false;
        }
    }

    /**
     * Full mapping for one job image, with its blob. JOBNO, TASKID and FILEID are read as longs;
     * LINENUMBER and IMAGESIZE are read as ints.
     */
    private SVMJobImages cursorToSVMJobImages_WithData(Cursor cursor){
        SVMJobImages jobImages = new SVMJobImages();
        try {
            jobImages.RecID          = Utils.getCursorINT(cursor, "RECID");
            jobImages.CO             = Utils.getCursorString(cursor, "CO");
            jobImages.BRANCH         = Utils.getCursorString(cursor, "BRANCH");
            jobImages.JOBNO          = Utils.getCursorLONG(cursor, "JOBNO");
            jobImages.TASKID         = Utils.getCursorLONG(cursor, "TASKID");
            jobImages.FILEID         = Utils.getCursorLONG(cursor, "FILEID");
            jobImages.SERVER_RECID   = Utils.getCursorINT(cursor, "SERVER_RECID");
            jobImages.LINENUMBER     = Utils.getCursorINT(cursor, "LINENUMBER");
            jobImages.DTODATE        = Utils.getCursorString(cursor, "DTODATE");
            jobImages.DTOTIME        = Utils.getCursorString(cursor, "DTOTIME");
            jobImages.DTOUSER        = Utils.getCursorString(cursor, "DTOUSER");
            jobImages.DTOMACID       = Utils.getCursorString(cursor, "DTOMACID");
            jobImages.IMAGEDESC      = Utils.getCursorString(cursor, "IMAGEDESC");
            jobImages.IMAGETYPE      = Utils.getCursorString(cursor, "IMAGETYPE");
            jobImages.IMAGESIZE      = Utils.getCursorINT(cursor, "IMAGESIZE");
            jobImages.IMAGEDATA      = Utils.getCursorBLOB(cursor, "IMAGEDATA");
            return jobImages;
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "cursorToSVMJobImages_WithData error", e);
        }
        return jobImages;
    }

    /**
     * List-row mapping without IMAGEDATA, used by searchSVMJobImages.
     */
    private SVMJobImages cursorToSVMJobImages(Cursor cursor){
        SVMJobImages jobImages = new SVMJobImages();
        try {
            jobImages.RecID          = Utils.getCursorINT(cursor, "RECID");
            jobImages.CO             = Utils.getCursorString(cursor, "CO");
            jobImages.BRANCH         = Utils.getCursorString(cursor, "BRANCH");
            jobImages.JOBNO          = Utils.getCursorLONG(cursor, "JOBNO");
            jobImages.TASKID         = Utils.getCursorLONG(cursor, "TASKID");
            jobImages.FILEID         = Utils.getCursorLONG(cursor, "FILEID");
            jobImages.SERVER_RECID   = Utils.getCursorLONG(cursor, "SERVER_RECID");
            jobImages.LINENUMBER     = Utils.getCursorINT(cursor, "LINENUMBER");
            jobImages.DTODATE        = Utils.getCursorString(cursor, "DTODATE");
            jobImages.DTOTIME        = Utils.getCursorString(cursor, "DTOTIME");
            jobImages.DTOUSER        = Utils.getCursorString(cursor, "DTOUSER");
            jobImages.DTOMACID       = Utils.getCursorString(cursor, "DTOMACID");
            jobImages.IMAGEDESC      = Utils.getCursorString(cursor, "IMAGEDESC");
            jobImages.IMAGETYPE      = Utils.getCursorString(cursor, "IMAGETYPE");
            jobImages.IMAGESIZE      = Utils.getCursorINT(cursor, "IMAGESIZE");
            return jobImages;
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "cursorToSVMJobImages error", e);
        }
        return jobImages;
    }

    /**
     * Returns the first full row for company, branch and FILEID, or null when none matches or the
     * query fails.
     */
    public SVMJobImages getSVMJobImage(String CO, String BRANCH, long FILEID){
        SVMJobImages jobImage = null;
        try {
            open();
            RestPagination();
            // Unlike checkSVMJobImages, this lookup narrows by CO and BRANCH as well as FILEID.
            String FastSearch   = " CO = ? AND BRANCH = ? AND FILEID = ?";
            this.PAGE_NUM = 1;
            String[] whereargs  = new String[] { CO, BRANCH, String.valueOf(FILEID) };

            try(Cursor cursor = database.query(
                    "SVMJobImages",
                    null,
                    FastSearch,
                    whereargs,
                    null,
                    null,
                    null,
                    "1"
            )) {
                if(cursor.moveToFirst()){
                    // The blob-carrying mapper is used here, so the result includes IMAGEDATA.
                    jobImage = cursorToSVMJobImages_WithData(cursor);
                }
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "getSVMJobImage error", e);
        }
        return jobImage;
    }

    /**
     * Blob-only variant of getSVMJobImage; returns a zero-length array when nothing matches.
     */
    public byte[] getSVMJobImageData(String CO, String BRANCH, long FILEID){
        byte[] res = new byte[0];
        try {
            open();
            RestPagination();
            String FastSearch   = " CO = ? AND BRANCH = ? AND FILEID = ?";
            this.PAGE_NUM = 1;
            String[] whereargs  = new String[] { CO, BRANCH, String.valueOf(FILEID) };

            try(Cursor cursor = database.query(
                    "SVMJobImages",
                    new String[]{"IMAGEDATA"},
                    FastSearch,
                    whereargs,
                    null,
                    null,
                    null,
                    "1"
            )) {
                if(cursor.moveToFirst()){
                    res = Utils.getCursorBLOB(cursor, "IMAGEDATA");
                }
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "getSVMJobImageData(CO, BRANCH, FILEID) error", e);
        }
        return res;
    }

    /**
     * Blob lookup by RECID, with the same paging reset as the other getters.
     */
    public byte[] getSVMJobImageData(long RECID){
        byte[] res = new byte[0];
        try {
            open();
            RestPagination();
            String FastSearch   = " RECID = ?";
            this.PAGE_NUM = 1;
            String[] whereargs  = new String[] { String.valueOf(RECID) };

            try(Cursor cursor = database.query(
                    "SVMJobImages",
                    new String[]{"IMAGEDATA"},
                    FastSearch,
                    whereargs,
                    null,
                    null,
                    null,
                    "1"
            )) {
                if(cursor.moveToFirst()){
                    res = Utils.getCursorBLOB(cursor, "IMAGEDATA");
                }
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "getSVMJobImageData(RECID) error", e);
        }
        return res;
    }

    /**
     * Pages through a job's images. The filter always has CO, BRANCH and JOBNO, and adds TASKID
     * only when it is positive and IMAGEDESC only when it is non-empty. With a positive pageSize,
     * it first counts matches into TOTAL_RECORDS and derives TOTAL_PAGES and PAGE_POS, then
     * fetches one page. With pageSize 0 or less, it skips counting and returns every matching row.
     * Results carry no IMAGEDATA.
     */
    public List<SVMJobImages> searchSVMJobImages(String CO, String BRANCH, long JOBNO, long TASKID, String IMAGEDESC, int pageNumber, int pageSize) {
        List<SVMJobImages> jobImages = new ArrayList<>();
        try {
            open();
            // The paging fields are reset up front, so a failed query leaves zeros, with PAGE_NUM
            // holding the requested page.
            this.TOTAL_PAGES    = 0;
            this.PAGE_NUM       = pageNumber;
            this.PAGE_POS       = 0;
            this.TOTAL_RECORDS  = 0;

            // The leading space and the += appends build, for example, CO = ? AND BRANCH = ? AND
            // JOBNO = ? AND TASKID = ?, with one bound argument per ? in the same order.
            String FastSearch   = " CO = ? AND BRANCH = ? AND JOBNO = ?";
            List<String> whereArgs = new ArrayList<>();
            whereArgs.add(CO);
            whereArgs.add(BRANCH);
            whereArgs.add(String.valueOf(JOBNO));

            // A TASKID of 0 or below means all tasks of the job, so no TASKID condition is added.
            if (TASKID > 0){
                FastSearch  += " AND TASKID = ?";
                whereArgs.add(String.valueOf(TASKID));
            }

            // Null and empty both mean no description filter.
            if(IMAGEDESC != null && !IMAGEDESC.isEmpty()){
                FastSearch  += " AND IMAGEDESC LIKE ?";
                // The text is wrapped in % so it matches anywhere in IMAGEDESC, and a % or _ in
                // the input acts as a wildcard too. For example, pump becomes %pump% and matches
                // Old Pump Photo.
                whereArgs.add("%"+IMAGEDESC+"%");
            }

            // One argument array serves both the count and the page query, so both apply the same
            // filter.
            String[] queryArgs = whereArgs.toArray(new String[0]);

            if (pageSize > 0) {
                try(Cursor totalCursor = database.query(
                        "SVMJobImages",
                        new String[]{"COUNT(RECID) AS TOT"},
                        FastSearch, queryArgs,
                        null,
                        null,
                        null)) {
                    if (totalCursor.moveToFirst()) {
                        // The alias TOT is read by name. COUNT without GROUP BY always yields one
                        // row, so a filter with no matches gives 0 here.
                        this.TOTAL_RECORDS = Utils.getCursorINT(totalCursor, "TOT");
                    }
                }
                // Worked example: 23 matches at pageSize 10 give TOTAL_PAGES = ceil(2.3) = 3, and
                // pageNumber 3 gives PAGE_POS = (3-1)*10 = 20. The double cast keeps the division
                // from truncating to 2.
                this.TOTAL_PAGES    = (int) Math.ceil((double) this.TOTAL_RECORDS / pageSize);
                this.PAGE_POS       = (PAGE_NUM - 1) * pageSize;

                // A pageNumber of 0 or below yields a negative offset; for example, page 0 with
                // size 10 gives -10, so the page is treated as page 1 at offset 0. A pageNumber
                // past TOTAL_PAGES is not clamped and simply returns an empty list.
                if (this.PAGE_POS < 0) {
                    PAGE_NUM        = 1;
                    this.PAGE_POS   = 0;
                }
            }

            int LIMIT           = pageSize;
            // SQLite reads the text as offset,count: page 3 of size 10 becomes 20,10, which skips
            // 20 rows and returns up to 10. A null clause means no limit.
            String LIMITCLAUSE  = (LIMIT > 0) ? (PAGE_POS + "," + LIMIT) : null;

            // Sorting happens before the offset is applied, so page boundaries follow this order.
            // Page 2 therefore continues where page 1 stopped for the same filter and unchanged
            // data.
            try (Cursor cursor = database.query("SVMJobImages", null, FastSearch,
                    queryArgs, null, null, "CO ASC, BRANCH ASC, JOBNO DESC, TASKID DESC, LINENUMBER DESC, IMAGEDESC ASC", LIMITCLAUSE)) {
                // An empty page, for example page 4 of 3, leaves moveToFirst false and the list
                // empty.
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        // Rows are mapped without IMAGEDATA; a page's pictures are fetched one by
                        // one through getSVMJobImageData.
                        SVMJobImages img = cursorToSVMJobImages(cursor);
                        jobImages.add(img);
                        cursor.moveToNext();
                    }
                }
            }

        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "searchSVMJobImages error", e);
        }
        return jobImages;
    }

    /**
     * Counts a job's images using the same CO, BRANCH, JOBNO and optional TASKID filter as
     * searchSVMJobImages, but with no text filter and without touching the paging fields. Returns
     * 0 on error.
     */
    public int Total_SVMJobImages(String CO, String BRANCH, long JOBNO, long TASKID) {
        int imagecount = 0;
        try {
            open();
            // Returns 0 when the constructor left no connection or the connection is not open.
            if (database == null || !database.isOpen()) {
                return 0;
            }

            String FastSearch   = " CO = ? AND BRANCH = ? AND JOBNO = ?";
            List<String> whereArgs = new ArrayList<>();
            whereArgs.add(CO);
            whereArgs.add(BRANCH);
            whereArgs.add(String.valueOf(JOBNO));

            // As in the search, a TASKID of 0 or below counts across all tasks.
            if (TASKID > 0){
                FastSearch  += " AND TASKID = ?";
                whereArgs.add(String.valueOf(TASKID));
            }

            String[] queryArgs = whereArgs.toArray(new String[0]);
            try(Cursor cursor = database.query(
                    "SVMJobImages",
                    new String[]{"COUNT(RECID) AS TOT"},
                    FastSearch, queryArgs, null, null, null)) {
                if (cursor.moveToFirst()) {
                    imagecount = Utils.getCursorINT(cursor, "TOT");
                }
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Total_SVMJobImages error", e);
        }

        return imagecount;
    }

    /**
     * Applies the same restore rule as clearSVMJobImages to DisplayDeckMedia: true deletes every
     * row, while false removes only rows with SERVER_RECID above zero.
     */
    public void clearDisplayDeckMedias(boolean restore){
        try {
            open();
            if(restore){
                database.delete("DisplayDeckMedia", null, null);
            } else {
                database.delete("DisplayDeckMedia", "SERVER_RECID > 0", null);
            }

        } catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "clearSVMJobImages error", e);
        }
    }

    public void deleteDisplayDeckMedias(int RECID){
        try {
            open();
            database.delete("DisplayDeckMedia", "RECID = ?", new String[] { String.valueOf(RECID) });
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "deleteDisplayDeckMedia(recid) error", e);
        }
    }

    /**
     * Deletes by campaign and media file across every display; for example, campaign 5 with file 9
     * removes that file from all displays showing it.
     */
    public void deleteDisplayDeckMedias(int CAMPAIGNID, int MEDIAFILEID){
        try {
            open();
            database.delete("DisplayDeckMedia", "CAMPAIGNID = ? AND MEDIAFILEID = ?",
                    new String[]{String.valueOf(CAMPAIGNID), String.valueOf(MEDIAFILEID)});
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "deleteDisplayDeckMedia error", e);
        }
    }

    /**
     * Narrower delete that also matches DISPLAYID, the full three-column key used by the check,
     * the update and the getters.
     */
    public void deleteDisplayDeckMedias(int DISPLAYID, int CAMPAIGNID, int MEDIAFILEID){
        try {
            open();
            database.delete("DisplayDeckMedia", "DISPLAYID = ? AND CAMPAIGNID = ? AND MEDIAFILEID = ?",
                    new String[]{String.valueOf(DISPLAYID), String.valueOf(CAMPAIGNID), String.valueOf(MEDIAFILEID)});
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "deleteDisplayDeckMedia error", e);
        }
    }

    /**
     * Existence test on DISPLAYID, CAMPAIGNID and MEDIAFILEID, with the three ints bound as
     * strings. It drives updateDisplayDeckMedia.
     */
    public boolean checkDisplayDeckMedia(DisplayDeckMedia deckMedia){
        if(deckMedia == null){
            return false;
        }
        open();
        try(Cursor cursor = database.query(
                "DisplayDeckMedia",
                new String[] { "1" },
                "DISPLAYID = ? AND CAMPAIGNID = ? AND MEDIAFILEID = ?",
                    new String[] { String.valueOf(deckMedia.DISPLAYID), String.valueOf(deckMedia.CAMPAIGNID), String.valueOf(deckMedia.MEDIAFILEID) },
                null,
                null,
                null,
                "1"
        )){
            return cursor.moveToFirst();
        } catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "checkDisplayDeckMedia error", e);
            return false;
        }
    }

    /**
     * Inserts a media row, writing ID, FILEURL and IMAGEDATA alongside the key columns. RECID is
     * not written.
     */
    public boolean createDisplayDeckMedia(DisplayDeckMedia deckMedia){
        if(deckMedia == null){
            return false;
        }
        try {
            open();
            ContentValues values = new ContentValues();
            // The ID column is written from the model like any other field. It is separate from
            // the RECID that the by-RECID methods use.
            values.put("ID", deckMedia.ID);
            values.put("DISPLAYID", deckMedia.DISPLAYID);
            values.put("CAMPAIGNID", deckMedia.CAMPAIGNID);
            values.put("MEDIAFILEID", deckMedia.MEDIAFILEID);
            values.put("ITEMTYPE", deckMedia.ITEMTYPE);

            values.put("MENUID", deckMedia.MENUID);
            values.put("DISPLAYORDER", deckMedia.DISPLAYORDER);
            values.put("DURATION", deckMedia.DURATION);
            values.put("MEDIAUPDATEAT", deckMedia.MEDIAUPDATEAT);
            values.put("FILEURL", deckMedia.FILEURL);

            values.put("IMAGEDATA", deckMedia.IMAGEDATA);
            values.put("DTODATE", deckMedia.DTODATE);
            values.put("DTOTIME", deckMedia.DTOTIME);
            values.put("DTOMACID", deckMedia.DTOMACID);
            values.put("DTOUSER", deckMedia.DTOUSER);
            long id = database.insert("DisplayDeckMedia", null, values);
            return (id != -1);
        }catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "createDisplayDeckMedia error", e);
            return false;
        }
    }

    /**
     * Upsert on the three-column display key. An existing row gets every field replaced, ID
     * included; otherwise the row is inserted.
     */
    public boolean updateDisplayDeckMedia(DisplayDeckMedia deckMedia){
        if(deckMedia == null){
            return false;
        }
        try {
            open();
            if(checkDisplayDeckMedia(deckMedia)){
                ContentValues values = new ContentValues();

                values.put("ID", deckMedia.ID);
                values.put("DISPLAYID", deckMedia.DISPLAYID);
                values.put("CAMPAIGNID", deckMedia.CAMPAIGNID);
                values.put("MEDIAFILEID", deckMedia.MEDIAFILEID);
                values.put("ITEMTYPE", deckMedia.ITEMTYPE);

                values.put("MENUID", deckMedia.MENUID);
                values.put("DISPLAYORDER", deckMedia.DISPLAYORDER);
                values.put("DURATION", deckMedia.DURATION);
                values.put("MEDIAUPDATEAT", deckMedia.MEDIAUPDATEAT);
                values.put("FILEURL", deckMedia.FILEURL);

                values.put("IMAGEDATA", deckMedia.IMAGEDATA);
                values.put("DTODATE", deckMedia.DTODATE);
                values.put("DTOTIME", deckMedia.DTOTIME);
                values.put("DTOMACID", deckMedia.DTOMACID);
                values.put("DTOUSER", deckMedia.DTOUSER);

                int rowsAffected = database.update("DisplayDeckMedia",
                        values,
                        "DISPLAYID = ? AND CAMPAIGNID = ? AND MEDIAFILEID = ?",
                        new String[] { String.valueOf(deckMedia.DISPLAYID), String.valueOf(deckMedia.CAMPAIGNID), String.valueOf(deckMedia.MEDIAFILEID) });
                return rowsAffected > 0;
            } else {
                return createDisplayDeckMedia(deckMedia);
            }
        } catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "updateSVMJobImages error", e);
            return false;
        }
    }

    /**
     * Full mapping, including the IMAGEDATA blob. The value read from RECID goes into the model's
     * lower-case recID field.
     */
    private DisplayDeckMedia cursorToDisplayDeckMedia_WithData(Cursor cursor){
        DisplayDeckMedia deckMedia = new DisplayDeckMedia();
        try {
            deckMedia.recID            = Utils.getCursorINT(cursor, "RECID");

            deckMedia.DURATION         = Utils.getCursorINT(cursor, "DURATION");
            deckMedia.ID               = Utils.getCursorINT(cursor, "ID");
            deckMedia.MENUID           = Utils.getCursorINT(cursor, "MENUID");
            deckMedia.DISPLAYID        = Utils.getCursorINT(cursor, "DISPLAYID");

            deckMedia.MEDIAFILEID      = Utils.getCursorINT(cursor, "MEDIAFILEID");
            deckMedia.CAMPAIGNID       = Utils.getCursorINT(cursor, "CAMPAIGNID");
            deckMedia.DISPLAYORDER     = Utils.getCursorINT(cursor, "DISPLAYORDER");
            deckMedia.DTODATE          = Utils.getCursorString(cursor, "DTODATE");
            deckMedia.DTOTIME          = Utils.getCursorString(cursor, "DTOTIME");
            deckMedia.DTOUSER          = Utils.getCursorString(cursor, "DTOUSER");
            deckMedia.DTOMACID         = Utils.getCursorString(cursor, "DTOMACID");
            deckMedia.ITEMTYPE         = Utils.getCursorString(cursor, "ITEMTYPE");
            deckMedia.MEDIAUPDATEAT    = Utils.getCursorString(cursor, "MEDIAUPDATEAT");
            deckMedia.FILEURL          = Utils.getCursorString(cursor, "FILEURL");
            deckMedia.IMAGEDATA        = Utils.getCursorBLOB(cursor, "IMAGEDATA");
            return deckMedia;
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "cursorToSVMJobImages_WithData error", e);
        }
        return deckMedia;
    }

    /**
     * Same mapping without IMAGEDATA, used for list results.
     */
    private DisplayDeckMedia cursorToDisplayDeckMedia(Cursor cursor){
        DisplayDeckMedia deckMedia = new DisplayDeckMedia();
        try {
            deckMedia.recID            = Utils.getCursorINT(cursor, "RECID");

            deckMedia.DURATION         = Utils.getCursorINT(cursor, "DURATION");
            deckMedia.ID               = Utils.getCursorINT(cursor, "ID");
            deckMedia.DISPLAYID        = Utils.getCursorINT(cursor, "DISPLAYID");
            deckMedia.MENUID           = Utils.getCursorINT(cursor, "MENUID");

            deckMedia.MEDIAFILEID      = Utils.getCursorINT(cursor, "MEDIAFILEID");
            deckMedia.CAMPAIGNID       = Utils.getCursorINT(cursor, "CAMPAIGNID");
            deckMedia.DISPLAYORDER     = Utils.getCursorINT(cursor, "DISPLAYORDER");
            deckMedia.DTODATE          = Utils.getCursorString(cursor, "DTODATE");
            deckMedia.DTOTIME          = Utils.getCursorString(cursor, "DTOTIME");
            deckMedia.DTOUSER          = Utils.getCursorString(cursor, "DTOUSER");
            deckMedia.DTOMACID         = Utils.getCursorString(cursor, "DTOMACID");
            deckMedia.ITEMTYPE         = Utils.getCursorString(cursor, "ITEMTYPE");
            deckMedia.MEDIAUPDATEAT    = Utils.getCursorString(cursor, "MEDIAUPDATEAT");
            deckMedia.FILEURL          = Utils.getCursorString(cursor, "FILEURL");
            return deckMedia;
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "cursorToSVMJobImages error", e);
        }
        return deckMedia;
    }

    /**
     * Returns the first full row for the three-column key, or null; the paging fields are reset.
     */
    public DisplayDeckMedia getDisplayDeckMedia(int DISPLAYID, int CAMPAIGNID, int MEDIAFILEID){
        DisplayDeckMedia deckMedia = null;
        try {
            open();
            RestPagination();
            this.PAGE_NUM = 1;
            String[] whereargs  = new String[] {
                    String.valueOf(DISPLAYID),
                    String.valueOf(CAMPAIGNID),
                    String.valueOf(MEDIAFILEID)
            };

            try(Cursor cursor = database.query(
                    "DisplayDeckMedia",
                    null,
                    "DISPLAYID = ? AND CAMPAIGNID = ? AND MEDIAFILEID = ?",
                    whereargs,
                    null,
                    null,
                    null,
                    "1"
            )) {
                if(cursor.moveToFirst()){
                    deckMedia = cursorToDisplayDeckMedia_WithData(cursor);
                }
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "getSVMJobImage error", e);
        }
        return deckMedia;
    }

    /**
     * Blob-only lookup on the three-column key; returns a zero-length array when nothing matches.
     */
    public byte[] getDisplayDeckMediaData(int DISPLAYID, int CAMPAIGNID, int MEDIAFILEID){
        byte[] res = new byte[0];
        try {
            open();
            RestPagination();
            this.PAGE_NUM = 1;
            String[] whereargs  = new String[] {
                    String.valueOf(DISPLAYID),
                    String.valueOf(CAMPAIGNID),
                    String.valueOf(MEDIAFILEID)
            };

            try(Cursor cursor = database.query(
                    "DisplayDeckMedia",
                    new String[]{"IMAGEDATA"},
                    "DISPLAYID = ? AND CAMPAIGNID = ? AND MEDIAFILEID = ?",
                    whereargs,
                    null,
                    null,
                    null,
                    "1"
            )) {
                if(cursor.moveToFirst()){
                    res = Utils.getCursorBLOB(cursor, "IMAGEDATA");
                }
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "getSVMJobImageData(CO, BRANCH, FILEID) error", e);
        }
        return res;
    }

    /**
     * This overload shares the getDisplayDeckMedia name but takes a long RECID and returns only
     * the IMAGEDATA bytes, zero-length when absent.
     */
    public byte[] getDisplayDeckMedia(long RECID){
        byte[] res = new byte[0];
        try {
            open();
            RestPagination();
            String FastSearch   = " RECID = ?";
            this.PAGE_NUM = 1;
            String[] whereargs  = new String[] { String.valueOf(RECID) };

            try(Cursor cursor = database.query(
                    "DisplayDeckMedia",
                    new String[]{"IMAGEDATA"},
                    FastSearch,
                    whereargs,
                    null,
                    null,
                    null,
                    "1"
            )) {
                if(cursor.moveToFirst()){
                    res = Utils.getCursorBLOB(cursor, "IMAGEDATA");
                }
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "getSVMJobImageData(RECID) error", e);
        }
        return res;
    }

    /**
     * Pages through one campaign's media with an optional FILEURL substring filter, using the same
     * count, offset and LIMIT arithmetic as searchSVMJobImages. For example, 7 items at pageSize 5
     * give 2 pages, and page 2 starts at offset 5 with 2 rows. Items come back in DISPLAYORDER
     * within the campaign, without IMAGEDATA.
     */
    public List<DisplayDeckMedia> searchDisplayDeckMedias(int CAMPAIGNID, String FILEURL, int pageNumber, int pageSize) {
        List<DisplayDeckMedia> deckMedias = new ArrayList<>();
        try {
            open();
            this.TOTAL_PAGES    = 0;
            this.PAGE_NUM       = pageNumber;
            this.PAGE_POS       = 0;
            this.TOTAL_RECORDS  = 0;

            // The trailing space in the base clause keeps the appended AND condition separated.
            String FastSearch   = "CAMPAIGNID = ? ";
            List<String> whereArgs = new ArrayList<>();
            whereArgs.add(String.valueOf(CAMPAIGNID));

            // With case_sensitive_like off, as set at construction, the URL filter is a
            // case-insensitive substring match. A null or empty string adds no condition.
            if(FILEURL != null && !FILEURL.isEmpty()){
                FastSearch  += " AND FILEURL LIKE ?";
                whereArgs.add("%"+FILEURL+"%");
            }

            String[] queryArgs = whereArgs.toArray(new String[0]);

            if (pageSize > 0) {
                // The count and the page query share queryArgs, so the %-wrapped URL applies to
                // both.
                try(Cursor totalCursor = database.query(
                        "DisplayDeckMedia",
                        new String[]{"COUNT(RECID) AS TOT"},
                        FastSearch, queryArgs,
                        null,
                        null,
                        null)) {
                    if (totalCursor.moveToFirst()) {
                        this.TOTAL_RECORDS = Utils.getCursorINT(totalCursor, "TOT");
                    }
                }
                this.TOTAL_PAGES    = (int) Math.ceil((double) this.TOTAL_RECORDS / pageSize);
                this.PAGE_POS       = (PAGE_NUM - 1) * pageSize;

                if (this.PAGE_POS < 0) {
                    PAGE_NUM        = 1;
                    this.PAGE_POS   = 0;
                }
            }

            int LIMIT           = pageSize;
            // A pageSize of 0 or less gives a null limit, so every match for the campaign is
            // returned and TOTAL_PAGES stays 0.
            String LIMITCLAUSE  = (LIMIT > 0) ? (PAGE_POS + "," + LIMIT) : null;

            try (Cursor cursor = database.query("DisplayDeckMedia", null, FastSearch,
                    queryArgs, null, null, "CAMPAIGNID ASC, DISPLAYORDER ASC", LIMITCLAUSE)) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        DisplayDeckMedia img = cursorToDisplayDeckMedia(cursor);
                        deckMedias.add(img);
                        cursor.moveToNext();
                    }
                }
            }

        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "searchSVMJobImages error", e);
        }
        return deckMedias;
    }

    /**
     * Same paging as searchDisplayDeckMedias, but filtered by display instead of campaign. One
     * display's items from several campaigns come back grouped by campaign, then in DISPLAYORDER.
     */
    public List<DisplayDeckMedia> searchDisplayDeckMedia_ByDisplay(int DISPLAYID, String FILEURL, int pageNumber, int pageSize) {
        List<DisplayDeckMedia> deckMedias = new ArrayList<>();
        try {
            open();
            this.TOTAL_PAGES    = 0;
            this.PAGE_NUM       = pageNumber;
            this.PAGE_POS       = 0;
            this.TOTAL_RECORDS  = 0;

            String FastSearch   = "DISPLAYID = ? ";
            List<String> whereArgs = new ArrayList<>();
            whereArgs.add(String.valueOf(DISPLAYID));

            if(FILEURL != null && !FILEURL.isEmpty()){
                FastSearch  += " AND FILEURL LIKE ?";
                whereArgs.add("%"+FILEURL+"%");
            }

            String[] queryArgs = whereArgs.toArray(new String[0]);

            if (pageSize > 0) {
                try(Cursor totalCursor = database.query(
                        "DisplayDeckMedia",
                        new String[]{"COUNT(RECID) AS TOT"},
                        FastSearch, queryArgs,
                        null,
                        null,
                        null)) {
                    if (totalCursor.moveToFirst()) {
                        this.TOTAL_RECORDS = Utils.getCursorINT(totalCursor, "TOT");
                    }
                }
                this.TOTAL_PAGES    = (int) Math.ceil((double) this.TOTAL_RECORDS / pageSize);
                this.PAGE_POS       = (PAGE_NUM - 1) * pageSize;

                // As in the other searches, a page number of 0 or less falls back to page 1 at
                // offset 0.
                if (this.PAGE_POS < 0) {
                    PAGE_NUM        = 1;
                    this.PAGE_POS   = 0;
                }
            }

            int LIMIT           = pageSize;
            String LIMITCLAUSE  = (LIMIT > 0) ? (PAGE_POS + "," + LIMIT) : null;

            // DISPLAYID is fixed by the filter, so the effective order is campaign number, then
            // DISPLAYORDER within each campaign.
            try (Cursor cursor = database.query("DisplayDeckMedia", null, FastSearch,
                    queryArgs, null, null, "DISPLAYID ASC,CAMPAIGNID ASC, DISPLAYORDER ASC", LIMITCLAUSE)) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        DisplayDeckMedia img = cursorToDisplayDeckMedia(cursor);
                        deckMedias.add(img);
                        cursor.moveToNext();
                    }
                }
            }

        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "searchSVMJobImages error", e);
        }
        return deckMedias;
    }

}
