package com.lanrato.riversdk.checker

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.utils.NetworkUtils
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/** Probes whether a host answers HTTPS; blocks, so call it off the main thread. */
class HostChecker {

    private val client = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .build()

    /** True when the host sends any HTTP answer; false without a network. */
    fun isAvailable(host: String): Boolean {
        if (!NetworkUtils.isNetworkAvailable(RiverSDKApplicationProxy.getContext())) {
            return false
        }
        val request = Request.Builder().url("https://$host/").head().build()
        return try {
            client.newCall(request).execute().use { true }
        } catch (e: IOException) {
            LogHelper.w(TAG, "host not reachable host=$host error=$e")
            false
        }
    }

    companion object {
        private const val TAG = "HostChecker"
    }
}
