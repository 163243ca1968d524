package com.lanrato.riversdk.scheduler

import android.os.Handler
import android.os.Looper
import android.os.Process
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.executor.TaskExecutor
import com.lanrato.riversdk.task.SdkTask

/**
 * A graph of tasks built with add/addAfter/waitFor. After [start], each task runs once all the
 * tasks it waits for have finished.
 */
class TaskChain internal constructor() {

    // Each task with the tasks it still waits for, in the order added.
    private val waiting = LinkedHashMap<SdkTask, MutableSet<SdkTask>>()
    private var last: SdkTask? = null
    private var tag = TAG
    private var started = false

    fun add(task: SdkTask): TaskChain {
        synchronized(this) {
            waiting.getOrPut(task) { mutableSetOf() }
            last = task
        }
        return this
    }

    // The last added task runs after [task].
    fun addAfter(task: SdkTask): TaskChain {
        synchronized(this) {
            val current = last ?: return this
            waiting.getOrPut(task) { mutableSetOf() }
            waiting.getValue(current).add(task)
        }
        return this
    }

    /**
     * Tasks not in the chain yet are added first; the last added task then waits for the other
     * given tasks.
     */
    fun waitFor(vararg tasks: SdkTask): TaskChain {
        synchronized(this) {
            tasks.filter { it !in waiting }.forEach { add(it) }
            val current = last ?: return this
            waiting.getValue(current).addAll(tasks.filter { it !== current })
        }
        return this
    }

    fun setTag(tag: String): TaskChain {
        this.tag = tag
        return this
    }

    fun start() {
        synchronized(this) { started = true }
        dispatchReady()
    }

    // Sends every task whose waits are over, higher priority first.
    private fun dispatchReady() {
        val ready = synchronized(this) {
            if (!started) return
            val list = waiting.filterValues { it.isEmpty() }.keys.sortedByDescending { it.priority }
            list.forEach { waiting.remove(it) }
            list
        }
        for (task in ready) {
            if (task.runOnUiThread) {
                mainHandler.post { run(task) }
            } else {
                TaskExecutor.getInstance().execute {
                    val old = Process.getThreadPriority(Process.myTid())
                    Process.setThreadPriority(task.threadPriority)
                    run(task)
                    Process.setThreadPriority(old)
                }
            }
        }
    }

    private fun run(task: SdkTask) {
        LogHelper.d(tag, "run task ${task.name}")
        try {
            task.execute()
        } catch (e: Exception) {
            LogHelper.e(tag, "task ${task.name} failed", e)
        }
        synchronized(this) { waiting.values.forEach { it.remove(task) } }
        dispatchReady()
    }

    companion object {
        private const val TAG = "TaskChain"
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
