/*
 * Offers two ways to rate the app on Google Play: an in-app review through the Play Core review
 * API, and opening the app's Play Store page. RateInApp requests a ReviewInfo and launches the
 * review flow. It decides success from an isNoOp flag read out of the ReviewInfo's text, and wraps
 * that callback result in a coroutine. Its handle method then calls chain.finish on success or
 * chain.forward otherwise, and tracks a "success" or "fail" event. RateInStore sends an
 * ACTION_VIEW intent with the store URL.
 */
package com.lanrato.riversdk.core.score.rate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.score.view.EventData
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import java.util.regex.Pattern
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * eventData is passed only to RateInApp for event tracking; RateInStore receives none.
 */
class GooglePlayRateProcessor constructor(private val eventData: EventData?): BaseMultipleRateProcessor() {

    companion object {
        const val TAG = "GooglePlayRateHandler"
    }

    override fun getRateInApp(): IRateHandlerInterface {
        return RateInApp(eventData)
    }

    override fun getRateInStore(): IRateHandlerInterface {
        return RateInStore()
    }

    /**
     * 请求 in-app-rating 评分
     */
    class RateInApp constructor(private val eventData: EventData?): IRateHandlerInterface {

        /**
         * 回调结果确认
         */
        private fun matchPopupResult(reviewInfo: ReviewInfo, rateInAppResult: RateInAppResult?) {
            // The regex captures the word characters after isNoOp= in the ReviewInfo's toString
            // text. Text containing isNoOp=false counts as success, while isNoOp=true, any other
            // value, or no match at all counts as failure.
            val pattern = Pattern.compile("isNoOp=(\\w+)")
            val matcher = pattern.matcher(reviewInfo.toString())

            if (matcher.find()) {
                val isNoOpValue = matcher.group(1)
                if ("false" == isNoOpValue) {
                    rateInAppResult?.onSuccess()
                } else {
                    rateInAppResult?.onFail()
                }
                LogHelper.d(TAG, "matchPopupResult isNoOp:$isNoOpValue")
            } else {
                rateInAppResult?.onFail()
                LogHelper.d(TAG, "matchPopupResult 未找到 isNoOp 的值")
            }
        }

        /**
         * 使用了suspendCoroutine来将回调风格的API包装成协程风格
         */
        private suspend fun rateInApp(activity: Activity) = suspendCoroutine<Boolean> {
            // Only onSuccess and onFail resume the coroutine. onFinish does nothing here, so the
            // suspended caller continues as soon as a result is reported.
            requestReviewFlow(activity, object : RateInAppResult {
                override fun onFail() {
                    it.resume(false)
                }

                override fun onSuccess() {
                    it.resume(true)
                }

                override fun onFinish() {
                    // result has already been delivered by onSuccess/onFail
                }
            })
        }

        /**
         * 请求评分
         */
        private fun requestReviewFlow(activity: Activity, rateInAppResult: RateInAppResult?) {
            try {
                val reviewManager = ReviewManagerFactory.create(activity)
                val request = reviewManager.requestReviewFlow()
                // Runs when the review request task completes. A failed task logs the exception
                // message, or an empty string when there is none, and reports failure.
                request.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // launch review flow
                        val reviewInfo = task.result
                        val flow = reviewManager.launchReviewFlow(activity, reviewInfo)
                        // The outcome is judged from reviewInfo right after launching, without
                        // waiting for the flow's completion listener.
                        matchPopupResult(reviewInfo, rateInAppResult)
                        flow.addOnCompleteListener {
                            // The flow has finished.
                            rateInAppResult?.onFinish()
                        }
                    } else {
                        LogHelper.e(
                                TAG, "Error opening Google Play App Rating, "
                                + "error:${task.exception?.message ?: ""}"
                        )
                        rateInAppResult?.onFail()
                    }
                }
            }catch (e:Exception){
                // Exceptions thrown while creating the manager or starting the request are turned
                // into onFail, so a suspended caller is still resumed.
                LogHelper.e(TAG, "requestReviewFlow exception", e)
                rateInAppResult?.onFail()
            }
        }

        /**
         * Each call starts a new coroutine in MainScope, which uses the main dispatcher. handle
         * therefore returns at once, and the chain continues later.
         */
        override fun handle(activity: Activity, packageName: String, chain: IRateHandlerInterface.Chain) {
            // 协程处理
            MainScope().launch {
                try {
                    val status = rateInApp(activity)
                    if (status) {
                        chain.finish()
                    } else {
                        chain.forward()
                    }
                    BaseMultipleRateProcessor.trackEvent(eventData, if (status) "success" else "fail")
                } catch (e: Exception) {
                    // If rateInApp or the chain call throws, the exception is only logged and no
                    // event is tracked.
                    LogHelper.e(TAG, "rateInApp exception", e)
                }
            }
        }
    }

    /**
     * 在市场评分
     */
    class RateInStore: IRateHandlerInterface {
        override fun handle(activity: Activity, packageName: String, chain: IRateHandlerInterface.Chain) {
            try {
                val goToMarketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${packageName}"))
                return activity.startActivity(goToMarketIntent)
            } catch (e: Exception) {
                // An exception such as ActivityNotFoundException, raised when no app can open the
                // URL, is logged here instead of being thrown.
                LogHelper.e(TAG, "RateInStore," + "error:" + e.message)
            }
        }
    }

    /**
     * requestReviewFlow reports its outcome through onSuccess or onFail, and calls onFinish when
     * the launched flow completes.
     */
    interface RateInAppResult {
        fun onFail()
        fun onSuccess()
        fun onFinish()
    }
}
