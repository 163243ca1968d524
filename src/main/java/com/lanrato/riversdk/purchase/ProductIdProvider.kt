package com.lanrato.riversdk.purchase

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.sign.SignUtils

/**
 * Package checks and purchase transaction ids.
 */
object ProductIdProvider {

    /**
     * The Russian build of a game is published under a package name ending in ".ru".
     */
    @JvmStatic
    fun isRussiaPackage(context: Context?): Boolean =
        context?.packageName?.endsWith(".ru") == true

    /**
     * A transaction id unique to this user, role, order, product and moment: the MD5 of the parts.
     */
    @JvmStatic
    fun buildTransId(
        packageName: String?,
        userId: String?,
        roleId: String?,
        serverId: String?,
        cpOrderId: String?,
        productId: String?,
        timestamp: String?
    ): String {
        val source = listOf(packageName, userId, roleId, serverId, cpOrderId, productId, timestamp)
            .joinToString("_") { it ?: "" }
        return SignUtils.sign(source).also { builtTransIds.add(it) }
    }

    /**
     * Whether a purchase mode pays in the store; an empty mode is the default store mode.
     */
    @JvmStatic
    fun isGooglePlay(purchaseMode: String?): Boolean =
        purchaseMode.isNullOrEmpty() || purchaseMode == PurchaseModeRegistry.DEFAULT_MODE

    /**
     * The product id a purchase uses: its own, else the game's product id. Returns it, also stored on [purchaseInfo].
     */
    @JvmStatic
    fun resolveProductId(context: Context?, purchaseInfo: PurchaseInfo, area: String?): String? {
        if (purchaseInfo.productId.isNullOrEmpty()) {
            purchaseInfo.productId = purchaseInfo.cpProductId
        }
        LogHelper.d(TAG, "resolveProductId context=$context area=$area productId=${purchaseInfo.productId}")
        return purchaseInfo.productId
    }

    private const val TAG = "ProductIdProvider"

    // Transaction ids built in this process.
    private val builtTransIds = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()

    /**
     * Whether [transId] was built here by [buildTransId].
     */
    @JvmStatic
    fun contains(transId: String?): Boolean = transId != null && builtTransIds.contains(transId)
}
