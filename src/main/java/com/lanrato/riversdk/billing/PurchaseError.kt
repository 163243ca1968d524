package com.lanrato.riversdk.billing

/**
 * Why the store refused one purchase of a batch.
 */
class PurchaseError(val code: Int, val msg: String?)
