package com.lanrato.riversdk.task

import android.os.Process

/**
 * A unit of init work. Among tasks ready at the same time, a higher [priority] is dispatched first.
 * [runOnUiThread] tasks run on the main looper, the others on a worker thread.
 */
abstract class SdkTask(val name: String, val priority: Int, val runOnUiThread: Boolean) {

    // Thread priority applied while a worker runs this task.
    internal var threadPriority = Process.THREAD_PRIORITY_BACKGROUND

    abstract fun execute()

    fun setThreadPriority(priority: Int) {
        threadPriority = priority
    }

    override fun toString(): String = name
}
