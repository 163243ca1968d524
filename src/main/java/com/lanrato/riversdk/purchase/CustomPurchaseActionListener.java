/*
 * Turns each stage of a store purchase into a tracking event and keeps the resupply plugin's
 * stored orders and purchases in step with the outcome. The listener methods come in start/end
 * pairs; an end code of 1 means success, and most other codes go through reportStoreError, which
 * converts them and records a failed-purchase event. Three fields (purchaseInfo, orderInfo and
 * purchaseData) are filled by earlier callbacks and read by later ones. So the deliver, consume
 * and acknowledge steps depend on getOrderIdEnd and inAppPurchaseEnd having run first, and every
 * tracking event carries whatever order and store ids are held at that moment.
 */
package com.lanrato.riversdk.purchase;

import android.content.Context;

import com.lanrato.riversdk.action.BasePurchaseActionListener;
import com.lanrato.riversdk.annotation.PublicApi;
import com.lanrato.riversdk.billing.PurchaseError;
import com.lanrato.riversdk.purchase.PurchaseBusiness;
import com.lanrato.riversdk.sdkcallback.CallbackHolder.CallbackParams;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.error.ErrorCodeConverter;
import com.lanrato.riversdk.resupply.OoapManager;
import com.lanrato.riversdk.resupply3.ResupplyPlugin;
import com.lanrato.riversdk.utils.StringUtils;
import com.lanrato.riversdk.utils.TimeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the state of one purchase flow across callbacks; subclasses can reuse the tracking,
 * error-report and settle helpers and change the log tag.
 */
public class CustomPurchaseActionListener extends BasePurchaseActionListener
{
	private static final String TAG = "CPActionListener";
	protected Context context;
	protected PlatformInfo.Platform platform;
	protected PurchaseInfo purchaseInfo;
	/**
	 * Replaced by every getOrderIdEnd call, even a failed one, and read for the transaction id in
	 * tracking, payload backfill and order status.
	 */
	protected OrderInfo orderInfo;
	/**
	 * Set by every inAppPurchaseEnd call whatever its code; deliverStart, settleDelivery and the
	 * single-purchase consume and acknowledge ends all read it.
	 */
	protected StorePurchaseData purchaseData;
	protected ErrorCodeConverter reporter;
	protected String tag;
	protected PurchaseBusiness businessImpl;
	
	
	/**
	 * The error converter is built once here with a null second argument and reused by every
	 * reportStoreError call; the log tag defaults to TAG until a subclass calls setTag.
	 */
	public CustomPurchaseActionListener(Context context, final PlatformInfo.Platform platform, final PurchaseInfo purchaseInfo, PurchaseBusiness business) {
		super();
		this.context = context;
		this.platform = platform;
		this.purchaseInfo = purchaseInfo;
		businessImpl=business;
        reporter = new ErrorCodeConverter(context, null);
        setTag(TAG);
    }
    
    protected void setTag(String tag) {
        this.tag = tag;
    }
    
    /**
     * Records the purchase request and tracks init_start, then starts resupplying undelivered
     * orders asynchronously, so pending orders are retried whenever a new purchase begins.
     */
    @PublicApi
    @Override
    public void initStart(PurchaseInfo purchaseInfo) {
        LogHelper.d("CustomPurchaseActionListener", "initStart purchaseInfo=" + purchaseInfo);
        LogHelper.d(tag, "initStart timestamp:" + TimeUtils.getSystemTimeMillis());
        
        this.purchaseInfo = purchaseInfo;
        
        trackStage("init_start");
        
        ResupplyPlugin.getInstance().resupplyUndeliveredOrdersAsync();
    }
    
    /**
     * Replaces purchaseInfo whatever the status, but tracks init_end only when statusCode is 1.
     */
    @PublicApi
    @Override
    public void initEnd(int statusCode, String msg, PurchaseInfo purchaseInfo) {
        LogHelper.d("CustomPurchaseActionListener", "initEnd code=" + statusCode + " msg=" + msg + " purchaseInfo=" + purchaseInfo);
        LogHelper.d(tag, "initEnd timestamp:" + TimeUtils.getSystemTimeMillis());
        
        this.purchaseInfo = purchaseInfo;
        if (statusCode == 1) {
            trackStage("init_end");
        }
    }
    
    @PublicApi
    @Override
    public void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        LogHelper.d("CustomPurchaseActionListener", "getOrderIdStart purchaseInfo=" + purchaseInfo + " productDetails=" +
                productDetails);
        LogHelper.d(tag, "getOrderIdStart timestamp:" + TimeUtils.getSystemTimeMillis());
        
        trackStage("get_orderid_start");
    }
    
    @PublicApi
    @Override
    public void getOrderIdEnd(int code, String msg, OrderInfo orderInfo) {
        LogHelper.d("CustomPurchaseActionListener", "getOrderIdEnd code=" + code + " msg=" + msg + " orderInfo=" + orderInfo);
        LogHelper.d(tag, "getOrderIdEnd timestamp:" + TimeUtils.getSystemTimeMillis());
        
        // Assigned before the status check, so a failed call that passes null clears the order
        // from an earlier step and later events report an empty sdkOrderId.
        this.orderInfo = orderInfo;
        if (code == 1) {
            trackStage("get_orderid_end");

            // The order is persisted for resupply only on success and only when present.
            if (orderInfo != null) {
                ResupplyPlugin.getInstance().saveOrderInfoIfNeed(orderInfo);
            }
        }
    }
    
    @PublicApi
    @Override
    public void queryProductStart(String productId) {
        LogHelper.d("CustomPurchaseActionListener", "queryProductStart productId=" + productId);
        LogHelper.d(tag, "queryProductStart timestamp:" + TimeUtils.getSystemTimeMillis());
        
        trackStage("query_product_start");
    }
    
    @PublicApi
    @Override
    public void queryProductEnd(int code, String msg, PurchaseProductDetails productDetails) {
        LogHelper.d("CustomPurchaseActionListener", "queryProductEnd code=" + code + " msg=" + msg + " productDetails=" + productDetails);
        LogHelper.d(tag, "queryProductEnd timestamp:" + TimeUtils.getSystemTimeMillis());
        
        // On success productDetails must be non-null, because its JSON data is read without a
        // check and attached to the event under jsonParams.
        if (code == 1)
        {
	        HashMap<String, Object> purchaseTrackingMap = new HashMap<String, Object>();
	        purchaseTrackingMap.put("jsonParams", productDetails.getJsonData());
			trackPurchaseStage("query_product_end", purchaseTrackingMap);
        }
    }
    
    @PublicApi
    @Override
    public void inAppPurchaseStart(OrderInfo orderInfo) {
        LogHelper.d("CustomPurchaseActionListener", "inAppPurchaseStart orderInfo=" + orderInfo);
        LogHelper.d(tag, "inAppPurchaseStart timestamp:" + TimeUtils.getSystemTimeMillis());
        
        trackStage("inapp_purchase_start");
    }
    
    @PublicApi
    @Override
    public void inAppPurchaseEnd(int code, String msg, StorePurchaseData storePurchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "inAppPurchaseEnd code=" + code + " msg=" + msg + " storePurchaseData=" + storePurchaseData);
        LogHelper.d(tag, "inAppPurchaseEnd timestamp:" + TimeUtils.getSystemTimeMillis());

        this.purchaseData = storePurchaseData;
        
        // On success the purchase is completed from the request and the order, then persisted so
        // it can be resupplied if delivery does not finish.
        if (code == 1) {
            trackStage("inapp_purchase_end");
            
            if (storePurchaseData != null) {
                if (purchaseInfo != null) {
                    // Carries the purchase type from the original request onto the store record.
                    storePurchaseData.setPurchaseType(purchaseInfo.getPurchaseType());
                }
                
                // Backfills an empty developer payload with the SDK transaction id, for example an
                // empty payload with transId "T1" becomes "T1"; settleDelivery later uses this
                // payload as the key when it updates the stored order status.
                if (StringUtils.isEmpty(storePurchaseData.getDeveloperPayload()) &&
                        orderInfo != null && StringUtils.isNotEmpty(orderInfo.getTransId())) {
                    storePurchaseData.setDeveloperPayload(orderInfo.getTransId());
                }
                
                ResupplyPlugin.getInstance().saveStorePurchaseData(storePurchaseData);
            }
        }
    }
    
    @PublicApi
    @Override
    public void deliverStart(StorePurchaseData originalPurchase) {
        LogHelper.d("CustomPurchaseActionListener", "deliverStart originalPurchase=" + originalPurchase);
        LogHelper.d(tag, "deliverStart timestamp:" + TimeUtils.getSystemTimeMillis());
        
        trackStage("deliver_start");
        // Fill in a missing developer payload from the order info, or let the resupply plugin fix it
        if (purchaseData != null && purchaseData.equals(originalPurchase)
                && StringUtils.isEmpty(purchaseData.getDeveloperPayload())) {
            if (orderInfo != null && StringUtils.isNotEmpty(orderInfo.getTransId())) {
                purchaseData.setDeveloperPayload(orderInfo.getTransId());
            }
            else {
                // With no transaction id at hand, the plugin is asked to set the payload on the
                // stored purchase instead.
                ResupplyPlugin.getInstance().setDeveloperPayload(purchaseData);
            }
        }
    }
 
    @PublicApi
    @Override
    public void deliverEnd(int code, String msg, StorePurchaseData purchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "deliverEnd code=" + code + " msg=" + msg + " purchaseData=" + purchaseData);
        LogHelper.d(tag, "deliverEnd timestamp:" + TimeUtils.getSystemTimeMillis());
        
        // Code 20050 is tracked as a finished delivery yet also reported as a store error;
        // setOrderStatus maps it to order status 0.
        if (code == 1 ||
                code == 20050) {
            trackStage("deliver_end");
        }
        
        if (code == 20050) {
            reportStoreError(code, msg, "deliver_end");
        }
        
        // Runs for every code, so a failed delivery still updates the stored order with status -1.
        settleDelivery(code);
    }
    
    @PublicApi
    @Override
    public void consumeStart(StorePurchaseData storePurchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "consumeStart storePurchaseData=" + storePurchaseData);
        LogHelper.d(tag, "consumeStart timestamp:" + TimeUtils.getSystemTimeMillis());
        
        // Only tracks the stage; the consume result is handled in consumeEnd.
        trackStage("consume_start");
    }
    
    @PublicApi
    @Override
    public void consumeEnd(int code, String msg, StorePurchaseData purchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "consumeEnd code=" + code + " msg=" + msg + " purchaseData=" + purchaseData);
        LogHelper.d(tag, "consumeEnd timestamp:" + TimeUtils.getSystemTimeMillis());
        
        // The stage is tracked before the code is checked, so a failed consume also produces a
        // consume_end event alongside the failure report.
        trackStage("consume_end");
        
        if (code != 1) {
            reportStoreError(code, msg, "consume_end");
        }
        else {
            // Copies the consume status onto the purchase kept from inAppPurchaseEnd, then writes
            // the status to the resupply store.
            this.purchaseData.setConsumeStatus(purchaseData.getConsumeStatus());
            ResupplyPlugin.getInstance().updateConsumeStatus(purchaseData);
        }
    }
    
    @PublicApi
    @Override
    public void queryPurchaseStart(PurchaseInfo purchaseInfo) {
        LogHelper.d("CustomPurchaseActionListener", "queryPurchaseStart purchaseInfo=" + purchaseInfo);
        LogHelper.d(tag, "queryPurchaseStart timestamp:" + TimeUtils.getSystemTimeMillis());
        
        // Replaces the request so that later events in this query carry its parameters.
        this.purchaseInfo = purchaseInfo;
        trackStage("query_purchase_start");
    }
    
    @PublicApi
    @Override
    public void queryPurchaseEnd(int code, String msg, List<StorePurchaseData> storePurchaseDatas) {
        LogHelper.d("CustomPurchaseActionListener", "queryPurchaseEnd code=" + code + " msg=" + msg + " storePurchaseDatas=" +
                storePurchaseDatas);
        LogHelper.d(tag, "queryPurchaseEnd timestamp:" + TimeUtils.getSystemTimeMillis());
        
        trackStage("query_purchase_end");
        
        // On failure the error is reported and nothing is queued; a successful but null or empty
        // list also queues nothing.
        if (code != 1) {
            reportStoreError(code, msg, "query_purchase_end");
        }
        else if (storePurchaseDatas != null && !storePurchaseDatas.isEmpty()) {
            // Purchases claimed by the OOAP filter registry are set aside, and removeAll drops
            // them from the caller's own list before the rest are queued.
            List<StorePurchaseData> ooapList =
                    OoapManager.INSTANCE.getFilterRegistry().filterPurchases(storePurchaseDatas);
            LogHelper.d(tag, "queryPurchaseEnd ooapList:" + StringUtils.toLogString(ooapList));
            LogHelper.d(tag, "queryPurchaseEnd before storePurchaseDatas size:" +
                    storePurchaseDatas.size());
            storePurchaseDatas.removeAll(ooapList);
            LogHelper.d(tag, "queryPurchaseEnd after storePurchaseDatas size:" +
                    storePurchaseDatas.size());
            // The purchases that remain are handed to the resupply plugin as one batch of tasks.
            ResupplyPlugin.getInstance().addTaskBatch(storePurchaseDatas);
        }
    }
    
    @PublicApi
    @Override
    public void resupplyStart(StorePurchaseData originalPurchases) {
        LogHelper.d("CustomPurchaseActionListener", "resupplyStart originalPurchases=" + originalPurchases);
        LogHelper.d(tag, "resupplyStart timestamp:" + TimeUtils.getSystemTimeMillis());
        
        trackStage("resupply_start");
    }
    
    @PublicApi
    @Override
    public void resupplyEnd(int code, String msg, StorePurchaseData storePurchases) {
        LogHelper.d("CustomPurchaseActionListener", "resupplyEnd code=" + code + " msg=" + msg + " storePurchases=" + storePurchases);
        LogHelper.d(tag, "resupplyEnd timestamp:" + TimeUtils.getSystemTimeMillis());
        // Only a successful resupply produces a resupply_end event; failures are not reported
        // here.
        if (code == 1) {
            trackStage("resupply_end");
        }
    }
    
    @PublicApi
    @Override
    public void acknowledgeStart(StorePurchaseData storePurchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "acknowledgeStart storePurchaseData=" + storePurchaseData);
        LogHelper.d(tag, "acknowledgeStart timestamp:" + TimeUtils.getSystemTimeMillis());
        
        trackStage("acknowledge_start");
    }
    
    @PublicApi
    @Override
    public void acknowledgeEnd(int code, String msg, StorePurchaseData purchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "acknowledgeEnd code=" + code + " msg=" + msg + " purchaseData=" + purchaseData);
        LogHelper.d(tag, "acknowledgeEnd timestamp:" + TimeUtils.getSystemTimeMillis());
        
        // Works like consumeEnd: tracks the stage, reports non-1 codes, and on success copies the
        // consume status and persists it.
        trackStage("acknowledge_end");
        
        if (code != 1) {
            reportStoreError(code, msg, "acknowledge_end");
        }
        else {
            this.purchaseData.setConsumeStatus(purchaseData.getConsumeStatus());
            ResupplyPlugin.getInstance().updateConsumeStatus(purchaseData);
        }
    }
    
    
    @Override
    public void acknowledgeStart(List<StorePurchaseData> storePurchaseDatas) {
        LogHelper.d(tag, "acknowledgeListStart timestamp:" + TimeUtils.getSystemTimeMillis());
        trackStage("acknowledge_start");
    }
    
    /**
     * Only the purchases in succList have their consume status persisted; a null or empty list
     * makes no update.
     */
    @Override
    public void acknowledgeEnd(int code, String msg, List<StorePurchaseData> succList,
                               Map<StorePurchaseData, PurchaseError> unAckMap) {
        LogHelper.d(tag, "acknowledgeListEnd timestamp:" + TimeUtils.getSystemTimeMillis());
        
        trackStage("acknowledge_end");
        if (code != 1) {
            reportStoreError(code, msg, "acknowledge_end");
        }
        else if (succList != null && !succList.isEmpty()) {
            ResupplyPlugin.getInstance().updateConsumeStatusBatch(succList);
        }
    }
    
    @PublicApi
    @Override
    public void consumeStart(List<StorePurchaseData> storePurchaseDatas) {
        LogHelper.d("CustomPurchaseActionListener", "consumeStart storePurchaseDatas=" + storePurchaseDatas);
        LogHelper.d(tag, "consumeListStart timestamp:" + TimeUtils.getSystemTimeMillis());
        trackStage("consume_start");
    }
    
    /**
     * Batch form of consumeEnd: a failing code is reported once for the whole call, and only the
     * listed successes are updated in the resupply store.
     */
    @PublicApi
    @Override
    public void consumeEnd(int code, String msg, List<StorePurchaseData> succList,
                           Map<StorePurchaseData, PurchaseError> unConsumeMap) {
        LogHelper.d("CustomPurchaseActionListener", "consumeEnd code=" + code + " msg=" + msg + " succList=" + succList + " " +
                "unConsumeMap=" + unConsumeMap);
        LogHelper.d(tag, "consumeListEnd timestamp:" + TimeUtils.getSystemTimeMillis());
        
        trackStage("consume_end");
        if (code != 1) {
            reportStoreError(code, msg, "consume_end");
        }
        else if (succList != null && !succList.isEmpty()) {
            ResupplyPlugin.getInstance().updateConsumeStatusBatch(succList);
        }
    }
    
    // Maps a deliver result code to the order status
    protected void setOrderStatus(int purchaseAckStatus) {
        if (orderInfo != null) {
            switch (purchaseAckStatus) {
                case 1:
                    orderInfo.setStatus(1);
                    break;
                case 20050:
                    orderInfo.setStatus(0);
                    break;
                case 20051:
                    orderInfo.setStatus(2);
                    break;
                default:
                    orderInfo.setStatus(-1);
                    break;
            }
        }
    }
    
    protected void trackStage(String stage) {
        trackPurchaseStage(stage, null);
    }
    
    /**
     * A null map is replaced by a new one, and the purchase parameters are added before the fixed
     * keys, so type, stage and both ids overwrite any entries with the same names.
     */
    protected void trackPurchaseStage(String stage, Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        
        TrackEventUtil.addPurchaseParams(purchaseInfo, params);

        // The type value is fixed and does not depend on the platform field.
        params.put("type","google");
        params.put("stage", stage);
        // Missing order or purchase data yields empty strings, so the event always has both id
        // keys.
        params.put("sdkOrderId", orderInfo == null ? "" :
                orderInfo.getTransId());
        params.put("coOrderId", purchaseData == null ? "" :
                purchaseData.getOrderId());
        RiverDataMonitor.getInstance().trackPurchaseStatus(stage, params);
    }
    
    /**
     * Builds the failed-purchase event: the converted status code goes under statusCode, the error
     * status under errorCode, and purchaseState is an Integer, or an empty string when no purchase
     * is held.
     */
    protected void trackFailedPurchase(String errorCode, String errorStatus, String errorMsg, String
            stage, String otherCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("statusCode", String.valueOf(errorCode));
        params.put("errorCode", errorStatus);
        params.put("otherCode", otherCode);
        params.put("msg", errorMsg);
        params.put("stage", stage);
        
        params.put("sdkOrderId", orderInfo == null ? "" :
                orderInfo.getTransId());
        params.put("coOrderId", purchaseData == null ? "" : purchaseData
                .getOrderId());
        params.put("purchaseState", purchaseData == null ? "" : Integer.valueOf(purchaseData
                .getPurchaseState()));
        
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, platform, params);
    }

    /**
     * Without purchase data nothing is stored or removed, and the order status is also left as it
     * is.
     */
    protected void settleDelivery(int code) {
        if (purchaseData == null) {
            return;
        }

        setOrderStatus(code);
        // -100 marks a missing order, and it fails the completed check below.
        int purchaseOrderStatus = orderInfo == null ? -100 : orderInfo.getStatus();
        // Consumed and completed: drop the stored order, otherwise keep it with the new status
        if (purchaseData.isConsumed() && purchaseOrderStatus >= 1) {
            ResupplyPlugin.getInstance().removeOrderAndPurData(purchaseData);
        }
        else {
            ResupplyPlugin.getInstance().updateOrderStatus(purchaseData.getDeveloperPayload(),
                    purchaseOrderStatus);
        }
    }
    
    /**
     * Deletes the stored order info under the current transaction id, if one is known.
     */
    protected void recordOrderId() {
        if (orderInfo != null && StringUtils.isNotEmpty(orderInfo.getTransId())) {
            ResupplyPlugin.getInstance().removeOrderInfo(orderInfo.getTransId());
        }
    }


    /**
     * The converter rewrites callbackParams in place, so the status code and the errorCode,
     * otherCode and errorMsg entries are read back from it after convert.
     */
    protected void reportStoreError(int errorCode, String errorMsg, String stage) {
        Map<String, String> params = new HashMap<>(8);
        params.put("msg", errorMsg);

        CallbackParams callbackParams = new CallbackParams();
        // The platform name comes from the game configuration value RiverSDK.Store, not from the
        // platform field.
        callbackParams.setPlatform(SDKInformation.getInstance().getGameConfig().getStringData("RiverSDK.Store"));
        callbackParams.setPurchaseInfo(purchaseInfo);
        callbackParams.setStatusCode(errorCode);
        callbackParams.setParams(params);

        reporter.convert(callbackParams);

        // The status code may differ from errorCode after conversion; the converted value is the
        // one recorded.
        int statusCode = callbackParams.getStatusCode();
        String errorCodeStatus = (String) callbackParams.getParams().get("errorCode");
        String otherCode = (String) callbackParams.getParams().get("otherCode");
        String errorMsg2 = (String) callbackParams.getParams().get("errorMsg");
        trackFailedPurchase(String.valueOf(statusCode), errorCodeStatus, errorMsg2, stage, otherCode);
    }
}
