/*
 * Runs one network diagnosis at a time on a background coroutine and coordinates log uploads
 * around it. start sets the diagnosing flag and writes a header and device and network details
 * into logBuffer. It then passes the buffer through a fixed handler chain and flushes it into
 * lastLog. submitLog throttles uploads and, while a run is active, queues the upload in
 * pendingUpload so it is sent after a run that completes normally. A failed run goes to
 * DiagnosisExceptionHandler, which resets the buffer and the flag and reports a failed check.
 */
package com.lanrato.riversdk.diagnosis

import android.app.Activity
import android.content.Context
import android.os.Build
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.log.beans.InitRequestResult
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.latency.NetworkLogCollector
import com.lanrato.riversdk.connection.ConnectionLogger
import com.lanrato.riversdk.utils.NetworkUtils
import com.lanrato.riversdk.traceroute.TraceRouteLogger
import com.lanrato.riversdk.salvage.ChunkDownloader
import com.lanrato.riversdk.workorder.WorkOrderHelper
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.Volatile
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

object DiagnosisHelperManager {

    const val TAG = "DiagnosisHelperManager"
    /**
     * Refreshed from the caller on every start and submitLog call, before any early return.
     */
    private lateinit var applicationContext: Context
    /**
     * Time of the last accepted submitLog call, used for the ten-second throttle; the initial zero
     * lets the first call through.
     */
    private var lastSubmitTime = 0L
    @Volatile
    private var diagnosing = false
    /**
     * Holds at most one deferred upload; a later submitLog during the same run replaces it.
     */
    private var pendingUpload: UploadTask? = null
    /**
     * Shared with every handler as the chain's logInfo. It is flushed and cleared when a run
     * completes normally, and cleared when a run fails.
     */
    private val logBuffer = StringBuilder(256)

    /** The log of the last finished run, sent with the work-order upload. */
    @Volatile
    var lastLog = ""
        private set

    /**
     * 启动诊断
     */
    fun start(activity: Activity) {
        applicationContext = activity.applicationContext
        //正在诊断，忽略
        if (diagnosing) {
            return
        }
        // The flag is set on the caller's thread before launching, so a later start call is
        // rejected even before the coroutine begins.
        diagnosing = true
        val coroutineName = CoroutineName("DiagnosisHelperManager")
        // A separate supervisor scope handed to the handlers through the chain; a failing child of
        // it does not cancel its siblings.
        val scope = CoroutineScope(SupervisorJob() + coroutineName)
        // Any exception from runDiagnosis or from the deferred upload reaches
        // DiagnosisExceptionHandler.
        GlobalScope.launch(
            Dispatchers.IO + DiagnosisExceptionHandler()
        ) {
            val startTime = System.currentTimeMillis()
            runDiagnosis(applicationContext, scope)
            val endTime = System.currentTimeMillis()
            LogHelper.i(TAG, "DiagnosisHelperManager pass time:" + (endTime - startTime) + "ms")
            // A work order queued by submitLog during the run is uploaded here, only after
            // runDiagnosis returns normally.
            pendingUpload?.run()
        }
    }

    /**
     * Reports the result as a check_network event; event_reason is added only on failure, e.g.
     * trackNetworkCheck(false, "timeout") sends eventValue fail with reason timeout.
     */
    private fun trackNetworkCheck(isSuccess: Boolean = false, failReason: String = "") {
        val map = hashMapOf<String, Any>()
        map["eventValue"] = if (isSuccess) "success" else "fail"
        if (!isSuccess) {
            map["event_reason"] = failReason
        }
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "check_network", map)
    }

    fun submitLog(context: Context, logResult: JSONObject?) {
        applicationContext = context.applicationContext
        // Example: with the last accepted call at 1000 ms, a call at 9000 ms is rejected and one
        // at 11000 ms passes.
        if (logResult == null || System.currentTimeMillis() - lastSubmitTime < 10 * 1000) {
            LogHelper.e(TAG, "logResult is null or upload too frequently")
            return
        }
        lastSubmitTime = System.currentTimeMillis()
        // Uses the same lock that runDiagnosis takes to clear the flag, so the flag cannot be
        // cleared between this check and the queueing.
        synchronized(this) {
            if (diagnosing) {
                pendingUpload = UploadTask(applicationContext, WorkOrderHelper.handleCreateUploadWorkOrder(logResult))
                return
            }
        }
        ChunkDownloader.upload(context, WorkOrderHelper.handleCreateUploadWorkOrder(logResult))
    }

    /**
     * Deferred upload built by submitLog; running it sends the work order and clears
     * pendingUpload.
     */
    class UploadTask(
        private val applicationContext: Context,
        private val handleCreateUploadWorkOrder: InitRequestResult
    ) : Runnable {

        override fun run() {
            ChunkDownloader.upload(applicationContext, handleCreateUploadWorkOrder)
            pendingUpload = null
        }

    }

    /**
     * It drops the partial log without touching lastLog, clears the flag so start can run again,
     * and reports a failed check with the exception message or an empty reason.
     */
    private class DiagnosisExceptionHandler : AbstractCoroutineContextElement(
        CoroutineExceptionHandler
    ), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            LogHelper.e(TAG, "happen error:" + exception.message)
            exception.printStackTrace()
            logBuffer.clear()
            diagnosing = false
            trackNetworkCheck(false, exception.message ?: "")
        }
    }

    private suspend fun runInterceptors(
        applicationContext: Context,
        scope: CoroutineScope
    ) {
        // Handlers run in this order, each entered when the previous one calls proceed.
        val interceptors = ArrayList<DiagnosisHandler>()
        interceptors.add(TraceRouteLogger())
        interceptors.add(ConnectionLogger())
        interceptors.add(NetworkLogCollector())
        // Index 0 starts at the first handler; this call returns when that handler's intercept
        // returns.
        RealDiagnosisChain(applicationContext, interceptors, 0, scope, logBuffer).proceed()
    }

    /**
     * Each line is a resource-based label, a tab, then the value, e.g. the app name label followed
     * by SDKInformation's appName.
     */
    private fun logEnvironment(context: Context) {
        appendLog(
            "${ResourceUtils.getString(context, "r1_sdk_diagnosis_app_name")}\t${SDKInformation.getInstance().appName}"
        )
        appendLog(
            "${ResourceUtils.getString(
                context,
                "r1_sdk_diagnosis_app_version"
            )}\t${SDKInformation.getInstance().getPackageVersion()}"
        )
        appendLog(
            "${ResourceUtils.getString(
                context,
                "r1_sdk_diagnosis_brand_model"
            )}\t${Build.MANUFACTURER}:${Build.BRAND}:${Build.MODEL}"
        )
        appendLog(
            "${ResourceUtils.getString(
                context,
                "r1_sdk_diagnosis_os_version"
            )}\t${SDKInformation.getInstance().osVersion}"
        )
        // The same label is paired with one of two resource values, chosen by current network
        // availability.
        if (NetworkUtils.isNetworkAvailable(context)) {
            appendLog(
                "${ResourceUtils.getString(
                    context,
                    "r1_sdk_diagnosis_is_has_net"
                )}\t${ResourceUtils.getString(context, "r1_sdk_diagnosis_has_net")}"
            )
        } else {
            appendLog(
                "${ResourceUtils.getString(
                    context,
                    "r1_sdk_diagnosis_is_has_net"
                )}\t${ResourceUtils.getString(context, "r1_sdk_diagnosis_no_net")}"
            )
        }
        // The extra newline leaves a blank line between the environment block and the handlers'
        // output.
        appendLog(
            "${ResourceUtils.getString(
                context,
                "r1_sdk_diagnosis_current_net"
            )}\t${SDKInformation.getInstance().netType}\n"
        )
    }

    private fun appendLog(message: String) {
        logBuffer.append(message).append("\n")
    }

    private fun logDiagnosisStart() {
        appendLog("\n============ Diagnosis start ============")
    }

    private fun logDiagnosisEnd() {
        appendLog("============ Diagnosis end ============")
    }

    private fun flushLog() {
        LogHelper.d(TAG, logBuffer.toString())
        lastLog = logBuffer.toString()
        logBuffer.clear()
    }

    /**
     * Header, environment and handler output all go into one buffer, which is flushed only after
     * the chain returns, so an exception before flushLog leaves lastLog unchanged.
     */
    private suspend fun runDiagnosis(applicationContext: Context, scope: CoroutineScope) {
        logDiagnosisStart()
        logEnvironment(applicationContext)
        runInterceptors(applicationContext, scope)
        logDiagnosisEnd()
        flushLog()
        // Cleared before the success event, so a submitLog from this point uploads directly
        // instead of queueing.
        synchronized(this) {
            diagnosing = false
        }
        trackNetworkCheck(true)
    }

    fun getDiagnoseDomains(): List<String> {
        return HostDRManager.getInstance().diagnoseDomains
    }
}
