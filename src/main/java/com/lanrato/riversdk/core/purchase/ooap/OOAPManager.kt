/*
 * Builds deliver tasks for resupply records that an OOAP history filter accepts, and fills missing
 * user and role fields on their orders. create walks the filter chain, keeps each accepted record
 * in ooapResupplyInfoList until its resupply succeeds, and routes the task's callbacks to the
 * accepting filter. Role data arrives with the ENTER_SERVER event, together with the current login
 * account and user id. When that event fires, every pending record is passed on with the new
 * values, so records created before entering a server are revisited.
 */
package com.lanrato.riversdk.core.purchase.ooap

import com.lanrato.riversdk.a.d as RoleData
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.eventbus.ISubscriber
import com.lanrato.riversdk.core.eventbus.RiverEventBus
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.purchase.ooap.deliver.OOAPDeliverTask
import com.lanrato.riversdk.core.purchase.ooap.filter.BaseOOAPHistoryFilter
import com.lanrato.riversdk.core.purchase.ooap.filter.OOAPHistoryFilterChainImpl
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.e1.a_2 as ResupplyManager
import com.lanrato.riversdk.e1.a_2.w as DeliverTaskFactory
import com.lanrato.riversdk.f1.a_2 as ResupplyInfo
import com.lanrato.riversdk.g1.a_2 as DeliverTask
import com.lanrato.riversdk.core.purchase.model.a_2 as OrderInfo
import com.lanrato.riversdk.`r1$a`.z as StringVerifyUtil
import com.lanrato.riversdk.c1.c as ResupplyCallback
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

internal object OOAPManager : DeliverTaskFactory {

    private val filerChain: OOAPHistoryFilterChainImpl = OOAPHistoryFilterChainImpl()
    /**
     * Copy-on-write, so the event handler's loop never fails with a
     * ConcurrentModificationException while create adds or a success callback removes entries.
     */
    internal val ooapResupplyInfoList: MutableList<ResupplyInfo> = CopyOnWriteArrayList<ResupplyInfo>()

    /**
     * Null until ENTER_SERVER fires and reset on init, login, logout and destroy; uid and
     * loginAccount are never cleared by these callbacks, so they keep their last values.
     */
    private var roleData: RoleData? = null
    private var uid: String? = null
    private var loginAccount: String? = null

    init {
        RiverSDKApplicationProxy.registerSDKLifecycleCallbacks(object : RiverSDKApplicationProxy.SDKLifecycleCallback {
            override fun onInit() {
                roleData = null
            }

            override fun onLogin() {
                roleData = null
            }

            override fun onEnterServer() {

            }

            override fun onLogout() {
                roleData = null
            }

            override fun onDestroy() {
                roleData = null
            }
        })
        RiverEventBus.subscribe(object : ISubscriber<RoleData>(eventName = "ENTER_SERVER") {

            override fun onReceive(receiver: RoleData) {
                roleData = receiver
                loginAccount = UserInformation.getInstance().loginAccount
                uid = UserInformation.getInstance().userId
                completedUserAndRoleInfoIfNeed(
                    this@OOAPManager.roleData,
                    this@OOAPManager.uid,
                    this@OOAPManager.loginAccount
                )
            }
        })
    }

    @RiverLogger
    private fun completedOrderUserAndRoleInfo(
        orderInfo: OrderInfo,
        finalRoleData: RoleData?,
        finalUid: String?,
        finalLoginAccount: String?
    ) {
        LogHelper.d(
            "OOAPManager",
            "completedOrderUserAndRoleInfo orderInfo=$orderInfo roleData=$finalRoleData uid=$finalUid loginAccount=$finalLoginAccount"
        )
        // Fills the order only when role data, uid and login account are all present and the order
        // lacks at least one of the two values read through p() and m(); all six setters then run,
        // overwriting fields that were already set.
        if (finalRoleData != null &&
            !StringVerifyUtil.b(finalUid)
            && !StringVerifyUtil.b(finalLoginAccount)
            && (StringVerifyUtil.b(orderInfo.p())
                    || StringVerifyUtil.b(orderInfo.m()))
        ) {
            orderInfo.n(finalRoleData.f())
            orderInfo.k(finalRoleData.c())
            orderInfo.m(finalRoleData.e())
            orderInfo.l(finalRoleData.d())
            orderInfo.s(finalUid)
            orderInfo.d(finalLoginAccount)
        }
    }

    @RiverLogger
    private fun completedUserAndRoleInfoIfNeed(
        finalRoleData: RoleData?,
        finalUid: String?,
        finalLoginAccount: String?
    ) {
        LogHelper.d(
            "OOAPManager",
            "completedUserAndRoleInfoIfNeed roleData=$finalRoleData uid=$finalUid loginAccount=$finalLoginAccount"
        )
        if (ooapResupplyInfoList.isEmpty()) {
            return
        }
        for (finalResupplyInfo in ooapResupplyInfoList) {
            val resupplyHelper = ResupplyManager.g()
            resupplyHelper.a(
                finalResupplyInfo.a(),
                finalRoleData,
                finalUid,
                finalLoginAccount
            )
        }
    }

    override fun create(name: String, resupplyInfo: ResupplyInfo): DeliverTask? {
        val app = RiverSDKApplicationProxy.getContext()
        val filters: List<BaseOOAPHistoryFilter> = filerChain.filters
        for (filter in filters) {
            // Filters are tried in chain order and the first whose helper accepts the record wins;
            // if none does, create returns null and the record is not tracked.
            if (filter.helper.instanceOf(app, resupplyInfo.b())) {
                ooapResupplyInfoList.add(resupplyInfo)
                val orderInfo = resupplyInfo.a()
                // Uses whatever role data is cached right now; while it is still null nothing is
                // filled here, and the record waits in the list for the ENTER_SERVER handler.
                completedOrderUserAndRoleInfo(orderInfo, roleData, uid, loginAccount)
                return OOAPDeliverTask(
                    name,
                    resupplyInfo,
                    object : ResupplyCallback<JSONObject> {
                        override fun onResupplyFailure(
                            error: String?,
                            resupplyInfo: ResupplyInfo?
                        ) {
                            filter.onResupplyFailure(error, resupplyInfo)
                        }

                        override fun onResupplySuccess(
                            response: JSONObject?,
                            resupplyInfo: ResupplyInfo?
                        ) {
                            // Only success removes the record; after failure or cancel it stays
                            // listed and is passed on again at the next ENTER_SERVER event.
                            ooapResupplyInfoList.remove(resupplyInfo)
                            filter.onResupplySuccess(response, resupplyInfo)
                        }

                        override fun onResupplyCancel() {
                            filter.onResupplyCancel()
                        }
                    }
                )
            }
        }
        return null
    }

    /**
     * Exposes the same chain instance that create iterates.
     */
    val filterChain: OOAPHistoryFilterChainImpl
        get() = filerChain
}
