/*
 * Sends a POST by configuring the object returned from d.s() with the activity, the URL, the
 * number 4, the params and the progress flag, then passing it to c.c().a. The caller's callback is
 * wrapped in ProxyNetCallback. A success response whose error_code is -900245 goes to
 * CaptchaManager.dealCaptchaVerify, along with the same request object and the original callback,
 * and never reaches the caller directly. Every other success and every error passes through
 * unchanged.
 */
package com.lanrato.riversdk.global.net

import android.app.Activity

import com.lanrato.riversdk.b.c
import com.lanrato.riversdk.b.d
import com.lanrato.riversdk.global.captcha.CaptchaManager
import com.lanrato.riversdk.r1.f.e

import org.json.JSONObject

object BusinessRequestUtil {
    fun doPostRequest(
        context: Activity?,
        url: String,
        params: MutableMap<String, String>,
        isShowProgress: Boolean,
        callback: e<JSONObject>
    ) {
        val requestMessage = d.s()
        requestMessage.a(context)
        requestMessage.c(url)
        requestMessage.c(4)
        requestMessage.a(params)
        requestMessage.a(isShowProgress)
        // The wrapper keeps a reference to this same request object so the captcha branch can hand
        // over the request that was actually sent.
        requestMessage.a(ProxyNetCallback(context, requestMessage, callback))
        c.c().a(requestMessage)
    }

    class ProxyNetCallback(
        private var activity: Activity?,
        private var netRequestMessage: d<*>,
        private var realCallback: e<JSONObject>
    ) : e<JSONObject> {
        override fun callbackSuccess(paramObject: JSONObject) {
            // optInt yields 0 when error_code is absent or not numeric, so such responses fall
            // through to realCallback.
            val errorCode = paramObject.optInt("error_code")
            if (-900245 == errorCode) {
                CaptchaManager.dealCaptchaVerify(activity, netRequestMessage, realCallback)
            } else {
                realCallback.callbackSuccess(paramObject)
            }
        }

        override fun callbackError(error: String?) {
            realCallback.callbackError(error)
        }
    }
}
