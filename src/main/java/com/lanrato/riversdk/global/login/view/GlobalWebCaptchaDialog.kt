/*
 * Shows a dialog that cannot be cancelled by the user. It hosts a WebView taken from WebViewPool,
 * which loads a bundled captcha HTML page with the user's language code appended.
 * SDKWebViewClientCallback reports each main-page load through PageLoadListener. On failure, the
 * dialog hides the WebView and shows a tagged error view with a retry button. On success, it
 * removes that view and shows the WebView again. Retry clicks reload the page and count attempts
 * in retryNum; past MAX_RETRY_NUM a prompt appears whose confirm button resets the count and
 * closes both dialogs. Dismissing always destroys the WebView, and a GlobalJSMethod bridge is
 * exposed to the page as "sdkCtrl".
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.lanrato.riversdk.captcha.manager.CaptchaManager
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.global.dialog.CommonDialog
import com.lanrato.riversdk.global.dialog.DialogParams
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod
import com.lanrato.riversdk.utils.StringUtils

/**
 * 全局通用webview验证码弹窗
 * */
class GlobalWebCaptchaDialog constructor(
    private val activity: Activity,
    styleId: Int = ResourceUtils.getStyleId(activity, "g1_dialog_style")
) :
    BaseDialog(activity, styleId) {
    companion object {
        const val TAG = "GlobalWebDMADialog"
        /**
         * With 3, the first three retry clicks only reload the page. The fourth click (retryNum 4
         * > 3) reloads and also opens the retry-later prompt.
         */
        const val MAX_RETRY_NUM = 3
        /**
         * The error view is given this tag when inflated, and the code later finds it again by
         * this tag. So "is the error view on screen" is answered by a tag lookup in flContentView,
         * not by a flag.
         */
        const val ERROR_RETRY_TAG = "errorRetryView"
    }

    // 界面相关
    private var flContentView: FrameLayout? = null
    private var progressBar: ProgressBar? = null

    // 重试次数
    private var retryNum = 0

    // 当前页面webview
    private var sdkWebView: SDKWebView? = null

    // 错误重试的布局
    private var errorRetryView: View? = null

    /**
     * initView already starts loading the URL, so the page begins loading during construction,
     * before show(). With both cancel flags false, the back key and outside touches do not close
     * the dialog. Only dismiss(), for example from the retry-later prompt, does.
     */
    init {
        initView()
        fullScreen()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    /**
     * 添加 view 到父窗口中
     * 防止异常情况也存在异常父窗口
     */
    private fun addChild(view: View?) {
        // If flContentView is still null, nothing is added. The view is detached from any current
        // parent first, because ViewGroup.addView throws when the child already has a parent. If
        // it was already in flContentView, it is re-added last and so drawn above the WebView.
        if (view != null && flContentView != null) {
            if (view.parent != null) {
                (view.parent as ViewGroup).removeView(view)
            }
            flContentView?.addView(view)
        }
    }

    /**
     *  从父窗口中移除 view
     */
    fun removeChild(view: View?) {
        // Removing a view that is not a child of flContentView does nothing, so this is safe to
        // call when the error view is not shown.
        if (view != null) {
            flContentView?.removeView(view)
        }
    }

    /**
     * The view and its click listener are created only once. Later failures reuse the same
     * instance, so retryNum keeps counting across failures.
     */
    private fun createSDKErrorView(activity: Activity) {
        if (errorRetryView == null) {
            errorRetryView = View.inflate(
                activity,
                ResourceUtils.getLayoutId(activity, "g1_sdk_webview_error_layout"),
                null
            ).also {
                it.tag = ERROR_RETRY_TAG
            }
            val refreshView = errorRetryView?.findViewById<View>(
                ResourceUtils.getResourceId(context, "iv_retry")
            )
            // Each click reloads the page. If the reload fails again, onPageLoadFail re-adds this
            // same view; if it succeeds, onPageLoadSuc removes it.
            refreshView?.setOnClickListener {
                // 重试 +1
                retryNum++

                // 重新加载
                sdkWebView?.reload()

                if (retryNum > MAX_RETRY_NUM) {
                    showRetryLaterDialog(activity)
                }
            }
        }
    }

    /**
     * 根据Tag查找子控件
     */
    private fun findChild(tag: String): View? {
        // An empty tag returns null without searching the layout.
        return if (StringUtils.isNotEmpty(tag)) {
            flContentView?.findViewWithTag(tag)
        } else {
            null
        }
    }

    private fun initView() {
        val contentView =
            LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "g1_sdk_webview_captcha_layout"),
                null
            )
        // 背景设置透明
        window?.setBackgroundDrawableResource(ResourceUtils.getColorId(activity, "r1_transparent"))
        // The layout must contain fl_content_view as a FrameLayout and pb_progress as a
        // ProgressBar; otherwise these casts throw.
        flContentView =
            contentView.findViewById<View>(ResourceUtils.getResourceId(context, "fl_content_view")) as FrameLayout
        progressBar =
            contentView.findViewById<View>(ResourceUtils.getResourceId(context, "pb_progress")) as ProgressBar

        // 初始化WebView
        initWebView()
        // 添加WebView到内容布局
        flContentView?.addView(sdkWebView)
        // The WebView is added to flContentView before setContentView. loadUrl runs last, so the
        // client and JS bridge are already attached when the first load starts.
        setContentView(contentView)

        loadUrl()
    }

    private fun initWebView() {
        // 获取 WebView 实例
        sdkWebView = WebViewPool.getInstance().acquire(activity)
        // progressBar is assigned in initView before initWebView is called, so a non-null bar is
        // passed here.
        sdkWebView?.setProgressBar(progressBar)
        // 代理Client
        val sdkWebViewClient = SDKWebViewClientCallback(activity,
            object : PageLoadListener {
                // The error view is removed only if the tag lookup finds it, and the WebView is
                // made visible again after an earlier failure had set it to GONE.
                override fun onPageLoadSuc(url: String) {
                    // 当前已添加错误的View到界面上, 且将移除该错误的View
                    if (flContentView != null && flContentView?.findViewWithTag<View>(
                            ERROR_RETRY_TAG
                        ) != null
                    ) {
                        removeChild(errorRetryView)
                    }
                    sdkWebView?.visibility = View.VISIBLE
                }

                // The error view is created only when none is in the layout. It is then added, the
                // WebView is hidden, and the url, errorCode and description are reported to
                // RiverDataMonitor.
                override fun onPageLoadFail(url: String, description: String, errorCode: Int) {
                    // 加载失败 显示错误页面
                    // 判断当前是否已创建错误的View，若无进行创建
                    if (flContentView?.findViewWithTag<View?>(ERROR_RETRY_TAG) == null) {
                        createSDKErrorView(activity)
                    }
                    // 添加到错误View界面
                    addChild(errorRetryView)
                    // 隐藏当前WebView
                    sdkWebView?.visibility = View.GONE
                    // trackHtmlLoadFailed
                    RiverDataMonitor.getInstance()
                        .trackCaptchaLoadHtmlFailed(url, errorCode, description)
                }
            })
        sdkWebView?.setWebViewClient(sdkWebViewClient)
        sdkWebView?.setBackgroundColor(Color.TRANSPARENT)
        // 添加JS方法代理
        val sdkJSMethod: SDKJSMethod = GlobalJSMethod()
        sdkJSMethod.setWebView(sdkWebView)
        // Page scripts reach the bridge as the global object sdkCtrl; GlobalJSMethod receives the
        // WebView reference before it is exposed.
        sdkWebView?.addJavascriptInterface(sdkJSMethod, "sdkCtrl")
    }


    /**
     * 加载验证码Url
     * */
    private fun loadUrl() {
        val captchaUrl = "file:///android_asset/captcha/captcha.html" +
                "?userLanguage=" +
                CaptchaManager.getLanguageCode(
                    UserInformation.getInstance().appLocale
                )
        sdkWebView?.loadUrl(captchaUrl)
    }

    /**
     * The prompt has no close button and only a confirm button, so the user leaves it only by
     * confirming.
     */
    private fun showRetryLaterDialog(activity: Activity) {
        val commDialog = CommonDialog(activity)
        commDialog.setShowCloseBtn(false)
            .setMessageContent(
                (ResourceUtils.getString(
                    activity,
                    "g1_sdk_webview_retry_later_tip"
                ))
            )
            .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
            .setConfirmListener(object : DialogParams.ConfirmListener {
                // On confirm, retryNum is reset and the error view found by tag is removed. Then
                // this captcha dialog is dismissed, which destroys its WebView, and finally the
                // prompt itself is closed.
                override fun onConfirm() {
                    // 重试次数归0
                    retryNum = 0
                    // 移除错误View并关闭弹窗
                    removeChild(findChild(ERROR_RETRY_TAG))
                    dismiss()
                    commDialog.dismiss()
                }
            }).show()
    }

    /**
     * The WebView is destroyed before the dialog closes. sdkWebView is not cleared, so the field
     * still points at the destroyed instance afterwards.
     */
    override fun dismiss() {
        // 销毁Web生命周期
        sdkWebView?.destroy()
        super.dismiss()
    }

    /**
     * 定义单页加载结果回调
     */
    interface PageLoadListener {

        /**
         *单个页面加载成功回调
         */
        fun onPageLoadSuc(url: String)

        /**
         *单个页面加载失败回调
         */
        fun onPageLoadFail(url: String, description: String, errorCode: Int)
    }

    /**
     * 自定义 SDKWebView Client 监听页面加载结果
     */
    class SDKWebViewClientCallback(
        activity: Activity,
        private val onSinglePageLoadResultListener: PageLoadListener?
    ) :
        SDKWebViewClient(activity) {
        /**
         * A per-load flag that onPageStarted resets and either error callback sets. onPageFinished
         * reads it, so a load that failed but still finishes is not reported as a success.
         */
        private var isLoadFailed = false
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // 开始重置加载失败为false
            isLoadFailed = false
        }

        override fun onPageFinished(view: WebView, url: String) {
            LogHelper.d("SDKWebViewClient", "GlobalWebViewClient:$url")
            super.onPageFinished(view, url)
            if (!isLoadFailed) {
                // 网页加载成功
                onSinglePageLoadResultListener?.onPageLoadSuc(url)
            }
        }


        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)
            //在Android M及以上的回调
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame) {
                val url = StringUtils.valueOf(request.url)
                val description = StringUtils.valueOf(error.description)
                val errorCode = error.errorCode
                // 网页加载失败，可以显示失败页面，提示用户
                onSinglePageLoadResultListener?.onPageLoadFail(url, description, errorCode)
                isLoadFailed = true
            }
        }

        //在Android M以下的回调
        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // The SDK-version checks in the two overloads let only one of them report a given
            // failure. On M and above this one stays silent even if it is reached through the
            // super call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // 网页加载失败，可以显示失败页面，提示用户
                onSinglePageLoadResultListener?.onPageLoadFail(
                    failingUrl,
                    description,
                    errorCode
                )
                isLoadFailed = true
            }
        }
    }
}
