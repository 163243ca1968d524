/*
 * Keeps the score-popup configuration in memory and in shared preferences, and starts a handler
 * chain for the bean matching a client event's tcaActionId. It also reports clicks and failures as
 * custom events. getConfig reloads the stored JSON whenever the memory copy is missing or invalid.
 * The showing flag blocks a second popup until setShowing(false) runs, either from clearConfig or
 * from another class in the module.
 */
package com.lanrato.riversdk.popupscore

import android.app.Activity
import android.content.Context

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.score.AppScoreBeanItem
import com.lanrato.riversdk.core.score.PopupScoreConfig
import com.lanrato.riversdk.eventdata.ScoreEventHolder
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.util.GsonProvider
import com.lanrato.riversdk.utils.PrefsUtils
import com.lanrato.riversdk.utils.StringUtils

import org.json.JSONArray

import java.util.ArrayList
import java.util.HashMap

/**
 * 评分管理类，用于控制评分弹窗的显示，以及对应自定义事件的上报
 */
object PopupScoreManager {
    const val TAG = "PopupScoreManager"

    /**
     * SP文件key
     */
    private const val PREFS_NAME = "RIVERSDK_POPUP_SCORE_SP_STORAGE"

    /**
     * 评分弹窗配置缓存
     */
    private var config: PopupScoreConfig? = null

    /**
     * 清理缓存
     */
    fun clearConfig(context: Context?) {
        // Drops the memory copy, the showing flag and the stored JSON together, so the next
        // getConfig finds nothing to reparse.
        config = null
        setShowing(false)
        PrefsUtils.remove(context, PREFS_NAME, "PREF_POPUP_SCORE_CONFIG")
    }

    /**
     * 当前是否有弹窗已显示或正在显示
     */
    private var showing = false
    private val isShowing: Boolean
        get() = showing

    internal fun setShowing(status: Boolean) {
        showing = status
    }

    /**
     * 通过接口接收对应配置
     * 长期有效，如果之前没有则为null
     */
    @PublicApi
    fun setPopupScoreConfig(context: Context?, appPopupScore: JSONArray?) {
        LogHelper.d(TAG, "setSDKPopupScoreConfig context=$context appPopupScore=$appPopupScore")
        //为空时保留之前缓存的配置
        if (appPopupScore == null) {
            return
        }
        // The parsed result becomes the memory copy even when invalid; the else branch then nulls
        // it again through clearConfig.
        val gmsConfig = parseConfig(appPopupScore.toString()).also { config = it }
        if (gmsConfig != null && gmsConfig.isValid()) {
            // Only a valid config is persisted, as the raw array text, which getConfig later
            // parses back with the same parser.
            saveConfigJson(context, appPopupScore.toString())
        } else {
            //解析失败或配置无效时，重置为初始状态
            clearConfig(context)
            LogHelper.i("GameReviewManager", "get Review Config Success,But invalid! remove config!")
        }
    }

    /**
     * 上报失败原因与弹窗对应的参数
     */
    fun reportFailure(dialogParams: ScoreEventHolder?, eventName: String, errorMsg: String) {
        // Missing holder fields are sent as empty strings, so no property value is null.
        val properties: MutableMap<String, Any> = HashMap()
        properties["eventName"] = dialogParams?.eventName ?: ""
        properties["eventValue"] = dialogParams?.eventValue ?: ""
        properties["tcaActionId"] = dialogParams?.tcaActionId ?: ""
        properties["actionCreateId"] = dialogParams?.actionCreateId ?: ""
        properties["msg"] = errorMsg

        // The caller's eventName is the event's second argument, separate from the holder's
        // eventName kept in properties.
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_failed", eventName, properties)
    }


    /**
     * 获取配置内容，用于流程判断、UI展示等
     */
    private fun readConfigJson(context: Context): String {
        return PrefsUtils.getString(context, PREFS_NAME, "PREF_POPUP_SCORE_CONFIG", "")
    }

    /**
     * 缓存配置文件
     */
    private fun saveConfigJson(context: Context?, configJson: String) {
        PrefsUtils.putString(context, PREFS_NAME, "PREF_POPUP_SCORE_CONFIG", configJson)
    }

    /**
     * 解析配置文件
     */
    private fun parseConfig(config: String?): PopupScoreConfig? {
        // An empty stored string, which readConfigJson returns by default when nothing is saved,
        // short-circuits to null without calling Gson.
        if (StringUtils.isEmpty(config)) {
            return null
        }
        return try {
            GsonProvider.getGson().fromJson(config, PopupScoreConfig::class.java)
        } catch (e: Exception) {
            LogHelper.w(TAG, "parsePopupScoreConfig error:" + e.message)
            null
        }
    }

    /**
     * 客户端提供的展示逻辑时机，当达到某些事件时，调用此接口，检测是否需要展示评分弹窗
     */
    @PublicApi
    fun showPopupScoreDialog(activity: Activity?, eventName: String, eventValue: String, tcaActionId: Int) {
        LogHelper.d(TAG, "tcaShowPopupScoreDialog activity=$activity eventName=$eventName eventValue=$eventValue tcaActionId=$tcaActionId")
        if (activity == null) {
            LogHelper.w(TAG, "tcaShowPopupScoreDialog activity为空请重试！")
            return
        }
        val context = activity.applicationContext
        val config = getConfig(context)
        if (config == null || !config.isValid()) {
            LogHelper.w(TAG, "tcaShowPopupScoreDialog 后端返回TCA配置信息未开启或无效！")
            return
        }
        // A bean with no tcaActionId counts as id 0, so a caller passing 0 can match it; the first
        // matching bean wins.
        val bean = config.find { (it.tcaActionId ?: "0").toInt() == tcaActionId } ?: run {
            LogHelper.w(TAG, "tcaShowPopupScoreDialog 未匹配到tcaActionId:$tcaActionId！")
            return
        }
        // A missing showInfo or an active popup drops the request; nothing is queued for later.
        if (bean.showInfo == null || isShowing) {
            LogHelper.w(TAG, "tcaShowPopupScoreDialog 评分文案相关信息为空，或者当前正在显示！")
            return
        }
        // The flag is set before the chain starts, so a chain that ends at once (store type, or
        // neither type) clears it again.
        setShowing(true)
        startHandlerChain(activity, bean)
    }

    /**
     * Builds at most one first handler: sdk popups start with SdkPopupHandler, store popups with
     * StoreRateHandler. With neither type the list is empty and proceed calls the finish listener
     * at once.
     */
    private fun startHandlerChain(activity: Activity, appScoreBean: AppScoreBeanItem) {
        val handlers: MutableList<ScoreHandler> = ArrayList()
        //前端弹窗
        if (appScoreBean.isPopupTypeSdk()) {
            handlers.add(SdkPopupHandler())
        } else if (appScoreBean.isPopupTypeStore()) {
            handlers.add(StoreRateHandler())
        }
        HandlerChain(
                activity,
                appScoreBean,
                handlers,
                0,
                ChainEndListener()
        ).proceed()

    }

    /**
     * 给组件内使用，不对外暴露
     * 获取配置内容，用于流程判断、UI展示等
     */
    private fun getConfig(context: Context): PopupScoreConfig? {
        // An invalid memory copy is also reparsed, so each call with a bad cache rereads
        // preferences.
        if (config == null || !config!!.isValid()) {
            val configJson = readConfigJson(context)
            config = parseConfig(configJson)
            //解析结果为空且缓存字符串为空时，重置缓存状态
            if (config == null && StringUtils.isEmpty(configJson)) {
                clearConfig(context)
            }
        }
        return config
    }

    /**
     * The score property is added only for the "score" button; for other buttons scoreStar is
     * ignored, and it defaults to empty.
     */
    fun trackScoreLog(dialogParams: ScoreEventHolder?, button: String, scoreStar: String = "") {
        val properties: MutableMap<String, Any> = HashMap()
        properties["button"] = button
        properties["eventName"] = dialogParams?.eventName ?: ""
        properties["eventValue"] = dialogParams?.eventValue ?: ""
        properties["tcaActionId"] = dialogParams?.tcaActionId ?: ""
        properties["actionCreateId"] = dialogParams?.actionCreateId ?: ""
        if ("score" == button) {
            properties["score"] = scoreStar
        }

        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "score_log", properties)
    }
}
