package com.lanrato.riversdk.captcha.model

/**
 * 人机验证结果
 */
data class CaptchaVerifyResult(val code:Int){

    /**
     * Equality and hashCode use only code, so a result carrying a ticket still equals SUCCESS.
     */
    companion object{
        //验证成功
        val SUCCESS=CaptchaVerifyResult(1)
        //验证失败
        val FAIL=CaptchaVerifyResult(2)
        //用户取消
        val CANCEL=CaptchaVerifyResult(0)

    }

    //人机验证结果
    var sessionId: String = ""

    //人机验证结果
    var ticket: String = ""

    //人机验证结果
    var message: String = ""

    //人机验证结果
    var sessionKey: String = ""

    //人机验证结果
    var extra:String = ""
}
