package com.lanrato.riversdk.core.monitor.interceptor

/** Decides whether a request url is left out of network tracking. */
interface TrackNetworkInterceptor {
    fun intercept(url: String): Boolean
}
