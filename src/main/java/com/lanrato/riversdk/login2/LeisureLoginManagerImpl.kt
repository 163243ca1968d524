/*
 * Routes a login request either to an online platform login (anonymous, Facebook or Google) or,
 * when the network is down, to an offline path that replays a result kept by LoginCacheManager.
 * Online Google and Facebook logins build a signed request Bundle and hand it to
 * requestServerByCoroutine. Server-side network errors fall back to the same cache when the game
 * config flag RiverSDK.OpenLoginCache is on, which it is by default. Offline Google and Facebook
 * logins still run the platform SDK, then use the userId it returns as the cache key. State is
 * shared through the UserInformation singleton (curUserType, thirdPlatform, userId) and the user
 * type stored by GlobalLoginDao, which autoLogin reads and logout rewrites.
 */
package com.lanrato.riversdk.login2

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.captcha.model.UserBindInfo
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.datastore2.BizDataReporter
import com.lanrato.riversdk.global.login.view.dialog.WelcomeDialog
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.listener.CallbackListener
import com.lanrato.riversdk.login.GlobalLoginDao
import com.lanrato.riversdk.logincache.LoginCacheManager
import com.lanrato.riversdk.logindialog.LoginDialogHelper
import com.lanrato.riversdk.phone.AccountErrorChecker
import com.lanrato.riversdk.result.LoginResult
import com.lanrato.riversdk.utils.NetworkUtils
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.utils.TimeUtils
import org.json.JSONObject

/**
 * Fills the login hooks of DefaultLoginManager; the server request, platform SDK calls and success
 * handling it relies on are inherited.
 */
class LeisureLoginManagerImpl : DefaultLoginManager() {

    /**
     * Replays a cached login for (type, uniqueId). On a hit it reports success with the cached
     * result, passing true as the last argument, and then records a cache-login event that carries
     * errorMsg. On a miss it forwards the caller's errorCode and errorMsg unchanged. With a null
     * callback a miss is silent.
     */
    @PublicApi
    fun handleLoginCache(
        activity: Activity,
        type: UserType,
        uniqueId: String?,
        bundle: DataBundle?,
        errorCode: Int,
        errorMsg: String?,
        callback: ResultCallback2<Map<String, String>>?
    ) {
        LogHelper.i(LOG_TAG, "handleLoginCache")
        val loginCache = LoginCacheManager.getLoginCache(type, uniqueId)
        if (loginCache != null) {
            val loginResult = loginCache.loginResult
            LogHelper.d(LOG_TAG, "use cache:${StringUtils.toLogString(loginCache)}")
            val loginType = loginCache.loginType
            // The login type reported comes from the cache entry, not from the type that was
            // requested.
            handleCallbackSuccess(activity, loginType, uniqueId, loginResult, callback, true)
            LoginCacheManager.trackCacheLogin(uniqueId, type, errorMsg, loginCache)
        } else {
            callback?.onError(errorCode, errorMsg)
        }
    }

    override fun doLoginAction(
        activity: Activity,
        loginType: UserType,
        dataBundle: DataBundle?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.i(LOG_TAG, "doLoginAction")

        // Set before the network check, so both the online and the offline path see the requested
        // type.
        UserInformation.getInstance().curUserType = loginType

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            // 无网络时走本地登录
            val errorMsg: String = ResourceUtils.getString(activity, "g1_network_error_notice")
            // 10001 is passed only as the error code that reaches the callback when the offline
            // path finds no cache.
            handleNetworkInvalidedLogin(
                activity,
                loginType,
                dataBundle,
                10001,
                errorMsg,
                callback
            )
        } else {

            LogHelper.i(LOG_TAG, "doLoginAction chooseLoginOrReportAction")
            // onBeforeLogin runs only when the network is available; the offline path skips it.
            onBeforeLogin(activity)

            when (loginType) {
                UserType.ANYNOMOUS_TYPE -> {
                    doLoginDirectly(activity, callback)
                }

                UserType.FACEBOOK_TYPE -> {
                    // Read from game config with a default of false; the platform login reads it
                    // from the bundle under FB_EXTEND_PERMISSIONS.
                    val fbExtendPermissions = SDKInformation.getInstance().gameConfig.getBoolData(
                        "RiverSDK.FB.ExtendPermissions", false
                    )

                    var bundle = dataBundle?.getData() ?: Bundle()

                    // apply returns the same Bundle it changes, so the reassignment keeps the same
                    // object with the extra key added.
                    bundle =
                        bundle.apply { putBoolean("FB_EXTEND_PERMISSIONS", fbExtendPermissions) }
                    onStartPlatformLogin(loginType)
                    loginWithExtraBundle(activity, loginType, bundle, callback)
                }

                UserType.GOOGLE_TYPE -> {
                    // The library setting loaded for this activity is also stored through
                    // setGoogleLoginLib before it is put in the bundle.
                    val googleLoginLib =
                        UserBindInfo.loadSettings(activity).googleLoginLib.also {
                            UserBindInfo.setGoogleLoginLib(it)
                        }

                    var bundle = dataBundle?.getData() ?: Bundle()

                    bundle = bundle.apply { putString("GOOGLE_LOGIN_LIB", googleLoginLib) }
                    onStartPlatformLogin(loginType)
                    loginWithExtraBundle(activity, loginType, bundle, callback)
                }

                else -> {
                    // Any other type, such as NORMAL_TYPE or NULL_TYPE, fails at once with code -1
                    // and the cancel text, without starting a login.
                    val resCancel: String = ResourceUtils.getString(activity, "r1_user_cancel")
                    callback.onFailure(-1, resCancel)
                }
            }
        }
    }

    /**
     * Picks the login type from the type GlobalLoginDao has stored. Example: an empty value or the
     * string of NULL_TYPE gives an anonymous login. MIGRATE_CODE first rewrites the stored type to
     * anonymous and then logs in anonymously. Any other value logs in with its parsed enum. Every
     * path passes a null DataBundle.
     */
    fun autoLogin(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
        LogHelper.i(LOG_TAG, "autoLogin")
        val loginType = GlobalLoginDao.getUserType(activity)
        // Parsed before the empty check, but it is used only in the branch where the stored string
        // is non-empty.
        val typeEnum = UserType.toUserType(loginType)

        if (StringUtils.isEmpty(loginType) || UserType.NULL_TYPE.toString() == loginType) {

            doLoginAction(activity, UserType.ANYNOMOUS_TYPE, null, callback)
        } else {
            if (UserType.MIGRATE_CODE == typeEnum) {
                // 老用户
                GlobalLoginDao.saveUserType(activity, UserType.ANYNOMOUS_TYPE)
                doLoginAction(activity, UserType.ANYNOMOUS_TYPE, null, callback)
            } else {
                doLoginAction(activity, typeEnum, null, callback)
            }
        }
    }

    /**** 登录需与各三方交互接口  */
    /**
     * Google登录后向自建登录平台发起登录的网络请求
     *
     * @param activity 上下文
     * @param code     登录授权码
     * @param idToken  第三方登录秘钥
     */
    override fun requestServerForGoogle(
        activity: Activity,
        userId: String?,
        code: String?, idToken: String?,
        isAutoLogin: Boolean, callback: ResultCallback2<Map<String, String>>
    ) {
        // 添加第三方类型
        UserInformation.getInstance().thirdPlatform = "google"

        // The server can check the sign only if it joins the same fields in the same order. Kotlin
        // string templates turn a null value into the text "null", so the signed text includes it.
        val timeStamp = TimeUtils.getTimeStamp()
        val appId = SDKInformation.getInstance().gameConfig.getStringData("FACEBOOK_APP_ID")
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val autoLoginId = buildLoginId(activity)

        val localUid = UserInformation.getInstance().userId

        // Order: appId, idToken, code, local uid, gameCode, timeStamp, secretKey. The secret goes
        // into the signed text only and is not put in the request.
        val originText = appId + idToken + code + localUid + gameCode + timeStamp + secretKey
        val sign = SignUtils.sign(originText)

        // 请求自建登录
        val builder = Bundle(8)

        builder.putString("uid", localUid)
        builder.putString("code", code)
        builder.putString("autoLoginId", autoLoginId)
        builder.putString("idToken", idToken) // 第三方登录秘钥
        builder.putString("timeStamp", timeStamp)
        builder.putString("gameCode", gameCode)
        builder.putString("gameId", gameId)
        builder.putString("sign", sign)

        // userId is the platform-side id; it is passed apart from the local uid that is sent in
        // the body.
        requestServerByCoroutine(
            activity, EndpointUrls.googlePlayLoginCasualUrl,
            builder, UserType.GOOGLE_TYPE, userId, callback
        )
    }


    /**
     * Offline login. If the cache flag is off, the caller's error comes back at once. Otherwise
     * anonymous logins are keyed by the gpid. Google and Facebook first run their SDK login so the
     * platform userId can serve as the cache key.
     */
    private fun handleNetworkInvalidedLogin(
        activity: Activity,
        loginType: UserType,
        dataBundle: DataBundle?,
        errorCode: Int,
        msg: String?,
        callback: ResultCallback2<Map<String, String>>?
    ) {
        LogHelper.i(LOG_TAG, "handleNetworkInvalidedLogin")
        val context = activity.applicationContext
        val isOpenLoginCache =
            SDKInformation.getInstance().gameConfig.getBoolData("RiverSDK.OpenLoginCache", true)
        if (!isOpenLoginCache) {
            // 没有登录缓存功能, 直接回调登录失败
            LogHelper.d(
                LOG_TAG, "handleNetworkInvalidedLogin use cache not open!!"
            )
            callback?.onError(errorCode, msg)
            return
        }

        when (loginType) {
            UserType.ANYNOMOUS_TYPE -> {
                // Anonymous logins use the SDK gpid as their cache key, because no platform login
                // runs.
                handleLoginCache(
                    activity,
                    loginType,
                    SDKInformation.getInstance().gpid,
                    dataBundle,
                    errorCode,
                    msg,
                    callback
                )
            }

            UserType.GOOGLE_TYPE -> {
                loginWithCachedLib(activity, loginType, dataBundle, errorCode, msg, callback)
            }

            UserType.FACEBOOK_TYPE -> {
                // The listener keeps the original errorCode and msg, so a cache miss after a
                // successful Facebook SDK login still reports the network error.
                val fbLoginCallback =
                    LoginListener(callback, context, activity, loginType, dataBundle, errorCode, msg)
                loginWithFacebookSdk(
                    activity,
                    0,
                    dataBundle?.getData() ?: Bundle(),
                    fbLoginCallback
                )
            }

            else -> {
                // The applicationContext is used for the text; the result matches the online
                // fallback, code -1 with the cancel text.
                val resCancel: String = ResourceUtils.getString(context, "r1_user_cancel")
                callback?.onFailure(-1, resCancel)
            }
        }
    }


    /**
     * Chooses the Google login path from the GOOGLE_LOGIN_LIB value in the caller's DataBundle. A
     * missing bundle or key counts as "1", which selects loginWithGoogleSdk. Any other value
     * selects loginWithGoogleLegacy. Both report to a LoginCallbackWrapper that turns success into
     * a cache lookup.
     */
    private fun loginWithCachedLib(
        activity: Activity,
        loginType: UserType,
        dataBundle: DataBundle?,
        errorCode: Int,
        msg: String?,
        callback: ResultCallback2<Map<String, String>>?
    ) {
        var googleLoginLib = "1"
        dataBundle?.let {
            googleLoginLib = it.getStringData("GOOGLE_LOGIN_LIB", "1")
        }
        val context = activity.applicationContext
        val callbackWrapper = LoginCallbackWrapper(
            callback, activity,
            loginType, dataBundle,
            errorCode, msg,
            context
        )
        if ("1" == googleLoginLib) {
            loginWithGoogleSdk(activity, 0, callbackWrapper)
        } else {
            loginWithGoogleLegacy(activity, 0, callbackWrapper)
        }
    }


    /**
     * 向服务器发起Facebook登录验证
     *
     * @param authToken 授权码
     */
    override fun requestServerForFacebook(
        activity: Activity,
        userId: String?,
        authToken: String?,
        devToken: String?,
        isAutoLogin: Boolean, callback: ResultCallback2<Map<String, String>>
    ) {
        // Stored on the shared UserInformation before the request is sent.
        UserInformation.getInstance().thirdPlatform = "fb"

        val timeStamp = TimeUtils.getTimeStamp()
        // facebook的开发者后台提供的appId
        val appId = SDKInformation.getInstance().gameConfig.getStringData("FACEBOOK_APP_ID")
        // 自建Fb登录
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val autoLoginId = buildLoginId(activity)

        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val localUid = UserInformation.getInstance().userId

        // The order differs from the Google sign: devToken comes before authToken. The server must
        // use the same order.
        val originText = appId + devToken + authToken + localUid + gameCode + timeStamp + secretKey
        val sign = SignUtils.sign(originText)

        // 9 is only an initial capacity, matching the nine keys added below.
        val builder = Bundle(9)

        builder.putString("autoLoginId", autoLoginId)
        builder.putString("uid", localUid)

        builder.putString("accessToken", authToken)
        builder.putString("appId", appId)
        builder.putString("businessToken", devToken)
        builder.putString("timeStamp", timeStamp)
        builder.putString("gameCode", gameCode)
        builder.putString("gameId", gameId)
        builder.putString("sign", sign)

        // 请求自建登录
        requestServerByCoroutine(
            activity,
            EndpointUrls.facebookLoginCasualUrl,
            builder,
            UserType.FACEBOOK_TYPE,
            userId,
            callback
        )
    }

    /**
     * Runs when the login request itself fails on the network. The caller's error is returned
     * as-is when caching is off, when the type is MIGRATE_CODE, or when nothing is cached for
     * (type, uniqueId). Otherwise the cached fields are saved to the biz data store, and then a
     * cache-flagged success is reported and tracked.
     */
    override fun handleCallbackNetError(
        activity: Activity, type: UserType,
        uniqueId: String?, bundle: RequestEntity?,
        errorCode: Int, errorMsg: String,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.i(LOG_TAG, "handleCallbackNetError")
        val isOpenLoginCache = SDKInformation.getInstance().gameConfig
            .getBoolData("RiverSDK.OpenLoginCache", true)
        if (!isOpenLoginCache) {
            // 没有登录缓存功能
            LogHelper.d(
                LOG_TAG, "handleCallbackNetError use cache not open!!"
            )
            callback.onError(errorCode, errorMsg)
            return
        }
        if (UserType.MIGRATE_CODE == type) {
            // 老用户. 直接回调
            callback.onError(errorCode, errorMsg)
            return
        }

        val loginCache = LoginCacheManager.getLoginCache(type, uniqueId)
        if (loginCache != null) {
            val loginResult = loginCache.loginResult
            // Saved before the success callback, so the stored login data is in place by the time
            // the callback runs.
            saveLoginCache(loginResult, bundle)
            LogHelper.d(LOG_TAG, "use cache:${StringUtils.toLogString(loginCache)}")
            val loginType = loginCache.loginType
            handleCallbackSuccess(
                activity,
                loginType,
                uniqueId,
                loginCache.loginResult,
                callback,
                true
            )
            LoginCacheManager.trackCacheLogin(uniqueId, type, errorMsg, loginCache)
        } else {
            callback.onError(errorCode, errorMsg)
        }
    }

    /**
     * Copies the user fields from the cached result's data object into the request entity and
     * saves it under the key login. A missing field becomes an empty string, because
     * JSONObject.optString returns that. If data or bundle is null nothing is copied, but the save
     * is still called.
     */
    private fun saveLoginCache(cacheJson: JSONObject, bundle: RequestEntity?) {
        val dataJson = cacheJson.optJSONObject("data")
        if (dataJson != null && bundle != null) {
            bundle.put("uid", dataJson.optString("UID"))
            bundle.put("loginAccount", dataJson.optString("LOGIN_ACCOUNT"))
            bundle.put("pid", dataJson.optString("PID"))
            bundle.put("originUserType", dataJson.optString("ORIGIN_USER_TYPE"))
            bundle.put("registerTime", dataJson.optString("REGISTER_TIME"))
            bundle.put("remark", dataJson.optString("REMARK"))
        }
        LogHelper.d(
            LOG_TAG,
            "saveLoginCacheEntry: " + StringUtils.toLogString(bundle)
        )
        // The save is synchronous, so it finishes on the calling thread before the success
        // callback runs.
        BizDataReporter.getInstance().saveBizDataSync("login", bundle)
    }

    /**
     * Logs out of one platform type. Anonymous users, and types with no cache, get -1 and the
     * cancel text with no platform call. A failed platform logout is returned unchanged and the
     * cache is left in place. Otherwise the cache for that type is removed and the stored user
     * type is rewritten from the remaining types. Example: with [ANYNOMOUS_TYPE, GOOGLE_TYPE]
     * left, GOOGLE_TYPE is saved and isUidChanged is "0". With nothing left, NULL_TYPE is saved
     * and isUidChanged is "1".
     */
    override suspend fun logoutWithPlatform(context: Context?, logoutUserType: UserType): LoginResult {
        LogHelper.i(LOG_TAG, "logout userType:${logoutUserType.name}")
        if (!LoginCacheManager.hasLoginCache(logoutUserType)
            || UserType.ANYNOMOUS_TYPE == logoutUserType
        ) {
            // 不存在登录缓存，或者游客登出
            val resCancel: String = ResourceUtils.getString(context, "g1_sdk_cancel_text")
            return LoginResult(-1, resCancel)
        }
        val platformLogoutResult = platformLogout(context, logoutUserType)
        if (!platformLogoutResult.isSuccess()) {
            // 若平台登出失败则直接返回登出失败不做处理
            return platformLogoutResult
        }
        LoginCacheManager.removeLoginCache(context, logoutUserType)
        // Looked up for the current userId after the removal, so the list holds only the types
        // still cached for this user.
        val loginTypes = LoginCacheManager.getLoginTypes(UserInformation.getInstance().userId)
        val isUidChanged = loginTypes.isEmpty()
        if (!isUidChanged) {
            // 登录缓存非空，取缓存中第一个非游客账号
            var cacheUserType = loginTypes.firstOrNull { it != UserType.ANYNOMOUS_TYPE }
            if (cacheUserType == null) {
                cacheUserType = UserType.ANYNOMOUS_TYPE
            }
            LogHelper.i(LOG_TAG, "logout cacheUserType:${cacheUserType.name}")
            GlobalLoginDao.saveUserType(context, cacheUserType)
        } else {
            // 登录缓存为空，清空登录类型
            GlobalLoginDao.saveUserType(context, UserType.NULL_TYPE)
        }
        // The result gives the type that logged out, whether the uid changed ("1" or "0"), and the
        // remaining cached types in the format of LoginCacheManager.toLoginTypeString.
        val result: Map<String, String> =
            mapOf(
                "USERTYPE" to logoutUserType.name,
                "isUidChanged" to if (isUidChanged) "1" else "0",
                GlobalLoginManager.CACHE_LOGIN_TYPES to LoginCacheManager.toLoginTypeString(
                    loginTypes
                )
            )
        return LoginResult(1, "success", result)
    }

    /**
     * Tracks the failure, as a register or a login failure, with 10002 as the tracked code, and
     * then picks how to report it. The user type here comes from GlobalLoginDao's stored type, not
     * from the type parameter. ERROR_CODE "1" on a social type goes to handleLoginErrorCode1.
     * ERROR_CODE_V2 "200" goes to the third-party failure handler. Every other case, including
     * null data, ends in onFailure with code 0.
     */
    override fun loginFailedCallback(
        activity: Activity,
        type: UserType,
        isRegister: Boolean,
        code: Int,
        msg: String,
        data: JSONObject?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        if (isRegister) {
            RiverDataMonitor.getInstance().trackRegisterFailed(10002, msg)
        } else {
            RiverDataMonitor.getInstance().trackLoginFailed(type, 10002, msg)
            RiverDataMonitor.getInstance().trackLoginFailed(type, "request_login_api", 10002, msg)
        }
        // Every branch below reports through this wrapper, not through the raw callback.
        val failedCallback = wrapFailureCallback(code, msg, data, callback)
        if (data != null) {
            val errorCode = data.optString("ERROR_CODE")
            val userTypeStr = GlobalLoginDao.getUserType(activity)
            val curUserType: UserType = UserType.toUserType(userTypeStr)
            if ("1" == errorCode && AccountErrorChecker.isSocialType(curUserType)) {
                handleLoginErrorCode1(activity, curUserType, failedCallback)
                return
            }
            val errorCodeV2 = data.optString("ERROR_CODE_V2")
            val hasErrorFlag = GlobalLoginDao.hasLoginCache(activity)
            // When the flag is already set, it is cleared and this failure's notice is suppressed;
            // when it is not set, the notice is shown.
            if ("200" == errorCodeV2) {
                val showErrorNotice: Boolean
                if (hasErrorFlag) {
                    // 已标记过则清除标记
                    GlobalLoginDao.setLoginCacheFlag(activity, false)
                    showErrorNotice = false
                } else {
                    showErrorNotice = true
                }
                handleThirdTypeRequestFailed(activity, curUserType, showErrorNotice, msg, failedCallback)
            } else {
                // Shows the too-many-failures dialog only for normal users whose code matches
                // ERROR_CODE_NORMAL_USER_INVALID; the failure is still reported afterwards.
                if (code == ERROR_CODE_NORMAL_USER_INVALID && curUserType == UserType.NORMAL_TYPE) {
                    LoginDialogHelper.showDialogWhenLoginFailTooMany(activity)
                }
                failedCallback.onFailure(0, msg)
            }
        } else {
            failedCallback.onFailure(0, msg)
        }
    }

    /**
     * Shows no dialog and never calls the callback.
     */
    override fun showWelcomeDialog(activity: Activity?, callback: WelcomeDialog.WelcomeDialogCallback?) {}

    /**
     * Platform callback for the offline Google login. Only onSuccess is overridden here. It takes
     * userId from the platform result and replays the cache with that key. A miss reports the
     * network error stored when the wrapper was created.
     */
    protected inner class LoginCallbackWrapper(
        private val callback: ResultCallback2<Map<String, String>>?,
        private val activity: Activity,
        private val loginType: UserType,
        private val dataBundle: DataBundle?,
        private val errorCode: Int,
        private val msg: String?,
        context: Context
    ) : BaseLoginCallback(context, callback) {
        override fun onSuccess(result: Bundle) {
            val loginId = result.getString("userId")
            handleLoginCache(activity, loginType, loginId, dataBundle, errorCode, msg, callback)
        }
    }

    /**
     * Platform callback for the offline Facebook login. A cancel becomes a failure with -1 and the
     * cancel text. An error drops its params and becomes a failure with its own code. A success
     * replays the cache keyed by the returned userId. With a null callback, failures are silent.
     */
    protected inner class LoginListener(
        private val callback: ResultCallback2<Map<String, String>>?, private val appContext: Context,
        private val activity: Activity,
        private val loginType: UserType,
        private val dataBundle: DataBundle?,
        private val errorCode: Int,
        private val msg: String?
    ) : CallbackListener<Bundle> {

        override fun onCancel() {
            val resCancel: String = ResourceUtils.getString(appContext, "r1_user_cancel")
            onFailure(-1, resCancel)
        }

        /**
         * The msg parameter here hides the msg property; onSuccess below uses the property, which
         * holds the stored network error text.
         */
        override fun onError(code: Int, msg: String, params: MutableMap<String, String>) {
            onFailure(code, msg)
        }

        override fun onFailure(code: Int, msg: String) {
            callback?.onFailure(code, msg)
        }

        override fun onSuccess(result: Bundle) {
            val loginId = result.getString("userId")
            handleLoginCache(activity, loginType, loginId, dataBundle, errorCode, msg, callback)
        }
    }

    companion object {
        /**
         * Tag that every log call in this class passes to LogHelper.
         */
        private const val LOG_TAG = "LeisureLoginManagerImpl"

    }

}
