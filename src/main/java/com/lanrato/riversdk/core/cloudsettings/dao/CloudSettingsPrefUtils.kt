/*
 * Reads and writes typed cloud-settings values by key. Each setter forwards to an overload of b.b
 * and each getter to an overload of b.a, and every call passes the same file-name constant. Kotlin
 * chooses the overload from the static type of the value or default, so setInt and getInt reach
 * the Int overloads while setLong and getLong reach the Long ones.
 */
package com.lanrato.riversdk.core.cloudsettings.dao

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.a.f
import com.lanrato.riversdk.r1.a.b

class CloudSettingsPrefUtils : CloudSettingsSharePreKey, f {

    /**
     * Every read and write passes this name, so renaming it points all calls at a different file
     * and leaves values written under the old name unaddressed.
     */
    private val RIVERSDK_CLOUD_SETTINGS_SP_FILE = "RIVERSDK_CLOUD_SETTINGS_SP_FILE"

    /**
     * Unlike the other setters this takes no key; the whole bundle goes to b.b together with the
     * file name.
     */
    override fun setBundle(context: Context?, bundle: Bundle?) {
        b.b(context, RIVERSDK_CLOUD_SETTINGS_SP_FILE, bundle)
    }

    override fun setInt(context: Context?, key: String, value: Int) {
        b.b(context, RIVERSDK_CLOUD_SETTINGS_SP_FILE, key, value)
    }

    override fun setLong(context: Context?, key: String, value: Long) {
        b.b(context, RIVERSDK_CLOUD_SETTINGS_SP_FILE, key, value)
    }

    override fun setString(context: Context?, key: String, value: String) {
        b.b(context, RIVERSDK_CLOUD_SETTINGS_SP_FILE, key, value)
    }

    override fun setBool(context: Context?, key: String, value: Boolean) {
        b.b(context, RIVERSDK_CLOUD_SETTINGS_SP_FILE, key, value)
    }

    override fun getInt(context: Context?, key: String, defaultValue: Int): Int {
        return b.a(context, RIVERSDK_CLOUD_SETTINGS_SP_FILE, key, defaultValue)
    }

    override fun getLong(context: Context?, key: String, defaultValue: Long): Long {
        return b.a(context, RIVERSDK_CLOUD_SETTINGS_SP_FILE, key, defaultValue)
    }

    /**
     * This is the only getter with a nullable return, so callers must handle null even though the
     * default they pass is non-null.
     */
    override fun getString(context: Context?, key: String, defaultValue: String): String? {
        return b.a(context, RIVERSDK_CLOUD_SETTINGS_SP_FILE, key, defaultValue)
    }

    override fun getBool(context: Context?, key: String, defaultValue: Boolean): Boolean {
        return b.a(context, RIVERSDK_CLOUD_SETTINGS_SP_FILE, key, defaultValue)
    }
}
