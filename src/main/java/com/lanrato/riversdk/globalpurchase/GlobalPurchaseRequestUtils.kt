/*
 * Routes global purchase work to a request tool picked by platform and channel source: URLs,
 * order-id and delivery parameters, and third-party payment status queries. getRequestUtils2
 * creates and caches one tool per platform and source pair, and the URL and parameter overrides
 * delegate to it. getSDKOrderId and deliver post those parameters from a GlobalScope coroutine on
 * the main dispatcher. queryThirdPaymentStatus instead builds its own signed Bundle for a fixed
 * endpoint. In all three, the server's "result" field decides the callback: 1 gives success, other
 * values give failure, and a network exception gives error code 10001.
 */
package com.lanrato.riversdk.globalpurchase

import android.app.Activity
import android.os.Bundle
import android.util.ArrayMap
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.dao.PurchaseDao
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.purchase.BasePurchaseBusiness
import com.lanrato.riversdk.purchase.PurchaseRequestUtils
import com.lanrato.riversdk.purchase.PurchaseResultUtils
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.utils.TimeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 全球化支付发货等
 */
@PublicApi
open class GlobalPurchaseRequestUtils(purchaseDao: PurchaseDao) : BasePurchaseBusiness(purchaseDao) {

    /**
     * 请求工具的缓存
     */
    private val requestUtilsCache = ArrayMap<String, PurchaseRequestUtils>(2)

    // 最近创建的请求工具，创建时直接写入，不经过下面的 setter
    private var currentRequestUtils: PurchaseRequestUtils? = null

    /**
     * The getter returns the tool most recently created, not the one most recently returned. A
     * cache hit leaves it unchanged, so after switching back to an already cached platform it
     * still points at the other tool. It is null until getRequestUtils2 first creates a tool.
     */
    protected var requestUtils: PurchaseRequestUtils?
        get() {
            LogHelper.d("GlobalPurchaseRequestUtils", "getIRequestUtils")
            return currentRequestUtils
        }
        set(value) {
            LogHelper.d("GlobalPurchaseRequestUtils", "setIRequestUtils <set-?>=$value")
            currentRequestUtils = value
        }

    /**
     * Passing "0" reaches the same cache entry as a null channelSource, so for unlisted platforms
     * this overload always gets the Google Play tool, never the popup one.
     */
    override fun getSubmitURL(platform: Platform): String {
        LogHelper.d("GlobalPurchaseRequestUtils", "getSubmitURL platform=$platform")
        return getRequestUtils2(platform, "0").getSubmitURL(platform)
    }

    override fun getSubmitURL(platform: Platform, channelSource: String?): String {
        LogHelper.d("GlobalPurchaseRequestUtils", "getSubmitURL platform=$platform channelSource=$channelSource")
        return getRequestUtils2(platform, channelSource).getSubmitURL(platform)
    }

    /**
     * @param platform      支付渠道
     * @param channelSource 通道来源，popup 或 deepLinkPopup 时使用 popup 支付的请求工具
     * @return 对应支付渠道的请求工具 [PurchaseRequestUtils]
     */
    protected open fun getRequestUtils2(platform: Platform, channelSource: String?): PurchaseRequestUtils {
        LogHelper.d("GlobalPurchaseRequestUtils", "getRequestUtils platform=$platform channelSource=$channelSource")
        // A null channelSource shares the "0" entry used by the single-argument URL overloads, and
        // the cache key combines the platform with the channel source, so each platform keeps its
        // own tool.
        val source: String = channelSource ?: "0"
        // Listed platforms such as SAMSUNG still get one instance per distinct source string; for
        // example, sources "0" and "popup" give two SamsungSyncPurchaseRequestUtils objects.
        val key: String = "$platform:$source"
        // Only this miss branch creates a tool, and only here is currentRequestUtils updated.
        if (requestUtilsCache[key] == null) {
            val created: PurchaseRequestUtils = when (platform) {
                Platform.SAMSUNG -> SamsungSyncPurchaseRequestUtils()
                Platform.ONESTORE -> OneSyncPurchaseRequestUtils()
                Platform.AMAZON -> DefaultPurchaseRequestUtils()
                Platform.DMM -> DmmPurchaseRequestUtils()
                Platform.HUAWEI -> HwSyncPurchaseRequestUtils()
                Platform.APTOIDE -> AptoidePurchaseRequestUtils()
                else -> {
                    //popup 与 deepLinkPopup 通道使用 popup 支付的请求工具
                    if ("popup" == source || "deepLinkPopup" == source) {
                        PopupGpSyncPurchaseRequestUtils()
                    } else {
                        GooglePlayPurchaseRequestUtils()
                    }
                }
            }
            currentRequestUtils = created
            requestUtilsCache[key] = created
        }
        // The entry cannot be null here, because a miss has just stored it under the same key.
        return requestUtilsCache[key]!!
    }

    override fun queryThirdPaymentStatus(
        activity: Activity?,
        purchaseInfo: PurchaseInfo,
        callback: ResultCallback2<JSONObject>
    ) {
        LogHelper.d(
            "GlobalPurchaseRequestUtils",
            "getThirdPaymentStatus activity=$activity purchaseInfo=$purchaseInfo callback=$callback"
        )
        // Runs before any purchaseInfo field is read, so the signature and parameters below use
        // whatever it sets on purchaseInfo.
        prepareUserInfo(purchaseInfo)
        val timeStamp = TimeUtils.getTimeStamp()
        val gameCode: String =
            SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val productId: String =
            SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val secretKey: String =
            SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val channelId: String = SDKInformation.getInstance().getChannelId()
        val sdkVersion: String = SDKInformation.getInstance().sdkVersionCode
        // The fields are joined with no separators in a fixed order: the secret key, the
        // configured product id, server id, role level, channel id, SDK version, the purchase's
        // product id, then the timestamp. The secret key appears only in this signed string and is
        // never sent as a parameter, while the same timeStamp value is sent beside the sign.
        val sbSource = StringBuilder()
        sbSource.append(secretKey)
            .append(productId)
            .append(purchaseInfo.serverId)
            .append(purchaseInfo.roleLevel)
            .append(channelId)
            .append(sdkVersion)
            .append(purchaseInfo.productId)
            .append(timeStamp)
        val signSource: String = sbSource.toString()
        // The capacity of 16 covers the 15 entries put below.
        val params = Bundle(16)
        params.putString("gameId", productId)
        params.putString("serverId", purchaseInfo.serverId)
        params.putString("roleLevel", purchaseInfo.roleLevel)
        params.putString("gameCode", gameCode)
        params.putString("timeStamp", timeStamp)
        params.putString("roleId", purchaseInfo.roleId)
        params.putString("roleName", purchaseInfo.roleName)
        params.putString("productId", purchaseInfo.productId)
        params.putString("loginAccount", purchaseInfo.loginAccount)
        params.putString("tagCurrency", purchaseInfo.tagCurrency)
        params.putString("tagMoney", purchaseInfo.tagMoney)
        params.putString("productDesc", purchaseInfo.productDesc)
        params.putString("cpOrderId", purchaseInfo.cpOrderId)
        params.putString("cpProductId", purchaseInfo.cpProductId)
        params.putString("sign", SignUtils.sign(signSource))

        // GlobalScope ties the request to no activity lifecycle, and Dispatchers.Main makes every
        // callback run on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val response =
                    CoroutineNetRequestUtils.postRequestServer(EndpointUrls.isMobileOpen2Url, RequestEntity.obtain(params))
                // A null response ends the coroutine without calling any callback. A missing
                // "result" reads as 0 and reaches onFailure.
                val status: Int = response?.optInt("result") ?: return@launch
                if (status == 1) {
                    // optJSONObject passes null when "data" is absent or is not an object.
                    callback.onSuccess(1, response.optJSONObject("data"))
                } else {
                    callback.onFailure(0, response.optString("msg"))
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                LogHelper.e(TAG, "doGetThirdPaymentStatus error! msg = ${e.message}")
                callback.onError(10001, e.message)
            }
        }
    }

    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails?,
        ext: Bundle?
    ): MutableMap<String, String> {
        LogHelper.d(
            "GlobalPurchaseRequestUtils", "getSubmitParams purchaseInfo=$purchaseInfo " +
                    "productDetails=$productDetails ext=$ext"
        )
        // prepareUserInfo is not called here. getSDKOrderId calls it before this runs, and other
        // callers get whatever purchaseInfo already holds.
        return getRequestUtils2(purchaseInfo.platform, purchaseInfo.channelSource).getSubmitParams(
            purchaseInfo,
            productDetails,
            ext
        )
    }


    /**
     * 获取sdk订单号
     *
     * @param ext             透传的参数
     */
    override fun getSDKOrderId(
        activity: Activity?,
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails?,
        ext: Bundle?,
        callback: ResultCallback2<String>
    ) {
        LogHelper.d(
            "GlobalPurchaseRequestUtils", "getSDKOrderId activity=$activity purchaseInfo=$purchaseInfo " +
                    "productDetails=$productDetails ext=$ext callback=$callback"
        )
        // Runs synchronously on the caller's thread; the URL and parameters are built later,
        // inside the coroutine on the main thread.
        prepareUserInfo(purchaseInfo)
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val url = getSubmitURL(purchaseInfo.platform, purchaseInfo.channelSource)
                //生成post请求需要的params
                val params: MutableMap<String, String> = getSubmitParams(
                    purchaseInfo,
                    productDetails,
                    ext
                )
                val response = CoroutineNetRequestUtils.postRequestServer(url, params)
                // As in queryThirdPaymentStatus, a null response returns with no callback.
                val status: Int = response?.optInt("result") ?: return@launch
                if (status == 1) {
                    val data = response.optJSONObject("data")
                    // Passes null when "data" is missing. When "data" exists without "orderId",
                    // optString passes an empty string.
                    callback.onSuccess(1, data?.optString("orderId"))
                } else {
                    callback.onFailure(0, response.optString("msg"))
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                LogHelper.e(TAG, "requestServerGetOrderId error! msg = ${e.message}")
                callback.onError(10001, e.message)
            }
        }
    }


    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo,
        storePurchaseData: StorePurchaseData?,
        ext: Bundle?
    ): MutableMap<String, String> {
        LogHelper.d(
            "GlobalPurchaseRequestUtils", "getDeliverParams purchaseInfo=$purchaseInfo " +
                    "storePurchaseData=$storePurchaseData ext=$ext"
        )
        // This override calls prepareUserInfo itself, so deliver gets prepared user fields through
        // it.
        prepareUserInfo(purchaseInfo)
        return getRequestUtils2(purchaseInfo.platform, purchaseInfo.channelSource).getDeliverParams(
            purchaseInfo,
            storePurchaseData,
            ext
        )
    }


    /**
     * 请求服务端发货
     *
     * @param purchaseInfo 请求数据
     * @param ext          扩展参数
     * @param callback     返回结果
     */
    override fun deliver(
        activity: Activity?,
        purchaseInfo: PurchaseInfo,
        storePurchaseData: StorePurchaseData?,
        ext: Bundle?,
        callback: ResultCallback2<StorePurchaseData>
    ) {
        LogHelper.d(
            "GlobalPurchaseRequestUtils", "requestServerDeliver activity=$activity purchaseInfo=$purchaseInfo" +
                    " purchaseData=$storePurchaseData ext=$ext callback=$callback"
        )
        /**
         * 1.发货
         */
        val params: MutableMap<String, String> = getDeliverParams(
            purchaseInfo,
            storePurchaseData,
            ext
        )
        // deliver always sends "retry" as "0", overwriting any value the tool put under that key.
        val currentCount = "0"
        params["retry"] = currentCount
        // The parameters were built before launch, on the caller's thread; only the URL lookup and
        // the post run inside the coroutine.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val url = getDeliverURL(purchaseInfo.platform, purchaseInfo.channelSource)
                val response = CoroutineNetRequestUtils.postRequestServer(url, params)
                val status: Int = response?.optInt("result") ?: return@launch
                // On success, the developer callback fires first, and then handleDeliverData gets
                // the "data" object, which may be null.
                if (status == 1) {
                    //成功通知开发者发货是否成功
                    callback.onSuccess(1, storePurchaseData)
                    PurchaseResultUtils.handleDeliverData(response.optJSONObject("data"))
                } else {
                    callback.onFailure(0, response.optString("msg"))
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                LogHelper.e(TAG, "requestServerDeliver error! msg = ${e.message}")
                callback.onError(10001, e.message)
            }
        }
    }

    /**
     * Like the single-argument getSubmitURL, this uses the "0" source entry.
     */
    override fun getDeliverURL(platform: Platform): String {
        LogHelper.d("GlobalPurchaseRequestUtils", "getDeliverURL platform=$platform")
        return getRequestUtils2(platform, "0").getDeliverURL(platform)
    }

    override fun getDeliverURL(platform: Platform, channelSource: String?): String {
        LogHelper.d("GlobalPurchaseRequestUtils", "getDeliverURL platform=$platform channelSource=$channelSource")
        return getRequestUtils2(platform, channelSource).getDeliverURL(platform)
    }

    companion object {
        /**
         * Error logs use this tag, while the debug logs pass a different literal tag.
         */
        private const val TAG = "GlobalPurchaseReqUtils"

        /**
         * Logs once, when the companion object is first initialized.
         */
        init {
            LogHelper.d("GlobalPurchaseRequestUtils", "<clinit>")
        }
    }
}
