package com.lanrato.riversdk.core.webveiew

import android.app.Dialog
import android.content.Context
import android.content.MutableContextWrapper
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar

/**
 * The SDK's web view. It is built on a MutableContextWrapper so that WebViewPool can hand a pooled
 * view to another activity by swapping the base context.
 */
open class SDKWebView(
    context: MutableContextWrapper,
    progressBar: ProgressBar?,
    progressDialog: Dialog?
) : WebView(context) {

    constructor(context: MutableContextWrapper) : this(context, null, null)

    constructor(context: MutableContextWrapper, progressBar: ProgressBar?) : this(context, progressBar, null)

    constructor(context: MutableContextWrapper, progressDialog: Dialog?) : this(context, null, progressDialog)

    /** Pool tag of a preloaded view; WebViewPool sets and reads it. */
    var sdkTag: String? = null

    /** Set on views created without the cache, so WebViewPool destroys them on release. */
    var isNotRecycled = false

    /** True when the view came out of the pool instead of being created for the caller. */
    var isReused = false

    /** Set by reset(); history is cleared once the blank page has loaded. */
    private var clearHistoryOnBlank = false

    /** The SDK client currently set on this view. */
    @JvmField
    var webViewClient: SDKWebViewClient = SDKWebViewClient(context)

    private var progressBar: ProgressBar? = null

    private var scrollCallback: WebviewScroolCallback? = null

    /** Answers the page's file input; the Activity showing the page hands it the picker's result. */
    val fileChooser = SDKFileChooser(this)

    init {
        init(context.baseContext ?: context, progressBar, progressDialog)
    }

    /**
     * Applies settings and clients. WebViewPool calls it again when a pooled view is reused.
     */
    open fun init(context: Context, progressBar: ProgressBar?, progressDialog: Dialog?) {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        setProgressBar(progressBar)
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                updateProgress(newProgress)
                if (clearHistoryOnBlank && newProgress >= 100 && url == "about:blank") {
                    clearHistoryOnBlank = false
                    clearHistory()
                }
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean = fileChooser.show(filePathCallback)
        }
        webViewClient = SDKWebViewClient(context, progressDialog)
        setWebViewClient(webViewClient)
        webViewClient.setSDKWebView(this)
    }

    fun setProgressBar(progressBar: ProgressBar?) {
        this.progressBar = progressBar
        progressBar?.max = 100
    }

    private fun updateProgress(progress: Int) {
        val bar = progressBar ?: return
        bar.progress = progress
        bar.visibility = if (progress >= 100) View.GONE else View.VISIBLE
    }

    fun setWebviewScroolCallback(callback: WebviewScroolCallback?) {
        scrollCallback = callback
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollCallback?.onWebViewScrollChanged(l, t, oldl, oldt)
    }

    /**
     * Asks the page whether it handles back itself (closing its own dialog); true means it did.
     */
    fun canHideDialog(callback: (Boolean) -> Unit) {
        askPage("canHideDialog()", callback)
    }

    /**
     * Asks the page whether it can return inside itself; true means it handled back.
     */
    fun canReturn(callback: (Boolean) -> Unit) {
        askPage("canReturn()", callback)
    }

    private fun askPage(script: String, callback: (Boolean) -> Unit) {
        runOnUiThread {
            // A page without the function answers "null", which counts as false.
            evaluateJavascript(script) { result -> callback(result == "true") }
        }
    }

    /**
     * Calls the page function method with params as its argument list, for example
     * "showNextProtocol","" gives method("showNextProtocol","").
     */
    fun invokeJSMethod(method: String, params: String?, callback: ((String?) -> Unit)?) {
        val script = "$method(${params ?: ""})"
        runOnUiThread {
            evaluateJavascript(script, callback?.let { cb -> ValueCallback<String> { cb(it) } })
        }
    }

    /**
     * Hides the toolbar of the content view hosting this page; it is found by its
     * "NavigationContainer" tag.
     */
    fun hideNavigationContainer() {
        runOnUiThread {
            rootView.findViewWithTag<View>("NavigationContainer")?.visibility = View.GONE
        }
    }

    /**
     * Clears page, callbacks and parent so the view can go back to the pool.
     */
    fun reset() {
        stopLoading()
        scrollCallback = null
        progressBar = null
        (parent as? ViewGroup)?.removeView(this)
        clearHistoryOnBlank = true
        loadUrl("about:blank")
        clearHistory()
    }

    private fun runOnUiThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            post { block() }
        }
    }

    /**
     * Told when the page scrolls.
     */
    interface WebviewScroolCallback {
        fun onWebViewScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int)
    }
}
