/*
 * Runs a Facebook web login or bind flow in a WebView hosted by a proxy activity, and turns the
 * deeplink that comes back into a JSON result. webLogin or webBind stores a callback, then starts
 * FBActivityPresenter with the built URL and a request code. The presenter loads that URL. When a
 * deeplink with host riversdk_fb arrives, or the user presses back, it posts an event that carries
 * the request code and the deeplink string; the string is empty after a back press. The subscriber
 * registered in init routes that event to the stored login or bind callback. Only one login and
 * one bind callback are held at a time, and each new call replaces the last.
 */
package com.lanrato.riversdk.fbweblogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.activity.ProxyActivity
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.deeplink2.AbstractDeepLinkHandler
import com.lanrato.riversdk.event.Event
import com.lanrato.riversdk.eventbus.DefaultEventBus
import com.lanrato.riversdk.eventbus.EventSubscriber
import com.lanrato.riversdk.utils.StringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * FBH5登录
 */
class FacebookWebLogin: AbstractDeepLinkHandler() {

    /** 登入回调 **/
    private var loginCallback: ((String) -> Unit)? = null

    /** 绑定回调 **/
    private var bindCallback: ((String) -> Unit)? = null

    companion object {
        //domain
        const val DEEP_LINK_HOST = "riversdk_fb"

        // webViewActivity传递进了的URL param键值
        const val LOGIN_URL_KEY = "KEY_WEB_LOGIN_URL"

        // FbWeb登录结束发出的消息名（消息参数为requestCode和回调deeplink）
        const val CALLBACK_EVENT_NAME = "WEB_SERVER_RETURN_CALLBACK_EVENT_MSG"

        // FbWeb登录后返回的deepLink_key
        const val DEEP_LINK_KEY = "KEY_FB_WEB_DEEP_LINK"

        // 触发类型的Key
        const val REQUEST_CODE_KEY = "KEY_WEB_REQUEST_CODE"
        /**
         * Request codes tell the two flows apart; they are put into the presenter's bundle and
         * come back unchanged in the posted event.
         */
        const val LOGIN_REQUEST_CODE = 1
        const val BIND_REQUEST_CODE = 2
    }

    /**
     * Every instance registers its own subscriber when it is constructed, so results reach only
     * the callbacks held by that instance.
     */
    init {
        // WebView 结束后收到deeplink，按触发类型分发给登入或绑定回调
        DefaultEventBus.register(object : EventSubscriber<Bundle>(eventType = CALLBACK_EVENT_NAME) {
            override fun onReceive(bundle: Bundle) {
                // The event bundle is the presenter's own argument bundle, so the request code set
                // in webLogin or webBind is still in it; a missing deeplink defaults to "" before
                // decodeDataParam.
                if (bundle.getInt(REQUEST_CODE_KEY) == LOGIN_REQUEST_CODE) {
                    // If no login callback has been stored yet, the result is dropped.
                    loginCallback?.invoke(decodeDataParam(bundle.getString(DEEP_LINK_KEY, "")))
                }else if(bundle.getInt(REQUEST_CODE_KEY) == BIND_REQUEST_CODE) {
                    bindCallback?.invoke(decodeDataParam(bundle.getString(DEEP_LINK_KEY, "")))
                }
            }
        })
    }

    /**
     * 生成回调 deeplink: {deepLink}://riversdk_fb
     */
    override fun buildSchemeUrl(deepLink: String): String {
        return "$deepLink://$DEEP_LINK_HOST"
    }

    /**
     * WebView 綁定
     * @param activity activity
     * @param deepLink DeepLink scheme
     * @param url webView url
     * @param urlParams url 参数
     * @param callbackSuccessAction 執行成功後要做的事
     */
    override fun webBind(activity: Activity, deepLink: String, url: String, urlParams: Bundle, callbackSuccessAction: (JSONObject) -> Unit) {
        // Overwrites any pending bind callback; the activity is kept so failure messages can be
        // read from resources.
        bindCallback = BindCallback(callbackSuccessAction, this, activity)

        // 打开 webView 绑定
        ProxyActivity.startActivity(
                activity,
                FBActivityPresenter::class.java.name,
                Bundle().apply {
                    // The presenter reads this URL back under LOGIN_URL_KEY in onCreate.
                    putString(LOGIN_URL_KEY, buildWebUrl(url, deepLink, urlParams))
                    putInt(REQUEST_CODE_KEY, BIND_REQUEST_CODE)
                }
        )
    }

    /**
     * WebView 登入
     * @param activity activity
     * @param deepLink DeepLink scheme
     * @param url webView url
     * @param urlParams url 参数
     * @param callbackSuccessAction 執行成功後要做的事
     */
    override fun webLogin(activity: Activity, deepLink: String, url: String, urlParams: Bundle, callbackSuccessAction: (JSONObject) -> Unit) {
        // Overwrites any pending login callback, so only the latest webLogin caller gets the
        // result.
        loginCallback = LoginCallback(callbackSuccessAction, this, activity)

        // 打开 webView 登入
        ProxyActivity.startActivity(
                activity,
                FBActivityPresenter::class.java.name,
                Bundle().apply {
                    putString(LOGIN_URL_KEY, buildWebUrl(url, deepLink, urlParams))
                    putInt(REQUEST_CODE_KEY, LOGIN_REQUEST_CODE)
                }
        )
    }

    /**
     * 該類主功能是接收appActivity傳遞進來的參數，建立WebView view，自己只需負責呼叫finish() or 建立跳轉deeplink
     */
    @PublicApi
    private class FBActivityPresenter(private val bundle: Bundle) : ProxyActivity.ActivityPresenter(bundle) {
        override fun onCreate(activity: Activity) {
            LogHelper.d("FBWebLoginImpl\$FBActivityPresenter", "onCreate activity=$activity")

            // 接收外層傳遞的url
            WebViewUtil.loadUrl(
                    activity,
                    bundle.getString(LOGIN_URL_KEY)
            )
        }

        override fun onBackPressed(activity: Activity) {
            LogHelper.d("FBWebLoginImpl\$FBActivityPresenter", "onBackPressed activity=$activity")
            super.onBackPressed(activity)
            // apply changes the presenter's bundle in place, keeping the request code; the empty
            // deeplink makes the callbacks report a failure.
            DefaultEventBus.post(Event(CALLBACK_EVENT_NAME, bundle.apply {
                putString(DEEP_LINK_KEY, "")
            }))
        }

        // 接收自己訂閱的{scheme}://riversdk_fb deeplink
        override fun onNewIntent(activity: Activity, intent: Intent?) {
            LogHelper.d("FBWebLoginImpl\$FBActivityPresenter", "onNewIntent activity=$activity intent=$intent")

            super.onNewIntent(activity, intent)

            // Intents with no data or another host are ignored and the WebView stays open; on a
            // match the activity is finished before the result is posted.
            intent?.data?.let { data ->
                data.takeIf { it.host == DEEP_LINK_HOST }?.let {
                    activity.finish()

                    DefaultEventBus.post(Event(CALLBACK_EVENT_NAME, bundle.apply {
                        putString(DEEP_LINK_KEY, data.toString())
                    }))
                }
            }

        }
    }

    /**
     * Parses the returned data into JSON for a login; an empty string or malformed JSON becomes an
     * error JSON with code 0 and the r1_sdk_login_failed message.
     */
    private class LoginCallback(private val callback: (JSONObject) -> Unit,
                                private val clz: FacebookWebLogin,
                                private val activity: Activity): (String) -> Unit {
        override fun invoke(dataParam: String) {
            try {
                LogHelper.i("FBWebLoginImpl", "FBWebLoginImpl webLogin it=$dataParam")

                if (StringUtils.isEmpty(dataParam)) {
                    val msg = ResourceUtils.getString(activity, "r1_sdk_login_failed")
                    callback.invoke(clz.buildErrorJson(0, msg))
                    return
                }

                // On success the WebViewActivity, if that is the activity held here, is also
                // finished; the bind path does not do this.
                callback.invoke(JSONObject(dataParam))

                (activity as? WebViewActivity)?.let {
                    it.finish()
                }
            } catch (e: JSONException) {
                LogHelper.e("FBWebLoginImpl webLogin JSONException=$e")
                val msg = ResourceUtils.getString(activity, "r1_sdk_login_failed")
                // The exception text is added in quotes after the localized message, e.g.
                // "<msg>:'org.json.JSONException: ...'".
                callback.invoke(clz.buildErrorJson(0, "$msg:'$e'"))
            }
        }

    }

    /**
     * Same parsing and error handling as LoginCallback, but uses r1_sdk_bind_failed and does not
     * finish the activity.
     */
    private class BindCallback(private val callback: (JSONObject) -> Unit,
                               private val clz: FacebookWebLogin,
                               private val activity: Activity): (String) -> Unit {
        override fun invoke(dataParam: String) {
            try {
                LogHelper.i("FBWebLoginImpl", "FBWebLoginImpl webBind it=$dataParam")

                if (StringUtils.isEmpty(dataParam)) {
                    val msg = ResourceUtils.getString(activity, "r1_sdk_bind_failed")
                    callback.invoke(clz.buildErrorJson(0, msg))
                    return
                }

                callback.invoke(JSONObject(dataParam))
            } catch (e: JSONException) {
                LogHelper.e("FBWebLoginImpl webBind JSONException=$e")
                val msg = ResourceUtils.getString(activity, "r1_sdk_bind_failed")
                callback.invoke(clz.buildErrorJson(0, "$msg:'$e'"))
            }
        }

    }

}
