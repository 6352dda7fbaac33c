/*
 * Wraps each SupportLogDatabase call in runBlocking, blocking the calling thread until it returns,
 * and turns null results into -1 or an empty list.
 */
package de.weltalor.umd.layer.model.database.supportLog

import de.weltalor.umd.util.Logger
import kotlinx.coroutines.runBlocking

class SupportLogDao : SupportLogDataAccess {
    override fun insert(supportLog: SupportLogEntry): Long? {
        val row = runBlocking { SupportLogDatabase.insertEntry(supportLog) }

        // A null row means the insert failed, so it is logged and reported as -1; this method
        // never returns null.
        if (row == null) {
            Logger.log("SupportLogDAO", "Unable to insert SupportLogEntry: ${supportLog.tag} | ${supportLog.message}")
            return -1L
        } else {
            return row
        }
    }

    override fun getEntries(limit: Long): List<SupportLogEntry> {
        val entries = runBlocking { SupportLogDatabase.selectEntries(limit) }
        return entries ?: ArrayList()
    }

    override fun deleteEntries(limit: Long) {
        runBlocking { SupportLogDatabase.removeEntries(limit) }
    }
}
