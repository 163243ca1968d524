/*
 * Formats coded purchase error messages for negative codes, checking the inherited errorCodeMap
 * before its own table. process parses errorMsgMap["msg"], and a message that does not parse is
 * copied to params.message as is. For a parsed message, both the first and second elements are
 * read as integers, and the second selects a resource name. The localized text, or the parsed text
 * when that is empty, is written back to errorMsgMap["msg"] after two bracketed codes. The context
 * is handed to the parent and used for lookups as given.
 */
package com.lanrato.riversdk.errortip

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog.PurchaseErrorTipParams
import com.lanrato.riversdk.locale.ErrorMessageParser
import com.lanrato.riversdk.utils.StringUtils

class NegativeCodeErrorTipHandler(val context: Context?): GoogleErrorMessageProcessor(context) {
    private val CODE_MINUS_101 = -101
    private val CODE_MINUS_102 = -102
    private val CODE_MINUS_103 = -103
    private val CODE_MINUS_104 = -104
    private val CODE_MINUS_105 = -105
    private val CODE_MINUS_106 = -106
    private val CODE_MINUS_107 = -107
    private val CODE_MINUS_108 = -108
    private val CODE_MINUS_109 = -109
    private val CODE_MINUS_110 = -110
    private val CODE_MINUS_111 = -111
    /**
     * Resource names for -101 to -111; -106 and -111 map to the item-unavailable name, the rest to
     * the purchase-error name.
     */
    val errorMessages = SparseArray<String>(10)

    init {
        errorMessages.put(CODE_MINUS_101, "r1_gp_purchase_error")
        errorMessages.put(CODE_MINUS_102, "r1_gp_purchase_error")
        errorMessages.put(CODE_MINUS_103, "r1_gp_purchase_error")
        errorMessages.put(CODE_MINUS_104, "r1_gp_purchase_error")
        errorMessages.put(CODE_MINUS_105, "r1_gp_purchase_error")
        errorMessages.put(CODE_MINUS_107, "r1_gp_purchase_error")
        errorMessages.put(CODE_MINUS_108, "r1_gp_purchase_error")
        errorMessages.put(CODE_MINUS_109, "r1_gp_purchase_error")
        errorMessages.put(CODE_MINUS_110, "r1_gp_purchase_error")
        errorMessages.put(CODE_MINUS_106, "r1_gp_item_unavailable")
        errorMessages.put(CODE_MINUS_111, "r1_gp_item_unavailable")
    }

    override fun process(params: PurchaseErrorTipParams, code: Int, errorMsgMap: MutableMap<String, String>) {
        val msg = errorMsgMap["msg"]
        val productId = errorMsgMap["productId"]

        val errorMsg = ErrorMessageParser.parse(msg)
        if (errorMsg == null) {
            // not a coded message: show it unchanged
            params.message = msg
            return
        }

        val shortMsg = errorMsg[0]
        val code = errorMsg[1]
        var codeMsg = errorMsg[2]
        // Unlike the code check below, a non-numeric first element does not stop processing; it is
        // shown as 127 in the first bracket.
        val innerErrorCode = try {
            shortMsg.toInt()
        } catch (e: Exception) {
            127
        }
        val nativeErrorCode = try {
            code.toInt()
        } catch (e: Exception) {
            127
        }
        if (nativeErrorCode == 127) {
            return
        }
        // errorCodeMap is searched first, so a code present in both tables takes the parent's
        // resource name; a code in neither gives null and the next check returns.
        val errorCodeMapMsg = if (errorCodeMap.indexOfKey(nativeErrorCode) >= 0) {
            errorCodeMap[nativeErrorCode]
        } else if (errorMessages.indexOfKey(nativeErrorCode) >= 0) {
            errorMessages[nativeErrorCode]
        } else null

        if (StringUtils.isEmpty(errorCodeMapMsg)) {
            return
        }

        // get message from resource
        val localizedCodeMsg = ResourceUtils.getString(context, errorCodeMapMsg)
        if (!TextUtils.isEmpty(localizedCodeMsg)) {
            codeMsg = localizedCodeMsg
        }

        val strBuilder = StringBuilder()
        strBuilder.append("[").append(innerErrorCode).append("]")
        strBuilder.append("[").append(nativeErrorCode).append("]")

        // Example: first element "20010", code "-106" and productId "p1" give "[20010][-106]" plus
        // the item-unavailable text and "(p1)"; without a productId the suffix is left off.
        if (innerErrorCode == 20010 && !productId.isNullOrEmpty()) {
            // error 20010 also shows the product id
            strBuilder.append(codeMsg).append("(").append(productId).append(")")
        } else {
            strBuilder.append(codeMsg)
        }
        errorMsgMap["msg"] = strBuilder.toString()
    }


}
