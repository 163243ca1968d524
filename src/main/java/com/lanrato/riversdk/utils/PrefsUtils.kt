/*
 * Wraps SharedPreferences so that every read goes through prefs, which resolves the context and
 * file name, and every write goes through edit, which runs the given changes on one editor and
 * applies them. Overloads without a name pass DEFAULT_NAME explicitly, and a null name in the
 * others falls back to it as well. Writes use apply, so they reach disk asynchronously, while
 * reads in the same process see them at once.
 */
package com.lanrato.riversdk.utils

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle

/**
 * Reads and writes values in named SharedPreferences files. Calls without a file name use
 * DEFAULT_NAME. A null context reads as the default value and writes nothing.
 */
object PrefsUtils {
    private const val DEFAULT_NAME = "RIVERSDK_SP_STORAGE"

    private fun prefs(context: Context?, name: String?): SharedPreferences? =
        context?.getSharedPreferences(name ?: DEFAULT_NAME, Context.MODE_PRIVATE)

    private fun edit(context: Context?, name: String?, block: SharedPreferences.Editor.() -> Unit) {
        // The inner apply runs block with the editor as receiver, and the outer one commits with
        // SharedPreferences apply; a null context skips both, so nothing is written.
        prefs(context, name)?.edit()?.apply { block() }?.apply()
    }

    @JvmStatic
    fun contains(context: Context?, name: String?, key: String?): Boolean =
        prefs(context, name)?.contains(key) ?: false

    @JvmStatic
    fun remove(context: Context?, name: String?, key: String?) {
        edit(context, name) { remove(key) }
    }

    @JvmStatic
    fun getBoolean(context: Context?, name: String?, key: String?, defaultValue: Boolean): Boolean =
        prefs(context, name)?.getBoolean(key, defaultValue) ?: defaultValue

    @JvmStatic
    fun putBoolean(context: Context?, name: String?, key: String?, value: Boolean) {
        edit(context, name) { putBoolean(key, value) }
    }

    @JvmStatic
    fun getInt(context: Context?, name: String?, key: String?, defaultValue: Int): Int =
        prefs(context, name)?.getInt(key, defaultValue) ?: defaultValue

    @JvmStatic
    fun getInt(context: Context?, key: String?, defaultValue: Int): Int =
        getInt(context, DEFAULT_NAME, key, defaultValue)

    @JvmStatic
    fun putInt(context: Context?, name: String?, key: String?, value: Int) {
        edit(context, name) { putInt(key, value) }
    }

    @JvmStatic
    fun putInt(context: Context?, key: String?, value: Int) {
        putInt(context, DEFAULT_NAME, key, value)
    }

    @JvmStatic
    fun getLong(context: Context?, name: String?, key: String?, defaultValue: Long): Long =
        prefs(context, name)?.getLong(key, defaultValue) ?: defaultValue

    @JvmStatic
    fun putLong(context: Context?, name: String?, key: String?, value: Long) {
        edit(context, name) { putLong(key, value) }
    }

    /** The stored string, else [defaultValue], else "". */
    @JvmStatic
    fun getString(context: Context?, name: String?, key: String?, defaultValue: String?): String =
        prefs(context, name)?.getString(key, defaultValue) ?: defaultValue ?: ""

    @JvmStatic
    fun getString(context: Context?, key: String?, defaultValue: String?): String =
        getString(context, DEFAULT_NAME, key, defaultValue)

    @JvmStatic
    fun putString(context: Context?, name: String?, key: String?, value: String?) {
        edit(context, name) { putString(key, value) }
    }

    @JvmStatic
    fun putString(context: Context?, key: String?, value: String?) {
        putString(context, DEFAULT_NAME, key, value)
    }

    /** Writes every entry of [bundle] in one go; a null entry removes its key. */
    @JvmStatic
    fun putBundle(context: Context?, name: String?, bundle: Bundle?) {
        // A null bundle returns before an editor is opened, so no empty apply is issued.
        if (bundle == null) {
            return
        }
        // All keys go through a single editor and one apply, so the file receives the whole bundle
        // together.
        edit(context, name) {
            for (key in bundle.keySet()) {
                // Bundle.get is deprecated, but its untyped result lets the when choose the put by
                // runtime type.
                @Suppress("DEPRECATION")
                when (val value = bundle.get(key)) {
                    // A null value removes the key. Any type not listed, for example the Double
                    // 1.5, is stored as the text "1.5" and must be read back with getString.
                    null -> remove(key)
                    is Boolean -> putBoolean(key, value)
                    is Int -> putInt(key, value)
                    is Long -> putLong(key, value)
                    is Float -> putFloat(key, value)
                    else -> putString(key, value.toString())
                }
            }
        }
    }
}
