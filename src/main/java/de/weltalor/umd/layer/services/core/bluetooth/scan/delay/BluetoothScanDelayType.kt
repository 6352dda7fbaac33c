/*
 * Travels inside the serializable BluetoothScanDelayRequest; each reason also has a fixed code
 * from 1 to 3.
 */
package de.weltalor.umd.layer.services.core.bluetooth.scan.delay

/** Why the sensor scan is delayed. */
enum class BluetoothScanDelayType(val code: Int) {
    PARALLEL_RUNNING_APPLICATION(1),
    FIRST_GUEST_CONNECT_DENIED(2),
    INVALID_SENSOR_RETURN_CODE(3)
}
