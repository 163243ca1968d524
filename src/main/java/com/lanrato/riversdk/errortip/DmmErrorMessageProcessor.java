/*
 * Rewrites the msg entry of a purchase error bundle into a platform-tagged, localized message.
 * ErrorMessageParser splits msg into platform, code and text; if it cannot, the raw msg becomes
 * the dialog message and the bundle is left alone. A numeric code then pairs with whichever known
 * error text the bundle's errorMsg contains, and the matching string resource replaces msg.
 */
package com.lanrato.riversdk.errortip;

import android.content.Context;
import android.util.ArrayMap;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.locale.ErrorMessageParser;
import com.lanrato.riversdk.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * Processes DMM purchase errors, mapping known error texts to localized messages.
 */
public class DmmErrorMessageProcessor implements ErrorMessageProcessor {

    private static final String TAG = "DmmMsgProcesser";

    /**
     * Maps known error texts, matched as substrings of errorMsg, to string resource names; three
     * texts share r1_gp_purchase_error.
     */
    public static ArrayMap<String, String> errorMessageMap = new ArrayMap<String, String>(8);

    private Context context;

    static {
        errorMessageMap.put("User canceled.", "r1_gp_user_canceled");
        errorMessageMap.put("Error during query product", "r1_gp_item_not_owned");
        errorMessageMap.put("iabHelper is null,unknown error", "r1_gp_purchase_error");
        errorMessageMap.put("Error during purchase", "r1_gp_purchase_error");
        errorMessageMap.put("Error during query consume", "r1_gp_purchase_error");
    }

    public DmmErrorMessageProcessor(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void process(PurchaseErrorTipDialog.PurchaseErrorTipParams dialogParams, int errorCode, Map<String, String> errorBundle) {
        String message = errorBundle.get("msg");
        String msgKey = errorBundle.get("errorMsg");
        String errorCodeText = errorBundle.get("errorCode");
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
            // A message whose code really is 127 takes the same early return as an unparsable one,
            // leaving msg unchanged.
            errCode = 127;
        }

        if (errCode == 127)//127 marks a code that could not be parsed, keep the message as it is
        {
            return;
        }

        StringBuffer errMessage = new StringBuffer();

        String strKey = "";
        // The loop does not stop at a match, so if errorMsg contains several known texts the last
        // match in the map's iteration order wins; a null errorMsg matches nothing.
        for (String key : errorMessageMap.keySet()) {
            if (null != msgKey && msgKey.contains(key)) {
                strKey = errorMessageMap.get(key);
            }
        }
        // With no mapping, the message becomes "[platform]" followed by msgKey, with no code. With
        // a null msgKey, the message is kept as it is.
        if (StringUtils.isEmpty(strKey)) {
            if (null == msgKey) {
                return;
            }
            errMessage.append("[" + platform + "]");
            errMessage.append(msgKey);
            String msg = errMessage.toString();

            errorBundle.put("msg", msg);
        } else {
            String resKey = strKey;
            // Example: platform P, code 5 and an errorMsg containing User canceled. give msg
            // [P][5] followed by the r1_gp_user_canceled string; an empty resource leaves msg
            // untouched.
            String strMsg = ResourceUtils.getString(context, resKey);
            if (StringUtils.isNotEmpty(strMsg)) {
                errMessage.append("[" + platform + "]");
                errMessage.append("[" + errCode + "]");
                errMessage.append(strMsg);

                String msg = errMessage.toString();

                errorBundle.put("msg", msg);
            }
        }

    }
}
