/*
 * Declares the server requests a purchase needs: order creation, delivery and third-party payment
 * status, each with its URL, parameter map and asynchronous call. Implementations receive the
 * PurchaseDao through the constructor. createOrderInfo turns the server's order id and the game's
 * purchase into the OrderInfo that later purchase stages carry. prepareUserInfo fills blank
 * account fields, and it has to run before createOrderInfo for those fields to reach the order.
 */
package com.lanrato.riversdk.purchase;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.callback.ResultCallback2;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.dao.PurchaseDao;
import com.lanrato.riversdk.utils.TimeUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * The server side of a purchase: order, deliver and third-party payment status requests. Java so
 * that Kotlin implementations and callers can pick the nullability of the parameters.
 */
public abstract class BasePurchaseBusiness {

    /**
     * Set once in the constructor and shared with subclasses.
     */
    protected final PurchaseDao purchaseDao;

    public BasePurchaseBusiness(PurchaseDao purchaseDao) {
        this.purchaseDao = purchaseDao;
    }

    public abstract String getSubmitURL(PlatformInfo.Platform platform);

    public abstract String getSubmitURL(PlatformInfo.Platform platform, String channelSource);

    public abstract Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext);

    public abstract void queryThirdPaymentStatus(Activity activity, PurchaseInfo purchaseInfo, ResultCallback2<JSONObject> callback);

    /**
     * The callback carries the server's order id as a String; PurchaseBusiness.SDKOrderIdListener
     * turns that id into an OrderInfo through createOrderInfo.
     */
    public abstract void getSDKOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails,
                                       Bundle ext, ResultCallback2<String> callback);

    public abstract Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle ext);

    /**
     * The callback carries StorePurchaseData; PurchaseBusiness.DeliverListener wraps it in a
     * BillingResult for its listener.
     */
    public abstract void deliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData,
                                 Bundle ext, ResultCallback2<StorePurchaseData> callback);

    public abstract String getDeliverURL(PlatformInfo.Platform platform);

    public abstract String getDeliverURL(PlatformInfo.Platform platform, String channelSource);

    /**
     * Fills the account fields the game left empty from the logged-in user.
     */
    protected void prepareUserInfo(PurchaseInfo purchaseInfo) {
        // A null purchase is left as it is instead of throwing.
        if (purchaseInfo == null) {
            return;
        }
        UserInformation user = UserInformation.getInstance();
        // Null and empty both count as unset, so only a value the game actually supplied is kept;
        // the same rule applies to the login account below.
        if (purchaseInfo.getUserId() == null || purchaseInfo.getUserId().isEmpty()) {
            purchaseInfo.setUserId(user.getUserId());
        }
        if (purchaseInfo.getLoginAccount() == null || purchaseInfo.getLoginAccount().isEmpty()) {
            purchaseInfo.setLoginAccount(user.getLoginAccount());
        }
    }

    /**
     * The order the server created for this purchase; transId is the server's order id.
     */
    public OrderInfo createOrderInfo(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        OrderInfo orderInfo = new OrderInfo();
        // A null order id becomes an empty transId, so this method never sets a null id.
        orderInfo.setTransId(orderId == null ? "" : orderId);
        orderInfo.setProductId(purchaseInfo.getProductId());
        orderInfo.setProductDetails(productDetails);
        orderInfo.setPlatform(purchaseInfo.getPlatform());
        // The timestamp is taken when this object is built, not from the server's reply.
        orderInfo.setTimestamp(TimeUtils.getTimeStamp());
        // Account fields are copied as they stand on purchaseInfo, so blanks stay blank unless
        // prepareUserInfo ran first.
        orderInfo.setUserId(purchaseInfo.getUserId());
        orderInfo.setLoginAccount(purchaseInfo.getLoginAccount());
        orderInfo.setServerId(purchaseInfo.getServerId());
        orderInfo.setRoleId(purchaseInfo.getRoleId());
        orderInfo.setRoleName(purchaseInfo.getRoleName());
        return orderInfo;
    }
}
