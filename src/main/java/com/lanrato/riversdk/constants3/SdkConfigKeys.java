/*
 * Names the configuration keys that switch SDK features and carry identifiers such as the pid,
 * channel, publish platform, store and domain parts. Most keys share the RiverSDK. prefix. The
 * Google, Facebook and Huawei keys instead use those libraries' own dotted package namespaces.
 */
package com.lanrato.riversdk.constants3;

/**
 * The values are compile-time constants and get inlined into the classes that use them. An edited
 * string only takes effect where those callers are recompiled.
 */
public final class SdkConfigKeys {
	/**
	 * The string is RiverSDK.OpenServerCache. The RiverSDK.OpenLoginCache text is the value of
	 * OPEN_LOGIN_CACHE_FLAG at the end, so choose the constant by the key text you need, not by
	 * its name.
	 */
	public static final String OPEN_LOGIN_CACHE = "RiverSDK.OpenServerCache";
	public static final String HIDE_NOTICE_DIALOG = "RiverSDK.HideNoticeDialog";// 不显示公告
	public static final String CUSTOM_TAG = "RiverSDK.CustomTag";
	public static final String SHOW_PRE_LOGIN_VIEW = "RiverSDK.ShowPreLoginView";
	public static final String COLLECT_PP_ACTION = "RiverSDK.CollectPPAction";
	/**
	 * This value and FB_EXTEND_PERMISSIONS have a second dotted level after the RiverSDK prefix.
	 * Any code that splits keys on dots must allow for that.
	 */
	public static final String SANDBOX_PURCHASE = "RiverSDK.Sandbox.Purchase";
	public static final String GOOGLE_APP_ID = "com.google.android.gms.games.APP_ID";
	public static final String FACEBOOK_CLIENT_TOKEN = "com.facebook.sdk.ClientToken";
	public static final String OPEN_LEISURE_MODE = "RiverSDK.OpenLeisureMode";
	public static final String PURCHASE_LOADING_VISIBLE = "RiverSDK.PurchaseLoadingVisible";
	public static final String FB_EXTEND_PERMISSIONS = "RiverSDK.FB.ExtendPermissions";
	public static final String SECURITY_LEVEL = "RiverSDK.SecurityLevel";
	public static final String AD_CAMPAIGN_CB = "RiverSDK.ADCampaignCB";
	public static final String GOOGLE_LOGIN_LIB = "RiverSDK.GoogleLoginLib";
	public static final String NOT_RU_PACKAGE = "RiverSDK.NotRUPackage";
	public static final String LOGIN_CLOSE = "RiverSDK.LoginClose";
	public static final String HIDE_LOGIN_CLOSE_BTN = "RiverSDK.HideLoginCloseBtn";
	public static final String CLOSE_PRELOAD_WEB = "RiverSDK.ClosePreloadWeb";
	public static final String PID = "RiverSDK.Pid";
	public static final String PUBLISH_PLATFORM = "RiverSDK.PublishPlatform";
	public static final String CHANNEL = "RiverSDK.Channel";
	public static final String DEBUG_MODE = "RiverSDK.DebugMode";
	public static final String LOG_MODE = "RiverSDK.LogMode";
	public static final String SHOW_FLOAT_VIEW = "RiverSDK.ShowFloatView"; // 是否显示浮标
	public static final String FLOAT_VIEW_LOCATION = "RiverSDK.FloatViewLocation";
	public static final String VERSION = "RiverSDK.Version";
	public static final String HIDE_SDK_LOGO = "RiverSDK.HideSDKLogo";// 是否隐藏 SDK Logo
	public static final String IS_LANDSCAPE = "RiverSDK.IsLandscape";
	public static final String STORE = "RiverSDK.Store";
	public static final String DEEP_LINK = "RiverSDK.DeepLink";
	public static final String SLD = "RiverSDK.SLD";
	public static final String TLD = "RiverSDK.TLD";
	public static final String CLOSE_UPDATE = "RiverSDK.CloseUpdate";
	public static final String PRE_REGISTER_ID = "RiverSDK.PreRegisterId";
	public static final String HIDE_ERROR_DIALOG = "RiverSDK.HideErrorDialog";
	public static final String WELCOME_DIALOG_ALPHA = "RiverSDK.WelcomeDialogAlpha";
	public static final String HUAWEI_APP_ID = "com.huawei.hms.client.appid";
	public static final String HUAWEI_CP_ID = "com.huawei.hms.client.cpid";
	public static final String HIDE_NAVIGATION_BAR = "RiverSDK.HideNavigationBar";
	public static final String ADAPT_CUTOUT = "RiverSDK.AdaptCutout";
	/**
	 * Holds RiverSDK.OpenLoginCache. The similarly named OPEN_LOGIN_CACHE at the top holds
	 * RiverSDK.OpenServerCache.
	 */
	public static final String OPEN_LOGIN_CACHE_FLAG = "RiverSDK.OpenLoginCache";
}
