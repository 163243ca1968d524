package com.lanrato.riversdk.locale

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog
import com.lanrato.riversdk.errortip.DmmErrorMessageProcessor
import com.lanrato.riversdk.errortip.ErrorMessageProcessor
import com.lanrato.riversdk.errortip.GenericErrorTipHandler
import com.lanrato.riversdk.errortip.GoogleErrorMessageProcessor
import com.lanrato.riversdk.errortip.NoopErrorMessageProcessor
import com.lanrato.riversdk.errortip.ServiceErrorTipHandler
import com.lanrato.riversdk.executor.TaskExecutor

/**
 * Reads purchase error messages of the form "[platform][code]message" (the message may also be
 * bracketed).
 */
object ErrorMessageParser {

    private const val TAG = "ErrorMessageParser"
    private val CODED_MESSAGE = Regex("^\\[([^\\]]*)\\]\\[([^\\]]*)\\](.*)$", RegexOption.DOT_MATCHES_ALL)

    /**
     * Returns [platform, code, message], or null when msg is not a coded message.
     */
    @JvmStatic
    fun parse(msg: String?): List<String>? {
        if (msg.isNullOrEmpty()) {
            return null
        }
        val match = CODED_MESSAGE.find(msg) ?: return null
        var message = match.groupValues[3]
        if (message.startsWith("[") && message.endsWith("]")) {
            message = message.substring(1, message.length - 1)
        }
        return listOf(match.groupValues[1], match.groupValues[2], message)
    }

    /** The tip processor of the store a purchase went through, after the store's code tables. */
    @JvmStatic
    fun processorFor(context: Context, platform: PlatformInfo.Platform): ErrorMessageProcessor = when (platform) {
        PlatformInfo.Platform.GOOGLEPLAY -> GoogleErrorMessageProcessor(context)
        PlatformInfo.Platform.HUAWEI -> ServiceErrorTipHandler(context)
        PlatformInfo.Platform.SAMSUNG -> GenericErrorTipHandler(context)
        PlatformInfo.Platform.DMM -> DmmErrorMessageProcessor(context)
        else -> NoopErrorMessageProcessor(context)
    }

    /**
     * Wraps a purchase callback: a failed result gets the store's localized tip as "msg" and an
     * error dialog on the activity before it is passed on.
     */
    @JvmStatic
    fun wrapCallback(activity: Activity?, purchaseInfo: PurchaseInfo?, errorCode: Int, callback: SDKCallback): SDKCallback {
        return object : SDKCallback() {
            override fun onResult(code: Int, params: MutableMap<String, String>?) {
                if (code != 1 && params != null && !params["msg"].isNullOrEmpty()) {
                    LogHelper.w(TAG, "purchase failed productId=${purchaseInfo?.productId} code=$code msg=${params["msg"]}")
                    val tipParams = PurchaseErrorTipDialog.PurchaseErrorTipParams()
                    // The store's own status code rides in the message, "[platform][code]text".
                    val storeCode = parse(params["msg"])?.get(1)?.toIntOrNull() ?: errorCode
                    val processor = activity?.let { processorFor(it, SDKInformation.getInstance().getPlatform()) }
                        ?: NoopErrorMessageProcessor(null)
                    processor.process(tipParams, storeCode, params)
                    if (tipParams.message == null) {
                        tipParams.message = params["msg"]
                    }
                    TaskExecutor.getInstance().runOnMainThread {
                        PurchaseErrorTipDialog.showDialog(activity, tipParams)
                    }
                }
                callback.onResult(code, params)
            }
        }
    }
}
