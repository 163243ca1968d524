/*
 * Fetches the remote list of static web resources, turns it into CacheEntryData and reports it
 * through ResultCallback2. getStaticResourceList requests the list from the webview pull endpoint
 * and forwards error and failure codes unchanged. On success it hands the JSON to
 * handleSuccessResult, which parses it, rejects an empty html list and makes relative html URLs
 * absolute. When the server sets newPreload to 1 and local settings allow it, the method also
 * enables interception, registers a PreloadUrlInterceptor and starts preloading before reporting
 * success.
 */
package com.lanrato.riversdk.global.webview

import android.content.Context
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor
import com.lanrato.riversdk.core.webveiew.model.CacheEntry
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.util.GsonProvider
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.resource.ResourceUtils2
import com.lanrato.riversdk.stats.WebCacheManager
import org.json.JSONObject

class GlobalWebViewInterceptor(config: WebViewCacheInterceptor.Config) : WebViewCacheInterceptor(config) {
    override fun getStaticResourceList(callback: ResultCallback2<CacheEntryData>) {
        ResourceUtils2.fetchResourceList(mContext, EndpointUrls.webviewPullUrl, object : ResultCallback2<JSONObject> {
            override fun onError(statusCode: Int, errorMsg: String) {
                callback.onError(statusCode, errorMsg)
            }

            override fun onFailure(statusCode: Int, errorMsg: String) {
                callback.onFailure(statusCode, errorMsg)
            }

            override fun onSuccess(statusCode: Int, jsonObject: JSONObject) {
                handleSuccessResult(mContext, jsonObject, callback)
            }
        })
    }

    private fun handleSuccessResult(context: Context, data: JSONObject, callback: ResultCallback2<CacheEntryData>) {
        var cacheEntryData: CacheEntryData? = null
        // A parse exception is reported through onError with status 0 and ends processing, so
        // malformed data never reaches onSuccess.
        try {
            cacheEntryData = GsonProvider.getGson().fromJson(data.toString(), CacheEntryData::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError(0, e.toString())
            return
        }
        // A null result from fromJson is also reported through onError with status 0.
        if (null == cacheEntryData) {
            LogHelper.e(TAG, "cacheEntryData is null!! 'gson.fromJson(data.toString(), CacheEntryData.class)' invoke failed!!!!")
            LogHelper.e(TAG, "cacheEntryData is null!! 'data = " + StringUtils.toLogString(data))
            callback.onError(0, "unknown error!!")
            return
        }

        // html url可能是相对路径，那么这里需要修改当前url，确保load url的时候能成功打开
        val htmlList = cacheEntryData.htmls
        if (htmlList == null || htmlList.isEmpty()) {
            LogHelper.e(TAG, "htmlList is null or empty!!!")
            callback.onError(0, "htmlList is null or empty!!!")
            return
        }

        val newHtmlList = ArrayList<String>()
        for (url in htmlList) {
            val urlBuffer = StringBuilder(url)
            if (!url.startsWith("http")) {
                val host = HostDRManager.getInstance().getUrl(3)
                // host以/结尾, 需要去掉后面的/
                val protocolHost = host.substring(0, host.length - 1)
                urlBuffer.insert(0, protocolHost)
            }
            LogHelper.d(TAG, "modified html url=$urlBuffer")
            newHtmlList.add(urlBuffer.toString())
        }
        // Later steps and the callback see these rewritten absolute URLs, not the server's
        // originals.
        cacheEntryData.htmls = (newHtmlList)

        val newPreload = cacheEntryData.newPreload
        // 根据配置开关来决定是否启动webview预请求功能
        // openWebPreload 为 "0" 时关闭预加载
        val preloadClosed = "0" == SDKInformation.getInstance().getRiverSDKSettings(context).openWebPreload
        if (newPreload == 1 && !preloadClosed) {
            openIntercept()
            // The interceptor gets its own copy, so changes to the list given to setHtmlList do
            // not reach it.
            val copyHtmlList = ArrayList(newHtmlList)
            // A null lists field gives an empty URL list instead of failing.
            val cacheUrls = cacheEntryData.lists?.map { entry: CacheEntry -> entry.url } ?: emptyList()
            val trackInterceptor = PreloadUrlInterceptor(copyHtmlList, cacheUrls)
            RiverDataMonitor.getInstance().addTrackNetworkInterceptor(trackInterceptor)
            setHtmlList(newHtmlList)
            WebCacheManager.getInstance().preload(context, cacheEntryData)
            // Both branches report onSuccess with status 1. This one does so only after
            // interception, tracking and preloading have been started.
            callback.onSuccess(1, cacheEntryData)
        } else {
            LogHelper.i(TAG, "the preload feature is cloesd.")
            callback.onSuccess(1, cacheEntryData)
        }
    }
}
