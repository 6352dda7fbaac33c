/*
 * Drives the app's Bluetooth scan thread end to end. The tests seed accounts with raw SQL and
 * publish the environment events that allow scanning. They then feed fake advertisements into the
 * scan callback that the thread registered itself and check the GATT connections and states that
 * follow. The thread runs on its own, so every check that depends on it polls with waitFor. Each
 * test ends by publishing BLUETOOTH_DISABLED.
 */
package de.weltalor.umd.bluetooth.connect.scan

import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Bundle
import de.weltalor.umd.account.AccountProvider
import de.weltalor.umd.data.db.AppDatabase
import de.weltalor.umd.feature.base.app.core.ApplicationHolder
import de.weltalor.umd.layer.services.core.bluetooth.scan.delay.BluetoothScanDelayRequest
import de.weltalor.umd.layer.services.core.bluetooth.scan.delay.BluetoothScanDelayType
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import de.weltalor.umd.statehandler.EnvironmentStateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothGatt
import java.util.Observer
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class BluetoothScanThreadTest {
    private val app = ApplicationHolder.getInstance()

    /**
     * Polls every 50 ms, up to 200 times, about 10 s, and returns the first non-null value; repeat
     * is inline, so the return leaves waitFor itself.
     */
    private fun <T> waitFor(value: () -> T?): T {
        repeat(200) {
            value()?.let { return it }
            Thread.sleep(50)
        }
        // Reached only when value stayed null for all 200 tries.
        throw AssertionError("timed out")
    }

    /** An advertisement: flags, the 16-bit service 0xFE55 if [withService], and the serial under 0xFFFF. */
    private fun advertised(device: BluetoothDevice, withService: Boolean, serial: Byte): ScanResult {
        // Without the service structure the record still holds the flags and the manufacturer
        // data, so the first test's two devices differ only in the service.
        val service = if (withService) byteArrayOf(3, 3, 0x55, 0xFE.toByte()) else byteArrayOf()
        val bytes = byteArrayOf(2, 1, 6) + service + byteArrayOf(7, 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0, 0, 0, serial)
        return ScanResult(device, ScanRecord.parseFromBytes(bytes), -50, 0)
    }

    /** Turns Bluetooth on and publishes the other states in which the scan thread may scan. */
    private fun allowScanning(): BluetoothAdapter {
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        // The shadow adapter reports Bluetooth on; the published events below set the matching
        // state bits.
        shadowOf(adapter).setEnabled(true)
        // Each event sets its bit and clears its opposite's, so afterwards these six bits are set,
        // whatever their opposites were before.
        EnvironmentStateHandler.getInstance().publishEvents(app, EnvironmentStateEvent.NATIONAL_POSITION, EnvironmentStateEvent.AIRPLANE_MODE_DISABLED,
            EnvironmentStateEvent.SIM_VALID, EnvironmentStateEvent.APP_UPDATE_IS_NOT_REQUIRED, EnvironmentStateEvent.PHONE_NUMBER_VALIDATED,
            EnvironmentStateEvent.BLUETOOTH_ENABLED)
        return adapter
    }

    @Test
    fun theAppsScanThreadConnectsTheAdvertisedSensor() {
        // The account with serial 7 starts as current; the sensor later advertises serial 8, the
        // other account's, which lets the switch be seen.
        AppDatabase.get(app).openHelper.writableDatabase.execSQL("INSERT INTO Account VALUES (1, 7, 'Anna', 1), (2, 8, 'Ben', 0)")
        val states = EnvironmentStateHandler.getInstance()
        val adapter = allowScanning()

        // The thread starts its LE scan by itself once the states allow it; the first callback it
        // registered is the one fed below.
        val scan = waitFor { shadowOf(adapter.bluetoothLeScanner).scanCallbacks.firstOrNull() }
        val stranger = adapter.getRemoteDevice("00:00:00:00:00:01")
        val sensor = adapter.getRemoteDevice("00:00:00:00:00:02")
        // A device without the sensor's service is no sensor: nothing connects to it.
        scan.onScanResult(1, advertised(stranger, false, 8))
        // When nothing happens there is no event to wait for, so a fixed second gives the thread
        // time to connect before the check.
        Thread.sleep(1000)
        assertTrue(shadowOf(stranger).bluetoothGatts.isEmpty())
        scan.onScanResult(1, advertised(sensor, true, 8))

        // A connectGatt call on the sensor shows up as a gatt on its shadow.
        val gatt = waitFor { shadowOf(sensor).bluetoothGatts.firstOrNull() }
        // Reports the link as established; the next line waits until SENSOR_CONNECTED is set in
        // the state.
        shadowOf(sensor).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        // takeIf turns the check into true or null, so waitFor polls until the bit is set.
        waitFor { true.takeIf { EnvironmentStateEvent.isSet(states.getState(), EnvironmentStateEvent.SENSOR_CONNECTED) } }

        // The sensor advertised Ben's serial: his account is now the current one, and a notification says so.
        assertEquals("Ben", AccountProvider.getInstance().getCurrentAccount(app).displayName)
        // single fails unless exactly one notification was posted.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Account switched", shadowOf(notification).contentTitle)

        // A parallel running application makes the thread disconnect the sensor that its accessory holds.
        val delay = BluetoothScanDelayRequest(60000, BluetoothScanDelayType.PARALLEL_RUNNING_APPLICATION)
        // The checks below do not poll, so they rely on the gatt being closed by the time
        // publishEvent returns.
        states.publishEvent(app, EnvironmentStateEvent.DELAY_SENSOR_SCANNING, Bundle().apply { putSerializable("scanDelayRequest", delay) })
        assertTrue(Shadow.extract<ShadowBluetoothGatt>(gatt).isClosed)
        // Setting SENSOR_DISCONNECTED also clears SENSOR_CONNECTED, since they share a pair.
        assertTrue(EnvironmentStateEvent.isSet(states.getState(), EnvironmentStateEvent.SENSOR_DISCONNECTED))
        states.publishEvent(app, EnvironmentStateEvent.BLUETOOTH_DISABLED)
    }

    @Test
    fun aSensorFoundBeforeTheThreadWaitsIsConnected() {
        // Only the account with serial 7 exists, and the sensor below advertises 7, so the result
        // matches a known account.
        AppDatabase.get(app).openHelper.writableDatabase.execSQL("INSERT INTO Account VALUES (1, 7, 'Anna', 1)")
        // Thread ids grow with creation, so the highest id is the newest scan thread, even if
        // older ones are still alive in this JVM.
        val thread = Thread.getAllStackTraces().keys.filterIsInstance<BluetoothScanThread>().maxBy { it.id }
        val states = EnvironmentStateHandler.getInstance()
        val scanStarting = CountDownLatch(1)
        val release = CountDownLatch(1)
        // The observer runs on whichever thread publishes SENSOR_SCANNING_ACTIVE and holds it
        // there until release is counted down.
        states.registerObserver(Observer { _, _ -> scanStarting.countDown(); release.await() }, EnvironmentStateEvent.SENSOR_SCANNING_ACTIVE)
        val adapter = allowScanning()
        // Returns once the observer is running, with the publishing thread parked inside it.
        scanStarting.await()

        // Holding the thread's monitor keeps it from waiting until the sensor has answered the scan.
        val sensor = adapter.getRemoteDevice("00:00:00:00:00:02")
        synchronized(thread) {
            // Releasing only after taking the monitor, not before, is what keeps the thread from
            // reaching its wait before the result arrives.
            release.countDown()
            // The callback may be registered only after release, so it is polled for.
            waitFor { shadowOf(adapter.bluetoothLeScanner).scanCallbacks.firstOrNull() }.onScanResult(1, advertised(sensor, true, 7))
        }
        // A gatt here shows that the early result was not lost; otherwise waitFor fails after
        // about 10 s.
        waitFor { shadowOf(sensor).bluetoothGatts.firstOrNull() }
        states.publishEvent(app, EnvironmentStateEvent.BLUETOOTH_DISABLED)
    }
}
