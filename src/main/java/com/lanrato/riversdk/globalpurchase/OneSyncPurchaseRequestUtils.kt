/*
 * Builds the parameter maps and endpoint URLs for submitting and delivering a ONE store purchase.
 * Each param method reads one timestamp and concatenates SECRETKEY with a fixed sequence of
 * values, ending with that timestamp. It signs the string with SignUtils.sign and stores the
 * result in the Bundle next to the other fields. Because the timestamp is read only once, the
 * signed value and the sent "timeStamp" field are identical. Entries from ext are merged last and
 * are not part of any signed string. The class is open, so subclasses can override any of the four
 * methods.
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
open class OneSyncPurchaseRequestUtils : PurchaseRequestUtils {

    /**
     * Returns the submit entity. No further signing happens after the Bundle is built; the
     * signature is already one of its entries.
     */
    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(TAG, "getSubmitParams" +
                " purchaseInfo=$purchaseInfo" +
                " productDetails=$productDetails" +
                " ext=$ext")
        val timeStamp = TimeUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val gameId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")

        // Concatenated without separators in the order SECRETKEY, gameId, serverId, loginAccount,
        // productId, cpOrderId, priceMicros, currencyCode, timeStamp. For example, "k", "g", "1",
        // "acc", "p", "o", "990000", "USD", "t" give "kg1accpo990000USDt". Reordering or dropping
        // any part changes the signature.
        val privateKey= (secretKey
            + gameId
            + purchaseInfo.serverId
            + purchaseInfo.loginAccount
            + purchaseInfo.productId
            + purchaseInfo.cpOrderId
            + productDetails.priceMicros
            + productDetails.currencyCode
            + timeStamp)

        // "sign" and "timeStamp" are ordinary Bundle entries here, so an ext entry with either key
        // would replace them in the returned map.
        val params = Bundle(24)
        params.putString("sign", SignUtils.sign(privateKey))
        params.putString("timeStamp", timeStamp)
        // appId is read from the ONESTORE_APPID config key for both submit and deliver.
        params.putString("appId", SDKInformation.getInstance().gameConfig.getStringData("ONESTORE_APPID"))
        params.putString("productId", purchaseInfo.productId)
        params.putString("serverId", purchaseInfo.serverId)
        params.putString("roleId", purchaseInfo.roleId)
        params.putString("roleName", purchaseInfo.roleName)
        params.putString("roleLevel", purchaseInfo.roleLevel)
        params.putString("cpOrderId", purchaseInfo.cpOrderId)
        params.putString("remark", purchaseInfo.remark)
        params.putString("channelSource", purchaseInfo.channelSource)
        params.putString("loginAccount", purchaseInfo.loginAccount)
        params.putString("userId", purchaseInfo.userId)
        params.putString("localMoney", productDetails.priceMicros)
        params.putString("localCurrency", productDetails.currencyCode)
        params.putString("gameId", gameId)
        params.putString("gameCode", SDKInformation.getInstance().gameConfig.getStringData("GAMECODE"))
        if (ext != null) {
            params.putAll(ext)
        }

        val requestEntity: RequestEntity = RequestEntity.obtain(params)
        return requestEntity
    }

    override fun getSubmitURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(TAG, "getSubmitURL platform=$platform")
        return EndpointUrls.oneStoreSubmitUrl
    }

    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(TAG, "getDeliverParams" +
                " purchaseInfo=$purchaseInfo" +
                " purchaseData=$purchaseData" +
                " ext=$ext")
        // One timestamp is shared by the signed string and the "timeStamp" field.
        val timeStamp = TimeUtils.getTimeStamp()

        // The delivery string is SECRETKEY, original purchase data, store signature,
        // developerPayload, then timeStamp. The purchaseInfo fields added below are sent but not
        // signed.
        val privateKey= (SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
            + purchaseData.originPurchaseData
            + purchaseData.signature
            + purchaseData.developerPayload
            + timeStamp)

        // A smaller capacity hint than submit, since fewer fields are added here.
        val params = Bundle(16)
        params.putString("timeStamp", timeStamp)
        params.putString("sign", SignUtils.sign(privateKey))
        params.putString("appId", SDKInformation.getInstance().gameConfig.getStringData("ONESTORE_APPID"))
        // The original purchase data goes out under "txid". The store signature and
        // developerPayload use the "dataSignature" and "orderId" keys.
        params.putString("txid", purchaseData.originPurchaseData)
        params.putString("dataSignature", purchaseData.signature)
        params.putString("orderId", purchaseData.developerPayload)

        // Skipped when purchaseInfo is null, which leaves only timeStamp, sign, appId, txid,
        // dataSignature and orderId, plus ext.
        purchaseInfo?.let {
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
        if (ext != null) {
            params.putAll(ext)
        }

        val requestEntity: RequestEntity = RequestEntity.obtain(params)

        return requestEntity
    }

    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(TAG, "getDeliverURL platform=$platform")
        return EndpointUrls.oneStoreDeliverUrl
    }

    companion object {
        private val TAG = "OneSyncPurchaseRequestUtils"
    }
}
