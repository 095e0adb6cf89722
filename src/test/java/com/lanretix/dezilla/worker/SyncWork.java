package com.lanretix.dezilla.worker;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.concurrent.Executor;

import org.robolectric.shadows.ShadowApplication;

/**
 * WorkManager as the app's own enqueue calls reach it, but running each worker on the calling thread
 * (its start is posted to the main looper, which the tests idle), over a database that lasts one test.
 */
public final class SyncWork {
    private SyncWork() {
    }

    public static void install(Context context) {
        Executor now = Runnable::run;
        // WorkManager schedules only in the app's main process, which Robolectric leaves unnamed
        ShadowApplication.setProcessName(context.getPackageName());
        Configuration configuration = new Configuration.Builder().setExecutor(now).setTaskExecutor(now)
            .setDefaultProcessName(context.getPackageName()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context.getApplicationContext(), configuration,
            new WorkManagerTaskExecutor(now), true));
    }
}
