/*
 * A process-wide bus that keeps a subscriber list for each eventType and, on post, gives
 * event.params to each matching subscriber according to its threadMode. POSTING runs inline, MAIN
 * goes through DelayedEventDispatcher, and BACKGROUND is handed to BackgroundEventDispatcher only
 * when the post comes from the main thread. Every delivery path checks active again, and
 * unregister clears that flag before removal, so deliveries already queued are dropped.
 */
package com.lanrato.riversdk.eventbus

import com.lanrato.riversdk.core.eventbus.model.ThreadMode
import com.lanrato.riversdk.event.Event
import com.lanrato.riversdk.executor.TaskExecutor
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object DefaultEventBus : EventBus<Any, Event<out Any>> {

    /**
     * Copy-on-write lists let post iterate while other threads register or unregister.
     */
    private val subscribersByType: MutableMap<Any, CopyOnWriteArrayList<EventSubscriber<Any>>> = ConcurrentHashMap()
    private val stickyEvents: MutableMap<Any, Event<Any>> = ConcurrentHashMap()
    private val mainThreadDispatcher = DelayedEventDispatcher()
    private val backgroundDispatcher = BackgroundEventDispatcher()


    override fun register(subscriber: EventSubscriber<out Any>) {
        // The lock makes check-then-create atomic between register calls, so two first
        // registrations for one type cannot each install a list and lose one. Duplicates are not
        // filtered: a subscriber registered twice gets each post twice.
        synchronized(subscribersByType) {
            if (!subscribersByType.containsKey(subscriber.eventType)) {
                subscribersByType[subscriber.eventType] = CopyOnWriteArrayList()
            }
            @Suppress("UNCHECKED_CAST")
            subscribersByType[subscriber.eventType]!!.add(subscriber as EventSubscriber<Any>)
        }

    }

    override fun post(event: Event<out Any>) {
        val list = subscribersByType[event.eventType]
        if (list.isNullOrEmpty()) {
            return
        }

        // The loop runs from the end over a snapshot of the list.
        for (subscriber in list.reversed()) {
            if(subscriber.onlyRunOnce){
                // remove returns false if another post already took this once-only subscriber, so
                // it is skipped and runs at most once.
                if (!list.remove(subscriber)) continue
            }
            dispatchToSubscriber(subscriber, event, TaskExecutor.isMainThread())
        }
    }

    /**
     * 按消息类型保存粘性消息，暂未实现
     */
    @Deprecated("暂未实现")
    fun postSticky(event: Event<out Any>) {
        synchronized(stickyEvents) {
            @Suppress("UNCHECKED_CAST")
            stickyEvents.put(event.eventType, event as Event<Any>)
        }
    }

    /**
     * 取消所有指定类型的订阅
     * @param eventType the event type default key
     */
    fun removeAllSubscribers(eventType: Any) {
        val subscribers = subscribersByType[eventType] ?: return
        val size = subscribers.size
        for (i in size - 1 downTo 0) {
            val subscriber = subscribers.removeAt(i)
            // Clearing active also cancels deliveries already queued in the dispatchers.
            subscriber.active = false
        }
        subscribersByType.remove(eventType)
    }

    override fun unregister(subscriber: EventSubscriber<out Any>) {
        val subscribers = subscribersByType[subscriber.eventType] ?: return
        subscriber.active = false
        subscribers.remove(subscriber)
    }

    /**
     * 根据threadMode选择消息分发线程
     */
    private fun dispatchToSubscriber(subscriber: EventSubscriber<out Any>, event: Event<out Any>, isMainThread: Boolean) {

        when (subscriber.threadMode) {
            ThreadMode.POSTING -> invokeSubscriber(subscriber, event)
            // MAIN always goes through TaskExecutor.runOnMainThreadDelayed and never runs inline.
            ThreadMode.MAIN -> mainThreadDispatcher.dispatch(subscriber, event)
            ThreadMode.BACKGROUND -> if (isMainThread) {
                backgroundDispatcher.dispatch(subscriber, event)
            } else {
                invokeSubscriber(subscriber, event)
            }
            else -> {}
        }
    }


    private fun invokeSubscriber( subscriber: EventSubscriber<out Any>, value: Event<out Any>) {
        if (subscriber.active) {
            @Suppress("UNCHECKED_CAST")
            (subscriber as EventSubscriber<Any?>).onReceive(value.params)
        }
    }
}
