/*
 * An SdkTask that calls RiverSDKApplicationProxy.init with its stored context when execute runs.
 * Its name is public as TASK_NAME.
 */
package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.task.SdkTask

/**
 * Starts tracking the game's activities through RiverSDKApplicationProxy.
 */
class LifecycleInitTask(private val context: Context) : SdkTask(TASK_NAME, 3, true) {

    companion object {
        const val TASK_NAME = "LifecycleInitTask"
    }

    override fun execute() {
        RiverSDKApplicationProxy.init(context)
    }
}
