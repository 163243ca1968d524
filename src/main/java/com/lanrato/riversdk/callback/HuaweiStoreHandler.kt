/*
 * Turns a callback's "msg" parameter into a final result. handleCallback parses the message for an
 * error code and hands it to dispatchResult. dispatchResult runs the base class's message
 * processing, then overwrites the callback's status code and params. When the parser yields
 * nothing, handleCallback returns false and leaves the callback untouched.
 */
package com.lanrato.riversdk.callback

import com.lanrato.riversdk.locale.ErrorMessageParser
import com.lanrato.riversdk.sdkcallback.CallbackHolder.CallbackParams

class HuaweiStoreHandler : HandlerBase() {
    companion object {
        private const val TAG = "HuaweiStoreUnitedHandler"
        private const val TIMEOUT_CODE = 60000
    }

    override fun handleCallback(callbackParams: CallbackParams): Boolean {
        val sdkStageCode = callbackParams.statusCode
        val params = callbackParams.params
        val msg = params.get("msg")
        val pair = ErrorMessageParser.parse(msg)
        if (pair != null) {
            // A first element that is not a String, or is not numeric, falls back to code 100, so
            // the callback is still dispatched rather than rejected.
            val errorCode = try {
                (pair.first as String).toInt()
            } catch (e: Exception) {
                e.printStackTrace()
                100
            }
            dispatchResult(sdkStageCode, errorCode, msg, params, callbackParams)
            return true
        }
        return false
    }

    private fun dispatchResult(
        sdkStageCode: Int,
        errorCode: Int,
        msg: String?,
        params: MutableMap<String, String>,
        callbackParams: CallbackParams
    ) {
        // Runs before the status is decided, on the same params map that updateCallback then
        // stores.
        processMessage(sdkStageCode, msg, params)
        // Only stage codes of 20000 and above treat error 60000 as a timeout. For example, stage
        // 20001 with code 60000 gives status -1, while stage 10000 with code 60000 gives 0.
        if (sdkStageCode >= 20000 && errorCode == TIMEOUT_CODE) {
            updateCallback(-1, params, callbackParams)
            return
        }
        updateCallback(0, params, callbackParams)
    }

    private fun updateCallback(cbStatusCode: Int, cbParams: Map<String, String>, callbackParams: CallbackParams) {
        callbackParams.setStatusCode(cbStatusCode)
        callbackParams.setParams(cbParams)
    }
}
