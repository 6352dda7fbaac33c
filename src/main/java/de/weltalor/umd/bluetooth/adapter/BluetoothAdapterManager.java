/*
 * Process-wide singleton that records whether an LE scan is running. ScanController sets it when a
 * scan starts and stops, and the volatile field lets other threads read the latest value.
 */
package de.weltalor.umd.bluetooth.adapter;

/**
 * <p>
 *      Keeps what the app knows of the phone's Bluetooth adapter.
 * </p>
 */
public final class BluetoothAdapterManager {
    private static final BluetoothAdapterManager instance = new BluetoothAdapterManager();

    /**
     * Set by the ScanController while its LE scan runs.
     */
    private volatile boolean scanActive;

    private BluetoothAdapterManager() { }

    public static BluetoothAdapterManager getInstance() {
        return instance;
    }

    public boolean isScanActive() {
        return scanActive;
    }

    public void setScanActive(boolean scanActive) {
        this.scanActive = scanActive;
    }
}
