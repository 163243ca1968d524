package com.lanrato.riversdk.deeplink

import android.content.Context
import android.content.Intent

/**
 * Entry for a deep link the game's activity was started with.
 */
object DeepLinkHandler {

    /** Caches the deep link params of the intent that created the activity. */
    @JvmStatic
    fun handle(context: Context?, intent: Intent?) {
        DeeplinkParamsCollector.collect(context, intent, true)
    }
}
