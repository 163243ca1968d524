/*
 * Stores popup throttling data (last popup times, hide-day counts and a per-day show count) in the
 * preferences file named by fileName. Every typed getter and setter forwards to PrefsUtils with
 * that file name, so instances built with different names keep separate data. Per-strategy values
 * use the global key plus an underscore and the id; for example, id "7" gives
 * PREF_LAST_POPUP_TIME_7. Values never written read back as 0 or false.
 */
package com.lanrato.riversdk.popup3

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.constants3.KeyValueStore
import com.lanrato.riversdk.utils.PrefsUtils

/**
 * 弹窗相关的本地存储
 */
class PopupPrefs(private val fileName: String) : KeyValueStore {
    /**
     * Log tag used only by the two hide-day setters.
     */
    private val tag = "PopupSPUtils"

    fun setLastPopupTime(ctx: Context?, timeStamp: Long) {
        setLong(ctx, "PREF_LAST_POPUP_TIME", timeStamp)
    }

    fun getLastPopupTime(ctx: Context?): Long {
        // Returns 0 when no popup time has been recorded in this file.
        return getLong(ctx, "PREF_LAST_POPUP_TIME", 0)
    }

    fun getStrategyLastPopupTime(ctx: Context?, strategyId: String): Long {
        // Separate from the global time; it is written here or by setPopupTimeWithAction when the
        // action id equals the strategy id.
        return getLong(ctx, "PREF_LAST_POPUP_TIME_" + strategyId, 0)
    }

    fun setStrategyLastPopupTime(ctx: Context?, strategyId: String, timeStamp: Long) {
        setLong(ctx, "PREF_LAST_POPUP_TIME_" + strategyId, timeStamp)
    }

    fun getStrategyHideDays(ctx: Context?, strategyId: String): Int {
        return getInt(ctx, "PREF_HIDE_DAYS_" + strategyId, 0)
    }

    /**
     * This class never resets the count by date; it changes only through setWindowShowNumInDay.
     */
    fun getWindowShowNumInDay(ctx: Context?): Int {
        return getInt(ctx, "PREF_WINDOW_SHOW_NUM_IN_DAY", 0)
    }

    fun setHideDays(ctx: Context?, days: Int) {
        LogHelper.d(tag, "setHideDays days=$days")
        setInt(ctx, "PREF_HIDE_DAYS", days)
    }

    fun setWindowShowNumInDay(ctx: Context?, num: Int) {
        setInt(ctx, "PREF_WINDOW_SHOW_NUM_IN_DAY", num)
    }

    fun getHideDays(ctx: Context?): Int {
        return getInt(ctx, "PREF_HIDE_DAYS", 0)
    }

    fun setStrategyHideDays(ctx: Context?, strategyId: String, days: Int) {
        LogHelper.d(tag, "setStrategyHideDays strategyId=$strategyId days=$days")
        setInt(ctx, "PREF_HIDE_DAYS_" + strategyId, days)
    }

    fun setPopupTimeWithAction(ctx: Context?, timeStamp: Long, tcaActionId: String) {
        // Writes the global and per-action timestamps together in one setBundle call, so
        // getLastPopupTime and getStrategyLastPopupTime(tcaActionId) return the same value
        // afterwards.
        val data = Bundle(5)
        data.putLong("PREF_LAST_POPUP_TIME", timeStamp)
        data.putLong("PREF_LAST_POPUP_TIME_" + tcaActionId, timeStamp)
        setBundle(ctx, data)
    }

    fun setFlag(ctx: Context?, key: String, status: Boolean) {
        // The key is used as given, with no prefix, in the same file as the popup keys.
        setBool(ctx, key, status)
    }

    fun getFlag(ctx: Context?, key: String): Boolean {
        // Returns false for a key that was never set.
        return getBool(ctx, key, false)
    }

    override fun setBool(ctx: Context?, key: String?, status: Boolean) {
        PrefsUtils.putBoolean(ctx, fileName, key, status)
    }

    override fun getBool(ctx: Context?, key: String?, defValue: Boolean): Boolean {
        return PrefsUtils.getBoolean(ctx, fileName, key, defValue)
    }

    override fun setBundle(ctx: Context?, data: Bundle?) {
        PrefsUtils.putBundle(ctx, fileName, data)
    }

    override fun setInt(ctx: Context?, key: String?, value: Int) {
        PrefsUtils.putInt(ctx, fileName, key, value)
    }

    override fun getInt(ctx: Context?, key: String?, defValue: Int): Int {
        return PrefsUtils.getInt(ctx, fileName, key, defValue)
    }

    override fun setLong(ctx: Context?, key: String?, status: Long) {
        PrefsUtils.putLong(ctx, fileName, key, status)
    }

    override fun getLong(ctx: Context?, key: String?, defValue: Long): Long {
        return PrefsUtils.getLong(ctx, fileName, key, defValue)
    }

    override fun setString(ctx: Context?, key: String?, value: String?) {
        PrefsUtils.putString(ctx, fileName, key, value)
    }

    override fun getString(ctx: Context?, key: String?, defValue: String?): String {
        return PrefsUtils.getString(ctx, fileName, key, defValue)
    }
}
