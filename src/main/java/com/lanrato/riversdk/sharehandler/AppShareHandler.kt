package com.lanrato.riversdk.sharehandler

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.sharecallback.ShareListener
import com.lanrato.riversdk.sharemodel.ShareContent

/**
 * Shares through the app [packageName] with an ACTION_SEND intent. When the app is not installed
 * the listener gets onFailure with [CODE_NOT_INSTALLED].
 */
open class AppShareHandler(val packageName: String) {

    fun share(activity: Activity, content: ShareContent, listener: ShareListener<in Bundle>) {
        // The remote image URL goes into the text only when there is no local image.
        val text = listOf(content.title, content.contentUrl, if (content.imageUri == null) content.imageUrl else null)
            .filter { !it.isNullOrEmpty() }
            .joinToString("\n")
        val intent = Intent(Intent.ACTION_SEND).setPackage(packageName).setType("text/plain")
        intent.putExtra(Intent.EXTRA_TEXT, text)
        content.imageUri?.let {
            intent.putExtra(Intent.EXTRA_STREAM, it)
            intent.setType("image/*")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        if (intent.resolveActivity(activity.packageManager) == null) {
            LogHelper.w(TAG, "$packageName is not installed")
            listener.onFailure(CODE_NOT_INSTALLED, "$packageName is not installed")
            return
        }
        try {
            activity.startActivity(intent)
            listener.onSuccess(Bundle())
        } catch (e: ActivityNotFoundException) {
            LogHelper.e(TAG, "share to $packageName failed: ${e.message}")
            listener.onFailure(CODE_NOT_INSTALLED, "$packageName is not installed")
        }
    }

    companion object {
        private const val TAG = "AppShareHandler"
        const val CODE_NOT_INSTALLED = -2
    }
}
