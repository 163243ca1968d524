package com.lanrato.riversdk.executor2

/**
 * 将 [block] 提交到 [ExecutorHolder.executor] 执行，并将投递结果封装为 [Result]。
 *
 * 策略：吃掉提交瞬间的任何异常（含 `RejectedExecutionException`），通过 `Result` 传给调用方；
 * 调用方是否关心由业务决定，本函数不打日志。
 */
fun submit(block: () -> Unit): Result<Unit> = try {
    // Only submission errors are caught; exceptions thrown later by block stay in the unused
    // Future.
    ExecutorHolder.executor.submit { block() }
    Result.success(Unit)
} catch (t: Throwable) {
    Result.failure(t)
}
