package com.lanrato.riversdk.core.model

import android.os.Bundle

/**
 * Key-value data passed between SDK layers, backed by a Bundle.
 */
class DataBundle(capacity: Int = 0) {

    private val data = Bundle(capacity)

    fun getData(): Bundle = data

    fun putStringData(key: String, value: String?) {
        data.putString(key, value)
    }

    fun putIntData(key: String, value: Int) {
        data.putInt(key, value)
    }

    fun putBoolData(key: String, value: Boolean) {
        data.putBoolean(key, value)
    }

    /**
     * Non-string values (for example numbers from manifest meta-data) are returned as text.
     */
    @Suppress("DEPRECATION")
    @JvmOverloads
    fun getStringData(key: String, defaultValue: String = ""): String {
        return data.get(key)?.toString() ?: defaultValue
    }

    /**
     * Accepts a stored Boolean or the text "true"/"false"; an empty or missing value gives the default.
     */
    @Suppress("DEPRECATION")
    fun getBoolData(key: String, defaultValue: Boolean = false): Boolean {
        return when (val value = data.get(key)) {
            is Boolean -> value
            is String -> if (value.isEmpty()) defaultValue else value.toBoolean()
            else -> defaultValue
        }
    }

    fun getIntData(key: String, defaultValue: Int = 0): Int {
        return data.getInt(key, defaultValue)
    }

    @Suppress("DEPRECATION")
    fun getSerializableData(key: String): java.io.Serializable? {
        return data.getSerializable(key)
    }
}
