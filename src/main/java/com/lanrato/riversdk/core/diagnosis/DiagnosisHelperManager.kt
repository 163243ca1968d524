/*
 * Runs one network diagnosis at a time on a background coroutine. It writes app and device details
 * into a shared StringBuilder, passes that same builder down a chain of traceroute, TCP and ping
 * handlers, then logs the collected text and clears it. The running flag stops a new run from
 * starting while one is in progress. It also decides whether a work-order upload is sent right
 * away or held in uploadTask until the current run ends. Upload requests are throttled to one
 * accepted call per 10 seconds, and each run reports success or failure as a tracked event.
 */
package com.lanrato.riversdk.core.diagnosis

import android.app.Activity
import android.content.Context
import android.os.Build

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.diagnosis.net.ping.PingHandler
import com.lanrato.riversdk.core.diagnosis.net.tcp.TcpHandler
import com.lanrato.riversdk.core.diagnosis.net.traceroute.TracerouteHandler
import com.lanrato.riversdk.core.log.beans.InitRequestResult
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.r1.a.s
import com.lanrato.riversdk.r1.o.b
import com.lanrato.riversdk.r1.o.c
import com.lanrato.riversdk.v.a_2

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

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
     * Single buffer shared by every step and handler of the current run; it is cleared after
     * output or on error so the next run starts empty, and 256 is only its starting capacity.
     */
    private val logInfo = StringBuilder(256)

    /**
     * Volatile so the check in start, on the caller's thread, sees the false written by the IO
     * coroutine when a run ends.
     */
    @Volatile
    private var running = false
    /**
     * Epoch millis of the last accepted upload request; starting at 0 means the first call is
     * never throttled.
     */
    private var lastUploadTime = 0L
    /**
     * Holds an upload held back because a diagnosis was running; the coroutine in start runs it
     * after the diagnosis, and the task then clears this field.
     */
    private var uploadTask: UploadTask? = null
    private lateinit var applicationContext: Context

    /**
     * Builds the event map, adding a reason only on failure; for example, a failure with message
     * "timeout" sends eventValue=fail and event_reason=timeout.
     */
    private fun diagnosisStatistic(isSuccess: Boolean = false, failReason: String = "") {
        val map: MutableMap<String, Any> = HashMap()
        map["eventValue"] = if (isSuccess) "success" else "fail"
        if (!isSuccess) {
            map["event_reason"] = failReason
        }
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "check_network", map)
    }

    private fun startNetDiagnosis() {
        recordStepInfo("\n============ Diagnosis start ============")
    }

    private fun endNetDiagnosis() {
        recordStepInfo("============ Diagnosis end ============")
    }

    private fun recordStepInfo(step: String) {
        logInfo.append(step).append("\n")
    }

    private fun recordAppInfo(context: Context) {
        recordStepInfo(
            ResourceUtils.getString(
                context,
                "r1_sdk_diagnosis_app_name"
            ) + "\t" + SDKInformation.getInstance().s()
        )
        recordStepInfo(
            ResourceUtils.getString(
                context,
                "r1_sdk_diagnosis_app_version"
            ) + "\t" + SDKInformation.getInstance().t()
        )
        recordStepInfo(
            ResourceUtils.getString(
                context,
                "r1_sdk_diagnosis_brand_model"
            ) + "\t" + Build.MANUFACTURER + ":" + Build.BRAND + ":" + Build.MODEL
        )
        recordStepInfo(
            ResourceUtils.getString(
                context,
                "r1_sdk_diagnosis_os_version"
            ) + "\t" + SDKInformation.getInstance().r()
        )
        // The connectivity line keeps the same label and takes one of two values, chosen by the
        // result of s.g(context).
        if (s.g(context)) {
            recordStepInfo(
                ResourceUtils.getString(
                    context,
                    "r1_sdk_diagnosis_is_has_net"
                ) + "\t" + ResourceUtils.getString(
                    context,
                    "r1_sdk_diagnosis_has_net"
                )
            )
        } else {
            recordStepInfo(
                ResourceUtils.getString(
                    context,
                    "r1_sdk_diagnosis_is_has_net"
                ) + "\t" + ResourceUtils.getString(
                    context,
                    "r1_sdk_diagnosis_no_net"
                )
            )
        }
        recordStepInfo(
            ResourceUtils.getString(
                context,
                "r1_sdk_diagnosis_current_net"
            ) + "\t" + SDKInformation.getInstance().q()
        )
        // The empty line separates the app info block from the handler output that follows.
        recordStepInfo("")
    }

    /**
     * Order matters: header, app info, handler chain, footer, output. running is reset under the
     * same lock that uploadLogInWorkOrder checks, so an upload arriving before the reset is held
     * and run afterwards, while one arriving after it is sent directly.
     */
    private suspend fun netDiagnosis(context: Context, scope: CoroutineScope) {
        startNetDiagnosis()
        recordAppInfo(context)
        getHandleForChain(context, scope)
        endNetDiagnosis()
        outputResult()
        synchronized(this) {
            running = false
        }
        diagnosisStatistic(true)
    }

    /**
     * Logs the whole report in one call, then empties the buffer for the next run.
     */
    private fun outputResult() {
        LogHelper.d(logInfo.toString())
        logInfo.clear()
    }

    /**
     * Handlers run in list order, traceroute then TCP then ping, starting from the link at index
     * 0; each handler decides whether calling proceed lets the next one run.
     */
    private suspend fun getHandleForChain(context: Context, scope: CoroutineScope) {
        val handlerList: MutableList<IHandlerInterface> = ArrayList()
        handlerList.add(TracerouteHandler())
        handlerList.add(TcpHandler())
        handlerList.add(PingHandler())
        RealHandlerChain(context, handlerList, 0, scope, logInfo).proceed()
    }

    fun getDiagnoseDomains(): List<String> {
        return a_2.e().b()
    }


    /**
     * The context is stored before the running check, so later uploads use it even when this call
     * returns without starting a run.
     */
    fun start(activity: Activity) {
        applicationContext = activity.applicationContext
        if (running) {
            return
        }
        running = true
        // On failure, the partial report is discarded, running is cleared so a new start can
        // begin, and the failure is recorded with the message, or an empty string if there is
        // none; uploadTask is not run on this path.
        val handler: CoroutineExceptionHandler =
            object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    LogHelper.e(TAG, "happen error:${exception.message}")
                    exception.printStackTrace()
                    logInfo.clear()
                    running = false
                    diagnosisStatistic(false, exception.message ?: "")
                }
            }
        // The handlers get a separate scope with a SupervisorJob, so a failing child launched
        // there does not cancel its siblings; this scope is not tied to the launching coroutine.
        val scope =
            CoroutineScope(SupervisorJob() + CoroutineName("DiagnosisHelperManager"))
        GlobalScope.launch(Dispatchers.IO + handler) {
            val startTime = System.currentTimeMillis()

            netDiagnosis(applicationContext, scope)

            LogHelper.i(TAG, "DiagnosisHelperManager pass time:${System.currentTimeMillis() - startTime}ms")

            // Sends any upload that was held back while this run was in progress.
            uploadTask?.run()
        }
    }

    fun uploadLogInWorkOrder(context: Context, logResult: JSONObject?) {
        applicationContext = context.applicationContext
        // Throttle example: after a call is accepted at t=0, a call at 9999 ms is rejected and one
        // at 10000 ms passes.
        if (logResult == null || System.currentTimeMillis() - lastUploadTime < 10000) {
            LogHelper.e(TAG, "logResult is null or upload too frequently")
            return
        }
        // The timestamp is set before the running check, so held-back requests also count toward
        // the throttle.
        lastUploadTime = System.currentTimeMillis()
        synchronized(this) {
            // If a run is in progress, a new request replaces any task already held, so only the
            // latest one is kept.
            if (running) {
                uploadTask =
                    UploadTask(applicationContext, b.b(logResult))
                return
            }
        }
        c.a(
            context,
            b.b(logResult)
        )
    }

    /**
     * Uploads the work order once the running diagnosis has finished.
     */
    class UploadTask(
        private val applicationContext: Context,
        private val handleCreateUploadWorkOrder: InitRequestResult
    ) : Runnable {
        /**
         * Clears the field after uploading so the same task is not sent again after the next run.
         */
        override fun run() {
            c.a(applicationContext, handleCreateUploadWorkOrder)
            uploadTask = null
        }
    }
}
