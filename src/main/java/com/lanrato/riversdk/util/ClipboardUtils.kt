/*
 * Replaces the clipboard's primary clip with the given string as a plain-text clip labelled
 * "text". Whatever was on the clipboard before is overwritten.
 */
package com.lanrato.riversdk.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * Puts plain text on the system clipboard.
 */
object ClipboardUtils {

    @JvmStatic
    fun copyToClipboard(context: Context, content: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", content))
    }
}
