/*
 * Hands the task's context to sdkApi.facebookInit, using BaseInitTask's default priority of 2 off
 * the UI thread.
 */
package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.sdkapi.BaseSDKApi

class FacebookInitTask(context: Context, sdkApi: BaseSDKApi) :
    BaseInitTask(
        TASK_NAME, context, sdkApi
    ) {
    companion object {
        const val TASK_NAME = "FacebookInitTask"
    }

    override fun execute() {
        sdkApi.facebookInit(context)
    }
}
