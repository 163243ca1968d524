/*
 * Wraps one action with the trigger that fired it and an optional tracker, recording when it was
 * created and a one-way change from pending to ready. That state decides which action entry point
 * execute calls. Equality uses only action and trigger, so the queue treats two tasks for the same
 * pair as duplicates whatever their callback or state.
 */
package com.lanrato.riversdk.ordering

import android.app.Activity
import com.lanrato.riversdk.action.Action
import com.lanrato.riversdk.callback4.EventTracker
import com.lanrato.riversdk.callback4.FinishListener
import com.lanrato.riversdk.core.tca.model.Trigger
import kotlin.annotation.AnnotationRetention

/**
 * `ExecuteTask` 表示一个 **可执行的 Action 任务单元**。
 *
 * 它是执行管线的最小执行载体，封装了：
 * - 要执行的 [Action]
 * - 触发它的 [Trigger]
 * - 可选的回调 [EventTracker]
 *
 * 主要用于在 [TaskQueue] 中统一管理任务。
 */
data class ExecuteTask(
    val action: Action<*>,
    val trigger: Trigger,
    val callback: EventTracker? = null
) {

    /**
     * Declared in the body rather than the constructor, so copy() gets a fresh timestamp and
     * starts again as PENDING.
     */
    val createdTime = System.currentTimeMillis()

    /** 任务的执行状态（就绪或未就绪） */
    @ExecuteState
    var state: Int = ExecuteState.PENDING
        private set

    /** 任务被标记可执行的时间戳（毫秒），未就绪时为 -1 */
    var readyTime: Long = -1
        private set

    /** 执行状态注解 */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ExecuteState {
        companion object Holder {
            /** 任务已就绪 */
            const val READY = 1
            /** 任务尚未就绪 */
            const val PENDING = 2
        }
    }

    /** 是否已就绪 */
    fun isReady() = state == ExecuteState.READY

    /** 只有 Action 为启用状态且 Trigger 有效时才可执行 */
    fun isRunnable(): Boolean {
        return action.isEnabled() && trigger.isValid()
    }

    /**
     * Only the first call sets readyTime; later calls keep the original timestamp.
     */
    fun markReady() {
        if (state != ExecuteState.READY) {
            state = ExecuteState.READY
            readyTime = System.currentTimeMillis()
        }
    }

    /**
     * Only notifies the action of the trigger; unlike execute it passes no activity or listener.
     */
    fun dispatch() {
        action.onTrigger(trigger)
    }

    /** 实际执行 Action */
    fun execute(activity: Activity?, callback: FinishListener) {
        // 根据是否已就绪，调用不同的执行方法。
        if (isReady()) {
            action.executeReady(activity, trigger, callback)
        } else {
            action.execute(activity, trigger, callback)
        }
    }

    override fun toString(): String {
        val originalActionClassName = action.className()
        return "TCAExecuteTask(action=$originalActionClassName, trigger=$trigger, createdTime=$createdTime, readyTime=$readyTime)"
    }

    /**
     * Ignores callback, state and timestamps; hashCode below mixes the same two fields, so equal
     * tasks hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExecuteTask) return false

        return action == other.action && trigger == other.trigger
    }

    override fun hashCode(): Int {
        var result = action.hashCode()
        result = 31 * result + trigger.hashCode()
        return result
    }

}
