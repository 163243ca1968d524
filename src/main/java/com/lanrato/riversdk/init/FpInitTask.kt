/*
 * Reads the fingerprint setting from the River SDK settings and parses it as an integer.
 * FingerprintSdk is started with EndpointUrls.dmFpUrl, dmRsUrl and that value only when the value
 * is above zero.
 */
package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.fingerprint.FingerprintSdk
import com.lanrato.riversdk.sdkapi.BaseSDKApi
import com.lanrato.riversdk.global2.EndpointUrls

/**
 * Description  FingerPrint Init Task
 */
class FpInitTask(context: Context, sdkApi: BaseSDKApi) : BaseInitTask(
    FpInitTask.TASK_NAME,
    context,
    sdkApi,
    taskPriority = 3,
    runOnUiThread = false
) {
    companion object {
        const val TASK_NAME = "FpInitTask"
    }

    override fun execute() {
        val sdkFpConfigStr = SDKInformation.getInstance().getRiverSDKSettings(context.applicationContext).sdkFpConfig
        // A missing or non-numeric setting leaves 0, which skips init; for example "abc" logs an
        // error and stays 0, while "2" passes 2 to FingerprintSdk.init.
        var sdkFpConfig = 0

        sdkFpConfigStr?.let {
            try {
                sdkFpConfig = Integer.parseInt(it)
            } catch (e: NumberFormatException) {
                LogHelper.e(TASK_NAME, "sdkFpConfigStr is not a number!$sdkFpConfigStr")
            }
        }
        LogHelper.i(TASK_NAME, "sdkFpConfig: $sdkFpConfig")

        // Negative values skip init as well.
        if (sdkFpConfig > 0) {
            FingerprintSdk.init(
                context.applicationContext,
                EndpointUrls.dmFpUrl,
                EndpointUrls.dmRsUrl,
                sdkFpConfig,
                FingerprintInitCallback
            )
        }
    }

    /**
     * Init Callback
     */
    private object FingerprintInitCallback : Function1<String, Unit> {
        /**
         * The result string is ignored; the callback only writes a log line.
         */
        override fun invoke(result: String) {
            LogHelper.i(TASK_NAME, "Fingerprint init success")
        }
    }
}
