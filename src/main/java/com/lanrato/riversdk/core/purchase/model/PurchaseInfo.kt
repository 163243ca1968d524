package com.lanrato.riversdk.core.purchase.model

import com.lanrato.riversdk.component.core.model.PlatformInfo
import java.io.Serializable

/**
 * What the game asks to buy, with the role and account it is bought for.
 */
class PurchaseInfo : Serializable {
    var productId: String? = null
    var cpProductId: String? = null
    var cpOrderId: String? = null
    var roleId: String? = null
    var roleName: String? = null
    var roleLevel: String? = null
    var serverId: String? = null
    var remark: String? = null
    var channelSource: String? = null
    var loginAccount: String? = null
    var userId: String? = null
    var isReward: String? = null

    // SDK order id of this purchase
    var transId: String = ""
    var platform: PlatformInfo.Platform = PlatformInfo.Platform.GOOGLEPLAY

    // 1 for a normal purchase, 2 for a subscription
    var purchaseType: Int = 1
    var tcaActionId: String = ""
    var activityId: String = ""
    var deepLinkId: String = ""
    var tagMoney: String? = null
    var tagCurrency: String? = null
    var productDesc: String? = null
}
