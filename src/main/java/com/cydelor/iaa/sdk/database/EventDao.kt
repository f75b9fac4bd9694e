/*
 * Reads and writes rows of the event_record table on the database handle it is given. Insert fills
 * in the record's row id, the query rebuilds records in id order, and retainEvents prunes rows by
 * event name.
 */
package com.cydelor.iaa.sdk.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

/** The stored app events that the auto-event conditions are worked out on. */
class EventDao internal constructor(private val db: SQLiteDatabase) {

    fun insert(event: EventRecord) {
        val values = ContentValues().apply {
            put("event_name", event.eventName)
            put("params", event.params)
            put("time", event.time)
        }
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
        // value is written back into the record.
        event.id = db.insert(TABLE, null, values)
    }

    /** The events of one name, oldest first. */
    fun queryByEventName(eventName: String): List<EventRecord> {
        val list = ArrayList<EventRecord>()
        // Ordering by the autoincrement id gives insertion order. Columns are read by their
        // position in this projection, so the array and the indexes 0 to 3 below must change
        // together.
        db.query(TABLE, arrayOf("id", "event_name", "params", "time"), "event_name = ?", arrayOf(eventName), null, null, "id")
            .use { c ->
                while (c.moveToNext()) {
                    list += EventRecord().apply {
                        id = c.getLong(0)
                        this.eventName = c.getString(1)
                        // A null params column stays null, which SecondaryCondition reads as the
                        // parameter being absent.
                        params = if (c.isNull(2)) null else c.getString(2)
                        time = c.getLong(3)
                    }
                }
            }
        return list
    }

    /** Deletes the events of every name not in [eventNames]. */
    fun retainEvents(eventNames: List<String>) {
        // An empty list keeps no name, so every row is deleted.
        if (eventNames.isEmpty()) {
            db.delete(TABLE, null, null)
            return
        }
        // One "?" per name, so three names give "?,?,?" and the names are bound as arguments
        // rather than written into the SQL text.
        val marks = eventNames.joinToString(",") { "?" }
        db.delete(TABLE, "event_name NOT IN ($marks)", eventNames.toTypedArray())
    }

    internal companion object {
        const val TABLE = "event_record"
    }
}
