/*
 * Shows the privacy policy as a web page inside a full-screen, non-cancelable dialog with decline
 * and accept buttons. Accepting is a round trip through the page. The accept button calls a
 * JavaScript method, and the page answers through the "sdkCtrl" bridge, where PrivacyJSMethod
 * receives viewProtocolFinish. That callback moves to the UI thread, dismisses the dialog (which
 * destroys the WebView) and calls the caller's onConfirm. The accept flag makes sure this happens
 * at most once per dialog. Declining calls onCancel without dismissing.
 */
package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.lanrato.riversdk.listener.DialogListener
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.view.OnAbortFastClickListener
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod
import com.lanrato.riversdk.urlparams.WebViewLauncher

/**
 * webview显示隐私政策 dialog
 */
class GlobalWebPrivacyDialog(private val activity: Activity, private val clickListener: DialogListener?) :
    BaseDialog(activity, ResourceUtils.getStyleId(activity, "g1_dialog_style")), View.OnClickListener {
    private val flContentView: FrameLayout
    private val btnDecline: Button
    private val btnAccept: Button
    private val progressBar: ProgressBar
    private val ivSdkIcon: ImageView?
    private var sdkWebView: SDKWebView? = null

    //webview同意协议js回调后 只允许执行一次同意操作
    private var accept = false
    private val abortFastClickListener =
        object : OnAbortFastClickListener(1000, this) {
            override fun onClickTooFast(v: View) {
                LogHelper.i(TAG, "onClickTooFast v = " + v.tag)
            }
        }

    private fun initView() {
        btnDecline.text = ResourceUtils.getString(context, "g1_sdk_dialog_decline_btn_text")
        btnAccept.text = ResourceUtils.getString(context, "g1_sdk_dialog_accept_btn_text")
        btnDecline.setOnClickListener(abortFastClickListener)
        btnAccept.setOnClickListener(abortFastClickListener)
        // The icon view may be absent from the layout, which is why it is nullable and updated
        // with a safe call.
        ivSdkIcon?.setImageResource(ResourceUtils.getDrawableId(activity.applicationContext, "g1_sdk_icon"))
        initWebView()
        flContentView.addView(sdkWebView)
        // The WebView is attached to the content frame before the page is loaded, so the bar
        // passed to setProgressBar can track the loading page.
        sdkWebView?.loadUrl(WebViewLauncher.commonPageUrl)
    }

    /**
     * 隐私政策dialog消失，销毁webview
     */
    override fun dismiss() {
        // The pooled WebView is destroyed on every dismissal, whether it follows an accepted
        // confirmation or some other dismiss call.
        sdkWebView?.destroy()
        super.dismiss()
    }

    fun initWebView() {
        // If the pool gives back null, the method returns here and no JavaScript bridge is
        // installed, so the page cannot confirm.
        sdkWebView = WebViewPool.getInstance().acquire(activity)
        val webView = sdkWebView ?: return
        webView.setProgressBar(progressBar)
        val sdkjsMethod: SDKJSMethod = PrivacyJSMethod(object : DialogListener {
            override fun onConfirm(params: String) {
                onConfirm()
            }

            override fun onCancel() {}

            override fun onConfirm() {
                // JavascriptInterface callbacks arrive on a WebView background thread, so
                // dismissing the dialog and notifying the caller are posted to the UI thread. The
                // accept check runs there as well, so repeated page callbacks produce only one
                // onConfirm.
                activity.runOnUiThread {
                    if (!accept) {
                        accept = true

                        dismiss()
                        clickListener?.onConfirm()
                    }
                }
            }
        })
        sdkjsMethod.setWebView(webView)
        // The page reaches viewProtocolFinish by calling the object registered under the name
        // "sdkCtrl".
        webView.addJavascriptInterface(sdkjsMethod, "sdkCtrl")
    }

    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if (v == btnDecline) {
            // Clearing accept means a later confirmation from the page can still go through; the
            // dialog itself stays open.
            accept = false

            clickListener?.onCancel()
        } else if (v == btnAccept) {
            // The argument string becomes "showNextProtocol","" with the quotes included, that is,
            // two quoted JavaScript arguments. These are passed to callJavascriptMethod, and the
            // page is expected to reply through viewProtocolFinish.
            val params = ("\"" + SHOWNEXTPROTOCOL + "\"" + ","
                    + "\"\"")
            sdkWebView?.invokeJSMethod(JS_METHOD, params, null)
        }
    }

    open class PrivacyJSMethod(protected val listener: DialogListener?) : GlobalJSMethod() {
        @JavascriptInterface
        override fun viewProtocolFinish(jsonParams: String) {
            LogHelper.i(TAG, "viewProtocolFinish params = $jsonParams")
            // The JSON from the page is logged and passed along unchanged; in this dialog the
            // listener ignores it and runs the plain onConfirm.
            listener?.onConfirm(jsonParams)
        }

        companion object {
            private const val TAG = "PrivacyJSMethod"
        }
    }

    companion object {
        const val TAG = "GlobalWebPrivacyDialog"
        const val JS_METHOD = "callJavascriptMethod"
        const val SHOWNEXTPROTOCOL = "showNextProtocol"
    }

    /**
     * This init block comes after the property initializers, so abortFastClickListener and accept
     * already exist. The view fields must be assigned before initView, which reads them.
     */
    init {
        val view =
            LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "g1_sdk_webview_privacy_layout"), null)
        setContentView(view)
        btnDecline = view.findViewById(ResourceUtils.getResourceId(context, "btn_decline"))
        btnAccept = view.findViewById(ResourceUtils.getResourceId(context, "btn_accept"))
        flContentView = view.findViewById(ResourceUtils.getResourceId(context, "fl_content_view"))
        progressBar = view.findViewById(ResourceUtils.getResourceId(context, "pb_progress"))
        ivSdkIcon = view.findViewById(ResourceUtils.getResourceId(context, "iv_sdk_icon"))
        initView()
        // fullScreen runs after the content view and the WebView have been set up.
        fullScreen()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        RiverDataMonitor.getInstance().trackShowPrivacy()
    }
}
