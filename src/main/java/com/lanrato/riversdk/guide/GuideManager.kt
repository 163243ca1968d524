/*
 * Runs four device checks for push delivery and opens the settings screens that deal with a failed
 * one. pushDetect checks the network, the notification switch, whether GMS is installed and the
 * battery-optimization exemption. It wraps each check in a CheckResult and passes them, converted
 * to DetectResultInfo, straight to the callback. pushGuideOperate maps a check type string to a
 * settings Intent and reports whether that Intent started. The single instance comes from
 * getInstance and holds no state.
 */
package com.lanrato.riversdk.guide

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.firebase.model.DetectResultInfo
import com.lanrato.riversdk.fcmcheck.CheckResult
import com.lanrato.riversdk.fcmcheck.FcmCheck
import com.lanrato.riversdk.fcmcheck.toDescription
import com.lanrato.riversdk.fcmcheck.toDetectEntity
import com.lanrato.riversdk.fcmcheck.toName
import com.lanrato.riversdk.utils.NetworkUtils

/**
 * Checks what push delivery needs on this device and opens the settings pages that fix it.
 */
class GuideManager private constructor() {

    /**
     * Each callback here is called synchronously, before the method that received it returns.
     */
    interface DetectCallback<T> {
        fun onSuccess(t: T)
    }

    interface OperateCallback {
        fun onResult(success: Boolean)
    }

    interface NoticePermissionCallback {
        fun onResult(isEnabled: Boolean)
    }

    /** Runs the device checks and hands their results over. */
    fun pushDetect(activity: Activity?, callback: DetectCallback<DetectResultInfo>) {
        // With a null activity no check runs and the callback is not called.
        if (activity == null) {
            LogHelper.e(TAG, "pushDetect activity is null")
            return
        }
        // The list order fixes the order of entries in DetectResultInfo. The fourth argument
        // reaches only CheckResult.Error; it is true for the notification and battery checks and
        // false for the network and GMS checks.
        val results = listOf(
            check(activity, FcmCheck.NetworkEnvCheck, NetworkUtils.isNetworkAvailable(activity), false),
            check(activity, FcmCheck.NoticeSwitchCheck, areNotificationsEnabled(activity), true),
            check(activity, FcmCheck.GmsServiceCheck, isGmsInstalled(activity), false),
            check(activity, FcmCheck.BatteryCheck, isIgnoringBatteryOptimizations(activity), true)
        )
        callback.onSuccess(DetectResultInfo(results.map { it.toDetectEntity() }))
    }

    /** Opens the settings page for the check named by type. */
    fun pushGuideOperate(activity: Activity?, type: String, callback: OperateCallback) {
        // An unknown type and a null activity both answer false without opening anything.
        val check = FcmCheck.getFcmCheckFromString(type)
        if (activity == null || check == null) {
            LogHelper.e(TAG, "pushGuideOperate activity=$activity unknown type=$type")
            callback.onResult(false)
            return
        }
        // The notification settings page needs the package extra to show this app. GmsServiceCheck
        // and any other check fall through to the app-details page.
        val intent = when (check) {
            FcmCheck.NoticeSwitchCheck -> Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            FcmCheck.BatteryCheck -> Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
            FcmCheck.NetworkEnvCheck -> Intent(Settings.ACTION_WIRELESS_SETTINGS)
            else -> appDetailsIntent(activity)
        }
        // True only means startActivity did not throw, not that the user changed the setting.
        callback.onResult(startSettings(activity, intent))
    }

    fun checkNoticePermission(activity: Activity?, callback: NoticePermissionCallback) {
        // A null activity answers false instead of skipping the callback.
        callback.onResult(activity != null && areNotificationsEnabled(activity))
    }

    fun openAppSystemSetting(activity: Activity?) {
        if (activity == null) {
            LogHelper.e(TAG, "openAppSystemSetting activity is null")
            return
        }
        startSettings(activity, appDetailsIntent(activity))
    }

    /**
     * passed picks Success or Error; the name and description are built from the context for both.
     */
    private fun check(context: Context, check: FcmCheck, passed: Boolean, isGuide: Boolean): CheckResult {
        val name = check.toName(context)
        val description = check.toDescription(context)
        return if (passed) {
            CheckResult.Success(check, name, description)
        } else {
            CheckResult.Error(check, name, description, isGuide)
        }
    }

    private fun areNotificationsEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    /**
     * GMS counts as installed when the package manager finds the package. NameNotFoundException
     * means it is absent, and other exceptions propagate.
     */
    private fun isGmsInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(GMS_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    private fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        // True means the system exempts this package from battery optimization, which the battery
        // check counts as passed.
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }

    private fun appDetailsIntent(context: Context): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))

    /**
     * Any exception from startActivity, for example when no activity handles the intent, is logged
     * and turned into false.
     */
    private fun startSettings(activity: Activity, intent: Intent): Boolean = try {
        activity.startActivity(intent)
        true
    } catch (e: Exception) {
        LogHelper.e(TAG, "startSettings Exception = $e")
        false
    }

    companion object {
        private const val TAG = "GuideManager"
        private const val GMS_PACKAGE = "com.google.android.gms"
        /**
         * Created eagerly with the companion object. Because the constructor is private,
         * getInstance is the only way to get it.
         */
        private val instance = GuideManager()

        @JvmStatic
        fun getInstance(): GuideManager = instance
    }
}
