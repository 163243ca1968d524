/*
 * Contract for adding and removing subscribers and for posting events to them.
 */
package com.lanrato.riversdk.eventbus

interface EventBus<P, E> {

    fun register(subscriber: EventSubscriber<out P>)
    fun unregister(subscriber: EventSubscriber<out P>)
    fun post(event: E)
}
