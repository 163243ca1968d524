/*
 * Stores cloud configuration values by passing each typed get and set of the KeyValueStore
 * contract straight to PrefsUtils, always with the same preference file name. It holds no values
 * of its own, so every read and write goes through PrefsUtils.
 */
package com.lanrato.riversdk.g

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.constants3.KeyValueStore
import com.lanrato.riversdk.utils.PrefsUtils

// cloud 的配置数据 存储sp文件
class CloudSettingsStore : KeyValueStore, ConfigKeys {

    /**
     * Every getter and setter below passes this one file name. It is never reassigned in this
     * class, so a value set under a key is looked up in the same file by the matching getter with
     * that key.
     */
    private var fileName = "RIVERSDK_CLOUD_SETTINGS_SP_FILE"

    override fun getString(context: Context?, key: String, defaultValue: String?): String? {
        return PrefsUtils.getString(context, fileName, key, defaultValue)
    }

    override fun setString(context: Context?, key: String, value: String) {
        PrefsUtils.putString(context, fileName, key, value)
    }

    override fun getInt(context: Context?, key: String, defaultValue: Int): Int {
        return PrefsUtils.getInt(context, fileName, key, defaultValue)
    }

    override fun setInt(context: Context?, key: String, value: Int) {
        PrefsUtils.putInt(context, fileName, key, value)
    }

    override fun getBool(context: Context?, key: String, defaultValue: Boolean): Boolean{
        return PrefsUtils.getBoolean(context, fileName, key, defaultValue)
    }

    override fun setBool(context: Context?, key: String, value: Boolean) {
        PrefsUtils.putBoolean(context, fileName, key, value)
    }

    override fun getLong(context: Context?, key: String, defaultValue: Long): Long{
        return PrefsUtils.getLong(context, fileName, key, defaultValue)
    }

    override fun setLong(context: Context?, key: String, value: Long) {
        PrefsUtils.putLong(context, fileName, key, value)
    }

    /**
     * Unlike the typed setters, this takes no key. PrefsUtils receives only the bundle and the
     * file name, so any keys written come from the bundle rather than from the caller.
     */
    override fun setBundle(context: Context?, bundle: Bundle?) {
        PrefsUtils.putBundle(context, fileName, bundle)
    }
}
