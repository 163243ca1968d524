/*
 * Adapts TraceRouteObserver events to optional lambdas. Callers register handlers with the
 * setters, and each observer method forwards its arguments to the matching handler.
 */
package com.lanrato.riversdk.traceroute

import com.lanrato.riversdk.core.diagnosis.net.traceroute.TraceRouteResult

/**
 * TraceRouteListener
 *
 */
class TraceRouteListener : TraceRouteObserver {

    /**
     * Each callback stays null until its setter runs, and a later setter call replaces the earlier
     * handler.
     */
    private var onSuccessCallback: ((TraceRouteResult) -> Unit)? = null
    private var onUpdateCallback: ((String) -> Unit)? = null
    private var onFailedCallback: ((Int, String) -> Unit)? = null

    fun setOnSuccess(success: (TraceRouteResult) -> Unit) {
        onSuccessCallback = success
    }

    fun setOnUpdate(update: (String) -> Unit) {
        onUpdateCallback = update
    }

    fun setOnFailed(failed: (Int, String) -> Unit) {
        onFailedCallback = failed
    }

    /**
     * Because of the safe call, an event that has no handler set is silently dropped.
     */
    override fun onFailed(code: Int, reason: String) {
        onFailedCallback?.invoke(code, reason)
    }

    override fun onResult(traceRouteResult: TraceRouteResult) {
        onSuccessCallback?.invoke(traceRouteResult)
    }

    override fun onText(text: String) {
        onUpdateCallback?.invoke(text)
    }
}
