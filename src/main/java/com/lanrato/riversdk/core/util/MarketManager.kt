/*
 * Opens an app store page so the user can rate the app, picking a rate processor by package name
 * and then by store. Google Play, Samsung and Huawei get processors built with the event data and
 * given the package name and RateProcess value. OneStore, Amazon and other stores use
 * DefaultRateProcessor with a store URI. The chosen processor is kept so that onActivityResult can
 * forward later results to it.
 */
package com.lanrato.riversdk.core.util

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.score.rate.DefaultRateProcessor
import com.lanrato.riversdk.core.score.rate.GooglePlayRateProcessor
import com.lanrato.riversdk.core.score.rate.HuaweiRateProcessor
import com.lanrato.riversdk.core.score.rate.RateProcessor
import com.lanrato.riversdk.core.score.rate.SamsungRateProcessor
import com.lanrato.riversdk.core.score.view.EventData

object MarketManager {
    const val TAG = "MarketUtils"
    /**
     * Processor from the most recent openMarket call; null before the first call, and each call
     * replaces it.
     */
    private var rateHandler: RateProcessor? = null
    /**
     * Does nothing until openMarket has run, and only the latest processor receives the result.
     */
    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        rateHandler?.onActivityResult(activity, requestCode, resultCode, data)

    }

    //跳转应用市场评分
    fun openMarket(
        activity: Activity,
        publishStore: PlatformInfo.Platform,
        rateProcessor: RateProcessor.RateProcess,
        packageName: String,
        eventData: EventData?
    ) {
        //处理小米市场评分
        if (packageName.endsWith("xiaomi") || packageName.endsWith("mi")) {
            // This suffix test runs before publishStore is looked at, so a package such as
            // com.example.app.mi is handled here even when publishStore is GOOGLEPLAY.
            val marketUri = Uri.parse("market://details?id=${packageName}")
            rateHandler = DefaultRateProcessor()
            rateHandler?.handler(activity, marketUri, "com.xiaomi.mipicks")
            return
        }

        //其他渠道跳转
        when (publishStore) {
            PlatformInfo.Platform.GOOGLEPLAY -> {
                //处理google跳转
                rateHandler = GooglePlayRateProcessor(eventData)
                rateHandler?.handler(activity, packageName, rateProcessor)
            }

            PlatformInfo.Platform.ONESTORE -> {
                //处理onestore 跳转
                val appId =
                    SDKInformation.getInstance().z().getStringData("ONESTORE_APPID")
                // Replaces every OA in the id with 00; for example, OA00123 becomes 0000123.
                val storeId = appId.replace("OA", "00")
                LogHelper.d(TAG, "appId:$appId --storeId:$storeId")
                val marketUri = Uri.parse("onestore://common/product/${storeId}")
                rateHandler = DefaultRateProcessor()
                rateHandler?.handler(activity, marketUri, "")
            }

            PlatformInfo.Platform.SAMSUNG -> {
                //处理sumsung跳转
                rateHandler = SamsungRateProcessor(eventData)
                rateHandler?.handler(activity, packageName, rateProcessor)
            }

            PlatformInfo.Platform.AMAZON -> {
                //处理 amaon 跳转
                val marketUri = Uri.parse("amzn://apps/android?p=${packageName}")
                rateHandler = DefaultRateProcessor()
                rateHandler?.handler(activity, marketUri, "")
            }

            PlatformInfo.Platform.HUAWEI -> {
                rateHandler = HuaweiRateProcessor(eventData)
                rateHandler?.handler(activity, packageName, rateProcessor)
            }

            else -> {
                // Other stores fall back to the same market URI as the suffix case, but with an
                // empty third argument.
                val marketUri = Uri.parse("market://details?id=${packageName}")
                rateHandler = DefaultRateProcessor()
                rateHandler?.handler(activity, marketUri, "")
            }
        }
    }
}
