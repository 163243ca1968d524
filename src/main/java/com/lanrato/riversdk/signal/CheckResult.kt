package com.lanrato.riversdk.signal

/** Outcome of one environment check: why it decided, and the result code ("0" or "1"). */
data class CheckResult(
    val reason: String,
    val result: String,
)
