package com.lanrato.riversdk.purchase

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.resupply.ResupplyInfo
import com.lanrato.riversdk.resupply.ResupplyResult
import java.util.concurrent.ConcurrentHashMap

/**
 * Purchase handlers by purchase mode ("1" store purchase, "2" other modes).
 */
object PurchaseModeRegistry {

    private const val TAG = "PurchaseModeRegistry"

    const val DEFAULT_MODE = "1"

    private val handlers = ConcurrentHashMap<String, PurchaseHandler>()

    // Answers when no handler was registered for a mode.
    private val unavailable = object : PurchaseHandler {
        override fun resupply(resupplyInfo: ResupplyInfo): ResupplyResult =
            ResupplyResult(-1, "purchase handler unavailable", null)

        override fun showPurchaseMsg(activity: Activity) {
            LogHelper.w(TAG, "showPurchaseMsg purchase handler unavailable")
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
