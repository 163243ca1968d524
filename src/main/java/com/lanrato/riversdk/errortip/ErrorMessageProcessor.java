package com.lanrato.riversdk.errortip;

import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.util.Map;

/**
 * Error message processor. Converts purchase error messages of the form
 * "[platform][code][message]" into user-readable text.
 */
public interface ErrorMessageProcessor {
    /**
     * Results are written back into dialogParams or errorBundle in place, and nothing is returned.
     */
    public void process(PurchaseErrorTipDialog.PurchaseErrorTipParams dialogParams, int errorCode, Map<String, String> errorBundle);
}
