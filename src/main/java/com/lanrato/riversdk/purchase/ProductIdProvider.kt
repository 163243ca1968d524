package com.lanrato.riversdk.purchase

import android.content.Context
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

    // Transaction ids built in this process.
    private val builtTransIds = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()

    /**
     * Whether [transId] was built here by [buildTransId].
     */
    @JvmStatic
    fun contains(transId: String?): Boolean = transId != null && builtTransIds.contains(transId)
}
