/*
 * Delivers an event like BackgroundPoster, but also passes the subscriber's delay with the
 * Runnable, and re-checks active when it runs.
 */
package com.lanrato.riversdk.core.eventbus

import com.lanrato.riversdk.core.eventbus.model.EventMessage
import com.lanrato.riversdk.r1.a.x

/**
 * description：主线程Poster
 */
class MainThreadPoster : Poster<EventMessage<*>> {

    override fun execute(iSubscriber: ISubscriber<*>, event: EventMessage<*>) {
        x.a().a(Runnable {
            if (iSubscriber.active) {
                @Suppress("UNCHECKED_CAST")
                (iSubscriber as ISubscriber<Any?>).onReceive(event.params)
            }
        }, iSubscriber.delay)
    }
}
