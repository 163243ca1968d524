/*
 * Implements the global-region SDK entry point on top of BaseSDKApi. Each public call from the
 * game is logged, then routed to a login, bind, purchase, share, web view, report or init manager.
 * Results return through SDKCallback objects. Login, web view, switch-account, bind-info,
 * game-button and init callbacks are first stored in SDKCallbackInstance slots, and the LOGIN slot
 * is read back later, falling back to the caller's callback when it is empty. Login, bind and
 * logout flows run as GlobalScope coroutines on the main dispatcher, init and lifecycle work is
 * queued as SdkTask objects on the TaskManager scheduler, and both role-report overloads end in
 * handleReportServerApi.
 */
package com.lanrato.riversdk.global

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.annotation.ApiAnnotation
import com.lanrato.riversdk.appdata.AppInfoProvider
import com.lanrato.riversdk.appdata.CallbackRegistry
import com.lanrato.riversdk.bind.GlobalBindManager
import com.lanrato.riversdk.bind.GlobalLoginManager
import com.lanrato.riversdk.callback.CallbackHelper
import com.lanrato.riversdk.callback.ResultCallback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.callback.ShowViewCallback
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.model.NetConfig
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.share.ShareAwardInfo
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.deeplink.DeepLinkHandler
import com.lanrato.riversdk.enterserver.EnterServerManager
import com.lanrato.riversdk.event.Event
import com.lanrato.riversdk.event.SDKEvent
import com.lanrato.riversdk.eventbus.DefaultEventBus
import com.lanrato.riversdk.gamebutton.GameButtonMgr
import com.lanrato.riversdk.global.penetrate.PenetrateThirdManager
import com.lanrato.riversdk.global.popup.deeplink_popup.GlobalDeeplinkPopupMgr
import com.lanrato.riversdk.global.share.BottomShareDialog
import com.lanrato.riversdk.global.webview.view.CommonDialogWebView
import com.lanrato.riversdk.globalpurchase.GlobalPurchaseBusinessImpl
import com.lanrato.riversdk.purchase2.GPPurchaseManager
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.init.AdPluginInitTask
import com.lanrato.riversdk.init.ApplicationInitTask
import com.lanrato.riversdk.init.CallbackInitTask
import com.lanrato.riversdk.init.FacebookInitTask
import com.lanrato.riversdk.init.FirebaseIdTask
import com.lanrato.riversdk.init.FpInitTask
import com.lanrato.riversdk.init.GameUpgradeTask
import com.lanrato.riversdk.init.InitSdkParamsTask
import com.lanrato.riversdk.init.LifecycleInitTask
import com.lanrato.riversdk.init.ModuleInitTask
import com.lanrato.riversdk.init.ViewInitTask
import com.lanrato.riversdk.locale.LocaleUtils
import com.lanrato.riversdk.locale.MarketUtils
import com.lanrato.riversdk.locale.NotificationUtils
import com.lanrato.riversdk.login.GlobalLoginDao
import com.lanrato.riversdk.login4.LoginViewFactory
import com.lanrato.riversdk.notification.NotificationManager
import com.lanrato.riversdk.prediction.PredictionConfig
import com.lanrato.riversdk.privacy.PrivacyDialogManager
import com.lanrato.riversdk.purchase.ProductIdProvider
import com.lanrato.riversdk.purchase.PurchaseBusiness
import com.lanrato.riversdk.purchasemsg.PurchaseMsgAction
import com.lanrato.riversdk.report.ReportManager
import com.lanrato.riversdk.resource2.GlobalSdkUtils
import com.lanrato.riversdk.resource2.LanguageUtils
import com.lanrato.riversdk.resource2.ResourceRegistry
import com.lanrato.riversdk.resupply3.ResupplyPlugin
import com.lanrato.riversdk.constants3.RoleData
import com.lanrato.riversdk.scheduler.TaskManager
import com.lanrato.riversdk.sdkapi.BaseSDKApi
import com.lanrato.riversdk.share.ShareManager
import com.lanrato.riversdk.shareparams.SharePanelParams
import com.lanrato.riversdk.share3.ShareResultCallback
import com.lanrato.riversdk.share3.SocialShareConfig
import com.lanrato.riversdk.task.SdkTask
import com.lanrato.riversdk.tca.GlobalTcaCoreMgrV2
import com.lanrato.riversdk.tracking.TrackingHelper
import com.lanrato.riversdk.urlparams.UrlParams
import com.lanrato.riversdk.urlparams.WebViewLauncher
import com.lanrato.riversdk.captcha.model.UserBindInfo
import com.lanrato.riversdk.utils.AppContextWrapper
import com.lanrato.riversdk.utils.FaqAssetChecker
import com.lanrato.riversdk.executor.TaskExecutor
import com.lanrato.riversdk.utils.TimeUtils
import com.lanrato.riversdk.dialog2.DialogWebViewParams
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Global版本具体的SDKAPI实现类
 *
 * 所有api走进这里，处理公有的部分。
 */
@PublicApi
@ApiAnnotation
class GlobalSDKApi : BaseSDKApi() {

    /**
     * Tag for the warning, info and error logs only; the per-call debug traces pass the class name
     * as a literal string, so changing this constant does not change them.
     */
    private val TAG = "GlobalSDKApi"

    /**
     * 处理角色上报
     */
    private fun handleReportServerApi(
            activity: Activity,
            serverCode: String,
            roleId: String,
            roleName: String,
            roleLevel: String,
            vipLevel: String,
            diamonds: String,
            castleLevel: String
    ) {
        // Issues the whole enter-server fan-out in sequence on the caller's thread: persist the
        // role, fire the ENTER_SERVER lifecycle and event-bus notifications, report to the
        // enter-server, resupply, notification and report managers, maybe show the privacy dialog,
        // start the TCA stage, maybe start tracking, then resolve product ids.
        LogHelper.d("GlobalSDKApi", "handleReportServerApi activity=$activity serverCode=$serverCode roleId=$roleId roleName=$roleName roleLevel=$roleLevel vipLevel=$vipLevel diamonds=$diamonds castleLevel=$castleLevel")
        // Arguments map positionally onto RoleData, so serverCode becomes roleData.serverId, the
        // field the persistence call below reads.
        val roleData =
                RoleData(
                        serverCode,
                        roleId,
                        roleName,
                        roleLevel,
                        vipLevel,
                        diamonds,
                        castleLevel
                )
        // 持久化角色信息
        GlobalLoginDao.saveRoleInfo(
                activity.applicationContext,
                roleData.serverId,
                roleData.roleId,
                roleData.roleName,
                roleData.roleLevel
        )
        //角色上报时分发生命周期事件
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(RiverSDKApplicationProxy.LIFECYCLE_ENTER_SERVER)

        //通知事件通知进入服务器
        DefaultEventBus.post(Event("ENTER_SERVER", roleData))
        // This call, the persistence call and the TCA stage take the application context, while
        // the resupply, notification, report and privacy steps receive the activity itself.
        EnterServerManager.reportServerCodeAndRoleInfo(activity.applicationContext, roleData)
        ResupplyPlugin.getInstance().handleEnterServer(activity)
        //通知推送更新角色信息
        NotificationManager.updateRoleInfo(activity, roleData)
        // 统计事件
        ReportManager.getInstance().reportRoleInfo(activity, roleData)
        // 触发弹起隐私弹框
        if (PrivacyDialogManager.shouldShow(activity)) {
            // The dialog opens only when shouldShow approves for this activity, so a repeated role
            // report reopens it only if that check passes again.
            PrivacyDialogManager.getInstance().show(activity)
        }
        //上报TCA服务器角色数据采集
        GlobalTcaCoreMgrV2.startStage(
                activity.applicationContext,
                2,
                roleData,
                null
        )
        // Tracking starts only when the stored bind settings hold collectPPAction equal to the
        // string "1"; any other value skips it, and the user id is read from UserInformation at
        // this moment.
        val pp_action = UserBindInfo.loadSettings(activity).collectPPAction
        if ("1" == pp_action) {
            TrackingHelper.getInstance().init(activity, UserInformation.getInstance().userId)
        }

        // Built fresh on every report. Role fields come from the arguments, with serverCode stored
        // as serverId, while loginAccount and userId are whatever the UserInformation singleton
        // holds at report time.
        val purchaseInfo =
                PurchaseInfo().apply {
                    this.roleId = roleId
                    this.roleName = roleName
                    this.roleLevel = roleLevel
                    this.serverId = serverCode
                    this.loginAccount = UserInformation.getInstance().loginAccount
                    this.userId = UserInformation.getInstance().userId
                }
        // Product ids are resolved for this role using the area from UserBindInfo; this runs last,
        // after every notification and report above has been issued.
        ProductIdProvider.resolveProductId(activity, purchaseInfo, UserBindInfo.getArea())
    }

    //===============对外开放接口=================
    override fun createPurchaseBusiness(purchaseMode: String): PurchaseBusiness {
        // Returns a new business object on each call: GPPurchaseManager when ProductIdProvider
        // classifies the mode as Google Play, GlobalPurchaseBusinessImpl for every other mode
        // string.
        LogHelper.d("GlobalSDKApi", "createPurchaseBusiness purchaseMode=$purchaseMode")
        return if (ProductIdProvider.isGooglePlay(purchaseMode)) {
            GPPurchaseManager()
        } else {
            GlobalPurchaseBusinessImpl()
        }
    }

    override fun getPurchaseErrDialogThemeColorRes(context: Context): Int {
        // Despite the Res suffix, the returned Int is the resolved color value, not a resource id.
        // The id is looked up by name at runtime and then passed to Resources.getColor.
        LogHelper.d("GlobalSDKApi", "getPurchaseErrDialogThemeColorRes context=$context")
        val colorId =
                ResourceUtils.getColorId(
                        context,
                        "g1_sdk_purchase_error_dialog_theme_color"
                )
        return context.resources.getColor(colorId)
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        // The base class runs first. Every result is then forwarded to the login manager, the bind
        // manager and MarketUtils in that order, with no requestCode filtering here, so each
        // receiver sorts out its own codes.
        LogHelper.d("GlobalSDKApi", "onActivityResult activity=$activity requestCode=$requestCode resultCode=$resultCode data=$data")
        super.onActivityResult(activity, requestCode, resultCode, data)
        GlobalLoginManager.onActivityResult(activity, requestCode, resultCode, data)
        GlobalBindManager.onActivityResult(activity, requestCode, resultCode, data)
        MarketUtils.onActivityResult(activity, requestCode, resultCode, data)
    }


    override fun onCreate(activity: Activity) {
        // Captures the application context, application and launch intent on the calling thread,
        // then queues the rest as an SdkTask on the scheduler.
        LogHelper.d("GlobalSDKApi", "onCreate activity=$activity")
        val applicationContext = activity.applicationContext
        val app = activity.application
        val intent = activity.intent
        TaskManager.getInstance()
                .scheduler
                .add(object : SdkTask("GlobalSDKOnCreate", 4, false) {
                    override fun execute() {
                        // The key hash is only written to the info log as a diagnostic; nothing
                        // else here uses it.
                        LogHelper.i(TAG, "the app keyhash: " + AppContextWrapper.getKeyHash(applicationContext))
                        // Notification extras are handled first. The same intent then goes to the
                        // deep link handler even when it has no extras.
                        intent?.extras?.let { NotificationManager.handleNotificationIntent(activity, it) }
                        DeepLinkHandler.handle(applicationContext, intent)
                        var currentActivity = RiverSDKApplicationProxy.getCurrentActivity()
                        // Polls for a usable current Activity, with up to 3 waits of 500 ms, so at
                        // worst about 1.5 s of sleep on the task's thread. An interrupt is only
                        // printed and still uses up one attempt. After the loop, the last value
                        // fetched is used.
                        var count = 3
                        // 最多重试3次，每次间隔500ms重新获取当前Activity
                        while (!TimeUtils.isActivityValid(currentActivity) && count > 0) {
                            try {
                                Thread.sleep(500L)
                                currentActivity = RiverSDKApplicationProxy.getCurrentActivity()
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }
                            count--
                        }
                        // The provider is initialised with the current activity and then with the
                        // application; both calls happen whatever the polling loop ended with.
                        AppInfoProvider.getInstance().init(currentActivity)
                        AppInfoProvider.getInstance().init(app)
                        // applyRemoteConfig runs from the Firebase wrapper's callback with the
                        // config it supplies. Prediction, host and purchase-message settings
                        // therefore update when that callback fires, not at this line.
                        FirebaseWrapper.getInstance().initAndUpdateRemoteConfigCallback(activity) {
                            applyRemoteConfig(applicationContext, it)
                        }
                        PenetrateThirdManager.onCreate(activity)
                        // 通知权限弹窗: under the cloud switch, when the app's notifications are off
                        if (SDKInformation.getInstance().getRiverSDKSettings(applicationContext).showNotificationDialog == "1"
                                && !NotificationUtils.isPushSettingEnabled(applicationContext)) {
                            // The prompt runs only when the settings switch showNotificationDialog
                            // equals "1" and push notifications are currently off. It is posted to
                            // the main thread through TaskExecutor instead of running on the
                            // task's own thread.
                            TaskExecutor.getInstance().runOnMainThread { NotificationManager.onActivityCreated(activity) }
                        }
                    }
                }).setTag("ADPluginInitTask")
                .start()
    }

    /**
     * Reads two values from one config snapshot: the prediction config under a key derived from
     * the context, and the raw predictionEvents string. Events are set before the config name is
     * saved, then the host list and purchase-message actions are refreshed from the same snapshot.
     */
    private fun applyRemoteConfig(context: Context, remoteConfig: FirebaseRemoteConfig) {
        val predictionConfigName =
                remoteConfig.getString(PredictionConfig.getConfigKey(context))
        val predictionEvent = remoteConfig.getString("predictionEvents")
        PredictionConfig.getInstance()
                .setPredictionEvents(context, predictionEvent)
        PredictionConfig.getInstance()
                .saveConfigValue(context, predictionConfigName)
        HostDRManager.getInstance().upgradeHosts(remoteConfig)
        PurchaseMsgAction.initFromRemoteConfig(remoteConfig)
    }

    override fun onDestroy(activity: Activity) {
        // Base teardown runs first, then the UI cache, the static UserBindInfo state and the login
        // manager are released. If the SDK resumes later, onResume's task calls
        // UserBindInfo.initIfNeeded again.
        LogHelper.d("GlobalSDKApi", "onDestroy activity=$activity")
        super.onDestroy(activity)
        ResourceRegistry.getUIAdapter().getCacheManager().clearCache()
        UserBindInfo.clear()
        GlobalLoginManager.dispose(activity)
    }

    override fun onNewIntent(activity: Activity?, intent: Intent?) {
        // Notification extras are handled only with a non-null activity, but the deep link report
        // to the game server is attempted for every new intent, even when the activity is null.
        LogHelper.d("GlobalSDKApi", "onNewIntent activity=$activity intent=$intent")
        super.onNewIntent(activity, intent)
        if (activity != null) intent?.extras?.let { NotificationManager.handleNotificationIntent(activity, it) }
        GlobalDeeplinkPopupMgr.reportDeeplinkToGameServer(activity)
    }

    override fun onResume(activity: Activity) {
        LogHelper.d("GlobalSDKApi", "onResume activity=$activity")
        // Work is split here. The config loading below is queued as a scheduled task, while
        // ReportManager.onResume is called directly on this thread without waiting for that task.
        val applicationContext = activity.applicationContext
        TaskManager.getInstance()
                .scheduler
                .add(object : SdkTask("GlobalSDKOnResume", 3, false) {
                    override fun execute() {
                        // Within the task the steps run in this order: attach the context, load
                        // SDKInformation config from the named class, initialise UserInformation
                        // and UserBindInfo, and write the system language tag last.
                        AppInfoProvider.getInstance().attach(applicationContext)
                        // 初始化SDKInformation
                        SDKInformation.getInstance()
                                .loadConfig(
                                        applicationContext,
                                        "com.lanrato.riversdk.core.config.SDKConfig"
                                )
                        // 初始化UserInformation
                        UserInformation.getInstance().init(applicationContext)
                        // 初始化UserBindInfo
                        UserBindInfo.initIfNeeded(applicationContext)
                        // 初始化系统语言到SDKInformation中
                        SDKInformation.getInstance()
                                .setLanguage(LanguageUtils.getSystemLanguageTag())
                    }
                }).setTag("ADPluginInitTask").start()
        ReportManager.getInstance().onResume(activity)
    }

    public override fun showSharePanel(
            activity: Activity?,
            title: String,
            shareUrl: String,
            imgUri: Uri?,
            imgUrl: String?,
            callback: SDKCallback?
    ) {
        // Adapts the caller's SDKCallback to the dialog's ShareResultCallback; with a null
        // callback, share results are simply dropped.
        LogHelper.d("GlobalSDKApi", "showSharePanel activity=$activity title=$title shareUrl=$shareUrl imgUri=$imgUri imgUrl=$imgUrl callback=$callback")
        val scb: ShareResultCallback =
                object : ShareResultCallback {
                    override fun finish(statusCode: Int, params: Map<String, String>) {
                        callback?.onResult(statusCode, params)
                    }
                }
        val params = SharePanelParams(title, shareUrl, null, imgUri, scb)
        // The activity must be non-null: activity!! throws NullPointerException before any dialog
        // is built.
        BottomShareDialog(activity!!, params).show()
    }

    override fun sqSDKAutoLogin(activity: Activity, callback: SDKCallback) {
        // A second call inside the fast-click window is answered at once with status 0 and a fixed
        // message, without touching login state.
        LogHelper.d("GlobalSDKApi", "sqSDKAutoLogin activity=$activity callback=$callback")
        if (TimeUtils.isFastClick()) {
            val errMsg: String = "operation too frequent, retry later!"
            LogHelper.w(TAG, "sqSDKAutoLogin click too fast!")
            CallbackHelper.notifyResult(0, errMsg, callback)
            return
        }
        // The privacy flow in mode 1 must return true before login proceeds. On false, the click
        // timer is reset so an immediate retry is not rejected as a fast click, and this call
        // delivers nothing to the callback.
        GlobalScope.launch(Dispatchers.Main) {
            val result =
                    GlobalLoginManager.startPrivacyProcessers(activity, 1)
            if (!result) {
                TimeUtils.resetClickTimer()
                return@launch
            }

            // The wrapped callback is stored in the LOGIN slot before autoLogin starts, so results
            // routed through that slot and handleLoginSuccess's lookup both reach the wrapper
            // rather than the raw callback.
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, wrapLoginSDKCallback(activity, callback))
            val loginResult = GlobalLoginManager.autoLogin(activity)
            if (loginResult.isSuccess()) {
                // A successful result must carry a map. Null data throws here.
                handleLoginSuccess(loginResult.code, loginResult.data!!, callback)
            } else {
                // Failures are delegated to the login manager's onLoginError together with the raw
                // callback, not the registered wrapper.
                handleAutoLoginFailed(activity, loginResult.code, loginResult.msg, callback)
            }
        }
    }

    override fun sqSDKBindPlatform(activity: Activity, userType: UserType, callback: SDKCallback) {
        // The coroutine calls queryBindStatus for the given platform. Success passes its code and
        // data straight to the callback; failure goes through errorCallback with the result's code
        // and message.
        LogHelper.d("GlobalSDKApi", "sqSDKBindPlatform activity=$activity userType=$userType callback=$callback")
        GlobalScope.launch(Dispatchers.Main) {
            val result = GlobalBindManager.queryBindStatus(activity, userType)
            if (result.isSuccess()) {
                LogHelper.i(TAG, "bind success! userType=" + userType.name)
                callback.onResult(result.code, result.data)
            } else {
                LogHelper.e(TAG, "bind error! userType = " + userType + " errorMsg=" + result.msg)
                errorCallback(result.code, result.msg, callback)
            }
        }
    }

    /**
     * 该方法主要供游戏获取按钮信息，用于加载游戏内按钮。
     *
     * @param activity
     * @param callback
     */
    override fun sqSDKGetButtonList(activity: Activity?, callback: SDKCallback?) {
        // The base implementation runs before the null check, so it also sees a null callback;
        // only the slot registration and the button check are skipped.
        LogHelper.d("GlobalSDKApi", "sqSDKGetButtonList activity=$activity callback=$callback")
        super.sqSDKGetButtonList(activity, callback)
        if (callback == null) {
            LogHelper.e(TAG, "sqSDKGetButtonList the callback is null!")
            return
        }
        // The GAME_BUTTON slot is filled before checkAndCallback runs, so a result produced during
        // that call can already find the callback.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.GAME_BUTTON, callback)
        GameButtonMgr.checkAndCallback()
    }

    /**
     * 初始化接口，调用即可
     *
     * @param activity
     */
    override fun sqSDKInit(activity: Activity, callback: SDKCallback?) {
        // A null callback leaves the INIT slot untouched, keeping whatever callback was registered
        // there before.
        LogHelper.d("GlobalSDKApi", "sqSDKInit activity=$activity callback=$callback")
        val applicationContext = activity.applicationContext
        callback?.let { SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.INIT, it) }
        val installSDKParamsTask = InitSdkParamsTask(applicationContext, this)
        val adPluginInitTask = AdPluginInitTask(applicationContext, this)
        val facebookInitTask = FacebookInitTask(applicationContext, this)
        val callbackInitTask = CallbackInitTask(applicationContext, this)
        val gameUpgradeTask = GameUpgradeTask(applicationContext, this)
        val moduleInitTask = ModuleInitTask(applicationContext, this)
        val firebaseIdTask = FirebaseIdTask(applicationContext, this)
        // Obtained by name from the scheduler rather than built from a task class here; below, it
        // appears only as a dependency in waitFor calls.
        val initRouter = TaskManager.getInstance().scheduler.createTask("RiverRouterInit")
        val initPresenterTask = ViewInitTask(activity, this)
        val initLifecycleTask = LifecycleInitTask(activity.applicationContext)
        val initFpTask = FpInitTask(activity, this)
        val initApp = ApplicationInitTask(activity.applicationContext)
        // The INIT lifecycle event is dispatched before any init task is queued, so listeners see
        // it ahead of the task graph.
        RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(RiverSDKApplicationProxy.LIFECYCLE_INIT)
        // Each add is tied to its prerequisites by the addAfter or waitFor that follows it.
        // installSDKParamsTask waits for initRouter and initApp. Ad plugin, game upgrade and view
        // tasks follow the params task. Lifecycle and firebase id follow the ad plugin. Module
        // init waits for the ad plugin and router, Facebook for params and router, and the
        // callback task for the ad plugin, view and lifecycle tasks. Fp init follows module init.
        TaskManager.getInstance()
                .scheduler
                .add(initApp)
                .add(installSDKParamsTask)
                .waitFor(initRouter, initApp)
                .add(adPluginInitTask)
                .addAfter(installSDKParamsTask)
                .add(gameUpgradeTask)
                .addAfter(installSDKParamsTask)
                .add(initPresenterTask)
                .addAfter(installSDKParamsTask)
                .add(initLifecycleTask)
                .addAfter(adPluginInitTask)
                .add(moduleInitTask)
                .waitFor(adPluginInitTask, initRouter)
                .add(facebookInitTask)
                .waitFor(installSDKParamsTask, initRouter)
                .add(callbackInitTask)
                .waitFor(adPluginInitTask, initPresenterTask, initLifecycleTask)
                .add(firebaseIdTask)
                .addAfter(adPluginInitTask)
                .add(initFpTask)
                .addAfter(moduleInitTask)
                .start()
    }

    override fun sqSDKLogout(context: Context, callback: SDKCallback) {
        LogHelper.d("GlobalSDKApi", "sqSDKLogout context=$context callback=$callback")
        // Logs out with a null user type, leaving the choice of account to
        // GlobalLoginManager.logout.
        logout(context, null, callback)
    }

    override fun sqSDKOpenGameHelper(activity: Activity) {
        LogHelper.d("GlobalSDKApi", "sqSDKOpenGameHelper activity=$activity")
        // Opening the helper is left entirely to the registered UI adapter, which also receives
        // this API object.
        ResourceRegistry.getUIAdapter().openGameHelper(activity, this)
    }

    /**
     * 打开url对应网页
     *
     * @param url
     * @param callback
     */
    override fun sqSDKOpenLink(activity: Activity, url: String, callback: ShowViewCallback?) {
        // Without a callback, the link carries no login parameters, and the four-argument overload
        // then opens it in an external browser. For example, a null callback sets
        // NEED_LOGIN_STATUS false and the raw url opens in the browser. A non-null callback leaves
        // the bundle empty, so the url gains login parameters and opens in the SDK web view.
        LogHelper.d("GlobalSDKApi", "sqSDKOpenLink activity=$activity url=$url callback=$callback")
        val extras = Bundle(2)
        if (callback == null) { // 没有回调时不携带登录参数
            extras.putBoolean(
                    "NEED_LOGIN_STATUS",
                    false
            )
        }
        this.sqSDKOpenLink(activity, url, extras, callback)
    }

    override fun sqSDKPlatformLogin(activity: Activity, userType: UserType, callback: SDKCallback) {
        LogHelper.d("GlobalSDKApi", "sqSDKPlatformLogin activity=$activity userType=$userType callback=$callback")
        // Anonymous login goes through doLoginAction. The five listed platforms are first checked
        // against the types LoginViewFactory supports for this activity and answered with status 0
        // if absent. Every other type switches account without that check.
        when (userType) {
            UserType.ANYNOMOUS_TYPE -> {
                login(activity, userType, callback)
            }
            UserType.HUAWEI_TYPE, UserType.TWITTER_TYPE, UserType.LINE_TYPE, UserType.NAVER_TYPE, UserType.VK_TYPE -> {
                if (LoginViewFactory.containSupportLoginType(activity, userType)) {
                    switchAccount(activity, userType, callback)
                } else {
                    val errMsg: String = userType.name + " Login Unsupported!!!"
                    LogHelper.e(TAG, errMsg)
                    CallbackHelper.notifyResult(0, errMsg, callback)
                }
            }
            else -> {
                switchAccount(activity, userType, callback)
            }
        }
    }

    override fun sqSDKPresentFAQView(activity: Activity, callback: ShowViewCallback?) {
        LogHelper.d("GlobalSDKApi", "sqSDKPresentFAQView activity=$activity callback=$callback")
        val url: String
        // The FAQ url is built with or without login parameters according to the current login
        // status, then opened with no extras.
        url = if (!UserInformation.getInstance().getLoginStatus()) {
            WebViewLauncher.getWebViewUrlWithoutLogin(activity, WebViewUtil.WebType.FAQ, null)
        } else {
            WebViewLauncher.getWebViewUrl(activity, WebViewUtil.WebType.FAQ, null)
        }
        //启动webview
        WebViewLauncher.openUrlWithExtras(activity, url, null)
    }

    override fun sqSDKPresentLocalFAQView(activity: Activity, callback: ShowViewCallback?) {
        LogHelper.d("GlobalSDKApi", "sqSDKPresentLocalFAQView activity=$activity callback=$callback")
        val path = GlobalSdkUtils.getFaqAssetPath(activity)
        if (FaqAssetChecker.exists(activity, path)) {
            val url = "file:///android_asset/$path"
            WebViewLauncher.openUrlWithExtras(activity, url, null)
        } else {
            LogHelper.e(TAG, "the game is not supported the local FAQ function!!!")
        }
    }

    override fun sqSDKPresentLoginView(activity: Activity, callback: SDKCallback) {
        LogHelper.d("GlobalSDKApi", "sqSDKPresentLoginView activity=$activity callback=$callback")
        // Nothing is returned here; the login outcome arrives through the wrapped callback stored
        // in the LOGIN slot.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, wrapLoginSDKCallback(activity, callback))
        GlobalLoginManager.presentLoginView(activity)
    }

    override fun sqSDKPresentUserCenterView(activity: Activity, callback: ShowViewCallback?) {
        LogHelper.d("GlobalSDKApi", "sqSDKPresentUserCenterView activity=$activity callback=$callback")
        // Guards run in order: a fast repeat call returns silently, then a logged-out user gets a
        // toast and no view, and only after both does the coroutine start.
        if (TimeUtils.isFastClick()) {
            LogHelper.w(TAG, "sqSDKPresentUserCenterView click too fast!")
            return
        }
        if (!UserInformation.getInstance().getLoginStatus()) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info")
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            // When the stored privacy switch equals 1, the privacy flow is skipped and the account
            // center opens directly. Otherwise it opens only if the mode 2 flow returns true, and
            // on false the click timer is reset so the user can retry at once. Either way, the
            // WEBVIEW slot is set just before opening.
            val skipsPrivacy = GlobalLoginDao.getShowPrivacySwitch(activity) == 1
            if (skipsPrivacy) {
                SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback)
                ResourceRegistry.getUIAdapter().openAccountCenter(activity)
                return@launch
            }
            val result = GlobalLoginManager.startPrivacyProcessers(activity, 2)
            if (result) {
                SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback)
                ResourceRegistry.getUIAdapter().openAccountCenter(activity)
            } else {
                TimeUtils.resetClickTimer()
            }
        }
    }

    override fun sqSDKReportCreateCharacterCode(activity: Activity, serverId: String?, roleId: String?, roleName: String?) {
        LogHelper.d("GlobalSDKApi", "sqSDKReportCreateCharacterCode activity=$activity serverId=$serverId roleId=$roleId roleName=$roleName")
        // Builds the three-argument RoleData with possibly null values and reports only to
        // EnterServerManager, without the persistence and notifications of a server-code report.
        EnterServerManager.reportCreateCharacter(RoleData(serverId, roleId, roleName))
    }

    override fun sqSDKReportNetworkLatency(activity: Activity?, netConfig: NetConfig?) {
        LogHelper.d("GlobalSDKApi", "sqSDKReportNetworkLatency activity=$activity netConfig=$netConfig")
        // Pass-through to the base implementation, adding only the debug trace.
        super.sqSDKReportNetworkLatency(activity, netConfig)
    }

    override fun sqSDKReportServerCode(activity: Activity, serverCode: String, roleId: String, roleName: String) {
        LogHelper.d("GlobalSDKApi", "sqSDKReportServerCode activity=$activity serverCode=$serverCode roleId=$roleId roleName=$roleName")
        // Level, VIP, diamond and castle fields are sent as empty strings, so every downstream
        // report from this overload carries them blank.
        handleReportServerApi(
                activity,
                serverCode,
                roleId,
                roleName,
                "",
                "",
                "",
                ""
        )
    }

    override fun sqSDKSetAccountBindCallback(callback: SDKCallback?) {
        LogHelper.d("GlobalSDKApi", "sqSDKSetAccountBindCallback callback=$callback")
        // A null callback is ignored, so any ACCOUNT_BINDINFO callback registered earlier stays in
        // place.
        if (callback != null) {
            SDKCallbackInstance.getInstance().setCallback(
                    SDKCallbackInstance.SDKCallbackType.ACCOUNT_BINDINFO,
                    callback
            )
        }
    }

    override fun sqSDKSetAdChannelDataCallback(activity: Activity, callback: SDKCallback) {
        LogHelper.d("GlobalSDKApi", "sqSDKSetAdChannelDataCallback activity=$activity callback=$callback")
        // Each call registers a new adapter object in CallbackRegistry. Success forwards the map
        // unchanged, while onError and onFailure are treated alike and both go through
        // errorCallback.
        CallbackRegistry.getInstance().addCallback(object : ResultCallback2<Map<String, String>> {
            override fun onSuccess(statusCode: Int, map: Map<String, String>) {
                callback.onResult(statusCode, map)
            }

            override fun onError(statusCode: Int, errorMsg: String) {
                errorCallback(statusCode, errorMsg, callback)
            }

            override fun onFailure(statusCode: Int, errorMsg: String) {
                errorCallback(statusCode, errorMsg, callback)
            }
        })
    }

    /**
     * 传入本地选择语言，sdk不再根据系统语言而根据本地语言选择类型
     *
     * @param activity
     * @param iso  游戏传进来的手机语言信息
     */
    override fun sqSDKSetLocalLanguage(activity: Activity, iso: Int) {
        LogHelper.d("GlobalSDKApi", "sqSDKSetLocalLanguage activity=$activity iso=$iso")
        // The raw iso code is stored first, then turned into a Configuration whose locale supplies
        // the language and country codes passed to LanguageUtils.
        UserInformation.getInstance().appLocale = iso
        val configuration = LocaleUtils.createConfiguration(activity.applicationContext, iso)
        val language = configuration.locale.language
        val country = configuration.locale.country
        LanguageUtils.configAppLanguage(language, country)
    }

    /**
     * 接收游戏服的切换账号回调
     */
    override fun sqSDKSetSwitchAccountCallback(callback: SDKCallback?) {
        // A null callback leaves the SWITCH slot unchanged; a non-null one is wrapped before it is
        // stored.
        LogHelper.d("GlobalSDKApi", "sqSDKSetSwitchAccountCallback callback=$callback")
        if (callback != null) {
            SDKCallbackInstance.getInstance().setCallback(
                    SDKCallbackInstance.SDKCallbackType.SWITCH,
                    object : SDKCallback() {
                        override fun onResult(statusCode: Int, params: Map<String, String>) {
                            // Status 1 dispatches the LOGIN lifecycle event. Unless params has
                            // isLogout equal to "1", a LOGIN event is posted with params' msg, or
                            // "success" when msg is absent. The game callback is always called
                            // last. For example, status 0 with isLogout "1" only forwards, while
                            // status 1 without msg also posts an event whose message is "success".
                            if (statusCode == 1) {
                                RiverSDKApplicationProxy.dispatchSDKLifecycleCallbacks(RiverSDKApplicationProxy.LIFECYCLE_LOGIN)
                            }
                            if ("1" != params["isLogout"]) {
                                val msg: String = params["msg"] ?: "success"
                                DefaultEventBus.post(Event("LOGIN", SDKEvent(statusCode, msg, params)))
                            }
                            callback.onResult(statusCode, params)
                        }
                    })
        }
    }

    override fun sqSDKShareToSocialAPP(activity: Activity?, socialType: SocialType?, awardId: String?, imgUri: Uri?, serverId: String?, roleId: String?, roleName: String?, callback: SDKCallback?) {
        LogHelper.d("GlobalSDKApi", "sqSDKShareToSocialAPP activity=$activity socialType=$socialType awardId=$awardId imgUri=$imgUri serverId=$serverId roleId=$roleId roleName=$roleName callback=$callback")
        // The share call runs inside the task given to TaskExecutor.execute rather than on this
        // call's stack, and a fresh SocialShareConfig is built for every share.
        TaskExecutor.getInstance().execute {
            LogHelper.d("GlobalSDKApi", "sqSDKShareToSocialAPP\$lambda\$3 \$serverId=$serverId \$roleId=$roleId \$roleName=$roleName \$awardId=$awardId \$activity=$activity \$socialType=$socialType \$imgUri=$imgUri \$callback=$callback")
            val info = ShareAwardInfo(serverId, roleId, roleName, awardId)
            ShareManager.getInstance().share(
                    activity,
                    SocialShareConfig(),
                    info,
                    socialType,
                    imgUri,
                    callback
            )
        }
    }

    override fun sqSDKStopReportNetworkLatency(activity: Activity?) {
        LogHelper.d("GlobalSDKApi", "sqSDKStopReportNetworkLatency activity=$activity")
        // Pass-through to the base implementation, adding only the debug trace.
        super.sqSDKStopReportNetworkLatency(activity)
    }

    override fun sqSDKTrackGameEvent(eventType: String?, eventName: String?, eventValue: String?) {
        LogHelper.d("GlobalSDKApi", "sqSDKTrackGameEvent eventType=$eventType eventName=$eventName eventValue=$eventValue")
        // Forwards the three event strings unchanged, nulls included, to RiverDataMonitor.
        RiverDataMonitor.getInstance().trackGameEvent(eventType, eventName, eventValue)
    }

    override fun sqSDKUnbindPlatform(activity: Activity, userType: UserType, callback: SDKCallback) {
        LogHelper.d("GlobalSDKApi", "sqSDKUnbindPlatform activity=$activity userType=$userType callback=$callback")
        GlobalScope.launch(Dispatchers.Main) {
            // Calls queryBindStatusForGame. Handling mirrors sqSDKBindPlatform: data goes to the
            // callback on success, and errorCallback gets the code and message otherwise.
            val result = GlobalBindManager.queryBindStatusForGame(activity, userType)
            if (result.isSuccess()) {
                LogHelper.i(TAG, "unbind success! userType=" + userType.name)
                callback.onResult(result.code, result.data)
            } else {
                LogHelper.e(TAG, "unbind error! userType = " + userType + " errorMsg=" + result.msg)
                errorCallback(result.code, result.msg, callback)
            }
        }
    }

    override fun sqSDKLogout(context: Context, userType: UserType, callback: SDKCallback) {
        LogHelper.d("GlobalSDKApi", "sqSDKLogout context=$context userType=$userType callback=$callback")
        // Same path as the two-argument overload, except the user type is passed through to
        // GlobalLoginManager.logout.
        logout(context, userType, callback)
    }

    override fun sqSDKReportServerCode(activity: Activity, paramsBundle: Bundle?) {
        LogHelper.d("GlobalSDKApi", "sqSDKReportServerCode activity=$activity paramsBundle=$paramsBundle")
        // A null bundle only logs an error; nothing is persisted, dispatched or reported.
        if (paramsBundle == null) {
            LogHelper.e("msg", "params is null!!!")
            return
        }
        val serverCode: String
        val roleId: String
        val roleName: String
        val roleLevel: String
        val vipLevel: String
        val diamonds: String
        val castleLevel: String
        // Each key falls back to an empty string when absent or null. A bundle holding only
        // serverCode therefore still triggers the full report, with blank role fields.
        serverCode = paramsBundle.getString("serverCode", "")
        roleId = paramsBundle.getString("roleId", "")
        roleName = paramsBundle.getString("roleName", "")
        roleLevel = paramsBundle.getString("roleLevel", "")
        vipLevel = paramsBundle.getString("vipLevel", "")
        diamonds = paramsBundle.getString("diamonds", "")
        castleLevel = paramsBundle.getString("castleLevel", "")
        handleReportServerApi(
                activity,
                serverCode,
                roleId,
                roleName,
                roleLevel,
                vipLevel,
                diamonds,
                castleLevel
        )
    }

    /**
     * 以WebView或外部浏览器打开url对应网页
     *
     * @param activity
     * @param url
     * @param ext（可用于配置webview属性和功能）
     * @param callback
     */
    override fun sqSDKOpenLink(activity: Activity, url: String, ext: Bundle?, callback: ShowViewCallback?) {
        // Two independent switches decide the result. A null callback always opens externally;
        // otherwise only an OPEN_BROWSER of true in ext does. Login parameters are added unless
        // ext sets NEED_LOGIN_STATUS to false, and a null ext counts as true. For example, a set
        // callback with a null ext gives a login url in the SDK web view.
        LogHelper.d("GlobalSDKApi", "sqSDKOpenLink activity=$activity url=$url ext=$ext callback=$callback")
        val isOpenExternal: Boolean //此配置只影响是否使用外部浏览器
        val needLoginStatus: Boolean //跳转是否携带登录参数
        isOpenExternal = if (callback == null) {
            true
        } else {
            ext != null && ext.getBoolean(
                    "OPEN_BROWSER",
                    false
            )
        }
        needLoginStatus = if (ext == null) {
            true
        } else {
            ext.getBoolean("NEED_LOGIN_STATUS", true)
        }

        var newUrl = url
        // Public parameters are appended first, and the login url is then built from that result.
        if (needLoginStatus) {
            newUrl =
                    WebViewLauncher.buildLoginUrl(UrlParams.putPublicParams2URL(newUrl))
        }
        if (isOpenExternal) {
            WebViewUtil.openBrowser(activity, newUrl)
        } else {
            // The WEBVIEW slot is filled only on the in-app path; the browser path never registers
            // the callback.
            SDKCallbackInstance.getInstance()
                    .setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback)
            openLinkByWebView(activity, newUrl, ext, callback)
        }
    }

    /**
     * 处理自动登录失败场景
     * @param activity
     * @param errorCode
     * @param errorMsg
     * @param callback
     */
    private fun handleAutoLoginFailed(activity: Activity, errorCode: Int, errorMsg: String, callback: SDKCallback) {
        LogHelper.d("GlobalSDKApi", "handleAutoLoginFailed activity=$activity errorCode=$errorCode errorMsg=$errorMsg callback=$callback")
        LogHelper.w(TAG, "autoLogin failed! errorCode = $errorCode errorMsg=$errorMsg")
        GlobalLoginManager.getLoginManager().onLoginError(
                activity,
                errorCode,
                errorMsg,
                callback
        )
    }

    /**
     * 处理登录成功场景
     * @param statusCode
     * @param params
     */
    private fun handleLoginSuccess(statusCode: Int, params: Map<String, String>, callback: SDKCallback) {
        // Prefers the callback held in the LOGIN slot, such as the wrapper stored by
        // sqSDKAutoLogin or login, and falls back to the caller's callback only when the slot is
        // empty.
        LogHelper.d("GlobalSDKApi", "handleLoginSuccess statusCode=$statusCode params=$params callback=$callback")
        LogHelper.i(TAG, "login success! statusCode=$statusCode params=$params")
        val finalCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN) ?: callback
        GlobalLoginManager.callback2Game(params, finalCallback)
    }

    /**
     * 登录
     *
     * @param activity
     * @param userType
     * @param callback
     */
    private fun login(activity: Activity, userType: UserType, callback: SDKCallback) {
        LogHelper.d("GlobalSDKApi", "login activity=$activity userType=$userType callback=$callback")
        // Unlike switchAccount, the LOGIN slot is set inside the coroutine, just before
        // doLoginAction. A success result must carry data because data!! throws on null. Failures
        // go through errorCallback to the slot's callback or the caller's.
        GlobalScope.launch(Dispatchers.Main) {
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, wrapLoginSDKCallback(activity, callback))
            val result = GlobalLoginManager.doLoginAction(activity, userType, null)
            if (result.isSuccess()) {
                handleLoginSuccess(result.code, result.data!!, callback)
            } else {
                LogHelper.e(TAG, "login error! userType=" + userType.name + " errorMsg=" + result.msg)
                val finalCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN) ?: callback
                errorCallback(result.code, result.msg, finalCallback)
            }
        }
    }

    /**
     * 登出账号操作
     *
     * @param context
     * @param userType
     * @param callback
     */
    private fun logout(context: Context, userType: UserType?, callback: SDKCallback) {
        LogHelper.d("GlobalSDKApi", "logout context=$context userType=$userType callback=$callback")
        // Success forwards the result's code and data to the callback; failure goes through
        // errorCallback with its code and message.
        GlobalScope.launch(Dispatchers.Main) {
            val result = GlobalLoginManager.logout(context, userType)
            if (result.isSuccess()) {
                callback.onResult(result.code, result.data)
            } else {
                errorCallback(result.code, result.msg, callback)
            }
        }
    }

    /**
     * 用webview打开
     *
     * @param activity
     * @param url
     * @param ext
     * @param callback
     */
    private fun openLinkByWebView(activity: Activity, url: String, ext: Bundle?, callback: ShowViewCallback?) {
        LogHelper.d("GlobalSDKApi", "openLinkByWebView activity=$activity url=$url ext=$ext callback=$callback")
        // Style 2 opens a dialog web view configured from ext; any other style, or a null ext,
        // uses the launcher with no extras. In the dialog, HIDE_SDK_ICON defaults to true, so the
        // logo is hidden unless the key is false. Back, close and toolbar show by default, and a
        // missing zoom size defaults to 0.0f.
        if (ext != null && ext.getInt("OPEN_WEBVIEW_STYLE", 1) == 2) {
            val params = DialogWebViewParams.Builder()
                    .setShowBackIcon(!ext.getBoolean("HIDE_BACK_ICON", false))
                    .setShowCloseIcon(!ext.getBoolean("HIDE_CLOSE_ICON", false))
                    .setShowLogo(!ext.getBoolean("HIDE_SDK_ICON", true))
                    .setShowToolBar(!ext.getBoolean("HIDE_TOOL_BAR", false))
                    .setZoomSizeForLandscape(ext.getFloat("ZOOM_SIZE_FOR_LANDSCAPE", 0.0f))
                    .setZoomSizeForPortrait(ext.getFloat("ZOOM_SIZE_FOR_PORTRAIT", 0.0f))
                    .build()
            val commonDialogWebView = CommonDialogWebView(activity, url, params)
            commonDialogWebView.show()
        } else {
            WebViewLauncher.openUrlWithExtras(activity, url, null)
        }
    }

    private fun switchAccount(activity: Activity, type: UserType, callback: SDKCallback) {
        LogHelper.d("GlobalSDKApi", "switchAccount activity=$activity type=$type callback=$callback")
        // The LOGIN slot is filled before the coroutine starts, and the platform type travels as
        // its string form under USERTYPE in a DataBundle.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, wrapLoginSDKCallback(activity, callback))
        GlobalScope.launch(Dispatchers.Main) {
            val bundle = DataBundle()
            bundle.putStringData("USERTYPE", type.toString())
            val result = GlobalLoginManager.switchPlatAccount(activity, bundle)
            if (result.isSuccess()) {
                val finalCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN) ?: callback
                // Success requires non-null data, since data!! throws otherwise, and delivers
                // through callback2Game to the slot's callback or the caller's.
                GlobalLoginManager.callback2Game(result.data!!, finalCallback)
            } else {
                LogHelper.w(TAG, "login error! type=" + type.name + " statusCode=" + result.code + " errorMsg=" + result.msg)
                // Failures bypass errorCallback: the chosen callback gets the result code and a
                // map holding only msg.
                val map = HashMap<String, String>(4)
                map["msg"] = result.msg
                val finalCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN) ?: callback
                finalCallback.onResult(result.code, map)
            }
        }
    }
}
