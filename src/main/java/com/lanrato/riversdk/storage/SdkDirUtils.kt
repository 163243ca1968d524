package com.lanrato.riversdk.storage

import android.content.Context
import java.io.File

/**
 * Where the SDK keeps its files, and the authority of its file provider.
 */
object SdkDirUtils {

    /** The directory [name] under the app's files directory, created when missing. */
    @JvmStatic
    fun getSdkDir(context: Context, name: String): File {
        val dir = File(context.filesDir, name)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /** Authority of the FileProvider the host app declares for shared files. */
    @JvmStatic
    fun getAuthority(context: Context): String = context.packageName + ".fileprovider"
}
