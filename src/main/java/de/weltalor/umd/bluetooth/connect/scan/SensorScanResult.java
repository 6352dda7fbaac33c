/*
 * Immutable report of one found sensor, built by ScanController.handleResult. It holds the device,
 * the serial read from its manufacturer data, and whether its MAC address was in the Sensor table
 * at the time of the scan.
 */
package de.weltalor.umd.bluetooth.connect.scan;

import android.bluetooth.BluetoothDevice;

/**
 * <p>
 *      A sensor found by a scan.
 * </p>
 */
public class SensorScanResult {
    private final BluetoothDevice device;

    /**
     * Serial of the account that the sensor advertises, null if it advertises none.
     */
    private final Integer accountSerial;

    /**
     * Whether the database knows the sensor.
     */
    private final boolean sensorRegistered;

    public SensorScanResult(BluetoothDevice device, Integer accountSerial, boolean sensorRegistered) {
        this.device = device;
        this.accountSerial = accountSerial;
        this.sensorRegistered = sensorRegistered;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public Integer getAccountSerial() {
        return accountSerial;
    }

    public boolean isSensorRegistered() {
        return sensorRegistered;
    }
}
