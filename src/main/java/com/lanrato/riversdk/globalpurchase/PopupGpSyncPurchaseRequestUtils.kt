/*
 * Extends the Google Play request builder by appending activityId, tcaActionId and deepLinkId to
 * the parent's submit and deliver maps. Submits are sent to googlePlaySubmitPopupUrl.
 * getDeliverURL is not overridden, so delivery uses whatever the parent returns.
 */
package com.lanrato.riversdk.globalpurchase

import android.os.Bundle
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.global2.EndpointUrls

@PublicApi
open class PopupGpSyncPurchaseRequestUtils : GooglePlayPurchaseRequestUtils() {

    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(TAG,
            "getSubmitParams purchaseInfo=$purchaseInfo " +
                    "productDetails=$productDetails " +
                    "ext=$ext"
        )
        // The three keys are written after the parent's map is complete, so they replace any
        // entries of the same name from the parent or ext. purchaseInfo is non-null here, so the
        // let block always runs.
        val params = super.getSubmitParams(purchaseInfo, productDetails, ext) as MutableMap<String, String>
        purchaseInfo?.let {
            params["activityId"] = purchaseInfo.activityId
            params["tcaActionId"] = purchaseInfo.tcaActionId
            params["deepLinkId"] = purchaseInfo.deepLinkId
        }
        return params
    }

    override fun getSubmitURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(TAG, "getSubmitURL platform=$platform")
        return EndpointUrls.googlePlaySubmitPopupUrl
    }

    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(TAG,
            "getDeliverParams purchaseInfo=$purchaseInfo " +
                    "purchaseData=$purchaseData " +
                    "ext=$ext"
        )
        // Unlike submit, the three keys are set whether or not purchaseInfo is present.
        val params = super.getDeliverParams(purchaseInfo, purchaseData, ext) as MutableMap<String, String?>

        // The keys are always present; their values are null without purchase info
        params["activityId"] = purchaseInfo?.activityId
        params["tcaActionId"] = purchaseInfo?.tcaActionId
        params["deepLinkId"] = purchaseInfo?.deepLinkId

        return params as Map<String, String>
    }

    companion object {
        private val TAG = "PopupGPSyncPurchaseRequestUtils"
    }
}
