/*
 * Popup web content view that reports page status to PopupService and loads pages through
 * GlobalWebViewClient. The back key is handled in three tiers: the page may consume it, then web
 * history is popped, then the popup closes if allowed. Subclasses swap the status listener by
 * overriding getOnPopupPageStatusListener.
 */
package com.lanrato.riversdk.global.popup

import android.app.Activity
import com.lanrato.riversdk.annotation.ApiAnnotation
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.popup.view.PopupWebContentView
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient
import com.lanrato.riversdk.global.webview.GlobalWebViewClient
import com.lanrato.riversdk.callback5.TcaEventListener
import com.lanrato.riversdk.globalpopup.PopupService
import com.lanrato.riversdk.utils.TimeUtils

@ApiAnnotation
open class GlobalPopupWebContentView(activity: Activity, bundle: DataBundle) : PopupWebContentView(activity, bundle) {

    private val TAG = "GPopupWebContentView"


    override fun getOnPopupPageStatusListener(): TcaEventListener {
        return PopupService
    }

    override fun getPlatWebViewClient(): SDKWebViewClient {
        return GlobalWebViewClient(activity)
    }

    override fun onBackPressed() {
        LogHelper.i(TAG, "onBackPressed")
        // canHideDialog asks the page first. The decision runs in its callback, so nothing below
        // happens until the page answers.
        sdkWebView.canHideDialog { isHandled ->
            //网页已经处理则不执行任何处理
            if (isHandled) {
                return@canHideDialog
            }
            //web能返回，网页返回上一页
            if (sdkWebView != null && sdkWebView.canGoBack()) {
                sdkWebView.goBack()
                return@canHideDialog
            }

            // The popup closes only when the activity is still valid and the options ask back to
            // finish. Otherwise the key press is simply swallowed.
            if (TimeUtils.isActivityValid(activity) && options.isBackToFinish) {
                closePopup()
            }
        }
    }
}
