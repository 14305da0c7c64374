package com.norrovio.lib.periodic;

import android.content.Context;

import com.norrovio.lib.AmAppConfig;

/**
 * A task that PeriodicTasksExecutor runs off the main thread.
 */
public abstract class AbstractPeriodicTask {

    protected final Context context;
    protected final AmAppConfig config;

    public AbstractPeriodicTask(Context context, AmAppConfig config) {
        this.context = context;
        this.config = config;
    }

    public abstract void processTask();
}
