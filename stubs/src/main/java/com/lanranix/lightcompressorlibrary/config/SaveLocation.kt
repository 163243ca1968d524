// Stands in for the LightCompressor library's SaveLocation (not served).
package com.lanranix.lightcompressorlibrary.config

enum class SaveLocation {
    movies
}
