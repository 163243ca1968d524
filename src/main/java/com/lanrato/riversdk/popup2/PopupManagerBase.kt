package com.lanrato.riversdk.popup2

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.popup.PopupConfig
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.popup3.PopupPrefs
import com.lanrato.riversdk.util.GsonProvider
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Base of the simple popup managers: starts the popup page, answers the page's popup calls and
 * keeps the "hide for n days" setting.
 */
abstract class PopupManagerBase {

    private val storage = PopupPrefs(SP_STORAGE_NAME)
    private var popupActivity: WeakReference<Activity>? = null
    private var popupUrl: String = ""
    private var isNotAllowClose: Boolean = false

    abstract fun showPopup(activity: Activity?, popupConfig: PopupConfig, isNotAllowClose: Boolean)

    abstract fun createWebView(context: Context?, popupConfig: PopupConfig)

    /** Starts the popup page and keeps its url for getPopupInfo. */
    protected fun showPopupWithIntent(activity: Activity?, intent: Intent?, url: String, isNotAllowClose: Boolean) {
        if (activity == null || intent == null) {
            LogHelper.e(TAG, "showPopupWithIntent activity or intent is null")
            return
        }
        popupUrl = url
        this.isNotAllowClose = isNotAllowClose
        activity.startActivity(intent)
    }

    /** The popup being shown, as JSON for the page. */
    fun getPopupInfo(): String {
        val info = JSONObject()
        info.put("url", popupUrl)
        info.put("isNotAllowClose", if (isNotAllowClose) 1 else 0)
        return info.toString()
    }

    /** Closes the popup page, if one reported itself finished. */
    fun close() {
        popupActivity?.get()?.finish()
        popupActivity = null
    }

    /** Tracks the page's visit report. */
    fun notifyVisit(jsonParams: String?) {
        LogHelper.d(TAG, "notifyVisit jsonParams=$jsonParams")
        try {
            val params = GsonProvider.getGson().fromJson(jsonParams, Map::class.java)
            RiverDataMonitor.getInstance().trackEvent("popup", "notify_visit", params)
        } catch (e: Exception) {
            LogHelper.e(TAG, "notifyVisit Exception = $e")
        }
    }

    /** Stores the days the popup stays hidden; unchecked clears them. */
    fun hideWindowWithinDays(context: Context?, isHide: Boolean, days: Int, popupIds: String, popupEvent: String) {
        LogHelper.d(TAG, "hideWindowWithinDays isHide=$isHide days=$days popupIds=$popupIds popupEvent=$popupEvent")
        storage.setHideDays(context, if (isHide) days else 0)
    }

    /** The popup page has loaded; it is kept so close() can finish it. */
    fun onPopupWindowFinished(activity: Activity, webView: SDKWebView, isRefuseClose: Boolean) {
        LogHelper.d(TAG, "onPopupWindowFinished activity=$activity webView=$webView isRefuseClose=$isRefuseClose")
        popupActivity = WeakReference(activity)
        isNotAllowClose = isRefuseClose
    }

    companion object {
        private const val TAG = "PopupManagerBase"
        private const val SP_STORAGE_NAME = "RIVERSDK_GLOBAL_POPUP_SP_STORAGE"
    }
}
