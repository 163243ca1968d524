/*
 * Singleton that decides when the global float view appears and tears it down. init must run
 * first: it sets the lateinit window manager, reads the "RiverSDK.ShowFloatView" config flag
 * (default true) and loads saved function info. handleRoleInfo stores server-provided function
 * info and role data, then calls show. show needs a non-empty role id and a valid activity, and
 * builds the view lazily on the UI thread. destroy clears the view, info and role data, and both
 * LOGOUT and SWITCH_ACCOUNT events trigger it through the receivers registered when the object is
 * first accessed.
 */
package com.lanrato.riversdk.floatview

import android.app.Activity
import android.content.Context

import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.constants3.RoleData
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.event.SDKEvent
import com.lanrato.riversdk.eventbus.DefaultEventBus
import com.lanrato.riversdk.eventbus.EventSubscriber
import com.lanrato.riversdk.global.floatview.view.GlobalFloatView
import com.lanrato.riversdk.manager.SdkWindowManager
import com.lanrato.riversdk.floatview.presenter.GlobalFloatViewPresenter
import com.lanrato.riversdk.util.GsonProvider
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.utils.TimeUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * @Description 浮层管理类
 */
object FloatViewManager : BaseFloatManager() {
    const val TAG = "FloatViewManager"
    private val floatViewProvider = GlobalFloatViewPresenter()
    /**
     * Created at most once between destroy calls; hide keeps the instance, and only destroy nulls
     * it.
     */
    private var floatView: GlobalFloatView? = null
    private var initialized = false

    // 系统浮窗管理类
    private lateinit var mSdkWindowManager: SdkWindowManager

    // 浮窗信息
    private var showFloatView = true
    private var functionInfo: FunctionInfo? = null
    private var resumed = false
    /**
     * Guards the "show_window" report so it is sent once. destroy does not reset it, so it is sent
     * only on the first show for the object's lifetime.
     */
    private var windowShown = false

    init {
        DefaultEventBus.register(FloatEventReceiver("LOGOUT"))
        DefaultEventBus.register(FloatEventReceiver("SWITCH_ACCOUNT"))
    }

    /**
     * Result 1 opens the system window through mSdkWindowManager, which init must have assigned
     * beforehand. Result -1 only clears resumed, and any other result changes nothing.
     */
    private fun showAsync(activity: Activity) {
        GlobalScope.launch(Dispatchers.Main) {
            val result = floatViewProvider.showPermissionDialog(activity)
            when (result) {
                1 -> {
                    resumed = false
                    mSdkWindowManager.showWindow(activity)
                }
                -1 -> {
                    resumed = false
                }
            }
        }
    }

    @PublicApi
    override fun init(context: Context) {
        LogHelper.d("GlobalFloatViewManager", "init context=$context")
        mSdkWindowManager = SdkWindowManager(context.applicationContext)
        showFloatView = SDKInformation.getInstance().gameConfig.getBoolData("RiverSDK.ShowFloatView", true)

        functionInfo = floatViewProvider.getFunctionInfo(context)
        // Set last, so show treats the manager as ready only after the window manager and function
        // info are in place.
        initialized = true
    }

    /**
     * 刷新悬浮窗logo部分的红点
     */
    fun refreshLogoRedPoint() {
        floatView?.setLogoRedPointState()
    }

    @PublicApi
    override fun show(activity: Activity?) {
        LogHelper.d("GlobalFloatViewManager", "show activity=$activity")
        // Without a role id nothing happens, not even initialization.
        if (StringUtils.isNotEmpty(UserInformation.getInstance().roleId)) {
            if (TimeUtils.isActivityValid(activity)) {
                // A first call only initializes and returns, so the view appears on a later show
                // call. This includes the show call made from handleRoleInfo.
                if (!initialized) {
                    // 未初始化时只进行初始化
                    init(activity!!)
                    return
                }
                showIfNeeded(activity!!)
            }

        }
    }

    /**
     * 处理角色信息，保存function info信息，并将浮窗显示出来
     */
    @PublicApi
    override fun handleRoleInfo(
        activity: Activity?,
        roleData: RoleData?,
        jsonFunctionInfo: JSONObject?
    ) {
        LogHelper.d("GlobalFloatViewManager", "saveInfoAndShow activity=$activity roleData=$roleData jsonFunctionInfo=$jsonFunctionInfo")
        // Either argument being null ignores the call without logging the reason.
        if(jsonFunctionInfo != null && roleData != null) {
            try {
                val result = jsonFunctionInfo.optInt("result")
                val message = jsonFunctionInfo.optString("msg")
                val code = jsonFunctionInfo.optInt("code")
                // Only result 1 replaces the function info. Other results, and any exception
                // thrown while parsing, leave the previous function info in place.
                if (result == 1) {
                    val funcInfo = GsonProvider.getGson().fromJson(jsonFunctionInfo.optString("data"), FunctionInfo::class.java)
                    functionInfo = funcInfo
                    floatViewProvider.saveFunctionInfo(activity, funcInfo)
                    mRoleData = roleData
                    // Role data is stored before show, so it is available when the view is built.
                    show(activity)
                } else {
                    LogHelper.d(TAG, "saveInfoAndShow code=$code msg=$message")
                }
            } catch (e: Exception) {
                LogHelper.w(TAG, "saveInfoAndShow parse jsonData error!!")
            }
        }
    }

    internal fun getFunctionInfo(): FunctionInfo? {
        return functionInfo
    }

    internal fun setFunctionInfo(info: FunctionInfo?) {
        functionInfo = info
    }

    /**
     * 是否应显示悬浮窗
     */
    private fun shouldShowFloatView(): Boolean {
        // Example: flag true, not closed, sdk_state "1" and three functions gives true. A null
        // functionInfo counts as state "0" with zero functions, so it gives false.
        return showFloatView && !isCloseUntilNextOpen() && (functionInfo?.sdk_state ?: "0") != "0" && (functionInfo?.function_lists?.size ?: 0) != 0
    }

    private fun showIfNeeded(activity: Activity) {
        if (shouldShowFloatView()) {
            // Creating and showing the view are both posted to the activity's UI thread.
            activity.runOnUiThread {
                createFloatView(activity)
                floatView?.show()
                if (!windowShown) {
                    floatViewProvider.reportClick(activity, "1", "显示浮层", "show_window")
                    windowShown = true
                }
            }
        }
    }

    private fun createFloatView(activity: Activity) {
        // The view captures the menu type and function info present at creation. A later
        // setFunctionInfo call does not rebuild an existing view; only destroy followed by a new
        // show does.
        if (floatView == null && functionInfo != null) {
            floatView = GlobalFloatView(activity, getMenuType(), functionInfo!!)
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "floatview")
        }
    }

    override fun hide(activity: Activity?) {
        LogHelper.i(TAG, "hide")
        if (TimeUtils.isActivityValid(activity)) {
            // Does nothing when the view was never created.
            activity!!.runOnUiThread { floatView?.hide() }
        }
    }

    /**
     * 销毁悬浮窗并清除浮窗信息
     */
    @PublicApi
    override fun destroy() {
        LogHelper.d("GlobalFloatViewManager", "destroy")
        // Resets initialized, so the next show re-runs init instead of showing. The window
        // manager, showFloatView and windowShown keep their values.
        floatView?.destroy()
        floatView = null
        functionInfo = null
        mRoleData = null
        initialized = false
        floatViewProvider.clearFunctionInfo(RiverSDKApplicationProxy.getContext())
    }

    class FloatEventReceiver internal constructor(eventType: Any) :
        EventSubscriber<SDKEvent>(eventType = eventType) {
        /**
         * Any event of either registered type fully destroys the manager, whatever its payload.
         */
        override fun onReceive(t: SDKEvent) {
            FloatViewManager.destroy()
        }

    }
}
