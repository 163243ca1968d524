/*
 * Sends an environment report to the hardware report endpoint and handles its JSON reply.
 * reportEnvToServer first adds a dmaType entry to the caller's params map, then posts the params
 * through RequestManager2 with a callback. On a reply whose result is 1, the data object is saved.
 * Any non-null reply then ends in finishReport, while a transport error only logs.
 */
package com.lanrato.riversdk.report

import android.content.Context
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.callback.ResultCallback
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.login.GlobalLoginDao
import com.lanrato.riversdk.request.RequestManager2
import com.lanrato.riversdk.task.ConsentUpdater
import com.lanrato.riversdk.utils.StringUtils
import org.json.JSONObject

class GlobalEnvReportTask : ConsentUpdater(){

    companion object {
        private const val TAG = "GlobalEnvReportTask"
        private const val DMA_TYPE_KEY = "dmaType"
    }

    @PublicApi
    override fun reportEnvToServer(context: Context, params: MutableMap<String, Any>) {
        LogHelper.d(TAG, "reportEnvToServer context=$context params=$params")
        val serverDomain = EndpointUrls.hardwareReportUrl
        // This changes params in place before they are wrapped into the request, so the caller's
        // map also gains dmaType.
        appendDmaType(context,params)
        val callback = object : ResultCallback<JSONObject> {
            override fun callbackSuccess(result: JSONObject?) {
                LogHelper.w(TAG, "device information report callbackSuccess result:${StringUtils.toLogString(result)}")
                if(result != null){
                    val returnResult = result.optInt("result")
                    val returnMsg = result.optString("msg")
                    if (returnResult == 1) {
                        LogHelper.i(TAG, "device information report Success!")
                        saveReportData(result.optJSONObject("data"))
                    } else {
                        LogHelper.i(TAG, "device information report fail msg = $returnMsg")
                    }
                    // This runs for success and failure codes alike, but not when the reply is
                    // null or when callbackError fires.
                    finishReport(context)
                }
            }

            override fun callbackError(error: String) {
                LogHelper.e(TAG, "device information report error :$error")
            }
        }

        RequestManager2.getInstance()
            .request(
                context,
                serverDomain,
                RequestEntity.obtain(params),
                1,
                callback
            )
    }

    fun appendDmaType(context: Context?, appendMaps: MutableMap<String, Any>) {
        //已有 dmaType 时不覆盖
        if (appendMaps.containsKey(DMA_TYPE_KEY)) {
            return
        }
        var dmaType = GlobalLoginDao.getDmaType(context)
        //隐私规则
        var privacyRule: Int = GlobalLoginDao.getShowPrivacyRule(context);
        LogHelper.d(TAG, "privacyRule:$privacyRule");
        // Example: a stored dmaType "2" with privacyRule 4 is sent as "3". With privacyRule 0 or
        // 6, or with any other stored dmaType, the stored value is sent unchanged.
        if ("2" == dmaType) {
            if (privacyRule != 6 && privacyRule != 0) {
                LogHelper.d(TAG, "SET    dmaType:3");
                dmaType = "3"
            }
        }
        appendMaps[DMA_TYPE_KEY] = dmaType
    }
}
