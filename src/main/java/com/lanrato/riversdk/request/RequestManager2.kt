/*
 * Offers two shortcuts. The POST form fills a RequestTask and hands it to RequestManager. The
 * download form runs on a TaskExecutor worker with RequestManager's shared client, writes the
 * response body to disk and reports the file or an error text on the main thread.
 */
package com.lanrato.riversdk.request

import android.content.Context
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.executor.TaskExecutor
import java.io.File
import java.io.IOException
import okhttp3.Request

/**
 * Short forms of RequestManager: POST a parameter map, or download a file.
 */
class RequestManager2 private constructor() {

    fun request(context: Context?, url: String, params: Map<String, *>, callback: ResultCallback<*>) {
        // Zero retries, so the request is sent once.
        request(context, url, params, 0, callback)
    }

    /** POSTs [params], retrying up to [maxRetryTimes] more times on network failure. */
    fun request(context: Context?, url: String, params: Map<String, *>, maxRetryTimes: Int, callback: ResultCallback<*>) {
        val task = RequestTask.obtain()
        task.context = context
        task.url = url
        task.requestMethod = RequestTask.METHOD_POST
        task.setRequestEntity(params)
        task.maxRetryTimes = maxRetryTimes
        task.callback = callback
        RequestManager.getInstance().execute(task)
    }

    /**
     * GETs [url] into [filePath]/[fileName] and answers with that File on the main thread.
     * [isShowProgress] is accepted for symmetry with request; downloads show no dialog.
     */
    fun download(
        context: Context?,
        url: String,
        fileName: String,
        filePath: String,
        isShowProgress: Boolean,
        callback: ResultCallback<File>
    ) {
        TaskExecutor.getInstance().execute {
            // The target is fixed before the request, so on success the callback gets this same
            // File.
            val file = File(filePath, fileName)
            val error = try {
                val request = Request.Builder().url(url).get().build()
                RequestManager.getInstance().client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        // A non-2xx status is handled like a network failure, and no file is
                        // written.
                        throw IOException("HTTP ${response.code}")
                    }
                    // Missing parent directories are created, and a file already at the path is
                    // overwritten.
                    file.parentFile?.mkdirs()
                    response.body!!.byteStream().use { input ->
                        file.outputStream().use { input.copyTo(it) }
                    }
                }
                // The try yields null on success and the caught exception otherwise, which picks
                // the callback branch below.
                null
            } catch (e: IOException) {
                LogHelper.w(TAG, "download failed url=$url error=$e")
                e
            }
            TaskExecutor.getInstance().runOnMainThread {
                if (error == null) {
                    callback.callbackSuccess(file)
                } else {
                    // Failures use RequestManager's error text, so callers see the localized
                    // network notice when one exists.
                    callback.callbackError(RequestManager.errorMessage(context, error))
                }
            }
        }
    }

    companion object {
        private const val TAG = "RequestManager2"

        private val INSTANCE = RequestManager2()

        @JvmStatic
        fun getInstance(): RequestManager2 = INSTANCE
    }
}
