/*
 * Contract each delivery helper fulfils. instanceOf tells whether a purchase belongs to the
 * helper, and mockOrder builds its order. BaseOOAPBusinessDeliverHelper implements mockOrder and
 * needDeliver, and leaves instanceOf and rewardType to its subclasses.
 */
package com.lanrato.riversdk.core.purchase.ooap.helper

import android.content.Context
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData

/**
 * OOAP业务层处理帮助类
 * 1.特殊订单生成补单结构体
 * 2.判断是否需要Deliver到游戏
 * 3.获取奖励类型
 */
interface OOAPBusinessDeliverHelper {

    fun mockOrder(purchaseInfo: PurchaseInfo, purchaseData: StorePurchaseData): OrderInfo

    fun needDeliver(
        context: Context?,
        purchaseData: StorePurchaseData
    ): Boolean

    fun instanceOf(
        context: Context?,
        purchaseData: StorePurchaseData?
    ): Boolean

    fun rewardType(): String

}
