package com.lanrato.riversdk.prediction

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.utils.PrefsUtils

/** Keeps the prediction settings that arrive through remote config. */
class PredictionConfig private constructor() {

    fun setPredictionEvents(context: Context, events: String) {
        LogHelper.d(TAG, "setPredictionEvents events=$events")
        PrefsUtils.putString(context, PREFS_NAME, KEY_EVENTS, events)
    }

    fun saveConfigValue(context: Context, value: String) {
        LogHelper.d(TAG, "saveConfigValue value=$value")
        PrefsUtils.putString(context, PREFS_NAME, KEY_CONFIG, value)
    }

    companion object {
        private const val TAG = "PredictionConfig"
        private const val PREFS_NAME = "river_prediction_config"
        private const val KEY_EVENTS = "prediction_events"
        private const val KEY_CONFIG = "prediction_config"

        private val instance = PredictionConfig()

        @JvmStatic
        fun getInstance(): PredictionConfig = instance

        /**
         * The remote config key that holds this game's prediction config: "prediction_" and the
         * package name with dots as underscores (keys allow letters, digits and underscores only).
         */
        @JvmStatic
        fun getConfigKey(context: Context): String =
            "prediction_" + context.packageName.replace('.', '_')
    }
}
