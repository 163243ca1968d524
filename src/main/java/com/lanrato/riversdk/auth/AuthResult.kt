/*
 * Holds four nullable fields; hasIdToken is false for null or empty idToken.
 */
package com.lanrato.riversdk.auth

data class AuthResult (
    val name: String?,
    val avatarUri: String?,
    val id: String?,

    // user id token
    val idToken: String?
) {

    fun hasIdToken(): Boolean {
        return !idToken.isNullOrEmpty()
    }

}
