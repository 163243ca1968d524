/*
 * Wraps one country code string, the only billing setting it carries.
 */
package com.lanrato.riversdk.billing

data class UserBillingConfig(
    val countryCode:String
)
