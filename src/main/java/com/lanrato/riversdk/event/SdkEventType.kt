package com.lanrato.riversdk.event

/**
 * SDK Event type class
 */

class SdkEventType {
    /**
     * Event types are plain string constants, so they are compared by value.
     */
    companion object {
        // 登录拉起
        const val LOGIN = "LOGIN"

        // 登出
        const val LOGOUT = "LOGOUT"

        // 娃号切换
        const val SWITCH_ACCOUNT = "SWITCH_ACCOUNT"

        // 进服回调
        const val ENTER_SERVER = "ENTER_SERVER"

        // 上传FirebaseToken回调
        const val UPLOAD_FIREBASE_TOKEN = "UPLOAD_FIREBASE_TOKEN"
    }
}
