/*
 * Immutable bundle of what ScanController needs for one scan: its length, its callback type and
 * the two filter maps.
 */
package de.weltalor.umd.bluetooth.connect.scan;

import java.util.Map;

/**
 * <p>
 *      How the {@link ScanController} scans. The filters come from the database's scan
 *      configuration: the result filter holds "serviceUuid", the service that a sensor
 *      advertises, and the verify filter "manufacturerId", under which its advertisement carries
 *      the account serial.
 * </p>
 */
public class ScanParams {
    /**
     * Duration of the scan in ms.
     */
    public final int duration;

    /**
     * Callback type of the scan, one of the ScanSettings.CALLBACK_TYPE_ values.
     */
    public final Integer callType;

    /**
     * ScanController reads only the serviceUuid key from this map; other keys are ignored.
     */
    public final Map<String, String> resultFilter;

    /**
     * Only manufacturerId is read, and it is parsed as a decimal int.
     */
    public final Map<String, String> verifyFilter;

    public ScanParams(int duration, Integer callType, Map<String, String> resultFilter, Map<String, String> verifyFilter) {
        this.duration = duration;
        this.callType = callType;
        this.resultFilter = resultFilter;
        this.verifyFilter = verifyFilter;
    }
}
