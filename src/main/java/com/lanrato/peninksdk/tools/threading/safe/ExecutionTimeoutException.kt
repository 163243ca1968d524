package com.lanrato.peninksdk.tools.threading.safe

/**
 * Thrown when a block run with a timeout does not finish in time. Carries the stack of the
 * worker thread at that moment, when known, so it shows where the block was stuck.
 */
class ExecutionTimeoutException(
    cause: Throwable,
    executionStackTrace: List<StackTraceElement>?
) : RuntimeException("Execution timed out", cause) {

    init {
        if (executionStackTrace != null) {
            stackTrace = executionStackTrace.toTypedArray()
        }
    }
}
