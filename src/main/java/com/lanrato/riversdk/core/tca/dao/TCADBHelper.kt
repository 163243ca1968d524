/*
 * Creates and opens the SQLite database that holds recorded tracking events in the single table
 * event_recorded. The table and column names are public constants, so query code elsewhere can use
 * the same names. Any version change drops the table and builds it again.
 */
package com.lanrato.riversdk.core.tca.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class TCADBHelper(context: Context?) : SQLiteOpenHelper(context, DATABASE_NAME, null, VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // id autoincrements, status is an integer and timestamp is stored as text rather than a
        // number.
        val sqlExec = "create table ${TABLE_EVENT_RECORDED}(" +
                "id integer PRIMARY KEY AUTOINCREMENT," +
                "$FIELD_UID varchar(50)," +
                "$FIELD_ROLE_ID varchar(50)," +
                "$FIELD_SERVER_ID varchar(15)," +
                "$FIELD_EVENT_TYPE varchar(50)," +
                "$FIELD_EVENT_NAME varchar(100)," +
                "$FIELD_EVENT_VALUE text," +
                "$FIELD_STATUS INTEGER," +
                "$FIELD_EXT varchar(100)," +
                "$FIELD_TIMESTAMP varchar(30)" +
                ")"
        db.execSQL(sqlExec)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Every stored row is lost on upgrade, because the table is recreated empty.
        db.execSQL("drop table if exists $TABLE_EVENT_RECORDED")
        onCreate(db)
    }

    companion object {
        /**
         * Raising this value makes existing databases run onUpgrade.
         */
        private const val VERSION = 1
        private const val DATABASE_NAME = "RiverSDK_tca.db"
        const val TABLE_EVENT_RECORDED = "event_recorded"
        const val FIELD_UID = "uid"
        const val FIELD_ROLE_ID = "role_id"
        const val FIELD_SERVER_ID = "server_id"
        const val FIELD_EVENT_TYPE = "event_type"
        const val FIELD_EVENT_NAME = "event_name"
        const val FIELD_EVENT_VALUE = "event_value"
        const val FIELD_STATUS = "status"
        const val FIELD_EXT = "ext"
        const val FIELD_TIMESTAMP = "timestamp"
    }
}
