/*
 * Keeps one game button configuration per role, adds tracking parameters to each button URL, and
 * hands the list to the game's registered GAME_BUTTON callback. requestButtonList posts role data
 * and recorded events, and RefreshButtonCallback passes the JSON reply to setGameBtnConfig, which
 * parses it, rewrites the URLs and stores it under the current roleId. It then delivers at once,
 * or for FROM_CALLBACK leaves delivery to checkAndCallback. Delivery removes the stored config, so
 * each stored config reaches the game once. Logout and account-switch events clear every stored
 * config, and handleUrl takes over tracked URLs to report clicks.
 */
package com.lanrato.riversdk.gamebutton

import android.content.Context
import android.os.Bundle
import android.util.ArrayMap
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.event.SDKEvent
import com.lanrato.riversdk.eventbus.DefaultEventBus
import com.lanrato.riversdk.eventbus.EventSubscriber
import com.lanrato.riversdk.global.gamebtn.model.GameButtonConfig
import com.lanrato.riversdk.global.gamebtn.model.GameButtonList
import com.lanrato.riversdk.request.RequestManager2
import com.lanrato.riversdk.util.GsonProvider
import com.lanrato.riversdk.utils.MapUtils
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.executor.TaskExecutor
import com.lanrato.riversdk.v4.BaseEventRecordService
import com.lanrato.riversdk.v4.EventRecordService
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.regex.Pattern

object GameButtonMgr {

    private const val TAG = "GameButtonMgrV2"

    /**
     * With this value setGameBtnConfig only stores the config, and delivery waits for
     * checkAndCallback.
     */
    const val FROM_CALLBACK = 1
    /**
     * Any value other than FROM_CALLBACK, including this default, makes setGameBtnConfig deliver
     * right after storing.
     */
    const val FROM_DEFAULT = 2

    /**
     * Param name of game button biz
     */
    private const val BIZ_PARAM_NAME = "cfriversdkbiz"

    /**
     * Param value of game button
     */
    private const val GAME_BUTTON_VALUE = "gameButton"

    /**
     * Param name of game button report
     */
    private const val REPORT_PARAM_NAME = "sdkBizReportParam"

    /**
     * SDK 触发的数据上报
     */
    private const val GAME_BUTTON_EVENT = "game_button"

    /**
     * sdk 回调事件
     */
    private const val SDK_CALLBACK_ACTION = "sdk_callback"

    /**
     * 外跳链接事件
     */
    private const val OPEN_LINK_ACTION = "open_link"

    /**
     * Key of the single entry in the map passed to the game callback; its value is the button list
     * serialized as a JSON array string.
     */
    private const val LIST_KEY = "list"

    /**
     * While this is null, buildReportBundle finds no recorded events and sends an empty
     * buttonEvent.
     */
    private var eventRecordService: BaseEventRecordService? = null

    /**
     * Key is roleId
     */
    private val buttonConfigs = mutableMapOf<String, GameButtonConfig>()

    fun setEventRecordService(context: Context?, eventRecordService: EventRecordService) {
        // The cast requires the given implementation to be a BaseEventRecordService; any other
        // type throws ClassCastException here.
        this.eventRecordService = eventRecordService as BaseEventRecordService
    }

    /**
     * With no roleId, or with a config already stored for it, delivery is tried now. Otherwise a
     * single retry runs on the main thread 3000 ms later, in case the list request is still in
     * flight; if the config is still absent then, deliverButtonsToGame only logs.
     */
    fun checkAndCallback() {
        val roleId = UserInformation.getInstance().roleId
        if (StringUtils.isEmpty(roleId) ||
            buttonConfigs.containsKey(roleId)
        ) {
            deliverButtonsToGame()
        } else {
            TaskExecutor.getInstance().runOnMainThreadDelayed(this::scheduledCallback, 3000)
        }
    }

    fun clearConfigs() {
        buttonConfigs.clear()
    }

    private fun scheduledCallback() {
        deliverButtonsToGame()
    }

    /**
     * Null, unparsable or invalid data returns early and leaves any earlier config for the role in
     * place; valid data replaces it.
     */
    @PublicApi
    fun setGameBtnConfig(from: Int, gameBtnData: JSONObject?) {
        LogHelper.d(TAG, "setGameBtnConfig from=$from gameBtnData=$gameBtnData")
        if (gameBtnData == null) {
            return
        }
        val gameBtnDataStr = gameBtnData.toString()
        val buttonConfig = parseConfig(gameBtnDataStr)
        if (buttonConfig == null ||
            !buttonConfig.isValid
        ) {
            return
        }

        // 给 url 添加统计参数
        appendTrackingParams(buttonConfig)

        // The key is the role current when the reply arrives, not when the request was sent.
        val roleId = UserInformation.getInstance().roleId
        buttonConfigs[roleId] = buttonConfig
        if (from == FROM_CALLBACK) {
            return
        }

        // 直接投递给游戏
        deliverButtonsToGame()
    }

    /**
     * Empty input and any Gson exception both give null, and the caller treats both the same.
     */
    private fun parseConfig(configStr: String?): GameButtonConfig? {
        if (StringUtils.isEmpty(configStr)) {
            return null
        }
        var result: GameButtonConfig? = null
        try {
            result = GsonProvider.getGson().fromJson(configStr, GameButtonConfig::class.java)
        } catch (e: Exception) {
            LogHelper.w(TAG, "parseGameBtnConfig error!!")
        }
        return result
    }

    /**
     * Rewrites URLs in place. For button id 7, "p" becomes
     * "p?cfriversdkbiz=gameButton&sdkBizReportParam=7", and "p?x=1" becomes
     * "p?x=1&cfriversdkbiz=gameButton&sdkBizReportParam=7". Invalid buttons keep their URL.
     */
    private fun appendTrackingParams(buttonConfig: GameButtonConfig?) {
        if (buttonConfig == null || !buttonConfig.isDataValid) {
            return
        }
        val buttonList = buttonConfig.data!!.list!!
        for (button in buttonList) {
            if (!button.isValid) {
                continue
            }
            val urlBuilder = StringBuilder(button.url!!)
            if (button.url!!.contains("?")) {
                urlBuilder.append("&")
            } else {
                urlBuilder.append("?")
            }
            urlBuilder.append(BIZ_PARAM_NAME)
                .append("=")
                .append(GAME_BUTTON_VALUE)
                .append("&")
                .append(REPORT_PARAM_NAME)
                .append("=")
                .append(button.id)
            button.url = urlBuilder.toString()
        }
    }

    /**
     * Matches the URLs built by appendTrackingParams. Because it only tests substrings, any URL
     * that contains both the name and the value anywhere also matches.
     */
    private fun isGameButtonUrl(url: String): Boolean {
        return StringUtils.isNotEmpty(url) && url.contains(BIZ_PARAM_NAME) &&
                (url.contains(GAME_BUTTON_VALUE))
    }

    /**
     * Joins the ids of every button, valid or not, with commas: ids 3 and 5 give "3,5"; the final
     * deleteCharAt drops the trailing comma.
     */
    private fun buildButtonIds(buttonConfig: GameButtonConfig?): String? {
        if (buttonConfig != null && buttonConfig.isDataValid) {
            val sb = StringBuilder()
            val buttonList = buttonConfig.data!!.list!!
            for (button in buttonList) {
                sb.append(button.id).append(",")
            }
            sb.deleteCharAt(sb.length - 1)
            return sb.toString()
        }
        return null
    }

    /**
     * The same bundle serves as the list request body and, with an added "id", as the click report
     * body.
     */
    private fun buildReportBundle(): Bundle {
        val gameId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val loginAccount = UserInformation.getInstance().loginAccount
        val uid = UserInformation.getInstance().userId
        val roleId = UserInformation.getInstance().roleId
        val serverId = UserInformation.getInstance().serverId
        val roleLevel = UserInformation.getInstance().roleLevel
        val roleName = UserInformation.getInstance().roleName

        val recordBundle = Bundle(8).apply {
            putString("gameId", gameId)
            putString("loginAccount", loginAccount)
            putString("uid", uid)
            putString("roleId", roleId)
            putString("roleLevel", roleLevel)
            putString("serverId", serverId)
            putString("roleName", roleName)
        }

        // Recorded events are grouped by name: two "lvl" events with values "10" and "20" give
        // {"lvl":["10","20"]}, and a null value becomes "".
        val events = eventRecordService?.getRecordEventsByRoleId(roleId)
        val eventMap = mutableMapOf<String, MutableList<String>>()
        if (!events.isNullOrEmpty()) {
            for (event in events) {
                if (eventMap.containsKey(event.eventName)) {
                    eventMap[event.eventName]?.add(event.eventValue ?: "")
                } else {
                    eventMap[event.eventName!!] = mutableListOf(event.eventValue ?: "")
                }
            }
        }
        // When there are no events, buttonEvent is an empty string rather than an empty JSON
        // object.
        recordBundle.putString("buttonEvent", if (eventMap.isNotEmpty()) MapUtils.toJson(eventMap) else "")
        return recordBundle
    }

    /**
     * Sends two independent reports: a server click request carrying the button id, and a tracked
     * open_link event.
     */
    private fun openLinkAndReport(context: Context?, sdkBizId: String?) {
        // 上报按钮点击
        reportButtonClick(context, buildReportBundle().apply {
            putString("id", sdkBizId)
        })

        // 上报触发链接跳转
        reportSdkFunc(OPEN_LINK_ACTION, sdkBizId)
    }

    private fun reportSdkFunc(actionType: String, sdkBizId: String?) {
        // Both values must be non-empty, so a URL whose report id could not be extracted still
        // sends the click request but no open_link event.
        if (!StringUtils.isNotEmpty(actionType) ||
            !StringUtils.isNotEmpty(sdkBizId)
        ) {
            return
        }

        val argsMap = ArrayMap<String, Any?>(4).apply {
            put("action_type", actionType) // 入参 -- SDK 触发操作
            put("sdk_btn_id", sdkBizId) // 入参 -- 按钮 ids
        }
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", GAME_BUTTON_EVENT, argsMap)
    }

    /**
     * 投递给游戏
     */
    private fun deliverButtonsToGame() {
        // Delivery needs both a registered callback and a valid config for the current role; if
        // either is missing, it logs and keeps the config.
        val callback = SDKCallbackInstance.getInstance()
            .getCallback(SDKCallbackInstance.SDKCallbackType.GAME_BUTTON)
        if (callback == null) {
            LogHelper.w(TAG, "gameButtonCallback2Game gameBtnCallback is null!")
            return
        }
        val roleId = UserInformation.getInstance().roleId
        if (!buttonConfigs.containsKey(roleId)) {
            LogHelper.w(TAG, "gameButtonCallback2Game gameBtnConfig is invalid!$buttonConfigs")
            return
        }
        val buttonConfig = buttonConfigs[roleId]
        if (buttonConfig == null || !buttonConfig.isValid) {
            LogHelper.w(TAG, "gameButtonCallback2Game gameBtnConfig is invalid!$buttonConfigs")
            return
        }
        // The config is removed before sending, so a later call, such as the delayed retry, finds
        // nothing and cannot deliver twice.
        val newConfig = buttonConfigs.remove(roleId)
        try {
            val listType = object : TypeToken<List<GameButtonList.GameButton>>() {}.type
            val p = ArrayMap<String, String>(4)
            val buttonList = GsonProvider.getGson().toJsonTree(newConfig!!.data!!.list, listType).asJsonArray
            p[LIST_KEY] = buttonList.toString()
            LogHelper.d(TAG, "gameButtonCallback2Game gameBtnList:$p")
            // The game receives result code 1 and a map holding only LIST_KEY.
            callback.onResult(1, p)

            reportSdkFunc(SDK_CALLBACK_ACTION, buildButtonIds(newConfig))
        } catch (e: Exception) {
            // An exception from serializing or from the callback is caught here, after the config
            // has already been removed.
            e.printStackTrace()
        }
    }

    /**
     * A trailing "&" is appended so the last parameter is also closed by "&". The regex needs "?"
     * or "&", an optional "#", name=, alphanumeric characters and "&". For
     * "x?a=1&sdkBizReportParam=42", the match "&sdkBizReportParam=42&" is split at "=" to give
     * "42&" and then "42". A value with other characters, such as "4-2", does not match, so the
     * result is null.
     */
    private fun extractParam(url: String, name: String): String? {
        var url = url
        var urlParameterStr: String? = null
        var strUrlParam: String? = null
        url += "&"
        val urlStr = "(\\?|&){1}#{0,1}$name=[a-zA-Z0-9]*(&{1})"
        val pattern = Pattern.compile(urlStr)
        val m = pattern.matcher(url)
        if (m.find()) {
            urlParameterStr = m.group(0)
        }
        if (urlParameterStr != null) {
            val arr = urlParameterStr.split("=")
            strUrlParam = arr[1]
            strUrlParam = strUrlParam.replace("&", "")
        }
        return strUrlParam
    }

    private fun extractReportParam(url: String): String? {
        var result: String? = null
        try {
            // Decoding first lets encoded separators match; malformed encoding is caught below and
            // gives null.
            val decodeUrl = URLDecoder.decode(url, "UTF-8")
            result = extractParam(decodeUrl, "sdkBizReportParam")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * @return true: 接管，并不外跳，不接管，需要外跳
     */
    fun handleUrl(context: Context?, url: String): Boolean {
        // Only tracked URLs are taken over. If the id cannot be extracted, the click is still
        // reported with a null id.
        if (isGameButtonUrl(url)) {
            openLinkAndReport(context, extractReportParam(url))
            return true
        }
        return false
    }

    /**
     * 获取按钮列表，并分发给游戏
     */
    fun requestButtonList(context: Context?, from: Int = FROM_DEFAULT) {
        // The request body is the report bundle, and from is passed through so the reply follows
        // the same store-or-deliver rule.
        val urlWithoutParam = EndpointUrls.gameButtonListUrl
        val requestEntity = RequestEntity.obtain(buildReportBundle())
        val resultCallback = RefreshButtonCallback(from)
        RequestManager2.getInstance().request(context, urlWithoutParam, requestEntity, resultCallback)
    }

    @PublicApi
    private fun reportButtonClick(context: Context?, clickBundle: Bundle) {
        LogHelper.d(TAG, "reportGameButtonClick context=$context clickBundle=$clickBundle")
        val urlWithoutParam = EndpointUrls.gameButtonClickUrl
        val requestEntity = RequestEntity.obtain(clickBundle)
        val resultCallback = ButtonClickReportCallback()
        RequestManager2.getInstance().request(context, urlWithoutParam, requestEntity, resultCallback)
    }

    /**
     * Holds the caller's from value until the asynchronous reply arrives. An error reply changes
     * no stored state.
     */
    private class RefreshButtonCallback(private val from: Int) : ResultCallback<JSONObject> {

        override fun callbackSuccess(result: JSONObject?) {
            LogHelper.w(TAG, "refreshGameButtonList callbackSuccess result:${StringUtils.toLogString(result)}")
            result?.let { setGameBtnConfig(from, it) }
        }

        override fun callbackError(error: String) {
            LogHelper.e(TAG, "refreshGameButtonList error :$error")
        }
    }

    private class ButtonClickReportCallback : ResultCallback<JSONObject> {

        override fun callbackSuccess(result: JSONObject?) {
            LogHelper.d(TAG, "reportGameButtonClick callbackSuccess result:${StringUtils.toLogString(result)}")
        }

        override fun callbackError(error: String) {
            LogHelper.e(TAG, "reportGameButtonClick error :$error")
        }
    }

    class LogoutEventReceiver(eventType: Any) : EventSubscriber<SDKEvent>(
        eventType = eventType
    ) {
        override fun onReceive(t: SDKEvent) {
            // Only code 1 clears the configs; any other code is ignored.
            if (t.code == 1) {
                clearConfigs()
            }
        }

    }

    /**
     * Runs on first access to the object, so logout and account-switch clearing is active only
     * once GameButtonMgr has been touched.
     */
    init {
        val eventBus = DefaultEventBus
        eventBus.register(LogoutEventReceiver("LOGOUT"))
        eventBus.register(LogoutEventReceiver("SWITCH_ACCOUNT"))
    }
}
