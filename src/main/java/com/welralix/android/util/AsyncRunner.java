package com.welralix.android.util;

import android.os.Handler;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;

import java.util.concurrent.Executor;

/**
 * A class which asynchronously executes and reports the result of a task (supplier or runnable)
 * back through the given handler via a {@link CompletableFuture}.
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
    public CompletionStage<Void> runAsync(final ThrowingRunnable<?> task) {
        final CompletableFuture<Void> future = new CompletableFuture<>();
        executor.execute(() -> {
            try {
                task.run();
                handler.post(() -> setEmptyResult(future));
            } catch (final Throwable throwable) {
                com.crashlytics.android.Crashlytics.logException(throwable);
                handler.post(() -> setFailure(future, throwable));
            }
        });
        return future;
    }

    /**
     * Schedules the asynchronous execution of the supplier,
     * posting the supplier result through the handler.
     */
    public <T> CompletionStage<T> supplyAsync(final ThrowingSupplier<T, ?> supplier) {
        final CompletableFuture<T> future = new CompletableFuture<>();
        executor.execute(() -> {
            try {
                final T result = supplier.get();
                handler.post(() -> setResult(future, result));
            } catch (final Throwable throwable) {
                com.crashlytics.android.Crashlytics.logException(throwable);
                handler.post(() -> setException(future, throwable));
            }
        });
        return future;
    }

    private static void setEmptyResult(final CompletableFuture<Void> future) {
        future.complete(null);
    }

    /**
     * Does the same as setException, with the type fixed to Void.
     */
    private static void setFailure(final CompletableFuture<Void> future, final Throwable throwable) {
        future.completeExceptionally(throwable);
    }

    private static <T> void setException(final CompletableFuture<T> future,
                                                 final Throwable e) {
        future.completeExceptionally(e);
    }

    private static <T> void setResult(final CompletableFuture<T> future, final T result) {
        future.complete(result);
    }
}
