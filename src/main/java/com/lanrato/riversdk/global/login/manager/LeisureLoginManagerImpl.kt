/*
 * Runs login and third-party logout for anonymous, Google and Facebook accounts on top of
 * BaseLoginManager. Callers enter through doLoginAction, and autoLogin also ends there with the
 * saved type. With a network it starts direct login or platform auth; without one it authenticates
 * where needed and answers from LoginCacheManager. requestServerForFacebook and
 * requestServerForGoogle sign and post the platform credentials, sending results to
 * handleCallbackSuccess or, on failure, to handleCallbackNetError. Shared state lives in
 * singletons: SDKInformation config flags and keys, UserInformation user id and third platform,
 * and the login type kept by LoginTypeStore.
 */
package com.lanrato.riversdk.global.login.manager

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.login.cache.LoginCacheManager
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.data.annotation.RiverLogger
import com.lanrato.riversdk.global.login.view.WelcomeDialog
import com.lanrato.riversdk.global.net.BusinessRequestUtil
import com.lanrato.riversdk.r1a.CommonUtils
import com.lanrato.riversdk.utils.NetworkUtils
import com.lanrato.riversdk.r1a.TimeUtils
import com.lanrato.riversdk.r1c.ResultCallback
import com.lanrato.riversdk.r1f.JsonRequestCallback
import com.lanrato.riversdk.r1f.LoginCallback
import com.lanrato.riversdk.r1k.RequestCallbackWrapper
import com.lanrato.riversdk.r1S.SignUtils
import com.lanrato.riversdk.r1U.ThirdPlatformUtils
import com.lanrato.riversdk.r1w.RequestCacheManager
import com.lanrato.riversdk.h3.LoginTypeStore
import com.lanrato.riversdk.i3.ErrorStateManager
import com.lanrato.riversdk.v.ApiUrlManager
import com.lanrato.riversdk.b.RequestSender
import org.json.JSONObject
import java.util.HashMap

/**
 * Holds no fields besides the companion TAG, so instances carry no state between calls; everything
 * goes through base class helpers and SDK singletons.
 */
class LeisureLoginManagerImpl : BaseLoginManager() {
    /**
     * 根据用户类型选择登录逻辑或者上报事件逻辑
     *
     * @param activity  上下文
     * @param loginType 用户选择的登录类型
     * @param dataBundle 透传的参数
     * @param callback  回调结果
     */
    private fun chooseLoginOrReportAction(
        activity: Activity?,
        loginType: UserType?,
        dataBundle: DataBundle?,
        callback: LoginCallback<Map<String, String>>?
    ) {
        LogHelper.i(TAG, "chooseLoginOrReportAction")
        // ANYNOMOUS_TYPE logs in directly without auth. Google and Facebook first track an auth
        // event, then start platform auth. Every other type, including null, fails at once with
        // -1. callback is null when handleLoginCache re-runs the login after a cache hit, so
        // results of that run reach no caller.
        when (loginType) {
            UserType.ANYNOMOUS_TYPE -> directLogin(activity, callback)
            UserType.GOOGLE_TYPE -> {
                trackAuth(loginType)
                auth(activity, loginType, callback)
            }

            UserType.FACEBOOK_TYPE -> {
                // Facebook auth takes a plain Bundle, so the DataBundle's data is unwrapped; a
                // null DataBundle gives an empty Bundle, while Google auth takes no extra data.
                val data = if (dataBundle == null) Bundle() else dataBundle.getData()
                trackAuth(loginType)
                auth(activity, loginType, data, callback)
            }

            else -> callback?.onFailure(-1, "not support login type")
        }
    }

    /**
     * 登录接口，无网络时走缓存处理
     *
     * @param activity
     * @param loginType
     * @param dataBundle
     * @param callback
     */
    override fun doLoginAction(
        activity: Activity?,
        loginType: UserType?,
        dataBundle: DataBundle?,
        callback: LoginCallback<Map<String, String>>?
    ) {
        LogHelper.i(TAG, "doLoginAction")
        // Read from the game config on each login (default false) and carried in the DataBundle
        // under FB_EXTEND_PERMISSIONS, so the Facebook auth path receives it.
        val isFBExtendPermissions =
            SDKInformation.getInstance().gameConfig.getBoolData("RiverSDK.FB.ExtendPermissions", false)
        // A null dataBundle is replaced by a new one so the flag can always be written; a
        // passed-in bundle has the flag added to it.
        val bundle = dataBundle ?: DataBundle()
        bundle.putBoolData("FB_EXTEND_PERMISSIONS", isFBExtendPermissions)
        // Offline logins go to the cache path with code 10001 and the localized network notice,
        // which become the error reported if no cache entry is found.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            LogHelper.i(TAG, "doLoginAction no network, handleNetworkInvalidedLogin")
            val msg = ResourceUtils.getString(activity, "g1_network_error_notice")
            handleNetworkInvalidedLogin(
                activity, loginType, bundle, 10001, msg, callback
            )
        } else {
            LogHelper.i(TAG, "doLoginAction chooseLoginOrReportAction")
            chooseLoginOrReportAction(activity, loginType, bundle, callback)
        }
    }

    /**
     * 无网络情况下处理
     * 未开启登录缓存时直接回调错误；游客类型直接使用本地缓存登录，
     * Facebook、Google 类型先进行第三方授权获取用户ID，再使用对应的本地缓存登录。
     *
     * @param activity 游戏上下文
     * @param type        登录方式
     * @param dataBundle  传递的参数
     * @param errorCode   错误码
     * @param errorMsg    错误信息
     * @param callback    回调接口
     */
    private fun handleNetworkInvalidedLogin(
        activity: Activity?,
        type: UserType?,
        dataBundle: DataBundle?,
        errorCode: Int,
        errorMsg: String?,
        callback: LoginCallback<Map<String, String>>?
    ) {
        LogHelper.i(TAG, "handleNetworkInvalidedLogin")
        // Used only for string lookups below; it is null when activity is null.
        val context = activity?.applicationContext
        // Cache fallback defaults to on; when the config turns it off, the offline error goes
        // straight to onError.
        val isOpenCache =
            SDKInformation.getInstance().gameConfig.getBoolData("RiverSDK.OpenLoginCache", true)
        if (!isOpenCache) {
            LogHelper.d(
                TAG, "handleNetworkInvalidedLogin use cache not open!!"
            )
            callback?.onError(errorCode, errorMsg)
            return
        }
        when (type) {
            // Anonymous accounts are keyed by the gpid from SDKInformation, so no auth step is
            // needed before the cache lookup.
            UserType.ANYNOMOUS_TYPE ->
                //判断缓存
                handleLoginCache(
                    activity,
                    type,
                    SDKInformation.getInstance().gpid,
                    dataBundle,
                    errorCode,
                    errorMsg,
                    callback
                )

            // Google auth still runs offline because its result bundle carries the userId that
            // keys the cache entry.
            UserType.GOOGLE_TYPE -> requestAuthGoogleApi(
                activity,
                0,
                object : ResultCallback<Bundle> {
                    override fun onSuccess(result: Bundle) {
                        // A missing userId yields null, which is then passed to getCache as the
                        // key.
                        val userId = result.getString("userId")
                        handleLoginCache(
                            activity,
                            type,
                            userId,
                            dataBundle,
                            errorCode,
                            errorMsg,
                            callback
                        )
                    }

                    override fun onFailure(code: Int, msg: String) {
                        callback?.onFailure(code, msg)
                    }

                    override fun onError(code: Int, msg: String, params: Map<String, String>) {
                        // onError and onCancel both funnel into this object's onFailure, so the
                        // caller only sees onFailure from a failed or cancelled auth.
                        onFailure(code, msg)
                    }

                    override fun onCancel() {
                        val cancelMsg = ResourceUtils.getString(context, "r1_user_cancel")
                        // Cancellation is reported as code -1 with the localized user-cancel text.
                        onFailure(-1, cancelMsg)
                    }
                })

            // Same flow as Google, but Facebook auth receives the unwrapped Bundle, which holds
            // the FB_EXTEND_PERMISSIONS flag set in doLoginAction.
            UserType.FACEBOOK_TYPE -> requestAuthFacebookApi(
                activity,
                0,
                if (dataBundle == null) Bundle() else dataBundle.getData(),
                object : ResultCallback<Bundle> {
                    override fun onSuccess(result: Bundle) {
                        val userId = result.getString("userId")
                        handleLoginCache(
                            activity, type, userId, dataBundle, errorCode, errorMsg, callback
                        )
                    }

                    override fun onFailure(code: Int, msg: String) {
                        callback?.onFailure(code, msg)
                    }

                    override fun onError(code: Int, msg: String, params: Map<String, String>) {
                        onFailure(code, msg)
                    }

                    override fun onCancel() {
                        val msg = ResourceUtils.getString(context, "r1_user_cancel")
                        onFailure(-1, msg)
                    }
                })

            else -> {
                // Any other type, including null, is reported as onFailure with -1 and the
                // user-cancel text.
                val msg = ResourceUtils.getString(context, "r1_user_cancel")
                callback?.onFailure(-1, msg)
            }
        }
    }

    /**
     * 自动登录：读取上次保存的登录类型进行登录
     */
    override fun autoLogin(activity: Activity?, callback: LoginCallback<Map<String, String>>?) {
        LogHelper.i(TAG, "autoLogin")
        // The stored string is converted first; the checks below then override the result for
        // empty, NULL_TYPE and MIGRATE_CODE values.
        val strType = LoginTypeStore.getInstance().getUserTypeStr(activity)
        var loginType: UserType = UserType.toUserType(strType)
        // Example: a stored empty string or the text of NULL_TYPE becomes ANYNOMOUS_TYPE without
        // touching the store; a stored MIGRATE_CODE also becomes ANYNOMOUS_TYPE and that is
        // written back, so later auto logins read the anonymous type directly.
        if (CommonUtils.isEmpty(strType) || UserType.NULL_TYPE.toString() == strType) {
            loginType = UserType.ANYNOMOUS_TYPE
        } else if (loginType === UserType.MIGRATE_CODE) {
            loginType = UserType.ANYNOMOUS_TYPE
            LoginTypeStore.getInstance().saveUserType(activity, loginType)
        }
        // No DataBundle is passed; doLoginAction creates one to hold the Facebook flag.
        doLoginAction(activity, loginType, null, callback)
    }

    /**
     * 没有网络时取本地的缓存数据
     *
     * @param activity
     * @param type
     * @param uniqueId
     * @param bundle
     * @param errorCode
     * @param errorMsg
     * @param callback
     */

    @RiverLogger
    fun handleLoginCache(
        activity: Activity?,
        type: UserType?,
        uniqueId: String?,
        bundle: DataBundle?,
        errorCode: Int,
        errorMsg: String?,
        callback: LoginCallback<Map<String, String>>?
    ) {
        LogHelper.i(TAG, "handleLoginCache")
        val loginCacheManager = LoginCacheManager
        // The lookup key is the pair of login type and uniqueId; a null entry means nothing is
        // cached for that account.
        val entry = loginCacheManager.getCache(type, uniqueId)
        if (entry != null) {
            val jsonObject = entry.loginResult
            LogHelper.d(TAG, "use cache:" + CommonUtils.format(entry))
            // The caller is answered from the cached login result, using the user type stored in
            // the entry, with true as the extra flag.
            handleCallbackSuccess(
                activity, entry.userType, uniqueId, jsonObject, true, callback
            )
            // The cache use is reported after the callback, together with the original error
            // message.
            loginCacheManager.reportEvent(uniqueId, type, errorMsg, entry)
            // After the cached answer, the login for the same type is started again with no
            // callback, so its outcome is never delivered to the caller.
            chooseLoginOrReportAction(
                activity, type, bundle, null
            )
        } else {
            // Cache miss: the original offline error code and message go to onError.
            callback?.onError(errorCode, errorMsg)
        }
    }

    override fun showWelcomeToast(
        activity: Activity?, callback: WelcomeDialog.Callback?
    ) {
    }

    /**
     * 保存登录请求的结果到缓存中
     *
     * @param loginResult
     * @param requestEntity
     */
    private fun saveLoginCacheEntry(loginResult: JSONObject, requestEntity: RequestEntity?) {
        LogHelper.i(TAG, "saveLoginCacheEntry")
        // Fields are copied only when the response has a data object and an entity was given;
        // upper-case server keys map to camel-case entity keys, and missing keys become empty
        // strings through optString.
        val data = loginResult.optJSONObject("data")
        if (data != null && requestEntity != null) {
            requestEntity.put("uid", data.optString("UID"))
            requestEntity.put("loginAccount", data.optString("LOGIN_ACCOUNT"))
            requestEntity.put("pid", data.optString("PID"))
            requestEntity.put("originUserType", data.optString("ORIGIN_USER_TYPE"))
            requestEntity.put("registerTime", data.optString("REGISTER_TIME"))
            requestEntity.put("remark", data.optString("REMARK"))
        }
        // The entity is saved under the login key whether or not fields were added to it.
        RequestCacheManager.getInstance().save("login", requestEntity)
    }

    /**
     * 处理当服务器请求失败后的逻辑，处理请求缓存功能。
     * 流程：
     * 1、判断是否开启登录缓存。
     * 2、根据登录类型和唯一ID取本地缓存，命中则保存请求记录、回调成功并上报。
     *
     * @param activity
     * @param type
     * @param uniqueId
     * @param requestEntity
     * @param errorCode
     * @param errorMsg
     * @param callback
     */
    override fun handleCallbackNetError(
        activity: Activity?,
        type: UserType?,
        uniqueId: String?,
        requestEntity: RequestEntity?,
        errorCode: Int,
        errorMsg: String?,
        callback: LoginCallback<Map<String, String>>?
    ) {
        LogHelper.i(TAG, "handleCallbackNetError")
        // Same config switch as the offline path: with caching off, the server error goes straight
        // to onError.
        val isOpenCache =
            SDKInformation.getInstance().gameConfig.getBoolData("RiverSDK.OpenLoginCache", true)
        if (!isOpenCache) {
            LogHelper.d(
                TAG, "handleCallbackNetError use cache not open!!"
            )
            callback?.onError(errorCode, errorMsg)
            return
        }
        // 迁移码登录不使用缓存，直接回调错误
        if (type === UserType.MIGRATE_CODE) {
            callback?.onError(errorCode, errorMsg)
            return
        }
        val loginCacheManager = LoginCacheManager
        // Same lookup as handleLoginCache, but here the server request has already failed, so no
        // login is re-run afterwards.
        val entry = loginCacheManager.getCache(type, uniqueId)
        if (entry != null) {
            val jsonObject = entry.loginResult
            // Before answering, the failed request entity is filled with the cached account fields
            // and stored through saveLoginCacheEntry.
            saveLoginCacheEntry(jsonObject, requestEntity)
            LogHelper.d(
                TAG, "use cache:" + CommonUtils.format(entry)
            )
            handleCallbackSuccess(
                activity, entry.userType, uniqueId, entry.loginResult, true, callback
            )
            loginCacheManager.reportEvent(uniqueId, type, errorMsg, entry)
        } else {
            callback?.onError(errorCode, errorMsg)
        }
    }

    /**
     * 登录失败后的回调处理
     */
    protected override fun loginFailedCallback(
        activity: Activity?,
        userType: UserType,
        isRegister: Boolean,
        code: Int,
        msg: String?,
        data: JSONObject?,
        callback: LoginCallback<Map<String, String>>
    ) {
        // Tracking always uses the fixed code 10002 and the message, not the code argument.
        // Register failures and login failures go to different events, and a login failure is
        // tracked twice, the second time with the request_login_api step name.
        if (isRegister) {
            RiverDataMonitor.getInstance()
                .trackRegisterFailed(10002, msg)
        } else {
            RiverDataMonitor.getInstance()
                .trackLoginFailed(userType, 10002, msg)
            RiverDataMonitor.getInstance().trackLoginFailed(
                userType, "request_login_api", 10002, msg
            )
        }
        // Every failure below is reported through this wrapped callback from
        // getHandleFailResultCallback, never through the raw callback.
        val loginCallback: LoginCallback<Map<String, String>> =
            getHandleFailResultCallback(code, msg, data, callback)
        if (data != null) {
            val errorCodeV1 = data.optString("ERROR_CODE")
            // The branches below use the login type saved in LoginTypeStore, not the userType
            // argument.
            val savedTypeStr = LoginTypeStore.getInstance().getUserTypeStr(activity)
            val savedType: UserType = UserType.toUserType(savedTypeStr)
            // Example: ERROR_CODE "1" with a saved third-party type goes to handleLoginErrorCode1
            // and stops; with any other saved type it falls through to the ERROR_CODE_V2 checks.
            if ("1" == errorCodeV1) {
                if (ThirdPlatformUtils.isThirdPlatLogin(savedType)) {
                    // 处理登录错误码  类型为1
                    handleLoginErrorCode1(activity, savedType, loginCallback)
                    return
                }
            }
            val errorCodeV2 = data.optString("ERROR_CODE_V2")
            var isNormalLoginRetry = true
            // This pending flag from LoginTypeStore marks a third-party login as in progress.
            val thirdPlatformLogining =
                LoginTypeStore.getInstance().isThirdLoginPending(activity)
            // ERROR_CODE_V2 "200" hands off to handleThirdTypeRequestFailed. If a third-party
            // login was pending, the flag is cleared first and isNormalLoginRetry is passed as
            // false; otherwise it stays true.
            if ("200" == errorCodeV2) {
                if (thirdPlatformLogining) {
                    LoginTypeStore.getInstance().setThirdLoginPending(activity, false)
                    isNormalLoginRetry = false
                }
                handleThirdTypeRequestFailed(
                    activity, savedType, isNormalLoginRetry, msg, loginCallback
                )
            } else if (code == -900209) {
                if (savedType === UserType.NORMAL_TYPE) {
                    ErrorStateManager.getInstance().reset(activity)
                }
                loginCallback.onFailure(0, msg)
            } else {
                loginCallback.onFailure(0, msg)
                return
            }
        } else {
            // With no response data, the failure is reported with code 0 and the message.
            loginCallback.onFailure(0, msg)
        }
    }

    /**
     * 处理facebook认证成功后请求服务器的操作
     *
     * @param activity
     * @param userId
     * @param accessToken
     * @param businessToken
     * @param isAutoLogin
     * @param callback
     */
    override fun requestServerForFacebook(
        activity: Activity?,
        userId: String?,
        accessToken: String?,
        businessToken: String?,
        isAutoLogin: Boolean,
        callback: LoginCallback<Map<String, String>>?
    ) {
        LogHelper.i(TAG, "requestServerForFacebook")
        // Sets the third platform on the shared UserInformation before the request, so it stays
        // set whatever the response.
        UserInformation.getInstance().thirdPlatform = "fb"
        val timeStamp = TimeUtils.timeStamp()
        val appId =
            SDKInformation.getInstance().gameConfig.getStringData("FACEBOOK_APP_ID")
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val productId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val currentUserId = UserInformation.getInstance().userId
        // Sent as autoLoginId alongside the current uid from UserInformation.
        val oldUserId = getCompatibleLoginId(activity)
        val originSign = StringBuilder()
        // The signature input is plain concatenation in this order: appId, businessToken,
        // accessToken, current uid, game code, timestamp, secret key. A null value is appended as
        // the text null, and the timestamp signed is the same one sent in the bundle.
        originSign.append(appId).append(businessToken).append(accessToken).append(currentUserId)
            .append(gameCode).append(timeStamp)
            .append(SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY"))
        val sign: String = SignUtils.sign(originSign.toString())
        val bundle = Bundle()
        bundle.putString("autoLoginId", oldUserId)
        bundle.putString("uid", currentUserId)
        bundle.putString("accessToken", accessToken)
        bundle.putString("appId", appId)
        bundle.putString("businessToken", businessToken)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("gameCode", gameCode)
        bundle.putString("gameId", productId)
        bundle.putString("sign", sign)
        // The sign goes into the same bundle that becomes the request entity, next to the fields
        // it covers.
        val requestEntity = RequestEntity.obtain(bundle)
        val url =
            ApiUrlManager.getInstance().getUrl(1, "facebook/sdk_login_v2")
        // Responses pass through RequestCallbackWrapper tagged FACEBOOK_TYPE. On success, the
        // userId parameter, not the uid sent, goes to handleCallbackSuccess.
        BusinessRequestUtil.doPostRequest(activity, url, requestEntity,
            false,
                RequestCallbackWrapper(UserType.FACEBOOK_TYPE, object :
                    JsonRequestCallback<JSONObject>() {
                    override fun callbackSuccess(jsonObject: JSONObject?) {
                        handleCallbackSuccess(
                            activity, UserType.FACEBOOK_TYPE, userId, jsonObject, callback
                        )
                    }

                    override fun callbackError(errorMsg: String) {
                        // A failed request falls back to the cache keyed by FACEBOOK_TYPE and the
                        // userId parameter, with code 10001; requestEntity is passed so a cache
                        // hit can be recorded.
                        handleCallbackNetError(
                            activity,
                            UserType.FACEBOOK_TYPE,
                            userId,
                            requestEntity,
                            10001,
                            errorMsg,
                            callback
                        )
                    }
                }))
        // Tracked right after the send call, not inside the response callbacks.
        trackRequestLogin(UserType.FACEBOOK_TYPE)
    }

    /**
     * 处理google认证成功后请求服务器的操作
     *
     * @param activity
     * @param userId
     * @param authCode
     * @param idToken
     * @param isAutoLogin
     * @param callback
     */
    override fun requestServerForGoogle(
        activity: Activity?,
        userId: String?,
        authCode: String?,
        idToken: String?,
        isAutoLogin: Boolean,
        callback: LoginCallback<Map<String, String>>?
    ) {
        UserInformation.getInstance().thirdPlatform = "google"
        val timeStamp = TimeUtils.timeStamp()
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val productId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val secertKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val oldUserId = getCompatibleLoginId(activity)
        val currentUserId = UserInformation.getInstance().userId
        val originSign = StringBuilder()
        // Google sign order: authCode, idToken, current uid, game code, timestamp, secret key;
        // unlike the Facebook request, no app id is included.
        originSign.append(authCode).append(idToken).append(currentUserId).append(gameCode)
            .append(timeStamp).append(secertKey)
        val sign: String = SignUtils.sign(originSign.toString())
        val bundle = Bundle()
        bundle.putString("uid", currentUserId)
        bundle.putString("code", authCode)
        bundle.putString("autoLoginId", oldUserId)
        bundle.putString("idToken", idToken)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("gameCode", gameCode)
        bundle.putString("gameId", productId)
        bundle.putString("sign", sign)
        val requestEntity = RequestEntity.obtain(bundle)
        val url =
            ApiUrlManager.getInstance().getUrl(1, "google/sdk_login_v2")
        // Sent through RequestSender rather than the BusinessRequestUtil used for the Facebook
        // login; callback handling otherwise mirrors it, with GOOGLE_TYPE as the cache key type.
        RequestSender.getInstance().send(activity, url, requestEntity,
            false, RequestCallbackWrapper(UserType.GOOGLE_TYPE,
                object : JsonRequestCallback<JSONObject>() {
                    override fun callbackSuccess(jsonObject: JSONObject?) {
                        handleCallbackSuccess(
                            activity, UserType.GOOGLE_TYPE, userId, jsonObject, callback
                        )
                    }

                    override fun callbackError(errorMsg: String) {
                        handleCallbackNetError(
                            activity, UserType.GOOGLE_TYPE,
                            userId, requestEntity,
                            10001, errorMsg, callback
                        )
                    }
                }))
        trackRequestLogin(UserType.GOOGLE_TYPE)
    }

    /**
     * 登出账号，并清除第三方平台的登录状态
     *
     * @param userType 第三平台登录类型
     */
    override fun logout(context: Context, userType: UserType, callback: LoginCallback<Map<String, String>>?) {
        LogHelper.i(TAG, "logout userType:${userType.name}")
        val loginCacheManager = LoginCacheManager

        // 校验该登录类型是否有登录记录
        val isTouristILogined = loginCacheManager.hasLoginRecord(userType)
        // Fails with -1 and the localized cancel text when this type has no login record, and
        // always for ANYNOMOUS_TYPE, so anonymous accounts are never logged out here.
        if (!isTouristILogined || UserType.ANYNOMOUS_TYPE == userType) {
            val notReadyMsg = ResourceUtils.getString(context, "g1_sdk_cancel_text")
            callback?.onFailure(-1, notReadyMsg)
            return
        }

        // Platform logout gets a null callback, so its result does not affect the cache and type
        // updates below.
        platformLogout(context, userType, null)

        // 清除对应类型账号的缓存，注意正常缓存不包括游客类型，游客类型不能清除
        loginCacheManager.delCacheByLoginType(context, userType)

        val uid = UserInformation.getInstance().userId
        // The remaining login types for the current uid are read only after the cache for this
        // type has been deleted.
        val userTypeList = loginCacheManager.getUserTypeRecordListByUID(uid)
        var isUidChanged = false
        // An empty list clears the whole login, and isUidChanged is set so the caller receives
        // "1".
        if (userTypeList.isEmpty()) {
            // 当前登录账号类型已经被全部清理，没有任何登录记录，则登出
            isUidChanged = true
            clearLoginInfo(context)
        } else {
            // 取出UID对应的登录过的第一个非游客类型，如果也不存在，那么返回游客类型
            val lastType = userTypeList.find {
                it != UserType.ANYNOMOUS_TYPE
            } ?: UserType.ANYNOMOUS_TYPE
            LogHelper.i(TAG, "logout cacheUserType:${lastType.name}")
            // 切换正常账号类型
            LoginTypeStore.getInstance().saveUserType(context, lastType)
        }
        // The result holds the logged-out type name, isUidChanged as "1" or "0", and the remaining
        // types as a string under LoginConstants.CACHE_LOGIN_TYPES.
        val bundle = mutableMapOf(
            "USERTYPE" to userType.name,
            "isUidChanged" to if (isUidChanged) "1" else "0",
            LoginConstants.CACHE_LOGIN_TYPES to loginCacheManager.toThirdPlatformLoginTypeString(userTypeList)
        )
        callback?.onSuccess(1, bundle)
    }

    /**
     * 第三方账号在游戏服务器的登出
     *
     * @param activity
     */
    override fun requestServerLogoutFacebook(activity: Activity?, callback: LoginCallback<Map<String, String>>?) {
        LogHelper.i(TAG, "requestServerLogoutFacebook")
        // This is null when activity is null, and clearLoginInfo then receives null.
        val context = activity?.applicationContext
        // 登出服务器
        UserInformation.getInstance().thirdPlatform = "fb"
        val timeStamp = TimeUtils.timeStamp()
        val appKey = SDKInformation.getInstance().appKey
        val channelKey = SDKInformation.getInstance().channelKey
        val productId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val userId = UserInformation.getInstance().userId
        val oldUserId = getCompatibleLoginId(activity)
        val originSign = StringBuilder()
        // Logout sign order: uid, login id, app key, channel key, game code, timestamp, secret
        // key.
        originSign.append(userId).append(oldUserId).append(appKey).append(channelKey)
            .append(gameCode).append(timeStamp)
            .append(SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY"))
        val sign: String = SignUtils.sign(originSign.toString())
        val bundle = Bundle()
        bundle.putString("uid", userId)
        bundle.putString("loginId", oldUserId)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("gameId", productId)
        bundle.putString("gameCode", gameCode)
        bundle.putString("sign", sign)
        val requestEntity = RequestEntity.obtain(bundle)
        // 需要发送服务器 facebook_logout
        val url =
            ApiUrlManager.getInstance().getUrl(1, "facebook/sdk_logout_v2")
        // 请求服务器之后回调

        val jsonRequestCallback: JsonRequestCallback<JSONObject> =
            object : JsonRequestCallback<JSONObject>() {
                override fun callbackSuccess(jsonObject: JSONObject?) {
                    // A null response triggers no callback at all.
                    if (jsonObject != null) {
                        val result = jsonObject.optInt("result")
                        val msg = jsonObject.optString("msg")
                        val bundle = HashMap<String, String>()
                        bundle["msg"] = msg
                        // Only result 1 clears the local login info and reports success with the
                        // server message; any other value reports onFailure with code 0 and keeps
                        // the local login.
                        if (result == 1) {
                            clearLoginInfo(context)
                            callback?.onSuccess(1, bundle)
                        } else {
                            callback?.onFailure(0, msg)
                        }
                    }
                }

                override fun callbackError(errorMsg: String) {
                    // Request errors go to onError with code 0 and leave the local login
                    // untouched.
                    callback?.onError(0, errorMsg)
                }
            }
        val requestCallback = RequestCallbackWrapper(UserType.FACEBOOK_TYPE,
            jsonRequestCallback)
        RequestSender.getInstance().send(
            activity, url, requestEntity, false, requestCallback
        )
    }

    companion object {
        private const val TAG = "LeisureLoginManagerImpl"
    }
}
