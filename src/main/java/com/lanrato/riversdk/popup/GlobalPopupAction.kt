/*
 * Shows global popups through GlobalPopupManager and is marked deprecated. parseParams takes the
 * "sdkPopup" node as popupInfo, which turns the action on and is handed to
 * GlobalPopupManager.init, so parseParams has to run before init for the manager to get that
 * config. execute shows the popup named by the trigger's action id, event name and value, and
 * buildParams adds role fields to the manager's popupConfigParams bundle.
 */
package com.lanrato.riversdk.popup

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.action.BaseAction
import com.lanrato.riversdk.callback4.FinishListener
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.constants3.RoleData
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.globalpopup.GlobalPopupManager
import com.lanrato.riversdk.utils.StringUtils
import org.json.JSONObject

/**
 * @Description 扩展支持全局弹窗触发
 */
@Deprecated("已废弃，转移至PopupActionV2")
class GlobalPopupAction(actionName: String) : BaseAction(actionName) {

    private val logTag = "GlobalPopupAction"
    /**
     * Becomes null when sdkParams has no "sdkPopup" object and keeps its old value when sdkParams
     * is null.
     */
    private var popupInfo: JSONObject? = null
    private var roleInfo: RoleData? = null

    override fun getPriority(): Int = 2

    override fun isActivated(): Boolean = popupInfo != null

    override fun execute(context: Context?, trigger: Trigger, callback: FinishListener?) {
        // The Activity cast below runs only after this check passes.
        if (!isValidActivity(context)) {
            callback?.onFinished(0, "invalid activity", this, trigger)
            return
        }
        GlobalPopupManager.showPopup(
            context as Activity, trigger.tcaActionId.toString(),
            trigger.eventName, trigger.eventValue
        )
        callback?.onFinished(1, "success", this, trigger)
    }

    override fun getName(): String = logTag

    override fun getOrder(): Int = 9

    override fun init(context: Context?) {
        // Uses the proxy's current activity, not the context passed in.
        GlobalPopupManager.init(RiverSDKApplicationProxy.getCurrentActivity(), popupInfo)
    }

    /**
     * 解析Popup所需参数
     * @param triggerMode 触发方式
     * @param sdkParams 配置的params参数
     * @param extraInfo 透传参数，需要为RoleData类型
     */
    override fun parseParams(triggerMode: Int, sdkParams: JSONObject?, extraInfo: Any?) {
        // Any non-RoleData extraInfo, including null, clears the stored role.
        roleInfo = if (extraInfo is RoleData) {
            extraInfo
        } else {
            null
        }
        if (sdkParams != null) {
            // An empty node is still stored, so {"sdkPopup":{}} activates the action without a
            // triggerMode key.
            popupInfo = getJsonObject("sdkPopup", sdkParams)?.apply {
                if (length() > 0) {
                    put("triggerMode", triggerMode)
                }
            }
        }
        LogHelper.i(getName(), "mode=$triggerMode popInfo:${StringUtils.toLogString(popupInfo)}")
    }

    /**
     * 构建Popup所需参数
     * @param args 透传参数，需要为RoleData类型
     */
    override fun buildParams(args: Any?): Bundle {
        // As in parseParams, a non-RoleData argument clears the role, and the bundle is then
        // returned without role fields.
        roleInfo = if (args is RoleData) {
            args
        } else {
            null
        }
        return GlobalPopupManager.popupConfigParams.apply {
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

    override fun getJsonObject(targetNodeName: String?, jsonObject: JSONObject?): JSONObject? {
        // Yields null when jsonObject is null or the key is absent or not an object.
        return jsonObject?.optJSONObject(targetNodeName)
    }
}
