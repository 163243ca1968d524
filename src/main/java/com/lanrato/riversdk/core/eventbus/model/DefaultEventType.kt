/*
 * Holds string constants whose values equal their names, for login, logout, server entry, token
 * upload and account switch; used as eventType keys, the bus matches them by string equality.
 */
package com.lanrato.riversdk.core.eventbus.model

/**
 * description：默认的事件类型
 */
class DefaultEventType {
    companion object {

        /**
         * 登录事件
         */
        const val LOGIN = "LOGIN"

        /**
         * 退出登录事件
         */
        const val LOGOUT = "LOGOUT"

        /**
         * 进入服务器事件
         */
        const val ENTER_SERVER = "ENTER_SERVER"

        /**
         * 上报Firebase Token事件
         */
        const val UPLOAD_FIREBASE_TOKEN = "UPLOAD_FIREBASE_TOKEN"

        /**
         * 切换账号事件
         */
        const val SWITCH_ACCOUNT = "SWITCH_ACCOUNT"
    }
}
