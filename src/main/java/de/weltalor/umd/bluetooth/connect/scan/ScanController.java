/*
 * Starts and stops Bluetooth LE scans using the scan configuration and reports matching sensors to
 * a ScanListener. startScan stops any running scan and builds a service filter and a manufacturer
 * id from the params. It then marks the scan active and arms a main-thread timeout that stops the
 * scan and reports null. Each result goes through handleResult, which checks the filter and the
 * manufacturer data again and looks up whether the device is registered. startScan and stopScan
 * are synchronized, so a start and the timeout's stop do not interleave.
 */
package de.weltalor.umd.bluetooth.connect.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import de.weltalor.umd.bluetooth.adapter.BluetoothAdapterManager;
import de.weltalor.umd.data.db.DatabaseQueries;
import de.weltalor.umd.feature.base.app.core.ApplicationHolder;

import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * <p>
 *      Runs the Bluetooth LE scans for sensors. A result is a sensor when it matches the result
 *      filter and carries manufacturer data under the verify filter's id; its first four bytes,
 *      if present, are the serial of the sensor's account (big-endian).
 * </p>
 */
public class ScanController {
    private final ScanListener listener;
    /**
     * Bound to the main looper, so the timeout and its null report always arrive on the main
     * thread, whichever thread started the scan.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private final Context context = ApplicationHolder.getInstance();

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handleResult(result);
        }
    };

    private BluetoothLeScanner scanner;
    /**
     * Volatile because handleResult reads these fields on the thread that delivers scan callbacks,
     * while startScan writes them on its caller's thread.
     */
    private volatile ScanFilter resultFilter;
    private volatile int manufacturerId;

    public ScanController(ScanListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a scan that runs for {@link ScanParams#duration} ms. When it ends without a sensor,
     * the listener is told with null.
     */
    public synchronized void startScan(ScanParams params) {
        // Stopping first removes a pending timeout from an earlier scan, which would otherwise end
        // this scan early and report null.
        stopScan();
        // A missing serviceUuid or manufacturerId key throws here, after the old scan has been
        // stopped and before the new one starts.
        resultFilter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(params.resultFilter.get("serviceUuid"))).build();
        manufacturerId = Integer.parseInt(params.verifyFilter.get("manufacturerId"));
        ScanSettings settings = new ScanSettings.Builder().setCallbackType(params.callType).build();

        scanner = adapter().getBluetoothLeScanner();
        BluetoothAdapterManager.getInstance().setScanActive(true);
        // Fires after duration ms and always ends with onScanResult(null), even when sensors were
        // reported during the scan.
        timeoutHandler.postDelayed(() -> {
            stopScan();
            listener.onScanResult(null);
        }, params.duration);
        scanner.startScan(Collections.singletonList(resultFilter), settings, callback);
    }

    public synchronized void stopScan() {
        // Removing all callbacks drops the pending timeout, so a scan stopped by hand reports no
        // null.
        timeoutHandler.removeCallbacksAndMessages(null);

        // The adapter refuses calls while it is off, and then it has stopped all scans itself.
        if (scanner != null && adapter().isEnabled()) {
            scanner.stopScan(callback);
        }

        scanner = null;
        BluetoothAdapterManager.getInstance().setScanActive(false);
    }

    private BluetoothAdapter adapter() {
        return context.getSystemService(BluetoothManager.class).getAdapter();
    }

    private void handleResult(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = record == null ? null : record.getManufacturerSpecificData(manufacturerId);

        // The service filter is checked again here even though the scanner has already applied it.
        // A result with no data under manufacturerId is not treated as a sensor.
        if (!resultFilter.matches(result) || data == null) {
            return;
        }

        // Only the first four bytes are read, big-endian: data 00 00 01 02 gives 258. Data shorter
        // than four bytes yields no serial.
        Integer accountSerial = data.length >= 4 ? ByteBuffer.wrap(data).getInt() : null;
        // This database read runs once for every result, on the callback thread.
        boolean registered = DatabaseQueries.isSensorRegistered(context, result.getDevice().getAddress());
        listener.onScanResult(new SensorScanResult(result.getDevice(), accountSerial, registered));
    }
}
