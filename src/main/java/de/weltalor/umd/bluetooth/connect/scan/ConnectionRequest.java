package de.weltalor.umd.bluetooth.connect.scan;

/**
 * <p>
 *      A request to connect a device, handed to a BluetoothConnector.
 * </p>
 */
public class ConnectionRequest {
}
