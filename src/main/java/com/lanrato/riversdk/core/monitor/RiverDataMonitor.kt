/*
 * One shared instance turns every SDK tracking call into one info log line. The named helpers
 * build their parameters as key-value pairs through track, which sets the fixed type custom_sdk
 * and hands off to trackEvent. Helpers that take a ready map call trackEvent directly, and the
 * purchase ones first copy that map and add a key through withValue. The only mutable state is
 * trackEventHandler, which decides whether trackGameEvent goes to the handler or is logged here.
 */
package com.lanrato.riversdk.core.monitor

import android.view.View
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor

/**
 * Records the SDK's tracking events: each event is a type, a name and a parameter map, written
 * to the log. Domain objects (user type, purchase info, role data ...) go in as their string form.
 */
class RiverDataMonitor private constructor() {

    /** Records one event. */
    @JvmOverloads
    fun trackEvent(eventType: String?, eventName: String?, params: Map<*, *>? = null) {
        // A null map is logged as {}, so the line always shows a map. The map's own toString
        // prints the values, and nothing is filtered out.
        LogHelper.i(TAG, "track type=$eventType name=$eventName params=${params ?: emptyMap<String, Any?>()}")
    }

    /**
     * Every named helper gets TYPE_SDK here; with repeated keys, mapOf keeps the last pair.
     * Example: track("share", "shareType" to null, "status" to "ok") logs params={shareType=null,
     * status=ok}.
     */
    private fun track(eventName: String, vararg params: Pair<String, Any?>) {
        trackEvent(TYPE_SDK, eventName, mapOf(*params))
    }

    /** Nothing here sends network requests, so the interceptor is only noted. */
    fun addTrackNetworkInterceptor(interceptor: TrackNetworkInterceptor) {
        // The interceptor is not stored, so registering it changes nothing but this log line.
        LogHelper.d(TAG, "addTrackNetworkInterceptor $interceptor")
    }

    fun trackSDKInit(sdkVersion: String?) = track("sdk_init", "sdkVersion" to sdkVersion)

    /** Handler the game's events go through once the modules are up. */
    var trackEventHandler: TrackEventHandler? = null

    fun trackGameEvent(eventType: String?, eventName: String?, eventValue: String?) {
        // Read once into a local, so the check and the call see the same handler even if the field
        // is reassigned meanwhile.
        val handler = trackEventHandler
        // A null event name skips the handler even when one is set, because the handler needs a
        // non-null name.
        if (handler != null && eventName != null) {
            // Nulls become empty strings only on this path; the fallback below logs them as null.
            handler.trackGameEvent(eventType ?: "", eventName, eventValue ?: "")
        } else {
            trackEvent(eventType, eventName, mapOf("eventValue" to eventValue))
        }
    }

    fun trackViewClick(page: Any?, view: View?) {
        // The page is recorded by its class's simple name, not the instance, and the view by its
        // integer id.
        track("view_click", "page" to page?.javaClass?.simpleName, "viewId" to view?.id)
    }

    fun trackUIShow(page: Any?) = track("ui_show", "page" to page?.javaClass?.simpleName)

    fun trackShowPrivacy() = track("show_privacy")

    fun trackUserCenter(action: String?) = track("user_center", "action" to action)

    fun trackShare(shareType: Any?, status: String?) {
        track("share", "shareType" to shareType?.toString(), "status" to status)
    }

    fun trackCallLogin(loginType: Any?) = track("call_login", "loginType" to loginType?.toString())

    fun trackLoginCallback(loginType: Any?) = track("login_callback", "loginType" to loginType?.toString())

    fun trackCallBind(bindType: Any?) = track("call_bind", "bindType" to bindType?.toString())

    fun trackBindCallback(bindType: Any?) = track("bind_callback", "bindType" to bindType?.toString())

    /**
     * The status string itself becomes the event name.
     */
    fun trackLoginStatus(status: String?, params: Map<String, *>?) = trackEvent(TYPE_SDK, status, params)

    fun trackUseLoginCache(eventName: String?, params: Map<String, *>?) = trackEvent(TYPE_SDK, eventName, params)

    fun trackLoginFailed(userType: Any?, step: String?, code: Int, msg: String?) {
        track("login_failed", "userType" to userType?.toString(), "step" to step, "code" to code, "msg" to msg)
    }

    /**
     * Same event as the overload above but without the step key, so the two overloads yield maps
     * of different shape.
     */
    fun trackLoginFailed(userType: Any?, code: Int, msg: String?) {
        track("login_failed", "userType" to userType?.toString(), "code" to code, "msg" to msg)
    }

    fun trackSDKRegister(userType: Any?) = track("sdk_register", "userType" to userType?.toString())

    fun trackRegisterFailed(code: Int, msg: String?) = track("register_failed", "code" to code, "msg" to msg)

    fun trackCaptchaLoadHtmlFailed(url: String?, errorCode: Int, description: String?) {
        track("captcha_load_failed", "url" to url, "code" to errorCode, "msg" to description)
    }

    fun trackCaptchaVerifyFailed(appId: String?, errorCode: String?, errorMessage: String?) {
        track("captcha_verify_failed", "appId" to appId, "code" to errorCode, "msg" to errorMessage)
    }

    fun trackCaptchaVerifyCancel(appId: String?) = track("captcha_verify_cancel", "appId" to appId)

    fun trackCreateCharacterFailed(roleData: Any?, code: Int, msg: String?) {
        track("create_character_failed", "roleData" to roleData?.toString(), "code" to code, "msg" to msg)
    }

    fun trackCallPurchase(purchaseInfo: Any?) = track("call_purchase", "purchaseInfo" to purchaseInfo?.toString())

    fun trackConcretePurchase(purchaseInfo: Any?, channel: String?) {
        track("concrete_purchase", "purchaseInfo" to purchaseInfo?.toString(), "channel" to channel)
    }

    fun trackPurchaseSuccess(purchaseInfo: Any?) = track("purchase_success", "purchaseInfo" to purchaseInfo?.toString())

    fun trackPurchaseEvent(eventName: String?, purchaseInfo: Any?, params: Map<String, *>?) {
        trackEvent(TYPE_SDK, eventName, withValue(params, "purchaseInfo", purchaseInfo))
    }

    fun trackPurchaseFailed(purchaseInfo: Any?, platform: Any?, params: Map<String, *>?) {
        // withValue returns a fresh HashMap, so adding platform here never changes the caller's
        // map. A platform key already in params is overwritten.
        val values = withValue(params, "purchaseInfo", purchaseInfo)
        values["platform"] = platform?.toString()
        trackEvent(TYPE_SDK, "purchase_failed", values)
    }

    fun trackPurchaseStatus(stage: String?, params: Map<String, *>?) {
        trackEvent(TYPE_SDK, "purchase_status", withValue(params, "stage", stage))
    }

    /** Only the type, url and error are recorded; request bodies and keys stay out of the log. */
    fun trackNetEncryptFailed(type: String?, url: String?, content: String?, key: String?, msg: String?) {
        // Only the content's length goes in, and it is null when content is null.
        track("net_encrypt_failed", "type" to type, "url" to url, "contentLength" to content?.length, "msg" to msg)
    }

    /** Only the type, url and error are recorded; response bodies and keys stay out of the log. */
    fun trackNetDecryptFailed(type: String?, url: String?, content: String?, key: String?, msg: String?) {
        track("net_decrypt_failed", "type" to type, "url" to url, "contentLength" to content?.length, "msg" to msg)
    }

    fun trackWebLoadTime(data: Map<String, *>?) = trackEvent(TYPE_SDK, "web_load_time", data)

    fun trackNewUserCenterLoadTime(data: Map<String, *>?) = trackEvent(TYPE_SDK, "user_center_load_time", data)

    /**
     * Copies params into a new HashMap and puts value's string form under key, replacing any entry
     * with that key; a null value stays null. Example: params {a=1}, key stage and value 3 give
     * {a=1, stage="3"}. Key order in the log follows the hash map, not the input.
     */
    private fun withValue(params: Map<String, *>?, key: String, value: Any?): MutableMap<String, Any?> {
        val values = HashMap<String, Any?>(params ?: emptyMap<String, Any?>())
        values[key] = value?.toString()
        return values
    }

    companion object {
        private const val TAG = "RiverDataMonitor"
        private const val TYPE_SDK = "custom_sdk"
        /**
         * Created eagerly with the companion, so every caller shares one trackEventHandler.
         */
        private val INSTANCE = RiverDataMonitor()

        @JvmStatic
        fun getInstance(): RiverDataMonitor = INSTANCE
    }
}
