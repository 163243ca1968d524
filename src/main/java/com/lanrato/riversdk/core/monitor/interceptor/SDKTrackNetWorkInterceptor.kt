package com.lanrato.riversdk.core.monitor.interceptor

import com.lanrato.riversdk.core.monitor.RiverDataMonitor

/**
 * Keeps network tracking to the SDK's own hosts. Hosts are url prefixes; paths match as
 * substrings. An allowed path wins over a blocked one. Registers itself with RiverDataMonitor.
 */
object SDKTrackNetWorkInterceptor : TrackNetworkInterceptor {

    private val allowHosts = mutableListOf<String>()
    private val allowPaths = mutableListOf<String>()
    private val blockPaths = mutableListOf<String>()

    init {
        RiverDataMonitor.getInstance().addTrackNetworkInterceptor(this)
    }

    @JvmStatic
    fun addAllowHosts(hosts: List<String>) {
        allowHosts.addAll(hosts)
    }

    @JvmStatic
    fun addAllowPaths(paths: List<String>) {
        allowPaths.addAll(paths)
    }

    @JvmStatic
    fun addBlockPaths(paths: List<String>) {
        blockPaths.addAll(paths)
    }

    /** True (left out of tracking) when the url is on no allowed host, or on a blocked path. */
    override fun intercept(url: String): Boolean {
        if (allowHosts.isNotEmpty() && allowHosts.none { url.startsWith(it) }) {
            return true
        }
        if (allowPaths.any { it.isNotEmpty() && url.contains(it) }) {
            return false
        }
        return blockPaths.any { it.isNotEmpty() && url.contains(it) }
    }
}
