package com.lanrato.riversdk.init

import android.app.Activity
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.sdkapi.BaseSDKApi

/**
 * Makes the game's Activity the one SDK views are shown over; it was created before the SDK
 * started tracking activities.
 */
class ViewInitTask(activity: Activity, sdkApi: BaseSDKApi) : BaseInitTask(
    TASK_NAME,
    activity,
    sdkApi,
    runOnUiThread = true
) {
    companion object {
        const val TASK_NAME = "ViewInitTask"
    }

    override fun execute() {
        RiverSDKApplicationProxy.init(context)
    }
}
