/*
 * Purchase handler that requires its helper to be a DefaultDeliverHelper; any other helper type
 * makes the casts throw ClassCastException. Delivery hands the list to
 * handleMissingPlatformOrderId. A successful resupply removes that purchase from the helper's
 * pending records. A failed resupply does nothing.
 */
package com.lanrato.riversdk.purchase3

import com.lanrato.riversdk.resupply.ResupplyInfo
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.purchasedeliver.BaseDeliverHelper
import com.lanrato.riversdk.purchasedeliver.DefaultDeliverHelper
import org.json.JSONObject

class ResupplyPurchaseHandler(helper: BaseDeliverHelper) : BasePurchaseHandler(helper) {

    /**
     * When resupplyInfo is null, null is passed as the purchase data.
     */
    override fun onResupplySuccess(t: JSONObject?, resupplyInfo: ResupplyInfo?) {
        (helper as DefaultDeliverHelper).removePendingPurchase(resupplyInfo?.purchaseData)
    }

    override fun deliverPurchases(purchaseList: List<StorePurchaseData>) {
        (helper as DefaultDeliverHelper).handleMissingPlatformOrderId(purchaseList)
    }

    override fun onResupplyFailure(error: String?, resupplyInfo: ResupplyInfo?) {
    }

}
