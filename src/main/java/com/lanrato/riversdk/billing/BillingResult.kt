package com.lanrato.riversdk.billing

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData

/**
 * Outcome of delivering a store purchase: the status code (1 = delivered) and the purchase.
 */
class BillingResult(val code: Int, val msg: String?, val purchaseData: StorePurchaseData?)
