/*
 * Supplies the parameter maps and URLs for Samsung purchases through the interface d.
 * getSubmitParams and getSubmitURL serve order creation at samsung/submit, while getDeliverParams
 * and getDeliverURL serve delivery at samsung/callback. Each parameter method collects values into
 * a Bundle, merges the caller's ext Bundle over them and converts the result with
 * RequestEntity.obtain. Each also builds a sign by concatenating the SECRETKEY value and request
 * fields in a fixed order and passing the string to com.lanrato.riversdk.r1.S.d.a. The secret key
 * only feeds the sign and is never sent as its own parameter.
 */
package com.lanrato.riversdk.global.purchase.manager.sync

import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.r1.a.g
import com.lanrato.riversdk.v.a_2
import com.lanrato.riversdk.y0.d

@RiverLogger
class SamsungSyncPurchaseRequestUtils : d {
    companion object {
        const val TAG = "SamsungSyncPurchaseRequestUtils"

        /**
         * Logs once when the class is first initialized.
         */
        init {
            LogHelper.d(TAG, "<clinit>")
        }
    }

    /**
     * 让不同平台根据需求自己做参数组装，因为不同平台的参数不一定相同
     * @param purchaseInfo 透传参数类
     * @param purchaseData 支付返回的数据，包含支付支付是否成功、支付参数数据等
     * @param ext 额外的参数，为空则采用默认参数
     */
    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?, purchaseData: StorePurchaseData?, ext: Bundle?
    ): MutableMap<String, String> {
        LogHelper.d(TAG, "getDeliverParams purchaseInfo=$purchaseInfo purchaseData=$purchaseData ext=$ext")

        // The same value is sent as timeStamp and also used in the sign, so both stay consistent
        // within one request.
        val nowTime = g.c()
        val secretKey = SDKInformation.getInstance().z().getStringData("SECRETKEY")
        // If purchaseData is null, all four values are null. Bundle stores them as null, and
        // StringBuilder appends each as the text "null", so the sign input becomes secretKey +
        // "null" + "null" + "null" + nowTime + "null".
        val purchaseDataStr = purchaseData?.originPurchaseData
        val signature = purchaseData?.signature
        // orderId is taken from developerPayload, and purchaseId from purchaseToken.
        val orderId = purchaseData?.developerPayload
        val purchaseId = purchaseData?.purchaseToken

        val extrasBundle = Bundle()
        extrasBundle.putString("timeStamp", nowTime)
        extrasBundle.putString("purchaseData", purchaseDataStr)
        extrasBundle.putString("dataSignature", signature)
        extrasBundle.putString("orderId", orderId)
        extrasBundle.putString("purchaseId", purchaseId)
        // With a null purchaseInfo these keys are left out of the Bundle entirely, whereas
        // getSubmitParams still puts them with null values.
        if (purchaseInfo != null) {
            extrasBundle.putString("loginAccount", purchaseInfo.loginAccount)
            extrasBundle.putString("isReward", purchaseInfo.isReward)
            extrasBundle.putString("userId", purchaseInfo.userId)
            extrasBundle.putString("serverId", purchaseInfo.serverId)
            extrasBundle.putString("roleName", purchaseInfo.roleName)
            extrasBundle.putString("roleId", purchaseInfo.roleId)
            extrasBundle.putString("roleLevel", purchaseInfo.roleLevel)
            extrasBundle.putString("productId", purchaseInfo.productId)
            extrasBundle.putString("remark", purchaseInfo.remark)
            extrasBundle.putString("cpOrderId", purchaseInfo.cpOrderId)
            extrasBundle.putString("cpProductId", purchaseInfo.cpProductId)
            extrasBundle.putString("channelSource", purchaseInfo.channelSource)
        }

        // ext is merged last, so any ext key with the same name replaces the value set above; a
        // null or empty ext is skipped.
        if (ext != null && ext.size() > 0) {
            extrasBundle.putAll(ext)
        }

        val mapParams = RequestEntity.obtain(extrasBundle)

        //sign=secretKey + purchaseData + signature + orderId + timeStamp + purchaseId
        val signTemp = StringBuilder()
        signTemp.append(secretKey).append(purchaseDataStr).append(signature).append(orderId).append(nowTime)
            .append(purchaseId)
        val encryptionSign = com.lanrato.riversdk.r1.S.d.a(signTemp.toString())
        LogHelper.d(TAG, "encryptionSign:$encryptionSign")
        // Set on the map after ext was merged, so an ext entry named sign cannot replace this
        // value.
        mapParams["sign"] = encryptionSign
        return mapParams
    }

    /**
     * 获取发货请求URL
     * @param platform 需要平台地址的平台类型
     * @return 需要的平台的发货URL地址
     */
    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(TAG, "getDeliverURL platform=$platform")
        // Delivery and submit URLs differ only in the path argument; both pass 5 as the first
        // argument.
        return a_2.e().a(5, "samsung/callback")
    }

    /**
     * 让不同平台根据需求自己做参数组装，因为不同平台的参数不一定相同
     * @param purchaseInfo 透传参数类
     * @param productDetails 商品详情
     * @param ext 额外的参数，为空则采用默认参数
     */
    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo?, productDetails: PurchaseProductDetails?, ext: Bundle?
    ): MutableMap<String, String> {
        LogHelper.d(TAG, "getSubmitParams purchaseInfo=$purchaseInfo productDetails=$productDetails ext=$ext")
        val userId = purchaseInfo?.userId
        val gameCode = SDKInformation.getInstance().z().getStringData("GAMECODE")
        val currencyCode = productDetails?.currencyCode
        // priceMicros is sent as localMoney and also enters the sign. A null productDetails makes
        // both it and currencyCode null in the Bundle and the text "null" in the sign.
        val priceMicros = productDetails?.priceMicros
        val nowTime = g.c()
        val secretKey = SDKInformation.getInstance().z().getStringData("SECRETKEY")
        val loginAccount = purchaseInfo?.loginAccount
        val gameId = SDKInformation.getInstance().z().getStringData("PRODUCTID")
        val appId = SDKInformation.getInstance().z().getStringData("ONESTORE_APPID")

        //sign = secretKey +gameId + serverId + loginAccount + productId + cpOrderId + localMoney+ localCurrency+timeStamp
        val sign = com.lanrato.riversdk.r1.S.d.a(
            StringBuilder().append(secretKey).append(gameId).append(purchaseInfo?.serverId).append(loginAccount)
                .append(purchaseInfo?.productId).append(purchaseInfo?.cpOrderId).append(priceMicros)
                .append(currencyCode).append(nowTime).toString()
        )

        val extrasBundle = Bundle()
        // Unlike getDeliverParams, the sign goes into the Bundle before ext is merged, so an ext
        // entry named sign overwrites it.
        extrasBundle.putString("sign", sign)
        extrasBundle.putString("timeStamp", nowTime)
        extrasBundle.putString("appId", appId)
        extrasBundle.putString("productId", purchaseInfo?.productId)
        extrasBundle.putString("serverId", purchaseInfo?.serverId)
        extrasBundle.putString("roleId", purchaseInfo?.roleId)
        extrasBundle.putString("roleName", purchaseInfo?.roleName)
        extrasBundle.putString("roleLevel", purchaseInfo?.roleLevel)
        extrasBundle.putString("cpOrderId", purchaseInfo?.cpOrderId)
        extrasBundle.putString("remark", purchaseInfo?.remark)
        extrasBundle.putString("channelSource", purchaseInfo?.channelSource)
        extrasBundle.putString("loginAccount", loginAccount)
        extrasBundle.putString("userId", userId)
        extrasBundle.putString("localMoney", priceMicros)
        extrasBundle.putString("localCurrency", currencyCode)
        extrasBundle.putString("gameId", gameId)
        extrasBundle.putString("gameCode", gameCode)

        // A null or empty ext is skipped; otherwise its entries override same-named keys above.
        if (ext != null && ext.size() > 0) {
            extrasBundle.putAll(ext)
        }
        val mapParams = RequestEntity.obtain(extrasBundle)
        return mapParams
    }

    /**
     * 获取MB端的创建订单的URL地址
     * @param platform 需要平台地址的平台类型
     */
    override fun getSubmitURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(TAG, "getSubmitURL platform=$platform")
        // Uses the same first argument, 5, as getDeliverURL, with the submit path.
        return a_2.e().a(5, "samsung/submit")
    }

}
