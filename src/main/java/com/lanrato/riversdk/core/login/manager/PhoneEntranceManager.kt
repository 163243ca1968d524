/*
 * Fetches the switch that decides whether phone-number login is offered, and keeps the latest
 * answer in a process-wide flag. getEntranceConfig signs the request and sends it through
 * RequestManager. Its callback parses a successful reply with handleEntranceConfig and then
 * reports the flag to the listener. getIsShownPhone returns whatever the last parse stored, which
 * stays false until a reply sets it.
 */
package com.lanrato.riversdk.core.login.manager

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.b.RequestBuilder
import com.lanrato.riversdk.request.RequestManager
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.r1f.HttpCallback
import com.lanrato.riversdk.r1a.TimeUtils
import com.lanrato.riversdk.r1S.SignUtils
import org.json.JSONException
import org.json.JSONObject

object PhoneEntranceManager {
    private const val TAG = "SDKPhoneManager"
    private const val KEY_IS_ALLOW_PHONE_LOGIN = "is_allow_phone_login"

    /**
     * Shared by every caller of this object; only handleEntranceConfig writes it.
     */
    private var isShownPhone = false

    fun getIsShownPhone() = isShownPhone

    /**
     * 解析手机号码登录开关配置项
     */
    private fun handleEntranceConfig(result: JSONObject) {
        // org.json optString turns a nested data object into its text, which is parsed again
        // below; a missing or non-object data leaves the flag unchanged.
        val data = result.optString("data")
        if(data.isNullOrEmpty()){
            LogHelper.w(TAG,"handleEntranceConfig data is null")
            return
        }
        val dataJson = try {
            JSONObject(data)
        } catch (e: JSONException) {
            LogHelper.w(TAG, "handleEntranceConfig data is not an object")
            return
        }
        // A parsed object without the key sets the flag to false, even if an earlier reply set it
        // to true.
        isShownPhone = dataJson.optBoolean(KEY_IS_ALLOW_PHONE_LOGIN,false)
    }

    /**
     * 获取手机号码登录入口开关
     */
    @RiverLogger
    fun getEntranceConfig(context :Context ,url: String,callback: EntranceListener? ){
        LogHelper.d("PhoneEntranceManager", "getEntranceConfig context=$context url=$url callback=$callback")
        val timeStamp = TimeUtils.timestamp()
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE") // 获取 GAMECODE
        // The signed text is SECRETKEY, preset id, GAMECODE and the timestamp joined in that
        // order, so changing the order or the timestamp changes the sign.
        val sign = SignUtils.sign(
            SDKInformation.getInstance().gameConfig
                .getStringData("SECRETKEY") + SDKInformation.getInstance().getPresetId() + gameCode + timeStamp
        ) //获取 sign 值
        val params = Bundle(5) //初始化请求参数容器
        params.putString("gameId", SDKInformation.getInstance().gameConfig.getStringData(
            "PRODUCTID"))
        params.putString("gameCode", gameCode)
        params.putString("timeStamp", timeStamp)
        params.putString("sign", sign)

        val requestManager = RequestManager.getInstance()
        val builder = RequestBuilder.create()
        builder.setContext(context)
        builder.setMethod(1)
        builder.setRetry(4)
        builder.setUrl(url)
        builder.setEntity(RequestEntity.obtain(params))
        builder.callback = object : HttpCallback<JSONObject> {
            override fun callbackError(error: String) {
                LogHelper.w(TAG, "getEntranceConfig net error msg = $error")
                // Network errors still answer the listener, with the last parsed flag or false if
                // none.
                callback?.onResult(isShownPhone)
            }

            override fun callbackSuccess(result: JSONObject?) {
                // A null result makes the comparison null == 1, which is false, so the non-null
                // assertion below only runs on a non-null result.
                val isSuccess =  (result?.optInt("result") == 1)
                if(isSuccess){
                    handleEntranceConfig(result!!)
                    LogHelper.i(TAG,"getEntranceConfig success!")
                }else{
                    LogHelper.w(TAG,"getEntranceConfig fail msg = ${result?.optString("msg")}")
                }
                callback?.onResult(isShownPhone)
            }
        }
        requestManager.execute(builder)
    }

    interface EntranceListener{
        fun onResult(isAllow: Boolean)
    }
}
