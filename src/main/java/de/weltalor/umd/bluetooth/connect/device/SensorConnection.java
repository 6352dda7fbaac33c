/*
 * Opens an LE GATT connection and waits on a one-shot latch for the first connection state
 * callback. onConnectionStateChange, which arrives on a Bluetooth thread, sets connected and
 * releases the waiting connect. connect then closes the GATT unless that answer was a successful
 * connection, and also when no answer came within the timeout.
 */
package de.weltalor.umd.bluetooth.connect.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 *      A GATT connection to a sensor.
 * </p>
 */
public class SensorConnection extends BluetoothGattCallback {
    /**
     * How long connect waits for the device's answer.
     */
    private static final long CONNECT_TIMEOUT_MS = 10000;

    /**
     * A CountDownLatch of one: after the first state change it stays open, and any later await
     * returns at once.
     */
    private final CountDownLatch answered = new CountDownLatch(1);
    private volatile boolean connected;
    private BluetoothDevice device;
    private BluetoothGatt gatt;

    /**
     * Opens the connection and waits until the device answers or the time runs out; a connection
     * that the device did not accept is closed again.
     */
    public void connect(boolean autoConnect, BluetoothDevice device, Context context) throws InterruptedException {
        this.device = device;
        this.gatt = device.connectGatt(context, autoConnect, this, BluetoothDevice.TRANSPORT_LE);
        // The return value is ignored. Whether the device answered or the 10000 ms ran out, only
        // connected decides what happens next.
        answered.await(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);

        if (!connected) {
            close();
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Any later callback, for example one reporting a disconnected state, sets connected back
        // to false.
        connected = status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED;
        answered.countDown();
    }

    public void close() {
        // Cleared first, so isConnected is false as soon as close begins. gatt is still null if
        // connect never ran.
        connected = false;

        if (gatt != null) {
            gatt.close();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getMacAddress() {
        return device != null ? device.getAddress() : null;
    }
}
