/*
 * Rewrites coded payment error messages for three six-digit codes into "[first element][code]text"
 * form. process parses errorMsgMap["msg"]; when parsing fails, the raw message goes to
 * params.message. Otherwise the numeric code picks a resource name from errorMessages, and the
 * localized string replaces errorMsgMap["msg"], with the parsed text used if that string is empty.
 * Unknown codes leave the map unchanged.
 */
package com.lanrato.riversdk.errortip

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog.PurchaseErrorTipParams
import com.lanrato.riversdk.locale.ErrorMessageParser
import com.lanrato.riversdk.utils.StringUtils

class PayErrorTipHandler(context: Context?) : ErrorMessageProcessor {
    private val errorMessages = SparseArray<String>(4)
    private val context: Context? = context?.applicationContext

    companion object {
        const val CODE_PURCHASE_ERROR_100031 = 100031
        const val CODE_ITEM_UNAVAILABLE_100032 = 100032
        const val CODE_PURCHASE_ERROR_100033 = 100033
    }

    init {
        errorMessages.put(CODE_PURCHASE_ERROR_100031, "r1_gp_purchase_error")
        errorMessages.put(CODE_ITEM_UNAVAILABLE_100032, "r1_gp_item_unavailable")
        errorMessages.put(CODE_PURCHASE_ERROR_100033, "r1_gp_purchase_error")
    }


    override fun process(params: PurchaseErrorTipParams, code: Int, errorMsgMap: MutableMap<String, String>) {
        val msg = errorMsgMap["msg"]

        val errorMsg = ErrorMessageParser.parse(msg)
        if (errorMsg == null) {
            // not a coded message: show it unchanged
            params.message = msg
            return
        }

        val shortMsg = errorMsg[0]
        val code = errorMsg[1]
        val codeMsg = errorMsg[2]
        // A code that is not a number becomes -127, and the check below then returns without
        // touching the map.
        val nativeErrorCode = try {
            code.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            -127
        }
        if (nativeErrorCode == -127) {
            return
        }
        val errorCodeMapMsg = errorMessages[nativeErrorCode]

        if (StringUtils.isEmpty(errorCodeMapMsg)) {
            return
        }


        // get message from resource
        val localizedCodeMsg = ResourceUtils.getString(context, errorCodeMapMsg)
        // Example: code "100032" selects r1_gp_item_unavailable, so the result reads "[x][100032]"
        // followed by that resource's text.
        val strBuilder = StringBuilder()
        strBuilder.append("[").append(shortMsg).append("]")
        strBuilder.append("[").append(nativeErrorCode).append("]")

        if (!TextUtils.isEmpty(localizedCodeMsg)) {
            strBuilder.append(localizedCodeMsg)
        } else {
            strBuilder.append(codeMsg)
        }

        // The formatted text goes back into errorMsgMap, not params.message, so only the
        // parse-failure path sets params.message.
        errorMsgMap["msg"] = strBuilder.toString()

    }
}
