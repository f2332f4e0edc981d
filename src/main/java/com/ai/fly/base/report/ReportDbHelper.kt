/*
 * Keeps report events in a local SQLite table until they can be uploaded. Each row holds the event
 * type in tt, the JSON payload as UTF-8 bytes in dd, and a retry counter in time. ReportHelper
 * inserts rows, reads them all back, and then deletes or retries each one. Every method catches
 * and prints its own exceptions, so callers see only missing effects, never errors.
 */
package com.ai.fly.base.report

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.nio.charset.Charset

internal class ReportDbHelper(context: Context, name: String, factory: SQLiteDatabase.CursorFactory?, version: Int) :
    SQLiteOpenHelper(
        context,
        name,
        factory,
        version
    ) {

    companion object {
        const val TABLE_NAME = "looog"
    }

    constructor(context: Context) : this(context, "alobtp", null, 1)

    override fun onCreate(db: SQLiteDatabase) {
        createTable(db)
    }

    /**
     * Runs the same CREATE TABLE again; when the table already exists the statement throws,
     * createTable's catch swallows it, and the old table stays as it is.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        createTable(db)
    }

    private fun createTable(db: SQLiteDatabase) {
        try {
            val createTableSql = "CREATE TABLE $TABLE_NAME (\n" +
                    "                    id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                    "                    tt TEXT,\n" +
                    "                    dd BLOB,\n" +
                    "                    time INTEGER ) "
            db.execSQL(createTableSql)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun deleteLog(id: Int) {
        try {
            writableDatabase.delete(
                TABLE_NAME,
                "id=?",
                arrayOf(id.toString())
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun incrementRetry(id: Int) {
        val querySql = "SELECT time FROM $TABLE_NAME WHERE id=$id"

        try {
            writableDatabase.rawQuery(querySql, arrayOf()).use {
                val time = if (it.moveToFirst()) {
                    it.getInt(it.getColumnIndex("time"))
                } else {
                    -1
                }
                it.close()

                // -1 means no row with this id was found, so nothing is changed.
                if (time != -1) {
                    // Retry trace: insert sets time to 0, and failures then raise it to 1, 2 and
                    // 3. The next failure deletes the row, so a cached event is tried at most four
                    // times.
                    if (time >= 3) {
                        deleteLog(id)
                    } else {
                        val updateSql = "UPDATE $TABLE_NAME SET time=time+1 WHERE id=$id"
                        writableDatabase.execSQL(updateSql)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun insertLog(type: String?, data: String?) {
        // A null or empty type or payload is dropped without storing anything.
        if (type.isNullOrEmpty() || data.isNullOrEmpty()) {
            return
        }

        try {
            val value = ContentValues()
            value.put("tt", type)
            value.put("dd", data.toByteArray(Charset.forName("UTF-8")))
            value.put("time", 0)
            writableDatabase.insert(TABLE_NAME, null, value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getAllLogs(): MutableList<CachedLog> {
        val logs = mutableListOf<CachedLog>()
        try {
            // Loads every row at once, in the order SQLite returns them; the retry counter is not
            // read here.
            readableDatabase.rawQuery("select * from $TABLE_NAME ", arrayOf()).use { rs ->
                while (rs.moveToNext()) {
                    val log = CachedLog()
                    log.id = rs.getInt(rs.getColumnIndex("id"))
                    log.type = rs.getString(rs.getColumnIndex("tt"))
                    val dataBytes = rs.getBlob(rs.getColumnIndex("dd"))
                    log.data = String(dataBytes, Charset.forName("UTF-8"))

                    logs.add(log)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return logs
    }

    /**
     * In-memory copy of one row. The id is kept so that the row can later be deleted or retried.
     */
    class CachedLog {
        var type: String? = null
        var data: String? = null
        var id: Int = 0
    }
}
