// Stands in for the LightCompressor library's VideoQuality (not served).
package com.lanranix.lightcompressorlibrary

enum class VideoQuality {
    LOW
}
