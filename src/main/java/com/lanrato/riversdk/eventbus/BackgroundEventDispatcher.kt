/*
 * Hands each delivery to TaskExecutor.execute. When the task runs, it calls onReceive with
 * event.params only if the subscriber is still active, so a subscriber unregistered first receives
 * nothing.
 */
package com.lanrato.riversdk.eventbus

import com.lanrato.riversdk.event.Event
import com.lanrato.riversdk.executor.TaskExecutor

class BackgroundEventDispatcher : EventDispatcher<Event<out Any>> {


    override fun dispatch(iSubscriber: EventSubscriber<out Any>, event: Event<out Any>) {
        TaskExecutor.getInstance().execute {
            dispatchIfActive(iSubscriber, event)
        }
    }

    companion object {
        private fun dispatchIfActive(subscriber: EventSubscriber<out Any>, event: Event<out Any>) {
            if (subscriber.active) {
                // The cast is unchecked, and nothing here checks params against T.
                @Suppress("UNCHECKED_CAST")
                (subscriber as EventSubscriber<Any?>).onReceive(event.params)
            }
        }
    }
}
