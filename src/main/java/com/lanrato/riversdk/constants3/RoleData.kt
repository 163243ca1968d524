package com.lanrato.riversdk.constants3

/**
 * A game role as reported by the game when it enters a server.
 */
class RoleData(
    var serverId: String?,
    var roleId: String?,
    var roleName: String?,
    var roleLevel: String? = "",
    var vipLevel: String? = "",
    var diamonds: String? = "",
    var castleLevel: String? = ""
) {
    /** The game reports a single server identifier, which also serves as the server name. */
    val serverName: String?
        get() = serverId

    fun isEmpty(): Boolean = serverId.isNullOrEmpty() && roleId.isNullOrEmpty()
}
