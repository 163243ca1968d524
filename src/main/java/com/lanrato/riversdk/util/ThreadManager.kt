package com.lanrato.riversdk.util

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Background thread pool of the offline data store.
 */
class ThreadManager private constructor() {

    private val executor: ExecutorService = Executors.newCachedThreadPool()

    fun runInBackground(runnable: Runnable) {
        executor.execute(runnable)
    }

    /** Runs the callable; [onDone] runs after it on the same thread when not null. */
    fun <T> submit(callable: Callable<T>, onDone: Runnable?): Future<T> {
        return executor.submit(Callable {
            try {
                callable.call()
            } finally {
                onDone?.run()
            }
        })
    }

    companion object {
        private val INSTANCE = ThreadManager()

        @JvmStatic
        fun getInstance(): ThreadManager = INSTANCE
    }
}
