package com.lanrato.riversdk.action

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.callback4.FinishListener
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.utils.TimeUtils
import com.lanrato.riversdk.v4.EventRecordService
import org.json.JSONObject

/**
 * Base of the SDK's TCA actions. A subclass reads its config in parseParams and does its work in
 * execute; ready tasks run execute unless executeReady is overridden.
 */
abstract class BaseAction(actionName: String) : Action<Any> {

    override val tag: String = actionName

    override val isDeferred: Boolean
        get() = false

    /** Set by the core manager when the action is registered. */
    protected lateinit var eventRecordService: EventRecordService

    fun setEventTracker(tracker: EventRecordService?) {
        if (tracker != null) {
            eventRecordService = tracker
        }
    }

    /** Name used in logs. */
    open fun getName(): String = javaClass.simpleName

    override fun getOrder(): Int = 0

    override fun isEnabled(): Boolean = isActivated()

    override fun isRepeatable(): Boolean = false

    override fun buildParams(extra: Any?): Bundle? = null

    override fun process(mode: Int, triggers: List<Trigger?>?, data: JSONObject?, extra: Any?) {
        parseParams(mode, data, extra)
    }

    /** Reads this action's config from the stage's reply data. */
    open fun parseParams(mode: Int, data: JSONObject?, extra: Any?) {
    }

    override fun onTrigger(trigger: Trigger) {
    }

    override fun executeReady(context: Context?, trigger: Trigger, callback: FinishListener?) {
        execute(context, trigger, callback)
    }

    override fun fail(trigger: Trigger, e: Exception) {
        LogHelper.w(getName(), "fail trigger:$trigger e:${e.message}")
    }

    override fun className(): String = javaClass.simpleName

    /** The object under key, or data itself for an empty key. */
    protected open fun getJsonObject(key: String?, data: JSONObject?): JSONObject? {
        if (data == null) return null
        if (key.isNullOrEmpty()) return data
        return data.optJSONObject(key)
    }

    protected fun isValidActivity(context: Context?): Boolean {
        return context is Activity && TimeUtils.isActivityValid(context)
    }
}
