/*
 * Sends two custom_sdk_func events to the data monitor through one shared instance: app_resume on
 * each resume, and role_info with the role's server, id, name, level and VIP level.
 */
package com.lanrato.riversdk.report

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.constants3.RoleData
import com.lanrato.riversdk.core.monitor.RiverDataMonitor

/**
 * Reports app resumes and role info to the data monitor.
 */
class ReportManager private constructor() {

    fun onResume(activity: Activity) {
        // The activity is used only for its class name in the log; the event carries no activity
        // data.
        LogHelper.d(TAG, "onResume ${activity.javaClass.simpleName}")
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "app_resume")
    }

    fun reportRoleInfo(activity: Activity, roleData: RoleData) {
        LogHelper.d(TAG, "reportRoleInfo ${activity.javaClass.simpleName}")
        RiverDataMonitor.getInstance().trackEvent(
            "custom_sdk_func", "role_info",
            mapOf(
                "serverId" to roleData.serverId,
                "roleId" to roleData.roleId,
                "roleName" to roleData.roleName,
                "roleLevel" to roleData.roleLevel,
                "vipLevel" to roleData.vipLevel
            )
        )
    }

    companion object {
        private const val TAG = "ReportManager"
        /**
         * Created when the class loads, so getInstance() returns this one object every time.
         */
        private val INSTANCE = ReportManager()

        @JvmStatic
        fun getInstance(): ReportManager = INSTANCE
    }
}
