/*
 * Sets up the floating button from the "riverSdk" server config. parseParams stores that object
 * and the role. buildParams builds the function-list request from FloatViewNetRequest plus role
 * fields. init, when a config is held, picks an activity and initialises FloatViewManager with the
 * role and config, but only if TimeUtils.isActivityValid passes. execute only reports success.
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
import com.lanrato.riversdk.floatview.FloatViewManager
import com.lanrato.riversdk.floatview2.FloatViewNetRequest
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.utils.TimeUtils
import org.json.JSONObject

/**
 * @Desc: 悬浮按钮功能模块
 */
class GlobalFloatViewAction(
    actionName: String
) : BaseAction(actionName) {
    private val typeName = "GlobalFloatViewAction"

    private var roleInfo: RoleData? = null
    private var functionInfo: JSONObject? = null

    override fun getName(): String = typeName

    override fun getPriority(): Int = 2

    override fun isActivated(): Boolean {
        return functionInfo != null
    }

    /**
     * 从服务器数据获取配置信息
     */
    override fun parseParams(triggerMode: Int, data: JSONObject?, extra: Any?) {
        // Replaced on every call; an extra that is not a RoleData sets it to null.
        roleInfo = extra as? RoleData
        // Whatever getJsonObject returns is stored as is, with no length check, so even an empty
        // object makes isActivated true.
        functionInfo = getJsonObject("riverSdk", data)
        LogHelper.i(
            typeName,
            "mode=$triggerMode functionInfo:${StringUtils.toLogString(functionInfo)}"
        )
    }

    /**
     * 构建网络请求参数
     */
    override fun buildParams(data: Any?): Bundle {
        roleInfo = data as? RoleData
        // The role is passed to getFunctionListParams and its fields are then written into the
        // same bundle under fixed keys.
        val params = FloatViewNetRequest.getFunctionListParams(roleInfo)
        roleInfo?.run {
            params.putString("roleId", roleId)
            params.putString("roleLevel", roleLevel)
            params.putString("serverId", serverId)
            params.putString("roleName", roleName)
            params.putString("castleLevel", castleLevel)
            params.putString("vipLevel", vipLevel)
            params.putString("diamonds", diamonds)
        }
        return params
    }

    /**
     * 初始化
     */
    override fun init(context: Context?) {
        functionInfo?.let {
            // Uses the given context when it is an Activity, otherwise the proxy's current
            // activity.
            val validContext = context as? Activity ?: RiverSDKApplicationProxy.getCurrentActivity()
            // Setup happens only when this check passes. The role used is the one last set by
            // parseParams or buildParams.
            val isOverAge = TimeUtils.isActivityValid(validContext)
            if (isOverAge) {
                FloatViewManager.init(validContext)
                FloatViewManager.handleRoleInfo(validContext, roleInfo, it)
            }
        }
    }

    /**
     * Reports (1, "success") without checking the context, because the floating view is set up in
     * init, not here.
     */
    override fun execute(context: Context?, trigger: Trigger, callback: FinishListener?) {
        callback?.onFinished(
            1,
            "success",
            this,
            trigger
        )
    }

}
