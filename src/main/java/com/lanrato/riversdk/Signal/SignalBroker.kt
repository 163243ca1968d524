package com.lanrato.riversdk.Signal

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper

/** Holds the application context for SDK signals and logs host changes. */
class SignalBroker private constructor() {

    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /** Logs each change of the API host. */
    class HostChangeListener : com.lanrato.riversdk.listener.HostChangeListener {
        override fun onHostChanged(host: String?) {
            LogHelper.i(TAG, "api host changed to $host")
        }
    }

    companion object {
        private const val TAG = "SignalBroker"
        private val INSTANCE = SignalBroker()

        @JvmStatic
        fun getInstance(): SignalBroker = INSTANCE
    }
}
