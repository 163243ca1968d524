/*
 * A callback pair reporting a task's success, or its failure with a message.
 */
package com.lanrato.riversdk.ordering

interface TaskListener {

    fun onTaskFinished(task: ExecuteTask?)

    fun onTaskFailed(task: ExecuteTask?, error: String)
}
