/*
 * Uploads an already encrypted offline data payload as a signed POST to the offline upload
 * endpoint, and turns the server's JSON reply into a ResultCallback2 result. reportOfflineDatum
 * reads the game code, product ID, device ID and configured secret from SDKInformation. It signs
 * them with a fresh timestamp, packs the fields into a Bundle and hands a RequestTask to
 * RequestManager. ReportCallback then maps the asynchronous response onto onSuccess or onError.
 */
package com.lanrato.riversdk.datastore

import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.datastore2.RequestUtils
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.request.RequestManager
import com.lanrato.riversdk.request.RequestTask
import com.lanrato.riversdk.utils.TimeUtils
import com.lanrato.riversdk.sign.SignUtils

import org.json.JSONObject

/**
 * 全球版datastore上报实现类
 */
internal class GlobalDatastoreReporter : RequestUtils {

    companion object {
        private const val TAG = "GlobalDatastoreUtils"
    }

    override fun reportOfflineDatum(context: Context?, encryptDatum: String, callback: ResultCallback2<String?>) {
        // Only the length of the encrypted payload is logged, not its content.
        LogHelper.w(TAG, "reportOfflineDatum encryptDatum:${encryptDatum.length}")
        val timeStamp = TimeUtils.getTimeStamp()
        //游戏代码
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        //产品ID
        val productId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val androidId = SDKInformation.getInstance().getDeviceId()

        //生成sign
        val sign = SignUtils.sign(productId + androidId + timeStamp + SDKInformation.getInstance().gameConfig.getStringData(
                "SECRETKEY"))

        // The sign covers productId, androidId and timeStamp plus the secret, concatenated in that
        // order, so changing any of these values or their order changes the sign.
        val bundle = Bundle(6)
        bundle.putString("gameId", productId)
        bundle.putString("gameCode", gameCode)
        //加密数据
        bundle.putString("data", encryptDatum)
        bundle.putString("androidid", androidId)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("sign", sign)

        val entity = RequestEntity.obtain(bundle)
        val requestUrl = EndpointUrls.offlineUploadUrl
        val requestTask = RequestTask.obtain()
        requestTask.setContext(context)
        //请求地址
        requestTask.setUrl(requestUrl)
        //请求实体类
        requestTask.setRequestEntity(entity)
        requestTask.setRequestMethod(RequestTask.METHOD_POST)
        // Function 3 is the code HostManager.getFunctionName maps to "gabres", and
        // HostManager.isExemptPath treats it as exempt for any path.
        requestTask.setDomainFunction(3)
        //回调
        requestTask.callback = ReportCallback(callback)
        //执行请求
        RequestManager.getInstance().execute(requestTask)
    }


    /**
     * Adapts the request layer's JSONObject callback to the caller's ResultCallback2, reducing
     * each outcome to a code and a message.
     */
    class ReportCallback(private val callback: ResultCallback2<String?>) : ResultCallback<JSONObject> {

        override fun callbackSuccess(result: JSONObject?) {
            val resultCode = result?.optInt("result")
            val msg = result?.optString("msg")
            // Success needs "result" to be exactly 1. A null response gives onError(0, null), and
            // a missing key also fails because optInt returns 0.
            if (null != resultCode && resultCode == 1) {
                callback.onSuccess(1, msg)
            } else {
                callback.onError(0, msg)
            }
        }

        override fun callbackError(error: String) {
            // Transport-level failures use code 10001, which keeps them apart from the server's
            // own rejections (code 0).
            callback.onError(10001, error)
        }
    }

}
