/*
 * Holds a player's account bindings and login info, with platform codes kept as constants; every
 * field is optional and defaults to null or an empty string.
 */
package com.lanrato.riversdk.global.login.model

data class BindInfo(val bind_info : List<PlatBindInfo>? = null,
                    val loginPath : String? = null,
                    val userInfo: JsUserInfo? = null,//第三方登录用户信息,
                    val bind_support: List<String>? = null,
                    val error_code : String? = "",
                    val sdk_need_popup : String? = "",
                    var socialType : String? = ""){
    /**
     * Each constant is a distinct two-letter code that names a login or binding platform.
     */
    companion object {
        const val EMAIL = "em"
        const val PHONE = "ph"
        const val FACEBOOK = "fb"
        const val NAVER= "nv"
        const val TWITTER = "tw"
        const val GOOGLEPLAY = "gp"
        const val LINE = "ln"
        const val GAMECENTER = "gc"
        const val MIGRATE_CODE = "mg"
        const val VK = "vk"
        const val ANYNOMOUS = "am"
        const val HUAWEI = "hw"
    }

}
