package de.weltalor.umd.sensoraction.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

/**
 * <p>
 *      This class is a database access object which is used to access the {@link SensorAction} entity in the database.
 * </p>
 */
@Dao
public interface SensorActionDao {
    /**
     * Inserts a {@link SensorAction}
     *
     * @param sensorAction {@link SensorAction} to be inserted
     * @return generated id
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    Long insert(SensorAction sensorAction);
}
