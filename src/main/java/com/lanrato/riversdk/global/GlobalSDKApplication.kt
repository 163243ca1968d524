package com.lanrato.riversdk.global

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.init.HostInitTask

/**
 * Application-level start of the SDK: hands the game's Application to RiverSDKApplicationProxy and sets up the hosts.
 */
class GlobalSDKApplication {

    fun onCreate(context: Context) {
        LogHelper.d(TAG, "onCreate context=$context")
        RiverSDKApplicationProxy.init(context)
        // Hosts are set up before any init task builds a URL.
        HostInitTask(context).execute()
        mIsInit = true
    }

    companion object {
        private const val TAG = "GlobalSDKApplication"

        @Volatile
        @JvmField
        var mIsInit = false
    }
}
