/*
 * Lets a popup's web page drive the popup through JavascriptInterface methods, which are called
 * with JSON strings and answer by running a JS function whose name the page supplies, through
 * callbackToJS. Bad or incomplete input is reported to PopupManager with a negative code: -10 and
 * -11 when initialising, -16 to -18 when querying products, -19 and -20 for purchases. The shared
 * triggerPopupInfo carries the popup's identity into each report and is also written to:
 * isNotAllowClose, plus extra keys added to extParams. A purchase builds and validates a
 * PurchaseInfo, registers a PurchaseCallback as the SDK's purchase callback, then starts billing,
 * and that callback later returns the result to the page.
 */
package com.lanrato.riversdk.global.popup

import android.app.Activity
import android.content.MutableContextWrapper
import android.webkit.JavascriptInterface
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.popup.TriggerPopupInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.WebViewPool
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod
import com.lanrato.riversdk.locale.ErrorMessageParser
import com.lanrato.riversdk.purchase.PurchaseModeRegistry
import com.lanrato.riversdk.popup2.PopupJsCallback
import com.lanrato.riversdk.popup2.PopupManager
import com.lanrato.riversdk.util.GsonProvider
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.utils.TimeUtils
import org.json.JSONObject

/**
 * 描述： 运营自定义弹窗中Web页面能够调用的方法
 */
open class GlobalSDKPopupJSMethod(
    private val triggerPopupInfo: TriggerPopupInfo,
    private val popupMgr: PopupManager
) : GlobalJSMethod(), PopupJsCallback {

    private val TAG = "GlobalJSPopupMethod"

    /**
     * JS页面关闭
     */
    @JavascriptInterface
    override fun closeWebview() {
        // Each read of activity runs the overridden getActivity lookup again; if it yields null,
        // nothing is posted, so neither the finish nor the URL event happens.
        activity?.runOnUiThread {
            // The check runs inside the posted block, so an activity that finished between posting
            // and running is skipped.
            if (TimeUtils.isActivityValid(activity)) {
                activity!!.finish()
                // Calling this right after finish applies PopupManager's animations to this
                // closing transition.
                activity?.overridePendingTransition(
                    popupMgr.getEnterAnimId(activity),
                    popupMgr.getExitAnimId(activity)
                )
                // The URL event is reported only when a valid activity was actually finished.
                popupMgr.reportUrlEvent(triggerPopupInfo.tcaActionId, triggerPopupInfo.eventName, triggerPopupInfo.eventValue, "")
            }
        }
    }

    /**
     * 关闭运营自定义弹窗回调
     */
    @JavascriptInterface
    override fun gmoCloseScreen() {
        closeWebview()
        // closeWebview only posts its work to the UI thread, so this close report runs at once on
        // the calling thread and can come before the activity has finished.
        popupMgr.reportPopupClose(triggerPopupInfo)
    }

    @JavascriptInterface
    override fun initPopupInfo(jsonParams: String?) {
        // Null input fails with -10 and unparsable JSON with -11. Otherwise the config from
        // deliverPopupConfig is sent to the JS function named in "callback", and a null config is
        // sent as an empty string.
        LogHelper.i(TAG, "initPopupInfo tcaActionId=${triggerPopupInfo.tcaActionId} params=$jsonParams")
        if (null == jsonParams) {
            popupMgr.notifyShowFailed(triggerPopupInfo, -10, "initPopupInfo失败，前端透传的JS参数为空！")
            return
        }
        val paramsObj = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "initPopupInfo tcaActionId=${triggerPopupInfo.tcaActionId} Exception = $e")
            popupMgr.notifyShowFailed(triggerPopupInfo, -11, "initPopupInfo失败，前端透传的JS参数不合法！")
            return
        }
        // JS回调方法名
        val callback = paramsObj.optString("callback")
        val jsParamsJson: String? =
            // 初始化时，将配置信息以JSON的方式传回HTML页面
            popupMgr.deliverPopupConfig(
                triggerPopupInfo.eventName,
                triggerPopupInfo.eventValue,
                triggerPopupInfo.tcaActionId
            )
        LogHelper.d(TAG, "initPopupInfo tcaActionId=${triggerPopupInfo.tcaActionId} callback js params = $jsParamsJson")
        callbackToJS("initPopupInfo", callback, jsParamsJson ?: "")
    }

    @JavascriptInterface
    override fun onPopupWindowFinished(jsonParams: String?) {
        LogHelper.i(
            TAG,
            "onPopupWindowFinished tcaActionId=${triggerPopupInfo.tcaActionId} jsonParams=$jsonParams "
        )
        // A null, empty or malformed payload leaves paramsObj null, which counts as neither
        // refused-close nor failed, so the popup is finished normally.
        val paramsObj = if (jsonParams.isNullOrEmpty()) {
            null
        } else {
            try {
                JSONObject(jsonParams)
            } catch (e: Exception) {
                e.printStackTrace()
                LogHelper.e(TAG, "onPopupWindowFinished tcaActionId=${triggerPopupInfo.tcaActionId} invalid json!!e=${e.message}")
                null
            }
        }
        // Exceptions from the PopupManager calls below are logged here and do not reach the
        // WebView bridge.
        try {
            // 是否有不允许关闭的限制逻辑
            val isNotAllowClose = (paramsObj?.optInt("isRefusedClosed", 0) ?: 0 == 1)
            // Stored on the shared triggerPopupInfo before either branch runs, so PopupManager
            // sees it in both cases.
            triggerPopupInfo.isNotAllowClose = isNotAllowClose
            // 是否发生异常错误
            val isFailed = (paramsObj?.optInt("isFailed", 0) ?: 0 == 1)
            LogHelper.d(
                TAG,
                "onPopupWindowFinished tcaActionId=${triggerPopupInfo.tcaActionId} isNotAllowClose:$isNotAllowClose isFailed:$isFailed"
            )
            if (!isFailed) {
                popupMgr.onPopupWindowFinished(triggerPopupInfo)
            } else {
                // optString gives "" for a missing key, so a missing or empty msg falls back to
                // the default text.
                var errMsg: String? = paramsObj?.optString("msg")
                if (errMsg.isNullOrEmpty()) {
                    errMsg = "Error during popup！"
                }
                val statusCodeStr = paramsObj?.optString("result")
                // "result":"5" gives 5, and a numeric 5 also gives 5 because optString turns it
                // into "5"; a missing value or a text such as "abc" gives -99.
                val statusCode = try {
                    val statusCodeStr = statusCodeStr
                    if (!statusCodeStr.isNullOrEmpty()) {
                        statusCodeStr.toInt()
                    } else {
                        -99
                    }
                } catch (e: Exception) {
                    -99
                }
                LogHelper.w(TAG, "onPopupWindowFinished tcaActionId=${triggerPopupInfo.tcaActionId} code:$statusCode msg:$errMsg")

                popupMgr.notifyFailed(triggerPopupInfo, statusCode, errMsg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "onPopupWindowFinished tcaActionId=${triggerPopupInfo.tcaActionId} Exception = $e")
        }
    }

    @JavascriptInterface
    override fun notifyVisit(jsonParams: String?) {
        LogHelper.i(TAG, "notifyVisit params = $jsonParams")
        // The raw string is passed on unparsed, null included.
        popupMgr.notifyVisit(jsonParams)
    }

    @JavascriptInterface
    override fun hideWindowWithinDays(jsonParams: String?) {
        LogHelper.i(TAG, "hideWindowWithinDays params = $jsonParams")
        // Null or malformed input returns quietly, with no failure report, unlike the other entry
        // points.
        if (null == jsonParams) {
            return
        }

        val paramsObj = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "hideWindowWithinDays Exception = $e")
            return
        }
        // 是否勾选不再显示
        val isChecked = paramsObj.optInt("checked")
        // 需要屏蔽的天数
        val days = paramsObj.optInt("days")
        // 需要屏蔽的弹窗Id
        val popupIds = paramsObj.optString("popupIds")
        // 需要屏蔽的弹窗事件
        val popupEvent = paramsObj.optString("popupEvent")
        // Uses the application-wide context, not the popup's activity.
        popupMgr.setHide(RiverSDKApplicationProxy.getContext(), isChecked == 1, days, popupIds, popupEvent, triggerPopupInfo)
    }

    @JavascriptInterface
    fun queryProductDetails(jsonParams: String?) {
        // Invalid or empty JSON fails with -16, and a missing callback or productId fails with
        // -17. Otherwise products are queried, and every outcome is sent back to the named JS
        // function.
        LogHelper.i(TAG, "queryProductDetails tcaActionId=${triggerPopupInfo.tcaActionId} jsonParams = $jsonParams")
        val paramsObj = if (jsonParams.isNullOrEmpty()) {
            null
        } else {
            try {
                JSONObject(jsonParams)
            } catch (e: Exception) {
                e.printStackTrace()
                LogHelper.e(TAG, "queryProductDetails tcaActionId=${triggerPopupInfo.tcaActionId} error! jsonParams = $jsonParams")
                LogHelper.e(TAG, "queryProductDetails tcaActionId=${triggerPopupInfo.tcaActionId} error = $e")
                null
            }
        }
        if (null != paramsObj) {
            // "2", whether given as text or as a number, selects type 2; anything else, absence
            // included, selects 1.
            val vPurchaseType: Int = if (("2" == paramsObj.optString("purchaseType"))) {
                2
            } else {
                1
            }
            val vProductId = paramsObj.optString("productId")
            val vProductIds = mutableListOf<String>()
            // "a,b" becomes [a, b] and "a" becomes [a]; pieces are not trimmed, so "a, b" gives
            // "a" and " b".
            if (vProductId.contains(",")) {
                vProductIds.addAll(vProductId.split(","))
            } else {
                vProductIds.add(vProductId)
            }
            val vCallback = paramsObj.optString("callback")

            // Checked after the list is built; an empty productId would give [""], but the method
            // returns before querying.
            if (vCallback.isEmpty() || vProductId.isEmpty()) {
                LogHelper.w(TAG, "queryProductDetails tcaActionId=${triggerPopupInfo.tcaActionId} jsonParams is incomplete!")
                popupMgr.notifyShowFailed(triggerPopupInfo, -17, "参数不完整，缺少必要参数！", mutableMapOf("jsonParams" to jsonParams))
                return
            }

            val business = PurchaseModeRegistry.getBusiness()
            business.queryProductDetails(
                activity?.applicationContext,
                vPurchaseType,
                vProductIds,
                object : ResultCallback2<Map<String, String>> {
                    override fun onSuccess(statusCode: Int, map: Map<String, String>?) {
                        // Only status 1 counts as success. Any other status from onSuccess is
                        // handled as a failure, using the map's "msg" or else the localized
                        // r1_gp_query_exception text.
                        if (statusCode == 1) {
                            // The original comma-separated productId string is passed on, for
                            // logging and failure reports only.
                            handleQueryProductDetailsSuccess(vProductId, vCallback, statusCode, "success", map)
                        } else {
                            val errMsg = (if (map?.get("msg").isNullOrEmpty()) {
                                ResourceUtils.getString(
                                    activity?.applicationContext,
                                    "r1_gp_query_exception"
                                )
                            } else {
                                map?.get("msg")!!
                            })
                            handleQueryProductDetailsFailed(vProductId, vCallback, statusCode, errMsg)
                        }
                    }

                    // onError and onFailure behave alike: an empty message is replaced by the same
                    // localized text.
                    override fun onError(statusCode: Int, errMsg: String?) {
                        var msg = errMsg
                        if (msg.isNullOrEmpty()) {
                            msg = ResourceUtils.getString(
                                activity?.applicationContext,
                                "r1_gp_query_exception"
                            )
                        }
                        handleQueryProductDetailsFailed(vProductId, vCallback, statusCode, msg)
                    }

                    override fun onFailure(statusCode: Int, errMsg: String?) {
                        var msg = errMsg
                        if (msg.isNullOrEmpty()) {
                            msg = ResourceUtils.getString(
                                activity?.applicationContext,
                                "r1_gp_query_exception"
                            )
                        }
                        handleQueryProductDetailsFailed(vProductId, vCallback, statusCode, msg)
                    }
                })
        } else {
            LogHelper.w(TAG, "queryProductDetails tcaActionId=${triggerPopupInfo.tcaActionId} jsonParams is invalid!")
            popupMgr.notifyShowFailed(triggerPopupInfo, -16, "非法JSON参数！", mutableMapOf("jsonParams" to jsonParams))
        }
    }

    @JavascriptInterface
    open fun startInAppPurchase(jsonParams: String?) {
        // Invalid JSON reports -19 and incomplete data reports -20, each with a toast such as
        // "[-20]" followed by the localized billing error.
        LogHelper.i(TAG, "startInAppPurchase tcaActionId=${triggerPopupInfo.tcaActionId} jsonParams=$jsonParams")
        val paramsObj = if (jsonParams.isNullOrEmpty()) {
            null
        } else {
            try {
                JSONObject(jsonParams)
            } catch (e: Exception) {
                e.printStackTrace()
                LogHelper.e(TAG, "startInAppPurchase error! tcaActionId=${triggerPopupInfo.tcaActionId} jsonParams=$jsonParams")
                LogHelper.e(TAG, "startInAppPurchase tcaActionId=${triggerPopupInfo.tcaActionId} error=$e")
                null
            }
        }
        if (null != paramsObj) {
            val purchaseInfo = buildPurchaseInfo(paramsObj)
            val callback = paramsObj.optString("callback")
            if (callback.isEmpty() || !isPurchaseInfoValid(purchaseInfo)) {
                LogHelper.w(TAG, "startInAppPurchase callbackMethod:$callback purchaseInfo:$purchaseInfo")


                // apply puts jsonParams into the shared extParams map itself, so the key stays on
                // triggerPopupInfo after this report.
                popupMgr.reportShowFailed(triggerPopupInfo.eventName, triggerPopupInfo.eventValue, triggerPopupInfo.tcaActionId, -20, "参数不完整，缺少必要参数！", triggerPopupInfo.extParams.apply { put("jsonParams", jsonParams) })
                val msg = "[-20]" + ResourceUtils.getString(activity, "r1_gp_billing_exception")
                ToastUtil.toastByData(activity, msg)
                return
            }

            // The wrapper holds a PurchaseCallback that carries the page's JS callback name, so
            // the purchase result can reach the page.
            val result: SDKCallback = ErrorMessageParser.wrapCallback(
                activity, purchaseInfo, -1,
                PurchaseCallback(purchaseInfo, this, callback)
            )

            // Registered before startPurchase so the purchase result has a callback to go to.
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, result)
            // 打点开始支付流程
            RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo)
            val business = PurchaseModeRegistry.getBusiness()
            business.startPurchase(activity, purchaseInfo)
        } else {
            popupMgr.reportShowFailed(triggerPopupInfo.eventName, triggerPopupInfo.eventValue, triggerPopupInfo.tcaActionId, -19, "非法JSON参数！", triggerPopupInfo.extParams.apply { put("jsonParams", jsonParams) })
            val msg = "[-19]" + ResourceUtils.getString(activity, "r1_gp_billing_exception")
            ToastUtil.toastByData(activity, msg)
        }
    }

    override fun getActivity(): Activity? {
        // 优先使用当前tcaActionId对应WebView所在的Activity
        val webView = WebViewPool.getInstance().getTaggedWebView(triggerPopupInfo.tcaActionId)
        val context = webView?.context
        if (context is MutableContextWrapper) {
            val eActivity = context.baseContext
            if (eActivity is Activity) {
                return eActivity
            }
        }
        return super.getActivity()
    }

    open fun isPurchaseInfoValid(purchaseInfo: PurchaseInfo): Boolean {
        // All seven fields must be non-empty. Role and server values come from UserInformation, so
        // a purchase is rejected with -20 until the user's role info is set.
        val valid = StringUtils.isNotEmpty(purchaseInfo.roleId)
                && StringUtils.isNotEmpty(purchaseInfo.roleLevel)
                && StringUtils.isNotEmpty(purchaseInfo.serverId)
                && StringUtils.isNotEmpty(purchaseInfo.productId)
                && StringUtils.isNotEmpty(purchaseInfo.cpProductId)
                && StringUtils.isNotEmpty(purchaseInfo.activityId)
                && StringUtils.isNotEmpty(purchaseInfo.tcaActionId)
        return valid
    }

    open fun buildPurchaseInfo(paramsObj: JSONObject): PurchaseInfo {
        // Mixes values from the page (type, product ids, activityId, tcaActionId) with the current
        // user's role data. The tcaActionId comes from the page, not from triggerPopupInfo, and
        // channelSource is always "popup".
        val vPurchaseType: Int = if (("2" == paramsObj.optString("purchaseType"))) {
            2
        } else {
            1
        }
        val purchaseInfo = PurchaseInfo()
        purchaseInfo.channelSource = "popup"
        purchaseInfo.purchaseType = vPurchaseType
        purchaseInfo.productId = paramsObj.optString("productId")
        purchaseInfo.cpProductId = paramsObj.optString("cpProductId")
        purchaseInfo.roleId = UserInformation.getInstance().roleId
        purchaseInfo.roleLevel = UserInformation.getInstance().roleLevel
        purchaseInfo.roleName = UserInformation.getInstance().roleName
        purchaseInfo.serverId = UserInformation.getInstance().serverId
        purchaseInfo.activityId = paramsObj.optString("activityId")
        purchaseInfo.tcaActionId = paramsObj.optString("tcaActionId")
        return purchaseInfo
    }

    internal fun callbackToJS(
        sdkMethod: String,
        jsCallbackMethod: String,
        callbackParams: String
    ) {
        LogHelper.i(
            TAG,
            "callbackToJS sdkMethod=$sdkMethod jsCallbackMethod=$jsCallbackMethod callbackParams=$callbackParams"
        )
        // The third argument is the value this lambda checks for; getting it back logs that the
        // WebView was destroyed. Internal so that PurchaseCallback can reuse this path.
        invokeJSMethod(jsCallbackMethod, callbackParams, "destroy webView") {
            if (it == "destroy webView") {
                LogHelper.e(TAG, "webView was destroy!")
            }
        }
    }

    private fun handleQueryProductDetailsSuccess(
        productId: String,
        callback: String,
        statusCode: Int,
        msg: String,
        map: Map<String, String>?
    ) {
        LogHelper.i(TAG, "handleQueryProductDetailsSuccess tcaActionId=${triggerPopupInfo.tcaActionId} productId:$productId callbackMethod:$callback")
        try {
            // The map is turned into a JSON string and stored as a string value, so the page gets,
            // for example, {"result":"1","msg":"success","productDetails":"{\"id\":\"...\"}"} and
            // must parse productDetails a second time.
            val mapJson = GsonProvider.getGson().toJson(map)
            val jsonObject = JSONObject()
            jsonObject.put("result", statusCode.toString())
            jsonObject.put("msg", msg)
            jsonObject.put("productDetails", mapJson)
            val callbackParams = jsonObject.toString()
            callbackToJS("queryProductDetails", callback, callbackParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.i(TAG, "handleQueryProductDetailsSuccess tcaActionId=${triggerPopupInfo.tcaActionId} meet error:$e")
            // A failure while building or sending the reply is reported as -18.
            popupMgr.notifyShowFailed(triggerPopupInfo, -18, e.toString(), mutableMapOf("productId" to productId))
        }
    }

    private fun handleQueryProductDetailsFailed(
        productId: String,
        callback: String,
        statusCode: Int,
        msg: String
    ) {
        LogHelper.i(TAG, "handleQueryProductDetailsFailed tcaActionId=${triggerPopupInfo.tcaActionId} productId:$productId callbackMethod:$callback statusCode:$statusCode errorMsg:$msg")
        try {
            // The page gets an empty productDetails string first, and only then is -18 reported,
            // with productId added to the shared extParams.
            val jsonObject = JSONObject()
            jsonObject.put("result", statusCode.toString())
            jsonObject.put("msg", msg)
            jsonObject.put("productDetails", "")
            val callbackParams = jsonObject.toString()
            callbackToJS("queryProductDetails", callback, callbackParams)
            popupMgr.reportShowFailed(triggerPopupInfo.eventName, triggerPopupInfo.eventValue, triggerPopupInfo.tcaActionId, -18, msg, triggerPopupInfo.extParams.apply { put("productId", productId) })
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.i(TAG, "handleQueryProductDetailsFailed tcaActionId=${triggerPopupInfo.tcaActionId} meet error:$e")
            popupMgr.notifyShowFailed(triggerPopupInfo, -18, e.toString(), mutableMapOf("productId" to productId))
        }
    }
}
