/*
 * Generic callback that reports an item as either finished, or failed with a code and message.
 */
package com.lanrato.riversdk.callback2

interface PopupCallback<T> {
    fun onFinished(data: T)
    fun onFailed(data: T, code: Int, msg: String)
}
