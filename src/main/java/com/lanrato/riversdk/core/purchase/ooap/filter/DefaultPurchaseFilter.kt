/*
 * Filter for ordinary purchases that depends on DefaultPurchaseBusiDeliverHelper. Found purchases
 * go to its missing platform order id handling, resupply success forwards resupplyInfo?.b(), which
 * may be null, and failure does nothing.
 */
package com.lanrato.riversdk.core.purchase.ooap.filter

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.purchase.ooap.helper.BaseOOAPBusinessDeliverHelper
import com.lanrato.riversdk.core.purchase.ooap.helper.DefaultPurchaseBusiDeliverHelper
import com.lanrato.riversdk.f1.a_2

import org.json.JSONObject

/**
 * 普通订单发货回调过滤器
 */
class DefaultPurchaseFilter(helper: BaseOOAPBusinessDeliverHelper) : BaseOOAPHistoryFilter(helper) {

    override fun onFound(purchaseList: List<StorePurchaseData>) {
        // The cast throws ClassCastException if the filter was built with any other helper type.
        val orderHelper = helper as DefaultPurchaseBusiDeliverHelper
        orderHelper.handleMissPlatformOrderId(purchaseList)
    }

    override fun onResupplySuccess(serverResult: JSONObject?, resupplyInfo: a_2?) {
        val orderHelper = helper as DefaultPurchaseBusiDeliverHelper
        orderHelper.onResupplySuccess(resupplyInfo?.b())
    }

    override fun onResupplyFailure(error: String, resupplyInfo: a_2?) {
    }

}
