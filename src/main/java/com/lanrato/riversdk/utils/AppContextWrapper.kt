/*
 * Answers questions about installed packages through the PackageManager: a hash of the host app's
 * signing certificate, whether a package is installed, and a plain ContextWrapper around a
 * context. Each method stands alone and shares no state.
 */
package com.lanrato.riversdk.utils

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.util.Base64
import com.lanrato.riversdk.common.log.LogHelper
import java.security.MessageDigest

/**
 * Facts about the host app and other installed apps.
 */
object AppContextWrapper {

    private const val TAG = "AppContextWrapper"

    /** Base64 of the SHA-1 of the app's first signing certificate; empty when unavailable. */
    @JvmStatic
    fun getKeyHash(context: Context): String {
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            // The elvis return leaves the whole try expression, so an app with no signing info
            // gets an empty string with no log line.
            val signature = info.signingInfo?.apkContentsSigners?.firstOrNull() ?: return ""
            val digest = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray())
            Base64.encodeToString(digest, Base64.NO_WRAP)
        } catch (e: Exception) {
            LogHelper.w(TAG, "getKeyHash failed", e)
            ""
        }
    }

    @JvmStatic
    fun isInstalled(context: Context, packageName: String): Boolean {
        return try {
            // Flags 0 asks for no extra data; only NameNotFoundException is turned into false, and
            // any other exception reaches the caller.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    @JvmStatic
    fun wrap(context: Context): Context = ContextWrapper(context)
}
