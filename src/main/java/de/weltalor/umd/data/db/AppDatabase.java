/*
 * Defines the app's Room database with four entity tables and seeds the scan configuration when
 * the database file is first created. get reaches the one instance that ApplicationHolder builds
 * lazily, so every caller shares it. create allows queries on the main thread, so the synchronous
 * reads in DatabaseQueries may run there.
 */
package de.weltalor.umd.data.db;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import de.weltalor.umd.data.db.entity.ScanConfigEntry;
import de.weltalor.umd.feature.base.app.core.ApplicationHolder;
import de.weltalor.umd.layer.model.database.account.AccountEntity;
import de.weltalor.umd.layer.model.database.sensor.SensorEntity;
import de.weltalor.umd.sensoraction.dao.SensorAction;
import de.weltalor.umd.sensoraction.dao.SensorActionDao;
import de.weltalor.umd.sensoraction.dao.SensorActionDao_Impl;

/**
 * <p>
 *      The app's Room database: accounts, sensors, their links and the scan configuration.
 * </p>
 */
@Database(entities = {AccountEntity.class, SensorEntity.class, SensorAction.class, ScanConfigEntry.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    // Bound statement that fills one ScanConfig row from Filter, Name and Value.
    private static final String SEED_SCAN_CONFIG = "INSERT INTO ScanConfig (Filter, Name, Value) VALUES (?, ?, ?)";

    public abstract AppDao appDao();

    public SensorActionDao sensorActionDao() {
        return new SensorActionDao_Impl(this);
    }

    /**
     * @return the database of the running application
     */
    public static AppDatabase get(Context context) {
        // The cast requires the application context to be an ApplicationHolder.
        return ((ApplicationHolder) context.getApplicationContext()).getDatabase();
    }

    public static AppDatabase create(Context context) {
        return Room.databaseBuilder(context, AppDatabase.class, "umd.db")
                .allowMainThreadQueries()
                .addCallback(new Callback() {
                    // Room calls onCreate only when the database file is first created, not on
                    // later opens.
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        // A sensor advertises this service and, under the manufacturer id 0xFFFF,
                        // its account serial; results are delivered for every match.
                        db.execSQL(SEED_SCAN_CONFIG, new Object[]{"call", "callbackType", "1"});
                        db.execSQL(SEED_SCAN_CONFIG, new Object[]{"result", "serviceUuid", "0000fe55-0000-1000-8000-00805f9b34fb"});
                        // The values are stored as text; DatabaseQueries.getScanCallType and
                        // ScanController parse them back into ints.
                        db.execSQL(SEED_SCAN_CONFIG, new Object[]{"verify", "manufacturerId", "65535"});
                    }
                })
                .build();
    }
}
