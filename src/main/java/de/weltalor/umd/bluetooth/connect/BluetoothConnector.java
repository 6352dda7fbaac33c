package de.weltalor.umd.bluetooth.connect;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

import de.weltalor.umd.bluetooth.connect.scan.ConnectionRequest;

/**
 * <p>
 *      Bluetooth connection template to handle different ways
 *
 * </p>
 */
public interface BluetoothConnector {

    /**
     * Connects a device. Stores the configuration in the db
     *
     * @param connectionRequest request
     *
     * @return if the connection was successful
     */
    boolean connectDevice(ConnectionRequest connectionRequest);

    /**
     * Does the connector supports the system
     *
     * @return true or false
     */
    boolean isSupported();

    /**
     * Is the connector ready to connect in time
     *
     * @return true or false
     */
    boolean isReady();

    /**
     * Closes the connector
     */
    void close();

    /**
     * Is the blueooth enabled
     *
     * @return if the bluetooth is enabled or not
     */
    boolean isEnabled();

    /**
     * Binds a received device proxy to a service listener
     *
     * @param context android context
     * @param serviceListener listener that handles the connected device
     * @param profile the device profile
     *
     * @return if the connection was successful or not
     */
    boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener serviceListener, int profile);
}
