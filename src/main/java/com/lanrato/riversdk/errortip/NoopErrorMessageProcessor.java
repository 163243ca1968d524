/*
 * Leaves both the dialog params and the error bundle untouched, so the incoming message is shown
 * as it is; the constructor ignores its Context argument.
 */
package com.lanrato.riversdk.errortip;

import android.content.Context;

import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.util.Map;

/**
    Empty implementation that keeps the original error message.
*/
public class NoopErrorMessageProcessor implements ErrorMessageProcessor {

    public NoopErrorMessageProcessor(Context ctx) {

    }

    @Override
    public void process(PurchaseErrorTipDialog.PurchaseErrorTipParams dialogParams, int errorCode, Map<String, String> errorBundle) {
        return;
    }

}
