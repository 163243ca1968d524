package com.lanrato.riversdk.push

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.constants3.RoleData
import com.lanrato.riversdk.utils.PrefsUtils

/** Push notification handling shared by the SDK's notification managers. */
abstract class NotificationBase {

    /** The role the game last reported; notification links carry it. */
    protected var roleData = RoleData(null, null, null)

    protected val gameInfoHolder = GameInfoHolder()

    abstract fun onActivityCreated(activity: Activity)

    abstract fun uploadFirebaseToken(activity: Activity)

    abstract fun handleNotificationIntent(activity: Activity, bundle: Bundle)

    abstract fun onNotificationClick(context: Context?, sendId: String)

    abstract fun sendPendingClicks(context: Context?)

    /**
     * The game entered a server, so the user is logged in: keep the role, upload the push token
     * with the user's ids and report the clicks that waited for login.
     */
    fun updateRoleInfo(activity: Activity, roleData: RoleData) {
        LogHelper.d(TAG, "updateRoleInfo roleId=${roleData.roleId} serverId=${roleData.serverId}")
        this.roleData = roleData
        uploadFirebaseToken(activity)
        sendPendingClicks(activity.applicationContext)
    }

    /** Push details kept on the device. */
    class GameInfoHolder {
        /** The push token kept for this game (Base64), or "" when none is kept. */
        fun getToken(context: Context): String =
            PrefsUtils.getString(context, PREFS_NAME, KEY_TOKEN, "")
    }

    companion object {
        private const val TAG = "NotificationBase"
        private const val PREFS_NAME = "river_push_info"
        private const val KEY_TOKEN = "firebase_token"
    }
}
