/*
 * Opens a page in an activity whose content view class is picked at run time. onCreate copies the
 * intent extras into a DataBundle, builds the named IContentView by reflection and loads the URL
 * unless the page is already in place. After that the activity only forwards resume, pause,
 * destroy, back presses and picker results to the view, and finish plays the view's exit
 * animation. Every forward checks contentView, which stays null when creation fails and is cleared
 * after destroy.
 */
package com.lanrato.riversdk.core.webveiew

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.webveiew.view.IContentView

/**
 * Hosts an IContentView. The content view class is named by CONTENT_VIEW_PATH in the intent, gets
 * the intent extras as its DataBundle, and receives this activity's lifecycle. URL is loaded into
 * its web view unless URL_PRELOADED says a pooled view already holds the page.
 */
class WebViewActivity : Activity() {

    private var contentView: IContentView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dataBundle = DataBundle()
        intent.extras?.let { dataBundle.getData().putAll(it) }
        val className = intent.getStringExtra(KEY_CONTENT_VIEW_PATH)
        // A missing class name throws at the !!, and the catch treats it like an unknown class or
        // a class without the (Activity, DataBundle) constructor: it logs and finishes before any
        // content is set.
        val view = try {
            Class.forName(className!!)
                .getConstructor(Activity::class.java, DataBundle::class.java)
                .newInstance(this, dataBundle) as IContentView
        } catch (e: Exception) {
            LogHelper.e(TAG, "cannot create content view $className", e)
            finish()
            return
        }
        contentView = view
        setContentView(view)
        val url = intent.getStringExtra(KEY_URL)
        // The load is skipped for a preloaded page, so it is not loaded twice, and for a null or
        // empty URL.
        if (!intent.getBooleanExtra(KEY_URL_PRELOADED, false) && !url.isNullOrEmpty()) {
            view.sdkWebView.loadUrl(url)
        }
    }

    override fun onResume() {
        super.onResume()
        contentView?.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        contentView?.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        contentView?.onDestroy(this)
        contentView = null
    }

    /** A picker started for the page's file input answers here. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        contentView?.let { it.sdkWebView.fileChooser.onActivityResult(requestCode, resultCode, data) }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val view = contentView
        if (view != null) {
            view.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun finish() {
        super.finish()
        // When creation failed there is no content view, so the id is 0 and the default transition
        // is kept.
        val exitAnimId = contentView?.options?.exitAnimId ?: 0
        if (exitAnimId != 0) {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, exitAnimId)
        }
    }

    companion object {
        private const val TAG = "WebViewActivity"
        const val KEY_URL = "URL"
        const val KEY_CONTENT_VIEW_PATH = "CONTENT_VIEW_PATH"
        const val KEY_JS_METHOD_CLASS_PATH = "JS_METHOD_CLASS_PATH"
        const val KEY_INJECT_OBJECT_NAME = "INJECT_OBJECT_NAME"
        const val KEY_WEBVIEW_OPTIONS = "WEBVIEW_OPTIONS"
        const val KEY_URL_PRELOADED = "URL_PRELOADED"
    }
}
