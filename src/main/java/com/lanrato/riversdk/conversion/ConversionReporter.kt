/*
 * Sends install conversion data as one tracking event through the shared RiverDataMonitor, using a
 * single shared reporter.
 */
package com.lanrato.riversdk.conversion

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.monitor.RiverDataMonitor

/**
 * Reports the install conversion data that CallbackRegistry hands out, as one tracking event.
 */
class ConversionReporter private constructor() {

    fun report(context: Context, conversionMap: Map<String, String>?) {
        // A null or empty map is only logged, so no event without parameters goes out.
        if (conversionMap.isNullOrEmpty()) {
            LogHelper.d(TAG, "no conversion data to report")
            return
        }
        RiverDataMonitor.getInstance().trackEvent(EVENT_TYPE, EVENT_NAME, conversionMap)
    }

    companion object {
        private const val TAG = "ConversionReporter"
        private const val EVENT_TYPE = "custom_sdk"
        private const val EVENT_NAME = "conversion"
        /**
         * Created with the companion; the private constructor leaves getInstance as the only way
         * to reach it.
         */
        private val INSTANCE = ConversionReporter()

        @JvmStatic
        fun getInstance(): ConversionReporter = INSTANCE
    }
}
