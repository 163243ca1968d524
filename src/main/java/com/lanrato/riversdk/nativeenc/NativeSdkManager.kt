/*
 * Kotlin entry point to the RiverSDKNative bindings for request MD5 signing and V3 network
 * encryption. Its init block loads the native library on first access and logs failures instead of
 * throwing. Every method passes straight through to the native class.
 */
package com.lanrato.riversdk.nativeenc

import android.content.Context

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.nativelib.RiverSDKNative

import java.util.HashMap

object NativeSdkManager {

    private const val TAG = "SDKNativeMgr"

    init {
        try {
            System.loadLibrary("RiverSDKNative")
            LogHelper.d(TAG, "RiverSDKNative load success!")
        } catch (e: Throwable) {
            LogHelper.e(TAG, "RiverSDKNative load error: $e")
        }
    }

    fun md5ForHttpRequest(url: String, map: HashMap<String, String>) : String {
        return RiverSDKNative.getMD5ForHttpRequest(url, map)
    }

    fun encryptNetV3(url: String, data: String, aesKey: String) : String {
        return RiverSDKNative.netEncryptForV3(url, data, aesKey)
    }

    fun generateAesKey(url: String) : String {
        // The second argument is fixed at 0 for every caller.
        return RiverSDKNative.genNetEncryptV3AESKey(url, 0)
    }

    fun encryptAesKey(context: Context?, aesKey: String) : String {
        return RiverSDKNative.encryptNetV3AESKey(context, aesKey)
    }

    fun decryptNetV3(url: String, data: String, aesKey: String) : String {
        return RiverSDKNative.netDecryptForV3(url, data, aesKey)
    }
}
