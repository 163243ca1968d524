package com.lanrato.riversdk.global

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy

/**
 * Application-level start of the SDK: hands the game's Application to RiverSDKApplicationProxy.
 */
class GlobalSDKApplication {

    fun onCreate(context: Context) {
        LogHelper.d(TAG, "onCreate context=$context")
        RiverSDKApplicationProxy.init(context)
        mIsInit = true
    }

    companion object {
        private const val TAG = "GlobalSDKApplication"

        @Volatile
        @JvmField
        var mIsInit = false
    }
}
