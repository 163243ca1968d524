package com.lanrato.riversdk.task

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.login.GlobalLoginDao
import org.json.JSONObject

/**
 * Base of the environment reports that carry the user's consent state to the server.
 */
abstract class ConsentUpdater {

    fun report(context: Context, params: MutableMap<String, Any>) {
        reportEnvToServer(context, params)
    }

    abstract fun reportEnvToServer(context: Context, params: MutableMap<String, Any>)

    private var reportData: JSONObject? = null

    /** Keeps the server's data until finishReport stores it. */
    protected fun saveReportData(data: JSONObject?) {
        reportData = data
    }

    /** Stores the dmaType the server answered with, if any. */
    protected fun finishReport(context: Context) {
        val dmaType = reportData?.optString("dmaType").orEmpty()
        LogHelper.d(TAG, "finishReport dmaType = $dmaType")
        if (dmaType.isNotEmpty()) {
            GlobalLoginDao.setDmaType(context, dmaType)
        }
        reportData = null
    }

    companion object {
        private const val TAG = "ConsentUpdater"
    }
}
