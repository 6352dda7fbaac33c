/*
 * Static facade over AppDao that turns rows into plain values, fetching the dao through the
 * application's AppDatabase on each call. The scan configuration getters group ScanConfig rows by
 * their Filter column into name-to-value maps. ScanController consumes these maps through
 * ScanParams.
 */
package de.weltalor.umd.data.db;

import android.content.Context;

import de.weltalor.umd.data.db.entity.AccountInfo;
import de.weltalor.umd.data.db.entity.ScanConfigEntry;
import de.weltalor.umd.layer.model.database.sensor.SensorEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 *      The app's reads of its database.
 * </p>
 */
public final class DatabaseQueries {
    private DatabaseQueries() { }

    private static AppDao dao(Context context) {
        return AppDatabase.get(context).appDao();
    }

    public static Integer getScanCallType(Context context) {
        // If no callbackType row exists, get returns null and Integer.valueOf throws
        // NumberFormatException.
        return Integer.valueOf(scanConfig(context, "call").get("callbackType"));
    }

    public static Map<String, String> getScanResultFilter(Context context) {
        return scanConfig(context, "result");
    }

    public static Map<String, String> getVerifyFilter(Context context) {
        return scanConfig(context, "verify");
    }

    private static Map<String, String> scanConfig(Context context, String filter) {
        // An unknown filter name gives an empty map, not null. The Filter and Name primary key
        // keeps each name unique within a filter.
        Map<String, String> values = new HashMap<>();

        for (ScanConfigEntry entry : dao(context).scanConfig(filter)) {
            values.put(entry.getName(), entry.getValue());
        }

        return values;
    }

    public static Integer getRegisteredSensorCount(Context context) {
        return dao(context).registeredSensorCount();
    }

    public static Integer getUsersWithoutSensorCount(Context context) {
        return dao(context).usersWithoutSensorCount();
    }

    public static boolean isSensorRegistered(Context context, String macAddress) {
        // True for one or more Sensor rows with this MAC address; the text must equal the stored
        // value exactly.
        return dao(context).sensorCount(macAddress) > 0;
    }

    /**
     * @return the current account, null if there is none
     */
    public static AccountInfo loadAccountInfo(Context context) {
        return dao(context).currentAccount();
    }

    /**
     * @return the sensor linked to the account, null if it has none
     */
    public static SensorEntity loadSensorInfo(Context context, AccountInfo account) {
        // account must not be null; only its Sid is used.
        return dao(context).sensorOf(account.getSid());
    }
}
