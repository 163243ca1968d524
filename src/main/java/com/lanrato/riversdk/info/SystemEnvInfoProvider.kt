package com.lanrato.riversdk.info

import android.os.Build

/** Facts about the running system. */
class SystemEnvInfoProvider {

    /** Build fingerprint and SDK level of the system. */
    fun getSystemInfo(): String = "${Build.FINGERPRINT}|${Build.VERSION.SDK_INT}"
}
