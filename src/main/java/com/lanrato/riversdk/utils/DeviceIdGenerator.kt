package com.lanrato.riversdk.utils

import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * Builds a device UUID from ANDROID_ID; a random one when ANDROID_ID is unavailable.
 */
class DeviceIdGenerator(private val context: Context) {

    fun getDeviceUuid(): UUID {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        return if (androidId.isNullOrEmpty()) {
            UUID.randomUUID()
        } else {
            UUID.nameUUIDFromBytes(androidId.toByteArray(Charsets.UTF_8))
        }
    }
}
