/*
 * Declares the calls an H5 popup page makes into native code: initialization, visit reporting,
 * hiding for some days, and closing.
 */
package com.lanrato.riversdk.popup2

interface PopupJsCallback {
    /**
     * h5页面已加载，跟h5完成初始化交互，获取数据
     */
    fun initPopupInfo(jsonParams: String?)

    /**
     * h5点击跳转交互，展示弹窗时，要上报一些埋点
     */
    fun notifyVisit(jsonParams: String?)

    /**
     * 指定天数内不再展示弹窗
     */
    fun hideWindowWithinDays(jsonParams: String?)

    /**
     * h5页面关闭
     */
    fun onPopupWindowFinished(jsonParams: String?)
}
