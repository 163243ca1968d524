package com.lanrato.riversdk.callback

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.SDKCallback

/** Hands a code and message to a game callback. */
object CallbackHelper {
    private const val TAG = "CallbackHelper"

    /** Calls [callback] with [code] and a map holding [msg] under "msg"; a null callback is skipped. */
    @JvmStatic
    fun notifyResult(code: Int, msg: String?, callback: SDKCallback?) {
        LogHelper.d(TAG, "notifyResult code=$code msg=$msg callback=$callback")
        val params = HashMap<String, String>(2)
        params["msg"] = msg ?: ""
        callback?.onResult(code, params)
    }
}
