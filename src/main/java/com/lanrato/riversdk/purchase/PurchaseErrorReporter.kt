/*
 * Logs a failed purchase as a warning, then sends it to the data monitor with the SDK's current
 * platform and the status code and message as text parameters.
 */
package com.lanrato.riversdk.purchase

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo

/**
 * Reports a failed purchase request to the data monitor.
 */
object PurchaseErrorReporter {
    private const val TAG = "PurchaseErrorReporter"

    @JvmStatic
    fun report(purchaseInfo: PurchaseInfo?, statusCode: Int, msg: String?) {
        LogHelper.w(TAG, "report code=$statusCode msg=$msg")
        // A null message is sent as an empty string, so every map value is non-null text.
        val params = mapOf("statusCode" to statusCode.toString(), "msg" to (msg ?: ""))
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, SDKInformation.getInstance().getPlatform(), params)
    }
}
