/*
 * Builds and posts Android notifications on two channels: download progress and completion on
 * "apk_update", and news tips on "tips". create registers the "apk_update" channel that show and
 * done post to, so it has to run before they can display anything, while tips registers its own
 * channel on every call. show and done reuse the caller's id, so a done call replaces the progress
 * notification in place. tips picks a per-article id and, when it can, swaps the text layout for a
 * downscaled remote image. Every public method catches its own exceptions, so a failure means no
 * notification, never a crash for the caller.
 */
package za.co.melsania.genesissystems.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.NewsArticles;

public class Notify {
    /**
     * Channel id shared by create, show and done.
     */
    public static final String CHANNEL = "apk_update";
    public static final String TIPS_CHANNEL = "tips";
    /**
     * Upper bound, in pixels, that calculateInSampleSize targets on each side of the big-picture
     * image.
     */
    private static final int MAX_NOTIFICATION_IMAGE_DIMENSION = 1024;
    public static void create(Context ctx) {
        String name        = "App Update";

        // Low importance posts without sound, which suits notifications that are re-posted on each
        // progress step.
        NotificationChannel channel = new NotificationChannel(CHANNEL, name, NotificationManager.IMPORTANCE_LOW);

        NotificationManager mgr = ctx.getSystemService(NotificationManager.class);
        mgr.createNotificationChannel(channel);
    }

    /**
     * Posting again with the same id updates the existing notification, and setOnlyAlertOnce keeps
     * those repeated updates from alerting again.
     */
    public static void show(Context ctx, int id, String title, int progress) {
        try{
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL)
                    .setContentTitle(title)
                    .setLargeIcon(Utils.drawableToBitmap(Utils.getDrawable(ctx, R.drawable.power_logo_64)))
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setOnlyAlertOnce(true);

            // A negative progress gives a title-only notification with no bar; for example 40
            // shows a bar at 40 of 100 with the text "40%".
            if (progress >= 0) {
                builder.setProgress(100, progress, false)
                        .setContentText(progress + "%");
            }

            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(id, builder.build());
        }catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Called with the same id as show, this replaces the progress bar with a plain completed entry
     * and the done icon.
     */
    public static void done(Context ctx, int id, String title) {
        try{
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL)
                    .setContentTitle(title)
                    .setLargeIcon(Utils.drawableToBitmap(Utils.getDrawable(ctx, R.drawable.power_logo_64)))
                    .setSmallIcon(android.R.drawable.stat_sys_download_done);

            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(id, builder.build());
        }catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    public static void tips(Context ctx, NewsArticles json, Class<?> target) {
        try {
            // Registered on every call, so tips can post even if create never ran.
            NotificationChannel channel = new NotificationChannel(TIPS_CHANNEL, "Tips & Insights", NotificationManager.IMPORTANCE_DEFAULT);
            ctx.getSystemService(NotificationManager.class).createNotificationChannel(channel);

            // Html.fromHtml strips markup for display, while the tap intent below still carries
            // the raw TITLE and SUMMARY.
            String title   = Html.fromHtml(json.TITLE, Html.FROM_HTML_MODE_LEGACY)
                    .toString();
            String message = Html.fromHtml(json.SUMMARY, Html.FROM_HTML_MODE_LEGACY)
                    .toString();

            // Load large icon from URL (remote) or fall back to app icon
            Bitmap largeIcon = Utils.drawableToBitmap(Utils.getDrawable(ctx, R.drawable.logo_stacked_accent));
            // A null THUMBNAIL_URL throws here and ends in the outer catch, so no tip is shown.
            if(!json.THUMBNAIL_URL.isEmpty())
                largeIcon = Utils.getBitmapFromURL(json.THUMBNAIL_URL);

            // Tap action
            NotificationCompat.Builder builder;
            if (target != null) {
                Intent tapIntent = new Intent(ctx, target);
                tapIntent.putExtra("RECID", json.RECID);
                tapIntent.putExtra("CODE", json.CODE);
                tapIntent.putExtra("TITLE", json.TITLE);
                tapIntent.putExtra("SUMMARY", json.SUMMARY);
                tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // The request code matches the notification id chosen below, so each tip keeps its
                // own PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras when the same
                // article is posted again.
                PendingIntent pi = PendingIntent.getActivity(ctx, json.RECID > 0 ? json.RECID : Math.abs(json.CODE.hashCode()), tapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                builder = new NotificationCompat.Builder(ctx, TIPS_CHANNEL)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setContentIntent(pi)
                        .setSmallIcon(R.drawable.power_logo_64)
                        .setLargeIcon(largeIcon)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true);
            }else{
                builder = new NotificationCompat.Builder(ctx, TIPS_CHANNEL)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setSmallIcon(R.drawable.power_logo_64)
                        .setLargeIcon(largeIcon)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true);
            }

            // Show the remote image as a big picture when it can be loaded
            if (!json.THUMBNAIL_URL.isEmpty()) {
                // The image is fetched a second time here at reduced size; on null the
                // BigTextStyle set above stays in place.
                Bitmap bigPic = loadBitmapFromUrl(json.THUMBNAIL_URL);
                    if (bigPic != null) {
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigPic).setSummaryText(message));
                    }
            }
            // Unique ID per tip so they don't replace each other (Use recID if there is one, else from other required fields)
            int ID = json.RECID > 0 ? json.RECID : Math.abs(json.CODE.hashCode());
            // Posting with a RECID already shown replaces that tip rather than adding another.
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(ID, builder.build());
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    /**
     * Reads the whole response into memory and decodes it twice, first for its size only and then
     * subsampled; any exception, such as a bad URL or a failed read, returns null.
     */
    private static Bitmap loadBitmapFromUrl(String imageUrl) {
        try (InputStream in = new URL(imageUrl).openStream();
             ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {

            byte[] data = new byte[8192];
            int nRead;
            while ((nRead = in.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }
            byte[] bytes = buffer.toByteArray();

            // 1) Decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);

            // 2) Calculate inSampleSize
            BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
            decodeOpts.inSampleSize = calculateInSampleSize(opts,
                    MAX_NOTIFICATION_IMAGE_DIMENSION,
                    MAX_NOTIFICATION_IMAGE_DIMENSION
            );

            // 3) Decode bitmap with inSampleSize set
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOpts);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Doubles the power-of-two factor while both halved sides, divided by it, still reach the
     * limit; a 4096x4096 image gives halves of 2048, which reach 1024 at factors 1 and 2, so it
     * returns 4 and decodes to 1024x1024.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width  = options.outWidth;
        int inSampleSize = 1;

        // Images within the limit on both sides keep a factor of 1 and decode at full size.
        if (height > reqHeight || width > reqWidth) {

            int halfHeight = height / 2;
            int halfWidth  = width  / 2;

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth  / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
