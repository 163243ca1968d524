/*
 * Handles the outcome of a pre-registration purchase lookup. It records on the shared
 * UserInformation whether the user came from pre-registration, passes any found purchases to the
 * helper so their order ids are filled in, and reports failed resupply attempts through the
 * helper's purchase-failure tracking.
 */
package com.lanrato.riversdk.preregister

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.purchase3.BasePurchaseHandler
import com.lanrato.riversdk.purchasedeliver.BaseDeliverHelper
import com.lanrato.riversdk.resupply.ResupplyInfo
import org.json.JSONObject

class PreRegPurchaseFilter(helper: BaseDeliverHelper) :
    BasePurchaseHandler(helper) {

    private val tag = "PreRegPurchaseFilter"

    override fun onNoPurchases() {
        LogHelper.i(tag, "not found preRegisterData!!!")
        UserInformation.getInstance().isFromPreRegister = false
    }

    /**
     * The helper must be a PreRegisterHelper; constructing this filter with any other
     * BaseDeliverHelper makes this cast throw.
     */
    override fun deliverPurchases(purchaseList: List<StorePurchaseData>) {
        UserInformation.getInstance().isFromPreRegister = true
        (helper as PreRegisterHelper).handleMissingOrderIds(purchaseList)
    }

    override fun onResupplyFailure(error: String?, resupplyInfo: ResupplyInfo?) {
        // The error text is prefixed with [10001] before it is tracked, and the result is passed
        // as 0.
        helper.trackPurchaseFailed(
            "pre_register",
            0,
            20050,
            "[10001]${error}",
            resupplyInfo?.purchaseData,
            resupplyInfo?.orderInfo
        )
    }

    override fun onResupplySuccess(
        responseJson: JSONObject?,
        resupplyInfo: ResupplyInfo?
    ) {
        responseJson?.let {
            // optInt yields 0 when the key is missing, so a response without result is tracked as
            // a failure; a null response is not tracked at all.
            val result = it.optInt("result")
            val msg = it.optString("msg")
            if (result != 1) {
                helper.trackPurchaseFailed(
                    "pre_register",
                    result,
                    20051,
                    msg,
                    resupplyInfo?.purchaseData,
                    resupplyInfo?.orderInfo
                )
            }
        }
    }
}
