/*
 * Base popup view that holds a pooled SDK WebView inside a content frame, adds an optional close
 * button, and reports the popup's page lifecycle to the TcaEventListener each subclass supplies.
 * The init block reads the action id, event name, value and animation ids from the DataBundle,
 * then builds the view. Load-start, load-success and load-fail callbacks from the SDKWebViewClient
 * become start, page and error reports. Closing through the button finishes the Activity and sends
 * the close report. onDestroy sends that report only when closePopup has not already done so.
 */
package com.lanrato.riversdk.core.popup.view

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.ClickEffectedImageView
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.core.webveiew.view.IContentView
import com.lanrato.riversdk.locale.StatusBarHelper
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.utils.TimeUtils
import com.lanrato.riversdk.callback5.TcaEventListener

/**
 * 弹窗ContentView基类
 * */
abstract class PopupWebContentView(activity: Activity, bundle: DataBundle)
    : IContentView(activity, bundle), SDKWebViewClient.OnPageLoadResultListener{
    //点击事件名称
    protected var eventName: String
    //点击事件值
    protected var eventValue: String
    //关闭动画
    protected var enterAnimId = -1
    /**
     * A value of -1 means no preset, and closePopup then falls back to the named animation
     * resources.
     */
    protected var exitAnimId = -1
    //标记是否已回调关闭
    protected var isCallbackClose = false
    //弹窗webview加载的url
    private var popupLoadUrl: String? = null
    //弹窗事件上报监听器
    abstract fun getOnPopupPageStatusListener(): TcaEventListener

    /**
     * Created only when the close button is not hidden. onClick matches it by identity.
     */
    private var ivClose: ClickEffectedImageView? = null
    /**
     * Inner frame that holds the WebView at index 0, the close button, and any views added through
     * addChild.
     */
    protected var flContentView: FrameLayout? = null
    //tca_tag id
    protected var tcaActionId:String
    /**
     * Also set as this view's tag in initView, so findViewWithTag can locate the popup root by
     * this string.
     */
    private val TAG = "PopupWebContentView"

    /**
     * Makes this view fill its parent over a semi-transparent black background and creates the
     * empty content frame that initWebView and addChild add into.
     */
    private fun initView() {
        //设置宽高
        val layoutContentParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutContentParams.gravity = Gravity.CENTER
        layoutParams = layoutContentParams

        //设置弹出背景色
        setBackgroundColor(Color.parseColor("#80000000"))

        flContentView = FrameLayout(context)
        addView(flContentView)

        tag = TAG
    }

    private fun initWebView() {
        //设置WebView为透明
        if (options.isTransparent) {
            // Transparent mode also clears the dimmed background set in initView. The
            // non-transparent branch instead lets StatusBarHelper adjust this view.
            sdkWebView!!.setBackgroundColor(Color.TRANSPARENT)
            setBackgroundColor(Color.TRANSPARENT)
        } else {
            StatusBarHelper.adjustView(mActivity, this)
        }
        //设置WebView滑动回调
        sdkWebView!!.setWebviewScroolCallback(this)
        initJSData()

        // The WebView is inserted at index 0 so the close button, added after it, draws on top.
        flContentView?.let {flContentView->
            flContentView.addView(sdkWebView,0)
            if (null == options || !options.isHideCloseButton) {
                // The button size of 30 and the top and right margin of 20 both pass through
                // DisPlayUtil.toDp before use.
                val closeSize = DisPlayUtil.toDp(context, 30)
                val closeMargin = DisPlayUtil.toDp(context, 20)

                ivClose = ClickEffectedImageView(context)
                ivClose!!.scaleType = ImageView.ScaleType.FIT_CENTER
                ivClose!!.setImageResource(
                    ResourceUtils.getDrawableId(
                        ivClose!!.context,
                        "r1_iv_sdk_popup_close"
                    )
                )
                ivClose!!.setOnClickListener(this)
                ivClose!!.visibility = if (options.isHideCloseButton) GONE else VISIBLE
                val lpClose = FrameLayout.LayoutParams(closeSize, closeSize)
                lpClose.gravity = Gravity.END
                lpClose.topMargin = closeMargin
                lpClose.rightMargin = closeMargin
                flContentView!!.addView(
                    ivClose,
                    lpClose
                )
            }
        }


        //通过回调方式使用webview 进行加载url
        var mWebViewClient: SDKWebViewClient? = getPlatWebViewClient()
        // A subclass may return null, and a plain SDKWebViewClient is then used. In either case
        // this view is registered as the load-result listener, which is what makes the onPageLoad
        // callbacks below fire.
        if (null == mWebViewClient) {
            mWebViewClient = SDKWebViewClient(context)
        }
        sdkWebView!!.setWebViewClient(mWebViewClient)
        mWebViewClient.setOnPageLoadResultListener(this)
    }

    /**
     * 获取webview client
     * */
    abstract fun getPlatWebViewClient(): SDKWebViewClient?

    /**
     * 通过 tag 查找子view
     */
    fun findChild(tag: String?): View? {
        // A null or empty tag returns null without searching. Otherwise the search covers
        // flContentView and its descendants, which requires initView to have created the frame.
        var child: View? = null
        if (StringUtils.isNotEmpty(tag)) {
            child = flContentView!!.findViewWithTag(tag)
        }
        return child
    }

    /**
     * 添加子view到弹窗
     */
    override fun addChild(view: View?) {
        if (null != view && null != flContentView) {
            // Detaching first is needed because adding a view that already has a parent throws.
            // Nothing happens when the view or the frame is null.
            if (null != view.parent) {
                (view.parent as ViewGroup).removeView(view)
            }
            flContentView?.addView(view)
        }
    }

    /**
     * 从弹窗移除子view
     */
    fun removeChild(view: View?) {
        if (null != view && null != flContentView) {
            flContentView?.removeView(view)
        }
    }

    /**
     * Every click is tracked by RiverDataMonitor, but only the close button closes the popup.
     */
    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if (v === ivClose) {
            closePopup()
        }
    }

    override fun onPageLoadStart(url: String?) {
        if (!WebViewUtil.isIgnoredUrl(url)) {
            // Records the last non-ignored start URL. onPageLoadFail and the close reports use
            // this value.
            popupLoadUrl = url
            getOnPopupPageStatusListener().reportEvent(tcaActionId, eventName, eventValue, popupLoadUrl)
        }
    }

    override fun onPageLoadSuc(url: String?) {
        if (!WebViewUtil.isIgnoredUrl(url)) {
            getOnPopupPageStatusListener().reportPageEvent(
                tcaActionId,
                eventName,
                eventValue,
                url
            )
        }
    }

    override fun onPageLoadFail(url: String?, description: String, errorCode: Int) {
        // Failures are reported only after a start URL has been recorded, and only for URLs that
        // begin with it. For example, start "page/a" accepts "page/a?x=1" but not "page/b". A null
        // url counts as not accepted.
        if(popupLoadUrl.isNullOrEmpty()) return
        var isAcceptEvent = url?.startsWith(popupLoadUrl!!)
        isAcceptEvent = isAcceptEvent?.let { it }?: false
        if (isAcceptEvent){
            getOnPopupPageStatusListener().reportEventError(tcaActionId, eventName, eventValue, url, errorCode, description)
        }
    }

    /**
     * 关闭弹窗
     * */
    fun closePopup() {
        // Does nothing when TimeUtils reports the Activity invalid. A preset animation id of -1 is
        // replaced by the named enter or hide resource, and overridePendingTransition applies the
        // pair right after finish.
        if (TimeUtils.isActivityValid(activity)) {
            var anId = enterAnimId
            if (anId == -1) {
                anId = ResourceUtils.getAnimId(
                    activity,
                    "r1_webview_enter_anim"
                )
            }
            var ahId = exitAnimId
            if (ahId == -1) {
                ahId =
                    ResourceUtils.getAnimId(activity, "r1_webview_hide_anim")
            }
            if (activity != null) {
                activity.finish()
            }
            if (activity != null) {
                activity.overridePendingTransition(anId, ahId)
            }
            // Set before reporting so that the later onDestroy does not send the close report a
            // second time.
            isCallbackClose = true
            getOnPopupPageStatusListener().reportUrlEvent(tcaActionId, eventName, eventValue, popupLoadUrl)
        }
    }

    override fun onDestroy(activity: Activity?) {
        super.onDestroy(activity)
        // Covers destruction without closePopup, such as the Activity being cleared. The close
        // report is therefore not skipped when closePopup never ran, and not repeated after it
        // did.
        if (!isCallbackClose) {
            LogHelper.i(
                TAG,
                "Activity onDestroyed (not finishing): Likely due to singleTask/singleInstance clear."
            )
            getOnPopupPageStatusListener().reportUrlEvent(tcaActionId, eventName, eventValue, popupLoadUrl)
        }
    }

    override fun createSDKWebView() {
        // With no bundle, the tag is empty and the cache flag defaults to true. Both values go to
        // WebViewPool.acquireWebView together with the Activity.
        val webViewTag = if (dataBundle == null) "" else dataBundle.getStringData("WEBVIEW_TAG")
        val usedWebViewCache = if (dataBundle == null) true else dataBundle.getBoolData("USE_WEBVIEW_CACHE", true)
        LogHelper.i(
            TAG,
            "createSDKWebView webviewTag = $webViewTag usedWebViewCache = $usedWebViewCache"
        )
        sdkWebView = WebViewPool.Companion.getInstance().acquireWebView(mActivity, webViewTag, usedWebViewCache)
    }

    init {
        tcaActionId = dataBundle.getStringData("tcaActionId")
        eventName = dataBundle.getStringData("popupEvent")
        eventValue = dataBundle.getStringData("popupEventValue")
        //弹窗预设置的进出场动画
        enterAnimId = dataBundle.getIntData("POPUP_WBVIEW_ENTER_ANIM")
        exitAnimId = dataBundle.getIntData("POPUP_WBVIEW_EXIT_ANIM")
        // These three calls must run in this order, because initWebView dereferences both
        // flContentView from initView and sdkWebView from createSDKWebView.
        initView()
        createSDKWebView()
        initWebView()
        // Reset to empty after setup, so onPageLoadFail ignores failures until onPageLoadStart
        // records a URL.
        popupLoadUrl = ""
    }
}
