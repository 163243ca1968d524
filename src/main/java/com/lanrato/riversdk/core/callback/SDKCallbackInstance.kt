package com.lanrato.riversdk.core.callback

import com.lanrato.riversdk.common.log.LogHelper
import java.util.concurrent.ConcurrentHashMap

/** Holds the game's callbacks, one per [SDKCallbackType] slot. */
class SDKCallbackInstance private constructor() {

    enum class SDKCallbackType {
        LOGIN, INIT, SWITCH, WEBVIEW, GAME_BUTTON, ACCOUNT_BINDINFO, PURCHASE
    }

    private val callbacks = ConcurrentHashMap<SDKCallbackType, SDKCallback>()

    /** Stores [callback] in the slot, replacing the previous one; null empties the slot. */
    fun setCallback(type: SDKCallbackType, callback: SDKCallback?) {
        LogHelper.d(TAG, "setCallback type=$type callback=$callback")
        if (callback == null) {
            callbacks.remove(type)
        } else {
            callbacks[type] = callback
        }
    }

    fun getCallback(type: SDKCallbackType): SDKCallback? = callbacks[type]

    fun hasCallback(type: SDKCallbackType): Boolean = callbacks.containsKey(type)

    /** Empties the slot and returns what it held. */
    fun removeCallback(type: SDKCallbackType): SDKCallback? {
        LogHelper.d(TAG, "removeCallback type=$type")
        return callbacks.remove(type)
    }

    companion object {
        private const val TAG = "SDKCallbackInstance"
        private val INSTANCE = SDKCallbackInstance()

        @JvmStatic
        fun getInstance(): SDKCallbackInstance = INSTANCE
    }
}
