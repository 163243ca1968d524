/*
 * Drives the deeplink popup stage (stage 2) as a singleton TCA manager. performStage sends a
 * request to enterServerV2Url. When the reply arrives, handleServerReturn moves handling onto
 * TaskExecutor. If the reply has result 1 and a data object, the base success hook runs, then
 * onPrioritizedStage. That method looks up the registered action and, when the action agrees, runs
 * it on TaskExecutor. init must run first so the action lookup can succeed.
 */
package com.lanrato.riversdk.deeplink3

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.constants3.RoleData
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.popup.DeeplinkPopupAction
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.executor.TaskExecutor
import com.lanrato.riversdk.tca2.TcaCoreManager
import com.lanrato.riversdk.tca3.ActionInterceptor
import org.json.JSONObject

/**
 * 处理深链弹窗阶段（stage 2）的 TCA 管理器
 */
object DeeplinkPopupMgr: TcaCoreManager() {
    private const val TAG = "GlobalDPPopupTCACoreMgr"

    override fun init(context: Context?) {
        // The key here must match the one that onPrioritizedStage reads from getSharedActions().
        registerAction("deeplinkPopup", DeeplinkPopupAction("deeplinkPopup"))
    }

    /**
     * Returns true only when the stage is 2, the action is found with the right type and it says
     * the flow should run; true means started, since the action runs asynchronously.
     */
    override fun <T> onPrioritizedStage(context: Context?, stage: Int, stageData: JSONObject, data: T, onFlowComplete: Runnable): Boolean {
        if (stage == 2) {
            val action = getSharedActions()["deeplinkPopup"] as? DeeplinkPopupAction
            if (action != null && action.shouldExecuteDeeplinkFlow()) {
                LogHelper.i(TAG, "Deeplink popup data found. Starting prioritized flow.")
                TaskExecutor.getInstance().submit { runDeeplinkAction(action, context) }
                return true
            }
        }
        return false
    }

    private fun runDeeplinkAction(action: DeeplinkPopupAction, context: Context?) {
        // The finish callback only logs, so nothing here waits for or reacts to the outcome.
        action.execute(context, object: DeeplinkPopupAction.FinishCallback {
            override fun onFinished(statusCode: Int, msg: String) {
                LogHelper.i(TAG, "DeeplinkPopupAction prioritized flow finished. statusCode:$statusCode msg:$msg")
            }
        })
    }

    override fun <T: Any?> performStage(context: Context?, stage: Int, data: T, other: Map<String, String>?) {
        if (stage == 2) {
            // The data passed for stage 2 must be a RoleData, otherwise this cast throws.
            requestPopup(context, data as RoleData, other)
        } else {
            LogHelper.i(TAG, "Unsupported stage:$stage!")
        }
    }

    private fun requestPopup(context: Context?, data: RoleData, other: Map<String, String>?) {
        // Stage 2 is fixed both for the request and for its parameters, matching the only stage
        // that performStage accepts.
        requestServer(context, 2, data,
            EndpointUrls.enterServerV2Url,
            getRequestParams(2, data, other))
    }

    override fun <T> handleServerReturn(context: Context?, stage: Int, response: JSONObject?, data: T) {
        TaskExecutor.getInstance().execute { handleServerResult(response, stage, data, context) }
    }

    private fun <T: Any?> handleServerResult(response: JSONObject?, stage: Int, data: T, context: Context?) {
        LogHelper.i(getLogTag(), "handleServerReturnSucc success, result:${StringUtils.toLogString(response)}")
        // optInt yields 0 when the key is missing, so a reply without result counts as a failure.
        val result = response?.optInt("result")
        val resultData = response?.optJSONObject("data")
        // For example, {"result":1,"data":{}} proceeds, while {"result":1} without data, or a null
        // response, is logged and dropped.
        if (result != 1 || resultData == null) {
            LogHelper.e(getLogTag(), "Request to server failed or data is null. Result: $response")
            return
        }
        onServerResultSuccess(stage, resultData, data)
        // The server data object is passed as stageData, and it is only consulted after the base
        // class has processed the success.
        onPrioritizedStage(context, stage, resultData, data, ::onFlowComplete)
    }

    private fun onFlowComplete() {
        
    }

    /**
     * No interceptor is supplied to the base class.
     */
    override fun getActionInterceptor(): ActionInterceptor? {
        return null
    }

    override fun getLogTag(): String {
        return TAG
    }
}
