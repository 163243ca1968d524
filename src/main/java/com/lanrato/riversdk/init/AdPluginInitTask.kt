/*
 * Runs the ad-plugin setup in a fixed order. It builds a signed parameter Bundle from the game
 * config and hands it, with the config, to AppInfoProvider. It then attaches the context to
 * AppInfoProvider and registers two callbacks with CallbackRegistry. The first callback forwards
 * each successful conversion map to ConversionReporter, and its error and failure branches do
 * nothing. The deeplink popup manager is registered last.
 */
package com.lanrato.riversdk.init

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.appdata.AppInfoProvider
import com.lanrato.riversdk.appdata.CallbackRegistry
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.utils.TimeUtils
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.conversion.ConversionReporter
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.sdkapi.BaseSDKApi
import com.lanrato.riversdk.global.popup.deeplink_popup.GlobalDeeplinkPopupMgr
import com.lanrato.riversdk.global2.EndpointUrls

/**
 * 数据回传任务
 */
class AdPluginInitTask(context: Context, sdkApi: BaseSDKApi) : BaseInitTask(
    AdPluginInitTask.TASK_NAME,
    context,
    sdkApi
) {

    companion object {
        const val TASK_NAME = "ADPluginInitTask"
    }

    override fun execute() {
        val config = SDKInformation.getInstance().gameConfig

        // initAdPlugin runs before attach, so AppInfoProvider gets its init call before it is
        // attached on this path.
        initAdPlugin(context, config)
        AppInfoProvider.getInstance().attach(context)
        CallbackRegistry.getInstance().addCallback(object : ResultCallback2<Map<String, String>> {
            override fun onSuccess(statusCode: Int, conversionMap: Map<String, String>?) {
                LogHelper.i("ADPluginInitTask", "RiverConversionCallback:$conversionMap")
                // conversionMap may be null and is passed to report unchanged.
                ConversionReporter.getInstance().report(context, conversionMap)
            }

            override fun onError(statusCode: Int, errorMsg: String) {
            }

            override fun onFailure(statusCode: Int, errorMsg: String) {

            }

        })
        // 注册 deeplink callback
        CallbackRegistry.getInstance().addCallback(GlobalDeeplinkPopupMgr)
    }

    private fun initAdPlugin(context: Context, config: DataBundle) {
        val timeStamp = TimeUtils.getTimeStamp()
        val secretId = config.getStringData("SECRETKEY")
        val gameId = config.getStringData("PRODUCTID")
        val game = config.getStringData("GAMECODE")
        // The parts are joined with no separators in the order product id, game code, timestamp,
        // secret; for example "12", "ab", "999" and "k" give "12ab999k".
        val input = "$gameId$game$timeStamp$secretId"
        val sign = SignUtils.sign(input)

        // The secret is not put in the Bundle. Only five entries go in (id, timestamp, game code,
        // signature and install-info URL), against a capacity hint of 8.
        val levelPlayMap = Bundle(8)
        levelPlayMap.putString("gameId", gameId)
        levelPlayMap.putString("timeStamp", timeStamp)
        levelPlayMap.putString("gameCode", game)
        levelPlayMap.putString("sign", sign)
        levelPlayMap.putString("url", EndpointUrls.installInfoUrl)
        AppInfoProvider.getInstance().init(context, config, levelPlayMap)
    }
}
