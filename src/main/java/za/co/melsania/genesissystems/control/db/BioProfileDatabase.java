/*
 * Keeps one SQLite table of profile rows, each keyed by profile_id and holding a name, a group,
 * three required blobs (wrapped key, IV and ciphertext) and a creation time. A single shared
 * instance, built from the application context, opens a writable connection when it is constructed
 * and sets a busy timeout so that contending access waits instead of failing at once. Rows go in
 * through saveProfile, which replaces by id. They come back as EncryptedProfile objects through
 * loadProfile or listProfiles, and deleteProfile removes them by id.
 */
package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import za.co.melsania.genesissystems.model.EncryptedProfile;

public final class BioProfileDatabase extends SQLiteOpenHelper {

    private static final String TAG = "BioProfileDatabase";
    private static final String DB_NAME = "secure_profiles.db";
    /**
     * Raising this makes onUpgrade drop and rebuild the table, so every stored profile is lost.
     */
    private static final int DB_VERSION = 2;
    private static final String TABLE = "profiles";

    /**
     * Created once, under the class lock, in getInstance and kept for the life of the process.
     */
    private static BioProfileDatabase instance;
    private final SQLiteDatabase database;

    private BioProfileDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Opening the writable database here runs onCreate or onUpgrade before anything else
        // touches the table.
        database = getWritableDatabase();
        // SQLite waits up to this long for a lock held by another connection before reporting the
        // database as busy.
        setBusyTimeout(5000); // millisecond = 5 second
        Log.d(TAG, "Database connection initialized: " + DB_NAME);
    }

    public static synchronized BioProfileDatabase getInstance(Context context) {
        if (instance == null) {
            // Using the application context means the singleton does not hold on to whichever
            // Activity or Service first asked for it.
            instance = new BioProfileDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private void setBusyTimeout(int milliseconds) {
        try (Cursor cursor = database.rawQuery("PRAGMA busy_timeout = " + milliseconds, null)) {
            cursor.moveToFirst();
        } catch (Exception e) {
            Log.e(TAG, "Failed to set PRAGMA busy_timeout", e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE " + TABLE + " (" +
                        "profile_id TEXT PRIMARY KEY," +
                        "profile_name TEXT ," +
                        "profile_group TEXT ," +
                        "wrapped_key BLOB NOT NULL," +
                        "iv BLOB NOT NULL," +
                        "ciphertext BLOB NOT NULL," +
                        "created_at INTEGER NOT NULL" +
                        ")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade discards all rows instead of migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void saveProfile(EncryptedProfile profile) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("profile_id", profile.profileId);
        values.put("profile_name", profile.NAME);
        values.put("profile_group", profile.GROUP);
        values.put("wrapped_key", profile.wrappedAesKey);
        values.put("iv", profile.iv);
        values.put("ciphertext", profile.ciphertext);
        // created_at is stamped on each save, so replacing a profile resets it; neither load
        // method reads it back.
        values.put("created_at", System.currentTimeMillis());

        // CONFLICT_REPLACE deletes any row with the same profile_id and then inserts this one, so
        // saving the same id twice leaves a single row with the latest values.
        db.insertWithOnConflict(
                TABLE,
                null,
                values,
                android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE
        );
    }

    public EncryptedProfile loadProfile(String profileId) {
        SQLiteDatabase db = this.getReadableDatabase();
        try (Cursor cursor = db.query(
                "profiles",
                null,
                "profile_id = ?",
                new String[]{profileId},
                null,
                null,
                null
        )) {
            // An unknown id gives null, not an exception.
            if (!cursor.moveToFirst()) return null;

            // Columns are looked up by name, so getColumnIndexOrThrow throws if a column is
            // renamed rather than returning wrong data.
            return new EncryptedProfile(
                    cursor.getString(cursor.getColumnIndexOrThrow("profile_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("profile_name")),
                    cursor.getString(cursor.getColumnIndexOrThrow("profile_group")),
                    cursor.getBlob(cursor.getColumnIndexOrThrow("wrapped_key")),
                    cursor.getBlob(cursor.getColumnIndexOrThrow("iv")),
                    cursor.getBlob(cursor.getColumnIndexOrThrow("ciphertext"))
            );
        }
    }

    public List<EncryptedProfile> listProfiles() {
        List<EncryptedProfile> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // There is no ORDER BY, so the list comes back in whatever order SQLite returns; an empty
        // table gives an empty list, never null.
        try (Cursor cursor = db.rawQuery("SELECT * FROM profiles", null)) {
            while (cursor.moveToNext()) {
                list.add(new EncryptedProfile(
                        cursor.getString(cursor.getColumnIndexOrThrow("profile_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("profile_name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("profile_group")),
                        cursor.getBlob(cursor.getColumnIndexOrThrow("wrapped_key")),
                        cursor.getBlob(cursor.getColumnIndexOrThrow("iv")),
                        cursor.getBlob(cursor.getColumnIndexOrThrow("ciphertext"))
                ));
            }
        }
        return list;
    }

    public void deleteProfile(String profileId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deleting an id that is not present changes nothing and raises no error.
        db.delete("profiles", "profile_id = ?", new String[]{profileId});
    }
}
