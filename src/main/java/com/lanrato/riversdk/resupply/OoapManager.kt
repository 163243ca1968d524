/*
 * Records resupply orders that a registered purchase handler treats as pending, and fills their
 * order info with the current user and role. create walks the handlers of filterRegistry. The
 * first handler whose helper reports the purchase data as pending gets the order recorded and
 * wrapped in a ResupplyHandler, whose callback adapter forwards results to that handler. Role data
 * is cleared on init, login, logout and destroy, and is set by ENTER_SERVER events, which also
 * push user and role info to every recorded order. Among the adapter's callbacks, only success
 * removes an order from the recorded list.
 */
package com.lanrato.riversdk.resupply

import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.constants3.RoleData
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.eventbus.DefaultEventBus
import com.lanrato.riversdk.eventbus.EventSubscriber
import com.lanrato.riversdk.purchase3.BasePurchaseHandler
import com.lanrato.riversdk.purchase3.PurchaseHandlerGroup
import com.lanrato.riversdk.resupply2.ResupplyHandler
import com.lanrato.riversdk.resupply3.ResupplyPlugin
import com.lanrato.riversdk.callback.ResupplyCallback
import com.lanrato.riversdk.resupply.ResupplyInfo
import com.lanrato.riversdk.resupplytask.BaseResupplyTask
import com.lanrato.riversdk.utils.StringUtils
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

object OoapManager : ResupplyPlugin.OrderTaskFactory {

    // 存放完整订单
    private val pendingResupplies: MutableList<ResupplyInfo> = CopyOnWriteArrayList()
    // 用户信息
    private var roleData: RoleData? = null
    /**
     * userId and loginAccount are set only by ENTER_SERVER events. Unlike roleData, the lifecycle
     * callbacks do not clear them, so they keep their last values.
     */
    private var userId: String? = null
    private var loginAccount: String? = null

    /**
     * Callers fill this through getFilterRegistry. create only consults its handlers, so no order
     * is claimed until a handler has been added.
     */
    private val filterRegistry = PurchaseHandlerGroup()

    init {
        // Because roleData is cleared here, orders created before the next ENTER_SERVER event get
        // no role info from create.
        RiverSDKApplicationProxy.registerSDKLifecycleCallbacks(object : RiverSDKApplicationProxy.SDKLifecycleCallback {
            override fun onInit() {
                roleData = null
            }

            override fun onLogin() {
                roleData = null
            }

            override fun onDestroy() {
                roleData = null
            }

            override fun onLogout() {
                roleData = null
            }

            override fun onEnterServer() {}
        })
        // 监听用户进入服务器，会获取所需信息
        DefaultEventBus.register(object : EventSubscriber<RoleData>(eventType = "ENTER_SERVER") {
            // User fields are read from UserInformation when the event arrives. They are then
            // pushed with the role to all orders already recorded.
            override fun onReceive(t: RoleData) {
                roleData = t
                loginAccount = UserInformation.getInstance().loginAccount
                userId = UserInformation.getInstance().userId
                // 前置完整roleData 到订单
                completeUserAndRoleInfoIfNeed(roleData, userId, loginAccount)
            }
        })
    }

    fun getFilterRegistry(): PurchaseHandlerGroup {
        return filterRegistry
    }

    override fun create(name: String, resupplyInfo: ResupplyInfo): BaseResupplyTask? {
        val impl = filterRegistry
        val context = RiverSDKApplicationProxy.getContext()
        // Handlers are tried in list order, and the first match claims the order and later
        // receives its result callbacks. If no handler matches, null is returned and the order is
        // not recorded.
        for (handler in impl.handlers) {
            val helper = handler.helper
            if (helper.isPendingPurchase(context, resupplyInfo.purchaseData)) {
                // Recording the order lets a later ENTER_SERVER event update its role info even
                // when roleData is still null at this point.
                pendingResupplies.add(resupplyInfo)
                // 给订单信息赋值
                val orderInfo = resupplyInfo.orderInfo
                orderInfo?.let { completeOrderUserAndRoleInfo(it, roleData, userId, loginAccount) }
                return ResupplyHandler(name, resupplyInfo, ResupplyCallbackAdapter(handler))
            }
        }
        return null
    }

    // 当获取玩家信息，完整订单信息
    @PublicApi
    private fun completeOrderUserAndRoleInfo(orderInfo: OrderInfo, roleData: RoleData?, uid: String?,
                                             loginAccount: String?) {
        LogHelper.d("OOAPManager", "completedOrderUserAndRoleInfo orderInfo=$orderInfo roleData=$roleData uid=$uid loginAccount=$loginAccount")
        // Fills only when role data, uid and login account are all present and the order lacks a
        // role id or a role name. For example, an order with roleId set but an empty roleName gets
        // all six fields overwritten, including its existing roleId.
        if (roleData != null && !StringUtils.isEmpty(uid) && !StringUtils.isEmpty(loginAccount)
            && (StringUtils.isEmpty(orderInfo.roleId) || StringUtils.isEmpty(orderInfo.roleName))) {
            orderInfo.serverId = roleData.serverId
            orderInfo.serverName = roleData.serverName
            orderInfo.roleName = roleData.roleName
            orderInfo.roleId = roleData.roleId
            orderInfo.userId = uid
            orderInfo.loginAccount = loginAccount
        }
    }

    // 当获取玩家信息，完整存储订单的信息
    @PublicApi
    private fun completeUserAndRoleInfoIfNeed(roleData: RoleData?, uid: String?, loginAccount: String?) {
        LogHelper.d("OOAPManager", "completedUserAndRoleInfoIfNeed roleData=$roleData uid=$uid loginAccount=$loginAccount")
        if (pendingResupplies.isEmpty()) {
            return
        }
        // 订单信息前置的玩家相关信息
        pendingResupplies.forEach {
            // Iterating the copy-on-write list walks a snapshot, so removals made by success
            // callbacks during the loop do not disturb it. orderInfo is passed as is, even when it
            // is null.
            ResupplyPlugin.getInstance().updateOrderRoleInfo(it.orderInfo, roleData,
                uid, loginAccount)
        }
    }

    class ResupplyCallbackAdapter(private val filter: BasePurchaseHandler) : ResupplyCallback<JSONObject> {

        override fun onResupplySuccess(supplyResultInfo: JSONObject?, info: ResupplyInfo?) {
            // Removal matches by equals, so a null or unrecorded info leaves the list unchanged.
            pendingResupplies.remove(info)
            filter.onResupplySuccess(supplyResultInfo, info)
        }

        override fun onResupplyFailure(error: String?, info: ResupplyInfo?) {
            filter.onResupplyFailure(error, info)
        }

        override fun onResupplyCancel() {
            filter.onResupplyCancel()
        }

    }

}
