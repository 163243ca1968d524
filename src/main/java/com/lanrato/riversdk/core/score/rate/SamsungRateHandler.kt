/*
 * Supplies the two Samsung rating handlers that BaseMultipleRateProcessor obtains through
 * createInAppHandler and createStoreHandler. The in-app handler opens the samsungapps AppRating
 * page for the package. If that works it calls chain.finish(); if it fails it calls
 * chain.forward(). In both cases it then records the outcome through trackEvent with the given
 * EventData. The store handler opens the samsungapps ProductDetail page and only logs when that
 * fails.
 */
package com.lanrato.riversdk.core.score.rate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.eventdata.EventData

/**
 ** 处理三星评分的功能
 */
class SamsungRateHandler(private val eventData: EventData?) : BaseMultipleRateProcessor() {

    companion object {
        /**
         * Shared log tag, read by both nested handlers even though they are separate classes.
         */
        const val TAG3 = "SamsungRateHandler"
    }

    override fun createInAppHandler(): RateHandler {
        // The EventData given to the outer class is passed on here so that the in-app path can
        // attach it to its tracking call.
        return AppRatingHandler(eventData)
    }

    override fun createStoreHandler(): RateHandler {
        return ProductDetailHandler()
    }

    /**
     ** 三星native rating的处理
     */
    class AppRatingHandler(eventData: EventData?) : RateHandler {

        private val eventData: EventData? = eventData

        /**
         * The chain is told to finish or forward before trackEvent runs, so the event is recorded
         * after the next handler has already been started.
         */
        override fun handle(activity: Activity, packageName: String, chain: RateHandler.Chain) {
            val openRatingSuccess = openAppRating(activity, packageName)
            if (openRatingSuccess) {
                // 弹出三星Rating成功，调用 finish(), 不用调用后续handler
                chain.finish()
            }else {
                // 弹出三星Rating失败，尝试走下一个handler
                chain.forward()
            }

            // 记录埋点：1）成功；2）失败(异常）
            trackEvent(eventData, if (openRatingSuccess) {
                "success"
            } else {
                "fail"
            })
        }

        /**
         * 打开三星native rating
         */
        private fun openAppRating(activity: Activity, packageName: String): Boolean {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                // "Success" only means that startActivity returned without throwing, not that the
                // user rated. For example, a device with no app handling the samsungapps scheme
                // throws here, which returns false and leads to chain.forward().
                intent.data = Uri.parse("samsungapps://AppRating/$packageName")
                activity.startActivity(intent)
                return true
            } catch (e: Exception) {
                LogHelper.e(TAG3, "Error opening Samsung App Rating, ${e.message}")
                return false
            }
        }
    }

    /**
     ** 三星inner store的处理
     */
    class ProductDetailHandler : RateHandler {
        override fun handle(activity: Activity, packageName: String, chain: RateHandler.Chain) {
            try {
                val intent = Intent()
                intent.data = Uri.parse("samsungapps://ProductDetail/$packageName")
                // FLAG_INCLUDE_STOPPED_PACKAGES lets the intent also match components of packages
                // in the stopped state.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                activity.startActivity(intent)
            } catch (e: Exception) {
                // A failure is only logged here, with no fallback.
                LogHelper.e(TAG3, "Error opening Samsung RateInStore, ${e.message}")
            }
        }
    }
}
