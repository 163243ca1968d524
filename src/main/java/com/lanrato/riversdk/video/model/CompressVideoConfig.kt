/*
 * Holds compression settings; the body properties are left out of equals, hashCode and copy.
 */
package com.lanrato.riversdk.video.model

data class CompressVideoConfig(val presetLevel: Int, val bitRateLevel: Int, val bitRateInMbps: Int) {
    var compressLoadingColor: String? = null
    var maxDuration: Long = 2
    var maxSize: Long = 400
}
