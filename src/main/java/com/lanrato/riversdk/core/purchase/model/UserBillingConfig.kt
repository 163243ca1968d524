package com.lanrato.riversdk.core.purchase.model

/**
 * 一些与用户账号相关的商店配置信息
 */
data class UserBillingConfig(val countryCode: String)
