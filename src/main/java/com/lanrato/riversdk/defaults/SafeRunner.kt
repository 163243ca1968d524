@file:JvmName("SafeRunner")

package com.lanrato.riversdk.defaults

/** Runs [code] and returns its result, or [defaultValue] if it throws anything. */
fun <T> runSafely(code: () -> T, defaultValue: T): T {
    return try {
        code()
    } catch (t: Throwable) {
        defaultValue
    }
}
