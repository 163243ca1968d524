package com.lanrato.riversdk.core.config

/**
 * Settings a game fills in for the SDK. SDKInformation.loadConfig reads CONFIG by class name;
 * empty values are skipped, so the same key can come from the manifest meta-data instead.
 */
object SDKConfig {

    @JvmField
    val CONFIG: Map<String, String> = mapOf(
        // Game identity and keys
        "PRODUCTID" to "",
        "GAMECODE" to "",
        "SECRETKEY" to "",
        "RSA_SECRETKEY" to "",
        "PASSPORTKEY" to "",
        "PTCODE" to "",
        "FACEBOOK_APP_ID" to "",
        "ONESTORE_APPID" to "",
        "APPKEY" to "",
        "CHANNELKEY" to "",
        // Publishing
        "RiverSDK.Store" to "",
        "RiverSDK.Pid" to "",
        "RiverSDK.PublishPlatform" to "",
        "RiverSDK.DeepLink" to "",
        // Auto login id parts; empty means this app's package name and device id
        "RiverSDK.CustomPackageName" to "",
        "RiverSDK.CustomDeviceId" to "",
        // Brand domain, used when the cloud settings give none
        "RiverSDK.SLD" to "",
        "RiverSDK.TLD" to "",
        // Switches; empty means the caller's default
        "RiverSDK.OpenLoginCache" to "",
        "RiverSDK.OpenServerCache" to "",
        "RiverSDK.OpenLeisureMode" to "",
        "RiverSDK.FB.ExtendPermissions" to "",
        "RiverSDK.ShowFloatView" to "",
        "RiverSDK.ShowPreLoginView" to "",
        "RiverSDK.WelcomeDialogAlpha" to "",
        "RiverSDK.CustomTag" to "",
        "RiverSDK.CollectPPAction" to "",
        "RiverSDK.GoogleLoginLib" to ""
    )
}
