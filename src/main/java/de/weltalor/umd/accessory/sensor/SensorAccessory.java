/*
 * Holds the one sensor connection the app works with and publishes SENSOR_CONNECTED or
 * SENSOR_DISCONNECTED to the EnvironmentStateHandler whenever that connection is set or dropped.
 * onSensorConnected stores the connection it is handed, and disconnect takes it away and closes
 * it. The field is volatile, so a connection stored on one thread is seen by another thread that
 * calls disconnect.
 */
package de.weltalor.umd.accessory.sensor;

import android.content.Context;

import de.weltalor.umd.bluetooth.connect.device.SensorConnection;
import de.weltalor.umd.statehandler.EnvironmentStateEvent;
import de.weltalor.umd.statehandler.EnvironmentStateHandler;
import de.weltalor.umd.util.Logger;

/**
 * <p>
 *      The app's sensor: holds the connection that the scan thread hands over.
 * </p>
 */
public class SensorAccessory {
    private static final String TAG = "SensorAccessory";

    private final Context context;
    /**
     * Null until a sensor connects, and null again after disconnect.
     */
    private volatile SensorConnection connection;

    public SensorAccessory(Context context) {
        this.context = context;
    }

    /**
     * Keeps the connection of a sensor that has just connected.
     *
     * @param startSensorForFirstConnect whether the sensor starts as on its first connect
     */
    public void onSensorConnected(SensorConnection connection, boolean startSensorForFirstConnect) {
        this.connection = connection;
        Logger.info(TAG, "Sensor connected: " + connection.getMacAddress() + ", first connect: " + startSensorForFirstConnect);
        EnvironmentStateHandler.getInstance().publishEvent(context, EnvironmentStateEvent.SENSOR_CONNECTED);
    }

    /**
     * Closes the connection to the sensor.
     */
    public void disconnect() {
        // The field is read into a local and cleared first, so a later disconnect finds null and
        // does not close the same connection again. The event below is still published when
        // nothing was connected.
        SensorConnection closing = connection;
        connection = null;

        if (closing != null) {
            closing.close();
        }

        EnvironmentStateHandler.getInstance().publishEvent(context, EnvironmentStateEvent.SENSOR_DISCONNECTED);
    }
}
