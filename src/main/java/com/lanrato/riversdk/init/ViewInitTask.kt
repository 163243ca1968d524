package com.lanrato.riversdk.init

import android.app.Activity
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.dialog.DialogFacade
import com.lanrato.riversdk.resource2.ResourceRegistry
import com.lanrato.riversdk.sdkapi.BaseSDKApi

/**
 * Makes the game's Activity the one SDK views are shown over; it was created before the SDK
 * started tracking activities. The UI adapter's dialogs become the ones DialogFacade shows.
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
        DialogFacade.setDelegate(ResourceRegistry.getUIAdapter().createCallbackHandler())
    }
}
