/*
 * Sends the user to Samsung Galaxy Store through samsungapps deep links, with one handler for an
 * in-app rating screen and one for the product page. The in-app handler is synchronous: it opens
 * the rating URI and treats a launch that does not throw as success. It then finishes the chain on
 * success or forwards it on failure, and records the outcome through trackEvent. The store handler
 * opens the detail page and only logs errors.
 */
package com.lanrato.riversdk.core.score.rate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.score.view.EventData

class SamsungRateProcessor(private val eventData: EventData?) : BaseMultipleRateProcessor() {
    override fun getRateInApp(): IRateHandlerInterface {
        return RateInApp(eventData)
    }

    override fun getRateInStore(): IRateHandlerInterface {
        return RateInStore()
    }

    class RateInApp(private val eventData: EventData?) : IRateHandlerInterface {
        override fun handle(activity: Activity, packageName: String, chain: IRateHandlerInterface.Chain) {
            // True only means the rating screen was launched, not that the user submitted a
            // rating.
            val result = rateInApp(activity, packageName)
            if (result) {
                chain.finish()
            } else {
                chain.forward()
            }
            trackEvent(eventData, if (result) "success" else "fail")
        }

        /**
         * An exception, such as no app handling the samsungapps scheme, yields false, so the chain
         * is forwarded.
         */
        private fun rateInApp(activity: Activity, packageName: String): Boolean {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("samsungapps://AppRating/$packageName")
                activity.startActivity(intent)
                return true
            } catch (e: Exception) {
                LogHelper.e(TAG, "Error opening Samsung App Rating, " + e.message)
                return false
            }
        }
    }

    class RateInStore : IRateHandlerInterface {
        override fun handle(activity: Activity, packageName: String, chain: IRateHandlerInterface.Chain) {
            try {
                val intent = Intent()
                // The intent has no action, so the data URI alone determines which activity opens
                // the product page.
                intent.data = Uri.parse("samsungapps://ProductDetail/$packageName")
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                )
                activity.startActivity(intent)
            } catch (e: Exception) {
                // Failures are only logged.
                LogHelper.e(TAG, "Error opening Samsung RateInStore, " + e.message)
            }
        }
    }

    companion object {
        const val TAG = "SamsungRateHandler"
    }

}
