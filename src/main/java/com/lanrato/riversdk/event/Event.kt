/*
 * Generic event pairing an untyped event type key with typed parameters.
 */
package com.lanrato.riversdk.event

open class Event<T>(val eventType: Any, val params: T)
