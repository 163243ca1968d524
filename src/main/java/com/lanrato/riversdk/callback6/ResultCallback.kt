/*
 * Reports an operation's outcome: a success value, an error code and message, or cancellation.
 */
package com.lanrato.riversdk.callback6

/**
 * 回调
 */
interface ResultCallback<T> {
    fun onSuccess(t: T)
    fun onFailed(errorCode: Int, errorMsg: String)
    fun onCancel(errorMsg: String)
}
