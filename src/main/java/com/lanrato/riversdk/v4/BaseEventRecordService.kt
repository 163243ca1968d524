/*
 * Tracks which record events each role has recorded, keeping a process-wide in-memory map keyed by
 * roleId alongside a DAO for persistence. Construction queues a background load of stored recorded
 * events into the map, and registerRecordEvents adds further valid events to it. recordRoleEvent
 * marks the first unrecorded memory match as recorded and queues it for saving. Writes go to the
 * DAO on TaskExecutor, while isRecorded and getAllRecordEvents read the DAO on the calling thread.
 */
package com.lanrato.riversdk.v4

import android.content.Context

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.constants3.RoleData
import com.lanrato.riversdk.core.tca.model.RecordEvent
import com.lanrato.riversdk.executor.TaskExecutor
import com.lanrato.riversdk.tcastore.TcaEventDao

class BaseEventRecordService @JvmOverloads constructor(private val tcaDao: TcaEventDao) :
    EventRecordService {

    init {
        // This runs on the executor, so the map may still lack stored events for calls made right
        // after construction.
        TaskExecutor.getInstance().execute { loadRecordEvents(this) }
    }

    @Synchronized
    private fun cacheRecordEvents(eventList: List<RecordEvent>) {
        LogHelper.d(TAG, "updateRecordEvents2Memo events:$eventList")
        if (eventList.isEmpty()) {
            return
        }
        synchronized(memoryRecords) {
            eventList.forEach { eventItem ->
                val roleId = eventItem.roleId!!
                if (memoryRecords.containsKey(roleId)) {
                    memoryRecords[roleId]?.add(eventItem)
                } else {
                    memoryRecords[roleId] = mutableSetOf(eventItem)
                }
            }
        }
    }

    fun recordRoleEvent(
        context: Context?, roleDataParam: Any?, eventType: String,
        eventName: String, eventValue: String
    ) {
        if (roleDataParam is RoleData) {
            val roleData = roleDataParam
            if (roleData.isEmpty()) {
                return
            }
            val event = synchronized(memoryRecords) {
                val events = memoryRecords[roleData.roleId]
                findMatchingEvent(events, eventType, eventName, eventValue)
            }
            if (event == null) {
                return
            }
            if (event.isRecord()) {
                return
            }
            // This mutates the cached instance in place, so the in-memory set reflects the new
            // status without a separate update. Persistence follows asynchronously through
            // saveRecordEvent.
            event.recordStatus = 1
            saveRecordEvent(event)
        }
    }

    companion object {
        private const val TAG = "BaseEventRecordService"
        // <roleId, RecordEvent>
        private val memoryRecords: MutableMap<String, MutableSet<RecordEvent>> = LinkedHashMap()

        private fun loadRecordEvents(service: BaseEventRecordService) {
            val eventList: MutableList<RecordEvent> = ArrayList()
            for (event in service.tcaDao.getAllRecordEvents()) {
                LogHelper.d(TAG, "init record event:$event")
                if (event.isValid() && event.isRecord()) {
                    eventList.add(event)
                }
            }
            service.cacheRecordEvents(eventList)
        }

        private fun doSaveRecordEvent(
            event: RecordEvent,
            service: BaseEventRecordService
        ) {
            LogHelper.d(TAG, "recordEvent event:$event")
            // An invalid event is dropped silently after logging, here and in the update and
            // delete helpers below.
            if (event.isValid()) {
                service.tcaDao.insertRecordEvent(event)
            }
        }

        private fun doUpdateRecordEvent(
            event: RecordEvent,
            service: BaseEventRecordService
        ) {
            LogHelper.d(TAG, "updateRecordEvent event:$event")
            if (event.isValid()) {
                service.tcaDao.updateRecordEvent(event)
            }
        }

        private fun doDeleteRecordEvent(
            event: RecordEvent,
            service: BaseEventRecordService
        ) {
            LogHelper.d(TAG, "deleteRecordEvent event:$event")
            if (event.isValid()) {
                service.tcaDao.deleteRecordEvent(event)
            }
        }

        /**
         * Returns the first match in set iteration order. A stored event with a null or empty
         * eventValue matches on name alone; otherwise both name and value must be equal. For
         * example, a stored event named level with no value matches eventName level with any
         * eventValue. Callers hold the memoryRecords lock while this iterates.
         */
        private fun findMatchingEvent(
            events: MutableSet<RecordEvent>?,
            eventType: String,
            eventName: String,
            eventValue: String
        ): RecordEvent? {
            if (events.isNullOrEmpty()) {
                return null
            }
            for (event in events) {
                // the event has two mode defined: event by name mode and event by Name and Value mode
                if (event.eventValue.isNullOrEmpty()) { //Only use eventName to match
                    if (event.eventName == eventName) {
                        return event
                    }
                } else { // need check the eventName and eventValue
                    if ((event.eventName == eventName
                                && event.eventValue == eventValue)
                    ) {
                        return event
                    }
                }
            }
            return null
        }
    }

    override fun registerRecordEvents(events: Set<RecordEvent>) {
        LogHelper.d(TAG, "registerRecordEvents events:$events")
        // An empty set is ignored. Invalid events are filtered out before caching, and nothing is
        // persisted here.
        if (events.isNotEmpty()) {
            // cache all the record info to memory first, so that it can be made into effect immediately.
            val validEvents = events
                .filter { it.isValid() }
                .toList()
            this.cacheRecordEvents(validEvents)
        }
    }

    override fun saveRecordEvent(event: RecordEvent) {
        // write the record info to local storage, the write method is asyn
        TaskExecutor.getInstance().execute { doSaveRecordEvent(event, this) }
    }

    override fun deleteRecordEvent(event: RecordEvent) {
        // write the delete record info to local storage, the delete method is asyn
        TaskExecutor.getInstance().execute { doDeleteRecordEvent(event, this) }
    }

    override fun updateRecordEvent(event: RecordEvent) {
        TaskExecutor.getInstance().execute { doUpdateRecordEvent(event, this) }
    }

    /**
     * This reads the DAO rather than the memory map, so it may not see a status set by
     * recordRoleEvent until the queued save has run.
     */
    override fun isRecorded(event: RecordEvent): Boolean {
        if (!event.isValid()) {
            return false
        }
        val recordEvent = tcaDao.getRecordEvent(event)
        LogHelper.d(TAG, "isRecorded event:$event, recordEvent:$recordEvent")
        return recordEvent?.isRecord() ?: false
    }

    override fun getAllRecordEvents(): Set<RecordEvent> {
        return tcaDao.getAllRecordEvents().toSet()
    }

    /**
     * Returns a new filtered snapshot, so callers cannot alter the cached set. An unknown roleId
     * yields an empty set.
     */
    override fun getRecordEventsByRoleId(roleId: String): Set<RecordEvent> {
        val recordEvents = synchronized(memoryRecords) {
            if (memoryRecords.containsKey(roleId)) {
                memoryRecords[roleId]?.filter { it.isValid() && it.isRecord() }?.toSet() ?: setOf()
            } else {
                setOf()
            }
        }
        LogHelper.d(TAG, "getRecordEventsByRoleId roleId:$roleId, res:$recordEvents")
        return recordEvents
    }
}
