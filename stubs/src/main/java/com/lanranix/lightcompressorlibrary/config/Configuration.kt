// Stands in for the LightCompressor library's Configuration (not served).
package com.lanranix.lightcompressorlibrary.config

import com.lanranix.lightcompressorlibrary.VideoQuality

data class Configuration(
    val quality: VideoQuality,
    val isMinBitrateCheckEnabled: Boolean,
    val videoBitrateInMbps: Int?,
    val videoHeight: Double?,
    val videoWidth: Double?,
    val videoNames: List<String>
)
