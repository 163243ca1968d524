/*
 * Fetches a per-game phone-login switch from a server and keeps it in memory.
 * requestEntranceConfig signs the game code and timestamp and posts them through RequestManager3,
 * and EntranceCallback receives the reply. On success, applyEntranceConfig parses the nested data
 * object and updates allowPhoneLogin. Both the error and success paths then report the stored flag
 * to the optional caller callback. A failed request therefore reports the previous value, which
 * starts as false.
 */
package com.lanrato.riversdk.phone

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.request.RequestManager3
import com.lanrato.riversdk.request.RequestTask
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.utils.TimeUtils
import org.json.JSONException
import org.json.JSONObject

object PhoneManager {

    private const val TAG = "SDKPhoneManager"

    /**
     * 渠道是否允许电话登录
     */
    private const val ALLOW_PHONE_LOGIN_KEY = "is_allow_phone_login"

    /**
     * 渠道是否允许电话登录
     */
    private var allowPhoneLogin = false

    interface EntranceResultCallback {
        fun onResult(isAllow: Boolean)
    }

    @PublicApi
    fun requestEntranceConfig(context: Context, url: String, callback:EntranceResultCallback?) {

        LogHelper.d("PhoneEntranceManager", "getEntranceConfig context=$context url=$url callback=$callback")
        val timeStamp: String = TimeUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")

        // The signed input is the secret key, preset id, game code and timestamp joined in that
        // order with no separator; changing the order or the timestamp changes the sign.
        val sign = SignUtils.sign(

            SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY") +

                    SDKInformation.getInstance().getPresetId() +
                    gameCode + timeStamp)

        // Four values are sent; the secret key only feeds the sign and is not put in the bundle.
        val bundle = Bundle(5)
        bundle.putString("gameId", SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID"))
        bundle.putString("gameCode", gameCode)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("sign", sign)

        val requestManager = RequestManager3.getInstance()

        val requestTask: RequestTask = RequestTask.obtain()
        requestTask.setContext(context)
        requestTask.setDomainFunction(1)
        requestTask.setRequestMethod(RequestTask.METHOD_POST)
        requestTask.setUrl(url)
        requestTask.setRequestEntity(RequestEntity.obtain(bundle))
        requestTask.callback = EntranceCallback(callback)

        requestManager.execute(requestTask)
    }

    fun getAllowPhoneLoginState() = allowPhoneLogin

    class EntranceCallback(private val callback: EntranceResultCallback?) : ResultCallback<JSONObject> {

        override fun callbackError(error: String) {
            LogHelper.w(TAG, "getEntranceConfig net error msg = $error")
            callback?.onResult(getAllowPhoneLoginState())
        }

        override fun callbackSuccess(result: JSONObject?) {
            // Success needs a non-null body whose "result" is 1; optInt gives 0 for a missing key,
            // so such replies take the failure branch and keep the old flag.
            val isSuccess = (result != null && result.optInt("result") == 1)
            if (isSuccess) {
                applyEntranceConfig(result!!)
                LogHelper.i(TAG, "getEntranceConfig success!")
            } else {
                LogHelper.w(TAG, "getEntranceConfig fail msg = " + result?.optString("msg"))
            }

            callback?.onResult(getAllowPhoneLoginState())
        }
    }

    private fun applyEntranceConfig(result: JSONObject) {
        // optString gives an empty string for a missing key and the JSON text of a nested object,
        // so data may arrive either as an object or as a string holding JSON.
        val data = result.optString("data")
        if (data.isNullOrEmpty()) {
            LogHelper.w(TAG, "handleEntranceConfig data is null")
            return
        }

        val dataJsonObject = try {
            JSONObject(data)
        } catch (e: JSONException) {
            LogHelper.w(TAG, "handleEntranceConfig data is not an object")
            return
        }
        // A valid data object without the key resets the flag to false rather than keeping the
        // earlier value.
        allowPhoneLogin = dataJsonObject.optBoolean(ALLOW_PHONE_LOGIN_KEY, false)
    }

}
