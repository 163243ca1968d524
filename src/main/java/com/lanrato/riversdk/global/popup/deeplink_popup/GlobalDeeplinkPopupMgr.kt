/*
 * Manages deeplink-triggered popups and builds the deeplink data/sign pair for the start bundle.
 * Values come from two places: ad channel conversion callbacks, which stash them under a lock in
 * onSuccess, and DeeplinkParamsCollector. buildDeeplinkStartBundle takes from both, prefers the
 * collected pair, and records a signed key of the pair in PopupPrefs, so a repeated ad channel
 * pair yields an empty bundle. createPopupWebView opens the popup page in a pooled web view with a
 * JS bridge that tags purchases with a deeplink id.
 */
package com.lanrato.riversdk.global.popup.deeplink_popup

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.popup.TriggerPopupInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.deeplink.DeeplinkParamsCollector
import com.lanrato.riversdk.global.popup.GlobalSDKPopupJSMethod
import com.lanrato.riversdk.popup.BasePopupMgr
import com.lanrato.riversdk.popup3.PopupPrefs
import com.lanrato.riversdk.tca.GlobalTcaCoreMgrV2
import com.lanrato.riversdk.constants3.RoleData
import com.lanrato.riversdk.urlparams.WebViewLauncher
import com.lanrato.riversdk.utils.StringUtils
import org.json.JSONObject

/**
 * Deeplink Popup Mgr
 */
object GlobalDeeplinkPopupMgr : BasePopupMgr(), ResultCallback2<MutableMap<String, String?>?> {

    /**
     * These values go into sourceType, which only decides whether the already-used check applies.
     */
    private const val COLLECTED_SOURCE = 1
    private const val AD_CHANNEL_SOURCE = 2

    private const val LOG_TAG = "GlobalDeeplinkPopupMgr"

    override fun getMgrName(): String {
        return "GlobalDeeplinkPopupMgr"
    }

    override fun getContentViewClassName(): String {
        return "com.lanrato.riversdk.global.popup.deeplink_popup.GlobalDPPopupWebContentView"
    }

    /**
     * This is a plain val, so it must be declared above the init block. Otherwise PopupPrefs would
     * be built before the name is assigned.
     */
    private val SP_STORAGE_NAME = "RIVERSDK_DP_POPUP_SP_STORAGE"

    /**
     * The used-pair flags read and written in buildDeeplinkStartBundle live in this storage.
     */
    init {
        setPopupPrefs(PopupPrefs(SP_STORAGE_NAME))
    }

    override fun buildPopupInfo(sdkPopupData: JSONObject) {
        try {
            // Every popup built here is marked with triggerMode 1. If the put fails, this is only
            // logged and the base build still runs.
            sdkPopupData.put("triggerMode", 1)
        } catch (e: Exception) {
            LogHelper.w(LOG_TAG, "Failed to add trigger mode to sdkPopupData: " + e.message)
        }
        super.buildPopupInfo(sdkPopupData)
    }

    private val paramsLock = Any()
    /**
     * Holds at most the two deep link keys from the latest ad channel callback, until the next
     * bundle build takes them.
     */
    private val pendingAdChannelParams = HashMap<String?,String?>(4)

    fun buildDeeplinkStartBundle(): Bundle {
        val bundle = Bundle(2)
        val context: Context? = RiverSDKApplicationProxy.getContext()
        val adChannelDeeplinkDataValue: String?
        val adChannelDeeplinkSignValue: String?

        synchronized(paramsLock) {
            // Values are read and cleared under the lock, so each ad channel pair is taken by one
            // build. A callback arriving afterwards waits for the next build.
            adChannelDeeplinkDataValue = pendingAdChannelParams[DEEP_LINK_DATA_KEY]
            adChannelDeeplinkSignValue = pendingAdChannelParams[DEEP_LINK_SIGN_KEY]

            pendingAdChannelParams.clear()
        }

        val collectedDeeplinkParams = DeeplinkParamsCollector.getCurrentParams()
        val collectedDeeplinkDataValue: String? = collectedDeeplinkParams.getString(DEEP_LINK_DATA_KEY)
        val collectedDeeplinkSignValue: String? = collectedDeeplinkParams.getString(DEEP_LINK_SIGN_KEY)
        // The collector cache is cleared only when it held something, so a collected pair is
        // consumed once.
        if(collectedDeeplinkDataValue != null || collectedDeeplinkSignValue != null) {
            DeeplinkParamsCollector.clearMemoryCache(context)
        }

        val deeplinkDataValue: String?
        val deeplinkSignValue: String?
        var sourceType: Int

        // Collected deeplink params take precedence over the ad channel ones
        if(collectedDeeplinkDataValue == null && collectedDeeplinkSignValue == null) {
            // The ad channel pair was already cleared above even when collected values win here.
            // In that case it is dropped, not kept for later.
            deeplinkDataValue = adChannelDeeplinkDataValue
            deeplinkSignValue = adChannelDeeplinkSignValue
            sourceType = AD_CHANNEL_SOURCE
        }else {
            deeplinkDataValue = collectedDeeplinkDataValue
            deeplinkSignValue = collectedDeeplinkSignValue
            sourceType = COLLECTED_SOURCE
        }

        // When neither value exists, the returned bundle has no entries and no flag is written.
        if(deeplinkDataValue != null || deeplinkSignValue != null) {
            // A null becomes "". For example, data "x" with no sign gives deepLinkData "x" and
            // deepLinkSign "".
            bundle.putString(
                "deepLinkData",
                if (deeplinkDataValue == null) "" else deeplinkDataValue
            )
            LogHelper.i(
                LOG_TAG,
                "Final value for reporting deep_link_data: " + deeplinkDataValue + " (AdChannel: " + adChannelDeeplinkDataValue + ", DP Collected: " + collectedDeeplinkDataValue + ")"
            )

            bundle.putString(
                "deepLinkSign",
                if (deeplinkSignValue == null) "" else deeplinkSignValue
            )
            LogHelper.i(
                LOG_TAG,
                "Final value for reporting deep_link_sign: " + deeplinkSignValue + " (AdChannel: " + adChannelDeeplinkSignValue + ", DP Collected: " + collectedDeeplinkSignValue + ")"
            )
            LogHelper.i(
                LOG_TAG,
                "Final Deeplink Start Params Bundle for reporting: $bundle"
            )

            // The key signs data followed by sign, with nulls as "". For example, data "x" and a
            // null sign give sign("x").
            val md5Key = SignUtils.sign(
                (if (deeplinkDataValue == null) "" else deeplinkDataValue) + (if (deeplinkSignValue == null) "" else deeplinkSignValue)
            )
            // Ad channel params are reported only once
            if (sourceType == AD_CHANNEL_SOURCE) {
                // Only ad channel pairs are checked. A pair seen before returns an empty
                // Bundle(0), so its values are not passed on again.
                val popupPrefs = this.getPopupPrefs()
                if (popupPrefs.getFlag(context, md5Key)) {
                    LogHelper.i(
                        LOG_TAG,
                        "AdChannel params already used！sign:" + deeplinkSignValue + " data:" + deeplinkDataValue + ")"
                    )
                    return Bundle(0)
                }
            }

            // Collected pairs are never checked but are still recorded. A later ad channel pair
            // with the same values is therefore treated as used.
            val popupPrefs = this.getPopupPrefs()
            popupPrefs.setFlag(context, md5Key, true)
        }

        return bundle
    }

    /**
     * Only deep_link_data and deep_link_sign are kept. A non-empty map without them still clears
     * any pending pair, while a null or empty map leaves the previous pair in place.
     */
    override fun onSuccess(statusCode: Int, conversionData: MutableMap<String, String?>?) {
        LogHelper.i(LOG_TAG, "Ad Channel Callback onSuccess. Status: $statusCode")
        if (conversionData != null && conversionData.isNotEmpty()) {
            synchronized(paramsLock) {
                pendingAdChannelParams.clear() // 清空之前的，确保只保留最新的

                for ((keyStr, valueStr) in conversionData) {
                    val key: String? = keyStr
                    val value: String? = valueStr

                    if (DEEP_LINK_DATA_KEY == key || DEEP_LINK_SIGN_KEY == key) {
                        pendingAdChannelParams.put(key, value)
                        LogHelper.d(
                            LOG_TAG,
                            "Ad Channel Specific Param found: $key = $value"
                        )
                    }
                    LogHelper.d(LOG_TAG, "Ad Channel Param : $key = $value")
                }
            }
        } else {
            LogHelper.i(
                LOG_TAG,
                "No conversion data received from ad channel callback or data is empty."
            )
        }
    }

    /**
     * Errors and failures only log. Pending ad channel values stay as they were.
     */
    override fun onError(statusCode: Int, errorMsg: String?) {
        LogHelper.e(
            LOG_TAG,
            "Ad Channel Callback onError. Status: $statusCode, Message: $errorMsg"
        )
    }

    override fun onFailure(statusCode: Int, errorMsg: String?) {
        LogHelper.e(
            LOG_TAG,
            "Ad Channel Callback onFailure. Status: $statusCode, Message: $errorMsg"
        )
    }

    /**
     * These keys are shared by the collector bundle and the ad channel map.
     */
    private const val DEEP_LINK_DATA_KEY = "deep_link_data"
    private const val DEEP_LINK_SIGN_KEY = "deep_link_sign"

    /**
     * Unlike buildDeeplinkStartBundle, this only reads the collected params and does not clear
     * them. Nothing happens unless a collected value exists and the user is in a game server.
     */
    fun reportDeeplinkToGameServer(context: Context?) {
        val dpparams = DeeplinkParamsCollector.getCurrentParams()
        val collectedDeeplinkDataValue: String? = dpparams.getString(DEEP_LINK_DATA_KEY)
        val collectedDeeplinkSignValue: String? = dpparams.getString(DEEP_LINK_SIGN_KEY)
        if (collectedDeeplinkDataValue != null || collectedDeeplinkSignValue != null) {
            val isLogin: Boolean = UserInformation.getInstance().inGameServer()
            LogHelper.i(
                LOG_TAG,
                "found deeplink data in onActivityNewIntent！inGameServer: " + isLogin + " collectedDeeplinkDataValue: " + collectedDeeplinkDataValue + " collectedDeeplinkSignValue: " + collectedDeeplinkSignValue
            )

            if (isLogin) {
                // The role is taken from the current UserInformation state at the time of the
                // call.
                val roleData = RoleData(
                    UserInformation.getInstance().serverId,
                    UserInformation.getInstance().roleId,
                    UserInformation.getInstance().roleName,
                    UserInformation.getInstance().roleLevel
                )
                GlobalTcaCoreMgrV2.startStage(context, 2, roleData, null)
            }
        }
    }

    override fun createPopupWebView(context: Context?, triggerPopupInfo: TriggerPopupInfo): SDKWebView {
        val launcher: WebViewLauncher = WebViewLauncher
        // The !! throws when the trigger has no config or no popup link. A null context likewise
        // falls back to getCurrentContext under !!.
        val popupLink: String = triggerPopupInfo.config?.popupLink!!
        val sdkUrl = launcher.buildLoginUrl(popupLink)

        val webviewPool: WebViewPool = WebViewPool.getInstance()
        var popupContext = context
        if (popupContext == null) {
            popupContext = this.getCurrentContext()!!
        }

        // The web view comes from the shared pool under a tag derived from the trigger's
        // tcaActionId.
        val popupWebView: SDKWebView = webviewPool.acquireWebView(popupContext, this.getWebViewTag(triggerPopupInfo.tcaActionId), true)
        val jsInterface: SDKJSMethod = GlobalDeepLinkPopupJSMethod(triggerPopupInfo, this)

        // The bridge is bound to the web view and exposed as "sdkCtrl" before loadUrl, so the page
        // can call it from the first load.
        jsInterface.setWebView(popupWebView)
        popupWebView.addJavascriptInterface(jsInterface, "sdkCtrl")
        popupWebView.loadUrl(sdkUrl)
        return popupWebView
    }


    /**
     * The JS bridge for deeplink popups. It extends the global popup bridge only in how purchase
     * info is built and validated.
     */
    private class GlobalDeepLinkPopupJSMethod(
        private val triggerPopupInfo: TriggerPopupInfo,
        private val popupMgr: BasePopupMgr
    ) : GlobalSDKPopupJSMethod(triggerPopupInfo, popupMgr) {

        override fun buildPurchaseInfo(params: JSONObject): PurchaseInfo {
            val purchaseInfo = super.buildPurchaseInfo(params)
            purchaseInfo.channelSource = "deepLinkPopup"; // 设置渠道来源为深度链接
            // optString yields an empty string when the key is absent. That value then goes
            // through the StringUtils.isNotEmpty check below.
            purchaseInfo.deepLinkId = params.optString("deepLinkId");
            return purchaseInfo
        }

        override fun isPurchaseInfoValid(purchaseInfo: PurchaseInfo): Boolean {
            // A purchase needs both the base checks and a non-empty deepLinkId.
            return super.isPurchaseInfoValid(purchaseInfo) && StringUtils.isNotEmpty(purchaseInfo.deepLinkId) // 检查深度链接ID是否有效
        }
    }
}
