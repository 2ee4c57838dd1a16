package za.co.melsania.genesissystems.control;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import za.co.melsania.genesissystems.services.InstallReceiver;
import za.co.melsania.genesissystems.services.Notify;

/**
 * Copies an APK file into a PackageInstaller session and commits it. Progress and the result are
 * shown through Notify under id 2.
 */
public class ApkInstaller {

    public static void install(Context context,String filePath,String packageName) throws Exception{
        Notify.create(context);
        PackageManager pm = context.getPackageManager();
        final PackageInstaller installer = pm.getPackageInstaller();

        // This callback is registered on the shared installer, so it receives events for every
        // session it sees, not only the one created below. packageName is used only for the
        // notification label.
        installer.registerSessionCallback(new PackageInstaller.SessionCallback() {
            @Override
            public void onCreated(int sessionId) {
                // Session created
            }

            @Override
            public void onProgressChanged(int sessionId, float progress) {
                try{
                    // progress runs from 0 to 1, so 0.42 shows as 42. An empty packageName is
                    // labelled "update".
                    Notify.show(context,2,"Installing "+(packageName.isEmpty() ? "update" : packageName),(int)(progress*100));
                }catch (Exception e){
                    Log.d("APK_INSTALLER","onProgressChanged: "+e.getMessage());
                }
            }

            @Override
            public void onActiveChanged(int sessionId, boolean active) {
                // Session active state changed
            }

            @Override
            public void onBadgingChanged(int sessionId) {
                // Session badging changed
            }

            @Override
            public void onFinished(int sessionId, boolean success) {
                try{
                    if(success){
                        Notify.done(context,2,"Install complete("+(!packageName.isEmpty() ? packageName : "update")+")");
                    }else{
                        Notify.done(context,2,"Install failed("+(!packageName.isEmpty() ? packageName : "update")+")");
                    }
                }catch (Exception e){
                    Log.d("APK_INSTALLER","onFinished: "+e.getMessage());
                }
            }
        });

        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        int sessionId = installer.createSession(params);
        PackageInstaller.Session session = installer.openSession(sessionId);

        File apkFile = new File(filePath);

        try (InputStream in = new FileInputStream(apkFile);
             OutputStream out = session.openWrite("apk_install", 0, apkFile.length())) {
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // fsync makes sure the written bytes reach storage before commit reads them.
            session.fsync(out);
        }

        Intent intent = new Intent(context, InstallReceiver.class);
        intent.putExtra("session_id", sessionId);
        intent.putExtra("apk_path", filePath);

        // sessionId is used as the request code, so each session gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras if a code repeats. From Android 12 an explicit
        // mutability flag is mandatory.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, sessionId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // commit returns at once. The outcome arrives later at InstallReceiver and in onFinished.
        session.commit(pendingIntent.getIntentSender());
        session.close();
    }
}
