/*
 * Wraps an Android ID string, returned unchanged by both value() and asString().
 */
package com.lanrato.riversdk.deviceid

class AndroidIdValue(private val value: String) : IdValue<String>() {
    override fun value(): String = value
    override fun asString(): String = value()
}
