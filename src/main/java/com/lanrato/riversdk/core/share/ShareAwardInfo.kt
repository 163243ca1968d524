package com.lanrato.riversdk.core.share

/**
 * The role and award a reward share is for.
 */
class ShareAwardInfo(
    val serverId: String?,
    val roleId: String?,
    val roleName: String?,
    val awardId: String?
)
