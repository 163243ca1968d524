/*
 * Contract for sequential diagnosis steps: each handler receives the chain and calls proceed to
 * run the next handler.
 */
package com.lanrato.riversdk.diagnosis

import android.content.Context
import kotlinx.coroutines.CoroutineScope

interface DiagnosisHandler {

    suspend fun intercept(chain: DiagnosisChain)

    interface DiagnosisChain {

        val applicationContext: Context

        val scope: CoroutineScope

        val logInfo: StringBuilder

        suspend fun proceed()
    }
}
