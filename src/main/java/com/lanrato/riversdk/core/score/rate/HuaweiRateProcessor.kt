/*
 * Asks the user to rate the app through Huawei AppGallery, either in the app or on the store page,
 * and then moves the rating chain on. RateInApp starts the market's guide-comment activity for a
 * result and suspends inside a main-thread coroutine. The result only arrives when the host's
 * activity result reaches this processor's onActivityResult, which sorts the result code into fail
 * or success. It then calls the listener that RateInApp stored in rateInAppResultListener, and
 * that listener resumes the coroutine. RateInStore opens the market detail page for the package.
 */
package com.lanrato.riversdk.core.score.rate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.score.view.EventData
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * inappRate 结果码：
 * 106：用户没有评论；
 * 107：当前版本不支持内评；
 * 0：其他情况；
 * 101 : 应用未发布到华为应用市场
 * 104 : 华为账号登录失效
 * 105 : 未弹窗
 */
class HuaweiRateProcessor(private val eventData: EventData?) : BaseMultipleRateProcessor() {
    /**
     * Passes this processor so that the handler can register its result listener on the object
     * that receives onActivityResult.
     */
    override fun getRateInApp(): BaseMultipleRateProcessor.IRateHandlerInterface {
        return RateInApp(this, eventData)
    }
    override fun getRateInStore(): BaseMultipleRateProcessor.IRateHandlerInterface {
        return RateInStore();
    }

    class RateInApp(private val huaweiRateProcessor: HuaweiRateProcessor, private val eventData: EventData?) : IRateHandlerInterface {
        override fun handle(activity: Activity, packageName: String, chain: IRateHandlerInterface.Chain) {
            // The coroutine waits for the activity result without blocking the main thread; the
            // chain is finished or forwarded only after the listener or an exception resolves
            // rateInApp.
            MainScope().launch {
                val rateInApp = rateInApp(activity)
                if (rateInApp) {
                    chain.finish()
                } else {
                    chain.forward()
                }
                trackEvent(eventData, if (rateInApp) "success" else "fail")
            }
        }

        /**
         * Suspends until onActivityResult calls onSuccess or onFail, or until starting the
         * activity throws, for example when no market app resolves the intent, which resumes
         * false.
         */
        private suspend fun rateInApp(context: Context): Boolean = suspendCoroutine { continuation ->
            if (context !is Activity) continuation.resume(false)
            try {
                val rateInAppListener = object : RateInAppResultListener {
                    override fun onSuccess() {
                        continuation.resume(true)
                    }

                    override fun onFail() {
                        continuation.resume(false)
                    }
                }
                // Setting the package restricts resolution of this action to the Huawei market
                // app.
                val rateIntent = Intent("com.huawei.appmarket.intent.action.guidecomment")
                rateIntent.setPackage("com.huawei.appmarket")
                (context as Activity).startActivityForResult(rateIntent, REQUEST_IN_APP_RATE_CODE)    // 结果返回到 onActivityResult
                // Stored on the outer processor because onActivityResult reads it from there.
                huaweiRateProcessor.rateInAppResultListener = rateInAppListener
            } catch (e: Exception) {
                LogHelper.e(TAG, "rateInApp exception", e)
                continuation.resume(false)
            }
        }
    }

    /**
     * Launch errors are only logged, and the chain is finished whether or not the market opened.
     */
    class RateInStore() : IRateHandlerInterface {
        override fun handle(activity: Activity, packageName: String, chain: IRateHandlerInterface.Chain) {
            try {
                // 跳转到华为应用市场
                val marketIntent = Intent(Intent.ACTION_VIEW)
                marketIntent.data = Uri.parse("appmarket://details?id=" + packageName)
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(marketIntent)
            } catch (e: java.lang.Exception) {
                LogHelper.e("HuaweiRateHandler", "Error opening Huawei App Market, " + e.message)
            }
            chain.finish()
        }
    }

    /**
     * Only request code 1001 is handled. Example: resultCode 106 calls onFail, rateInApp resolves
     * false and the chain is forwarded; any code not listed, such as -1, counts as success.
     */
    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        LogHelper.d(TAG, "onActivityResult requestCode:$requestCode resultCode:$resultCode")
        if (requestCode == REQUEST_IN_APP_RATE_CODE) {
            when(resultCode) {
                RESULT_NOT_SUPPORTED_COMMENTING,
                RESULT_UNKNOWN_ERROR,
                RESULT_NOT_RELEASED,
                RESULT_SIGN_IN_INVALID,
                RESULT_NOT_POP_UP,
                RESULT_NOT_COMMENTING -> {
                    rateInAppResultListener?.onFail()
                }

                else -> {
                    rateInAppResultListener?.onSuccess()
                }
            }
        }
    }

    /**
     * Shared between RateInApp, which writes it, and onActivityResult, which reads it; while it is
     * null, results are logged but go nowhere.
     */
    var rateInAppResultListener : RateInAppResultListener? = null

    interface RateInAppResultListener {
        fun onSuccess()
        fun onFail()
    }

    companion object {
        const val TAG = "HuaweiRateHandler"

        /**
         * Result codes from the market; all six are read as "no review was made".
         */
        const val RESULT_UNKNOWN_ERROR = 0
        const val RESULT_NOT_RELEASED = 101
        const val RESULT_SIGN_IN_INVALID = 104
        const val RESULT_NOT_POP_UP = 105
        const val RESULT_NOT_COMMENTING = 106
        const val RESULT_NOT_SUPPORTED_COMMENTING = 107
        const val REQUEST_IN_APP_RATE_CODE = 1001

    }
}
