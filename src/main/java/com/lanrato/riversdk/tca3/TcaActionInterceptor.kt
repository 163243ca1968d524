/*
 * Asks a server, at the URL given to the constructor, whether an event may proceed for a list of
 * matched triggers, and reports outcomes through InterruptListener.onInterrupt. interceptAction
 * turns away a null or empty list at once. requestServerCheck builds a signed Bundle from user
 * data, game config and optional role data and sends it through RequestManager2.
 * handleInterruptResult splits a successful reply into triggers let through and triggers hit, each
 * hit paired with its isContinue flag.
 */
package com.lanrato.riversdk.tca3

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.callback4.InterruptListener
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.constants3.RoleData
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.request.RequestManager2
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.utils.TimeUtils
import com.lanrato.riversdk.sign.SignUtils
import org.json.JSONObject

/**
 * interceptedUrl is the endpoint every check request is sent to.
 */
class TcaActionInterceptor(private val interceptedUrl: String) : ActionInterceptor {
    private val logTag= "ActionInterceptorV2"

    /**************** 拦截判断*****************/
    override fun interceptAction(
        context: Context?,
        eventName: String,
        eventValue: String,
        triggerList: List<Trigger>?,
        stageExtData: Any?,
        callback: InterruptListener?
    ) {
        // With no triggers there is nothing to check: the listener gets null for both collections
        // with a fixed message, and no request is made.
        if (triggerList == null || triggerList.isEmpty()){
            callback?.onInterrupt(null, null, "triggers is null!!")
            return
        }
        //2、构造数据，服务端判断返回状态
        requestServerCheck(context, eventName, eventValue, triggerList, stageExtData, callback)
    }

    private fun requestServerCheck(
        context: Context?,
        eventName: String,
        eventValue: String,
        triggerList: List<Trigger>,
        stageExtData: Any?,//扩展参数，例如角色等级等
        callback: InterruptListener?
    ) {
        val loginAccount = UserInformation.getInstance().loginAccount
        val uid = UserInformation.getInstance().userId
        val timeStamp = TimeUtils.getTimeStamp()
        val gamecode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val productId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val params = Bundle()
        params.putString("gameId", productId)
        params.putString("gameCode", gamecode)
        params.putString("timeStamp", timeStamp)
        params.putString("loginAccount", loginAccount)
        params.putString("uid", uid)
        params.putString("eventName", eventName)
        params.putString("eventValue", eventValue)
        // Action ids are joined with commas, so ids 12 and 40 give "12,40".
        params.putString(
            "tcaActionIdList",
            triggerList.joinToString(",") { it.tcaActionId.toString() }
        )
        (stageExtData as? RoleData)?.let { extData ->
            params.putString("roleId", extData.roleId)
            params.putString("roleLevel", extData.roleLevel)
            params.putString("serverId", extData.serverId)
            params.putString("roleName", extData.roleName)
            params.putString("castleLevel", extData.castleLevel)
            params.putString("vipLevel", extData.vipLevel)
            params.putString("diamonds", extData.diamonds)
        }
        // The sign input joins eventName, eventValue, the string form of triggerList, the
        // timestamp and the configured SECRETKEY value in that order, so any change to this order
        // or to its contents changes the resulting signature.
        params.putString("sign", SignUtils.sign(eventName + eventValue + triggerList + timeStamp + secretKey))
        val requestEntity = RequestEntity.obtain(params)
        RequestManager2.getInstance().request(
            context,
            interceptedUrl,
            requestEntity,
            object : ResultCallback<JSONObject?> {
                override fun callbackSuccess(result: JSONObject?) {
                    LogHelper.w(
                        logTag,
                        "requestServerCheckTcaV2 callbackSuccess result:" + StringUtils.toLogString(
                            result
                        )
                    )
                    // A null result leads to no listener call at all.
                    if (null != result) {
                        // optInt gives 0 when result is missing or not numeric, so only an
                        // explicit 1 reaches the per-trigger split; any other code hands back the
                        // whole triggerList with a null map.
                        val code = result.optInt("result")
                        val msg = result.optString("msg")
                        if (code == 1) { //onContinue
                            LogHelper.i(logTag, "requestServerCheckTcaV2 onContinue!")
                            val data = result.optJSONObject("data")
                            handleInterruptResult(data, triggerList, callback, msg)
                        } else { //onInterrupt
                            LogHelper.i(logTag, "requestServerCheckTcaV2 onInterrupt msg = $msg")
                            callback?.onInterrupt(triggerList, null, msg)
                        }
                    }
                }

                // Request errors are reported like a server refusal: the full triggerList, a null
                // map, and the error text as the message.
                override fun callbackError(error: String) {
                    LogHelper.e(logTag, "requestServerCheckTcaV2 error :$error")
                    callback?.onInterrupt(triggerList, null, error)
                }
            })
    }

    private fun handleInterruptResult(
        data: JSONObject?,
        triggerList: List<Trigger>,
        callback: InterruptListener?,
        msg: String
    ) {
        // Code 1 without a data object is treated like a refusal.
        if (data == null) {
            LogHelper.e(logTag, "handleInterruptResult data is null!")
            callback?.onInterrupt(triggerList, null, msg)
            return
        }
        val continueTriggers = ArrayList<Trigger>()
        // LinkedHashMap keeps hit triggers in triggerList order, each mapped to its isContinue
        // text, which is "false" when absent.
        val interruptTriggers = LinkedHashMap<Trigger, String>()
        for (trigger in triggerList) {
            // Entries in data are keyed by the trigger's tcaActionId as a string; a trigger with
            // no entry counts as not hit and is let through.
            val info = data.optJSONObject(trigger.tcaActionId.toString())
            if (info == null) {
                // 如果配置为 null,为未命中,放行
                continueTriggers.add(trigger)
                continue
            }
            // isTrigger is read as text with default "false", so only a value whose text is
            // exactly "true" marks a hit.
            val isTrigger = info.optString("isTrigger", "false")
            if (isTrigger == "true") { // 命中
                val isContinue = info.optString("isContinue", "false")
                interruptTriggers[trigger] = isContinue
            } else {
                //对象有值意味着该拦截命中,但 isTrigger 必须为true的情况才能放心 continue, 否则和拦截功能相违背
                continueTriggers.add(trigger)
            }
        }
        // Here both collections are non-null, though either may be empty: triggers 5 and 9, with
        // only 9 hit and isContinue "true", give continueTriggers [5] and {9: "true"}.
        callback?.onInterrupt(continueTriggers, interruptTriggers, msg)
    }

}
