/*
 * Runs blocks and captures their outcome as a Result, either directly or on a shared executor with
 * a time limit. Timed runs mark the worker thread through ThreadTimeoutFlag while the block runs,
 * so a nested timed call made from inside a block can be detected and logged.
 */
package com.lanrato.riversdk.timeout

import com.lanrato.peninksdk.tools.threading.safe.ExecutionTimeoutException
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.executor2.ExecutorHolder
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference

/**
 * 安全运行 / 带超时运行
 *
 */
object SafeRunner {

    /**
     * 安全运行（无超时）
     */
    fun <T> safe(block: () -> T): Result<T> {
        // Catches every Throwable, errors included, and returns it as a failure instead of
        // rethrowing.
        return try {
            Result.success(block())
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * 使用更长的超时时间运行。
     */
    fun <T> withLongTimeout(block: () -> T): Result<T> {
        return safeWithTimeout(timeoutMs = ThreadTimeoutFlag.LONG_TIMEOUT_MS, block = block)
    }

    /**
     * 在特定线程中安全运行，并在达到超时时间时取消执行。
     *
     * @param timeoutMs 超时时间（毫秒）。默认 [ThreadTimeoutFlag.DEFAULT_TIMEOUT_MS]。
     */
    fun <T> safeWithTimeout(
        timeoutMs: Long = ThreadTimeoutFlag.DEFAULT_TIMEOUT_MS,
        block: () -> T
    ): Result<T> {
        val executionThread = AtomicReference<Thread>(null)
        // A set flag means the caller is itself inside a timed block; the call is logged but still
        // proceeds.
        if (ThreadTimeoutFlag.isSet()) {
            LogHelper.w("SafeWithTimeout", "Illegal usage of safeWithTimeout detected!")
        }
        // Submit block into an Executor
        val handler = runCatching {
            ExecutorHolder.executor.submit(Callable { runBlock(executionThread, block) })
        }
        // Simply return if submit fails
        handler.onFailure {
            // A rejected submission returns its exception at once without waiting.
            return Result.failure(it)
        }
        val future = handler.getOrThrow()
        // Wait for the result of block
        return runCatching {
            future.get(timeoutMs, TimeUnit.MILLISECONDS)
        }.recoverCatching {
            // Other failures, such as the ExecutionException wrapping an exception thrown by the
            // block, pass through unchanged.
            if (it !is TimeoutException) throw it

            // The thread is null if the task had not started before the timeout, which leaves the
            // stack trace null.
            val stackTrace = executionThread.get()?.stackTrace?.filterNotNull()
            // After any failure, a timeout included, the future is cancelled with interruption of
            // the worker.
            throw ExecutionTimeoutException(it, stackTrace)
        }.onFailure {
            // Cancel the task if fails
            runCatching { future.cancel(true) }
        }
    }

    private fun <T> runBlock(
        executionThread: AtomicReference<Thread>,
        block: () -> T
    ): T {
        // Marks the thread before recording it and clears the flag in finally, so a pooled thread
        // does not carry the flag into its next task.
        ThreadTimeoutFlag.mark()
        executionThread.set(Thread.currentThread())
        return try {
            block()
        } finally {
            ThreadTimeoutFlag.clear()
        }
    }
}
