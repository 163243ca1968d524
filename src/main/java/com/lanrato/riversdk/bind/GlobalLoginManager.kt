/*
 * Central login facade for the SDK. A lazily built login manager, chosen from the user mode, backs
 * most public calls, which add login tracking, logout cleanup or result mapping around it. On
 * first access the object subscribes to the "LOGIN" event bus channel; for code-1 events it shows
 * the welcome dialog, then either the user-info completion dialog or the privacy dialog. Suspend
 * functions return LoginResult or a Boolean, and two of them bridge callback APIs through
 * suspendCoroutine. Shared state is the cached manager and a failure counter, and getLoginManager
 * initializes LoginCacheManager before its factory reads it.
 */
package com.lanrato.riversdk.bind

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.appdata.AppInfoProvider
import com.lanrato.riversdk.captcha.model.UserBindInfo
import com.lanrato.riversdk.captcha.model.toBool
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.callback3.DialogTouchListener
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.privacychain.PrivacyAcceptListener
import com.lanrato.riversdk.privacychain.PrivacyDialogRequest
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.eventbus.model.ThreadMode
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.dialog.DialogFacade
import com.lanrato.riversdk.event.Event
import com.lanrato.riversdk.event.SDKEvent
import com.lanrato.riversdk.eventbus.DefaultEventBus
import com.lanrato.riversdk.eventbus.EventSubscriber
import com.lanrato.riversdk.global.login.view.dialog.WelcomeDialog
import com.lanrato.riversdk.global.privacy.model.ProtocolRuleConfig
import com.lanrato.riversdk.global.view.TransFullScreenDialog
import com.lanrato.riversdk.login.GlobalLoginDao
import com.lanrato.riversdk.login2.GlobalLoginManager as BaseLoginImpl
import com.lanrato.riversdk.login2.DefaultLoginManager
import com.lanrato.riversdk.login2.GlobalLoginManager2
import com.lanrato.riversdk.login2.GoogleLoginManager
import com.lanrato.riversdk.login2.LeisureLoginManagerImpl
import com.lanrato.riversdk.login2.ThirdPartyLoginManager
import com.lanrato.riversdk.logincache.LoginCacheManager
import com.lanrato.riversdk.pgslogin.PhoneCheckLoginImpl
import com.lanrato.riversdk.privacy.PrivacyConsentManager
import com.lanrato.riversdk.privacy.PrivacyDialogManager
import com.lanrato.riversdk.privacyprocessor.PrivacyChain
import com.lanrato.riversdk.privacyprocessor.PrivacyDialogController
import com.lanrato.riversdk.privacyprocessor.PrivacyDialogPresenter
import com.lanrato.riversdk.resource2.ResourceRegistry
import com.lanrato.riversdk.result.ContinuationCallback
import com.lanrato.riversdk.result.LoginResult
import com.lanrato.riversdk.urlparams.UrlParams
import com.lanrato.riversdk.urlparams.WebViewLauncher
import com.lanrato.riversdk.util.GsonProvider
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.executor.TaskExecutor
import com.lanrato.riversdk.utils.TimeUtils
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONException
import org.json.JSONObject

@PublicApi
object GlobalLoginManager {
    const val TAG = "GlobalLoginManager"

    /**
     * Number of calls to showDialogWhenLoginFailTooMany needed before the reset-password notice
     * appears.
     */
    private const val MAX_LOGIN_FAIL_COUNT = 4 //登录失败达到此数字，弹框提示

    /**
     * Null until the first getLoginManager call. After that the same instance serves every call in
     * this object for the rest of the process.
     */
    private var loginManager: BaseLoginImpl? = null
    /**
     * Counts calls to showDialogWhenLoginFailTooMany since its last notice. In this object only
     * that method changes it, and it sets it back to 0 after showing the notice.
     */
    private var loginFailCount: Int = 0

    /**
     * Runs once, when the object is first accessed, so the LOGIN subscription exists only after
     * some member of this object has been touched.
     */
    init {
        LogHelper.d(TAG, "<clinit>")
        DefaultEventBus.register(object : EventSubscriber<SDKEvent>(ThreadMode.MAIN, "LOGIN", delay = 100) {
            override fun onReceive(event: SDKEvent) {
                // Only events with code 1 are handled and all others are ignored. Inside run, this
                // is the event, which is passed on to handleLoginEvent.
                event.takeIf { it.code == 1 }?.run {
                    val gameActivity: Activity? = RiverSDKApplicationProxy.getCurrentActivity()
                    val lastestActivity: Activity? = activity
                    LogHelper.i(TAG, "subscribe LOGIN event, getCurrentActivity:$gameActivity gameActivity:$lastestActivity")
                    // Prefers the activity carried by the event and falls back to the current
                    // activity. Example: if the event's activity is finished and the current game
                    // activity is valid, the game activity is used.
                    val finialActivity: Activity? = if (TimeUtils.isActivityValid(lastestActivity)) {
                        lastestActivity
                    } else {
                        gameActivity
                    }
                    LogHelper.i(TAG, "subscribe LOGIN event, finialActivity :$finialActivity")
                    if (TimeUtils.isActivityValid(finialActivity)) {
                        TaskExecutor.getInstance().runOnMainThread { handleLoginEvent(finialActivity, this) }
                    } else {
                        // When neither candidate is valid, the handler retries after 500 ms with
                        // whatever the current activity is then, without checking its validity
                        // again; it can be null.
                        TaskExecutor.getInstance().runOnMainThreadDelayed({
                            handleLoginEvent(RiverSDKApplicationProxy.getCurrentActivity(), this)
                        }, 500L)
                    }
                }
            }
        })
    }

    /**
     * Welcome dialog first, then one of two follow-ups. NEED_COMPLETE "1" opens the completion
     * dialog, which is skipped for a null activity; any other value opens the privacy dialog if
     * PrivacyDialogManager says it should show.
     */
    private fun handleLoginEvent(activity: Activity?, event: SDKEvent) {
        GlobalLoginManager.showWelcomeToast(activity, null)
        // Only the exact string "1" counts. A missing key or any other value takes the privacy
        // branch.
        if ("1" == event.params["NEED_COMPLETE"]) {
            //补全用户信息
            if (activity != null) GlobalLoginManager.showWriteUserInfoPage(activity)
        } else {
            //弹隐私弹窗
            if (PrivacyDialogManager.shouldShow(activity)) {
                PrivacyDialogManager.getInstance().show(activity)
            }
        }
    }

    /**
     * 弹出补全用户信息页面
     * @param activity 当前activity
     */
    fun openWriteUserInfoPage(activity: Activity) {
        LogHelper.d(TAG, "openWriteUserInfoPage activity=$activity")
        // The result returns to the activity under REQUEST_CODE_COMPLETE_INFO, and onActivityResult below
        // forwards it to the login manager.
        WebViewLauncher.openWebViewForResult(activity, WebViewUtil.WebType.WRITE_USER_INFO, null, BaseLoginImpl.REQUEST_CODE_COMPLETE_INFO)
    }

    /**
     * 拉起登录图
     * @param activity 当前activity
     */
    fun presentLoginView(activity: Activity) {
        LogHelper.d(TAG, "presentLoginView activity=$activity")
        // The "login_start" status is recorded with no extra fields before the manager's pre-login
        // step starts.
        RiverDataMonitor.getInstance().trackLoginStatus("login_start", HashMap<String, Any>())
        getLoginManager().onBeforeLogin(activity)
    }

    /**
     * 登录失败超过一定次数，弹框提示reset
     * @param activity Activity
     */
    fun showDialogWhenLoginFailTooMany(activity: Activity): Boolean {
        LogHelper.d(TAG, "showDialogWhenLoginFailTooMany activity=$activity")
        var needShow = false
        loginFailCount++
        //固定输错4次再展示提示
        if (loginFailCount >= MAX_LOGIN_FAIL_COUNT) {
            val msg = ResourceUtils.getString(activity, "g1_login_fail_too_many_tip")
            val btnText = ResourceUtils.getString(activity, "g1_reset_password")
            // The notice's button leads to the password recovery URL supplied by WebViewLauncher.
            val url = WebViewLauncher.findPwdUrl
            ResourceRegistry.getUIAdapter().showPrivacyNotice(activity, msg, btnText, url)
            loginFailCount = 0
            needShow = true
        }
        return needShow
    }

    /**
     * A null activity does nothing and records no tracking event. Touching the transparent dialog
     * opens the completion dialog through TransDialogListener.
     */
    fun showTransFullScreenDialog(activity: Activity?) {
        LogHelper.d(TAG, "showTransFullScreenDialog activity=$activity")
        if (activity != null) {
            val dialog = TransFullScreenDialog(activity, TransDialogListener(activity))
            dialog.show()
            val map = HashMap<String, Any>(4)
            map["key"] = "show_transparent_view"
            // Shares the "complete_vn_user_info" event with showWriteUserInfoPage; the "key" value
            // tells the two apart.
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "complete_vn_user_info", map)
        }
    }

    /**
     * Opens the completion dialog directly, unlike openWriteUserInfoPage, which launches a web
     * page for a result.
     */
    fun showWriteUserInfoPage(activity: Activity) {
        LogHelper.d(TAG, "showWriteUserInfoPage activity=$activity")
        DialogFacade.showWriteUserInfoDialog(activity)
        val map = HashMap<String, Any>(4)
        map["key"] = "show_userinfo_tip_dialog"
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "complete_vn_user_info", map)
    }

    /**
     * msg may be JSON or plain text. With {"msg":"Locked","NEED_POPUP":1,...} a notice shows
     * "Locked" and successAction gets "Locked". Plain text such as "bad password" throws
     * JSONException, so errorAction gets the raw text. With {"NEED_POPUP":0} and no "msg",
     * errorAction gets the whole JSON string.
     */
    fun showLoginErrorDialog(activity: Activity, msg: String, successAction: ((msg: String) -> Unit), errorAction: ((msg:String) -> Unit)) {
        LogHelper.d(TAG, "showLoginErrorDialog activity=$activity msg=$msg successAction=$successAction errorAction=$errorAction")
        try {
            val jsonObject = JSONObject(msg)
            //通用弹框
            val filterMsg = jsonObject.optString("msg")
            val show = if (StringUtils.isNotEmpty(filterMsg)) filterMsg else msg
            // optInt yields 0 when the key is missing, so only an explicit 1 shows the popup.
            if (jsonObject.optInt("NEED_POPUP") == 1) {
                val url = jsonObject.optString("POPUP_BTN_URL")
                val btnText = jsonObject.optString("POPUP_BTN_TEXT")
                ResourceRegistry.getUIAdapter().showPrivacyNotice(activity, filterMsg, btnText, url)
                successAction.invoke(show)
            } else {
                errorAction.invoke(show)
            }
        } catch (e: JSONException) {
            errorAction.invoke(msg)
        }
    }

    /**
     * 退出登录
     * @param context Context
     * @param userType 需要退出的用户类型，比如Facebook
     */
    suspend fun platformLogout(context: Context?, userType: UserType): LoginResult {
        LogHelper.d(TAG, "platformLogout context=$context userType=$userType \$completion")
        // Passes straight to the manager with no tracking and no local cleanup, unlike logout.
        return getLoginManager().platformLogout(context, userType)
    }

    /**
     * AGREEMENT_URLS holds a JSON string array. Example: '["a","b"]' gives two configs with isEU 0
     * and isAgreed 0, each URL passed through buildLoginUrl. A missing key gives an empty list,
     * and so does malformed JSON, because the exception is caught.
     */
    private fun parseAgreementUrls(params: Map<String, String>): List<ProtocolRuleConfig> {
        LogHelper.d(TAG, "parseAgreementUrls params=$params")
        return try {
            val array = params["AGREEMENT_URLS"]?.let {
                GsonProvider.getGson().fromJson(it, Array<String>::class.java)
            }
            array?.map {
                ProtocolRuleConfig(0, 0, WebViewLauncher.buildLoginUrl(it))
            } ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    @Synchronized
    fun getLoginManager(): BaseLoginImpl {
        LogHelper.d(TAG, "getLoginManager")
        if (loginManager == null) {
            val settings = SDKInformation.getInstance().getRiverSDKSettings(RiverSDKApplicationProxy.getContext())
            var userMode: String? = settings.userMode
            if (StringUtils.isEmpty(userMode)) {
                userMode = GlobalLoginDao.getUserMode(RiverSDKApplicationProxy.getContext())
            } else {
                GlobalLoginDao.setUserMode(RiverSDKApplicationProxy.getContext(), userMode)
            }
            // Runs before the factory, which reads LoginCacheManager.isLeisureModeEnabled for
            // modes other than "1" and "3".
            LoginCacheManager.init(RiverSDKApplicationProxy.getContext())
            // The !! requires a mode from either settings or storage.
            loginManager = LoginManagerFactory().getLoginManager(userMode!!)
        }
        return loginManager!!
    }

    /**
     * 自动登录
     * @param activity Activity
     */
    suspend fun autoLogin(activity: Activity): LoginResult = suspendCoroutine {
        LogHelper.d(TAG, "autoLogin activity=$activity \$completion=$it")
        RiverDataMonitor.getInstance().trackLoginStatus("login_start", HashMap<String, Any>())
        // Suspends until ContinuationCallback resumes the continuation with the result.
        PhoneCheckLoginImpl(getLoginManager()).onBeforeLoginCallback(activity, ContinuationCallback(it))
    }

    /**
     * 平台账号登录
     * @param activity 当前activity
     * @param userType 对应平台，比如Facebook,Google,Twitter等
     * @param bundle DataBundle
     */
    suspend fun doLoginAction(activity: Activity, userType: UserType, bundle: DataBundle?): LoginResult {
        LogHelper.d(TAG, "doLoginAction activity=$activity userType=$userType bundle=$bundle \$completion")
        // Unlike presentLoginView, the tracked "login_start" status carries the requested user
        // type.
        RiverDataMonitor.getInstance().trackLoginStatus("login_start", HashMap<String, Any>(4).apply {
            put("userType", userType.toString())
        })
        return getLoginManager().doLoginAction(activity, userType, bundle)
    }

    /**
     * 登出.
     */
    suspend fun logout(context: Context?, userType: UserType?): LoginResult {
        LogHelper.d(TAG, "logout context=$context userType=$userType \$completion")
        // When nobody is logged in, this returns code 0 with a localized message and never calls
        // the manager.
        if(!UserInformation.getInstance().getLoginStatus()) {
            val msg = ResourceUtils.getString(context, "g1_toast_login_info")
            return LoginResult(0, msg)
        }
        // A null userType means the currently stored login type is logged out.
        val curUserType = userType ?: UserInformation.getInstance().curUserType
        val result = getLoginManager().logoutWithPlatform(context, curUserType)
        // Side effects happen only on success: info clearing, the logout lifecycle dispatch and
        // the LOGOUT event. The !! on data requires a successful result to carry a data map.
        if (result.isSuccess()) {
            // The account is logged out unless another login type of the same uid stays (isUidChanged "0").
            if (result.data?.get("isUidChanged") != "0") clearLoginInfo(context)
            RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(RiverSDKApplicationProxy.LIFECYCLE_LOGOUT)
            DefaultEventBus.post(Event("LOGOUT", SDKEvent(result.code, "success", result.data!!)))
        }
        return result
    }

    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        LogHelper.d(TAG, "onActivityResult activity=$activity requestCode=$requestCode resultCode=$resultCode data=$data")
        // Every result is forwarded, including REQUEST_CODE_COMPLETE_INFO from
        // openWriteUserInfoPage.
        getLoginManager().onActivityResult(activity, requestCode, resultCode, data)
    }

    fun dispose(activity: Activity?) {
        LogHelper.d(TAG, "dispose activity=$activity")
        // The manager receives the application context, or null when activity is null.
        getLoginManager().dispose(activity?.applicationContext)
    }

    /**
     * 用户注册.
     */
    fun register(activity: Activity, account: String, pwd: String, callback: ResultCallback2<Map<String, String>>) {
        // The password is masked in the log line. Registration goes through the manager's
        // extra-login path with username and password in a DataBundle.
        LogHelper.d(TAG, "register activity=$activity account=$account pwd=****** callback=$callback")
        getLoginManager().onExtraLogin(activity, DataBundle(4).apply {
            putStringData("LOGIN_USERNAME", account)
            putStringData("LOGIN_PWD", pwd)
        }, callback)
    }

    /**
     * app登录成功过，显示欢迎弹窗
     * @param activity Activity
     * @param callback 欢迎弹窗关闭/欢迎语显示结束回调
     */
    fun showWelcomeToast(activity: Activity?, callback: WelcomeDialog.WelcomeDialogCallback?) {
        LogHelper.d(TAG, "showWelcomeToast activity=$activity callback=$callback")
        // A null callback, as used by handleLoginEvent, is passed through unchanged.
        getLoginManager().showWelcomeDialog(activity, callback)
    }

    /**
     * SwitchAccount逻辑
     * @param activity 当前activity
     * @param dataBundle 切换到某个平台对应bundle
     */
    suspend fun switchPlatAccount(activity: Activity, dataBundle: DataBundle?): LoginResult {
        LogHelper.d(TAG, "switchPlatAccount activity=$activity dataBundle=$dataBundle \$completion=")
        // USERTYPE is read as a string and converted. The stored current type is overwritten only
        // when the conversion yields a value.
        val userType = UserType.toUserType(dataBundle?.getStringData("USERTYPE"))
        if (userType != null) {
            UserInformation.getInstance().curUserType = userType
        }
        RiverDataMonitor.getInstance().trackLoginStatus("login_start", HashMap<String, Any>(4).apply {
            put("userType", userType.toString())
        })
        // Logs out the platform of the target type before logging in. A failed logout is returned
        // as-is, and no login is attempted.
        val result = platformLogout(activity, userType)
        // 登出失败, 则直接返回.
        if (!result.isSuccess()) {
            return result
        }
        // 切换到目标平台.
        val loginResult = getLoginManager().doLoginAction(activity, userType, dataBundle)
        if (loginResult.isSuccess()) {
            // SWITCH_ACCOUNT is posted only on success, and the !! requires the success result to
            // carry data.
            DefaultEventBus.post(Event("SWITCH_ACCOUNT", SDKEvent(loginResult.code, "success", loginResult.data!!)))
        }
        return loginResult
    }

    /**
     * Resets the in-memory user and bind info, then the persisted bind info, agreement state and
     * user type. logout calls it unless isUidChanged is "0".
     */
    fun clearLoginInfo(context: Context?) {
        LogHelper.d(TAG, "clearLoginInfo context=$context")
        UserInformation.getInstance().resetUserInformation() // 重置用户登录信息
        UserBindInfo.clear() // 重置绑定信息
        GlobalLoginDao.clearBindInfo(context) // 重置绑定信息
        GlobalLoginDao.setAgreementState(context, false) // 重置登录协议同意状态
        GlobalLoginDao.setUserType(context, UserType.NULL_TYPE) // 重置登录渠道
    }

    fun callback2Game(serverParams: Map<String, String>, callback: SDKCallback?) {
        LogHelper.d(TAG, "callback2Game serverParams=$serverParams callback=$callback")
        // The game always receives code 1 and the mapped fields. A null callback skips only this
        // step.
        callback?.onResult(1, serverParams.constructCallback2GameMap())

        // Consent is posted only when the server parameters contain a UID, and it carries the
        // parsed agreement URLs.
        serverParams["UID"]?.let {
            PrivacyConsentManager.postEvent(it, parseAgreementUrls(serverParams), 3)
        }
    }

    /**
     * Maps server keys to the key names handed to the game and fills in device, game config and
     * bind state from SDK singletons. Missing server keys become null values, except SID, which
     * becomes "", and PID, which falls back as shown.
     */
    private fun Map<String, String>.constructCallback2GameMap(): Map<String, String?> {
        LogHelper.d(TAG, "constructCallback2GameMap \$this\$constructCallback2GameMap=$this")
        val map = HashMap<String, String?>(32)
        map["userType"] = this["USER_TYPE"]
        map["msg"] = this["msg"]
        map["userId"] = this["UID"]
        map["sign"] = this["GAME_TOKEN"]
        map["timeStamp"] = this["TIMESTAMP"]
        map["device"] = SDKInformation.getInstance().device
        map["gameCode"] = SDKInformation.getInstance().gameConfig.getStringData("GAMECODE")
        map["SID"] = this["SID"] ?: ""
        // Example: PID absent or "" gives the "RiverSDK.Pid" meta-data value, while PID "77" is
        // kept as is.
        var pid: String = this["PID"] ?: ""
        // 未下发pid时使用meta-data中配置的
        if (pid.isEmpty()) {
            pid = SDKInformation.getInstance().gameConfig.getStringData("RiverSDK.Pid")
        }
        map["pid"] = pid
        map["gid"] = SDKInformation.getInstance().gameConfig.getStringData("PRODUCTID")
        map["uniqueId"] = SDKInformation.getInstance().gpid
        map["afid"] = AppInfoProvider.getInstance().getAfid()
        map["channelId"] = SDKInformation.getInstance().gameConfig.getStringData("RiverSDK.PublishPlatform")
        map["is_gp_bind"] = UserBindInfo.getBindGooglePlay()
        map["gp_name"] = UserBindInfo.getGpName()
        map["is_fb_bind"] = UserBindInfo.getBindFacebook()
        map["fb_name"] = UserBindInfo.getFbName()
        map["is_tw_bind"] = UserBindInfo.getBindTwitter()
        map["tw_name"] = UserBindInfo.getTwName()
        map["is_line_bind"] = UserBindInfo.getBindLine()
        map["line_name"] = UserBindInfo.getLineName()
        map["is_naver_bind"] = UserBindInfo.getBindNaver()
        map["naver_name"] = UserBindInfo.getNaverName()
        map["is_third_bind"] = UserBindInfo.getBindStatus()
        map["is_upgrade"] = this["IS_UPGRADE"]
        map["upgrade_name"] = this["UPGRADE_NAME"]
        map["remark"] = this["REMARK"]
        // The pre-register status is looked up by UID and turned into a string with toString.
        map["fromPreRegister"] = UserInformation.getInstance().getPreRegisterStatus(this["UID"]).toString()
        map["area"] = this["AREA"]
        map["NEED_COMPLETE"] = this["NEED_COMPLETE"]
        map["fbid"] = this["fbid"]
        map["isUidChanged"] = this["isUidChanged"]
        map["cachedLoginTypes"] = this["cachedLoginTypes"]
        return map
    }

    /**
     * Example: mode "1" gives GoogleLoginManager in Korea privacy mode and GlobalLoginManager2
     * otherwise. Mode "3" gives ThirdPartyLoginManager. Any other mode, including "2" or an
     * unknown value, gives LeisureLoginManagerImpl when leisure mode is enabled and
     * DefaultLoginManager otherwise.
     */
    class LoginManagerFactory {
        fun getLoginManager(userMode: String): BaseLoginImpl {
            val loginManager: BaseLoginImpl
            loginManager = if ("1" == userMode) {
                if (isKoreaPrivacyMode()) GoogleLoginManager() else GlobalLoginManager2()
            } else if ("3" == userMode) {
                ThirdPartyLoginManager()
            } else {
                if (LoginCacheManager.isLeisureModeEnabled()) LeisureLoginManagerImpl() else DefaultLoginManager()
            }
            return loginManager
        }

    }

    /**
     * 是否为韩国隐私政策模式
     */
    private fun isKoreaPrivacyMode(): Boolean {
        LogHelper.d(TAG, "isKoreaPrivacyMode")
        val ret = UserBindInfo.loadSettings(RiverSDKApplicationProxy.getContext()).showPreLoginView
        return (ret?.toBool() ?: false) && UserInformation.getInstance().appLocale == 6
    }

    /**
     * Suspends until PrivacyResultListener resumes with true or false. Switch value 1 runs the
     * server-supplied configs through PrivacyChain. Any other value shows the SDK's own dialog,
     * with the listener carried in the request.
     */
    suspend fun startPrivacyProcessers(activity: Activity, triggerPosition: Int): Boolean = suspendCoroutine {
        LogHelper.d(TAG, "startPrivacyProcessers activity=$activity triggerPosition=$triggerPosition \$completion=$it")
        // 如果不响应服务器下发的隐私配置, 则只弹出sdk自定义的
        val result = PrivacyResultListener(activity, it)
        val showPrivacySwitch = GlobalLoginDao.getShowPrivacySwitch(activity)
        if (showPrivacySwitch == 1) {
            PrivacyChain.checkPrivacy(activity, parsePrivacyConfigList(activity), triggerPosition, result)
        } else {
            val request = PrivacyDialogRequest(PrivacyDialogRequest.EventParams(triggerPosition, result))
            PrivacyDialogPresenter(activity, PrivacyDialogController(activity, null)).show(request)
        }
    }

    fun sendEmailVerifyCode(activity: Activity, account: String?, callback: ResultCallback2<Map<String, String>>) {
        LogHelper.d(TAG, "sendEmailVerifyCode activity=$activity account=$account callback=$callback")
        // The email is sent under the same LOGIN_PLATFORM_ACCOUNT key that sendPhoneVerifyCode
        // uses for the phone number.
        getLoginManager().sendEmailVerifyCode(activity, DataBundle().apply {
            putStringData("LOGIN_PLATFORM_ACCOUNT", account)
        }, callback)
    }

    /**
     * Reads the stored JSON config array and keeps only entries not yet agreed to (isAgreed 0)
     * that have a non-blank URL. Public parameters are added to each URL. Example: entries
     * {isAgreed 1}, {isAgreed 0, url ""} and {isAgreed 0, url "u"} leave one config. Missing or
     * malformed JSON gives an empty list.
     */
    private fun parsePrivacyConfigList(context: Context?): List<ProtocolRuleConfig> {
        LogHelper.d(TAG, "parsePrivacyConfigList context=$context")
        val privacyConfig: String? = GlobalLoginDao.getShowPrivacyConfig(context)
        LogHelper.d(TAG, "parsePrivacyConfigList privacyConfig: $privacyConfig")
        return try {
            privacyConfig?.let {
                GsonProvider.getGson().fromJson(it, Array<ProtocolRuleConfig>::class.java)
            }?.filter {
                it.isAgreed == 0 && it.protocolUrl.isNotBlank()
            }?.map {
                ProtocolRuleConfig(it.isEU, it.isAgreed, UrlParams.putPublicParams2URL(it.protocolUrl))
            } ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * 发送手机验证码
     * @param activity 当前activity
     * @param phone 手机号码
     * @param areaCode 地区区号，比如 "+86"
     * @param callback 回调
     */
    fun sendPhoneVerifyCode(activity: Activity, phone: String?, areaCode: String?, callback: ResultCallback2<Map<String, String>>) {
        LogHelper.d(TAG, "sendPhoneVerifyCode activity=$activity phone=$phone areaCode=$areaCode callback=$callback")
        // The phone number and area code travel as separate DataBundle entries.
        getLoginManager().sendPhoneVerifyCode(activity, DataBundle().apply {
            putStringData("LOGIN_PLATFORM_ACCOUNT", phone)
            putStringData("LOGIN_AREA_CODE", areaCode)
        }, callback)
    }

    /**
     * A suspendCoroutine continuation can be resumed only once, so each listener should see
     * exactly one of these callbacks.
     */
    class PrivacyResultListener(private val activity: Activity, private val continuation: Continuation<Boolean>) : PrivacyAcceptListener {
        override fun onAccepted() {
            // Accepting clears the stored config, so a later parsePrivacyConfigList returns an
            // empty list. Refusing leaves the config in place.
            GlobalLoginDao.setShowPrivacyConfig(activity, "")
            continuation.resume(true)
        }

        override fun onRefused() {
            continuation.resume(false)
        }
    }

    class TransDialogListener(private val activity: Activity) : DialogTouchListener {
        /**
         * Opens the completion dialog before dismissing the transparent dialog that was touched.
         */
        override fun onTouch(dialog: Dialog) {
            showWriteUserInfoPage(activity)
            dialog.dismiss()
        }
    }
}
