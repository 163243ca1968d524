/*
 * Keeps a per-thread flag telling whether the current thread is running a timed SafeRunner block,
 * along with the two timeout lengths used there: one and three seconds.
 */
package com.lanrato.riversdk.timeout

import androidx.annotation.VisibleForTesting
import com.lanrato.riversdk.logging.ErrorLogger
import com.lanrato.riversdk.errorlog.ErrorReporter

/**
 * 标记当前线程是否正在超时执行中
 *
 */
object ThreadTimeoutFlag {
    const val DEFAULT_TIMEOUT_MS = 1_000L
    const val LONG_TIMEOUT_MS = 3_000L

    private val threadFlag = ThreadLocal<Boolean>()

    @VisibleForTesting
    fun mark() {
        threadFlag.set(true)
    }

    @VisibleForTesting
    fun clear() {
        threadFlag.remove()
    }

    @VisibleForTesting
    fun isSet(): Boolean {
        // A thread that was never marked reads as false.
        return threadFlag.get() ?: false
    }

    @VisibleForTesting
    fun reportIllegalUsage() {
        ErrorReporter.report(ErrorLogger, IllegalStateException())
    }
}
