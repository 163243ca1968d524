package com.lanrato.riversdk.common.utils

import android.content.Context
import androidx.core.content.ContextCompat
import com.lanrato.riversdk.common.log.LogHelper

/**
 * Looks resources up by name at run time, so the SDK works with whatever resources the host app
 * merged in. An unknown name gives id 0, and the value getters give "" or 0.
 */
object ResourceUtils {
    private const val TAG = "ResourceUtils"

    private fun getId(context: Context?, name: String?, type: String): Int {
        if (context == null || name.isNullOrEmpty()) {
            return 0
        }
        val id = context.resources.getIdentifier(name, type, context.packageName)
        if (id == 0) {
            LogHelper.w(TAG, "no $type resource named $name")
        }
        return id
    }

    /** Id of a view (type "id"). */
    @JvmStatic
    fun getResourceId(context: Context?, name: String?): Int = getId(context, name, "id")

    @JvmStatic
    fun getStringId(context: Context?, name: String?): Int = getId(context, name, "string")

    @JvmStatic
    fun getLayoutId(context: Context?, name: String?): Int = getId(context, name, "layout")

    @JvmStatic
    fun getDrawableId(context: Context?, name: String?): Int = getId(context, name, "drawable")

    @JvmStatic
    fun getColorId(context: Context?, name: String?): Int = getId(context, name, "color")

    @JvmStatic
    fun getDimenId(context: Context?, name: String?): Int = getId(context, name, "dimen")

    @JvmStatic
    fun getStyleId(context: Context?, name: String?): Int = getId(context, name, "style")

    @JvmStatic
    fun getAnimId(context: Context?, name: String?): Int = getId(context, name, "anim")

    @JvmStatic
    fun getArrayId(context: Context?, name: String?): Int = getId(context, name, "array")

    @JvmStatic
    fun getIntegerId(context: Context?, name: String?): Int = getId(context, name, "integer")

    /** The string named [name], formatted with [formatArgs] when given; "" when there is none. */
    @JvmStatic
    fun getString(context: Context?, name: String?, vararg formatArgs: Any?): String {
        val id = getId(context, name, "string")
        if (id == 0) {
            return ""
        }
        return if (formatArgs.isEmpty()) {
            context!!.getString(id)
        } else {
            context!!.getString(id, *formatArgs)
        }
    }

    /** The colour value named [name]; 0 (transparent) when there is none. */
    @JvmStatic
    fun getColor(context: Context?, name: String?): Int {
        val id = getId(context, name, "color")
        return if (id == 0) 0 else ContextCompat.getColor(context!!, id)
    }
}
