/*
 * Plain data holder pairing EU and agreement flags, stored as Int, with a protocol URL.
 */
package com.lanrato.riversdk.global.privacy.model

data class ProtocolRuleConfig(
    val isEU: Int,
    val isAgreed: Int,
    val protocolUrl: String
)
