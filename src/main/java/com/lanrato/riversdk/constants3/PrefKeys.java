/*
 * Defines the string keys for stored SDK state: deep-link data, login accounts and tokens, user
 * type, role details, purchase and order data, resource versions and lists, upload progress,
 * dialog timing and language settings. The keys are plain constants with no logic. Code that
 * writes a value and code that later reads it must use the same constant. Most strings repeat
 * their constant's name, so a stored key can be traced back to its constant by searching for the
 * text.
 */
package com.lanrato.riversdk.constants3;

/**
 * Interface fields are implicitly public, static and final, so each key is a compile-time constant
 * that callers inline. Changing a string means lookups no longer find values written under the old
 * string, and every class using it must be recompiled.
 */
public interface PrefKeys {

    /*** 深度链接 Url */
    String PREF_DEEPLINK_URL = "PREF_DEEPLINK_URL";
    /*** 是否接入第三方支付 */
    String PREF_THRID_PLATFORM = "PREF_THRID_PLATFORM";
    /*** 是否记录数据 */
    String PREF_LOG_STATUS = "PREF_LOG_STATUS";
    /*** FCM Token */
    String PREF_FCM_TOKEN = "PREF_FCM_TOKEN";
    /*** 记录上一次显示权限弹窗时间 */
    String PREF_LAST_SHOW_PERMISSION_DIALOG_TIME = "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME";
    /*** 记录上一次显示权限弹窗次数 */
    String PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT = "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT";

    /**
     * Keys are matched by exact text, so case and spelling must agree in every reader and writer.
     * That holds for keys without a description too, such as this one and PREF_CONDITION_EVENT.
     */
    String PREF_NOTIFICATION_DATA = "PREF_NOTIFICATION_DATA";
    String PREF_CONDITION_EVENT = "PREF_CONDITION_EVENT";
    /*** 资源版本号 */
    String PREF_RESOURCE_VERSION = "PREF_RESOURCE_VERSION";
    /*** 静态资源列表 */
    String PREF_RESOURCE_LIST = "PREF_RESOURCE_LIST";
    /*** HTML 静态资源文件列表 */
    String PREF_HTML_LIST = "PREF_HTML_LIST";

    /*** 上一次获取登录的 UID */
    String PREF_USERID = "PREF_USERID";
    /*** 是否展示过登录 web */
    String PREF_FIRST_LOGIN_WEB_FLAG = "PREF_FIRST_LOGIN_WEB_FLAG";
    /*** 第一次登录成功的 UID */
    String PREF_FIRST_USERID = "PREF_FIRST_USERID";
    /*** 屏幕的方向 */
    String PREF_SCREEN_ORIENTATION = "PREF_SCREEN_ORIENTATION";
    /*** 第一次获取登录的玩家账号 */
    String PREF_FIRST_LOGINACCOUNT = "PREF_FIRST_LOGINACCOUNT";
    /*** 评价配置版本号 */
    String PREF_REVIEW_CONFIG_VERSION = "PREF_REVIEW_CONFIG_VERSION";
    /*** 上一次登录的玩家账号 */
    String PREF_LOGINACCOUNT = "PREF_LOGINACCOUNT";
    /*** 评价配置 */
    String PREF_REVIEW_CONFIG = "PREF_REVIEW_CONFIG";
    /*** 上一次登录的玩家名称 */
    String PREF_USERNAME = "PREF_USERNAME";
    String PREF_POPUP_SCORE_CONFIG = "PREF_POPUP_SCORE_CONFIG";
    /*** 上一次获取登录的认证密码 */
    String PREF_PWD = "PREF_PWD";
    /*** 上传 id */
    String PREF_UPLOAD_ID = "PREF_UPLOAD_ID";
    /*** 是否绑定 */
    String PREF_ISBIND = "PREF_ISBIND";
    /*** 上传 token */
    String PREF_UPLOAD_TOKEN = "PREF_UPLOAD_TOKEN";
    /*** 当前用户类型 */
    String PREF_CUR_USERTYPE = "PREF_CUR_USERTYPE";
    /*** 已上传完成的分块 */
    String PREF_UPLOAD_FINISHED_PARTS = "PREF_UPLOAD_FINISHED_PARTS";
    /*** 上一次登录的用户类型 */
    String PREF_USERTYPE = "PREF_USERTYPE";
    String PREF_FIREBASE_REPORT_STATUS = "PREF_FIREBASE_REPORT_STATUS";
    /*** 上一次绑定的用户 */
    String PREF_BINDINGUSER = "PREF_BINDINGUSER";
    /*** 上一次弹框的时间 */
    String PREF_LAST_POPUP_TIME = "PREF_LAST_POPUP_TIME";
    /*** 是否自动登录标识 */
    String PREF_AUTO_LOGON_FLAG = "PREF_AUTO_LOGON_FLAG";
    /*** 隐藏天数 */
    String PREF_HIDE_DAYS = "PREF_HIDE_DAYS";
    /*** 登录状态 */
    String PREF_LOGON_STATUS = "PREF_LOGON_STATUS";
    String PREF_WINDOW_SHOW_NUM_IN_DAY = "PREF_WINDOW_SHOW_NUM_IN_DAY";
    /*** 之前登录过的账号 */
    String PREF_ACCOUNTS = "PREF_ACCOUNTS";
    /*** 自定义弹窗的规则 */
    String PREF_CUSTOM_DIALOG_RULE = "PREF_CUSTOM_DIALOG_RULE";
    /*** 登录成功后的 token */
    String PREF_LOGIN_TOKEN = "PREF_LOGIN_TOKEN";
    /*** 上次上报设备信息的时间 */
    String LAST_TIME_REPORT_DEVICE_INFORMATION = "LAST_TIME_REPORT_DEVICE_INFORMATION";

    /*** 游戏 token */
    String PREF_GAME_TOKEN = "PREF_GAME_TOKEN";
    /*** API 地址 */
    String PREF_API_HOSTS = "PREF_API_HOSTS";
    /*** AUTOLOGIN Token */
    String PREF_AUTH_LOGIN = "PREF_AUTH_LOGIN";
    /*** BRAND Host */
    String PREF_BRAND_HOST = "PREF_BRAND_HOST";
    /*** AutoLogin V2 Param */
    String PREF_AUTOLOGIN_V2 = "PREF_AUTOLOGIN_V2";
    /*** DMM GamesId */
    String PREF_DMM_GAMESID = "PREF_DMM_GAMESID";
    /*** LoginTimestamp */
    String PREF_LOGIN_TIMESTAMP = "PREF_LOGIN_TIMESTAMP";
    /*** DMM GamesId 签名 */
    String PREF_DMM_GAMESID_SIGNATURE = "PREF_DMM_GAMESID_SIGNATURE";
    /*** SERVER CODE */
    String PREF_SERVER_CODE = "PREF_SERVER_CODE";
    /*** 复制标识 */
    String PREF_CLIPBOARDED_FLAG = "PREF_CLIPBOARDED_FLAG";
    /*** Role Id */
    String PREF_ROLE_ID = "PREF_ROLE_ID";
    /*** DMA 确认状态 */
    String PREF_DMA_AGREEMENT_STATE = "PREF_DMA_AGREEMENT_STATE";
    /*** Role Name */
    String PREF_ROLE_NAME = "PREF_ROLE_NAME";
    /*** DMA type */
    String PREF_DMA_TYPE_STATE = "PREF_DMA_TYPE_STATE";
    /*** Role Level */
    String PREF_ROLE_LEVEL = "PREF_ROLE_LEVEL";

    /*** 上一次登录成功的 UID */
    String PREF_PRE_UID = "PREF_PRE_UID";
    /*** gpid */
    String PREF_GPID = "PREF_GPID";
    /*** 自定义 UID */
    String PREF_CUSTOM_USERID = "PREF_CUSTOM_USERID";
    /*** 已安装的关联游戏 */
    String PREF_APPS = "PREF_APPS";
    /*** CP 的订单号 */
    String PREF_CP_ORDERID = "PREF_CP_ORDERID";
    /*** 商品 ID */
    String PREF_PRODUCTID = "PREF_PRODUCTID";
    /*** 商品订单 */
    String PREF_ORDERID = "PREF_ORDERID";
    /*** 扩展信息 */
    String PREF_REMARK = "PREF_REMARK";
    /*** 支付类型 */
    String PREF_PURCHASE_TYPE = "PREF_PURCHASE_TYPE";
    /*** 第三方充值状态 */
    String PREF_THRIDPAYMENT_STATUS = "PREF_THRIDPAYMENT_STATUS";
    /**
     * This key and PREF_UPGRADE_BILL below have no description. Their stored format is whatever
     * the writing code puts there, and readers must parse it the same way.
     */
    String PREF_MOBILE_OPEN_REQUESTED_IN_ADD_SERVER = "PREF_MOBILE_OPEN_REQUESTED_IN_ADD_SERVER";
    String PREF_UPGRADE_BILL = "PREF_UPGRADE_BILL";

    /*** 是否第一次购买商品 */
    String PREF_FIRST_PURCHASE = "PREF_FIRST_PURCHASE";

    /** 是否已经领取预注册奖励 */
    String PREF_IS_GET_PRE_REGISTER_REWARD = "PREF_IS_GET_PRE_REGISTER_REWEARD";

    /** 是否是预注册用户*/
    String PREF_IS_FROM_PRE_REGISTER = "PREF_IS_FROM_PRE_REGISTER";

    /** 存储购买的数据 */
    String PRE_STORE_PURCHASE_DATA = "PRE_STORE_PURCHASE_DATA";

    /** app locale 状态 */
    String PREF_APP_LOCALE = "PREF_APP_LOCALE";

    /** 应用的语言 */
    String PREF_APPLANGUAGE = "PREF_APPLANGUAGE";

    /** 第一次登录标识 */
    String PREF_FIRST_LOGON_FLAG = "PREF_FIRST_LOGON_FLAG";

    /*** 深度链接标识 */
    String PREF_DEEPLINK_FLAG = "PREF_DEEPLINK_FLAG";
}
