/*
 * Holds ExecuteTask objects in a priority heap ordered by EntryComparator, with every access
 * guarded by one ReentrantLock. Insertion rejects any task equal to one already queued, meaning
 * the same action and trigger. Callers drain the queue with peek or poll, and hasPendingBefore
 * asks whether a matching task of higher precedence is still waiting.
 */
package com.lanrato.riversdk.ordering

import java.util.PriorityQueue
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * - 支持按优先级自动排序
 * - 支持按 Action 与 Trigger 去重
 */
class TaskQueue {
    private val lock = ReentrantLock()
    private val queue = PriorityQueue<ExecuteTask>(11, EntryComparator())

    /**
     * 批量添加（过滤重复）
     */
    fun enqueueAll(tasks: List<ExecuteTask?>?): List<ExecuteTask> {
        if (tasks.isNullOrEmpty()) return emptyList()
        return lock.withLock {
            // 1. 过滤掉可空元素，确保不会出现 null
            val nonNullTasks = tasks.filterNotNull()

            // 2. 筛选需要插入的任务
            val dropTasks = mutableListOf<ExecuteTask>()
            for (task in nonNullTasks) {
                // Calling enqueue takes the lock already held here again, which ReentrantLock
                // permits.
                val enqueued = enqueue(task)
                if (!enqueued) { // 任务已存在（去重）
                    dropTasks.add(task)
                }
            }
            dropTasks
        }
    }

    /**
     * 添加一个 ExecuteTask
     */
    fun enqueue(task: ExecuteTask?): Boolean {
        if (task == null) return false
        return lock.withLock {
            // 判断是否重复
            if (queue.any { it == task }) {
                return@withLock false
            }
            queue.offer(task)
            true
        }
    }

    /**
     * 查询指定 ExecuteTask 是否存在
     */
    fun contains(task: ExecuteTask?): Boolean {
        if (task == null) return false
        return lock.withLock {
            queue.any { it == task }
        }
    }

    /**
     * 查询队列头部任务但不移除。
     */
    fun peek(): ExecuteTask? {
        return lock.withLock {
            queue.peek()
        }
    }

    /**
     * 取出并移除队列头部任务
     */
    fun poll(): ExecuteTask? {
        return lock.withLock {
            queue.poll()
        }
    }

    /**
     * 当前队列大小
     */
    fun size(): Int {
        return lock.withLock {
            queue.size
        }
    }

    /**
     * 在锁的保护下安全地检查队列中是否存在前置于当前任务的待处理任务。
     */
    fun hasPendingBefore(currentExecuteTask: ExecuteTask?): Boolean {
        lock.withLock {
            if (currentExecuteTask == null || queue.isEmpty()) {
                return false
            }

            // A queued task counts if its trigger matches the current one and its action priority
            // is numerically lower, or the priorities are equal and its trigger weight is strictly
            // lower. For example, priorities 3 and 5 give true, and 5 and 5 with weights 2 and 4
            // give true. Equal weights give false, so the current task never counts itself.
            return queue.any {
                if (
                    it.trigger.match(
                        currentExecuteTask.trigger.eventType,
                        currentExecuteTask.trigger.eventName,
                        currentExecuteTask.trigger.eventValue
                    )
                    &&
                    (if (it.action.getPriority() != currentExecuteTask.action.getPriority())
                        it.action.getPriority() < currentExecuteTask.action.getPriority()
                    else
                        (it.trigger.weight != currentExecuteTask.trigger.weight
                                && it.trigger.weight < currentExecuteTask.trigger.weight))
                ) {
                    true
                } else {
                    false
                }
            }
        }
    }

    /**
     * 移除指定任务（手动移除）
     */
    fun remove(task: ExecuteTask?): Boolean {
        if (task == null) return false
        return lock.withLock {
            // Removes one element equal by action and trigger, which may be a different instance
            // from the argument.
            queue.remove(task)
        }
    }

    /**
     * 队列是否为空
     */
    fun isEmpty(): Boolean {
        return lock.withLock {
            queue.isEmpty()
        }
    }

    /** 根据条件，查找并返回队列中符合条件的第一个任务，没有找到时返回 null */
    fun find(predicate: (ExecuteTask) -> Boolean): ExecuteTask? {
        return lock.withLock {
            if (queue.isEmpty()) return null
            // Iterates in the heap's internal order, which PriorityQueue does not keep sorted, so
            // the match returned need not be the head.
            queue.firstOrNull(predicate)
        }
    }

    /**
     * 清空队列
     */
    fun clear() {
        lock.withLock {
            queue.clear()
        }
    }
}
