/*
 * Stores named bitmaps with ids in the local SQLite table table_image and decodes them back at
 * reduced size. Each public database method opens the connection lazily through open and catches
 * and logs its own errors, so callers get an empty list, false or no change instead of an
 * exception. Before a write, Utils.reduceBitmapSize shrinks the image to a size limit taken from
 * system settings; on a read, the image is decoded with power-of-two subsampling aimed at 512 by
 * 512. updateImage and createImage work together through checkImage, so an existing id is
 * overwritten and a missing id is inserted.
 */
package za.co.melsania.standalonetill.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.BitmapDesc;

public class LocalIMGDB {

    /**
     * Columns read by getImages; cursorToImage looks up each one by name.
     */
    private final String[] allImages = {"image_id", "image_name", "image_data"};

    /**
     * -1 marks the limit as not yet read; getMaxFileSize fills it once for each instance.
     */
    private int maxFileSize = -1;

    private DatabaseImgHelper dbHelper;
    private SQLiteDatabase database;

    public LocalIMGDB(Context appContext) {
        try {
            // If construction fails, dbHelper stays null and open leaves database null, so later
            // calls fail inside their own catch blocks and log instead of throwing.
            dbHelper = new DatabaseImgHelper(appContext);
        } catch (Exception e) {
            Log.e("LocalIMGDB", "init error", e);
        }
    }

    public void open() {
        try {
            // Opens a connection only when there is none or the old one was closed, so repeated
            // calls reuse one handle.
            if ((database == null) || (!database.isOpen())) {
                if (dbHelper != null) {
                    database = dbHelper.getWritableDatabase();
                }
            }
        } catch (Exception e) {
            Log.e("LocalIMGDB", "open error", e);
        }
    }

    private int getMaxFileSize() {
        if (maxFileSize < 0) {
            // Read from system setting 52 on first use and then cached, so this instance does not
            // see later changes to that setting.
            maxFileSize = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 52));
        }
        return maxFileSize;
    }

    public void clearImages() {
        try {
            if ((database == null) || (!database.isOpen())) {
                open();
            }
            // A null where clause deletes every row.
            database.delete("table_image", null, null);

        } catch (Exception e) {
            Log.e("LocalIMGDB", "clearImages error", e);
        }
    }

    public void createImage(BitmapDesc image) {
        if (image == null) {
            return;
        }
        try {
            int FileSize = getMaxFileSize();

            if ((database == null) || (!database.isOpen())) {
                open();
            }

            // An empty name is replaced with unknown on the caller's object as well as in the
            // stored row.
            if (image.DESC.isEmpty()) {
                image.DESC = "unknown";
            }

            ContentValues values = new ContentValues();
            values.put("image_name", image.DESC);
            // Width and height come from the bitmap itself, so a null DATA throws here and is
            // logged, and nothing is inserted.
            values.put("image_data", Utils.reduceBitmapSize(image.DATA, image.DATA.getWidth(), image.DATA.getHeight(), FileSize));
            // image_id is put only for a positive id not yet stored; otherwise the row gets a new id.
            if ((image.ID > 0) && !checkImage(image)) {
                values.put("image_id", image.ID);
            }
            database.insert("table_image", null, values);
        } catch (Exception e) {
            Log.e("LocalIMGDB", "createImage error", e);
        }
    }

    public boolean checkImage(BitmapDesc image) {
        // Ids of zero or below are never looked up and count as absent.
        if ((image != null) && (image.ID > 0)) {
            try {
                if ((database == null) || (!database.isOpen())) {
                    open();
                }
                // Only the id column is fetched, because only the row count matters.
                try (Cursor cursor = database.query(
                        "table_image",
                        new String[]{"image_id"},
                        "image_id=?",
                        new String[]{String.valueOf(image.ID)},
                        null, null, null)) {

                    return (cursor.getCount() > 0);
                }
            } catch (Exception e) {
                Log.e("LocalIMGDB", "checkImage error", e);
            }
        }
        return false;
    }

    public void updateImage(BitmapDesc image) {
        if (image == null) {
            return;
        }
        try {
            int FileSize = getMaxFileSize();

            if ((database == null) || (!database.isOpen())) {
                open();
            }

            // An existing id is overwritten in place; a missing id goes to createImage, which then
            // stores that same id because checkImage returns false for it there.
            if (checkImage(image)) {
                if (image.DESC.isEmpty()) {
                    image.DESC = "unknown";
                }
                ContentValues values = new ContentValues();
                values.put("image_name", image.DESC);
                values.put("image_data", Utils.reduceBitmapSize(image.DATA, image.DATA.getWidth(), image.DATA.getHeight(), FileSize));

                database.update("table_image", values,
                        "image_id=?",
                        new String[]{String.valueOf(image.ID)});
            } else {
                createImage(image);
            }
        } catch (Exception e) {
            Log.e("LocalIMGDB", "updateImage error", e);
        }
    }

    private BitmapDesc cursorToImage(Cursor cursor) {
        BitmapDesc app = new BitmapDesc();

        app.ID = Utils.getCursorINT(cursor, "image_id");
        app.DESC = Utils.getCursorString(cursor, "image_name");
        // The BLOB is decoded at reduced size by getImage, which gives a null DATA when the stored
        // bytes are null or empty.
        app.DATA = getImage(Utils.getCursorBLOB(cursor, "image_data"));

        return app;
    }

    public boolean hasImages() {
        try {
            if ((database == null) || (!database.isOpen())) {
                open();
            }
            // The limit of 1 means at most one row is read to decide whether the table is empty.
            try (Cursor cursor = database.query(
                    "table_image",
                    new String[]{"image_id"},
                    null, null, null, null, null, "1")) {

                return (cursor.getCount() > 0);
            }
        } catch (Exception e) {
            Log.e("LocalIMGDB", "hasImages error", e);
        }
        return false;
    }

    public List<BitmapDesc> getImages() {
        List<BitmapDesc> images = new ArrayList<>();
        try {
            if ((database == null) || (!database.isOpen())) {
                open();
            }
            try (Cursor cursor = database.query(
                    "table_image", allImages, null, null, null, null, null)) {

                // On an empty table moveToFirst leaves the cursor after the last row, so the loop
                // is skipped and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    BitmapDesc image = cursorToImage(cursor);
                    images.add(image);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // A failure partway through still returns the images read up to that point.
            Log.e("LocalIMGDB", "getImages error", e);
        }
        return images;
    }

    public static Bitmap getImage(byte[] image) {
        // Decoding aims at 512 by 512: a larger source is subsampled but keeps each side at or
        // above 512 where it can.
        return decodeSampledBitmapFromByteArray(image, 512, 512);
    }

    public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, int reqWidth, int reqHeight) {
        if ((data == null) || (data.length <= 0)) {
            return null;
        }
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight and allocates no pixels.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels, scaled down by inSampleSize; BitmapFactory returns
        // null for bytes it cannot decode.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        if ((path == null) || (path.isEmpty())) {
            return null;
        }
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Uses the same two-pass decode as the byte-array version, so the file is read twice.
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static int calculateInSampleSize(int pwidth, int pheight, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = pheight;
        final int width = pwidth;
        int inSampleSize = 1;

        // There is no scaling when the image already fits within both requested sizes.
        if ((height > reqHeight) || (width > reqWidth)) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (((halfHeight / inSampleSize) >= reqHeight) && ((halfWidth / inSampleSize) >= reqWidth)) {
                // For a 2048 by 1536 image with 512 by 512 requested, the halves are 1024 and 768;
                // at 1 both reach 512, so the value doubles to 2, then 768/2=384 fails, giving 2
                // and a 1024 by 768 decode.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

}
