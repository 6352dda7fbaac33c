/*
 * Room queries over the Account, Sensor, SensorAction and ScanConfig tables. They are used through
 * DatabaseQueries, and makeCurrent is also called by AccountSwitcher.
 */
package de.weltalor.umd.data.db;

import androidx.room.Dao;
import androidx.room.Query;

import de.weltalor.umd.data.db.entity.AccountInfo;
import de.weltalor.umd.data.db.entity.ScanConfigEntry;
import de.weltalor.umd.layer.model.database.sensor.SensorEntity;

import java.util.List;

/**
 * <p>
 *      The queries behind {@link DatabaseQueries}.
 * </p>
 */
@Dao
public interface AppDao {
    @Query("SELECT COUNT(*) FROM Sensor")
    int registeredSensorCount();

    @Query("SELECT COUNT(*) FROM Sensor WHERE MacAddress = :macAddress")
    int sensorCount(String macAddress);

    /**
     * Counts accounts whose Sid appears in no SensorAction row, meaning accounts linked to no
     * sensor.
     */
    @Query("SELECT COUNT(*) FROM Account WHERE Sid NOT IN (SELECT AccountSid FROM SensorAction)")
    int usersWithoutSensorCount();

    /**
     * Room returns null when no row has IsCurrent set.
     */
    @Query("SELECT * FROM Account WHERE IsCurrent")
    AccountInfo currentAccount();

    /**
     * Joins through SensorAction. Room returns null when no sensor is linked and the first row
     * when several are.
     */
    @Query("SELECT Sensor.* FROM Sensor JOIN SensorAction ON SensorSid = Sensor.Sid WHERE AccountSid = :accountSid")
    SensorEntity sensorOf(long accountSid);

    /**
     * Makes the account with the serial the current one.
     *
     * @return 0 if no account has the serial
     */
    @Query("UPDATE Account SET IsCurrent = (Serial = :serial) WHERE EXISTS (SELECT * FROM Account WHERE Serial = :serial)")
    int makeCurrent(int serial);

    @Query("SELECT * FROM ScanConfig WHERE Filter = :filter")
    List<ScanConfigEntry> scanConfig(String filter);
}
