package com.lanrato.riversdk.appdata

import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Listeners for the install (conversion) data that AppInfoProvider fetches; each one is told
 * of every result delivered after it was added.
 */
class CallbackRegistry private constructor() {

    private val callbacks = CopyOnWriteArrayList<ResultCallback2<MutableMap<String, String>>>()

    @Suppress("UNCHECKED_CAST")
    fun addCallback(callback: ResultCallback2<out Map<String, String?>?>) {
        callbacks.addIfAbsent(callback as ResultCallback2<MutableMap<String, String>>)
    }

    /** Hands the conversion data to every listener. */
    fun notifySuccess(statusCode: Int, data: Map<String, String>) {
        LogHelper.d(TAG, "notifySuccess statusCode=$statusCode listeners=${callbacks.size}")
        for (callback in callbacks) {
            callback.onSuccess(statusCode, HashMap(data))
        }
    }

    fun notifyError(statusCode: Int, errorMsg: String) {
        LogHelper.d(TAG, "notifyError statusCode=$statusCode errorMsg=$errorMsg")
        for (callback in callbacks) {
            callback.onError(statusCode, errorMsg)
        }
    }

    companion object {
        private const val TAG = "CallbackRegistry"
        private val INSTANCE = CallbackRegistry()

        @JvmStatic
        fun getInstance(): CallbackRegistry = INSTANCE
    }
}
