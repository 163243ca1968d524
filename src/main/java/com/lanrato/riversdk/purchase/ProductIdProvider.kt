package com.lanrato.riversdk.purchase

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.utils.TimeUtils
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

    /**
     * The order for a purchase the store made outside the game's pay call; transId is the payload.
     */
    @JvmStatic
    fun buildOrderInfo(developerPayload: String, purchaseInfo: PurchaseInfo, productDetails: PurchaseProductDetails?): OrderInfo =
        OrderInfo().apply {
            transId = developerPayload
            productId = purchaseInfo.productId
            this.productDetails = productDetails
            platform = purchaseInfo.platform
            timestamp = TimeUtils.getTimeStamp()
            deliverType = purchaseInfo.isReward ?: "0"
            userId = purchaseInfo.userId
            loginAccount = purchaseInfo.loginAccount
            serverId = purchaseInfo.serverId
            roleId = purchaseInfo.roleId
            roleName = purchaseInfo.roleName
        }

    /**
     * The purchase an order records, or null without an order.
     */
    @JvmStatic
    fun toPurchaseInfo(orderInfo: OrderInfo?): PurchaseInfo? = orderInfo?.let {
        PurchaseInfo().apply {
            productId = it.productId
            platform = it.platform
            transId = it.transId
            userId = it.userId
            loginAccount = it.loginAccount
            serverId = it.serverId
            roleId = it.roleId
            roleName = it.roleName
        }
    }

    /**
     * The product the store hands out as the pre-registration reward, from the cloud settings.
     */
    @JvmStatic
    fun getPreRegisterProductId(context: Context?): String? =
        SDKInformation.getInstance().getRiverSDKSettings(context).preRegisterProductId

    private const val TAG = "ProductIdProvider"

    // Transaction ids built in this process.
    private val builtTransIds = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()

    /**
     * Whether [transId] was built here by [buildTransId].
     */
    @JvmStatic
    fun contains(transId: String?): Boolean = transId != null && builtTransIds.contains(transId)
}
