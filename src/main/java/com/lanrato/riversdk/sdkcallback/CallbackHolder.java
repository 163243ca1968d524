package com.lanrato.riversdk.sdkcallback;

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds what is passed back to the game. Java so that Kotlin callers can use both the property
 * form and the setters, and read params as a mutable map.
 */
public class CallbackHolder {

    /**
     * A result on its way to the game: status code, params, and the store and purchase it is for.
     * Handlers may rewrite the code and params before it is sent.
     */
    public static class CallbackParams {
        private int statusCode;
        private Map<String, String> params = new HashMap<>();
        private String platform;
        private PurchaseInfo purchaseInfo;

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public PurchaseInfo getPurchaseInfo() {
            return purchaseInfo;
        }

        public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
            this.purchaseInfo = purchaseInfo;
        }
    }
}
