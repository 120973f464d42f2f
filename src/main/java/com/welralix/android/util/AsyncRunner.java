package com.welralix.android.util;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * A class which asynchronously executes and reports the result of a task (supplier or runnable)
 * back through the given handler via a {@link c.a.a.a_2}.
 */
public final class AsyncRunner {
    @FunctionalInterface
    public interface ThrowingRunnable<E extends Throwable> {
        void run();
    }

    @FunctionalInterface
    public interface ThrowingSupplier<T, E extends Throwable> {
        T get();
    }

    private final Executor executor;
    private final Handler handler;

    public AsyncRunner(final Executor exec, final Handler h) {
        executor = exec;
        handler = h;
    }

    /**
     * Schedules the asynchronous execution of the given task,
     * posting the completed result through the handler.
     */
    public c.a.a.c_2<Void> runAsync(final ThrowingRunnable<?> task) {
        final c.a.a.a_2<Void> future = new c.a.a.a_2<>();
        executor.execute(() -> {
            try {
                task.run();
                handler.post(() -> setEmptyResult(future));
            } catch (final Throwable throwable) {
                com.crashlytics.android.a_2.a(throwable);
                handler.post(() -> setFailure(future, throwable));
            }
        });
        return future;
    }

    /**
     * Schedules the asynchronous execution of the supplier,
     * posting the supplier result through the handler.
     */
    public <T> c.a.a.c_2<T> supplyAsync(final ThrowingSupplier<T, ?> supplier) {
        final c.a.a.a_2<T> future = new c.a.a.a_2<>();
        executor.execute(() -> {
            try {
                final T result = supplier.get();
                handler.post(() -> setResult(future, result));
            } catch (final Throwable throwable) {
                com.crashlytics.android.a_2.a(throwable);
                handler.post(() -> setException(future, throwable));
            }
        });
        return future;
    }

    private static void setEmptyResult(final c.a.a.a_2<Void> future) {
        future.d(null);
    }

    /**
     * Does the same as setException, with the type fixed to Void.
     */
    private static void setFailure(final c.a.a.a_2<Void> future, final Throwable throwable) {
        future.b(throwable);
    }

    private static <T> void setException(final c.a.a.a_2<T> future,
                                                 final Throwable e) {
        future.b(e);
    }

    private static <T> void setResult(final c.a.a.a_2<T> future, final T o) {
        future.d(o);
    }
}
