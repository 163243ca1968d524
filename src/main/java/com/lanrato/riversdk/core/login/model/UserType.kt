package com.lanrato.riversdk.core.login.model

import com.lanrato.riversdk.component.core.model.PlatformInfo

/**
 * Login account types. The enum name is the text form stored and passed around.
 */
enum class UserType {
    NULL_TYPE,
    NORMAL_TYPE,
    ANYNOMOUS_TYPE,
    EMAIL_TYPE,
    PHONE_TYPE,
    MIGRATE_CODE,
    GOOGLE_TYPE,
    GOOGLE_CREDENTIAL,
    GOOGLE_GAME_TYPE,
    FACEBOOK_TYPE,
    TWITTER_TYPE,
    LINE_TYPE,
    NAVER_TYPE,
    HUAWEI_TYPE,
    VK_TYPE,
    DMM_TYPE;

    /** The platform a type logs in through, when set (Google sign-in or Credential Manager). */
    private var platform: PlatformInfo.Platform? = null

    /** Position of the type in this enum, sent to servers as a number. */
    val index: Int
        get() = ordinal

    fun getPlatform(): PlatformInfo.Platform? = platform

    fun setPlatform(platform: PlatformInfo.Platform?) {
        this.platform = platform
    }

    companion object {
        /**
         * Maps a stored name back to its type; null or an unknown name gives NULL_TYPE.
         */
        @JvmStatic
        fun toUserType(name: String?): UserType {
            return values().firstOrNull { it.name == name } ?: NULL_TYPE
        }
    }
}
