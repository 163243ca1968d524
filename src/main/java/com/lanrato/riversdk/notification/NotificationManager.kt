/*
 * Singleton that runs the push notification flow. It fetches the Firebase token and hands it off
 * for upload, routes a tapped notification's bundle to a web view, browser or share action, and
 * records clicks. All network and UI work goes through one shared ServerNotificationPresenter.
 * Click IDs are queued in sendIds and reported only once the user is logged in, so a click can
 * arrive before login and still be sent by a later sendPendingClicks call.
 */
package com.lanrato.riversdk.notification

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.callback.TokenCallback
import com.lanrato.riversdk.push.NotificationBase
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.codec.Base64Codec

object NotificationManager : NotificationBase() {

    /**
     * Send IDs that were clicked but not yet reported; onNotificationClick fills it and
     * sendPendingClicks empties it. Duplicates are kept, so each click is reported.
     */
    private val sendIds = ArrayList<String>()

    private val presenter = ServerNotificationPresenter()

    override fun onActivityCreated(activity: Activity) {
        presenter.openPushSettings(activity)
    }

    override fun uploadFirebaseToken(activity: Activity) {
        val context = activity.applicationContext
        val firebase = FirebaseWrapper.getInstance()
        val callback = TokenUploadCallback(context)
        firebase.getInstanceId(context, callback)
    }

    class TokenUploadCallback(private val context: Context) : TokenCallback<String> {
        override fun onFailed(code: Int, msg: String) {
            LogHelper.w("FirebaseManager", "uploadFirebaseTokenToServer onFailed msg=$msg")
        }

        override fun onSuccess(token: String) {
            // The token is encoded before both the comparison and the upload, so the stored token
            // must be in the same encoded form for the equality check to match.
            val base64Token =
                Base64Codec.encode(token.toByteArray())
            // Only upload when the token differs from the stored one
            if (gameInfoHolder.getToken(context) == base64Token) {
                return
            }
            // The sender ID is found by resource name at runtime and sent to the server as the
            // Firebase project ID.
            val projectId = context.getString(
                ResourceUtils.getStringId(context, "gcm_defaultSenderId")
            )
            presenter.uploadTokenToServer(context, base64Token, projectId)
        }
    }

    override fun handleNotificationIntent(activity: Activity, bundle: Bundle) {
        val functionType: String? = bundle.getString("FUNCTION_TYPE")
        val functionOpen: String? = bundle.getString("FUNCTION_OPEN")
        val link: String? = bundle.getString("FORWARD_LINK")
        val jumpUrl: String? = bundle.getString("JUMP_URL")
        // url starts as FORWARD_LINK and is replaced by JUMP_URL only in the first branch below.
        val urlMap = Bundle(8).apply {
            putString("roleId", roleData.roleId)
            putString("roleName", roleData.roleName)
            putString("roleLevel", roleData.roleLevel)
            putString("serverId", roleData.serverId)
            putString("url", link)
        }
        // This check wins over every other case: FUNCTION_TYPE fb_share with a valid JUMP_URL
        // opens the web view, not the share. If no branch matches, the tap does nothing.
        val isValid = StringUtils.isNotEmpty(functionType) && StringUtils.isValidUrl(jumpUrl)
        if (isValid) {
            urlMap.putString("url", jumpUrl)
            presenter.openNotificationWebView(activity, urlMap)
        } else if ("fb_share" == functionType) {
            presenter.shareRoleToFacebook(activity, roleData, link)
        } else if ("fb_social" == functionType) {
            presenter.onRoleDataChanged(activity, roleData)
        } else if ("browser" == functionOpen) {
            presenter.openNotificationBrowser(activity, urlMap)
        } else if ("webview" == functionOpen) {
            presenter.openNotificationWebView(activity, urlMap)
        }
    }

    @PublicApi
    override fun onNotificationClick(context: Context?, sendId: String) {
        LogHelper.d("GlobalFirebaseManager", "onNotificationClick context=$context sendId=$sendId")
        sendIds.add(sendId)
        val eventInfo:Map<String,String> = mutableMapOf(
                "sendId" to sendId
        )
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "push_click", eventInfo)
        // When logged out, the ID stays queued for a later sendPendingClicks call.
        if (UserInformation.getInstance().getLoginStatus()) {
            sendPendingClicks(context)
        }
    }

    override fun sendPendingClicks(context: Context?) {
        // Removing through the iterator avoids ConcurrentModificationException. Each ID is removed
        // as soon as its request is launched, before the result is known, so a failed report is
        // not retried.
        val itemIterator = sendIds.iterator()
        while (itemIterator.hasNext()) {
            val sendId = itemIterator.next()
            presenter.statisticNotificationClick(context, sendId)
            itemIterator.remove()
        }
    }
}
