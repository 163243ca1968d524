/*
 * Cleans event data in place before it is reported. filter walks the top-level entries and turns
 * null values into empty strings. For each nested map it routes values by key: msg is cleaned and
 * truncated by handleMsg, url loses its query string in clipGetRequestUrl, and roleName and other
 * string values go through sanitizeValue. sanitizeValue either only logs a warning about quotes,
 * line breaks and tabs or also replaces them, depending on the flag its caller passes.
 */
package com.lanrato.riversdk.core.monitor.filters

import android.text.TextUtils

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.filter.EventDataFilter

import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * When sdkEventTypes is null or empty, no event counts as an SDK event type, so plain nested
 * strings are only warned about and never rewritten.
 */
class InvalidValueDataFilter(private val sdkEventTypes: Set<String>?) : EventDataFilter {
    private val TAG = "InvalidValueDataFilter"

    private val MSG_MAX_LENGTH = 500

    private fun clipGetRequestUrl(url: String?): String? {
        if (TextUtils.isEmpty(url)) {
            return url
        }
        // Drop the query string of a GET request URL
        val index: Int = url!!.indexOf(("?"), 0, false)
        return if (index > 0) {
            url.substring(0, index)
        } else url
    }

    /**
     * Replaces special characters in the msg value and truncates it to MSG_MAX_LENGTH characters.
     */
    private fun handleMsg(eventName: String?, msg: String?): String? {
        var msg: String? = msg
        // msg is always sanitized with replacement on, whatever the event type, so quotes and line
        // breaks in it never survive.
        msg = sanitizeValue(eventName, "msg", msg, true)
        if (msg != null) {
            // Truncation runs after replacement, and replacement swaps each matched character for
            // one space, so a 620-character msg keeps its first 500 characters either way.
            msg = if (msg.length > MSG_MAX_LENGTH) {
                msg.substring(0, MSG_MAX_LENGTH)
            } else {
                msg
            }
        }
        return msg
    }

    /**
     * Logs a warning if the value contains quotes, line breaks or tabs.
     * When isSdkEventType is set, these characters are replaced with spaces.
     */
    private fun sanitizeValue(eventName: String?, key: String, value: String?, isSdkEventType: Boolean): String? {
        if (!TextUtils.isEmpty(value)) {
            // Matches a double quote, LF, CR or tab; the pattern is compiled again on every call.
            val patternString = "\"|\n|\r|\t"
            val pattern = Pattern.compile(patternString)
            val m: Matcher = pattern.matcher(value)
            // find only detects a match; replaceAll resets the matcher and rewrites every
            // occurrence, so "a\tb\"c" becomes "a b c".
            if (m.find()) {
                LogHelper.w(
                        TAG,
                        "\u8bf7\u6ce8\u610f\u4e0a\u62a5\u7684{$key}\u6570\u636e\u6709\u7279\u6b8a\u5b57\u7b26\uff0cevent_name\uff1a$eventName\uff0c \u7279\u6b8avalue\uff1a$value"
                )
                if (isSdkEventType) {
                    val result: String = m.replaceAll(" ")
                    LogHelper.w(TAG, "\u66ff\u6362\u7279\u6b8avalue\uff1a$value \u4e3a $result")
                    return result
                }
            }
        }
        // Null and empty values, values without special characters, and warn-only calls all return
        // the input unchanged.
        return value
    }

    /**
     * Replaces null values with empty strings and sanitizes the values of nested maps:
     * msg is cleaned and truncated, url loses its query string, other string values are checked
     * for special characters.
     */
    override fun filter(eventName: String?, data: MutableMap<String, Any?>?) {
        if (data != null && eventName != null) {
            // Setting the value of a key that already exists does not add entries to the map, so
            // this loop writes back into the map it is iterating.
            for ((key, value) in data) {
                if (value == null) {
                    data[key] = ""
                }
                // The cast is unchecked: nested keys are treated as strings and nested values are
                // overwritten in place.
                if (value is MutableMap<*, *>) {
                    val nestedData = value as MutableMap<String, Any?>
                    for ((nestedKey, nestedValue) in nestedData) {
                        if (nestedKey == "msg") {
                            // A msg, url or roleName that is not a String becomes an empty string,
                            // so it always ends up stored as a String.
                            val msg = nestedValue as? String ?: ""
                            nestedData[nestedKey] = handleMsg(eventName, msg)
                        } else if (nestedKey == "url") {
                            val url = nestedValue as? String ?: ""
                            nestedData[nestedKey] = clipGetRequestUrl(url)
                        } else if (nestedKey == "roleName") {
                            val roleName = nestedValue as? String ?: ""
                            // roleName is passed with replacement off, so it is only logged, never
                            // rewritten.
                            nestedData[nestedKey] = sanitizeValue(eventName, nestedKey, roleName, false)
                        } else if (nestedValue is String) {
                            var isSdkEventType = false
                            if (sdkEventTypes != null && sdkEventTypes.isNotEmpty()) {
                                if (sdkEventTypes.contains(eventName)) {
                                    isSdkEventType = true
                                }
                            }
                            val validValue = sanitizeValue(eventName, nestedKey, nestedValue, isSdkEventType)
                            // Writes back only when sanitizeValue actually replaced characters.
                            if (validValue != nestedValue) {
                                nestedData[nestedKey] = validValue
                            }
                        }
                    }
                }
            }
        }
    }
}
