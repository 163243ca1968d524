package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.sdkapi.BaseSDKApi
import com.lanrato.riversdk.task.SdkTask

/**
 * @description base Init task
 */
abstract class BaseInitTask(
    taskName: String,
    var context: Context,
    var sdkApi: BaseSDKApi,
    taskPriority: Int = 2,
    runOnUiThread: Boolean = false
) : SdkTask(taskName, taskPriority, runOnUiThread)
