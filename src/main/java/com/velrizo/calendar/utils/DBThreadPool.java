/*
 * An enum singleton that owns a fixed pool of five threads used by the DB task helpers; each
 * method hands its work straight to that executor.
 */
package com.velrizo.calendar.utils;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public enum  DBThreadPool {

    INSTANCE;

    /**
     * Created once, in the constructor, when the enum constant is initialized.
     */
    private transient ExecutorService executor;

    /**
     * At most five tasks run at once, and further tasks wait in the executor's queue.
     */
    private static final int THREAD_COUNT = 5;

    public static DBThreadPool getInstance() {
        return INSTANCE;
    }

    DBThreadPool() {
        this.executor = Executors.newFixedThreadPool(THREAD_COUNT);
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public Future<?> submit(Runnable runnable) {
        return executor.submit(runnable);
    }

    public <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }

    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> collection) throws InterruptedException {
        // Blocks the calling thread until every task completes, and can throw
        // InterruptedException.
        return executor.invokeAll(collection);
    }
}
