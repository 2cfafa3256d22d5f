/*
 * Stores the notification cleaner's data in one SQLite file through SQLiteOpenHelper and serves it
 * through INotifyDao. LocalNotificationRow is the in-memory record. insertRecord writes a row and
 * stores the generated id back into it, queryRecords rebuilds rows newest first, and
 * toDataString/fromDataString carry one row across a broadcast as JSON. Per-app switches are keyed
 * by package name, and saving one replaces any earlier row. The tables are created in onCreate.
 */
package com.velrinia.core.db.local

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.json.JSONException
import org.json.JSONObject

/**
 * The local SQLite database of the notification cleaner: table `notify_record` holds the
 * notifications removed from the status bar, table `notify_switch` the per-app switches.
 */
class LocalDbTables(context: Context) :
    SQLiteOpenHelper(context.applicationContext, DB_NAME, null, DB_VERSION), INotifyDao {

    /** One notification removed from the status bar. */
    class LocalNotificationRow {
        /**
         * Stays 0 until insertRecord sets it. Because equals and hashCode use only this field, two
         * rows that were never saved compare as equal.
         */
        var id: Long = 0
        var packageName: String? = null
        var title: String? = null
        var text: String? = null
        var postTime: Long = 0

        /** One-line form used to pass a row in a broadcast extra. */
        fun toDataString(): String = JSONObject()
            .put("id", id)
            .put("pkg", packageName ?: "")
            .put("title", title ?: "")
            .put("text", text ?: "")
            .put("time", postTime)
            .toString()

        override fun equals(other: Any?): Boolean = other is LocalNotificationRow && other.id == id

        override fun hashCode(): Int = id.hashCode()

        companion object {
            @JvmStatic
            fun fromDataString(data: String?): LocalNotificationRow? {
                // A null or empty string gives null, and so does malformed JSON, through the catch
                // below.
                if (data.isNullOrEmpty()) return null
                return try {
                    val json = JSONObject(data)
                    LocalNotificationRow().apply {
                        // The opt readers fill missing keys with 0 or an empty string. A row whose
                        // fields were null before toDataString therefore comes back with empty
                        // strings.
                        id = json.optLong("id")
                        packageName = json.optString("pkg")
                        title = json.optString("title")
                        text = json.optString("text")
                        postTime = json.optLong("time")
                    }
                } catch (e: JSONException) {
                    null
                }
            }
        }
    }

    /** One app of the cleaner's app list and whether its notifications are cleaned. */
    class AppItem(var packageName: String?, var label: String?, var enabled: Boolean) {
        /**
         * Builds a new AppItem, so changing enabled on the copy leaves the original unchanged.
         */
        fun copy(): AppItem = AppItem(packageName, label, enabled)
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE_RECORD (_id INTEGER PRIMARY KEY AUTOINCREMENT, pkg TEXT, " +
                "title TEXT, content TEXT, post_time INTEGER)"
        )
        db.execSQL("CREATE TABLE $TABLE_SWITCH (pkg TEXT PRIMARY KEY, enabled INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    override fun insertRecord(row: LocalNotificationRow): Long {
        val values = ContentValues()
        values.put("pkg", row.packageName)
        values.put("title", row.title)
        values.put("content", row.text)
        values.put("post_time", row.postTime)
        // SQLiteDatabase.insert returns -1 when the insert fails, and that value is written into
        // row.id as well.
        val id = writableDatabase.insert(TABLE_RECORD, null, values)
        row.id = id
        return id
    }

    override fun deleteRecord(id: Long): Int =
        writableDatabase.delete(TABLE_RECORD, "_id = ?", arrayOf(id.toString()))

    override fun deleteAllRecords(): Int = writableDatabase.delete(TABLE_RECORD, null, null)

    override fun queryRecords(): ArrayList<LocalNotificationRow> {
        val list = ArrayList<LocalNotificationRow>()
        // Sorts by _id after post_time so that records with the same time list the later insert
        // first. trimRecords uses the same order.
        readableDatabase.query(
            TABLE_RECORD, arrayOf("_id", "pkg", "title", "content", "post_time"),
            null, null, null, null, "post_time DESC, _id DESC"
        ).use { cursor ->
            while (cursor.moveToNext()) {
                list.add(LocalNotificationRow().apply {
                    id = cursor.getLong(0)
                    packageName = cursor.getString(1)
                    title = cursor.getString(2)
                    text = cursor.getString(3)
                    postTime = cursor.getLong(4)
                })
            }
        }
        return list
    }

    override fun trimRecords(maxCount: Int, oldestTime: Long): Int {
        val db = writableDatabase
        // The first pass deletes records older than oldestTime. The second keeps only the newest
        // maxCount of the rest. For example, 5 remaining records with maxCount 3 lose 2 more. The
        // return value is the sum of both passes.
        var removed = db.delete(TABLE_RECORD, "post_time < ?", arrayOf(oldestTime.toString()))
        removed += db.delete(
            TABLE_RECORD,
            "_id NOT IN (SELECT _id FROM $TABLE_RECORD ORDER BY post_time DESC, _id DESC LIMIT ?)",
            arrayOf(maxCount.toString())
        )
        return removed
    }

    override fun querySwitches(): HashMap<String, Boolean> {
        val map = HashMap<String, Boolean>()
        readableDatabase.query(TABLE_SWITCH, arrayOf("pkg", "enabled"), null, null, null, null, null)
            .use { cursor ->
                while (cursor.moveToNext()) {
                    // The enabled column holds 1 or 0, and any non-zero value reads as true.
                    map[cursor.getString(0)] = cursor.getInt(1) != 0
                }
            }
        return map
    }

    override fun saveSwitch(packageName: String, enabled: Boolean) {
        val values = ContentValues()
        values.put("pkg", packageName)
        values.put("enabled", if (enabled) 1 else 0)
        // CONFLICT_REPLACE on the pkg primary key means saving a package again overwrites its
        // switch instead of failing.
        writableDatabase.insertWithOnConflict(TABLE_SWITCH, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    companion object {
        const val DB_NAME = "notify_clean.db"
        const val DB_VERSION = 1
        const val TABLE_RECORD = "notify_record"
        const val TABLE_SWITCH = "notify_switch"
    }
}
