/*
 * Opens the app's rating page in the store it was published to, choosing first by package-name
 * suffix and then by publishing platform. Xiaomi-suffixed packages, OneStore, Amazon and unknown
 * stores get a DefaultRateProcessor that opens a store URI. Google Play, Samsung and Huawei get
 * dedicated handlers that receive the rate callback and the event data. The chosen processor is
 * kept in one shared field, so a later onActivityResult call reaches the processor that started
 * the most recent rating flow.
 */
package com.lanrato.riversdk.locale

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.score.rate.DefaultRateProcessor
import com.lanrato.riversdk.core.score.rate.GooglePlayRateHandler
import com.lanrato.riversdk.core.score.rate.HuaweiRateHandler
import com.lanrato.riversdk.core.score.rate.RateProcessor
import com.lanrato.riversdk.core.score.rate.SamsungRateHandler
import com.lanrato.riversdk.eventdata.EventData

/**
 * 应用市场工具，根据应用市场信息，打开相应应用市场的 App 进行评分
 * 目前对接的应用市场有：Google Play, MiStore，OneStore, SamsungStore, AmazonStore, Huawei
 */
object MarketUtils {
    const val TAG = "MarketUtils"
    /**
     * Last processor created by openStoreRating; it stays null until the first call, and each call
     * replaces it.
     */
    private var currentProcessor: RateProcessor? = null

    /**
     * 根据包名和发布的应用市场，选择对应的评分处理方式
     */
    fun openStoreRating(activity: Activity, publishStore: PlatformInfo.Platform, rateProcessor: RateProcessor.RateProcess, packageName: String, eventData: EventData?) {
        val uri: Uri
        when {
            packageName.endsWith("xiaomi") || packageName.endsWith("mi") -> { // 小米包通过 market 协议并指定小米应用商店打开
                uri = Uri.parse("market://details?id=$packageName")
                currentProcessor = DefaultRateProcessor()
                (currentProcessor as DefaultRateProcessor).openUri(activity, uri, "com.xiaomi.mipicks")
            }
            publishStore === PlatformInfo.Platform.GOOGLEPLAY -> {
                currentProcessor = GooglePlayRateHandler(eventData)
                (currentProcessor as GooglePlayRateHandler).rateApp(activity, packageName, rateProcessor)
            }
            publishStore === PlatformInfo.Platform.ONESTORE -> {
                val appId: String = SDKInformation.getInstance().gameConfig.getStringData("ONESTORE_APPID")

                // OneStore 商品码转换为商店码：开头的 OA 替换为 00
                val uriStr = appId.replace("OA", "00")
                LogHelper.d(TAG, "appId:$appId --storeId:$uriStr")
                uri = Uri.parse("onestore://common/product/$uriStr")
                currentProcessor = DefaultRateProcessor()
                (currentProcessor as DefaultRateProcessor).openUri(activity, uri, "")
            }

            publishStore === PlatformInfo.Platform.SAMSUNG -> {
                currentProcessor = SamsungRateHandler(eventData)
                (currentProcessor as SamsungRateHandler).rateApp(activity, packageName, rateProcessor)
            }
            publishStore === PlatformInfo.Platform.AMAZON -> {
                uri = Uri.parse("amzn://apps/android?p=$packageName")
                currentProcessor = DefaultRateProcessor()
                (currentProcessor as DefaultRateProcessor).openUri(activity, uri, "")
            }
            publishStore === PlatformInfo.Platform.HUAWEI -> {
                currentProcessor = HuaweiRateHandler(eventData)
                (currentProcessor as HuaweiRateHandler).rateApp(activity, packageName, rateProcessor)
            }
            else -> {
                // 其他应用市场通过通用的 market 协议打开应用进行评分
                uri = Uri.parse("market://details?id=$packageName")
                // Any other platform falls back to the generic market scheme with no target store
                // package.
                currentProcessor = DefaultRateProcessor()
                (currentProcessor as DefaultRateProcessor).openUri(activity, uri, "")
            }
        }
    }

    /**
     * Does nothing if openStoreRating has not run yet; otherwise only the most recent processor
     * gets the result.
     */
    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        currentProcessor?.onActivityResult(activity, requestCode, resultCode, data)
    }

}
