/*
 * Screen-switching hooks for the login flow; each defaults to a no-op, so implementers override
 * only what they need.
 */
package com.lanrato.riversdk.login5

/*
 * FileName: LoginView
 */
interface LoginView {
    fun showLoginView() {}

    /**
     * 邮箱登陆
     */
    fun showEmailLoginView() {}

    /**
     * 手机登陆
     */
    fun showPhoneLoginView() {}

    /**
     * 注册
     */
    fun showRegisterView() {}

    /**
     * 返回上级菜单
     */
    fun onBackPressed() {}
}
