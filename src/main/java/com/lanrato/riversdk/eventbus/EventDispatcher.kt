/*
 * A single-method strategy for delivering one event to one subscriber.
 */
package com.lanrato.riversdk.eventbus

fun interface EventDispatcher<T> {
    fun dispatch(iSubscriber: EventSubscriber<out Any>, event: T)
}
