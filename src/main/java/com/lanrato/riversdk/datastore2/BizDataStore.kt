/*
 * Queues business events in one SQLite table keyed by unique_id, with status 0 for waiting and 1
 * for sent. Entries are inserted, listed while pending, marked sent one at a time, and removed in
 * bulk by status. Every method catches and logs its own errors, so callers get an empty result or
 * nothing instead of an exception.
 */
package com.lanrato.riversdk.datastore2

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.lanrato.riversdk.common.log.LogHelper

/**
 * SQLite table of business events waiting for upload.
 */
class BizDataStore(context: Context) :
    SQLiteOpenHelper(context.applicationContext, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS $TABLE (unique_id TEXT PRIMARY KEY, type TEXT, uid TEXT, " +
                "game_server_id TEXT, role_id TEXT, data TEXT, status INTEGER DEFAULT 0)"
        )
    }

    /**
     * Empty: raising DB_VERSION without adding steps here leaves existing tables as they are.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun insert(entry: DataEntry) {
        try {
            val values = ContentValues()
            values.put("unique_id", entry.uniqueId)
            values.put("type", entry.type)
            values.put("uid", entry.uid)
            values.put("game_server_id", entry.gameServerId)
            values.put("role_id", entry.roleId)
            values.put("data", entry.data)
            values.put("status", entry.status)
            // CONFLICT_REPLACE makes an insert with an existing unique_id overwrite the whole row,
            // including resetting status to the entry's value.
            writableDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        } catch (e: Exception) {
            LogHelper.e(TAG, "insert error:${e.message}")
        }
    }

    fun countByStatus(status: Int): Long {
        return try {
            readableDatabase.rawQuery("SELECT COUNT(*) FROM $TABLE WHERE status = ?", arrayOf(status.toString()))
                .use { if (it.moveToFirst()) it.getLong(0) else 0L }
        } catch (e: Exception) {
            LogHelper.e(TAG, "countByStatus error:${e.message}")
            0L
        }
    }

    /** Pending entries as unique id to data. */
    fun queryUnconsumedEntries(): Map<String, String> {
        val result = LinkedHashMap<String, String>()
        try {
            readableDatabase.rawQuery("SELECT unique_id, data FROM $TABLE WHERE status = ?", arrayOf("0")).use {
                while (it.moveToNext()) {
                    // Rows with a null id are skipped and a null data becomes an empty string;
                    // LinkedHashMap keeps the query order.
                    val id = it.getString(0) ?: continue
                    result[id] = it.getString(1) ?: ""
                }
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "queryUnconsumedEntries error:${e.message}")
        }
        return result
    }

    fun markConsumed(uniqueId: String) {
        try {
            val values = ContentValues()
            values.put("status", 1)
            // An unknown id updates no rows and raises no error.
            writableDatabase.update(TABLE, values, "unique_id = ?", arrayOf(uniqueId))
        } catch (e: Exception) {
            LogHelper.e(TAG, "markConsumed error:${e.message}")
        }
    }

    fun deleteByStatus(status: Int) {
        try {
            writableDatabase.delete(TABLE, "status = ?", arrayOf(status.toString()))
        } catch (e: Exception) {
            LogHelper.e(TAG, "deleteByStatus error:${e.message}")
        }
    }

    companion object {
        private const val TAG = "BizDataStore"
        private const val DB_NAME = "biz_data.db"
        private const val DB_VERSION = 1
        private const val TABLE = "biz_data"
    }
}
