/*
 * Keeps orders as a JSON map from transId to OrderInfo and store purchases as a JSON list, both in
 * one private SharedPreferences file. Every public method takes the per-instance lock and decodes
 * the whole collection from preferences. Methods that change data then write the whole JSON back
 * with apply(), so no objects live between calls. Insertion order survives because Gson restores
 * the map as a LinkedHashMap. Purchases are matched by store order id, or by purchase token when
 * the order id is empty.
 */
package com.lanrato.riversdk.store

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.util.GsonProvider

/**
 * Orders (keyed by transId, in insertion order) and store purchases awaiting resupply, kept as
 * JSON in SharedPreferences.
 */
class OrderStore(context: Context) {

    /**
     * The application context is used so the store does not hold on to an activity.
     */
    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = GsonProvider.getGson()
    /**
     * Guards each load-change-save sequence. Without it, two threads could load the same snapshot
     * and the later save would drop the earlier change. The lock covers this instance only.
     */
    private val lock = Any()

    private fun loadOrders(): LinkedHashMap<String, OrderInfo> {
        val json = prefs.getString(KEY_ORDERS, null) ?: return LinkedHashMap()
        // fromJson can return null, for example for the text "null"; that case becomes an empty
        // map.
        return gson.fromJson(json, object : TypeToken<LinkedHashMap<String, OrderInfo>>() {}.type) ?: LinkedHashMap()
    }

    private fun saveOrders(orders: Map<String, OrderInfo>) {
        prefs.edit().putString(KEY_ORDERS, gson.toJson(orders)).apply()
    }

    private fun loadPurchases(): MutableList<StorePurchaseData> {
        val json = prefs.getString(KEY_PURCHASES, null) ?: return ArrayList()
        return gson.fromJson(json, object : TypeToken<ArrayList<StorePurchaseData>>() {}.type) ?: ArrayList()
    }

    private fun savePurchases(purchases: List<StorePurchaseData>) {
        prefs.edit().putString(KEY_PURCHASES, gson.toJson(purchases)).apply()
    }

    private fun updateOrder(transId: String?, change: (OrderInfo) -> Unit) = synchronized(lock) {
        val orders = loadOrders()
        // An unknown or null transId changes nothing and saves nothing.
        val order = orders[transId] ?: return@synchronized
        // The change mutates the OrderInfo inside the loaded map, so saving that map persists it.
        change(order)
        saveOrders(orders)
    }

    // A purchase is identified by its store order id, or by its purchase token when it has none.
    private fun isSamePurchase(data: StorePurchaseData, orderId: String?, purchaseToken: String?): Boolean =
        if (!orderId.isNullOrEmpty()) data.orderId == orderId else data.purchaseToken == purchaseToken

    private fun updatePurchase(orderId: String?, purchaseToken: String?, change: (StorePurchaseData) -> Unit) =
        synchronized(lock) {
            val purchases = loadPurchases()
            // Every matching purchase is changed, not only the first. The list is saved even when
            // nothing matched.
            purchases.filter { isSamePurchase(it, orderId, purchaseToken) }.forEach(change)
            savePurchases(purchases)
        }

    fun queryOrderInfo(transId: String?): OrderInfo? = synchronized(lock) { loadOrders()[transId] }

    fun insertOrderInfo(info: OrderInfo) = synchronized(lock) {
        val orders = loadOrders()
        // An existing order with the same transId is kept as it is; updateOrderInfo is the method
        // that replaces it.
        if (!orders.containsKey(info.transId)) {
            orders[info.transId] = info
            saveOrders(orders)
        }
    }

    fun updateOrderInfo(info: OrderInfo) = synchronized(lock) {
        val orders = loadOrders()
        // A new transId is appended at the end. An existing one is replaced but keeps its original
        // position in the order.
        orders[info.transId] = info
        saveOrders(orders)
    }

    fun updateOrderStatus(transId: String?, status: Int) = updateOrder(transId) { it.status = status }

    fun updateSdkOrderId(transId: String?, sdkOrderId: String?) = updateOrder(transId) { it.orderId = sdkOrderId }

    fun updateProductDetails(transId: String?, productId: String?, priceMicros: String?, currencyCode: String?) =
        updateOrder(transId) {
            it.productId = productId
            // The details object is rebuilt from the order's platform, so earlier detail fields
            // not set here are dropped.
            it.productDetails = PurchaseProductDetails(it.platform).apply {
                this.productId = productId
                this.priceMicros = priceMicros
                this.currencyCode = currencyCode
            }
        }

    /**
     * Copies only the role, server, user and login fields from info. All other stored fields of
     * the order stay as they were.
     */
    fun updateOrderRoleInfo(info: OrderInfo) = updateOrder(info.transId) {
        it.roleId = info.roleId
        it.roleName = info.roleName
        it.serverId = info.serverId
        it.serverName = info.serverName
        it.userId = info.userId
        it.loginAccount = info.loginAccount
    }

    fun deleteOrderInfo(transId: String?) = synchronized(lock) {
        val orders = loadOrders()
        // Saves only when an order was actually removed.
        if (orders.remove(transId) != null) {
            saveOrders(orders)
        }
    }

    /**
     * The latest order for [productId] made no later than [purchaseTime] (epoch millis).
     */
    fun queryOrderInfoByProduct(productId: String?, purchaseTime: String?): OrderInfo? {
        // A null or non-numeric purchaseTime returns null without reading the store.
        val time = purchaseTime?.toLongOrNull() ?: return null
        return synchronized(lock) {
            // Orders without a numeric timestamp count as Long.MAX_VALUE and so fail the test. For
            // example, timestamps 100, 200 and 300 with time 250 pick 200.
            loadOrders().values
                .filter { it.productId == productId && (it.timestamp?.toLongOrNull() ?: Long.MAX_VALUE) <= time }
                .maxByOrNull { it.timestamp!!.toLong() }
        }
    }

    /**
     * The [limit] most recently inserted orders.
     */
    fun queryOrderInfos(limit: Int): List<OrderInfo> = synchronized(lock) { loadOrders().values.toList().takeLast(limit) }

    /**
     * Counts every order with that status, whatever its deliverType.
     */
    fun countOrders(status: Int): Long = synchronized(lock) { loadOrders().values.count { it.status == status }.toLong() }

    /**
     * Deletes the [count] oldest orders with [status] and [deliverType].
     */
    fun deleteOrders(status: Int, deliverType: String, count: Int) = synchronized(lock) {
        val orders = loadOrders()
        // Values iterate in insertion order, so take(count) removes the earliest inserted matches.
        // A count above the number of matches removes them all.
        orders.values.filter { it.status == status && it.deliverType == deliverType }
            .take(count)
            .forEach { orders.remove(it.transId) }
        saveOrders(orders)
    }

    fun insertPurchaseData(data: StorePurchaseData) = synchronized(lock) {
        val purchases = loadPurchases()
        // Removing the same purchase first prevents duplicates and moves the new data to the end
        // of the list.
        purchases.removeAll { isSamePurchase(it, data.orderId, data.purchaseToken) }
        purchases.add(data)
        savePurchases(purchases)
    }

    /**
     * Matches on orderId alone, unlike isSamePurchase, and returns the first match in list order.
     */
    fun queryPurchaseDataByOrderId(orderId: String?): StorePurchaseData? =
        synchronized(lock) { loadPurchases().firstOrNull { it.orderId == orderId } }

    fun queryPurchaseDataByToken(purchaseToken: String?): StorePurchaseData? =
        synchronized(lock) { loadPurchases().firstOrNull { it.purchaseToken == purchaseToken } }

    /**
     * Returns a list freshly decoded from preferences, so changing it does not alter stored data.
     */
    fun queryPurchaseDatas(): List<StorePurchaseData> = synchronized(lock) { loadPurchases() }

    fun updateConsumeStatus(orderId: String?, purchaseToken: String?, consumeStatus: Int) =
        updatePurchase(orderId, purchaseToken) { it.consumeStatus = consumeStatus }

    fun updateDeveloperPayload(orderId: String?, purchaseToken: String?, developerPayload: String) =
        updatePurchase(orderId, purchaseToken) { it.developerPayload = developerPayload }

    fun deletePurchaseData(orderId: String?, purchaseToken: String?) = synchronized(lock) {
        val purchases = loadPurchases()
        // removeAll returns true only when something was removed, so an unmatched delete writes
        // nothing.
        if (purchases.removeAll { isSamePurchase(it, orderId, purchaseToken) }) {
            savePurchases(purchases)
        }
    }

    companion object {
        private const val PREFS_NAME = "river_sdk_orders"
        private const val KEY_ORDERS = "orders"
        private const val KEY_PURCHASES = "purchases"
    }
}
