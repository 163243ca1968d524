/*
 * Keeps the floating view's persisted settings in one named preference store. Each KeyValueStore
 * accessor hands the fixed store name and the key to PrefsUtils, so every value written through
 * this class, the typed helpers included, lands in the same store. The helpers fix the keys for
 * the never-show flag, the function info kept as Gson JSON, and the floating view URL.
 */
package com.lanrato.riversdk.floatview2

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.constants3.KeyValueStore
import com.lanrato.riversdk.core.floatview.model.FunctionInfo
import com.lanrato.riversdk.util.GsonProvider
import com.lanrato.riversdk.utils.PrefsUtils

class FloatViewPrefs : KeyValueStore {

    private val TAG = "FloatViewSPUtils"

    /**
     * Changing this name points every accessor at another store, so values saved under the old
     * name would no longer be read.
     */
    private val SP_STORAGE_NAME = "RIVERSDK_FLOATVIEW_SP_STORAGE"

    override fun getString(context: Context?, key: String?, defaultValue: String?): String {
        return PrefsUtils.getString(context, SP_STORAGE_NAME, key, defaultValue)
    }

    override fun setString(context: Context?, key: String?, value: String?) {
        PrefsUtils.putString(context, SP_STORAGE_NAME, key, value)
    }

    override fun getInt(context: Context?, key: String?, defaultValue: Int): Int {
        return PrefsUtils.getInt(context, SP_STORAGE_NAME, key, defaultValue)
    }

    override fun setInt(context: Context?, key: String?, value: Int) {
        PrefsUtils.putInt(context, SP_STORAGE_NAME, key, value)
    }

    override fun getBool(context: Context?, key: String?, defaultValue: Boolean): Boolean {
        return PrefsUtils.getBoolean(context, SP_STORAGE_NAME, key, defaultValue)
    }

    override fun setBool(context: Context?, key: String?, value: Boolean) {
        PrefsUtils.putBoolean(context, SP_STORAGE_NAME, key, value)
    }

    override fun getLong(context: Context?, key: String?, defaultValue: Long): Long {
        return PrefsUtils.getLong(context, SP_STORAGE_NAME, key, defaultValue)
    }

    override fun setLong(context: Context?, key: String?, value: Long) {
        PrefsUtils.putLong(context, SP_STORAGE_NAME, key, value)
    }

    /**
     * Unlike the other setters, no key is given; how the Bundle's entries are stored is up to
     * PrefsUtils.
     */
    override fun setBundle(context: Context?, bundle: Bundle?) {
        PrefsUtils.putBundle(context, SP_STORAGE_NAME, bundle)
    }

    /**
     * Defaults to false, so the view counts as allowed until setNeverShow(true) is stored.
     */
    fun isNeverShow(context: Context?): Boolean {
        return getBool(context, "PREF_FLOATVIEW_NEVER_SHOW", false)
    }

    fun setNeverShow(context: Context?, isNeverShow: Boolean) {
        setBool(context, "PREF_FLOATVIEW_NEVER_SHOW", isNeverShow)
    }

    /**
     * A null functionInfo stores an empty string, which getFunctionInfo reads back as null.
     */
    fun saveFunctionInfo(context: Context?, functionInfo: FunctionInfo?) {
        var functionJson =
                functionInfo?.let { GsonProvider.getGson().toJson(it) }
        setString(context, "PREF_FLOAT_VIEW_FUN_INFO", functionJson ?: "")
    }

    fun getFunctionInfo(context: Context?): FunctionInfo? {
        val json = getString(context, "PREF_FLOAT_VIEW_FUN_INFO", "")
        return try {
            // An empty string becomes null here and Gson returns null for null input, so a cleared
            // or absent entry yields null without reaching the catch. Malformed JSON is logged
            // with its text and also yields null.
            val data = json.takeIf { it.isNotEmpty() }
            GsonProvider.getGson().fromJson(data, FunctionInfo::class.java)
        } catch (e: Exception) {
            LogHelper.e(TAG, "getFloatViewFunInfo error:$e")
            LogHelper.d(TAG, "getFloatViewFunInfo json:$json")
            null
        }
    }

    fun saveFloatViewUrl(context: Context?, url: String?) {
        setString(context, "PREF_FLOAT_VIEW_URL", url)
    }

    fun getFloatViewUrl(context: Context?): String {
        return getString(context, "PREF_FLOAT_VIEW_URL", "")
    }
}
