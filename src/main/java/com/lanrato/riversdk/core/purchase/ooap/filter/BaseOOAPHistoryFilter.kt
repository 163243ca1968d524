/*
 * Base for history filters that pick out purchases through their helper and turn the picked
 * purchases into orders. filter keeps the entries that helper.instanceOf accepts. onFoundPurchases
 * filters, then either calls notFound or calls onFound. After onFound, it builds an order for each
 * kept purchase with helper.mockOrder, copies the order's u() into the purchase's developer
 * payload and passes the order to e1.a_2.g().d. Query and cancel hooks do nothing by default, and
 * subclasses supply the resupply success and failure callbacks.
 */
package com.lanrato.riversdk.core.purchase.ooap.filter

import com.lanrato.riversdk.c1.c
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.purchase.ooap.helper.BaseOOAPBusinessDeliverHelper
import com.lanrato.riversdk.`r1$a`.z

import org.json.JSONObject

/**
 * OOAP协议方式历史订单过滤器，主要是删除预注册订单、谷歌点卡订单、礼品卡订单
 */
abstract class BaseOOAPHistoryFilter(val helper: BaseOOAPBusinessDeliverHelper) : PurchaseHistoryFilter,
    OnQueryPurchaseCallback, c<JSONObject?> {

    override fun filter(storePurchaseDataList: List<StorePurchaseData>?): List<StorePurchaseData>? {
        // A null list comes back as null, while an empty list yields a new empty list.
        if (storePurchaseDataList == null) return storePurchaseDataList
        val validHistoryPurchases = ArrayList<StorePurchaseData>()
        if (storePurchaseDataList.isNotEmpty()) {
            for (storePurchaseData in storePurchaseDataList) {
                if (helper.instanceOf(RiverSDKApplicationProxy.getContext(), storePurchaseData)) {
                    validHistoryPurchases.add(storePurchaseData)
                }
            }
        }
        return validHistoryPurchases
    }

    open fun onFoundPurchases(purchaseList: List<StorePurchaseData>, purchaseInfo: PurchaseInfo?) {
        val filterPurchases = filter(purchaseList)
        LogHelper.i("onFoundPurchases", "${this::class.java.simpleName} filterPurchases:${z.a(filterPurchases)}")
        // Only one of notFound and onFound runs on each call.
        if (filterPurchases.isNullOrEmpty()) {
            notFound()
        } else {
            // onFound runs before the loop below, so subclasses see purchases whose developer
            // payload has not yet been replaced.
            onFound(filterPurchases)
            for (storePurchaseData in filterPurchases) {
                // A null purchaseInfo is replaced by a default PurchaseInfo, so mockOrder always
                // gets a value.
                val purchaseOrder = helper.mockOrder(purchaseInfo ?: PurchaseInfo(), storePurchaseData)
                storePurchaseData.setDeveloperPayload(purchaseOrder.u())
                com.lanrato.riversdk.e1.a_2.g().d(purchaseOrder)
            }
        }
    }

    override fun onError(code: Int, error: String) {
        //默认不处理
    }

    override fun onFound(purchaseList: List<StorePurchaseData>) {
        //默认不处理
    }

    override fun notFound() {
        //默认不处理
    }

    override fun onResupplyCancel() {
        //默认不处理
    }
}
