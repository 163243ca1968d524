/*
 * Asks DataCleaner to clean data for the context and passes it a block. That block starts a new
 * FirebaseIdTask, with the same context and sdkApi, on a fresh TaskScheduler chain.
 * DataCleaner.clean decides whether and when the block runs.
 */
package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.data.DataCleaner
import com.lanrato.riversdk.sdkapi.BaseSDKApi
import com.lanrato.riversdk.scheduler.TaskScheduler

/**
 * Description Obtaining the firebaseId Task
 */
class FirebaseIdTask(context: Context, sdkApi: BaseSDKApi) : BaseInitTask(
    FirebaseIdTask.TASK_NAME,
    context,
    sdkApi
) {
    companion object {
        const val TASK_NAME = "FirebaseIdTask"
    }

    override fun execute() {
        DataCleaner.clean(context) {
            requestFirebaseId(this)
        }
    }

    private fun requestFirebaseId(task: FirebaseIdTask) {
        val requestTask = FirebaseIdTask(task.context, task.sdkApi)
        TaskScheduler.getInstance().newChain().add(requestTask).start()
    }
}
