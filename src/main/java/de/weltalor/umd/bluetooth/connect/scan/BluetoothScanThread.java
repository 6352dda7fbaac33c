package de.weltalor.umd.bluetooth.connect.scan;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import de.weltalor.umd.R;
import de.weltalor.umd.accessory.sensor.SensorAccessory;
import de.weltalor.umd.account.AccountProvider;
import de.weltalor.umd.bluetooth.adapter.BluetoothAdapterManager;
import de.weltalor.umd.bluetooth.connect.device.SensorConnection;
import de.weltalor.umd.bluetooth.services.SensorServices;
import de.weltalor.umd.data.db.DatabaseQueries;
import de.weltalor.umd.data.db.entity.AccountInfo;
import de.weltalor.umd.layer.services.core.bluetooth.scan.delay.BluetoothScanDelayRequest;
import de.weltalor.umd.layer.services.core.bluetooth.scan.delay.BluetoothScanDelayType;
import de.weltalor.umd.statehandler.EnvironmentStateEvent;
import de.weltalor.umd.statehandler.EnvironmentStateHandler;
import de.weltalor.umd.statehandler.EnvironmentStateMessage;
import de.weltalor.umd.statehandler.StateObservable;
import de.weltalor.umd.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 *     This class is responsible for handling BluetoothLE-Devices in the App.
 */
public class BluetoothScanThread extends Thread implements Observer, ScanListener {
    private static final String TAG = "BluetoothScanThread";

    private final ScanController scanController;
    private final SensorAccessory sensorAccessory;

    /**
     * Pause after each cycle. A value of 0 makes pauseScan wait until notified, and a negative
     * value makes wait throw IllegalArgumentException.
     */
    private long timeoutMillis;
    private StateObservable stateHandler;
    private Context context;
    private SensorScanResult pendingSensor;
    /**
     * MAC addresses whose next connection starts the sensor as a first connect. Filled from events
     * on the observer's thread and consumed in handleConnectedSensor on the scan thread.
     */
    private final List compatList = Collections.synchronizedList(new ArrayList());

    private BluetoothScanDelayRequest scanDelayRequest;
    private boolean scanDelayed = false;

    public BluetoothScanThread(SensorAccessory bluetoothAccessory, Context context) {
        this.context = context;

        try {
            this.timeoutMillis = Long.valueOf(context.getString(R.string.bluetooth_scan_timeout));
        } catch (Exception e) {
            // fallback in case string cannot be parsed for whatever reason
            Logger.warn(TAG, "Unable to parse bluetooth_scan_timeout. Using default value: 5000");
            this.timeoutMillis = 5000L;
        }

        this.stateHandler = EnvironmentStateHandler.getInstance();
        this.sensorAccessory = bluetoothAccessory;
        this.scanController = new ScanController(this);

        // Sets SENSOR_DISCONNECTED, one of the state bits isScanDisallowed requires before any
        // scan starts.
        EnvironmentStateHandler.getInstance().publishEvents(context, EnvironmentStateEvent.SENSOR_SCANNING_INACTIVE, EnvironmentStateEvent.SENSOR_DISCONNECTED);

        // Every event listed here that update does not handle explicitly wakes the scan thread, so
        // waitUntilScanAllowed re-checks the state.
        EnvironmentStateHandler.getInstance().registerObserver(
                this,
                EnvironmentStateEvent.DELAY_SENSOR_SCANNING,
                EnvironmentStateEvent.SENSOR_CONNECTED,
                EnvironmentStateEvent.SENSOR_DISCONNECTED,
                EnvironmentStateEvent.BLUETOOTH_ENABLED,
                EnvironmentStateEvent.BLUETOOTH_DISABLED,
                EnvironmentStateEvent.NATIONAL_POSITION,
                EnvironmentStateEvent.INTERNATIONAL_POSITION,
                EnvironmentStateEvent.PHONE_NUMBER_VALIDATED,
                EnvironmentStateEvent.PHONE_NUMBER_NOT_VALIDATED,
                EnvironmentStateEvent.AIRPLANE_MODE_ENABLED,
                EnvironmentStateEvent.AIRPLANE_MODE_DISABLED,
                EnvironmentStateEvent.APP_UPDATE_IS_REQUIRED,
                EnvironmentStateEvent.APP_UPDATE_IS_NOT_REQUIRED,
                EnvironmentStateEvent.SIM_VALID,
                EnvironmentStateEvent.USER_CHANGED,
                EnvironmentStateEvent.START_SENSOR_SCANNING,
                EnvironmentStateEvent.STOP_SENSOR_SCANNING,
                EnvironmentStateEvent.SENSOR_ADD_TO_COMPAT_LIST
        );
    }

    /**
     * Startpoint of the Thread. Starts perpetually scanning in consideration of different Environmentstates.
     */
    @Override
    public void run() {
        Logger.info(TAG, "bluetooth accessory detect started");
        // runScanCycle catches every exception, InterruptedException included, so this loop never
        // ends.
        while (true) {
            runScanCycle();
        }
    }

    /**
     * Gets called by the {@link ScanController} as reaction
     * of a scanned and recognized peripheral.
     *
     * @param scanResult is the occurred scan-result
     */
    @Override
    public void onScanResult(SensorScanResult scanResult) {
        stateHandler.publishEvent(context, EnvironmentStateEvent.SENSOR_SCANNING_INACTIVE);
        // Written before wakeScanner takes the monitor, so the scan thread waiting in
        // pauseScan(null) sees it once it resumes.
        this.pendingSensor = scanResult;
        wakeScanner();
    }

    /**
     * Callback for {@link EnvironmentStateHandler}
     *
     * @param observable is the notifying observable
     * @param arg is the published environmentstate-message
     */
    @Override
    public void update(final Observable observable, final Object arg) {
        if (arg != null && arg instanceof Message) {
            final Message message = (Message) arg;

            if (message.obj != null) {
                // Precondition: obj is an EnvironmentStateMessage, and any other type throws
                // ClassCastException.
                final EnvironmentStateMessage stateMessage = (EnvironmentStateMessage) message.obj;

                switch (stateMessage.getEvent()) {
                    case SENSOR_ADD_TO_COMPAT_LIST:
                        String macAddress = message.getData().getString("macAddress");

                        // Duplicates are skipped, so the single removal in handleConnectedSensor
                        // clears the address.
                        if (!compatList.contains(macAddress)) {
                            Logger.debug(TAG, "Adding sensor to compat list: " + macAddress);
                            compatList.add(macAddress);
                        }
                        break;
                    case DELAY_SENSOR_SCANNING:
                        this.scanDelayRequest = (BluetoothScanDelayRequest) message.getData().getSerializable("scanDelayRequest");

                        // A request without payload is ignored and no delay is flagged.
                        if (this.scanDelayRequest == null) {
                            return;
                        }

                        this.scanDelayed = true;
                        Logger.debug(TAG, "Received a scan delay request: " + this.scanDelayRequest.getDelay());

                        // Only the parallel-application type drops an active connection. The delay
                        // itself is applied at the start of the next cycle, and this event does
                        // not wake the thread.
                        if (this.scanDelayRequest.getType().getCode() == BluetoothScanDelayType.PARALLEL_RUNNING_APPLICATION.getCode() && EnvironmentStateEvent.isSet(this.stateHandler.getState(), EnvironmentStateEvent.SENSOR_CONNECTED)) {
                            Logger.info(TAG, "Forced sensor disconnect due to an temporary disable event.");
                            this.sensorAccessory.disconnect();
                        }

                        break;
                    case APP_UPDATE_IS_REQUIRED:
                    case PHONE_NUMBER_NOT_VALIDATED:
                    case AIRPLANE_MODE_ENABLED:
                    case BLUETOOTH_DISABLED:
                    case STOP_SENSOR_SCANNING:
                    case INTERNATIONAL_POSITION:
                        // These events stop a running scan without waking the thread.
                        this.scanController.stopScan();
                        break;
                    default:
                        // Other registered events only wake the thread so it re-checks whether
                        // scanning is allowed.
                        wakeScanner();
                        break;
                }
            }
        }
    }

    /**
     * Creates {@link ScanParams} to determine the behaviour of Scanning process
     *
     * @return created scan-parameter object
     */
    private ScanParams createScanParams() {
        Integer scanCallType = DatabaseQueries.getScanCallType(context);
        Map scanResultFilter = DatabaseQueries.getScanResultFilter(context);
        Map verifyFilter = DatabaseQueries.getVerifyFilter(context);

        // The first argument is the scan duration in ms (15000), which runScanCycle logs.
        return new ScanParams(
                15000,
                scanCallType,
                scanResultFilter,
                verifyFilter
        );
    }

    /**
     * Creates a sensor connection instance.
     *
     * @return sensor connection instance
     */
    private SensorConnection connectSensor(final BluetoothDevice sensorDevice, final boolean sensorRegistered) {
        // Returns null whenever no connection results, whether connect fails or throws.
        // Registration events are published only for sensors not yet registered.
        SensorConnection sensorConnection = null;

        try {

            if (!sensorRegistered) {
                stateHandler.publishEvent(context, EnvironmentStateEvent.SENSOR_REGISTRATION_INITIATED);
            }

            stateHandler.publishEvent(context, EnvironmentStateEvent.SENSOR_CONNECTION_ESTABLISHING);
            sensorConnection = new SensorConnection();
            sensorConnection.connect(false, sensorDevice, this.context);

            if (!sensorConnection.isConnected()) {
                stateHandler.publishEvent(context, EnvironmentStateEvent.SENSOR_CONNECTION_NOT_ESTABLISHING);

                if (!sensorRegistered) {
                    stateHandler.publishEvent(context, EnvironmentStateEvent.SENSOR_REGISTRATION_NOT_INITIATED);
                }

                sensorConnection = null;
            }

        } catch (Exception e) {
            Logger.failure(TAG, "Failed to connect LE device: ", e);

            if (sensorConnection != null) {
                sensorConnection.close();
            }

            stateHandler.publishEvent(context, EnvironmentStateEvent.SENSOR_CONNECTION_NOT_ESTABLISHING);

            if (!sensorRegistered) {
                stateHandler.publishEvent(context, EnvironmentStateEvent.SENSOR_REGISTRATION_NOT_INITIATED);
            }

            sensorConnection = null;
        }

        return sensorConnection;
    }

    /**
     * Handles a connected sensor.
     *
     * @param sensorConnection connection instance to a recognized sensor
     */
    private void handleConnectedSensor(final SensorConnection sensorConnection) {
        if (sensorConnection.getDevice() != null && sensorConnection.getDevice().getBluetoothClass() != null) {
            Logger.info(TAG, String.format("major: %s, device class: %s, general=%s", sensorConnection.getDevice().getBluetoothClass().getMajorDeviceClass(), sensorConnection.getDevice().getBluetoothClass().getDeviceClass(), sensorConnection.getDevice().getBluetoothClass().toString()));
        }

        boolean startSensorForFirstConnect = false;
        String sensorMac = sensorConnection.getMacAddress();

        // sensor is on compat list: static sensor data is used on the next connect.
        if (this.compatList.contains(sensorMac)) {
            Logger.debug(TAG, "Sensor is on comapt list. Using static sensor data on next connect: " + sensorMac);
            startSensorForFirstConnect = true;
            // Removed so the first-connect start applies to this one connection only.
            this.compatList.remove(sensorMac);
        }

        this.sensorAccessory.onSensorConnected(sensorConnection, startSensorForFirstConnect);
    }

    /**
     * <p>
     *     Simple sleep mechanism. The calling thread pauses and sleeps
     *     until it gets notified or the timeout elapses.
     * </p>
     *
     * @param timeout is the timeout in milliseconds, null to wait until notified
     * @throws InterruptedException is thrown if the thread gets interrupted while in sleep-mode
     */
    private void pauseScan(final Long timeout) throws InterruptedException {
        synchronized (this) {

            // wait returns early on any wakeScanner call and re-checks nothing. wait(0) also waits
            // until notified. The indefinite wait is skipped when a sensor was found before it.
            if (timeout != null) {
                Logger.debug(TAG, "Pausing the scan for " + timeout + "ms");
                wait(timeout);
            } else if (this.pendingSensor == null) {
                Logger.debug(TAG, "Pausing the scan indefinitely.");
                wait();
            }

        }
    }

    /**
     * <p>
     *     Scans for a proper sensor and will try to establish a connection afterwards.
     * </p>
     *
     * @param scanResult is the result the of the previous scan.
     *                   (Used to pick up additional information like the account serial)
     * @return if a sensor was discovered a connection will be returned. If no sensor is reachable null will be returned.
     */
    private SensorConnection scanForSensor(final SensorScanResult scanResult) throws InterruptedException {
        SensorConnection sensorConnection = null;

        // Nothing was found, or the state changed since the scan started, so the cycle ends
        // without connecting.
        if (scanResult == null || isScanDisallowed()) {
            return null;
        }

        try {
            Integer accountSerial = scanResult.getAccountSerial();

            if (accountSerial != null) {
                SensorServices sensorServices = SensorServices.INSTANCE;
                // A switch is announced by a notification. Without a switch, an inactive current
                // user aborts the connect.
                boolean accountChanged = sensorServices.getAccountSwitcher().switchAccount(this.context, accountSerial);

                if (accountChanged) {
                    // account changed
                    AccountInfo account = AccountProvider.getInstance().getCurrentAccount(this.context);

                    sensorServices.getNotifier().showNotification(
                            this.context,
                            this.context.getString(R.string.account_switched_header),
                            String.format(
                                    this.context.getString(R.string.account_switched_sensor_connected),
                                    account.getDisplayName()
                            )
                    );
                } else {
                    // account did not change - so request the account state to stop any further processing.
                    if (EnvironmentStateEvent.isSet(this.stateHandler.getState(), EnvironmentStateEvent.CURRENT_USER_IS_INACTIVE)) {
                        return null;
                    }
                }
            }

            synchronized (this){
                // Half-second pause before connecting, ended early by any wakeScanner call.
                wait(500);
            }

            BluetoothDevice sensorDevice = scanResult.getDevice();

            if (sensorDevice == null) {
                return sensorConnection;
            }

            sensorConnection = connectSensor(sensorDevice, scanResult.isSensorRegistered());
        } finally {
            // Runs on every path out of the try, early returns included, so a scan still running
            // is stopped before the cycle continues.
            if (BluetoothAdapterManager.getInstance().isScanActive()) {
                this.scanController.stopScan();
            }
        }

        return sensorConnection;
    }

    /**
     * Implements different scan delays.
     *
     * @throws InterruptedException if the thread gets interrupted while the scan is delayed
     */
    private void applyScanDelay() throws InterruptedException {
        // Thread.sleep is not shortened by wakeScanner, so events that arrive during a delay wait
        // until it ends. Unknown delay types are dropped without sleeping.
        if (this.scanDelayed) {
            if (this.scanDelayRequest != null) {
                String reason;

                switch (this.scanDelayRequest.getType()) {
                    case PARALLEL_RUNNING_APPLICATION:
                        reason = "Parallel running application";
                        break;
                    case FIRST_GUEST_CONNECT_DENIED:
                        reason = "First guest connect denied";
                        break;
                    case INVALID_SENSOR_RETURN_CODE:
                        reason = "Sensor return negative error code";
                        break;
                    default:
                        Logger.verbose(TAG, "delayScanning(): unknown reason");
                        this.scanDelayed = false;
                        return;
                }

                Logger.info(TAG, String.format("Delaying scan for %s ms because: %s", this.scanDelayRequest.getDelay(), reason));
                Thread.sleep(this.scanDelayRequest.getDelay());
                this.scanDelayed = false;
            }
        }
    }

    /**
     * Checks if a scan is currently disallowed.
     *
     * @return true if a scan is currently disallowed
     */
    private boolean isScanDisallowed() {
        Long state = stateHandler.getState();

        // All seven state bits must be set. Even then, scanning stays disallowed when there is no
        // registered sensor and no user without one: 0 sensors and 0 such users blocks, while 0
        // sensors and 1 such user allows a scan.
        if (EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.NATIONAL_POSITION) &&
                EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.SENSOR_DISCONNECTED) &&
                EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.AIRPLANE_MODE_DISABLED) &&
                EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.BLUETOOTH_ENABLED) &&
                EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.SIM_VALID) &&
                EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.APP_UPDATE_IS_NOT_REQUIRED) &&
                EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.PHONE_NUMBER_VALIDATED)
        ) {
            Integer sensorCount = DatabaseQueries.getRegisteredSensorCount(this.context);
            Integer userCount = DatabaseQueries.getUsersWithoutSensorCount(this.context);

            if (sensorCount == 0 && userCount == 0) {
                Logger.debug(TAG, "Scan is currently disallowed due to count of registered sensors and users without a registered sensor (== 0).");
                return true;
            }
        } else {
            Logger.debug(TAG, "Scan is currently disallowed due to environment states.");
            return true;
        }

        return false;
    }

    /**
     * <p>
     *     Simple sleep mechanism. Waits until scanning is allowed,
     *     re-checking each time the thread gets notified.
     * </p>
     *
     * @throws InterruptedException if the current Thread gets interrupted
     */
    private void waitUntilScanAllowed() throws InterruptedException {
        synchronized (this) {
            // Loops because any wakeScanner call ends the wait, not only one that makes scanning
            // allowed.
            while (isScanDisallowed()) {
                wait();
            }
        }
    }

    /**
     * wakes up the sleeping scan thread.
     */
    private void wakeScanner() {
        synchronized (this) {
            // notify wakes only a thread already waiting on this monitor.
            notify();
        }
    }

    /**
     * <p>
     *     A scan cycle which follows the following steps:
     *     <ol>
     *          <li>Applies a requested scan delay</li>
     *          <li>Waits until scanning is allowed</li>
     *          <li>Creates necessary scan parameters</li>
     *          <li>Start the scanning process</li>
     *          <li>Establish a connection once a peripheral has been found</li>
     *          <li>Pauses the scanning for the configured timeout</li>
     *     </ol>
     * </p>
     */
    private void runScanCycle() {
        try {

            // apply a requested scan delay
            applyScanDelay();

            // The delay is applied before this wait, so a delay requested while waiting takes
            // effect only in the next cycle.
            waitUntilScanAllowed();
            ScanParams scanParams = createScanParams();

            stateHandler.publishEvent(this.context, EnvironmentStateEvent.SENSOR_SCANNING_ACTIVE);

            // reset pending sensor so we don't handle sensors from the last register process
            this.pendingSensor = null;

            // Started only after pendingSensor is cleared, so a result delivered right away is
            // kept.
            this.scanController.startScan(scanParams);

            Logger.debug(TAG, "Scanning for " + scanParams.duration + "ms");
            // Waits for onScanResult or any other wake-up, unless a sensor is pending already.
            // pendingSensor may still be null, and then scanForSensor returns null.
            pauseScan(null);

            SensorConnection sensorConnection = scanForSensor(this.pendingSensor);

            if (sensorConnection != null) {
                handleConnectedSensor(sensorConnection);
            }

            pauseScan(this.timeoutMillis);

        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);

            try {
                // Pausing after a failure keeps a repeating error from spinning the loop.
                pauseScan(this.timeoutMillis);
            } catch (Exception ex) {
                Logger.error(TAG, "Unable to pause BluetoothScanThread: " + ex.getMessage(), ex);
            }
        }
    }
}
