/*
 * Shows Google Play in-app purchase messages when a configured trigger event fires. Event names
 * come from the SHOW_IN_APP_OFFER_EVENTS resource in init and from the remote config JSON in
 * initFromRemoteConfig, and both are merged into one list without duplicates. The remote config
 * also sets the mode flag that switches the feature on. Both execute and showForEvent need a valid
 * activity and a non-empty list, and showForEvent also needs the feature to be switched on before
 * it asks the registered purchase handler to show the message. All of this state lives in the
 * singleton and is shared by every caller.
 */
package com.lanrato.riversdk.purchasemsg

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.action.BaseAction
import com.lanrato.riversdk.callback4.FinishListener
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.purchase.PurchaseModeRegistry
import com.lanrato.riversdk.utils.StringUtils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONObject

/**
 * 准入控制 Action ：在配置的事件触发时展示GP内购的APP内消息
 *
 * 触发事件通过资源 SHOW_IN_APP_OFFER_EVENTS 或云控 showInAppMessages 的 events 字段配置，可逗号分隔配置多个
 */
object PurchaseMsgAction: BaseAction("showPurchaseMsg") {

    private const val TAG = "ShowPurchaseMsgsAction"

    /**
     * 云控的Key
     */
    private const val remoteConfigKey = "showInAppMessages"

    /**
     * 云控下发的展示开关，为 1 时开启
     */
    private var purchaseMsgMode: Int = 0

    /**
     * 支持触发展示InApp消息的事件列表
     */
    private val supportedEvents = mutableListOf<String>()

    /**
     * Mode starts at 0, so this is true only on Google Play after initFromRemoteConfig has set
     * code 1.
     */
    override fun isActivated(): Boolean {
        val platform = SDKInformation.getInstance().getPlatform()
        if (PlatformInfo.Platform.GOOGLEPLAY == platform) {
            if (purchaseMsgMode == 1) {
                return true
            }
        }

        return false
    }

    override fun execute(activity: Context?, trigger: Trigger, callback: FinishListener?) {
        // An empty event list is reported the same way as an invalid activity: code 0 and "invalid
        // activity".
        if (!isValidActivity(activity) || supportedEvents.isEmpty()) {
            callback?.onFinished(0, "invalid activity", this, trigger)
            return
        }

        val eventType = trigger.eventType
        val eventName = trigger.eventName

        showForEvent(activity, eventType, eventName)

        // Success is reported even when showForEvent showed nothing because the feature was off or
        // the event did not match.
        callback?.onFinished(1, "success", this, trigger)
    }

    override fun getName(): String {
        return TAG
    }

    override fun getPriority(): Int {
        return 2
    }

    override fun parseParams(resultCode: Int, resultData: JSONObject?, `object`: Any?) {}


    override fun init(context: Context?) {
        // 加载事件列表
        loadEvents(ResourceUtils.getString(context, "SHOW_IN_APP_OFFER_EVENTS"))
    }

    /**
     * @param events 以逗号分隔的事件列表
     */
    private fun loadEvents(events: String?) {
        if (StringUtils.isNotEmpty(events)) {
            // For example, "a, b,a" splits to ["a","b","a"] and adds only a and b; an empty part,
            // as in "a,,b", is kept as an empty name.
            val result = events!!.split(",").map { it.trim() }
            if (result.isNotEmpty()) {
                result.forEach { if (!supportedEvents.contains(it)) supportedEvents.add(it) }
            }
            LogHelper.i(TAG, "SUPPORT_SHOW_PURCHASE_MSGS_EVENTS size:${supportedEvents.size} events:${supportedEvents.joinToString()}")
        }
    }

    /**
     * 初始化处理云控
     */
    fun initFromRemoteConfig(remoteConfig: FirebaseRemoteConfig?) {
        // A null config or a missing key gives "", and the method returns with the mode and the
        // events unchanged.
        val remoteConfigValue = remoteConfig?.getString(remoteConfigKey) ?: ""
        LogHelper.i(TAG, "initFromRemoteConfig value:$remoteConfigValue")
        if(StringUtils.isEmpty(remoteConfigValue)) {
            return
        }
        try {
            val json = JSONObject(remoteConfigValue)
            val code = json.optString("code")
            val events = json.optString("events")
            // Code "1" turns the feature on; a code that is not a number throws and is swallowed
            // below, so the earlier mode stays.
            purchaseMsgMode = if (code.isNotEmpty()) {
                code.toInt()
            } else {
                0
            }
            if (purchaseMsgMode == 1) {
                // Remote events are added to the resource events and are never removed.
                loadEvents(events)
            }
        } catch (e: Exception) {
            //ignore
        }
    }

    /**
     * 通知展示
     *
     * @param activity  当前Activity
     * @param eventType Trigger对应的eventType
     * @param eventName Trigger对应的eventName
     */
    fun showForEvent(activity: Context?, eventType: String?, eventName: String) {
        if (!isValidActivity(activity) || supportedEvents.isEmpty()) {
            return
        }

        if (!isActivated()) {
            return
        }

        // The event name must be in the list, and eventType must be present and not
        // "custom_sdk_failed".
        if (StringUtils.isNotEmpty(eventName) && supportedEvents.contains(eventName) && eventType != null && "custom_sdk_failed" != eventType) {
            LogHelper.i(TAG, "match event eventName:$eventName eventType:$eventType")

            // The handler comes from PurchaseModeRegistry, and the context is passed to it as an
            // Activity.
            val handler = PurchaseModeRegistry.get()
            handler.showPurchaseMsg(activity as Activity)
        }
    }
}
