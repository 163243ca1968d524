/*
 * Holds one pending network request while a web captcha dialog is on screen, then acts on the
 * verification result. showCaptcha must run first: it shows the dialog and stores the request's
 * URL, method, params, progress flag and callback. handleCaptchaResult then takes one of three
 * paths: on success the stored request is resent with the captcha fields added, on failure the
 * login callback is told, and on cancel it is told as well. Every dialog show and dismiss is
 * posted to the main thread through TaskExecutor.
 */
package com.lanrato.riversdk.captcha.manager

import android.app.Activity
import com.lanrato.riversdk.callback.CallbackHelper
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.global.login.view.GlobalWebCaptchaDialog
import com.lanrato.riversdk.locale.LocaleUtils
import com.lanrato.riversdk.captcha.model.CaptchaVerifyResult
import com.lanrato.riversdk.captcha.model.RequestData
import com.lanrato.riversdk.request.RequestManager3
import com.lanrato.riversdk.request.RequestTask
import com.lanrato.riversdk.executor.TaskExecutor
import java.lang.ref.WeakReference

object CaptchaManager {

    /**
     * Only one request is kept at a time, so each showCaptcha call replaces the previous one.
     */
    private var pendingCall: RequestData? = null

    /**
     * The dialog is held weakly so this object does not keep it, or its Activity, reachable. The
     * reference is only set or cleared inside main-thread tasks.
     */
    private var captchaDialogRef: WeakReference<GlobalWebCaptchaDialog>? = null

    // Shows the captcha dialog and keeps the request so it can be resent after verification
    fun showCaptcha(activity: Activity?, netRequestMessage: RequestTask, realCallback: ResultCallback<*>) {
        showDialog(activity)
        // Entries are copied into a new map, so the stored request does not share the task's map
        // object.
        val params: MutableMap<String, String> = HashMap()
        params.putAll(netRequestMessage.requestEntity)
        val url = netRequestMessage.url
        val requestMethod = netRequestMessage.requestMethod
        val isShowProgress = netRequestMessage.isShowProgress
        pendingCall = RequestData(url, requestMethod, params, isShowProgress, realCallback)
    }

    fun handleCaptchaResult(activity: Activity, captchaResult: CaptchaVerifyResult) {
        when (captchaResult) {
            CaptchaVerifyResult.SUCCESS -> onCaptchaSuccess(activity, captchaResult.captchaTicket, captchaResult.captchaRandstr)
            CaptchaVerifyResult.FAIL -> onCaptchaFail(
                captchaResult.appId,
                captchaResult.errorCode, captchaResult.errorMessage)
            CaptchaVerifyResult.CANCEL -> onCaptchaCancel(activity, captchaResult.appId)
            else -> {}
        }
    }

    /**
     * A country listed in LANGUAGE_CODES wins over the language, so a TW locale gives "zh-tw" and
     * an NL locale gives "en". For an unlisted country such as FR, the locale's language, e.g.
     * "fr", is returned.
     */
    fun getLanguageCode(appLocale: Int): String {
        val locale = LocaleUtils.localeFromId(appLocale)
        // The toString call runs only after containsKey has found the key, so it never turns a
        // missing entry into text.
        return if (LANGUAGE_CODES.containsKey(locale.country)) LANGUAGE_CODES[locale.country].toString() else locale.language
    }

    private val LANGUAGE_CODES: Map<String, String> = mapOf(
        "CN" to "zh-cn",
        "TW" to "zh-tw",
        "SA" to "ar",
        "ID" to "id",
        "NL" to "en"
    )

    /**
     * All dialog creation and dismissal go through here, which keeps the UI work on the main
     * thread.
     */
    private fun postTask(action: () -> Unit) {
        TaskExecutor.getInstance().runOnMainThread {
            action.invoke()
        }
    }

    private fun showDialog(activity: Activity?) {
        if (activity == null) return

        postTask {
            captchaDialogRef = WeakReference(GlobalWebCaptchaDialog(activity))
            captchaDialogRef?.get()?.show()
        }
    }

    private fun dismissDialog() {
        postTask {
            captchaDialogRef?.get()?.dismiss()
            captchaDialogRef = null
        }
    }

    // Resends the pending request with the captcha ticket attached
    private fun onCaptchaSuccess(context: Activity, captchaTicket: String, captchaRandstr: String) {
        // When no request is pending, nothing is resent and only the dialog is dismissed.
        pendingCall?.let {
            val requestTask = RequestTask.obtain()
            requestTask.setContext(context)
            requestTask.setUrl(it.url)
            requestTask.setRequestMethod(it.requestMethod)
            // The copy gets the two captcha keys on top of the stored params, replacing any
            // entries that already use those names.
            requestTask.setRequestEntity(it.params.toMutableMap().apply {
                put("tcCaptchaTicket", captchaTicket)
                put("tcCaptchaRandstr", captchaRandstr)
            })
            requestTask.setShowProgress(it.isShowProgress)
            requestTask.setCallback(it.callback)
            RequestManager3.getInstance().execute(requestTask)
        }
        dismissDialog()
    }

    /**
     * The login callback gets code 0 and a message that joins the error code and error message.
     * Tracking runs even when no login callback is registered, and this path leaves the dialog
     * open.
     */
    private fun onCaptchaFail(appId: String, errorCode: String, errorMessage: String) {
        if (SDKCallbackInstance.getInstance().hasCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)) {
            val callback: SDKCallback? = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
            CallbackHelper.notifyResult(0, "doCaptchaVerifyFail,errorCode:$errorCode" + ",errorMessage:$errorMessage", callback)
        }
        RiverDataMonitor.getInstance().trackCaptchaVerifyFailed(appId, errorCode, errorMessage)
    }

    /**
     * The login callback gets code -1 with the localized "r1_user_cancel" string. The event is
     * then tracked and the dialog dismissed.
     */
    private fun onCaptchaCancel(activity: Activity, appId: String) {
        if (SDKCallbackInstance.getInstance().hasCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)) {
            val callback: SDKCallback? = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
            CallbackHelper.notifyResult(-1, ResourceUtils.getString(activity, "r1_user_cancel"), callback)
        }
        RiverDataMonitor.getInstance().trackCaptchaVerifyCancel(appId)
        dismissDialog()
    }
}
