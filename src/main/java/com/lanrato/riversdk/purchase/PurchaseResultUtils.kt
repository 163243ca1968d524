package com.lanrato.riversdk.purchase

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import org.json.JSONObject

/**
 * Passes a purchase outcome to the game's PURCHASE callback.
 */
object PurchaseResultUtils {
    private const val TAG = "PurchaseResultUtils"

    /**
     * The server delivered the order: the game gets code 1 with the fields of the deliver data.
     */
    @JvmStatic
    fun handleDeliverData(data: JSONObject?) {
        val params = HashMap<String, String>()
        data?.keys()?.forEach { key -> params[key] = data.optString(key) }
        LogHelper.i(TAG, "handleDeliverData $params")
        SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE)?.onResult(1, params)
    }
}
