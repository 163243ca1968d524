/*
 * Handles pre-register purchases found in the purchase history. It records whether any were found
 * in UserInformation.isFromPreRegister, which PreRegisterHelper.needDeliver reads. Found purchases
 * get generated order ids through the helper. Each resupply result is sent to trackPurchaseFailed
 * under "pre_register", with code 20050 for errors and 20051 for rejected results.
 */
package com.lanrato.riversdk.core.purchase.ooap.preregister

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.purchase.ooap.filter.BaseOOAPHistoryFilter
import com.lanrato.riversdk.core.purchase.ooap.helper.BaseOOAPBusinessDeliverHelper
import com.lanrato.riversdk.f1.ResupplyInfo
import org.json.JSONObject

/**
 * 类描述：预注册历史订单过滤器
 */
class PreRegisterPurchaseFilter(helper: BaseOOAPBusinessDeliverHelper) : BaseOOAPHistoryFilter(helper) {

    private val TAG = "PreRegPurchaseFilter"

    override fun onFound(purchaseList: List<StorePurchaseData>) {
        // The flag is set before the ids are filled in. The next cast needs the constructor's
        // helper to be a PreRegisterHelper.
        UserInformation.getInstance().isFromPreRegister = true

        (getHelper() as PreRegisterHelper).handleMissPlatformOrderId(purchaseList)
    }

    override fun notFound() {
        LogHelper.i(TAG, "not found preRegisterData!!!")
        // Clearing the flag makes needDeliver refuse delivery unless isFromPreRegisterNotSet is
        // true.
        UserInformation.getInstance().isFromPreRegister = false
    }

    override fun onResupplyFailure(error: String, resupplyInfo: ResupplyInfo?) {
        // Failures are tracked with result 0 and a fixed prefix on the error text.
        getHelper().trackPurchaseFailed("pre_register", 0, 20050, "[10001]$error", resupplyInfo?.orderId, resupplyInfo?.platformOrderId)
    }

    override fun onResupplySuccess(t: JSONObject?, resupplyInfo: ResupplyInfo?) {
        t?.let {
            it.optInt("result").let { result ->
                val resultMsg = it.optString("msg")
                // Only result 1 is success. A missing "result" key yields 0 and is tracked as a
                // failure, and a null response tracks nothing.
                if (result != 1) {
                    getHelper().trackPurchaseFailed("pre_register", result, 20051, resultMsg, resupplyInfo?.orderId, resupplyInfo?.platformOrderId)
                }
            }
        }
    }
}
