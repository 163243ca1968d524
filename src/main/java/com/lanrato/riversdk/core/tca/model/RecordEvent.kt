/*
 * Holds one tracking event. Equality and hashing use only uid, serverId, roleId, eventType,
 * eventName and eventValue. Two events that differ only in timestamp or recordStatus therefore
 * count as the same event.
 */
package com.lanrato.riversdk.core.tca.model

/**
 * 埋点数据模型
 */
data class RecordEvent(
        val uid: String?,
        val serverId: String?,
        val roleId: String?,
        val eventType: String?,
        val eventName: String?,
        val eventValue: String?,
        val timestamp: String,
        @Volatile
        var recordStatus: Int = 0
) {

    /**
     * For example, two login events with the same ids and value but different timestamps are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is RecordEvent) {
            return this.uid == other.uid
                    && this.serverId == other.serverId
                    && this.roleId == other.roleId
                    && this.eventType == other.eventType
                    && this.eventName == other.eventName
                    && this.eventValue == other.eventValue
        }
        return false
    }

    /**
     * Uses the same six fields as equals and counts each null as 0, so equal events hash alike.
     */
    override fun hashCode(): Int {
        var result = uid?.hashCode() ?: 0
        result = 31 * result + (serverId?.hashCode() ?: 0)
        result = 31 * result + (roleId?.hashCode() ?: 0)
        result = 31 * result + (eventType?.hashCode() ?: 0)
        result = 31 * result + (eventName?.hashCode() ?: 0)
        result = 31 * result + (eventValue?.hashCode() ?: 0)
        return result
    }

    /**
     * 判断是否已记录（recordStatus 为 1）.
     */
    fun isRecord(): Boolean {
        // Any other value, including the default 0, counts as not recorded.
        return recordStatus == 1
    }

    /**
     * 是否是有效的埋点数据.
     */
    fun isValid(): Boolean {
        // Only uid, roleId and eventName are required; serverId, eventType and eventValue may be
        // empty. For example, uid "u1", roleId "" and eventName "login" give false.
        if (uid.isNullOrEmpty() || roleId.isNullOrEmpty() || eventName.isNullOrEmpty()) {
            return false
        }
        return true
    }
}
