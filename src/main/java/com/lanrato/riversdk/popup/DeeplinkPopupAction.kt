/*
 * Holds a deep-link popup configuration taken from server data and shows it through
 * GlobalDeeplinkPopupMgr, reporting the outcome to one stored FinishCallback. The order is:
 * parseParams stores the "deepLinkPopup" object, shouldExecuteDeeplinkFlow checks that it has a
 * non-empty adList, and parseAndExecuteDeeplink prepares the popup, picks an action id from adList
 * and asks the manager to open the window. onTriggerPopup, when given the prepared popup info,
 * performs the real show and reports the result. execute, onTrigger, fail and init are empty, so
 * the popup runs only through this explicit path. LOGOUT and SWITCH_ACCOUNT events cancel any
 * pending popup and reset the stored state.
 */
package com.lanrato.riversdk.popup

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.callback2.PopupCallback
import com.lanrato.riversdk.callback4.FinishListener
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.constants3.RoleData
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.popup.TriggerPopupInfo
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.event.SDKEvent
import com.lanrato.riversdk.eventbus.DefaultEventBus
import com.lanrato.riversdk.eventbus.EventSubscriber
import com.lanrato.riversdk.global.popup.deeplink_popup.GlobalDeeplinkPopupMgr
import com.lanrato.riversdk.utils.StringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DeeplinkPopupAction(
    actionName: String
) : PopupAction(actionName) {
    /**
     * Set by buildParams or parseParams, but only when they receive a RoleData. Calls with other
     * data keep the last role, and buildParams reads its fields.
     */
    private var deeplinkRoleInfo: RoleData? = null
    /**
     * Stays null until parseParams finds a "deepLinkPopup" object, and cancelPopup sets it back to
     * null. parseAndExecuteDeeplink dereferences it with !!, so call that only after
     * shouldExecuteDeeplinkFlow has returned true.
     */
    private var deeplinkPopupInfo: JSONObject? = null

    // 伪造的eventName和eventValue
    private val pseudoEventName = "finish_add_server"
    /**
     * This fixed pair goes to both tcaPopupWindowByActionId and cancelPopup, so a cancel names the
     * same popup that was opened.
     */
    private val pseudoEventValue = ""

    // 伪造的actionId，初始值无效，执行时从adList中的tcaActionId获取
    private var pseudoActionId = "0"

    // 存储回调监听器
    @Volatile
    private var popupCallback: FinishCallback? = null

    /**
     * DeeplinkPopupAction 完成后的回调接口
     */
    interface FinishCallback {
        /**
         * Deeplink 弹窗流程结束
         * @param statusCode 状态码
         * @param msg
         */
        fun onFinished(statusCode: Int, msg: String)
    }

    companion object {
        const val TAG = "DeeplinkPopupAction"
    }

    /**
     * Each event runs cancelPopup. When no popup info is held, cancelPopup only logs, so these
     * events are harmless before any popup is parsed.
     */
    init {
        // 登出或切换账号时取消弹窗
        DefaultEventBus.register(object : EventSubscriber<SDKEvent>(
            eventType = "LOGOUT"
        ) {
            override fun onReceive(sdkEvent: SDKEvent) {
                cancelPopup()
            }
        })
        DefaultEventBus.register(object : EventSubscriber<SDKEvent>(
            eventType = "SWITCH_ACCOUNT"
        ) {
            override fun onReceive(sdkEvent: SDKEvent) {
                cancelPopup()
            }
        })
    }

    /**
     * 取消Popup，清理资源或状态
     */
    fun cancelPopup() {
        // Because deeplinkPopupInfo is cleared below, a second cancel, such as LOGOUT followed by
        // SWITCH_ACCOUNT, stops here.
        if (deeplinkPopupInfo == null) {
            LogHelper.i(TAG, "cancelDeeplinkPopup: deeplinkPopupJson is null.")
            return
        }
        GlobalDeeplinkPopupMgr.cancelPopup(
            pseudoEventName,
            pseudoEventValue,
            pseudoActionId
        )
        deeplinkPopupInfo = null
        // Resets the id so the next run takes it from a fresh adList and does not reuse the
        // cancelled one.
        pseudoActionId = "0"
    }

    override val isDeferred: Boolean
        get() = true
    override fun isActivated(): Boolean = false

    /**
     * 判断是否需要执行 Deeplink 相关的全套流程
     * 条件：popInfo 存在，且 adList 长度大于 0
     * @return true 如果需要执行，false 如果不需要
     */
    fun shouldExecuteDeeplinkFlow(): Boolean {
        if (deeplinkPopupInfo == null) {
            LogHelper.i(TAG, "shouldExecuteDeeplinkFlow: deeplinkPopupJson is null.")
            return false
        }
        // optJSONArray returns null when "adList" is missing or is not an array, and both cases
        // count as having no ads.
        val adList = deeplinkPopupInfo!!.optJSONArray("adList")
        val hasAds = adList != null && adList.length() > 0

        LogHelper.i(TAG, "shouldExecuteDeeplinkFlow: popInfo exists, hasAds: $hasAds")
        // Example: {"adList":[{"tcaActionId":"42"}]} gives true, while {"adList":[]} or {} gives
        // false.
        return deeplinkPopupInfo!!.length() > 0 && hasAds
    }

    override fun getOrder(): Int {
        return 3
    }

    override fun getName(): String {
        return TAG
    }

    override fun getPriority(): Int = 2

    /**
     * 构建请求参数
     */
    override fun buildParams(data: Any?): Bundle {
        // Other data keeps the earlier role, so the params still carry the last known role.
        if (data is RoleData) {
            deeplinkRoleInfo = data
        }
        val params =
            GlobalDeeplinkPopupMgr.buildRequestParams()
        // 深链弹框所需的角色参数
        deeplinkRoleInfo?.let { role ->
            val roleId = role.roleId
            val serverId = role.serverId
            val roleLevel = role.roleLevel
            val roleName = role.roleName
            val castleLevel = role.castleLevel
            val vipLevel = role.vipLevel
            val diamonds = role.diamonds

            // Role fields are copied under fixed keys. When no role has ever been seen, this block
            // is skipped, and the result holds only the manager's request params with no deep-link
            // start bundle.
            params.putString("roleId", roleId)
            params.putString("roleLevel", roleLevel)
            params.putString("serverId", serverId)
            params.putString("roleName", roleName)
            params.putString("castleLevel", castleLevel)
            params.putString("vipLevel", vipLevel)
            params.putString("diamonds", diamonds)
            // 深链相关的入参
            val startParams =
                GlobalDeeplinkPopupMgr.buildDeeplinkStartBundle()
            // An empty start bundle is skipped. A non-empty one overwrites any key of the same
            // name that is already in params.
            if (!startParams.isEmpty) {
                params.putAll(startParams)
            }
        }
        return params
    }

    override fun parseParams(triggerMode: Int, data: JSONObject?, extra: Any?) {
        // With null data or triggerMode 1, the method returns early and leaves both the popup info
        // and the role unchanged.
        if (data == null || triggerMode == 1) return
        if (extra is RoleData) {
            deeplinkRoleInfo = extra
        }
        try {
            // getJsonObject returns null when the key is missing, so a later parse without
            // "deepLinkPopup" clears earlier popup info.
            deeplinkPopupInfo = getJsonObject("deepLinkPopup", data)
        } catch (e: JSONException) {
            LogHelper.w(getName(), "parseParams error:" + e.localizedMessage)
        }
        LogHelper.i(getName(), "deeplinkPopupInfo:$deeplinkPopupInfo")
    }

    override fun onTrigger(trigger: Trigger) {
    }

    override fun fail(trigger: Trigger, e: Exception) {
    }

    override fun execute(context: Context?, trigger: Trigger, callback: FinishListener?) {
    }

    override fun init(context: Context?) {
    }

    /**
     * Forwards the event name, event value and tcaActionId to realShowPopup. Success reports (1,
     * "success") and failure forwards the manager's code and msg. Each listener nulls
     * popupCallback after reporting, so a later report from any listener finds nothing to call.
     */
    override fun onTriggerPopup(popupInfo: TriggerPopupInfo) {
        LogHelper.i(
            TAG,
            "onPopupPrepareFinish called. Current Action: '" + tag + "', Received ActionId: " +
                    popupInfo.tcaActionId + ", EventName: " +
                    popupInfo.eventName
        )

        // 使用存储的 popupCallback
        GlobalDeeplinkPopupMgr.realShowPopup(
            popupInfo.eventName,
            popupInfo.eventValue,
            popupInfo.tcaActionId,
            object : PopupCallback<TriggerPopupInfo> {
                override fun onFinished(popupInfo: TriggerPopupInfo) {
                    LogHelper.i(
                        TAG,
                        "Deeplink realShowPopup finished successfully. Callback: $popupCallback"
                    )
                    popupCallback?.onFinished(1, "success")
                    popupCallback = null // 调用后置空
                }

                override fun onFailed(
                    popupInfo: TriggerPopupInfo,
                    code: Int,
                    msg: String
                ) {
                    LogHelper.e(
                        TAG,
                        "Deeplink realShowPopup failed. Code: $code, Msg: $msg, Callback: $popupCallback"
                    )
                    popupCallback?.onFinished(code, msg)
                    popupCallback =
                        null // 调用后置空
                }
            }
        )
    }

    /**
     * 处理Deeplink特有的激活和执行逻辑。
     * @param context 当前Activity的Context
     * @param callback 用于在整个Deeplink流程（激活->注册监听->执行）完成后通知调用者的回调。
     */
    fun parseAndExecuteDeeplink(
        context: Context?,
        callback: FinishCallback
    ) {
        LogHelper.i(TAG, "parseAndActivateAndExecuteForDeeplink called for action: " + tag)
        // Stored before any manager call so that failures from either tcaPopupWindowByActionId or
        // realShowPopup reach it. A new call replaces an earlier callback that was never reported.
        this.popupCallback = callback // 存储实例 Action 的全局 callback
        // Receives this action itself along with the application context and the parsed info.
        GlobalDeeplinkPopupMgr.preparePopup(
            context?.applicationContext,
            deeplinkPopupInfo,
            this
        ) // 初步解析 deeplinkPopupInfo

        LogHelper.i(
            TAG,
            "Initiating deeplink popup preparation for action '" +
                    tag + "'. PseudoActionId: " + pseudoActionId +
                    ", PseudoEventName: " + pseudoEventName
        )

        // Uses the given context when it is an Activity, otherwise the proxy's current activity,
        // which may be null.
        var activity: Activity? = null
        if (context is Activity) {
            activity = context
        } else {
            activity = RiverSDKApplicationProxy.getCurrentActivity()
        }

        // Both !! throw NullPointerException when the popup info or its adList is missing, and
        // shouldExecuteDeeplinkFlow checks for both.
        val adList: JSONArray = deeplinkPopupInfo!!.optJSONArray("adList")!!
        var adItem: JSONObject? = null
        val adListSize = adList.length()
        // The loop never breaks, so the last item with a non-empty tcaActionId wins. Example:
        // [{"tcaActionId":"7"},{},{"tcaActionId":"9"}] gives "9". Non-object items are skipped,
        // and if none qualifies the previous id, "0" at first, is kept.
        for (i in 0 until adListSize) {
            adItem = adList[i] as? JSONObject
            val tcaActionId = adItem?.optString("tcaActionId") ?: ""
            if (tcaActionId.isNotEmpty()) {
                pseudoActionId = tcaActionId // 使用配置中的tcaActionId
            }
        }

        // Only onFailed reports to the caller. Success reaches the caller later through
        // realShowPopup in onTriggerPopup, so onFinished here only logs.
        GlobalDeeplinkPopupMgr.tcaPopupWindowByActionId(
            activity,
            pseudoActionId,
            pseudoEventName,
            pseudoEventValue,
            object : PopupCallback<TriggerPopupInfo> {
                override fun onFinished(popupInfo: TriggerPopupInfo) {
                    LogHelper.i(
                        TAG,
                        "Deeplink tcaPopupWindowByActionId onFinished (unexpected for success path). Callback: $popupCallback"
                    )
                }

                override fun onFailed(popupInfo: TriggerPopupInfo, code: Int, msg: String) {
                    LogHelper.e(
                        TAG,
                        "Deeplink tcaPopupWindowByActionId (initial setup) failed. Code: $code, Msg: $msg, Callback: $popupCallback"
                    )
                    popupCallback?.onFinished(code, msg)
                    popupCallback =
                        null // 调用后置空
                }
            }
        )
    }

    /**
     * 安全地从JSONObject中获取JSONObject，处理null情况。
     * @param key 要获取的JSONObject的键
     * @param data 源JSONObject
     * @return 找到的JSONObject，如果不存在或发生错误则返回null。
     */
    protected override fun getJsonObject(key: String?, data: JSONObject?): JSONObject? {
        // Returns null for null data or an empty key. optJSONObject also returns null when the
        // value is absent or is not an object.
        if (data == null || StringUtils.isEmpty(key)) {
            return null
        } else {
            try {
                return data.optJSONObject(key)
            } catch (e: Exception) {
                LogHelper.e(getName(), "parseJSON e:" + e.message)
                return null
            }
        }
    }

}
