/*
 * Rating processor for Google Play: the in-app handler requests and launches a Play review flow,
 * and the store handler opens the app's Play Store page. The in-app handler runs in a main-thread
 * coroutine that suspends until RateInAppResult callbacks, fired from Task completion listeners,
 * report success or failure. Success finishes the chain, failure forwards it to the next handler,
 * and either outcome is then tracked.
 */
package com.lanrato.riversdk.core.score.rate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.eventdata.EventData
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.util.regex.Pattern
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class GooglePlayRateHandler(private val eventData: EventData?) : BaseMultipleRateProcessor() {
    override fun createInAppHandler(): RateHandler {
        return InAppReviewHandler(eventData)
    }

    override fun createStoreHandler(): RateHandler {
        return RateInStoreHandler()
    }

    class InAppReviewHandler(private val eventData: EventData?) : RateHandler {

        override fun handle(
            activity: Activity,
            packageName: String,
            chain: RateHandler.Chain
        ) {
            // MainScope runs on the main dispatcher, so chain calls and tracking happen on the UI
            // thread; an exception inside the coroutine is logged and neither finishes nor
            // forwards the chain.
            MainScope().launch {
                try {
                    val result = rateInApp(activity)
                    if (result) {
                        chain.finish()
                    } else {
                        // With APP_RATE_WITH_STORE_RATE this hands control to RateInStoreHandler.
                        chain.forward()
                    }
                    trackEvent(eventData, if (result) "success" else "fail")
                } catch (e: Exception) {
                    LogHelper.e(TAG2, "rateInApp exception", e)
                }
            }
        }

        private suspend fun rateInApp(activity: Activity): Boolean {
            // Bridges the callback API into a suspend call: onSuccess resumes with true, onFail
            // with false, and onFinish leaves the continuation untouched.
            return suspendCoroutine { continuation ->
                requestReview(activity, object : RateInAppResult {
                    override fun onSuccess() {
                        continuation.resume(true)
                    }

                    override fun onFail() {
                        continuation.resume(false)
                    }

                    override fun onFinish() {
                    }
                })
            }
        }

        private fun requestReview(
            activity: Activity,
            rateInAppResult: RateInAppResult?
        ) {
            try {
                val manager = ReviewManagerFactory.create(activity)
                val request = manager.requestReviewFlow()
                request.addOnCompleteListener { task ->
                    onReviewFlowComplete(manager, activity, this, rateInAppResult, task)
                }
            } catch (e: Exception) {
                // Failures while creating the manager or requesting the flow are reported as
                // onFail, so the suspended caller resumes with false.
                LogHelper.e(TAG2, "requestReviewFlow exception", e)
                rateInAppResult?.onFail()
            }
        }

        private fun matchPopupResult(reviewInfo: ReviewInfo, rateInAppResult: RateInAppResult?) {
            // Reads the isNoOp value from the ReviewInfo's string form. "isNoOp=false" reports
            // success, "isNoOp=true" or any other word reports failure, and a string without the
            // key also reports failure.
            val pattern = Pattern.compile("isNoOp=(\\w+)")
            val matcher = pattern.matcher(reviewInfo.toString())

            if (matcher.find()) {
                val isNoOpValue = matcher.group(1)
                if ("false" == isNoOpValue) {
                    rateInAppResult?.onSuccess()
                } else {
                    rateInAppResult?.onFail()
                }
                LogHelper.d(TAG2, "matchPopupResult isNoOp:$isNoOpValue")
            } else {
                rateInAppResult?.onFail()
                LogHelper.d(TAG2, "matchPopupResult 未找到 isNoOp 的值")
            }
        }

        companion object {
            private fun onReviewFlowComplete(
                manager: ReviewManager,
                activity: Activity,
                handler: InAppReviewHandler,
                rateInAppResult: RateInAppResult?,
                task: Task<ReviewInfo>
            ) {
                if (task.isSuccessful) {
                    val reviewInfo = task.result
                    // The outcome is decided from reviewInfo right after launchReviewFlow is
                    // called, not when the returned flow Task completes; that Task only triggers
                    // onFinish.
                    val flow = manager.launchReviewFlow(activity, reviewInfo)
                    handler.matchPopupResult(reviewInfo, rateInAppResult)
                    flow.addOnCompleteListener { flowTask -> onLaunchFlowComplete(rateInAppResult, flowTask) }
                } else {
                    // A failed request reports onFail, which resumes the suspended caller with
                    // false.
                    LogHelper.e(TAG2, "Error opening Google Play App Rating, error:${task.exception?.message ?: ""}")
                    rateInAppResult?.onFail()
                }
            }

            private fun onLaunchFlowComplete(rateInAppResult: RateInAppResult?, task: Task<*>) {
                rateInAppResult?.onFinish()
            }
        }
    }

    class RateInStoreHandler : RateHandler {
        override fun handle(
            activity: Activity,
            packageName: String,
            chain: RateHandler.Chain
        ) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                // Builds the Play Store details address from packageName and opens it with
                // ACTION_VIEW; a failure is only logged.
                intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                activity.startActivity(intent)
            } catch (e: Exception) {
                LogHelper.e(TAG2, "RateInStore,error:" + e.message)
            }
        }
    }

    /**
     * onSuccess and onFail carry the rating outcome; onFinish signals that the launched review
     * flow completed.
     */
    interface RateInAppResult {
        fun onSuccess()

        fun onFail()

        fun onFinish()

    }

    companion object {
        const val TAG2 = "GooglePlayRateHandler"
    }
}
