package com.lanrato.riversdk.hostdr

import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit

/** Runs each task at once on the calling thread, so host work finishes before the test goes on. */
class DirectExecutorService : AbstractExecutorService() {
    override fun execute(command: Runnable) = command.run()
    override fun shutdown() {}
    override fun shutdownNow(): List<Runnable> = emptyList()
    override fun isShutdown(): Boolean = false
    override fun isTerminated(): Boolean = false
    override fun awaitTermination(timeout: Long, unit: TimeUnit): Boolean = true
}
