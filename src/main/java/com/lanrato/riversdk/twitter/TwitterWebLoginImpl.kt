/*
 * Runs Twitter login and account binding through a web view started for a result. Each entry point
 * stores a callback in a field, then launches the web view with its own request code.
 * onActivityResult picks the callback by that code, decodes the returned string extra and passes
 * the caller either the parsed JSON or an error JSON. A result that arrives before webLogin or
 * webBind has run is dropped. Calling either method again replaces the earlier callback.
 */
package com.lanrato.riversdk.twitter

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.core.os.bundleOf

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.deeplink2.AbstractDeepLinkHandler
import com.lanrato.riversdk.global.login.thirdplat.twitter.weblogin.TWWebContentView
import com.lanrato.riversdk.login2.GlobalLoginManager
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.urlparams.WebViewLauncher

import org.json.JSONException
import org.json.JSONObject

class TwitterWebLoginImpl : AbstractDeepLinkHandler() {
    /**
     * Only the latest callbacks are kept. They are not cleared after use, so a later result with
     * the same request code invokes them again.
     */
    private var loginCallback:  ((String) -> Unit)? = null
    private var bindCallback: ((String) -> Unit)? =null

    override fun webBind(activity: Activity, deepLink: String, url: String, urlParams: Bundle, callbackSuccessAction:((JSONObject) -> Unit)) {
        // An empty result gives an error JSON with the localized bind-failed text. Malformed JSON
        // gives the same text with the exception appended. Unlike login, a successful bind does
        // not finish any activity.
        bindCallback = {
            try {
                LogHelper.i("TwitterLoginImpl", "TwitterWebLoginImpl webBind it=$it")
                if (StringUtils.isEmpty(it)) {
                    var errorMsg = ResourceUtils.getString(activity, "r1_sdk_bind_failed")
                    callbackSuccessAction.invoke(buildErrorJson(0, errorMsg))

                } else {
                    callbackSuccessAction.invoke(JSONObject(it))
                }
            } catch (e: JSONException) {
                LogHelper.e("TwitterWebLoginImpl webBind JSONException=$e")
                var errorMsg = ResourceUtils.getString(activity, "r1_sdk_bind_failed") + ":'$e'"
                callbackSuccessAction.invoke(buildErrorJson(0, errorMsg))
            }
        }
        // The request code must match the bind branch in onActivityResult, or the result never
        // reaches bindCallback.
        launchWebView(activity, url, urlParams, deepLink, 14139)
    }

    override fun webLogin(activity: Activity, deepLink: String, url: String, urlParams: Bundle, callbackSuccessAction: ((JSONObject) -> Unit)) {
        // Same empty and malformed handling as bind, using the login-failed text.
        loginCallback = {

            try {
                LogHelper.i("TwitterLoginImpl", "TwitterWebLoginImpl webLogin it=$it")
                if (StringUtils.isEmpty(it)) {
                    var errorMsg = ResourceUtils.getString(activity, "r1_sdk_login_failed")
                    callbackSuccessAction.invoke(buildErrorJson(0, errorMsg))
                } else {
                    callbackSuccessAction.invoke(JSONObject(it))
                    // The caller is notified before the activity is finished. A
                    // non-WebViewActivity host stays open.
                    val webViewActivity = activity as? WebViewActivity //本地有个webview页面，把他关闭
                    webViewActivity?.finish()
                }
            } catch (e: JSONException) {
                LogHelper.e("TwitterWebLoginImpl webLogin JSONException=$e")
                var errorMsg = ResourceUtils.getString(activity, "r1_sdk_login_failed") + ":'$e'"
                callbackSuccessAction.invoke(buildErrorJson(0, errorMsg))
            }
        }

        // REQUEST_CODE_PROXY must match the login branch in onActivityResult.
        launchWebView(activity, url, urlParams, deepLink, GlobalLoginManager.REQUEST_CODE_PROXY)
    }

    /**
     * The scheme URL goes in the extras under gameDeepLinkKey so that TWWebContentView can return
     * to the game.
     */
    private fun launchWebView(activity: Activity, url: String, urlParams: Bundle, deepLink: String, requestCode: Int) {
        WebViewLauncher.startWebViewForResult(activity, buildWebUrl(url, deepLink, urlParams),TWWebContentView::class.java.name,
                bundleOf(gameDeepLinkKey to buildSchemeUrl(deepLink)), requestCode)
    }

    override fun buildSchemeUrl(deepLink: String): String {
        return "$deepLink://$deepLinkHost"
    }

    /**
     * Any other request code is ignored. Null data or a missing extra is decoded as an empty
     * string, which then takes the failure path.
     */
    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            GlobalLoginManager.REQUEST_CODE_PROXY -> {
                loginCallback?.invoke(decodeDataParam(data?.getStringExtra(twWebDeepLinkKey) ?: ""))
            }

            14139 -> {
                bindCallback?.invoke(decodeDataParam(data?.getStringExtra(twWebDeepLinkKey) ?: ""))

            }
        }
    }

    companion object {
        const val twWebDeepLinkKey = "KEY_TW_WEB_DEEP_LINK"
        const val gameDeepLinkKey = "KEY_GAME_DEEP_LINK"
        private const val deepLinkHost = "riversdk_twitter"
    }
}
