/*
 * Contract for a diagnosis step: a log heading and a Context-driven detect call.
 */
package com.lanrato.riversdk.core.diagnosis.net

import android.content.Context

interface DiagnosisTask {
    val taskTag: String
    fun detect(context: Context)
}
