package com.zennetia.android.app.atlaslife.util;

import java.util.concurrent.Executor;

// Executors the local database work runs on.
public class AppExecutors {

    private final Executor diskIO;

    public AppExecutors() {
        diskIO = new DiskIOThreadExecutor();
    }

    public Executor diskIO() {
        return diskIO;
    }
}
