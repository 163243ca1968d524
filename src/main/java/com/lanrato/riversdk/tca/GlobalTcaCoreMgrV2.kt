/*
 * Registers named actions on init, including a deeplink popup, and maps stage 1 to the SDK init
 * request and stage 2 to the V2 enter-server request through the base class's requestServer. The
 * interceptor is one TcaActionInterceptor bound to the V2 TCA check URL, created on first access.
 * onPrioritizedStage lets the deeplink popup run ahead of the normal stage-2 flow. For that, it
 * initializes same-stage actions ordered before the popup on the main thread and records their
 * tags in excludedActions. The caller's continuation then runs only once the popup's
 * FinishCallback reports completion. Any other case resets excludedActions to null and returns
 * false.
 */
package com.lanrato.riversdk.tca

import android.content.Context
import com.lanrato.riversdk.action.Action
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.constants3.RoleData
import com.lanrato.riversdk.executor.TaskExecutor
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.popup.DeeplinkPopupAction
import com.lanrato.riversdk.popup.GameButtonActionV2
import com.lanrato.riversdk.popup.GlobalAppScoreAction
import com.lanrato.riversdk.popup.PopupAction
import com.lanrato.riversdk.popup.PopupScoreAction
import com.lanrato.riversdk.popup.PrivacyAction
import com.lanrato.riversdk.purchasemsg.UploadLogAction
import com.lanrato.riversdk.resource2.ResourceRegistry
import com.lanrato.riversdk.tca2.TcaCoreManager
import com.lanrato.riversdk.tca3.ActionInterceptor
import com.lanrato.riversdk.tca3.TcaActionInterceptor
import org.json.JSONObject

object GlobalTcaCoreMgrV2 : TcaCoreManager() {

    private val TAG: String = "GlobalTCACoreMgrV2"
    /**
     * Cached interceptor, filled lazily by the interceptor getter and reused on every later
     * access.
     */
    private var coreInstance: ActionInterceptor? = null

    override fun init(context: Context?) {
        super.init(context)
        // 注册Action
        registerAction("refreshRiverSdk", ResourceRegistry.getUIAdapter().getRefreshAction())// 刷活跃
        registerAction("sdkPopup", PopupAction("sdkPopup"))// Popup
        registerAction("appScore", GlobalAppScoreAction("appScore"))// 应用内评分
        registerAction("openRule", PrivacyAction("openRule")) // 打开隐私协议
        registerAction("uploadLog", UploadLogAction("uploadLog")) // 上传日志
        registerAction("gameButton", GameButtonActionV2("gameButton")) // 游戏入口按钮
        registerAction("popupScore", PopupScoreAction("popupScore"))// Popup评分
        registerAction("deeplinkPopup", DeeplinkPopupAction("deeplinkPopup"))// Deeplink弹窗
    }


    override val interceptor: ActionInterceptor? get() {
        if (coreInstance == null) {
            coreInstance = TcaActionInterceptor(EndpointUrls.checkTcaV2Url)
        }
        return coreInstance
    }

    override fun <T> performStage(
        context: Context?,
        stage: Int,
        data: T,
        ext: Map<String, String>?
    ) {
        when (stage) {
            1 -> runStage1(context, ext)
            // Unlike the V1 manager's safe cast, stage 2 here needs data to be a non-null
            // RoleData, or the cast throws.
            2 -> runStage2(context, data as RoleData, ext)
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
            EndpointUrls.enterServerV2Url,
            getRequestParams(2, roleData, ext)
        )
    }

    /**
     * Returns true only when stage is 2 and the registered deeplink action asks for its flow; in
     * that case the continuation is handed to the deeplink callback rather than run here.
     */
    override fun <T> onPrioritizedStage(
        context: Context?,
        stage: Int,
        data: JSONObject,
        payload: T,
        continuation: Runnable
    ): Boolean {
        // Clearing excludedActions first keeps a set left over from an earlier prioritized run
        // from carrying into this stage.
        if (stage != 2) {
            excludedActions = null
            return false
        }

        val deeplinkAction = sharedActions["deeplinkPopup"] as? DeeplinkPopupAction
        // A missing or differently typed "deeplinkPopup" entry is treated the same as a popup that
        // has nothing to show.
        if (deeplinkAction == null || !deeplinkAction.shouldExecuteDeeplinkFlow()) {
            excludedActions = null
            return false
        }

        LogHelper.i(TAG, "Deeplink popup data found. Starting prioritized flow.")

        // LinkedHashSet keeps the tags in the order the map yields them and drops a repeated tag.
        val skippedActionNames = LinkedHashSet<String>()
        val deeplinkWeight = deeplinkAction.getOrder()

        // 先在主线程初始化同阶段中排在 deeplink 弹窗之前的 action，并记录下来
        sharedActions.values.forEach { actionInMap ->
            if (actionInMap.getPriority() == stage && actionInMap.getOrder() < deeplinkWeight) {
                LogHelper.i(TAG, "Dispatching initialization for higher priority action ${actionInMap.tag} (weight: ${actionInMap.getOrder()}) before deeplink popup (weight: $deeplinkWeight).")
                // Each init is scheduled on the main thread before the deeplink flow is scheduled
                // below.
                TaskExecutor.getInstance().runOnMainThread {
                    runHigherPriorityInit(actionInMap, context)
                }
                skippedActionNames.add(actionInMap.tag)
            }
        }

        // An empty set is stored as null, so "no exclusions" has only one form.
        excludedActions = if (skippedActionNames.isEmpty()) null else skippedActionNames

        TaskExecutor.getInstance().runOnMainThread {
            runDeeplinkFlow(deeplinkAction, context, continuation)
        }

        return true
    }

    override val logTag: String
        get() = TAG

    private fun runHigherPriorityInit(action: Action<*>, context: Context?) {
        LogHelper.i(TAG, "Executing initialization for higher priority action ${action.tag} on main thread.")
        action.init(context)
    }

    private fun runDeeplinkFlow(deeplinkAction: DeeplinkPopupAction, context: Context?, continuation: Runnable) {
        deeplinkAction.parseAndExecuteDeeplink(context, PrioritizedFinishCallback(continuation))
    }

    /**
     * Bridges the deeplink action's completion to the waiting continuation. The continuation runs
     * on the main thread whatever statusCode is reported, so failure does not stop the stage from
     * resuming.
     */
    private class PrioritizedFinishCallback(
        private val continuation: Runnable
    ) : DeeplinkPopupAction.FinishCallback {
        override fun onFinished(statusCode: Int, msg: String) {
            LogHelper.i(TAG, "DeeplinkPopupAction prioritized flow finished. statusCode:$statusCode msg:$msg")
            TaskExecutor.getInstance().runOnMainThread {
                runContinuation(continuation)
            }
        }

        private fun runContinuation(continuation: Runnable) {
            continuation.run()
        }
    }
}
