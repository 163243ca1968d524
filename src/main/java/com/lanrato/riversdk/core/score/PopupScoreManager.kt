/*
 * Keeps the popup score configuration in memory and in SpStorage, and starts a score chain when a
 * TCA action is reported. setSDKPopupScoreConfig stores valid incoming JSON and clears everything
 * otherwise, and getPopupScoreConfig reloads from storage when the cache is missing or invalid.
 * tcaShowPopupScoreDialog picks the first item with a matching tcaActionId, refuses while
 * showStatus is true, builds the chain and marks the popup as showing.
 */
package com.lanrato.riversdk.core.score

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.score.view.DialogParams
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.r1.a.JsonUtil
import com.lanrato.riversdk.r1.a.SpStorage
import com.lanrato.riversdk.r1.a.StringUtil
import org.json.JSONArray

/**
 *  @Desc: 弹窗评分管理器
 **/
object PopupScoreManager {

    const val TAG = "PopupScoreManager"

    private const val RIVERSDK_POPUP_SCORE_SP_STORAGE = "RIVERSDK_POPUP_SCORE_SP_STORAGE"


    /**
     * 弹窗配置
     */
    private var popupScoreConfig: PopupScoreConfig? = null

    //判断当前界面是否正在显示
    private var showStatus: Boolean = false

    //构建当前界面的责任链
    private fun getHandlerForChain(activity: Activity, appScoreBeanItem: AppScoreBeanItem) {
        // Starts with at most one handler: a PopupScoreHandler for SDK-type items or an
        // AppRateHandler for store-type items. An item of neither type leaves the list empty, so
        // the chain reports finish at once.
        val handlers= mutableListOf<IScoreHandlerInterface>()
        if(appScoreBeanItem.isPopupTypeSdk()){
            handlers.add(PopupScoreHandler())
        }
        else if (appScoreBeanItem.isPopupTypeStore()){
            handlers.add( AppRateHandler())
        }
        // The list is mutable and shared by every chain link, so handlers added later by a dialog
        // are seen; the walk starts at index 0.
        RealScoreChain(activity, appScoreBeanItem, handlers, 0, HandlerChainStatus()).proceed()
    }

    /**
     * 获取本地存储的弹窗配置json信息
     */
    private fun getLocalConfig(context: Context): String {
        return SpStorage.getString(context, RIVERSDK_POPUP_SCORE_SP_STORAGE, "PREF_POPUP_SCORE_CONFIG", "")
    }

    /**
     * 获取弹窗配置
     */
    private fun getPopupScoreConfig(context: Context): PopupScoreConfig? {
        // Reloads from storage when nothing is cached or the cached config fails isValid, so a
        // config stored in an earlier process is picked up on first use.
        if (popupScoreConfig == null || !popupScoreConfig!!.isValid()) {
            val originJson = getLocalConfig(context)
            popupScoreConfig = parsePopupScoreConfig(originJson)
            // Clears storage, the cache and showStatus only when nothing parsed and StringUtil
            // reports the stored text empty; unparsable non-empty text stays in storage.
            if (popupScoreConfig == null && StringUtil.isEmpty(originJson)) {
                removeLocalConfig(context)
            }
        }
        return popupScoreConfig
    }

    /**
     * 判断当前是否正在显示弹窗
     */
    private fun isShowing(): Boolean {
        return showStatus
    }

    /**
     * 反序列化弹窗配置
     */
    private fun parsePopupScoreConfig(config: String): PopupScoreConfig? {
        var popupScoreConfig: PopupScoreConfig? = null
        if (!StringUtil.isEmpty(config)) {
            try {
                // Parses the whole text as a PopupScoreConfig with Gson; an exception is logged
                // and yields null, so callers treat bad JSON the same as no config.
                popupScoreConfig = JsonUtil.gson().fromJson(config, PopupScoreConfig::class.java)
            } catch (e: Exception) {
                LogHelper.w(TAG, "parsePopupScoreConfig error:" + e.message)
            }
        }
        return popupScoreConfig
    }

    /**
     * 本地保存弹窗配置
     */
    private fun setLocalConfig(context: Context?, configJson: String) {
        SpStorage.putString(context, RIVERSDK_POPUP_SCORE_SP_STORAGE, "PREF_POPUP_SCORE_CONFIG", configJson)
    }

    /**
     * 更新界面显示状态
     */
    internal fun setShowStatus(status: Boolean) {
        showStatus = status
    }

    /**
     * 移除弹窗配置
     */
    fun removeLocalConfig(context: Context?) {
        popupScoreConfig = null
        setShowStatus(false)
        SpStorage.remove(context, RIVERSDK_POPUP_SCORE_SP_STORAGE, "PREF_POPUP_SCORE_CONFIG")
    }

    /**
     * 接收SDK弹窗评分配置信息
     */
    @RiverLogger
    fun setSDKPopupScoreConfig(context: Context?, appPopupScore: JSONArray?) {
        LogHelper.d(TAG, "setSDKPopupScoreConfig context=$context appPopupScore=$appPopupScore")
        if (appPopupScore == null) {
            return
        }
        val gameConfigJson = appPopupScore.toString()
        popupScoreConfig = parsePopupScoreConfig(gameConfigJson)
        // Only a config that parses and passes isValid is persisted. Anything else goes through
        // removeLocalConfig, which also resets showStatus, and a null array returns early and
        // leaves everything as it was.
        if (popupScoreConfig != null && popupScoreConfig!!.isValid) {
            val configJson = appPopupScore.toString()
            setLocalConfig(context, configJson)
        } else {
            removeLocalConfig(context)
            LogHelper.i("GameReviewManager","get Review Config Success,But invalid! remove config!")
        }
    }

    /**
     * 弹窗评分埋点
     */
    fun trackEvent(dialogParams: DialogParams?, button: String, scoreStar: String = "") {
        val values = HashMap<String, Any?>()
        values["button"] = button
        values["eventName"] = dialogParams?.eventName ?: ""
        values["eventValue"] = dialogParams?.eventValue ?: ""
        values["tcaActionId"] = dialogParams?.tcaActionId  ?: ""
        values["actionCreateId"] = dialogParams?.actionCreateId ?: ""
        // The score field is added only for the "score" button; a null dialogParams yields empty
        // strings for the four event fields.
        if ("score"  == button){
            values["score"] = scoreStar
        }
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "score_log", values)
    }

    /**
     * 弹窗评分失败的埋点
     */
    fun trackEventFailed(dialogParams: DialogParams?, eventName: String, errorMsg: String) {
        val values = HashMap<String, Any?>()
        values["eventName"] = dialogParams?.eventName ?: ""
        values["eventValue"] = dialogParams?.eventValue ?: ""
        values["tcaActionId"] = dialogParams?.tcaActionId  ?: ""
        values["actionCreateId"] = dialogParams?.actionCreateId ?: ""
        values["msg"] = errorMsg
        // Sent under "custom_sdk_failed" with the caller's eventName as the event name, unlike
        // trackEvent's fixed "score_log".
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_failed", eventName, values)
    }

    /**
     * 根据TCA事件的actionid，在本地按条件匹配对应的弹窗配置，并显示对应的弹窗
     */
    @RiverLogger
    fun tcaShowPopupScoreDialog(activity: Activity?, eventName: String, eventValue: String, tcaActionId: Int) {
        LogHelper.d(
            TAG, "tcaShowPopupScoreDialog activity=" + activity + " eventName=" + eventName
                    + " eventValue=" + eventValue + " tcaActionId=" + tcaActionId
        )
        if (activity == null) {
            LogHelper.w(TAG, "tcaShowPopupScoreDialog activity为空请重试！")
            return
        }
        val context = activity.applicationContext
        val popupScoreConfig = getPopupScoreConfig(context)
        if (popupScoreConfig == null || !popupScoreConfig.isValid()) {
            LogHelper.w(TAG, "tcaShowPopupScoreDialog 后端返回TCA配置信息未开启或无效！")
            return
        }
        var showInfoDataItem: AppScoreBeanItem? = null
        for ( currentDataItem in popupScoreConfig) {
            // Items without a tcaActionId count as "0", and a non-numeric value makes toInt throw.
            // For example, id 12 matches an item holding "12", and id 0 matches the first item
            // lacking one; later duplicates are ignored.
            val tcaActionIdLoop = currentDataItem.tcaActionId ?: "0"
            if (tcaActionIdLoop.toInt() == tcaActionId) {
                showInfoDataItem = currentDataItem
                break
            }
        }
        if (showInfoDataItem == null) {
            LogHelper.w(TAG, "tcaShowPopupScoreDialog 未匹配到tcaActionId:$tcaActionId！")
            return
        }
        // A trigger is dropped when the matched item has no showInfo or while showStatus is still
        // true.
        if (showInfoDataItem.showInfo == null || isShowing()) {
            LogHelper.w(TAG, "tcaShowPopupScoreDialog 评分文案相关信息为空，或者当前正在显示！")
            return
        }
        getHandlerForChain(activity, showInfoDataItem)
        // Set after the chain starts; it stays true until setShowStatus(false) or
        // removeLocalConfig resets it.
        setShowStatus(true)
    }
}
