/*
 * Schedules each delivery with TaskExecutor.runOnMainThreadDelayed using the subscriber's delay.
 * It checks active again when the task fires, so a subscriber unregistered during the wait
 * receives nothing.
 */
package com.lanrato.riversdk.eventbus

import com.lanrato.riversdk.event.Event
import com.lanrato.riversdk.executor.TaskExecutor

class DelayedEventDispatcher : EventDispatcher<Event<out Any>> {


    override fun dispatch(iSubscriber: EventSubscriber<out Any>, event: Event<out Any>) {
        TaskExecutor.getInstance().runOnMainThreadDelayed({ dispatchIfActive(iSubscriber, event) }, iSubscriber.delay)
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
