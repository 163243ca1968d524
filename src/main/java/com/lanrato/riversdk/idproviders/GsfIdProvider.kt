/*
 * Queries the gservices content provider with "android_id" as the selection argument, reads the
 * second column of the first row and returns that number in hex. A missing row, too few columns,
 * non-numeric text or any exception gives null.
 */
package com.lanrato.riversdk.idproviders

import android.content.ContentResolver
import android.net.Uri

/** Reads the Google services framework id from its content provider, as hex. */
class GsfIdProvider(private val contentResolver: ContentResolver) {

    fun getGsfId(): String? = try {
        contentResolver.query(GSF_URI, null, null, arrayOf("android_id"), null)?.use { cursor ->
            if (cursor.moveToFirst() && cursor.columnCount >= 2) {
                // Parsed as a decimal long, so "255" gives "ff". A negative value is printed
                // unsigned, so "-1" gives sixteen f characters.
                cursor.getString(1)?.toLongOrNull()?.let { java.lang.Long.toHexString(it) }
            } else {
                null
            }
        }
    } catch (e: Exception) {
        null
    }

    private companion object {
        val GSF_URI: Uri = Uri.parse("content://com.google.android.gsf.gservices")
    }
}
