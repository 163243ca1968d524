package com.lanrato.riversdk.env

import com.lanrato.riversdk.constants3.SdkConfigKeys
import com.lanrato.riversdk.core.model.SDKInformation

/**
 * Switches read from the game's configuration.
 */
object FeatureFlags {

    /** True when the game runs in its test stage (RiverSDK.DebugMode is "true"). */
    val isTestStage: Boolean
        get() = SDKInformation.getInstance().gameConfig.getStringData(SdkConfigKeys.DEBUG_MODE).equals("true", ignoreCase = true)
}
