/*
 * Holds a third-party login user's profile; every constructor field is a non-null string.
 */
package com.lanrato.riversdk.global.login.model

data class JsUserInfo (val serverName : String,val serverId
                       : String,val avatar : String,val roleName : String,val userId : String,
                       val loginAccount : String,
){
    /**
     * Consent fields sit outside the constructor, so equals, copy and toString ignore them.
     */
    var consentType : String = ""
    var consentMode : String =  ""
}
