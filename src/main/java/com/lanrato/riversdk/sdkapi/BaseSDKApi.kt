package com.lanrato.riversdk.sdkapi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.callback.ShowViewCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.model.NetConfig
import com.lanrato.riversdk.latency.PingManager
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.locale.ErrorMessageParser
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.deeplink.DeeplinkParamsCollector
import com.lanrato.riversdk.purchase.PurchaseBusiness
import com.lanrato.riversdk.purchase.PurchaseModeRegistry

/**
 * The API a game calls. Flavours implement the sqSDK calls; this base keeps the parts they
 * share: Activity lifecycle, init and error callbacks, and the purchase entry.
 */
abstract class BaseSDKApi {

    init {
        PurchaseModeRegistry.setBusinessFactory { createPurchaseBusiness(it) }
    }


    // ---------- Activity lifecycle ----------

    /** Lets RiverSDKApplicationProxy know the game's Application and Activity. */
    open fun onCreate(activity: Activity) {
        RiverSDKApplicationProxy.init(activity)
    }

    open fun onResume(activity: Activity) {
    }

    /** Keeps the new Intent as the Activity's own, so later getIntent calls see it. */
    open fun onNewIntent(activity: Activity?, intent: Intent?) {
        if (activity != null && intent != null) {
            activity.intent = intent
        }
        // A deep link that reaches a running game is kept like the one it started with.
        DeeplinkParamsCollector.collect(activity, intent, false)
    }

    open fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
    }

    open fun onDestroy(activity: Activity) {
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(RiverSDKApplicationProxy.LIFECYCLE_DESTROY)
    }

    // ---------- init ----------

    abstract fun sqSDKInit(activity: Activity, callback: SDKCallback?)

    /** Answers the game's INIT callback once the init tasks are done. */
    open fun handleInit(context: Context, initParams: Map<String, String>, callback: SDKCallback) {
        LogHelper.i(TAG, "handleInit context=$context initParams=$initParams")
        callback.onResult(1, initParams)
    }

    open fun facebookInit(context: Context) {
        LogHelper.i(TAG, "facebookInit: no Facebook SDK in this flavour, context=$context")
    }

    // ---------- login and account ----------

    abstract fun sqSDKAutoLogin(activity: Activity, callback: SDKCallback)

    abstract fun sqSDKPlatformLogin(activity: Activity, userType: UserType, callback: SDKCallback)

    abstract fun sqSDKPresentLoginView(activity: Activity, callback: SDKCallback)

    abstract fun sqSDKLogout(context: Context, callback: SDKCallback)

    abstract fun sqSDKLogout(context: Context, userType: UserType, callback: SDKCallback)

    abstract fun sqSDKBindPlatform(activity: Activity, userType: UserType, callback: SDKCallback)

    abstract fun sqSDKUnbindPlatform(activity: Activity, userType: UserType, callback: SDKCallback)

    abstract fun sqSDKSetSwitchAccountCallback(callback: SDKCallback?)

    abstract fun sqSDKSetAccountBindCallback(callback: SDKCallback?)

    /** Sends LIFECYCLE_LOGIN to the SDK listeners on a successful login, then answers the game. */
    protected fun wrapLoginSDKCallback(activity: Activity, callback: SDKCallback): SDKCallback {
        return object : SDKCallback() {
            override fun onResult(code: Int, params: Map<String, String>?) {
                LogHelper.d(TAG, "login result code=$code activity=$activity")
                if (code == 1) {
                    RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(RiverSDKApplicationProxy.LIFECYCLE_LOGIN)
                }
                callback.onResult(code, params)
            }
        }
    }

    /** Answers [callback] with [code] and a map holding only "msg". */
    protected fun errorCallback(code: Int, msg: String?, callback: SDKCallback) {
        val params = HashMap<String, String>(2)
        params["msg"] = msg ?: ""
        callback.onResult(code, params)
    }

    // ---------- role and events ----------

    abstract fun sqSDKReportServerCode(activity: Activity, serverCode: String, roleId: String, roleName: String)

    abstract fun sqSDKReportServerCode(activity: Activity, paramsBundle: Bundle?)

    abstract fun sqSDKReportCreateCharacterCode(activity: Activity, serverId: String?, roleId: String?, roleName: String?)

    abstract fun sqSDKTrackGameEvent(eventType: String?, eventName: String?, eventValue: String?)

    abstract fun sqSDKSetAdChannelDataCallback(activity: Activity, callback: SDKCallback)

    abstract fun sqSDKSetLocalLanguage(activity: Activity, iso: Int)

    // ---------- views and links ----------

    abstract fun sqSDKOpenGameHelper(activity: Activity)

    abstract fun sqSDKOpenLink(activity: Activity, url: String, callback: ShowViewCallback?)

    abstract fun sqSDKOpenLink(activity: Activity, url: String, ext: Bundle?, callback: ShowViewCallback?)

    abstract fun sqSDKPresentFAQView(activity: Activity, callback: ShowViewCallback?)

    abstract fun sqSDKPresentLocalFAQView(activity: Activity, callback: ShowViewCallback?)

    abstract fun sqSDKPresentUserCenterView(activity: Activity, callback: ShowViewCallback?)

    open fun sqSDKGetButtonList(activity: Activity?, callback: SDKCallback?) {
        LogHelper.d(TAG, "sqSDKGetButtonList activity=$activity callback=$callback")
    }

    // ---------- share ----------

    abstract fun sqSDKShareToSocialAPP(
        activity: Activity?,
        socialType: SocialType?,
        awardId: String?,
        imgUri: Uri?,
        serverId: String?,
        roleId: String?,
        roleName: String?,
        callback: SDKCallback?
    )

    protected abstract fun showSharePanel(
        activity: Activity?,
        title: String,
        shareUrl: String,
        imgUri: Uri?,
        imgUrl: String?,
        callback: SDKCallback?
    )

    // ---------- network latency ----------

    open fun sqSDKReportNetworkLatency(activity: Activity?, netConfig: NetConfig?) {
        LogHelper.d(TAG, "sqSDKReportNetworkLatency activity=$activity netConfig=$netConfig")
        if (activity != null && netConfig != null) {
            PingManager.init(activity, netConfig)
        }
    }

    open fun sqSDKStopReportNetworkLatency(activity: Activity?) {
        LogHelper.d(TAG, "sqSDKStopReportNetworkLatency activity=$activity")
        PingManager.stopAndReport()
    }

    // ---------- purchase ----------

    /**
     * The game's pay call: keeps [callback] in the PURCHASE slot and starts the purchase on the
     * business that fits the purchase mode from the cloud settings.
     */
    fun sqSDKPurchase(activity: Activity, purchaseInfo: PurchaseInfo, callback: SDKCallback?) {
        LogHelper.d(TAG, "sqSDKPurchase activity=$activity purchaseInfo=$purchaseInfo callback=$callback")
        // Failures answered through the PURCHASE slot show the purchase error tip first.
        val slotCallback = callback?.let { ErrorMessageParser.wrapCallback(activity, purchaseInfo, -1, it) }
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, slotCallback)
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo)
        val purchaseMode = SDKInformation.getInstance().getRiverSDKSettings(activity).purchaseMode ?: ""
        createPurchaseBusiness(purchaseMode).purchase(activity, purchaseInfo, callback)
    }

    protected abstract fun createPurchaseBusiness(purchaseMode: String): PurchaseBusiness

    abstract fun getPurchaseErrDialogThemeColorRes(context: Context): Int

    companion object {
        private const val TAG = "BaseSDKApi"
    }
}
