package com.lanrato.riversdk.datastore2

/**
 * One stored business event; status 0 is pending, 1 is uploaded.
 */
class DataEntry {
    var uniqueId: String? = null
    var type: String? = null
    var uid: String? = null
    var gameServerId: String? = null
    var roleId: String? = null
    var data: String? = null
    var status: Int = 0
}
