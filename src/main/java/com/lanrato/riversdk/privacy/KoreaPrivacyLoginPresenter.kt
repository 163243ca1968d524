/*
 * Extends LoginPresenter with analytics tracking for clicks on custom privacy and pre-login
 * screens, each reported as a custom_sdk_ui event carrying the button value.
 */
package com.lanrato.riversdk.privacy

import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.login3.LoginPresenter
import java.util.HashMap

class KoreaPrivacyLoginPresenter : LoginPresenter() {
    fun trackPrivacyButtonClick(buttonValue: String, url: String) {
        // An initial capacity of 4 holds the two keys written below without resizing.
        val extraValues: MutableMap<String, Any> = HashMap(4)
        extraValues["button"] = buttonValue
        extraValues["url"] = url
        RiverDataMonitor.getInstance()
            .trackEvent("custom_sdk_ui", "privacy_custom_dialog", extraValues)
    }

    //SDK预登录授权自定义界面点击事件
    fun trackPreLoginButtonClick(buttonValue: String) {
        val extraValues: MutableMap<String, Any> = java.util.HashMap(4)
        extraValues["button"] = buttonValue
        RiverDataMonitor.getInstance()
            .trackEvent("custom_sdk_ui", "pre_loginview", extraValues)
    }

}
