/*
 * Reports failed gift-card resupply attempts through the helper's tracking. After the base class
 * delivers purchases, it also rewrites their order ids through GiftCardPurchaseHelper.
 */
package com.lanrato.riversdk.giftcard

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.purchase3.BasePurchaseHandler
import com.lanrato.riversdk.purchasedeliver.BaseDeliverHelper
import com.lanrato.riversdk.resupply.ResupplyInfo
import org.json.JSONObject

class GiftCardResupplyHandler(resupplyHelper: BaseDeliverHelper)
    : BasePurchaseHandler(resupplyHelper) {
    override fun onResupplySuccess(result: JSONObject?, resupplyInfo: ResupplyInfo?) {
        result?.let {
            // optInt yields 0 when result is absent, so a missing field is tracked as a failure,
            // just like any code other than 1.
            val resultCode = it.optInt("result")
            val msg = it.optString("msg")
            if (resultCode != 1) {
                helper.trackPurchaseFailed("gift_card_purchase" , resultCode,
                        20051, msg, resupplyInfo?.purchaseData, resupplyInfo?.orderInfo)
            }
        }
    }

    override fun deliverPurchases(purchaseList: List<StorePurchaseData>) {
        super.deliverPurchases(purchaseList)
        // The cast throws if this handler was built with any other BaseDeliverHelper. Order ids
        // are replaced only after super has run.
        val giftCardPurchaseHelper = this.helper as GiftCardPurchaseHelper
        giftCardPurchaseHelper.markMissingOrderIds(purchaseList)
    }

    override fun onResupplyFailure(error: String?, resupplyInfo: ResupplyInfo?) {
        helper.trackPurchaseFailed("gift_card_purchase", 0,  20050,
                "[10001]$error", resupplyInfo?.purchaseData, resupplyInfo?.orderInfo)
    }
}
