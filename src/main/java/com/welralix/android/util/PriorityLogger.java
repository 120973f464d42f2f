/*
 * Logs how a completion finished: any failure is printed with its stack trace at ERROR priority
 * whatever the constant, while success is logged only by constants whose priority is DEBUG or
 * lower, which here means DEBUG alone.
 */
package com.welralix.android.util;

import android.util.Log;

/**
 * Used as a completion callback: error holds the failure, and null means success.
 */
public enum PriorityLogger implements java9.util.function.BiConsumer {
    DEBUG(Log.DEBUG), ERROR(Log.ERROR);

    private static final String TAG = "WireGuard/" + PriorityLogger.class.getSimpleName();

    private final int priority;

    PriorityLogger(int priority) {
        this.priority = priority;
    }

    @Override
    public void accept(Object result, Object error) {
        Throwable throwable = (Throwable) error;
        if (throwable != null) {
            Log.println(Log.ERROR, TAG, Log.getStackTraceString(throwable));
        } else if (priority <= Log.DEBUG) {
            Log.println(priority, TAG, "Future completed successfully");
        }
    }
}
