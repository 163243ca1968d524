package com.lanrato.riversdk.videocompress

/**
 * LightVideoCompressStrategy forwards each event here without the video index.
 */
interface VideoCompressListener {
    /**
     * 开始压缩
     */
    fun onStart()

    /**
     * 取消压缩
     */
    fun onCancelled()

    /**
     * 压缩成功
     * @param path 压缩之后的路径
     */
    fun onSuccess(size: Long,path: String?)

    /**
     * 压缩失败
     * @param failureMessage 失败原因
     */
    fun onFailure(failureMessage: String)

    /**
     * 压缩进度
     */
    fun onProgress(percent: Float)
}
