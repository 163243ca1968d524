package com.lanrato.riversdk.locale

import com.lanrato.riversdk.common.log.LogHelper

object ReflectionUtils {

    private const val TAG = "ReflectionUtils"

    /**
     * Creates an instance through the no-argument constructor, or null when the class is missing
     * or cannot be created.
     */
    @JvmStatic
    fun newInstance(className: String): Any? {
        return try {
            Class.forName(className).getDeclaredConstructor().newInstance()
        } catch (e: Exception) {
            LogHelper.w(TAG, "newInstance $className failed: ${e.message}")
            null
        }
    }

    /** Creates an instance through the constructor that takes [paramTypes], or null when that fails. */
    @JvmStatic
    fun newInstance(className: String?, paramTypes: Array<Class<*>>, args: Array<*>): Any? {
        return try {
            // a presenter may be a private class (FacebookWebLogin's)
            Class.forName(className!!).getDeclaredConstructor(*paramTypes).apply { isAccessible = true }.newInstance(*args)
        } catch (e: Exception) {
            LogHelper.w(TAG, "newInstance $className failed: ${e.message}")
            null
        }
    }
}
