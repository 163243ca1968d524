/*
 * A full-screen content view that hosts a pooled web view beneath a toolbar with back, close and
 * logo buttons. Construction inflates the layout, binds its child views, applies settings and
 * options, then acquires and wires the web view, in that order. Back presses step through web
 * history before finishing the activity, and every fifth tap on the logo starts salvageLog.
 */
package com.lanrato.riversdk.global.webview.view

import android.app.Activity
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.lanrato.riversdk.chunk.ChunkTaskListener
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.constants.StatusValues
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.chunks.ChunkTask
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.view.IContentView
import com.lanrato.riversdk.global.webview.GlobalWebViewClient
import com.lanrato.riversdk.locale.StatusBarHelper
import com.lanrato.riversdk.salvage.ChunkDownloader
import com.lanrato.riversdk.utils.TimeUtils

open class GlobalWebContentView(activity: Activity, dataBundle: DataBundle) :
    IContentView(activity, dataBundle) {

    private val TAG: String = "GlobalWebContentView"

    /**
     * Counts logo taps and is reset on the fifth, so each run of five taps triggers salvageLog
     * once.
     */
    private var clickLogoTime = 0

    /**
     * True while a salvageLog run is in progress. It is set before ChunkDownloader.start and
     * cleared by onStop, onError or onFinished.
     */
    private var uploadFlag = false

    /**
     * Kotlin runs initializers and init blocks in source order, so this block must inflate the
     * layout before the findViewById fields below run.
     */
    init {
        tag = "GlobalWebContentView"
        val containerParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        containerParams.gravity = Gravity.CENTER
        layoutParams = containerParams
        //设置webview后面阴影
        setBackgroundColor(Color.parseColor("#80000000"))
        inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_webview_content_layout"), this)
    }

    /**
     * These fields are non-null, so if a lookup finds no view, construction throws at this
     * assignment.
     */
    private val toolBar: RelativeLayout = findViewById(ResourceUtils.getResourceId(context, "rl_container"))

    private val ivBack: ImageView = findViewById(ResourceUtils.getResourceId(context, "iv_back"))

    private val ivClose: ImageView = findViewById(ResourceUtils.getResourceId(context, "iv_close"))

    private val ivLogo: ImageView = findViewById(ResourceUtils.getResourceId(context, "iv_sdk_icon"))

    private val flContentView: FrameLayout = findViewById(ResourceUtils.getResourceId(context, "fl_content_view"))

    private val progressBar: ProgressBar = findViewById(ResourceUtils.getResourceId(context, "pb_progress"))

    init {
        ivLogo?.setImageResource(ResourceUtils.getDrawableId(this.activity, "g1_sdk_icon"))
        ivBack.setOnClickListener(this)
        ivClose.setOnClickListener(this)
        ivLogo.setOnClickListener(this)

        // 长按开启日志
        ivLogo.setOnLongClickListener {
            // Returning true consumes the long press, so no click reaches onClick.
            LogHelper.saveLogMode(mActivity, 1)
            LogHelper.d(TAG, "成功开启log！")

            true
        }

        val config = SDKInformation.getInstance().getRiverSDKSettings(activity)
        // The logo is hidden unless the setting is exactly ON.
        if (config.showSDKLogo != StatusValues.ON) {
            ivLogo?.visibility = View.INVISIBLE
        }
        toolBar.tag = "NavigationContainer"
        if (options.isHideToolbar) {
            toolBar.visibility = View.GONE
        }

        // Order matters: createSDKWebView assigns sdkWebView, and initWebView then configures and
        // attaches it.
        createSDKWebView()
        initWebView()
        sdkJSMethod.setExtraData(dataBundle)
    }

    /**
     * 拉日志
     */
    private fun salvageLog() {
        // A request that arrives while a run is in progress only logs and returns.
        if (uploadFlag) {
            Log.e(TAG, "please wait a moment!!")
            return
        }
        uploadFlag = true
        ChunkDownloader.start(object : ChunkTaskListener {
            override fun onStart(task: ChunkTask) {
                Log.i(TAG, "salvageLog onStart ttask=" + task.getTaskName())
            }

            override fun onStop(task: ChunkTask) {
                uploadFlag = false
                Log.i(TAG, "salvageLog onStop task=" + task.getTaskName())
            }

            override fun onError(code: Int, task: ChunkTask, e: Exception) {
                uploadFlag = false
                Log.e(TAG, "salvageLog onError code=$code")
                Log.e(TAG, "salvageLog onError task=" + task.getTaskName())
                Log.e(TAG, "salvageLog onError Exception=$e")
            }

            override fun onProgress(completedSize: Long, totalSize: Long) {
                Log.i(TAG, "salvageLog onProgress completedSize=$completedSize totalSize=$totalSize")
            }

            override fun onReady(task: ChunkTask) {
                Log.i(TAG, "salvageLog onReady task=" + task.getTaskName())
            }

            override fun onFinished(task: ChunkTask) {
                Log.i(TAG, "salvageLog onFinished task=" + task.getTaskName())
                uploadFlag = false
                // Only a finished run hands its upload file to ChunkDownloader.finish and closes
                // the session; the stop and error paths do neither.
                ChunkDownloader.finish(task.getUploadFile())
                task.getSession().close()
            }
        })
    }

    override fun addChild(view: View?) {
        view?.let {
            flContentView.addView(it)
        }
    }

    override fun createSDKWebView() {
        // Falls back to "" when the bundle, the value or its content is missing.
        val webViewTag = if (dataBundle?.getStringData("WEBVIEW_TAG")?.isNotEmpty() == true) {
            dataBundle?.getStringData("WEBVIEW_TAG") ?: ""
        } else {
            ""
        }

        // Reuse stays off unless the bundle sets USE_WEBVIEW_CACHE; the tag and this flag both go
        // to the pool.
        val needReuseWebView = dataBundle?.getBoolData("USE_WEBVIEW_CACHE") ?: false
        // 查看复用配置
        sdkWebView = WebViewPool.getInstance().acquireWebView(mActivity, webViewTag, needReuseWebView)
    }

    protected open fun initWebView() {
        sdkWebView.let {
            it.setProgressBar(progressBar)
            // A transparent option clears three backgrounds: the web view, its container and this
            // view's backdrop from init. Otherwise only the status bar colour is set.
            if (options.isTransparent) {
                it.setBackgroundColor(Color.TRANSPARENT)
                findViewById<View>(ResourceUtils.getResourceId(context, "webview_container")).setBackgroundColor(Color.TRANSPARENT)
                setBackgroundColor(Color.TRANSPARENT)
            } else {
                StatusBarHelper.setStatusBarColor(mActivity, this)
            }

            it.setWebviewScroolCallback(this)

            initJSData()

            flContentView.addView(it)

            val webViewClient = GlobalWebViewClient(mActivity)
            it.webViewClient = webViewClient
            webViewClient.setSDKWebView(it)
        }

    }

    override fun onBackPressed() {
        // The decision is made in the callback, and history or finishing follows only when the
        // dialog was not dismissed.
        sdkWebView.canHideDialog { dismiss ->
            if (dismiss) {
                return@canHideDialog
            }
            // Web history is used first. The activity finishes only when history is empty, the
            // activity is valid and isBackToFinish is set; otherwise the press does nothing.
            if (sdkWebView != null && sdkWebView!!.canGoBack()) {
                sdkWebView?.goBack()
            } else {
                if (TimeUtils.isActivityValid(activity)) {
                    if (options.isBackToFinish) {
                        activity.finish()
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
        // Every click is reported before it is handled, including logo taps that do not reach
        // five.
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if (v == ivBack) {
            onBackPressed()
        } else if (v == ivClose) {
            mActivity?.finish()
        } else if (v == ivLogo) {
            // Example: taps one to four only raise the count, the fifth resets it to 0 and calls
            // salvageLog, and the tenth does the same again.
            clickLogoTime++
            if (clickLogoTime == 5) {
                clickLogoTime = 0
                salvageLog()
            }
        }
    }
}
