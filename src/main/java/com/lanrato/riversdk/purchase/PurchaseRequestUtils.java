package com.lanrato.riversdk.purchase;

import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * Builds the submit (create order) and deliver requests for one store. Java so that each Kotlin
 * implementation can pick the nullability of its parameters.
 */
public interface PurchaseRequestUtils {

    Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext);

    String getSubmitURL(PlatformInfo.Platform platform);

    Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, Bundle ext);

    String getDeliverURL(PlatformInfo.Platform platform);
}
