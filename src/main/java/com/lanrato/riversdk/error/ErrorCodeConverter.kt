package com.lanrato.riversdk.error

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.locale.ErrorMessageParser
import com.lanrato.riversdk.sdkcallback.CallbackHolder.CallbackParams

/**
 * Splits a store error message "[store][code]message" into the params "otherCode", "errorCode"
 * and "errorMsg"; a plain message keeps the status code as errorCode. Passes the result on to
 * [callback] when one is given.
 */
class ErrorCodeConverter(context: Context?, private val callback: SDKCallback?) {

    fun convert(callbackParams: CallbackParams) {
        val params = HashMap(callbackParams.params ?: emptyMap())
        val msg = params["msg"]
        val parts = ErrorMessageParser.parse(msg)
        params["otherCode"] = parts?.get(0) ?: ""
        params["errorCode"] = parts?.get(1) ?: callbackParams.statusCode.toString()
        params["errorMsg"] = parts?.get(2) ?: (msg ?: "")
        callbackParams.params = params
        LogHelper.d(TAG, "convert platform=${callbackParams.platform} code=${callbackParams.statusCode} params=$params")
        callback?.onResult(callbackParams.statusCode, params)
    }

    companion object {
        private const val TAG = "ErrorCodeConverter"
    }
}
