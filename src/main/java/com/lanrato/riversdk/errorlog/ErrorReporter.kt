package com.lanrato.riversdk.errorlog

import com.lanrato.riversdk.logging.ErrorLogger

/** Hands an error to a logger. */
object ErrorReporter {

    @JvmStatic
    fun report(logger: ErrorLogger, e: Throwable) {
        logger.log("Error reported", e)
    }
}
