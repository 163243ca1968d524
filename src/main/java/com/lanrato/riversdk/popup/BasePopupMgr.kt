/*
 * Adapts PopupManager for popups shown in their own content view. The log tag, popup view creation
 * and config loading are routed to members the subclasses provide. A popup is shown by starting
 * the content view class with the popup link. The public methods pass straight through to
 * PopupManager's init, show, cancel and prefs steps under these names.
 */
package com.lanrato.riversdk.popup

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.callback2.PopupCallback
import com.lanrato.riversdk.callback5.PopupTriggerListener
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.popup.TriggerPopupInfo
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.popup2.PopupManager
import com.lanrato.riversdk.popup3.PopupPrefs
import com.lanrato.riversdk.urlparams.WebViewLauncher
import org.json.JSONObject

/**
 * Popup manager base for managers with their own content view and prefs (the deeplink popup).
 * The popup flow itself is PopupManager's; this class names its steps for these managers.
 */
abstract class BasePopupMgr : PopupManager() {

    abstract fun getMgrName(): String

    /** Class name of the content view the popup page is shown in. */
    abstract fun getContentViewClassName(): String

    abstract fun createPopupWebView(context: Context?, triggerPopupInfo: TriggerPopupInfo): SDKWebView

    override fun getLogTag(): String = getMgrName()

    override fun createPopupView(context: Context?, triggerPopupInfo: TriggerPopupInfo): SDKWebView =
        createPopupWebView(context, triggerPopupInfo)

    /**
     * A null or empty popupLink reports code -2 through notifyShowFailed and starts nothing.
     * Otherwise the link goes through buildLoginUrl, and the resulting URL is both put in the
     * intent and passed to startPopupActivity.
     */
    override fun showPopupInActivity(activity: Activity?, triggerPopupInfo: TriggerPopupInfo) {
        val popupLink = triggerPopupInfo.config?.popupLink
        if (popupLink.isNullOrEmpty()) {
            notifyShowFailed(triggerPopupInfo, -2, "popupLink is empty")
            return
        }
        val finalUrl = WebViewLauncher.buildLoginUrl(popupLink)
        val intent = WebViewLauncher.createWebViewIntent(activity, finalUrl, getContentViewClassName(), null)
        startPopupActivity(activity, triggerPopupInfo, intent, finalUrl)
    }

    override fun loadConfig(sdkPopupData: JSONObject) {
        // Subclasses override buildPopupInfo rather than loadConfig; an override that skips super
        // leaves PopupManager's config unread.
        buildPopupInfo(sdkPopupData)
    }

    /** Reads the popup config from the action data; subclasses may adjust the data first. */
    protected open fun buildPopupInfo(sdkPopupData: JSONObject) {
        super.loadConfig(sdkPopupData)
    }

    fun getPopupPrefs(): PopupPrefs = storage

    fun setPopupPrefs(prefs: PopupPrefs) {
        // Replaces the inherited storage, the PopupPrefs the base flow uses from then on.
        storage = prefs
    }

    /**
     * Falls back to the application context when getActivity() gives null.
     */
    fun getCurrentContext(): Context? = getActivity() ?: RiverSDKApplicationProxy.getContext()

    fun buildRequestParams(): Bundle = buildUserBundle()

    fun preparePopup(context: Context?, sdkPopupData: JSONObject?, listener: PopupTriggerListener?) {
        init(context, sdkPopupData, listener)
    }

    fun tcaPopupWindowByActionId(
        context: Context?,
        tcaActionId: String,
        eventName: String,
        eventValue: String?,
        callback: PopupCallback<TriggerPopupInfo>?
    ) {
        showPopupByActionId(context, tcaActionId, eventName, eventValue, callback)
    }

    fun realShowPopup(
        eventName: String,
        eventValue: String?,
        tcaActionId: String,
        callback: PopupCallback<TriggerPopupInfo>?
    ) {
        showPopupNow(eventName, eventValue, tcaActionId, callback)
    }

    fun cancelPopup(eventName: String, eventValue: String?, tcaActionId: String) {
        onPopupCancel(eventName, eventValue, tcaActionId)
    }
}
