/*
 * Normalizes a Huawei purchase callback: the first part of the pair derived from the msg parameter
 * gives an error code, and the callback's current status code serves as the stage code. onProcess
 * parses that code, then uniteStatusCode calls wrapMsg and finish, which writes a status of -1 or
 * 0 and the params map back into the same callback object.
 */
package com.lanrato.riversdk.core.purchase.callback.processer.statuscode

import com.lanrato.riversdk.`r1$7`.a_2.a_3 as CallbackParams

internal class HuaweiStoreUnitedHandler : c() {

    companion object {
        private const val TAG = "HuaweiStoreUnitedHandler"

        /**
         * 和IAP握手的过程中出现的用户主动取消的错误CODE
         */
        private const val HW_CANCEL_RESPONSE_CODE = 60000
    }

    private fun finish(cbStatusCode: Int, cbParams: Map<String, String>, callbackParams: CallbackParams) {
        callbackParams.statusCode = cbStatusCode
        callbackParams.params = cbParams
    }

    private fun uniteStatusCode(
        sdkStageCode: Int,
        errorCode: Int,
        msg: String?,
        params: MutableMap<String, String>,
        callbackParams: CallbackParams
    ) {
        wrapMsg(sdkStageCode, msg, params)

        // For example, status 20001 with a parsed code of 60000 gives -1, while status 10000 with
        // that code, or any unparseable code (which becomes 100), gives 0.
        if (sdkStageCode >= 20000 && errorCode == HW_CANCEL_RESPONSE_CODE) {
            finish(-1, params, callbackParams)
        } else {
            finish(0, params, callbackParams)
        }
    }

    override fun onProcess(callbackParams: CallbackParams): Boolean {
        val statusCode = callbackParams.statusCode
        val params = callbackParams.params
        val msg = params["msg"]
        val sdkStageCodeAndMsgPairNullable = com.lanrato.riversdk.y1.b.a(msg) ?: return false
        var errorCode: Int
        try {
            errorCode = Integer.parseInt(sdkStageCodeAndMsgPairNullable.first)
        } catch (e: Exception) {
            e.printStackTrace()
            // 解析失败时使用的默认错误码
            errorCode = 100
        }
        uniteStatusCode(statusCode, errorCode, msg, params, callbackParams)
        return true
    }
}
