/*
 * Returns a popup purchase's outcome to the page: it tracks success and sends the status and
 * params as JSON to the page's named JS function.
 */
package com.lanrato.riversdk.global.popup

import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.util.GsonProvider

class PurchaseCallback(
    private val purchaseInfo: PurchaseInfo,
    private val method: GlobalSDKPopupJSMethod,
    private val callbackMethod: String
) :
    SDKCallback() {
    override fun onResult(statusCode: Int, params: MutableMap<String, String>?) {
        // Status 1 is tracked as success. With null params the page gets no reply at all;
        // otherwise "result" is written into the caller's own map before it is sent.
        if (statusCode == 1) {
            RiverDataMonitor.getInstance().trackPurchaseSuccess(purchaseInfo)
        }
        if (params != null) {
            params["result"] = statusCode.toString()
            val cbResult = GsonProvider.getGson().toJson(params)
            method.callbackToJS("startInAppPurchase", callbackMethod, cbResult)
        }
    }
}
