/*
 * Pairs a version number with a Hasher that defaults to DefaultHasher; JvmOverloads lets Java
 * callers pass only the version.
 */
package com.lanrato.riversdk.envcheck

import com.lanrato.riversdk.hashing.DefaultHasher
import com.lanrato.riversdk.hashing.Hasher

/**
 * 配置
 *
 */
data class DetectionConfig @JvmOverloads constructor(
    val version: Int,
    val hasher: Hasher = DefaultHasher(),
) {
    override fun toString(): String {
        return "Configuration(version=$version, hasher=$hasher)"
    }
}
