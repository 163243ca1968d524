package com.lanrato.riversdk.core.webveiew.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions

/**
 * Content of WebViewActivity. The activity creates the subclass named in its intent through the
 * (Activity, DataBundle) constructor and forwards its lifecycle here; dataBundle holds the intent
 * extras.
 */
abstract class IContentView(activity: Activity, protected val dataBundle: DataBundle) :
    FrameLayout(activity), View.OnClickListener, SDKWebView.WebviewScroolCallback {

    @JvmField
    protected val mActivity: Activity = activity

    val activity: Activity get() = mActivity

    /** Display options from the intent, or the defaults when none were passed. */
    val options: WebviewOptions = readOptions(dataBundle)

    /** Set by createSDKWebView. */
    lateinit var sdkWebView: SDKWebView

    /** The bridge injected into the page by initJSData. */
    lateinit var sdkJSMethod: SDKJSMethod

    /** Puts the web view in sdkWebView. */
    abstract fun createSDKWebView()

    /** Adds a view to the content area. */
    abstract fun addChild(view: View?)

    /**
     * Creates the bridge class named under JS_METHOD_CLASS_PATH (SDKJSMethod when absent or
     * unusable) and injects it into the page under INJECT_OBJECT_NAME.
     */
    protected fun initJSData() {
        val className = dataBundle.getStringData(WebViewActivity.KEY_JS_METHOD_CLASS_PATH)
        sdkJSMethod = try {
            if (className.isEmpty()) SDKJSMethod()
            else Class.forName(className).getDeclaredConstructor().newInstance() as SDKJSMethod
        } catch (e: Exception) {
            LogHelper.e(TAG, "initJSData cannot create $className", e)
            SDKJSMethod()
        }
        sdkJSMethod.setWebView(sdkWebView)
        val objectName = dataBundle.getStringData(WebViewActivity.KEY_INJECT_OBJECT_NAME, DEFAULT_INJECT_OBJECT_NAME)
        sdkWebView.addJavascriptInterface(sdkJSMethod, objectName)
    }

    /** Back key; goes back in the page history, else closes the activity. */
    open fun onBackPressed() {
        if (sdkWebView.canGoBack()) {
            sdkWebView.goBack()
        } else {
            mActivity.finish()
        }
    }

    open fun onResume(activity: Activity?) {
        if (::sdkWebView.isInitialized) {
            sdkWebView.onResume()
        }
    }

    open fun onPause(activity: Activity?) {
        if (::sdkWebView.isInitialized) {
            sdkWebView.onPause()
        }
    }

    /** Hands the web view back to WebViewPool. */
    open fun onDestroy(activity: Activity?) {
        if (::sdkWebView.isInitialized) {
            (sdkWebView.parent as? ViewGroup)?.removeView(sdkWebView)
            WebViewPool.getInstance().release(sdkWebView)
        }
    }

    /** Page scrolled; content views that react to it override this. */
    override fun onWebViewScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
    }

    companion object {
        private const val TAG = "IContentView"
        const val DEFAULT_INJECT_OBJECT_NAME = "sdkCtrl"

        @Suppress("DEPRECATION")
        private fun readOptions(dataBundle: DataBundle): WebviewOptions {
            val bundle = dataBundle.getData()
            bundle.classLoader = WebviewOptions::class.java.classLoader
            return bundle.getParcelable(WebViewActivity.KEY_WEBVIEW_OPTIONS) ?: WebviewOptions()
        }
    }
}
