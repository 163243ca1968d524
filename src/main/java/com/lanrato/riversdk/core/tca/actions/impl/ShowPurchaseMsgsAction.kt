/*
 * Decides when in-app messages are shown for a tracked event. Accepted event names are collected
 * from a resource string in init and, when remote config sets code to 1, from its events field.
 * That same remote value also switches the action on, but only on the Google Play channel. process
 * pulls the event type and name from a trigger and passes them to showInAppMessages. That method
 * checks the activity, the list, activation and the event before asking InAppMessagingManager to
 * show messages.
 */
package com.lanrato.riversdk.core.tca.actions.impl

import android.app.Activity
import android.content.Context

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.`r1$a`.z as StringVerifyUtils
import com.lanrato.riversdk.t1.a_2 as BaseTcaAction
import com.lanrato.riversdk.y0.e as InAppMessagingManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import org.json.JSONObject

/**
 * 控制显示应用内通知 消息
 */
object ShowPurchaseMsgsAction : BaseTcaAction("showPurchaseMsg") {
    private val TAG: String = ShowPurchaseMsgsAction::class.java.simpleName


    /**
     * Remote config key whose value is read as JSON with optional code and events fields.
     */
    private const val RC_SHOW_INAPP_MESSAGES = "showInAppMessages"

    // 默认不显示；1: play平台下显示
    private var code = 0

    /**
     * Filled from both the resource string and remote config. Entries are appended and never
     * cleared; an event already listed is not added again.
     */
    private val SUPPORT_EVENTS = ArrayList<String>()

    private fun addEvents(events: String?) {
        if (StringVerifyUtils.d(events)) {
            // Splits on commas and trims each piece, so "login, pay,login" adds login and pay once
            // each.
            events!!.split(",").map { it.trim() }.forEach { if (!SUPPORT_EVENTS.contains(it)) SUPPORT_EVENTS.add(it) }

            LogHelper.i(TAG,"SUPPORT_SHOW_PURCHASE_MSGS_EVENTS size:${SUPPORT_EVENTS.size} events:${SUPPORT_EVENTS.joinToString()}")

        }
    }
    /**
     * Resource events are added whatever the value of code, but they have no effect until
     * isActivated returns true.
     */
    override fun init(context: Context?) {
        val events = ResourceUtils.getString(context, "SHOW_IN_APP_OFFER_EVENTS")
        addEvents(events)
    }
    fun initFromRemoteConfig(remoteConfig: FirebaseRemoteConfig?) {
        val remoteConfigJson = remoteConfig?.getString(RC_SHOW_INAPP_MESSAGES)?:""
        LogHelper.i(TAG,"initFromRemoteConfig value:$remoteConfigJson")
        // When this check passes, code and the event list stay as they were.
        if (StringVerifyUtils.b(remoteConfigJson)) {
            return
        }
        try {
            val jsonObject = JSONObject(remoteConfigJson)
            val codeText = jsonObject.optString("code", "")
            val events: String = jsonObject.optString("events", "")
            // Example: {"code":"1","events":"purchase"} sets code to 1 and adds purchase. A
            // non-numeric code throws in toInt; the catch below swallows it, and code keeps its
            // previous value.
            code = if (codeText.isNotEmpty()) {
                codeText.toInt()
            } else {
                0
            }
            // Remote events are added only when the same config also turns the action on.
            if (code == 1) {
                addEvents(events)
            }

        } catch (_: Exception) {

        }
    }

    /**
     * code starts at 0, so this stays false until initFromRemoteConfig has read a code of 1.
     */
    override fun isActivated(): Boolean {
        val channelPlatform = SDKInformation.getInstance().x()
        return (channelPlatform == PlatformInfo.Platform.GOOGLEPLAY && code == 1)
    }

    fun showInAppMessages(context: Context?, eventType: String?, eventName: String,) {

        if (!isValidActivity(context)) {
            return
        }

        if (SUPPORT_EVENTS.isEmpty()) {
            return
        }
        if (!isActivated()) {
            return
        }
        // Only a non-null eventType other than custom_sdk_failed, with an eventName already in
        // SUPPORT_EVENTS, leads to messages being shown.
        if (StringVerifyUtils.d(eventName) && SUPPORT_EVENTS.contains(
                eventName
            ) && eventType != null && eventType != "custom_sdk_failed"
        ) {
            LogHelper.i(TAG,"match event eventName:$eventName eventType:$eventType")
            // The cast assumes the context is an Activity; isValidActivity at the top is the only
            // check made before it.
            InAppMessagingManager.b().b(context as Activity)
        }
    }
    override fun process(context: Context?, trigger: Trigger?) {
        if(isValidActivity(context)){
            if(SUPPORT_EVENTS.isNotEmpty()){
                // A null trigger ends processing with nothing shown.
                trigger?:return
                val eventType  = trigger.eventType
                val eventName  = trigger.eventName
                showInAppMessages(context, eventType, eventName)
            }
        }

    }

    override fun getTag(): String {
        return TAG
    }

    override fun parseParams(mode: Int, data: JSONObject?, input: Any?) {

    }
    override fun getStage(): Int=2
}
