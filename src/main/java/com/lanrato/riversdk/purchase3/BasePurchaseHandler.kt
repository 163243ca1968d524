/*
 * Narrows store purchases to those the deliver helper reports as pending, delivers them, and
 * records an order for each. handlePurchases runs filterPurchases, then calls either onNoPurchases
 * or deliverPurchases. After delivery it builds an order per item from the given purchase info, or
 * from a new PurchaseInfo when none is given. It writes the order's transId into the item's
 * developerPayload and passes the order to the resupply plugin. The callback hooks here have empty
 * bodies.
 */
package com.lanrato.riversdk.purchase3

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.purchasedeliver.BaseDeliverHelper
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.resupply3.ResupplyPlugin
import com.lanrato.riversdk.callback.ResupplyCallback
import org.json.JSONObject

abstract class BasePurchaseHandler(val helper: BaseDeliverHelper) : PurchaseFilter, PurchaseCallback,
    ResupplyCallback<JSONObject> {

    /**
     * A null input is returned as null. Empty input, or input with no pending item, gives a new
     * empty list. Kept items stay in input order and are the same objects, not copies.
     */
    override fun filterPurchases(storePurchaseDataList: List<StorePurchaseData>?): List<StorePurchaseData>? {
        if (storePurchaseDataList == null) {
            return storePurchaseDataList
        }
        val ret = mutableListOf<StorePurchaseData>()
        if (storePurchaseDataList.isNotEmpty()) {
            for (storePurchaseData in storePurchaseDataList) {
                // The pending check always uses the context from RiverSDKApplicationProxy.
                if (helper.isPendingPurchase(RiverSDKApplicationProxy.getContext(), storePurchaseData)) {
                    ret.add(storePurchaseData)
                }
            }
        }
        return ret
    }


    override fun onNoPurchases() {

    }

    override fun deliverPurchases(purchaseList: List<StorePurchaseData>) {

    }


    override fun onError(code: Int, error: String) {

    }


    override fun onResupplyCancel() {

    }

    open fun handlePurchases(purchaseList: MutableList<StorePurchaseData>, purchaseInfo: PurchaseInfo?) {
        var ret = filterPurchases(purchaseList)
        LogHelper.i(
            "onFoundPurchases",
            this::class.java.simpleName + " filterPurchases:${StringUtils.toLogString(ret)}"
        )
        // isNullOrEmpty also covers subclasses whose filterPurchases override returns null.
        if (ret.isNullOrEmpty()) {
            onNoPurchases()
        } else {
            // Delivery runs before the loops below, so deliverPurchases sees each item's
            // developerPayload before this method overwrites it.
            deliverPurchases(ret)
            // Both branches do the same work; only the PurchaseInfo passed to buildOrderInfo2
            // differs.
            if (purchaseInfo == null) {
                for (item in ret) {
                    var orderInfo = helper.buildOrderInfo2(PurchaseInfo(), item)
                    // This changes the shared item in place, so the caller's list and any later
                    // handler see the new developerPayload.
                    item.developerPayload = orderInfo.transId
                    ResupplyPlugin.getInstance().saveOrderInfoIfNeed(orderInfo)
                }
            } else {
                for (item in ret) {
                    var orderInfo = helper.buildOrderInfo2(purchaseInfo, item)
                    item.developerPayload = orderInfo.transId
                    ResupplyPlugin.getInstance().saveOrderInfoIfNeed(orderInfo)
                }
            }
        }
    }

}
