// Stands in for the LightCompressor library's SharedStorageConfiguration (not served).
package com.lanranix.lightcompressorlibrary.config

data class SharedStorageConfiguration(
    val saveAt: SaveLocation,
    val subFolderName: String?
)
