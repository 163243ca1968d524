package com.lanrato.riversdk.fingerprint

import android.content.Context
import com.lanrato.peninksdk.FingerprintManager
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.callback2.ResultCallback as FpCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.request.RequestManager2
import com.lanrato.riversdk.signals.SignalKeys
import org.json.JSONObject

/**
 * Entry for device fingerprinting: computes the fingerprint and the environment-risk report on
 * the device, sends them to the DM_FP and DM_RS URLs and answers the callback with the fingerprint.
 */
object FingerprintSdk {

    private const val TAG = "FingerprintSdk"

    @JvmStatic
    fun init(context: Context, dmFpUrl: String?, dmRsUrl: String?, level: Int, callback: (String) -> Unit) {
        val app = context.applicationContext ?: context
        LogHelper.i(TAG, "init level=$level")
        FingerprintManager.getFingerprint(app, callback = object : FpCallback<String> {
            override fun onSuccess(result: String) {
                upload(app, dmFpUrl, mapOf(SignalKeys.deviceFp to result, SignalKeys.penInkSDKVersion to FingerprintManager.getSdkVersion()))
                FingerprintManager.getReportInfo(app, callback = object : FpCallback<Map<String, String>> {
                    override fun onSuccess(result: Map<String, String>) {
                        upload(app, dmRsUrl, result)
                    }

                    override fun onFailure(msg: String) {
                        LogHelper.w(TAG, "report info: $msg")
                    }
                })
                callback(result)
            }

            override fun onFailure(msg: String) {
                LogHelper.w(TAG, "fingerprint: $msg")
                callback("")
            }
        })
    }

    private fun upload(context: Context, url: String?, params: Map<String, String>) {
        if (url.isNullOrEmpty()) {
            LogHelper.w(TAG, "no upload url")
            return
        }
        RequestManager2.getInstance().request(context, url, params, object : ResultCallback<JSONObject> {
            override fun callbackSuccess(result: JSONObject?) {
                LogHelper.i(TAG, "uploaded to $url")
            }

            override fun callbackError(error: String) {
                LogHelper.e(TAG, "upload to $url failed: $error")
            }
        })
    }
}
