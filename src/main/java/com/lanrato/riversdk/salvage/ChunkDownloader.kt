/*
 * Dumps this process's logcat output on a worker thread and copies it in 8 KiB reads into a file
 * named salvage_<millis>.log in the cache directory, reporting onReady, onStart, onProgress and
 * then onFinished or onError to a ChunkTaskListener. Each ChunkTask's session closes the logcat
 * stream and destroys the process; start closes it on its error paths but leaves it open after
 * onFinished, so the listener must close it. upload runs start and, on either outcome, posts the
 * diagnosis log (plus the file text on success) with the work order's ids and token, then toasts
 * the reply.
 */
package com.lanrato.riversdk.salvage

import android.content.Context
import android.os.Process
import com.lanrato.riversdk.chunk.ChunkTaskListener
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.log.beans.InitRequestResult
import com.lanrato.riversdk.core.net.chunks.ChunkTask
import com.lanrato.riversdk.executor.TaskExecutor
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.constants.SdkKeys
import com.lanrato.riversdk.diagnosis.DiagnosisHelperManager
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.request.RequestManager
import com.lanrato.riversdk.request.RequestTask
import java.io.File
import java.io.FileOutputStream
import org.json.JSONObject

/**
 * Saves this process's log buffer into a file in the cache directory, chunk by chunk, so it can
 * be handed over for diagnosis.
 */
object ChunkDownloader {

    private const val TAG = "ChunkDownloader"

    /**
     * Upper bound of each read; one onProgress call follows every read, whatever its size.
     */
    private const val CHUNK_SIZE = 8 * 1024

    /** Error code when no application context is known. */
    const val ERROR_NO_CONTEXT = 1

    /** Error code when reading or writing the log fails. */
    const val ERROR_IO = 2

    @JvmStatic
    fun start(listener: ChunkTaskListener) {
        TaskExecutor.getInstance().runOnWorkerThread {
            val context = RiverSDKApplicationProxy.getContext()
            // Without a context the file falls back to the temp directory, but the no-context
            // branch below returns before anything is written, so the file only names the task in
            // the error report.
            val file = File(context?.cacheDir ?: File(System.getProperty("java.io.tmpdir") ?: "/tmp"),
                "salvage_${System.currentTimeMillis()}.log")
            // If logcat cannot start there is no stream to close, so the error task gets a session
            // that does nothing.
            val process = try {
                ProcessBuilder("logcat", "-d", "--pid=${Process.myPid()}").redirectErrorStream(true).start()
            } catch (e: Exception) {
                LogHelper.e(TAG, "start logcat failed: $e")
                listener.onError(ERROR_IO, ChunkTask(file.name, file, { }), e)
                return@runOnWorkerThread
            }
            val input = process.inputStream
            // The task's session owns the logcat stream and process; closing it ends both.
            val task = ChunkTask(file.name, file) {
                input.close()
                process.destroy()
            }
            // The process is already running here, so this branch has to close the session itself.
            if (context == null) {
                listener.onError(ERROR_NO_CONTEXT, task, IllegalStateException("no application context"))
                task.getSession().close()
                return@runOnWorkerThread
            }
            // onReady and onStart always come before any onProgress.
            listener.onReady(task)
            listener.onStart(task)
            try {
                FileOutputStream(file).use { out ->
                    val buffer = ByteArray(CHUNK_SIZE)
                    var completed = 0L
                    while (true) {
                        // With -d logcat writes what is buffered and exits, so read returns -1
                        // once the dump ends.
                        val read = input.read(buffer)
                        if (read < 0) break
                        out.write(buffer, 0, read)
                        // Running total; reads of 8192, 8192 and 3000 bytes report 8192, 16384 and
                        // 19384 as both arguments.
                        completed += read
                        // The total is unknown while reading, so it grows with what was read.
                        listener.onProgress(completed, completed)
                    }
                }
                // Reached after use has closed the file, so it is fully written; the session is
                // still open.
                listener.onFinished(task)
            } catch (e: Exception) {
                // A read or write failure leaves a partial file; the session is closed before
                // ERROR_IO is reported.
                task.getSession().close()
                listener.onError(ERROR_IO, task, e)
            }
        }
    }

    /**
     * Called with the collected file once a task is finished.
     */
    @JvmStatic
    fun finish(file: File) {
        LogHelper.i(TAG, "log saved to ${file.absolutePath}, size=${file.length()}")
    }

    /**
     * Uploads the last diagnosis log, followed by this process's log where logcat can be read, to
     * the support work order, and toasts the server's answer.
     */
    @JvmStatic
    fun upload(context: Context, workOrder: InitRequestResult) {
        start(object : ChunkTaskListener {
            override fun onReady(task: ChunkTask) {}

            override fun onStart(task: ChunkTask) {}

            override fun onProgress(completedSize: Long, totalSize: Long) {}

            override fun onStop(task: ChunkTask) {}

            override fun onError(code: Int, task: ChunkTask, e: Exception) {
                // Any error code, including ERROR_NO_CONTEXT, still sends the last diagnosis log
                // on its own.
                LogHelper.w(TAG, "process log of ${workOrder.uploadId} not read, code=$code: ${e.message}")
                send(context, workOrder, DiagnosisHelperManager.lastLog)
            }

            override fun onFinished(task: ChunkTask) {
                finish(task.getUploadFile())
                // The session is closed before the file is read, then the file text is appended to
                // the diagnosis log with no separator.
                task.getSession().close()
                send(context, workOrder, DiagnosisHelperManager.lastLog + task.getUploadFile().readText())
            }
        })
    }

    private fun send(context: Context, workOrder: InitRequestResult, log: String) {
        val params = mapOf(
            SdkKeys.UPLOAD_RELATE_ID to workOrder.uploadRelateId,
            SdkKeys.UPLOAD_ID to workOrder.uploadId,
            SdkKeys.TOKEN to workOrder.token,
            "log" to log
        )
        RequestManager.getInstance().execute(RequestTask.obtain().apply {
            setUrl(EndpointUrls.uploadLogUrl)
            setRequestEntity(params)
            setCallback(object : ResultCallback<JSONObject> {
                override fun callbackSuccess(result: JSONObject?) {
                    LogHelper.i(TAG, "work order ${workOrder.uploadId} upload answer: $result")
                    // Toasts the "msg" field of the answer, or null when the server gave no JSON.
                    ToastUtil.toastByData(context, result?.optString("msg"))
                }

                override fun callbackError(error: String) {
                    LogHelper.e(TAG, "work order ${workOrder.uploadId} upload failed: $error")
                    ToastUtil.toastByData(context, error)
                }
            })
        })
    }
}
