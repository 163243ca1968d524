/*
 * Runs an app-rating request as a chain of handlers. rateApp picks the in-app handler, the store
 * handler, or both in that order, according to RateProcess, and starts a HandlerChain at index 0.
 * Each handler receives the next link and then either calls forward to pass control on or calls
 * finish to stop. Subclasses supply the two concrete handlers, and trackEvent reports in-app
 * outcomes to the data monitor.
 */
package com.lanrato.riversdk.core.score.rate

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.eventdata.EventData

abstract class BaseMultipleRateProcessor : RateProcessor() {

    override fun rateApp(activity: Activity, packageName: String, rateProcess: RateProcess): Boolean {
        try {
            val handlers: MutableList<RateHandler> = ArrayList()
            when (rateProcess) {
                RateProcess.APP_RATE_WITH_STORE_RATE -> {
                    handlers.add(createInAppHandler())
                    handlers.add(createStoreHandler())
                }

                RateProcess.IN_APP_RATE_ONLY -> handlers.add(createInAppHandler())
                RateProcess.IN_STORE_RATE_ONLY -> handlers.add(createStoreHandler())
            }
            // Returns true as soon as the first handler is started. Handlers that complete later
            // do not change this value; only an exception thrown before this point makes it false.
            HandlerChain(activity, handlers, 0, packageName).forward()
            return true
        } catch (e: Exception) {
            LogHelper.e(TAG, "Error opening App Rating, ${e.message}")
            return false
        }
    }

    /**
     * 应用内评分处理
     */
    abstract fun createInAppHandler(): RateHandler

    /**
     * 商店评分处理
     */
    abstract fun createStoreHandler(): RateHandler

    /**
     * 评分事务处理接口
     */
    interface RateHandler {
        interface Chain {
            fun forward()
            fun finish()
        }

        fun handle(activity: Activity, packageName: String, chain: Chain)
    }

    class HandlerChain(
        private val activity: Activity,
        private val handlers: MutableList<RateHandler>,
        private val index: Int,
        private val packageName: String
    ) : RateHandler.Chain {
        /**
         * Each link is immutable and carries its own index. With [inApp, store], forward at index
         * 0 calls inApp with a link at index 1. If inApp forwards, store runs with a link at index
         * 2, whose forward returns at once.
         */
        override fun forward() {
            if (index >= handlers.size) {
                return
            }

            val nextChain = HandlerChain(activity, handlers, index + 1, packageName)
            handlers[index].handle(activity, packageName, nextChain)
        }

        /**
         * Clears the list shared by every link of this chain, so a later forward on any link sees
         * size 0 and returns.
         */
        override fun finish() {
            handlers.clear()
        }
    }

    companion object {
        const val TAG = "BaseMultipleRateProcessor"

        /**
         * Null eventData fields are logged as empty strings.
         */
        fun trackEvent(eventData: EventData?, result: String) {
            val map = HashMap<String, Any>().apply {
                this["button"] = "in_app_score"
                this["eventName"] = eventData?.eventName ?: ""
                this["eventValue"] = eventData?.eventValue ?: ""
                this["tcaActionId"] = eventData?.tcaActionId ?: ""
                this["actionCreateId"] = eventData?.actionCreateId ?: ""
                this["result"] = result
            }
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "score_log", map)
        }
    }
}
