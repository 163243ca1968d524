package com.lanrato.riversdk.core.review

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.score.rate.RateProcessor
import com.lanrato.riversdk.eventdata.EventData
import com.lanrato.riversdk.locale.MarketUtils
import org.json.JSONObject

/**
 * Holds the app review config sent by the server and asks the store for its review (or opens the
 * config's review page) when a game event matches the config's eventName (and eventValue, when set).
 */
class GameReviewManager private constructor() {

    private var reviewConfig: JSONObject? = null
    private var reviewDialogListener: ((Activity, String) -> Unit)? = null

    /** Request params for the review config: its trigger mode, or an empty bundle before init. */
    val sdkReviewConfigParams: Bundle
        get() = Bundle().apply {
            reviewConfig?.let { putString("triggerMode", it.optInt("triggerMode").toString()) }
        }

    fun setSDKReviewConfig(context: Context?, config: JSONObject) {
        reviewConfig = config
        LogHelper.i(TAG, "review config set: $config")
    }

    /** Called with the page URL whenever the review page should be shown. */
    fun setReviewDialogListener(listener: (Activity, String) -> Unit) {
        reviewDialogListener = listener
    }

    /** Shows the review page for a TCA trigger; the trigger has already matched, so no event check. */
    fun tcaShowReviewDialog(activity: Activity, eventName: String?, eventValue: String?) {
        LogHelper.i(TAG, "tcaShowReviewDialog event=$eventName value=$eventValue")
        showReviewPage(activity)
    }

    /** Shows the review page when the game event matches the config. */
    fun checkShowReviewDialog(activity: Activity?, eventName: String?, eventValue: String?) {
        val config = reviewConfig ?: return
        if (activity == null || config.optString("eventName") != eventName) return
        val wantedValue = config.optString("eventValue")
        if (wantedValue.isNotEmpty() && wantedValue != eventValue) return
        showReviewPage(activity)
    }

    private fun showReviewPage(activity: Activity) {
        val config = reviewConfig ?: return
        // goodInApp "1": the store's in-app review, its page when that fails; "2": the store's page.
        val process = when (config.optString("goodInApp")) {
            "1" -> RateProcessor.RateProcess.APP_RATE_WITH_STORE_RATE
            "2" -> RateProcessor.RateProcess.IN_STORE_RATE_ONLY
            else -> null
        }
        if (process != null) {
            MarketUtils.openStoreRating(activity, SDKInformation.getInstance().getPlatform(), process, activity.packageName,
                EventData(config.optString("eventName"), config.optString("eventValue"), config.optString("tcaActionId")))
            return
        }
        val url = config.optString("goodUrl")
        if (url.isEmpty()) {
            LogHelper.w(TAG, "no review url configured")
            return
        }
        reviewDialogListener?.invoke(activity, url)
    }

    companion object {
        private const val TAG = "GameReviewManager"
        private val sharedInstance by lazy { GameReviewManager() }

        @JvmStatic
        fun getInstance(): GameReviewManager = sharedInstance
    }
}
