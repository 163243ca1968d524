/*
 * Builds the parameter maps and endpoint URLs for submitting and delivering a Samsung store
 * purchase. Every input may be null. Missing values become null Bundle entries, and because the
 * signed strings use Kotlin string concatenation, they appear there as the text "null". Each param
 * method reads one timestamp, concatenates SECRETKEY with a fixed sequence of fields and signs the
 * result with SignUtils.sign. Submit puts the signature into the Bundle before ext is merged,
 * while deliver sets it on the RequestEntity after the merge. As a result, ext can replace the
 * submit signature but not the deliver one.
 */
package com.lanrato.riversdk.globalpurchase

import android.os.Bundle
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.purchase.PurchaseRequestUtils
import com.lanrato.riversdk.utils.TimeUtils

@PublicApi
class SamsungSyncPurchaseRequestUtils : PurchaseRequestUtils {

    /**
     * Accepts null purchaseInfo and productDetails and still returns a signed entity. With both
     * null, the signed string is SECRETKEY + gameId + "nullnullnullnullnullnull" + timeStamp, one
     * "null" for each of serverId, loginAccount, productId, cpOrderId, localMoney and
     * localCurrency.
     */
    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo?,
        productDetails: PurchaseProductDetails?,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(TAG, "getSubmitParams" +
                " purchaseInfo=$purchaseInfo" +
                " productDetails=$productDetails" +
                " ext=$ext")
        val userId = purchaseInfo?.userId
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val localCurrency = productDetails?.currencyCode
        val localMoney = productDetails?.priceMicros
        val timeStamp = TimeUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val gameId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        // appId comes from the ONESTORE_APPID config key.
        val appId = SDKInformation.getInstance().gameConfig.getStringData("ONESTORE_APPID")
        // The order is SECRETKEY, gameId, serverId, loginAccount, productId, cpOrderId,
        // localMoney, localCurrency, timeStamp, with no separators. Changing it changes the
        // signature.
        val privateKey = (secretKey
                + gameId
                + purchaseInfo?.serverId
                + purchaseInfo?.loginAccount
                + purchaseInfo?.productId
                + purchaseInfo?.cpOrderId
                + localMoney
                + localCurrency
                + timeStamp)
        val sign = SignUtils.sign(privateKey)

        val params = Bundle()
        params.putString("sign", sign)
        params.putString("timeStamp", timeStamp)
        params.putString("appId", appId)
        params.putString("productId", purchaseInfo?.productId)
        params.putString("serverId", purchaseInfo?.serverId)
        params.putString("roleId", purchaseInfo?.roleId)
        params.putString("roleName", purchaseInfo?.roleName)
        params.putString("roleLevel", purchaseInfo?.roleLevel)
        params.putString("cpOrderId", purchaseInfo?.cpOrderId)
        params.putString("remark", purchaseInfo?.remark)
        params.putString("channelSource", purchaseInfo?.channelSource)
        params.putString("loginAccount", purchaseInfo?.loginAccount)
        params.putString("userId", userId)
        params.putString("localMoney", localMoney)
        params.putString("localCurrency", localCurrency)
        params.putString("gameId", gameId)
        params.putString("gameCode", gameCode)
        // The size check only skips an empty ext. A non-empty ext overwrites fields of the same
        // name, including sign and timeStamp.
        if (ext != null && ext.size() > 0) {
            params.putAll(ext)
        }

        return RequestEntity.obtain(params)
    }

    override fun getSubmitURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(TAG, "getSubmitURL platform=$platform")
        return EndpointUrls.samsungSubmitUrl
    }

    /**
     * Returns the delivery entity. Unlike submit, this includes the store purchaseToken both in
     * the signed string and as a field.
     */
    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData?,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(TAG,
            "getDeliverParams purchaseInfo=$purchaseInfo " +
                    "purchaseData=$purchaseData " +
                    "ext=$ext")
        val timeStamp = TimeUtils.getTimeStamp()
        val originalJson = purchaseData?.originPurchaseData
        val signature = purchaseData?.signature
        val payload = purchaseData?.developerPayload
        val purchaseId = purchaseData?.purchaseToken

        // Signed in the order SECRETKEY, original purchase data, store signature,
        // developerPayload, timeStamp and finally purchaseToken. The timestamp sits before the
        // token here, not at the end.
        val privateKey = (SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
                + originalJson
                + signature
                + payload
                + timeStamp
                + purchaseId)
        val sign = SignUtils.sign(privateKey)

        val params = Bundle()
        params.putString("timeStamp", timeStamp)
        params.putString("purchaseData", originalJson)
        params.putString("dataSignature", signature)
        params.putString("orderId", payload)
        // The store purchaseToken is sent under "purchaseId".
        params.putString("purchaseId", purchaseId)
        // Skipped when purchaseInfo is null, leaving only the five store-derived fields, any ext
        // entries, and the sign added below.
        purchaseInfo?.run {
            params.putString("loginAccount", purchaseInfo.loginAccount)
            params.putString("isReward", purchaseInfo.isReward)
            params.putString("userId", purchaseInfo.userId)
            params.putString("serverId", purchaseInfo.serverId)
            params.putString("roleName", purchaseInfo.roleName)
            params.putString("roleId", purchaseInfo.roleId)
            params.putString("roleLevel", purchaseInfo.roleLevel)
            params.putString("productId", purchaseInfo.productId)
            params.putString("remark", purchaseInfo.remark)
            params.putString("cpOrderId", purchaseInfo.cpOrderId)
            params.putString("cpProductId", purchaseInfo.cpProductId)
            params.putString("channelSource", purchaseInfo.channelSource)
        }

        if (ext != null && ext.size() > 0) {
            params.putAll(ext)
        }

        val requestParam = RequestEntity.obtain(params)
        // Set after ext is merged, so the signature computed above always replaces any "sign"
        // entry that ext supplied.
        requestParam["sign"] = sign
        return requestParam
    }

    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(TAG, "getDeliverURL platform=$platform")
        return EndpointUrls.samsungDeliverUrl
    }

    companion object {
        const val TAG = "SamsungSyncPurchaseRequestUtils"
        /**
         * Logs once, when the companion object is initialized.
         */
        init {
            LogHelper.d(TAG, "<clinit>")
        }
    }
}
