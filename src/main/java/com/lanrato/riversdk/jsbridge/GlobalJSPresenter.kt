/*
 * Lets web pages drive the SDK through the JS bridge: each public method takes a JSON parameter
 * string, reads fields with org.json, and passes them to SDK managers for sharing, account
 * switching, binding and unbinding, captcha results, guides, diagnostics, video compression,
 * links, recharge and consent. Replies reach the page through JsCallback.onFinished, keyed by the
 * function name read from the "callback" field, and reach the game through callbacks looked up in
 * SDKCallbackInstance. Account operations map a two-letter type code to a UserType with toUserType
 * and launch a block on the main dispatcher in GlobalScope, handing this presenter to that block.
 * The presenter keeps no state of its own; bind flags, user data and consent live in the
 * singletons UserInformation, UserBindInfo and GlobalLoginDao. Most methods that parse JSON catch
 * a malformed string, log it and end without a JS reply, but onPopupWindowFinished lets
 * JSONException reach its caller.
 */
package com.lanrato.riversdk.jsbridge

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.facebook.AccessToken
import com.lanrato.riversdk.annotation.ApiAnnotation
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.bind.GlobalLoginManager
import com.lanrato.riversdk.bridge.JsBridgeBase
import com.lanrato.riversdk.bridge.JsBridgeBase.JsCallback
import com.lanrato.riversdk.captcha.manager.CaptchaManager
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.callback.SDKCallbackInstance.SDKCallbackType
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.firebase.model.DetectResultInfo
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager
import com.lanrato.riversdk.core.monitor.constants.CallLoginType
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.core.webveiew.SDKWebView
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.diagnosis.DiagnosisHelperManager
import com.lanrato.riversdk.global.login.model.BindInfo
import com.lanrato.riversdk.global.login.model.JsUserInfo
import com.lanrato.riversdk.global.login.model.PlatBindInfo
import com.lanrato.riversdk.global.share.BottomShareDialog as SharePanelDialog
import com.lanrato.riversdk.global.webview.model.JSParams
import com.lanrato.riversdk.guide.GuideManager
import com.lanrato.riversdk.login.GlobalLoginDao
import com.lanrato.riversdk.login4.LoginViewFactory
import com.lanrato.riversdk.captcha.model.CaptchaVerifyResult
import com.lanrato.riversdk.captcha.model.UserBindInfo
import com.lanrato.riversdk.globalpopup.GlobalPopupManager
import com.lanrato.riversdk.report.GlobalEnvReportTask
import com.lanrato.riversdk.share.ShareManager
import com.lanrato.riversdk.share.ShareUtils
import com.lanrato.riversdk.shareparams.SharePanelParams
import com.lanrato.riversdk.stats.VideoConfigHolder
import com.lanrato.riversdk.resource2.ResourceRegistry
import com.lanrato.riversdk.urlparams.WebViewLauncher
import com.lanrato.riversdk.util.ClipboardUtils
import com.lanrato.riversdk.util.GsonProvider
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.video.CompressVideoConfig
import com.lanrato.riversdk.videocompress.VideoCompressManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * Extends JsBridgeBase, which supplies the JsCallback type and the onPopupWindowFinished method
 * that is overridden below.
 */
@PublicApi
@ApiAnnotation
class GlobalJSPresenter : JsBridgeBase() {
    /**
     * Tag for every instance-level log call. The companion init block repeats the same literal
     * because it cannot reach this instance property.
     */
    private val logTag = "GlobalJSPresenter"

    /**
     * Fire-and-forget: the page gets no reply. The whole parameter string is turned into a nested
     * map, so eventValue arrives as a Kotlin map and not as a JSONObject.
     */
    fun trackEvent(jsonParams: String) {
        LogHelper.d(logTag, "trackEvent jsonParams=$jsonParams")
        try {
            val data: Map<String, Any?> = JSONObject(jsonParams).toMap()
            // Missing keys, and values that are not strings, fall back to an empty name or key; an
            // explicit JSON null is stored as JSONObject.NULL, so it also becomes "".
            val tknEventName = data.get("eventName") as? String ?: ""
            val tknEventKey = data.get("eventKey") as? String ?: ""
            // toMap has already turned a nested object into a MutableMap, so
            // {"eventValue":{"a":[1]}} yields {a=[1]}; a string or number under eventValue fails
            // the safe cast and gives an empty map.
            val tknEventValue = data.get("eventValue") as? Map<String, Any?> ?: HashMap(0)
            RiverDataMonitor.getInstance().trackEvent(tknEventName, tknEventKey, tknEventValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Shares to one social app chosen by the page. The image is resolved first, and the actual
     * share runs only inside that step's onFinish, so the share never starts before the image Uri
     * is known.
     */
    fun shareToSocialAPP(activity: Activity, jsonParams: String?, jsCallback: JsCallback) {
        LogHelper.d(logTag, "shareToSocialAPP activity=$activity jsonParams=$jsonParams callback=$jsCallback")
        val jsonObject = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "showSharePanel Exception = $e")
            return
        }

        // socialType is lowercased before lookup, so "Facebook" and "facebook" resolve to the same
        // SocialType.
        val shareType = SocialType.toSocialType(
            jsonObject.optString(
                "socialType"
            ).lowercase(Locale.getDefault()))
        // optString returns "" for a missing key, so absent fields reach the share call as empty
        // strings, never as null.
        val text = jsonObject.optString("text")
        val imageUrl = jsonObject.optString("imageUrl")
        val imageBase64Str = jsonObject.optString("imageBase64Str")
        val link = jsonObject.optString("link")
        // Name of the page's JS function; it is handed on to SocialShareCallback, so the page's
        // reply depends on that callback and not on this method.
        val callback = jsonObject.optString(CALLBACK)

        // Looks up the configured third-party share types by resource name. An empty array
        // short-circuits: the page gets a message reply at once and ShareUtils is never called.
        if (activity.resources.getStringArray(
                ResourceUtils.getArrayId(
                    activity,
                    "g1_sdk_third_share_type_array"
                )
            ).isEmpty()
        ) {
            // Gson turns this single-entry map into {"msg": "..."} carrying a fixed Chinese
            // notice, which is sent to the page's callback.
            val map: MutableMap<String?, String?> = HashMap()
            map.put(MSG, "当前不支持分享")
            jsCallback.onFinished(
                callback, GsonProvider.getGson().toJson(map)
            )
        } else {
            // ShareUtils receives both the base64 data and the URL and reports a Uri, which may be
            // null, through onFinish.
            ShareUtils.shareImage(activity, imageBase64Str, imageUrl, object : ShareUtils.ShareCallback {
                override fun onFinish(imageUri: Uri?) {
                    LogHelper.d(logTag, "shareToSocialAPP socialType = $shareType, text = $text, imageUrl = $imageUrl, imageUri = $imageUri, link = $link")
                    ShareManager.getInstance()
                        .share(
                            activity,
                            shareType,
                            text,
                            link,
                            imageUri,
                            imageUrl,
                            SocialShareCallback(
                                this@GlobalJSPresenter,
                                jsCallback,
                                callback
                            )
                        )
                }
            })
        }
    }
    /**
     * Shows the SDK's bottom share panel instead of sharing directly. As in shareToSocialAPP, the
     * dialog is built only after the image step reports its Uri.
     */
    fun showSharePanel(activity: Activity, jsonParams: String?, jsCallback: JsCallback) {
        LogHelper.d(logTag, "showSharePanel activity=$activity jsonParams=$jsonParams callback=$jsCallback")
        val jsonObject = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "showSharePanel Exception = $e")
            return
        }

        val shareType = SocialType.toSocialType(
            jsonObject.optString("socialType").lowercase(Locale.getDefault())
        )
        val text = jsonObject.optString("text")
        val imageUrl = jsonObject.optString("imageUrl")
        val imageBase64Str = jsonObject.optString("imageBase64Str")
        val link = jsonObject.optString("link")
        // The panel receives the text, link, image URL and resolved Uri; the page's reply is left
        // to SharePanelCallback.
        ShareUtils.shareImage(activity, imageBase64Str, imageUrl, object : ShareUtils.ShareCallback {
            override fun onFinish(imageUri: Uri?) {
                LogHelper.d(logTag, "shareToSocialAPP socialType = $shareType, text = $text, imageUrl = $imageUrl, imageUri = $imageUri, link = $link")
                // Unlike shareToSocialAPP, the whole parsed JSONObject is handed to the callback,
                // not just the callback name.
                val sharePanelCallback = SharePanelCallback(jsonObject, jsCallback)
                SharePanelDialog(
                    activity,
                    SharePanelParams(
                        text,
                        link,
                        imageUrl,
                        imageUri,
                        sharePanelCallback
                    )
                ).show()
            }
        })
    }
    /**
     * Answers the page's first request with the current bind snapshot. Passing result 1 makes the
     * reply code "1", with an empty bindCode and an empty sdkPopStatus.
     */
    fun initPageInfo(activity: Activity, jsonParams: String?, jsCallback: JsCallback) {
        LogHelper.d(logTag, "initPageInfo activity=$activity jsonParams=$jsonParams callback=$jsCallback")
        val jsonObject = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "initPageInfo Exception = $e")
            return
        }
        val callback = jsonObject.optString(CALLBACK)
        val msg = ResourceUtils.getString(activity.applicationContext, "g1_sdk_init_success")
        val params = buildPlatBindInfo(activity.applicationContext, 1, msg)
        LogHelper.d(logTag, "initPageInfo callback js params = $params")
        jsCallback.onFinished(callback, params)
    }
    /**
     * Returns GlobalPopupManager's popup info string to the page exactly as it is. The JSON is
     * parsed only to get the callback name.
     */
    @Deprecated(message = "已废弃，转移到GlobalSDKPopupJSMethod")
    fun initPopupInfo(activity: Activity, jsonParams: String?, jsCallback: JsCallback) {
        LogHelper.d(logTag, "initPopupInfo activity=$activity jsonParams=$jsonParams callback=$jsCallback")
        val jsonObject = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "initPopupInfo Exception = $e")
            return
        }
        val params: String = GlobalPopupManager.getPopupInfo()
        LogHelper.d(logTag, "initPopupInfo callback js params = $params")
        jsCallback.onFinished(jsonObject.optString(CALLBACK), params)
    }
    /**
     * Acts only when type is "email" or "phone"; any other type is ignored without a reply.
     */
    fun syncPlatformIDBindInfo(activity: Activity?, jsonParams: String) {
        LogHelper.d(logTag, "syncPlatformIDBindInfo activity=$activity jsonParams=$jsonParams")
        try {
            val jsonObject = JSONObject(jsonParams)
            val type = jsonObject.optString(TYPE)
            if (EMAIL == type || PHONE == type) {
                // Both flags are written whatever the type is. When the data object is missing,
                // both become null and are stored that way.
                val dataJson = jsonObject.optJSONObject("data")
                val isBindEmail = dataJson?.optString(IS_BIND_EMAIL_KEY)
                val isBindPhone = dataJson?.optString(IS_BIND_PHONE_KEY)
                // The type decides only which UserType is reported to the game:
                // {"type":"phone","data":{...},"msg":"ok"} ends in
                // callbackAccountBindInfo2Game(PHONE_TYPE, "ok").
                val userType = if (EMAIL == type) UserType.EMAIL_TYPE else UserType.PHONE_TYPE
                // Each flag goes both to the in-memory UserBindInfo and to GlobalLoginDao, so
                // later readers such as buildPlatBindInfo see the new values.
                UserBindInfo.setBindEmail(isBindEmail)
                GlobalLoginDao.setBindEmailStatus(activity, isBindEmail)
                UserBindInfo.setBindPhone(isBindPhone)
                GlobalLoginDao.setBindPhoneStatus(activity, isBindPhone)
                callbackAccountBindInfo2Game(userType, jsonObject.optString(MSG))
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "syncPlatformIDBindInfo Exception = $e")
        }
    }
    /**
     * Older link-only share path. The type is not lowercased here, and no image is passed: both
     * the Uri and the image URL are null.
     */
    @Deprecated(message = "已废弃，转移到shareToSocialAPP")
    fun share(activity: Activity, jsonParams: String?, jsCallback: JsCallback) {
        LogHelper.d(logTag, "share activity=$activity jsonParams=$jsonParams callback=$jsCallback")
        try {
            val jsonObject = JSONObject(jsonParams)
            val callback = jsonObject.optString(CALLBACK)
            val type = jsonObject.optString(TYPE)
            val title = jsonObject.optString(TITLE)
            val url = jsonObject.optString(URL)
            val shareType = SocialType.toSocialType(type)
            // The share is tracked with "0" before it starts, so it is recorded even when the
            // share fails.
            RiverDataMonitor.getInstance().trackShare(shareType, "0")
            ShareManager.getInstance().share(activity, shareType, title, url, null, null, ShareResultCallback(shareType, jsCallback, callback)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Reads every login field as a string, with "" for a missing key, and passes them all to
     * requestSwitchAccount.
     */
    fun switchAccount(activity: Activity, jsonParams: String?, jsCallback: JsCallback) {
        // jsonParams is left out of this log line because it carries the pw field;
        // requestSwitchAccount also logs pw as ***.
        LogHelper.d(logTag, "switchAccount activity=$activity callback=$jsCallback")
        val jsonObject = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "reward Exception = $e")
            return
        }
        val callback = jsonObject.optString(CALLBACK)
        val type = jsonObject.optString(TYPE)
        // extend and pw end up in the login bundle as MIGRATE_CODE and MIGRATE_CODE_PWD.
        val bindCode = jsonObject.optString(EXTEND)
        val bindPwd = jsonObject.optString(PW)
        val user = jsonObject.optString(ACCOUNT)
        val code = jsonObject.optString(CODE)
        val phoneCode = jsonObject.optString(PHONE_CODE)
        val checkIsBind = jsonObject.optString(CHECK_IS_BIND)
        val isSubGameNews = jsonObject.optString(IS_SUB_GAME_NEWS)
        requestSwitchAccount(activity, type, bindCode, bindPwd, user, code, phoneCode, checkIsBind, isSubGameNews, callback, jsCallback)
    }
    /**
     * Unbinds the platform named by type; the result reaches the page through the callback name
     * handed to the launched block.
     */
    fun unbindAccount(activity: Activity, jsonParams: String?, jsCallback: JsCallback) {
        LogHelper.d(logTag, "unbindAccount activity=$activity jsonParams=$jsonParams callback=$jsCallback")
        val jsonObject = try {
            JSONObject(jsonParams)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "unbindAccount Exception = $e")
            return
        }
        val callback = jsonObject.optString(CALLBACK)
        val type = jsonObject.optString(TYPE)
        requestUnbindAccount(activity, type, callback, jsCallback)
    }
    /**
     * An unknown type code becomes UserType.NULL_TYPE and is still launched. Because the job runs
     * in GlobalScope on the main dispatcher, finishing the activity does not cancel it.
     */
    private fun requestUnbindAccount(activity: Activity, type: String, callback: String, jsCallback: JsCallback) {
        LogHelper.d(logTag, "requestUnbindAccount activity=$activity unbindType=$type callbackMethod=$callback callback=$jsCallback")
        val userType = toUserType(type)
        GlobalScope.launch(Dispatchers.Main, block = UnbindAccountBlock(activity, userType, this, jsCallback, callback))
    }
    /**
     * Same shape as unbindAccount: read callback and type, then hand off to requestBindAccount.
     */
    fun bindAccount(activity: Activity, jsonParams: String?, jsCallback: JsCallback) {
        LogHelper.d(logTag, "bindAccount activity=$activity jsonParams=$jsonParams callback=$jsCallback")
        val jsonObject = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "bindAccount Exception = $e")
            return
        }
        val callback = jsonObject.optString(CALLBACK)
        val type = jsonObject.optString(TYPE)
        requestBindAccount(activity, type, callback, jsCallback)
    }
    /**
     * Starts network diagnosis. A null activity throws NullPointerException from the !! here,
     * since there is no try/catch.
     */
    fun startNetDetect(activity: Activity?) {
        LogHelper.d(logTag, "startNetDetect activity=$activity")
        DiagnosisHelperManager.start(activity!!)
    }
    /**
     * The raw string is queued without parsing; its format is left to WebOperationTrackManager.
     */
    fun pushOpStack(jsonParams: String) {
        LogHelper.d(logTag, "pushOpStack jsonParams=$jsonParams")
        WebOperationTrackManager.getInstance().addOperation(jsonParams)
    }
    /**
     * The activity may be null and is passed on as is; GuideOperateCallback carries the reply to
     * the page.
     */
    fun pushGuideOperate(activity: Activity?, jsonParams: String?, jsCallback: JsCallback) {
        LogHelper.d(logTag, "pushGuideOperate activity=$activity jsonParams=$jsonParams callback=$jsCallback")
        try {
            val jsonObject = JSONObject(jsonParams)
            val callback = jsonObject.optString(CALLBACK)
            val type = jsonObject.optString(TYPE)
            GuideManager.getInstance().pushGuideOperate(activity, type, GuideOperateCallback(jsCallback, callback))
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "pushGuideOperate Exception = $e")
        }
    }
    /**
     * Submits diagnosis logs only when feedbackId, uploadId and token are all non-empty; otherwise
     * it just logs an error and sends nothing.
     */
    fun uploadLog(activity: Activity?, jsonParams: String?) {
        LogHelper.d(logTag, "uploadLog activity=$activity jsonParams=$jsonParams")
        try {
            val jsonObject = JSONObject(jsonParams)
            val feedbackId = jsonObject.optString(FEEDBACK_ID)
            val uploadId = jsonObject.optString(UPLOAD_ID)
            val token = jsonObject.optString(TOKEN)
            if (StringUtils.isEmpty(feedbackId) || StringUtils.isEmpty(uploadId) || StringUtils.isEmpty(token)) {
                LogHelper.e(logTag, "uploadLog Exception 参数为空")
            } else {
                // feedbackId is forwarded under a different key:
                // {"feedbackId":"f","uploadId":"u","token":"t"} becomes
                // {"uploadRelateId":"f","uploadId":"u","token":"t"}.
                val param = JSONObject()
                param.put(UPLOAD_RELATE_ID, feedbackId)
                param.put(UPLOAD_ID, uploadId)
                param.put(TOKEN, token)
                // A null activity throws here, inside the try, so the failure is only logged.
                DiagnosisHelperManager.submitLog(activity!!, param)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "uploadLog Exception = $e")
        }
    }

    fun updateRedDot(activity: Activity?, jsonParams: String?) {
        LogHelper.d(logTag, "updateRedDot activity=$activity jsonParams=$jsonParams")
        try {
            val jsonObject = JSONObject(jsonParams)
            // optInt gives 0 for a missing key and also accepts numeric strings, so only 1 or "1"
            // turns the dot on; 2 turns it off.
            val redDot = jsonObject.optInt("hasRedDot")
            ResourceRegistry.getUIAdapter().defaultStyle.onRedDotChanged(redDot == 1)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "updateRedDot Exception = $e")
        }
    }
    @Deprecated(message = "已废弃，转移到GlobalSDKPopupJSMethod")
    /** Closes the activity hosting the web view. */
    fun closeWebview(activity: Activity?) {
        // With a null activity nothing is finished; the call only logs.
        LogHelper.d(logTag, "closeWebview activity=$activity")
        activity?.finish()
    }
    /**
     * Finishes the hosting activity and then closes the global popup. If finish throws, close is
     * skipped and the exception is only logged.
     */
    fun gmoCloseScreen(activity: Activity?) {
        LogHelper.d(logTag, "gmoCloseScreen activity=$activity")
        try {
            activity?.finish()
            GlobalPopupManager.close()
        } catch (e: Exception) {
            LogHelper.e(logTag, "gmoCloseScreen Exception = $e")
        }
    }
    fun copyText(activity: Activity, jsonParams: String?) {
        LogHelper.d(logTag, "copyText activity=$activity jsonParams=$jsonParams")
        val jsonObject = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "copyText Exception = $e")
            return
        }
        // Empty or missing content copies nothing and shows no toast.
        val content = jsonObject.optString(CONTENT)
        if (StringUtils.isNotEmpty(content)) {
            ClipboardUtils.copyToClipboard(activity.applicationContext, content)
            ToastUtil.toastByResName(activity, "g1_sdk_copy_success")
        }
    }

    /**
     * Passes the raw, unparsed string, including null, to the popup manager.
     */
    @Deprecated(message = "已废弃，转移到GlobalSDKPopupJSMethod")
    fun notifyVisit(jsonParams: String?) {
        LogHelper.d(logTag, "notifyVisit jsonParams=$jsonParams")
        GlobalPopupManager.notifyVisit(jsonParams)
    }
    @Deprecated(message = "已废弃，转移到GlobalSDKPopupJSMethod")
    fun hideWindowWithinDays(activity: Activity, jsonParams: String?) {
        LogHelper.d(logTag, "hideWindowWithinDays activity=$activity jsonParams=$jsonParams")
        val jsonObject = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "hideWindowWithinDays Exception = $e")
            return
        }
        // checked counts as true only when it equals 1. A missing days value gives 0, and popupIds
        // stays a single string.
        val isCheck = jsonObject.optInt("checked")
        val days = jsonObject.optInt("days")
        val popupIds = jsonObject.optString("popupIds")
        val extends = jsonObject.optString("popupEvent")
        GlobalPopupManager.hideWindowWithinDays(activity, isCheck == 1, days, popupIds, extends)
    }
    /**
     * Reads the SWITCH callback before launching, so the block gets whatever was registered at
     * this moment, possibly null.
     */
    fun logout(activity: Activity) {
        LogHelper.d(logTag, "logout activity=$activity")
        val switchCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackType.SWITCH)
        GlobalScope.launch(Dispatchers.Main, block = LogoutBlock(activity, this, switchCallback))
    }
    /**
     * Only isRefusedClosed == 1 marks the popup as refused; null params count as not refused.
     * Malformed JSON throws JSONException to the caller, as declared, rather than being caught.
     */
    @Deprecated(message = "已废弃，转移到GlobalSDKPopupJSMethod")
    @Throws(JSONException::class)
    override fun onPopupWindowFinished(activity: Activity, webView: SDKWebView, jsonParams: String?) {
        LogHelper.d(logTag, "onPopupWindowFinished activity=$activity webView=$webView jsonParams=$jsonParams")
        var isRefuseClose = false
        if (jsonParams != null) {
            isRefuseClose = JSONObject(jsonParams).optInt(IS_REFUSED_CLOSED) == 1
        }
        GlobalPopupManager.onPopupWindowFinished(activity, webView, isRefuseClose)
    }
    /**
     * Uses getString rather than optString, so a missing ticket or randstr throws. The exception
     * is caught and logged, and CaptchaManager is never told about the result.
     */
    fun captchaVerifySuccess(activity: Activity?, jsonParams: String?) {
        LogHelper.d(logTag, "captchaVerifySuccess activity=$activity jsonParams=$jsonParams")
        try {
            val jsonObject = JSONObject(jsonParams)
            val ticket = jsonObject.getString("ticket")
            val randstr = jsonObject.getString("randstr")
            LogHelper.i(logTag, "captchaVerifySuccess,ticket:$ticket，randstr：$randstr")
            // Each of the three captcha methods builds a result from a different status code
            // (SUCCESS, CANCEL or FAIL) and sends it through the same handleCaptchaResult entry.
            val captchaVerifyResult = CaptchaVerifyResult(CaptchaVerifyResult.SUCCESS.code)
            captchaVerifyResult.captchaTicket = ticket
            captchaVerifyResult.captchaRandstr = randstr
            CaptchaManager.handleCaptchaResult(activity!!, captchaVerifyResult)
        } catch (e: Exception) {
            LogHelper.e(logTag, "captchaVerifySuccess Exception = $e")
        }
    }
    fun captchaVerifyCancel(activity: Activity?, jsonParams: String?) {
        LogHelper.d(logTag, "captchaVerifyCancel activity=$activity jsonParams=$jsonParams")
        try {
            val jsonObject = JSONObject(jsonParams)
            // appid is required: when it is missing, the cancel is only logged and never reaches
            // CaptchaManager.
            val appid = jsonObject.getString("appid")
            val captchaVerifyResult = CaptchaVerifyResult(CaptchaVerifyResult.CANCEL.code)
            captchaVerifyResult.appId = appid
            CaptchaManager.handleCaptchaResult(activity!!, captchaVerifyResult)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "captchaVerifyCancel Exception = $e")
        }
    }
    fun captchaVerifyFailed(activity: Activity?, jsonParams: String?) {
        LogHelper.d(logTag, "captchaVerifyFailed activity=$activity jsonParams=$jsonParams")
        try {
            val jsonObject = JSONObject(jsonParams)
            // All three fields are required. The info log comes after the handoff, so it appears
            // only when handleCaptchaResult returns normally.
            val appid = jsonObject.getString("appid")
            val errorCode = jsonObject.getString("errorCode")
            val errorMessage = jsonObject.getString("errorMessage")
            val captchaVerifyResult = CaptchaVerifyResult(CaptchaVerifyResult.FAIL.code)
            captchaVerifyResult.appId = appid
            captchaVerifyResult.errorCode = errorCode
            captchaVerifyResult.errorMessage = errorMessage
            CaptchaManager.handleCaptchaResult(activity!!, captchaVerifyResult)
            LogHelper.i(logTag, "captchaVerifyFailed,appid:$appid，errorCode：$errorCode，errorMessage：$errorMessage")
        } catch (e: Exception) {
            LogHelper.e(logTag, "captchaVerifyFailed Exception = $e")
        }
    }

    /**
     * Replies through NoticePermCallback; a parse failure is only logged, and the page gets no
     * reply.
     */
    fun checkNoticePerm(activity: Activity?, jsonParams: String?, jsCallback: JsCallback) {
        LogHelper.d(logTag, "checkNoticePerm activity=$activity jsonParams=$jsonParams callback=$jsCallback")
        try {
            val jsonObject = JSONObject(jsonParams)
            val callback = jsonObject.optString(CALLBACK)
            GuideManager.getInstance().checkNoticePermission(activity, NoticePermCallback(jsCallback, callback))
        } catch (e: Exception) {
            LogHelper.e(logTag, "checkNoticePerm Exception = $e")
        }
    }
    fun pushDetect(activity: Activity?, jsonParams: String?, jsCallback: JsCallback) {
        LogHelper.d(logTag, "pushDetect activity=$activity jsonParams=$jsonParams callback=$jsCallback")
        try {
            val jsonObject = JSONObject(jsonParams)
            val callback = jsonObject.optString(CALLBACK)
            // Only onSuccess is overridden here, and it is the only place this method calls
            // jsCallback, with JSParams(info, "1", "").
            GuideManager.getInstance().pushDetect(activity, object : GuideManager.DetectCallback<DetectResultInfo> {
                override fun onSuccess(detectResultInfo: DetectResultInfo) {
                    val params = JSParams(detectResultInfo, "1", "")
                    val callbackParams = GsonProvider.getGson().toJson(params)
                    LogHelper.d(logTag, "pushDetect callback js params = $callbackParams")
                    jsCallback.onFinished(callback, callbackParams)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "pushDetect Exception = $e")
        }
    }
    /**
     * Exceptions from opening the settings screen are caught, and only their message is logged.
     */
    fun openAppSystemSetting(activity: Activity?) {
        LogHelper.d(logTag, "openAppSystemSetting activity=$activity")
        try {
            GuideManager.getInstance().openAppSystemSetting(activity)
        } catch (e: Exception) {
            LogHelper.e(logTag, "openAppSystemSetting = " + e.message)
        }
    }
    /**
     * Exceptions from clearing the cache are caught and logged; the page is not told.
     */
    fun clearVideoCache(activity: Activity) {
        LogHelper.d(logTag, "clearVideoCache activity=$activity")
        try {
            VideoCompressManager.clearCache(activity)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "clearVideoCache Exception = " + e.message)
        }
    }
    /**
     * Stores compression settings for later use and sends no reply. Missing keys fall back to
     * fixed defaults, so {} builds CompressVideoConfig(1, 3, 0) before it is stored in
     * VideoConfigHolder.
     */
    fun compressVideoConfig(jsonParams: String?) {
        LogHelper.d(logTag, "compressVideoConfig jsonParams=$jsonParams")
        try {
            val jsonObject = JSONObject(jsonParams)
            val presetLevel = jsonObject.optInt(PRESET_LEVEL, 1)
            val bitrateLevel = jsonObject.optInt(BIT_RATE_LEVEL, 3)
            val bitrateInMbps = jsonObject.optInt(BIT_RATE_IN_MBPS, 0)
            val maxDuration = jsonObject.optInt(MAX_DURATION, 2)
            val maxSize = jsonObject.optInt(MAX_SIZE, 400)
            val loadingColor = jsonObject.optString(COMPRESS_LOADING_COLOR, "")
            val compressVideoConfig = CompressVideoConfig(presetLevel, bitrateLevel, bitrateInMbps)
            compressVideoConfig.retryCount = maxDuration.toLong()
            compressVideoConfig.timeoutMs = maxSize.toLong()
            compressVideoConfig.outputPath = loadingColor
            VideoConfigHolder.setVideoConfigInfo(compressVideoConfig)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "compressVideoConfig Exception = $e")
        }
    }
    /**
     * Opens a URL in the SDK web view or, when useBrowser is true, in the external browser. The
     * URL is rewritten before the open call.
     */
    fun openLink(activity: Activity, jsonParams: String?, useBrowser: Boolean) {
        LogHelper.d(logTag, "openLink activity=$activity jsonParams=$jsonParams useBrowser=${if (useBrowser) 1 else 0}")
        val jsonObject = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "openBrowser Exception = $e")
            return
        }
        var url = jsonObject.optString(URL)
        // The order of the rewrites matters: public params are appended first, and the login URL
        // is then built from that result, so with both flags set the login URL wraps the URL that
        // already has params.
        val isAppendParam = jsonObject.optInt(APPEND_PARAMS, 0) == 1
        if (isAppendParam) { //追加固定参数
            url = WebViewLauncher.addPublicParams(url)
        }
        val isLoginDir = jsonObject.optInt(LOGIN_DIR, 0) == 1
        if (isLoginDir) { //登录导流
            url = WebViewLauncher.buildLoginUrl(url)
        }
        if (useBrowser) { //外部浏览器
            WebViewUtil.openBrowser(activity, url)
        } else { //webview 打开
            // The in-app path also reads pageOrientation from the same JSON object.
            openWebView(activity, jsonObject, url)
        }
    }
    fun openRecharge(activity: Activity, jsonParams: String?, purchaseInfo: PurchaseInfo?) {
        LogHelper.d(logTag, "openRecharge activity=$activity jsonParams=$jsonParams purchaseInfo=$purchaseInfo")
        val jsonObject = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "openRecharge Exception = $e")
            return
        }
        // Only the exact value "googlePay" chooses the store purchase; any other value, including
        // a missing way (""), opens the third-party recharge page.
        val way: String? = jsonObject.optString(WAY)
        if (GOOGLE_PAY == way) {
            openStoreRecharge(activity, purchaseInfo)
        } else {
            openThirdRecharge(activity, purchaseInfo)
        }
    }
    /**
     * Records the same "third_part" purchase event that openThirdRecharge records, but opens no
     * page.
     */
    fun trackSelectThird(purchaseInfo: PurchaseInfo?) {
        LogHelper.d(logTag, "trackSelectThird purchaseInfo=$purchaseInfo")
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "third_part")
    }
    /**
     * A single consentMode value feeds three places in order: the DMA status in UserInformation,
     * the dmaType entry of the environment report, and the Firebase consent mode. A missing value
     * is passed everywhere as "".
     */
    fun viewProtocolFinish(context: Context?, jsonParams: String?) {
        LogHelper.d(logTag, "viewProtocolFinish context=$context jsonParams=$jsonParams")
        val jsonObject = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "viewProtocolFinish Exception = $e")
            return
        }
        val consentModel = jsonObject.optString("consentMode")
        UserInformation.getInstance().setDMAStatus(consentModel)
        val dmaParams: MutableMap<String, Any> = HashMap(2)
        dmaParams["dmaType"] = consentModel
        GlobalEnvReportTask().appendDmaType(context, dmaParams)
        FirebaseWrapper.getInstance().setFirebaseConsentMode(context, consentModel)
    }
    /**
     * The raw string goes to the tracker unparsed.
     */
    fun changeStoreStatus(jsonParams: String) {
        LogHelper.d(logTag, "changeStoreStatus jsonParams=$jsonParams")
        WebOperationTrackManager.getInstance().reportThirdPartPayResult(jsonParams)
    }
    /**
     * Replies to the page with a fixed success payload: JSParams with null data, code "1" and an
     * empty message.
     */
    fun hideNavContainerBack(jsonParams: String?, jsCallback: JsCallback) {
        LogHelper.d(logTag, "hideNavContainerBack jsonParams=$jsonParams callback=$jsCallback")
        LogHelper.i(logTag, "hideNavContainerBack jsonParams:$jsonParams")
        val jsonObject = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "hideNavContainerBack Exception = $e")
            return
        }
        val callback = jsonObject.optString(CALLBACK)
        val params = JSParams<Any>(null, "1", "")
        val callbackParams = GsonProvider.getGson().toJson(params)
        LogHelper.d(logTag, "hideNavContainerBack callback js params = $callbackParams")
        jsCallback.onFinished(callback, callbackParams)
    }
    /**
     * Reports web load time with the page's fields. When the page leaves out url, the web view's
     * current URL is filled in.
     */
    fun trackLoadTime(jsonParams: String, webView: SDKWebView?) {
        LogHelper.d(logTag, "trackLoadTime jsonParams=$jsonParams webView=$webView")
        LogHelper.i(logTag, "trackLoadTime params = $jsonParams")
        try {
            val data = JSONObject(jsonParams).toMap()
            // This checks for Kotlin null, so only a missing key triggers the fill. {"url":null}
            // is kept as JSONObject.NULL and is not replaced.
            if (data["url"] == null && webView != null) { //没有url字段上报当前页面url
                val url = webView.url
                if (url != null) {
                    data["url"] = url
                }
            }
            RiverDataMonitor.getInstance().trackWebLoadTime(data)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
    /**
     * A pageOrientation of 0, or a missing one, opens the page without extras; any other value is
     * passed as WEB_VIEW_ORIENTATION in a Bundle.
     */
    private fun openWebView(activity: Activity, jsonObject: JSONObject, url: String) {
        LogHelper.d(logTag, "openWebView activity=$activity jsonObject=$jsonObject url=$url")
        val pageOrientation = jsonObject.optInt(PAGE_ORIENTATION, 0)
        if (pageOrientation != 0) {
            val bundle = Bundle()
            bundle.putInt("WEB_VIEW_ORIENTATION", pageOrientation)
            WebViewLauncher.openUrlWithExtras(activity, url, bundle)
        } else {
            WebViewLauncher.openUrlWithExtras(activity, url, null)
        }
    }
    private fun openThirdRecharge(activity: Activity, purchaseInfo: PurchaseInfo?) {
        LogHelper.d(logTag, "openThirdRecharge activity=$activity purchaseInfo=$purchaseInfo")
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "third_part")
        // purchaseInfo is put into the options as is, even when it is null, and the RECHARGE web
        // page reads it from there.
        val options = Bundle(4)
        options.putSerializable("purchase_info", purchaseInfo)
        WebViewLauncher.openWebPage(activity, WebViewUtil.WebType.RECHARGE, options)
    }
    /**
     * Tracks the store purchase, tags the purchase info with channelSource "thirdPage", and starts
     * the purchase. The WEBVIEW callback is removed and the activity finished only after
     * startPurchase has been called.
     */
    private fun openStoreRecharge(activity: Activity, purchaseInfo: PurchaseInfo?) {
        LogHelper.d(logTag, "openStoreRecharge activity=$activity purchaseInfo=$purchaseInfo")
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "google")
        purchaseInfo?.channelSource = "thirdPage"
        // When purchaseBusiness is null, no purchase starts, but the WEBVIEW callback is still
        // removed and the activity still finishes.
        purchaseBusiness?.startPurchase(activity, purchaseInfo)
        SDKCallbackInstance.getInstance().removeCallback(SDKCallbackType.WEBVIEW)
        //WebView Finish
        activity.finish()
    }
    private fun requestSwitchAccount(activity: Activity, type: String, extend: String, pwd: String, account: String, code: String
        , phoneCode: String, checkBindStatus: String, isSubGameNews: String, callback: String, jsCallback: JsCallback) {
        LogHelper.d(logTag, "requestSwitchAccount activity=$activity type=$type extend=$extend pwd=*** account=$account code=$code phoneCode=$phoneCode checkBindStatus=$checkBindStatus isSubNews=$isSubGameNews callbackMethod=$callback callback=$jsCallback")
        // The call-login event is tracked before the switch is launched, so it is recorded even if
        // the switch later fails.
        val userType = toUserType(type)
        val callLoginType = CallLoginType.get(userType)
        RiverDataMonitor.getInstance().trackCallLogin(callLoginType)
        // The default behavior is 1. It becomes 2 only for a Facebook switch when the Facebook SDK
        // already holds a current access token.
        var loginBehavior = 1
        if (UserType.FACEBOOK_TYPE == userType && AccessToken.getCurrentAccessToken() != null) { //FB登录并且AccessToken不为空时传2
            loginBehavior = 2
        }
        // The bundle holds nine entries: the user type, the Facebook behavior and seven page
        // fields, each under its own key.
        val loginParams = DataBundle(9)
        loginParams.putStringData("USERTYPE", userType.toString())
        loginParams.putIntData("FB_LOGINBEHAVIOR", loginBehavior)
        loginParams.putStringData("MIGRATE_CODE", extend)
        loginParams.putStringData("MIGRATE_CODE_PWD", pwd)
        loginParams.putStringData("LOGIN_PLATFORM_ACCOUNT", account)
        loginParams.putStringData("LOGIN_VERIFY_CODE", code)
        loginParams.putStringData("LOGIN_CHECK_IS_BIND", checkBindStatus)
        loginParams.putStringData("LOGIN_AREA_CODE", phoneCode)
        loginParams.putStringData("LOGIN_SUB_NEWS", isSubGameNews)
        GlobalScope.launch(Dispatchers.Main, block = SwitchAccountBlock(activity, loginParams, this, jsCallback, callback, userType))
    }
    /**
     * Tracks the bind call, then launches BindAccountBlock on the main dispatcher, passing this
     * presenter along.
     */
    private fun requestBindAccount(activity: Activity, type: String, callback: String, jsCallback: JsCallback) {
        LogHelper.d(logTag, "requestBindAccount activity=$activity bindType=$type callbackMethod=$callback callback=$jsCallback")
        val userType = toUserType(type)
        val callBindType = CallLoginType.get(userType)
        RiverDataMonitor.getInstance().trackCallBind(callBindType)
        GlobalScope.launch(Dispatchers.Main, block = BindAccountBlock(activity, userType, this, jsCallback, callback))
    }
    /**
     * Delivers a switch result to the game. When no SWITCH callback is registered, nothing
     * happens, not even tracking.
     */
    fun switchAccountCallback2Game(userType: UserType?, code: Int, errorMsg: String, loginParams: Map<String, String>) {
        LogHelper.d(logTag, "switchAccountCallback2Game userType=$userType code=$code errorMsg=$errorMsg loginParams=$loginParams")
        val switchCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackType.SWITCH)
        if (switchCallback != null) {
            val callLoginType = CallLoginType.get(userType)
            RiverDataMonitor.getInstance().trackLoginCallback(callLoginType)
            // Code 1 forwards loginParams unchanged. Any other code sends onResult(0) with only
            // the error under msg, so code 0 with "busy" gives {msg=busy}.
            if (code == 1) { //切账号成功
                GlobalLoginManager.callback2Game(loginParams, switchCallback)
            } else {
                val callResult: MutableMap<String?, String?> = HashMap<String?, String?>(4)
                callResult.put(MSG, errorMsg)
                switchCallback.onResult(0, callResult)
            }
        }
    }

    /**
     * The payload is taken from the current UserInformation, not from userType; userType is used
     * only to track the bind callback. Nothing is sent when no ACCOUNT_BINDINFO callback is
     * registered.
     */
    internal fun callbackAccountUnbindInfo2Game(userType: UserType, msg: String?) {
        LogHelper.d(logTag, "callbackAccountUnbindInfo2Game userType=$userType msg=$msg")
        val instance = SDKCallbackInstance.getInstance()
        if (instance.hasCallback(SDKCallbackType.ACCOUNT_BINDINFO)) {
            val accountBindInfoCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackType.ACCOUNT_BINDINFO)
            val callResult: MutableMap<String?, String?> = HashMap(8)
            callResult.put("USER_TYPE", UserInformation.getInstance().curUserType.toString())
            callResult.put(MSG, msg)
            callResult.put("UID", UserInformation.getInstance().userId)
            callResult.put("GAME_TOKEN", UserInformation.getInstance().gameToken)
            callResult.put("TIMESTAMP", UserInformation.getInstance().loginTimeStamp)
            RiverDataMonitor.getInstance().trackBindCallback(CallLoginType.get(userType))
            GlobalLoginManager.callback2Game(callResult as Map<String, String>, accountBindInfoCallback)
        }
    }

    /**
     * Has the same body and payload keys as callbackAccountUnbindInfo2Game. syncPlatformIDBindInfo
     * calls it after writing the email and phone flags, so the game is notified after the new
     * state is stored.
     */
    internal fun callbackAccountBindInfo2Game(userType: UserType, msg: String?) {
        LogHelper.d(logTag, "callbackAccountBindInfo2Game userType=$userType msg=$msg")
        val instance = SDKCallbackInstance.getInstance()
        if (instance.hasCallback(SDKCallbackType.ACCOUNT_BINDINFO)) {
            val accountBindInfoCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackType.ACCOUNT_BINDINFO)
            val callResult: MutableMap<String?, String?> = HashMap(8)
            callResult.put("USER_TYPE", UserInformation.getInstance().curUserType.toString())
            callResult.put(MSG, msg)
            callResult.put("UID", UserInformation.getInstance().userId)
            callResult.put("GAME_TOKEN", UserInformation.getInstance().gameToken)
            callResult.put("TIMESTAMP", UserInformation.getInstance().loginTimeStamp)
            RiverDataMonitor.getInstance().trackBindCallback(CallLoginType.get(userType))
            GlobalLoginManager.callback2Game(callResult as Map<String, String>, accountBindInfoCallback)
        }
    }

    /**
     * Short form used by initPageInfo; it passes an empty sdkPopStatus, so the tknSdkPopStatus
     * sent to the page is "".
     */
    private fun buildPlatBindInfo(context: Context, result: Int, msg: String): String {
        LogHelper.d(logTag, "buildPlatBindInfo context=$context result=$result msg=$msg")
        return buildPlatBindInfo(context, result, msg, "")
    }
    /**
     * Builds the JSON reply that describes the user's bind state: ten platform entries in a fixed
     * order, user info, the login base URL, supported bind types, a bindCode and a popup status.
     */
    internal fun buildPlatBindInfo(context: Context, result: Int, msg: String, sdkPopStatus: String): String {
        LogHelper.d(logTag, "buildPlatBindInfo context=$context result=$result msg=$msg sdkPopStatus=$sdkPopStatus")
        val platBindInfos: MutableList<PlatBindInfo> = ArrayList(10)
        platBindInfos.add(PlatBindInfo("gp", UserBindInfo.getBindGooglePlay(), UserBindInfo.getGpName()))
        platBindInfos.add(PlatBindInfo("fb", UserBindInfo.getBindFacebook(), UserBindInfo.getFbName()))
        platBindInfos.add(PlatBindInfo("tw", UserBindInfo.getBindTwitter(), UserBindInfo.getTwName()))
        // The "gc" entry always carries empty values, and "em" and "ph" carry no display name.
        platBindInfos.add(PlatBindInfo("gc", "", ""))
        platBindInfos.add(PlatBindInfo("ln", UserBindInfo.getBindLine(), UserBindInfo.getLineName()))
        platBindInfos.add(PlatBindInfo("nv", UserBindInfo.getBindNaver(), UserBindInfo.getNaverName()))
        platBindInfos.add(PlatBindInfo("hw", UserBindInfo.getBindHuawei(), UserBindInfo.getHuaweiName()))
        platBindInfos.add(PlatBindInfo("vk", UserBindInfo.getBindVK(), UserBindInfo.getVkName()))
        platBindInfos.add(PlatBindInfo("em", UserBindInfo.getBindEmail(), ""))
        platBindInfos.add(PlatBindInfo("ph", UserBindInfo.getBindPhone(), ""))
        val serverId = UserInformation.getInstance().serverId
        val roleName = UserInformation.getInstance().roleName
        val userId = UserInformation.getInstance().userId
        val account = UserInformation.getInstance().loginAccount
        val userInfo = JsUserInfo("", serverId, "", roleName, userId, account)
        // Consent fields are added to the user info only when the stored privacy rule equals 6.
        if (GlobalLoginDao.getShowPrivacyRule(context) == 6) {
            val dmaType = UserInformation.getInstance().getDMAType()
            val dmaStatus = UserInformation.getInstance().getDMAStatus()
            appendDMAStatus(userInfo, dmaType, dmaStatus)
        }
        val baseUrl = WebViewLauncher.defaultDirLoginUrl
        val supportList: List<String> = LoginViewFactory.getSupportBindType(context)
        // bindCode is set only for the two listed results: result -901201 gives "-901201", while
        // any other result, including 1, gives "".
        val bindCode = if (result == -901201 || result == -901301) result.toString() else ""
        // Only "1" passes through; any other sdkPopStatus is sent as "".
        val tknSdkPopStatus: String =
            if (ONE == sdkPopStatus) ONE else {
                ""
            }
        val bindInfo =
            BindInfo(platBindInfos, baseUrl, userInfo, supportList, bindCode, tknSdkPopStatus)
        // The top-level code is "1" only when result is exactly 1 and "0" otherwise, so -901201
        // gives code "0" with bindCode "-901201".
        val code = if (result == 1) "1" else "0"
        val params = JSParams(bindInfo, code, msg)
        return GsonProvider.getGson().toJson(params)
    }
    /**
     * A null userInfo leaves everything unchanged.
     */
    private fun appendDMAStatus(userInfo: JsUserInfo?, type: String, status: String) {
        LogHelper.d(logTag, "appendDMAStatus userInfo=$userInfo type=$type status=$status")
        if (userInfo != null) {
            userInfo.consentType = type
            userInfo.consentMode = status
        }
    }
    /**
     * Matching is exact and case-sensitive. The codes match those in buildPlatBindInfo, plus "mg";
     * "gc" and any other string map to NULL_TYPE.
     */
    private fun toUserType(type: String): UserType {
        LogHelper.d(logTag, "toUserType type=$type")
        return when (type) {
            "gp" -> {
                UserType.GOOGLE_TYPE
            }
            "fb" -> {
                UserType.FACEBOOK_TYPE
            }
            "tw" -> {
                UserType.TWITTER_TYPE
            }
            "nv" -> {
                UserType.NAVER_TYPE
            }
            "ln" -> {
                UserType.LINE_TYPE
            }
            "hw" -> {
                UserType.HUAWEI_TYPE
            }
            "vk" -> {
                UserType.VK_TYPE
            }
            "em" -> {
                UserType.EMAIL_TYPE
            }
            "ph" -> {
                UserType.PHONE_TYPE
            }
            "mg" -> {
                UserType.MIGRATE_CODE
            }
            else -> UserType.NULL_TYPE
        }
    }

    // Converts a JSONObject into a map, recursing into nested objects and arrays
    private fun JSONObject.toMap(): MutableMap<String, Any> {
        // JSONObject.NULL values are stored as they are, not as Kotlin null. The map is mutable,
        // which lets trackLoadTime add url afterwards.
        LogHelper.d(logTag, "toMap \$this\$toMap=$this")
        val map = mutableMapOf<String, Any>()
        val keys = this.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            var value = this.get(key)
            if (value is JSONArray) {
                value = value.toList()
            } else if (value is JSONObject) {
                value = value.toMap()
            }
            map[key] = value
        }
        return map
    }

    /**
     * Keeps the array's index order and turns nested arrays and objects recursively, in the same
     * way toMap does.
     */
    private fun JSONArray.toList(): List<Any> {
        LogHelper.d(logTag, "toList \$this\$toList=$this")
        val list = ArrayList<Any>()
        for (i in 0 until this.length()) {
            var value = this.get(i)
            if (value is JSONArray) {
                value = value.toList()
            } else if (value is JSONObject) {
                value = value.toMap()
            }
            list.add(value)
        }
        return list
    }

    companion object {
        /**
         * Logs once, when the companion object is first initialized.
         */
        init {
            LogHelper.d("GlobalJSPresenter", "<clinit>")
        }

        /**
         * Only value accepted for sdkPopStatus in buildPlatBindInfo.
         */
        private const val ONE = "1"
        /**
         * These six keys are read by compressVideoConfig, each with its own default when absent.
         */
        const val PRESET_LEVEL = "presetLevel"
        const val BIT_RATE_LEVEL = "bitRateLevel"
        const val BIT_RATE_IN_MBPS = "bitRateInMbps"
        const val MAX_DURATION = "maxDuration"
        const val MAX_SIZE = "maxSize"
        const val COMPRESS_LOADING_COLOR = "compressLoadingColor"
        private const val FEEDBACK_ID = "feedbackId"
        private const val UPLOAD_RELATE_ID = "uploadRelateId"
        private const val UPLOAD_ID = "uploadId"
        private const val TOKEN = "token"
        private const val PAGE_ORIENTATION = "pageOrientation"
        /**
         * A value of 1 under this key marks the popup as refused in onPopupWindowFinished.
         */
        const val IS_REFUSED_CLOSED = "isRefusedClosed"
        const val IS_FAILED = "isFailed"
        const val PRODUCT_ID = "productId"
        const val CP_PRODUCT_ID = "cpProductId"
        const val ACTIVITY_ID = "activityId"
        const val TCA_ACTION_ID = "tcaActionId"
        const val DEEP_LINK_ID = "deepLinkId"
        const val PURCHASE_TYPE = "purchaseType"
        const val PRODUCT_DETAILS = "productDetails"
        /**
         * The page puts the name of its JS reply function under this key; it is passed back as the
         * first argument of onFinished.
         */
        const val CALLBACK = "callback"
        const val TYPE = "type"
        const val CODE = "code"
        const val RESULT = "result"
        const val MSG = "msg"
        /**
         * switchAccount reads extend and pw as the migrate code and its password.
         */
        const val EXTEND = "extend"
        const val PW = "pw"
        const val URL = "url"
        /**
         * Only the value GOOGLE_PAY under this key selects the store purchase in openRecharge.
         */
        const val WAY = "way"
        const val GOOGLE_PAY = "googlePay"
        const val THIRD_TYPE = "thridType"
        const val CONTENT = "content"
        const val LOGIN_DIR = "loginDir"
        const val APPEND_PARAMS = "appendParams"
        const val TITLE = "title"
        const val ACCOUNT = "account"
        const val PHONE_CODE = "phoneCode"
        const val CHECK_IS_BIND = "checkIsBind"
        const val IS_SUB_GAME_NEWS = "isSubGameNews"
        /**
         * Keys inside the nested data object of syncPlatformIDBindInfo.
         */
        const val IS_BIND_EMAIL_KEY = "IS_BIND_EMAIL"
        const val IS_BIND_PHONE_KEY = "IS_BIND_PHONE"
        /**
         * The only type values syncPlatformIDBindInfo acts on.
         */
        const val EMAIL = "email"
        const val PHONE = "phone"
    }
}
