package com.lanrato.riversdk.idproviders

import android.content.ContentResolver
import android.provider.Settings

/** Reads Settings.Secure.ANDROID_ID; empty when it cannot be read. */
class AndroidIdProvider(private val contentResolver: ContentResolver) {

    fun getAndroidId(): String = try {
        Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    } catch (e: Exception) {
        ""
    }
}
