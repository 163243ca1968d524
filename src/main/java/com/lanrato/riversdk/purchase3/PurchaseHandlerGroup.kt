/*
 * Holds a fixed, ordered set of three purchase handlers and passes each event to every handler in
 * that order. Errors, no-purchase events and found purchases reach each handler unchanged.
 * filterPurchases merges each handler's own filter result into one list. Handlers share the same
 * purchase objects, so changes one handler makes are visible to those after it.
 */
package com.lanrato.riversdk.purchase3

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.giftcard.GiftCardPurchaseHelper
import com.lanrato.riversdk.giftcard.GiftCardResupplyHandler
import com.lanrato.riversdk.playpoints.PlayPointsPurchaseHelper
import com.lanrato.riversdk.playpoints.PlayPointsResupplyHandler
import com.lanrato.riversdk.preregister.PreRegPurchaseFilter
import com.lanrato.riversdk.preregister.PreRegisterHelper

class PurchaseHandlerGroup :PurchaseFilterSource
{
    // The list is filled only in init and has no add or remove method afterwards.
    private var handlerList: ArrayList<BasePurchaseHandler> = ArrayList(4)

    // Exposes the same backing list as a read-only view, not a copy.
    val handlers: List<BasePurchaseHandler>
        get() = handlerList

    init {
        // 按顺序放入对应handler，排在前面的先处理
        handlerList.add(PreRegPurchaseFilter(PreRegisterHelper()))
        handlerList.add(PlayPointsResupplyHandler(PlayPointsPurchaseHelper()))
        handlerList.add(GiftCardResupplyHandler(GiftCardPurchaseHelper()))
    }

    fun dispatchError(code: Int, error: String) {
        for (item in handlers) {
            item.onError(code, error)
        }
    }

    fun dispatchNoPurchases() {
        for (item in handlers) {
            item.onNoPurchases()
        }
    }

    // Each handler filters the full list on its own, so a purchase matched by two handlers is
    // handled by both. A later handler sees the developerPayload set by an earlier one.
    fun dispatchPurchases(purchaseList: MutableList<StorePurchaseData>, purchaseInfo: PurchaseInfo) {
        for (item in handlers) {
            item.handlePurchases(purchaseList, purchaseInfo)
        }
    }

    // Null or empty input is returned as it is. Otherwise results are added in handler order.
    override fun filterPurchases(storePurchaseDataList: List<StorePurchaseData>?): List<StorePurchaseData>? {
        if (storePurchaseDataList.isNullOrEmpty()) {
            return storePurchaseDataList
        }
        val ret = mutableListOf<StorePurchaseData>()
        for (item in handlers) {
            val rst = item.filterPurchases(storePurchaseDataList)
            if (rst != null) {
                // toSet only drops repeats within one handler's result. For example, results [a],
                // [a,b] and null give [a,a,b].
                ret.addAll(rst.toSet())
            }
        }
        return ret
    }

}
