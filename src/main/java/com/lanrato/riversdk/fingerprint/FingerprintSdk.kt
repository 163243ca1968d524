/*
 * Computes the fingerprint asynchronously and, on success, uploads it only when it or the
 * fingerprint SDK version differs from the stored pair. It then fetches and uploads the risk
 * report either way. The caller's callback fires right after these uploads start, without waiting
 * for them, and gets an empty string when fingerprinting fails. The stored pair is written only
 * after the backend accepts the upload, so a failed upload is retried on the next init.
 */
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
 * An accepted fingerprint is kept in [FingerprintStore] and not sent again while it and the SDK
 * version stay the same.
 */
object FingerprintSdk {

    private const val TAG = "FingerprintSdk"

    @JvmStatic
    fun init(context: Context, dmFpUrl: String?, dmRsUrl: String?, level: Int, callback: (String) -> Unit) {
        // The async callbacks keep the application context; the given context is used only when it
        // has none.
        val app = context.applicationContext ?: context
        LogHelper.i(TAG, "init level=$level")
        FingerprintManager.getFingerprint(app, callback = object : FpCallback<String> {
            override fun onSuccess(result: String) {
                val sdkVersion = FingerprintManager.getSdkVersion()
                // Both values must match to skip the upload, so the same fingerprint under a new
                // SDK version is uploaded again.
                if (result == FingerprintStore.getClientFingerprint(app) && sdkVersion == FingerprintStore.getSdkVersionFingerprint(app)) {
                    LogHelper.i(TAG, "fingerprint unchanged for $sdkVersion, not uploaded again")
                } else {
                    upload(app, dmFpUrl, mapOf(SignalKeys.deviceFp to result, SignalKeys.penInkSDKVersion to sdkVersion)) { reply ->
                        FingerprintStore.setClientFingerprint(app, result)
                        FingerprintStore.setSdkVersionFingerprint(app, sdkVersion)
                        // A server fingerprint is stored, together with the current time, only
                        // when the reply's data holds a non-empty one.
                        reply.optJSONObject("data")?.optString(SignalKeys.deviceFp).takeUnless { it.isNullOrEmpty() }?.let {
                            FingerprintStore.setServerFingerprint(app, it)
                            FingerprintStore.setServerFingerprintTimestamp(app, System.currentTimeMillis())
                        }
                    }
                }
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

    /** Posts [params] to [url]; [onAccepted] gets the reply when the backend accepts them (result 1). */
    private fun upload(context: Context, url: String?, params: Map<String, String>, onAccepted: (JSONObject) -> Unit = {}) {
        // With no URL, nothing is sent and onAccepted is not called, so the stored fingerprint
        // pair stays unchanged.
        if (url.isNullOrEmpty()) {
            LogHelper.w(TAG, "no upload url")
            return
        }
        RequestManager2.getInstance().request(context, url, params, object : ResultCallback<JSONObject> {
            override fun callbackSuccess(result: JSONObject?) {
                LogHelper.i(TAG, "uploaded to $url")
                // A null reply, or any result other than 1, is logged as uploaded but not treated
                // as accepted.
                if (result?.optInt("result") == 1) {
                    onAccepted(result)
                }
            }

            override fun callbackError(error: String) {
                LogHelper.e(TAG, "upload to $url failed: $error")
            }
        })
    }
}
