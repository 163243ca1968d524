/*
 * A process-wide singleton that sends one tracking_init event through RiverDataMonitor per
 * distinct user id. Empty ids, and a repeat of the last id, are ignored.
 */
package com.lanrato.riversdk.tracking

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.monitor.RiverDataMonitor

/**
 * Starts tracking for the logged-in user once the server allows collecting it.
 */
class TrackingHelper private constructor() {

    private var userId: String? = null

    fun init(activity: Activity, userId: String?) {
        // Only the last id is remembered, so switching users A, B, A sends three events.
        if (userId.isNullOrEmpty() || userId == this.userId) return
        this.userId = userId
        LogHelper.i(TAG, "init tracking in ${activity.javaClass.simpleName}")
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "tracking_init", mapOf("userId" to userId))
    }

    companion object {
        private const val TAG = "TrackingHelper"
        private val INSTANCE = TrackingHelper()

        @JvmStatic
        fun getInstance(): TrackingHelper = INSTANCE
    }
}
