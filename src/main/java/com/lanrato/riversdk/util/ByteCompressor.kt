/*
 * GZIP-compresses the UTF-8 bytes of a string in memory.
 */
package com.lanrato.riversdk.util

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

/**
 * GZIP compression of UTF-8 text.
 */
object ByteCompressor {

    @JvmStatic
    fun compress(text: String): ByteArray {
        val out = ByteArrayOutputStream()
        // Closing the stream through use writes the GZIP trailer, so the bytes are read only after
        // that.
        GZIPOutputStream(out).use { it.write(text.toByteArray(Charsets.UTF_8)) }
        return out.toByteArray()
    }
}
