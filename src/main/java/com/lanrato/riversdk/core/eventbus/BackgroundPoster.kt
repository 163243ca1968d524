/*
 * Delivers an event by wrapping the subscriber call in a Runnable passed to x.a().a, with no delay
 * argument.
 */
package com.lanrato.riversdk.core.eventbus

import com.lanrato.riversdk.core.eventbus.model.EventMessage
import com.lanrato.riversdk.r1.a.x

/**
 * description：后台Poster
 */
class BackgroundPoster : Poster<EventMessage<*>> {

    override fun execute(iSubscriber: ISubscriber<*>, event: EventMessage<*>) {
        x.a().a(Runnable {
            // Checked when the Runnable runs, so a subscriber unsubscribed in between receives
            // nothing.
            if (iSubscriber.active) {
                @Suppress("UNCHECKED_CAST")
                (iSubscriber as ISubscriber<Any?>).onReceive(event.params)
            }
        })
    }
}
