package com.lanrato.riversdk.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ActivityUtils {

    /** True for a non-null activity that is neither finishing nor destroyed. */
    @JvmStatic
    fun isActivityAlive(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed

    /** A context is alive unless it is (or wraps) an activity that is no longer alive. */
    @JvmStatic
    fun isContextAlive(context: Context?): Boolean {
        var ctx = context ?: return false
        while (ctx is ContextWrapper) {
            if (ctx is Activity) return isActivityAlive(ctx)
            ctx = ctx.baseContext ?: return true
        }
        return true
    }
}
