/*
 * Runs background work on a lazily created two-thread pool, serial work on a separate
 * single-thread executor, and main-thread work through a Handler. setExecutor swaps in another
 * pool. shutdown stops the shared pool and clears the field, so the next dispatch builds a fresh
 * pool. Pools from createExecutor and the resupply executor are left alone by shutdown.
 */
package com.lanrato.riversdk.executor;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.logging.SdkLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskExecutor {
    public static final String TAG = "ThreadPoolExecutor";
    public static final int POOL_SIZE = 2;
    private static volatile TaskExecutor instance;

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the executor used for dispatching tasks.
     *
     * @param executorService
     */
    public void setExecutor(ExecutorService executorService) {
        this.executor = executorService;
    }

    private ExecutorService executor = null;

    public void submit(Runnable runnable) {
        dispatch(runnable, false);
    }

    /**
     * Synchronized so two first callers cannot each create a pool. If creation throws, null is
     * returned and dispatch falls back to starting a new thread per task.
     */
    private synchronized ExecutorService getOrCreateExecutor() {
        if (executor == null) {
            try {
                // 如果没有设置过 executor，则创建一个固定大小的线程池
                executor = Executors.newFixedThreadPool(POOL_SIZE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return executor;
    }

    public void execute(Runnable runnable) {
        dispatch(runnable, true);
    }

    private void dispatch(Runnable runnable, boolean isExecute) {
        if (runnable == null) {
            SdkLogger.log(TAG, "the runnable is null!");
            return;
        }

        ExecutorService tmpExecutor = getOrCreateExecutor();
        if (tmpExecutor == null) {
            new Thread(runnable).start();
            return;
        }

        // Happens when a pool from getExecutorService or setExecutor was shut down elsewhere. The
        // task is then dropped after a log line.
        if (tmpExecutor.isTerminated() || tmpExecutor.isShutdown()) {
            SdkLogger.log(TAG, "the executor is shutDown!");
            return;
        }

        // submit keeps a task's exception inside a Future that is discarded here, so it is never
        // seen. execute lets it reach the worker thread's uncaught-exception handler.
        if (isExecute) {
            tmpExecutor.execute(runnable);
        } else {
            tmpExecutor.submit(runnable);
        }

    }

    /**
     * shutdownNow interrupts running tasks and discards queued ones.
     */
    public void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
        }
        executor = null;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // One thread, so resupply tasks run one after another.
    private ExecutorService resupplyExecutor;

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public ExecutorService getExecutorService() {
        return getOrCreateExecutor();
    }

    // A new pool owned by the caller.
    public ExecutorService createExecutor() {
        return Executors.newFixedThreadPool(POOL_SIZE);
    }

    // Runs the callable on the given executor, or on the shared pool when it is null.
    public <T> Future<T> submit(Callable<T> callable, ExecutorService executorService) {
        // Unlike dispatch, there is no null or shutdown check here. A pool that failed to be
        // created or has been shut down makes this call throw.
        return (executorService != null ? executorService : getOrCreateExecutor()).submit(callable);
    }

    public void runOnWorkerThread(Runnable runnable) {
        execute(runnable);
    }

    public synchronized void runOnResupplyThread(Runnable runnable) {
        if (resupplyExecutor == null) {
            resupplyExecutor = Executors.newSingleThreadExecutor();
        }
        resupplyExecutor.execute(runnable);
    }

    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void runOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
