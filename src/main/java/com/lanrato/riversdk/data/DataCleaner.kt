package com.lanrato.riversdk.data

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.executor.TaskExecutor
import java.io.File

/**
 * Removes data the SDK left behind: the share image (filesDir/image.jpg) once it is a day old.
 */
object DataCleaner {
    private const val TAG = "DataCleaner"
    private const val SHARE_IMAGE = "image.jpg"
    private const val MAX_AGE_MS = 24 * 60 * 60 * 1000L

    /**
     * Cleans on a worker thread; [onCleaned] runs there only when something was removed.
     */
    @JvmStatic
    @JvmOverloads
    fun clean(context: Context, onCleaned: (() -> Unit)? = null) {
        val filesDir = context.applicationContext.filesDir
        TaskExecutor.getInstance().execute {
            val image = File(filesDir, SHARE_IMAGE)
            val stale = image.exists() && System.currentTimeMillis() - image.lastModified() > MAX_AGE_MS
            if (stale && image.delete()) {
                LogHelper.i(TAG, "removed ${image.path}")
                onCleaned?.invoke()
            }
        }
    }
}
