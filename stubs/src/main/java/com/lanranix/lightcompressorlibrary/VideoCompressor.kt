// Stands in for the LightCompressor library's VideoCompressor (not served): no transcoding, every video is reported failed.
package com.lanranix.lightcompressorlibrary

import android.content.Context
import android.net.Uri
import com.lanranix.lightcompressorlibrary.config.Configuration
import com.lanranix.lightcompressorlibrary.config.SharedStorageConfiguration

object VideoCompressor {

    const val FAILURE_MESSAGE = "video compression is not available"

    /**
     * Reports each uri as failed through the listener, on the calling thread.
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
        for (index in uris.indices) {
            listener.onFailure(index, FAILURE_MESSAGE)
        }
    }

    /**
     * Nothing runs after start returns, so there is nothing to cancel.
     */
    @JvmStatic
    fun cancel() {
    }
}
