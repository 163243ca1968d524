/*
 * Builds the full URL for each server endpoint the SDK calls. It pairs a fixed relative path with
 * an integer host selector and passes both to HostDRManager.getUrlWithPath. Paths are kept as
 * constants, mostly private. Each URL is exposed through a function or a property getter with no
 * backing field, so every read asks HostDRManager again and reflects whatever host it resolves at
 * that moment. The selectors used are 1, 2, 3, 5, 7, 8, 11 and 12, and endpoints given the same
 * selector resolve against the same host. Besides HostDRManager, the only changing input is the
 * emailCodePath var.
 */
package com.lanrato.riversdk.global2

import com.lanrato.riversdk.hostdr.HostDRManager

/**
 * Being an object, there is a single shared instance. It caches no URLs; it holds only path
 * strings and emailCodePath, so reading a getter twice can give different results if HostDRManager
 * changes its hosts in between.
 */
object EndpointUrls {
    /**
     * Public const values are inlined by the compiler into every caller, so changing one needs the
     * calling code recompiled too. privacyPolicyUrl and serviceTermsUrl resolve these two against
     * selector 1, as completionUrl does with COMPLETION_URL.
     */
    const val SERVICE_PRIVACY_SERVICE: String = "center/servicePrivicy/service"
    const val SERVICE_PRIVACY_PRIVACY: String = "center/servicePrivicy/privicy"
    const val COMPLETION_URL: String = "/center/user_info/completion_url"
    /**
     * Private paths from here on are reachable only through the getters below, which also choose
     * the selector. Paths containing "#/" are passed to getUrlWithPath whole, fragment included.
     */
    private const val FAQ_PAGE: String = "platform/support.html#/mylist"
    private const val WRITE_INFO = "platform/passport.html#/registProfile"
    private const val VGM_SERVICE = "service/vn.html"
    private const val VGM_PRIVACY = "privicy/vn.html"
    private const val KOREA_PRIVACY = "platform/terms.html#/"
    private const val OFFICIAL_PASSPORT = "platform/officialPassport.html#/"
    private const val PASSPORT_HOME = "platform/passport.html#/home"
    private const val FIND_PASSWORD = "platform/passport.html#/findPwd"
    private const val STORE_SELECT = "platform/store.html#/select"
    private const val DMA_SERVICE = "platform/dma.html"
    private const val INSTALL_SERVICE = "platform/passport.html#/installService"
    private const val STORE_PAY = "platform/store.html#/pay"
    private const val IS_MOBILE_OPEN2 = "isMobileOpen2"
    private const val GOOGLE_PLAY_SUBMIT_POPUP = "google_play/submit_popup"
    private const val ONESTORE_SUBMIT = "one_store/submit"
    /**
     * The One Store callback path ends in callback_v5, not the plain callback used by the other
     * stores, so keep this exact string when editing the store pairs.
     */
    private const val ONESTORE_DELIVER = "one_store/callback_v5"
    private const val AMAZON_SUBMIT = "amazon/submit"
    private const val AMAZON_DELIVER = "amazon/callback"
    private const val HUAWEI_SUBMIT = "hms/submit"
    private const val HUAWEI_DELIVER = "hms/callback"
    private const val DMM_SUBMIT = "dmm_recibo/submit"
    private const val DMM_DELIVER = "dmm_recibo/callback"
    private const val GOOGLE_PLAY_SUBMIT = "google_play/submit"
    private const val GOOGLE_PLAY_SUBMIT_ASYNC = "google_play/submitAsync"
    private const val GOOGLE_PLAY_DELIVER = "google_play/callback"
    private const val GOOGLE_PLAY_DELIVER_ASYNC = "google_play/callbackAsync"
    private const val SAMSUNG_SUBMIT = "samsung/submit"
    private const val SAMSUNG_DELIVER = "samsung/callback"
    private const val APTOIDE_SUBMIT = "aptoide/submit"
    private const val APTOIDE_DELIVER = "aptoide/callback"
    /**
     * dirLoginUrl resolves this path against selector 1. It is a different endpoint from
     * DIRECT_LOGIN, which directLoginUrl uses, so the two must not be swapped.
     */
    const val DIRLOGIN: String = "login/dirLogin"
    /**
     * These public string constants and METADATA are not combined with any host here. Being const,
     * their values are copied into any code that reads them.
     */
    const val APP_XXZGLOBAL = "xxzglobal"
    const val APP_OLGAMEVN = "olgamevn"
    const val APP_MORROCSTUDIO = "morrocstudio"
    const val APP_SUPERGAMESKY = "supergamesky"
    const val APP_SUPERFAST = "superfastgame"
    const val APP_GPASSPORT = "gpassport"
    const val APP_GSUPPORT = "gsupport"
    const val APP_GABRES = "gabres"
    const val APP_GFBAPPS = "gfbapps"
    const val APP_GSTORE = "gstore"
    const val APP_GEVENTSAPI = "geventsapi"
    const val APP_GCOLLECTDATA = "gcollectdata"
    const val APP_GCOLLECT = "gcollect"
    const val APP_37GAMES = "37games"
    const val METADATA = "metadata"
    /**
     * isVgmPlatform compares this value against the brand host reported by HostDRManager.
     */
    const val PLATFORM_VGM = "vgm"

    /*
     * ====================全局设置======================
     */
    private const val HARDWARE_REPORT = "hardware/report" // 硬件信息上报
    private const val DIRECT_LOGIN = "direct_login" // 直接登录
    private const val CREATE_CHARACTER = "create_character" // 创建角色上报
    private const val ADD_SERVER = "add_server" // 提交服务器信息
    private const val INSTALL_INFO = "install_info" // 安装包信息

    /**
     * checkVersionUrl is the only reader of this path and resolves it against selector 1.
     */
    private const val CHECK_VERSION = "startup_login_cv"
    private const val PENETRATE_UPLOAD = "td/upload" //透传收集
    private const val WEBVIEW_PULL = "webview_op/pull" //获取webviews配置
    private const val OFFLINE_UPLOAD = "offline/upload" // 离线消息上报
    private const val UPLOAD_LOG = "workorder/upload_log" // diagnosis log for a support work order
    private const val GAME_BUTTON_LIST = "gameButton/buttonList" // 获取弹屏按钮列表
    private const val GAME_BUTTON_CLICK = "gameButton/clickCallback" // 弹屏按钮点击上报
    private const val AUTO_LOGIN_V2 = "auto_login_v2/sdk_login" // 自动登录

    private const val OPEN_TIMES = "game_message/open_times" //打开次数
    private const val COLLECT_TOKEN = "game_message/collect_token" //收集token
    private const val MIGRATE_CODE = "migrate_code" // 获取迁移码
    private const val GAME_VERIFY = "game_verify"
    private const val DM_FP = "dm/fp"
    private const val DM_RS = "dm/rs"
    /**
     * This is a public var, unlike every other path, so any code may reassign it. emailCodeUrl
     * reads it on each access, so a new value takes effect on the next read of that property and
     * needs no other call.
     */
    var emailCodePath: String = "email_login/send_ebl"

    /*
     * ==========SDK Init server  URL Path============
     */
    private const val SDK_STARTUP = "sdk/startup"
    private const val SDK_PHONE_LOGIN_CHECK = "sdk/phone_login/check" // 手机登录接口

    /*
     *============SDK Login server  URL Path===========
     */
    private const val GOOGLEPLAY_LOGIN_CASUAL = "google/sdk_login_v2"
    private const val FACEBOOK_LOGIN = "facebook/sdk_login"
    private const val FACEBOOK_LOGIN_CASUAL = "facebook/sdk_login_v2"
    private const val GOOGLEPLAY_LOGIN = "google/sdk_login"
    private const val HUAWEI_LOGIN = "hw_login/sdk_login"
    /**
     * The public web login and bind paths are resolved against selector 1 by the web* getters, and
     * they are also visible as constants to outside code.
     */
    const val WEB_FACEBOOK_LOGIN = "web_facebook/sdk_login"
    const val WEB_TWITTER_LOGIN = "web_twitter/sdk_login"
    private const val SDK_LOGIN = "login/sdk_login"
    private const val VK_LOGIN = "vk/sdk_login"
    private const val LINE_LOGIN = "line/sdk_login"
    private const val TWITTER_LOGIN = "twitter/sdk_login"
    private const val NAVER_LOGIN = "naver/sdk_login"
    private const val EMAIL_LOGIN = "email_login/sdk_login" // email登录
    private const val PHONE_LOGIN = "phone_login/sdk_login" // 手机登录
    private const val DMM_LOGIN = "dmm_emulator_login/emulator_login" //获得DMM登陆URL
    private const val SDK_REGISTER = "register/sdk_register" //注册
    /**
     * This is the only path sent with selector 8, and it is read through psGifUrl.
     */
    private const val PS_GIF = "ps.gif"
    private const val PHONE_CODE = "phone_login/send_ebl" // 手机验证码
    private const val RIVER_EXECUTE = "river_sdk/execute" //River Execute
    private const val PLAY_GAMES_LOGIN = "pgs/sdk_login" // playgames登陆

    /*
     *============ SDK  Bind server  URL Path=======
     **/
    private const val BIND_FACEBOOK = "facebook/sdk_bind" // fb绑定
    private const val BIND_TWITTER = "twitter/sdk_bind" // TW绑定
    private const val BIND_GOOGLE = "google/sdk_bind" // google绑定
    private const val BIND_LINE = "line/sdk_bind" // line绑定
    private const val BIND_NAVER = "naver/sdk_bind" // naver绑定
    private const val BIND_VK = "vk/sdk_bind" // VK绑定
    private const val BIND_HUAWEi = "hw_login/sdk_bind" // HW绑定
    private const val BIND_PLAY_GAMES = "pgs/sdk_bind" // playgames绑定
    const val WEB_FACEBOOK_BIND = "web_facebook/sdk_bind" // facebook绑定
    const val WEB_TWITTER_BIND = "web_twitter/sdk_bind" // twitter绑定

    /**
     * ================= SDK Unbind server  URL Path =======
     */
    private const val UNBIND_FACEBOOK = "facebook/sdk_unbind" //取消绑定FB
    private const val UNBIND_TWITTER = "twitter/sdk_unbind" // 取消绑定twitter
    private const val UNBIND_GOOGLE = "google/sdk_unbind" //取消绑定Google
    private const val UNBIND_VK = "vk/sdk_unbind" // 取消绑定VK
    private const val UNBIND_LINE = "line/sdk_unbind" // 取消绑定LINE
    private const val UNBIND_HUAWEi = "hw_login/sdk_unbind" //取消绑定HW
    private const val UNBIND_NAVER = "naver/sdk_unbind" //取消绑定naver

    //========  startup Check server  URL Path=======
    private const val CHECK_TCA = "sdkInit/checkTca"

    //========  startup Check server  URL Path=======
    private const val CHECK_TCA_V2 = "sdkInit/checkTcaV2"

    /**
     * The same sdkInit prefix starts CHECK_TCA, CHECK_TCA_V2, ENTER_GAME, ENTER_GAME_V2 and
     * HOST_UPGRADE. All six are resolved against selector 7, so they share one host.
     */
    private const val SDK_INIT = "sdkInit"

    // 进入游戏
    private const val ENTER_GAME = "sdkInit/enterServer"

    // 进入游戏 v2
    private const val ENTER_GAME_V2 = "sdkInit/enterServerV2"

    // 预留域名
    private const val HOST_UPGRADE = "sdkInit/reserveDomain"

    /**
     * 支付选择页面
     */
    fun getStoreSelectUrl(): String? {
        // Each call goes through HostDRManager.getInstance() again, and the result is not stored.
        // All the page URLs built with selector 3 follow the same pattern.
        return HostDRManager.getInstance().getUrlWithPath(3, STORE_SELECT)
    }

    /**
     * passport.html#/home 首页
     */
    fun getPassportHomeUrl(): String? {
        return HostDRManager.getInstance()
            .getUrlWithPath(3, PASSPORT_HOME)
    }

    /**
     * Declared non-null, unlike siblings such as getStoreSelectUrl, so Kotlin callers get a String
     * with no null check. The other getters that declare String? force callers to handle null at
     * compile time.
     */
    fun getDmaServiceUrl(): String {
        return HostDRManager.getInstance().getUrlWithPath(3, DMA_SERVICE)
    }

    /**
     * 韩国地区：隐私服务条款
     */
    fun getKoreaPrivacyUrl(): String {
        return HostDRManager.getInstance()
            .getUrlWithPath(3, KOREA_PRIVACY)
    }

    /**
     * 官方渠道
     */
    fun getOfficialPassportUrl(): String? {
        return HostDRManager.getInstance()
            .getUrlWithPath(3, OFFICIAL_PASSPORT)
    }

    /**
     * 支付地址
     */
    fun getStorePayUrl(): String? {
        return HostDRManager.getInstance().getUrlWithPath(3, STORE_PAY)
    }

    fun getInstallServiceUrl(): String? {
        return HostDRManager.getInstance()
            .getUrlWithPath(3, INSTALL_SERVICE)
    }

    /**
     * FAQ Page
     */
    fun getFaqUrl(): String {
        return HostDRManager.getInstance().getUrlWithPath(3, FAQ_PAGE)
    }

    /**
     * COMPLETION_URL is the one path here that starts with "/". It is passed to getUrlWithPath
     * unchanged, together with selector 1.
     */
    val completionUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, COMPLETION_URL)

    val findPasswordUrl: String?
        get() = HostDRManager.getInstance()
            .getUrlWithPath(3, FIND_PASSWORD)

    val privacyPolicyUrl: String?
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, SERVICE_PRIVACY_PRIVACY)

    val serviceTermsUrl: String?
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, SERVICE_PRIVACY_SERVICE)

    /**
     * Selector 11 is shared by these two dm paths, penetrateUploadUrl, offlineUploadUrl and
     * hardwareReportUrl.
     */
    val dmFpUrl: String
        get() = HostDRManager.getInstance().getUrlWithPath(11, DM_FP)

    val dmRsUrl: String
        get() = HostDRManager.getInstance().getUrlWithPath(11, DM_RS)

    /**
     * Only these two startup-related getters use selector 12.
     */
    val sdkPhoneLoginCheckUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(12, SDK_PHONE_LOGIN_CHECK)
    val sdkStartupUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(12, SDK_STARTUP)

    /**
     * This uses the direct_login path. Compare dirLoginUrl just below, which uses login/dirLogin
     * on the same selector.
     */
    val directLoginUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, DIRECT_LOGIN)

    val dirLoginUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, DIRLOGIN)

    /**
     * 检测是否有更新
     */
    val checkVersionUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, CHECK_VERSION)

    /**
     * 登录接口
     */
    val loginUrl: String
        get() = HostDRManager.getInstance().getUrlWithPath(1, SDK_LOGIN)
    val vgmServiceUrl: String
        get() = HostDRManager.getInstance().getUrlWithPath(3, VGM_SERVICE)
    val vgmPrivacyUrl: String
        get() = HostDRManager.getInstance().getUrlWithPath(3, VGM_PRIVACY)
    val isMobileOpen2Url: String
        get() = HostDRManager.getInstance().getUrlWithPath(5, IS_MOBILE_OPEN2)
    val googlePlaySubmitPopupUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(5, GOOGLE_PLAY_SUBMIT_POPUP)

    val emailLoginUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, EMAIL_LOGIN)

    val phoneLoginUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, PHONE_LOGIN)

    /**
     * The path comes from the mutable emailCodePath, not a const. If that var is set to "x/y",
     * this getter returns getUrlWithPath(1, "x/y") from then on.
     */
    val emailCodeUrl: String
        /**
         * 邮箱登录验证码
         */
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, emailCodePath)

    val phoneCodeUrl: String
        /**
         * 手机登录验证码
         */
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, PHONE_CODE)

    val createCharacterUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, CREATE_CHARACTER)

    val addServerUrl: String
        /**
         * 服务器上报
         */
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, ADD_SERVER)

    val installInfoUrl: String
        /**
         * 安装包信息
         */
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, INSTALL_INFO)

    val dmmLoginUrl: String
        /**
         * DMM登陆的URL
         */
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, DMM_LOGIN)

    /**
     * Declared String?, so callers must handle null. It shares selector 7 with the webview, game
     * button, sdkInit and game_message endpoints.
     */
    val riverExecuteUrl: String?
        /**
         * River Execute
         */
        get() = HostDRManager.getInstance()
            .getUrlWithPath(7, RIVER_EXECUTE)

    /**
     * Kotlin == is equality that accepts null, so this is true only when getBrandHost() returns
     * exactly "vgm". A null brand host gives false, and so does "VGM", because the comparison is
     * case-sensitive. It is re-evaluated on every read.
     */
    val isVgmPlatform: Boolean
        /**
         * 判断是否是vgm平台
         */
        get() {
            return PLATFORM_VGM == HostDRManager.getInstance().getBrandHost()
        }

    val autoLoginV2Url: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, AUTO_LOGIN_V2)

    val writeInfoUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(3, WRITE_INFO)

    val webFacebookLoginUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, WEB_FACEBOOK_LOGIN)
    val webFacebookBindUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, WEB_FACEBOOK_BIND)
    val webTwitterLoginUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, WEB_TWITTER_LOGIN)
    val webTwitterBindUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, WEB_TWITTER_BIND)
    val huaweiLoginUrl: String
        /**
         * 华为登陆的地址
         */
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, HUAWEI_LOGIN)

    /**
     * Huawei login, bind and unbind use selector 1, while Huawei payment submit and callback use
     * selector 5. The same split between login and payment selectors holds for the other providers
     * in this object.
     */
    val huaweiSubmitUrl: String
        get() = HostDRManager.getInstance().getUrlWithPath(5, HUAWEI_SUBMIT)
    val huaweiDeliverUrl: String
        get() = HostDRManager.getInstance().getUrlWithPath(5, HUAWEI_DELIVER)
    val penetrateUploadUrl: String
        /**
         * 透传上传
         */
        get() = HostDRManager.getInstance()
            .getUrlWithPath(11, PENETRATE_UPLOAD)

    /**
     * 获取webviews配置
     */
    val webviewPullUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(7, WEBVIEW_PULL)

    /**
     * 离线消息上报
     */
    val offlineUploadUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(11, OFFLINE_UPLOAD)

    /**
     * This is the only endpoint resolved with selector 2.
     */
    val uploadLogUrl: String
        get() = HostDRManager.getInstance().getUrlWithPath(2, UPLOAD_LOG)

    /**
     * 获取弹屏按钮接口
     */
    val gameButtonListUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(7, GAME_BUTTON_LIST)

    val gameButtonClickUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(7, GAME_BUTTON_CLICK)

    /*
     * ======================= User center Method =======================
     */
    val bindFacebookUrl: String
        get() = HostDRManager.getInstance().getUrlWithPath(1, BIND_FACEBOOK)
    /**
     * Every bind and unbind getter uses selector 1 with its own provider path. Adding a provider
     * means adding both a private path constant and a getter that passes selector 1.
     */
    val bindTwitterUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, BIND_TWITTER)
    val bindGoogleUrl: String
        get() = HostDRManager.getInstance().getUrlWithPath(1, BIND_GOOGLE)
    val bindLineUrl: String
        get() = HostDRManager.getInstance().getUrlWithPath(1, BIND_LINE)
    val bindNaverUrl: String
        get() = HostDRManager.getInstance().getUrlWithPath(1, BIND_NAVER)
    val bindVkUrl: String
        get() = HostDRManager.getInstance().getUrlWithPath(1, BIND_VK)
    val bindHuaweiUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, BIND_HUAWEi)
    val bindPlayGamesUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, BIND_PLAY_GAMES)
    /**
     * Unbind paths mirror the bind paths with sdk_unbind in place of sdk_bind. The Huawei prefix
     * is hw_login for login, bind and unbind alike.
     */
    val unbindFacebookUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, UNBIND_FACEBOOK)
    val unbindTwitterUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, UNBIND_TWITTER)
    val unbindGoogleUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, UNBIND_GOOGLE)
    val unbindVkUrl: String
        get() = HostDRManager.getInstance().getUrlWithPath(1, UNBIND_VK)
    val unbindLineUrl: String
        get() = HostDRManager.getInstance().getUrlWithPath(1, UNBIND_LINE)
    val unbindHuaweiUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, UNBIND_HUAWEi)
    val unbindNaverUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, UNBIND_NAVER)
    val vkLoginUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, VK_LOGIN)
    val lineLoginUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, LINE_LOGIN)
    val googlePlayLoginUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, GOOGLEPLAY_LOGIN)
    /**
     * The casual variants use the sdk_login_v2 path on the same selector as the plain Google Play
     * and Facebook logins, so callers choose the endpoint by which getter they read.
     */
    val googlePlayLoginCasualUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, GOOGLEPLAY_LOGIN_CASUAL)
    val facebookLoginUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, FACEBOOK_LOGIN)
    val facebookLoginCasualUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, FACEBOOK_LOGIN_CASUAL)
    val twitterLoginUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, TWITTER_LOGIN)
    val naverLoginUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, NAVER_LOGIN)
    val playGamesLoginUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, PLAY_GAMES_LOGIN)
    val migrateCodeUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, MIGRATE_CODE)
    val sdkRegisterUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(1, SDK_REGISTER)
    /**
     * Every store follows the same pattern: a submit and a deliver getter, both on selector 5,
     * each with its own path. Submit and deliver for one purchase should come from the same
     * store's pair.
     */
    val amazonSubmitUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(5, AMAZON_SUBMIT)
    val amazonDeliverUrl: String
        /**
         * 渠道发货服务地址
         */
        get() = HostDRManager.getInstance()
            .getUrlWithPath(5, AMAZON_DELIVER)
    val dmmSubmitUrl: String
        /**
         * DMM支付统计接口
         */
        get() = HostDRManager.getInstance().getUrlWithPath(
            5,
            DMM_SUBMIT
        )
    val dmmDeliverUrl: String
        /**
         * DMM发货统计接口
         */
        get() = HostDRManager.getInstance().getUrlWithPath(
            5,
            DMM_DELIVER
        )
    val googlePlaySubmitUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(5, GOOGLE_PLAY_SUBMIT)
    val googlePlayDeliverUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(5, GOOGLE_PLAY_DELIVER)
    /**
     * The async paths differ from the plain Google Play submit and callback only by their path
     * suffix. The sync and async pairs should not be mixed within one purchase flow.
     */
    val googlePlaySubmitAsyncUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(5, GOOGLE_PLAY_SUBMIT_ASYNC)
    val googlePlayDeliverAsyncUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(5, GOOGLE_PLAY_DELIVER_ASYNC)

    val samsungSubmitUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(5, SAMSUNG_SUBMIT)

    val samsungDeliverUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(5, SAMSUNG_DELIVER)

    val oneStoreSubmitUrl: String
        get() = HostDRManager.getInstance().getUrlWithPath(
            5,
            ONESTORE_SUBMIT
        )

    val oneStoreDeliverUrl: String
        get() = HostDRManager.getInstance().getUrlWithPath(
            5,
            ONESTORE_DELIVER
        )

    val aptoideSubmitUrl: String
        get() = HostDRManager.getInstance().getUrlWithPath(
            5,
            APTOIDE_SUBMIT
        )

    val aptoideDeliverUrl: String
        get() = HostDRManager.getInstance().getUrlWithPath(
            5,
            APTOIDE_DELIVER
        )

    /**
     * 获取URL
     */
    val psGifUrl: String?
        get() = HostDRManager.getInstance()
            .getUrlWithPath(8, PS_GIF)

    /**
     * The two TCA checks are separate endpoints under the same sdkInit prefix, so switching
     * between V1 and V2 means switching getters.
     */
    val checkTcaUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(7, CHECK_TCA)
    val checkTcaV2Url: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(7, CHECK_TCA_V2)
    val sdkInitUrl: String
        get() = HostDRManager.getInstance().getUrlWithPath(7, SDK_INIT)
    val enterServerUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(7, ENTER_GAME)
    val enterServerV2Url: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(7, ENTER_GAME_V2)
    /**
     * This is resolved through HostDRManager like every other URL here, so the reserved-domain
     * request itself goes to whatever host selector 7 currently maps to.
     */
    val hostUpgradeUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(7, HOST_UPGRADE)

    /**
     * 获取收集token的url
     */
    val collectTokenUrl: String
        get() = HostDRManager.getInstance().getUrlWithPath(
            7,
            COLLECT_TOKEN
        )

    /**
     * 获取打开次数的url
     */
    val openTimesUrl: String
        get() = HostDRManager.getInstance().getUrlWithPath(
            7,
            OPEN_TIMES
        )

    /**
     * 硬件设备信息上报
     */
    val hardwareReportUrl: String
        get() = HostDRManager.getInstance()
            .getUrlWithPath(11, HARDWARE_REPORT)
}
