/*
 * Measures user-center WebView load timing. Callers record the open time and WebView init time in
 * milliseconds. At load end, reportLoadStatistic adds the elapsed times and a first-load flag to
 * the caller's map and reports it through RiverDataMonitor. It then clears the first-load flag
 * stored by WebResourceDao. Both timestamps are shared object state, so their setters should run
 * before trackLoadEnd for each load.
 */
package com.lanrato.riversdk.stats

import android.content.Context

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.webstorage.WebResourceDao

/**
 * webView加载用时埋点管理器
 */
object WebViewStatisticManager {

    const val TAG = "WebViewStatisticManager"

    private var openTime = 0L
    private var initWebViewTime = 0L

    /**
     * webView创建初始化设置，方便统计创建webView的用时
     * @param time 初始化方法调用毫秒时间，单位毫秒
     */
    fun setInitWebViewTime(time: Long) {
        initWebViewTime = time
    }

    /**
     * 用户中心打开时间设置，方便统计webView的加载用时
     * @param time 打开时间，单位毫秒
     */
    fun setOpenTime(time: Long) {
        openTime = time
    }

    /**
     * Reports the end of a page load with the load times; skipped without a context.
     */
    fun trackLoadEnd(context: Context?, reportMap: MutableMap<String, Any>) {
        // A null context returns early, without reporting or changing the map.
        reportLoadStatistic(context ?: return, reportMap)
    }

    /**
     * 上报用户中心webView的加载用时
     */
    internal fun reportLoadStatistic(context: Context, reportMap: MutableMap<String, Any>) {
        val currentTime = System.currentTimeMillis()
        val initTime = initWebViewTime
        val actionOpenTime = openTime

        // Example: open at 1000, init at 1150 and end at 3000 give loadTotalTime 2000 and
        // createWebTime 150. A timestamp still at its initial 0 makes the results equal to
        // absolute times or negative values.
        val totalLoadTime = currentTime - actionOpenTime
        val createWebTime = initTime - actionOpenTime

        // 统计总的加载用时
        val loadTotalTime = totalLoadTime.toString()

        // webView创建所用时间，从开始调用打开到初始化WebView的时间差，单位毫秒
        val createWebViewTime = createWebTime.toString()
        // 是否是第一次加载中心
        val firstLoad = isFirstLoad(context)

        // Writes into the caller's map, replacing any existing values under these three keys.
        reportMap["loadTotalTime"] = loadTotalTime     //总的加载用时
        reportMap["createWebTime"] = createWebViewTime  //webView创建用时
        reportMap["firstLoad"] = firstLoad.toString()   //是否第一次加载

        RiverDataMonitor.getInstance().trackNewUserCenterLoadTime(reportMap)
        // The flag is read before it is cleared, so only the first report carries true and later
        // reports carry false.
        markFirstLoad(context,false)
        LogHelper.d(TAG,"webViewLoadTimeStatistic,reportMap:$reportMap")
    }

    // 获取是否是第一次加载
    private fun isFirstLoad(context: Context) : Boolean {
        return WebResourceDao().isFirstLoginWebFlag(context)
    }

    // 标记首次加载
    private fun markFirstLoad(context: Context, isFirstLoad: Boolean) {
        WebResourceDao().setFirstLoginWebFlag(context, isFirstLoad)
    }
}
