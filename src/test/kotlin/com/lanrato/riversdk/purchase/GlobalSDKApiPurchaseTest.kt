/*
 * Drives purchases through GlobalSDKApi against a local backend and replaceable store billing
 * clients, checking codes, messages, tip dialogs, delivery and resupply. Each test gets a new
 * activity and SDK, product id 1001 in the game config and hosts on a fixed domain. Teardown
 * clears the cached settings and the third-party payment games and restores the default store
 * client. Results collect in one list through a shared callback. waitFor and settle pump the main
 * looper so posted work runs. Orders are created through the registered purchase business and
 * marked paid with store purchase data the test builds.
 */
package com.lanrato.riversdk.purchase

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.lanrato.riversdk.backend.BackendStandIn
import com.lanrato.riversdk.backend.GameSetup
import com.lanrato.riversdk.billing.StoreBillingClient
import com.lanrato.riversdk.billing.StoreBillingStandIn
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.hosts.HostManager
import com.lanrato.riversdk.listener.ResultListener
import com.lanrato.riversdk.resupply3.ResupplyPlugin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GlobalSDKApiPurchaseTest {

    private lateinit var activity: Activity
    private lateinit var sdk: GlobalSDKApi
    /**
     * Each onResult call is appended in order, so results[0] is the first answer the game got.
     */
    private val results = ArrayList<Pair<Int, Map<String, String>?>>()
    private val callback = object : SDKCallback() {
        override fun onResult(code: Int, params: Map<String, String>?) {
            results.add(code to params)
        }
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        RiverSDKApplicationProxy.init(app)
        SDKInformation.getInstance().gameConfig.apply {
            putStringData("PRODUCTID", "1001")
            putStringData("GAMECODE", "demo")
            putStringData("SECRETKEY", "secret")
        }
        // The teardown also runs first, so state left by a test in another class is cleared before
        // the hosts are initialised.
        resetHostManager()
        HostDRManager.getInstance().init(HostManager(), "static-one", "example")
        BackendStandIn.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        sdk = GlobalSDKApi()
    }

    @After
    fun resetHostManager() {
        GameSetup.resetHostManager()
        // Reflection nulls the cached settings on the SDKInformation singleton, so a purchase mode
        // loaded by one test is not still held in the next.
        SDKInformation::class.java.getDeclaredField("riverSDKSettings").apply { isAccessible = true }
            .set(SDKInformation.getInstance(), null)
        BackendStandIn.thirdPaymentGames.clear()
        // Puts the default store client back, since several tests replace it.
        PurchaseBusiness.storeClient = StoreBillingStandIn()
    }

    private fun waitFor(condition: () -> Boolean) {
        // Gives up after 10 seconds without failing; the assertions that follow then report what
        // did not happen.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * A fixed wait of 30 passes of about 10 ms each, for work that offers no condition to wait on.
     */
    private fun settle() {
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun setPurchaseMode(mode: String) {
        activity.getSharedPreferences("RIVERSDK_CLOUD_SETTINGS_SP_FILE", Context.MODE_PRIVATE).edit()
            .putString("RIVERSDK_PURCHASE_MODE", mode).commit()
        // Read again, as after a cloud settings fetch: an earlier test's request may have read them in between.
        SDKInformation.getInstance().loadSettings(activity)
    }

    /**
     * cpOrderId is derived from the product, so two purchases of the same product share it unless
     * a test overrides it.
     */
    private fun purchaseInfo(product: String) = PurchaseInfo().apply {
        productId = product
        cpOrderId = "cp-$product"
        serverId = "s1"
        roleId = "r1"
        roleName = "Hero"
    }

    private fun string(name: String) = activity.getString(activity.resources.getIdentifier(name, "string", activity.packageName))

    // The texts a dialog shows, message then button.
    private fun texts(dialog: android.app.Dialog): List<String> {
        // Hidden views are skipped and blank texts dropped, so the list holds only visible text,
        // in view order.
        fun of(v: android.view.View): List<String> = when {
            v.visibility != android.view.View.VISIBLE -> emptyList()
            v is android.widget.TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
            v is android.view.ViewGroup -> (0 until v.childCount).flatMap { of(v.getChildAt(it)) }
            else -> emptyList()
        }
        return of(dialog.window!!.decorView)
    }

    // The store answers unavailable (Google Play's code 3): the game gets the failure and the store's tip shows.
    @Test
    fun storePurchaseEndsUnpaidWithErrorTipAndTransId() {
        val info = purchaseInfo("gem100")
        sdk.sqSDKPurchase(activity, info, callback)
        waitFor { results.isNotEmpty() && ShadowDialog.getLatestDialog() != null }

        val tip = "[GOOGLEPLAY][3]" + string("r1_gp_service_unavailable")
        // The expected failure code is PurchaseBusiness.STORE_UNAVAILABLE, and the message starts
        // with the GOOGLEPLAY platform and code 3.
        assertEquals(PurchaseBusiness.STORE_UNAVAILABLE, results[0].first)
        assertEquals(tip, results[0].second!!["msg"])
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is PurchaseErrorTipDialog)
        assertEquals(tip, texts(dialog).first())
        // With no preset transId, the SDK fills in one of 32 lowercase hex characters.
        assertTrue(info.transId.matches(Regex("[0-9a-f]{32}")))

        // A transId the game set is kept.
        val preset = purchaseInfo("gem200").apply { transId = "game-trans" }
        sdk.sqSDKPurchase(activity, preset, callback)
        // Checked straight after the call without waiting, since only the field on the passed
        // object is checked.
        assertEquals("game-trans", preset.transId)
    }

    // Other modes do not get the store's transId; open third-party payment answers 20070 and opens the recharge page.
    @Test
    fun thirdPartyModeOpensRechargePageAfter20070() {
        setPurchaseMode("2")
        BackendStandIn.thirdPaymentGames.add("1001")
        val first = purchaseInfo("gem100")
        sdk.sqSDKPurchase(activity, first, callback)
        waitFor { results.isNotEmpty() && BackendStandIn.received.any { it.first == "isMobileOpen2" } }
        // In this mode the transId stays empty.
        assertEquals("", first.transId)
        // Lets the first purchase's remaining work run before results are cleared, so late answers
        // from it do not land in the second run.
        settle()

        results.clear()
        sdk.sqSDKPurchase(activity, purchaseInfo("gem100"), callback)
        waitFor { results.isNotEmpty() }
        assertEquals(20070, results[0].first)
        // nextStartedActivity takes intents from the shadow's queue, so this is the earliest
        // activity this activity started that has not been read yet.
        val started = shadowOf(activity).nextStartedActivity
        assertTrue(started.component!!.className.endsWith("WebViewActivity"))
    }

    private fun submitOrder(info: PurchaseInfo): OrderInfo {
        var order: OrderInfo? = null
        // 990000 micros is 0.99 USD.
        val details = PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY).apply {
            productId = info.productId; priceMicros = "990000"; currencyCode = "USD"
        }
        // The callback's third argument is the created order; waitFor blocks until it arrives, and
        // the !! below fails if it never does.
        PurchaseModeRegistry.getBusiness().getSDKOrderId(activity, info, details, null) { _, _, o -> order = o }
        waitFor { order != null }
        return order!!
    }

    // Test-only paid purchase, as the store would hand it over.
    private fun paid(order: OrderInfo) = StorePurchaseData(PlatformInfo.Platform.GOOGLEPLAY).apply {
        productId = order.productId!!
        // The store order id is "GPA." plus the first 8 characters of the transId, for example
        // "t-delivered" gives "GPA.t-delive".
        orderId = "GPA." + order.transId.take(8)
        originPurchaseData = "{\"orderId\":\"$orderId\",\"productId\":\"$productId\"}"
        signature = "sig"
        // The transId goes into the developer payload, which links the paid purchase to its SDK
        // order.
        developerPayload = order.transId
        purchaseTime = System.currentTimeMillis().toString()
    }

    // On entering a server an undelivered paid order is delivered; one the server refuses stays undelivered.
    @Test
    fun enterServerResuppliesUndeliveredOrders() {
        val plugin = ResupplyPlugin.getInstance().apply { init(activity) }
        val info = purchaseInfo("gem100").apply { transId = "t-delivered" }
        val order = submitOrder(info)
        // A second order made only locally, never submitted to the backend, with the real order's
        // timestamp.
        val unknown = OrderInfo().apply { transId = "t-unknown"; productId = "gem200"; timestamp = order.timestamp }
        listOf(order, unknown).forEach { plugin.saveOrderInfoIfNeed(it) }
        // Both paid purchases reach the plugin in one batch.
        plugin.addTaskBatch(listOf(paid(order), paid(unknown)), false)
        settle()

        // Reported twice; the wait below needs the submitted order at status 1 and the unknown
        // order at any status other than 0.
        sdk.sqSDKReportServerCode(activity, "s1", "r1", "Hero")
        sdk.sqSDKReportServerCode(activity, "s1", "r1", "Hero")
        waitFor { plugin.getOrderInfoByTransId("t-delivered").status == 1 && plugin.getOrderInfoByTransId("t-unknown").status != 0 }

        assertEquals(1, plugin.getOrderInfoByTransId("t-delivered").status)
        // The unknown order must leave status 0 without reaching 1.
        assertNotEquals(1, plugin.getOrderInfoByTransId("t-unknown").status)
    }

    // Test-only store: connects, prices every product, and reports each purchase paid unless told to cancel.
    private inner class PaidStore(private val owned: MutableList<StorePurchaseData> = ArrayList(), val cancel: Boolean = false) :
        StoreBillingClient {
        /**
         * Product ids passed to consume, in call order.
         */
        val consumed = ArrayList<String>()
        override fun connect(context: Context, listener: ResultListener<Unit>) = listener.onResult(1, null, Unit)
        override fun queryProduct(productId: String, listener: ResultListener<PurchaseProductDetails>) =
            listener.onResult(1, null, PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY).apply {
                this.productId = productId; priceMicros = "990000"; currencyCode = "USD"
            })
        /**
         * Returns the same owned list on every query, so each purchase in it is reported every
         * time.
         */
        override fun queryPurchases(listener: ResultListener<MutableList<StorePurchaseData>>) = listener.onResult(1, null, owned)
        override fun launchPurchase(activity: Activity, orderInfo: OrderInfo, listener: ResultListener<StorePurchaseData>) =
            if (cancel) listener.onResult(7, "User canceled", null) else listener.onResult(1, null, paid(orderInfo))
        override fun consume(purchaseData: StorePurchaseData, listener: ResultListener<StorePurchaseData>) {
            consumed.add(purchaseData.productId)
            // Marks the data itself as consumed before answering.
            purchaseData.consumeStatus = StorePurchaseData.CONSUMED
            listener.onResult(1, null, purchaseData)
        }
        override fun showInAppMessages(activity: Activity, listener: ResultListener<Unit>) = listener.onResult(1, null, Unit)
    }

    // The Play Store lacking a permission (code 6, "data is null") gets the "go activate" tip, whose button opens its settings.
    @Test
    fun storeMissingPermissionShowsGoActivateTip() {
        // Kotlin delegation keeps every StoreBillingStandIn behaviour except connect, which
        // answers code 6 with a message.
        PurchaseBusiness.storeClient = object : StoreBillingClient by StoreBillingStandIn() {
            override fun connect(context: Context, listener: ResultListener<Unit>) =
                listener.onResult(6, "Purchase data is null", null)
        }
        sdk.sqSDKPurchase(activity, purchaseInfo("gem100"), callback)
        waitFor { results.isNotEmpty() && ShadowDialog.getLatestDialog() != null }

        val tip = "[GOOGLEPLAY][6]" + string("r1_gp_store_lack_of_perm")
        assertEquals(tip, results[0].second!!["msg"])
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(listOf(tip, string("r1_goto_activate")), texts(dialog))
        // Walks the dialog's views level by level, breadth first, and clicks the first Button
        // found.
        generateSequence(listOf<android.view.View>(dialog.window!!.decorView)) { level ->
            level.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }
        }.takeWhile { it.isNotEmpty() }.flatten().filterIsInstance<android.widget.Button>().first().performClick()
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.action)
        // The click is expected to open the app details settings screen for package
        // com.android.vending.
        assertEquals("package:com.android.vending", opened.dataString)
    }

    // A purchase the store reports paid is delivered on the server at once, the game gets success, the store consumes it.
    @Test
    fun paidStorePurchaseIsDeliveredAtOnce() {
        ResupplyPlugin.getInstance().init(activity)
        val store = PaidStore().also { PurchaseBusiness.storeClient = it }
        val info = purchaseInfo("gem100")
        sdk.sqSDKPurchase(activity, info, callback)
        // Waits for both, so neither of the assertions below runs early.
        waitFor { results.isNotEmpty() && store.consumed.isNotEmpty() }

        assertEquals(1, results[0].first)
        assertEquals("gem100", results[0].second!!["productId"])
        assertEquals(listOf("gem100"), store.consumed)
        // The backend must have received a callbackAsync request whose sdkOrderId is this
        // purchase's transId.
        assertTrue(BackendStandIn.received.any { it.first.endsWith("callbackAsync") && it.second["sdkOrderId"] == info.transId })
    }

    // A cancelled payment ends in the game's failure with the store's message; the order stays undelivered.
    @Test
    fun cancelledStorePaymentFailsAndKeepsOrder() {
        val plugin = ResupplyPlugin.getInstance().apply { init(activity) }
        PurchaseBusiness.storeClient = PaidStore(cancel = true)
        // The game's own order id: the transId is built from the purchase and the second, as in the paid test.
        val info = purchaseInfo("gem100").apply { cpOrderId = "cp-cancelled" }
        sdk.sqSDKPurchase(activity, info, callback)
        waitFor { results.isNotEmpty() }
        // settle lets work after the failure answer run, so the checks below that nothing happened
        // are not made too early.
        settle()

        assertEquals(PurchaseBusiness.STORE_UNAVAILABLE, results[0].first)
        // The store's answer reaches the game with the store and its code.
        assertTrue(results[0].second!!["msg"]!!.startsWith("[GOOGLEPLAY][7]"))
        // The order is still saved, at status 0.
        assertEquals(0, plugin.getOrderInfoByTransId(info.transId).status)
        assertTrue(BackendStandIn.received.none { it.first.endsWith("callbackAsync") && it.second["sdkOrderId"] == info.transId })
    }

    // Owned purchases found at the store's start are resupplied, except gift cards, play points and pre-register rewards.
    @Test
    fun ownedPurchasesAreResuppliedWithoutOoapOnes() {
        val plugin = ResupplyPlugin.getInstance().apply { init(activity) }
        val order = submitOrder(purchaseInfo("gem300").apply { transId = "t-owned" })
        plugin.saveOrderInfoIfNeed(order)
        settle()
        // An owned purchase the test expects resupply to skip, built with no developer payload.
        val giftCard = StorePurchaseData(PlatformInfo.Platform.GOOGLEPLAY).apply {
            productId = "37promo_card"; orderId = "GPA.card"; originPurchaseData = "{\"productId\":\"37promo_card\"}"
            purchaseTime = System.currentTimeMillis().toString()
        }
        // cancel = true makes the new purchase fail, so t-owned can reach status 1 only through
        // the owned list returned by queryPurchases.
        PurchaseBusiness.storeClient = PaidStore(mutableListOf(paid(order), giftCard), cancel = true)
        // This purchase fails on launch; it is made only so that the store reports its owned list.
        sdk.sqSDKPurchase(activity, purchaseInfo("gem100"), callback)
        waitFor { plugin.getOrderInfoByTransId("t-owned").status == 1 }

        assertEquals(1, plugin.getOrderInfoByTransId("t-owned").status)
        assertTrue(BackendStandIn.received.none { it.first.endsWith("callbackAsync") && it.second["productId"] == "37promo_card" })
    }
}
