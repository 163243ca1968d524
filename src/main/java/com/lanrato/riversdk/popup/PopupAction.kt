/*
 * Runs popup triggers through PopupService as a deferred action. parseParams stores the non-empty
 * "sdkPopup" node, tagged with triggerMode, as popupInfo, which activates the action; init hands
 * it and this object, as trigger listener, to PopupService. execute shows a popup by action id and
 * forwards only failures, while executeReady shows it at once and forwards both outcomes.
 * onTriggerPopup registers this action with TaskDispatcher under the popup's action id, and fail
 * reports task conflicts back to PopupService with code -7.
 */
package com.lanrato.riversdk.popup

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.action.BaseAction
import com.lanrato.riversdk.callback2.PopupCallback
import com.lanrato.riversdk.callback4.FinishListener
import com.lanrato.riversdk.callback5.PopupTriggerListener
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.constants3.RoleData
import com.lanrato.riversdk.core.popup.TriggerPopupInfo
import com.lanrato.riversdk.core.tca.exceptions.TaskConflictException
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.ordering.TaskDispatcher
import com.lanrato.riversdk.globalpopup.PopupService
import com.lanrato.riversdk.utils.StringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * @Description 弹窗业务TCA处理对象
 */
open class PopupAction(actionName: String) : BaseAction(actionName),
    PopupTriggerListener {
    companion object {
        const val TAG = "PopupActionV2"
    }

    /**
     * Set only from a non-empty node and never reset to null by parseParams, so once active the
     * action stays active.
     */
    private var popupInfo: JSONObject? = null
    /**
     * Kept across calls whose extraInfo or args is not a RoleData.
     */
    private var roleInfo: RoleData? = null

    override fun getPriority(): Int = 2

    override val isDeferred: Boolean = true

    override fun isActivated(): Boolean = popupInfo != null

    /**
     * Success maps to code 1; a failure passes PopupService's own code and message through.
     */
    override fun executeReady(context: Context?, trigger: Trigger, callback: FinishListener?) {
        PopupService.showPopupNow(
            trigger.eventName,
            trigger.eventValue,
            trigger.tcaActionId.toString(),
            object : PopupCallback<TriggerPopupInfo> {
                override fun onFinished(t: TriggerPopupInfo) {
                    callback?.onFinished(1, "success", this@PopupAction, trigger)
                }

                override fun onFailed(t: TriggerPopupInfo, code: Int, msg: String) {
                    callback?.onFinished(code, msg, this@PopupAction, trigger)
                }
            })
    }

    override fun getName(): String = TAG

    override fun getOrder(): Int = 9

    override fun init(context: Context?) {
        PopupService.init(context, popupInfo, this)
    }

    override fun parseParams(triggerMode: Int, sdkParams: JSONObject?, extraInfo: Any?) {
        if (sdkParams == null) {
            return
        }

        if (extraInfo is RoleData) {
            this.roleInfo = extraInfo
        }

        try {
            val jsonObject = getJsonObject("sdkPopup", sdkParams)
            // An empty or missing node leaves the earlier popupInfo in place.
            if (jsonObject != null && jsonObject.length() > 0) {
                jsonObject.put("triggerMode", triggerMode)
                popupInfo = jsonObject
            }
        } catch (e: JSONException) {
            LogHelper.w(getName(), "parseJSON error:${e.localizedMessage}")
        }
        LogHelper.i(getName(), "mode = $triggerMode popInfo :${StringUtils.toLogString(popupInfo)}")
    }


    override fun buildParams(args: Any?): Bundle {
        if (args is RoleData) {
            roleInfo = args
        }
        // Role fields go on top of the user bundle; putString replaces any existing key with the
        // same name.
        return PopupService.buildUserBundle().apply {
            roleInfo?.apply {
                putString("roleId", roleId)
                putString("roleLevel", roleLevel)
                putString("serverId", serverId)
                putString("roleName", roleName)
                putString("castleLevel", castleLevel)
                putString("vipLevel", vipLevel)
                putString("diamonds", diamonds)
            }
        }
    }

    /**
     * A null object or empty node name gives null without a lookup, and any exception from the
     * lookup is logged and also gives null.
     */
    override fun getJsonObject(targetNodeName: String?, jsonObject: JSONObject?): JSONObject? {
        jsonObject ?: return null
        if (StringUtils.isEmpty(targetNodeName)) return null
        return try {
            jsonObject.optJSONObject(targetNodeName)
        } catch (e: Exception) {
            LogHelper.e(getName(), "parseJSON e:${e.message}")
            null
        }
    }

    override fun execute(context: Context?, trigger: Trigger, callback: FinishListener?) {
        PopupService.showPopupByActionId(
            context,
            trigger.tcaActionId.toString(),
            trigger.eventName,
            trigger.eventValue,
            object : PopupCallback<TriggerPopupInfo> {
                // Only onFailed reaches the callback in this path.
                override fun onFinished(t: TriggerPopupInfo) {

                }

                override fun onFailed(t: TriggerPopupInfo, code: Int, msg: String) {
                    callback?.onFinished(code, msg, this@PopupAction, trigger)
                }
            })
    }

    /**
     * Every rejection is logged, but only a TaskConflictException is reported to PopupService,
     * using the same event name, value and action-id triple that identifies the popup.
     */
    override fun fail(trigger: Trigger, e: Exception) {
        LogHelper.e(getName(), "processRejected e:${e.message}")
        // 存在互斥的任务，那么也应该要把弹窗停止掉
        if (e is TaskConflictException) {
            PopupService.reportShowFailed(
                trigger.eventName,
                trigger.eventValue,
                trigger.tcaActionId.toString(),
                -7,
                "存在互斥的任务，弹屏不执行！"
            )
        }
    }

    /**
     * The popup is identified by the same event name, value and action-id string used by the show
     * calls.
     */
    fun cancelPopup(trigger: Trigger) {
        PopupService.onPopupCancel(
            trigger.eventName,
            trigger.eventValue,
            trigger.tcaActionId.toString()
        )
    }

    /**
     * Reached through the listener registered in init, so init must have run for this registration
     * to happen.
     */
    override fun onTriggerPopup(triggerPopupInfo: TriggerPopupInfo) {
        // 声明该弹窗需要互斥，那么我们需要自己注册该弹窗所属的actionId，用于判断互斥任务等
        TaskDispatcher.registerAction(triggerPopupInfo.tcaActionId, this)
    }
}
