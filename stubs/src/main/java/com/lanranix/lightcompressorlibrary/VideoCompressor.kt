// Stands in for the LightCompressor library's VideoCompressor (not served): no transcoding, each
// video is copied byte for byte to where the configuration says.
package com.lanranix.lightcompressorlibrary

import android.content.Context
import android.net.Uri
import android.os.Environment
import com.lanranix.lightcompressorlibrary.config.Configuration
import com.lanranix.lightcompressorlibrary.config.SharedStorageConfiguration
import com.lanranix.lightcompressorlibrary.utils.generateVideoParentPath
import java.io.File

object VideoCompressor {

    @Volatile
    private var cancelled = false

    /**
     * Copies each uri on a worker thread to Movies/<subFolderName>/<videoNames[index]> under the
     * app's files directory, reporting start, progress and the result through the listener.
     */
    @JvmStatic
    fun start(
        context: Context,
        uris: List<Uri>,
        isStreamable: Boolean,
        sharedStorageConfiguration: SharedStorageConfiguration,
        configureWith: Configuration,
        listener: CompressionListener
    ) {
        cancelled = false
        val folder = Environment.DIRECTORY_MOVIES + "/" + (sharedStorageConfiguration.subFolderName ?: "")
        Thread {
            for ((index, uri) in uris.withIndex()) {
                listener.onStart(index)
                try {
                    val output = File(context.generateVideoParentPath(folder), configureWith.videoNames[index])
                    copy(context, uri, output, index, listener)
                    if (cancelled) {
                        output.delete()
                        listener.onCancelled(index)
                    } else {
                        listener.onSuccess(index, output.length(), output.absolutePath)
                    }
                } catch (e: Exception) {
                    listener.onFailure(index, e.message ?: e.toString())
                }
            }
        }.start()
    }

    private fun copy(context: Context, uri: Uri, output: File, index: Int, listener: CompressionListener) {
        val input = if (uri.scheme == "file") File(uri.path!!).inputStream()
        else context.contentResolver.openInputStream(uri) ?: throw IllegalArgumentException("cannot open $uri")
        val total = if (uri.scheme == "file") File(uri.path!!).length() else 0L
        input.use { source ->
            output.outputStream().use { target ->
                val buffer = ByteArray(8192)
                var copied = 0L
                while (!cancelled) {
                    val read = source.read(buffer)
                    if (read < 0) break
                    target.write(buffer, 0, read)
                    copied += read
                    if (total > 0) listener.onProgress(index, copied * 100f / total)
                }
            }
        }
    }

    /**
     * Stops a copy in progress; its output is deleted and onCancelled reported.
     */
    @JvmStatic
    fun cancel() {
        cancelled = true
    }
}
