/*
 * Builds web page URLs from UrlParams maps, serialized with parseMap2URLString, and opens them in
 * WebViewActivity, or in a browser for launchWebView. getWebViewUrl turns a WebType into a URL.
 * The open entry points pass that URL to openUrlWithExtras or openUrlForResult, and both reach
 * createWebViewIntent. That method sets the fixed extras, the content view class name from the UI
 * adapter and the URL. The URL properties are getters, so each read rebuilds the URL from the
 * current endpoints and UserBindInfo.
 */
package com.lanrato.riversdk.urlparams

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.captcha.model.UserBindInfo
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.resource2.ResourceRegistry

object WebViewLauncher : WebViewUtil() {

    /**
     * 初始化打开webview的url，生成intent，跳转到WebViewActivity
     *
     * @param activity
     * @param webType
     * @param bundle
     * @param otherBundle
     */
    fun openWebView(activity: Activity?, webType: WebType?, bundle: Bundle?, otherBundle: Bundle?) {
        // Both activity and webType are force-unwrapped, so passing null for either throws before
        // any URL is built.
        var url = getWebViewUrl(activity!!, webType!!, bundle)
        // bundle is used only to build the URL, while otherBundle becomes the intent's extras.
        openUrlWithExtras(activity, url, otherBundle)
    }

    /** 根据跳转类型生成url并跳转
     * @param activity  上下文
     * @param webType  跳转的类型
     * @param bundle 跳转对应的参数
     */
    fun openWebPage(activity: Activity, webType: WebType, bundle: Bundle?) {
        // Same flow as openWebView, with non-null arguments and no intent extras.
        var url = getWebViewUrl(activity, webType, bundle)
        openUrlWithExtras(activity, url, null)
    }

    /**
     * 给url拼接公共参数和免登录参数后进行跳转
     * @param url
     */
    fun openUrl(activity: Activity, url: String) {
        // The web view loads the dir-login URL, not the given url.
        val oldUrl: String = getDirLoginUrl(url)
        openUrlWithExtras(activity, oldUrl, null)
    }

    /**
     * 找回密码地址
     */
    val findPwdUrl: String
        get() {
            // Uses the same builder as WebType.ACCOUNT, but points it at the password recovery
            // endpoint.
            return parseMap2URLString(UrlParams.getUserCenterMap(EndpointUrls.findPasswordUrl))
        }
    val webPageUrl: String
        get() {
            val params = UrlParams.getPublicParams()
            // The target page travels as the url parameter alongside the public params.
            params.putString("url", EndpointUrls.getOfficialPassportUrl())
            return parseMap2URLString(RequestEntity.obtain(params))
        }
    val skinUrl: String
        get() {
            val params = UrlParams.getPublicParams()
            // Targets privacyPolicyUrl and adds the channel id as skinBrand; brandUrl below
            // differs only in using serviceTermsUrl.
            params.putString(
                "url",
                EndpointUrls.privacyPolicyUrl
            )
            params.putString("skinBrand", UserBindInfo.channelId)
            return parseMap2URLString(RequestEntity.obtain(params))
        }
    val brandUrl: String
        get() {
            val params = UrlParams.getPublicParams()
            params.putString("url", EndpointUrls.serviceTermsUrl)
            params.putString("skinBrand", UserBindInfo.channelId)
            return parseMap2URLString(RequestEntity.obtain(params))
        }
    val privacyUrl: String
        get() {
            // Returned as is, without public params.
            return EndpointUrls.vgmPrivacyUrl
        }
    val agreementUrl: String
        get() {
            return EndpointUrls.vgmServiceUrl
        }
    val commonPageUrl: String
        get() {
            val params = UrlParams.getPublicParams()
            params.putString("url", EndpointUrls.getInstallServiceUrl())
            // Same pattern, with the install service endpoint as the target.
            return parseMap2URLString(RequestEntity.obtain(params))
        }

    /**
     * 普通参数拼接方法
     *
     * @param forwardUrl
     */
    fun addPublicParams(forwardUrl: String): String {
        return UrlParams.putPublicParams2URL(forwardUrl)
    }

    /**
     * 拼接公共参数和免登录参数
     *
     * @param forwardUrl
     */
    fun getDirLoginUrl(forwardUrl: String): String {
        // Order matters: public params are added to forwardUrl first, and the result is then used
        // to build the dir-login map, so they end up inside the forwarded URL.
        val url = UrlParams.getDirLoginParamsMap(UrlParams.putPublicParams2URL(forwardUrl))
        return parseMap2URLString(url)
    }

    /**
     * Wraps the URL as the forward target of a dir-login request; public params are not added.
     */
    fun buildLoginUrl(originalUrl: String): String {
        return parseMap2URLString(UrlParams.getDirLoginParamsMap(originalUrl))
    }

    val defaultDirLoginUrl: String
        get() {
            // Built from an empty forward URL on every access.
            return getDirLoginUrl("")
        }

    /**
     * 把params中的参数拼接到url上
     *
     * @param forwardUrl
     * @param params
     */
    fun addParams(forwardUrl: String, params: Bundle?): String {
        // A null params bundle is passed on to UrlParams unchanged.
        return UrlParams.putParams2URL(forwardUrl, params)
    }

    /**
     * 打开支付地址
     *
     * @param activity
     * @param purchaseInfo
     */
    fun openSelectRecharge(activity: Activity, purchaseInfo: PurchaseInfo?) {
        // The same bundle both feeds getWebViewUrl and becomes the intent extras, so purchase_info
        // also reaches WebViewActivity as an extra.
        val oldIntentParmsBundle = Bundle(4)
        oldIntentParmsBundle.putSerializable("purchase_info", purchaseInfo)
        openUrlWithExtras(
            activity,
            getWebViewUrl(activity, WebType.SELECT_RECHARGE, oldIntentParmsBundle),
            oldIntentParmsBundle
        )
    }

    fun openUrlWithExtras(activity: Activity, url: String, startActivityIntentExtras: Bundle?) {
        // The content view class name is looked up at call time.
        startWebViewActivity(activity, url, contentViewPath, startActivityIntentExtras)
    }

    /**
     * @param activity
     * @param requestCode
     */
    fun openUrlForResult(activity: Activity, url: String, requestCode: Int) {
        startWebViewForResult(activity, url, contentViewPath, null, requestCode)
    }

    private val contentViewPath: String
        /**
         * Read from the UI adapter on each access, not cached.
         */
        private get() = ResourceRegistry.getUIAdapter().webContentViewClassName

    fun openWebViewForResult(
        activity: Activity,
        webType: WebType,
        urlBundle: Bundle?,
        requestCode: Int
    ) {
        var url = getWebViewUrl(activity, webType, urlBundle)
        // Builds the URL the same way as openWebPage, but starts the activity for a result.
        openUrlForResult(activity, url, requestCode)
    }

    fun startWebViewForResult(
        activity: Activity, url: String, contentViewPath: String,
        startActivityIntentExtras: Bundle?, requestCode: Int
    ) {
        // The result comes back to the caller's onActivityResult with this requestCode.
        LogHelper.i(TAG, "openWebViewForResult requestCode = $requestCode")
        activity.startActivityForResult(
            createWebViewIntent(
                activity, url, contentViewPath,
                startActivityIntentExtras
            ), requestCode
        )
    }

    fun startWebViewActivity(
        activity: Activity, url: String, contentViewPath: String,
        startActivityIntentExtras: Bundle?
    ) {
        val intent = createWebViewIntent(activity, url, contentViewPath, startActivityIntentExtras)
        activity.startActivity(intent)
    }

    /**
     * 生成跳转到WebViewActivity的intent
     */
    fun createWebViewIntent(
        activity: Activity?, url: String, contentViewPath: String,
        bundle: Bundle?
    ): Intent {
        // The class names below are plain strings, so the compiler does not check them against
        // real classes.
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("JS_METHOD_CLASS_PATH", "com.lanrato.riversdk.global.webview.model.GlobalJSMethod")
        intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl")
        intent.putExtra(
            "ACTIVITY_PRESENTER_CLASS_PATH",
            "com.lanrato.riversdk.global.webview.presenter.WVActivityPresenter"
        )
        intent.putExtra("CONTENT_VIEW_PATH", contentViewPath)
        intent.putExtra("URL", url)
        // putExtras runs after the fixed keys and overwrites any clash, so a bundle holding a URL
        // key would replace the url argument.
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        return intent
    }

    fun launchWebView(activity: Activity?, webType: WebType, bundle: Bundle?) {
        // Unlike the other entry points, this opens the system browser and accepts a null
        // activity.
        openBrowser(activity, getWebViewUrl(activity, webType, bundle))
    }

    /**
     * 根据跳转类型生成带登录参数的url，未支持的类型返回空字符串
     */
    fun getWebViewUrl(context: Context?, webType: WebType, bundle: Bundle?): String {
        // context and bundle reach only the builders that take them: FAQ, ACCOUNT and
        // WRITE_USER_INFO ignore bundle, and FAQ and ACCOUNT also ignore context.
        return when (webType) {
            WebType.FAQ -> parseMap2URLString(UrlParams.getFAQMap())
            WebType.RECHARGE -> parseMap2URLString(UrlParams.getRechargeParams(context, bundle))
            WebType.SELECT_RECHARGE -> parseMap2URLString(UrlParams.getSelectRechargeParams(context, bundle))
            // ACCOUNT takes its base URL from the UI adapter, not from EndpointUrls.
            WebType.ACCOUNT -> parseMap2URLString(
                UrlParams.getUserCenterMap(ResourceRegistry.getUIAdapter().userCenterUrl)
            )
            WebType.NOTIFICATION_FUNCTION -> parseMap2URLString(
                UrlParams.getNotificationFunctionMap(context, bundle)
            )
            WebType.FLOATVIEW_MENU -> parseMap2URLString(UrlParams.getFloatViewMenuMap(context, bundle))
            WebType.WRITE_USER_INFO -> parseMap2URLString(UrlParams.getWriterUserInfoMap(context))
            else -> ""
        }
    }

    /**
     * 根据跳转类型生成不带登录参数的url，未支持的类型返回空字符串
     */
    fun getWebViewUrlWithoutLogin(context: Context?, webType: WebType, bundle: Bundle?): String {
        return when (webType) {
            WebType.FAQ -> parseMap2URLString(UrlParams.getFAQMapWithoutLogin())
            else -> ""
        }
    }
}
