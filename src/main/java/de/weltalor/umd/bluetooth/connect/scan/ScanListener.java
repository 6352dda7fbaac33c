/*
 * Receives ScanController's reports; null arrives when a scan's duration runs out.
 */
package de.weltalor.umd.bluetooth.connect.scan;

/**
 * <p>
 *      Told by the {@link ScanController} of each sensor it finds, and with null when a scan
 *      ended without one.
 * </p>
 */
public interface ScanListener {
    void onScanResult(SensorScanResult scanResult);
}
