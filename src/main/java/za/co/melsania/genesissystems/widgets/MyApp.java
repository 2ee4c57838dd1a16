package za.co.melsania.genesissystems.widgets;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Base application class. It counts the app's started activities, so background code (the MQTT
 * command handler) can ask whether the app is in the foreground before it posts a notification.
 */
public class MyApp extends Application implements Application.ActivityLifecycleCallbacks {

    private static int startedActivities = 0;

    /** True while at least one of the app's activities is started (visible). */
    public static synchronized boolean isAppInForeground() {
        return startedActivities > 0;
    }

    private static synchronized void changeStarted(int delta) {
        startedActivities = Math.max(0, startedActivities + delta);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        changeStarted(1);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        changeStarted(-1);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
