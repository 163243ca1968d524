package com.lanrato.riversdk.purchase

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.resupply.ResupplyInfo
import com.lanrato.riversdk.resupply.ResupplyResult
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking

/**
 * Purchase handlers by purchase mode ("1" store purchase, "2" other modes).
 */
object PurchaseModeRegistry {

    private const val TAG = "PurchaseModeRegistry"

    const val DEFAULT_MODE = "1"

    private val handlers = ConcurrentHashMap<String, PurchaseHandler>()

    // Resupplies when no handler was registered for a mode: the deliver request of the store-mode business.
    private val unavailable = object : PurchaseHandler {
        override fun resupply(resupplyInfo: ResupplyInfo): ResupplyResult {
            val business = getBusiness()
            val data = resupplyInfo.purchaseData
            return try {
                val response = runBlocking {
                    CoroutineNetRequestUtils.postRequestServer(
                        business.getDeliverURL(data.platform),
                        business.getDeliverParams(resupplyInfo.orderInfo, data)
                    )
                }
                ResupplyResult(response?.optInt("result") ?: -1, response?.optString("msg"), response?.optJSONObject("data"))
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                LogHelper.w(TAG, "resupply deliver failed: ${e.message}")
                ResupplyResult(10001, e.message, null)
            }
        }

        // Asks the store's billing client for its in-app messages.
        override fun showPurchaseMsg(activity: Activity) {
            PurchaseBusiness.storeClient.showInAppMessages(activity) { code, msg, _ ->
                LogHelper.i(TAG, "showPurchaseMsg store answered code=$code msg=$msg")
            }
        }
    }

    @JvmStatic
    fun register(mode: String, handler: PurchaseHandler) {
        handlers[mode] = handler
    }

    @JvmStatic
    fun getHandler(mode: String?): PurchaseHandler = handlers[mode ?: DEFAULT_MODE] ?: unavailable

    // Builds the purchase business of a mode; set by the SDK api.
    private var businessFactory: ((String) -> PurchaseBusiness)? = null

    @JvmStatic
    fun setBusinessFactory(factory: (String) -> PurchaseBusiness) {
        businessFactory = factory
    }

    /**
     * The purchase business of the store mode, where popup purchases always pay.
     */
    @JvmStatic
    fun getBusiness(): PurchaseBusiness =
        checkNotNull(businessFactory) { "no SDK api created yet" }.invoke(DEFAULT_MODE)

    /**
     * The handler of the default purchase mode.
     */
    @JvmStatic
    fun get(): PurchaseHandler = getHandler(DEFAULT_MODE)
}
