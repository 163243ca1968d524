package com.lanrato.riversdk.utils

import android.app.Activity
import android.app.Dialog
import android.os.Process
import android.os.SystemClock
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract
import kotlin.system.exitProcess

/** Clock values for requests, plus the activity, dialog and click checks the SDK puts next to them. */
@OptIn(ExperimentalContracts::class)
object TimeUtils {

    private const val FAST_CLICK_INTERVAL_MS = 1000L

    private var lastClickTime = 0L

    /** Unix time in seconds as text, the form signed requests send as "timeStamp". */
    @JvmStatic
    fun getTimeStamp(): String = (System.currentTimeMillis() / 1000).toString()

    /** Unix time in milliseconds as text. */
    @JvmStatic
    fun getSystemTimeMillis(): String = System.currentTimeMillis().toString()

    /** True when the activity exists and is neither finishing nor destroyed. */
    @JvmStatic
    fun isActivityValid(activity: Activity?): Boolean {
        contract { returns(true) implies (activity != null) }
        return activity != null && !activity.isFinishing && !activity.isDestroyed
    }

    /** True when the previous click came less than a second ago; otherwise records this click. */
    @JvmStatic
    @Synchronized
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < FAST_CLICK_INTERVAL_MS) {
            return true
        }
        lastClickTime = now
        return false
    }

    /** Forgets the last click, so the next isFastClick returns false. */
    @JvmStatic
    @Synchronized
    fun resetClickTimer() {
        lastClickTime = 0L
    }

    @JvmStatic
    fun dismissDialog(dialog: Dialog?) {
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /** Ends the app process. */
    @JvmStatic
    fun exitApplication() {
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }
}
