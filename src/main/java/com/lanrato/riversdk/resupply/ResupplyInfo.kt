package com.lanrato.riversdk.resupply

import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData

/**
 * A store purchase to deliver again, with its SDK order when one is known.
 */
class ResupplyInfo(val orderInfo: OrderInfo?, val purchaseData: StorePurchaseData)
