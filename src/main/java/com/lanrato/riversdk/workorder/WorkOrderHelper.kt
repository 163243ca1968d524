package com.lanrato.riversdk.workorder

import com.lanrato.riversdk.constants.SdkKeys
import com.lanrato.riversdk.core.log.beans.InitRequestResult
import org.json.JSONObject

object WorkOrderHelper {

    /**
     * Reads the work order out of the upload request; missing keys become empty strings.
     */
    fun handleCreateUploadWorkOrder(logResult: JSONObject): InitRequestResult =
        InitRequestResult(
            logResult.optString(SdkKeys.UPLOAD_RELATE_ID),
            logResult.optString(SdkKeys.UPLOAD_ID),
            logResult.optString(SdkKeys.TOKEN)
        )
}
