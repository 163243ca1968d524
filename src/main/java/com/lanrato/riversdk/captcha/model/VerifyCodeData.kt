/*
 * Holds an account, its area code, an optional verification code and a sub-email flag.
 */
package com.lanrato.riversdk.captcha.model

data class VerifyCodeData(val account: String, val areaCode: String, val verifyCode: String?, val isSubEmail: Boolean)
