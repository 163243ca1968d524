/*
 * Lets VideoCompressManager swap compression back ends; each implementation receives target
 * options and reports through an optional listener.
 */
package com.lanrato.riversdk.videocompress

import android.content.Context

interface VideoCompressStrategy {
    fun init(context: Context)
    fun compress(context: Context, options: VideoCompressOptions, listener: VideoCompressListener?)
    /**
     * 取消Transcoder(转码器)。
     */
    fun cancel()
    fun clearCache(context: Context)
}
