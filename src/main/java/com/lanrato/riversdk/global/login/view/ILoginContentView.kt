package com.lanrato.riversdk.global.login.view

/**
 * RIVER ID登录界面接口
 */
interface ILoginContentView {
    /**
     * 显示登录界面
     */
    fun showLoginView() {}

    /**
     * 显示邮箱登录界面
     */
    fun showEmailLoginView() {}

    /**
     * 显示手机登录界面
     */
    fun showPhoneLoginView() {}

    /**
     * 显示RIVER ID 注册界面
     */
    fun showRegisterView() {}

    /**
     * Every method has an empty default body, so implementers override only the views they
     * support.
     */
    fun onBackPressed() {
    }
}
