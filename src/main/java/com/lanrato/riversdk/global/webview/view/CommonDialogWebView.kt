/*
 * Shows a web page in a dialog that neither the back key nor an outside touch can close.
 * Construction inflates a layout, sets the toolbar, logo, back and close icons from the params,
 * borrows a web view from a shared pool for the content frame, loads the URL and sizes the window.
 * The size comes from zoom ratios applied to the real screen size. If neither ratio applies the
 * dialog goes full screen; otherwise it is centered at the computed size. Showing fires the
 * registered WEBVIEW show callback, and dismissing removes that callback, fires its dismiss hook
 * and returns the web view to the pool.
 */
package com.lanrato.riversdk.global.webview.view

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.lanrato.riversdk.common.utils.DisPlayUtil
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.callback.ShowViewCallback
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.BaseDialog
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.dialog2.DialogWebViewParams
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod
import com.lanrato.riversdk.utils.StringUtils

class CommonDialogWebView(val activity: Activity, val url: String, val params: DialogWebViewParams) :
    BaseDialog(activity, ResourceUtils.getStyleId(activity, "g1_dialog_style")), View.OnClickListener {

    private val TAG = "CommonDialogWebView"

    private lateinit var sdkWebView: SDKWebView
    private lateinit var headerToolBar: RelativeLayout
    private lateinit var ivBack: ImageView
    private lateinit var ivClose: ImageView
    private lateinit var flContentView: FrameLayout
    private lateinit var progressBar: ProgressBar
    private var ivLogo: ImageView? =null

    init {
        // Runs during construction, so the web view is acquired and its URL load begins before
        // show() is ever called.
        initView()
    }

    private fun initView() {
        // Within this class the dialog closes only through the back and close icons or an empty
        // url.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val rootView = View.inflate(
            activity,
            ResourceUtils.getLayoutId(activity, "g1_sdk_webview_content_layout"), null
        )

        headerToolBar =
            rootView.findViewById(ResourceUtils.getResourceId(activity, "rl_container"))
        ivLogo = rootView.findViewById(ResourceUtils.getResourceId(context, "iv_sdk_icon"))
        ivBack = rootView.findViewById(ResourceUtils.getResourceId(activity, "iv_back"))
        ivClose = rootView.findViewById(ResourceUtils.getResourceId(context, "iv_close"))
        ivBack.setOnClickListener(this)
        ivClose.setOnClickListener(this)

        headerToolBar.visibility = if (params.showToolBar) View.VISIBLE else View.GONE
        // Hidden icons use INVISIBLE so they keep their space in the toolbar, while a hidden
        // toolbar uses GONE and takes no space.
        ivLogo?.visibility = if (params.showLogo) View.VISIBLE else View.INVISIBLE
        ivClose.visibility = if (params.showCloseIcon) View.VISIBLE else View.INVISIBLE
        ivBack.visibility = if (params.showBackIcon) View.VISIBLE else View.INVISIBLE

        flContentView =
            rootView.findViewById(ResourceUtils.getResourceId(context, "fl_content_view"))

        progressBar = rootView.findViewById(ResourceUtils.getResourceId(context, "pb_progress"))

        tag = TAG
        // Must run before addView below, since reading the lateinit sdkWebView earlier would
        // throw.
        initWebView()

        flContentView.addView(sdkWebView)
        setContentView(rootView)

        // On an empty url this calls dismiss() while still constructing, which removes the
        // callback and releases the web view; initDialog still runs afterwards.
        loadUrl()
        initDialog()
    }

    private fun getLayoutParams(): ViewGroup.LayoutParams {
        val realSize = DisPlayUtil.getRealScreenSize(activity)

        // Zoom ratios outside (0, 1) fall back to MATCH_PARENT
        var width = ViewGroup.LayoutParams.MATCH_PARENT
        var height = ViewGroup.LayoutParams.MATCH_PARENT
        // The width uses the landscape ratio on the first size entry and the height uses the
        // portrait ratio on the second. For example, a size of {1080, 2340} with ratios 0.8 and
        // 0.5 gives 864 by 1170.
        if (params.zoomSizeForLandscape > 0.0f && params.zoomSizeForLandscape < 1.0f) {
            width = (realSize[0] * params.zoomSizeForLandscape).toInt()
        }
        if (params.zoomSizeForPortrait > 0.0f && params.zoomSizeForPortrait < 1.0f) {
            height = (realSize[1] * params.zoomSizeForPortrait).toInt()
        }
        return ViewGroup.LayoutParams(width, height)
    }

    private fun initDialog() {
        val lp = getLayoutParams()
        // Full screen applies only when both dimensions fell back. With one valid ratio, the other
        // axis keeps MATCH_PARENT and is written into the window attributes as is.
        if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT && lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            fullScreen()
        } else {
            window?.let { window ->
                val wlp = window.attributes
                window.setGravity(Gravity.CENTER)
                wlp.gravity = Gravity.CENTER
                wlp.width = lp.width
                wlp.height = lp.height
                window.attributes = wlp
            }
        }
    }

    private fun destroyWebView() {
        WebViewPool.getInstance().release(sdkWebView)
    }

    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        when (v.id) {
            ivBack.id -> {
                // Back steps through the page history and dismisses only once no earlier page
                // remains.
                if (sdkWebView.canGoBack()) {
                    sdkWebView.goBack()
                } else {
                    dismiss()
                }
            }
            ivClose.id -> {
                dismiss()
            }
            else -> {}
        }
    }

    private fun initWebView() {
        sdkWebView = WebViewPool.getInstance().acquire(activity)
        sdkWebView.setProgressBar(progressBar)
        // The page's scripts reach GlobalJSMethod under the name "sdkCtrl", and that object holds
        // a reference to this web view.
        sdkWebView.addJavascriptInterface(GlobalJSMethod().also {
            it.setWebView(sdkWebView)
        }, "sdkCtrl")
    }

    private fun loadUrl() {
        if (StringUtils.isEmpty(url)) {
            dismiss()
            return
        }
        sdkWebView.loadUrl(url)
    }

    private fun showCallback(){
        (SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW) as? ShowViewCallback)?.onViewShow()
    }

    private fun dismissCallback(){
        (SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW) as? ShowViewCallback)?.onViewDismiss()
    }

    override fun show() {
        super.show()
        showCallback()
    }

    override fun dismiss() {
        // The web view is released last, and this dialog must not use sdkWebView after that.
        super.dismiss()
        dismissCallback()
        destroyWebView()
    }

}
