/*
 * Turns a coded purchase error message into a bracketed, localized tip for four known codes.
 * process reads errorMsgMap["msg"] and passes it to ErrorMessageParser. If parsing gives null, the
 * raw text goes straight to params.message. Otherwise the second element becomes an integer code,
 * which selects a resource name from errorMessages. That name is resolved through ResourceUtils
 * with the application context, and the result is written back into errorMsgMap["msg"]. Codes
 * missing from the table leave the map untouched.
 */
package com.lanrato.riversdk.errortip

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog.PurchaseErrorTipParams
import com.lanrato.riversdk.locale.ErrorMessageParser
import com.lanrato.riversdk.utils.StringUtils

class GenericErrorTipHandler(context: Context?) : ErrorMessageProcessor {
    /**
     * Maps each handled code to a resource name; the three negative codes share one name, so they
     * show the same text.
     */
    var errorMessages = SparseArray<String>(4)
    private var context: Context? = context?.applicationContext

    companion object {
        // 1
        const val CODE_USER_CANCELED_1 = 1

        // -1009
        const val CODE_MINUS_1009 = -1009

        // -1010
        const val CODE_MINUS_1010 = -1010

        // -1011
        const val CODE_MINUS_1011 = -1011
    }

    init {
        errorMessages.put(CODE_USER_CANCELED_1, "r1_gp_user_canceled")
        errorMessages.put(CODE_MINUS_1009, "r1_gp_purchase_error")
        errorMessages.put(CODE_MINUS_1010, "r1_gp_purchase_error")
        errorMessages.put(CODE_MINUS_1011, "r1_gp_purchase_error")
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
        // A non-numeric code falls back to 227, and the next check then returns with the map
        // unchanged.
        val nativeErrorCode = try {
            code.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            227
        }
        if (nativeErrorCode == 227) {
            return
        }
        val errorCodeMapMsg = errorMessages[nativeErrorCode]

        if (StringUtils.isEmpty(errorCodeMapMsg)) {
            return
        }

        // get message from resource
        val localizedCodeMsg = ResourceUtils.getString(context, errorCodeMapMsg)
        // Example: parts "Pay", "-1009", "raw" give "[Pay][-1009]" followed by the localized text,
        // or by "raw" when the resource lookup comes back empty.
        val strBuilder = StringBuilder()
        strBuilder.append("[").append(shortMsg).append("]")
        strBuilder.append("[").append(nativeErrorCode).append("]")

        if (!TextUtils.isEmpty(localizedCodeMsg)) {
            strBuilder.append(localizedCodeMsg)
        } else {
            strBuilder.append(codeMsg)
        }

        errorMsgMap["msg"] = strBuilder.toString()
    }
}
