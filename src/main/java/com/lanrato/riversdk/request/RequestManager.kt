/*
 * Signs each task's parameters once, sends them with OkHttp from a TaskExecutor worker, retries on
 * network errors and parses the reply as a JSON object. The outcome goes to the task's callback on
 * the main thread, after any progress dialog is dismissed. RequestManager2 and RequestManager3
 * share this client. signedParams and errorMessage are the shared helpers for signing and for
 * turning a failure into user text.
 */
package com.lanrato.riversdk.request

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.encrypt.EncryptInterceptor
import com.lanrato.riversdk.encrypt2.NativeNetEncryptService
import com.lanrato.riversdk.executor.TaskExecutor
import com.lanrato.riversdk.sign.SignBuilder
import com.lanrato.riversdk.sign.SignUtils
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

/**
 * Sends RequestTasks with OkHttp on a worker thread and answers their callbacks on the main
 * thread: the parsed JSON object on success, an error text otherwise.
 */
class RequestManager private constructor() {

    /**
     * Every request goes through the encryption interceptor; the connect timeout is 15 s and the
     * read timeout is 20 s.
     */
    internal val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .addInterceptor(EncryptInterceptor(NativeNetEncryptService()))
        .build()

    fun execute(task: RequestTask) {
        // The dialog is made before the worker starts, so the main-thread block can dismiss it; it
        // is null when no dialog is shown.
        val progress = showProgress(task)
        TaskExecutor.getInstance().execute {
            // Only IOException and JSONException become a failure result; other exceptions are not
            // caught here.
            val result = try {
                Result.success(send(task))
            } catch (e: IOException) {
                LogHelper.w(TAG, "request failed url=${task.url} error=$e")
                Result.failure(e)
            } catch (e: JSONException) {
                LogHelper.w(TAG, "reply is not JSON url=${task.url} error=$e")
                Result.failure(e)
            }
            TaskExecutor.getInstance().runOnMainThread {
                progress?.dismiss()
                // The callback's type argument is unknown here, so it is cast to accept any value;
                // on success it receives the JSONObject from send.
                @Suppress("UNCHECKED_CAST")
                val callback = task.callback as ResultCallback<Any?>?
                result.fold(
                    { callback?.callbackSuccess(it) },
                    { callback?.callbackError(errorMessage(task.context, it)) }
                )
            }
        }
    }

    /** Sends once plus up to maxRetryTimes more times while the network fails. */
    private fun send(task: RequestTask): JSONObject {
        // Signed once, so every retry sends the same parameters and the same sign.
        val params = signedParams(task.requestEntity)
        var attempt = 0
        while (true) {
            try {
                return call(buildRequest(task, params))
            } catch (e: IOException) {
                // With maxRetryTimes 2, sends one and two fail and are retried, and the third
                // failure is rethrown, for three sends in all. A JSONException is never retried.
                if (attempt >= task.maxRetryTimes) {
                    throw e
                }
                attempt++
                LogHelper.i(TAG, "retry $attempt url=${task.url}")
            }
        }
    }

    private fun call(request: Request): JSONObject {
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // A non-2xx status is raised as IOException, so send retries it like a network
                // failure.
                throw IOException("HTTP ${response.code}")
            }
            // A missing body becomes an empty string, which JSONObject rejects with JSONException.
            return JSONObject(response.body?.string() ?: "")
        }
    }

    private fun buildRequest(task: RequestTask, params: Map<String, String>): Request {
        // Any method other than METHOD_GET is sent as a form POST.
        if (task.requestMethod == RequestTask.METHOD_GET) {
            val url = task.url.toHttpUrl().newBuilder()
            params.forEach { (key, value) -> url.addQueryParameter(key, value) }
            return Request.Builder().url(url.build()).get().build()
        }
        val form = FormBody.Builder()
        params.forEach { (key, value) -> form.add(key, value) }
        return Request.Builder().url(task.url).post(form.build()).build()
    }

    private fun showProgress(task: RequestTask): ProgressDialog? {
        // A dialog is made only for an Activity context whose task asked for progress and that is
        // not finishing.
        val activity = task.context as? Activity ?: return null
        if (!task.isShowProgress || activity.isFinishing) {
            return null
        }
        @Suppress("DEPRECATION")
        val dialog = ProgressDialog(activity)
        dialog.setCancelable(false)
        TaskExecutor.getInstance().runOnMainThread { dialog.show() }
        return dialog
    }

    companion object {
        private const val TAG = "RequestManager"

        private val INSTANCE = RequestManager()

        @JvmStatic
        fun getInstance(): RequestManager = INSTANCE

        /** The parameters plus a sign over them with the game's secret key, unless one is set. */
        internal fun signedParams(entity: RequestEntity): Map<String, String> {
            // The copy lets the sign be added without changing the entity; a sign the caller
            // already set is kept as it is.
            val params = HashMap<String, String>(entity)
            if (!params.containsKey("sign")) {
                val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
                params["sign"] = SignUtils.sign(SignBuilder.build(params, secretKey))
            }
            return params
        }

        /** The localized network notice for callers' network-error path, else the failure text. */
        internal fun errorMessage(context: Context?, error: Throwable): String {
            val notice = ResourceUtils.getString(context ?: RiverSDKApplicationProxy.getContext(), "g1_network_error_notice")
            // If the notice resource is empty, this returns the failure's message, or its toString
            // when it has no message.
            return notice.ifEmpty { error.message ?: error.toString() }
        }
    }
}
