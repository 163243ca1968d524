package com.lanrato.riversdk.utils

import android.content.Context
import android.content.ContextWrapper

/**
 * Application context handed to platform set-up code, so no Activity is kept.
 */
class AppContextWrapper private constructor(base: Context) : ContextWrapper(base) {

    companion object {
        @JvmStatic
        fun wrap(context: Context): AppContextWrapper = AppContextWrapper(context.applicationContext ?: context)
    }
}
