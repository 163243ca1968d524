package com.lanrato.riversdk.common.log

import android.content.Context
import android.util.Log

/** The SDK's log: every line goes to logcat under "RiverSDK/<tag>"; debug lines only while debug mode is on. */
object LogHelper {
    private const val PREFIX = "RiverSDK/"
    private const val PREFS = "river_sdk_log"

    @JvmStatic
    var debugEnabled = true

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        if (debugEnabled) Log.d(PREFIX + tag, msg.toString())
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        Log.i(PREFIX + tag, msg.toString())
    }

    @JvmStatic
    @JvmOverloads
    fun w(tag: String?, msg: String?, tr: Throwable? = null) {
        Log.w(PREFIX + tag, msg.toString(), tr)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, msg: String?, tr: Throwable? = null) {
        Log.e(PREFIX + tag, msg.toString(), tr)
    }

    /** An error line under the SDK's own tag, for callers that give only the message. */
    @JvmStatic
    fun e(msg: String?) {
        e("RiverSDK", msg)
    }

    @JvmStatic
    fun exception(tag: String?, tr: Throwable?) {
        Log.e(PREFIX + tag, tr?.message.toString(), tr)
    }

    /** Stores the log mode (1 = debug lines on) so that it holds across starts. */
    @JvmStatic
    fun saveLogMode(context: Context?, mode: Int) {
        debugEnabled = mode == 1
        context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()?.putInt("mode", mode)?.apply()
    }
}
