/*
 * Connects page script in a WebView to native features: each @JavascriptInterface method takes a
 * JSON string from the page, logs it and passes it, usually with the current activity, to one
 * shared GlobalJSPresenter. Methods that must answer the page pass a lambda that forwards to
 * invokeJSMethod, so results go back as calls to named JS functions. Calls arrive on the WebView's
 * bridge thread, not the UI thread, so methods that touch the activity or WebView move that work
 * to the UI thread through runOnUiThread or WebView.post. Many methods return early when
 * getActivity() is null, and the page then gets nothing back.
 */
package com.lanrato.riversdk.global.webview.model

import android.webkit.JavascriptInterface
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.consent.EuConsentHandler
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.stats.WebViewStatisticManager
import com.lanrato.riversdk.jsbridge.GlobalJSPresenter
import com.lanrato.riversdk.util.GsonProvider

/**
 * 与WebView交互的js函数方法集合
 */
open class GlobalJSMethod : SDKJSMethod() {

    companion object {

        /**
         * Result code set on the activity by improveUserInfoSuccess just before it finishes, so
         * the activity that started it can tell that this step completed.
         */
        const val RESULT_FINISH_USER_INFO = 100
    }

    private val TAG = "GlobalJSMethod"

    /**
     * One presenter per bridge instance, shared by every method below.
     */
    private val presenter: GlobalJSPresenter = GlobalJSPresenter()

    @JavascriptInterface
    fun openWebView(jsonParams: String) {
        LogHelper.i(TAG, "openWebView=$jsonParams")
        var activity = getActivity()
        // The outer activity only picks the thread to post to; the activity is read again inside
        // the Runnable because it may be gone by the time the UI thread runs it, in which case
        // nothing opens.
        activity?.runOnUiThread(Runnable {
            var activity = getActivity() ?: return@Runnable
            presenter.openLink(activity, jsonParams, false)
        })
    }

    @JavascriptInterface
    fun openBrowser(jsonParams: String) {
        LogHelper.i(TAG, "openBrowser params = $jsonParams")
        // Unlike openWebView, this calls the presenter directly on the bridge thread; the only
        // other difference is the third argument, true here and false there.
        presenter.openLink(getActivity() ?: return, jsonParams, true)
    }

    @JavascriptInterface
    open fun closeWebview() {
        LogHelper.i(TAG, "closeWebview")
        var activity = getActivity();
        activity?.runOnUiThread {
            // The activity is read again on the UI thread and may be null by then; it is passed to
            // the presenter as it is.
            presenter.closeWebview(getActivity())
        }

    }

    /**
     * Not annotated, so page script cannot call it; the argument is ignored and the no-argument
     * version runs.
     */
    open fun closeWebview(jsonParams: String?) {
        closeWebview()
    }

    @JavascriptInterface
    fun improveUserInfoSuccess(jsonParams: String?) {
        LogHelper.i(TAG, "improveUserInfoSuccess")
        var activity = getActivity();
        activity?.runOnUiThread {
            // setResult must come before finish so that the result code reaches the calling
            // activity.
            getActivity()?.setResult(RESULT_FINISH_USER_INFO);
            getActivity()?.finish()
        }

    }

    /**
     * Not exposed to script; it finishes the activity through improveUserInfoSuccess with
     * RESULT_FINISH_USER_INFO, while the exposed no-argument overload goes through the presenter
     * instead.
     */
    fun gmoCloseScreen(jsonParams:String){
        LogHelper.i(TAG, "gmoCloseScreen")
        improveUserInfoSuccess(jsonParams)

    }

    @JavascriptInterface
    open fun gmoCloseScreen() {
        presenter.gmoCloseScreen(getActivity())
    }

    @JavascriptInterface
    open fun captchaVerifyCancel(jsonParams: String?) {
        presenter.captchaVerifyCancel(getActivity(), jsonParams)
    }

    @JavascriptInterface
    open fun captchaVerifyFailed(jsonParams: String?) {
        presenter.captchaVerifyFailed(getActivity(), jsonParams)
    }

    @JavascriptInterface
    open fun captchaVerifySuccess(jsonParams: String?) {
        presenter.captchaVerifySuccess(getActivity(), jsonParams)
    }

    @JavascriptInterface
    fun initPageInfo(jsonParams: String) {
        LogHelper.i(TAG, "initPageInfo params = $jsonParams")
        var activity = getActivity() ?: return
        // The presenter answers the page by calling this lambda with a JS function name and its
        // parameters.
        presenter.initPageInfo(activity, jsonParams) { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    @JavascriptInterface
    fun trackLoadTime(jsonParams: String) {
        LogHelper.i(TAG, "trackLoadTime params = $jsonParams")
        // When get() returns null, load time is still tracked, right away on the bridge thread,
        // with a null WebView.
        val webView = mWebViewWF.get()
        // The WebView address can only be read on the UI thread.
        if (webView != null) webView.post { presenter.trackLoadTime(jsonParams, webView) }
        else presenter.trackLoadTime(jsonParams, null)
    }

    /**
     * 上报页面加载结束，参数中没有 url 时使用当前 WebView 的地址
     */
    @JavascriptInterface
    open fun trackLoadEnd(jsonParams: String) {
        LogHelper.i(TAG, "trackLoadEnd params = $jsonParams")
        try {
            // Malformed JSON, or input that parses to null and fails the non-null cast, throws and
            // is caught below, so no load end is reported.
            val map = GsonProvider.getGson().fromJson(jsonParams, Map::class.java) as MutableMap<String, Any>
            // A url given by the page is kept; for example {"page":"home"} has no url and gets one
            // added here.
            if (map["url"] == null) {
                val webView = mWebViewWF.get()
                if (webView != null) {
                    // The WebView address can only be read on the UI thread.
                    webView.post {
                        // A WebView with no loaded address gives an empty string, so the map
                        // always carries a url key.
                        map["url"] = webView.url ?: ""
                        WebViewStatisticManager.trackLoadEnd(getActivity(), map)
                    }
                    // Returning here stops the report below from running as well, which would send
                    // the event twice.
                    return
                }
                // Without a WebView the url stays empty, and the report goes out at once on the
                // bridge thread.
                map["url"] = ""
            }
            WebViewStatisticManager.trackLoadEnd(getActivity(), map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun changeStoreStatus(jsonParams: String) {
        LogHelper.i(TAG, "changeStoreStatus=$jsonParams")
        presenter.changeStoreStatus(jsonParams)
    }

    /**
     * 商品信息从页面附加数据中读取
     */
    @JavascriptInterface
    fun startPayPage(jsonParams: String?) {
        // as? yields null when the extra data is absent or holds another type, and that null is
        // passed on to the presenter.
        var info  = getExtraData()?.getSerializableData("purchase_info") as? PurchaseInfo
        presenter.openRecharge(getActivity() ?: return, jsonParams, info)
    }

    @JavascriptInterface
    fun trackSelectThird(params: String?) {
        LogHelper.i(TAG, "trackSelectThird")
        // Same lookup as startPayPage, but tracking runs even when there is no activity.
        var info  = getExtraData()?.getSerializableData("purchase_info") as? PurchaseInfo
        presenter.trackSelectThird(info)
    }

    @Deprecated("已废弃，转移到GlobalSDKPopupJSMethod")
    @JavascriptInterface
    open fun onPopupWindowFinished(jsonParams: String?) {
        LogHelper.i(TAG, "onPopupWindowFinished")
        // Does nothing unless both the WebView and the activity are present.
        getWebView()?.let {
            presenter.onPopupWindowFinished(getActivity() ?: return, it, jsonParams)
        }
    }

    @JavascriptInterface
    fun pushGuideOperate(jsonParams: String) {
        LogHelper.i(TAG, "pushGuideOperate" + jsonParams)
        // The activity may be null here; the presenter gets it as it is.
        presenter.pushGuideOperate(getActivity(), jsonParams) { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    @JavascriptInterface
    fun checkNoticePerm(jsonParams: String) {
        LogHelper.i(TAG, "checkNoticePerm" + jsonParams)
        presenter.checkNoticePerm(getActivity(), jsonParams) { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    @JavascriptInterface
    fun pushDetect(jsonParams: String) {
        LogHelper.i(TAG, "pushDetect" + jsonParams)
        presenter.pushDetect(getActivity(), jsonParams) { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    @JavascriptInterface
    fun share(jsonParams: String) {
        LogHelper.i(TAG, "share params=$jsonParams")
        presenter.share(getActivity() ?: return, jsonParams) { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    @JavascriptInterface
    fun shareToSocialAPP(jsonParams: String?) {
        presenter.shareToSocialAPP(getActivity() ?: return, jsonParams) { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    @JavascriptInterface
    fun uploadLog(jsonParams: String) {
        LogHelper.i(TAG, "uploadLog params = $jsonParams")
        presenter.uploadLog(getActivity(), jsonParams)
    }

    @JavascriptInterface
    fun startNetDetect(jsonParams: String) {
        LogHelper.i(TAG, "startNetDetect params = $jsonParams")
        // The parameters are only logged; the presenter receives just the activity.
        presenter.startNetDetect(getActivity())
    }

    @JavascriptInterface
    fun switchAccount(jsonParams: String) {
        LogHelper.i(TAG, "swittchAccount params = $jsonParams")
        // With no activity the page gets no callback.
        presenter.switchAccount(getActivity() ?: return, jsonParams) { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    @JavascriptInterface
    fun logout(jsonParams: String?) {
        LogHelper.i(TAG, "logout")
        val activity = getActivity() ?: return
        presenter.logout(activity)
    }

    @JavascriptInterface
    fun bindAccount(jsonParams: String) {
        LogHelper.i(TAG, "bindAccount params = $jsonParams")
        presenter.bindAccount(getActivity() ?: return,jsonParams) { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    @JavascriptInterface
    fun unbindAccount(jsonParams: String) {
        LogHelper.i(TAG, "unbindAccount params = $jsonParams")
        presenter.unbindAccount(getActivity() ?: return, jsonParams) { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    @JavascriptInterface
    fun openAppSystemSetting(jsonParams: String) {
        LogHelper.i(TAG, "openAppSystemSetting" + jsonParams)
        presenter.openAppSystemSetting(getActivity())
    }

    @JavascriptInterface
    fun hideNavigationView(jsonParams: String) {
        LogHelper.i(TAG, "hideNavigationView" + jsonParams)
        // The navigation container is hidden on the bridge thread, then the presenter reports back
        // to the page through the callback.
        getWebView()?.hideNavigationContainer()
        presenter.hideNavContainerBack(jsonParams) { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    @JavascriptInterface
    fun compressVideoConfig(jsonParams: String?) {
        presenter.compressVideoConfig(jsonParams)
    }

    @JavascriptInterface
    fun copyText(jsonParams: String?) {
        // Nothing is copied when there is no activity.
        presenter.copyText(getActivity() ?: return, jsonParams)
    }

    @JavascriptInterface
    open fun updateRedDot(jsonParams: String?) {
        presenter.updateRedDot(getActivity(), jsonParams)
    }

    @JavascriptInterface
    fun pushOpStack(jsonParams: String) {
        LogHelper.i(TAG, "pushOpStack=" + jsonParams)
        presenter.pushOpStack(jsonParams)
    }

    @JavascriptInterface
    open fun openAdmobConsent(jsonParams:String){
        LogHelper.i(TAG,"openAdmobConsent:"+jsonParams)
        // A new handler is made on each call and given the activity, which may be null.
        var handler=EuConsentHandler()
        handler.show(getActivity())

    }

    @JavascriptInterface
    open fun viewProtocolFinish(jsonParams:String){
        LogHelper.i(TAG,"viewProtocolFinish:"+jsonParams)
        // The application context, not the activity, is passed, and it is null when there is no
        // activity.
        presenter.viewProtocolFinish(getActivity()?.applicationContext, jsonParams)
    }

    @JavascriptInterface
    fun clearVideoCache(jsonParams: String?) {
        presenter.clearVideoCache(getActivity() ?: return)
    }

    @Deprecated("已废弃，转移到GlobalSDKPopupJSMethod")
    @JavascriptInterface
    open fun hideWindowWithinDays(jsonParams: String?) {
        LogHelper.i(TAG, "hideWindowWithinDays params = $jsonParams")
        // Deprecated; returns without effect when there is no activity.
        presenter.hideWindowWithinDays(getActivity() ?: return, jsonParams)
    }

    @JavascriptInterface
    fun trackEvent(jsonParams: String) {
        LogHelper.i(TAG, "trackEvent params = $jsonParams")
        presenter.trackEvent(jsonParams)
    }

    @Deprecated("已废弃，转移到GlobalSDKPopupJSMethod")
    @JavascriptInterface
    open fun notifyVisit(jsonParams: String?) {
        LogHelper.i(TAG, "notifyVisit params = $jsonParams")
        presenter.notifyVisit(jsonParams)
    }

    @Deprecated("已废弃，转移到GlobalSDKPopupJSMethod")
    @JavascriptInterface
    open fun initPopupInfo(jsonParams : String?){
        LogHelper.i(TAG, "initPopupInfo params = $jsonParams")
        val activity = getActivity() ?: return
        // Deprecated; the presenter sends popup data back to the page through the callback.
        presenter.initPopupInfo(activity, jsonParams) { jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

    @JavascriptInterface
    open fun syncPlatformIDBindInfo(jsonParams: String) {
        LogHelper.i(TAG, "syncPlatformIDBindInfo params = $jsonParams")
        // The activity is passed even when it is null.
        presenter.syncPlatformIDBindInfo(getActivity(), jsonParams)
    }

    @JavascriptInterface
    fun openSharePanel(jsonParams: String?){
        // Exposed as openSharePanel but handled by showSharePanel; with no activity the page gets
        // no callback.
        presenter.showSharePanel(getActivity() ?: return, jsonParams){ jsMethodName, params ->
            invokeJSMethod(jsMethodName, params)
        }
    }

}
