/*
 * Routes events to subscribers grouped by eventType in a concurrent map of copy-on-write lists.
 * post looks up the list for the event's type and dispatches each subscriber by its threadMode:
 * inline, through mainThreadPoster, or through backgroundPoster. Unsubscribing clears a
 * subscriber's active flag, which every delivery path checks, so deliveries already queued are
 * dropped.
 */
package com.lanrato.riversdk.core.eventbus

import com.lanrato.riversdk.core.eventbus.model.EventMessage
import com.lanrato.riversdk.core.eventbus.model.ThreadMode
import com.lanrato.riversdk.r1.a.x

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * description：Event总线
 */
object RiverEventBus : IPublisher<Any, EventMessage<*>> {

    /**
     * Copy-on-write lists let post iterate while others subscribe or unsubscribe; a subscriber
     * added twice is stored, and delivered to, twice.
     */
    private val subscriptionsByEventType: MutableMap<Any, CopyOnWriteArrayList<ISubscriber<*>>> =
        ConcurrentHashMap()

    private val stickyEvents: MutableMap<Any, EventMessage<*>> = ConcurrentHashMap()

    private val mainThreadPoster: MainThreadPoster = MainThreadPoster()
    private val backgroundPoster: BackgroundPoster = BackgroundPoster()

    private fun invokeSubscriber(subscriber: ISubscriber<*>, t: EventMessage<*>) {
        if (subscriber.active) {
            @Suppress("UNCHECKED_CAST")
            (subscriber as ISubscriber<Any?>).onReceive(t.params)
        }
    }

    private fun postToSubscription(
        subscriber: ISubscriber<*>,
        event: EventMessage<*>,
        isMainThread: Boolean
    ) {
        when (subscriber.threadMode) {
            ThreadMode.POSTING -> invokeSubscriber(subscriber, event)
            ThreadMode.MAIN -> mainThreadPoster.execute(subscriber, event)
            ThreadMode.BACKGROUND -> {
                // When isMainThread is false, a BACKGROUND subscriber runs inline on the posting
                // thread instead of through backgroundPoster.
                if (isMainThread) backgroundPoster.execute(subscriber, event) else invokeSubscriber(subscriber, event)
            }
            else -> {
                // 其它类型暂未实现
            }
        }
    }

    /**
     * 发送粘性事件
     */
    @Deprecated("暂未实现")
    fun postSticky(event: EventMessage<*>) {
        // Keeps only the latest event per type; a later call with the same type replaces it.
        synchronized(stickyEvents) { stickyEvents.put(event.eventType, event) }
    }

    /**
     * 注册订阅者
     */
    override fun subscribe(subscriber: ISubscriber<*>) {
        // The lock makes check-and-create one step, so two first subscribers of a type cannot each
        // install a list and lose one.
        synchronized(subscriptionsByEventType) {
            if (!subscriptionsByEventType.containsKey(subscriber.eventType)) {
                subscriptionsByEventType[subscriber.eventType] = CopyOnWriteArrayList()
            }
            subscriptionsByEventType[subscriber.eventType]!!.add(subscriber)
        }
    }

    /**
     * 解除订阅者
     */
    override fun unsubscribe(subscriber: ISubscriber<*>) {
        val subscriptions = subscriptionsByEventType[subscriber.eventType] ?: return
        // Cleared before removal so deliveries already handed to a poster are skipped; if the type
        // has no list, the flag stays set.
        subscriber.active = false
        subscriptions.remove(subscriber)
    }

    /**
     * 解除某一类型事件的所有订阅者
     */
    fun unsubscribeByEventType(eventType: Any) {
        val subscriptions = subscriptionsByEventType[eventType] ?: return
        var size = subscriptions.size
        // Removes from the end: with 3 subscribers, indices 2, 1, 0 are removed and each is marked
        // inactive.
        while (size-- > 0) {
            subscriptions.removeAt(size).active = false
        }
        subscriptionsByEventType.remove(eventType)
    }

    /**
     * 发送事件
     */
    override fun post(event: EventMessage<*>) {
        val subscriptions = subscriptionsByEventType[event.eventType]
        if (!subscriptions.isNullOrEmpty()) {
            // This walks backwards over a snapshot. A run-once subscriber is removed before
            // delivery, so a nested post from its callback cannot reach it again.
            for (subscriber in subscriptions.reversed()) {
                // remove returns false when another post already took this run-once subscriber, so
                // it is skipped and delivered at most once.
                if (subscriber.onlyRunOnce && !subscriptions.remove(subscriber)) {
                    continue
                }
                postToSubscription(subscriber, event, x.d())
            }
        }
    }
}
