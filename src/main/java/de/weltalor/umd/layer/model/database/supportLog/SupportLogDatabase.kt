/*
 * Keeps support log lines in a plain SQLite table and returns them oldest first, ordered by the
 * autoincrement Id. A caller reads a batch with selectEntries and then drops that same batch by
 * calling removeEntries with the same limit. Every call builds a new helper inside withDatabase.
 */
package de.weltalor.umd.layer.model.database.supportLog

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import de.weltalor.umd.feature.base.app.core.ApplicationHolder
import de.weltalor.umd.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The support log's SQLite database. Each call opens it, works off the caller's thread and
 * answers null when the database fails.
 */
object SupportLogDatabase {
    private const val TAG = "SupportLogDatabase"

    /**
     * Version 1 with an empty onUpgrade: onCreate makes the table only when the database file does
     * not exist yet.
     */
    private class OpenHelper : SQLiteOpenHelper(ApplicationHolder.getInstance(), "support_log.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) =
            db.execSQL("CREATE TABLE SupportLog (Id INTEGER PRIMARY KEY AUTOINCREMENT, Tag TEXT NOT NULL, Message TEXT NOT NULL)")

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }

    private suspend fun <T> withDatabase(work: (SQLiteDatabase) -> T): T? = withContext(Dispatchers.IO) {
        try {
            // use closes the helper, and with it the database, after every call, even when work
            // throws.
            OpenHelper().use { work(it.writableDatabase) }
        } catch (e: Exception) {
            Logger.error(TAG, e.message, e)
            // Any exception, including insertOrThrow's SQLException, ends here, so a null result
            // always means failure; on success insertEntry answers a row id and removeEntries
            // Unit.
            null
        }
    }

    /** @return the row id of the entry */
    suspend fun insertEntry(entry: SupportLogEntry): Long? = withDatabase { db ->
        db.insertOrThrow("SupportLog", null, ContentValues().apply {
            put("Tag", entry.tag)
            put("Message", entry.message)
        })
    }

    /** @return the oldest entries, at most [limit] */
    suspend fun selectEntries(limit: Long): List<SupportLogEntry>? = withDatabase { db ->
        db.query("SupportLog", arrayOf("Tag", "Message"), null, null, null, null, "Id", limit.toString()).use { cursor ->
            List(cursor.count) {
                // count is read before the loop, so each row is visited once; columns 0 and 1 are
                // Tag and Message, in the projection's order.
                cursor.moveToNext()
                SupportLogEntry(cursor.getString(0), cursor.getString(1))
            }
        }
    }

    /** Deletes the oldest entries, at most [limit]: those that [selectEntries] gives. */
    suspend fun removeEntries(limit: Long) = withDatabase { db ->
        db.execSQL("DELETE FROM SupportLog WHERE Id IN (SELECT Id FROM SupportLog ORDER BY Id LIMIT ?)", arrayOf(limit))
    }
}
