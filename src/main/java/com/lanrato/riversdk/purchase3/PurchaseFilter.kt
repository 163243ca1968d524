/*
 * Contract for narrowing store purchases to those a handler should process.
 */
package com.lanrato.riversdk.purchase3

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData

interface PurchaseFilter {
    /**
     * 根据购买信息列表，过滤出需要处理的购买信息列表
     */
    fun filterPurchases(storePurchaseDataList: List<StorePurchaseData>?): List<StorePurchaseData>?
}
