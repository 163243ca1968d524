/*
 * Keeps the game button list, which comes either from the game or from a server fetch, and hands
 * it once to the game's registered GAME_BUTTON callback. setGameBtnConfig parses the JSON, adds
 * report parameters to every button URL and caches the list as a JSON string in paramMap.
 * invokeGameCallback delivers a copy of that map, tracks the delivered ids and clears the cache,
 * so a later notifyOrRefresh fetches from the server again. handleUrlClick recognizes URLs
 * carrying the added marker, reads the button id back out, posts a click report and tracks the
 * click.
 */
package com.lanrato.riversdk.gamebutton

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils.CoroutineNetException
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.global.gamebtn.model.GameButtonConfig
import com.lanrato.riversdk.global.gamebtn.model.GameButtonList
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.util.GsonProvider
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.executor.TaskExecutor
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.regex.Pattern

object GameButtonManager {
    private const val TAG = "GameButtonManager"

    /**
     * Key under which the JSON array of buttons is cached in paramMap and delivered to the game;
     * it is the only key ever written.
     */
    const val KEY_LIST = "list"

    /**
     * Together with BIZ_TYPE_VALUE this forms the "cfriversdkbiz=gameButton" marker added to every
     * button URL and later looked for by isGameButtonUrl.
     */
    const val BIZ_ID_KEY = "cfriversdkbiz"

    const val BIZ_TYPE_VALUE = "gameButton"
    const val GAME_BUTTON_CATEGORY = "game_button"

    /**
     * 收集分析position数据
     */
    const val REPORT_PARAM_NAME = "sdkBizReportParam"
    /**
     * ACTION_SDK_CALLBACK and ACTION_OPEN_LINK are the action_type values sent by
     * trackButtonEvent.
     */
    const val ACTION_SDK_CALLBACK = "sdk_callback"

    /**
     * 点击外链
     */
    const val ACTION_OPEN_LINK = "open_link"

    /**
     * Passed as `from`: SOURCE_GAME caches without calling back, while SOURCE_SERVER caches and
     * then calls back at once.
     */
    const val SOURCE_GAME = 1
    const val SOURCE_SERVER = 2

    /**
     * Last parsed config, read only to build the tracked id list; cleared together with paramMap.
     */
    private var currentConfig: GameButtonConfig? = null
    /**
     * A non-empty map means a list is waiting to be delivered to the game.
     */
    private var paramMap: MutableMap<String?, String?> = HashMap()


    private fun hasCachedList(): Boolean {
        return paramMap.isNotEmpty()
    }


    /**
     * Returns null both for empty input and for any Gson failure, so malformed JSON is treated the
     * same as no config.
     */
    private fun parseConfig(config: String?): GameButtonConfig? {
        if (StringUtils.isEmpty(config)) {
            return null
        }
        try {
            return GsonProvider.getGson().fromJson<GameButtonConfig?>(
                config,
                GameButtonConfig::class.java
            )
        } catch (ignored: Exception) {
            LogHelper.w(TAG, "parseGameBtnConfig error!!")
            return null
        }
    }

    /**
     * Posts the common player bundle on the main dispatcher; a non-null result goes through
     * setGameBtnConfig as SOURCE_SERVER, so the callback fires with a null context. Only
     * CoroutineNetException is caught and logged.
     */
    fun refreshGameButtonList(context: Context?) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val result = CoroutineNetRequestUtils.postRequestServer(
                    EndpointUrls.gameButtonListUrl,
                    RequestEntity.obtain(getCommonBundle())
                )
                if (result != null) {
                    setGameBtnConfig(null, SOURCE_SERVER, result)
                }
            } catch (e: CoroutineNetException) {
                LogHelper.w(TAG, "refreshGameButtonList net error msg = " + e.message)
            }
        }
    }

    private fun notifyOrRefresh(context: Context?) {
        if (hasCachedList()) {
            invokeGameCallback(context)
        } else {
            refreshGameButtonList(context)
        }
    }

    @PublicApi
    @Synchronized
    fun setGameBtnConfig(context: Context?, from: Int, gameBtnData: JSONObject?) {
        LogHelper.d(
            TAG,
            "setGameBtnConfig context=" + context + " from=" + from + " gameBtnData=" + gameBtnData
        )
        // Null data leaves the cache as it is. A non-null but invalid config still replaces
        // currentConfig, though it leaves paramMap unchanged.
        if (gameBtnData != null) {
            // 解析数据来源于两个 一个是游戏传的 一个是sdk拉取的
            currentConfig = parseConfig(gameBtnData.toString())
            // 给url都补上一个参数 点击之后会上报bigdata
            appendReportParams(currentConfig)
            currentConfig?.takeIf { it.isValid }
                ?.let { cfg ->
                    try {
                        // An anonymous TypeToken keeps the generic element type, which Gson needs
                        // in order to serialize the list as an array.
                        val listType = object : TypeToken<List<GameButtonList.GameButton>>() {
                        }.type
                        val listArray =
                            GsonProvider.getGson().toJsonTree(cfg.data!!.list, listType).asJsonArray
                        // Replaces any list cached earlier; only the list is cached, not the rest
                        // of the config.
                        paramMap[KEY_LIST] = listArray.toString()
                        // 数据从游戏侧传来则不需要调用callback
                        if (SOURCE_GAME != from) {
                            invokeGameCallback(context)
                        }
                    } catch (e: Exception) {
                        // If serialization fails, paramMap keeps its earlier contents and no
                        // callback is made.
                        e.printStackTrace()
                    }
                }
        }
    }


    /**
     * 判断是否为需要处理的bigdatapositionurl
     */
    private fun isGameButtonUrl(words: String?): Boolean {
        // Plain substring checks: both words may appear anywhere in the string, not only as a
        // parameter pair.
        return StringUtils.isNotEmpty(words) && words!!.contains(BIZ_ID_KEY) && words.contains(
            BIZ_TYPE_VALUE
        )
    }

    /**
     * 从配置里拼接按钮id
     *
     * @param buttonConfig
     * @return
     */
    private fun buildButtonIdList(buttonConfig: GameButtonConfig?): String? {
        // Joins the ids with commas, e.g. ids 3, 7 and 9 give "3,7,9"; the last comma is removed
        // after the loop.
        if (buttonConfig != null && buttonConfig.isDataValid) {
            val idBuilder = StringBuilder()
            for (button in buttonConfig.data!!.list!!) {
                idBuilder.append(button.id).append(",")
            }
            idBuilder.deleteCharAt(idBuilder.length - 1)
            return idBuilder.toString()
        }
        return null
    }

    /**
     * 延迟3秒后回调游戏 没有缓存数据时重新拉取按钮列表
     */
    fun notifyCallbackDelayed(context: Context?) {
        // Waits 3000 ms on the main thread, then either delivers the cached list or fetches a new
        // one.
        TaskExecutor.getInstance().runOnMainThreadDelayed({ notifyOrRefresh(context) }, 3000L)
    }

    private fun clearCache() {
        currentConfig = null
        paramMap.clear()
    }

    /**
     * 新增bigdata数据上报参数
     */
    private fun appendReportParams(config: GameButtonConfig?) {
        // Changes each button's url in place, adding a "?" or "&" as needed: id 5 with url
        // "a.html" gives "a.html?cfriversdkbiz=gameButton&sdkBizReportParam=5", and "a.html?x=1"
        // gets "&cfriversdkbiz=..." instead.
        config?.takeIf { it.isValid }?.let { config ->
            for (button in config.data!!.list!!) {
                val params = StringBuilder()
                params.append(BIZ_ID_KEY)
                    .append("=")
                    .append(BIZ_TYPE_VALUE)
                    .append("&")
                val originUrl = button.url
                params.append(REPORT_PARAM_NAME)
                    .append("=")
                    .append(button.id)
                button.url =
                    originUrl.toString() + (if (originUrl!!.contains("?")) "&$params" else "?$params")
            }
        }
    }

    /**
     * The extracted id is sent both to the click endpoint, inside the common bundle under "id",
     * and to the event monitor.
     */
    private fun handleOpenLink(context: Context?, sdkBizID: String?) {
        val clickBundle: Bundle = getCommonBundle()
        clickBundle.putString("id", sdkBizID)
        reportButtonClick(context, clickBundle)
        trackButtonEvent(ACTION_OPEN_LINK, sdkBizID)
    }

    private fun trackButtonEvent(actionType: String?, ids: String?) {
        // Tracking is skipped when either value is empty, for example when no id could be
        // extracted from the URL.
        if (StringUtils.isNotEmpty(actionType) && StringUtils.isNotEmpty(ids)) {
            val extra: MutableMap<String?, Any?> = HashMap<String?, Any?>(4)
            extra.put("action_type", actionType)
            extra.put("sdk_btn_id", ids)
            RiverDataMonitor.getInstance().trackEvent(
                "custom_sdk_func",
                GAME_BUTTON_CATEGORY, extra
            )
        }
    }

    /**
     * Player and role fields are read at call time, so each request reflects the current login and
     * role; 16 is only the initial capacity.
     */
    private fun getCommonBundle(): Bundle {
        val params = Bundle(16)
        params.putString("gameId", SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID"))
        params.putString("loginAccount", UserInformation.getInstance().loginAccount)
        params.putString("uid", UserInformation.getInstance().userId)
        params.putString("roleId", UserInformation.getInstance().roleId)
        params.putString("roleLevel", UserInformation.getInstance().roleLevel)
        params.putString("serverId", UserInformation.getInstance().serverId)
        params.putString("roleName", UserInformation.getInstance().roleName)
        return params
    }

    @Synchronized
    fun invokeGameCallback(context: Context?) {
        val gameButtonCallback =
            SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.GAME_BUTTON)
        // Does nothing, and keeps the cache, until a callback is registered and a list is cached.
        if (gameButtonCallback != null && hasCachedList()) {
            LogHelper.d(
                TAG,
                "gameButtonCallback2Game  gameBtnList:" + paramMap
            )
            // Passes a copy because clearCache runs right after and would otherwise empty the map
            // the game received.
            gameButtonCallback.onResult(SOURCE_GAME, HashMap(paramMap))
            // The ids are built from currentConfig before clearCache sets it to null.
            trackButtonEvent(ACTION_SDK_CALLBACK, buildButtonIdList(currentConfig))
            // 游戏收到回调后就不再处理只有在接口拉取到新的数据后再回调游戏
            clearCache()
        }
    }


    /**
     * 从url中获取指定参数名的参数值
     *
     * @param url
     * @param paramName 指定的参数名
     * @return 指定的参数值
     */
    private fun extractUrlParam(url: String?, paramName: String?): String? {
        // 分析链接, 提取参数
        val originUrl = "$url&"
        // The "&" added to the end lets the last parameter match too. For
        // "?x=1&sdkBizReportParam=42&" the match is "&sdkBizReportParam=42&", splitting on "="
        // gives "42&", and removing "&" leaves "42". Values with characters other than letters and
        // digits do not match, so the result is null.
        val pattern = Pattern.compile("(\\?|&){1}#{0,1}$paramName=[a-zA-Z0-9]*(&{1})")
        val matcher = pattern.matcher(originUrl)
        if (matcher.find()) {
            val tempParam = matcher.group(0)
            return tempParam.split("=".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()[1].replace("&", "")
        }
        return null
    }

    private fun getReportParamFromUrl(words: String?): String? {
        try {
            // decode
            val decodeUrl = URLDecoder.decode(words, "UTF-8")
            return extractUrlParam(decodeUrl, REPORT_PARAM_NAME)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            return null
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Returns true for any URL with the marker, even when no id is found; in that case the click
     * report is still posted with a null id, but event tracking is skipped.
     */
    fun handleUrlClick(context: Context?, url: String): Boolean {
        // 处理游戏侧抛出的url 主要是根据里面的cfriversdkbiz参数进行处理游戏按钮点击的大数据上报逻辑
        if (isGameButtonUrl(url)) {
            val reportParam = getReportParamFromUrl(url)
            handleOpenLink(context, reportParam)
            return true
        }
        return false
    }

    @PublicApi
    private fun reportButtonClick(context: Context?, clickBundle: Bundle) {
        LogHelper.d(
            TAG,
            "reportGameButtonClick context=$context clickBundle=$clickBundle"
        )
        // The report is sent without waiting for it; the server result is only logged, and network
        // errors are logged rather than rethrown.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val result = CoroutineNetRequestUtils.postRequestServer(
                    EndpointUrls.gameButtonClickUrl,
                    RequestEntity.obtain(clickBundle)
                )
                LogHelper.w(
                    TAG,
                    "reportGameButtonClick callbackSuccess result:" + StringUtils.toLogString(result)
                )
            } catch (e: CoroutineNetException) {
                LogHelper.w(TAG, "reportGameButtonClick net error msg = " + e.message)
            }
        }
    }
}
