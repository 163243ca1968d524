package com.lanrato.riversdk.chunk

import com.lanrato.riversdk.core.net.chunks.ChunkTask

/**
 * Callbacks of a chunked log collection, in the order onReady, onStart, onProgress..., then
 * onFinished, onStop or onError.
 */
interface ChunkTaskListener {
    fun onReady(task: ChunkTask)

    fun onStart(task: ChunkTask)

    fun onProgress(completedSize: Long, totalSize: Long)

    fun onStop(task: ChunkTask)

    fun onError(code: Int, task: ChunkTask, e: Exception)

    fun onFinished(task: ChunkTask)
}
