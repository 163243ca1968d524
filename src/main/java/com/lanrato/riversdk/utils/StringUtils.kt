package com.lanrato.riversdk.utils

import android.os.Bundle
import android.util.Patterns
import android.webkit.URLUtil
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/** String checks and log formatting shared by the SDK. */
@OptIn(ExperimentalContracts::class)
object StringUtils {

    private val gson = Gson()

    @JvmStatic
    fun isEmpty(str: CharSequence?): Boolean {
        contract { returns(false) implies (str != null) }
        return str == null || str.isEmpty()
    }

    @JvmStatic
    fun isNotEmpty(str: CharSequence?): Boolean {
        contract { returns(true) implies (str != null) }
        return str != null && str.isNotEmpty()
    }

    @JvmStatic
    fun isBlank(str: CharSequence?): Boolean {
        contract { returns(false) implies (str != null) }
        return str == null || str.isBlank()
    }

    @JvmStatic
    fun isNotBlank(str: CharSequence?): Boolean {
        contract { returns(true) implies (str != null) }
        return str != null && str.isNotBlank()
    }

    @JvmStatic
    fun isSame(a: String?, b: String?): Boolean = a == b

    @JvmStatic
    fun isEmail(str: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(str).matches()

    /** True for a non-empty string of ASCII digits only. */
    @JvmStatic
    fun isNumeric(str: String?): Boolean = !str.isNullOrEmpty() && str.all { it in '0'..'9' }

    /** True for an http or https url. */
    @JvmStatic
    fun isValidUrl(url: String?): Boolean = URLUtil.isNetworkUrl(url)

    /** String form of any value, "null" for null. */
    @JvmStatic
    fun valueOf(obj: Any?): String = obj.toString()

    /** Text for a log line: strings, numbers, JSON and bundles as they print, other objects as Gson JSON. */
    @JvmStatic
    fun toLogString(obj: Any?): String = when (obj) {
        null -> "null"
        is CharSequence, is Number, is Boolean, is JSONObject, is JSONArray, is Bundle -> obj.toString()
        else -> try {
            gson.toJson(obj)
        } catch (e: Exception) {
            obj.toString()
        }
    }
}
