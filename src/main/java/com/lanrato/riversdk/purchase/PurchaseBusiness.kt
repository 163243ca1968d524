package com.lanrato.riversdk.purchase

import android.app.Activity
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo

/**
 * One way of paying; BaseSDKApi picks it by purchase mode and starts the purchase on it.
 */
abstract class PurchaseBusiness {

    abstract fun purchase(activity: Activity, purchaseInfo: PurchaseInfo, callback: SDKCallback?)
}
