package de.weltalor.umd.sensoraction.dao;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;

import de.weltalor.umd.layer.model.database.account.AccountEntity;
import de.weltalor.umd.layer.model.database.sensor.SensorEntity;

/**
 * <p>
 *      This {@link Entity} class links one sensor to one account.
 * </p>
 */
@Entity(
    tableName = "SensorAction",
    primaryKeys = {"AccountSid", "SensorSid"},
    foreignKeys = {
        @ForeignKey(
            entity = AccountEntity.class,
            parentColumns = "Sid",
            childColumns = "AccountSid",
            onDelete = ForeignKey.NO_ACTION
        ),
        @ForeignKey(
            entity = SensorEntity.class,
            parentColumns = "Sid",
            childColumns = "SensorSid",
            onDelete = ForeignKey.NO_ACTION
        )
    }
)
public final class SensorAction {
    /**
     * Shows the relation to an existing {@link AccountEntity}.
     */
    @ColumnInfo(name = "AccountSid")
    private final long accountSid;

    /**
     * Shows the relation to an existing {@link SensorEntity}.
     */
    @ColumnInfo(name = "SensorSid")
    private final long sensorSid;

    /**
     * Creates an instance of {@link SensorAction}.
     *
     * @param accountSid shows the relation to an existing {@link AccountEntity}
     * @param sensorSid  shows the relation to an existing {@link SensorEntity}
     */
    public SensorAction(long accountSid, long sensorSid) {
        // The composite primary key allows one row per account and sensor pair. Both ids must
        // match an existing Sid in their parent tables. With NO_ACTION, where foreign keys are
        // enforced, an account or sensor cannot be deleted while a link row references it.
        this.accountSid = accountSid;
        this.sensorSid = sensorSid;
    }

    /**
     * Returns the value of {@link #accountSid}.
     */
    public final long getAccountSid() {
        return accountSid;
    }

    /**
     * Returns the value of {@link #sensorSid}.
     */
    public final long getSensorSid() {
        return sensorSid;
    }
}
