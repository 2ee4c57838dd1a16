/*
 * Gives WorkManager a custom configuration whose background work runs on a fixed pool of four
 * threads.
 */
package za.co.melsania.standalonetill;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import java.util.concurrent.Executors;

import za.co.melsania.genesissystems.widgets.MyApp;

public class StandaloneTillApp extends MyApp implements Configuration.Provider {
    private static final int WORK_MANAGER_THREAD_POOL_SIZE = 4;

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Builds a new thread pool each time this method is called.
        return new Configuration.Builder()
                .setExecutor(Executors.newFixedThreadPool(WORK_MANAGER_THREAD_POOL_SIZE))
                .build();
    }
}
