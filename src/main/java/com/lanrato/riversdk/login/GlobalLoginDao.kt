/*
 * Keeps the global login flow's session, credential, consent and account-binding state, as a
 * singleton that extends LoginDao. Data goes to three places: the base class's cached accessors, a
 * private store named by SP_STORAGE_NAME, and PrefsUtils calls that write either
 * LoginDao.LOGIN_SP_STORAGE or, when no store name is given, PrefsUtils's default store. Passwords
 * pass through PasswordCipher, so the setters encrypt and the getters decrypt. Several overridden
 * getters ask the base class first and fall back to the private store, reading an old key once and
 * then deleting it. Bind info from the server is copied both into UserBindInfo's in-memory fields
 * and into stored preferences.
 */
package com.lanrato.riversdk.login

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.captcha.model.UserBindInfo
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.login.model.UserInfo
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.dao.LoginDao
import com.lanrato.riversdk.global2.PrefKeys
import com.lanrato.riversdk.locale.PasswordCipher
import com.lanrato.riversdk.utils.PrefsUtils
import com.lanrato.riversdk.utils.StringUtils
import org.json.JSONObject

object GlobalLoginDao : LoginDao() {

    const val TAG = "GlobalLoginDao"

    /**
     * Private store for flags owned by this object, and for older copies of username, password,
     * user type and auto-login flags that the overridden getters read once and delete.
     */
    private const val SP_STORAGE_NAME = "RIVERSDK_GLOBAL_LOGIN_SP_STORAGE"

    /**
     * An empty base value means nothing is stored there yet, so the private store is checked. Its
     * value is returned only once, because the key is removed right after reading. A second call
     * with an empty base value returns "".
     */
    override fun getUserType(context: Context?): String {
        var userType = super.getUserType(context)
        if (userType.isNotEmpty()) return userType
        if (PrefsUtils.contains(context, SP_STORAGE_NAME, "PREF_USERTYPE")) {
            userType = PrefsUtils.getString(context, SP_STORAGE_NAME, "PREF_USERTYPE", "")
            PrefsUtils.remove(context, SP_STORAGE_NAME, "PREF_USERTYPE")
        }
        return userType
    }

    /**
     * Credentials are kept only for NORMAL_TYPE logins where both username and password are
     * non-empty. setPassword and saveAccountInfo each encrypt the raw pwd on their own, so pass
     * plain text here. User type and auto-login are set for every type.
     */
    override fun saveLoginInfo(context: Context?, username: String?, pwd: String?, userType: UserType) {
        if (UserType.NORMAL_TYPE == userType) {
            if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(pwd)) {
                setUsername(context, username)
                setPassword(context, pwd)
                saveAccountInfo(context, username, pwd)
            }
        }
        setUserType(context, userType)
        setAutoLogin(context, true)
    }

    /**
     * Reads the key from PrefKeys.holder, unlike the literal key used by isAgreementState. Both
     * read false until set.
     */
    fun isDmaAgreementState(context: Context?) =
        PrefsUtils.getBoolean(context, SP_STORAGE_NAME, PrefKeys.holder.PREF_DMA_AGREEMENT_STATE, false)

    fun isAgreementState(context: Context?) =
        PrefsUtils.getBoolean(context, SP_STORAGE_NAME, "PREF_AGREEMENT_STATE", false)

    /**
     * Falls back to "1" when no library choice has been stored; setCurrGoogleLoginLib writes the
     * same key in the private store.
     */
    fun getCurrGoogleLoginLib(context: Context?): String {
        return PrefsUtils.getString(
            context,
            SP_STORAGE_NAME,
            "PREF_CURR_GOOGLE_LOGIN_LIB",
            "1"
        )
    }

    /**
     * Read through the base class cache; setDisplayName and saveUserData write it back through
     * putCachedString.
     */
    fun getDisplayName(context: Context?): String {
        return super.getCachedString(context, "PREF_DISPLAY_NAME", "")
    }

    /**
     * Reads LOGIN_SP_STORAGE directly instead of going through getCachedString.
     */
    fun getEmailName(context: Context?): String {
        return PrefsUtils.getString(context, LoginDao.LOGIN_SP_STORAGE, "PREF_EMAIL_NAME", "")
    }

    fun getFbAccount(context: Context?): String {
        return super.getCachedString(context, "PREF_FB_ACCOUNT", "")
    }

    fun getFbName(context: Context?): String {
        return super.getCachedString(context, "PREF_FB_NAME", "")
    }

    fun getGpAccount(context: Context?): String {
        return super.getCachedString(context, "PREF_GP_ACCOUNT", "")
    }

    fun getGpName(context: Context?): String {
        return super.getCachedString(context, "PREF_GP_NAME", "")
    }

    fun getHuaweiAccount(context: Context?): String {
        return super.getCachedString(context, "PREF_HUAWEI_ACCOUNT", "")
    }

    fun getHuaweiName(context: Context?): String {
        return super.getCachedString(context, "PREF_HUAWEI_NAME", "")
    }

    fun getLineAccount(context: Context?): String {
        return super.getCachedString(context, "PREF_LINE_ACCOUNT", "")
    }

    fun getLineName(context: Context?): String {
        return super.getCachedString(context, "PREF_LINE_NAME", "")
    }

    /**
     * Every UserType whose platform is GOOGLE_CREDENTIAL is stored as UserType.GOOGLE_CREDENTIAL,
     * so readers see one value for that platform. setUserType follows the same rule.
     */
    override fun saveUserType(context: Context?, userType: UserType) {
        if (userType.getPlatform() == PlatformInfo.Platform.GOOGLE_CREDENTIAL) {
            super.saveUserType(context, UserType.GOOGLE_CREDENTIAL)
        } else {
            super.saveUserType(context, userType)
        }
    }

    fun isFirstMigrateCodeLogin(context: Context?): Boolean {
        return PrefsUtils.getBoolean(context, SP_STORAGE_NAME, "PREF_FIRST_MIGRATE_CODE_LOGIN", false)
    }

    /**
     * A null bindInfo changes nothing. Otherwise each field goes both to UserBindInfo in memory
     * and to the stored prefs, so the two stay in step after each call.
     */
    fun saveBindInfo(context: Context?, userType: UserType, bindInfo: JSONObject?) {
        if (bindInfo != null) {
            // optString returns "" for a missing key, so any field absent from bindInfo overwrites
            // the old value with "" and does not keep it.
            val isBindGP = bindInfo.optString("IS_BIND_GP")
            UserBindInfo.bindGooglePlay = isBindGP

            val gpName = bindInfo.optString("GP_NAME")
            UserBindInfo.gpName = gpName

            val gpAccount = bindInfo.optString("GP_ACCOUNT")
            UserBindInfo.gpAccount = gpAccount

            val isBindFB = bindInfo.optString("IS_BIND_FB")
            UserBindInfo.bindFacebook = isBindFB

            val fbName = bindInfo.optString("FB_NAME")
            UserBindInfo.fbName = fbName

            val fbAccount = bindInfo.optString("FB_ACCOUNT")
            UserBindInfo.fbAccount = fbAccount

            val isBindTW = bindInfo.optString("IS_BIND_TW")
            UserBindInfo.bindTwitter = isBindTW

            val twName = bindInfo.optString("TW_NAME")
            UserBindInfo.twName = twName

            val twAccount = bindInfo.optString("TW_ACCOUNT")
            UserBindInfo.twAccount = twAccount

            val isBindLINE = bindInfo.optString("IS_BIND_LINE")
            UserBindInfo.bindLine = isBindLINE

            val lineName = bindInfo.optString("LINE_NAME")
            UserBindInfo.lineName = lineName

            val lineAccount = bindInfo.optString("LINE_ACCOUNT")
            UserBindInfo.lineAccount = lineAccount

            val isBindNaver = bindInfo.optString("IS_BIND_NAVER")
            UserBindInfo.bindNaver = isBindNaver

            val naverName = bindInfo.optString("NAVER_NAME")
            UserBindInfo.naverName = naverName

            val naverAccount = bindInfo.optString("NAVER_ACCOUNT")
            UserBindInfo.naverAccount = naverAccount

            val isBindHW = bindInfo.optString("IS_BIND_HW")
            UserBindInfo.bindHuawei = isBindHW

            val huaweiName = bindInfo.optString("HUAWEI_NAME")
            UserBindInfo.huaweiName = huaweiName

            val huaweiAccount = bindInfo.optString("HUAWEI_ACCOUNT")
            UserBindInfo.huaweiAccount = huaweiAccount

            val isBindPGS = bindInfo.optString("IS_BIND_PGS")
            UserBindInfo.bindPGS = isBindPGS

            val isBindVK = bindInfo.optString("IS_BIND_VK")
            UserBindInfo.bindVK = isBindVK

            val vkName = bindInfo.optString("VK_NAME")
            UserBindInfo.vkName = vkName

            val vkAccount = bindInfo.optString("VK_ACCOUNT")
            UserBindInfo.vkAccount = vkAccount

            val isBindEmail = bindInfo.optString("IS_BIND_EMAIL")
            UserBindInfo.bindEmail = isBindEmail

            val isBindPhone = bindInfo.optString("IS_BIND_PHONE")
            UserBindInfo.bindPhone = isBindPhone

            // The capacity is only a sizing hint; 24 entries are added. PGS, email and phone carry
            // only a bind status and no name or account.
            val params = Bundle(32)
            params.putString("PREF_IS_BIND_GP", isBindGP)
            params.putString("PREF_GP_NAME", gpName)
            params.putString("PREF_GP_ACCOUNT", gpAccount)
            params.putString("PREF_IS_BIND_FB", isBindFB)
            params.putString("PREF_FB_NAME", fbName)
            params.putString("PREF_FB_ACCOUNT", fbAccount)
            params.putString("PREF_IS_BIND_TW", isBindTW)
            params.putString("PREF_TW_NAME", twName)
            params.putString("PREF_TW_ACCOUNT", twAccount)
            params.putString("PREF_IS_BIND_LINE", isBindLINE)
            params.putString("PREF_LINE_NAME", lineName)
            params.putString("PREF_LINE_ACCOUNT", lineAccount)
            params.putString("PREF_IS_BIND_NAVER", isBindNaver)
            params.putString("PREF_NAVER_NAME", naverName)
            params.putString("PREF_NAVER_ACCOUNT", naverAccount)
            // The JSON key IS_BIND_HW is stored under PREF_IS_BIND_HUAWEI, the key
            // getBindHuaweiStatus reads.
            params.putString("PREF_IS_BIND_HUAWEI", isBindHW)
            params.putString("PREF_HUAWEI_NAME", huaweiName)
            params.putString("PREF_HUAWEI_ACCOUNT", huaweiAccount)
            params.putString("PREF_IS_BIND_VK", isBindVK)
            params.putString("PREF_VK_NAME", vkName)
            params.putString("PREF_VK_ACCOUNT", vkAccount)
            params.putString("PREF_IS_BIND_EMAIL", isBindEmail)
            params.putString(PrefKeys.holder.PREF_IS_BIND_PHONE, isBindPhone)
            params.putString("PREF_IS_BIND_PGS", isBindPGS)
            // All 24 keys are handed to the base class in one call.
            super.putBundle(context, params)
        }
    }

    fun getNaverAccount(context: Context?): String {
        return super.getCachedString(context, "PREF_NAVER_ACCOUNT", "")
    }

    fun getNaverName(context: Context?): String {
        return super.getCachedString(context, "PREF_NAVER_NAME", "")
    }

    /**
     * PREF_ACCOUNTS holds comma-separated records, each an account and its encrypted password
     * joined by '-'. Each password is decrypted here, so callers get plain text back in UserInfo.
     */
    override fun getAllAccountInfo(context: Context?): List<UserInfo> {
        val accountsStr = super.getString(context, "PREF_ACCOUNTS", "")
        if (accountsStr.isNullOrBlank()) return emptyList()
        val accounts = accountsStr.split(",")
        if (accounts.isNullOrEmpty()) return emptyList()
        // Empty pieces, such as the one after a trailing comma, are dropped before parsing. For
        // example "u1-abc," yields one record.
        return accounts
            .filter { it.isNotEmpty() }
            .map {
                // 每条记录格式：账号-加密后的密码，日志中只输出账号
                LogHelper.e(TAG, "getAllAccountInfo accounts:${it.substringBefore("-")}")
                // The split is at the last '-', so the account may itself contain dashes. For
                // example "u-2-def" gives ("u-2", "def"). A record with no '-' yields the whole
                // string for both parts, since both substring calls return the input when the
                // delimiter is missing.
                val accountsArr = listOf(it.substringBeforeLast("-"), it.substringAfterLast("-"))
                // Only the first element, the account, is logged, so the encrypted password stays
                // out of the log.
                LogHelper.e(TAG, "getAllAccountInfo accountsArr:${accountsArr.take(1).joinToString()}")
                UserInfo(
                    accountsArr[0],
                    PasswordCipher.getInstance().decrypt(accountsArr[1])
                )
            }.toList()
    }

    /**
     * Defaults to 1, so the dialog shows until a different status is stored. Any stored value
     * other than 1 hides it.
     */
    fun isShowAgeClassificationDialog(context: Context?): Boolean {
        return PrefsUtils.getInt(
            context,
            SP_STORAGE_NAME,
            "PREF_SHOW_AGE_CLASSIFICATION_DIALOG",
            1
        ) == 1
    }

    fun getDmaType(context: Context?): String {
        return PrefsUtils.getString(context, SP_STORAGE_NAME, "PREF_DMA_TYPE_STATE", "")
    }

    fun setDmaType(context: Context?, dmaType: String) {
        PrefsUtils.putString(context, SP_STORAGE_NAME, "PREF_DMA_TYPE_STATE", dmaType)
    }

    fun setDmaAgreementState(context: Context?, isAgree: Boolean) {
        PrefsUtils.putBoolean(context, SP_STORAGE_NAME, PrefKeys.holder.PREF_DMA_AGREEMENT_STATE, isAgree)
    }

    /**
     * Uses the PrefsUtils overload without a store name, like the other privacy getters and
     * setters, so these values sit in a different store from SP_STORAGE_NAME.
     */
    fun getShowPrivacyConfig(context: Context?): String {
        return PrefsUtils.getString(context, "PREF_SHOW_PRIVACY_CONFIG", "")
    }

    fun setAgreementState(context: Context?, isAgree: Boolean) {
        PrefsUtils.putBoolean(context, SP_STORAGE_NAME, "PREF_AGREEMENT_STATE", isAgree)
    }

    fun getShowPrivacyRule(context: Context?): Int {
        return PrefsUtils.getInt(context, "PREF_SHOW_PRIVACY_RULE", 0)
    }

    fun setFirstMigrateCodeLogin(context: Context?, isFirst: Boolean) {
        PrefsUtils.putBoolean(context, SP_STORAGE_NAME, "PREF_FIRST_MIGRATE_CODE_LOGIN", isFirst)
    }

    fun getShowPrivacySwitch(context: Context?): Int {
        return PrefsUtils.getInt(context, "PREF_SHOW_PRIVACY_SWITCH", 0)
    }

    fun getTwAccount(context: Context?): String {
        return super.getCachedString(context, "PREF_TW_ACCOUNT", "")
    }

    /**
     * A true base flag returns at once. A false one still allows the private-store fallback, which
     * is read once and then removed.
     */
    override fun isAutoLogin(context: Context?): Boolean {
        var isAutoLogin = super.isAutoLogin(context)
        if (isAutoLogin) return true
        if (PrefsUtils.contains(context, SP_STORAGE_NAME, "PREF_AUTO_LOGON_FLAG")) {
            isAutoLogin = PrefsUtils.getBoolean(context, SP_STORAGE_NAME, "PREF_AUTO_LOGON_FLAG", false)
            PrefsUtils.remove(context, SP_STORAGE_NAME, "PREF_AUTO_LOGON_FLAG")
        }
        return isAutoLogin
    }

    fun getTwName(context: Context?): String {
        return super.getCachedString(context, "PREF_TW_NAME", "")
    }

    /**
     * Follows the same order as isAutoLogin, but for the V2 flag key.
     */
    override fun isAutoLoginV2(context: Context?): Boolean {
        var isAutoLoginV2 = super.isAutoLoginV2(context)
        if (isAutoLoginV2) return true
        // 兼容旧版本：旧存储中存在该值时取出使用并删除
        if (PrefsUtils.contains(context, SP_STORAGE_NAME, "PREF_AUTOLOGIN_V2")) {
            isAutoLoginV2 = PrefsUtils.getBoolean(context, SP_STORAGE_NAME, "PREF_AUTOLOGIN_V2", false)
            PrefsUtils.remove(context, SP_STORAGE_NAME, "PREF_AUTOLOGIN_V2")
        }
        return isAutoLoginV2
    }

    /**
     * Returns "2" when no mode has been stored through setUserMode.
     */
    fun getUserMode(context: Context?): String? {
        return PrefsUtils.getString(context, SP_STORAGE_NAME, "PREF_USER_MODE", "2")
    }

    fun getVkAccount(context: Context?): String {
        return super.getCachedString(context, "PREF_VK_ACCOUNT", "")
    }

    fun getVkName(context: Context?): String {
        return super.getCachedString(context, "PREF_VK_NAME", "")
    }

    /**
     * Non-empty passwords are stored encrypted; null or "" are stored as they are. clearLoginInfo
     * depends on this to blank the password.
     */
    override fun setPassword(context: Context?, pwd: String?) {
        super.setString(
            context,
            "PREF_PWD",
            if (StringUtils.isNotEmpty(pwd)) {
                PasswordCipher.getInstance().encrypt(pwd)
            } else {
                pwd
            })
    }

    /**
     * Reads LOGIN_SP_STORAGE directly with a "0" default, so it sees what setBindEmailStatus
     * writes without going through getCachedString.
     */
    fun getBindEmailStatus(context: Context?): String {
        return PrefsUtils.getString(context, LoginDao.LOGIN_SP_STORAGE, "PREF_IS_BIND_EMAIL", "0")
    }

    fun getBindFbStatus(context: Context?): String {
        return super.getCachedString(context, "PREF_IS_BIND_FB", "0")
    }

    fun getBindGpStatus(context: Context?): String {
        return super.getCachedString(context, "PREF_IS_BIND_GP", "0")
    }

    fun getBindHuaweiStatus(context: Context?): String {
        return super.getCachedString(context, "PREF_IS_BIND_HUAWEI", "0")
    }

    fun getBindLineStatus(context: Context?): String {
        return super.getCachedString(context, "PREF_IS_BIND_LINE", "0")
    }

    /**
     * A null status is stored as "", not as the "0" default.
     */
    fun setBindEmailStatus(context: Context?, bindEmailStatStr: String?) {
        PrefsUtils.putString(context, LoginDao.LOGIN_SP_STORAGE, "PREF_IS_BIND_EMAIL", bindEmailStatStr ?: "")
    }

    fun getBindNaverStatus(context: Context?): String {
        return super.getCachedString(context, "PREF_IS_BIND_NAVER", "0")
    }

    /**
     * Unlike setBindEmailStatus, the status is passed on as given, null included.
     * getBindPhoneStatus reads the same key directly.
     */
    fun setBindPhoneStatus(context: Context?, bindPhoneStatStr: String?) {
        PrefsUtils.putString(
            context,
            LoginDao.LOGIN_SP_STORAGE,
            PrefKeys.holder.PREF_IS_BIND_PHONE,
            bindPhoneStatStr
        )
    }

    fun getBindPgsStatus(context: Context?): String {
        return super.getCachedString(context, "PREF_IS_BIND_PGS", "0")
    }

    fun setCurrGoogleLoginLib(context: Context?, googleLoginLib: String) {
        PrefsUtils.putString(context, SP_STORAGE_NAME, "PREF_CURR_GOOGLE_LOGIN_LIB", googleLoginLib)
    }

    /**
     * 获取PREF_IS_BIND_PHONE的值，不走上层缓存，在该值被修改的时候使用
     */
    fun getBindPhoneStatus(context: Context?): String {
        return PrefsUtils.getString(context, LoginDao.LOGIN_SP_STORAGE, PrefKeys.holder.PREF_IS_BIND_PHONE, "0")
    }

    fun setDisplayName(context: Context?, displayName: String?) {
        super.putCachedString(context, "PREF_DISPLAY_NAME", displayName)
    }

    fun getBindThirdStatus(context: Context?): String {
        return super.getCachedString(context, PrefKeys.holder.PREF_IS_BIND_THIRD, "0")
    }

    fun setShowPrivacyConfig(context: Context?, showPrivacyConfig: String) {
        PrefsUtils.putString(context, "PREF_SHOW_PRIVACY_CONFIG", showPrivacyConfig)
    }

    fun getBindTwStatus(context: Context?): String {
        return super.getCachedString(context, "PREF_IS_BIND_TW", "0")
    }

    fun setUserMode(context: Context?, channelMode: String?) {
        PrefsUtils.putString(context, SP_STORAGE_NAME, "PREF_USER_MODE", channelMode)
    }

    fun getBindVkStatus(context: Context?): String {
        return super.getCachedString(context, "PREF_IS_BIND_VK", "0")
    }

    /**
     * The elvis binds before the comparison, so a null or empty base username both go to the
     * fallback. The old key is removed once it has been read.
     */
    override fun getUsername(context: Context?): String {
        var userName = super.getUsername(context)
        if (userName?.length ?: 0 > 0) return userName
        if (PrefsUtils.contains(context, SP_STORAGE_NAME, "PREF_USERNAME")) {
            userName = PrefsUtils.getString(context, SP_STORAGE_NAME, "PREF_USERNAME", "")
            PrefsUtils.remove(context, SP_STORAGE_NAME, "PREF_USERNAME")
        }
        // Throws NullPointerException when the base returns null and the private store has no
        // username key.
        return userName!!
    }

    /**
     * Falls back to the private store only when the base returns exactly "", not null. The old
     * value is decrypted just like the base value.
     */
    override fun getPassword(context: Context?): String {
        var pwd = super.getPassword(context)
        if (pwd?.length == 0 && PrefsUtils.contains(context, SP_STORAGE_NAME, "PREF_PWD")) {
            pwd = PrefsUtils.getString(context, SP_STORAGE_NAME, "PREF_PWD", "")
            PrefsUtils.remove(context, SP_STORAGE_NAME, "PREF_PWD")
        }
        if (StringUtils.isNotEmpty(pwd)) {
            // Any non-empty value is decrypted, whether it came from the base or from the private
            // store.
            pwd = PasswordCipher.getInstance().decrypt(pwd)
        }
        return pwd ?: ""
    }

    fun setShowPrivacyRule(context: Context?, showPrivacySatus: Int) {
        PrefsUtils.putInt(context, "PREF_SHOW_PRIVACY_RULE", showPrivacySatus)
    }

    fun setShowPrivacySwitch(context: Context?, showPrivacySatus: Int) {
        PrefsUtils.putInt(context, "PREF_SHOW_PRIVACY_SWITCH", showPrivacySatus)
    }

    fun setShowAgeClassificationDialog(context: Context?, status: Int) {
        PrefsUtils.putInt(context, SP_STORAGE_NAME, "PREF_SHOW_AGE_CLASSIFICATION_DIALOG", status)
    }

    /**
     * Only the encrypted password reaches the base account list, which getAllAccountInfo later
     * decrypts. An empty username or password saves nothing.
     */
    override fun saveAccountInfo(context: Context?, username: String?, pwd: String?) {
        if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(pwd)) {
            super.saveAccountInfo(context, username, PasswordCipher.getInstance().encrypt(pwd))
        }
    }

    /**
     * The base class saves userData first. DISPLAY_NAME is then stored and mirrored into
     * UserBindInfo, while AREA is kept only in memory.
     */
    override fun saveUserData(context: Context?, userType: UserType?, userData: JSONObject?) {
        super.saveUserData(context, userType, userData)
        if (userData != null && userData.has("DISPLAY_NAME")) {
            val displayName = userData.optString("DISPLAY_NAME")
            setDisplayName(context, displayName)
            UserBindInfo.displayName = displayName
        }
        if (userData != null && userData.has("AREA")) {
            val areaName = userData.optString("AREA")
            UserBindInfo.area = areaName
        }
    }

    /**
     * Normalises GOOGLE_CREDENTIAL platforms the same way saveUserType does, so the two writers
     * agree.
     */
    override fun setUserType(context: Context?, userType: UserType) {
        if (userType.getPlatform() == PlatformInfo.Platform.GOOGLE_CREDENTIAL) {
            super.setUserType(context, UserType.GOOGLE_CREDENTIAL)
        } else {
            super.setUserType(context, userType)
        }
    }

    /** Set after a social login succeeds; a set flag lets a failed login retry without logout. */
    fun setLoginCacheFlag(context: Context?, hasCache: Boolean) {
        PrefsUtils.putBoolean(context, SP_STORAGE_NAME, "PREF_LOGIN_CACHE_FLAG", hasCache)
    }

    /**
     * False until setLoginCacheFlag has stored a value.
     */
    fun hasLoginCache(context: Context?): Boolean =
        PrefsUtils.getBoolean(context, SP_STORAGE_NAME, "PREF_LOGIN_CACHE_FLAG", false)

    /**
     * No getter for PREF_LOGIN_STATE appears in this object.
     */
    fun setLoginStateFlag(context: Context?, isLogin: Boolean) {
        PrefsUtils.putBoolean(context, SP_STORAGE_NAME, "PREF_LOGIN_STATE", isLogin)
    }

    /** The uid of the last login, used when no gpid is available. */
    fun getLoginId(context: Context?): String {
        return super.getCachedString(context, "PREF_USERID", "")
    }

    /** Drops the saved credentials and turns auto login off. */
    fun clearLoginInfo(context: Context?) {
        // setPassword stores "" without encrypting it, and getPassword skips decryption for an
        // empty value.
        setUsername(context, "")
        setPassword(context, "")
        setAutoLogin(context, false)
    }

    // Empty bind info overwrites every stored bind field with "".
    fun clearBindInfo(context: Context?) {
        saveBindInfo(context, UserType.NULL_TYPE, JSONObject())
    }
}
