/*
 * Hosts a pooled SDKWebView in a full-screen dialog that cannot be cancelled, loads the consent
 * page and passes the page's answer back to the listener. The init block inflates the layout,
 * acquires the web view, puts it into the content frame and loads the URL last. The page reaches
 * the dialog through a JavaScript object registered as "sdkCtrl". Its callback moves to the UI
 * thread, where the accept flag lets one confirmation dismiss the dialog and reach the listener. A
 * back press goes to the listener's onCancel without closing the dialog here.
 */
package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.listener.DialogListener
import com.lanrato.riversdk.urlparams.UrlParams

/**
 * Shows the DMA consent page. The page's viewProtocolFinish answers onConfirm(params) with the
 * chosen consent; back answers onCancel().
 */
class GlobalWebDMADialog(
    private val activity: Activity,
    private val listener: DialogListener?
) : BaseDialog(activity, ResourceUtils.getStyleId(activity, "g1_dialog_style")) {

    /**
     * Taken from WebViewPool in initWebView and destroyed in dismiss. It is nullable because it is
     * assigned only after construction has started.
     */
    private var sdkWebView: SDKWebView? = null
    private val flContentView: FrameLayout
    private val progressBar: ProgressBar

    // Only the first confirmation from the page counts.
    private var accept = false

    /**
     * Order matters: progressBar must be found before initWebView hands it to the web view, and
     * the web view must exist before it is added to flContentView. The URL loads only after the
     * content view and full-screen setup are done.
     */
    init {
        val root = LayoutInflater.from(context)
            .inflate(ResourceUtils.getLayoutId(context, "g1_sdk_webview_korea_privacy_layout"), null)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        flContentView = root.findViewById(ResourceUtils.getResourceId(context, "fl_content_view"))
        progressBar = root.findViewById(ResourceUtils.getResourceId(context, "pb_progress"))
        initWebView()
        flContentView.addView(sdkWebView)
        setContentView(root)
        setCanceledOnTouchOutside(false)
        // Outside touches and cancel cannot close the dialog, so it leaves through dismiss.
        setCancelable(false)
        fullScreen()
        sdkWebView?.loadUrl(buildUrl())
    }

    private fun initWebView() {
        val webView: SDKWebView = WebViewPool.getInstance().acquire(activity)
        sdkWebView = webView
        webView.setProgressBar(progressBar)
        val jsMethod = DMAJSMethod()
        jsMethod.setWebView(webView)
        // The page calls viewProtocolFinish on the object named sdkCtrl. DMAJSMethod is an inner
        // class, so it can reach accept, dismiss and the listener.
        webView.addJavascriptInterface(jsMethod, "sdkCtrl")
    }

    override fun dismiss() {
        // The web view is destroyed on every dismiss, including the one started by the page.
        sdkWebView?.destroy()
        super.dismiss()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        LogHelper.d(TAG, "onBackPressed")
        // Neither super nor dismiss is called, so what happens on cancel is up to the listener.
        listener?.onCancel()
    }

    private inner class DMAJSMethod : SDKJSMethod() {
        @JavascriptInterface
        fun viewProtocolFinish(jsonParams: String) {
            LogHelper.i(TAG, "viewProtocolFinish params = $jsonParams")
            // JavaScript interface methods run on a background thread, so the flag check, dismiss
            // and listener call move to the UI thread. Run there one after another, two quick
            // calls cannot both pass the check.
            this@GlobalWebDMADialog.activity.runOnUiThread {
                if (!accept) {
                    accept = true
                    // Dismiss runs before onConfirm, so the web view is already destroyed when the
                    // listener gets the page's JSON string unchanged.
                    dismiss()
                    listener?.onConfirm(jsonParams)
                }
            }
        }
    }

    companion object {
        private const val TAG = "GlobalWebDMADialog"

        /** Public request parameters plus the DMA page address under "url". */
        private fun buildUrl(): String {
            // The consent address is added as the "url" entry of the public parameter map.
            // WebViewUtil turns the whole request into the string the web view loads.
            val builder = UrlParams.getPublicParams()
            builder.putString("url", EndpointUrls.getDmaServiceUrl())
            return WebViewUtil.parseMap2URLString(RequestEntity.obtain(builder))
        }
    }
}
