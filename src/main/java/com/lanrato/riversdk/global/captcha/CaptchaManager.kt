/*
 * Runs a captcha step in front of a network request. dealCaptchaVerify shows a web captcha dialog
 * and saves the request's url, method, params, progress flag and callback into lastRequestData.
 * Later, dealCaptchaVerifyResult routes the dialog's outcome. On SUCCESS the saved request is
 * rebuilt with the captcha ticket and randstr added, then passed to the net module. On FAIL the
 * login callback and the data monitor get the error, and on CANCEL they get a cancel with code -1.
 * The two shared fields tie these calls together, so dealCaptchaVerify must run before a SUCCESS
 * result for any request to be resent.
 */
package com.lanrato.riversdk.global.captcha

import android.app.Activity
import com.lanrato.riversdk.b.d
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.global.login.view.GlobalWebCaptchaDialog
import com.lanrato.riversdk.global.model.CaptchaVerifyResult
import com.lanrato.riversdk.global.model.RequestData
import com.lanrato.riversdk.r1.a.x
import com.lanrato.riversdk.r1.f.b
import com.lanrato.riversdk.r1.f.c
import com.lanrato.riversdk.r1.f.e
import java.lang.ref.WeakReference
import org.json.JSONObject

object CaptchaManager {
    /**
     * Country codes whose captcha language overrides the locale's own language; for example a
     * locale with country "TW" gives "zh-tw", while one with country "FR" falls back to its
     * language code.
     */
    private val LANGUAGE_MAP = mapOf(
        "CN" to "zh-cn",
        "TW" to "zh-tw",
        "SA" to "ar",
        "ID" to "id",
        "NL" to "en"
    )
    /**
     * Held weakly, so this process-wide object does not by itself keep a closed dialog and its
     * Activity reachable; get() may return null, which every ?. chain here tolerates.
     */
    var globalWebCaptchaDialogWR: WeakReference<GlobalWebCaptchaDialog>? = null
    /**
     * Snapshot of the request that triggered the captcha; each dealCaptchaVerify call overwrites
     * it, so only the latest request can be resent.
     */
    private var lastRequestData: RequestData? = null

    private fun dealInMainThread(action: () -> Unit) = x.a().b {
        action.invoke()
    }

    /**
     * 取消验证码
     */
    private fun doCaptchaVerifyCancel(activity: Activity, appId: String?) {
        val sdkCallbackInstance = SDKCallbackInstance.a()
        if (sdkCallbackInstance.b(SDKCallbackInstance.SDKCallbackType.LOGIN)) {
            val loginListener: b? = sdkCallbackInstance.c(SDKCallbackInstance.SDKCallbackType.LOGIN)
            // A cancel reports code -1 with the localized cancel text; the listener goes through
            // as?, so one that is not an SDKCallback is passed as null.
            c.a(-1, ResourceUtils.getString(activity, "r1_user_cancel"), loginListener as? SDKCallback)
        }
        val dataMonitor = RiverDataMonitor.getInstance()
        dataMonitor.trackCaptchaVerifyCancel(appId)
        dismissCaptchaDialog()
    }

    /**
     * 验证码验证失败
     */
    private fun doCaptchaVerifyFail(appId: String?, errorCode: String?, errorMessage: String?) {
        val sdkCallbackInstance = SDKCallbackInstance.a()
        if (sdkCallbackInstance.b(SDKCallbackInstance.SDKCallbackType.LOGIN)) {
            val loginListener: b? = sdkCallbackInstance.c(SDKCallbackInstance.SDKCallbackType.LOGIN)
            // A failure reports code 0, unlike the -1 of a cancel, with the raw error code and
            // message folded into the text.
            c.a(0, "doCaptchaVerifyFail,errorCode:$errorCode,errorMessage:$errorMessage", loginListener as? SDKCallback)
        }
        val dataMonitor = RiverDataMonitor.getInstance()
        dataMonitor.trackCaptchaVerifyFailed(appId, errorCode, errorMessage)
    }

    /**
     * 验证码验证成功，发送请求
     */
    private fun doCaptchaVerifyRequest(
        context: Activity,
        captchaTicket: String?,
        captchaRandstr: String?
    ) {
        // With no saved request, nothing is sent, but the dialog is still dismissed below.
        if (lastRequestData != null) {
            val requestMessage: d<*> = d.s()
            with(requestMessage) {
                a(context)
                c(lastRequestData!!.url)
                c(lastRequestData!!.requestMethod)
                // A mutable copy of the saved params; the two captcha keys are added to it and
                // replace any entries of the same name.
                val arg = lastRequestData!!.params.toMutableMap()
                arg["tcCaptchaTicket"] = captchaTicket
                arg["tcCaptchaRandstr"] = captchaRandstr
                a(arg)
                a(lastRequestData!!.isShowProgress)
                // The original realCallback is reused, so the resent request's response reaches
                // the caller that started the first one.
                a(lastRequestData!!.callback)
            }
            val netModule = com.lanrato.riversdk.b.c.c()
            netModule.a(requestMessage)
        }
        dismissCaptchaDialog()
    }

    /**
     * 显示验证码弹框
     */
    private fun showCaptchaDialog(activity: Activity?) {
        if (activity != null) {
            dealInMainThread {
                // 先关闭已有的弹框再显示新的
                globalWebCaptchaDialogWR?.get()?.dismiss()
                val globalWebCaptchaDialog = GlobalWebCaptchaDialog(activity)
                // The reference is replaced before show(), so dismissCaptchaDialog always targets
                // the newest dialog.
                globalWebCaptchaDialogWR = WeakReference(globalWebCaptchaDialog)
                globalWebCaptchaDialog.show()
            }
        }
    }

    /**
     * 处理验证相关
     */
    fun dealCaptchaVerify(
        activity: Activity?,
        netRequestMessage: d<*>,
        realCallback: e<JSONObject>
    ) {
        showCaptchaDialog(activity)
        // The params are copied into a new HashMap, so later changes to the message's own map do
        // not reach the saved request.
        val requestParams: MutableMap<String, String> = HashMap()
        requestParams.putAll(netRequestMessage.h())
        lastRequestData = RequestData(netRequestMessage.j(),
            netRequestMessage.g(),
            requestParams,
            netRequestMessage.o(),
            realCallback)
    }

    /**
     * 验证码回调结果处理
     */
    fun dealCaptchaVerifyResult(
        activity: Activity,
        captchaResult: CaptchaVerifyResult
    ) {
        // Each branch reads extra fields from the enum constant, so the ticket, randstr, appId and
        // error data travel with the result value.
        when (captchaResult) {
            CaptchaVerifyResult.SUCCESS -> {
                doCaptchaVerifyRequest(activity,
                    captchaResult.captchaTicket,
                    captchaResult.captchaRandstr)
            }
            CaptchaVerifyResult.FAIL -> {
                doCaptchaVerifyFail(captchaResult.appId, captchaResult.errorCode, captchaResult.errorMessage)
            }
            CaptchaVerifyResult.CANCEL -> {
                doCaptchaVerifyCancel(activity, captchaResult.appId)
            }
        }
    }

    private fun dismissCaptchaDialog() {
        dealInMainThread {
            globalWebCaptchaDialogWR?.get()?.dismiss()
        }
    }

    fun getCaptchaLanguage(appLocale: Int): String {
        val locale = com.lanrato.riversdk.y1.e.a(appLocale)
        // The key is checked first, so the lookup cannot miss and toString() returns the mapped
        // code, not "null".
        return if (locale.country in LANGUAGE_MAP.keys) {
            LANGUAGE_MAP[locale.country].toString()
        } else {
            locale.language
        }
    }
}
