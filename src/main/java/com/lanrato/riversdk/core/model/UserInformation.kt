package com.lanrato.riversdk.core.model

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.locale.LocaleUtils

/**
 * In-memory state of the logged-in user, the current role and the app language.
 */
class UserInformation private constructor() {

    private var context: Context? = null

    var userId: String = ""
    var loginAccount: String = ""
    var loginToken: String = ""
    var gameToken: String = ""
    var loginTimeStamp: String = ""
    var thirdPlatform: String = ""
    var curUserType: UserType = UserType.NULL_TYPE

    var serverId: String = ""
    var roleId: String = ""
    var roleName: String = ""
    var roleLevel: String = ""

    var appLanguage: String = ""

    /**
     * Locale id chosen by the game or the cloud settings; 0 means none chosen. A chosen id is
     * applied to the app's resources, so the SDK's screens show that language's strings.
     */
    var appLocale: Int = 0
        set(value) {
            field = value
            val appContext = context ?: RiverSDKApplicationProxy.getContext()
            if (value != 0 && appContext != null) {
                LocaleUtils.applyLocale(appContext, LocaleUtils.localeFromId(value))
            }
        }

    /** Stays true until isFromPreRegister is first assigned. */
    var isFromPreRegisterNotSet: Boolean = true
        private set

    var isFromPreRegister: Boolean = false
        set(value) {
            field = value
            isFromPreRegisterNotSet = false
        }

    private var preUid: String = ""
    private var dmaType: String = ""
    private var dmaStatus: String = ""

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * Drops the user and role held from an earlier session.
     */
    fun clearInfo(context: Context) {
        this.context = context.applicationContext
        resetUserInformation()
    }

    /**
     * Forgets the logged-in user and the role; language and locale are kept.
     */
    fun resetUserInformation() {
        userId = ""
        loginAccount = ""
        loginToken = ""
        gameToken = ""
        loginTimeStamp = ""
        thirdPlatform = ""
        curUserType = UserType.NULL_TYPE
        serverId = ""
        roleId = ""
        roleName = ""
        roleLevel = ""
    }

    fun getLoginStatus(): Boolean = userId.isNotEmpty()

    /** True once a logged-in user has entered a game server. */
    fun inGameServer(): Boolean = getLoginStatus() && serverId.isNotEmpty()

    /**
     * 1 when the user came from pre-registration, else 0. The flag is kept for the user logging in
     * on this device, so uid only names that user in the log.
     */
    fun getPreRegisterStatus(uid: String?): Int {
        LogHelper.d(TAG, "getPreRegisterStatus uid=$uid fromPreRegister=$isFromPreRegister")
        return if (isFromPreRegister) 1 else 0
    }

    fun setPreUid(preUid: String) {
        this.preUid = preUid
    }

    fun getPreUid(): String = preUid

    fun setDMAType(dmaType: String) {
        this.dmaType = dmaType
    }

    fun getDMAType(): String = dmaType

    fun setDMAStatus(dmaStatus: String) {
        this.dmaStatus = dmaStatus
    }

    fun getDMAStatus(): String = dmaStatus

    companion object {
        private const val TAG = "UserInformation"

        private val INSTANCE = UserInformation()

        @JvmStatic
        fun getInstance(): UserInformation = INSTANCE
    }
}
