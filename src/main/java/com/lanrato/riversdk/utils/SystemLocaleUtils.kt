package com.lanrato.riversdk.utils

import android.content.res.Resources

/**
 * The device's own locale, regardless of the locale the app applies.
 */
object SystemLocaleUtils {

    @JvmStatic
    fun getSystemLanguage(): String = Resources.getSystem().configuration.locales[0].language

    @JvmStatic
    fun getSystemCountry(): String = Resources.getSystem().configuration.locales[0].country
}
