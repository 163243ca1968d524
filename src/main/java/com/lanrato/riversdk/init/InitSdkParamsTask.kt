/*
 * Loads the SDK config class by its name, starts cloud settings and marks the login and register
 * URLs for encryption. It then sets the language, user state, locale and theme color. It finishes
 * by setting which network requests the tracking interceptor records. loadConfig comes before
 * CloudSettingsManager.init, and the cloud path settings are read only at the very end. The task
 * runs at priority 3 on the UI thread.
 */
package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.utils.StringUtils
import com.lanrato.riversdk.captcha.model.UserBindInfo
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.interceptor.SDKTrackNetWorkInterceptor
import com.lanrato.riversdk.core.view.SDKProgressDialog
import com.lanrato.riversdk.global2.EndpointUrls
import com.lanrato.riversdk.sdkapi.BaseSDKApi
import com.lanrato.riversdk.hostdr.HostDRManager
import com.lanrato.riversdk.locale.LocaleManager
import com.lanrato.riversdk.resource2.LanguageUtils
import com.lanrato.riversdk.resource2.ResourceRegistry
import com.lanrato.riversdk.settings.CloudSettingsManager
import com.lanrato.riversdk.security.EncryptionManager

/**
 * @description init SDK Config Data Task
 */
class InitSdkParamsTask(context: Context, sdkApi: BaseSDKApi) : BaseInitTask(
    TASK_NAME,
    context,
    sdkApi,
    taskPriority = 3,
    runOnUiThread = true
) {
    companion object {
        private const val TASK_NAME = "InitSDKParamsTask"
    }

    override fun execute() {
        SDKInformation.getInstance().loadConfig(context, "com.lanrato.riversdk.core.config.SDKConfig")
        // Cloud settings are fetched once the game's keys are loaded; they arrive asynchronously.
        CloudSettingsManager.init(context, EndpointUrls.sdkStartupUrl)
        // Account passwords go out encrypted when the cloud security level asks for it.
        listOf(EndpointUrls.loginUrl, EndpointUrls.sdkRegisterUrl).forEach { EncryptionManager.addEncryptedUrl(it) }
        // The system language tag is stored on SDKInformation before applyAppLocale and
        // LocaleManager init run further down.
        var languageLoc = SDKInformation.getInstance()
        languageLoc.setLanguage(LanguageUtils.getSystemLanguageTag())
        UserInformation.getInstance().init(context)
        // clearInfo is called right after init on every run of this task.
        UserInformation.getInstance().clearInfo(context)
        UserBindInfo.setup(context)
        LanguageUtils.applyAppLocale(context)
        LocaleManager.getInstance().init(context)
        val themeColor = ResourceRegistry.getUIAdapter().themeColorName
        // The theme color is applied only when the UI adapter gives a non-empty color name, which
        // is then resolved as a color resource.
        if (StringUtils.isNotEmpty(themeColor)) {
            SDKProgressDialog.setThemeColor(ResourceUtils.getColor(context, themeColor))
        }
        configureNetworkTracking(context)
    }

    /**
     * 配置网络拦截域名或路径
     */
    private fun configureNetworkTracking(context: Context) {
        // These two prefixes are added as allowed hosts on every run, whatever the cloud settings
        // hold.
        val authorityUrlList = mutableListOf("https://gpassport", "https://gstore")
        SDKTrackNetWorkInterceptor.addAllowHosts(authorityUrlList)
        // Both path lists take whatever getString returns at this moment, with an empty default,
        // so values that have not arrived yet add nothing.
        val blockPaths = CloudSettingsManager.getString(context,
            "RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS",
            "")
        val allowPaths = CloudSettingsManager.getString(context,
            "RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS",
            "")
        // A value such as "/a,/b" becomes ["/a", "/b"]. split keeps spaces, so "/a, /b" yields "
        // /b" as its second path.
        if (!blockPaths.isNullOrEmpty()) {
            SDKTrackNetWorkInterceptor.addBlockPaths(blockPaths.split(",").toList())
        }
        if (!allowPaths.isNullOrEmpty()) {
            SDKTrackNetWorkInterceptor.addAllowPaths(allowPaths.split(",").toList())
        }
        // The server host upgrade runs after the interceptor lists, whether or not any paths were
        // added.
        HostDRManager.getInstance().upgradeServerHost()
    }
}
