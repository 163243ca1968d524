package com.lanrato.riversdk.executor2

import androidx.annotation.VisibleForTesting
import com.lanrato.riversdk.executor.TaskExecutor
import java.util.concurrent.ExecutorService

/**
 * 持有 [ExecutorService]，默认取自 `TaskExecutor.getInstance().createExecutor()`。
 *
 * [executor] 为 `var`，测试可注入替身而无需改动调用方。
 */
object ExecutorHolder {
    /**
     * Set when this object is first accessed, so TaskExecutor.getInstance() must be usable by then.
     */
    var executor: ExecutorService = defaultExecutor()
        @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE) set

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun defaultExecutor(): ExecutorService =
        TaskExecutor.getInstance().createExecutor()
}
