package com.lanrato.riversdk.ping

import android.content.Context

/**
 * One step of the network diagnosis: a title that heads its log and the run itself.
 */
interface PingTaskProvider {
    fun getTitle(): String
    fun startDiagnosis(context: Context)
}
