/*
 * Wraps a MediaDrm ID string, returned unchanged by value() and asString().
 */
package com.lanrato.riversdk.deviceid

class MediaDrmIdValue(private val value: String) : IdValue<String>() {
    override fun value(): String = value
    override fun asString(): String = value()
}
