/*
 * Builds request payloads for the floating view's server calls and sends the request that clears a
 * red-point marker. Both builders read the device from SDKInformation and the login account from
 * UserInformation, put them with call-specific fields into a JSONObject, and store its text under
 * the "params" key of a Bundle. getFunctionListParams only returns that Bundle for a caller to
 * send. setUnreadState adds the game id and action, posts the Bundle itself on a background
 * coroutine, and reports the outcome only through logs.
 */
package com.lanrato.riversdk.floatview2

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.constants3.RoleData
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.global2.EndpointUrls
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class FloatViewNetRequest {

    companion object {

        const val TAG = "FloatViewNetRequestUtils"

        /**
         * Values for the "action" key of a request Bundle; setUnreadState sends
         * clearRedPointAction.
         */
        const val getSdkParamAction = "get_sdk_param"

        const val clearRedPointAction = "clear_red_point"

        const val fbShareAction = "fb_share"

        const val showWindowAction = "show_window"

        const val openWindowAction = "open_window"

        const val hideWindowAction = "hide_window"

        const val supportAction = "support"

        const val serialExchangeAction = "serial_exchange"

        const val userCenterAction = "user_center"

        const val userPolicyAction = "user_policy"

        const val bindAwardAction = "bind_award"

        const val customAction = "custom"

        /**
         * A null roleData yields an empty role_id in the JSON and empty role fields in the Bundle,
         * so every Bundle key is present. If a put fails, the stack trace is printed and the
         * Bundle still carries the JSON built up to that point.
         */
        fun getFunctionListParams(roleData: RoleData?): Bundle {
            val params = JSONObject()
            try {
                params.put("device", SDKInformation.getInstance().device)
                params.put("user", UserInformation.getInstance().loginAccount)
                params.put("role_id", roleData?.roleId ?: "")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val actionBundle = Bundle(8)
            actionBundle.putString("params", params.toString())
            actionBundle.putString("roleId", roleData?.roleId ?: "")
            actionBundle.putString("roleLevel", roleData?.roleLevel ?: "")
            actionBundle.putString("serverId", roleData?.serverId ?: "")
            actionBundle.putString("roleName", roleData?.roleName ?: "")
            return actionBundle
        }

        fun setUnreadState(context: Context?, configId: String?) {
            // GlobalScope ties the request to no lifecycle, so it keeps running after the caller
            // returns and nothing is handed back except log lines.
            GlobalScope.launch {
                val params = JSONObject()
                try {
                    params.put("device", SDKInformation.getInstance().device)
                    params.put("user", UserInformation.getInstance().loginAccount)
                    // JSONObject.put with a null value removes the key, so a null configId sends
                    // params without config_id.
                    params.put("config_id", configId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                var actionBundle = Bundle(4)
                actionBundle.putString(
                        "game_id",
                        SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
                )
                actionBundle.putString("params", params.toString())
                actionBundle.putString("action", clearRedPointAction)

                try {
                    // A null riverExecuteUrl is passed as an empty string instead of failing here.
                    val jsonObject = CoroutineNetRequestUtils.getRequestServer(
                            EndpointUrls.riverExecuteUrl.orEmpty(),
                            RequestEntity.obtain(actionBundle)
                    )

                    // Success needs a non-null response whose result is 1; a missing result reads
                    // as 0 through optInt. For a null response, msg and code are logged as null.
                    if (jsonObject != null && 1 == jsonObject.optInt("result")) {
                        LogHelper.i(
                                TAG,
                                "setUnreadState[configId = ${configId}] callbackSuccess!"
                        )
                    } else {
                        val msg = jsonObject?.optString("msg")
                        val code = jsonObject?.optInt("code")
                        LogHelper.w(
                                TAG,
                                "setUnreadState[configId = ${configId}] fail! msg= ${msg} code = ${code}"
                        )
                    }
                } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                    // Only CoroutineNetException is caught; any other exception from the request
                    // escapes into the coroutine.
                    LogHelper.e(
                            TAG,
                            "setUnreadState[configId = ${configId}] callbackError! msg = ${e.message}"
                    )
                }
            }
        }

        /**
         * The body is empty, so calls compile but send and log nothing.
         */
        @Deprecated("域名已停止解析，跟iOS统一，停止上报")
        fun reportClick(
                context: Context?,
                ext: String,
                functionName: String?,
                functionType: String?
        ) {
        }
    }

}
