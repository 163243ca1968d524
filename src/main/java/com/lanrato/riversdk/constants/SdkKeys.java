/*
 * Collects the string keys the SDK refers to by name into public static final fields, so callers
 * share one spelling per key. Values mix upper-case names such as GAME_TOKEN, camelCase names such
 * as serverToken and lower-case names such as sdk_state. Several constants share a value or differ
 * from another only in case, so the exact value, not the constant name, decides which entry a
 * lookup hits. These are compile-time constants, so code compiled against them holds the literal
 * text, and a changed value only reaches callers that are recompiled.
 */
package com.lanrato.riversdk.constants;

public class SdkKeys {

    /**
     * ZA_STATE and SDK_STATE are two different strings, not two spellings of one key, so each
     * addresses its own entry.
     */
    public static final String ZA_STATE = "ZA_STATE";
    public static final String SDK_STATE = "sdk_state";
    public static final String TCA = "tca";
    public static final String PHONE_AREA_CODE_LIST = "phoneAreaCodeList";

    /**
     * Each IS_BIND_ value is spelled exactly like its constant name, so a constant can be renamed
     * without touching its value, but changing the string would no longer match data written under
     * the old text.
     */
    public static final String IS_BIND_FB = "IS_BIND_FB";
    public static final String IS_BIND_GP = "IS_BIND_GP";
    public static final String IS_BIND_TW = "IS_BIND_TW";
    public static final String IS_BIND_VK = "IS_BIND_VK";
    public static final String IS_BIND_LINE = "IS_BIND_LINE";
    public static final String IS_BIND_NAVER = "IS_BIND_NAVER";
    public static final String IS_BIND_HW = "IS_BIND_HW";
    public static final String IS_BIND_PGS = "IS_BIND_PGS";
    public static final String IS_BIND_EMAIL = "IS_BIND_EMAIL";
    public static final String IS_BIND_PHONE = "IS_BIND_PHONE";
    public static final String IS_BIND_THIRD = "IS_BIND_THIRD";

    public static final String GAME_TOKEN = "GAME_TOKEN";
    public static final String LOG_ID = "logId";
    public static final String CODE = "code";

    public static final String AREA = "AREA";
    public static final String VERSION = "VERSION";
    /**
     * Differs from VERSION only by case; Java string keys in maps and JSON objects compare
     * case-sensitively, so VERSION and version name separate entries.
     */
    public static final String VERSION_LOWER = "version";
    public static final String IS_UPGRADE = "IS_UPGRADE";
    public static final String NEED_COMPLETE = "NEED_COMPLETE";
    public static final String UPDATE = "UPDATE";
    public static final String DOWNLOAD_URL = "DOWNLOAD_URL";
    public static final String REMARK = "REMARK";
    public static final String LOGIN_ACCOUNT = "LOGIN_ACCOUNT";
    public static final String CUSTOM_DIALOG = "CUSTOM_DIALOG";
    /**
     * The constant is named GA_NAME but its value is GP_NAME, so code that reads this entry by its
     * literal text must use GP_NAME.
     */
    public static final String GA_NAME = "GP_NAME";
    public static final String FB_NAME = "FB_NAME";
    public static final String TW_NAME = "TW_NAME";
    public static final String HUAWEI_NAME = "HUAWEI_NAME";
    public static final String LINE_NAME = "LINE_NAME";
    public static final String VK_NAME = "VK_NAME";
    public static final String NAVER_NAME = "NAVER_NAME";
    public static final String UPGRADE_NAME = "UPGRADE_NAME";
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    /**
     * The four token_ keys differ only in their last letter, so a slip in that one letter quietly
     * addresses another token's entry instead of failing.
     */
    public static final String TOKEN_V = "token_v";
    public static final String TOKEN_D = "token_d";
    public static final String TOKEN_Z = "token_z";
    public static final String TOKEN_U = "token_u";
    public static final String SERVER_TOKEN = "serverToken";
    public static final String IS_ALLOWED = "isAllowed";
    public static final String BINDING_USER = "BINDING_USER";

    /**
     *   The time of registering the game account
     */
    public static final String REGISTER_TIME = "REGISTER_TIME";
    public static final String ORIGIN_USER_TYPE = "ORIGIN_USER_TYPE";

    /**
     * Like GA_NAME, GA_ACCOUNT holds a GP_ prefix, so the stored key is GP_ACCOUNT.
     */
    public static final String GA_ACCOUNT = "GP_ACCOUNT";
    public static final String FB_ACCOUNT = "FB_ACCOUNT";
    public static final String TW_ACCOUNT = "TW_ACCOUNT";
    public static final String HUAWEI_ACCOUNT = "HUAWEI_ACCOUNT";
    public static final String LINE_ACCOUNT = "LINE_ACCOUNT";
    public static final String VK_ACCOUNT = "VK_ACCOUNT";
    public static final String NAVER_ACCOUNT = "NAVER_ACCOUNT";
    public static final String UPLOAD_ID = "uploadId";
    public static final String UPLOAD_RELATE_ID = "uploadRelateId";
    /**
     * Equals the literal msg key that the error message processors read from and overwrite in the
     * error bundle, so changing this value alone would not change what they use.
     */
    public static final String MSG = "msg";
    public static final String TIMESTAMP = "TIMESTAMP";
    public static final String APP_OWNER = "appOwner";

    /**
     * ID_ALT and ID both hold ID, so either constant reads or writes the same entry; they cannot
     * keep two separate values apart.
     */
    public static final String ID_ALT = "ID";
    public static final String PID = "PID";
    public static final String ID = "ID";
    public static final String SID = "SID";
    public static final String AGREEMENT_URLS = "AGREEMENT_URLS";
    public static final String ANDROID_STATE = "ANDROID_STATE";
    public static final String DEVICE = "device";
    public static final String RIVER_SDK = "riverSdk";
    public static final String ANDROID_TERMS_STATE = "ANDROID_TERMS_STATE";

    /**
     *    user type
     */
    public static final String USER_TYPE = "USER_TYPE";

    public static final String PLAY_POINTS_PRODUCT_IDS = "playPointsProductIds";
    public static final String GIFT_CARD_PRODUCT_IDS = "giftCardProductIds";
    /**
     * The value is spelled isOldAggreed, which differs from the constant name, and lookups must
     * match this exact spelling to find the entry.
     */
    public static final String IS_OLD_AGREED = "isOldAggreed";

    public static final String USER_CENTER_TAG = "userCenterTag";
    /**
     * The JSON_ prefix belongs only to the constant names; the values money, days and sdkPopup
     * carry no prefix.
     */
    public static final String JSON_MONEY = "money";
    public static final String JSON_DAYS = "days";
    /**
     * Holds the same sdkPopup text as SDK_POPUP below, so the two constants name one and the same
     * entry.
     */
    public static final String JSON_SDK_POPUP = "sdkPopup";

    public static final String DATA = "data";

    /**
     * RESULT_KEY and RESULT_UPPER differ only by case and so name two distinct keys.
     */
    public static final String RESULT_KEY = "result";
    public static final String RESULT_UPPER = "RESULT";

    public static final String PRODUCT_ID = "productId";

    public static final String INNER_DOMAIN = "innerDomain";
    public static final String DOMAIN = "domain";

    public static final String EXT_RESERVED = "extReserved";
    public static final String LOGIN_TOKEN = "LOGIN_TOKEN";

    public static final String PURCHASE_MODE = "purchaseMode";
    public static final String USER_MODE = "userMode";

    public static final String GAME_BUTTON = "gameButton";
    public static final String SDK_POPUP = "sdkPopup";
    public static final String SDK_SECURITY_LEVEL = "sdkSecurityLevel";
    public static final String SDK_LOG = "SDK_LOG";

    public static final String BAN_START_DATE = "BAN_START_DATE";
    public static final String BAN_REASON = "BAN_REASON";
    public static final String ACCOUNT_BAN = "ACCOUNT_BAN";

    public static final String IS_BINDING = "IS_BINDING";

    public static final String GAME_ID = "GAME_ID";

    public static final String ISLAST = "ISLAST";
    /**
     * The value is ISLOGOUT with no underscore, unlike the constant name, matching the style of
     * ISLAST above.
     */
    public static final String IS_LOGOUT = "ISLOGOUT";

    public static final String WEB_VIEW_TOKEN = "WEB_VIEW_TOKEN";

    //sign suffix
    public static final String SIGN = "sign";
    /**
     * The two suffixes start with an underscore and are not keys by themselves; concatenated after
     * a key, as in LOGIN_TOKEN + SIGN_SUFFIX, they would give LOGIN_TOKEN_sign.
     */
    public static final String SIGN_SUFFIX = "_sign";
    public static final String TIMESTAMP_SUFFIX = "_timestamp";
    public static final String LOGIN_UNIQUEID = "LOGIN_UNIQUEID";
    public static final String SDK_FP_CONFIG = "sdkFpConfig";
    public static final String PACKAGE_INTEGRITY = "packageIntegrity";
    public static final String DEVICE_LEGALITY = "deviceLegality";
    public static final String TOKEN = "token";

    /**
     * ERROR_CODE, ERROR_CODE_LOWER and ERROR_CODE_V2 are three separate keys: the second differs
     * by case, the third by its suffix.
     */
    public static final String ERROR_CODE = "ERROR_CODE";
    public static final String ERROR_CODE_LOWER = "error_code";
    public static final String ERROR_CODE_V2 = "ERROR_CODE_V2";
    public static final String FB_LOGIN_TYPE = "fbLoginType";
    public static final String TW_LOGIN_TYPE = "twLoginType";
    public static final String GOOGLE_LOGIN_LIB = "googleLoginLib";
    public static final String THIRD_LOGIN_LIST = "thirdLoginList";
    public static final String THIRD_SHARE_LIST = "thirdShareList";

    public static final String IS_TWITTER_SHARE_BY_SYSTEM = "isTwitterShareBySystem";

    public static final String AD_LIST = "adList";
    public static final String SDK_USE_PARAMS_ENCRYPT = "sdkUseParamsEncrypt";

    public static final String SHOW_RED_TIME= "SHOW_RED_TIME";

    public static final String CONFIG = "config";
    public static final String APP_LANGUAGE = "appLanguage";

    public static final String SDK_NETWORK_LATENCY_STATISTIC = "sdkNetworkLatencyStatistic";
    public static final String SDK_NETWORK_LATENCY_REPORT = "sdkNetworkLatencyReport";
    public static final String BLOCK_NET_REPORT_URL_PATH_LIST = "blockNetReportUrlPathList";
    public static final String ALLOW_NET_REPORT_URL_PATH_LIST = "allowNetReportUrlPathList";

    public static final String ORDER_ID = "orderId";
    public static final String COLLECT_PPACTION = "collectPPAction";
    public static final String MERCHANT_NAME = "merchantName";
    public static final String FIRST_PLAY = "FIRST_PLAY";
    public static final String FORWARD_LINK = "FORWARD_LINK";

    public static final String EMAIL = "EMAIL";
    public static final String KOREAN_AGE_LEVEL = "koreanAgeLevel";
    public static final String FLOAT_LAYER = "floatLayer";

    public static final String POPUP_IDS = "popupIds";

    /**
     * PROTOCOL_POPUP is a prefix of PROTOCOL_POPUP_SWITCH, so a startsWith test on keys would
     * match both; only an exact comparison keeps them apart.
     */
    public static final String PROTOCOL_POPUP = "PROTOCOL_POPUP";
    public static final String PROTOCOL_POPUP_SWITCH = "PROTOCOL_POPUP_SWITCH";

    public static final String BRAND_SLD = "brandSLD";
    public static final String BRAND_TLD = "brandTLD";

    public static final String ALLOW_CLOSE_LOGIN_VIEW = "allowCloseLoginView";
    public static final String SHOW_SDK_LOGO = "showSDKLogo";
    public static final String SHOW_SDK_LOGIN_CLOSE_BTN = "showSDKLoginCloseBtn";

    public static final String DEEP_LINK_ID = "deepLinkId";

    public static final String TW_CONSUMER_KEY = "twConsumerKey";
    public static final String TW_CONSUMER_SECRET = "twConsumerSecret";

    public static final String FUNCTION_CONFIG_ID = "FUNCTION_CONFIG_ID";
    public static final String FUNCTION_TYPE = "FUNCTION_TYPE";
    /**
     * The constant is named FUNCTION_WIDGET but holds FUNCTION_ICON, so the stored key follows the
     * ICON spelling.
     */
    public static final String FUNCTION_WIDGET = "FUNCTION_ICON";
    public static final String FUNCTION_OPEN = "FUNCTION_OPEN";
    public static final String FUNCTION_NAME = "FUNCTION_NAME";

    public static final String FUNCTION_LISTS = "function_lists";
    public static final String HAS_RED_POINT = "HAS_RED_POINT";
    public static final String SDK_ICON = "sdk_icon";

    public static final String RULE_STYLE = "RULE_STYLE";
    /**
     * RULE_STYLE and ruleStyle differ in case and in the underscore, so even a case-insensitive
     * comparison treats them as different keys.
     */
    public static final String RULE_STYLE_LOWER = "ruleStyle";
    public static final String CHECKED = "checked";

    public static final String ACTIVITY_ID = "ACTIVITY_ID";


    public static final String TA_LIST = "taList";
    public static final String TCA_ACTION_ID = "tcaActionId";

    public static final String OPEN_SDK_UPDATE = "openSDKUpdate";
    public static final String OPEN_WEB_PRELOAD = "openWebPreload";
    /**
     * The value begins with show while the constant name does not, so a search by value needs
     * showKoreanPreLoginView.
     */
    public static final String KOREAN_PRE_LOGIN_VIEW = "showKoreanPreLoginView";
    public static final String SHOW_TOAST = "SHOW_TOAST";
    public static final String PART = "part";
    public static final String PARTS = "parts";
    public static final String URL = "url";
    public static final String REQUEST_ID = "requestId";

    public static final String IS_SHOW = "isShow";
    public static final String IS_CONTINUE = "isContinue";

    public static final String UID = "UID";

    public static final String PRODUCT_MEMO_CACHE_EXPIRED_TIME = "productMemoCacheExpiredTime";
    public static final String PRODUCT_FILE_CACHE_EXPIRED_TIME = "productFileCacheExpiredTime";
    public static final String OPEN_PRODUCT_CACHE = "openProductCache";
    public static final String APP_SCORE = "appScore";
    public static final String POPUP_SCORE = "popupScore";
    public static final String PRE_REGISTER_PRODUCT_ID = "preRegisterProductId";

    public static final String IAA_CONFIG = "iaaConfig";

    public static final String SHOW_NOTIFICATION_DIALOG = "showNotificationDialog";
    public static final String SHOW_WELCOME_DIALOG = "showWelcomeDialog";
    public static final String IS_SHOW_RED_DOT = "isShowRedDot";
    public static final String SHOW_BILLING_ERROR_DIALOG = "showBillingErrorDialog";

    public static final String DEEP_LINK_POPUP = "deepLinkPopup";

    public static final String ROLE_LEVEL_LIMIT = "ROLE_LEVEL_LIMIT";
    public static final String SHOW_RED_POINT = "SHOW_RED_POINT";

    public static final String OPEN_LOGIN_CACHE = "openLoginCache";

    /**
     * POPUP_EVENT is a prefix of POPUP_EVENT_VALUE, so prefix matching would confuse the two keys.
     */
    public static final String POPUP_EVENT = "popupEvent";
    public static final String POPUP_EVENT_VALUE = "popupEventValue";
    public static final String IS_TRIGGER = "isTrigger";

    public static final String NEED_POPUP = "NEED_POPUP";
    public static final String POPUP_BTN_URL = "POPUP_BTN_URL";
    public static final String POPUP_BTN_TEXT = "POPUP_BTN_TEXT";
    /**
     * cpOrderId, coOrderId and sdkOrderId differ only in their first letters, so each must be
     * copied exactly to read the intended order id.
     */
    public static final String CP_ORDER_ID = "cpOrderId";

    public static final String CO_ORDER_ID = "coOrderId";
    public static final String SDK_ORDER_ID = "sdkOrderId";
}
