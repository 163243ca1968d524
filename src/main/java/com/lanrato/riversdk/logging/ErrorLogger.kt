package com.lanrato.riversdk.logging

import com.lanrato.riversdk.common.log.LogHelper

/** Logs errors of the environment checks. */
object ErrorLogger {

    private const val TAG = "EnvCheck"

    @JvmStatic
    fun log(msg: String, e: Throwable) {
        LogHelper.e(TAG, "$msg: $e")
    }
}
