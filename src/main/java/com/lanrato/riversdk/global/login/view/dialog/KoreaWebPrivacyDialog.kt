/*
 * Hosts a pooled web view that loads a privacy page in a dialog that cannot be cancelled, and
 * turns the page's answer into DialogListener calls. The page calls back through the "sdkCtrl"
 * JavaScript interface into KoreaPrivacyJSMethod. Confirm calls then pass through an inner
 * listener that dismisses the dialog once and forwards to the outer listener, while cancel calls
 * are forwarded directly. The presenter records each stage against customUrl: init, display,
 * load_finish, load_failed and agree. A main-frame load failure is reported as a confirm, and
 * dismissing the dialog destroys the web view.
 */
package com.lanrato.riversdk.global.login.view.dialog

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.listener.DialogListener
import com.lanrato.riversdk.privacy.KoreaPrivacyLoginPresenter
import com.lanrato.riversdk.urlparams.UrlParams
import com.lanrato.riversdk.utils.TimeUtils
import org.json.JSONObject

/**
 * When the caller gives no URL, buildDefaultUrl supplies the default.
 */
internal class KoreaWebPrivacyDialog(
    val activity: Activity,
    val listener: DialogListener?,
    private val customUrl: String = buildDefaultUrl()
): BaseDialog(activity, ResourceUtils.getStyleId(activity, "g1_dialog_style")) {


    /**
     * Nullable because it is only assigned inside initWebView, which runs during init.
     */
    private var sdkWebView: SDKWebView? = null

    private val flContentView: FrameLayout

    private val progressBar: ProgressBar

    /**
     * Guards the confirm path so that repeated confirm calls from the page dismiss and notify only
     * once.
     */
    private var accept = false

    private val privacyLoginPresenter = KoreaPrivacyLoginPresenter()

    init {
        // Recorded as soon as the dialog is constructed, before show is called.
        RiverDataMonitor.getInstance().trackShowPrivacy()
        val root = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "g1_sdk_webview_korea_privacy_layout"), null)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        flContentView = root.findViewById(ResourceUtils.getResourceId(context, "fl_content_view"))
        progressBar = root.findViewById(ResourceUtils.getResourceId(context, "pb_progress"))

        // Must run before addView and loadUrl below, because both use sdkWebView.
        initWebView()
        flContentView.addView(sdkWebView)

        setContentView(root)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        fullScreen()
        loadUrl()
    }


    private fun initWebView() {
        setHardwareAccelerated()
        // Taken from WebViewPool rather than created here, and bound to this activity.
        sdkWebView = WebViewPool.getInstance().acquire(activity)
        sdkWebView!!.setProgressBar(progressBar)
        sdkWebView!!.setWebViewClient(object : SDKWebViewClient(activity) {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                privacyLoginPresenter.trackPrivacyButtonClick("load_finish", customUrl)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures are handled; errors in sub-resources leave the dialog
                // open.
                if (request?.isForMainFrame == true) {
                    privacyLoginPresenter.trackPrivacyButtonClick("load_failed", customUrl)
                    listener?.onConfirm()
                    dismiss()
                }
            }
        })
        sdkWebView!!.setBackgroundColor(Color.TRANSPARENT)
        val jsMethod = KoreaPrivacyJSMethod(privacyLoginPresenter, object :
            DialogListener {
            override fun onCancel() {
                listener?.onCancel()
            }

            // The params are ignored, and this takes the same path as the no-argument confirm.
            override fun onConfirm(params: String) {
                onConfirm()
            }

            override fun onConfirm() {
                // JavascriptInterface methods run off the UI thread, so the accept check and
                // dismiss are posted to the UI thread, which also orders concurrent calls.
                activity.runOnUiThread {
                    if (accept) {
                        return@runOnUiThread
                    }
                    accept = true
                    dismiss()
                    listener?.onConfirm()
                }
            }
        })
        jsMethod.setWebView(sdkWebView)
        // The page reaches the jsMethod object under the name "sdkCtrl".
        sdkWebView!!.addJavascriptInterface(jsMethod, "sdkCtrl")
    }

    private fun setHardwareAccelerated() {
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
    }

    private fun loadUrl() {
        if (sdkWebView != null) {
            sdkWebView!!.loadUrl(customUrl)
        }
        privacyLoginPresenter.trackPrivacyButtonClick("init", customUrl)
    }



    /**
     * Destroys the web view before the normal dismiss.
     */
    override fun dismiss() {
        if (sdkWebView != null) {
            sdkWebView!!.destroy()
        }
        super.dismiss()
    }

    @PublicApi
    override fun onBackPressed() {
        LogHelper.d(TAG, "onBackPressed")
        if (sdkWebView != null) {
            sdkWebView!!.canReturn { result: Boolean ->
                LogHelper.i(
                    TAG,
                    "canReturn js return callback->$result"
                )
                if (!result) {
                    listener?.onCancel()
                }
            }
        }
    }

    override fun show() {
        // Recorded on every show, separately from the "init" event recorded when the URL loads.
        privacyLoginPresenter.trackPrivacyButtonClick("display", customUrl)
        super.show()
    }

    /**
     * An inner class so the JavaScript handlers can reach customUrl, activity and flContentView.
     */
    private inner class KoreaPrivacyJSMethod(val presenter: KoreaPrivacyLoginPresenter, listener: DialogListener?): GlobalWebPrivacyDialog.PrivacyJSMethod(listener) {


        /**
         * 非执行viewProtocolFinish的其他按钮：取消、关闭、退出
         */
        @JavascriptInterface
        fun exitApp(jsonParams: String) {
            LogHelper.i("SDKJSMethod", "exitApp params = $jsonParams")
            // Only notifies the outer listener; the dialog itself is not dismissed here.
            listener?.onCancel()
        }

        @JavascriptInterface
        fun exitApplication(jsonParams: String) {
            LogHelper.i("SDKJSMethod", "exitApplication params = $jsonParams")
            // The page can end the whole application through this call.
            TimeUtils.exitApplication()
        }

        @JavascriptInterface
        override fun viewProtocolFinish(jsonParams: String) {
            // Records "agree" before the superclass handles the finish.
            presenter.trackPrivacyButtonClick("agree", customUrl)
            super.viewProtocolFinish(jsonParams)
        }

        /**
         * 按 colorString 设置内容区域背景色
         */
        @JavascriptInterface
        fun setBackgroundColor(jsonParams: String) {
            LogHelper.d(TAG, "setBackgroundColor params = $jsonParams")

            // Invalid JSON is logged and becomes null, so the background stays unchanged.
            val jsonObject = runCatching {
                JSONObject(jsonParams)
            }.onFailure {
                LogHelper.e(TAG, "setBackgroundColor JSON parse failed", it)
            }.getOrNull()

            // 提取 colorString（处理空值和空字符串）
            val colorString = jsonObject?.optString("colorString")?.takeIf { it.isNotEmpty() }

            colorString?.let { colorStr ->
                runCatching {
                    // Accepts forms such as "#RRGGBB", "#AARRGGBB" or a named color like "red";
                    // anything else throws and is only logged.
                    Color.parseColor(colorStr)
                }.onSuccess { colorInt ->
                    this@KoreaWebPrivacyDialog.activity.runOnUiThread { flContentView.setBackgroundColor(colorInt) }
                }.onFailure {
                    LogHelper.e(TAG, "Invalid color format: $colorStr", it)
                }
            }

        }


    }

    companion object {
        private const val TAG = "KoreaWebPrivacyDialog"

        /**
         * Starts from the public URL params, adds the privacy endpoint under "url", and serializes
         * the result into a single URL string.
         */
        private fun buildDefaultUrl(): String {
            val builder = UrlParams.getPublicParams()
            builder.putString("url", EndpointUrls.getKoreaPrivacyUrl())
            return WebViewUtil.parseMap2URLString(RequestEntity.obtain(builder))
        }
    }
}
