/*
 * Stores recorded events in the event_recorded table through TCADBHelper, with insert, single
 * lookup, status update, delete and list-all operations. Lookup, update and delete identify a row
 * by uid, server id, role id, event name and event value. Each of these and the insert store or
 * match a null event value as an empty string, so an event saved without a value can still be
 * found. Writes run inside a transaction that commits only if the statement finishes without an
 * exception, and a SQLException raised while a statement runs is logged and not rethrown.
 */
package com.lanrato.riversdk.tcastore

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.lanrato.riversdk.annotation.PublicApi
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.tca.dao.TCADBHelper
import com.lanrato.riversdk.core.tca.model.RecordEvent

@PublicApi
class TcaEventDao(private val context: Context?) {
    private val tag = "TCADao"
    private val dbHelper: TCADBHelper
    init {
        // Each DAO builds its own TCADBHelper from the given context, which may be null.
        dbHelper = TCADBHelper(context)
    }
    fun deleteRecordEvent(recordEvent: RecordEvent) {
        LogHelper.d(tag, "delRecordEvent recordEvent=$recordEvent")
        val db = dbHelper.writableDatabase
        // If setTransactionSuccessful is not reached, the endTransaction in finally rolls back, so
        // a failed delete leaves the table unchanged.
        db.beginTransaction()
        try {
            db.delete(
                "event_recorded",
                "uid = ? AND server_id = ?" +
                        " AND role_id = ? AND event_name = ?" +
                        " AND event_value = ?",
                arrayOf(recordEvent.uid, recordEvent.serverId, recordEvent.roleId, recordEvent.eventName, recordEvent.eventValue ?: "")
            )
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogHelper.e(tag, "delRecordEvent error:$e")
            e.printStackTrace()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Matches on the same five key fields as delete and update, with the same empty-string
     * substitution for a null event value.
     */
    fun getRecordEvent(recordEvent: RecordEvent): RecordEvent? {
        LogHelper.d(tag, "getRecordEvent recordEvent=$recordEvent")
        var cursor: Cursor? = null
        try {
            val db = dbHelper.readableDatabase
            val args = arrayOf(
                recordEvent.uid, recordEvent.serverId, recordEvent.roleId,
                recordEvent.eventName, recordEvent.eventValue ?: ""
            )
            cursor = db.rawQuery(
                "select uid, server_id, " +
                        "role_id, event_type, " +
                        "event_name, event_value, " +
                        "timestamp, status" +
                        " from event_recorded where uid = ?" +
                        " and server_id = ?" +
                        " and role_id = ?" +
                        " and event_name = ?" +
                        " and event_value = ?",
                args
            )
            // Only the first matching row is returned; further rows with the same key are ignored,
            // and no match falls through to return null.
            while (cursor.moveToNext()) {
                // Column indexes follow the order of the select list, so reordering the query
                // means changing these indexes too.
                val uid = cursor.getString(0)
                val serverId = cursor.getString(1)
                val roleId = cursor.getString(2)
                val eventType = cursor.getString(3)
                val eventName = cursor.getString(4)
                val eventValue = cursor.getString(5)
                val eventTime = cursor.getString(6)
                val recordStatus = cursor.getInt(7)
                val event = RecordEvent(
                    uid,
                    serverId,
                    roleId,
                    eventType,
                    eventName,
                    eventValue,
                    eventTime,
                    recordStatus
                )
                return event
            }
        } catch (e: SQLException) {
            LogHelper.e(tag, "getRecordEvent error:$e")
            e.printStackTrace()
            // Only SQLException is caught here; other exceptions from the query propagate after
            // the cursor is closed in finally.
            return null
        } finally {
            cursor?.close()
        }
        return null
    }

    fun insertRecordEvent(recordEvent: RecordEvent) {
        LogHelper.d(tag, "insertRecordEvent recordEvent=$recordEvent")
        val db: SQLiteDatabase = dbHelper.writableDatabase
        db.beginTransaction()
        try {
            val value = ContentValues()
            value.put("uid", recordEvent.uid)
            value.put("server_id", recordEvent.serverId)
            value.put("role_id", recordEvent.roleId)
            value.put("event_type", recordEvent.eventType)
            value.put("event_name", recordEvent.eventName)
            value.put("event_value", recordEvent.eventValue ?: "")
            value.put("timestamp", recordEvent.timestamp)
            value.put("status", recordEvent.recordStatus)
            // With CONFLICT_IGNORE, a row rejected by a table constraint is skipped without an
            // exception, so the transaction still commits and an existing row is not overwritten.
            db.insertWithOnConflict(
                "event_recorded",
                null,
                value,
                SQLiteDatabase.CONFLICT_IGNORE
            )
            db.setTransactionSuccessful()
        } catch (e: SQLException) {
            LogHelper.e(tag, "insertRecordEvent error:$e")
            e.printStackTrace()
        } finally {
            db.endTransaction()
        }
    }

    fun updateRecordEvent(recordEvent: RecordEvent) {
        LogHelper.d(tag, "updateRecordEvent recordEvent=$recordEvent")
        // The !! checks throw before the database is opened if uid, server id, role id or event
        // name is null; status comes first to match the first placeholder in updateSql.
        val args = arrayOf<Any>(
            recordEvent.recordStatus,
            recordEvent.uid!!,
            recordEvent.serverId!!,
            recordEvent.roleId!!,
            recordEvent.eventName!!,
            recordEvent.eventValue ?: ""
        )
        val updateSql = "update event_recorded set " +
                "status = ? where " +
                "uid = ? AND server_id = ?" +
                "AND role_id = ?" +
                "AND event_name = ?" +
                "AND event_value = ?"
        val db: SQLiteDatabase = dbHelper.writableDatabase
        db.beginTransaction()
        try {
            // execSQL binds the arguments in order and does not report how many rows changed.
            db.execSQL(updateSql, args)
            db.setTransactionSuccessful()
        } catch (e: SQLException) {
            LogHelper.e(tag, "updateRecordEvent error:$e")
            e.printStackTrace()
        } finally {
            db.endTransaction()
        }
    }

    fun getAllRecordEvents(): MutableList<RecordEvent> {
        LogHelper.d(tag, "getAllRecordEvents")
        var cursor: Cursor? = null
        // Rows read before a failure stay in the list, so a failed query returns a partial or
        // empty list rather than null.
        val events: MutableList<RecordEvent> = ArrayList()
        try {
            val db: SQLiteDatabase = dbHelper.readableDatabase
            cursor = db.rawQuery(
                "select uid, server_id, " +
                        "role_id, event_type, " +
                        "event_name, event_value, " +
                        "timestamp, status" +
                        " from event_recorded",
                null
            )
            while (cursor.moveToNext()) {
                val uid = cursor.getString(0)
                val serverId = cursor.getString(1)
                val roleId = cursor.getString(2)
                val eventType = cursor.getString(3)
                val eventName = cursor.getString(4)
                val eventValue = cursor.getString(5)
                val eventTime = cursor.getString(6)
                val recordStatus = cursor.getInt(7)
                val event = RecordEvent(
                    uid,
                    serverId,
                    roleId,
                    eventType,
                    eventName,
                    eventValue,
                    eventTime,
                    recordStatus
                )
                events.add(event)
            }
        } catch (e: Exception) {
            LogHelper.e(tag, "getAllRecordEvents error:$e")
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return events
    }

}
