/*
 * Opens a MediaDrm for the scheme in WIDEVINE_UUID and reads its device unique id bytes. It
 * returns their SHA-256 as 64 lower-case hex characters, or null if any step throws.
 */
package com.lanrato.riversdk.idproviders

import android.media.MediaDrm
import java.security.MessageDigest
import java.util.UUID

/** Reads the Widevine device unique id and returns its SHA-256 as hex. */
class MediaDrmIdProvider {

    fun getMediaDrmId(): String? {
        var drm: MediaDrm? = null
        return try {
            drm = MediaDrm(WIDEVINE_UUID)
            val id = drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
            MessageDigest.getInstance("SHA-256").digest(id).joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            null
        } finally {
            // drm stays null if the constructor threw, so close runs only on an instance that was
            // actually created.
            drm?.close()
        }
    }

    private companion object {
        val WIDEVINE_UUID: UUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)
    }
}
