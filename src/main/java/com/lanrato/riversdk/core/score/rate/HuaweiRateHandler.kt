/*
 * Rating processor for the Huawei app market: the in-app handler starts the market's
 * guided-comment screen for a result, and the store handler opens the app's market details page
 * and then finishes the chain. The in-app handler stores a ResultCallback in the processor's
 * listener field and suspends until onActivityResult maps the returned result code to success or
 * failure. The host activity must therefore pass its results to this processor for the coroutine
 * to resume.
 */
package com.lanrato.riversdk.core.score.rate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.eventdata.EventData
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class HuaweiRateHandler(private val eventData: EventData?) : BaseMultipleRateProcessor() {
    /**
     * Set by HuaweiInAppHandler after it starts the comment screen and read by onActivityResult;
     * only the most recent request's callback is kept.
     */
    var listener: ResultCallback? = null
    override fun createStoreHandler(): RateHandler {
        return HuaweiStoreHandler()
    }

    override fun createInAppHandler(): RateHandler {
        return HuaweiInAppHandler(this, eventData)
    }

    override fun onActivityResult(
        activity: Activity?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        LogHelper.d(TAG, "onActivityResult requestCode:$requestCode resultCode:$resultCode")
        // Results for other request codes are ignored. Codes 107, 0, 101, 104, 105 and 106 report
        // failure and any other code reports success, so resultCode 102 calls onSuccess and 0
        // calls onFail.
        if (requestCode == REQUEST_GUIDE_COMMENT) {
            if (resultCode == RESULT_SUCCESS || resultCode == RESULT_CANCELED || resultCode == RESULT_101 ||
                resultCode == RESULT_104 || resultCode == RESULT_105 || resultCode == RESULT_106) {
                listener?.onFail()
            } else {
                listener?.onSuccess()
            }
        }
    }

    class HuaweiInAppHandler(
        private val huaweiRateProcessor: HuaweiRateHandler,
        private val eventData: EventData?
    ) : RateHandler {
        override fun handle(
            activity: Activity,
            packageName: String,
            chain: RateHandler.Chain
        ) {
            // Success finishes the chain; failure forwards to the next handler, which for
            // APP_RATE_WITH_STORE_RATE is HuaweiStoreHandler. The outcome is tracked after that.
            MainScope().launch {
                val result = rateInApp(activity)
                if (result) {
                    chain.finish()
                } else {
                    chain.forward()
                }
                trackEvent(eventData, if (result) "success" else "fail")
            }
        }

        private suspend fun rateInApp(context: Context?): Boolean {
            return suspendCoroutine{ continuation ->
                if (context !is Activity) continuation.resume(false)
                val callback = object : ResultCallback {
                    override fun onSuccess() {
                        continuation.resume(true)
                    }

                    override fun onFail() {
                        continuation.resume(false)
                    }
                }
                try {
                    val intent = Intent("com.huawei.appmarket.intent.action.guidecomment").apply {
                        setPackage("com.huawei.appmarket")
                    }
                    (context as Activity).startActivityForResult(intent, REQUEST_GUIDE_COMMENT)
                    // The callback is registered after the screen starts, and onActivityResult
                    // resumes the continuation through it with true or false.
                    huaweiRateProcessor.listener = callback
                } catch (e: Exception) {
                    LogHelper.e(TAG, "rateInApp exception", e)
                    // If the market app is missing or the intent cannot start, the coroutine
                    // resumes with false.
                    continuation.resume(false)
                }
            }
        }
    }


    class HuaweiStoreHandler : RateHandler {
        override fun handle(activity: Activity, packageName: String, chain: RateHandler.Chain) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("appmarket://details?id=$packageName")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            } catch (e: Exception) {
                LogHelper.e(TAG, "Error opening Huawei App Market, ${e.message}")
            }
            // The chain is finished whether or not the market page opened.
            chain.finish()
        }
    }

    interface ResultCallback {
        fun onSuccess()

        fun onFail()
    }

    companion object {
        const val TAG = "HuaweiRateHandler"

        // 评分页面启动requestCode
        const val REQUEST_GUIDE_COMMENT = 1001

        // 以下结果码均按评分失败处理，其余结果码按成功处理
        const val RESULT_SUCCESS = 107

        const val RESULT_CANCELED = 0

        const val RESULT_101 = 101

        const val RESULT_104 = 104

        const val RESULT_105 = 105

        const val RESULT_106 = 106
    }
}
