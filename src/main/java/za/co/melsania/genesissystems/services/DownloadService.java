/*
 * Downloads one file per start request on a background thread into a directory given by the
 * caller. Progress is shown through a single reused notification and through
 * "notification_download" broadcasts carrying TITLE, BODY, PROGRESS and STATUS extras. onCreate
 * prepares the channel and the shared builder, which onStartCommand, updateNotification,
 * onDownloadComplete and onDownloadError all change and re-post. onStartCommand checks storage
 * permission and reads the url, fileName, directory and is_apk extras, then hands off to
 * downloadFile, which streams the body to disk and ends in onDownloadComplete or onDownloadError.
 * Those handlers, onDestroy and several failure paths write "N" to app parameter 100 in hubDB and
 * copy it into GENESIS.SYSTEM_SETTINGS.
 */
package za.co.melsania.genesissystems.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.UnsafeOkHttpClient;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;

public class DownloadService extends Service {
    /**
     * Every notify call in this class uses this id, so each update replaces the same notification
     * instead of stacking new ones.
     */
    private static final int NOTIFICATION_ID = 1;
    private NotificationManager notificationManager;
    /**
     * One builder serves the whole download. Title, icons and content intent set by an earlier
     * step stay in place unless a later step overwrites them.
     */
    private NotificationCompat.Builder builder;
    private hubDB myDB;
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The database is fetched before any notification setup, so the catch block below can
            // still reset parameter 100 if channel or builder creation throws.
            myDB = hubDB.getInstance(this);

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("download_channel", "File Downloads", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(this, "download_channel")
                    .setContentTitle("Downloading...")
                    .setContentText("Download in progress")
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setLargeIcon(Utils.drawableToBitmap(Utils.getDrawable(this, R.drawable.power_logo_64)))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setOnlyAlertOnce(false)
                    .setProgress(100, 0, false);
        } catch (Throwable e) {
            Log.e("DOWNLOAD",e.getMessage());
            // The reset pair (database row plus in-memory map) is repeated on every exit path so
            // the two copies of parameter 100 agree.
            if(myDB!=null) {
                myDB.updateAppParam("SYS","SYS",100,"N");
                GENESIS.SYSTEM_SETTINGS.put(100, "N");
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            boolean hasReadPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean hasWritePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            // Both read and write permissions are needed for the legacy check to pass.
            boolean isStoragePermissionGranted = hasReadPermission && hasWritePermission;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On API 30+, all-files access alone is also enough, even without the two runtime
                // permissions.
                isStoragePermissionGranted = isStoragePermissionGranted || Environment.isExternalStorageManager(); // API 30+
            }
            // These defaults only matter when the intent is null. A present intent that lacks an
            // extra yields null from getStringExtra, not "".
            String url = "";
            String fileName = "";
            String directory = "";
            boolean isAPK = false;
            if (intent != null) {
                url = intent.getStringExtra("url");
                fileName = intent.getStringExtra("fileName");
                directory = intent.getStringExtra("directory");
                isAPK = intent.getBooleanExtra("is_apk", false);
                // Permission is checked only after the extras are read, so the error broadcast can
                // carry the requested URL. onDownloadError also stops the service.
                if(!isStoragePermissionGranted){
                    onDownloadError("Storage permission is required to continue.","Storage permission is required to continue.",url);
                    Log.e("DOWNLOAD_ERROR", "Storage permission is required to continue.");
                    return START_NOT_STICKY;
                }
            } else {
                Log.e("DOWNLOAD_URL", "INVALID DOWNLOAD DATA");
                // A null intent cannot be retried, so parameter 100 is reset and the service does
                // not start a download.
                if(myDB!=null) {
                    myDB.updateAppParam("SYS","SYS",100,"N");
                    GENESIS.SYSTEM_SETTINGS.put(100, "N");
                }
                return START_NOT_STICKY;
            }
            try {
                // Announces a DOWNLOADING state right away, before the worker thread has made any
                // network call.
                Intent broadcastIntent = new Intent("notification_download");
                broadcastIntent.putExtra("TITLE", "Preparing...");
                broadcastIntent.putExtra("BODY", "");
                broadcastIntent.putExtra("PROGRESS", 0);
                broadcastIntent.putExtra("STATUS", "DOWNLOADING");
                this.sendBroadcast(broadcastIntent);
            } catch (Exception e) {
                e.fillInStackTrace();
            }
            notificationManager.notify(NOTIFICATION_ID, builder.build());
            // Effectively-final copies are required because the lambda cannot capture the locals
            // reassigned above.
            String finalUrl = url;
            String finalFileName = fileName;
            String finalDirectory = directory;
            boolean finalIsAPK = isAPK;
            // Network and file I/O run off the main thread. START_NOT_STICKY means the system does
            // not recreate the service after killing it.
            new Thread(() -> downloadFile(finalUrl, finalDirectory, finalFileName, finalIsAPK)).start();
        } catch (Throwable e) {
            Log.e("DOWNLOAD",e.getMessage());
        }
        return START_NOT_STICKY;
    }

    private void downloadFile(String fileUrl,String fileDirectory, String fileName, boolean isAPK) {
        try {
            Log.w("DOWNLOAD_URL", fileUrl);
            Log.w("DOWNLOAD_DIRECTORY",fileDirectory);
            Log.w("DOWNLOAD_FILENAME",fileName);

            updateNotification("Preparing <b>" + fileName + "</b>", "", 0);
            OkHttpClient client = new OkHttpClient.Builder().build();
            if (GENESIS.USE_UNSAFE_WEB) {
                client = UnsafeOkHttpClient.getUnsafeOkHttpClient();
            }
            Request request = new Request.Builder().url(fileUrl).build();

            try {
                // try-with-resources closes the Response, and with it the body, after
                // onDownloadComplete returns. A non-2xx status becomes an IOException that ends in
                // onDownloadError below.
                try (Response response = client.newCall(request).execute()) {
                    if (!response.isSuccessful()) throw new IOException("Failed: " + response);

                    updateNotification("Downloading <b>" + fileName + "</b>", "", 0);

                    ResponseBody body = response.body();

                    // The server-suggested name is used only when the caller passed an empty name.
                    // For example, attachment; filename="docs/q1.pdf"; x=1 splits to
                    // "docs/q1.pdf", loses its quotes, and baseName reduces it to q1.pdf. Any
                    // parse failure is swallowed and the name stays empty.
                    if (response.header("Content-Disposition") != null) {
                        try {
                            String filenameHeader = response.header("Content-Disposition");
                            if (filenameHeader.contains("filename=") && fileName.isEmpty()) {
                                fileName = baseName(filenameHeader.split("filename=")[1].split(";")[0].replace("\"", "").trim());
                            }
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                    }

                    // With no name from either the caller or the header, the file is saved as
                    // "untitled", which has no extension for the MIME lookup later.
                    if (fileName.isEmpty()) fileName = "untitled";

                    File file = new File(fileDirectory, fileName);
                    // A value of zero or less (OkHttp reports -1 when unknown) selects the
                    // byte-count display below instead of percentages.
                    long contentLength = body.contentLength();
                    InputStream input = body.byteStream();
                    // An existing file with the same name in the directory is overwritten.
                    FileOutputStream output = new FileOutputStream(file);
                    try {

                    byte[] buffer = new byte[4096];
                    long total = 0;
                    int count;
                    int lastBucket = -1;

                    long lastUnknownUpdateTime = 0;
                    long updateInterval = 500;

                    while ((count = input.read(buffer)) != -1) {
                        total += count;
                        output.write(buffer, 0, count);

                        if (contentLength > 0) {
                            // Capped at 99 so percent mode never reaches updateNotification's
                            // completed branch; only onDownloadComplete marks the end. For
                            // example, 3,000,000 of 4,000,000 bytes gives 75. The notification is
                            // re-posted only when the whole-number percent changes.
                            int progress = (int) Math.min(99, (total * 100) / contentLength);
                            if (progress != lastBucket) {
                                updateNotification("", "", progress);
                                lastBucket = progress;
                            }
                        } else {
                            long now = System.currentTimeMillis();
                            // When the length is unknown, updates are throttled to one per 500 ms.
                            // For example, 5,767,168 bytes is 5.5 MB before formatting to two
                            // places. Progress -1 selects the indeterminate bar.
                            if (now - lastUnknownUpdateTime >= updateInterval) {
                                double megs = total / (1024.0 * 1024.0);
                                String totalText = Utils.formatDecimal(megs, 2) + " MB";
                                updateNotification("", "Downloading " + totalText, -1);
                                lastUnknownUpdateTime = now;
                            }
                        }
                    }

                    } catch (IOException e) {
                        // On a read or write failure the partial file is closed and deleted before
                        // the exception is rethrown into the error path below.
                        output.close();
                        file.delete();
                        throw e;
                    }
                    output.flush();
                    output.close();
                    input.close();

                    // Runs on the download thread while the Response is still open.
                    onDownloadComplete(file, isAPK);
                }
            } catch (Exception e) {
                // The body text prefixes the file name in parentheses, e.g. "(q1.pdf)timeout".
                onDownloadError("Download Error","(" + fileName+")"+e.getMessage(),fileUrl);
                Log.e("DOWNLOAD_ERROR", e.getMessage());
                stopSelf();
            }
        } catch (Throwable t) {
            // Catches anything thrown outside the inner handler, including failures inside
            // onDownloadError itself.
            Log.e("DOWNLOAD",t.getMessage());
            stopSelf();
        }
    }
    /**
     * Keeps only the text after the last '/' or '\'. With neither present, lastIndexOf gives -1
     * and the whole name is kept; "..\a\b.txt" becomes "b.txt". A bare "." or ".." becomes empty,
     * so downloadFile falls back to "untitled".
     */
    private static String baseName(String name) {
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (base.equals(".") || base.equals("..")) return "";
        return base;
    }
    /**
     * An empty title keeps the previous title. progress chooses the mode: below 0 gives an
     * indeterminate bar with the message, 100 or more shows completed text, and anything else
     * shows a bar with either the message or "NN%".
     */
    private void updateNotification(String title, String message, int progress) {
        try {
            if (!title.isEmpty()) builder.setContentTitle(Utils.fromHtml(title));

            if (progress < 0) {
                // Indeterminate progress
                builder.setContentText(Utils.fromHtml(message))
                        .setProgress(0, 0, true);
            } else if (progress >= 100) {
                // Final state
                builder.setContentText("Download complete.")
                        .setProgress(0, 0, false);
            } else {
                // Known progress
                if (!message.isEmpty()) {
                    builder.setContentText(Utils.fromHtml(message))
                            .setProgress(100, progress, false);
                } else {
                    builder.setProgress(100, progress, false)
                            .setContentText(progress + "%");
                }
            }

            notificationManager.notify(NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            e.fillInStackTrace();
        }
        // The broadcast is sent even if the notification update failed. It carries the raw title,
        // e.g. "Downloading <b>name</b>", or an empty title on plain progress ticks.
        try {
            Intent broadcastIntent = new Intent("notification_download");
            broadcastIntent.putExtra("TITLE", title);
            broadcastIntent.putExtra("BODY", message);
            broadcastIntent.putExtra("PROGRESS", progress);
            broadcastIntent.putExtra("STATUS", "DOWNLOADING");
            this.sendBroadcast(broadcastIntent);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    private void onDownloadComplete(File file,boolean isAPK) {
        try {
            // The COMPLETED broadcast, titled "Installing...", goes out before the file is handed
            // off, for APKs and other files alike.
            Intent broadcastIntent = new Intent("notification_download");
            broadcastIntent.putExtra("TITLE", "Installing...");
            broadcastIntent.putExtra("BODY", "");
            broadcastIntent.putExtra("PROGRESS", 0);
            broadcastIntent.putExtra("STATUS", "COMPLETED");
            this.sendBroadcast(broadcastIntent);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        try {
            if(myDB!=null) {
                myDB.updateAppParam("SYS","SYS",100,"N");
                GENESIS.SYSTEM_SETTINGS.put(100, "N");
            }
            // Turns the shared notification into a finished state that is dismissed when tapped.
            builder.setContentText("Download complete.")
                    .setProgress(0, 0, false)
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setAutoCancel(true);

            String path = file.getAbsolutePath();
            // MimeTypeMap expects the extension without the leading dot
            String extension = path.substring(path.lastIndexOf(".") + 1);
            // The FileProvider authority is the package name, so a provider must be declared with
            // that authority and a path covering the download directory. Otherwise this throws and
            // the outer catch still resets state and stops the service.
            Uri uri = FileProvider.getUriForFile(this, getPackageName(), file);
            if(!isAPK) {
                // The MIME type comes from the text after the last dot, e.g. "pdf" for q1.pdf, and
                // is null for unknown extensions.
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                Intent openFile = new Intent(Intent.ACTION_VIEW);
                openFile.setDataAndType(uri, mimeType);
                openFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                PendingIntent openPending = PendingIntent.getActivity(this, 0, openFile, PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(openPending);
                notificationManager.notify(NOTIFICATION_ID, builder.build());
            }else{
                try {
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    PendingIntent notifIntent = PendingIntent.getActivity(this, 0, installIntent, PendingIntent.FLAG_IMMUTABLE);
                    builder.setContentIntent(notifIntent);
                    notificationManager.notify(NOTIFICATION_ID, builder.build());
                    // For APKs the installer is launched immediately from the service, and the
                    // notification tap opens the same intent.
                    startActivity(installIntent);
                }catch (Exception e){
                    // If launching the installer fails, the notification falls back to a plain
                    // view intent typed by the file extension.
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    Intent openFile = new Intent(Intent.ACTION_VIEW);
                    openFile.setDataAndType(uri, mimeType);
                    openFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    PendingIntent openPending = PendingIntent.getActivity(this, 0, openFile, PendingIntent.FLAG_IMMUTABLE);
                    builder.setContentIntent(openPending);
                    notificationManager.notify(NOTIFICATION_ID, builder.build());
                }
            }
            if(myDB!=null) {
                myDB.updateAppParam("SYS","SYS",100,"N");
                GENESIS.SYSTEM_SETTINGS.put(100, "N");
            }
            // Passing false leaves the finished notification in place while the service stops.
            stopForeground(false);
            stopSelf();
        } catch (Exception e) {
            e.fillInStackTrace();

            if(myDB!=null) {
                myDB.updateAppParam("SYS","SYS",100,"N");
                GENESIS.SYSTEM_SETTINGS.put(100, "N");
            }
            stopForeground(false);
            stopSelf();
        }
    }
    /**
     * Resets parameter 100 first, then reports STATUS ERROR with FILE_URL so receivers can tell
     * which download failed.
     */
    private void onDownloadError(String title, String msg , String file_url) {
        if(myDB!=null) {
            myDB.updateAppParam("SYS","SYS",100,"N");
            GENESIS.SYSTEM_SETTINGS.put(100, "N");
        }
        try {
            Intent broadcastIntent = new Intent("notification_download");
            broadcastIntent.putExtra("TITLE", title);
            broadcastIntent.putExtra("BODY", msg);
            broadcastIntent.putExtra("FILE_URL", file_url);
            broadcastIntent.putExtra("PROGRESS", 0);
            broadcastIntent.putExtra("STATUS", "ERROR");
            this.sendBroadcast(broadcastIntent);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        // Overwrites the title, text and icon on the shared builder, so the notification shows the
        // error instead of the last progress state.
        builder.setContentTitle(title)
                .setContentText(msg)
                .setProgress(0, 0, false)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setAutoCancel(true);
        Intent openFile = new Intent(Intent.ACTION_VIEW);
        PendingIntent openPending = PendingIntent.getActivity(this, 0, openFile, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(openPending);
        notificationManager.notify(NOTIFICATION_ID, builder.build());

        stopForeground(false);
        stopSelf();
    }
    @Override
    public void onDestroy() {
        // A final reset covers any exit that skipped the handlers above.
        if(myDB!=null) {
            myDB.updateAppParam("SYS","SYS",100,"N");
            GENESIS.SYSTEM_SETTINGS.put(100, "N");
        }
        super.onDestroy();
    }
    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only and offers no binding.
        return null;
    }
}
