/*
 * Purchase screen that adds an optional animated loading image on top of the inherited purchase
 * flow. onCreate runs the parent setup first. It inflates the loading layout into this view only
 * when the bundle flag PURCHASE_LOADING_VISIBLE is true, and the flag defaults to true when
 * absent. It then starts the purchase in either case.
 */
package com.lanrato.riversdk.global.purchase.view

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.purchase.view.PurchaseView
import com.lanrato.riversdk.annotation.ApiAnnotation

@ApiAnnotation
class GlobalPurchaseView(activity: Activity, bundle: Bundle?) : PurchaseView(activity, bundle) {
    private fun initView(activity: Activity) {
        View.inflate(
            activity,
            ResourceUtils.getLayoutId(activity, "g1_sdk_activity_googlepay"),
            this
        )
        val loadingImage = findViewById<ImageView>(
            ResourceUtils.getResourceId(activity, "iv_pay_loading")
        )
        showAnim(loadingImage)
    }

    override fun onCreate(activity: Activity) {
        super.onCreate(activity)
        if (mBundle.getBoolean("PURCHASE_LOADING_VISIBLE", true)) {
            initView(activity)
        }
        purchase(activity)
    }
}
