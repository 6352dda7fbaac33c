/*
 * Checks the Room database and DatabaseQueries against rows inserted with raw SQL, which sets ids
 * and serials directly. It covers the account-sensor link table, counts and lookups, the scan
 * configuration that comes seeded, and the order of the support log. Each test starts with no
 * accounts or sensors, as the first assertions of answersTheScanAndTheScreen show.
 */
package de.weltalor.umd.data.db

import de.weltalor.umd.feature.base.app.core.ApplicationHolder
import de.weltalor.umd.layer.model.database.supportLog.SupportLogDao
import de.weltalor.umd.layer.model.database.supportLog.SupportLogEntry
import de.weltalor.umd.sensoraction.dao.SensorAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val app = ApplicationHolder.getInstance()
    private val database = AppDatabase.get(app)

    private fun execSQL(sql: String) = database.openHelper.writableDatabase.execSQL(sql)

    @Test
    fun linksASensorToAnAccountOnce() {
        execSQL("INSERT INTO Account VALUES (1, 7, 'Anna', 1)")
        execSQL("INSERT INTO Sensor VALUES (3, '00:11:22:33:44:55', 'ABCDEFGH', '2.1')")
        val links = database.sensorActionDao()
        // The first insert answers row id 1 and the duplicate answers -1, so a repeated link is
        // refused without an exception and the pair stays stored once.
        assertEquals(listOf(1L, -1L), listOf(links.insert(SensorAction(1, 3)), links.insert(SensorAction(1, 3))))
    }

    @Test
    fun answersTheScanAndTheScreen() {
        assertNull(DatabaseQueries.loadAccountInfo(app))
        // With no rows both counts are 0, and loadAccountInfo answers null rather than throwing.
        assertEquals(listOf(0, 0), listOf(DatabaseQueries.getRegisteredSensorCount(app), DatabaseQueries.getUsersWithoutSensorCount(app)))
        // The account with serial 8 is current; the one with serial 7 is not.
        execSQL("INSERT INTO Account VALUES (1, 7, 'Anna', 0), (2, 8, 'Ben', 1)")
        execSQL("INSERT INTO Sensor VALUES (3, '00:11:22:33:44:55', 'ABCDEFGH', '2.1')")
        // Links the current account, sid 2, to sensor 3.
        database.sensorActionDao().insert(SensorAction(2, 3))

        // One registered sensor and one account without one: the account with serial 7.
        assertEquals(listOf(1, 1), listOf(DatabaseQueries.getRegisteredSensorCount(app), DatabaseQueries.getUsersWithoutSensorCount(app)))
        val account = DatabaseQueries.loadAccountInfo(app)
        assertEquals("Ben", account.displayName)
        // loadSensorInfo follows the link from the account to its sensor row.
        assertEquals("2.1", DatabaseQueries.loadSensorInfo(app, account).firmwareVersion)
        // 7 is no sid here but the serial of the unlinked account, which becomes current; it has
        // no sensor, so the answer is null.
        assertNull(DatabaseQueries.loadSensorInfo(app, database.appDao().run { makeCurrent(7); currentAccount() }))
        // The seeded scan configuration
        assertEquals(1, DatabaseQueries.getScanCallType(app))
        // The 16-bit UUID 0xFE55 written in Bluetooth base UUID form, the same service that the
        // scan test's advertised() adds.
        assertEquals(mapOf("serviceUuid" to "0000fe55-0000-1000-8000-00805f9b34fb"), DatabaseQueries.getScanResultFilter(app))
        // 65535 is 0xFFFF, the manufacturer id under which the scan test's advertisement carries
        // the serial.
        assertEquals(mapOf("manufacturerId" to "65535"), DatabaseQueries.getVerifyFilter(app))
    }

    @Test
    fun keepsTheSupportLogOldestFirst() {
        val log = SupportLogDao()
        // The first entry gets row id 1, so the log starts empty in each test.
        assertEquals(1L, log.insert(SupportLogEntry("A", "one")))
        log.insert(SupportLogEntry("B", "two"))
        log.insert(SupportLogEntry("C", "three"))
        // getEntries(2) returns the two oldest in insertion order; deleteEntries(2) then removes
        // exactly those, so only C remains.
        assertEquals(listOf(SupportLogEntry("A", "one"), SupportLogEntry("B", "two")), log.getEntries(2))
        log.deleteEntries(2)
        assertEquals(listOf(SupportLogEntry("C", "three")), log.getEntries(10))
    }
}
