/*
 * Links and unlinks third-party platform accounts for the SDK user who is already logged in,
 * reusing BaseLoginManager's platform sign-in but posting the credentials to bind endpoints. A
 * bind starts in login, which picks a web page, a new Google library or the base flow. The
 * requestServerFor* overrides take the platform credentials, build a signed Bundle and hand it to
 * postBindRequest, whose reply goes through handleServerResponse: it either saves bind info and
 * reports the map from buildBindResult, or routes the failure by platform. The suspend functions
 * wrap these callback chains with suspendCoroutine, and network calls are launched in GlobalScope
 * on the main dispatcher. State is shared through singletons: UserInformation for user id, login
 * token and thirdPlatform, SDKInformation for game config, and UserBindInfo for bind flags and the
 * chosen Google library.
 */
package com.lanrato.riversdk.bind

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.captcha.model.UserBindInfo
import com.lanrato.riversdk.annotations.CoroutineApi
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.result.ContinuationCallback
import com.lanrato.riversdk.result.LoginResult
import com.lanrato.riversdk.fbweblogin.FacebookWebLogin
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.login.GlobalLoginDao
import com.lanrato.riversdk.phone.BaseLoginManager
import com.lanrato.riversdk.twitter.TwitterWebLoginImpl
import com.lanrato.riversdk.appdata.AppInfoProvider
import com.lanrato.riversdk.sign.SignUtils
import com.lanrato.riversdk.utils.TimeUtils
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Binds and unbinds third-party platform accounts for the logged-in user.
 */
object GlobalBindManager : BaseLoginManager() {

    private const val TAG = "GlobalBindManager"
    /**
     * Starts the Facebook web bind in bindViaProxy; it is held in the singleton, so every caller
     * shares this one instance.
     */
    private val webProxy: FacebookWebLogin = FacebookWebLogin()
    /**
     * One instance both starts the Twitter web bind in bindViaDeepLink and receives the activity
     * results forwarded by onActivityResult, so both steps reach the same object.
     */
    private val activityResultHandler: TwitterWebLoginImpl = TwitterWebLoginImpl()
    /**
     * Public failure code passed to the callback when a Play Games bind reply carries ERROR_CODE
     * equal to the text 301; every other bind failure reports 0.
     */
    const val GOOGLE_GAME_FAIL_CODE = 301

    /**
     * Runs platformLogout first and, only when that reports success, starts a bind through
     * bindAccountAsync and returns its result. A failed logout is returned as is, and no bind is
     * attempted.
     */
    suspend fun queryBindStatus(activity: Activity, userType: UserType): LoginResult {
        val queryResult = platformLogout(activity, userType)
        return if (!queryResult.isSuccess()) {
            queryResult
        } else {
            bindAccountAsync(activity, userType) ?: queryResult
        }
    }

    /**
     * Same two-step shape as queryBindStatus, but the second step is postBindByUserType, which
     * posts to the platform's unbind URL, so this path removes the binding once the platform
     * logout succeeds.
     */
    suspend fun queryBindStatusForGame(activity: Activity, userType: UserType): LoginResult {
        val queryResult = platformLogout(activity, userType)
        return if (!queryResult.isSuccess()) {
            queryResult
        } else {
            postBindByUserType(activity, userType) ?: queryResult
        }
    }

    /**
     * Turns the callback-based logout into a suspend call. The coroutine stays suspended until the
     * ContinuationCallback wrapping its continuation is invoked, and the LoginResult it resumes
     * with is returned. A null context is passed through unchanged.
     */
    @CoroutineApi
    suspend fun platformLogout(
        context: Context?,
        userType: UserType
    ): LoginResult = suspendCoroutine { continuation ->
        LogHelper.d(TAG, "platformLogout context=$context userType=$userType \$completion=$continuation")
        this@GlobalBindManager.logout(
            context, userType,
            ContinuationCallback(continuation)
        )
    }

    /**
     * Picks the unbind endpoint for the platform and suspends until requestServerUnbind reports
     * through the ContinuationCallback. Example: TWITTER_TYPE selects
     * EndpointUrls.unbindTwitterUrl. Any type not listed in the when, GOOGLE_GAME_TYPE among them,
     * gets an empty string as its URL.
     */
    private suspend fun postBindByUserType(
        activity: Activity,
        userType: UserType
    ): LoginResult = suspendCoroutine { continuation ->
        val url: String = when (userType) {
            UserType.FACEBOOK_TYPE -> EndpointUrls.unbindFacebookUrl
            UserType.TWITTER_TYPE -> EndpointUrls.unbindTwitterUrl
            UserType.GOOGLE_TYPE -> EndpointUrls.unbindGoogleUrl
            UserType.LINE_TYPE -> EndpointUrls.unbindLineUrl
            UserType.NAVER_TYPE -> EndpointUrls.unbindNaverUrl
            UserType.HUAWEI_TYPE -> EndpointUrls.unbindHuaweiUrl
            UserType.VK_TYPE -> EndpointUrls.unbindVkUrl
            else -> ""
        }
        // The unbind request carries only the user's own id and login token, no platform
        // credentials; requestServerUnbind signs and sends it.
        this@GlobalBindManager.requestServerUnbind(
            activity,
            url,
            userType,
            ContinuationCallback(continuation)
        )
    }

    /**
     * Suspending wrapper over the login override, called with isAutoLogin false and a fresh empty
     * Bundle. It resumes with whatever the bind callback chain delivers. handleTwitterError also
     * calls it to retry a Twitter bind.
     */
    suspend fun bindAccountAsync(activity: Activity, userType: UserType): LoginResult = suspendCoroutine { continuation ->
        login(activity, userType, false, Bundle(), ContinuationCallback(continuation))
    }

    /**
     * Chooses how the bind sign-in starts. For Facebook or Twitter with type 2, super.login is
     * skipped and the web page result goes straight to handleServerResponse; any other value falls
     * back to the base login. Google records its library choice for signOut, then uses the
     * new-library path when the setting is "2". Every other type uses the base login unchanged.
     */
    override fun login(
        activity: Activity,
        userType: UserType,
        isAutoLogin: Boolean,
        extras: Bundle?,

        callback: ResultCallback2<Map<String, String>>
    ) {
        // login mode 2 binds through the web page
        when (userType) {
            // The Facebook config is read for this activity on each call, so a changed fbLoginType
            // takes effect on the next bind.
            UserType.FACEBOOK_TYPE -> if (SDKInformation.getInstance().getFacebookConfig(activity).fbLoginType == 2) {
                bindViaProxy(activity, callback)
            } else {
                super.login(activity, userType, isAutoLogin, extras, callback)
            }
            UserType.TWITTER_TYPE -> if (SDKInformation.getInstance().getTwitterConfig(activity).twLoginType == 2) {
                bindViaDeepLink(activity, callback)
            } else {
                super.login(activity, userType, isAutoLogin, extras, callback)
            }

            UserType.GOOGLE_TYPE -> {
                // Inside run, UserBindInfo is the receiver, but super.login still resolves against
                // GlobalBindManager's base class.
                UserBindInfo.run {
                    val loginLib = loadSettings(activity).googleLoginLib
                    // A null setting is stored as an empty string. signOut reads this field to
                    // pick its Google sign-out path, so the value it sees is the one written here.
                    UserBindInfo.googleLoginLib = loginLib ?: ""
                    if ("2" == loginLib) {
                        // When extras is non-null, GOOGLE_LOGIN_LIB is added to the caller's own
                        // Bundle in place; only a null extras leads to a new one-entry Bundle.
                        var tempExtras = extras
                        if(tempExtras == null) {
                            tempExtras = Bundle(1)
                        }
                        tempExtras.putString("GOOGLE_LOGIN_LIB", "2")
                        // loginWithNewGoogleLib takes the place of super.login, and the extras it
                        // gets always carry GOOGLE_LOGIN_LIB set to 2.
                        loginWithNewGoogleLib(activity, isAutoLogin, tempExtras, callback)
                    } else {
                        super.login(activity, userType, isAutoLogin, extras, callback)
                    }
                }
            }
            else -> super.login(activity, userType, isAutoLogin, extras, callback)
        }
    }

    /**
     * Starts the Facebook bind in a web page through webProxy, passing the fixed string
     * riversdkproxy, the Facebook web bind URL and the signed params from buildWebBindParams. The
     * JSONObject handed back is handled like a server reply, so a result of 1 saves bind info as
     * FACEBOOK_TYPE.
     */
    private fun bindViaProxy(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
        webProxy.webBind(
            activity, "riversdkproxy", EndpointUrls.webFacebookBindUrl,
            buildWebBindParams()
        ) {
            handleServerResponse(activity, it, UserType.FACEBOOK_TYPE, callback)
        }
    }

    /**
     * Builds the parameters shared by both web binds. The signature input joins uid, login token,
     * game code, timestamp and secret key in that order, and SignUtils.sign turns it into the sent
     * sign. The secret itself never goes into the Bundle. Example: uid u1, token t9, game code g,
     * timestamp 100 and secret s give the input u1t9g100s. Kotlin string concatenation writes a
     * null uid or token as the text null.
     */
    private fun buildWebBindParams(): Bundle {
        val gameId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val timestamp = TimeUtils.getTimeStamp()
        val secret =
            SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val uid = UserInformation.getInstance().userId
        val token = UserInformation.getInstance().loginToken
        val sign = uid + token + gameCode + timestamp + secret
        LogHelper.i("baseWebLogin", "getWebBindParams")
        return Bundle(8).apply {
            putString("timeStamp", timestamp)
            putString("loginToken", token)
            putString("uid", uid)
            putString("sign", SignUtils.sign(sign))
            putString("gameId", gameId)
            putString("gameCode", gameCode)
        }
    }

    /**
     * Twitter counterpart of bindViaProxy. In place of a fixed string it passes the game config
     * value RiverSDK.DeepLink, and the page is started by activityResultHandler, the same instance
     * onActivityResult forwards request code 14139 to.
     */
    private fun bindViaDeepLink(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
        val deepLink = SDKInformation.getInstance().gameConfig.getStringData("RiverSDK.DeepLink")
        activityResultHandler.webBind(
            activity, deepLink, EndpointUrls.webTwitterBindUrl,
            buildWebBindParams()
        ) { handleServerResponse(activity, it, UserType.TWITTER_TYPE, callback) }
    }

    /**
     * Mirrors the choices made in login. Facebook or Twitter with type 2 had no base sign-in to
     * undo, because login skipped super.login for them, so they report success with code 1 and an
     * empty map at once; a null callback means nothing is reported. Google always goes to
     * googleSignOut, and other types use the base sign-out.
     */
    override fun signOut(
        activity: Activity?,
        userType: UserType,
        extras: Bundle?,
        callback: ResultCallback2<Map<String, String>>?
    ) {
        when (userType) {
            UserType.FACEBOOK_TYPE ->
                if (SDKInformation.getInstance().getFacebookConfig(activity).fbLoginType == 2)
                    callback?.onSuccess(1, LinkedHashMap()) else super.signOut(
                    activity,
                    userType,
                    extras,
                    callback
                )
            UserType.TWITTER_TYPE ->
                if (SDKInformation.getInstance().getTwitterConfig(activity).twLoginType == 2)
                    callback?.onSuccess(1, LinkedHashMap()) else super.signOut(
                    activity,
                    userType,
                    extras,
                    callback
                )

            UserType.GOOGLE_TYPE -> {
                // The library choice comes from UserBindInfo.googleLoginLib as written by login,
                // not from a fresh settings read, so sign-out follows the library the bind used.
                // It may be an empty string.
                val googleLoginLib = UserBindInfo.googleLoginLib

                // As in login, a non-null extras Bundle from the caller is changed in place.
                var tempExtras = extras
                if (tempExtras == null) {
                    tempExtras = Bundle(1)
                }
                tempExtras.putString("GOOGLE_LOGIN_LIB", googleLoginLib)
                googleSignOut(activity, tempExtras, callback)
            }
            else -> super.signOut(activity, userType, extras, callback)
        }
    }

    /**
     * Sends Facebook credentials to the Facebook bind endpoint. fbUserId is only logged, not sent.
     * The signature input is appId, businessToken, accessToken, uid, login token, game code,
     * timestamp and secret key joined in that order.
     */
    override fun requestServerForFacebook(
        activity: Activity,
        fbUserId: String?,
        accessToken: String?,
        businessToken: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.i(TAG, "requestServerFacebookBind fbUserId=$fbUserId")
        // This shared field is set before the request goes out and is not reset if the bind fails;
        // each bind method here sets its own value the same way.
        UserInformation.getInstance().thirdPlatform = "fb"

        val gameId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val serverId = UserInformation.getInstance().serverId
        val timestamp = TimeUtils.getTimeStamp()
        val secret =
            SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val appId =
            SDKInformation.getInstance().gameConfig.getStringData("FACEBOOK_APP_ID")
        val uid: String? = UserInformation.getInstance().userId
        val token: String? = UserInformation.getInstance().loginToken
        val sign =
            appId + businessToken + accessToken + uid + token + gameCode + timestamp + secret

        // Bundle(12) only sets the starting capacity; eleven entries go in. type is the string 1,
        // as in every bind request here except Huawei.
        val bindRequestBundle = Bundle(12).apply {
            putString("timeStamp", timestamp)
            putString("accessToken", accessToken)
            putString("businessToken", businessToken)
            putString("appId", appId)
            putString("loginToken", token)
            putString("uid", uid)
            putString("sign", SignUtils.sign(sign))
            putString("type", "1")
            putString("gameServerId", serverId)
            putString("gameId", gameId)
            putString("gameCode", gameCode)
        }
        postBindRequest(activity, EndpointUrls.bindFacebookUrl, UserType.FACEBOOK_TYPE, bindRequestBundle, callback)
    }

    /**
     * The signature covers authToken and authSecret before the shared user part, and both are also
     * sent as plain fields. userId and userName only appear in the log. Unlike most credentials
     * here, authToken and authSecret are non-null parameters.
     */
    override fun requestServerForTwitter(
        activity: Activity,
        userId: String?,
        userName: String?,
        authToken: String,
        authSecret: String,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.i(
            TAG,
            "requestServerTwitterBind userId=$userId userName=$userName"
        )
        UserInformation.getInstance().thirdPlatform = "tw"


        val gameId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val serverId = UserInformation.getInstance().serverId
        val timestamp = TimeUtils.getTimeStamp()
        val secret =
            SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val uid = UserInformation.getInstance().userId
        val token = UserInformation.getInstance().loginToken
        val sign = authToken + authSecret + uid + token + gameCode + timestamp + secret
        val bindRequestBundle = Bundle(12).apply {
            putString("timeStamp", timestamp)
            putString("uid", uid)
            putString("loginToken", token)
            putString("authToken", authToken)
            putString("authSecret", authSecret)
            putString("sign", SignUtils.sign(sign))
            putString("type", "1")
            putString("gameServerId", serverId)
            putString("gameId", gameId)
            putString("gameCode", gameCode)
        }
        postBindRequest(activity, EndpointUrls.bindTwitterUrl, UserType.TWITTER_TYPE, bindRequestBundle, callback)
    }

    /**
     * The Google bind signs authCode, then idToken, before the shared user part. authCode is sent
     * under the key code, not authCode, and userId is only logged. Ten entries fill the
     * Bundle(10).
     */
    override fun requestServerForGoogle(
        activity: Activity,
        userId: String?,
        authCode: String?,
        idToken: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.d(
            TAG,
            "requestServerGoogleBind userId=$userId"
        )
        UserInformation.getInstance().thirdPlatform = "google"

        val gameId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val serverId = UserInformation.getInstance().serverId
        val timestamp = TimeUtils.getTimeStamp()
        val secret =
            SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val uid = UserInformation.getInstance().userId
        val token = UserInformation.getInstance().loginToken
        val sign = authCode + idToken + uid + token + gameCode + timestamp + secret
        val bindRequestBundle = Bundle(10).apply {
            putString("timeStamp", timestamp)
            putString("idToken", idToken)
            putString("code", authCode)
            putString("uid", uid)
            putString("loginToken", token)
            putString("sign", SignUtils.sign(sign))
            putString("type", "1")
            putString("gameServerId", serverId)
            putString("gameId", gameId)
            putString("gameCode", gameCode)
        }
        postBindRequest(activity, EndpointUrls.bindGoogleUrl, UserType.GOOGLE_TYPE, bindRequestBundle, callback)
    }

    /**
     * Huawei's request differs from the others: it has no type field and no gameServerId. Its
     * signature starts with the HMS app id read from game config under
     * com.huawei.hms.client.appid, followed by ts, playerId, playerLevel and playerSign. The local
     * timeStamp is separate from the ts passed in; both are sent and both are signed.
     */
    override fun requestServerForHuawei(
        activity: Activity,
        ts: String?,
        playerId: String?,
        playerLevel: String?,
        playerSign: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.i(
            TAG,
            "requestServerForHuawei ts=" + ts + " playerId=" + playerId + " playerLevel=" + playerLevel
        )
        UserInformation.getInstance().thirdPlatform = "huawei"

        val timeStamp = TimeUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val uid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken
        val secretKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")

        val appId = SDKInformation.getInstance().gameConfig.getStringData("com.huawei.hms.client.appid")
        val sign = appId + ts + playerId + playerLevel + playerSign + uid + loginToken + gameCode + timeStamp + secretKey
        val bindRequestBundle = Bundle(16).apply {
            putString("appId", appId)
            putString("ts", ts)
            putString("playerId", playerId)
            putString("playerLevel", playerLevel)
            putString("playerSign", playerSign)
            putString("uid", uid)
            putString("loginToken", loginToken)
            putString("timeStamp", timeStamp)
            putString("gameCode", gameCode)
            putString("gameId", gameId)
            putString("sign", SignUtils.sign(sign))
        }
        postBindRequest(activity, EndpointUrls.bindHuaweiUrl, UserType.HUAWEI_TYPE, bindRequestBundle, callback)
    }

    /**
     * Naver signs only accessToken before the shared user part. Here the variable result is that
     * signature input, not a response. Example with accessToken a: a, uid, token, gameCode,
     * timestamp and secret key joined in order.
     */
    override fun requestServerForNaver(
        activity: Activity,
        accessToken: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.i(TAG, "requestSesrverForNaver")
        UserInformation.getInstance().thirdPlatform = "naver"

        val gameId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val serverId = UserInformation.getInstance().serverId
        val timestamp = TimeUtils.getTimeStamp()
        val secretKey =
            SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val uid = UserInformation.getInstance().userId
        val token = UserInformation.getInstance().loginToken
        val result = accessToken + uid + token + gameCode + timestamp + secretKey
        val bindRequestBundle = Bundle(12).apply {
            putString("timeStamp", timestamp)
            putString("uid", uid)
            putString("loginToken", token)
            putString("accessToken", accessToken)
            putString("sign", SignUtils.sign(result))
            putString("type", "1")
            putString("gameServerId", serverId)
            putString("gameId", gameId)
            putString("gameCode", gameCode)
        }
        postBindRequest(activity, EndpointUrls.bindNaverUrl, UserType.NAVER_TYPE, bindRequestBundle, callback)
    }

    /**
     * Line builds the same bundle keys and signature input as Naver, with its own endpoint and
     * LINE_TYPE; userId is only logged.
     */
    override fun requestServerForLine(
        activity: Activity,
        userId: String?,
        accessToken: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.i(TAG, "requestServerForLine userId=$userId")
        UserInformation.getInstance().thirdPlatform = "line"

        val gameId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val serverId = UserInformation.getInstance().serverId
        val timestamp = TimeUtils.getTimeStamp()
        val secretKey =
            SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val uid = UserInformation.getInstance().userId
        val token = UserInformation.getInstance().loginToken
        val result = accessToken + uid + token + gameCode + timestamp + secretKey
        val bindRequestBundle = Bundle(10).apply {
            putString("timeStamp", timestamp)
            putString("uid", uid)
            putString("loginToken", token)
            putString("accessToken", accessToken)
            putString("sign", SignUtils.sign(result))
            putString("type", "1")
            putString("gameServerId", serverId)
            putString("gameId", gameId)
            putString("gameCode", gameCode)
        }

        postBindRequest(activity, EndpointUrls.bindLineUrl, UserType.LINE_TYPE, bindRequestBundle, callback)
    }

    /**
     * The VK signature covers vkUserId, not accessToken. The VK id is sent as vkUid next to the
     * unsigned accessToken. Here the signature is computed inline, so sign holds the hashed value
     * rather than the input string.
     */
    override fun requestServerForVK(
        activity: Activity,
        accessToken: String?,
        vkUserId: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.i(TAG, "requestServerForVKBind vkUserId=$vkUserId")
        UserInformation.getInstance().thirdPlatform = "vk"

        val gameId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val gameServerId = UserInformation.getInstance().serverId
        val ts = TimeUtils.getTimeStamp()
        val gameKey = SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val uid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken
        val sign = SignUtils.sign(vkUserId + uid + loginToken + gameCode + ts + gameKey)

        val requestBundle = Bundle().apply {
            putString("timeStamp", ts)
            putString("uid", uid)
            putString("loginToken", loginToken)
            putString("accessToken", accessToken)
            putString("sign", sign)
            putString("type", "1")
            putString("gameServerId", gameServerId)
            putString("gameId", gameId)
            putString("gameCode", gameCode)
            putString("vkUid", vkUserId)
        }

        postBindRequest(activity, EndpointUrls.bindVkUrl, UserType.VK_TYPE, requestBundle, callback)
    }

    /**
     * The Play Games bind signs only pgsId before the shared user part. serverAuthToken is sent
     * but left out of the signature, and gpUserId, authCode and idToken are not put in the
     * request. Its failures are the only ones that can report GOOGLE_GAME_FAIL_CODE; see
     * handleErrorResponse.
     */
    override fun requestServerForPlayGames(
        activity: Activity,
        gpUserId: String?,
        authCode: String?,
        idToken: String?,
        isAutoLogin: Boolean,
        pgsId: String?,
        serverAuthToken: String?,
        callback: ResultCallback2<Map<String, String>>
    ) {

        LogHelper.d(TAG, "requestServer Bind play Games")

        UserInformation.getInstance().thirdPlatform = "google_game"

        val gameId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val serverId = UserInformation.getInstance().serverId
        val timestamp = TimeUtils.getTimeStamp()
        val secret =
            SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val uid = UserInformation.getInstance().userId
        val token = UserInformation.getInstance().loginToken
        val sign = pgsId + uid + token + gameCode + timestamp + secret
        val bindRequestBundle = Bundle().apply {
            putString("timeStamp", timestamp)
            putString("uid", uid)
            putString("loginToken", token)
            putString("sign", SignUtils.sign(sign))
            putString("type", "1")
            putString("gameServerId", serverId)
            putString("gameId", gameId)
            putString("gameCode", gameCode)

            //pgs 特有参数
            putString("pgsId", pgsId)
            putString("serverAuthToken", serverAuthToken)
        }

        postBindRequest(activity, EndpointUrls.bindPlayGamesUrl, UserType.GOOGLE_GAME_TYPE, bindRequestBundle, callback)
    }

    /**
     * Posts an unbind for the current user. The request has no platform credentials and no type
     * field, and its signature input is the same five-part user string as in buildWebBindParams.
     * The reply goes through handleContextResponse, so any failure reaches the callback as
     * onFailure with code 0: no Twitter retry and no Play Games code.
     */
    private fun requestServerUnbind(
        activity: Activity,
        url: String,
        userType: UserType,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.i(TAG, "requestServerUnbind")

        val gameId = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        val serverId = UserInformation.getInstance().serverId
        val nowTime = TimeUtils.getTimeStamp()
        val secret =
            SDKInformation.getInstance().gameConfig.getStringData("SECRETKEY")
        val uid = UserInformation.getInstance().userId
        val token = UserInformation.getInstance().loginToken
        val sign = uid + token + gameCode + nowTime + secret
        val bindRequestBundle = Bundle(8).apply {
            putString("timeStamp", nowTime)
            putString("uid", uid)
            putString("sign", SignUtils.sign(sign))
            putString("loginToken", token)
            putString("gameServerId", serverId)
            putString("gameId", gameId)
            putString("gameCode", gameCode)
        }
        // The request runs in GlobalScope on the main dispatcher, so it is not tied to the
        // activity's lifetime, and this method returns before any callback fires. Only
        // CoroutineNetException is caught; it is reported through onError with code 10001 and the
        // exception message.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val requestEntity = RequestEntity.obtain(bindRequestBundle)
                val response = CoroutineNetRequestUtils.postRequestServer(activity, url, requestEntity)
                handleContextResponse(activity, response!!, userType, callback)
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                callback.onError(10001, e.message)
            }
        }
    }

    /**
     * Shared sender for every requestServerFor* bind. It turns the Bundle into a RequestEntity,
     * posts it and passes the JSON reply to handleServerResponse. It returns at once; the callback
     * fires later from the main dispatcher, or onError with code 10001 when the network helper
     * throws CoroutineNetException.
     */
    private fun postBindRequest(activity: Activity,
                                url: String,
                                userType: UserType,
                                bindRequestBundle: Bundle,
                                callback: ResultCallback2<Map<String, String>>) {

        GlobalScope.launch(Dispatchers.Main) {
            try {
                val requestEntity = RequestEntity.obtain(bindRequestBundle)
                val response = CoroutineNetRequestUtils.postRequestServer(activity, url, requestEntity)
                handleServerResponse(activity, response!!, userType, callback)
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                callback.onError(10001, e.message)
            }
        }
    }

    /**
     * A reply counts as success only when result is 1; optInt yields 0 for a missing or
     * non-numeric result, so such replies fail. On success, data (null when absent) is saved
     * before buildBindResult reads UserBindInfo, so the map shows any update saveBindInfo makes
     * there. Replies from the web binds in bindViaProxy and bindViaDeepLink also end here.
     */
    private fun handleServerResponse(
        activity: Activity, res: JSONObject,
        userType: UserType, callback: ResultCallback2<Map<String, String>>
    ) {
        val msg = res.optString("msg")
        val data = res.optJSONObject("data")
        if (res.optInt("result") == 1) {
            GlobalLoginDao.saveBindInfo(activity, userType, data)
            callback.onSuccess(1, buildBindResult(userType, msg, data))
        } else {
            handleErrorResponse(activity, userType, msg, data, callback)
        }
    }

    /**
     * Turns a failed bind reply into a callback. ERROR_CODE is read as text and is empty when data
     * or the field is missing. Twitter replies go to handleTwitterError. Example: ERROR_CODE 301
     * for GOOGLE_GAME_TYPE gives onFailure(301, msg), while the same code for FACEBOOK_TYPE gives
     * onFailure(0, msg).
     */
    private fun handleErrorResponse(
        activity: Activity, type: UserType, msg: String, data: JSONObject?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        val errorCode = data?.optString("ERROR_CODE") ?: ""
        when (type) {
            UserType.TWITTER_TYPE ->
                handleTwitterError(activity, data, msg, callback)
            UserType.GOOGLE_GAME_TYPE -> {
                if (GOOGLE_GAME_FAIL_CODE.toString() == errorCode) {
                    callback.onFailure(
                        GOOGLE_GAME_FAIL_CODE, msg
                    )
                } else {
                    callback.onFailure(0, msg)
                }
            }
            else -> callback.onFailure(0, msg)
        }
    }

    // On Twitter error 89 the platform login is cleared and the bind is started again
    private fun handleTwitterError(
        activity: Activity, data: JSONObject?, msg: String,
        callback: ResultCallback2<Map<String, String>>
    ) {
        // Without a data object there is no error code to test, so the failure is reported with
        // code 0.
        if (data == null) {
            callback.onFailure(0, msg)
            return
        }

        val errCode = data.optString("ERROR_CODE")
        // Any code other than 89, including an empty one, is a plain failure with code 0.
        if (!"89".equals(errCode)) {
            callback.onFailure(0, msg)
            return
        }

        // The original callback gets nothing for this first failure; only the retry's outcome
        // reaches it, from the coroutine below.
        signOutPlatform(activity, UserType.TWITTER_TYPE, null)
        GlobalScope.launch(Dispatchers.Main) {
            // bindAccountAsync goes through login again, so the retried bind's reply also passes
            // through handleServerResponse, with the continuation as its callback. A null data map
            // on success is passed on as an empty map.
            val result = bindAccountAsync(activity, UserType.TWITTER_TYPE)
            if (result.isSuccess()) {
                callback.onSuccess(result.code, result.data ?: emptyMap())
            } else {
                callback.onFailure(result.code, result.msg)
            }
        }
    }

    /**
     * Unbind counterpart of handleServerResponse. Success needs result equal to 1; then data is
     * saved for the type and the same result map is built. Anything else gives onFailure with code
     * 0 and the server msg, without looking at ERROR_CODE.
     */
    private fun handleContextResponse(
        context: Context, res: JSONObject,
        type: UserType, callback: ResultCallback2<Map<String, String>>
    ) {
        val msg = res.optString("msg")
        if (res.optInt("result") == 1) {
            val data = res.optJSONObject("data")
            GlobalLoginDao.saveBindInfo(context, type, data)
            callback.onSuccess(1, buildBindResult(type, msg, data))
        } else {
            callback.onFailure(0, msg)
        }
    }

    /**
     * Builds the map handed to the game after a bind or unbind. Bind flags and names are read from
     * UserBindInfo at call time, so the map shows the overall bind state, not just the platform of
     * this request. msg and the userType string describe the request itself. The rest comes from
     * UserInformation, SDKInformation game config and AppInfoProvider.
     */
    private fun buildBindResult(userType: UserType, msg: String, data: JSONObject?): Map<String, String> {
        // 32 is only the starting capacity; the map ends with 24 distinct keys. Play Games gets a
        // flag but no name entry.
        val bindResults = HashMap<String, String>(32)
        bindResults["msg"] = msg
        with(UserBindInfo) {
            bindResults["IS_BIND_GP"] = bindGooglePlay
            bindResults["GP_NAME"] = getGpName()
            bindResults["IS_BIND_FB"] = bindFacebook
            bindResults["FB_NAME"] = getFbName()
            bindResults["IS_BIND_TW"] = bindTwitter
            bindResults["TW_NAME"] = getTwName()
            bindResults["IS_BIND_LINE"] = bindLine
            bindResults["LINE_NAME"] = getLineName()
            bindResults["IS_BIND_NAVER"] = bindNaver
            bindResults["NAVER_NAME"] = getNaverName()
            bindResults["IS_BIND_HW"] = bindHuawei
            bindResults["HUAWEI_NAME"] = getHuaweiName()
            bindResults["IS_BIND_VK"] = bindVK
            bindResults["IS_BIND_PGS"] = bindPGS
            bindResults["VK_NAME"] = getVkName()
            bindResults["IS_BIND_THIRD"] = bindStatus
        }
        bindResults["userType"] = userType.toString()
        bindResults["userId"] = UserInformation.getInstance().userId
        bindResults["device"] = SDKInformation.getInstance().device
        bindResults["gameCode"] =
            SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        bindResults["channelId"] =
            SDKInformation.getInstance().gameConfig.getStringData("RiverSDK.PublishPlatform")
        bindResults["uniqueId"] = SDKInformation.getInstance().gpid
        bindResults["afid"] = AppInfoProvider.getInstance().getAfid()
        return bindResults
    }

    override fun onActivityResult(
        activity: Activity?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // The base class always handles the result first. The Twitter handler is called in
        // addition to it, never in place of it, and only for request code 14139.
        super.onActivityResult(activity, requestCode, resultCode, data)
        // result of the Twitter web bind page
        if (14139 == requestCode) {
            activityResultHandler.onActivityResult(activity, requestCode, resultCode, data)
        }
    }
}
