package com.lanrato.riversdk.purchase

import android.app.Activity
import com.lanrato.riversdk.resupply.ResupplyInfo
import com.lanrato.riversdk.resupply.ResupplyResult

/**
 * The store side of one purchase mode: resupplies a purchase and shows the store's purchase messages.
 */
interface PurchaseHandler {
    fun resupply(resupplyInfo: ResupplyInfo): ResupplyResult

    fun showPurchaseMsg(activity: Activity)
}
