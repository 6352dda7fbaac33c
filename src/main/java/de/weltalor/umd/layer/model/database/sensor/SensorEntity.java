/*
 * A Room row of table Sensor, keyed by Sid, holding a sensor's MAC address, serial number and
 * firmware version. Every field is final and set only by the constructor, so an instance never
 * changes once built and the getters only read it back.
 */
package de.weltalor.umd.layer.model.database.sensor;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * <p>
 *      This {@link Entity} class stores a registered sensor.
 * </p>
 */
@Entity(tableName = "Sensor", primaryKeys = "Sid")
public final class SensorEntity {
    @ColumnInfo(name = "Sid")
    private final long sid;

    @ColumnInfo(name = "MacAddress")
    private final String macAddress;

    @ColumnInfo(name = "SerialNumber")
    private final String serialNumber;

    @ColumnInfo(name = "FirmwareVersion")
    private final String firmwareVersion;

    /**
     * The parameter names match the fields, which is how Room maps the columns onto this
     * constructor when it reads a row.
     */
    public SensorEntity(long sid, String macAddress, String serialNumber, String firmwareVersion) {
        this.sid = sid;
        this.macAddress = macAddress;
        this.serialNumber = serialNumber;
        this.firmwareVersion = firmwareVersion;
    }

    public final long getSid() {
        return sid;
    }

    public final String getMacAddress() {
        return macAddress;
    }

    public final String getSerialNumber() {
        return serialNumber;
    }

    public final String getFirmwareVersion() {
        return firmwareVersion;
    }
}
