/*
 * Reports the SDK version to RiverDataMonitor, then asks sdkApi to handle init with the stored
 * init parameters and the registered INIT callback. The task has priority 4, runs on the UI
 * thread, and its constructor sets the default thread priority.
 */
package com.lanrato.riversdk.init

import android.content.Context
import android.os.Process
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.utils.SDKVersionReporter
import com.lanrato.riversdk.sdkapi.BaseSDKApi

class CallbackInitTask(context: Context, sdkApi: BaseSDKApi) : BaseInitTask(
    CallbackInitTask.TASK_NAME,
    context,
    sdkApi,
    taskPriority = 4,
    runOnUiThread = true
) {
    companion object {
        const val TASK_NAME = "CallbackTask"
    }

    init {
        this.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT)
    }

    override fun execute() {
        RiverDataMonitor.getInstance().trackSDKInit(SDKVersionReporter.getSDKVersion())
        // The cast throws if the INIT callback is null or is not an SDKCallback.
        sdkApi.handleInit(context, SDKInformation.getInstance().getInitParams(), SDKCallbackInstance.getInstance()
            .getCallback(SDKCallbackInstance.SDKCallbackType.INIT) as SDKCallback)
    }
}
