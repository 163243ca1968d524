/*
 * Decides whether a popup web page may be shown for an action id, preloads it, waits for the page
 * to report that it finished loading, then shows it and records the outcome through PopupTracker.
 * showPopupByActionId runs the checks on config, daily count, hide days and matching ads, then
 * stores a PopupTask and starts a watchdog. onPopupWindowFinished marks the task ready and calls
 * the trigger listener. showPopupNow displays it. reportUrlEvent, onPopupCancel, the watchdog or a
 * failure path end the task, with state shared in maps keyed by tcaActionId and each registered
 * callback called at most once.
 */
package com.lanrato.riversdk.popup2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.MutableContextWrapper
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.callback2.PopupCallback
import com.lanrato.riversdk.callback5.PopupTriggerListener
import com.lanrato.riversdk.callback5.TcaEventListener
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.popup.PopupAdInfo
import com.lanrato.riversdk.core.popup.PopupConfig
import com.lanrato.riversdk.core.popup.TriggerPopupInfo
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions
import com.lanrato.riversdk.popup3.PopupPrefs
import com.lanrato.riversdk.popup3.PopupTracker
import com.lanrato.riversdk.util.ActivityUtils
import com.lanrato.riversdk.util.GsonProvider
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.util.ValueUtils
import com.google.gson.JsonSyntaxException
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

/**
 * Subclasses supply the view creation, the log tag and the way a ready popup is put on screen; the
 * base class owns the task lifecycle, counters and tracking, and receives page events as a
 * TcaEventListener.
 */
abstract class PopupManager : TcaEventListener {

    /**
     * Parsed popup configuration; every check reads it, and a null value makes showPopupByActionId
     * fail with code -1.
     */
    private var config: PopupConfig? = null
    /**
     * Raw JSON that config was parsed from, kept without the sdkShowCloseBtn parameter that
     * addCloseBtnParam adds to config; deliverPopupConfig filters this copy.
     */
    private var configJson: String? = null
    /**
     * Last usable activity; held softly so it can be collected, and dropped by getActivity once it
     * is no longer alive.
     */
    private var activityRef: SoftReference<Activity>? = null
    private var listener: PopupTriggerListener? = null

    /**
     * One task per tcaActionId; a new trigger for the same id overwrites the old entry, and the
     * entry is removed on close, cancel, rejection or watchdog timeout.
     */
    private val popupTaskInfo: MutableMap<String, PopupTask> = ConcurrentHashMap()
    /**
     * Main-thread handler for watchdog results, auto-dismiss and the delayed activity retry;
     * shutdown clears its pending messages.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // Watchdog components
    private val watchdogExecutor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor(::createWatchdogThread)
    /**
     * Pending watchdog future per tcaActionId; an entry's presence is what lets a firing watchdog
     * know it was not cancelled.
     */
    private val watchdogTasks = ConcurrentHashMap<String, ScheduledFuture<*>>()

    /**
     * Drops the config and all pending tasks, callbacks and watchdogs; pending callbacks are
     * discarded without being told of failure.
     */
    private fun clearState() {
        config = null
        configJson = null
        listener = null
        popupTaskInfo.clear()
        // Cancel any remaining watchdogs when data becomes null
        popupCallbacks.clear()
        // cancel(true) also interrupts a watchdog that is running at that moment.
        watchdogTasks.values.forEach { future -> future.cancel(true) }
        watchdogTasks.clear()
    }

    /**
     * Packs the login and role fields into a Bundle under fixed string keys, with roleLevel stored
     * as a string like the others.
     */
    fun buildUserBundle(): Bundle {
        val gameId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val loginAccount = UserInformation.getInstance().loginAccount
        val uid = UserInformation.getInstance().userId
        val roleId = UserInformation.getInstance().roleId
        val serverId = UserInformation.getInstance().serverId
        val roleLevel = UserInformation.getInstance().roleLevel
        val roleName = UserInformation.getInstance().roleName

        val data = Bundle()
        data.putString("gameId", gameId)
        data.putString("loginAccount", loginAccount)
        data.putString("uid", uid)
        data.putString("roleId", roleId)
        data.putString("roleLevel", roleLevel)
        data.putString("serverId", serverId)
        data.putString("roleName", roleName)
        return data
    }

    companion object {
        const val DEFAULT_WATCHDOG_TIMEOUT = 30000L

        const val DEFAULT_SCALE = 1.5f
        private const val SP_STORAGE_NAME = "RIVERSDK_POPUP_SP_STORAGE"

        private const val WEBVIEW_TAG = "TAG_POPUP_WBVIEW"
        const val ENTER_ANIM_KEY = "POPUP_WBVIEW_ENTER_ANIM"
        const val EXIT_ANIM_KEY = "POPUP_WBVIEW_EXIT_ANIM"

        /**
         * Daemon thread so a pending watchdog never keeps the process alive.
         */
        private fun createWatchdogThread(r: Runnable): Thread = Thread(r, "PopupWatchdogThread").apply { isDaemon = true }
    }

    /**
     * Persistent per-day counters, hide days and last-show times used by the daily limit and hide
     * checks.
     */
    protected var storage: PopupPrefs = PopupPrefs(SP_STORAGE_NAME)


    /**
     * 创建一个弹屏视图
     */
    abstract fun createPopupView(
        context: Context?,
        triggerPopupInfo: TriggerPopupInfo
    ): SDKWebView

    /**
     * Get the tag of the log for print
     */
    abstract fun getLogTag(): String

    /**
     * show the popup view in an activity
     */
    abstract fun showPopupInActivity(
        activity: Activity?,
        triggerPopupInfo: TriggerPopupInfo
    )

    /*******************************
     * Base methods and functions
     *******************************/
    protected fun getActivity(): Activity? {
        // Returns the remembered activity only while it is alive; otherwise the reference is
        // cleared and the proxy's current activity is used, which may itself be null.
        activityRef?.let {
            return if (ActivityUtils.isActivityAlive(it.get())) {
                activityRef?.get()
            } else {
                activityRef = null
                RiverSDKApplicationProxy.getCurrentActivity()
            }
        }
        return RiverSDKApplicationProxy.getCurrentActivity()
    }

    /**
     * After this the executor rejects new schedules, so startWatchdog only logs the error caught
     * there and popups run with no timeout.
     */
    fun shutdown() {
        LogHelper.i(getLogTag(), "Shutting down PopupManagerV2 watchdog executor.")
        watchdogExecutor.shutdownNow() // Attempts to stop all actively executing tasks, halts the processing of waiting tasks, and returns a list of the tasks that were awaiting execution.
        watchdogTasks.clear()
        popupTaskInfo.clear()
        popupCallbacks.clear()
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Parses the JSON into a map and forwards it to tracking; input that does not parse to a map,
     * including null, is only printed and dropped.
     */
    fun notifyVisit(jsonParams: String?) {
        try {
            val params =
                GsonProvider.getGson().fromJson(jsonParams, Map::class.java) as Map<String, Any>
            PopupTracker.trackNotifyVisit(params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*******************************
     * Process Logic
     *******************************/

    /**
     * 初始化弹屏
     */
    @PublicApi
    fun init(context: Context?, data: JSONObject?, listener: PopupTriggerListener?) {
        LogHelper.d(
            "PopupManagerV2",
            "init context=$context data=$data listener=$listener"
        )
        // The listener is set before clearState, which sets it back to null when data is null.
        this.listener = listener
        if (data == null) {
            // 置空弹屏配置
            clearState()
        } else {
            loadConfig(data)
        }
        // Runs on every init so a count from a previous day is reset to 0 before any check.
        initDailyCount(context)
    }

    /**
     * Resets the shown-today count to 0 when the last popup time is not today; otherwise leaves
     * it.
     */
    private fun initDailyCount(context: Context?) {
        val bSameDay: Boolean = ValueUtils.isToday(storage.getLastPopupTime(context))
        if (!bSameDay) {
            storage.setWindowShowNumInDay(context, 0)
        }
    }

    /**
     * Adds one to today's count, or starts at 1 when the last popup time falls on another day.
     */
    private fun incrementDailyCount(context: Context?) {
        val bSameDay: Boolean = ValueUtils.isToday(storage.getLastPopupTime(context))
        if (bSameDay) {
            storage.setWindowShowNumInDay(
                context,
                storage.getWindowShowNumInDay(context) + 1
            )
        } else {
            storage.setWindowShowNumInDay(context, 1)
        }
    }

    /**
     * On a JsonSyntaxException both config and configJson keep their previous values.
     */
    protected open fun loadConfig(sdkPopupData: JSONObject) {
        try {
            val jsonStr = sdkPopupData.toString()
            config = GsonProvider.getGson().fromJson(jsonStr, PopupConfig::class.java)
            // Must run before configJson is set; the parameter lands only in config.popupLink, not
            // in the stored JSON.
            addCloseBtnParam()
            configJson = jsonStr
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
    }

    /**
     * For TCA mode, appends sdkShowCloseBtn=1 to the popup link unless already present, using "?"
     * or "&" as needed: "page.html" becomes "page.html?sdkShowCloseBtn=1", "page.html?a=1" becomes
     * "page.html?a=1&sdkShowCloseBtn=1".
     */
    private fun addCloseBtnParam() {
        if (config?.isTcaMode == true
            && StringUtils.isNotEmpty(config?.popupLink)
            && config?.popupLink?.contains("sdkShowCloseBtn") == false) {
            val sb = StringBuilder(config!!.popupLink)
            if (!config!!.popupLink.contains("?")) {
                sb.append("?")
            } else {
                sb.append("&")
            }
            sb.append("sdkShowCloseBtn=1")
            config!!.popupLink = sb.toString()
        }
    }

    /**
     * Calls initDailyCount first so yesterday's count never blocks today; with maxTimesInDay 3 and
     * a stored count of 3 this returns true. Without config the limit is 100.
     */
    private fun isDailyLimitReached(context: Context?): Boolean {
        var bRet = false
        initDailyCount(context)
        val currWindowShowNum: Int = storage.getWindowShowNumInDay(context)
        val maxTimes = config?.maxTimesInDay ?: 100
        if (currWindowShowNum >= maxTimes) {
            LogHelper.w(getLogTag(), "超过当天最大显示次数，不能显示！")
            bRet = true
        }
        return bRet
    }

    /**
     * Joins the fixed tag and the action id, e.g. "a1" gives "TAG_POPUP_WBVIEW_a1"; openWebView
     * passes the same string in the intent.
     */
    protected fun getWebViewTag(tcaActionId: String): String {
        return "${WEBVIEW_TAG}_$tcaActionId"
    }

    /**
     * 弹屏页面关闭时，清理弹屏任务并回调结果
     */
    override fun reportUrlEvent(tcaActionId: String, eventName: String, eventValue: String?, url: String?) {
        // Treated as the page-close event: it ends the task for this id, reports onFinished and
        // tracks the close with the ads still matching now.
        LogHelper.i(
            getLogTag(),
            "onPopupPageClose tcaActionId=$tcaActionId eventName=$eventName eventValue=$eventValue"
        )
        cancelWatchdogIfValid(tcaActionId)
        // Only an existing task triggers the callback and tracking; a close for an unknown id just
        // cancels its watchdog.
        popupTaskInfo.remove(tcaActionId)?.let {
            val info = it.triggerPopupInfo
            popupCallbacks.remove(tcaActionId)?.onFinished(info)
            val strPopupIds = joinPopupIds(filterAds(eventName, tcaActionId))
            PopupTracker.trackPopupClose(
                strPopupIds,
                eventName,
                eventValue,
                tcaActionId,
                info.extParams
            )
        }
    }

    /**
     * At most one callback per tcaActionId; registering again replaces the earlier one, and
     * removal on success or failure makes each fire at most once.
     */
    private val popupCallbacks = ConcurrentHashMap<String, PopupCallback<TriggerPopupInfo>>(8) // 存储回调



    /**
     * 根据ActionId触发弹屏
     */
    fun showPopupByActionId(
        context: Context?,
        tcaActionId: String,
        eventName: String,
        eventValue: String?,
        onFinishedCallback: PopupCallback<TriggerPopupInfo>?
    ) {
        // Registers the callback before any check so every failure below reaches onFailed through
        // notifyShowFailed.
        val triggerPopupInfo = TriggerPopupInfo(tcaActionId, eventName, eventValue, config)
        onFinishedCallback?.let { popupCallbacks[tcaActionId] = it }
        // 前置条件判断直接返回
        if (config?.isTcaMode != true) {
            LogHelper.w(getLogTag(), "tcaPopupWindowByActionId 返回的弹屏配置为空、不合法或者tcaActionId为空！")
            notifyShowFailed(triggerPopupInfo, -1, "返回的弹屏配置为空、不合法或者tcaActionId为空!")
            return
        }

        if (config?.adInfoList.isNullOrEmpty() || TextUtils.isEmpty(config!!.popupLink)) {
            LogHelper.w(getLogTag(), "tcaPopupWindowByActionId 没有AdInfo广告信息或者弹屏链接popupLink为空！")
            notifyShowFailed(triggerPopupInfo, -2, "没有AdInfo广告信息或者弹屏链接popupLink为空!")
            return
        }

        // Failure codes so far: -1 no TCA config, -2 no ads or link, -15 daily limit; the hide
        // check returns -3 or -4, and -5 means no ad matches.
        if (isDailyLimitReached(context)) {
            notifyShowFailed(triggerPopupInfo, -15, "超过一天内的显示次数！")
            return
        }

        val strateyState = checkHideStrategy(context, tcaActionId)
        if (strateyState < 0) {
            notifyShowFailed(triggerPopupInfo, strateyState, "用户选择了近期内隐藏，不能显示！")
            return
        }

        // Ads matching this action id whose time window contains now.
        val adList: List<PopupAdInfo> = filterAds(eventName, tcaActionId)
        if (adList.isEmpty()) {
            LogHelper.w(
                getLogTag(),
                "tcaPopupWindowByActionId eventName：$eventName 或 tcaActionId：$tcaActionId 没有匹配到广告！"
            )
            LogHelper.w(getLogTag(), "tcaPopupWindowByActionId popupConfig：$config")
            notifyShowFailed(
                triggerPopupInfo,
                -5,
                "$tcaActionId 没有匹配到广告！请检查是否有下发和在有效期内！"
            )
            return
        }

        try {
            // Remembers the caller's context as the activity only when no live one is stored and
            // it is not a WebViewActivity; a context that is not an Activity throws on the cast,
            // which is caught and logged.
            val isActivityAlive = activityRef?.let { ActivityUtils.isActivityAlive(it.get()) } == true
            if (!isActivityAlive && ActivityUtils.isContextAlive(context) && context !is WebViewActivity) {
                activityRef = SoftReference(context as Activity)
            }
        } catch (e: Exception) {
            LogHelper.i(getLogTag(), "tcaPopupWindowByActionId getActivity exception: " + e.message)
        }
        // The first matching ad's timeout becomes the loading limit checked in
        // onPopupWindowFinished; 0 means no limit.
        triggerPopupInfo.loadingTimeout = adList.firstOrNull()?.timeout ?: 0L
        val popupTask = PopupTask(PopupTask.PopupStatus.STATE_IDLE, triggerPopupInfo)

        LogHelper.i(
            getLogTag(),
            "tcaPopupWindowByActionId startGetWebView timeStamp：" + System.currentTimeMillis()
        )
        // The task is stored before the view is built, replacing any task already held for this
        // id.
        popupTaskInfo[tcaActionId] = popupTask
        popupTask.sdkWebView = createPopupView(context, triggerPopupInfo)
        LogHelper.i(
            getLogTag(),
            "tcaPopupWindowByActionId finishGetWebView timeStamp：" + System.currentTimeMillis()
        )
        // Set after createPopupView, so the loading time measured later excludes building the
        // view.
        popupTask.preloadTime = System.currentTimeMillis()
        // Arms the timeout that fails the task if the page never reports that it finished loading.
        startWatchdog(triggerPopupInfo)
        val strPopupIds = joinPopupIds(adList)
        PopupTracker.trackPreloadWindow(
            strPopupIds,
            eventName,
            eventValue,
            tcaActionId,
            triggerPopupInfo.extParams
        )
    }

    /**
     * Schedules a one-shot check on the watchdog thread; if it fires while the task is still
     * loading, the task is destroyed and reported with code -98.
     */
    private fun startWatchdog(triggerPopupInfo: TriggerPopupInfo) {
        val tcaActionId = triggerPopupInfo.tcaActionId
        val timeoutSeconds = triggerPopupInfo.watchDogTimeout
        // A zero or negative timeout disables the watchdog for this trigger.
        if (timeoutSeconds <= 0) {
            LogHelper.d(
                getLogTag(),
                "Watchdog not started for $tcaActionId, timeout is not configured ($timeoutSeconds s)"
            )
            return
        }
        // Drops any previous watchdog for this id so only the newest one can fire.
        cancelWatchdog(tcaActionId) // Cancel any existing watchdog for this ID

        // wait(timeout) + post to main thread
        val watchdogRunnable = Runnable {
            // cancelWatchdog removes the entry before cancelling, so a missing entry means the
            // timeout was withdrawn and nothing is done.
            if (watchdogTasks.remove(tcaActionId) != null) { // Ensure we only proceed if the task was successfully removed (not cancelled), indicating a timeout.
                LogHelper.w(
                    getLogTag(),
                    "Watchdog timed out for $tcaActionId after $timeoutSeconds s. Popup did not call onPopupWindowFinished."
                )

                // Ensure popupTaskInfo modification and callback happen on main thread
                mainHandler.post {
                    // Checked on the main thread, where the other task changes also run; a task
                    // already ready, shown or invalid is left alone.
                    popupTaskInfo[tcaActionId]?.let { task ->
                        if (task.state != PopupTask.PopupStatus.STATE_READY && task.state != PopupTask.PopupStatus.STATE_SHOWN && task.state != PopupTask.PopupStatus.STATE_INVALID) {
                            LogHelper.w(getLogTag(), "看门狗正在因超时取消任务 $tcaActionId。")
                            popupTaskInfo.remove(tcaActionId)
                            // Loading time in milliseconds since preload, or -1 when no preload
                            // time was recorded.
                            val preloadTime: Long = if (task.preloadTime > 0) {
                                System.currentTimeMillis() - task.preloadTime
                            } else {
                                -1L
                            }
                            task.destroy()

                            val extParams = mutableMapOf<String, Any>()
                            extParams["popupLoadingTime"] = preloadTime.toString()
                            extParams["timeout"] = timeoutSeconds.toString()
                            notifyShowFailed(
                                triggerPopupInfo,
                                -98,
                                "前端超时未调用通知SDK弹屏加载完成！",
                                extParams
                            )
                        } else {
                            LogHelper.i(
                                getLogTag(),
                                "看门狗为 " + tcaActionId + " 触发，但任务已被处理。状态: " + task.state
                            )
                        }
                    } ?: run {
                        LogHelper.i(
                            getLogTag(),
                            "看门狗为 $tcaActionId 触发，但任务已从映射中移除。"
                        )
                    }
                }
            } else {
                LogHelper.i(
                    getLogTag(),
                    "Watchdog for " + tcaActionId + " fired, but was already cancelled/removed from map (likely by normal completion/cancellation)."
                )
            }
        }

        try {
            // The value is handed to schedule as milliseconds.
            val future = watchdogExecutor.schedule(watchdogRunnable, timeoutSeconds, TimeUnit.MILLISECONDS)
            // put returns any future stored between the cancel above and here, which is cancelled
            // so one watchdog per id remains.
            watchdogTasks.put(tcaActionId, future)?.cancel(true) // 取消旧的看门狗任务
            LogHelper.i(getLogTag(), "Watchdog started for $tcaActionId with timeout $timeoutSeconds s")
        } catch (e: Exception) {
            LogHelper.e(
                getLogTag(),
                "Error starting watchdog for $tcaActionId: ${e.message}",
                e
            )
        }
    }


    /**
     * Returns -3 when the global hide period is still running, -4 when this action's period is,
     * and 1 otherwise. With 3 hide days and a last popup 2 days ago, 172,800,000 ms is under
     * 259,200,000 ms, so the result is -3.
     */
    private fun checkHideStrategy(context: Context?, tcaActionId: String): Int {
        val currTime = System.currentTimeMillis()
        val globalHideDays: Int = storage.getHideDays(context)
        val globalLastPopupTime: Long = storage.getLastPopupTime(context)
        val globalDiffTime = currTime - globalLastPopupTime
        val strategyHideDays: Int = storage.getStrategyHideDays(context, tcaActionId)
        val strategyLastPopupTime: Long =
            storage.getStrategyLastPopupTime(context, tcaActionId)
        val strategyDiffTime = currTime - strategyLastPopupTime
        if (globalHideDays > 0) {
            if (globalDiffTime < globalHideDays * 24L * 60 * 60 * 1000) {
                LogHelper.d(
                    getLogTag(),
                    "needHide currTime=$currTime globalHideDays=$globalHideDays globalLastPopupTime=$globalLastPopupTime globalDiffTime=$globalDiffTime"
                )
                LogHelper.w(
                    getLogTag(),
                    "needHide 用户选择了隐藏，所有弹屏近" + globalHideDays + "天内隐藏，不显示！"
                )
                return -3
            } else {
                // The global period is over, so its days are reset to 0 and later calls skip this
                // check.
                storage.setHideDays(context, 0)
            }
        }
        if (strategyHideDays > 0) {
            if (strategyDiffTime < strategyHideDays * 24L * 60 * 60 * 1000) {
                LogHelper.d(
                    getLogTag(),
                    "needHide currTime=$currTime strategyHideDays=$strategyHideDays strategyLastPopupTime=$strategyLastPopupTime strategyDiffTime=$strategyDiffTime"
                )
                LogHelper.w(
                    getLogTag(),
                    "needHide 用户选择了隐藏，" + tcaActionId + "策略近" + strategyHideDays + "天内隐藏，不显示！"
                )
                return -4
            } else {
                // Same reset for this action's expired hide period.
                storage.setStrategyHideDays(context, tcaActionId, 0)
            }
        }
        return 1
    }

    /**
     * Pipe-joined ad ids, e.g. ids 3 and 7 give "3|7"; a null list gives "".
     */
    private fun joinPopupIds(adList: List<PopupAdInfo>?): String {
        return adList?.joinToString(separator = "|") { it.popupId.toString() } ?: ""
    }

    /**
     * Returns an empty list when there is no config or no ads, never null.
     */
    private fun filterAds(eventName: String, tcaActionId: String?): List<PopupAdInfo> {
        if (config?.adInfoList == null) return emptyList()
        return config?.adInfoList?.filter { ad -> isValidAd(eventName, tcaActionId, ad) }?.toList()
            ?: emptyList()
    }

    /**
     * Both ends of the time window are exclusive. A non-empty tcaActionId is matched alone and
     * eventName is ignored; only when it is empty is eventName matched.
     */
    private fun isValidAd(eventName: String, tcaActionId: String?, popupAdInfo: PopupAdInfo): Boolean {
        val currTime = System.currentTimeMillis()
        val isWithinTimeRange = (currTime > popupAdInfo.adStartTime) && (currTime < popupAdInfo.adEndTime)

        return if (StringUtils.isNotEmpty(tcaActionId)) {
            tcaActionId == popupAdInfo.tcaActionId && isWithinTimeRange
        } else {
            eventName == popupAdInfo.eventName && isWithinTimeRange
        }
    }


    /**
     * Merges ext into triggerPopupInfo.extParams, changing that map in place, then tracks the
     * failure and notifies the callback.
     */
    fun notifyShowFailed(
        triggerPopupInfo: TriggerPopupInfo,
        code: Int,
        msg: String,
        ext: Map<String, Any?>? = null
    ) {
        val extParams = triggerPopupInfo.extParams
        if (!ext.isNullOrEmpty()) {
            extParams.putAll(ext)
        }
        reportShowFailed(
            triggerPopupInfo.eventName,
            triggerPopupInfo.eventValue,
            triggerPopupInfo.tcaActionId,
            code,
            msg,
            extParams
        )
        // 通知回调失败的消息
        notifyFailed(triggerPopupInfo, code, msg)
    }


    /**
     * Popup ids are recomputed from the current config at report time, so they list the ads that
     * match now.
     */
    fun reportShowFailed(
        eventName: String,
        eventValue: String?,
        tcaActionId: String,
        code: Int,
        msg: String,
        ext: MutableMap<String, Any?>? = null
    ) {
        val adList = filterAds(eventName, tcaActionId)
        val strPopupIds = joinPopupIds(adList)
        PopupTracker.trackPopupShowFailed(
            strPopupIds, eventName, eventValue, tcaActionId,
            code, msg, ext
        )
    }


    /**
     * Cancels the id's watchdog and removes its callback before calling onFailed, so the failure
     * is reported once.
     */
    fun notifyFailed(triggerPopupInfo: TriggerPopupInfo, code: Int, msg: String) {
        cancelWatchdogIfValid(triggerPopupInfo.tcaActionId)
        // 清理当前 tcaActionId 对应的回调
        popupCallbacks.remove(triggerPopupInfo.tcaActionId)?.onFailed(
            triggerPopupInfo,
            code,
            msg
        )
    }

    /**
     * 立即展示弹屏任务
     */
    fun showPopupNow(
        eventName: String,
        eventValue: String?,
        tcaActionId: String,
        onFinishedCallback: PopupCallback<TriggerPopupInfo>?
    ) {
        // Like showPopupByActionId, the callback is registered first so the failure paths below
        // reach it.
        onFinishedCallback?.let { popupCallbacks[tcaActionId] = it }
        popupTaskInfo[tcaActionId]?.run {
            // An invalid task is removed and reported as -12 along with its recorded loading time.
            if (state == PopupTask.PopupStatus.STATE_INVALID) {
                LogHelper.w(getLogTag(), "realShowPopup currPopupTask[$tcaActionId] was cancel!")
                popupTaskInfo.remove(tcaActionId)
                notifyShowFailed(
                    triggerPopupInfo,
                    -12,
                    "任务取消，登录或入服状态重置！",
                    mutableMapOf("popupLoadingTime" to this.loadingTime.toString())
                )
                return
            } else {
                // Marked shown before display so onPopupCancel and the watchdog leave it alone;
                // the task stays in the map until the close event.
                state = PopupTask.PopupStatus.STATE_SHOWN
            }

            showPopupInActivity(getActivity(), triggerPopupInfo)
            cancelWatchdogIfValid(tcaActionId)

            val view = sdkWebView
            if (view != null) {
                // autoDismiss is in seconds: 5 posts a finish after 5000 ms of the activity
                // wrapped by the view's MutableContextWrapper, if it is still alive.
                if ((config?.autoDismiss ?: 0) > 0) {
                    mainHandler.postDelayed({
                        val context = view.context
                        val ctxWrapper: MutableContextWrapper? = context as? MutableContextWrapper
                        if (ActivityUtils.isContextAlive(ctxWrapper)) {
                            (ctxWrapper?.baseContext as Activity).finish()
                        }
                    }, config!!.autoDismiss * 1000L)
                }
            }

            val currentTime = System.currentTimeMillis()
            // Time from preload to display in milliseconds, recorded on the task with the display
            // time.
            val loadingTime = currentTime - preloadTime
            eventTime = currentTime
            this.loadingTime = loadingTime
            val context = RiverSDKApplicationProxy.getContext()
            // Saves the show time for this action before counting the show for today.
            storage.setPopupTimeWithAction(context, System.currentTimeMillis(), tcaActionId)
            incrementDailyCount(context)


            PopupTracker.trackShowWindow(
                this.loadingTime, this.showingTime,
                joinPopupIds(filterAds(eventName, tcaActionId)),
                eventName, eventValue, tcaActionId, triggerPopupInfo.extParams
            )
        } ?: run {
            // No preloaded task for this id, so display fails with -14.
            LogHelper.w(getLogTag(), "realShowPopup popupTask is null!")
            popupTaskInfo.remove(tcaActionId)
            notifyShowFailed(
                TriggerPopupInfo(tcaActionId, eventName, eventValue, config),
                -14,
                "Error during popup！"
            )
        }
    }

    protected fun startPopupActivity(
        activity: Activity?,
        triggerPopupInfo: TriggerPopupInfo,
        webviewIntent: Intent?,
        url: String?
    ) {
        LogHelper.i(getLogTag(), "startActivityOpenPopupWindow activity:$activity")
        // Without an intent nothing can be opened, so the popup fails with -8.
        if (webviewIntent == null) {
            LogHelper.w(getLogTag(), "webviewIntent is Null. can't show popup window!")
            notifyShowFailed(
                triggerPopupInfo,
                -8,
                "webviewIntent is Null. can't show popup window!"
            )
            return
        }

        // A WebViewActivity or dead activity is retried once after 300 ms with a freshly looked-up
        // activity. openWebView does nothing when the activity is null.
        if (activity !is WebViewActivity && ActivityUtils.isActivityAlive(activity)) {
            openWebView(activity, triggerPopupInfo, webviewIntent, url)
        } else {
            LogHelper.w(getLogTag(), "activity is inValid!! delay 300ms")
            mainHandler.postDelayed(
                { openWebView(getActivity(), triggerPopupInfo, webviewIntent, url) }, 300L
            )
        }
    }

    /**
     * A limit of 0 never rejects; otherwise loading 3500 ms against a 3000 ms limit rejects.
     */
    private fun needRejectedPopup(loadingTime: Long, loadingTimeout: Long): Boolean {
        LogHelper.d(
            getLogTag(),
            "needRejectedPopup loadingTime=$loadingTime loadingTimeout=$loadingTimeout"
        )
        return if (loadingTimeout == 0L) {
            false
        } else loadingTime > loadingTimeout
    }


    /**
     * 隐藏多天的接口
     * @param isHide 是否隐藏
     * @param days 隐藏的天数
     */
    @PublicApi
    fun setHide(
        context: Context?,
        isHide: Boolean,
        days: Int,
        popupIds: String,
        popupEvent: String,
        triggerPopupInfo: TriggerPopupInfo
    ) {
        // Public hook for the page's "don't show again" choice; hide days count from the stored
        // last popup time in checkHideStrategy.
        LogHelper.d(
            "PopupManagerV2",
            ("setHide context=" + context + " isHide=" + isHide
                    + " days=" + days + " popupIds=" + popupIds
                    + " popupEvent=" + popupEvent + " triggerPopupInfo=" + triggerPopupInfo)
        )
        // isHide false stores 0 days, which clears any hide period.
        val hideDays = if (isHide) days else 0
        if (isHide) {
            PopupTracker.trackUserSetHideDays(
                days.toString(),
                popupIds,
                popupEvent,
                triggerPopupInfo.tcaActionId,
                storage.getWindowShowNumInDay(context),
                triggerPopupInfo.extParams
            )
        }

        // Without config, or when the config asks for it, the hide applies to all popups;
        // otherwise only to this action id.
        if (config == null || config!!.hideWithinDaysGlobal()) {
            storage.setHideDays(context, hideDays)
        } else {
            storage.setStrategyHideDays(context, triggerPopupInfo.tcaActionId, hideDays)
        }

    }

    /**
     * Returns the stored config JSON with adList cut down to ads valid for this event or action id
     * right now; returns "" when there is no config or parsing fails, e.g. when adList is missing.
     */
    fun deliverPopupConfig(popupEventName: String, popupEventValue: String?, popupTcaActionId: String?): String? {
        if (configJson.isNullOrEmpty()) {
            return ""
        }
        var retJson = ""
        try {
            val json = JSONObject(configJson!!)
            val adList: JSONArray = json.getJSONArray("adList")
            val retAdList = JSONArray()
            val len = adList.length()
            for (i in 0 until len) {
                val adConfig = adList.getJSONObject(i)
                val popupAdInfo = GsonProvider.getGson().fromJson(
                    adConfig.toString(),
                    PopupAdInfo::class.java
                )
                // Each entry is decoded only to test it; the original JSON object is what is kept.
                if (isValidAd(popupEventName, popupTcaActionId, popupAdInfo)) {
                    retAdList.put(adConfig)
                }
            }
            json.put("adList", retAdList)
            LogHelper.d(getLogTag(), "deliverPopupConfig=$json")
            retJson = json.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return retJson
    }

    /**
     * Tracks a close with the ads matching the trigger now; unlike reportUrlEvent it leaves tasks
     * and callbacks untouched.
     */
    fun reportPopupClose(triggerPopupInfo: TriggerPopupInfo) {
        val strPopupIds: String = joinPopupIds(filterAds(triggerPopupInfo.eventName, triggerPopupInfo.tcaActionId))
        PopupTracker.trackPopupClose(
            strPopupIds, triggerPopupInfo.eventName, triggerPopupInfo.eventValue,
            triggerPopupInfo.tcaActionId, triggerPopupInfo.extParams
        )
    }

    /**
     * Page start-load event; only logged.
     */
    override fun reportEvent(tcaActionId: String, eventName: String, eventValue: String?, url: String?) {
        LogHelper.i(
            getLogTag(), (
                    "onPopupPageStartLoad" + " tcaActionId=" + tcaActionId
                            + " eventName=" + eventName + " eventValue=" + eventValue + " url=" + url)
        )
    }

    /**
     * Tracks a load error as code -100 with the message "[code]msg", adding the url to the task's
     * extParams in place or to a new map. The task, its watchdog and the callback stay as they
     * are.
     */
    override fun reportEventError(
        tcaActionId: String, eventName: String, eventValue: String?,
        url: String?, errorCode: Int, errorMsg: String
    ) {
        LogHelper.i(
            getLogTag(),
            "onPopupPageLoadFailed tcaActionId=$tcaActionId eventName=$eventName eventValue=$eventValue errorCode=$errorCode errorMsg=$errorMsg" + "url=" + url
        )
        val strPopupIds = joinPopupIds(filterAds(eventName, tcaActionId))
        val extParams = popupTaskInfo[tcaActionId]?.triggerPopupInfo?.extParams ?: HashMap<String, Any?>(8)
        PopupTracker.trackPopupShowFailed(
            strPopupIds, eventName, eventValue, tcaActionId,
            -100, "[${errorCode}]${errorMsg}", extParams.apply {
               put("url", url ?: "")
            }
        )
    }

    fun getEnterAnimId(context: Context?): Int {
        return ResourceUtils.getAnimId(context, "r1_popup_enter_anim")
    }

    fun getExitAnimId(context: Context?): Int {
        return ResourceUtils.getAnimId(context, "r1_popup_hide_anim")
    }

    /**
     * Builds a transparent, toolbar-less web view activity intent. Back finishes it only when
     * closing is allowed, and the close button is hidden when it is not. A null activity starts
     * nothing.
     */
    private fun openWebView(
        activity: Activity?,
        triggerPopupInfo: TriggerPopupInfo,
        webviewIntent: Intent,
        url: String?
    ) {
        val enterAnimId: Int = getEnterAnimId(activity)
        val exitAnimId: Int = getExitAnimId(activity)
        val options = WebviewOptions()
        options.setTransparent(true)
        options.setBackToFinish(!triggerPopupInfo.isNotAllowClose)
        options.setHideCloseButton(triggerPopupInfo.isNotAllowClose)
        options.setHideToolbar(true)
        options.setExitAnimId(exitAnimId)

        val bd = Bundle()
        bd.putParcelable("WEBVIEW_OPTIONS", options)
        bd.putString("URL", url)
        bd.putString("popupEventValue", triggerPopupInfo.eventValue)
        bd.putString("popupEvent", triggerPopupInfo.eventName)
        bd.putString("tcaActionId", triggerPopupInfo.tcaActionId)
        bd.putInt(ENTER_ANIM_KEY, enterAnimId)
        bd.putInt(EXIT_ANIM_KEY, exitAnimId)
        webviewIntent.putExtras(bd)
        // Flags tell the web view activity to reuse the preloaded, cached web view found under the
        // tag from getWebViewTag.
        webviewIntent.putExtra("URL_PRELOADED", true)
        webviewIntent.putExtra("WEBVIEW_TAG", getWebViewTag(triggerPopupInfo.tcaActionId))
        webviewIntent.putExtra("USE_WEBVIEW_CACHE", true) // 使用缓存
        activity?.startActivity(webviewIntent)
        activity?.overridePendingTransition(enterAnimId, exitAnimId)
    }

    /**
     * The watchdog is cancelled even when the task is already showing and is then ignored.
     */
    open fun onPopupCancel(eventName: String, eventValue: String?, tcaActionId: String) {
        LogHelper.i(
            getLogTag(), ("onPopupCancel eventName=" + eventName
                    + " eventValue=" + eventValue + " tcaActionId=" + tcaActionId)
        )
        cancelWatchdogIfValid(tcaActionId)
        val task = popupTaskInfo[tcaActionId]
        LogHelper.i(getLogTag(), "onPopupCancel task=$task")
        task?.let { currPopupTask ->
            if (currPopupTask.state == PopupTask.PopupStatus.STATE_SHOWN) {
                LogHelper.d(getLogTag(), "onPopupCancel currTask is showing! ignore!!")
            } else {
                // A ready or idle task is recycled, removed and reported as -12; any other state
                // is recycled and removed without a failure notice.
                if (currPopupTask.state == PopupTask.PopupStatus.STATE_READY || currPopupTask.state == PopupTask.PopupStatus.STATE_IDLE) {
                    currPopupTask.recycle()
                    popupTaskInfo.remove(tcaActionId)
                    notifyShowFailed(
                        currPopupTask.triggerPopupInfo,
                        -12,
                        "任务取消，登录或入服状态重置！"
                    )
                } else {
                    currPopupTask.recycle()
                    popupTaskInfo.remove(tcaActionId)
                }
            }
        } ?: run {
            LogHelper.d(
                getLogTag(),
                "onPopupCancel tcaActionId=" + tcaActionId + " not found in popupTaskInfo, possibly already processed or cancelled by watchdog."
            )
        }
    }


    /**
     * The page's "finished loading" signal: it stops the watchdog, records the loading time and
     * either rejects the task (-6) or marks it ready and tells the listener.
     */
    fun onPopupWindowFinished(triggerPopupInfo: TriggerPopupInfo) {
        LogHelper.i(
            getLogTag(), "onPopupWindowFinished tcaActionId=" + triggerPopupInfo.tcaActionId +
                    " eventName=" + triggerPopupInfo.eventName + " eventValue=" + triggerPopupInfo.eventValue)

        cancelWatchdogIfValid(triggerPopupInfo.tcaActionId)
        val task = popupTaskInfo[triggerPopupInfo.tcaActionId]
        if (task != null) {
            val finishTs = System.currentTimeMillis()
            task.finishLoadTime = finishTs
            val preloadTs = task.preloadTime
            val loadingTime = finishTs - preloadTs
            task.loadingTime = loadingTime
            LogHelper.i(
                getLogTag(), "onPopupWindowFinished loadingTime=$loadingTime ms timeout=${triggerPopupInfo.loadingTimeout} preloadTimestamp=$preloadTs finishLoadTimestamp=$finishTs")
            val currState = task.state
            // A state of -1 ends here without a second report.
            if (currState == -1) {
                LogHelper.w(
                    getLogTag(),
                    "onPopupWindowFinished currPopupTask[" + triggerPopupInfo.tcaActionId + "] was cancel! Already handled."
                )
                return
            }
            // With a loading limit of 3000 ms, a page that took 3500 ms is recycled, removed and
            // reported with both numbers.
            if (needRejectedPopup(loadingTime, triggerPopupInfo.loadingTimeout)) {
                LogHelper.w(
                    getLogTag(), "onPopupWindowFinished 加载超时，拒绝显示！tcaActionId=${triggerPopupInfo.tcaActionId}")
                cancelWatchdogIfValid(triggerPopupInfo.tcaActionId)
                val removeTask = popupTaskInfo.remove(triggerPopupInfo.tcaActionId)
                removeTask?.recycle()
                val extParams = mutableMapOf<String, Any>()
                extParams["popupLoadingTime"] = loadingTime.toString()
                extParams["timeout"] = triggerPopupInfo.loadingTimeout.toString()
                notifyShowFailed(triggerPopupInfo, -6, "弹屏加载超时！", extParams)
            } else {
                task.state = PopupTask.PopupStatus.STATE_READY
                // The listener is expected to lead to showPopupNow for this id, which shows the
                // ready task.
                listener?.onTriggerPopup(triggerPopupInfo)
            }
        } else {
            LogHelper.w(
                getLogTag(), "onPopupWindowFinished popupTask is null! (tcaActionId: ${triggerPopupInfo.tcaActionId}) Could have been cancelled by watchdog or other race.")
        }

    }


    /*******************************
     * Web client event process
     *******************************/
    /**
     * 弹屏页面加载成功
     */
    override fun reportPageEvent(tcaActionId: String, eventName: String, eventValue: String?, url: String?) {
        LogHelper.i(
            getLogTag(),
            "onPopupPageLoadSucceed tcaActionId=$tcaActionId eventName=$eventName eventValue=$eventValue"
        )
        LogHelper.i(getLogTag(), "onPopupPageLoadSucceed url=$url")
    }

    /**
     * Removing the entry before cancelling lets a concurrently firing watchdog see it was
     * withdrawn.
     */
    private fun cancelWatchdog(tcaActionId: String) {
        watchdogTasks.remove(tcaActionId)?.let { future ->
            try {
                future.cancel(true) // Interrupting if running
                LogHelper.i(getLogTag(), "Watchdog cancelled for $tcaActionId")
            } catch (e: Exception) {
                e.printStackTrace()
                LogHelper.i(
                    getLogTag(),
                    "Watchdog cancelled for $tcaActionId error! msg:${e.message}"
                )
            }
        }
    }
    /**
     * Null or empty ids have no watchdog, so they are ignored.
     */
    private fun cancelWatchdogIfValid(tcaActionId: String?) {
        if (tcaActionId.isNullOrEmpty()) return
        cancelWatchdog(tcaActionId)
    }

}
