/*
 * Application subclass that sets up the process-wide objects in onCreate. It stores itself as the
 * static instance, reads the version name, creates the SensorAccessory and starts the scan thread
 * with it. getInstance and the lateinit fields throw if they are read before onCreate has run.
 */
package de.weltalor.umd.feature.base.app.core

import android.app.Application
import de.weltalor.umd.accessory.sensor.SensorAccessory
import de.weltalor.umd.bluetooth.connect.scan.BluetoothScanThread
import de.weltalor.umd.data.db.AppDatabase
import de.weltalor.umd.statehandler.EnvironmentStateHandler

/**
 * The app's Application. It holds what lives as long as the app runs, and starts the one
 * [BluetoothScanThread], which hands the sensors it connects to [sensorAccessory].
 */
class ApplicationHolder : Application() {
    val stateHandler = EnvironmentStateHandler()

    /**
     * Built on first access, which happens through AppDatabase.get, and shared from then on.
     */
    val database: AppDatabase by lazy { AppDatabase.create(this) }

    lateinit var versionName: String
        private set

    lateinit var sensorAccessory: SensorAccessory
        private set

    override fun onCreate() {
        super.onCreate()
        // Set first, so code run by the thread started below can already reach getInstance.
        instance = this
        // A missing versionName becomes an empty string.
        versionName = packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()
        sensorAccessory = SensorAccessory(this)
        BluetoothScanThread(sensorAccessory, this).start()
    }

    companion object {
        private lateinit var instance: ApplicationHolder

        @JvmStatic
        fun getInstance(): ApplicationHolder = instance
    }
}
