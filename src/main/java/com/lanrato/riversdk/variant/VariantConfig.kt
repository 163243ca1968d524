package com.lanrato.riversdk.variant

/**
 * A build variant; its name is the first segment of the variant's resource paths.
 */
interface VariantConfig {
    fun getVariantName(): String
}
