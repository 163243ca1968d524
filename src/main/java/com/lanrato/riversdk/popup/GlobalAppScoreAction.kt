/*
 * Drives the in-game review dialog from the "appScore" server config. parseParams stores the
 * non-empty config tagged with the trigger mode. buildParams adds role fields to
 * GameReviewManager's request params. init hands the config to GameReviewManager and installs a
 * listener that opens review URLs in a web view. execute shows the dialog for a valid activity,
 * passing the trigger's event name and value, and then reports (1, "success") or (0, "invalid
 * activity").
 */
package com.lanrato.riversdk.popup

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.action.BaseAction
import com.lanrato.riversdk.callback4.FinishListener
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.constants3.RoleData
import com.lanrato.riversdk.core.review.GameReviewManager
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.urlparams.WebViewLauncher
import com.lanrato.riversdk.utils.StringUtils
import org.json.JSONObject

/**
 * @Desc: 游戏评分对话框
 */
class GlobalAppScoreAction(
    actionName: String
) : BaseAction(actionName) {
    private val typeName = "GlobalAppScoreAction"

    private var roleInfo: RoleData? = null
    private var appScoreInfo: JSONObject? = null

    override fun getName(): String = typeName

    override fun isRepeatable(): Boolean = true

    override fun getPriority(): Int = 2

    override fun getOrder(): Int = 5

    override fun isActivated(): Boolean {
        return appScoreInfo != null
    }

    /**
     * 从服务器数据获取配置信息
     */
    override fun parseParams(triggerMode: Int, data: JSONObject?, extra: Any?) {
        // Replaced on every call; an extra that is not a RoleData sets it to null.
        roleInfo = extra as? RoleData
        data?.let {
            var scoreInfo = getJsonObject("appScore", it)
            // An empty "appScore" object counts as absent, so isActivated returns false. When data
            // is null, the previous config is kept.
            scoreInfo = if (scoreInfo != null && scoreInfo.length() > 0) scoreInfo else null
            scoreInfo?.run {
                put("triggerMode", triggerMode) // 记录游戏评分弹框的触发模式
            }
            appScoreInfo = scoreInfo
        }
        LogHelper.i(
            typeName,
            "mode=$triggerMode scoreInfo:${StringUtils.toLogString(appScoreInfo)}"
        )
    }

    /**
     * 构建网络请求参数
     */
    override fun buildParams(data: Any?): Bundle {
        // Unlike parseParams' extra, the data here overwrites the role too. Non-RoleData sets it
        // to null, and the role keys are then left out.
        roleInfo = data as? RoleData
        val params = GameReviewManager.getInstance().sdkReviewConfigParams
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
        // Skipped entirely without a config. The listener wraps each URL with
        // WebViewLauncher.buildLoginUrl before opening it in the given activity.
        appScoreInfo?.let {
            // 传入游戏评分配置信息进行初始化
            GameReviewManager.getInstance().setSDKReviewConfig(context, it)

            // 配置webView打开Url的回调
            GameReviewManager.getInstance().setReviewDialogListener { activity: Activity, url: String ->
                WebViewUtil.openWebView(activity, WebViewLauncher.buildLoginUrl(url))
            }
        }
    }

    override fun execute(context: Context?, trigger: Trigger, callback: FinishListener?) {
        if (!isValidActivity(context)) {
            callback?.onFinished(
                0,
                "invalid activity",
                this,
                trigger
            )
            return
        }
        // The cast to Activity depends on the isValidActivity check above. Success is reported
        // right after this call returns, without waiting on the dialog.
        GameReviewManager.getInstance().tcaShowReviewDialog(
            context as Activity,
            trigger.eventName,
            trigger.eventValue
        )
        callback?.onFinished(
            1,
            "success",
            this,
            trigger
        )
    }

    protected override fun getJsonObject(key: String?, data: JSONObject?): JSONObject? {
        // Returns null for null data, or when the key is missing or not an object. The caller
        // checks for an empty object.
        return data?.optJSONObject(key)
    }

}
