/*
 * Sealed base for device ID wrappers; each subclass shown wraps a String and gives it back from
 * both methods.
 */
package com.lanrato.riversdk.deviceid

sealed class IdValue<T> {
    abstract fun value(): T
    abstract fun asString(): String
}
