/*
 * Tells the network tracker whether a URL belongs to the preloaded set. intercept returns true
 * when any html URL or cached URL contains the given URL as a substring, so a partial path such as
 * "/index.html" also matches.
 */
package com.lanrato.riversdk.global.webview

import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor

class PreloadUrlInterceptor internal constructor(copyHtmlList: List<String>, cacheUrls: List<String>) : TrackNetworkInterceptor {
    private val copyHtmlList: List<String>
    private val cacheUrls: List<String>
    override fun intercept(url: String): Boolean {
        return copyHtmlList.any { htmluUrl: String -> htmluUrl.contains(url) } ||
                cacheUrls.any { htmluUrl: String -> htmluUrl.contains(url) }
    }

    init {
        this.copyHtmlList = copyHtmlList
        this.cacheUrls = cacheUrls
    }
}
