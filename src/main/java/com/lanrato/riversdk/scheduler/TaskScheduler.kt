package com.lanrato.riversdk.scheduler

import com.lanrato.riversdk.task.SdkTask

class TaskScheduler private constructor() {

    fun newChain(): TaskChain = TaskChain()

    // Starts a new chain with the task in it.
    fun add(task: SdkTask): TaskChain = newChain().add(task)

    // A task that does nothing, for other tasks to wait for by name.
    fun createTask(name: String): SdkTask = object : SdkTask(name, 0, false) {
        override fun execute() {
        }
    }

    companion object {
        private val INSTANCE = TaskScheduler()

        @JvmStatic
        fun getInstance(): TaskScheduler = INSTANCE
    }
}
