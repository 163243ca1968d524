package com.lanrato.riversdk.listener

/**
 * Result of one purchase step: a status code (1 = success), a message and the step's data.
 */
fun interface ResultListener<T> {
    fun onResult(code: Int, msg: String?, result: T?)
}
