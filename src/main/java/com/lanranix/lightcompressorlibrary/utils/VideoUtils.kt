/*
 * Builds output paths for videos: a local-time .mp4 file name with second precision, and a folder
 * under the app's external files directory (or internal files directory if that is unavailable),
 * created when missing.
 */
package com.lanranix.lightcompressorlibrary.utils

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun generateVideoName(): String {
    // Cut to whole seconds; appending "000" below restores milliseconds, e.g. 12345 becomes 12
    // then 12000.
    val timeStamp = (System.currentTimeMillis() / 1000).toString()

    // Two calls within the same second return the same name.
    return String.format(
        "%s.mp4",
        SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date((timeStamp + "000").toLong()))
            .toString()
    )
}

fun Context.generateVideoParentPath(folderName: String): String {

    val cacheDir = getExternalFilesDir(null) ?: filesDir
    // Create the video directory if it does not exist yet
    val videoParentPath = cacheDir?.absolutePath + File.separator + folderName
    val videoParentDirectory = File(videoParentPath)

    if (!videoParentDirectory.exists()) {
        videoParentDirectory.mkdirs()
    }
    return videoParentPath
}

fun Context.generateSDPath(): String? {
    return (getExternalFilesDir(null) ?: filesDir)?.absolutePath
}
