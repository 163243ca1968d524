/*
 * Runs a purchase for one payment mode. startPurchase checks its inputs and hands the purchase,
 * with the callback from the PURCHASE slot, to the subclass's purchase. startStorePurchase drives
 * the store flow as nested callbacks on storeClient and on the subclass's getSDKOrderId and
 * deliver, reporting each stage's start and end to one CustomPurchaseActionListener. Each stage
 * that fails before consume goes through storePurchaseFailed, which reports the error and answers
 * the game. SDKOrderIdListener and DeliverListener convert requestUtils' server callbacks into
 * ResultListener answers. storeClient lives in the companion, so replacing it changes the client
 * for every later store purchase.
 */
package com.lanrato.riversdk.purchase

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.billing.BillingResult
import com.lanrato.riversdk.billing.StoreBillingClient
import com.lanrato.riversdk.billing.StoreBillingStandIn
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.dao.PurchaseDao
import com.lanrato.riversdk.listener.ResultListener

/**
 * One way of paying; BaseSDKApi picks it by purchase mode and starts the purchase on it.
 * Server requests go through [requestUtils].
 */
abstract class PurchaseBusiness {

    /**
     * Each instance builds its own PurchaseDao.
     */
    protected val purchaseDao = PurchaseDao()

    /**
     * A subclass has to assign this before SDKOrderIdListener receives a success, or reading it
     * throws UninitializedPropertyAccessException.
     */
    protected lateinit var requestUtils: BasePurchaseBusiness

    /**
     * The callback is the one startPurchase read from the PURCHASE slot and may be null.
     */
    abstract fun purchase(activity: Activity, purchaseInfo: PurchaseInfo, callback: SDKCallback?)

    abstract fun contactCS(activity: Activity?)

    abstract fun queryThirdPaymentStatus(activity: Activity?, purchaseInfo: PurchaseInfo?)

    abstract fun showChooseRechargeModeDialog(activity: Activity, purchaseInfo: PurchaseInfo?, callback: SDKCallback?)

    /**
     * startStorePurchase treats code 1 with a non-null order as success.
     */
    abstract fun getSDKOrderId(
        activity: Activity?,
        purchaseInfo: PurchaseInfo?,
        productDetails: PurchaseProductDetails?,
        ext: Bundle?,
        listener: ResultListener<OrderInfo>?
    )

    /**
     * startStorePurchase looks only at the code here, with 1 meaning delivered, and ignores the
     * BillingResult.
     */
    abstract fun deliver(
        activity: Activity?,
        purchaseInfo: PurchaseInfo?,
        storePurchaseData: StorePurchaseData?,
        ext: Bundle?,
        listener: ResultListener<BillingResult>?
    )

    abstract fun getDeliverParams(purchaseInfo: PurchaseInfo?, storePurchaseData: StorePurchaseData?, ext: Bundle?): Map<String, String>

    abstract fun getDeliverParams(orderInfo: OrderInfo?, storePurchaseData: StorePurchaseData): Map<String, String>

    abstract fun getDeliverURL(platform: PlatformInfo.Platform?): String

    abstract fun getDeliverURL(platform: PlatformInfo.Platform?, channelSource: String?): String

    abstract fun getPurchaseViewClassPath(): String

    /**
     * Fills the account fields the game left empty from the logged-in user.
     */
    protected fun preparePurchase(activity: Activity?, purchaseInfo: PurchaseInfo) {
        LogHelper.d(TAG, "preparePurchase activity=$activity")
        val user = UserInformation.getInstance()
        // Null or empty counts as unset; an id the game supplied is kept.
        if (purchaseInfo.userId.isNullOrEmpty()) {
            purchaseInfo.userId = user.userId
        }
        if (purchaseInfo.loginAccount.isNullOrEmpty()) {
            purchaseInfo.loginAccount = user.loginAccount
        }
    }

    /**
     * Purchases opened from a popup or a deep link popup always pay in the store.
     */
    protected fun isForceGooglePurchase(purchaseInfo: PurchaseInfo): Boolean =
        purchaseInfo.channelSource == "popup" || purchaseInfo.channelSource == "deepLinkPopup"

    /**
     * Pays in the store through [storeClient], one stage after the other, each told to a
     * [CustomPurchaseActionListener]: connect, queue the user's undelivered purchases for resupply,
     * product price, server order, payment, delivery on the server (which answers the game), consume.
     * A stage that fails ends the purchase in the game's failure callback.
     */
    protected open fun startStorePurchase(activity: Activity, purchaseInfo: PurchaseInfo) {
        // Read once, so a storeClient replaced mid-purchase does not affect the later stages of
        // this purchase.
        val client = storeClient
        val action = CustomPurchaseActionListener(activity, SDKInformation.getInstance().getPlatform(), purchaseInfo, this)
        action.initStart(purchaseInfo)
        // Connect code 1 means ready; any other code ends the purchase with STORE_UNAVAILABLE (0)
        // and a storeMessage text, for example platform GOOGLEPLAY, code 3 and msg "x" give
        // "[GOOGLEPLAY][3]x".
        client.connect(activity) { code, msg, _ ->
            action.initEnd(code, msg, purchaseInfo)
            if (code != 1) {
                LogHelper.w(TAG, "startStorePurchase store billing unavailable code=$code msg=$msg")
                // A null store message is replaced by the localized billing-exception string
                // before it is formatted.
                storePurchaseFailed(purchaseInfo, STORE_UNAVAILABLE, storeMessage(code, msg ?: ResourceUtils.getString(activity, "r1_gp_billing_exception")))
                return@connect
            }
            action.queryPurchaseStart(purchaseInfo)
            // The query result goes only to the action listener, and the product query below
            // starts without waiting for it.
            client.queryPurchases { queryCode, queryMsg, purchases -> action.queryPurchaseEnd(queryCode, queryMsg, purchases) }
            action.queryProductStart(purchaseInfo.productId)
            // A null productId is queried as an empty string.
            client.queryProduct(purchaseInfo.productId ?: "") { productCode, productMsg, details ->
                action.queryProductEnd(productCode, productMsg, details)
                // Missing details fail the purchase even with code 1, because the order request
                // needs them.
                if (productCode != 1 || details == null) {
                    storePurchaseFailed(purchaseInfo, STORE_UNAVAILABLE, ResourceUtils.getString(activity, "r1_gp_query_exception"))
                    return@queryProduct
                }
                action.getOrderIdStart(purchaseInfo, details)
                // ext is null here; the order request gets the product details the store returned.
                getSDKOrderId(activity, purchaseInfo, details, null) { orderCode, orderMsg, order ->
                    action.getOrderIdEnd(orderCode, orderMsg, order)
                    if (orderCode != 1 || order == null) {
                        // Server order failures pass the server's own code and message to the
                        // game, while store failures use STORE_UNAVAILABLE.
                        storePurchaseFailed(purchaseInfo, orderCode, orderMsg)
                        return@getSDKOrderId
                    }
                    payInStore(activity, client, action, purchaseInfo, order)
                }
            }
        }
    }

    /**
     * Reached only from startStorePurchase after the server has created an order, so payment never
     * starts without one.
     */
    private fun payInStore(
        activity: Activity,
        client: StoreBillingClient,
        action: CustomPurchaseActionListener,
        purchaseInfo: PurchaseInfo,
        order: OrderInfo
    ) {
        action.inAppPurchaseStart(order)
        client.launchPurchase(activity, order) { payCode, payMsg, paid ->
            action.inAppPurchaseEnd(payCode, payMsg, paid)
            // A code other than 1, or a null purchase, reports STORE_UNAVAILABLE, with the store's
            // code moved into the message text.
            if (payCode != 1 || paid == null) {
                storePurchaseFailed(purchaseInfo, STORE_UNAVAILABLE, storeMessage(payCode, payMsg))
                return@launchPurchase
            }
            action.deliverStart(paid)
            // Delivery comes before consume, and only delivery code 1 leads on to consume.
            deliver(activity, purchaseInfo, paid, null) { deliverCode, deliverMsg, _ ->
                action.deliverEnd(deliverCode, deliverMsg, paid)
                if (deliverCode != 1) {
                    // The paid purchase stays stored and is resupplied later.
                    storePurchaseFailed(purchaseInfo, deliverCode, deliverMsg)
                    return@deliver
                }
                action.consumeStart(paid)
                // A consume failure does not call the game's failure callback; a null consumed
                // purchase is recorded as the paid one.
                client.consume(paid) { consumeCode, consumeMsg, consumed -> action.consumeEnd(consumeCode, consumeMsg, consumed ?: paid) }
            }
        }
    }

    /** A store's failure as the purchase error tips read it: "[platform][store code]message". */
    private fun storeMessage(code: Int, msg: String?): String =
        "[${SDKInformation.getInstance().getPlatform().name}][$code]${msg.orEmpty()}"

    /**
     * Reports the error first, then answers the PURCHASE-slot callback as it stands at the time of
     * failure.
     */
    private fun storePurchaseFailed(purchaseInfo: PurchaseInfo, code: Int, msg: String?) {
        PurchaseErrorReporter.report(purchaseInfo, code, msg)
        notifyPurchaseFailed(
            purchaseInfo,
            code,
            msg,
            SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE)
        )
    }

    /**
     * Starts a purchase whose result goes to the callback in the PURCHASE slot.
     */
    fun startPurchase(activity: Activity?, purchaseInfo: PurchaseInfo?) {
        // Fetched before the null checks so that the missing-activity case can still answer the
        // game.
        val callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE)
        // Without a purchase the game gets no callback; the error is only logged.
        if (purchaseInfo == null) {
            LogHelper.e(TAG, "startPurchase purchaseInfo is null")
            return
        }
        if (activity == null) {
            // The game receives code 0 (STORE_UNAVAILABLE) and msg "activity is null".
            notifyPurchaseFailed(purchaseInfo, STORE_UNAVAILABLE, "activity is null", callback)
            return
        }
        purchase(activity, purchaseInfo, callback)
    }

    /**
     * No store billing client is part of the SDK, so product details are answered as unavailable.
     */
    open fun queryProductDetails(
        context: Context?,
        purchaseType: Int,
        productIds: List<String>,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.w(TAG, "queryProductDetails store billing unavailable purchaseType=$purchaseType productIds=$productIds")
        // Fails at once with STORE_UNAVAILABLE; the method is open so a subclass can answer
        // differently.
        callback.onFailure(STORE_UNAVAILABLE, ResourceUtils.getString(context, "r1_gp_query_exception"))
    }

    protected fun notifyPurchaseFailed(purchaseInfo: PurchaseInfo?, code: Int, msg: String?, callback: SDKCallback?) {
        LogHelper.i(TAG, "notifyPurchaseFailed code=$code msg=$msg purchaseInfo=$purchaseInfo")
        // The game gets msg, empty when null, and cpOrderId only when one is set; for example code
        // 0, msg null and cpOrderId "A1" give {msg="", cpOrderId="A1"}.
        val params = HashMap<String, String>()
        params["msg"] = msg ?: ""
        purchaseInfo?.cpOrderId?.let { params["cpOrderId"] = it }
        // With no callback in the slot, the failure is only logged.
        callback?.onResult(code, params)
    }

    /**
     * The purchase an order was made for, as far as the order records it.
     */
    protected open fun toPurchaseInfo(orderInfo: OrderInfo?): PurchaseInfo? = ProductIdProvider.toPurchaseInfo(orderInfo)

    /**
     * Answers [listener] with the order the server created, built by [requestUtils].
     */
    inner class SDKOrderIdListener(
        private val purchaseInfo: PurchaseInfo?,
        private val productDetails: PurchaseProductDetails?,
        private val listener: ResultListener<OrderInfo>?
    ) : ResultCallback2<String?> {
        override fun onSuccess(statusCode: Int, data: String?) {
            // On success data is the server's order id; without a purchaseInfo the listener gets a
            // null order, even with the success code.
            val orderInfo = purchaseInfo?.let { requestUtils.createOrderInfo(data, it, productDetails) }
            // The message is null on success, so callers tell the outcome from the status code and
            // the order.
            listener?.onResult(statusCode, null, orderInfo)
        }

        override fun onError(statusCode: Int, errorMsg: String?) {
            // Errors and failures are answered the same way: the message and no order.
            listener?.onResult(statusCode, errorMsg, null)
        }

        override fun onFailure(statusCode: Int, errorMsg: String?) {
            listener?.onResult(statusCode, errorMsg, null)
        }
    }

    /**
     * Answers [listener] with the outcome of a deliver request.
     */
    class DeliverListener(private val listener: ResultListener<BillingResult>?) : ResultCallback2<StorePurchaseData?> {
        override fun onSuccess(statusCode: Int, data: StorePurchaseData?) {
            // The status code goes both to the listener and into the BillingResult, together with
            // the delivered data.
            listener?.onResult(statusCode, null, BillingResult(statusCode, null, data))
        }

        override fun onError(statusCode: Int, errorMsg: String?) {
            // Errors and failures put the message in both the listener call and the BillingResult,
            // with no data.
            listener?.onResult(statusCode, errorMsg, BillingResult(statusCode, errorMsg, null))
        }

        override fun onFailure(statusCode: Int, errorMsg: String?) {
            listener?.onResult(statusCode, errorMsg, BillingResult(statusCode, errorMsg, null))
        }
    }

    companion object {
        private const val TAG = "PurchaseBusiness"

        // Status code of a store purchase that could not start.
        const val STORE_UNAVAILABLE = 0

        // Stores (RiverSDK.Store) that pay through Google Play.
        // The store's billing client every store purchase goes through.
        @JvmStatic
        var storeClient: StoreBillingClient = StoreBillingStandIn()

        @JvmField
        val GOOGLE_PAY_PLATFORMS: Set<PlatformInfo.Platform> = setOf(PlatformInfo.Platform.GOOGLEPLAY)
    }
}
