package com.lanrato.riversdk.login2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod
import com.lanrato.riversdk.global2.EndpointUrls as ApiEndpoints
import com.lanrato.riversdk.captcha.model.UserBindInfo
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.coroutine.NetRequestApi
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.fbweblogin.FacebookWebLogin
import com.lanrato.riversdk.global.login.view.GlobalPlatformLoginDialog
import com.lanrato.riversdk.global.login.view.dialog.WelcomeDialog
import com.lanrato.riversdk.login.GlobalLoginDao
import com.lanrato.riversdk.login3.LoginPresenter
import com.lanrato.riversdk.login4.LoginViewFactory
import com.lanrato.riversdk.logincache.LoginCache
import com.lanrato.riversdk.logincache.LoginCacheManager
import com.lanrato.riversdk.logindialog.LoginDialogHelper
import com.lanrato.riversdk.pgslogin.PgsManagerImpl
import com.lanrato.riversdk.phone.AccountErrorChecker
import com.lanrato.riversdk.privacy.PrivacyDialogManager
import com.lanrato.riversdk.request.RequestManager3
import com.lanrato.riversdk.result.LoginResult
import com.lanrato.riversdk.result.ContinuationCallback
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.twitter.TwitterWebLoginImpl
import com.lanrato.riversdk.utils.DeviceIdGenerator
import com.lanrato.riversdk.utils.NetworkUtils
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.executor.TaskExecutor
import com.lanrato.riversdk.utils.TimeUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.LinkedHashMap
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class GlobalLoginManager : AccountErrorChecker() {

    /**
     * Twitter web login
     */
    private val deepLinkHelper = TwitterWebLoginImpl()

    /**
     * FB proxy login
     */
    private val facebookProxyHelper = FacebookWebLogin()

    /**
     * Keys read from DataBundle by the login methods, error codes compared with server replies,
     * and the activity request and result codes matched in onActivityResult.
     */
    companion object {
        /**
         * key of user type
         */
        const val KEY_USER_TYPE = "USERTYPE"

        /**
         * key of facebook login behavior
         */
        const val KEY_FB_LOGIN_BEHAVIOR = "FB_LOGINBEHAVIOR"

        /**
         * key of facebook uid
         */
        const val KEY_FBID = "fbid"

        /**
         * key of user name of login
         */
        const val KEY_LOGIN_USERNAME = "LOGIN_USERNAME"

        /**
         * key of password of login
         */
        const val KEY_LOGIN_PWD = "LOGIN_PWD"

        /**
         * key of account of platform login
         */
        const val KEY_LOGIN_PLATFORM_ACCOUNT = "LOGIN_PLATFORM_ACCOUNT"

        /**
         * key of verification code of platform login
         */
        const val KEY_LOGIN_VERIFY_CODE = "LOGIN_VERIFY_CODE"

        /**
         * key of area code of platform login
         */
        const val KEY_LOGIN_AREA_CODE = "LOGIN_AREA_CODE"

        /**
         * key of {@link UserType#MIGRATE_CODE} login
         */
        const val KEY_MIGRATE_CODE = "MIGRATE_CODE"

        /**
         * key of password of {@link UserType#MIGRATE_CODE} login
         */
        const val KEY_MIGRATE_CODE_PWD = "MIGRATE_CODE_PWD"

        /**
         *  key of marketing news subscription action
         */
        const val KEY_LOGIN_SUB_NEWS = "LOGIN_SUB_NEWS"

        /**
         * login account is already bound
         */
        const val KEY_LOGIN_CHECK_IS_BIND = "LOGIN_CHECK_IS_BIND"

        /**
         * error code of a failed {@link UserType#TWITTER_TYPE} login that triggers logout and login again
         */
        const val TWITTER_RETRY_ERROR_CODE = "89"

        /**
         * error code of a failed {@link UserType#FACEBOOK_TYPE} login that triggers logout and login again
         */
        const val FACEBOOK_RETRY_ERROR_CODE = "190"

        // Event name passed to RiverDataMonitor.trackEvent when the complete-info page returns
        // RESULT_FINISH_USER_INFO; COMPLETE_USER_INFO is put in that event's params under "key".
        const val COMPLETE_VN_USER_INFO = "complete_vn_user_info"

        /**
         * log showing user info page
         */
        const val COMPLETE_USER_INFO = "complete_user_info"

        /**
         * whether show tips after completing user info
         */
        const val SHOW_USERINFO_TIP_DIALOG = "show_userinfo_tip_dialog"

        /**
         * whether to show transparent background view
         */
        const val SHOW_TRANSPARENT_VIEW = "show_transparent_view"

        // Base for the REQUEST_CODE_* values below, which work out to 14136 for the sub flow,
        // 14137 for complete info, 14138 for proxy and 14139 for extra, so no two of these
        // requests share a code.
        private const val LOGIN_REQUEST_BASE = 14135

        /**
         * login extra, e.g. privacy policy dialog, complete user info
         */
        const val REQUEST_CODE_SUB_FLOW = LOGIN_REQUEST_BASE + 1

        /**
         * complete vn user info
         */
        const val REQUEST_CODE_COMPLETE_INFO = LOGIN_REQUEST_BASE + 2

        /**
         * request code for proxy
         */
        const val REQUEST_CODE_PROXY = LOGIN_REQUEST_BASE + 3

        /**
         * extra action request
         */
        const val REQUEST_CODE_EXTRA = LOGIN_REQUEST_BASE + 4

        /**
         * result code for writing user info
         */
        const val RESULT_CODE_WRITE_USER_INFO = 301

        /**
         * result code for skipping sub authentication
         */
        const val RESULT_CODE_SKIP = 302

        /**
         * login failed error code for normal user
         */
        const val ERROR_CODE_NORMAL_USER_INVALID = -900209

        /**
         * login error code for retrying the google game login
         */
        const val ERROR_CODE_GOOGLE_GAME_RETRY = 300;

        /**
         * login failed for login expired
         */
        const val ERROR_CODE_LOGIN_EXPIRED = -901201

        /**
         * login failed for account locked
         */
        const val ERROR_CODE_ACCOUNT_LOCKED = -901301

        /**
         * login error code for invalid session
         */
        const val ERROR_CODE_SESSION_INVALID = -900245

        // Map key filled by dispatchJsonResult with "0" when the new UID equals the previous UID
        // kept in UserInformation, and "1" otherwise.
        const val IS_UID_CHANGED_KEY = "isUidChanged"

        /**
         * key of the cached login types in the login result
         */
        var CACHE_LOGIN_TYPES: String = "cachedLoginTypes"

        const val TAG = "GlobalBaseLoginManager"
    }

    /**
     * user login with google account（google sign in for server offline id token)
     *
     * @param activity activity
     * @param userId user id
     * @param authCode google user auth code
     * @param idToken google user id token
     * @param isAutoLogin whether auto login
     * @param loginCallback callback for sdk login
     */
    @PublicApi
    override fun requestServerForGoogle(
        activity: Activity,
        userId: String?,
        authCode: String?,
        idToken: String?,
        isAutoLogin: Boolean,
        loginCallback: ResultCallback2<Map<String, String>>
    ) {
        // Tokens are written as *** in the log line; only ids, flags and objects are printed.
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForGoogle activity=$activity userId=$userId authCode=*** idToken=*** isAutoLogin=$isAutoLogin loginCallback=$loginCallback"
        )
        // Set before the request is sent, so the shared UserInformation shows the platform of the
        // latest attempt even when that attempt fails.
        UserInformation.getInstance().thirdPlatform = "google"

        val timeStamp = TimeUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val autoLoginId = buildLoginId(activity)
        // The signed string joins authCode, idToken, game code, timestamp, secret and autoLoginId
        // in this order; a null authCode or idToken appears as the text "null" because Kotlin's
        // nullable string concatenation prints null that way.
        val sign = SignUtils.sign(authCode + idToken + gameCode + timeStamp + secretKey + autoLoginId)

        // The secret key is used only inside the sign and is not put into the bundle; the same
        // holds for every signed request in this class.
        val requestEntity = Bundle(8)
            .apply {
                putString("autoLoginId", autoLoginId)
                putString("code", authCode)
                putString("idToken", idToken)
                putString("timeStamp", timeStamp)
                putString("gameCode", gameCode)
                putString("gameId", gameId)
                putString("sign", sign)
            }

        val loginType = UserType.GOOGLE_TYPE
        // userId is the unique id handed to handleCallbackSuccess and, when the reply is null, the
        // key used by handleCallbackNetError to look up a login cache.
        requestServerByCoroutine(activity, ApiEndpoints.googlePlayLoginUrl, requestEntity, loginType, userId, loginCallback)
    }

    /**
     * user login with naver account
     *
     * @param activity activity
     * @param accessToken token
     * @param isAutoLogin whether auto login
     * @param loginCallback callback for sdk login
     */
    @PublicApi
    override fun requestServerForNaver(activity: Activity, accessToken: String?, isAutoLogin: Boolean, loginCallback: ResultCallback2<Map<String, String>>) {

        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForNaver activity=$activity accessToken=*** isAutoLogin=$isAutoLogin loginCallback=$loginCallback"
        )
        val thirdPlatform = "naver"
        UserInformation.getInstance().thirdPlatform = thirdPlatform

        val timeStamp = TimeUtils.getTimeStamp()
        //渠道id(gamecode)
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        //产品id（gameid）
        val gameID = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")

        val autoLoginId = buildLoginId(activity)
        // accessToken.toString() turns a null token into "null" before signing, so the sign is
        // still computed for a missing token.
        var sign = SignUtils.sign(
            accessToken.toString() + gameCode + timeStamp + secretKey + autoLoginId
        )

        val requestEntity = Bundle(8)
        requestEntity.putString("autoLoginId", autoLoginId)
        requestEntity.putString("accessToken", accessToken)

        requestEntity.putString("timeStamp", timeStamp)
        requestEntity.putString("gameCode", gameCode)
        requestEntity.putString("gameId", gameID)
        requestEntity.putString("sign", sign)

        val loginType = UserType.NAVER_TYPE
        // No user id is passed here, so naver results are cached and looked up under an empty
        // unique id.
        requestServerByCoroutine(activity, ApiEndpoints.naverLoginUrl, requestEntity, loginType, "", loginCallback)
    }

    /**
     * user login with VK account
     *
     * @param activity activity
     * @param accessToken VK access token
     * @param vkUserId VK user id
     * @param isAutoLogin whether auto login
     * @param loginCallback callback for sdk login
     */
    @PublicApi
    override fun requestServerForVK(
        activity: Activity,
        accessToken: String?,
        vkUserId: String?,
        isAutoLogin: Boolean,
        loginCallback: ResultCallback2<Map<String, String>>
    ){
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForVK activity=$activity accessToken=*** vkUserId=$vkUserId isAutoLogin=$isAutoLogin loginCallback=$loginCallback"
        )
        UserInformation.getInstance().thirdPlatform = "vk"

        val timeStamp = TimeUtils.getTimeStamp()

        //渠道id(gamecode)
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        //产品id（gameid）
        val gameID = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")

        val autoLoginId = buildLoginId(activity)
        // The VK sign covers only vkUserId, game code, timestamp and secret; autoLoginId and the
        // access token are sent in the bundle but are not part of the signed string.
        var sign = SignUtils.sign(
            vkUserId + gameCode + timeStamp + secretKey
        )

        val requestEntity = Bundle(8)
        requestEntity.putString("autoLoginId", autoLoginId)
        requestEntity.putString("accessToken", accessToken)
        requestEntity.putString("vkUid", vkUserId)
        requestEntity.putString("timeStamp", timeStamp)
        requestEntity.putString("gameCode", gameCode)
        requestEntity.putString("gameId", gameID)
        requestEntity.putString("sign", sign)

        val loginType = UserType.VK_TYPE
        // vkUserId serves as the unique id for the login cache of VK logins.
        requestServerByCoroutine(activity, ApiEndpoints.vkLoginUrl, requestEntity, loginType, vkUserId, loginCallback)
    }

    /**
     * guest login with the stored login id, a new one is generated when none is stored
     *
     * @param activity activity
     * @param loginCallback callback for sdk login
     */
    @PublicApi
    protected fun doLoginDirectly(activity: Activity, loginCallback: ResultCallback2<Map<String, String>>) {
        LogHelper.d("BaseLoginImpl", "directLogin activity=$activity loginCallback=$loginCallback")
        UserInformation.getInstance().thirdPlatform = "mac"
        val timeStamp = TimeUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val gameID = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        // A stored gpid is reused as the guest login id; only when it is empty is a device UUID
        // generated and saved with saveGpid, so later guest logins on the same install send the
        // same id.
        var loginId = SDKInformation.getInstance().gpid
        if (StringUtils.isEmpty(loginId)) {
            loginId = DeviceIdGenerator(activity).getDeviceUuid().toString()
            SDKInformation.getInstance().saveGpid(activity, loginId)
        }
        // Order of the signed string: loginId, game code, timestamp, secret.
        val sign = SignUtils.sign(loginId + gameCode + timeStamp + secretKey)

        val requestEntity = Bundle(8)
        requestEntity.putString("loginId", loginId)
        requestEntity.putString("timeStamp", timeStamp)
        // The same id is sent twice, under "loginId" and under "gpid".
        requestEntity.putString("gpid", loginId)
        requestEntity.putString("gameCode", gameCode)
        requestEntity.putString("gameId", gameID)
        requestEntity.putString("sign", sign)
        RequestManager3.getInstance().reset()
        // loginId is the cache key, so a guest login that gets no reply can replay the cache saved
        // for this same id.
        requestServerByCoroutine(activity, ApiEndpoints.directLoginUrl, requestEntity, UserType.ANYNOMOUS_TYPE, loginId, loginCallback)
    }

    /**
     * login with the auto login id of this device
     *
     * @param activity activity
     * @param type user type of login
     * @param loginCallback callback for sdk login
     */
    @PublicApi
    protected fun serverCacheLogin(activity: Activity, type: UserType, loginCallback: ResultCallback2<Map<String, String>>) {
        LogHelper.d("BaseLoginImpl", "serverCacheLogin activity=$activity type=$type loginCallback=$loginCallback")
        // The platform name "auto_login" is recorded for this request whatever type the caller
        // passes.
        UserInformation.getInstance().thirdPlatform = "auto_login"
        val timeStamp = TimeUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val gameID = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val gpid = SDKInformation.getInstance().gpid
        val autoLoginId = buildLoginId(activity)
        // No user credential is signed here; the sign covers product id, game code, timestamp,
        // secret and autoLoginId, matching the bundle, which carries only device ids and config
        // values.
        val sign = SignUtils.sign(gameID + gameCode + timeStamp + secretKey + autoLoginId)

        val requestEntity = Bundle(8)
        requestEntity.putString("autoLoginId", autoLoginId)
        requestEntity.putString("timeStamp", timeStamp)
        requestEntity.putString("gpid", gpid)
        requestEntity.putString("gameCode", gameCode)
        requestEntity.putString("gameId", gameID)
        requestEntity.putString("sign", sign)
        // Unlike the other logins, the caller chooses the user type, and autoLoginId is the cache
        // key for it.
        requestServerByCoroutine(activity, ApiEndpoints.autoLoginV2Url, requestEntity, type, autoLoginId, loginCallback)
    }

    /**
     * user login with facebook
     *
     * @param activity activity
     * @param userId user id
     * @param accessToken facebook user access token
     * @param businessToken facebook user business token
     * @param isAutoLogin whether auto login
     * @param loginCallback callback for sdk login
     */
    @PublicApi
    override fun requestServerForFacebook(
        activity: Activity,
        userId: String?,
        accessToken: String?,
        businessToken: String?,
        isAutoLogin: Boolean,
        loginCallback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForFacebook activity=$activity userId=$userId accessToken=*** businessToken=*** isAutoLogin=$isAutoLogin loginCallback=$loginCallback"
        )
        val thirdPlatform = "fb"
        UserInformation.getInstance().thirdPlatform = thirdPlatform
        //当前时间戳
        val timeStamp = TimeUtils.getTimeStamp()
        //fb appid
        val fbAppId = SDKInformation.getInstance().gameConfig.getStringData("FACEBOOK_APP_ID")
        //渠道id(gamecode)
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        //产品id（gameid）
        val gameID = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val autoLoginId = buildLoginId(activity)
        //签名
        var sign = SignUtils.sign(
            (fbAppId + businessToken + accessToken + gameCode + timeStamp
                    + SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY") + autoLoginId)
        )

        val requestEntity = Bundle(8)
        requestEntity.putString("autoLoginId", autoLoginId)
        requestEntity.putString("accessToken", accessToken)
        requestEntity.putString("appId", fbAppId)
        requestEntity.putString("businessToken", businessToken)
        requestEntity.putString("timeStamp", timeStamp)
        requestEntity.putString("gameCode", gameCode)
        requestEntity.putString("gameId", gameID)
        requestEntity.putString("sign", sign)

        val loginType = UserType.FACEBOOK_TYPE
        // userId is the cache key, and for FACEBOOK_TYPE handleCallbackSuccess also writes it into
        // the reply data under fbid.
        requestServerByCoroutine(activity, ApiEndpoints.facebookLoginUrl, requestEntity, loginType, userId, loginCallback)
    }

    /**
     * falls back to guest login and logs out of the third platform
     *
     * @param activity current activity
     * @param userType user type of login
     * @param callback callback for sdk login
     */
    @PublicApi
    protected open fun handleLoginErrorCode1(activity: Activity, userType: UserType, callback: ResultCallback2<Map<String, String>>) {
        LogHelper.d(
            "BaseLoginImpl",
            "handleLoginErrorCode1 activity=$activity userType=$userType callback=$callback"
        )
        // Guest login starts first and the platform logout runs right after without waiting for
        // it; the logout outcome is dropped by the empty callback, so only the guest login reports
        // to callback.
        doLoginDirectly(activity, callback)

        //游客模式调用第三方logout
        logoutWithCallback(activity, userType, object : ResultCallback2<Map<String, String>> {
            override fun onSuccess(statusCode: Int, params: Map<String, String>) {}
            override fun onError(statusCode: Int, msg: String) {}
            override fun onFailure(statusCode: Int, errorMsg: String) {}
        })
    }

    /**
     * clears user information and the stored login state
     *
     * @param context context
     */
    protected fun resetLoginState(context: Context?) {
        // Used by logoutWithPlatform after a successful platform logout: in-memory user and bind
        // data are cleared, then the stored login info, with the stored user type set to NULL_TYPE
        // and both the login state and cache flags set to false.
        UserInformation.getInstance().resetUserInformation()
        UserBindInfo.clear()
        GlobalLoginDao.clearLoginInfo(context)
        GlobalLoginDao.setLoginStateFlag(context, false)
        GlobalLoginDao.saveUserType(context, UserType.NULL_TYPE)
        GlobalLoginDao.setLoginCacheFlag(context, false)
    }

    /**
     * user login with google account（google sign in for google game service）
     */
    override fun requestGoogleGameLogin(
        activity: Activity,
        userId: String?,
        authCode: String?,
        idToken: String?,
        isAutoLogin: Boolean,
        pgsId: String?,
        serverAuthToken: String?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        // Recorded as "google_game", a different platform name from the "google" used by
        // requestServerForGoogle.
        UserInformation.getInstance().thirdPlatform = "google_game"
        val timeStamp = TimeUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val gameID = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val autoLoginId = buildLoginId(activity)
        // Signed on pgsId, game code, timestamp and secret; authCode, idToken and isAutoLogin are
        // not put into the request at all.
        val sign = SignUtils.sign(
            pgsId + gameCode + timeStamp + SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        )

        val requestEntity = Bundle()
        requestEntity.putString("autoLoginId", autoLoginId)
        requestEntity.putString("pgsId", pgsId)
        requestEntity.putString("timeStamp", timeStamp)
        requestEntity.putString("gameCode", gameCode)
        requestEntity.putString("gameId", gameID)
        requestEntity.putString("sign", sign)
        requestEntity.putString("serverAuthToken", serverAuthToken)
        // userId is the cache key; on success handleCallbackSuccess also hands the whole reply to
        // PgsManagerImpl for this type.
        requestServerByCoroutine(activity, ApiEndpoints.playGamesLoginUrl, requestEntity, UserType.GOOGLE_GAME_TYPE, userId, callback)
    }

    /**
     * user login with Twitter account
     *
     * @param activity activity
     * @param userId user id
     * @param userName user name
     * @param token auth token
     * @param secret auth secret
     * @param isAutoLogin whether auto login
     * @param loginCallback callback for sdk login
     */
    @PublicApi
    override fun requestServerForTwitter(
        activity: Activity,
        userId: String?,
        userName: String?,
        token: String?,
        secret: String?,
        isAutoLogin: Boolean,
        loginCallback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForTwitter activity=$activity userId=$userId userName=$userName token=*** secret=*** isAutoLogin=$isAutoLogin loginCallback=$loginCallback"
        )
        val thirdPlatform = "tw"
        UserInformation.getInstance().thirdPlatform = thirdPlatform

        val timeStamp = TimeUtils.getTimeStamp()
        //渠道id(gamecode)
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        //产品id（gameid）
        val gameID = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")

        val autoLoginId = buildLoginId(activity)
        // Order of the signed string: token, secret, game code, timestamp, secret key,
        // autoLoginId; a null token becomes "null" through toString().
        var sign = SignUtils.sign(
            token.toString() + secret + gameCode + timeStamp + secretKey + autoLoginId
        )

        val requestEntity = Bundle(8)
        requestEntity.putString("timeStamp", timeStamp)
        requestEntity.putString("authToken", token)
        requestEntity.putString("authSecret", secret)
        requestEntity.putString("gameCode", gameCode)
        requestEntity.putString("gameId", gameID)
        requestEntity.putString("autoLoginId", autoLoginId)
        requestEntity.putString("sign", sign)

        val loginType = UserType.TWITTER_TYPE
        // userId is the cache key for Twitter logins made through this request.
        requestServerByCoroutine(activity, ApiEndpoints.twitterLoginUrl, requestEntity, loginType, userId, loginCallback)
    }

    /**
     * user login with Line
     *
     * @param activity activity
     * @param userId user id
     * @param accessToken access token
     * @param isAutoLogin whether auto login
     * @param loginCallback callback for sdk login
     */
    @PublicApi
    override fun requestServerForLine(
        activity: Activity,
        userId: String?,
        accessToken: String?,
        isAutoLogin: Boolean,
        loginCallback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForLine activity=$activity userId=$userId accessToken=*** isAutoLogin=$isAutoLogin loginCallback=$loginCallback"
        )
        val thirdPlatform = "line"
        UserInformation.getInstance().thirdPlatform = thirdPlatform

        val timeStamp = TimeUtils.getTimeStamp()
        //渠道id(gamecode)
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        //产品id（gameid）
        val gameID = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")

        val autoLoginId = buildLoginId(activity)
        // Order of the signed string: access token, game code, timestamp, secret, autoLoginId.
        var sign = SignUtils.sign(
            (accessToken.toString() + gameCode + timeStamp + secretKey + autoLoginId)
        )

        val requestEntity = Bundle(8)
        requestEntity.putString("timeStamp", timeStamp)
        requestEntity.putString("accessToken", accessToken)
        requestEntity.putString("autoLoginId", autoLoginId)
        requestEntity.putString("gameCode", gameCode)
        requestEntity.putString("gameId", gameID)
        requestEntity.putString("sign", sign)

        val loginType = UserType.LINE_TYPE
        requestServerByCoroutine(activity, ApiEndpoints.lineLoginUrl, requestEntity, loginType, userId, loginCallback)
    }

    /**
     * user login with huawei account
     *
     * @param activity activity
     * @param ts time stamp
     * @param playerId player id
     * @param playerLevel player rank
     * @param playerSign player sign
     * @param isAutoLogin whether auto login
     * @param loginCallback callback for sdk login
     */
    @PublicApi
    override fun requestServerForHuawei(
        activity: Activity,
        ts: String?,
        playerId: String?,
        playerLevel: String?,
        playerSign: String?,
        isAutoLogin: Boolean,
        loginCallback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForHuawei activity=$activity ts=$ts playerId=$playerId playerLevel=$playerLevel playerSign=$playerSign isAutoLogin=$isAutoLogin loginCallback=$loginCallback"
        )
        val thirdPlatform = "huawei"
        UserInformation.getInstance().thirdPlatform = thirdPlatform

        val timeStamp = TimeUtils.getTimeStamp()
        //渠道id(gamecode)
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        //产品id（gameid）
        val gameID = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")

        val autoLoginId = buildLoginId(activity)
        // The Huawei app id is read from the game config entry named like the HMS client app id,
        // and goes into both the sign and the "appId" field.
        val hwappId =
            SDKInformation.getInstance().gameConfig.getStringData("com.huawei.hms.client.appid")
        // Every player field is signed, in the order app id, ts, playerId, playerLevel,
        // playerSign, game code, timestamp, secret, autoLoginId.
        var sign = SignUtils.sign(
            (hwappId + ts + playerId + playerLevel + playerSign + gameCode + timeStamp + secretKey + autoLoginId)
        )

        // Initial capacity matches the ten fields put below.
        val requestEntity = Bundle(10)
        requestEntity.putString("autoLoginId", autoLoginId)
        requestEntity.putString("appId", hwappId)
        requestEntity.putString("ts", ts)
        requestEntity.putString("playerId", playerId)
        requestEntity.putString("playerLevel", playerLevel)
        requestEntity.putString("playerSign", playerSign)
        requestEntity.putString("timeStamp", timeStamp)
        requestEntity.putString("gameCode", gameCode)
        requestEntity.putString("gameId", gameID)
        requestEntity.putString("sign", sign)

        val loginType = UserType.HUAWEI_TYPE
        // playerId is the cache key for Huawei logins.
        requestServerByCoroutine(activity, ApiEndpoints.huaweiLoginUrl, requestEntity, loginType, playerId, loginCallback)
    }

    /**
     * Routes a login by UserType to the matching request or platform flow. curUserType is set
     * before the network check, so even a request rejected for being offline changes the current
     * type. Without a network it goes through handleCallbackNetError rather than failing outright,
     * which may still answer from a cache stored under an empty unique id.
     */
    @PublicApi
    open fun doLoginAction(
        activity: Activity,
        loginType: UserType,
        dataBundle: DataBundle?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "doLoginAction activity=$activity loginType=$loginType dataBundle=$dataBundle callback=$callback"
        )
        UserInformation.getInstance().curUserType = loginType
        //check network
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            val errorMsg: String = ResourceUtils.getString(activity, "g1_network_error_notice")
            // Code 10001 with an empty unique id and no request entity; when the login cache is
            // on, a cache entry for this type and an empty id is replayed as a success instead of
            // an error.
            handleCallbackNetError(
                activity, loginType, "",
                null, 10001, errorMsg, callback
            )
            return
        }
        when (loginType) {
            UserType.NORMAL_TYPE -> {
                // NORMAL_TYPE and MIGRATE_CODE need a non-null dataBundle; a null one throws
                // NullPointerException from !!. NORMAL_TYPE reaches only onBeforeLoginWithData,
                // which does nothing unless a subclass overrides it.
                onBeforeLoginWithData(activity, dataBundle!!, callback)
            }

            UserType.ANYNOMOUS_TYPE -> {
                doLoginDirectly(activity, callback)
            }

            UserType.MIGRATE_CODE -> {
                doCodeLoginAction(activity, dataBundle!!, callback)
            }

            UserType.GOOGLE_TYPE -> {
                // The stored Google login library setting is copied into UserBindInfo and into the
                // extras, so logoutPlatform can later read the same library back from
                // UserBindInfo; with a null dataBundle a fresh Bundle carries only this key.
                val bundle = if (dataBundle == null) Bundle() else dataBundle.getData()
                val googlePlayService = UserBindInfo.loadSettings(activity).googleLoginLib
                UserBindInfo.setGoogleLoginLib(googlePlayService)
                bundle.putString("GOOGLE_LOGIN_LIB", googlePlayService)

                onStartPlatformLogin(UserType.GOOGLE_TYPE)
                loginWithExtraBundle(activity, loginType, bundle, callback)
            }

            // Facebook and Twitter pass the caller's extras through as they are, which may be
            // null.
            UserType.FACEBOOK_TYPE, UserType.TWITTER_TYPE -> {
                onStartPlatformLogin(loginType)
                loginWithExtraBundle(activity, loginType, dataBundle?.getData(), callback)
            }

            // These types take no extras from dataBundle; it is ignored for them.
            UserType.LINE_TYPE,
            UserType.NAVER_TYPE,
            UserType.DMM_TYPE,
            UserType.HUAWEI_TYPE,
            UserType.VK_TYPE -> {
                onStartPlatformLogin(loginType)
                loginWithType(activity, loginType, callback)
            }

            // Email and phone accept a null dataBundle, which their methods read as all fields
            // empty and answer with a login dialog or fallback instead of a request.
            UserType.EMAIL_TYPE -> {
                loginWithEmail(activity, dataBundle, callback)
            }

            UserType.PHONE_TYPE -> {
                phoneLogin(activity, dataBundle, callback)
            }

            else -> {
                // Any type not listed above fails at once with status 0 and a message naming the
                // type.
                val errorMsg = "${loginType.name} Login Unsupported!!!"
                LogHelper.e(TAG, errorMsg)
                callback.onFailure(0, errorMsg)
            }
        }
    }

    /**
     * suspending form of [doLoginAction]
     */
    @PublicApi
    suspend fun doLoginAction(activity: Activity, loginType: UserType, dataBundle: DataBundle?): LoginResult {
        LogHelper.d(
            "BaseLoginImpl",
            "doLoginAction activity=$activity loginType=$loginType dataBundle=$dataBundle"
        )
        // The coroutine stays suspended until ContinuationCallback is invoked, so a path that
        // never calls the callback, such as NORMAL_TYPE with the empty onBeforeLoginWithData,
        // never returns from this call.
        return suspendCoroutine { continuation ->
            doLoginAction(activity, loginType, dataBundle, ContinuationCallback(continuation))
        }
    }

    /**
     * builds the auto login id: package name (or the configured one) + "_" + device id (or the configured one)
     */
    fun buildLoginId(activity: Activity): String {
        val loginIdStr = StringBuilder()
        val packageName = SDKInformation.getInstance().customPackageName
        loginIdStr.append(if (StringUtils.isEmpty(packageName)) activity.packageName else packageName).append("_")
        val deviceId = SDKInformation.getInstance().customDeviceId
        // Example: package com.example.game with no custom values gives "com.example.game_"
        // followed by the sign of the device id; each call in a session gives the same id as long
        // as the custom package name and device id stay unchanged.
        loginIdStr.append(if (StringUtils.isEmpty(deviceId)) SignUtils.sign(SDKInformation.getInstance().getDeviceId()) else deviceId)
        return loginIdStr.toString()
    }

    /**
     * login with migrate code and its password
     *
     * @param activity activity
     * @param bundle data with the migrate code and password
     * @param loginCallback callback for sdk login
     */
    @PublicApi
    protected fun doCodeLoginAction(activity: Activity, bundle: DataBundle, loginCallback: ResultCallback2<Map<String, String>>) {
        LogHelper.d("BaseLoginImpl", "migrateCodeLogin activity=$activity bundle=$bundle loginCallback=$loginCallback")
        // Code and password come only from the bundle; the password is sent as "pw" but is not
        // part of the sign.
        val migrateCode = bundle.getStringData(KEY_MIGRATE_CODE)
        val migrateCodePwd = bundle.getStringData(KEY_MIGRATE_CODE_PWD)
        UserInformation.getInstance().thirdPlatform = "migrate_code"
        val timeStamp = TimeUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val gameID = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        // The gpid is preferred; when it is empty the login id stored by GlobalLoginDao is used
        // instead.
        var loginId = SDKInformation.getInstance().gpid
        if (StringUtils.isEmpty(loginId)) {
            loginId = GlobalLoginDao.getLoginId(activity)
        }
        // Order of the signed string: migrate code, login id, game code, timestamp, secret.
        val sign = SignUtils.sign(migrateCode + loginId + gameCode + timeStamp + secretKey)

        val requestEntity = Bundle(8)
        requestEntity.putString("timeStamp", timeStamp)
        requestEntity.putString("code", migrateCode)
        requestEntity.putString("pw", migrateCodePwd)
        requestEntity.putString("loginId", loginId)
        requestEntity.putString("gameCode", gameCode)
        requestEntity.putString("gameId", gameID)
        requestEntity.putString("sign", sign)
        // Replaces the default success action with handleMgCodeLoginCallbackSucc and passes an
        // empty unique id; on a null reply handleCallbackNetError returns an error for
        // MIGRATE_CODE without looking at any cache.
        requestServerByCoroutine(
            activity, ApiEndpoints.migrateCodeUrl, requestEntity, UserType.MIGRATE_CODE, "", loginCallback,
            { result -> handleMgCodeLoginCallbackSucc(activity, result, loginCallback) }
        )
    }

    /**
     * On result 1 marks the first migrate-code login and clears the cache flag before the shared
     * success handling; saveLoginCache then stores this result under ANYNOMOUS_TYPE.
     */
    private fun handleMgCodeLoginCallbackSucc(activity: Activity, result: JSONObject, callback: ResultCallback2<Map<String, String>>) {
        LogHelper.i(TAG, " handleMgCodeLoginCallbackSucc result = ${StringUtils.toLogString(result)}")
        if (result.optInt("result") == 1) {
            GlobalLoginDao.setFirstMigrateCodeLogin(activity, true)
            GlobalLoginDao.setLoginCacheFlag(activity, false)
        }
        handleCallbackSuccess(activity, UserType.MIGRATE_CODE, "", result, callback)
    }

    /**
     * 登录逻辑处理: fb proxy方式登录
     *
     * @param activity
     * @param extraCallBack
     */
    private fun loginWithFacebookProxy(activity: Activity, extraCallBack: ResultCallback2<Map<String, String>>) {
        // The web login result goes to handleCallbackSuccess with buildLoginId as the unique id,
        // so Facebook proxy logins are cached under the device's auto login id rather than a
        // platform user id.
        facebookProxyHelper.webLogin(activity, "riversdkproxy", ApiEndpoints.webFacebookLoginUrl, buildRequestEntity(activity)) { result ->
            handleCallbackSuccess(activity, UserType.FACEBOOK_TYPE, buildLoginId(activity), result, extraCallBack)
        }
    }

    /**
     * 登录逻辑处理: Twitter web login
     *
     * @param activity
     * @param extraCallBack
     */
    private fun loginWithTwitterProxy(activity: Activity, extraCallBack: ResultCallback2<Map<String, String>>) {
        // The deep link domain comes from the game config; results for REQUEST_CODE_PROXY are
        // forwarded to this same helper in onActivityResult.
        val deepLinkDomain = SDKInformation.getInstance().gameConfig.getStringData("RiverSDK.DeepLink")
        deepLinkHelper.webLogin(activity, deepLinkDomain, ApiEndpoints.webTwitterLoginUrl, buildRequestEntity(activity)) { result ->
            handleCallbackSuccess(activity, UserType.TWITTER_TYPE, buildLoginId(activity), result, extraCallBack)
        }
    }

    /**
     * common signed request data for the proxy logins
     */
    private fun buildRequestEntity(activity: Activity): Bundle {
        val timeStamp = TimeUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val gameID = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val autoLoginId = buildLoginId(activity)
        // The proxy sign has no user credential: game code, timestamp, secret and autoLoginId, in
        // that order.
        val sign = SignUtils.sign(gameCode + timeStamp + secretKey + autoLoginId)

        val requestEntity = Bundle(8)
        requestEntity.putString("autoLoginId", autoLoginId)
        requestEntity.putString("timeStamp", timeStamp)
        requestEntity.putString("gameCode", gameCode)
        requestEntity.putString("gameId", gameID)
        requestEntity.putString("sign", sign)
        return requestEntity
    }

    /**
     * Used by handleThirdTypeRequestFailed to choose whether the phone or email login is started
     * again.
     */
    private fun isPhoneOrEmailType(loginType: UserType) = loginType == UserType.PHONE_TYPE || loginType == UserType.EMAIL_TYPE

    /**
     * Phone login. When phone, code and area code are all empty it sends nothing: it shows the
     * phone login dialog, or when that view is turned off it falls back by userMode. Otherwise it
     * sends a signed request that uses the phone number as the cache key.
     */
    open fun phoneLogin(
        activity: Activity,
        bundle: DataBundle?,
        loginCallback: ResultCallback2<Map<String, String>>
    ) {
        // Missing keys and a null bundle both give empty strings for phone, code and the news
        // flag; areaCode and checkIsBind keep the nullable result of getStringData.
        val phoneNum = bundle?.getStringData(KEY_LOGIN_PLATFORM_ACCOUNT, "").orEmpty()
        val code = bundle?.getStringData(KEY_LOGIN_VERIFY_CODE, "").orEmpty()
        val areaCode: String? = bundle?.getStringData(KEY_LOGIN_AREA_CODE, "")
        val checkIsBind: String? = bundle?.getStringData(KEY_LOGIN_CHECK_IS_BIND, "")
        val isSubEmail = bundle?.getStringData(KEY_LOGIN_SUB_NEWS, "").orEmpty()
        LogHelper.i(
            TAG, "phoneLogin activity = " +
                    "$activity phone = $phoneNum code = *** areaCode = $areaCode checkIsBind = $checkIsBind isSubEmail = $isSubEmail"
        )
        // Only when all three are empty is this branch taken; if any one is filled, the request is
        // sent with whatever the others hold.
        if (StringUtils.isEmpty(phoneNum) && StringUtils.isEmpty(code) && StringUtils.isEmpty(areaCode)) {
            if (!LoginViewFactory.isShowPhoneLogin(activity)) {
                val userInfo = SDKInformation.getInstance().getRiverSDKSettings(activity)
                // userMode "1" hands control to onBeforeLogin, which does not receive
                // loginCallback; any other mode starts a guest login that reports to
                // loginCallback.
                if ("1" == userInfo.userMode) {
                    onBeforeLogin(activity)
                } else {
                    doLoginDirectly(activity, loginCallback)
                }
                return
            }
            //show phone login ui
            showLoginDialog(activity, UserType.PHONE_TYPE)
            return
        }

        // Recorded as "mac", the same platform name used by guest login.
        UserInformation.getInstance().thirdPlatform = "mac"
        val timeStamp = TimeUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val gameID = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")

        val autoLoginId = buildLoginId(activity)
        // Only the phone number, game code, timestamp and secret are signed; the verify code and
        // autoLoginId are sent unsigned.
        val sign = SignUtils.sign(
            (phoneNum + gameCode + timeStamp + secretKey)
        )

        val requestEntity = Bundle(10)
        requestEntity.putString("autoLoginId", autoLoginId)
        requestEntity.putString("phone", phoneNum)
        requestEntity.putString("code", code)
        requestEntity.putString("phoneCode", areaCode)
        requestEntity.putString("checkIsBind", checkIsBind)
        requestEntity.putString("isSubGameNews", isSubEmail)
        requestEntity.putString("timeStamp", timeStamp)
        requestEntity.putString("gameCode", gameCode)
        requestEntity.putString("gameId", gameID)
        requestEntity.putString("sign", sign)

        val loginType = UserType.PHONE_TYPE
        // use phone number as login id
        requestServerByCoroutine(activity, ApiEndpoints.phoneLoginUrl, requestEntity, loginType, phoneNum, loginCallback)
    }

    /**
     * Asks the server to send a verification code to a phone. It has no sign and no cache
     * fallback: offline or a null reply gives onError 10001, result 1 gives onSuccess 1 with an
     * empty map, and any other reply gives onFailure 0 with the server's msg.
     */
    open fun sendPhoneVerifyCode(
        activity: Activity,
        bundle: DataBundle?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            callback.onError(
                10001,
                ResourceUtils.getString(activity, "g1_network_error_notice")
            )
            return
        }
        val phoneNum = bundle?.getStringData(KEY_LOGIN_PLATFORM_ACCOUNT, "").orEmpty()
        val areaCode = bundle?.getStringData(KEY_LOGIN_AREA_CODE, "").orEmpty()
        LogHelper.i(
            TAG,
            "sendVerifyCode activity = $activity phone = $phoneNum areaCode = $areaCode"
        )
        // An empty phone number returns without calling the callback, so a caller waiting on it
        // gets no answer.
        if (StringUtils.isEmpty(phoneNum)) {
            LogHelper.i(TAG, "sendVerifyCode the phone is empty!")
            return
        }
        // Sets the platform name to "mac" even though this request does not log in.
        UserInformation.getInstance().thirdPlatform = "mac"
        val timeStamp = TimeUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val gameID = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")

        val requestEntity = Bundle()
        requestEntity.putString("phone", phoneNum)
        requestEntity.putString("phoneCode", areaCode)
        requestEntity.putString("timeStamp", timeStamp)
        requestEntity.putString("gameCode", gameCode)
        requestEntity.putString("gameId", gameID)

        val requestUrl = ApiEndpoints.phoneCodeUrl
        // The request and the callback both run in GlobalScope on the main dispatcher, so the
        // callback is invoked on the main thread and is not cancelled when the activity goes away.
        GlobalScope.launch(Dispatchers.Main) {
            val result = RequestManager3.getInstance().request(activity, requestUrl, requestEntity, false)
            if (result == null) {
                callback.onError(10001, ResourceUtils.getString(activity, "g1_network_error_notice"))
            } else if (result.optInt("result") == 1) {
                callback.onSuccess(1, HashMap())
            } else {
                callback.onFailure(0, result.optString("msg"))
            }
        }
    }

    /**
     * Email login. With both email and code empty it sends nothing and shows the email dialog or
     * falls back by userMode; otherwise it sends a signed request keyed by the email address.
     */
    open fun loginWithEmail(
        activity: Activity,
        dataBundle: DataBundle?,
        loginCallback: ResultCallback2<Map<String, String>>
    ) {
        val email = dataBundle?.getStringData(KEY_LOGIN_PLATFORM_ACCOUNT, "").orEmpty()
        val code = dataBundle?.getStringData(KEY_LOGIN_VERIFY_CODE, "").orEmpty()
        val checkIsBind = dataBundle?.getStringData(KEY_LOGIN_CHECK_IS_BIND, "").orEmpty()
        LogHelper.i(
            TAG,
            "emailLogin activity = $activity email = $email code = *** checkIsBind = $checkIsBind"
        )
        // Only when both are empty is this branch taken; filling just one of them still sends the
        // request.
        if (StringUtils.isEmpty(email) && StringUtils.isEmpty(code)) {
            if (!LoginViewFactory.isShowEmailLogin(activity)) {
                val userInfo = SDKInformation.getInstance().getRiverSDKSettings(activity)
                // userMode "1" hands control to onBeforeLogin without loginCallback; any other
                // mode starts a guest login that reports to loginCallback.
                if ("1" == userInfo.userMode) {
                    onBeforeLogin(activity)
                } else {
                    doLoginDirectly(activity, loginCallback)
                }
                return
            }
            //show email login ui
            showLoginDialog(activity, UserType.EMAIL_TYPE)
            return
        }

        UserInformation.getInstance().thirdPlatform = "mac"
        val timeStamp = TimeUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val gameID = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val autoLoginId = buildLoginId(activity)
        // Only email, game code, timestamp and secret are signed; code and checkIsBind are sent
        // unsigned.
        val sign = SignUtils.sign(
            (email + gameCode + timeStamp + secretKey)
        )

        val requestEntity = Bundle(8)
        requestEntity.putString("autoLoginId", autoLoginId)
        requestEntity.putString("email", email)
        requestEntity.putString("code", code)
        requestEntity.putString("checkIsBind", checkIsBind)
        requestEntity.putString("timeStamp", timeStamp)
        requestEntity.putString("gameCode", gameCode)
        requestEntity.putString("gameId", gameID)
        requestEntity.putString("sign", sign)

        val loginType = UserType.EMAIL_TYPE
        // The email address is the unique id and cache key for this login.
        requestServerByCoroutine(activity, ApiEndpoints.emailLoginUrl, requestEntity, loginType, email, loginCallback)
    }

    /**
     * Asks the server to send a verification code to an email address, with the same outcome rules
     * as sendPhoneVerifyCode: offline or null reply is onError 10001, result 1 is onSuccess 1, any
     * other reply is onFailure 0 with msg.
     */
    open fun sendEmailVerifyCode(
        activity: Activity, bundle: DataBundle?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            callback.onError(
                10001,
                ResourceUtils.getString(activity, "g1_network_error_notice")
            )
            return
        }
        val email = bundle?.getStringData(KEY_LOGIN_PLATFORM_ACCOUNT, "").orEmpty()
        LogHelper.i(TAG, "sendVerifyCode activity = $activity email = $email")
        // An empty email returns without calling the callback.
        if (StringUtils.isEmpty(email)) {
            LogHelper.i(TAG, "sendVerifyCode the email is empty!")
            return
        }

        UserInformation.getInstance().thirdPlatform = "mac"
        val timeStamp = TimeUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val gameID = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")

        // Initial capacity four, matching the four fields put below; no sign is sent.
        val requestEntity = Bundle(4)
        requestEntity.putString("email", email)
        requestEntity.putString("timeStamp", timeStamp)
        requestEntity.putString("gameCode", gameCode)
        requestEntity.putString("gameId", gameID)

        val requestUrl = ApiEndpoints.emailCodeUrl
        GlobalScope.launch(Dispatchers.Main) {
            val result = RequestManager3.getInstance().request(activity, requestUrl, requestEntity, false)
            if (result == null) {
                callback.onError(10001, ResourceUtils.getString(activity, "g1_network_error_notice"))
            } else if (result.optInt("result") == 1) {
                callback.onSuccess(1, HashMap())
            } else {
                callback.onFailure(0, result.optString("msg"))
            }
        }
    }

    /**
     * shows the platform login dialog for the given user type
     */
    protected open fun showLoginDialog(activity: Activity, userType: UserType) {
        // The cache flag is set false before the dialog appears; handleCallbackSuccess sets it
        // back to true only after a successful social-type login.
        GlobalLoginDao.setLoginCacheFlag(activity, false)
        GlobalPlatformLoginDialog(activity, LoginPresenter(), userType).show()
    }

    open fun showWelcomeDialog(activity: Activity?, callback: WelcomeDialog.WelcomeDialogCallback?) {
        // Posts to the main thread, so callers may call this from any thread; the settings are
        // read when the posted task runs.
        TaskExecutor.getInstance().runOnMainThread {
            showWelcomeDialogIfNeeded(activity, callback)
        }
    }

    private fun showWelcomeDialogIfNeeded(activity: Activity?, callback: WelcomeDialog.WelcomeDialogCallback?) {
        // Reads showWelcomeDialog from the settings as a float with default 1.0. Example: "abc"
        // fails to parse and keeps 1.0, so the dialog shows; "2.5" is passed to WelcomeDialog as
        // 2.5; "0" skips it.
        val rsdkSettings = SDKInformation.getInstance().getRiverSDKSettings(activity)
        val showWelcomeDialogStr = rsdkSettings.showWelcomeDialog
        var showWelcomeDialog = 1.0f
        if (!showWelcomeDialogStr.isNullOrEmpty()) {
            try {
                showWelcomeDialog = showWelcomeDialogStr.toFloat()
            } catch (e: NumberFormatException) {
                // keeps the default value
            }
        }
        // Zero or negative disables the dialog, and onFinished is called at once. When the dialog
        // is shown, onFinished is not called from this method.
        if (showWelcomeDialog > 0.0f) {
            // An activity that fails isActivityValid skips the dialog and calls onFinished right
            // away, so the callback is answered on both skip paths.
            if (TimeUtils.isActivityValid(activity)) {
                var welcomeDialog = WelcomeDialog(activity!!, showWelcomeDialog, callback)

                // The bound display name is preferred; an empty one falls back to loginAccount
                // from UserInformation.
                var userDisplayName = if (UserBindInfo.getDisplayName()
                        .isNotEmpty()
                ) UserBindInfo.getDisplayName() else null
                if (userDisplayName == null) {
                    userDisplayName = UserInformation.getInstance().loginAccount
                }
                welcomeDialog.show(userDisplayName)
            } else callback?.onFinished()
        } else callback?.onFinished()
    }

    fun isCacheLoginAvailable(context: Context?): Boolean = GlobalLoginDao.isAutoLogin(context)

    /**
     * client platform logout
     *
     * @param context context
     * @param userType user type to log out
     */
    @PublicApi
    suspend fun platformLogout(context: Context?, userType: UserType): LoginResult {
        LogHelper.d("BaseLoginImpl", "platformLogout context=$context userType=$userType")
        // Suspends until logoutWithCallback reports through ContinuationCallback; the LoginResult
        // carries that outcome.
        return suspendCoroutine { continuation ->
            logoutWithCallback(context, userType, ContinuationCallback(continuation))
        }
    }

    /**
     * Facebook and Twitter in login type 2 report success at once with an empty map and make no
     * platform call. Google logout always carries GOOGLE_LOGIN_LIB read from UserBindInfo, the
     * value doLoginAction stored at login. Every other type goes to super. The callback may be
     * null, in which case the proxy cases report nothing.
     */
    override fun logoutPlatform(
        activity: Activity?,
        userType: UserType?,
        extra: Bundle?,
        callback: ResultCallback2<Map<String, String>>?
    ) {
        if (userType == UserType.FACEBOOK_TYPE) {
            // proxy login mode
            if (SDKInformation.getInstance().getFacebookConfig(activity).fbLoginType == 2) {
                callback?.onSuccess(1, LinkedHashMap())
            } else {
                super.logoutPlatform(activity, userType, extra, callback)
            }
        } else if (userType == UserType.TWITTER_TYPE) {
            // proxy login mode
            if (SDKInformation.getInstance().getTwitterConfig(activity).twLoginType == 2) {
                callback?.onSuccess(1, LinkedHashMap())
            } else {
                super.logoutPlatform(activity, userType, extra, callback)
            }
        } else if (userType == UserType.GOOGLE_TYPE) {
            val googleLoginLib = UserBindInfo.getGoogleLoginLib()
            // A null extra is replaced by a one-entry Bundle; a non-null extra is the caller's own
            // Bundle and gets the key added to it.
            val logoutExtra = extra ?: Bundle(1)
            logoutExtra.putString("GOOGLE_LOGIN_LIB", googleLoginLib)
            logoutGoogle(activity, logoutExtra, callback)
        } else {
            super.logoutPlatform(activity, userType, extra, callback)
        }
    }

    /**
     * handle result of sdk request success
     *
     * @param type UserType of login
     * @param loginUniqueId unique id
     * @param result json result
     * @param isReuse whether the result comes from the login cache
     * @param callbackToGame whether callback to game
     */
    fun handleCallbackSuccess(
        activity: Activity,
        type: UserType,
        loginUniqueId: String?,
        result: JSONObject,
        callback: ResultCallback2<Map<String, String>>?,
        isReuse: Boolean = false,
        callbackToGame: Boolean = true
    ) {
        LogHelper.i(TAG, " handleCallbackSuccess userType=$type result= ${StringUtils.toLogString(result)}")
        val context = activity.applicationContext
        val resultCode = result.optInt("result")
        val resultMessage = result.optString("msg")
        val jsonData = result.optJSONObject("data")
        // Success needs both result 1 and a data object; result 1 with no data takes the failure
        // branch below.
        if (resultCode == 1 && jsonData != null) {
            // The unique id is written into the data under fbid before it is saved, so
            // dispatchJsonResult can return it to the caller.
            if (type == UserType.FACEBOOK_TYPE) jsonData.put(KEY_FBID, loginUniqueId)
            // The current uid is stored as the previous uid before the new data is saved, which
            // lets dispatchJsonResult compare it with the new UID; when userId is empty the
            // previous uid keeps whatever value it had.
            if (UserInformation.getInstance().userId.isNotEmpty()) {
                LogHelper.i(TAG, "handleCallbackSuccess preUid = ${UserInformation.getInstance().userId}")
                UserInformation.getInstance().setPreUid(UserInformation.getInstance().userId)
            }

            GlobalLoginDao.saveUserData(context, type, jsonData)
            GlobalLoginDao.saveLoginInfo(context, "", "", type)
            GlobalLoginDao.saveBindInfo(context, type, jsonData)

            val firstPlay = jsonData.optString("FIRST_PLAY")
            // Only social types set the cache flag; showLoginDialog, handleMgCodeLoginCallbackSucc
            // and the ERROR_CODE_V2 200 retry path clear it again.
            if (AccountErrorChecker.isSocialType(type)) {
                GlobalLoginDao.setLoginCacheFlag(context, true)
            }
            // FIRST_PLAY "1" tracks a register event even when the reply is replayed from the
            // cache, since this check does not look at isReuse.
            if ("1" == firstPlay) {
                RiverDataMonitor.getInstance().trackSDKRegister(type)
            }
            // A replayed cache is not written back, so the stored entry stays exactly as first
            // saved.
            if (!isReuse) {
                saveLoginCache(context, type, loginUniqueId, result)
            }
            // callback!! throws NullPointerException when callbackToGame is true and callback is
            // null.
            if (callbackToGame) {
                dispatchJsonResult(activity, type, resultMessage, jsonData, callback!!)
            }
            // The Play Games login result is kept after the result has been dispatched.
            if (type == UserType.GOOGLE_GAME_TYPE) {
                PgsManagerImpl.savePgsLoginResult(result)
            }
        } else {
            val errorCode = result.optInt("error_code")
            // Locked and expired accounts keep their login cache and report the server's
            // error_code; every other failure removes the cache for this type and reports the
            // result code. Example: error_code -901301 gives code -901301, while result 0 with
            // another error_code clears the cache and gives code 0.
            if (errorCode == ERROR_CODE_ACCOUNT_LOCKED || errorCode == ERROR_CODE_LOGIN_EXPIRED) {
                if (callbackToGame) loginFailedCallback(activity, type, false, errorCode, resultMessage, jsonData, callback!!)
            } else {
                clearLoginCacheForType(context, type)
                if (callbackToGame) loginFailedCallback(activity, type, false, resultCode, resultMessage, jsonData, callback!!)
            }
        }
    }

    protected fun saveLoginCache(
        context: Context?, userType: UserType,
        uniqueId: String?, loginResult: JSONObject
    ) {
        val metaData = SDKInformation.getInstance().gameConfig
        // RiverSDK.OpenLoginCache defaults to true, so caching is on unless the game config turns
        // it off.
        val openLoginCache = metaData.getBoolData("RiverSDK.OpenLoginCache", true)
        if (!openLoginCache) {
            LogHelper.d(TAG, "saveLoginCache use cache not open!!")
            return
        }
        var cacheType = userType
        // Migrate Code will be treat as guest login
        if (userType == UserType.MIGRATE_CODE) {
            cacheType = UserType.ANYNOMOUS_TYPE
        }
        // The entry holds the unique id and the whole reply, which handleCallbackNetError later
        // passes back into handleCallbackSuccess on a failed request.
        val loginCache = LoginCache.Builder()
                .setLoginType(cacheType)
                .setLoginUniqueId(uniqueId)
                .setLoginResult(loginResult)
                .build()
        LoginCacheManager.saveLoginCache(cacheType, loginCache) //缓存必要自动登录参数
    }

    protected fun clearLoginCacheForType(context: Context?, loginType: UserType) {
        LoginCacheManager.removeLoginCache(context, loginType)
    }

    /**
     * dispatch login data to the callback
     *
     * @param userType
     * @param msg
     * @param result
     * @param callback
     */
    open fun dispatchJsonResult(
        activity: Activity,
        userType: UserType,
        msg: String,
        result: JSONObject,
        callback: ResultCallback2<Map<String, String>>
    ) {
        // Flattens selected reply fields into strings; optString returns an empty string for a
        // missing key, so every listed key is always present in the map. 32 is only the initial
        // capacity.
        val callbackParams: MutableMap<String, String> = HashMap(32)
        //返回的结果类型
        callbackParams["USER_TYPE"] = userType.toString()
        callbackParams["UID"] = result.optString("UID")
        callbackParams["msg"] = msg
        callbackParams["TIMESTAMP"] = result.optString(
            "TIMESTAMP"
        )
        callbackParams["LOGIN_ACCOUNT"] = result.optString(
            "LOGIN_ACCOUNT"
        )
        callbackParams["GAME_TOKEN"] = result.optString(
            "GAME_TOKEN"
        )
        callbackParams["LOGIN_TOKEN"] = result.optString(
            "LOGIN_TOKEN"
        )
        callbackParams["SID"] = result.optString("SID")
        callbackParams["PID"] = result.optString("PID")
        callbackParams["NEED_COMPLETE"] = result.optString(
            "NEED_COMPLETE"
        )
        callbackParams["REMARK"] = result.optString("REMARK")
        callbackParams["IS_UPGRADE"] = result.optString(
            "IS_UPGRADE"
        )
        callbackParams["UPGRADE_NAME"] = result.optString(
            "UPGRADE_NAME"
        )
        callbackParams["AREA"] = result.optString("AREA")
        callbackParams[KEY_FBID] = result.optString(KEY_FBID)

        //设置当前登录渠道缓存
        val uid = result.optString("UID")
        // Cache types are looked up by the new UID and turned into one string by
        // LoginCacheManager.
        val cacheList: List<UserType> = LoginCacheManager.getLoginTypes(uid)
        callbackParams[CACHE_LOGIN_TYPES] = LoginCacheManager.toLoginTypeString(cacheList)
        // Example: previous uid "u1" and new UID "u1" give "0"; previous "u1" and new "u2" give
        // "1".
        callbackParams[IS_UID_CHANGED_KEY] =
                if (UserInformation.getInstance().getPreUid() == result.optString(
                        "UID"
                    )
                ) "0" else "1"

        //用户协议URls
        callbackParams["AGREEMENT_URLS"] = result.optString(
            "AGREEMENT_URLS"
        )

        // Status is always 1 here; an override has to call onSuccess once as well, or the
        // suspending doLoginAction never returns.
        callback.onSuccess(1, callbackParams)
    }

    /**
     * handle net error, falls back to the login cache when it is enabled
     *
     * @param type
     * @param uniqueId
     * @param errorCode
     * @param errorMsg
     * @param callback
     */
    @PublicApi
    protected open fun handleCallbackNetError(
        activity: Activity,
        type: UserType,
        uniqueId: String?,
        requestEntity: RequestEntity?,
        errorCode: Int,
        errorMsg: String,
        callback: ResultCallback2<Map<String, String>>
    ) {
        // Checks in order: cache switched off gives onError; MIGRATE_CODE gives onError; a cache
        // found for the type and unique id is replayed as a success with isReuse true and then
        // tracked; otherwise onError. requestEntity is only logged.
        LogHelper.d(
            "BaseLoginImpl",
            "handleCallbackNetError activity=$activity type=$type uniqueId=$uniqueId requestEntity=$requestEntity errorCode=$errorCode errorMsg=$errorMsg callback=$callback"
        )
        val metaData = SDKInformation.getInstance().gameConfig
        val openLoginCache = metaData.getBoolData("RiverSDK.OpenLoginCache", true)
        if (!openLoginCache) {
            LogHelper.d(TAG, "handleCallbackNetError use cache not open!!")
            callback.onError(errorCode, errorMsg)
            return
        }

        // Migrate code is not allowed when network error
        if (type == UserType.MIGRATE_CODE) {
            callback.onError(errorCode, errorMsg)
            return
        }

        val loginCache = LoginCacheManager.getLoginCache(type, uniqueId)
        if (loginCache != null) {
            val logStr = StringUtils.toLogString(loginCache)
            LogHelper.d(TAG, "use cache:$logStr")
            val userType = loginCache.loginType
            val loginResult = loginCache.loginResult
            // The replay uses the type stored in the cache, which can differ from the requested
            // type, because a migrate-code login is saved as ANYNOMOUS_TYPE.
            handleCallbackSuccess(activity, userType, uniqueId, loginResult, callback, true)
            // Tracking runs after the replayed result has been dispatched to the callback.
            LoginCacheManager.trackCacheLogin(uniqueId, type, errorMsg, loginCache)
        } else {
            callback.onError(errorCode, errorMsg)
        }
    }

    /**
     * failed callback
     *
     * @param type
     * @param isRegister
     * @param code
     * @param msg
     * @param data
     * @param callback
     */
    @PublicApi
    protected open fun loginFailedCallback(
        activity: Activity,
        type: UserType,
        isRegister: Boolean,
        code: Int,
        msg: String,
        data: JSONObject?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "loginFailedCallback activity=$activity type=$type isRegister=$isRegister code=$code msg=$msg data=$data callback=$callback"
        )
        // Both register and login tracking use 10002 whatever code was passed in; code and msg
        // only reach the wrapper below.
        if (isRegister) RiverDataMonitor.getInstance()
            .trackRegisterFailed(10002, msg)
        else {
            RiverDataMonitor.getInstance()
                .trackLoginFailed(type, 10002, msg)
            RiverDataMonitor.getInstance()
                .trackLoginFailed(type, "request_login_api", 10002, msg)
        }
        // Every later path reports through this wrapper, so any onFailure, including one raised by
        // a retry login, reaches the caller with this method's code and msg plus the popup fields,
        // not the status and text the retry gave.
        val pendingCallback = wrapFailureCallback(code, msg, data, callback)
        if (data == null) {
            // Status 0 is replaced by code inside the wrapper; with null data the wrapper forwards
            // msg unchanged.
            pendingCallback.onFailure(0, msg)
            return
        }

        var errorCodeStr = data.optString("ERROR_CODE")
        var leisureType = type
        val metaData = SDKInformation.getInstance().gameConfig
        // With leisure mode on (default off) the stored user type replaces type for the social
        // check and the platform retry; the Google Games check below still uses the original type.
        val openLeisureMode = metaData.getBoolData("RiverSDK.OpenLeisureMode", false)
        if (openLeisureMode) { //开启休闲模式
            val leisureUserType = GlobalLoginDao.getUserType(activity)
            leisureType = UserType.toUserType(leisureUserType)
        }
        // ERROR_CODE "1" on a social type ends here with a guest login and a platform logout
        // through handleLoginErrorCode1.
        if ("1" == errorCodeStr && AccountErrorChecker.isSocialType(leisureType)) {
            handleLoginErrorCode1(activity, leisureType, pendingCallback)
            return
        }
        //google Game专用回调
        if (ERROR_CODE_GOOGLE_GAME_RETRY.toString() == errorCodeStr && type == UserType.GOOGLE_GAME_TYPE) {
            // Only notifies onLoginStatusChanged with 300; processing goes on to the ERROR_CODE_V2
            // check, so the callback is still answered below.
            onLoginStatusChanged(activity, ERROR_CODE_GOOGLE_GAME_RETRY)
        }
        // The same variable now holds ERROR_CODE_V2; a missing key gives an empty string and leads
        // to the final onFailure branch.
        errorCodeStr = data.optString("ERROR_CODE_V2")
        val needClearTokenStrategy: Boolean = GlobalLoginDao.hasLoginCache(activity)
        if ("200" == errorCodeStr) {
            val clearToken: Boolean
            // When hasLoginCache is true, the cache flag is cleared and login retries without a
            // platform logout. Otherwise the platform is logged out first.
            if (needClearTokenStrategy) {
                GlobalLoginDao.setLoginCacheFlag(activity, false)
                clearToken = false
            } else {
                clearToken = true
            }
            handleThirdTypeRequestFailed(
                activity,
                leisureType,
                clearToken,
                msg,
                pendingCallback
            )
        } else {
            // The too-many-failures dialog is shown only for code -900209 on a normal account; the
            // callback fails in both cases.
            if (code == ERROR_CODE_NORMAL_USER_INVALID && leisureType == UserType.NORMAL_TYPE) {
                LoginDialogHelper.showDialogWhenLoginFailTooMany(activity)
            }
            pendingCallback.onFailure(0, msg)
        }
    }

    protected fun wrapFailureCallback(
        code: Int,
        message: String?,
        data: JSONObject?,
        originCallback: ResultCallback2<Map<String, String>>
    ): ResultCallback2<Map<String, String>> {
        // A null message becomes an empty string, so the wrapper always has text to report.
        return PopupFailureCallback(originCallback, data, code, message.orEmpty())
    }

    /**
     * request third platform fail
     *
     * @param type user type of login
     * @param clearToken log out of the platform before logging in again
     * @param msg error message
     * @param callback callback for sdk login
     */
    @PublicApi
    protected fun handleThirdTypeRequestFailed(
        activity: Activity,
        type: UserType,
        clearToken: Boolean,
        msg: String,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "handleThirdTypeRequestFailed activity=$activity type=$type clearToken=$clearToken msg=$msg callback=$callback"
        )
        // With clearToken the platform is logged out first and login starts again only when the
        // logout succeeds; logout errors and failures go straight to callback. Without it login
        // starts again at once.
        if (clearToken) {
            logoutWithCallback(
                activity, type,
                object : ResultCallback2<Map<String, String>> {
                    override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                        loginWithType(activity, type, callback)
                    }

                    override fun onError(statusCode: Int, msg: String) {
                        callback.onError(statusCode, msg)
                    }

                    override fun onFailure(statusCode: Int, errorMsg: String) {
                        callback.onFailure(statusCode, errorMsg)
                    }
                })
        } else {
            loginWithType(activity, type, callback)
        }
        if (isPhoneOrEmailType(type)) {
            redirectToFallbackLogin(activity, type, callback)
        }
    }

    private fun redirectToFallbackLogin(
        activity: Activity,
        userType: UserType,
        callback: ResultCallback2<Map<String, String>>
    ) {
        when (userType) {
            // A null bundle makes every field empty, so phoneLogin and loginWithEmail show their
            // dialog or fall back by userMode instead of sending a request.
            UserType.PHONE_TYPE -> phoneLogin(activity, null, callback)
            UserType.EMAIL_TYPE -> loginWithEmail(activity, null, callback)
            else -> {
            } // do nothing for other type
        }
    }

    @PublicApi
    protected fun handleTwitterRequestFailed(
        activity: Activity,
        errorCode: String,
        msg: String,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "handleTwitterRequestFailed activity=$activity errorCode=$errorCode msg=$msg callback=$callback"
        )
        // Error code "89" starts a Twitter logout without waiting for it and logs in again at
        // once; any other code fails with status 0 and msg.
        if (TWITTER_RETRY_ERROR_CODE == errorCode) {
            val userType = UserType.TWITTER_TYPE
            logoutPlatform(activity, userType, null)
            loginWithType(activity, userType, callback)
        } else {
            callback.onFailure(0, msg)
        }
    }

    @PublicApi
    protected fun handleFacebookRequestFailed(
        activity: Activity,
        errorCode: String,
        msg: String,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "handleFacebookRequestFailed activity=$activity errorCode=$errorCode msg=$msg callback=$callback"
        )
        // Error code "190" waits for the Facebook logout to succeed and logs in again from inside
        // its callback; logout errors and failures go to callback, and any other code fails with
        // status 0.
        if (FACEBOOK_RETRY_ERROR_CODE == errorCode) {
            val userType = UserType.FACEBOOK_TYPE

            logoutWithCallback(
                activity, userType,
                object : ResultCallback2<Map<String, String>> {
                    override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                        loginWithType(activity, userType, callback)
                    }

                    override fun onError(statusCode: Int, msg: String) {
                        callback.onError(statusCode, msg)
                    }

                    override fun onFailure(statusCode: Int, errorMsg: String) {
                        callback.onFailure(statusCode, errorMsg)
                    }
                })
        } else {
            callback.onFailure(0, msg)
        }
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        // super runs first for every request code; then only this class's codes are matched, and
        // REQUEST_CODE_EXTRA has no branch here.
        super.onActivityResult(activity, requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_SUB_FLOW -> {
                if (resultCode == RESULT_CODE_WRITE_USER_INFO) {
                    // activity!! throws NullPointerException when a null activity arrives with
                    // RESULT_CODE_WRITE_USER_INFO.
                    LoginDialogHelper.showWriteUserInfo(activity!!)
                } else if (resultCode == RESULT_CODE_SKIP) {
                    PrivacyDialogManager.getInstance().onSkip(activity)
                }
            }

            REQUEST_CODE_COMPLETE_INFO -> {
                // Finishing the info page tracks the complete-info event with params key
                // complete_user_info; any other result code, cancel included, goes to
                // onCompleteInfoCancelled.
                if (resultCode == GlobalJSMethod.RESULT_FINISH_USER_INFO) {
                    val params = HashMap<String, Any>(4)
                    params["key"] = COMPLETE_USER_INFO
                    RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", COMPLETE_VN_USER_INFO, params)
                } else {
                    LoginDialogHelper.onCompleteInfoCancelled(activity)
                }
            }

            REQUEST_CODE_PROXY -> deepLinkHelper.onActivityResult(activity, requestCode, resultCode, data)
        }
    }

    /**
     * sends the login request; by default the response is handled by [handleCallbackSuccess]
     */
    fun requestServerByCoroutine(
        activity: Activity,
        url: String,
        requestBundle: Bundle,
        userType: UserType,
        userId: String?,
        callback: ResultCallback2<Map<String, String>>,
        callbackSuccessAction: (JSONObject) -> Unit = { data ->
            handleCallbackSuccess(activity, userType, userId, data, callback)
        },
        isRegister: Boolean = false
    ) {
        // onStartServerLogin runs synchronously before launch. The request then runs in
        // GlobalScope on the main dispatcher, so it is not cancelled with the activity and the
        // result handling runs on the main thread. A null reply is the only case sent to
        // handleCallbackNetError with code 10001; any non-null reply, success or error, goes to
        // callbackSuccessAction.
        onStartServerLogin(userType)
        GlobalScope.launch(Dispatchers.Main) {
            val result = RequestManager3.getInstance().request(activity, url, requestBundle, isRegister)
            if (result != null) {
                callbackSuccessAction(result)
            } else {
                val errorMsg = ResourceUtils.getString(activity, "g1_network_error_notice")
                handleCallbackNetError(activity, userType, userId, null, 10001, errorMsg, callback)
            }
        }
    }

    override fun platformLogin(
        activity: Activity,
        userType: UserType,
        isAutoLogin: Boolean,
        extra: Bundle?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        // Facebook and Twitter with login type 2 use the web proxy flows above; every other type
        // and configuration goes to super.
        when (userType) {
            UserType.FACEBOOK_TYPE -> {
                // proxy login mode
                if (SDKInformation.getInstance().getFacebookConfig(activity).fbLoginType == 2) {
                    loginWithFacebookProxy(activity, callback)
                } else {
                    super.platformLogin(activity, userType, isAutoLogin, extra, callback)
                }
            }

            UserType.TWITTER_TYPE -> {
                // proxy login mode
                if (SDKInformation.getInstance().getTwitterConfig(activity).twLoginType == 2) {
                    loginWithTwitterProxy(activity, callback)
                } else {
                    super.platformLogin(activity, userType, isAutoLogin, extra, callback)
                }
            }

            else -> super.platformLogin(activity, userType, isAutoLogin, extra, callback)
        }
    }

    /**
     * client platform logout of the current user type, resets the login state when it succeeds
     *
     * @param context
     * @param userType
     */
    @PublicApi
    open suspend fun logoutWithPlatform(context: Context?, userType: UserType): LoginResult {
        LogHelper.d("BaseLoginImpl", "logout context=$context userType=$userType")
        // Logging out a type other than the current one returns -1 with the cancel text and makes
        // no logout call.
        if (UserInformation.getInstance().curUserType != userType) {
            return LoginResult(-1, ResourceUtils.getString(context, "g1_sdk_cancel_text"))
        }
        val result = platformLogout(context, userType)
        // The stored login state is reset only after the platform logout succeeds; a failed logout
        // leaves it as it was.
        if (result.isSuccess()) {
            resetLoginState(context)
        }
        return result
    }

    /**
     * login status changed
     *
     * @param activity activity
     * @param status status code
     */
    open fun onLoginStatusChanged(activity: Activity?, status: Int) {}

    /**
     * called when client login error
     *
     * @param activity activity
     * @param errorCode error code
     * @param errorMsg error message
     * @param callback Callback of sdk
     */
    open fun onLoginError(activity: Activity, errorCode: Int, errorMsg: String, callback: SDKCallback) {}

    // hook for subclasses, empty by default
    open fun onBeforeLogin(activity: Activity) {}

    // hook for subclasses, empty by default
    open fun onBeforeLoginWithData(activity: Activity, dataBundle: DataBundle, loginCallback: ResultCallback2<Map<String, String>>) {}

    // hook for subclasses, empty by default
    open fun onBeforeLoginCallback(activity: Activity, callback: ResultCallback2<Map<String, String>>) {}

    // hook for subclasses, empty by default
    open fun onExtraLogin(activity: Activity, dataBundle: DataBundle, loginCallback: ResultCallback2<Map<String, String>>) {}

    /**
     * Suspending form of the login request through NetRequestApi: a reply goes to
     * callbackSuccessAction, and a CoroutineNetException is tracked as a register or login failure
     * with 10001 and then passed to handleCallbackNetError, which may replay the cache.
     */
    private suspend fun loginRequestCoroutine(
        activity: Activity, url: String?, requestBundle: Bundle?, userType: UserType,
        userId: String?, callback: ResultCallback2<Map<String, String>>,
        callbackSuccessAction: Function1<JSONObject, Unit>, isRegister: Boolean
    ) {
        try {
            val requestEntity = RequestEntity.obtain(requestBundle)
            val serverResult =
                NetRequestApi.postRequestServer(activity, url, requestEntity)
            callbackSuccessAction(serverResult as JSONObject)
        } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
            val netMsg = e.message as String

            LogHelper.e(
                "GlobalBaseLoginManager", "login requestNetError[" + url
                        + "] error=" + netMsg
            )

            if (isRegister) {
                RiverDataMonitor.getInstance()
                    .trackRegisterFailed(10001, netMsg)
            } else {
                RiverDataMonitor.getInstance()
                    .trackLoginFailed(userType, "request_login_api", 10001, netMsg)
            }
            // RequestEntity.obtain is called again here for the error handler, which only logs it.
            handleCallbackNetError(
                activity,
                userType,
                userId,
                RequestEntity.obtain(requestBundle),
                10001,
                netMsg,
                callback
            )
        }
    }

    /**
     * Suspending verification-code request: a null reply runs nothing and leaves the callback
     * uncalled, result 1 gives onSuccess with an empty map, and any other reply gives onFailure
     * with the server's result value and msg.
     */
    private suspend fun sendEmailVerifyCodeCoroutine(
        activity: Activity,
        url: String?,
        requestBundle: Bundle?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        try {
            val requestEntity = RequestEntity.obtain(requestBundle)
            val serverResult = NetRequestApi.postRequestServer(activity, url, requestEntity)
            serverResult?.run {
                val result: Int = serverResult.optInt("result")
                val msg: String = serverResult.optString("msg")
                if (result == 1) {
                    callback.onSuccess(result, emptyMap())
                } else {
                    callback.onFailure(result, msg)
                }
            }

        } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
            val netMsg = e.message as String
            LogHelper.e(
                "GlobalBaseLoginManager",
                "sendEmailVerifyCode requestNetError[" + url + "] error=" + netMsg
            )
            // A CoroutineNetException is reported as onError 10001 with its message.
            callback.onError(10001, netMsg)
        }
    }

    /**
     * Forwards success and error unchanged; on failure it ignores the status and text it receives
     * and reports the code and message given at construction.
     */
    class PopupFailureCallback constructor(
        private val originCallback: ResultCallback2<Map<String, String>>,
        private val popupData: JSONObject?,
        private val code: Int,
        private val message: String
    ) : ResultCallback2<Map<String, String>> {
        override fun onSuccess(statusCode: Int, map: Map<String, String>) {
            originCallback.onSuccess(statusCode, map)
        }

        override fun onError(statusCode: Int, errorMsg: String) {
            originCallback.onError(statusCode, errorMsg)
        }

        override fun onFailure(statusCode: Int, errorMsg: String) {
            // With popup data the message becomes a JSON string holding NEED_POPUP, POPUP_BTN_URL,
            // POPUP_BTN_TEXT and msg, each missing field as an empty string. Example: code -1 and
            // message "x" give onFailure(-1, a JSON object whose msg is "x").
            if (popupData != null) {
                // 有弹窗数据就带上弹窗信息
                try {
                    val popupInfo = JSONObject()
                    popupInfo.put("NEED_POPUP", popupData.optString("NEED_POPUP"))
                    popupInfo.put("POPUP_BTN_URL", popupData.optString("POPUP_BTN_URL"))
                    popupInfo.put("POPUP_BTN_TEXT", popupData.optString("POPUP_BTN_TEXT"))
                    popupInfo.put("msg", message)
                    originCallback.onFailure(code, popupInfo.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // If building the JSON fails, the plain message is sent with the same code, so
                    // onFailure is still called exactly once.
                    originCallback.onFailure(code, message)
                }
            } else {
                originCallback.onFailure(code, message)
            }
        }
    }

    /**
     * Callback that discards every result, for calls whose outcome is not needed.
     */
    class NoOpCallback : ResultCallback2<Map<String, String>> {
        override fun onSuccess(statusCode: Int, params: Map<String, String>) {
            // do nothing
        }

        override fun onError(statusCode: Int, msg: String) {
            // do nothing
        }

        override fun onFailure(statusCode: Int, errorMsg: String) {
            // do nothing
        }
    }

    /**
     * Same handling as sendEmailVerifyCodeCoroutine: a null reply leaves the callback uncalled,
     * result 1 is success, any other result is failure with the server's result and msg, and a
     * CoroutineNetException is onError 10001.
     */
    private suspend fun sendEmailVerifyCodeCoroutineDup(
            activity: Activity,
            url: String?,
            requestBundle: Bundle?,
            callback: ResultCallback2<Map<String, String>>
    ) {
        try {
            val requestEntity = RequestEntity.obtain(requestBundle)
            val serverResult = NetRequestApi.postRequestServer(activity, url, requestEntity)
            serverResult?.run {
                val result: Int = serverResult.optInt("result")
                val msg: String = serverResult.optString("msg")
                if (result == 1) {
                    callback.onSuccess(result, emptyMap())
                } else {
                    callback.onFailure(result, msg)
                }
            }

        } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
            val netMsg = e.message as String
            LogHelper.e(
                    "GlobalBaseLoginManager",
                    "sendEmailVerifyCode requestNetError[" + url + "] error=" + netMsg
            )
            callback.onError(10001, netMsg)
        }
    }
}
