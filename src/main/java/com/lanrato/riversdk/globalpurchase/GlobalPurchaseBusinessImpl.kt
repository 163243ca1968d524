/*
 * Decides how a purchase starts in the global build, either as a direct store purchase or through
 * a web recharge-mode page, and passes order and delivery work to a GlobalPurchaseRequestUtils
 * built over purchaseDao. purchase starts a third-party payment status query and runs
 * preparePurchase. It then reads the third-party flag that the query's callbacks write into
 * purchaseDao, and uses it to choose a path. The other overrides log their arguments and forward
 * to requestUtils, wrapping caller listeners where a result comes back.
 */
package com.lanrato.riversdk.globalpurchase

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.billing.BillingResult
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.listener.ResultListener
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.purchase.ProductIdProvider
import com.lanrato.riversdk.purchase.PurchaseBusiness
import com.lanrato.riversdk.purchase.PurchaseErrorReporter
import com.lanrato.riversdk.urlparams.WebViewLauncher
import org.json.JSONObject

@PublicApi
open class GlobalPurchaseBusinessImpl : PurchaseBusiness() {
    private val tag = "GlobalPurchaseBusiImpl"

    init {
        // requestUtils is replaced here so every request method below goes through the global
        // helper, which shares the same purchaseDao that holds the third-party flag.
        requestUtils = GlobalPurchaseRequestUtils(purchaseDao)
    }

    override fun purchase(activity: Activity, purchaseInfo: PurchaseInfo, callback: SDKCallback?) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl", "purchase activity=" + activity
                    + " purchaseInfo=" + purchaseInfo
                    + " callback=" + callback
        )
        queryThirdPaymentStatus(activity, purchaseInfo)
        preparePurchase(activity, purchaseInfo)

        val platform = SDKInformation.getInstance().getPlatform()

        // The flag is read per activity from purchaseDao. If the query failed or returned an
        // error, it is false.
        val isThirdPaymentEnabled = purchaseDao.isThirdPaymentEnabled(activity)
        val isRussiaPackage = ProductIdProvider.isRussiaPackage(activity)

        // 强制商店支付，或非俄罗斯包、未开启三方支付且平台支持时走Google支付
        if (isForceGooglePurchase(purchaseInfo) || (!isRussiaPackage && !isThirdPaymentEnabled && PurchaseBusiness.GOOGLE_PAY_PLATFORMS.contains(platform))) {
            // 跟踪GOOGLE平台支付发起
            RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "google")
            // Example: the package is not a Russia package, the flag is false and the platform is
            // in GOOGLE_PAY_PLATFORMS, so the store is used. If the flag is true or the package is
            // a Russia package, the dialog path runs instead, unless isForceGooglePurchase returns
            // true.
            startStorePurchase(activity, purchaseInfo)
        } else {
            // 其他情况展示充值方式选择
            LogHelper.i(tag, "purchase platform:" + platform
                    + " isRussiaPck:" + isRussiaPackage)
            // The callback goes to the dialog path; the store path above does not pass it on.
            showChooseRechargeModeDialog(activity, purchaseInfo, callback)
        }
    }

    override fun contactCS(activity: Activity?) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "contactCS activity=$activity")
        // Opens the FAQ-type web page. The URL is built from the same activity, with null for the
        // last argument.
        WebViewUtil.openWebView(activity, WebViewLauncher.getWebViewUrl(activity, WebViewUtil.WebType.FAQ, null))
    }

    override fun queryThirdPaymentStatus(activity: Activity?, purchaseInfo: PurchaseInfo?) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl", "getThirdPaymentStatus activity=" + activity
                    + " purchaseInfo=" + purchaseInfo
        )
        requestUtils.queryThirdPaymentStatus(activity, purchaseInfo, object : ResultCallback2<JSONObject?> {
            override fun onSuccess(statusCode: Int, result: JSONObject?) {
                // Any success enables third-party payment; the returned JSON is not checked.
                purchaseDao.setThirdPaymentEnabled(activity, true)
            }

            override fun onError(statusCode: Int, msg: String) {
                // An error response both disables the flag and reports the status code and message
                // for this purchase.
                purchaseDao.setThirdPaymentEnabled(activity, false)
                PurchaseErrorReporter.report(purchaseInfo, statusCode, msg)
            }

            override fun onFailure(statusCode: Int, errorMsg: String) {
                // A failure only disables the flag and reports nothing.
                purchaseDao.setThirdPaymentEnabled(activity, false)
            }
        })
    }

    override fun showChooseRechargeModeDialog(
        activity: Activity,
        purchaseInfo: PurchaseInfo?,
        callback: SDKCallback?
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl", "showChooseRechargeModeDialog activity=" + activity
                    + " purchaseInfo=" + purchaseInfo
                    + " callback=" + callback
        )
        // The caller's callback gets a failure with code 20070 and a localized message before the
        // recharge selection page opens. The SDK result ends here, and anything the user does next
        // happens in that page.
        notifyPurchaseFailed(
            purchaseInfo,
            20070,
            ResourceUtils.getString(activity, "r1_thrid_payment_close"),
            callback
        )
        WebViewLauncher.openSelectRecharge(activity, purchaseInfo)
    }

    override fun getSDKOrderId(
        activity: Activity?,
        purchaseInfo: PurchaseInfo?,
        productDetails: PurchaseProductDetails?,
        ext: Bundle?,
        listener: ResultListener<OrderInfo>?
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl", "getSDKOrderId activity=" + activity
                    + " purchaseInfo=" + purchaseInfo
                    + " productDetails=" + productDetails
                    + " ext=" + ext
                    + " listener=" + listener
        )
        // SDKOrderIdListener keeps purchaseInfo and productDetails together with the caller's
        // listener, so the order result can be handled in context.
        requestUtils.getSDKOrderId(
            activity,
            purchaseInfo,
            productDetails,
            ext,
            SDKOrderIdListener(purchaseInfo, productDetails, listener)
        )
    }

    override fun deliver(
        activity: Activity?,
        purchaseInfo: PurchaseInfo?,
        storePurchaseData: StorePurchaseData?,
        ext: Bundle?,
        listener: ResultListener<BillingResult>?
    ) {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl", "deliver activity=" + activity
                    + " purchaseInfo=" + purchaseInfo
                    + " storePurchaseData=" + storePurchaseData
                    + " ext=" + ext
                    + " listener=" + listener
        )
        // The caller's listener is wrapped in DeliverListener before the delivery request goes
        // out.
        requestUtils.deliver(activity, purchaseInfo, storePurchaseData, ext, DeliverListener(listener))
    }

    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        storePurchaseData: StorePurchaseData?,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl",
            "getDeliverParams purchaseInfo=$purchaseInfo storePurchaseData=$storePurchaseData ext=$ext"
        )
        return requestUtils.getDeliverParams(purchaseInfo, storePurchaseData, ext)
    }

    override fun getDeliverParams(
        orderInfo: OrderInfo?,
        storePurchaseData: StorePurchaseData
    ): Map<String, String> {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl", "getDeliverParams orderInfo=" + orderInfo
                    + " storePurchaseData=" + storePurchaseData
        )
        // The order is turned back into a PurchaseInfo and passed to the three-argument overload
        // with no extra bundle. Both overloads therefore build their params the same way.
        return getDeliverParams(toPurchaseInfo(orderInfo), storePurchaseData, null)
    }

    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverURL platform=$platform")
        return requestUtils.getDeliverURL(platform)
    }

    override fun getDeliverURL(platform: PlatformInfo.Platform?, channelSource: String?): String {
        LogHelper.d(
            "GlobalPurchaseBusinessImpl", "getDeliverURL platform=" + platform
                    + " channelSource=" + channelSource
        )
        // This overload also passes the channel source, so the URL can differ per channel.
        return requestUtils.getDeliverURL(platform, channelSource)
    }

    override fun getPurchaseViewClassPath(): String {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getPurchaseViewClassPath")
        // The string must name the view class exactly; renaming or moving that class without
        // updating this string breaks the lookup.
        return "com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView"
    }
}
