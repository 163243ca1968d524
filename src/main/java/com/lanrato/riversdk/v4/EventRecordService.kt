package com.lanrato.riversdk.v4

import com.lanrato.riversdk.core.tca.model.RecordEvent

/**
 * 自定义事件记录接口，用于保存、查询事件是否已经记录
 */

interface EventRecordService {
    /**
     * 获取所有保存的记录事件
     */
    fun getAllRecordEvents(): Set<RecordEvent>

    /**
     * 获取roleId对应已上传过记录的事件
     */
    fun getRecordEventsByRoleId(roleId: String): Set<RecordEvent>

    /**
     * 注册需要记录的事件，无效的事件会被忽略
     */
    fun registerRecordEvents(events: Set<RecordEvent>)

    /**
     * 是否已经记录了该事件
     */
    fun isRecorded(event: RecordEvent): Boolean

    /**
     * 保存记录事件
     */
    fun saveRecordEvent(event: RecordEvent)

    /**
     * 删除记录事件
     */
    fun deleteRecordEvent(event: RecordEvent)

    /**
     * 更新记录事件
     */
    fun updateRecordEvent(event: RecordEvent)
}
