/*
 * Holds global SDK settings as companion members: a log tag, the fully qualified names of view,
 * presenter and JS-method classes kept as strings, a key value, a control name and two storage
 * paths. All are compile-time constants except the two paths.
 */
package com.lanrato.riversdk.global2

import android.os.Environment
import com.lanrato.riversdk.constants.BaseConfig

class GlobalConfig : BaseConfig() {
    companion object GlobalConfigCompanion {
        const val globalTag = "RiverSDK_GLOBAL"
        const val loginViewClass = "com.lanrato.riversdk.global.login.view.GlobalLoginContentView"
        const val loginViewV2Class = "com.lanrato.riversdk.global.login.view.GlobalLoginContentViewV2"
        const val purchaseViewClass = "com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView"
        const val jsMethodClass = "com.lanrato.riversdk.global.webview.model.GlobalJSMethod"
        const val wvActivityPresenterClass = "com.lanrato.riversdk.global.webview.presenter.WVActivityPresenter"
        const val webContentViewClass = "com.lanrato.riversdk.global.webview.view.GlobalWebContentView"
        const val webContentViewV2Class = "com.lanrato.riversdk.global.webview.view.GlobalWebContentViewV2"
        const val popupWebContentViewClass = "com.lanrato.riversdk.global.popup.GlobalPopupWebContentView"
        const val deepLinkPopupWebContentViewClass = "com.lanrato.riversdk.global.popup.deeplink_popup.GlobalDPPopupWebContentView"
        const val popupWebContentViewV2Class = "com.lanrato.riversdk.global.popup.GlobalPopupWebContentViewV2"
        const val secretKey = "YOUR_SECRET_KEY"
        const val sdkControlName = "sdkCtrl"
        /**
         * Read once, when the companion is first initialized; declared var, so it can be
         * reassigned at runtime.
         */
        var SDCARD_PATH = Environment.getExternalStorageDirectory().absolutePath
        /**
         * Built from SDCARD_PATH at initialization, so a later change to SDCARD_PATH does not
         * update this value.
         */
        var ROOT_PATH = "$SDCARD_PATH/Android/data/global37"
    }
}
