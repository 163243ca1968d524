/*
 * Process-wide singleton whose scheduler property returns the TaskScheduler singleton on every
 * read.
 */
package com.lanrato.riversdk.scheduler

class TaskManager private constructor() {

    val scheduler: TaskScheduler
        get() = TaskScheduler.getInstance()

    companion object {
        private val INSTANCE = TaskManager()

        @JvmStatic
        fun getInstance(): TaskManager = INSTANCE
    }
}
