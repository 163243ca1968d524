/*
 * Keeps one process-wide cache of the signed-in user's third-party binding states, display names
 * and accounts, backed by GlobalLoginDao storage. Most getters ignore the cached field, reload it
 * from GlobalLoginDao on every call and overwrite the field. The exceptions are getBindPhone,
 * getBindEmail and getGoogleLoginLib, which reload only when their field is empty, and getArea,
 * which never reloads. Setters change memory only, except setDmmGamesIdentity and
 * setGoogleLoginLib, which also write to storage. Every storage call takes its context from
 * getContextOrApplication: the context saved by setup or initIfNeeded, or else the proxy
 * Application.
 */
package com.lanrato.riversdk.captcha.model

import android.annotation.SuppressLint
import android.content.Context
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.login.GlobalLoginDao
import com.lanrato.riversdk.utils.StringUtils

/**
 * The object keeps a Context in a static field; setup and initIfNeeded store only
 * applicationContext, and the fallback stores the proxy Application.
 */
@SuppressLint("StaticFieldLeak")

object UserBindInfo {
    /**
     * LOG 日志标签
     */
    private val TAG = "GlobalUserInformation"

    /** 上下文  */
    private var context: Context? = null

    /**
     * 是否已初始化
     */
    @Volatile
    private var initialized: Boolean = false
    //绑定信息
    internal var bindGooglePlay = ""
    internal var bindFacebook = ""
    internal var bindTwitter = ""
    internal var bindLine = ""
    internal var bindNaver = ""
    internal var bindHuawei = ""
    internal var bindVK = ""
    internal var bindPGS = ""
    internal var bindEmail = ""
    /**
     * Aggregate third-party status loaded by getBindStatus through getBindThirdStatus, separate
     * from the per-platform bind fields.
     */
    internal var bindStatus = ""
    internal var bindPhone = ""

    /**
     * Per-platform display names; the getter for each of these reloads from storage, so a value
     * from a setter lasts only until the next get.
     */
    internal var gpName = ""
    internal var fbName = ""
    internal var twName = ""
    internal var lineName = ""
    internal var naverName = ""
    internal var huaweiName = ""
    internal var vkName = ""

    internal var gpAccount = ""
    internal var fbAccount = ""
    internal var twAccount = ""
    internal var lineAccount = ""
    internal var naverAccount = ""
    internal var huaweiAccount = ""
    internal var vkAccount = ""

    internal var displayName = ""

    /**
     * Written as a pair by setDmmGamesIdentity, which also persists both; the separate getters
     * reload each one from storage.
     */
    internal var dmmGamesId = ""
    internal var dmmGamesIdSignature = ""

    /**
     * Memory only: no storage read or write touches area, and clear leaves it as it is.
     */
    internal var area = ""

    /**
     * Selects the Google sign-in path: setGoogleLoginLib maps "2" to GOOGLE_CREDENTIAL and any
     * other value to GOOGLEPLAY. Empty means getGoogleLoginLib still has to load it from storage.
     */
    internal var googleLoginLib = ""

    /**
     * 获取naver绑定状态
     */
    fun getBindNaver(): String {
        bindNaver.length
        // The stored status always replaces the cached one, so a value given to setBindNaver is
        // returned only until this call.
        this.bindNaver = GlobalLoginDao.getBindNaverStatus(getContextOrApplication())
        return this.bindNaver
    }

    /**
     * 获取PGS绑定状态
     */
    fun getBindPGS(): String {
        bindPGS.length
        this.bindPGS = GlobalLoginDao.getBindPgsStatus(getContextOrApplication())
        return this.bindPGS
    }

    fun getBindPhone(): String {
        // Lazy load: storage is read only while bindPhone is empty, so a non-empty value from
        // setBindPhone wins over storage. setBindPhone(null) or clear forces the next call to
        // reload.
        if (StringUtils.isEmpty(this.bindPhone)) {
            this.bindPhone = GlobalLoginDao.getBindPhoneStatus(getContextOrApplication())
        }
        return this.bindPhone
    }

    /**
     * 获取第三方绑定状态
     */
    fun getBindStatus(): String {
        bindStatus.length
        this.bindStatus = GlobalLoginDao.getBindThirdStatus(getContextOrApplication())
        return this.bindStatus
    }

    /**
     * 获取推特绑定状态
     */
    fun getBindTwitter(): String {
        bindTwitter.length
        this.bindTwitter = GlobalLoginDao.getBindTwStatus(getContextOrApplication())
        return this.bindTwitter
    }

    /**
     * 获取VK绑定状态
     */
    fun getBindVK(): String {
        bindVK.length
        this.bindVK = GlobalLoginDao.getBindVkStatus(getContextOrApplication())
        return this.bindVK
    }

    /**
     * Resets the in-memory cache only; storage is untouched. Because most getters reload from
     * storage anyway, the visible effect is that getBindPhone, getBindEmail and getGoogleLoginLib
     * read storage on their next call. twName and area are not reset here.
     */
    fun clear() {
        bindGooglePlay = ""
        bindFacebook = ""
        bindTwitter = ""
        bindLine = ""
        bindNaver = ""
        bindHuawei = ""
        bindVK = ""
        bindPGS = ""
        bindStatus = ""
        bindEmail = ""
        bindPhone = ""

        gpName = ""
        fbName = ""
        lineName = ""
        naverName = ""
        huaweiName = ""
        vkName = ""

        gpAccount = ""
        fbAccount = ""
        twAccount = ""
        lineAccount = ""
        naverAccount = ""
        huaweiAccount = ""
        vkAccount = ""

        displayName = ""

        dmmGamesId = ""
        dmmGamesIdSignature = ""

        googleLoginLib = ""
    }

    /**
     * Unlike the plain setters, this persists both values, so the reloading getDmmGamesId and
     * getDmmGamesIdSignature return them afterwards.
     */
    fun setDmmGamesIdentity(dmmGamesId: String, dmmGamesIdSignature: String) {
        this.dmmGamesId = dmmGamesId
        this.dmmGamesIdSignature = dmmGamesIdSignature
        GlobalLoginDao.setDmmGamesIdentity(getContextOrApplication(), dmmGamesId, dmmGamesIdSignature)
    }

    /**
     * 保存上下文并加载配置
     */
    fun setup(context: Context?) {
        // A null argument stores null, which leaves later storage calls to the proxy Application
        // fallback; loadSettings still receives the caller's original context.
        UserBindInfo.context = context?.applicationContext
        // The returned settings are discarded here; any effect comes from loadSettings filling
        // empty fields of the object SDKInformation hands back.
        loadSettings(context)
        // Set only after loadSettings returns. If loading throws, initialized stays false and
        // initIfNeeded will call setup again.
        initialized = true
    }

    /**
     * 检查当前类是否初始化
     */
    fun initIfNeeded(context: Context?) {
        // The stored context is replaced on every call, even when already initialized; passing
        // null clears it until getContextOrApplication falls back again.
        UserBindInfo.context = context?.applicationContext
        if (!initialized) {
            setup(context);
        }
    }

    fun setBindEmail(bindEmail: String?) {
        // Null is stored as empty, which makes the next getBindEmail read from storage instead of
        // returning a cached address.
        this.bindEmail = if (bindEmail == null) "" else bindEmail
    }

    fun setBindFacebook(bindFacebook: String) {
        // Memory only: the next getBindFacebook replaces this with the stored status. For example,
        // setBindFacebook("1") followed by getBindFacebook() returns whatever storage holds, not
        // "1".
        this.bindFacebook = bindFacebook
    }

    fun setBindGooglePlay(bindGooglePlay: String) {
        this.bindGooglePlay = bindGooglePlay
    }

    fun setBindHuawei(bindHuawei: String) {
        this.bindHuawei = bindHuawei
    }

    fun setBindLine(bindLine: String) {
        this.bindLine = bindLine
    }

    fun setBindNaver(bindNaver: String) {
        this.bindNaver = bindNaver
    }

    fun setBindPGS(bindPGS: String) {
        this.bindPGS = bindPGS
    }

    fun setBindPhone(bindPhone: String?) {
        this.bindPhone = if (bindPhone == null) "" else bindPhone
    }

    fun setBindStatus(bindStatus: String) {
        this.bindStatus = bindStatus
    }

    fun setBindTwitter(bindTwitter: String) {
        this.bindTwitter = bindTwitter
    }

    /**
     * 获取华为名
     */
    fun getHuaweiName(): String {
        huaweiName.length
        this.huaweiName = GlobalLoginDao.getHuaweiName(getContextOrApplication())
        return this.huaweiName
    }

    /**
     * 获取获取line显示名
     */
    fun getLineName(): String {
        lineName.length
        this.lineName = GlobalLoginDao.getLineName(getContextOrApplication())
        return this.lineName
    }

    /**
     * 获取获取NAVER帐号
     */
    fun getNaverAccount(): String {
        naverAccount.length
        this.naverAccount = GlobalLoginDao.getNaverAccount(getContextOrApplication())
        return this.naverAccount
    }

    /**
     * 获取获取NAVER显示名
     */
    fun getNaverName(): String {
        naverName.length
        this.naverName = GlobalLoginDao.getNaverName(getContextOrApplication())
        return this.naverName
    }

    fun setFbName(fbName: String) {
        this.fbName = fbName
    }

    fun setGpAccount(gpAccount: String) {
        this.gpAccount = gpAccount
    }

    fun setGpName(gpName: String) {
        this.gpName = gpName
    }

    fun setHuaweiAccount(huaweiAccount: String) {
        this.huaweiAccount = huaweiAccount
    }

    fun setHuaweiName(huaweiName: String) {
        this.huaweiName = huaweiName
    }

    fun setLineAccount(lineAccount: String) {
        this.lineAccount = lineAccount
    }

    /**
     * 得到绑定的邮箱的地址
     * @return 绑定的邮箱的地址
     */
    fun getBindEmail(): String {
        // Storage is read only while the cached address is empty; once an address is set, it is
        // returned without re-reading.
        if (StringUtils.isEmpty(this.bindEmail)) {
            this.bindEmail = GlobalLoginDao.getBindEmailStatus(getContextOrApplication())
        }
        return this.bindEmail
    }

    /**
     * 获取获取Facebook绑定状态
     */
    fun getBindFacebook(): String {
        bindFacebook.length
        this.bindFacebook = GlobalLoginDao.getBindFbStatus(getContextOrApplication())
        return this.bindFacebook
    }

    /**
     * 获取获取GooglePlay绑定状态
     */
    fun getBindGooglePlay(): String {
        bindGooglePlay.length
        this.bindGooglePlay = GlobalLoginDao.getBindGpStatus(getContextOrApplication())
        return this.bindGooglePlay
    }

    /**
     * 获取获取华为绑定状态
     */
    fun getBindHuawei(): String {
        bindHuawei.length
        this.bindHuawei = GlobalLoginDao.getBindHuaweiStatus(getContextOrApplication())
        return this.bindHuawei
    }

    /**
     * 获取获取Line绑定状态
     */
    fun getBindLine(): String {
        bindLine.length
        this.bindLine = GlobalLoginDao.getBindLineStatus(getContextOrApplication())
        return this.bindLine
    }

    fun setVkAccount(vkAccount: String) {
        this.vkAccount = vkAccount
    }

    fun setVkName(vkName: String) {
        this.vkName = vkName
    }

    /**
     * 获取昵称
     */
    fun getDisplayName(): String {
        displayName.length
        this.displayName = GlobalLoginDao.getDisplayName(getContextOrApplication())
        return this.displayName
    }

    /**
     * DMM game id
     */
    fun getDmmGamesId(): String {
        dmmGamesId.length
        this.dmmGamesId = GlobalLoginDao.getDmmGamesId(getContextOrApplication())
        return this.dmmGamesId
    }

    fun getDmmGamesIdSignature(): String {
        dmmGamesIdSignature.length
        this.dmmGamesIdSignature = GlobalLoginDao.getDmmGamesIdSignature(getContextOrApplication())
        return this.dmmGamesIdSignature
    }

    /**
     * 获取获取Facebook帐号
     */
    fun getFbAccount(): String {
        fbAccount.length
        this.fbAccount = GlobalLoginDao.getFbAccount(getContextOrApplication())
        return this.fbAccount
    }

    /**
     * 获取获取Facebook显示名
     */
    fun getFbName(): String {
        fbName.length
        this.fbName = GlobalLoginDao.getFbName(getContextOrApplication())
        return this.fbName
    }

    /**
     * 获取获取GooglePlay帐号
     */
    fun getGpAccount(): String {
        gpAccount.length
        this.gpAccount = GlobalLoginDao.getGpAccount(getContextOrApplication())
        return this.gpAccount
    }

    /**
     * 获取GooglePlay显示名
     */
    fun getGpName(): String {
        gpName.length
        this.gpName = GlobalLoginDao.getGpName(getContextOrApplication())
        return this.gpName
    }

    /**
     * 获取获取华为帐号
     */
    fun getHuaweiAccount(): String {
        huaweiAccount.length
        this.huaweiAccount = GlobalLoginDao.getHuaweiAccount(getContextOrApplication())
        return this.huaweiAccount
    }

    fun setBindVK(bindVK: String) {
        this.bindVK = bindVK
    }

    fun setGoogleLoginLib(googleLoginLib: String?) {
        // When StringUtils.isNotEmpty rejects the value, nothing is cached, persisted or remapped.
        if (StringUtils.isNotEmpty(googleLoginLib)) {
            // The trimmed form is cached, persisted and compared, so " 2 " selects the credential
            // path just as "2" does.
            this.googleLoginLib = googleLoginLib!!.trim()
            GlobalLoginDao.setCurrGoogleLoginLib(getContextOrApplication(), this.googleLoginLib)
            // Only exactly "2" chooses GOOGLE_CREDENTIAL; "1" or any other text falls to
            // GOOGLEPLAY. The choice is applied to the shared UserType.GOOGLE_TYPE.
            if ("2" == this.googleLoginLib) {
                UserType.GOOGLE_TYPE.setPlatform(PlatformInfo.Platform.GOOGLE_CREDENTIAL)
            } else {
                UserType.GOOGLE_TYPE.setPlatform(PlatformInfo.Platform.GOOGLEPLAY)
            }
        }
    }

    fun setDisplayName(displayName: String) {
        this.displayName = displayName
    }

    fun setFbAccount(fbAccount: String) {
        this.fbAccount = fbAccount
    }

    /**
     * Computed on every read from SDKInformation; nothing is cached in this object.
     */
    val channelId: String
        get() {
            return SDKInformation.getInstance().getChannelId()
        }

    /**
     * 获取Twitter帐号
     */
    fun getTwAccount(): String {
        twAccount.length
        this.twAccount = GlobalLoginDao.getTwAccount(getContextOrApplication())
        return this.twAccount
    }

    /**
     * 获取Twitter显示名
     */
    fun getTwName(): String {
        twName.length
        this.twName = GlobalLoginDao.getTwName(getContextOrApplication())
        return this.twName
    }

    /**
     * 获取vk帐号
     */
    fun getVkAccount(): String {
        vkAccount.length
        this.vkAccount = GlobalLoginDao.getVkAccount(getContextOrApplication())
        return this.vkAccount
    }

    /**
     * 获取获取vk显示名
     */
    fun getVkName(): String {
        vkName.length
        this.vkName = GlobalLoginDao.getVkName(getContextOrApplication())
        return this.vkName
    }

    /**
     * 获取获取line帐号
     */
    fun getLineAccount(): String {
        lineAccount.length
        this.lineAccount = GlobalLoginDao.getLineAccount(getContextOrApplication())
        return this.lineAccount
    }

    fun setNaverAccount(naverAccount: String) {
        this.naverAccount = naverAccount
    }

    fun setNaverName(naverName: String) {
        this.naverName = naverName
    }

    fun setTwAccount(twAccount: String) {
        this.twAccount = twAccount
    }

    fun setTwName(twName: String) {
        this.twName = twName
    }

    /**
     * Returns memory only, with no storage fallback, so it stays empty until setArea runs.
     */
    fun getArea(): String {
        return area
    }

    fun setArea(area: String) {
        this.area = area
    }

    fun setLineName(lineName: String) {
        this.lineName = lineName
    }


    /**
     * 加载配置信息，空缺的配置项用本地资源和存储补全
     * @return 配置信息类
     */
    fun loadSettings(context: Context?): RiverSDKSettings {
        // Empty fields are filled in place on this object from resource arrays, an integer
        // resource, or gameConfig entries with the given fallbacks; fields that are already set
        // are left untouched.
        val initResultVO: RiverSDKSettings = SDKInformation.getInstance().getRiverSDKSettings(context)
        if (initResultVO.thirdLoginList.isNullOrEmpty()) {
            // With a null context the safe-call chain yields null, so the list stays null rather
            // than becoming empty.
            initResultVO.thirdLoginList = (
                context
                    ?.getResources()
                    ?.getStringArray(
                        ResourceUtils.getArrayId(
                            context,
                            "g1_sdk_third_login_type_array"
                        )
                    )
                    ?.toMutableList()
            )
        }
        if (initResultVO.thirdShareList.isNullOrEmpty()) {
            initResultVO.thirdShareList = (
                context
                    ?.getResources()
                    ?.getStringArray(
                        ResourceUtils.getArrayId(
                            context,
                            "g1_sdk_third_share_type_array"
                        )
                    )
                    ?.toMutableList()
            )
        }
        if (StringUtils.isEmpty(initResultVO.showPreLoginView)) {
            // The concatenated key reads RiverSDK.ShowPreLoginView, the same form as the later
            // keys, with "0" passed as the fallback value.
            initResultVO.showPreLoginView = (
                SDKInformation.getInstance().gameConfig.getStringData(
                    "River" +
                            "SDK.ShowPreLoginView", "0"
                )
            )
        }

        if (StringUtils.isEmpty(initResultVO.showWelcomeDialog)) {
            initResultVO.showWelcomeDialog = (
                SDKInformation.getInstance().gameConfig.getStringData(
                    "River" +
                            "SDK.WelcomeDialogAlpha", "1"
                )
            )
        }
        if (StringUtils.isEmpty(initResultVO.koreaAgeLevel)) {
            // The integer resource is stored as its decimal text; for example, 15 becomes "15".
            initResultVO.koreaAgeLevel = (
                context?.getResources()
                    ?.getInteger(ResourceUtils.getIntegerId(context, "g1_age_level"))
                    .toString()
            )
        }
        if (StringUtils.isEmpty(initResultVO.userCenterTag)) {
            initResultVO.userCenterTag = (
                SDKInformation.getInstance().gameConfig.getStringData(
                    "River" +
                            "SDK.CustomTag", ""
                )
            )
        }
        if (StringUtils.isEmpty(initResultVO.collectPPAction)) {
            initResultVO.collectPPAction = (
                SDKInformation.getInstance().gameConfig
                    .getStringData("RiverSDK.CollectPPAction", "0")
            )
        }

        // Only the settings object is filled here; the cached googleLoginLib and the Google
        // platform mapping change only through setGoogleLoginLib.
        if (StringUtils.isEmpty(initResultVO.googleLoginLib)) {
            initResultVO.googleLoginLib = (
                SDKInformation.getInstance().gameConfig
                    .getStringData("RiverSDK.GoogleLoginLib", "1")
            )
        }

        return initResultVO
    }

    fun getGoogleLoginLib(): String {
        // Reads storage only while the field is empty, so after clear the choice persisted by
        // setGoogleLoginLib is loaded again.
        if (StringUtils.isEmpty(googleLoginLib)) {
            googleLoginLib = GlobalLoginDao.getCurrGoogleLoginLib(getContextOrApplication())
        }
        return googleLoginLib
    }

    /**
     * Falls back to the Application from RiverSDKApplicationProxy when setup or initIfNeeded has not
     * stored a context. The result stays nullable and goes straight to GlobalLoginDao.
     */
    private fun getContextOrApplication(): Context? {
        // The Application is saved into context, so the proxy is asked only once, until setup or
        // initIfNeeded replace the context.
        if (context == null) {
            context = RiverSDKApplicationProxy.getApplication()
        }
        return context
    }
}
