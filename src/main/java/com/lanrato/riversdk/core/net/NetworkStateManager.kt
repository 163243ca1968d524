/*
 * One shared instance registers a single default-network callback on the first init and passes
 * each availability change to every listener added through addListener. Listeners added before or
 * after init both receive later events, but none is told the current state when it is added.
 */
package com.lanrato.riversdk.core.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.lanrato.riversdk.common.log.LogHelper
import java.util.concurrent.CopyOnWriteArraySet

/** Tells listeners when the device's default network comes and goes. */
class NetworkStateManager private constructor() {

    interface OnNetworkChangeListener {
        fun onConnected()

        fun onDisconnected()
    }

    /**
     * A copy-on-write set lets callbacks iterate while listeners are being added, and it ignores a
     * listener added twice.
     */
    private val listeners = CopyOnWriteArraySet<OnNetworkChangeListener>()

    @Volatile
    private var registered = false

    /** Starts watching the default network; later calls do nothing. */
    @Synchronized
    fun init(context: Context) {
        if (registered) {
            return
        }
        // Without a ConnectivityManager it returns before marking registered, so a later init
        // tries again.
        val cm = context.applicationContext.getSystemService(ConnectivityManager::class.java) ?: return
        cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                LogHelper.d(TAG, "network connected")
                listeners.forEach { it.onConnected() }
            }

            override fun onLost(network: Network) {
                LogHelper.d(TAG, "network lost")
                listeners.forEach { it.onDisconnected() }
            }
        })
        registered = true
    }

    fun addListener(listener: OnNetworkChangeListener) {
        listeners.add(listener)
    }

    companion object {
        private const val TAG = "NetworkStateManager"
        private val INSTANCE = NetworkStateManager()

        @JvmStatic
        fun getInstance(): NetworkStateManager = INSTANCE
    }
}
