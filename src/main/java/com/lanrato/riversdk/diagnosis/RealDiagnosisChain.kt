/*
 * Walks a handler list by index: proceed gives the current handler a successor chain that shares
 * the same context, scope and log buffer.
 */
package com.lanrato.riversdk.diagnosis

import android.content.Context
import kotlinx.coroutines.CoroutineScope

class RealDiagnosisChain constructor(
    override val applicationContext: Context,
    private val handlers: List<DiagnosisHandler>,
    private val index: Int,
    override val scope: CoroutineScope,
    override val logInfo: java.lang.StringBuilder,
) : DiagnosisHandler.DiagnosisChain {

    override suspend fun proceed() {
        // An index at or past the list size ends the chain without calling any handler.
        if (index >= handlers.size) {
            return
        }
        val next = RealDiagnosisChain(applicationContext, handlers, index + 1, scope, logInfo)
        val interceptor = handlers[index]
        interceptor.intercept(next)
    }
}
