package com.lanrato.riversdk.core.net.chunks

import java.io.Closeable
import java.io.File

/**
 * One chunked transfer into uploadFile. The session is the open source stream, closed by whoever
 * finishes the task.
 */
class ChunkTask(
    private val taskName: String,
    private val uploadFile: File,
    private val session: Closeable
) {
    fun getTaskName(): String = taskName

    fun getUploadFile(): File = uploadFile

    fun getSession(): Closeable = session
}
