/*
 * Holds a human-verification outcome whose code (1 success, 2 failure, 0 cancel) alone drives
 * data-class equality; the ticket, randstr, appId and error fields are mutable extras.
 */
package com.lanrato.riversdk.captcha.model

/**
 * 人机验证结果
 */
data class CaptchaVerifyResult(val code:Int){

    companion object{
        //验证成功
        val SUCCESS=CaptchaVerifyResult(1)
        //验证失败
        val FAIL=CaptchaVerifyResult(2)
        //用户取消
        val CANCEL=CaptchaVerifyResult(0)

    }

    //人机验证结果
    var appId: String = ""

    //人机验证结果
    var captchaRandstr: String = ""

    //人机验证结果
    var captchaTicket: String = ""

    //人机验证结果
    var errorCode: String = ""

    //人机验证结果
    var errorMessage:String = ""
}
