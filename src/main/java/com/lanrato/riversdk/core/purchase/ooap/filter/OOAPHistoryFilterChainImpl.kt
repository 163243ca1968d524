/*
 * Holds the pre-register, Play Points and gift card history filters and sends each call to them in
 * that order. filter merges what each filter keeps into one list. The not-found, found and error
 * methods pass the same event to every filter, and each filter works on the full list
 * independently.
 */
package com.lanrato.riversdk.core.purchase.ooap.filter

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.purchase.ooap.giftcard.GiftCardPurchaseFilter
import com.lanrato.riversdk.core.purchase.ooap.giftcard.GiftCardPurchaseHelper
import com.lanrato.riversdk.core.purchase.ooap.playpoints.PlayPointsPurchaseFilter
import com.lanrato.riversdk.core.purchase.ooap.playpoints.PlayPointsPurchaseHelper
import com.lanrato.riversdk.core.purchase.ooap.preregister.PreRegisterHelper
import com.lanrato.riversdk.core.purchase.ooap.preregister.PreRegisterPurchaseFilter

/**
 * 过滤补单任务链
 */
class OOAPHistoryFilterChainImpl : PurchaseHistoryFilterChain {

    private var filters : ArrayList<BaseOOAPHistoryFilter> = ArrayList(4)

    init {
        // 预注册过滤器
        filters.add(PreRegisterPurchaseFilter(PreRegisterHelper()))
        // 谷歌点卡过滤器
        filters.add(PlayPointsPurchaseFilter(PlayPointsPurchaseHelper()))
        // 礼品卡订单过滤器
        filters.add(GiftCardPurchaseFilter(GiftCardPurchaseHelper()))
    }

    override fun filter(storePurchaseDataList: List<StorePurchaseData>?): List<StorePurchaseData>? {
        // Null or empty input is returned unchanged, so callers can get null back.
        if (storePurchaseDataList.isNullOrEmpty()) return storePurchaseDataList
        val filterResultList : ArrayList<StorePurchaseData> = ArrayList()
        for (filter in filters) {
            val newList = filter.filter(storePurchaseDataList)
            if (newList != null) {
                // toSet removes duplicates only within one filter's result. A purchase kept by two
                // filters appears twice, and results stay grouped in filter order.
                filterResultList.addAll(newList.toSet())
            }
        }
        return filterResultList
    }

    fun getFilters(): List<BaseOOAPHistoryFilter> {
        // Returns the backing list itself, not a copy, typed as read-only.
        return filters
    }

    fun notFoundPurchases() {
        filters.forEach { it.notFound() }
    }

    fun onFoundPurchases(purchaseList: List<StorePurchaseData>, purchaseInfo: PurchaseInfo) {
        // Each filter gets the unfiltered list and does its own filtering, order mocking and
        // payload update.
        filters.forEach { it.onFoundPurchases(purchaseList, purchaseInfo) }
    }

    fun onQueryError(code: Int, error: String) {
        filters.forEach { it.onError(code,error) }
    }

}
