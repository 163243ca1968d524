package com.lanrato.riversdk.login2

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.coroutine.NetRequestApi
import org.json.JSONException
import org.json.JSONObject

class GlobalLoginManager {
    /**
     * Posts the request and hands the JSON reply to callbackSuccessAction; on a network error it
     * records a register or login failure, depending on isRegister, then reports through
     * handleCallbackNetError.
     */
    private suspend fun loginRequestCoroutine(
        activity: Activity, url: String?, requestBundle: Bundle?, userType: UserType?,
        userId: String?, callback: ResultCallback2<Map<String, String>>,
        callbackSuccessAction: Function1<JSONObject, Unit>, isRegister: Boolean
    ) {
        try {
            val requestEntity = RequestEntity.obtain(requestBundle)
            val serverResult =
                NetRequestApi.postRequestServer(activity, url, requestEntity)
            // Only CoroutineNetException is caught, so a reply that is not a JSONObject makes this
            // cast throw out to the caller.
            callbackSuccessAction(serverResult as JSONObject)
        } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
            // The cast requires a non-null message; a null one throws here.
            val netMsg = e.message as String

            LogHelper.e(
                "GlobalBaseLoginManager", "login requestNetError[" + url
                        + "] error=" + netMsg
            )

            if (isRegister) {
                RiverDataMonitor.getInstance()
                    .trackRegisterFailed(10001, netMsg)
            } else {
                RiverDataMonitor.getInstance()
                    .trackLoginFailed(userType, "request_login_api", 10001, netMsg)
            }
            // requestEntity is scoped to the try block, so the entity is rebuilt from the same
            // bundle.
            handleCallbackNetError(
                activity,
                userType,
                userId,
                RequestEntity.obtain(requestBundle),
                10001,
                netMsg,
                callback
            )
        }
    }

    private suspend fun sendEmailVerifyCodeCoroutine(
        activity: Activity,
        url: String?,
        requestBundle: Bundle?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        try {
            val requestEntity = RequestEntity.obtain(requestBundle)
            val serverResult = NetRequestApi.postRequestServer(activity, url, requestEntity)
            // A null reply invokes no callback at all.
            serverResult?.run {
                val result: Int = serverResult.optInt("result")
                val msg: String = serverResult.optString("msg")
                // A missing "result" reads as 0 and takes the failure path.
                if (result == 1) {
                    callback.onSuccess(result, emptyMap())
                } else {
                    callback.onFailure(result, msg)
                }
            }

        } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
            val netMsg = e.message as String
            LogHelper.e(
                "GlobalBaseLoginManager",
                "sendEmailVerifyCode requestNetError[" + url + "] error=" + netMsg
            )
            callback.onError(10001, netMsg)
        }
    }

    /**
     * Wraps a callback so failures carry the popup fields; onFailure reports the constructor's
     * code and message, not the ones passed in.
     */
    class PopupFailureCallback constructor(
        private val originCallback: ResultCallback2<Map<String, String>>,
        private val popupData: JSONObject?,
        private val code: Int,
        private val message: String
    ) : ResultCallback2<Map<String, String>> {
        override fun onSuccess(statusCode: Int, map: Map<String, String>) {
            originCallback.onSuccess(statusCode, map)
        }

        override fun onError(statusCode: Int, errorMsg: String) {
            originCallback.onError(statusCode, errorMsg)
        }

        override fun onFailure(statusCode: Int, errorMsg: String) {
            if (popupData != null) {
                // 有弹窗数据就带上弹窗信息
                try {
                    val popupInfo = JSONObject()
                    // Missing keys are still written, so the receiver always gets all three popup
                    // fields.
                    popupInfo.put("NEED_POPUP", popupData.optString("NEED_POPUP"))
                    popupInfo.put("POPUP_BTN_URL", popupData.optString("POPUP_BTN_URL"))
                    popupInfo.put("POPUP_BTN_TEXT", popupData.optString("POPUP_BTN_TEXT"))
                    popupInfo.put("msg", message)
                    originCallback.onFailure(code, popupInfo.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                    originCallback.onFailure(code, message)
                }
            } else {
                originCallback.onFailure(code, message)
            }
        }
    }

    /**
     * Ignores every outcome.
     */
    class NoOpCallback : ResultCallback2<Map<String, String>> {
        override fun onSuccess(statusCode: Int, params: Map<String, String>) {
            // do nothing
        }

        override fun onError(statusCode: Int, msg: String) {
            // do nothing
        }

        override fun onFailure(statusCode: Int, errorMsg: String) {
            // do nothing
        }
    }

    /**
     * Same request and callback mapping as sendEmailVerifyCodeCoroutine.
     */
    private suspend fun sendEmailVerifyCodeCoroutineDup(
            activity: Activity,
            url: String?,
            requestBundle: Bundle?,
            callback: ResultCallback2<Map<String, String>>
    ) {
        try {
            val requestEntity = RequestEntity.obtain(requestBundle)
            val serverResult = NetRequestApi.postRequestServer(activity, url, requestEntity)
            serverResult?.run {
                val result: Int = serverResult.optInt("result")
                val msg: String = serverResult.optString("msg")
                if (result == 1) {
                    callback.onSuccess(result, emptyMap())
                } else {
                    callback.onFailure(result, msg)
                }
            }

        } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
            val netMsg = e.message as String
            LogHelper.e(
                    "GlobalBaseLoginManager",
                    "sendEmailVerifyCode requestNetError[" + url + "] error=" + netMsg
            )
            callback.onError(10001, netMsg)
        }
    }
}
