package com.lanrato.riversdk.core.share

/**
 * Share targets. simpleName is the lower-case name used in settings, pages and results.
 */
enum class SocialType(val simpleName: String) {
    FACEBOOK_TYPE("facebook"),
    MESSENGER_TYPE("messenger"),
    TWITTER_TYPE("twitter"),
    KAKAO_TYPE("kakao"),
    LINE_TYPE("line"),
    VK_TYPE("vk"),
    Naver_TYPE("naver"),
    SYSTEM_TYPE("system");

    companion object {
        /** The type whose simpleName equals name, ignoring case; the system share sheet otherwise. */
        @JvmStatic
        fun toSocialType(name: String?): SocialType {
            return entries.firstOrNull { it.simpleName.equals(name?.trim(), ignoreCase = true) } ?: SYSTEM_TYPE
        }
    }
}
