/*
 * Rewrites the msg entry of a purchase error bundle by the numeric code ErrorMessageParser
 * extracts from it, using a fixed code-to-resource table. Unparsable messages go to the dialog as
 * they are. Code 6 with data is null text also switches the dialog to the lack-of-permission type
 * with an activation button, and unmapped codes leave msg unchanged.
 */
package com.lanrato.riversdk.errortip;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.locale.ErrorMessageParser;
import com.lanrato.riversdk.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * Processes Google Play purchase errors, mapping known response codes to localized messages.
 */
public class GoogleErrorMessageProcessor implements ErrorMessageProcessor {

    /**
     * Keys are the codes parsed from the message; -3, -1, 2 and 12 all map to
     * r1_gp_service_disconnect, and -2, 5 and 6 to r1_gp_purchase_error.
     */
    public static SparseArray<String> errorCodeMap = new SparseArray<>(16);
    public static final String VENDING_PACKAGE = "com.android.vending";//Google Play Store package name

    static {
        errorCodeMap.put(-3, "r1_gp_service_disconnect");
        errorCodeMap.put(-2, "r1_gp_purchase_error");
        errorCodeMap.put(-1, "r1_gp_service_disconnect");
        errorCodeMap.put(1, "r1_gp_user_canceled");
        errorCodeMap.put(2, "r1_gp_service_disconnect");
        errorCodeMap.put(3, "r1_gp_service_unavailable");
        errorCodeMap.put(4, "r1_gp_item_unavailable");
        errorCodeMap.put(12, "r1_gp_service_disconnect");
        errorCodeMap.put(5, "r1_gp_purchase_error");
        errorCodeMap.put(6, "r1_gp_purchase_error");
        errorCodeMap.put(7, "r1_gp_item_already_owned");
        errorCodeMap.put(8, "r1_gp_item_not_owned");
    }


    private Context context;

    public GoogleErrorMessageProcessor(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void process(PurchaseErrorTipDialog.PurchaseErrorTipParams dialogParams, int errorCode, Map<String, String> errorBundle) {
        String message = errorBundle.get("msg");
        int errCode = 0;

        List<String> msgList = ErrorMessageParser.parse(message);
        if (msgList == null) {
            dialogParams.message = message;
            return;
        }
        String platform = msgList.get(0);
        String purchaseErrCode = msgList.get(1);
        String errMsg = msgList.get(2);

        try {
            errCode = Integer.parseInt(purchaseErrCode);//Throws NumberFormatException if it is not a number
        } catch (Exception e) {
            e.printStackTrace();
            // A message whose code really is -127 takes this same early return as one that fails
            // to parse.
            errCode = -127;
        }

        if (errCode == -127)//-127 marks a code that could not be parsed, keep the message as it is
        {
            return;
        }

        // This check runs before the table lookup, so code 6 without data is null falls through to
        // the generic r1_gp_purchase_error message.
        if (errCode == 6 && errMsg != null && errMsg.contains("data is null"))//Error 6 with "data is null": the store app lacks permissions
        {
            StringBuffer errMessage = new StringBuffer();
            errMessage.append("[" + platform + "]");
            errMessage.append("[" + errCode + "]");
            errMessage.append(ResourceUtils.getString(context, "r1_gp_store_lack_of_perm"));
            message = errMessage.toString();
            errorBundle.put("msg", message);
            dialogParams.type = PurchaseErrorTipDialog.Type.GOOGLE_LACK_PERM;
            String activatePermButtonText = ResourceUtils.getString(context, "r1_goto_activate");
            dialogParams.buttonText = activatePermButtonText;

            return;
        }
        StringBuffer errMessage = new StringBuffer();

        // Codes absent from the table, such as 9, return here with msg left as it was.
        String strKey = errorCodeMap.get(errCode);
        if (StringUtils.isEmpty(strKey)) {
            return;
        } else {
            String resKey = strKey;
            String strMsg = ResourceUtils.getString(context, resKey);
            // When the resource is empty the parsed text is kept, so code 7 with an empty resource
            // yields [P][7] followed by that text; otherwise the localized string replaces it.
            if (TextUtils.isEmpty(strMsg)) {
                strMsg = errMsg;
            }
            errMessage.append("[" + platform + "]");
            errMessage.append("[" + errCode + "]");
            errMessage.append(strMsg);

            message = errMessage.toString();
            errorBundle.put("msg", message);
        }
    }
}
