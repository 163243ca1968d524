/*
 * Runs Twitter login and account binding through a web view started for a result, then turns the
 * returned deep-link data into a JSONObject for the caller. webLogin and webBind each store a
 * callback in their own field and launch the page with request code 14138 or 14139.
 * onActivityResult routes by that code, extracts the server result from the intent, and invokes
 * the matching stored callback. A flow must be started before its result arrives, otherwise the
 * field is null and the result is dropped. Starting the same flow again replaces the earlier
 * callback.
 */
package com.lanrato.riversdk.global.login.thirdplat.twitter.weblogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.core.os.bundleOf

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.global.login.weblogin.BaseWebLogin
import com.lanrato.riversdk.r1.a.ResultChecker
import com.lanrato.riversdk.z3.WebViewLauncher

import org.json.JSONException
import org.json.JSONObject

class TwitterWebLoginImpl : BaseWebLogin() {
    private var loginCallbackAction: ((resultStr: String) -> Unit)? = null
    private var bindCallbackAction: ((resultStr: String) -> Unit)? = null

    override fun getSchemeUrl(deepLink: String): String {
        return deepLink + "://" + DEEP_LINK_HOST
    }

    override fun webLogin(
        activity: Activity,
        deepLink: String,
        url: String,
        urlParams: Bundle,
        callbackSuccessAction: ((jsonObject: JSONObject) -> Unit)
    ) {
        // Stored rather than run now: it runs later from onActivityResult with the extracted
        // result string. callbackSuccessAction receives failure JSON as well as success JSON.
        loginCallbackAction = {
            try {
                LogHelper.i("TwitterLoginImpl", "TwitterWebLoginImpl webLogin it=$it")
                if (ResultChecker.isAuthFailed(it)) {
                    callbackSuccessAction(
                        buildFailedJSONResult(
                            0,
                            ResourceUtils.getString(
                                activity,
                                "r1_sdk_login_failed"
                            )
                        )
                    )
                } else if (isServerReturnSucceed(it)) {
                    callbackSuccessAction(JSONObject(it))
                    // 登录成功后关闭WebViewActivity
                    if (activity is WebViewActivity) {
                        // Closes the page only when the caller's activity is itself a
                        // WebViewActivity.
                        activity.finish()
                    }
                } else {
                    // optString yields an empty string when "msg" is absent, so the generic
                    // failure text is used instead.
                    val msg = JSONObject(it).optString("msg")
                    callbackSuccessAction(
                        buildFailedJSONResult(
                            0,
                            if (msg.isNotEmpty())
                                msg
                            else
                                ResourceUtils.getString(
                                    activity,
                                    "r1_sdk_login_failed"
                                )
                        )
                    )
                }
            }catch (e: JSONException){
                LogHelper.e("TwitterWebLoginImpl webLogin JSONException=$e")
                // Parsing errors from JSONObject(it) land here and are reported as the generic
                // failure text with the exception text appended.
                callbackSuccessAction(buildFailedJSONResult(0, ResourceUtils.getString(activity, "r1_sdk_login_failed") + ":'$e'"))
            }
        }
        // Request code 14138 marks this as a login result in onActivityResult.
        openWebView(
            activity,
            url,
            urlParams,
            deepLink,
            14138
        )
    }

    override fun webBind(
        activity: Activity,
        deepLink: String,
        url: String,
        urlParams: Bundle,
        callbackSuccessAction: ((jsonObject: JSONObject) -> Unit)
    ) {
        bindCallbackAction = {
            try {
                LogHelper.i("TwitterLoginImpl", "TwitterWebLoginImpl webBind it=$it")
                if (ResultChecker.isAuthFailed(it)) {
                    callbackSuccessAction(
                        buildFailedJSONResult(
                            0,
                            ResourceUtils.getString(
                                activity,
                                "r1_sdk_bind_failed"
                            )
                        )
                    )
                } else {
                    // Unlike login, there is no server-success check here: any result not flagged
                    // as an auth failure is parsed and passed on.
                    callbackSuccessAction(JSONObject(it))
                }
            } catch (e: JSONException) {
                LogHelper.e("TwitterWebLoginImpl webBind JSONException=$e")
                callbackSuccessAction(buildFailedJSONResult(0, ResourceUtils.getString(activity, "r1_sdk_bind_failed")+":'$e'"))
            }
        }
        // Request code 14139 marks this as a bind result in onActivityResult.
        openWebView(
            activity,
            url,
            urlParams,
            deepLink,
            14139
        )
    }

    override fun onActivityResult(
        activity: Activity?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Other request codes are ignored, and a missing intent or extra becomes an empty string
        // before getServerResult.
        when(requestCode) {
            14138 -> {
                loginCallbackAction?.invoke(getServerResult(data?.getStringExtra(KEY_TW_WEB_DEEP_LINK) ?: ""))
            }
            14139 -> {
                bindCallbackAction?.invoke(getServerResult(data?.getStringExtra(KEY_TW_WEB_DEEP_LINK) ?: ""))
            }
        }
    }

    /**
     * 打开web content
     */
    private fun openWebView(
        activity: Activity,
        url: String,
        urlParams: Bundle,
        deepLink: String,
        requestCode: Int
    ) {
        val extraData = bundleOf(
            KEY_GAME_DEEP_LINK to getSchemeUrl(deepLink)
        )

        // The request code given here comes back to onActivityResult and selects which stored
        // callback runs.
        WebViewLauncher.startWebViewForResult(
            activity,
            getForwardUrl(url, deepLink, urlParams),
            TWWebContentView::class.java.name,
            extraData,
            requestCode
        )
    }

    companion object {
        const val KEY_GAME_DEEP_LINK = "KEY_GAME_DEEP_LINK"
        const val KEY_TW_WEB_DEEP_LINK = "KEY_TW_WEB_DEEP_LINK"
        private const val DEEP_LINK_HOST = "riversdk_twitter"
    }
}
