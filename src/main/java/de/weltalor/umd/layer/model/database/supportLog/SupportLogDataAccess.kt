package de.weltalor.umd.layer.model.database.supportLog

/**
 * Implementations may block the caller; SupportLogDao waits on each database call with
 * runBlocking.
 */
interface SupportLogDataAccess {
    /**
     * Insert [supportLog]
     *
     * @return Row-ID of inserted record or -1 if inserting of the record was failed
     */
    fun insert(supportLog: SupportLogEntry): Long?

    /**
     * Get entries from the support log
     *
     * @param limit The upper limit of returned db entries
     */
    fun getEntries(limit: Long): List<SupportLogEntry>

    fun deleteEntries(limit: Long)
}
