/*
 * Registers a fixed set of named actions on init, then turns each stage request into one server
 * call through the base class's requestServer. Stage 1 posts to the SDK init endpoint with no role
 * data, and stage 2 posts to the enter-server endpoint with the player's RoleData. Request
 * parameters for both come from getRequestParams with the same stage number. createCore hands back
 * a single TcaCore bound to the TCA check URL, creating it on first use.
 */
package com.lanrato.riversdk.tca

import android.content.Context
import com.lanrato.riversdk.constants3.RoleData
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.popup.GameButtonActionV2
import com.lanrato.riversdk.popup.GlobalAppScoreAction
import com.lanrato.riversdk.popup.GlobalPopupAction
import com.lanrato.riversdk.popup.PopupScoreAction
import com.lanrato.riversdk.popup.PrivacyAction
import com.lanrato.riversdk.purchasemsg.UploadLogAction
import com.lanrato.riversdk.resource2.ResourceRegistry
import com.lanrato.riversdk.tca2.BaseTcaCoreManager
import com.lanrato.riversdk.tca3.TcaCore
import com.lanrato.riversdk.tca3.TcaCoreBase

/**
 * Global tca管理类
 */
@Deprecated("已升级为GlobalTCACoreManagerV2")
object GlobalTcaCoreManager : BaseTcaCoreManager() {

    private val TAG: String = "GlobalTCACoreManager"
    /**
     * Cached core, built on the first createCore call and returned unchanged on every later call,
     * whatever trigger is passed.
     */
    private var coreInstance: TcaCoreBase? = null

    override fun init(context: Context?) {
        super.init(context)
        // 注册Action
        registerAction("refreshRiverSdk", ResourceRegistry.getUIAdapter().getRefreshAction())// 刷活跃
        registerAction("sdkPopup", GlobalPopupAction("sdkPopup"))// Popup
        registerAction("appScore", GlobalAppScoreAction("appScore"))// 应用内评分
        registerAction("openRule", PrivacyAction("openRule")) // 打开隐私协议
        registerAction("uploadLog", UploadLogAction("uploadLog")) // 上传日志
        registerAction("gameButton", GameButtonActionV2("gameButton")) // 游戏入口按钮
        registerAction("popupScore", PopupScoreAction("popupScore"))// Popup评分
    }

    override fun <T> performStage(
        context: Context,
        stage: Int,
        data: T?,
        ext: Map<String, String>?
    ) {
        // Stages other than 1 and 2 do nothing; at stage 2, data that is not a RoleData reaches
        // runStage2 as null through the safe cast.
        when (stage) {
            1 -> runStage1(context, ext)
            2 -> runStage2(context, data as? RoleData, ext)
        }
    }

    /**
     * 获取sdk配置 + tca
     */
    private fun runStage1(context: Context?, ext: Map<String, String>?) {
        requestServer(
            context,
            1,
            null,
            EndpointUrls.sdkInitUrl,
            getRequestParams(1, null, ext)
        )
    }

    /**
     * enterServer + tca
     */
    private fun runStage2(context: Context?, roleData: RoleData?, ext: Map<String, String>?) {
        requestServer(
            context,
            2,
            roleData,
            EndpointUrls.enterServerUrl,
            getRequestParams(2, roleData, ext)
        )
    }

    /**
     * The trigger argument is not consulted, so every trigger shares the same core instance.
     */
    override fun createCore(trigger: Trigger?): TcaCoreBase? {
        if (coreInstance == null) {
            coreInstance = TcaCore(EndpointUrls.checkTcaUrl)
        }
        return coreInstance
    }

    override fun getLogTag(): String {
        return TAG
    }

}
