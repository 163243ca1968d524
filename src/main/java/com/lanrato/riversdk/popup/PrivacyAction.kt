/*
 * Turns server-sent config into privacy and protocol popup settings. parseParams stores the config
 * object, and isActivated is true once it is non-null. init then hands that object to
 * applySdkInit, which saves the rule, switch and popup config through GlobalLoginDao and the
 * custom dialog rule through PrivacyDialogManager. It also installs a BrowserListener that routes
 * the dialog's links. execute does no work of its own and only reports success to the listener.
 */
package com.lanrato.riversdk.popup

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.action.BaseAction
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.callback4.FinishListener
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.login.GlobalLoginDao
import com.lanrato.riversdk.web.BrowserListener
import com.lanrato.riversdk.privacy.PrivacyDialogManager
import com.lanrato.riversdk.urlparams.WebViewLauncher
import com.lanrato.riversdk.utils.StringUtils
import org.json.JSONObject

class PrivacyAction(actionName: String) : BaseAction(actionName) {
    private val actionTag = "PrivacyAction"
    private var serverInfo: JSONObject? = null

    override fun getName(): String {
        return actionTag
    }

    override fun getPriority(): Int = 1

    override fun isActivated(): Boolean = serverInfo != null

    override fun init(context: Context?) {
        serverInfo?.let {
            applySdkInit(context, it)
        }
    }

    override fun execute(context: Context?, trigger: Trigger, finishListener: FinishListener?) {
        finishListener?.onFinished(1, "success", this, trigger)
    }

    override fun parseParams(type: Int, jsonObject: JSONObject?, params: Any?) {
        jsonObject ?: return
        // The stored object comes from BaseAction's getJsonObject helper, and a null result keeps
        // the action inactive.
        serverInfo = getJsonObject("", jsonObject)
        LogHelper.i(getName(), "serverInfo:${StringUtils.toLogString(serverInfo)}")
    }

    @PublicApi
    private fun applySdkInit(context: Context?, jsonObject: JSONObject?) {
        LogHelper.d("PrivacyAction", "setSDKInitInfo context=$context data=$jsonObject")
        val data = jsonObject ?: return
        val privacyRule = data.optInt("RULE_STYLE")
        val protocolPopupSwitch = data.optInt("PROTOCOL_POPUP_SWITCH")
        val privacyConfig = data.optString("PROTOCOL_POPUP")
        val customDialogRule = data.optInt("CUSTOM_DIALOG")
        LogHelper.d(actionTag, "setSDKInitInfo privacyRule=$privacyRule, customDialogRule=$customDialogRule")
        GlobalLoginDao.setShowPrivacyRule(context, privacyRule)
        GlobalLoginDao.setShowPrivacySwitch(context, protocolPopupSwitch)
        GlobalLoginDao.setShowPrivacyConfig(context, privacyConfig)
        PrivacyDialogManager.setCustomDialogRule(context, customDialogRule)
        // Links opened from the privacy dialog go through the SDK's browser / webview helpers
        PrivacyDialogManager.getInstance().setBrowserListener(object : BrowserListener {
            // Public params are appended before the login wrapping, so the login URL is built
            // around the already-extended URL. This path goes through WebViewUtil.openBrowser.
            override fun openBrowser(activity: Activity, url: String, isLogin: Boolean, needHttpParams: Boolean) {
                val loadUrl = if (needHttpParams) {
                    WebViewLauncher.addPublicParams(url)
                } else {
                    url
                }
                if (isLogin) {
                    WebViewUtil.openBrowser(activity, WebViewLauncher.buildLoginUrl(loadUrl))
                } else {
                    WebViewUtil.openBrowser(activity, loadUrl)
                }
            }

            // Uses the same URL steps as openBrowser, but opens through WebViewLauncher and
            // forwards configBundle unchanged.
            override fun openWebview(activity: Activity, url: String, isLogin: Boolean, needHttpParams: Boolean, configBundle: Bundle) {
                val loadUrl = if (needHttpParams) {
                    WebViewLauncher.addPublicParams(url)
                } else {
                    url
                }
                if (isLogin) {
                    WebViewLauncher.openUrlWithExtras(
                            activity,
                            WebViewLauncher.buildLoginUrl(loadUrl),
                            configBundle
                    )
                } else {
                    WebViewLauncher.openUrlWithExtras(activity, loadUrl, configBundle)
                }
            }
        })
    }
}
