package za.co.melsania.standalonetill.control;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The small database behind LocalIMGDB: one table, table_image, holding photos taken on the till
 * (for example for a new stock item) until they are saved. image_id is the row id, image_name the
 * description and image_data the compressed picture.
 */
public class DatabaseImgHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "images.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_IMAGE = "table_image";
    public static final String COLUMN_ID = "image_id";
    public static final String COLUMN_NAME = "image_name";
    public static final String COLUMN_DATA = "image_data";

    public DatabaseImgHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_IMAGE + "(" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_NAME + " TEXT, " +
                COLUMN_DATA + " BLOB);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The photos are only kept until they are saved, so an upgrade starts the table afresh.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGE);
        onCreate(db);
    }
}
