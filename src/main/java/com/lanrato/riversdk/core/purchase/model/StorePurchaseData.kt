package com.lanrato.riversdk.core.purchase.model

import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.sign.SignUtils

/**
 * A purchase as the store returned it, kept until it is delivered and consumed.
 */
class StorePurchaseData(var platform: PlatformInfo.Platform = PlatformInfo.Platform.GOOGLEPLAY) {
    var productId: String = ""

    // Order id given by the store
    var orderId: String? = null

    // The store's purchase JSON, sent to the server as it is
    var originPurchaseData: String? = null
    var signature: String? = null
    var purchaseToken: String? = null

    // Carries the SDK order id (OrderInfo.transId)
    var developerPayload: String = ""
    var purchaseTime: String? = null
    var timestamp: String? = null

    // 1 purchased, 2 pending
    var purchaseState: Int = 0

    // 1 once consumed or acknowledged
    var consumeStatus: Int = 0
    var purchaseType: Int = 1

    // Key of this purchase in storage
    val originMD5: String
        get() = SignUtils.sign(originPurchaseData)

    fun isValid(): Boolean = !originPurchaseData.isNullOrEmpty()

    fun isConsumed(): Boolean = consumeStatus == CONSUMED

    fun isPendingOrder(): Boolean = purchaseState == STATE_PENDING

    companion object {
        const val CONSUMED = 1
        const val STATE_PENDING = 2
    }
}
