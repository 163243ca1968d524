package com.lanrato.riversdk.common.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/** Short toasts, shown on the main thread whatever thread asks. */
object ToastUtil {
    private const val NO_GRAVITY = -1

    /** Shows the string resource named [resName]. */
    @JvmStatic
    @JvmOverloads
    fun toastByResName(context: Context?, resName: String?, gravity: Int = NO_GRAVITY) {
        toastByData(context, ResourceUtils.getString(context, resName), gravity)
    }

    /** Shows [msg]; nothing happens for a null context or an empty message. */
    @JvmStatic
    @JvmOverloads
    fun toastByData(context: Context?, msg: String?, gravity: Int = NO_GRAVITY) {
        if (context == null || msg.isNullOrEmpty()) {
            return
        }
        val appContext = context.applicationContext ?: context
        Handler(Looper.getMainLooper()).post {
            val toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT)
            if (gravity != NO_GRAVITY) {
                toast.setGravity(gravity, 0, 0)
            }
            toast.show()
        }
    }
}
