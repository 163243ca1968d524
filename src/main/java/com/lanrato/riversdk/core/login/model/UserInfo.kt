package com.lanrato.riversdk.core.login.model

/** A saved account and its password. */
data class UserInfo(val username: String, val password: String)
