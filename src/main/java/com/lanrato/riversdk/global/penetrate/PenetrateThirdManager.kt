/*
 * Uploads data gathered from other apps to the penetrate endpoint. onCreate starts the
 * install-referrer upload on a worker thread. report sends a type and data pair through
 * RequestManager2 and maps the reply onto the three outcomes of ResultCallback2.
 */
package com.lanrato.riversdk.global.penetrate

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.executor.TaskExecutor
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.request.RequestManager2
import org.json.JSONObject

/**
 * Passes data read from third-party apps (the install referrer of Facebook/Instagram) to the server.
 */
object PenetrateThirdManager {

    private const val TAG = "PenetrateThirdManager"

    /** Source of the passed-through data, sent as the "type" parameter. */
    enum class PenetrateType(val value: String) {
        FB("fb")
    }

    fun onCreate(activity: Activity) {
        // The application context is handed to the worker task instead of the activity passed in.
        val context = activity.applicationContext
        TaskExecutor.getInstance().runOnWorkerThread {
            InstallReferrerUploader.uploadInstallReferrer(context)
        }
    }

    fun report(context: Context, type: PenetrateType, data: String, callback: ResultCallback2<JSONObject>?) {
        val params = mapOf("type" to type.value, "data" to data)
        RequestManager2.getInstance().request(context, EndpointUrls.penetrateUploadUrl, params,
            object : ResultCallback<JSONObject> {
                override fun callbackSuccess(result: JSONObject?) {
                    // A missing reply or a missing "result" field counts as 0, and only exactly 1
                    // is success. For example, {"result":1} calls onSuccess(1, reply), while
                    // {"result":2,"msg":"x"} calls onError(2, "x").
                    val code = result?.optInt("result", 0) ?: 0
                    if (code == 1) {
                        callback?.onSuccess(code, result)
                    } else {
                        LogHelper.w(TAG, "report ${type.value} failed: $result")
                        callback?.onError(code, result?.optString("msg"))
                    }
                }

                override fun callbackError(error: String) {
                    LogHelper.e(TAG, "report ${type.value} error: $error")
                    // A transport error has no server code, so onFailure gets -1 with the error
                    // text.
                    callback?.onFailure(-1, error)
                }
            })
    }
}
