/*
 * Carries out the server calls and UI actions behind NotificationManager. Token upload and click
 * statistics are posted asynchronously on GlobalScope. Web pages, the browser, Facebook sharing
 * and the permission dialog are opened through other SDK helpers. Both network methods follow the
 * same pattern: build a request entity, post it to an EndpointUrls address, treat a result field
 * equal to 1 as success, and log anything else. Callers get nothing back, and outcomes are only
 * logged.
 */
package com.lanrato.riversdk.notification

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.constants3.RoleData
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils.CoroutineNetException
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.dialog.DialogFacade
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.locale.NotificationUtils
import com.lanrato.riversdk.share3.GlobalSocialShareManager
import com.lanrato.riversdk.urlparams.WebViewLauncher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Suppress("ComplexCondition")
class ServerNotificationPresenter {

    companion object {
        private const val TAG = "ServerNotificationPresenter"
    }

    fun uploadTokenToServer(context: Context, firebaseToken: String, projectId: String) {
        LogHelper.i(
            TAG, "uploadTokenToServer " +
                    "firebaseToken=$firebaseToken projectId=$projectId"
        )
        // Fields: game ID from the PRODUCTID config entry, the current account and user ID, the
        // already encoded token, the project ID, and the push setting state as "1" or "0".
        val requestParams = Bundle(8).also {
            it.putString("gameId", SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID"))
            it.putString("loginAccount", UserInformation.getInstance().loginAccount)
            it.putString("userId", UserInformation.getInstance().userId)
            it.putString("firebaseToken", firebaseToken)
            it.putString("firebaseProjectId", projectId)
            it.putString(
                "isPushSettingOpened",
                if (NotificationUtils.isPushSettingEnabled(context.applicationContext)) {
                    "1"
                } else {
                    "0"
                }
            )
        }

        // Fire-and-forget: the method returns before the request finishes, and the coroutine is
        // not tied to any lifecycle.
        GlobalScope.launch {
            try {
                val result = CoroutineNetRequestUtils.postRequestServer(
                    EndpointUrls.collectTokenUrl,
                    RequestEntity.obtain(requestParams)
                )
                // A null response, or any result value other than 1, counts as failure.
                if (result?.optInt("result") == 1) {
                    LogHelper.i(TAG, "uploadFirebaseTokenToServer success!")
                } else {
                    LogHelper.w(
                        TAG, "uploadFirebaseTokenToServer fail! msg= " +
                                "${result?.optString("msg")}"
                    )
                }
            } catch (e: CoroutineNetException) {
                // Only CoroutineNetException is handled here; it is logged and the upload is not
                // retried.
                LogHelper.e(TAG, "uploadFirebaseTokenToServer error :${e.message}")
            }
        }
    }

    /**
     * The extras carry the role fields and url as built in
     * NotificationManager.handleNotificationIntent.
     */
    fun openNotificationWebView(activity: Activity, extra: Bundle?) {
        WebViewLauncher.openWebPage(
            activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, extra
        )
    }

    fun statisticNotificationClick(context: Context?, sendId: String) {
        LogHelper.i(TAG, "statisticNotificationClick")
        GlobalScope.launch {
            try {
                // The click is sent under the key SEND_ID; success and failure are handled as in
                // uploadTokenToServer.
                val result = CoroutineNetRequestUtils.postRequestServer(
                    EndpointUrls.openTimesUrl,
                    RequestEntity.obtain(mutableMapOf("SEND_ID" to sendId))
                )
                if (result?.optInt("result") == 1) {
                    LogHelper.i(TAG, "statisticNotificationClick success!")
                } else {
                    LogHelper.w(
                        TAG, "statisticNotificationClick fail! msg= " +
                                "${result?.optString("msg")}"
                    )
                }
            } catch (e: CoroutineNetException) {
                LogHelper.e(TAG, "statisticNotificationClick error :${e.message}")
            }
        }
    }

    fun openNotificationBrowser(activity: Activity, extra: Bundle?) {
        // Same web type as openNotificationWebView, but this goes through launchWebView instead of
        // openWebPage.
        WebViewLauncher.launchWebView(
            activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, extra
        )
    }

    /**
     * Null role fields are passed as empty strings, while contentUrl may stay null.
     */
    fun shareRoleToFacebook(activity: Activity, roleData: RoleData, contentUrl: String?) {
        GlobalSocialShareManager.shareToFacebook(
            activity, roleData.roleId ?: "", roleData.roleName ?: "",
            roleData.roleLevel ?: "", roleData.serverId ?: "", contentUrl
        )
    }

    fun onRoleDataChanged(activity: Activity?, roleData: RoleData?) {}

    /**
     * NotificationManager calls this from onActivityCreated, so the dialog can appear each time an
     * activity is created.
     */
    fun openPushSettings(activity: Activity) {
        DialogFacade.showPermissionDialog(activity)
    }
}
