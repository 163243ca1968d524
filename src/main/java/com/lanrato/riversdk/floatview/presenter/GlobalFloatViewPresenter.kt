/*
 * Implements the float-view contract: function info is read from FloatViewManager's in-memory copy
 * first and from FloatViewPrefs storage otherwise, and the float's last position lives in one
 * shared-preferences store. A menu click clears that item's red point, reports the click, tracks
 * user-center opens and then opens the item's link in the way its open mode names. The menuHelper
 * instance is the one storage path for function info, the float URL and the never-show flag.
 * showPermissionDialog suspends the caller until the user picks one of the dialog's three choices.
 */
package com.lanrato.riversdk.floatview.presenter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.listener.DialogListener
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.floatview.FloatViewManager
import com.lanrato.riversdk.floatview2.FloatViewNetRequest
import com.lanrato.riversdk.floatview2.FloatViewPrefs
import com.lanrato.riversdk.global.floatview.view.GlobalApplyPermissionDialog
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.contract.FloatViewContract
import com.lanrato.riversdk.utils.PrefsUtils
import com.lanrato.riversdk.resource2.ResourceRegistry
import com.lanrato.riversdk.urlparams.WebViewLauncher
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 *
 * @des 涉及到数据来源于FloatViewManager内的使用接口
 * 原则上采取从FloatViewManager获取数据，如果不存在，再从本地文件中获取
 *
 */
internal class GlobalFloatViewPresenter : FloatViewContract {

    private val userCenterType: String = "user_center"

    override fun loadFunctionInfo(context: Context?, callback: ResultCallback2<FunctionInfo?>) {
    }

    private val menuHelper = FloatViewPrefs()

    /**
     * Reads the x coordinate written by saveLastPosition from the same store and key; returns 0
     * when nothing has been saved yet.
     */
    fun getLastX(context: Context?): Int {
        return PrefsUtils.getInt(
            context, "RIVERSDK_FLOATVIEW_SP_STORAGE",
            "LAST_X_POSITION", 0
        )
    }

    /**
     * Same as getLastX for the y coordinate, also defaulting to 0.
     */
    fun getLastY(context: Context?): Int {
        return PrefsUtils.getInt(
            context, "RIVERSDK_FLOATVIEW_SP_STORAGE",
            "LAST_Y_POSITION", 0
        )
    }

    /**
     * True when at least one entry in function_lists has HAS_RED_POINT equal to "1"; for example
     * entries marked "0" and "1" give true. A null info or a null list gives false.
     */
    override fun hasRedPoint(functionInfo: FunctionInfo?): Boolean {
        return functionInfo?.function_lists?.filter { functionInfo ->
            "1".equals(
                functionInfo.HAS_RED_POINT
            )
        }?.isNotEmpty() ?: false
    }

    /**
     * Always returns true, even when FUNCTION_OPEN matches neither open mode; in that case no page
     * opens, but the red point is still cleared and the click still reported.
     */
    override fun onMenuItemClick(
        activity: Activity,
        functionInfo: FunctionInfo,
        menuFunctionInfo: MenuFunctionInfo
    ): Boolean {
        val functionType: String? = menuFunctionInfo.FUNCTION_TYPE
        val functionOpen = menuFunctionInfo.FUNCTION_OPEN
        val functionName = menuFunctionInfo.FUNCTION_NAME
        val forwardLink = menuFunctionInfo.FORWARD_LINK
        // Only "url" is put into the bundle, and it may be null when the item has no FORWARD_LINK.
        val dataBundle = Bundle(4)
        dataBundle.putString("url", forwardLink)

        // Runs before the click report, so the stored function info already has this item's flag
        // at "0" when the report goes out.
        clearRedPoint(activity, functionInfo, menuFunctionInfo)
        //上报点击
        reportClick(activity, "1", functionName, functionType)
        // Only items whose type is exactly "user_center" produce this extra tracking event.
        if (userCenterType == menuFunctionInfo.FUNCTION_TYPE) {
            RiverDataMonitor.getInstance().trackUserCenter("open")
        }
        // 打开网页
        if (GlobalFloatViewPresenter.ACTION_BROWSER == functionOpen) {
            WebViewLauncher
                .launchWebView(activity, WebViewUtil.WebType.FLOATVIEW_MENU, dataBundle)
        } else if (GlobalFloatViewPresenter.ACTION_WEB_VIEW == functionOpen) {
            WebViewLauncher
                .openWebPage(activity, WebViewUtil.WebType.FLOATVIEW_MENU, dataBundle)
        }
        return true
    }

    //透传接口
    @PublicApi
    private fun markUnread(activity: Activity, configId: String?) {
        LogHelper.d("GlobalFloatViewPresenter", "setUnreadState activity=" + activity + " configId=" + configId)
        FloatViewManager.refreshLogoRedPoint()
        FloatViewNetRequest.setUnreadState(activity, configId)
    }

    /**
     * Does nothing unless the item is flagged "1". Otherwise it sets the flag to "0" on the item
     * object itself, notifies through markUnread and saves functionInfo, so the saved copy carries
     * the change if the item belongs to that list.
     */
    private fun clearRedPoint(activity: Activity, functionInfo: FunctionInfo, menuFunctionInfo: MenuFunctionInfo) {
        if ("1" == menuFunctionInfo.HAS_RED_POINT) {
            menuFunctionInfo.HAS_RED_POINT = "0"
            markUnread(activity, menuFunctionInfo.FUNCTION_CONFIG_ID)
            openFloatMenu(activity, functionInfo)
        }
    }

    /**
     * Writes the same default-style flag that isUserCenterEnabled reads.
     */
    fun showFloatView() {
        ResourceRegistry.getUIAdapter().defaultStyle.setCloseUntilNextOpen(true)
    }

    override fun reportClick(activity: Activity?, ext: String, functionName: String, functionType: String?) {
        FloatViewNetRequest.reportClick(activity, ext, functionName, functionType)
    }

    /**
     * The decision rests only on the UI adapter's support check for this activity; functionInfo is
     * not consulted.
     */
    override fun canShowFloatView(activity: Activity, functionInfo: FunctionInfo?): Boolean {
        return ResourceRegistry.getUIAdapter().isSupported(activity)
    }

    fun isUserCenterEnabled(): Boolean {
        return ResourceRegistry.getUIAdapter().defaultStyle.isCloseUntilNextOpen()
    }


    private fun openFloatMenu(activity: Activity, functionInfo: FunctionInfo) {
        menuHelper.saveFunctionInfo(activity, functionInfo)
    }

    /**
     * The in-memory copy wins whenever it is non-null; stored data is read only as a fallback.
     */
    fun getFunctionInfo(context: Context?): FunctionInfo? {
        val functionInfo = FloatViewManager.getFunctionInfo()
        return if (null != functionInfo) {
            FloatViewManager.getFunctionInfo()
        } else {
            menuHelper.getFunctionInfo(context)
        }
    }

    /**
     * 保存function info信息
     *
     * @param function function info
     */
    fun saveFunctionInfo(context: Context?, function: FunctionInfo?) {
        // A null function is ignored. Otherwise the URL is saved first and then the whole info
        // object.
        function?.let {
            menuHelper.saveFloatViewUrl(context, it.sdk_url)
            menuHelper.saveFunctionInfo(context, it)
        }
    }

    /**
     * 清理功能列表
     */
    fun clearFunctionInfo(context: Context?) {
        // Clearing stores a null info and an empty URL, so a later getFunctionInfo returns null
        // unless FloatViewManager holds a copy.
        menuHelper.saveFunctionInfo(context, null)
        menuHelper.saveFloatViewUrl(context, "")
    }

    /**
     * 保存坐标位置
     *
     * @param context activity
     * @param xLoc    x位置
     * @param yLoc    y位置
     */
    fun saveLastPosition(context: Context?, xLoc: Int, yLoc: Int) {
        // Both coordinates go into one bundle and one putBundle call, under the keys that getLastX
        // and getLastY read.
        val dataBundle = Bundle(4)
        dataBundle.putInt("LAST_X_POSITION", xLoc)
        dataBundle.putInt("LAST_Y_POSITION", yLoc)
        PrefsUtils.putBundle(context,
            "RIVERSDK_FLOATVIEW_SP_STORAGE", dataBundle
        )
    }

    companion object {
        //打开网页方式
        private const val ACTION_BROWSER = "browser"
        private const val ACTION_WEB_VIEW = "webview"

    }

    /**
     * Does the same as reportClick, but takes any Context and requires a non-null type.
     */
    fun trackClick(context: Context?, ext: String, functionName: String, functionType: String) {
        FloatViewNetRequest.reportClick(context, ext, functionName, functionType)
    }

    /**
     * Resumes with -1 on cancel, 1 on confirm and 2 on never-show; the never-show choice first
     * stores the flag through menuHelper.
     */
    suspend fun showPermissionDialog(activity: Activity): Int {
        return suspendCoroutine { continuation ->
            GlobalApplyPermissionDialog(activity, object : DialogListener {
                override fun onCancel() {
                    continuation.resume(-1)
                }

                override fun onConfirm() {
                    continuation.resume(1)
                }

                override fun onNeverShow() {
                    menuHelper.setNeverShow(activity, true)
                    continuation.resume(2)
                }

            }).show()
        }
    }
}
