package com.lanrato.riversdk.fingerprint

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper

/**
 * Entry for device fingerprinting. No fingerprint collector is built into this SDK, so init
 * collects nothing and answers the callback with an empty fingerprint.
 */
object FingerprintSdk {

    private const val TAG = "FingerprintSdk"

    @JvmStatic
    fun init(context: Context, dmFpUrl: String?, dmRsUrl: String?, level: Int, callback: (String) -> Unit) {
        LogHelper.w(TAG, "init level=$level: no fingerprint collector, fpUrl=$dmFpUrl rsUrl=$dmRsUrl")
        callback("")
    }
}
