package com.lanrato.riversdk.utils

import android.content.Context
import java.io.IOException

/**
 * Checks whether a page is bundled in the app's assets.
 */
object FaqAssetChecker {

    @JvmStatic
    fun exists(context: Context?, path: String): Boolean {
        context ?: return false
        return try {
            context.assets.open(path).close()
            true
        } catch (e: IOException) {
            false
        }
    }
}
