/*
 * Turns coded service error messages into localized tips for seven codes in the 60000 and 70000
 * ranges. process parses errorMsgMap["msg"] and sends text that does not parse straight to
 * params.message. For parsed text, it maps the numeric code to a resource name and fetches that
 * string with the application context. It then writes "[first element][code]text" back into
 * errorMsgMap["msg"]. When the resource string is empty the parsed text is used instead, and
 * unknown or non-numeric codes leave the map unchanged.
 */
package com.lanrato.riversdk.errortip

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog.PurchaseErrorTipParams
import com.lanrato.riversdk.locale.ErrorMessageParser
import com.lanrato.riversdk.utils.StringUtils

class ServiceErrorTipHandler(context: Context?) : ErrorMessageProcessor {
    /**
     * Codes 60007, 60054 and 70000 share one resource name, and 60000 maps to the user-canceled
     * name.
     */
    private val errorMessages = SparseArray<String>(4)
    private val context: Context? = context?.applicationContext

    companion object {

        // 60000
        const val CODE_SERVICE_60000 = 60000
        // 60051
        const val CODE_ITEM_ALREADY_OWNED_60051 = 60051
        // 60052
        const val CODE_ORDER_PRODUCT_OWNED_60052 = 60052
        // 60005
        const val CODE_PURCHASE_ERROR_60005 = 60005
        // 60007
        const val CODE_ITEM_UNAVAILABLE_60007 = 60007
        // 60054
        const val CODE_ITEM_UNAVAILABLE_60054 = 60054
        // 70000
        const val CODE_ITEM_UNAVAILABLE_70000 = 70000


    }

    init {
        // 60000
        errorMessages.put(CODE_SERVICE_60000, "r1_gp_user_canceled")
        errorMessages.put(CODE_ITEM_ALREADY_OWNED_60051, "r1_gp_item_already_owned")
        // Unlike the other entries, this name has no r1_gp_ prefix; if ResourceUtils finds no text
        // for it, the parsed third element is shown instead.
        errorMessages.put(CODE_ORDER_PRODUCT_OWNED_60052, "ORDER_PRODUCT_OWNED")
        // 60005
        errorMessages.put(CODE_PURCHASE_ERROR_60005, "r1_gp_purchase_error")
        // 60007
        errorMessages.put(CODE_ITEM_UNAVAILABLE_60007, "r1_gp_item_unavailable")
        // 60054
        errorMessages.put(CODE_ITEM_UNAVAILABLE_60054, "r1_gp_item_unavailable")
        // 70000
        errorMessages.put(CODE_ITEM_UNAVAILABLE_70000, "r1_gp_item_unavailable")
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
        // Non-numeric codes become -127, which ends processing at the next check.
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
        val strBuilder = StringBuilder()
        strBuilder.append("[").append(shortMsg).append("]")
        strBuilder.append("[").append(nativeErrorCode).append("]")

        // Example: code 60051 with an empty lookup result gives "[x][60051]" followed by the
        // parsed third element.
        if (!TextUtils.isEmpty(localizedCodeMsg)) {
            strBuilder.append(localizedCodeMsg)
        } else {
            strBuilder.append(codeMsg)
        }

        errorMsgMap["msg"] = strBuilder.toString()

    }
}
