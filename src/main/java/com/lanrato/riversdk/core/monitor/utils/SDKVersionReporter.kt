package com.lanrato.riversdk.core.monitor.utils

import com.lanrato.riversdk.core.model.SDKInformation

/** The SDK version that tracking events carry. */
object SDKVersionReporter {

    @JvmStatic
    fun getSDKVersion(): String = SDKInformation.getInstance().sdkVersionName
}
