package com.lanrato.riversdk.core.cloudsettings

import com.lanrato.riversdk.core.base.BaseEntityInterface

/**
 * River SDK 配置的模型
 */
data class RiverSDKSettings(
    var allowCloseLoginView: String?, // 是否允许关闭登录窗口
    var showSDKLoginCloseBtn: String?, // 是否显示登录窗口的关闭按钮
    var showSDKLogo: String?, // 是否显示 SDK 的 Logo
    var showBillingErrorDialog: String?, // 充值时是否弹出错误提示窗
    var openSDKUpdate: String?, // 是否开启 SDK 更新功能
    var showNotificationDialog: String?, // 是否显示通知框
    var openWebPreload: String?, // Web 预加载功能
    var userMode: String?, // 用户模式
    var appLanguage: String?, // 应用语言
    var thirdLoginList: List<String>?, // SDK登录支持的第三方登录列表
    var thirdShareList: List<String>?, // SDK分享支持的分享平台
    var phoneAreaCodeList: List<String>?, // 手机区号列表
    var showPreLoginView: String?, // 是否展示预登录页面
    var showWelcomeDialog: String?, // 是否展示欢迎窗
    var playPointsProductIds: String?, // Play Points 的 ProductId 集合
    var giftCardProductIds: String?, // GiftCard 的 ProductId 集合
    var preRegisterProductId: String?, // 预注册的 ProductId
    var koreaAgeLevel: String?, // 韩国登录时的年龄限制等级
    var brandTLD: String?,// 品牌顶级域名
    var brandSLD: String?,// 品牌二级域名
    var userCenterTag: String?,// 用户中心标识
    var reportEventBlockUrlPaths: String?, // 上报事件时屏蔽的 URL 路径
    var reportEventAllowUrlPaths: String?, // 上报事件时放行的 URL 路径
    var collectPPAction: String?, // 上报 Play Points 事件的配置
    var securityLevel: String?, // 安全等级
    var purchaseMode: String?, // 购买模式
    var openProductCache: String?, // 是否启用商品缓存功能

    var productMemoCacheExpiredTime: String?, // 商品内存缓存的过期时长
    var productFileCacheExpiredTime: String?, // 商品文件缓存的过期时长
    var sdkUseParamsEncrypt: String?, // sdk 是否启用 api 请求参数加密
    var sdkIAAConfig: String?, // sdk config of iaa module
    var sdkFpConfig: String?, // sdk config of fp module
    var sdkNetworkLatencyReport: String?, // 网络延迟是否上报
    var sdkNetworkLatencyStatistic : String?, // 网络延迟统计配置
    var googleLoginLib : String? // 谷歌登录库配置
): BaseEntityInterface
