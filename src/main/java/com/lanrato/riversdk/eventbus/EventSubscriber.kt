/*
 * Base listener: eventType picks which posts reach onReceive, threadMode and delay pick how, and
 * active gates each delivery.
 */
package com.lanrato.riversdk.eventbus

import com.lanrato.riversdk.core.eventbus.model.ThreadMode

abstract class EventSubscriber<T>(
    val threadMode: ThreadMode = ThreadMode.POSTING,
    val eventType: Any,
    var active: Boolean = true,
    val sticky:Boolean = false,
    val delay:Long = 0,
    val onlyRunOnce:Boolean = false//只运行一次
) {
    abstract fun onReceive(value: T)
}
