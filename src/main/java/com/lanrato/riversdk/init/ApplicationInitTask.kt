/*
 * Creates the SDK application object and calls onCreate with the task's context, but only while
 * GlobalSDKApplication.mIsInit is false; the SdkTask arguments give priority 3 and the UI-thread
 * flag.
 */
package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.global.GlobalSDKApplication
import com.lanrato.riversdk.task.SdkTask

/**
 * Description  Application Context Init Task
 */
class ApplicationInitTask(private val context: Context) :
    SdkTask(TASK_NAME, 3, true) {

    companion object {
        private const val TASK_NAME = "ApplicationInitTask"
    }

    override fun execute() {
        LogHelper.d(TASK_NAME, "application isInit = ${GlobalSDKApplication.mIsInit}")
        if (!GlobalSDKApplication.mIsInit) {
            GlobalSDKApplication().onCreate(context)
        }
    }
}
