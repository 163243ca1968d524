/*
 * Handles the outcome of a resupply pass over purchase history for gift card products, and reports
 * failures through the helper's trackPurchaseFailed under the event name gift_card_purchase. The
 * helper passed in must be a GiftCardPurchaseHelper, because onFound casts it to one.
 */
package com.lanrato.riversdk.core.purchase.ooap.giftcard

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.purchase.ooap.filter.BaseOOAPHistoryFilter
import com.lanrato.riversdk.core.purchase.ooap.helper.BaseOOAPBusinessDeliverHelper
import com.lanrato.riversdk.f1.ResupplyInfo
import org.json.JSONObject

class GiftCardPurchaseFilter(helper: BaseOOAPBusinessDeliverHelper) :
    BaseOOAPHistoryFilter(helper) {

    /**
     * Runs the base handling first, then overwrites the orderId of each found purchase with a
     * PROMO_-prefixed value.
     */
    override fun onFound(purchaseList: List<StorePurchaseData>) {
        super.onFound(purchaseList)
        helper.run {
            (this as GiftCardPurchaseHelper).handleMissPlatformOrderId(purchaseList)
        }
    }

    /**
     * The status is fixed at 0 and the message gets the [10001] prefix, so "timeout" is reported
     * as "[10001]timeout".
     */
    override fun onResupplyFailure(error: String, resupplyInfo: ResupplyInfo?) {
        helper.trackPurchaseFailed(
            "gift_card_purchase",
            0,
            20050,
            "[10001]" + error,
            resupplyInfo?.purchaseData(),
            resupplyInfo?.orderInfo()
        )
    }

    override fun onResupplySuccess(result: JSONObject?, resupplyInfo: ResupplyInfo?) {
        // A null result is dropped without tracking. Only result code 1 counts as success, and
        // optInt yields 0 when the key is absent, so {"msg":"x"} is tracked as a failure with
        // status 0 and error code 20051.
        if (result == null) return
        val statusCode = result.optInt("result")
        val msg = result.optString("msg")
        if (statusCode != 1) {
            helper.run {
                trackPurchaseFailed(
                    "gift_card_purchase",
                    statusCode,
                    20051,
                    msg,
                    resupplyInfo?.purchaseData(),
                    resupplyInfo?.orderInfo()
                )
            }
        }
    }


}
