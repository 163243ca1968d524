/*
 * Stores the client, SDK-version and server fingerprint strings, plus the time the server
 * fingerprint was saved, in a separate preferences file named by SP_STORAGE_NAME. Each typed
 * getter and setter pairs one fixed key with the generic KeyValueStore methods. Those methods all
 * pass SP_STORAGE_NAME to PrefsUtils, so these values are kept apart from other preference files.
 * A missing fingerprint reads back as an empty string, and a missing timestamp reads back as 0.
 */
package com.lanrato.riversdk.fingerprint

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.utils.PrefsUtils
import com.lanrato.riversdk.constants3.KeyValueStore

/**
 * 负责管理本地保存的指纹信息，使用独立的SP存储空间。
 */
object FingerprintStore : KeyValueStore {
    /**
     * Every override below passes this name to PrefsUtils. Changing it would make reads look in a
     * different storage from the one earlier writes used.
     */
    private const val SP_STORAGE_NAME = "RIVERSDK_FP_SP_STORAGE"
    /**
     * These key strings are what gets saved. If one is renamed, values saved under the old key are
     * no longer found by these getters.
     */
    private const val CLIENT_FP_KEY = "PENINKSDK_CLIENT_FP_KEY"
    private const val SDK_VERSION_FP_KEY = "PENINKSDK_FP_BY_PENINK_VERSION"
    private const val SERVER_FP_KEY = "PENINKSDK_SERVER_FP_KEY"
    private const val SERVER_FP_TIMESTAMP_KEY = "PENINKSDK_SERVER_FP_TIMESTAMP_KEY"  // 本地服务器指纹的保存时间戳

    fun getClientFingerprint(context: Context?): String {
        return getString(context, CLIENT_FP_KEY, "")
    }

    fun setClientFingerprint(context: Context?, clientFpStr: String) {
        setString(context, CLIENT_FP_KEY, clientFpStr)
    }

    fun getSdkVersionFingerprint(context: Context?): String {
        return getString(context, SDK_VERSION_FP_KEY, "")
    }

    fun setSdkVersionFingerprint(context: Context?, sdkVersionFp: String) {
        setString(context, SDK_VERSION_FP_KEY, sdkVersionFp)
    }

    fun getServerFingerprint(context: Context?): String {
        return getString(context, SERVER_FP_KEY, "")
    }

    fun setServerFingerprint(context: Context?, serverFpStr: String) {
        setString(context, SERVER_FP_KEY, serverFpStr)
    }

    /**
     * Returns 0L when no timestamp has been saved, so a zero result means the server fingerprint
     * was never recorded.
     */
    fun getServerFingerprintTimestamp(context: Context?): Long {
        return getLong(context, SERVER_FP_TIMESTAMP_KEY, 0L)
    }

    fun setServerFingerprintTimestamp(context: Context?, serverFpTimestamp: Long) {
        setLong(context, SERVER_FP_TIMESTAMP_KEY, serverFpTimestamp)
    }

    override fun getBool(context: Context?, key: String, defaultValue: Boolean): Boolean {
        return PrefsUtils.getBoolean(context, SP_STORAGE_NAME, key, defaultValue)
    }

    override fun getInt(context: Context?, key: String, defaultValue: Int): Int {
        return PrefsUtils.getInt(context, SP_STORAGE_NAME, key, defaultValue)
    }

    override fun getLong(context: Context?, key: String, defaultValue: Long): Long {
        return PrefsUtils.getLong(context, SP_STORAGE_NAME, key, defaultValue)
    }

    override fun getString(context: Context?, key: String, defaultValue: String): String {
        return PrefsUtils.getString(context, SP_STORAGE_NAME, key, defaultValue)
    }

    override fun setBool(context: Context?, key: String, value: Boolean) {
        PrefsUtils.putBoolean(context, SP_STORAGE_NAME, key, value)
    }

    /**
     * Unlike the other setters, this one takes no key and hands the whole Bundle to
     * PrefsUtils.putBundle for this storage.
     */
    override fun setBundle(context: Context?, data: Bundle?) {
        PrefsUtils.putBundle(context, SP_STORAGE_NAME, data)
    }

    override fun setInt(context: Context?, key: String, value: Int) {
        PrefsUtils.putInt(context, SP_STORAGE_NAME, key, value)
    }

    override fun setLong(context: Context?, key: String, value: Long) {
        PrefsUtils.putLong(context, SP_STORAGE_NAME, key, value)
    }

    /**
     * The value may be null and is passed on to PrefsUtils unchanged.
     */
    override fun setString(context: Context?, key: String, value: String?) {
        PrefsUtils.putString(context, SP_STORAGE_NAME, key, value)
    }
}
