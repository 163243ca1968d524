/*
 * Periodically pings, keeps the results in an in-memory list, and uploads them in batches as JSON
 * to a configured URL, with optional monitor events about each upload. start schedules two
 * fixed-rate jobs on one executor: the ping job's callback adds results while running is set, and
 * the upload job drains the list through flushResults. The running flag, results list, uploadUrl
 * and netConfig are shared by both jobs and the caller. stop cancels both jobs and sends whatever
 * is still buffered. Responses return through UploadResponseHandler, which forwards to an
 * UploadCallback and tracks failures.
 */
package com.lanrato.riversdk.latency

import android.content.Context
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.diagnosis.net.ping.PingResult
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.model.NetConfig
import com.lanrato.riversdk.request.RequestManager
import com.lanrato.riversdk.request.RequestTask
import com.lanrato.riversdk.utils.TimeUtils
import com.google.gson.Gson
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Only getInstance can construct it, so every caller shares the same executor, buffer and running
 * flag.
 */
internal class NetworkLatencyReporter private constructor() {
    private val executor: ScheduledExecutorService = Executors.newScheduledThreadPool(2) // 分别用于ping和上传
    /**
     * Ping callbacks write to this list while flushResults iterates and removes from another
     * thread; a copy-on-write list lets that iteration proceed while new results arrive.
     */
    private val results = CopyOnWriteArrayList<PingResult>()
    private val running = AtomicBoolean(false)
    private var uploadUrl: String? = null
    private var netConfig: NetConfig? = null
    private var pingFuture: ScheduledFuture<*>? = null
    private var uploadFuture: ScheduledFuture<*>? = null

    companion object {

        const val TAG = "NetworkLatencyReporter"
        @Volatile
        private var instance: NetworkLatencyReporter? = null

        /**
         * Get singleton instance of NetworkLatencyReporter
         */
        @JvmStatic
        fun getInstance(): NetworkLatencyReporter {
            // The volatile read skips the lock once the instance exists, and the second check
            // inside the lock keeps two racing threads from both constructing one.
            return instance ?: synchronized(this) {
                instance ?: NetworkLatencyReporter().also { instance = it }
            }
        }
    }

    /**
     * Start latency statistics collection and reporting
     * @param config Configuration for the collection and upload
     */
    fun start(context: Context, config: NetConfig) {

        // Restarting first stops the current jobs, which also flushes results gathered under the
        // old config.
        if (running.get()) {
            stop()
        }
        // When reporting is disabled nothing is scheduled and running stays false.
        if (isReportDisabled(context)) {
            return
        }

        // Fields are assigned before running is set and the jobs are scheduled, so the first ticks
        // see the new config.
        uploadUrl = config.uploadUrl
        netConfig = config
        // Set before scheduling so the first ping, which has zero delay, passes its running check.
        // Example: taskInterval 10 and uploadInterval 60 ping at 0, 10, 20 s and so on, and first
        // upload at 60 s.
        running.set(true)

        // Start ping task scheduler
        pingFuture = executor.scheduleAtFixedRate(
            { runPingTask(this,context, config) },
            0, config.taskInterval, TimeUnit.SECONDS
        )

        // Start upload task scheduler
        uploadFuture = executor.scheduleAtFixedRate(
            { runUploadTask(this,context ) },
            config.uploadInterval, config.uploadInterval, TimeUnit.SECONDS
        )
    }

    private fun runPingTask(reporter: NetworkLatencyReporter, context: Context, config: NetConfig) {
        if (reporter.running.get()) {
            // The setting is re-read on every tick, so turning it off skips ticks without
            // cancelling the schedule.
            if (reporter.isReportDisabled(context)) {
                return
            }
            LogHelper.d(TAG,"executePingTask")
            reporter.executePingTask(config)
        }
    }

    private fun runUploadTask(reporter: NetworkLatencyReporter,context: Context) {
        if (reporter.running.get()) {
            // Same per-tick setting check as the ping job; the schedule keeps running.
            if (reporter.isReportDisabled(context)) {
                return
            }
            LogHelper.d(TAG,"uploadResults")
            reporter.flushResults()
        }
    }

    /**
     * Stop latency statistics collection and reporting
     */
    fun stop() {
        // compareAndSet makes a second stop, or a stop before start, do nothing; cancel(false)
        // lets a tick already in progress finish.
        if (running.compareAndSet(true, false)) {
            pingFuture?.cancel(false)
            uploadFuture?.cancel(false)
            // What was measured since the last upload goes out as the final report.
            flushResults()
            // Drops anything the flush left behind, such as results kept when uploadUrl is null.
            results.clear()
        }
    }

    private fun isReportDisabled(context: Context): Boolean {
        // Only the exact string "0" disables reporting; any other value counts as enabled.
        return "0" == SDKInformation.getInstance().getRiverSDKSettings(context).sdkNetworkLatencyReport
    }

    private fun executePingTask(config: NetConfig) {
        PingManager.pingHost(config,object :PingManager.PingCallback{

            override fun onPingComplete(result: PingResult) {
                // Results that arrive after stop are discarded rather than carried into the next
                // session.
                if (running.get()) {
                    results.add(result)
                }
                LogHelper.d(TAG, "executePingTask:result:$result")
            }

            override fun onPingError(error: String) {
                LogHelper.d(TAG, "onPingError:$error")
            }
        })
    }

    /**
     * Interface for handling upload response
     */
    interface UploadCallback {
        /**
         * Called when upload is successful
         * @param response Upload response body
         */
        fun onSuccess(response: String)

        /**
         * Called when upload fails
         * @param errorMsg Error message
         */
        fun onFailure(errorMsg: String)
    }

    /**
     * Each result's time is set to the current time just before upload. Removing the snapshotted
     * items one by one, instead of clearing, keeps results added by a ping in the meantime for the
     * next upload.
     */
    private fun flushResults() {
        if (results.isNotEmpty() && uploadUrl != null) {
            for (result in results) {
                result.time = TimeUtils.getSystemTimeMillis()
            }
            LogHelper.d(TAG,"uploadResults list: $results")
            val resultsToUpload = ArrayList(results)
            resultsToUpload.forEach { results.remove(it) }

            sendResults(resultsToUpload, object : UploadCallback {
                override fun onSuccess(response: String) {
                    LogHelper.d(TAG, "Upload success: $response")
                }

                override fun onFailure(errorMsg: String) {
                    LogHelper.e(TAG, "Upload failed: $errorMsg")
                }
            })
            // Tracked on every non-empty flush, independent of how the upload turns out.
            reportConfig(netConfig)
        }
    }

    /**
     * Missing config values become empty strings, so the event always carries the same eight keys;
     * hosts ["a","b"] become "a,b".
     */
    private fun reportConfig(config: NetConfig?) {
        if (!isStatisticEnabled()) {
            return
        }
        val eventProps = HashMap<String,Any>()
        eventProps["traceId"] = config?.traceId ?: ""
        eventProps["serverId"] = config?.serverId ?: ""
        eventProps["hosts"] = config?.hosts?.joinToString(",") ?: ""
        eventProps["uploadUrl"] = config?.uploadUrl ?: ""
        eventProps["pingInterval"] = config?.pingInterval ?: ""
        eventProps["pingCount"] = config?.pingCount ?: ""
        eventProps["taskInterval"] = config?.taskInterval ?: ""
        eventProps["uploadInterval"] = config?.uploadInterval ?: ""
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "net_latency_upload", eventProps)
    }

    /**
     * Unlike isReportDisabled, this requires exactly "1", so any other value turns tracking off;
     * the context comes from the application proxy.
     */
    fun isStatisticEnabled(): Boolean {
        return "1" == SDKInformation.getInstance().getRiverSDKSettings(RiverSDKApplicationProxy.getContext()).sdkNetworkLatencyStatistic
    }
    /**
     * Same eight keys as reportConfig plus the failure message.
     */
    private fun reportUploadFailure(config: NetConfig?, msg: String?) {
        if (!isStatisticEnabled()) {
            return
        }
        val eventProps = HashMap<String,Any>()
        eventProps["traceId"] = config?.traceId ?: ""
        eventProps["serverId"] = config?.serverId ?: ""
        eventProps["hosts"] = config?.hosts?.joinToString(",") ?: ""
        eventProps["uploadUrl"] = config?.uploadUrl ?: ""
        eventProps["pingInterval"] = config?.pingInterval ?: ""
        eventProps["pingCount"] = config?.pingCount ?: ""
        eventProps["taskInterval"] = config?.taskInterval ?: ""
        eventProps["uploadInterval"] = config?.uploadInterval ?: ""
        eventProps["msg"] = msg ?: ""
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "net_latency_upload_failed", eventProps)
    }

    private fun sendResults(results: List<PingResult>, callback: UploadCallback) {
        // The whole batch is serialized by Gson into one JSON array string under the key data.
        val params = mutableMapOf<String, Any>(
            "data" to Gson().toJson(results)
        )
        RequestManager.getInstance().execute(
            RequestTask.obtain().apply {
                setDomainFunction(1)
                setUrl(uploadUrl)
                setRequestMethod(RequestTask.METHOD_POST)
                setRequestEntity(params)
                // The handler keeps the reporter so failure events read netConfig at the time the
                // response arrives.
                setCallback(UploadResponseHandler(callback, this@NetworkLatencyReporter))
            }
        )
    }

    private class UploadResponseHandler(
        private val callback: NetworkLatencyReporter.UploadCallback,
        private val owner: NetworkLatencyReporter
    ) : ResultCallback<JSONObject> {
        override fun callbackError(error: String) {
            callback.onFailure(error)
            LogHelper.w(TAG, "doUpload net error msg = $error")
            owner.reportUploadFailure(owner.netConfig, error)
        }

        override fun callbackSuccess(data: JSONObject?) {
            // A null body becomes -1 and only result 1 counts as success. Example:
            // {"result":0,"msg":"bad"} calls onFailure("bad") and tracks the failure.
            val ret = data?.optInt("result") ?: -1
            if (ret == 1) {
                callback.onSuccess("success")
            } else {
                val msg = data?.optString("msg") ?: ""
                callback.onFailure(msg)
                LogHelper.w(TAG, "doUpload fail msg = $msg")
                owner.reportUploadFailure(owner.netConfig, msg)
            }
        }
    }
}
