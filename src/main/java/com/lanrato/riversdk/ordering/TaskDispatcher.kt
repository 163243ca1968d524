package com.lanrato.riversdk.ordering

import com.lanrato.riversdk.action.Action
import com.lanrato.riversdk.callback4.FinishListener
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.tca.model.Trigger
import com.lanrato.riversdk.executor.TaskExecutor

/**
 * Runs dispatched TCA tasks one at a time on the main thread, in TaskQueue order.
 */
class TaskDispatcher {

    companion object ActionRegistry {
        private const val TAG = "TaskDispatcher"

        private val queue = TaskQueue()
        private var listener: TaskListener? = null

        // Deferred actions that announced their content is ready, by tca action id.
        private val readyActions = HashMap<String, Action<*>>()

        @Volatile
        private var running: ExecuteTask? = null

        fun register(listener: TaskListener) {
            this.listener = listener
        }

        /** Queues the tasks and starts the next one if nothing runs. */
        fun dispatch(tasks: List<ExecuteTask>) {
            val dropped = queue.enqueueAll(tasks)
            for (task in dropped) {
                LogHelper.i(TAG, "dispatch drop duplicate task:$task")
            }
            synchronized(readyActions) {
                tasks.forEach { markReadyIfSignalled(it) }
            }
            TaskExecutor.getInstance().runOnMainThread { runNext() }
        }

        /** A deferred action's content for this tca action id is ready: its task may run now. */
        @JvmStatic
        fun registerAction(tcaActionId: String, action: Action<*>) {
            TaskExecutor.getInstance().runOnMainThread {
                val task = running
                if (task != null && !task.isReady() && task.action == action
                    && task.trigger.tcaActionId.toString() == tcaActionId
                ) {
                    task.markReady()
                    execute(task)
                } else {
                    synchronized(readyActions) {
                        readyActions[tcaActionId] = action
                    }
                }
            }
        }

        fun clear() {
            queue.clear()
            synchronized(readyActions) {
                readyActions.clear()
            }
            running = null
        }

        private fun runNext() {
            if (running != null) return
            val task = queue.poll() ?: return
            if (!task.isRunnable()) {
                listener?.onTaskFailed(task, "task is not runnable")
                runNext()
                return
            }
            running = task
            task.dispatch()
            synchronized(readyActions) { markReadyIfSignalled(task) }
            // A task that is not ready prepares here and runs again once registerAction marks it ready.
            execute(task)
        }

        /** Marks [task] ready if registerAction already stored its action; callers hold readyActions. */
        private fun markReadyIfSignalled(task: ExecuteTask) {
            if (readyActions[task.trigger.tcaActionId.toString()] == task.action) {
                task.markReady()
            }
        }

        private fun execute(task: ExecuteTask) {
            task.execute(RiverSDKApplicationProxy.getCurrentActivity(), object : FinishListener {
                override fun onFinished(code: Int, msg: String, action: Action<*>, trigger: Trigger) {
                    TaskExecutor.getInstance().runOnMainThread { onTaskDone(task, code, msg) }
                }
            })
        }

        private fun onTaskDone(task: ExecuteTask, code: Int, msg: String) {
            if (running != task) return
            running = null
            if (code == 1) {
                listener?.onTaskFinished(task)
            } else {
                listener?.onTaskFailed(task, msg)
            }
            task.callback?.let {
                if (code != 1) it.onTriggerDropped(task.trigger)
            }
            runNext()
        }
    }
}
